package com.galsavio.yeedriving.utils.connection;

// one element of "responses": the answer to one request of the batch
public class YCResponse {

	private String interfaceName;
	/**
	 * Check code before using data.
	 */
	private int code;	// 1 = ok
	private String msg;
	/**
	 * data is still JSON text and needs its own parse.
	 */
	private String data;	// JSON text

	public String getInterfaceName() {
		return interfaceName;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
