/*
 * Receives the decrypted responses of a Conn call, split by whether their code equals 1.
 */
package com.galsavio.yeedriving.utils.connection.callback;

import com.galsavio.yeedriving.utils.connection.YCResponse;

import java.util.List;

public interface ModelCallback {
	// 调用成功时的回调函数
	public void handleResponse(List<YCResponse> respListOK);
	// 调用返回失败（错误码不为1）时的回调函数
	public void handleErrorResponse(List<YCResponse> respListError);
}
