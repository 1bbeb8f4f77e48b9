/*
 * Loads the data for the app's home screen: banner ads plus a trainer list, the system parameter
 * list, and the count of unread messages. Each public method builds one or more YCRequest objects,
 * queues them on a fresh Conn and starts it. An anonymous ModelCallback parses the matching
 * response into shared state and then calls the screen's ViewCallBack. Ads and trainers live in
 * static lists that are also written to SimpleStorageUtil. System parameters go to a static list
 * on YeedrivingApplication, and the message count is kept on the instance. The methods do not
 * depend on each other and may be called in any order.
 */
package com.galsavio.yeedriving.manager.page;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseManager;
import com.galsavio.yeedriving.model.ADInfo;
import com.galsavio.yeedriving.model.SystemPramModel;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.utils.SimpleStorageUtil;
import com.galsavio.yeedriving.utils.connection.Conn;
import com.galsavio.yeedriving.utils.connection.YCRequest;
import com.galsavio.yeedriving.utils.connection.YCResponse;
import com.galsavio.yeedriving.utils.connection.callback.ModelCallback;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexPageManager extends BaseManager {
    /**
     * Set by getNewMessageCount to the size of the returned message page; it stays 0 until that
     * call succeeds.
     */
    public int newMsgNum;
    /**
     * Static, so every instance and screen sees the same list; getDefaultData swaps in a new list
     * object rather than filling this one, so callers holding the old reference keep stale data.
     */
    public static ArrayList<ADInfo> adInfos;
    public static ArrayList<TrainerModel> bestTrainers;
    /**
     * Storage keys under which getDefaultData saves the parsed ad and trainer lists.
     */
    public final static String SP_KEY_AD = "adinfos";
    public final static String SP_KEY_BEST_TRAINERS = "besttrainers";

    /**
     * Creating an instance keeps the shared static lists (the cached ones on screen) and makes
     * empty ones only where none is loaded.
     */
    public IndexPageManager(){
        if (adInfos == null) adInfos = new ArrayList<>();
        if (bestTrainers == null) bestTrainers = new ArrayList<>();
    }

    /**
     * Sends the ad query and the trainer query together on one Conn, so a single callback handles
     * both responses.
     */
    public void getDefaultData(final ViewCallBack viewCallBack){
        final Conn conn = new Conn();
        final YCRequest requestForAD = new YCRequest();
        requestForAD.setInterface("indexAdApi.query");

        // Only ads with isOn equal to 1 are requested, ordered by createTime.
        JSONObject joCriterias = new JSONObject();
        joCriterias.put("isOn",1);
        JSONArray joOrders = new JSONArray();
        joOrders.add("createTime");

        JSONObject joContitions = new JSONObject();
        joContitions.put("criterias",joCriterias);
        joContitions.put("orders",joOrders);

        requestForAD.addProperty("conditions",joContitions);

        conn.addRequest(requestForAD);

        YCRequest requestForTrainer = new YCRequest();
        requestForTrainer.setInterface("trainerApi.query");
        JSONObject joCriteriasTrainer = new JSONObject();
        // The trainer query filters on trainingLevel 0 and sends no ordering.
        joCriteriasTrainer.put("trainingLevel",0);

        JSONObject joConditionsTrainer = new JSONObject();
        joConditionsTrainer.put("criterias",joCriteriasTrainer);

        requestForTrainer.addProperty("conditions",joConditionsTrainer);
        conn.addRequest(requestForTrainer);

        // The callback finds each result by the interface name of its own request, so the order in
        // which responses come back in the list does not matter.
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse respForAD = getResponse(requestForAD.getInterfaceName(),respListOK);
                // A missing response or empty data leaves the previous static list, and its saved
                // copy, untouched.
                if(respForAD != null && respForAD.getData() != null) {
                    // The cast relies on fastjson returning an ArrayList from parseArray; the
                    // result then replaces the whole static list.
                    adInfos = (ArrayList<ADInfo>) JSON.parseArray(respForAD.getData(), ADInfo.class);
                    new SimpleStorageUtil().save(SP_KEY_AD,adInfos);
                }
                YCResponse respForTrainer = getResponse(requestForTrainer.getInterfaceName(),respListOK);
                if(respForTrainer != null && respForTrainer.getData() != null){
                    bestTrainers = (ArrayList<TrainerModel>)JSON.parseArray(respForTrainer.getData(),TrainerModel.class);
                    new SimpleStorageUtil().save(SP_KEY_BEST_TRAINERS,bestTrainers);
                }
                // Reported as success even when one or both lists were left unchanged, so the
                // screen just redraws from whatever the statics hold.
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {

            }
        });
    }

    /**
     * Fetches all system parameters with empty criteria and orders and rebuilds
     * YeedrivingApplication.systemPramModelList from them.
     */
    public void getSystemParam(final ViewCallBack viewCallBack){
        final Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("systemParamApi.query");

        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        JSONArray jaOrders = new JSONArray();
        joConditions.put("criterias", joCriterias);
        joConditions.put("orders", jaOrders);

        request.addProperty("conditions", joConditions);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // The application list is replaced with an empty one before parsing, so any
                // earlier parameters are discarded.
                YeedrivingApplication.systemPramModelList = new ArrayList<>();
                YCResponse resp = getResponse(request.getInterfaceName(),respListOK);
                JSONArray data = JSONArray.parseArray(resp.getData());

                // Each array element is converted back to a JSON string and parsed on its own into
                // a SystemPramModel.
                for (Object element : data) {
                    SystemPramModel model = JSON.parseObject(element.toString(),SystemPramModel.class);
                    YeedrivingApplication.systemPramModelList.add(model);
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallBack.onFailure("获取系统参数失败，请稍候重试");
            }
        });
    }


    // 获取新消息个数

    public void getNewMessageCount(final ViewCallBack viewCallback) {
        // Queries unread (isread 0) messages for the logged-in user, so
        // YeedrivingApplication.userModel must already be set.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("systemMsgApi.page");

        Map<String, Object> conditions = new HashMap<>();
        Map<String, Object> criterias = new HashMap<>();
        criterias.put("userid", YeedrivingApplication.userModel.getUid()); // 用户
        criterias.put("isread", 0);                     // 未读
        conditions.put("criterias", criterias);
        List<Object> listOrders = new ArrayList<>();
        listOrders.add("sendTime_1");                   // 根据时间排序
        conditions.put("orders", listOrders);

        // Page 0 with 1000 rows is requested, so the count below covers one page of at most that
        // many messages.
        JSONObject joPager = new JSONObject();          // 分页
        joPager.put("pageNumber", 0);
        joPager.put("pageSize", 1000);

        request.addProperty("conditions",conditions);
        request.addProperty("pager",joPager);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(),respListOK);
                JSONObject data = JSONObject.parseObject(resp.getData());
                JSONArray jaMessageList = data.getJSONArray("list");

                // The count is the number of entries in the returned list, not a total field, so
                // more unread messages than the page holds are counted as one full page.
                newMsgNum = jaMessageList.size();
                viewCallback.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {

            }
        });
    }
}
