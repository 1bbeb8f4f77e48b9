package com.galsavio.yeedriving.utils.connection;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

// 连接器工具类
public class ConnUtil {
	/**
	 * Both lists are null until initResponseLists runs.
	 */
	public List<YCResponse> respListOK;			// 返回码为1的response列表
	public List<YCResponse> respListError;		// 返回码不为1的response列表

	
	//init list of ok and error response.
	//param result—直接从网络中读取的原始数据
	public boolean initResponseLists(String result){
		//init lists
		respListOK = new ArrayList<YCResponse>();
		respListError = new ArrayList<YCResponse>();	
		
		String responseString = JSON.parseObject(result).getString("responses");
		List<YCResponse> list = JSON.parseArray(responseString, YCResponse.class);
		
		//转换成respList
		for (YCResponse response: list) {
			// Only code exactly 1 counts as success; every other code goes to the error list.
			if (response.getCode() == 1) {//successful
				respListOK.add(response);
			}else{//error
				respListError.add(response);
			}
		}
		
		return true;
	}
}
