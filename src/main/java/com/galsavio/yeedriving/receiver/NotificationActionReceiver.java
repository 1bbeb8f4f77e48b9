/*
 * Records what the user did with a push notification. The intent carries the message as JSON under
 * "MessageJSONString" and an "action" of "click" or "ignore". A click is tracked through UTrack
 * and then opens SplashActivity. An ignore is only tracked, and any other action value does
 * nothing.
 */
package com.galsavio.yeedriving.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.activity.SplashActivity;
import com.galsavio.yeedriving.common.YCDebug;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class NotificationActionReceiver extends BroadcastReceiver {
    public NotificationActionReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        YCDebug.Print("消息的统计");
        if (intent != null) {
            try {
                // A missing or malformed JSON extra throws here and is caught below, so the
                // broadcast is dropped with nothing tracked.
                String msgJSONString =  intent.getStringExtra("MessageJSONString");
                UMessage msg = new UMessage(new JSONObject(msgJSONString));
                //获得代表点击和忽略的code，具体请见UTrack类
                String action = intent.getStringExtra("action");

                if (action.equals("click")) {//点击
                    // Tracking uses the application context from the app singleton, not the
                    // receiver's context.
                    UTrack.getInstance(YeedrivingApplication.getInstance().getApplicationContext()).trackMsgClick(msg);
                    YCDebug.Print("消息的点击统计");
                    Intent inte = new Intent(context, SplashActivity.class);
                    // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
                    // required to start one from it.
                    inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(inte);
                } else if (action.equals("ignore")) {//忽略
                    UTrack.getInstance(YeedrivingApplication.getInstance().getApplicationContext()).trackMsgDismissed(msg);
                    YCDebug.Print("消息的忽略统计");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
