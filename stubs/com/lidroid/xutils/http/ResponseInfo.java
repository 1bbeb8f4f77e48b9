// Stand-in for the xUtils HTTP library, which no registry serves: carries the answer body to onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
