/*
 * Backs the detail view of one lesson. It is built around a LessonModel, fetches that lesson's
 * training field and its learner or trainer, and sends a check-in. getLessonInfos queues the field
 * request and then one person request chosen by the user type, sends them together, and stores the
 * parsed models in fields the view reads after onSuccess. doCheckIn replaces the held lesson with
 * the server's copy and forwards that copy to YeedrivingApplication.lessonManager.
 */
package com.galsavio.yeedriving.manager.page;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseManager;
import com.galsavio.yeedriving.model.LearnerModel;
import com.galsavio.yeedriving.model.LessonModel;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.model.TrainingFeildModel;
import com.galsavio.yeedriving.utils.connection.Conn;
import com.galsavio.yeedriving.utils.connection.YCRequest;
import com.galsavio.yeedriving.utils.connection.YCResponse;
import com.galsavio.yeedriving.utils.connection.callback.ModelCallback;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import java.util.HashMap;
import java.util.List;

public class LessonPreviewManager extends BaseManager {
    //定义各种数据，配合主页、详情所用，界面上每个切换、列表都要加入
    private LessonModel lesson;

    /**
     * Filled by getLessonInfos; depending on the user only one of the two is set, and the other
     * stays null.
     */
    public LearnerModel learner;
    public TrainerModel trainer;
    /**
     * Static, so the most recently loaded training field is shared by every instance and
     * overwritten by each getLessonInfos call.
     */
    static public TrainingFeildModel trainingFeild;

    /**
     * The lesson may be null; getLessonInstance then creates an empty one on demand.
     */
    public LessonPreviewManager(LessonModel lesson) {
        this.lesson = lesson;
    }

    /**
     * 请求训练场地、学习者信息或教练信息数据
     * */
    public void getLessonInfos(final ViewCallBack viewCallBack){
        // Three requests are built but only two are queued: the training field request, plus
        // either the learner or the trainer request.
        Conn conn = new Conn();
        final YCRequest requestForTrainingField = new YCRequest();
        requestForTrainingField.setInterface("trainingfieldApi.fetch");
        final YCRequest requestForLearner = new YCRequest();
        requestForLearner.setInterface("viewLearnerApi.fetch");
        final YCRequest requestForTrainer = new YCRequest();
        requestForTrainer.setInterface("trainerApi.fetch");

        JSONObject joData = new JSONObject();
        // The tfid, lid and tid of the held lesson are read here, so the constructor must have
        // been given a non-null lesson before this is called.
        joData.put("tfid",lesson.getTfid());
        requestForTrainingField.addProperty("data", joData);
        conn.addRequest(requestForTrainingField);

        // The learner request is queued when the user type is 1; otherwise the trainer request is
        // queued.
        if(YeedrivingApplication.userModel.getUserType() == 1){
            JSONObject jo = new JSONObject();
            jo.put("lid",lesson.getLid());
            requestForLearner.addProperty("data", jo);
            conn.addRequest(requestForLearner);
        } else {
            JSONObject jo = new JSONObject();
            jo.put("tid",lesson.getTid());
            requestForTrainer.addProperty("data", jo);
            conn.addRequest(requestForTrainer);
        }

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse respForTF = getResponse(requestForTrainingField.getInterfaceName(),respListOK);
                // The training field result is parsed with no null check on the response.
                trainingFeild = JSON.parseObject(respForTF.getData(),TrainingFeildModel.class);

                // Which person to parse is chosen by isTrainer(); a null response for that request
                // leaves the field at its previous value.
                if(YeedrivingApplication.isTrainer()) {
                    YCResponse respForLeaner = getResponse(requestForLearner.getInterfaceName(),respListOK);
                    if(respForLeaner != null) {
                        learner = JSON.parseObject(respForLeaner.getData(),LearnerModel.class);
                    }
                } else {
                    YCResponse respForTrainer = getResponse(requestForTrainer.getInterfaceName(),respListOK);
                    if(respForTrainer != null) {
                        trainer = JSON.parseObject(respForTrainer.getData(),TrainerModel.class);
                    }
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                // onFailure is called once for each failed response, so with both requests failing
                // the view receives two messages.
                for (YCResponse resp : respListError) {
                    viewCallBack.onFailure(resp.getMsg());
                }
            }
        });
    }



    /**
     * 签到
     * */
    public void doCheckIn(final LessonModel lesson, final ViewCallBack viewCallback){
        // Uses the leid of the lesson argument, not of the held lesson, although the result still
        // replaces the held lesson.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();

        request.setInterface("lessonApi.checkIn");
        HashMap<String, Object> map = new HashMap<>();
        map.put("leid", lesson.getLeid());
        request.addProperty("data",map);

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(),respListOK);
                // The response data is parsed as the updated lesson returned by the server.
                LessonModel model = JSON.parseObject(resp.getData(),LessonModel.class);
                // The server's checked-in lesson replaces the old one here and in the month list.
                LessonPreviewManager.this.lesson = model;
                YeedrivingApplication.lessonManager.replaceLesson(model);
                viewCallback.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(),respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });

    }

    /**
     * Lazily creates an empty LessonModel when none was given, so callers always get a non-null
     * lesson; that empty instance is then held from then on.
     */
    public LessonModel getLessonInstance(){
        if(lesson == null){
            lesson = new LessonModel();
        }
        return lesson;
    }


}
