// Stand-in for the app's server (ycapp/call.nut, view.nut), which can't be had: accounts and profiles -
// userApi, learnerApi, trainerApi, viewLearnerApi and the photoApi uploads (Base64 in params.stream).
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;
import backend.BackendServer.Handler;

import com.alibaba.fastjson.JSONObject;

import java.util.Base64;
import java.util.Map;
import java.util.UUID;

class UserApis {
	private static final String[] USER_FIELDS = {"nickname", "realname", "gender"};
	private static final String[] LEARNER_FIELDS = {"iDCNumber", "isNative", "licenceType", "rPCNumber"};
	private static final String[] TRAINER_FIELDS = {"selfIntro", "tCNumber", "tfid", "experience"};

	static void register(Map<String, Handler> h) {
		h.put("userApi.login", UserApis::login);
		h.put("userApi.register", UserApis::register);
		h.put("userApi.resetPassword", UserApis::resetPassword);
		h.put("userApi.changePassword", UserApis::changePassword);
		h.put("userApi.quit", UserApis::quit);
		h.put("userApi.fetch", c -> c.db.userView(c.user()));
		h.put("userApi.modifyUserInfo", UserApis::modifyUserInfo);
		h.put("learnerApi.fetch", c -> c.db.learnerView(learner(c, c.data().get("lid"))));
		h.put("viewLearnerApi.fetch", c -> c.db.learnerView(learner(c, c.data().get("lid"))));
		h.put("learnerApi.update", c -> c.db.learnerView(update(learner(c, c.data().get("lid")), c.data(), LEARNER_FIELDS)));
		h.put("learnerApi.apply", UserApis::learnerApply);
		h.put("trainerApi.fetch", c -> c.db.trainerView(trainer(c, true)));
		h.put("trainerApi.fetch4Links", c -> c.db.trainerView(trainer(c, false)));
		h.put("trainerApi.update", c -> c.db.trainerView(update(trainer(c, true), c.data(), TRAINER_FIELDS)));
		h.put("trainerApi.apply", UserApis::trainerApply);
		h.put("trainerApi.query", c -> InfoApis.array(DataStore.query(c.db.trainerViews(), c.params.getJSONObject("conditions"))));
		h.put("trainerApi.page", c -> DataStore.page(DataStore.query(c.db.trainerViews(), c.params.getJSONObject("conditions")), c.params.getJSONObject("pager")));
		h.put("photoApi.avatar", UserApis::avatar);
		h.put("photoApi.iDCImageFront", c -> learnerPhoto(c, "iDCImageFront"));
		h.put("photoApi.iDCImageBack", c -> learnerPhoto(c, "iDCImageBack"));
		h.put("photoApi.rPCImage", c -> learnerPhoto(c, "rPCImage"));
	}

	private static Object login(Call c) {
		JSONObject u = c.db.find(c.db.users, "phoneNumber", c.params.getString("phoneNumber"));
		if (u == null) {
			throw new ApiError("该手机号尚未注册");
		}
		if (!u.getString("password").equalsIgnoreCase(c.params.getString("password"))) {
			throw new ApiError("密码错误");
		}
		u.put("token", UUID.randomUUID().toString().replace("-", ""));
		u.put("deviceToken", c.params.get("deviceToken"));
		return c.db.userView(u);
	}

