/*
 * Wraps the SMSSDK verification-code flow. sendVerificationCode asks the SDK to text a code and
 * starts a 30-second resend countdown, and submitVerificationCode checks the code the user typed.
 * Submit results come back through the registered EventHandler and are posted to resultHandler.
 * From there they reach the callback as verificationCodeOK or verificationCodeError, and the
 * timer's ticks and finish go to the same callback. Send results are only logged.
 */
package com.galsavio.yeedriving.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.galsavio.yeedriving.common.YCDebug;

public class YCVerificationCodeUtil {
	/**
	 * Message codes for resultHandler; any value other than VERIFY_OK is handled as an error.
	 */
	private final int VERIFY_OK = 1;
	private final int VERIFY_ERROR = -1;
	
	public static final int COUNT_DOWN_TIMER = 30; // 默认30秒 
	private EventHandler eventHandler;
	Context context;
	VerificationCodeCallBack mCallBack;
	CountDownTimer cdTimer;
	

	
	public YCVerificationCodeUtil(Context context, VerificationCodeCallBack callback){
		
		this.context = context;
		this.mCallBack = callback;
		/**前期准备工作**/
		// 反初始化SDK   表示让SDK执行释放操作。
		SMSSDK.unregisterAllEventHandler();
		// All handlers are unregistered just before, so only the most recently built instance
		// receives SDK events.
		eventHandler = new EventHandler() {

			public void afterEvent(int event, int result, Object data) {


				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//验证码

					if (result == SMSSDK.RESULT_COMPLETE) {//提交成功
						// Posting through resultHandler makes the callback run on that handler's
						// looper thread, not the SDK's calling thread.
						resultHandler.sendEmptyMessage(VERIFY_OK);
					}
					else {
						resultHandler.sendEmptyMessage(VERIFY_ERROR);
					}
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) { //获取验证码
					//回调完成
					if (result == SMSSDK.RESULT_COMPLETE) {
						//获取验证码成功
						YCDebug.Print(YCVerificationCodeUtil.this.context, "发送验证码成功");
					} else {
						YCDebug.Print(YCVerificationCodeUtil.this.context, "发送验证码失败");
					}
				}


			}

		};
		// 注册短信回调
		SMSSDK.registerEventHandler(eventHandler);

		if( cdTimer != null)cdTimer.cancel();

		// Counts down 30000 ms, ticking every 1000 ms; it is only built here and is started by
		// sendVerificationCode.
		cdTimer= new CountDownTimer(COUNT_DOWN_TIMER*1000, 1000) {

			public void onTick(long millisUntilFinished) {
				if(mCallBack != null)
				mCallBack.verificationCodeResendTimerOnTick(millisUntilFinished);
			}

			public void onFinish() {
				if(mCallBack != null)
				mCallBack.verificationCodeResendTimerOnFinish();
			}
		};
	}

	/**
	 * Field initialisers run before the constructor body, so this handler exists before the
	 * EventHandler can post to it. The no-argument Handler binds to the constructing thread's
	 * looper.
	 */
	Handler resultHandler = new Handler(){

		public void handleMessage(Message msg) {
			if(msg.what == VERIFY_OK) {
				if (mCallBack != null)
					mCallBack.verificationCodeOK();
			}
			else {
				if (mCallBack != null)
					mCallBack.verificationCodeError();
			}
		};
	};
	
	public void sendVerificationCode(String phoneNumber){
		// The countdown starts before the request, so it runs whatever the send result.
		cdTimer.start();
		SMSSDK.getVerificationCode("86", phoneNumber);

	}
	
	public void submitVerificationCode(String phoneNumber, String verifyCode){
		// The result arrives later in afterEvent as EVENT_SUBMIT_VERIFICATION_CODE.
		SMSSDK.submitVerificationCode("86", phoneNumber, verifyCode);
	}
	
	/**
	 * Implemented by the caller to receive submit results and the resend countdown's ticks and
	 * finish.
	 */
	public interface VerificationCodeCallBack{
		public void verificationCodeOK();
		public void verificationCodeError();
		public void verificationCodeResendTimerOnTick(long millis);
		public void verificationCodeResendTimerOnFinish();
	}
	
}
