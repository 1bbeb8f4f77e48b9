/*
 * Looks up a salesman by referral code and keeps the match for later use. checkReferralCode builds
 * one "salesmanApi.query" request whose criteria match the code against the salesman's phone
 * number, and sends it through Conn. The reply either stores the first returned salesman in
 * salesmanModelForQuery and calls onSuccess, or clears that field and reports failure. The view
 * callback hears the outcome in every branch, so callers should read salesmanModelForQuery only
 * after onSuccess.
 */
package com.galsavio.yeedriving.manager.page;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.base.BaseManager;
import com.galsavio.yeedriving.model.SalesmanModel;
import com.galsavio.yeedriving.utils.connection.Conn;
import com.galsavio.yeedriving.utils.connection.YCRequest;
import com.galsavio.yeedriving.utils.connection.YCResponse;
import com.galsavio.yeedriving.utils.connection.callback.ModelCallback;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import java.util.List;

public class YeePaymentPageManager extends BaseManager {
    /**
     * Last salesman matched by checkReferralCode; null after a lookup that found nothing, and left
     * unchanged when the request itself fails.
     */
    public SalesmanModel salesmanModelForQuery;

    public void checkReferralCode(String referralCode,final ViewCallBack viewCallBack) {
        //创建连接对象
        Conn conn = new Conn();
        //创建请求对象
        final YCRequest request = new YCRequest();
        request.setInterface("salesmanApi.query");
        //封装查询参数
        JSONObject conditions = new JSONObject();
        // criterias holds the filter fields, and orders is sent as an empty array alongside them.
        JSONObject criterias = new JSONObject();
        JSONArray orders = new JSONArray();
        criterias.put("phoneNumber",referralCode);
        conditions.put("criterias",criterias);
        conditions.put("orders",orders);

        request.addProperty("conditions",conditions);
        conn.addRequest(request);

        //执行查询
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // The callback receives a list of responses, so this request's response is picked
                // out by its interface name.
                YCResponse response = getResponse(request.getInterfaceName(),respListOK);

                JSONArray jaData = JSON.parseArray(response.getData());
                // On an empty or missing data array the earlier match is dropped and the view is
                // told that the code is wrong.
                if (jaData != null && jaData.size() > 0) {
                    // If several salesmen match the code, only the first one is used.
                    JSONObject joSalesman = jaData.getJSONObject(0);
                    salesmanModelForQuery = JSON.parseObject(joSalesman.toString(),SalesmanModel.class);
                    viewCallBack.onSuccess();
                } else {
                    salesmanModelForQuery = null;
                    viewCallBack.onFailure("请输入正确的推荐码");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse response = getResponse(request.getInterfaceName(),respListError);
                viewCallBack.onFailure(response.getMsg());
            }
        });
    }
}
