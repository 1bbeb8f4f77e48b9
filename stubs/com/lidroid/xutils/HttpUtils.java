// Stand-in for the xUtils HTTP library, which no registry serves: sends a request off the main thread and answers on it.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * send returns nothing and takes only String callbacks in this stub, unlike xUtils, whose generic
 * send returns an HttpHandler for the request; every request here also writes a body, empty when
 * params is null.
 */
public class HttpUtils {
	private final int timeoutMs;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpUtils(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		mainHandler.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				try {
					final String body = execute(method, url, params, callBack);
					mainHandler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (final Exception e) {
					final String msg = e.getMessage() == null ? e.toString() : e.getMessage();
					mainHandler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(msg, e), msg);
						}
					});
				}
			}
		}, "HttpUtils").start();
	}

	private String execute(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setRequestMethod(method.name());
			final byte[] body = params == null ? new byte[0] : params.bodyBytes();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", params == null ? "text/plain; charset=UTF-8" : params.contentType());
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			mainHandler.post(new Runnable() {
				public void run() {
					callBack.onLoading(body.length, body.length, true);
				}
			});
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new HttpException("HTTP " + status + " " + conn.getResponseMessage(), null);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) != -1;) {
				buf.write(chunk, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
