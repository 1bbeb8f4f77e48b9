/*
 * Owns the logged-in user in the shared YeedrivingApplication.userModel and persists it under
 * "user" through SimpleStorageUtil. Login state and the token are read from that model, and a
 * missing or empty token means logged out. Each network call sends a single YCRequest through
 * Conn, with passwords passed through MD5.getMD5 first. Login, profile update, avatar upload and
 * fetch replace the whole model with the reply and save it before onSuccess. Register only copies
 * three fields into the existing model without saving. Logout reports success whether the server
 * call works or fails, clearing local user state either way.
 */
package com.galsavio.yeedriving.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.activity.LoginActivity;
import com.galsavio.yeedriving.base.BaseManager;
import com.galsavio.yeedriving.common.SpTool;
import com.galsavio.yeedriving.common.YCDebug;
import com.galsavio.yeedriving.model.UserModel;
import com.galsavio.yeedriving.utils.MD5;
import com.galsavio.yeedriving.utils.SimpleStorageUtil;
import com.galsavio.yeedriving.utils.UploadImageUtil;
import com.galsavio.yeedriving.utils.connection.Conn;
import com.galsavio.yeedriving.utils.connection.YCRequest;
import com.galsavio.yeedriving.utils.connection.YCResponse;
import com.galsavio.yeedriving.utils.connection.callback.ModelCallback;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import java.util.List;

public class UserManager extends BaseManager {

	/**
	 * Key shared by load, save and clear.
	 */
	private final String SP_KEY = "user";

	public UserManager() {
		// A blank model is installed first so the field is non-null even when storage holds
		// nothing.
		YeedrivingApplication.userModel = new UserModel();
		load();
	}

	// 常规信息处理

	public void load() {
		UserModel u = (UserModel) new SimpleStorageUtil().load(SP_KEY);
		if (u != null) {
			YeedrivingApplication.userModel = u;
		}
	}

	public void save() {
		new SimpleStorageUtil().save(SP_KEY, YeedrivingApplication.userModel);
	}

