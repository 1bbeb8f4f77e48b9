/*
 * Submits a learner's application for a driving test at a given level, reporting success or a
 * fixed failure message to the calling screen.
 */
package com.galsavio.yeedriving.manager.page;

import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseManager;
import com.galsavio.yeedriving.utils.connection.Conn;
import com.galsavio.yeedriving.utils.connection.YCRequest;
import com.galsavio.yeedriving.utils.connection.YCResponse;
import com.galsavio.yeedriving.utils.connection.callback.ModelCallback;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import java.util.List;

public class LearnerProgressPageManager extends BaseManager {

    /**
     * 学习者考试申请
     * */
    public void applyExcam (int level, final ViewCallBack viewCallback){

        // Only one request is queued, so the callback needs no lookup and just passes on the
        // outcome.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("drivingTestApi.applyTest");
        JSONObject joData = new JSONObject();

        // The learner id sent as lid is taken from getRid of the logged-in user, so userModel must
        // be set before this is called.
        joData.put("lid",YeedrivingApplication.userModel.getRid());
        joData.put("testLevel",level);

        request.addProperty("data",joData);


        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                viewCallback.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallback.onFailure("提交考试申请失败，请稍候重试");
            }
        });

    }
}
