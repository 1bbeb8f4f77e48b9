/*
 * Loads lessons for the logged-in user, either in full or page by page, or loads lessons for a
 * given trainer page by page. Every load writes into the private lessonList, which the two getters
 * then split by end time against the current clock. The screen's ViewCallBack is told once the
 * list has been updated, and only after that do the getters reflect the new data. All three
 * loaders share that single list, so the last one to finish decides what the getters return.
 */
package com.galsavio.yeedriving.manager.page;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseManager;
import com.galsavio.yeedriving.model.LessonModel;
import com.galsavio.yeedriving.utils.connection.Conn;
import com.galsavio.yeedriving.utils.connection.YCRequest;
import com.galsavio.yeedriving.utils.connection.YCResponse;
import com.galsavio.yeedriving.utils.connection.callback.ModelCallback;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the loaded lessons and splits them into future and past lists.
 */
public class LessonLogManager extends BaseManager{
    //定义各种数据，配合主页、详情所用，界面上每个切换、列表都要加入
    private ArrayList<LessonModel> lessonList = new ArrayList<>();

    /**
     * Walks lessonList from the end back to the start, so future lessons come out in reverse list
     * order; with lessons A, B, C all ending later, the result is C, B, A.
     */
    public ArrayList<LessonModel> getFutureLessons() {
        // Rebuilt from the current lessonList on every call, so each reload reaches the screen.
        ArrayList<LessonModel> lessonListFuture = new ArrayList<LessonModel>();
        Date dateNow = new Date();
        for (int i = (lessonList.size() - 1); i >= 0; i--) {
            LessonModel lesson = lessonList.get(i);
            // Strictly after now; a lesson whose end time equals the current instant lands in
            // neither this list nor the past list.
            if(lesson.getEndTime().after(dateNow)) {
                lessonListFuture.add(lesson);
            }
        }
        return lessonListFuture;
    }
    /**
     * Lessons whose end time is before now, in list order, rebuilt the same way as the future
     * lessons.
     */
    public ArrayList<LessonModel> getPastLessons() {
        ArrayList<LessonModel> lessonListPassed = new ArrayList<LessonModel>();
        Date dateNow = new Date();
        for (LessonModel lesson : lessonList) {
            // Strictly before now, which is the mirror of the future test; getEndTime is called on
            // every lesson, so each lesson needs an end time set.
            if (lesson.getEndTime().before(dateNow)) {
                lessonListPassed.add(lesson);
            }
        }
        return lessonListPassed;
    }

