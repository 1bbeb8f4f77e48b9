/*
 * Loads the signed-in user's system messages from the server page by page into listDataMessage and
 * fetches a single message into messageModel. It can also persist the list through
 * SimpleStorageUtil under a fixed key. Callers read the public fields after
 * ViewCallBack.onSuccess.
 */
package com.galsavio.yeedriving.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseManager;
import com.galsavio.yeedriving.model.MessageModel;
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

public class MessageManager extends BaseManager {

    /**
     * Created anew only when page 1 arrives and appended to by later pages, so page 1 must be
     * loaded first.
     */
    public ArrayList<MessageModel> listDataMessage;
    public MessageModel messageModel;
    private final String SP_KEY = "systemmessagelist";

    /**
     * Stores the current list under SP_KEY, replacing whatever that key held.
     */
    public void save(){
        SimpleStorageUtil sp = new SimpleStorageUtil();
        sp.save(SP_KEY, listDataMessage);
    }


    public void requestMessageList(final int curPage, int pageSize, final ViewCallBack viewCallback) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("systemMsgApi.page");
        Map<String, Object> conditions = new HashMap<>();
        Map<String, Object> criterias = new HashMap<>();

        // Filters by the user's uid and passes curPage and pageSize as the pager.
        criterias.put("userid", YeedrivingApplication.userModel.getUid());
        conditions.put("criterias", criterias);

        List<Object> listOrders = new ArrayList<>();
        listOrders.add("sendTime_1");
        conditions.put("orders", listOrders);

        JSONObject joPager = new JSONObject();
        joPager.put("pageNumber", curPage);
        joPager.put("pageSize", pageSize);

        request.addProperty("conditions", conditions);
        request.addProperty("pager", joPager);

        conn.addRequest(request);
        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                // The reply's data is an object whose "list" array holds the page's messages.
                JSONArray jaMassageList = JSONObject.parseObject(resp.getData()).getJSONArray("list");
                // Loading page 1 drops previously loaded pages, so a refresh starts over.
                if (curPage == 1)
                    listDataMessage = new ArrayList<MessageModel>();
                List<MessageModel> pageMessages = JSON.parseArray(jaMassageList.toJSONString(), MessageModel.class);
                if (pageMessages != null && pageMessages.size() > 0)
                    for (MessageModel element : pageMessages) {
                        listDataMessage.add(element);
                    }
                viewCallback.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }


    public void requestOneMessage(Integer msgid, final ViewCallBack viewCallback) {
        // Reset before the request, so a failed or empty fetch leaves an empty model rather than
        // the previous message.
        messageModel = new MessageModel();
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("systemMsgApi.fetch");
        Map<String, Object> map = new HashMap<>();
        map.put("msgid", msgid);
        request.addProperty("data", map);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                MessageModel model = JSON.parseObject(resp.getData(), MessageModel.class);
                if (model != null)
                    messageModel = model;
                viewCallback.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

}
