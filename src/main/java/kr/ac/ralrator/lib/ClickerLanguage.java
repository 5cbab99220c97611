/*
 * Lets the user pick the app language from nine rows. onCreate wires every row and the home button
 * to onClick and marks the currently saved code with a check image. A row click saves its code
 * under "lancode", applies it through LC.setLocale and returns to the main screen.
 */
package kr.ac.ralrator.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ClickerLanguage extends Activity implements View.OnClickListener{

    /**
     * Reads and writes the "lancode" preference, which BeaconBleCheck also reads to choose its
     * title.
     */
    SharedPreference share = new SharedPreference();
    LCCommon LC = new LCCommon(); // Common Class

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Intent Data Get Location : After setContentView
        LC.MenuSetting(ClickerLanguage.this);
        // Registers this screen in Main's shared activity list, the same list LC keeps.
        Main.actList.add(ClickerLanguage.this);
        LC.actLists = Main.actList;

        //Language
        LinearLayout koreanBtn = (LinearLayout)findViewById(R.id.koreanLayout);
        LinearLayout englishBtn = (LinearLayout)findViewById(R.id.englishLayout);
        LinearLayout japanBtn = (LinearLayout)findViewById(R.id.japaneseLayout);
        LinearLayout chineseBtn = (LinearLayout)findViewById(R.id.chineseLayout);
        LinearLayout germanBtn = (LinearLayout)findViewById(R.id.germanLayout);
        LinearLayout franceBtn = (LinearLayout)findViewById(R.id.franceLayout);
        LinearLayout israelBtn = (LinearLayout)findViewById(R.id.ilLayout);
        LinearLayout russiaBtn = (LinearLayout)findViewById(R.id.rusiaLayout);
        LinearLayout thaiBtn = (LinearLayout)findViewById(R.id.thaiLayout);


        //Checking Language
        ImageView koreanCheck = (ImageView)findViewById(R.id.check_kr);
        ImageView englishCheck = (ImageView)findViewById(R.id.check_en);
        ImageView japaneseCheck = (ImageView)findViewById(R.id.check_jp);
        ImageView chineseCheck = (ImageView)findViewById(R.id.check_cn);
        ImageView germanCheck = (ImageView)findViewById(R.id.check_de);
        ImageView franceCheck = (ImageView)findViewById(R.id.check_fr);
        ImageView israelCheck = (ImageView)findViewById(R.id.check_il);
        ImageView russiaCheck = (ImageView)findViewById(R.id.check_ru);
        ImageView thaiCheck = (ImageView)findViewById(R.id.check_th);

        //Listener
        koreanBtn.setOnClickListener(this);
        englishBtn.setOnClickListener(this);
        japanBtn.setOnClickListener(this);
        chineseBtn.setOnClickListener(this);
        germanBtn.setOnClickListener(this);
        franceBtn.setOnClickListener(this);
        israelBtn.setOnClickListener(this);
        russiaBtn.setOnClickListener(this);
        thaiBtn.setOnClickListener(this);

        Button homeBtn = (Button)findViewById(R.id.homeBtn);
        homeBtn.setOnClickListener(this);

        //Checking
        String userLangCode = share.getSharedPreference(ClickerLanguage.this, "lancode");
        if(userLangCode.equals("en")){
            englishCheck.setVisibility(View.VISIBLE);
        }else if(userLangCode.equals("jp")){
            japaneseCheck.setVisibility(View.VISIBLE);
        }else if(userLangCode.equals("cn")){
            chineseCheck.setVisibility(View.VISIBLE);
        }else if(userLangCode.equals("de")){
            germanCheck.setVisibility(View.VISIBLE);
        }else if(userLangCode.equals("fr")){
            franceCheck.setVisibility(View.VISIBLE);
        }else if(userLangCode.equals("il")){
            israelCheck.setVisibility(View.VISIBLE);
        }else if(userLangCode.equals("ru")){
            russiaCheck.setVisibility(View.VISIBLE);
        }else if(userLangCode.equals("th")){
            thaiCheck.setVisibility(View.VISIBLE);
        }else{
            koreanCheck.setVisibility(View.VISIBLE);
        }


    }//End oF onCreate



    //Language Setup
    private void LanguageSetup(String language){
        // The code is stored before the locale is applied and the main screen opened, so anything
        // reading "lancode" afterwards sees the new choice.
        share.putSharedPreference(ClickerLanguage.this, "lancode", language);
        LC.setLocale(ClickerLanguage.this, language);
        LC.GoMain(ClickerLanguage.this);
    }//End Of LanguageSetup

    @Override
    public void onClick(View view){
        // Each language row passes a fixed code, stored exactly as written here, e.g. "jp" and
        // "cn", the same values the check logic in onCreate compares against. The home button
        // returns to the main screen without changing the saved language.
        switch (view.getId()){
            case R.id.koreanLayout: LanguageSetup("ko"); break;
            case R.id.englishLayout: LanguageSetup("en"); break;
            case R.id.germanLayout: LanguageSetup("de"); break;
            case R.id.franceLayout: LanguageSetup("fr"); break;
            case R.id.ilLayout: LanguageSetup("il"); break;
            case R.id.japaneseLayout: LanguageSetup("jp"); break;
            case R.id.rusiaLayout: LanguageSetup("ru"); break;
            case R.id.chineseLayout: LanguageSetup("cn"); break;
            case R.id.thaiLayout: LanguageSetup("th"); break;
            case R.id.homeBtn: LC.GoMain(ClickerLanguage.this); break;
        }
    }

}//End Of Class