    /**
     * 请求查询用户训练历史数据
     * */
    public void getLessonList(final ViewCallBack viewCallBack){
        // Replaces lessonList with the whole unpaged result for the current user.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("lessonApi.query");

        JSONObject  joCriterias = new JSONObject();
        int rid = YeedrivingApplication.userModel.getRid();
        // A trainer is matched by tid and, through status_6, by statuses 1, 2 and 3; any other
        // user is matched only by lid with no status filter.
        if (YeedrivingApplication.isTrainer()) {
            joCriterias.put("tid", rid);
            JSONArray jaStatus = new JSONArray();
            jaStatus.add(1); jaStatus.add(2); jaStatus.add(3);
            joCriterias.put("status_6", jaStatus);
        } else {
            joCriterias.put("lid", rid);
        }

        // Results are ordered by date, then by period within a date.
        JSONArray jaOrders = new JSONArray();
        jaOrders.add("date");
        jaOrders.add("period");

        JSONObject joConditions = new JSONObject();
        joConditions.put("criterias", joCriterias);
        joConditions.put("orders",jaOrders);

        request.addProperty("conditions",joConditions);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(),respListOK);
                // With no response or null data, the old list is kept and success is still
                // reported.
                if(resp != null && resp.getData() != null) {
                    lessonList = (ArrayList<LessonModel>)JSON.parseArray(resp.getData(),LessonModel.class);
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(),respListError);
                // The failure message is the msg of the response for this request.
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 请求查询用户训练历史数据(分页）
     * */
    public void getLessonListByPage(final int pageNum, final int pageSize, final ViewCallBack viewCallBack){
        // Loads one page for the current user using the same criteria as getLessonList, sent to
        // the paged page4Links interface.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("lessonApi.page4Links");

        JSONObject  joCriterias = new JSONObject();
        int rid = YeedrivingApplication.userModel.getRid();
        if(YeedrivingApplication.isTrainer()) {
            joCriterias.put("tid",rid);
            JSONArray jaStatus = new JSONArray();
            jaStatus.add(1); jaStatus.add(2); jaStatus.add(3);
            joCriterias.put("status_6", jaStatus);
        } else {
            joCriterias.put("lid",rid);
        }

        JSONArray jaOrders = new JSONArray();
        // The paged queries use the date_1 and period_1 order keys instead of the plain ones used
        // by the unpaged query.
        jaOrders.add("date_1");
        jaOrders.add("period_1");

        JSONObject joConditions = new JSONObject();
        joConditions.put("criterias",joCriterias);
        joConditions.put("orders",jaOrders);

        JSONObject joPager = new JSONObject();
        joPager.put("pageNumber", pageNum);
        joPager.put("pageSize", pageSize);


        request.addProperty("conditions",joConditions);
        request.addProperty("pager",joPager);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(),respListOK);
                if(resp != null && resp.getData() != null) {
                    JSONObject data = JSONObject.parseObject(resp.getData());
                    // Paged data is an object whose list array holds the lessons; it is converted
                    // back to a string so that it can be parsed into LessonModel objects.
                    JSONArray jaList = data.getJSONArray("list");
                    ArrayList<LessonModel> pageLessons = (ArrayList<LessonModel>)JSON.parseArray(jaList.toJSONString(),LessonModel.class);
                    // Page 1 starts a new list and any other page appends to it; for example, page
                    // 1 and then page 2 with size 10 give up to 20 lessons. Loading page 2 first
                    // appends it to whatever list was there before.
                    if(pageNum == 1) lessonList = new ArrayList<>();
                    // An empty page adds nothing, which lets the caller stop loading more pages
                    // without losing the lessons already loaded.
                    if(pageLessons != null && pageLessons.size() > 0) {
                        for (LessonModel element : pageLessons) {
                            lessonList.add(element);
                        }
                    }
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(),respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 请求查询当前教练课程（分页）
     * */
    public void getLessonListByTrainer(final int tid, final int pageNum, final int pageSize, final ViewCallBack viewCallBack){
        // Loads one page of lessons for the trainer id passed in rather than the logged-in user,
        // with no status filter. It writes into the same lessonList as the other loaders.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("lessonApi.page4Links");
        JSONObject  joCriterias = new JSONObject();
        joCriterias.put("tid",tid);
        JSONArray jaOrders = new JSONArray();
        jaOrders.add("date_1");
        jaOrders.add("period_1");

        JSONObject joConditions = new JSONObject();
        joConditions.put("criterias",joCriterias);
        joConditions.put("orders",jaOrders);

        JSONObject joPager = new JSONObject();
        joPager.put("pageNumber", pageNum);
        joPager.put("pageSize", pageSize);
        request.addProperty("conditions",joConditions);
        request.addProperty("pager",joPager);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(),respListOK);
                if(resp != null && resp.getData() != null) {
                    JSONObject data = JSONObject.parseObject(resp.getData());
                    JSONArray jaList = data.getJSONArray("list");
                    ArrayList<LessonModel> pageLessons = (ArrayList<LessonModel>)JSON.parseArray(jaList.toJSONString(),LessonModel.class);
                    // Same reset-on-page-1 rule as getLessonListByPage, so mixing the two loaders
                    // can put lessons of different queries into one list.
                    if(pageNum == 1) lessonList = new ArrayList<LessonModel>();
                    if(pageLessons != null && pageLessons.size() > 0) {
                        for (LessonModel element : pageLessons) {
                            lessonList.add(element);
                        }
                    }
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(),respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

}
