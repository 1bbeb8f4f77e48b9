// Stand-in for the xUtils HTTP library, which no registry serves: holds the request method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * Only POST here; the xUtils enum also has GET, PUT, DELETE and others.
	 */
	public enum HttpMethod {
		POST
	}
}
