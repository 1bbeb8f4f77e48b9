// Stand-in for the Umeng update SDK, which no registry serves: compares the installed versionName with the newest version named by the system property yeedriving.update.version (absent = no update).
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {
	static final int STATUS_YES = 0;
	static final int STATUS_NO = 1;
	public static final String PROP_NEWEST_VERSION = "yeedriving.update.version";

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Checks for a newer version and answers the listener on the main thread. */
	public static void update(Context context) {
		String current;
		try {
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			current = null;
		}
		String newest = System.getProperty(PROP_NEWEST_VERSION);
		boolean newer = newest != null && newest.trim().length() > 0 && compareVersions(newest.trim(), current) > 0;
		final int status = newer ? STATUS_YES : STATUS_NO;
		final UpdateResponse response = new UpdateResponse(newer ? newest.trim() : current, current);
		final UmengUpdateListener l = listener;
		Log.d("UmengUpdateAgent", "installed " + current + ", newest " + newest + ", status " + status);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l != null) {
					l.onUpdateReturned(status, response);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		if (context == null || response == null) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + response.version)
				.setMessage("当前版本 " + response.currentVersion + "，最新版本 " + response.version)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/** Compares dotted version names part by part as numbers; a missing version counts as oldest. */
	static int compareVersions(String a, String b) {
		if (b == null) return 1;
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int d = Long.compare(part(pa, i), part(pb, i));
			if (d != 0) return d;
		}
		return 0;
	}

	private static long part(String[] parts, int i) {
		if (i >= parts.length) return 0;
		String digits = parts[i].replaceAll("\\D.*$", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
