/*
 * Receives push messages, records in preferences that a new message exists, and posts a system
 * notification for each one. The receiver for notification actions is registered in onCreate and
 * unregistered in onDestroy. One notification builder, created at startup, is reused and
 * reconfigured for every message. A tap opens MessagePreviewActivity with the parsed message, and
 * dismissing the notification broadcasts an ignore action to NotificationActionReceiver; both
 * intents carry the raw message JSON.
 */
package com.galsavio.yeedriving.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.common.SpTool;
import com.galsavio.yeedriving.common.YCConstant;
import com.galsavio.yeedriving.common.YCDebug;
import com.galsavio.yeedriving.model.MessageModel;
import com.galsavio.yeedriving.receiver.NotificationActionReceiver;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class YeedrivingPushService extends UmengBaseIntentService {
	NotificationActionReceiver receiver;
	NotificationCompat.Builder notificationBuilder;
	NotificationManager notificationManager;
	int icon;
	/**
	 * Random id per message, used both as the notification id and as the request code of its
	 * pending intents, so a new message adds a notification instead of replacing an earlier one.
	 */
	int ID;

	@Override
	public void onCreate() {
		super.onCreate();
		this.receiver = new NotificationActionReceiver();

		initNotification();

		if (this.receiver != null) {
			registerReceiver(receiver, new IntentFilter(YCConstant.BROADCAST_NOTIFICATION_ACTION));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private void initNotification() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(this);

		icon = R.drawable.ic_launcher;
		notificationBuilder.setSmallIcon(icon);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);

		try {
			ID = new Random(System.currentTimeMillis()).nextInt();

			String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
			YCDebug.Print("YeeDriving", "推送消息调试message=" + message);
			YCDebug.Print("YeeDriving", "推送消息调试custom=" + msg.custom);
			YCDebug.Print("YeeDriving", "推送消息调试title=" + msg.title);
			YCDebug.Print("YeeDriving", "推送消息调试text=" + msg.text);

			SpTool.setHasNewMessage("true");

			Map<String, String> extra = msg.extra;
			// msgid must be present in the extra map and parse as an int; otherwise an exception
			// is thrown and caught below, and no notification is posted, although the new-message
			// flag has already been set.
			int msgid = Integer.parseInt(extra.get("msgid"));
			String title = msg.title;
			String content = msg.text;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curTime = new Date();
			// The recorded send time is the device clock at the moment of receipt, not a time
			// taken from the message.
			String sendTime = sdf.format(curTime);

			MessageModel messageModel = new MessageModel();
			messageModel.setTitle(title);
			messageModel.setContent(content);
			messageModel.setMsgid(msgid);
			messageModel.setSendTime(sendTime);

			Intent intentClick = new Intent(this, MessagePreviewActivity.class);
			intentClick.putExtra("action", "click");
			intentClick.putExtra("MessageModel", messageModel);
			intentClick.putExtra("MessageJSONString", message);
			// a distinct request code per notification keeps each click bound to its own message
			PendingIntent pendingIntentClick = PendingIntent.getActivity(this, ID, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

			Intent actionIntent = new Intent(context, NotificationActionReceiver.class);
			actionIntent.setAction(YCConstant.BROADCAST_NOTIFICATION_ACTION);
			actionIntent.putExtra("MessageJSONString", message);
			// FLAG_ONE_SHOT lets this ignore broadcast fire only once.
			PendingIntent pendingIntentIgnore = PendingIntent.getBroadcast(this, ID, actionIntent.putExtra("action", "ignore"), PendingIntent.FLAG_ONE_SHOT);

			// This small icon replaces the launcher icon set in initNotification.
			notificationBuilder.setTicker(msg.title).setContentTitle(msg.title).setSmallIcon(R.drawable.icon_notification)
			.setContentText(msg.text)
			.setContentIntent(pendingIntentClick)
			.setDeleteIntent(pendingIntentIgnore).setWhen(System.currentTimeMillis());

			if (SpTool.isNotifyNewMessage()) {
				YCDebug.Print("消息提醒");
				notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
			} else {
				YCDebug.Print("消息免打扰");
				notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
			}
			// posted either way; with alerts off it comes without sound or vibration
			Notification notification = notificationBuilder.getNotification();
			// FLAG_AUTO_CANCEL makes the notification disappear once it is tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(ID, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