	private static Object register(Call c) {
		String phone = c.params.getString("phoneNumber");
		String password = c.params.getString("password");
		int userType = c.params.getIntValue("userType");
		if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) {
			throw new ApiError("手机号和密码不能为空");
		}
		if (c.db.find(c.db.users, "phoneNumber", phone) != null) {
			throw new ApiError("该手机号已注册");
		}
		if (userType != 0 && userType != 1) {
			throw new ApiError("用户类型错误");
		}
		JSONObject rec = new JSONObject(true);
		int rid;
		if (userType == 0) {
			rid = c.db.nextId(c.db.learners, "lid");
			rec.put("lid", rid);
			rec.put("isVerified", -1);
			rec.put("isPaid", 0);
			rec.put("isApplied", 0);
			rec.put("isIDCardCommited", 0);
			for (int level = 1; level <= 4; level++) {
				rec.put("isLevel" + level + "Pass", -1);
			}
			c.db.learners.add(rec);
		} else {
			rid = c.db.nextId(c.db.trainers, "tid");
			rec.put("tid", rid);
			rec.put("isVerified", -1);
			c.db.trainers.add(rec);
		}
		JSONObject u = new JSONObject(true);
		u.put("uid", c.db.nextId(c.db.users, "uid"));
		u.put("phoneNumber", phone);
		u.put("password", password);
		u.put("userType", userType);
		u.put("rid", rid);
		String referralCode = c.params.getString("referralCode");
		if (referralCode != null && !referralCode.isEmpty()) {
			u.put("referralCode", referralCode);
		}
		c.db.users.add(u);
		return c.db.userView(u);
	}

	private static Object resetPassword(Call c) {
		JSONObject u = c.db.find(c.db.users, "phoneNumber", c.params.getString("phoneNumber"));
		if (u == null) {
			throw new ApiError("该手机号尚未注册");
		}
		u.put("password", c.params.getString("newPassword"));
		return null;
	}

	private static Object changePassword(Call c) {
		JSONObject u = c.user();
		if (!u.getString("password").equalsIgnoreCase(c.params.getString("password"))) {
			throw new ApiError("原密码错误");
		}
		u.put("password", c.params.getString("newPassword"));
		return null;
	}

	/** Ends the token on the server */
	private static Object quit(Call c) {
		c.user().remove("token");
		return null;
	}

	private static Object modifyUserInfo(Call c) {
		JSONObject u = c.user();
		update(u, c.params, USER_FIELDS);
		return c.db.userView(u);
	}

	/** Copies the allowed keys (matched case-insensitively) that data carries into the row. */
	private static JSONObject update(JSONObject row, JSONObject data, String[] allowed) {
		for (String key : allowed) {
			for (String k : data.keySet()) {
				if (k.equalsIgnoreCase(key)) {
					row.put(key, data.get(k));
				}
			}
		}
		return row;
	}

	private static JSONObject learner(Call c, Object lid) {
		c.user();
		return c.db.get(c.db.learners, "lid", lid, "学员");
	}

	private static JSONObject trainer(Call c, boolean signedIn) {
		if (signedIn) {
			c.user();
		}
		return c.db.get(c.db.trainers, "tid", c.data().get("tid"), "教练");
	}

	private static Object learnerApply(Call c) {
		JSONObject l = learner(c, c.data().get("lid"));
		JSONObject u = c.db.userOf(0, l.get("lid"));
		require(u.getString("realname"), "真实姓名");
		require(l.get("licenceType"), "学车类型");
		require(l.get("iDCNumber"), "身份证号码");
		require(l.get("iDCImageFront"), "身份证正面照片");
		require(l.get("iDCImageBack"), "身份证背面照片");
		require(l.get("isNative"), "是否本地户籍");
		if (l.getIntValue("isNative") == 0) {
			require(l.get("rPCImage"), "居住证照片");
		}
		submit(l);
		return c.db.learnerView(l);
	}

	private static Object trainerApply(Call c) {
		JSONObject t = trainer(c, true);
		JSONObject u = c.db.userOf(1, t.get("tid"));
		require(u.getString("realname"), "真实姓名");
		require(u.getIntValue("gender") == 0 ? null : u.get("gender"), "性别");
		require(t.getIntValue("experience") < 1 ? null : t.get("experience"), "从业经验");
		require(t.get("selfIntro"), "自我介绍");
		require(t.get("tfid"), "训练场");
		require(t.get("tCNumber"), "教练证号码");
		submit(t);
		return c.db.trainerView(t);
	}

	private static void require(Object value, String what) {
		if (value == null || value.toString().isEmpty()) {
			throw new ApiError("资料不完整：请填写" + what);
		}
	}

	/** Verification state: -1 not submitted, 0 submitted, 1 verified (the school's own step) */
	private static void submit(JSONObject row) {
		if (row.getIntValue("isVerified") == 1) {
			throw new ApiError("已通过认证，无需重复提交");
		}
		row.put("isVerified", 0);
	}

	private static Object avatar(Call c) {
		c.user();
		JSONObject u = c.db.get(c.db.users, "uid", c.params.get("uid"), "用户");
		u.put("avatarUrl", upload(c, "avatar/" + u.get("uid")));
		return c.db.userView(u);
	}

	private static Object learnerPhoto(Call c, String field) {
		JSONObject l = learner(c, c.params.get("lid"));
		l.put(field, upload(c, field + "/" + l.get("lid")));
		if (l.get("iDCImageFront") != null && l.get("iDCImageBack") != null) {
			l.put("isIDCardCommited", 1);
		}
		return c.db.learnerView(l);
	}

	/** Stores params.stream (Base64) as upload/<name>_<time>.<ext> and answers that path. */
	private static String upload(Call c, String name) {
		String stream = c.params.getString("stream");
		if (stream == null || stream.isEmpty()) {
			throw new ApiError("图片为空");
		}
		byte[] bytes = Base64.getMimeDecoder().decode(stream);
		String type = DataStore.contentType(bytes);
		String ext = type.equals("image/png") ? ".png" : type.equals("image/jpeg") ? ".jpg" : ".img";
		return c.db.storeImage("upload/" + name + "_" + System.currentTimeMillis() + ext, bytes);
	}
}
