// Stand-in for the Umeng push SDK, which no registry serves: one pushed message, read from its JSON text {"title": "...", "text": "...", "custom": "...", "extra": {"key": "value"}}.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class UMessage {
	public String title;
	public String text;
	public String custom;
	public Map<String, String> extra = new HashMap<String, String>();

	public UMessage(JSONObject json) {
		title = json.optString("title", null);
		text = json.optString("text", null);
		custom = json.optString("custom", null);
		JSONObject jsonExtra = json.optJSONObject("extra");
		if (jsonExtra != null) {
			for (Iterator<String> keys = jsonExtra.keys(); keys.hasNext();) {
				String key = keys.next();
				extra.put(key, jsonExtra.optString(key));
			}
		}
	}
}
