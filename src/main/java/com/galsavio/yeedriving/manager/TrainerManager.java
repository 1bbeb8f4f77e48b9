/*
 * Keeps the signed-in trainer's profile in the shared YeedrivingApplication.trainerModel field and
 * mirrors it into SimpleStorageUtil under the key "trainer". The constructor first installs an
 * empty model, then load swaps in the stored one if storage returns one, so the shared field is
 * non-null after construction. Fetch and update both identify the trainer by the user model's rid.
 * On success they replace the whole shared model with the parsed reply and save it before
 * notifying the view. Lookups of other trainers go to a separate static field and leave the shared
 * profile untouched.
 */
package com.galsavio.yeedriving.manager;

import com.alibaba.fastjson.JSON;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseManager;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.utils.SimpleStorageUtil;
import com.galsavio.yeedriving.utils.connection.Conn;
import com.galsavio.yeedriving.utils.connection.YCRequest;
import com.galsavio.yeedriving.utils.connection.YCResponse;
import com.galsavio.yeedriving.utils.connection.callback.ModelCallback;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainerManager extends BaseManager {
	/**
	 * Used by load, save and clear alike; if it changes, load no longer finds anything saved under
	 * the old key.
	 */
	private final String SP_KEY = "trainer";

	public TrainerManager() {
		YeedrivingApplication.trainerModel = new TrainerModel();
		load();
	}

	// 常规信息处理

	public void load() {
		// A null result leaves in place the blank model set by the constructor, or whatever an
		// earlier call put there.
		TrainerModel t = (TrainerModel) new SimpleStorageUtil().load(SP_KEY);
		if (t != null) {
			YeedrivingApplication.trainerModel = t;
		}
	}

	public void save() {
		new SimpleStorageUtil().save(SP_KEY, YeedrivingApplication.trainerModel);
	}

	/**
	 * Persists the blank model as well, so a later load restores the blank profile and not the old
	 * one.
	 */
	public void clear() {
		YeedrivingApplication.trainerModel = new TrainerModel();
		save();
	}

	// 接口调用

	/**
	 * 获取教练信息
	 * 
	 * @param viewCallback
	 */
	public void requestTrainerInfo(final ViewCallBack viewCallback) {
		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("trainerApi.fetch");
		Map<String, Object> map = new HashMap<String, Object>();
		// The trainer is addressed by the logged-in user's rid sent as "tid", so
		// YeedrivingApplication.userModel must already be set.
		map.put("tid", YeedrivingApplication.userModel.getRid());
		request.addProperty("data", map);
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallback, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
				// The reply replaces the entire shared model rather than merging into it, and is
				// saved before onSuccess so both memory and storage hold the new data when the
				// view reacts.
				YeedrivingApplication.trainerModel = JSON.parseObject(resp.getData(), TrainerModel.class);
				save();
				viewCallback.onSuccess();
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListError);
				viewCallback.onFailure(resp.getMsg());
			}
		});

	}

	/**
	 * 更新教练信息的某一项属性
	 * 
	 * @param feiledKey
	 * @param feiledValue
	 * @param viewCallback
	 */
	public void updateTrainerInfo(final String feiledKey, final Object feiledValue, final ViewCallBack viewCallback) {
		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("trainerApi.update");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tid", YeedrivingApplication.userModel.getRid());
		// Only one key/value pair is sent per call, yet the reply is taken as the full profile and
		// replaces the local copy.
		map.put(feiledKey, feiledValue);
		request.addProperty("data", map);
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallback, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
				YeedrivingApplication.trainerModel = JSON.parseObject(resp.getData(), TrainerModel.class);
				save();
				viewCallback.onSuccess();
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListError);
				viewCallback.onFailure(resp.getMsg());
			}
		});
	}

	/**
	 * Holds the result of the last requestOneTrainerInfo call; it is static so views can read it
	 * after onSuccess, and each later query overwrites it.
	 */
	public static TrainerModel trainerModelForQuery;

	/**
	 * 查询指定的教练信息
	 * 
	 * @param tid
	 * @param viewCallback
	 */
	public void requestOneTrainerInfo(final int tid, final ViewCallBack viewCallback) {
		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("trainerApi.fetch4Links");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tid", tid);
		request.addProperty("data", map);
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallback, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
				try {
					// If parsing throws, the stack trace is printed and neither onSuccess nor
					// onFailure is called.
					trainerModelForQuery = JSON.parseObject(resp.getData(), TrainerModel.class);
					viewCallback.onSuccess();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListError);
				viewCallback.onFailure(resp.getMsg());
			}
		});
	}

}
