/*
 * Registers or unregisters this device for push messages with the library server. Registration
 * first asks Firebase for the instance ID token. Once that completes, it posts the token, the
 * stored user ID and the platform name to the server's /PushService endpoint through a
 * ServerRequest thread. Unregistration posts the same fields with an empty push ID. The response
 * handler turns the reply body into a success or fail result and sends it to mHandler, which stops
 * the request thread and logs the outcome. The sending methods and the handler share
 * serverRequest_insert.
 */
package kr.ac.ralrator.lib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

public class MyFirebaseInstanceIDService {

    Context mContext;
    public ServerRequest serverRequest_insert = null;
    LCCommon LC = new LCCommon();

    // FCM에서 token값 불러옴
    public void sendRegistrationToServer() {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // If the token cannot be obtained, nothing is sent and no result is
                        // logged.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        String token = task.getResult().getToken();

                        // Get new Instance ID token
                        mContext = LibtechGlobal.getAppContext();
                        HashMap<Object, Object> map;
                        String url;
                        map = new HashMap<Object, Object>();
                        map.put("pushid", token);
                        map.put("userid", LC.GetContextUserRead(mContext, "userid"));
                        map.put("phonename", "android");

                        // The cast requires the application context to be a LibtechGlobal.
                        url = ((LibtechGlobal) mContext).GLOBAL_LIBRARY_URL + "/PushService";

                        serverRequest_insert = new ServerRequest(url, map, mResHandler, mHandler);
                        serverRequest_insert.start();
                    }
                });
    }

    // 빈 pushid를 서버로 보내 푸시 등록을 해제함
    public void sendUnRegistrationToServer(String token) {
        mContext = LibtechGlobal.getAppContext();
        HashMap<Object, Object> map;
        String url;
        map = new HashMap<>();
        map.put("pushid", "");
        map.put("userid", LC.GetContextUserRead(mContext, "userid"));
        map.put("phonename", "android");

        url = ((LibtechGlobal) mContext).GLOBAL_LIBRARY_URL + "/PushService";

        serverRequest_insert = new ServerRequest(url, map, mResHandler, mHandler);
        serverRequest_insert.start();
    }

    /**
     * The handler is created without a Looper argument, so it is bound to the thread that
     * constructs this object. Results are therefore handled on that thread rather than on the
     * request thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            serverRequest_insert.interrupt();

            if (msg.getData().getString("result").equals("success")) {
                Log.e("tag","메시지 서비스 등록 성공");
            } else {
                Log.e("tag","메시지 서비스 등록 실패");
            }

        }
    };

    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            HttpEntity entity = response.getEntity();

            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();

            // Only a body that equals "success" after trimming counts as success. Any other text
            // is reported as fail.
            if (EntityUtils.toString(entity).trim().equals("success")) {
                bundle.putString("result", "success");
            } else {
                bundle.putString("result", "fail");
            }
            msg.setData(bundle);
            mHandler.sendMessage(msg);
            // The outcome travels through the message, so the returned value is null.
            return null;
        }
    };
}
