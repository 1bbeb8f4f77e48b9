/*
 * Keeps the signed-in learner's profile in the global YeedrivingApplication.learnerModel and
 * mirrors it to storage under the "learner" key. Constructing a manager resets the global model,
 * then restores any saved copy. Fetch, field update and image upload each send one request keyed
 * by the user's rid as lid. On success, each replaces the global model with the learner the server
 * returns and saves it before calling onSuccess. A charge request instead leaves its raw result in
 * the static charge field.
 */
package com.galsavio.yeedriving.manager;

import com.alibaba.fastjson.JSON;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseManager;
import com.galsavio.yeedriving.model.LearnerModel;
import com.galsavio.yeedriving.utils.SimpleStorageUtil;
import com.galsavio.yeedriving.utils.UploadImageUtil;
import com.galsavio.yeedriving.utils.connection.Conn;
import com.galsavio.yeedriving.utils.connection.YCRequest;
import com.galsavio.yeedriving.utils.connection.YCResponse;
import com.galsavio.yeedriving.utils.connection.callback.ModelCallback;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import java.util.HashMap;
import java.util.List;

public class LearnerManager extends BaseManager {
    /**
     * Holds the raw data string of the last successful charge response; it is empty until then, so
     * callers should read it only after doCharge reports success.
     */
    public static String charge = "";

    private final String SP_KEY = "learner";

    public LearnerManager() {
        // A fresh model is set first so that, when nothing is stored, the global holds an empty
        // learner rather than whatever an earlier instance left.
        YeedrivingApplication.learnerModel = new LearnerModel();
        load();
    }

    public void load() {
        LearnerModel data = (LearnerModel) new SimpleStorageUtil().load(SP_KEY);
        if (data != null) {
            YeedrivingApplication.learnerModel = data;
        }
    }

    public void save() {
        new SimpleStorageUtil().save(SP_KEY, YeedrivingApplication.learnerModel);
    }

    /**
     * Resets the model and persists the empty learner, so the next load restores that empty model
     * rather than the previous profile.
     */
    public void clear() {
        YeedrivingApplication.learnerModel = new LearnerModel();
        save();
    }

    public void requestLearnerInfo(final ViewCallBack viewCallback) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("learnerApi.fetch");

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("lid", YeedrivingApplication.userModel.getRid());
        request.addProperty("data", map);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);

                // The server's response data replaces the whole model, not just the changed
                // fields, and save() runs before onSuccess so the view and storage already agree
                // when the view is notified.
                YeedrivingApplication.learnerModel = JSON.parseObject(resp.getData(),
                        LearnerModel.class);

                // 存储
                save();

                viewCallback.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);

                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    public void updateLearnerInfo(final String feiledKey, final Object feiledValue,
            final ViewCallBack viewCallback) {

        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("learnerApi.update");

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("lid", YeedrivingApplication.userModel.getRid());
        // The one changed field is sent beside lid in the same map; a key of "lid" would replace
        // the id, since HashMap.put keeps one value per key.
        map.put(feiledKey, feiledValue);
        request.addProperty("data", map);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);

                YeedrivingApplication.learnerModel = JSON.parseObject(resp.getData(),
                        LearnerModel.class);

                // 存储
                save();

                viewCallback.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);

                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    public void uploadImage(final String interfaceName, String filePath, final ViewCallBack viewCallback) {
        ModelCallback modelCallback = new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(interfaceName, respListOK);
                YeedrivingApplication.learnerModel = JSON.parseObject(resp.getData(),
                        LearnerModel.class);

                // 存储
                save();

                viewCallback.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(interfaceName, respListError);

                viewCallback.onFailure(resp.getMsg());
            }
        };
        // The callback finds its response by interfaceName, the same name handed to
        // UploadImageUtil together with the "lid" field name and the user's rid.
        UploadImageUtil.uploadImage(interfaceName, "lid", YeedrivingApplication.userModel.getRid(), filePath, modelCallback, viewCallback);
    }

    public void doCharge(int amount, final ViewCallBack viewCallback) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("chargeApi.charge");
        // Unlike the other calls, channel, operation type and amount are set as top-level request
        // properties rather than inside a data map.
        request.addProperty("channel", "alipay");
        request.addProperty("operationType", 0);
        request.addProperty("amount", amount);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                charge = resp.getData();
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
