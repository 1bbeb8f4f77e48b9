// Stand-in for the app's server (ycapp/call.nut, view.nut), which can't be had: the catalogue and the
// rest - training fields and their photos, ads, system parameters, salesmen, system messages, the
// #trainer_query sql key and the tuition charge.
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;
import backend.BackendServer.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class InfoApis {

	static void register(Map<String, Handler> h) {
		h.put("trainingfieldApi.list", c -> DataStore.page(query(c, c.db.fields), null));
		h.put("trainingfieldApi.fetch", c -> c.db.get(c.db.fields, "tfid", c.data().get("tfid"), "训练场"));
		h.put("trainingfieldImagesApi.query", c -> array(query(c, c.db.fieldImages)));
		h.put("indexAdApi.query", c -> array(query(c, c.db.ads)));
		h.put("systemParamApi.query", c -> array(query(c, c.db.params)));
		h.put("salesmanApi.query", c -> array(query(c, c.db.salesmen)));
		h.put("systemMsgApi.page", InfoApis::messagePage);
		h.put("systemMsgApi.fetch", InfoApis::message);
		h.put("sqlKeyApi.page", InfoApis::sqlKeyPage);
		h.put("chargeApi.charge", InfoApis::charge);
	}

	static List<JSONObject> query(Call c, JSONArray table) {
		return DataStore.query(DataStore.rows(table), c.params.getJSONObject("conditions"));
	}

	static JSONArray array(List<JSONObject> rows) {
		return new JSONArray(new ArrayList<Object>(rows));
	}

	private static Object messagePage(Call c) {
		c.user();
		return DataStore.page(query(c, c.db.messages), c.params.getJSONObject("pager"));
	}

	/** A user's own message; reading it marks it read */
	private static Object message(Call c) {
		JSONObject u = c.user();
		JSONObject m = c.db.get(c.db.messages, "msgid", c.data().get("msgid"), "消息");
		if (!DataStore.same(m.get("userid"), u.get("uid"))) {
			throw new ApiError("消息不存在");
		}
		m.put("isread", 1);
		return m;
	}

	/** Named queries; #trainer_query pages trainers (doTrail 1: those offering trial lessons) */
	private static Object sqlKeyPage(Call c) {
		String sqlKey = c.params.getString("sqlKey");
		if (!"#trainer_query".equals(sqlKey)) {
			throw new ApiError("未知查询：" + sqlKey);
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject t : c.db.trainerViews()) {
			if (c.params.getIntValue("doTrail") != 1 || t.getIntValue("doTrail") == 1) {
				rows.add(t);
			}
		}
		JSONObject pager = new JSONObject();
		pager.put("pageNumber", c.params.get("current_page"));
		pager.put("pageSize", c.params.get("pagesize"));
		JSONObject page = DataStore.page(DataStore.query(rows, c.params.getJSONObject("conditions")), pager);
		JSONObject out = new JSONObject(true);
		out.put("result_list", page.get("list"));
		out.put("current_page", page.get("pageNumber"));
		out.put("pagesize", page.get("pageSize"));
		out.put("total_count", page.get("totalRow"));
		return out;
	}

	/** Records an unpaid charge for the learner's tuition; paying it is the payment service's part */
	private static Object charge(Call c) {
		JSONObject u = c.user();
		JSONObject l = u.getIntValue("userType") == 0 ? c.db.find(c.db.learners, "lid", u.get("rid")) : null;
		int amount = c.params.getIntValue("amount");
		if (l == null) {
			throw new ApiError("只有学员需要缴纳学费");
		}
		if (l.getIntValue("isPaid") == 1) {
			throw new ApiError("您已缴纳学费");
		}
		if (amount <= 0) {
			throw new ApiError("金额错误");
		}
		int n = c.db.charges.size() + 1;
		JSONObject ch = new JSONObject(true);
		ch.put("id", String.format("ch_%08d", n));
		ch.put("object", "charge");
		ch.put("created", System.currentTimeMillis() / 1000);
		ch.put("livemode", false);
		ch.put("paid", false);
		ch.put("channel", c.params.getString("channel"));
		ch.put("order_no", String.format("YC%d%06d", u.getIntValue("uid"), n));
		ch.put("amount", amount);
		ch.put("currency", "cny");
		ch.put("subject", "学费");
		ch.put("body", "学员" + u.getString("phoneNumber") + "学费");
		ch.put("operationType", c.params.get("operationType"));
		ch.put("uid", u.get("uid"));
		ch.put("lid", l.get("lid"));
		c.db.charges.add(ch);
		return ch;
	}
}
