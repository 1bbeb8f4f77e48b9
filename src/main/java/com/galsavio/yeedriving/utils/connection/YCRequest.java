/*
 * Describes one server call: an interface name, a parameter map and the user token.
 * getEntityInJson turns these into the JSON object that Conn appends to its request batch.
 */
package com.galsavio.yeedriving.utils.connection;

import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.manager.UserManager;

//wrapper on request
public class YCRequest {
	
	String interfaceName;//interface name
	UserManager userManager = new UserManager();
	JSONObject params;//parameters
	String token;//token
	
	public YCRequest(){
		params = new JSONObject();
		// The token is read from UserManager once, at construction, so a request built before
		// login carries the older token.
		token = userManager.getToken();
	}
	
	public void setInterface(String interfaceName){
		this.interfaceName = interfaceName;
	}
	
	public String getInterfaceName(){
		return interfaceName;
	}
	
	// 为当前request添加一项参数
	public void addProperty(String Key,Object Value){
		params.put(Key, Value);
	}
	

	public JSONObject getEntityInJson(){//for the common request
		JSONObject jsonRoot = new JSONObject();
		jsonRoot.put("interfaceName", interfaceName);
		jsonRoot.put("params", params);
		jsonRoot.put("token", token);
		return jsonRoot;
	}
}
