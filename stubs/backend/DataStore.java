// Stand-in for the app's server (ycapp/call.nut, view.nut), which can't be had: its data, kept in
// memory as fastjson rows loaded from the seed file, the views the interfaces answer with, the query
// conditions the app sends (criterias, orders, pager) and the images that view.nut serves.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class DataStore {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Path seedFile;
	public JSONArray users, learners, trainers, fields, fieldImages, ads, params, salesmen, messages, lessons;
	/** written by chargeApi.charge and drivingTestApi.applyTest */
	public JSONArray charges, tests;
	private JSONObject imageColours;
	private final Map<String, byte[]> images = new HashMap<>();
	private int lastCid, lastLtid;

	DataStore(Path seedFile) {
		this.seedFile = seedFile;
		reset();
	}

	public synchronized void reset() {
		JSONObject seed;
		try {
			seed = JSON.parseObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Feature.OrderedField);
		} catch (IOException e) {
			throw new UncheckedIOException("seed data " + seedFile.toAbsolutePath(), e);
		}
		users = seed.getJSONArray("users");
		learners = seed.getJSONArray("learners");
		trainers = seed.getJSONArray("trainers");
		fields = seed.getJSONArray("trainingFields");
		fieldImages = seed.getJSONArray("trainingFieldImages");
		ads = seed.getJSONArray("ads");
		params = seed.getJSONArray("systemParams");
		salesmen = seed.getJSONArray("salesmen");
		messages = seed.getJSONArray("messages");
		lessons = seed.getJSONArray("lessons");
		charges = new JSONArray();
		tests = new JSONArray();
		imageColours = seed.getJSONObject("images");
		images.clear();
		lastCid = 0;
		lastLtid = 0;
		// seed lesson times are relative to now: dayOffset + period, or hourOffset from this hour
		LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
		for (JSONObject le : rows(lessons)) {
			LocalDateTime start = le.containsKey("hourOffset") ? hour.plusHours(le.getIntValue("hourOffset"))
					: LocalDate.now().plusDays(le.getIntValue("dayOffset")).atTime(le.getIntValue("period"), 0);
			le.remove("hourOffset");
			le.remove("dayOffset");
			le.put("date", start.toLocalDate().toString());
			le.put("period", start.getHour());
			JSONArray texts = le.getJSONArray("comments"), names = le.getJSONArray("tags");
			le.put("comments", new JSONArray());
			le.put("tags", new JSONArray());
			for (Object text : texts == null ? new JSONArray() : texts) {
				addComment(le, text.toString(), start.plusHours(1));
			}
			for (Object name : names == null ? new JSONArray() : names) {
				addTag(le, name.toString());
			}
		}
	}

	// ---- rows

	static List<JSONObject> rows(JSONArray table) {
		List<JSONObject> list = new ArrayList<>();
		for (Object o : table) {
			list.add((JSONObject) o);
		}
		return list;
	}

	/** First row whose key has this value (compared as numbers or text), or null. */
	public JSONObject find(JSONArray table, String key, Object value) {
		for (JSONObject r : rows(table)) {
			if (value != null && same(r.get(key), value)) {
				return r;
			}
		}
		return null;
	}

	JSONObject get(JSONArray table, String key, Object value, String what) {
		JSONObject r = find(table, key, value);
		if (r == null) {
			throw new BackendServer.ApiError(what + "不存在");
		}
		return r;
	}

	int nextId(JSONArray table, String key) {
		int max = 0;
		for (JSONObject r : rows(table)) {
			max = Math.max(max, r.getIntValue(key));
		}
		return max + 1;
	}

	/** The user account of a learner (userType 0) or trainer (1) record */
	JSONObject userOf(int userType, Object rid) {
		for (JSONObject u : rows(users)) {
			if (u.getIntValue("userType") == userType && same(u.get("rid"), rid)) {
				return u;
			}
		}
		return null;
	}

	void addComment(JSONObject le, String text, LocalDateTime time) {
		JSONObject c = new JSONObject(true);
		c.put("cid", ++lastCid);
		c.put("leid", le.get("leid"));
		c.put("userType", 0); // written by the learner
		c.put("content", text);
		c.put("createTime", time.format(TIME));
		le.getJSONArray("comments").add(c);
	}

	void addTag(JSONObject le, String name) {
		JSONObject t = new JSONObject(true);
		t.put("ltid", ++lastLtid);
		t.put("tid", le.get("tid"));
		t.put("leid", le.get("leid"));
		t.put("tagName", name);
		t.put("userType", 1); // a learner's tag describes the trainer
		le.getJSONArray("tags").add(t);
	}

	/** Lessons whose hour is over: locked ones become no-show (3), open ones ended empty (4). */
	void settle() {
		LocalDateTime now = LocalDateTime.now();
		for (JSONObject le : rows(lessons)) {
			LocalDateTime end = LocalDate.parse(le.getString("date")).atTime(le.getIntValue("period"), 0).plusHours(1);
			if (end.isBefore(now)) {
				int status = le.getIntValue("status");
				if (status == 1) {
					le.put("status", 3);
				} else if (status == 0) {
					le.put("status", 4);
				}
			}
		}
	}

	// ---- views the interfaces answer with

	/** The account as UserModel reads it, token included */
	JSONObject userView(JSONObject u) {
		JSONObject v = u.clone();
		v.remove("password");
		v.remove("deviceToken");
		return v;
	}

	/** LearnerModel: the learner's account fields and learner fields */
	JSONObject learnerView(JSONObject l) {
		JSONObject v = new JSONObject(true);
		JSONObject u = userOf(0, l.get("lid"));
		if (u != null) {
			v.putAll(userView(u));
			v.remove("token");
		}
		v.putAll(l);
		return v;
	}

	/** TrainerModel: the trainer record, name/avatar/phone of the account, rating, lesson counts, tags */
	JSONObject trainerView(JSONObject t) {
		JSONObject v = t.clone();
		Object tid = t.get("tid");
		JSONObject u = userOf(1, tid);
		if (u != null) {
			v.put("realname", u.get("realname"));
			v.put("avatarurl", u.get("avatarUrl"));
			v.put("phoneNumber", u.get("phoneNumber"));
		}
		int sum = 0, opened = 0, locked = 0, done = 0, rated = 0;
		double ratings = 0;
		Map<String, JSONObject> tags = new LinkedHashMap<>();
		for (JSONObject le : rows(lessons)) {
			if (!same(le.get("tid"), tid)) {
				continue;
			}
			int status = le.getIntValue("status");
			sum += status == -1 ? 0 : 1;
			opened += status == 0 ? 1 : 0;
			locked += status == 1 ? 1 : 0;
			done += status == 2 ? 1 : 0;
			if (le.get("rating") != null) {
				rated++;
				ratings += le.getDoubleValue("rating");
			}
			for (JSONObject tag : rows(le.getJSONArray("tags"))) {
				JSONObject agg = tags.computeIfAbsent(tag.getString("tagName"), name -> {
					JSONObject a = new JSONObject(true);
					a.put("ltid", tag.get("ltid"));
					a.put("tid", tid);
					a.put("tagName", name);
					a.put("userType", 1);
					return a;
				});
				agg.put("tagCount", agg.getIntValue("tagCount") + 1);
			}
		}
		v.put("lessonSum", sum);
		v.put("openedLessons", opened);
		v.put("lockedLessons", locked);
		v.put("sucessLessons", done);
		v.put("rating", rated == 0 ? null : Math.round(ratings / rated * 10) / 10.0);
		List<JSONObject> tagList = new ArrayList<>(tags.values());
		tagList.sort(Comparator.comparingInt((JSONObject a) -> a.getIntValue("tagCount")).reversed());
		v.put("tags", new JSONArray(new ArrayList<Object>(tagList)));
		return v;
	}

	List<JSONObject> trainerViews() {
		List<JSONObject> views = new ArrayList<>();
		for (JSONObject t : rows(trainers)) {
			views.add(trainerView(t));
		}
		return views;
	}

	/** LessonModel; with links also the trainer's and learner's names and avatars, its comments and tags */
	JSONObject lessonView(JSONObject le, boolean links) {
		JSONObject v = le.clone();
		if (!links) {
			v.remove("comments");
			v.remove("tags");
			return v;
		}
		JSONObject t = userOf(1, le.get("tid")), l = userOf(0, le.get("lid"));
		if (t != null) {
			v.put("trainerReal", t.get("realname"));
			v.put("trainerUrl", t.get("avatarUrl"));
		}
		if (l != null) {
			v.put("learnerReal", l.get("realname"));
			v.put("learnerUrl", l.get("avatarUrl"));
		}
		return v;
	}

	// ---- query conditions: criterias (key_9 prefix, key_6 one of a list, key_14 non-empty, else
	// equal; keys match case-insensitively), orders (key_1 descending), pager {pageNumber, pageSize}

	static List<JSONObject> query(List<JSONObject> rows, JSONObject conditions) {
		JSONObject criterias = conditions == null ? null : conditions.getJSONObject("criterias");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : rows) {
			if (criterias == null || matches(r, criterias)) {
				out.add(r);
			}
		}
		JSONArray orders = conditions == null ? null : conditions.getJSONArray("orders");
		Comparator<JSONObject> cmp = null;
		for (Object o : orders == null ? new JSONArray() : orders) {
			String key = o.toString();
			boolean desc = key.endsWith("_1");
			String k = desc ? key.substring(0, key.length() - 2) : key;
			Comparator<JSONObject> c = (a, b) -> compare(value(a, k), value(b, k));
			c = desc ? c.reversed() : c;
			cmp = cmp == null ? c : cmp.thenComparing(c);
		}
		if (cmp != null) {
			out.sort(cmp);
		}
		return out;
	}

	static boolean matches(JSONObject r, JSONObject criterias) {
		for (Map.Entry<String, Object> e : criterias.entrySet()) {
			String key = e.getKey();
			Object want = e.getValue();
			if (key.endsWith("_14")) {
				Object v = value(r, key.substring(0, key.length() - 3));
				if (v == null || v.toString().isEmpty()) {
					return false;
				}
			} else if (key.endsWith("_9")) {
				Object v = value(r, key.substring(0, key.length() - 2));
				if (v == null || !v.toString().startsWith(String.valueOf(want))) {
					return false;
				}
			} else if (key.endsWith("_6")) {
				Object v = value(r, key.substring(0, key.length() - 2));
				boolean any = false;
				for (Object w : (Collection<?>) want) {
					any |= same(v, w);
				}
				if (!any) {
					return false;
				}
			} else if (!same(value(r, key), want)) {
				return false;
			}
		}
		return true;
	}

	static Object value(JSONObject r, String key) {
		if (r.containsKey(key)) {
			return r.get(key);
		}
		for (Map.Entry<String, Object> e : r.entrySet()) {
			if (e.getKey().equalsIgnoreCase(key)) {
				return e.getValue();
			}
		}
		return null;
	}

	static boolean same(Object a, Object b) {
		return a == null || b == null ? a == b : compare(a, b) == 0;
	}

	static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		try {
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
		} catch (NumberFormatException e) {
			return a.toString().compareTo(b.toString());
		}
	}

	/** One page as {list, pageNumber, pageSize, totalRow, totalPage}; no pager or size 0 = all rows */
	static JSONObject page(List<JSONObject> rows, JSONObject pager) {
		int size = pager == null ? 0 : pager.getIntValue("pageSize");
		int number = pager == null ? 1 : Math.max(1, pager.getIntValue("pageNumber"));
		int from = size <= 0 ? 0 : Math.min(rows.size(), (number - 1) * size);
		int to = size <= 0 ? rows.size() : Math.min(rows.size(), number * size);
		JSONObject p = new JSONObject(true);
		p.put("list", new JSONArray(new ArrayList<Object>(rows.subList(from, to))));
		p.put("pageNumber", number);
		p.put("pageSize", size);
		p.put("totalRow", rows.size());
		p.put("totalPage", size <= 0 ? 1 : (rows.size() + size - 1) / size);
		return p;
	}

	// ---- images: uploads, and the seed's paths drawn as solid-colour PNGs; thumbnail/<path> scaled

	String storeImage(String path, byte[] bytes) {
		images.put(path, bytes);
		images.remove("thumbnail/" + path);
		return path;
	}

	public byte[] image(String path) {
		byte[] bytes = images.get(path);
		if (bytes == null) {
			if (path.startsWith("thumbnail/")) {
				byte[] src = image(path.substring("thumbnail/".length()));
				bytes = src == null ? null : draw(src, null);
			} else if (imageColours.getString(path) != null) {
				bytes = draw(null, Color.decode(imageColours.getString(path)));
			}
			if (bytes != null) {
				images.put(path, bytes);
			}
		}
		return bytes;
	}

	/** A 480x320 image of the colour, or src scaled to 160 wide (src itself if it is no image) */
	private static byte[] draw(byte[] src, Color colour) {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		try {
			BufferedImage in = src == null ? null : ImageIO.read(new ByteArrayInputStream(src));
			if (src != null && in == null) {
				return src;
			}
			int w = in == null ? 480 : Math.min(160, in.getWidth());
			int h = in == null ? 320 : Math.max(1, in.getHeight() * w / in.getWidth());
			BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			if (in == null) {
				g.setColor(colour);
				g.fillRect(0, 0, w, h);
			} else {
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(in, 0, 0, w, h, null);
			}
			g.dispose();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(out, "png", bytes);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static String contentType(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
			return "image/png";
		}
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		return "application/octet-stream";
	}
}
