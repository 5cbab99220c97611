package kr.ac.ralrator.lib;

import android.content.Context;
import android.content.SharedPreferences;

// 앱 설정값 저장 (언어, 푸시, 로그인 암호화 여부 등)
public class SharedPreference {

    static final String PREF_NAME = "LibtechPref";

    public void putSharedPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    // 값이 없으면 "" 를 돌려줍니다.
    public String getSharedPreference(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
