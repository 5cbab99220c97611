/*
 * A worker thread that sends one form POST when start() runs it. On success, the reply goes only
 * to the ResponseHandler, which runs on this thread and not on the Handler's thread. Only a
 * failure reaches the Handler.
 */
package kr.ac.ralrator.lib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

// map 의 값을 폼 필드로 url 에 POST 하고, 응답은 ResponseHandler 가 처리합니다.
// 요청이 실패하면 Handler 로 result=fail 을 보냅니다.
public class ServerRequest extends Thread {

    private final String mUrl;
    private final HashMap<Object, Object> mMap;
    private final ResponseHandler<String> mResHandler;
    private final Handler mHandler;

    public ServerRequest(String url, HashMap<Object, Object> map, ResponseHandler<String> resHandler, Handler handler) {
        mUrl = url;
        mMap = map;
        mResHandler = resHandler;
        mHandler = handler;
    }

    @Override
    public void run() {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            for (Map.Entry<Object, Object> entry : mMap.entrySet()) {
                // Keys use toString and values use String.valueOf, so a null value is sent as
                // "null". Field order follows the HashMap's iteration order.
                params.add(new BasicNameValuePair(entry.getKey().toString(), String.valueOf(entry.getValue())));
            }
            HttpPost post = new HttpPost(mUrl);
            // Fields are form-encoded as UTF-8, so non-ASCII values such as Korean text keep their
            // characters.
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // Exceptions thrown by the ResponseHandler are caught below as well and reported as a
            // failure.
            new DefaultHttpClient().execute(post, mResHandler);
        } catch (Exception e) {
            Log.d("ServerRequest", e.toString());
            // The failure message carries only the "result" entry in its data bundle, with no
            // error details.
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("result", "fail");
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }
}
