// Stand-in for the app's server (ycapp/call.nut, view.nut), which can't be had: lessons and exams -
// lessonApi (query, page4Links/fetch4Links, release/open/close, lock/unlock, checkIn, rating, comments,
// tags) and drivingTestApi.applyTest. Status values are LessonModel's: -1 closed, 0 open, 1 locked,
// 2 checked in, 3 no-show, 4 ended empty.
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;
import backend.BackendServer.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class LessonApis {

	static void register(Map<String, Handler> h) {
		h.put("lessonApi.query", c -> InfoApis.array(views(c, false)));
		h.put("lessonApi.page4Links", c -> DataStore.page(views(c, true), c.params.getJSONObject("pager")));
		h.put("lessonApi.fetch4Links", c -> c.db.lessonView(lesson(c, c.data().get("leid")), true));
		h.put("lessonApi.release", LessonApis::release);
		h.put("lessonApi.open", c -> change(c, -1, 0));
		h.put("lessonApi.close", c -> change(c, 0, -1));
		h.put("lessonApi.lock", LessonApis::lock);
		h.put("lessonApi.unlock", LessonApis::unlock);
		h.put("lessonApi.checkIn", LessonApis::checkIn);
		h.put("lessonApi.setLearnerRating", LessonApis::rate);
		h.put("lessonApi.insertLearnerComments", LessonApis::comment);
		h.put("lessonApi.insertLearnerTags", LessonApis::tags);
		h.put("drivingTestApi.applyTest", LessonApis::applyTest);
	}

	private static List<JSONObject> views(Call c, boolean links) {
		List<JSONObject> views = new ArrayList<>();
		for (JSONObject le : InfoApis.query(c, c.db.lessons)) {
			views.add(c.db.lessonView(le, links));
		}
		return views;
	}

	private static JSONObject lesson(Call c, Object leid) {
		return c.db.get(c.db.lessons, "leid", leid, "课时");
	}

	private static List<JSONObject> datas(Call c) {
		JSONArray datas = c.params.getJSONArray("datas");
		return DataStore.rows(datas == null ? new JSONArray() : datas);
	}

	/** The signed-in trainer; publishing and changing hours needs a verified one */
	private static JSONObject trainer(Call c) {
		JSONObject u = c.user();
		JSONObject t = u.getIntValue("userType") == 1 ? c.db.find(c.db.trainers, "tid", u.get("rid")) : null;
		if (t == null || t.getIntValue("isVerified") != 1) {
			throw new ApiError("认证教练才可以发布课时");
		}
		return t;
	}

	private static JSONObject learner(Call c) {
		JSONObject u = c.user();
		JSONObject l = u.getIntValue("userType") == 0 ? c.db.find(c.db.learners, "lid", u.get("rid")) : null;
		if (l == null) {
			throw new ApiError("只有学员可以操作");
		}
		return l;
	}

	/** A lesson of the signed-in learner */
	private static JSONObject own(Call c, JSONObject l) {
		JSONObject le = lesson(c, c.data().get("leid"));
		if (!DataStore.same(le.get("lid"), l.get("lid"))) {
			throw new ApiError("不是您的课时");
		}
		return le;
	}

	/** New open hours; a closed hour at the same time opens again */
	private static Object release(Call c) {
		JSONObject t = trainer(c);
		JSONArray out = new JSONArray();
		for (JSONObject item : datas(c)) {
			JSONObject le = null;
			for (JSONObject r : DataStore.rows(c.db.lessons)) {
				if (DataStore.same(r.get("tid"), t.get("tid")) && r.getString("date").equals(item.getString("date"))
						&& r.getIntValue("period") == item.getIntValue("period")) {
					le = r;
				}
			}
			if (le == null) {
				le = new JSONObject(true);
				le.put("leid", c.db.nextId(c.db.lessons, "leid"));
				le.put("tid", t.get("tid"));
				le.put("tfid", item.containsKey("tfid") ? item.get("tfid") : t.get("tfid"));
				le.put("date", item.getString("date"));
				le.put("period", item.getIntValue("period"));
				le.put("status", 0);
				le.put("checkIn", 0);
				le.put("comments", new JSONArray());
				le.put("tags", new JSONArray());
				c.db.lessons.add(le);
			} else if (le.getIntValue("status") == -1) {
				le.put("status", 0);
			}
			out.add(c.db.lessonView(le, false));
		}
		return out;
	}

	/** open: closed -> open; close: open -> closed; a booked or ended hour stays as it is */
	private static Object change(Call c, int from, int to) {
		JSONObject t = trainer(c);
		JSONArray out = new JSONArray();
		for (JSONObject item : datas(c)) {
			JSONObject le = lesson(c, item.get("leid"));
			if (!DataStore.same(le.get("tid"), t.get("tid"))) {
				throw new ApiError("不是您的课时");
			}
			if (le.getIntValue("status") == from) {
				le.put("status", to);
			}
			out.add(c.db.lessonView(le, false));
		}
		return out;
	}

	/** Books open hours for the signed-in learner; each item answers seleted and message */
	private static Object lock(Call c) {
		JSONObject l = learner(c);
		JSONArray out = new JSONArray();
		for (JSONObject item : datas(c)) {
			JSONObject le = c.db.find(c.db.lessons, "leid", item.get("leid"));
			JSONObject v;
			boolean ok = false;
			String message;
			if (le == null) {
				v = new JSONObject(true);
				v.put("leid", item.get("leid"));
				message = "课时不存在";
			} else {
				int status = le.getIntValue("status");
				if (status == 0) {
					le.put("status", 1);
					le.put("lid", l.get("lid"));
					le.put("isTrail", item.getIntValue("isTrail"));
					le.put("checkIn", 0);
					ok = true;
					message = "预约成功";
				} else {
					message = status == 1 ? "该课时已被其他学员预约" : "该课时不可预约";
				}
				v = c.db.lessonView(le, false);
			}
			v.put("seleted", ok);
			v.put("message", le == null ? message : String.format("%s %02d:00 %s", le.getString("date"), le.getIntValue("period"), message));
			out.add(v);
		}
		return out;
	}

	/** Cancels a booking, by its learner or its trainer: the hour is open again */
	private static Object unlock(Call c) {
		JSONObject u = c.user();
		JSONArray out = new JSONArray();
		for (JSONObject item : datas(c)) {
			JSONObject le = lesson(c, item.get("leid"));
			if (le.getIntValue("status") != 1) {
				throw new ApiError("该课时未被预约，无法取消");
			}
			if (!DataStore.same(le.get(u.getIntValue("userType") == 0 ? "lid" : "tid"), u.get("rid"))) {
				throw new ApiError("不是您的课时");
			}
			le.remove("lid");
			le.remove("isTrail");
			le.put("checkIn", 0);
			le.put("status", 0);
			out.add(c.db.lessonView(le, false));
		}
		return out;
	}

	private static Object checkIn(Call c) {
		JSONObject le = own(c, learner(c));
		if (le.getIntValue("checkIn") == 1) {
			throw new ApiError("已经签到过了");
		}
		if (le.getIntValue("status") != 1) {
			throw new ApiError("该课时已结束，无法签到");
		}
		le.put("checkIn", 1);
		le.put("status", 2);
		return c.db.lessonView(le, false);
	}

	/** A checked-in lesson of the signed-in learner, which they may rate and comment */
	private static JSONObject finished(Call c) {
		JSONObject le = own(c, learner(c));
		if (le.getIntValue("status") != 2) {
			throw new ApiError("签到后的课时才可以评价");
		}
		return le;
	}

	private static Object rate(Call c) {
		JSONObject le = finished(c);
		if (le.get("rating") != null) {
			throw new ApiError("该课时已经评价过了");
		}
		le.put("rating", c.data().getFloat("rating"));
		return c.db.lessonView(le, false);
	}

	private static Object comment(Call c) {
		JSONObject le = finished(c);
		String text = c.data().getString("comment");
		if (text != null && !text.trim().isEmpty()) {
			c.db.addComment(le, text, LocalDateTime.now());
		}
		return c.db.lessonView(le, true);
	}

	private static Object tags(Call c) {
		JSONObject le = finished(c);
		JSONArray names = c.data().getJSONArray("tags");
		for (Object name : names == null ? new JSONArray() : names) {
			c.db.addTag(le, name.toString());
		}
		return c.db.lessonView(le, true);
	}

	/** Records an exam application for a level not yet passed */
	private static Object applyTest(Call c) {
		JSONObject l = learner(c);
		int level = c.data().getIntValue("testLevel");
		if (l.getIntValue("isApplied") != 1) {
			throw new ApiError("报名完成后才可以申请考试");
		}
		if (level < 1 || level > 4) {
			throw new ApiError("考试科目错误");
		}
		if (l.getIntValue("isLevel" + level + "Pass") == 1) {
			throw new ApiError("该科目已经通过");
		}
		JSONObject t = new JSONObject(true);
		t.put("dtid", c.db.tests.size() + 1);
		t.put("lid", l.get("lid"));
		t.put("testLevel", level);
		t.put("applyTime", LocalDateTime.now().format(DataStore.TIME));
		t.put("status", 0);
		c.db.tests.add(t);
		return t;
	}
}
