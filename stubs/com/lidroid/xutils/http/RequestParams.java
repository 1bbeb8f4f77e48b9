// Stand-in for the xUtils HTTP library, which no registry serves: the body of a request (an entity, else form fields).
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

public class RequestParams {
	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private HttpEntity bodyEntity;

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	/** The bytes to send: the entity when one is set, else the form-encoded body parameters. */
	public byte[] bodyBytes() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (bodyEntity != null) {
			bodyEntity.writeTo(out);
			return out.toByteArray();
		}
		StringBuilder sb = new StringBuilder();
		for (String[] p : bodyParams) {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
		}
		return sb.toString().getBytes("UTF-8");
	}

	public String contentType() {
		if (bodyEntity != null && bodyEntity.getContentType() != null) {
			return bodyEntity.getContentType().getValue();
		}
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}
}
