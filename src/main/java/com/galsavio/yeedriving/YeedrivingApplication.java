/*
 * Sets up process-wide state when the app starts and keeps it in static fields that activities
 * read directly. onCreate stores the instance first. It then creates the shared training-field and
 * lesson managers and an empty system-parameter list. After that it initializes the image loader,
 * the Baidu map SDK, the SMS SDK and Umeng push, in that order. The static helpers classify the
 * logged-in user by userModel's type code, dial the service number stored through SpTool, and on
 * logout reset the new-message flag and clear the user, trainer and learner managers.
 */
package com.galsavio.yeedriving;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.smssdk.SMSSDK;

import com.baidu.mapapi.SDKInitializer;
import com.galsavio.yeedriving.activity.YeedrivingPushService;
import com.galsavio.yeedriving.common.SpTool;
import com.galsavio.yeedriving.manager.LearnerManager;
import com.galsavio.yeedriving.manager.LessonManager;
import com.galsavio.yeedriving.manager.TrainerManager;
import com.galsavio.yeedriving.manager.TrainingFeildManager;
import com.galsavio.yeedriving.manager.UserManager;
import com.galsavio.yeedriving.model.LearnerModel;
import com.galsavio.yeedriving.model.SystemPramModel;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.model.UserModel;
import com.galsavio.yeedriving.utils.PathUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;

public class YeedrivingApplication extends Application {

	/**
	 * These are static, so every activity sees the same objects. isTrainer and isLearner
	 * dereference userModel without a null check, so it must be assigned before either is called.
	 */
	public static UserModel userModel;
	public static LearnerModel learnerModel;
	public static TrainerModel trainerModel;
	/**
	 * Created in onCreate, and ChooseTrainingFeildActivity reaches it through this static field,
	 * so it is usable only after onCreate has run.
	 */
	public static TrainingFeildManager trainingFeildManager;
	public static ArrayList<SystemPramModel> systemPramModelList;
	public static LessonManager lessonManager;
	private static YeedrivingApplication instance;

	public static YeedrivingApplication getInstance() {
		if (instance == null) {
			instance = new YeedrivingApplication();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before the init calls, so getInstance returns this object during startup and
		// after it.
		instance = this;
		initManagers();
		initImageLoader();
		initBaiduMap();
		initSMS();
		initUmengMessage();
	}

	private void initManagers() {
		trainingFeildManager = new TrainingFeildManager();
		lessonManager = new LessonManager();
		// The system-parameter list starts empty on every process start.
		systemPramModelList = new ArrayList<>();
	}

	/**
	 * 初始化图片框架配置
	 */
	private void initImageLoader() {
		// 设置缓存文件夹路径
		File cacheDir = new File(PathUtil.getFolderPathOfAPP());
		// 构建显示图片的参数
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.icon_stub) // resource or drawable
		        .showImageForEmptyUri(R.drawable.icon_empty) // resource or drawable
		        .showImageOnFail(R.drawable.icon_error) // resource or drawable
		        .cacheInMemory(true)
		        .cacheOnDisk(true)
		        .imageScaleType(ImageScaleType.EXACTLY)
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .displayer(new FadeInBitmapDisplayer(500)).build();
		// 创建配置ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		        .threadPriority(Thread.NORM_PRIORITY - 2).defaultDisplayImageOptions(defaultOptions)
		        .denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache())
		        .memoryCacheSizePercentage(5).diskCache(new UnlimitedDiscCache(cacheDir))
		        .diskCacheSize(100 * 1024 * 1024) // 100mb
		        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
		        .tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// 初始化ImageLoader
		ImageLoader.getInstance().init(config);
	}

	private void initBaiduMap() {
		// Initializes the Baidu map SDK with the application context here in onCreate, so it is
		// set up before any activity can show a map.
		SDKInitializer.initialize(this);
	}

	private void initSMS() {
		// 应用的APPKEY和APPSECRET
		SMSSDK.initSDK(this, "YOUR_SMS_APP_KEY", "YOUR_SMS_APP_SECRET");
	}

	/**
	 * 初始化友盟的推送消息
	 */
	private void initUmengMessage() {
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		// Incoming push messages are handed to YeedrivingPushService. The class is registered
		// before enable(), so it is already set when delivery starts.
		mPushAgent.setPushIntentServiceClass(YeedrivingPushService.class);
		mPushAgent.enable();
	}

	/**
	 * Type code 1 means trainer and 0 means learner. A null type gives false here and in
	 * isLearner, so a user can be neither.
	 */
	public static boolean isTrainer() {
		Integer userType = userModel.getUserType();
		return (userType != null && userType == 1);
	}

	public static boolean isLearner() {
		Integer userType = userModel.getUserType();
		return (userType != null && userType == 0);
	}

	public static void makeACall(Context context) {
		// ACTION_CALL places the call directly instead of opening the dialer, so the app needs the
		// CALL_PHONE permission. The number comes from SpTool.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + SpTool.getServiceNumber()));
		context.startActivity(intent);
	}

	public static void doLogoutClear() {
		// 清除所有清除缓存信息
		SpTool.setHasNewMessage("false");
		// The new-message flag above is stored as the string "false", not as a boolean. Each
		// manager here is a fresh instance, and its clear() does the reset.
		new UserManager().clear();
		new TrainerManager().clear();
		new LearnerManager().clear();
	}
}
