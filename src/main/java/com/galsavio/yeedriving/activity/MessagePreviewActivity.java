/*
 * Shows one message's title, send time and content, first from the MessageModel passed in the
 * intent and again once MessageManager returns a fresh copy from the server. On each resume the
 * intent is read again. When it carries the action "click", the message JSON is turned into a
 * UMessage and reported through UTrack before the data loads.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.common.YCDebug;
import com.galsavio.yeedriving.manager.MessageManager;
import com.galsavio.yeedriving.model.MessageModel;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * 消息查看页面
 * 
 */
public class MessagePreviewActivity extends BaseActivity implements
		View.OnClickListener {
	TextView tvTitle, tvTime, tvContent;

	MessageManager messageManager;
	/**
	 * Starts as the intent's model; the success callback replaces it with the manager's copy.
	 */
	MessageModel messageModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_preview);
		messageManager = new MessageManager();
		initTitlebar(getString(R.string.message), true);
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// Read in onResume rather than onCreate, so each resume draws the intent's model again
		// before any new server copy arrives.
		messageModel = (MessageModel) intent.getSerializableExtra("MessageModel");
		
		String fromNotification = intent.getStringExtra("action");
		if(!YCTool.isStringNull(fromNotification) && fromNotification.equals("click")){ // 从通知栏打开
			String messageJSONString = intent.getStringExtra("MessageJSONString");
			// Bad or missing JSON throws here. The exception is only printed, the action extra
			// stays for the next resume, and loading still goes on below.
			try {
				UMessage msgBody = new UMessage(new JSONObject(messageJSONString));
				YCDebug.Print("消息的点击统计");
				UTrack.getInstance(YeedrivingApplication.getInstance().getApplicationContext()).trackMsgClick(msgBody); 
				// The click is counted once: a later resume no longer finds the action.
				intent.removeExtra("action");
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		initData();
	}

	private void initUI() {
		tvTitle = (TextView) findViewById(R.id.TextView_MessagePreview_title);
		tvTime = (TextView) findViewById(R.id.TextView_MessagePreview_time);
		tvContent = (TextView) findViewById(R.id.TextView_MessagePreview_content);
	}

	private void initData() {
		// 这个前面的页面进过来的，先使用已有的展示。
		// 同时再向服务端请求数据。
		
		messageManager.requestOneMessage(messageModel.getMsgid(), new ViewCallBack() {
			@Override
			public void onSuccess() {
				messageModel = messageManager.messageModel;
				fillUI();
			}
			
			@Override
			public void onFailure(String errorMsg) {
				makeToast(errorMsg);
			}
		});
		// Runs right after the request is issued, so the passed-in model is drawn at once and the
		// callback redraws it later.
		fillUI();
	}

	private void fillUI(){
		// A null model gives the request-failed toast and leaves the views as they were.
		if(messageModel==null){
			makeToast(R.string.data_request_failed);
		}else{
			String title = messageModel.getTitle();
			// Null or empty fields become "", so a view is cleared rather than keeping old text.
			if(YCTool.isStringNull(title))
				title = "";
			tvTitle.setText(title);
			
			String time = messageModel.getSendTime();
			if(YCTool.isStringNull(time))
				time = "";
			tvTime.setText(time);
			
			String content = messageModel.getContent();
			if(YCTool.isStringNull(content))
				content = "";
			tvContent.setText(content);
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
