/*
 * Fetches one page of verified trainers through a named server-side query and exposes them in
 * listDataTrainerList. Each call swaps in a fresh list, and the callback fills the list that
 * belongs to its own request before signalling the screen. The screen reads the field after
 * onSuccess, so it shows only the page from the call it started last.
 */
package com.galsavio.yeedriving.manager.page;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.base.BaseManager;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.utils.connection.Conn;
import com.galsavio.yeedriving.utils.connection.YCRequest;
import com.galsavio.yeedriving.utils.connection.YCResponse;
import com.galsavio.yeedriving.utils.connection.callback.ModelCallback;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainerListPageManager extends BaseManager {
    //定义各种数据，配合主页、详情所用，界面上每个切换、列表都要加入
    public ArrayList<TrainerModel> listDataTrainerList;

    /**
     * 列表请求
     * */
    public void requestExperienceTrainerList(final int curPage, final int pageSize, final ViewCallBack viewCallback){
        // The list is cleared when the request starts, not when the response arrives, so it is
        // empty while loading. Each response fills its own request's list, so only the latest
        // request's page is kept.
        listDataTrainerList = new ArrayList<>();
        // The callback captures this local reference rather than reading the field, so a slower
        // earlier response fills a list the field no longer points to.
        final ArrayList<TrainerModel> trainerList = listDataTrainerList;

        Conn conn = new Conn();
        final YCRequest request = new YCRequest();


        // A paged query is named by sqlKey; paging is passed as the current_page and pagesize
        // properties rather than as a pager object.
        request.setInterface("sqlKeyApi.page");
        request.addProperty("sqlKey","#trainer_query");
        request.addProperty("doTrail",1);
        request.addProperty("current_page",curPage);
        request.addProperty("pagesize",pageSize);
        Map<String, Object> conditions = new HashMap<>();
        Map<String, Object> criterias = new HashMap<>();
        // Only trainers with isverified equal to 1 are requested.
        criterias.put("isverified", 1); // 认证教练
        conditions.put("criterias", criterias);
        request.addProperty("conditions",conditions);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(),respListOK);
                JSONObject data = JSON.parseObject(resp.getData());
                // The trainers are read from the result_list array of the data object, not from a
                // list key.
                JSONArray jaTrainerList = data.getJSONArray("result_list");
                // Each element is converted back to a string and parsed into its own TrainerModel,
                // and is added in the order the server returned it.
                for (Object element : jaTrainerList) {
                    TrainerModel trainermodel = JSON.parseObject(element.toString(),TrainerModel.class);
                    trainerList.add(trainermodel);
                }
                viewCallback.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                // The failure message is the msg of the response for this request.
                YCResponse resp = getResponse(request.getInterfaceName(),respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

}
