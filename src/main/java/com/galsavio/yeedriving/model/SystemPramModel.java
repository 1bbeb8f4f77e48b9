package com.galsavio.yeedriving.model;

import java.io.Serializable;

/**
 * A system parameter as systemParamApi.query answers it, e.g. a price by licence type.
 */
public class SystemPramModel implements Serializable {
	private static final long serialVersionUID = 8531250076839315478L;

	private String paramName;
	/**
	 * The value is kept as text. A caller reading a number, such as a price, must parse it and
	 * handle text that is not a number.
	 */
	private String paramValue;

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
}