	/**
	 * A null model, a null token and an empty token all count as logged out; for example a stored
	 * token of "" gives false.
	 */
	public boolean isLogin() {
		if (YeedrivingApplication.userModel == null
				|| YeedrivingApplication.userModel.getToken() == null
				|| YeedrivingApplication.userModel.getToken().isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 返回token,如果已失效，则返回空串""
	 * 
	 * @return token
	 */
	public String getToken() {
		// Every path returns a non-null string: "" stands for both a missing model and a missing
		// token, and any stored token, even an empty one, is returned as is.
		String s = "";
		if (YeedrivingApplication.userModel == null) {
			YCDebug.Print(this, "user is nil therefore Token is a blank");
			s = "";
		} else {
			if (YeedrivingApplication.userModel.getToken() == null) {
				YCDebug.Print(this, "Token is a blank");
				s = "";
			} else {
				s = YeedrivingApplication.userModel.getToken();
			}
		}
		return s;
	}

	// 接口请求

	public void doRegister(String strUsername, String strPassword,
			String referralCode, int userType, final ViewCallBack viewCallback) {
		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("userApi.register");
		request.addProperty("phoneNumber", strUsername);
		// Only the MD5.getMD5 form of the password is sent; login, changePassword and
		// resetPassword apply the same transform, so all four must stay in step.
		request.addProperty("password", MD5.getMD5(strPassword));
		request.addProperty("userType", userType);
		request.addProperty("referralCode", referralCode);
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallback, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				YCResponse resp = getResponse(request.getInterfaceName(),
						respListOK);
				// Register sets three fields on the existing model instead of replacing it and
				// never calls save, so the stored user and its token stay as they were until a
				// later save.
				JSONObject data = JSON.parseObject(resp.getData());
				YeedrivingApplication.userModel.setPhoneNumber(data
						.getString("phoneNumber"));
				YeedrivingApplication.userModel.setUserType(data
						.getInteger("userType"));
				YeedrivingApplication.userModel.setRid(data.getInteger("rid"));
				viewCallback.onSuccess();
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(),
						respListError);
				viewCallback.onFailure(resp.getMsg());
			}
		});
	}

	public void doLogin(String username, String password,
			final ViewCallBack viewCallback) {
		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("userApi.login");
		request.addProperty("phoneNumber", username);
		request.addProperty("password", MD5.getMD5(password));
		// Sends the device token currently held in LoginActivity's static field, together with a
		// fixed deviceType of 0.
		request.addProperty("deviceToken", LoginActivity.device_token);
		request.addProperty("deviceType", 0);
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallback, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				YCResponse resp = getResponse(request.getInterfaceName(),
						respListOK);
				// The whole model, including the token that isLogin and getToken read, comes from
				// this reply and is saved at once.
				YeedrivingApplication.userModel = JSON.parseObject(resp.getData(),
						UserModel.class);
				save();
				viewCallback.onSuccess();
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(),
						respListError);
				viewCallback.onFailure(resp.getMsg());
			}
		});
	}

	public void doLogout(final ViewCallBack viewCallback) {
		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("userApi.quit");
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallback, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {

				// 请求成功之后清除内存信息
				YeedrivingApplication.doLogoutClear();
				viewCallback.onSuccess();

			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				// On server failure the local session is still wiped and the view is told it
				// succeeded; this branch clears the message flag, user, trainer and learner data
				// directly instead of calling doLogoutClear.
				SpTool.setHasNewMessage("false");
				YeedrivingApplication.userModel = new UserModel();
				save();
				// A new TrainerManager reloads from storage in its constructor, then clear
				// replaces that with a blank model, which also resets the shared trainerModel and
				// its stored copy.
				new TrainerManager().clear();
				new LearnerManager().clear();
				viewCallback.onSuccess();

			}
		});
	}

	public void changePassword(String oldPassword, String newPassword,
			final ViewCallBack viewCallBack) {
		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("userApi.changePassword");
		// Old and new passwords are both sent in MD5.getMD5 form, the same form register and login
		// use.
		request.addProperty("password", MD5.getMD5(oldPassword));
		request.addProperty("newPassword", MD5.getMD5(newPassword));
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallBack, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				// Success leaves the in-memory and stored user untouched, including the token.
				viewCallBack.onSuccess();
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(),
						respListError);
				viewCallBack.onFailure(resp.getMsg());
			}
		});
	}

	public void resetPassword(String phoneNumber, String newPassword,
			final ViewCallBack viewCallBack) {
		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		// The account is named by phone number rather than by the current user's rid.
		request.setInterface("userApi.resetPassword");
		request.addProperty("phoneNumber", phoneNumber);
		request.addProperty("newPassword", MD5.getMD5(newPassword));
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallBack, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				viewCallBack.onSuccess();
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(),
						respListError);
				viewCallBack.onFailure(resp.getMsg());
			}
		});
	}

	public void updateUserInfo(String feildKey, Object feildValue,
			final ViewCallBack viewCallBack) {
		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("userApi.modifyUserInfo");
		// The key goes in as a top-level request property, not inside a "data" map as in
		// TrainerManager.updateTrainerInfo; the reply then replaces the local user.
		request.addProperty(feildKey, feildValue);
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallBack, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				YCResponse resp = getResponse(request.getInterfaceName(),
						respListOK);
				YeedrivingApplication.userModel = JSON.parseObject(resp.getData(),
						UserModel.class);
				save();
				viewCallBack.onSuccess();
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(),
						respListError);
				viewCallBack.onFailure(resp.getMsg());
			}
		});
	}

	public void uploadAvatar(String filePath, final ViewCallBack viewCallback) {
		ModelCallback modelCallback = new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				// The reply is looked up by this literal interface name, which must match the name
				// passed to UploadImageUtil below.
				YCResponse resp = getResponse("photoApi.avatar", respListOK);
				YeedrivingApplication.userModel = JSON.parseObject(resp.getData(),
						UserModel.class);
				save();
				viewCallback.onSuccess();
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse("photoApi.avatar", respListError);
				viewCallback.onFailure(resp.getMsg());
			}
		};
		// The avatar upload identifies the user by uid, whereas the other calls here use rid.
		UploadImageUtil.uploadImage("photoApi.avatar", "uid",
				YeedrivingApplication.userModel.getUid(), filePath,
				modelCallback, viewCallback);
	}

	public void requestUserInfomation(final ViewCallBack viewCallback) {
		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("userApi.fetch");
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallback, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				YCResponse resp = getResponse(request.getInterfaceName(),
						respListOK);
				YeedrivingApplication.userModel = JSON.parseObject(resp.getData(),
						UserModel.class);
				save();
				viewCallback.onSuccess();
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(),
						respListError);
				//如果是tokentimeout
				if (resp.getCode() == 0) {
					YeedrivingApplication.doLogoutClear();
					viewCallback.onFailure(YeedrivingApplication.getInstance()
							.getString(R.string.token_timeout));
				} else {
					viewCallback.onFailure(resp.getMsg());
				}
			}
		});
	}

	public void submitVerification(final ViewCallBack viewCallBack) {
		String interfaceName = "trainerApi.apply";
		String fieldKey = "tid";

		Integer userType = YeedrivingApplication.userModel.getUserType();
		// Any userType other than 0, including null, keeps the trainer branch: 1 sends
		// trainerApi.apply with "tid", while 0 sends learnerApi.apply with "lid".
		if (userType != null && userType == 0) {
			interfaceName = "learnerApi.apply";
			fieldKey = "lid";
		}

		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface(interfaceName);
		JSONObject joData = new JSONObject();
		// The same rid fills whichever key was chosen above.
		joData.put(fieldKey, YeedrivingApplication.userModel.getRid());
		request.addProperty("data", joData);
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallBack, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				viewCallBack.onSuccess();
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(),
						respListError);
				viewCallBack.onFailure(resp.getMsg());
			}
		});
	}

	/**
	 * Resets only the user, unlike the failure branch of doLogout, which also clears trainer and
	 * learner data.
	 */
	public void clear() {
		YeedrivingApplication.userModel = new UserModel();
		save();
	}

}
