/*
 * Sends a batch of YCRequest entries to the server in one POST and routes the answers to
 * callbacks. Callers queue requests with addRequest and optional shared body parameters with
 * addParam, then call startWithCallbacks. That call wraps the queued entries as
 * {"requests":[...]}, encrypts the JSON text to hex through CryptoUtils and posts it. On success
 * the reply is decrypted and split by the inherited initResponseLists into code-1 and other
 * responses. Those lists go to the ModelCallback, and the ViewCallBack gets lifecycle and progress
 * events.
 */
package com.galsavio.yeedriving.utils.connection;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.common.YCConstant;
import com.galsavio.yeedriving.common.YCDebug;
import com.galsavio.yeedriving.utils.CryptoUtils;
import com.galsavio.yeedriving.utils.connection.callback.ModelCallback;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.apache.http.entity.StringEntity;

//wrapper on request
public class Conn extends ConnUtil{
	/**
	 * Built once per instance, so the server address is read when the Conn is created, not when it
	 * sends.
	 */
	private String url = "http://" + YCConstant.serverAddress() + "/ycapp/call.nut";
	private RequestParams params = new RequestParams();
	/**
	 * Each element is the object from YCRequest.getEntityInJson, in the order addRequest was
	 * called.
	 */
	private JSONArray requestListInJson = new JSONArray();	// 请求列表
	private CryptoUtils cryptoUtils; // 接口加密类
	
	public Conn(){
		try {
			// Construction exceptions are only printed, leaving cryptoUtils null.
			cryptoUtils = new CryptoUtils();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}
	
	// 为当前conn添加一项request
	public void addRequest(YCRequest request) {
		requestListInJson.add(request.getEntityInJson());
	}
	
	// 得到待请求的接口的个数
	public int getRequestCount(){
		return requestListInJson.size();
	}
	
	// 为当前conn的请求添加公用参数
	public void addParam(String key, String value){
		params.addBodyParameter(key, value);
	}
	
	// 进行请求调用，指定请求成功时的回调函数和请求失败时的回调函数
	public void startWithCallbacks(final ViewCallBack viewCallBack, final ModelCallback modelCallback){


		HttpUtils http = new HttpUtils(YCConstant.TIMEOUT);	// 30秒 timeout
		YCDebug.Print(this, "url = " + url);
		
		// 准备request
		JSONObject requestRoot = new JSONObject();
		// The body shape is {"requests":[{"interfaceName":..,"params":{..},"token":..}, ...]}; an
		// empty queue sends an empty array.
		requestRoot.put("requests", requestListInJson);
		
		// 以POST的方式请求
		try {
			// The plaintext JSON is encrypted and hex-encoded before it is wrapped as a UTF-8
			// string body.
			StringEntity se = new StringEntity(cryptoUtils.encodeToHex(requestRoot.toString()), "UTF-8");
			params.setBodyEntity(se);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Logs the plaintext request, not the encrypted body that is actually sent.
		YCDebug.Print(this, "request:\r\n" + JSON.toJSONString(requestRoot, true));
		
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
	        public void onStart() {
				viewCallBack.onConnectionStart();	// 连接建立
	        }
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 接口解密
				String resultString = cryptoUtils.decodeFromHex(responseInfo.result);
				
				// Parsed here only for the debug log; initResponseLists parses the decrypted
				// string again itself.
				JSONObject root = JSON.parseObject(resultString);	// 获取根节点
	            YCDebug.Print(this, "response:\r\n" + JSON.toJSONString(root, true));
				
				// 初始化respOK和respError
	            initResponseLists(resultString);
				
	            // 调用回调函数
	            if ( respListOK.size()>0 ) {
	            	modelCallback.handleResponse(respListOK);
	            }
	            if ( respListError.size()>0 ) {
	            	modelCallback.handleErrorResponse(respListError);
	            }
	            
	            // Runs after the model callbacks, so the view learns of completion only once the
	            // data has been handled.
	            viewCallBack.onConnectionFinished();
	        }
			@Override
			public void onFailure(HttpException e, String msg) {
				YCDebug.Print(this, "on Connection Error,reason " + msg);
				// Transport failures reach only the view; the model callback is not invoked.
				viewCallBack.onFailure("网络错误");
				viewCallBack.onConnectionFinished();
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// The library reports (total, current), and the view receives them in the swapped
				// order (current, total).
				viewCallBack.onProgress(current, total);
			}
		});
	}
}
