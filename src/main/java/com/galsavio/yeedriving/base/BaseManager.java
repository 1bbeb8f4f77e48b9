package com.galsavio.yeedriving.base;

import com.galsavio.yeedriving.utils.connection.YCResponse;

import java.util.List;

/**
 * Base for managers that pick one result out of a batch of interface responses.
 */
public class BaseManager {
	
	/**
	 * 获取结果
	 * @param interfaceName 接口名
	 * @param respList 接口请求返回列表
	 * @return YCResponse 接口结果
	 */
	public YCResponse getResponse(String interfaceName, List<YCResponse> respList) {
		// Returns the first response whose interface name matches, or null if none does; a
		// response with a null name throws.
		YCResponse reponse = null;
		for (YCResponse ycResponse : respList) {
			if (ycResponse.getInterfaceName().equals(interfaceName)) {
				reponse = ycResponse;
				break;
			}
		}
		return reponse;
	}
}
