/*
 * Keeps an in-memory calendar of one trainer's lessons for one month, shared by the trainer and
 * learner screens. getLessonsInMonth fills every hour of every day with a closed placeholder. It
 * then swaps in the lessons the server returns and marks days in three date lists for the
 * calendar. Trainers stage create, open and close edits in pending lists, which
 * submitChangedLessons sends together. Learners load one day with getLessonsInDay, pick lessons
 * with addALesson and send them with lockLessons. Every server reply is merged back through
 * replaceLesson by date and period, and results are reported through ViewCallBack onSuccess or
 * onFailure.
 */
package com.galsavio.yeedriving.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseManager;
import com.galsavio.yeedriving.common.YCDebug;
import com.galsavio.yeedriving.model.LessonModel;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.utils.DateTimeUtil;
import com.galsavio.yeedriving.utils.connection.Conn;
import com.galsavio.yeedriving.utils.connection.YCRequest;
import com.galsavio.yeedriving.utils.connection.YCResponse;
import com.galsavio.yeedriving.utils.connection.callback.ModelCallback;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LessonManager extends BaseManager {

    // 一天内最多的课时
    private int MAX_LESSON = 3;
    // 一天内最多的连续课时
    private int MAX_CONTINUOUS_LESSON = 2;

    int tid;// trainer id
    int tfid;// training field id

    protected YeedrivingApplication app;

    /**
     * ######################## for trainer use and learners use ########################
     * 当月课程列表，包括 已发布，已完成，已锁定
     */
    ArrayList<LessonModel> lessonInMonth;


    /**
     * ######################## for learners use ########################
     * 当天课程列表
     */
    public ArrayList<LessonModel> lessonInDay;


    /**
     * 当天课程列表 中 未被选择的已锁定或已发布的课程。
     * 在当前月中只保存需要在界面上显示的天，当其中课时被锁定的时候移除该天。
     * 在当前月中只保存需要在界面上显示的天，当其中课时发布的时候添加该天。
     */
    public ArrayList<Date> dayWithOpenedLessons;
    /**
     * Trainer-side days holding at least one lesson in STATUS_MAKED_APPOINTMENT; setDayPoints
     * keeps these dates out of dayWithOpenedLessons.
     */
    public ArrayList<Date> dayWithLockedLessons;

    /**
     * 当月中有当前学员已锁定课时的天。
     */
    public ArrayList<Date> dayWithTrainersLessons;


    // 记录需要操作的 课时
    ArrayList<LessonModel> lessonHasBeenSelected;
    /**
     * Lessons the learner picked in this session and not yet sent; lockLessons sends exactly these
     * and clears them only when every one was locked.
     */
    public ArrayList<LessonModel> lessonSelected;
    /**
     * Pending trainer edits: placeholders without a leid to be released, server lessons to reopen,
     * and server lessons to close; createOrOpenLesson and closeLesson keep a lesson in at most one
     * of them.
     */
    ArrayList<LessonModel> lessonToCreate;
    ArrayList<LessonModel> lessonToOpen;
    ArrayList<LessonModel> lessonToClose;



    public LessonManager() {
        super();
        defaultConstructor();
    }


    /**
     * Must be called before getLessonsInMonth, since tid and tfid are copied into every
     * placeholder and tid into the month query.
     */
    public void setTrainer(TrainerModel trainer) {
        this.tfid = trainer.getTfid();
        this.tid = trainer.getTid();
    }

    /**
     * All lists start empty rather than null, so the other methods can clear and iterate them
     * before any data has loaded.
     */
    private void defaultConstructor() {
        app = YeedrivingApplication.getInstance();
        lessonInMonth = new ArrayList<>();
        lessonInDay = new ArrayList<>();
        lessonSelected = new ArrayList<>();
        lessonHasBeenSelected = new ArrayList<>();
        lessonToCreate = new ArrayList<>();
        lessonToOpen = new ArrayList<>();
        lessonToClose = new ArrayList<>();
        dayWithOpenedLessons = new ArrayList<>();
        dayWithLockedLessons = new ArrayList<>();
        dayWithTrainersLessons = new ArrayList<>();
    }

    /**
     * 获取指定月份的课程列表
     *
     * @param year,monthOfYear
     */
    public void getLessonsInMonth(final int year, final int monthOfYear, final ViewCallBack viewCallBack) {
        // 清空上一次的数据
        lessonInMonth.clear();
        dayWithOpenedLessons.clear();
        dayWithLockedLessons.clear();
        dayWithTrainersLessons.clear();
        lessonToCreate.clear();
        lessonToOpen.clear();
        lessonToClose.clear();

        // 创建假数据用于填充没有发布课时的时间
        int daysInMonth = DateTimeUtil.getDaysInMonth(year, monthOfYear);
        // dayOfMonth runs from 0 while the date string gets dayOfMonth + 1, and periods run 0 to
        // 23; a 30-day month gives 30 × 24 = 720 placeholders. Their closed status makes
        // setDayPoints ignore them.
        for (int dayOfMonth = 0; dayOfMonth < daysInMonth; dayOfMonth++) {
            for (int k = 0; k < 24; k++) {
                LessonModel lesson = new LessonModel();
                lesson.setTid(tid);
                lesson.setTfid(tfid);
                lesson.setDate(DateTimeUtil.getDateString(year, monthOfYear, dayOfMonth + 1));
                lesson.setPeriod(k);
                lesson.setStatus(LessonModel.STATUS_CLOSED_APPOINTMENT);
                lessonInMonth.add(lesson);
            }
        }

        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("lessonApi.query");
        JSONObject joCriterias = new JSONObject();
        joCriterias.put("tid", tid);
        // The month is zero-padded to two digits, so monthOfYear 3 ends the value with "-03";
        // orders sort the reply by date, then period.
        joCriterias.put("date_9", String.format("%d-%02d", year, monthOfYear));
        JSONArray joOrders = new JSONArray();
        joOrders.add("date");
        joOrders.add("period");
        JSONObject joConditions = new JSONObject();
        joConditions.put("criterias", joCriterias);
        joConditions.put("orders", joOrders);
        request.addProperty("conditions", joConditions);
        request.addProperty("tid", tid);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // Each returned lesson takes its placeholder's slot and marks its day; the day
                // lists were cleared at the top, so the marks cover only this month.
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                List<LessonModel> lessonList = JSON.parseArray(resp.getData(), LessonModel.class);
                for (LessonModel l : lessonList) {
                    replaceLesson(l);
                    setDayPoints(l);
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                // onFailure is called once for each failed response.
                for (YCResponse resp : respListError) {
                    viewCallBack.onFailure(resp.getMsg());
                }
            }
        });

    }

    /**
     * 获取指定DAY的课程列表
     * 需要首先调用 getLessonsInMonth
     *
     * @param day
     */
    public void getLessonsInDay(int day) {
        // Only the day of month is compared, which is enough because lessonInMonth holds a single
        // month. For a learner, lessons whose lid equals the user's rid count as already taken
        // toward the daily limit.
        lessonInDay.clear();
        lessonHasBeenSelected.clear();
        for (LessonModel l : lessonInMonth) {
            int dayByLesson = DateTimeUtil.getDayInInt(l.getDate());
            if (dayByLesson == day) {
                lessonInDay.add(l);
                if (YeedrivingApplication.isLearner() && l.getLid() != null
                        && l.getLid().equals(YeedrivingApplication.userModel.getRid())) {
                    lessonHasBeenSelected.add(l);
                }
            }
        }
    }

    /**
     * 根据servalID获取课时Model
     *
     * @param leid
     */
    public LessonModel getLessonByLessonId(int leid) {
        // Linear scan; entries without a leid are skipped, and null is returned when nothing
        // matches.
        for (LessonModel l : lessonInMonth) {
            if (l.getLeid() != null && l.getLeid().equals(leid)) return l;
        }
        return null;
    }


    /**
     * 创建课程或开课 操作只是添加到要操作列表，需要执行提交操作
     *
     * @param lesson
     */
    public void createOrOpenLesson(LessonModel lesson) {
        // A lesson staged for closing is only taken off that list, so close then open on the same
        // lesson leaves nothing pending. Otherwise placeholders go to create and server lessons to
        // open, and the contains checks keep duplicates out.
        if (lessonToClose.contains(lesson)) {
            lessonToClose.remove(lesson);
        } else if (lesson.getLeid() == null) {
            if (!lessonToCreate.contains(lesson)) {
                lessonToCreate.add(lesson);
            }
        } else {
            if (!lessonToOpen.contains(lesson)) {
                lessonToOpen.add(lesson);
            }
        }
    }

    /**
     * 关闭课程
     *
     * @param lesson
     */
    public void closeLesson(LessonModel lesson) {
        // Mirrors createOrOpenLesson: a placeholder only has its pending create undone, and a
        // server lesson pending open is un-queued instead of being queued for close.
        if (lesson.getLeid() == null) {
            if (lessonToCreate.contains(lesson)) {
                lessonToCreate.remove(lesson);
            }
        } else {
            if (lessonToOpen.contains(lesson)) {
                lessonToOpen.remove(lesson);
            } else if (!lessonToClose.contains(lesson)) {
                lessonToClose.add(lesson);
            }
        }
    }

    /**
     * 提交以改变的课程表
     */
    public void submitChangedLessons(final ViewCallBack viewCallBack) {
        // Up to three requests share one Conn, and each is added only when its pending list has
        // entries.
        Conn conn = new Conn();
        final YCRequest requestForCreate = new YCRequest();
        requestForCreate.setInterface("lessonApi.release");
        final YCRequest requestForOpen = new YCRequest();
        requestForOpen.setInterface("lessonApi.open");
        final YCRequest requestForClose = new YCRequest();
        requestForClose.setInterface("lessonApi.close");
        if (lessonToCreate.size() > 0) {
            JSONArray ja = new JSONArray();
            for (LessonModel l : lessonToCreate) {
                JSONObject jo = new JSONObject();
                jo.put("tid", tid);
                jo.put("tfid", tfid);
                jo.put("date", l.getDate());
                jo.put("period", l.getPeriod());
                ja.add(jo);
            }
            requestForCreate.addProperty("datas", ja);
            conn.addRequest(requestForCreate);
        }
        if (lessonToOpen.size() > 0) {
            JSONArray ja = new JSONArray();
            for (LessonModel l : lessonToOpen) {
                if (l == null)
                    YCDebug.Print(this, "EMPTY LESSON !===============================================================");
                JSONObject jo = new JSONObject();
                jo.put("leid", l.getLeid());
                ja.add(jo);
            }
            requestForOpen.addProperty("datas", ja);
            conn.addRequest(requestForOpen);
        }
        if (lessonToClose.size() > 0) {
            JSONArray ja = new JSONArray();
            for (LessonModel l : lessonToClose) {
                JSONObject jo = new JSONObject();
                jo.put("leid", l.getLeid());
                ja.add(jo);
            }
            requestForClose.addProperty("datas", ja);
            conn.addRequest(requestForClose);
        }
        // With all three lists empty no request is sent and onSuccess is called at once.
        if (conn.getRequestCount() <= 0) {
            YCDebug.Print(this, "nothing changed and return");
            viewCallBack.onSuccess();
            return;
        }
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                List<LessonModel> lessonsToOperate = new ArrayList<LessonModel>();
                // getResponse is matched by interface name and null-checked, because requests that
                // were never added have no response.
                YCResponse respForCreate = getResponse(requestForCreate.getInterfaceName(), respListOK);
                if (respForCreate != null) {
                    List<LessonModel> lessonCreated = JSON.parseArray(respForCreate.getData(), LessonModel.class);
                    lessonsToOperate.addAll(lessonCreated);
                }

                YCResponse respForOpen = getResponse(requestForOpen.getInterfaceName(), respListOK);
                if (respForOpen != null) {
                    List<LessonModel> lessonOpened = JSON.parseArray(respForOpen.getData(), LessonModel.class);
                    lessonsToOperate.addAll(lessonOpened);
                }

                YCResponse respForClose = getResponse(requestForClose.getInterfaceName(), respListOK);
                if (respForClose != null) {
                    List<LessonModel> lessonClosed = JSON.parseArray(respForClose.getData(), LessonModel.class);
                    lessonsToOperate.addAll(lessonClosed);
                }

                for (LessonModel l : lessonsToOperate) {
                    replaceLesson(l);
                    setDayPoints(l);
                }
                // The pending lists are cleared only after a successful reply; on error they stay
                // filled.
                lessonToCreate.clear();
                lessonToOpen.clear();
                lessonToClose.clear();
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                for (YCResponse resp : respListError) {
                    viewCallBack.onFailure(resp.getMsg());
                }
            }
        });
    }

    /**
     * Replaces every entry whose date and period match; lessons from the server stand in for the
     * placeholders in place, in the month list and in the day's list, so both keep their size and order.
     */
    public void replaceLesson(LessonModel lesson) {
        for (int i = 0; i < lessonInMonth.size(); i++) {
            LessonModel l = lessonInMonth.get(i);
            if (l.getDate().equals(lesson.getDate()) && l.getPeriod().equals(lesson.getPeriod())) {
                lessonInMonth.set(i, lesson);
                // The old entry is looked up in lessonInDay before it is replaced; -1 means it is
                // not in the loaded day.
                int j = lessonInDay.indexOf(l);
                if (j >= 0) lessonInDay.set(j, lesson);
            }
        }
    }

    /**
     * 判断是否符合最大课时以及连续课时数
     *
     * @param lesson
     */
    public boolean addALesson(LessonModel lesson, ViewCallBack callBack) {
        // A lesson already picked is refused without any callback. On success it joins both lists
        // and the running count, such as 已选择2/3节课 for two picks, is passed to onFailure as the
        // message.
        if (!canLessonAdd(lesson)) {
            callBack.onFailure("出于训练效果考虑，最多只能连续预约2节课时，请重新考虑，不要疲劳作战哦！");
            return false;
        } else if (lessonSelected.contains(lesson) || lessonHasBeenSelected.contains(lesson)) {
            return false;
        } else {
            lessonSelected.add(lesson);
            lessonHasBeenSelected.add(lesson);
            callBack.onFailure(String.format("已选择%d/%d节课", lessonHasBeenSelected.size(), MAX_LESSON));
            return true;
        }

    }

    /**
     * 判断是否符合最大课时以及连续课时数
     *
     * @param lesson
     */
    private boolean canLessonAdd(LessonModel lesson) {
        // The candidate is sorted by period together with the lessons already taken. One or two
        // lessons always pass; with three, only a run of consecutive periods fails, so 8, 9, 10
        // gives differences 1 and 1 and is refused, while 8, 9, 11 passes. More than three leaves
        // canAdd false.
        boolean canAdd = false;
        ArrayList<LessonModel> localList = new ArrayList<>();
        localList.addAll(lessonHasBeenSelected);
        localList.add(lesson);
        Collections.sort(localList, new SortByPeriod());
        switch (localList.size()) {
            case 1:
                canAdd = true;
                break;
            case 2:
                canAdd = true;
                break;
            case 3:
                int period1 = localList.get(0).getPeriod();
                int period2 = localList.get(1).getPeriod();
                int period3 = localList.get(2).getPeriod();
                canAdd = !(period2 - period1 == 1 && period3 - period2 == 1);
                break;
        }
        return canAdd;
    }

    /**
     * 删除某节课程
     *
     * @param lesson
     */
    public void removeALesson(LessonModel lesson) {
        // Only the local lists change; no request is sent.
        if (lessonSelected.contains(lesson)) {
            lessonSelected.remove(lesson);
        }
        if (lessonHasBeenSelected.contains(lesson)) {
            lessonHasBeenSelected.remove(lesson);
        }
    }

    /**
     * 锁定这天的课程
     *
     */
    public void lockLessons(final ViewCallBack viewCallback) {

        // Each picked lesson is sent with the learner's rid as lid and isTrail 0.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("lessonApi.lock");
        JSONArray ja = new JSONArray();

        final int lid = YeedrivingApplication.userModel.getRid();
        for (LessonModel l : lessonSelected) {
            JSONObject jo = new JSONObject();
            jo.put("leid", l.getLeid());
            jo.put("lid", lid);
            jo.put("isTrail", 0);
            ja.add(jo);
        }
        request.addProperty("datas", ja);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // Lessons the server marks as selected replace their slots; each other one reports
                // its own message, and lessonSelected stays intact unless there were no such
                // errors.
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                List<LessonModel> lessonLocked = JSON.parseArray(resp.getData(), LessonModel.class);
                int errorCounter = 0;
                for (LessonModel l : lessonLocked) {
                    if (l.isSeleted()) {
                        replaceLesson(l);
                    } else {
                        errorCounter++;
                        viewCallback.onFailure(l.getMessage());
                    }
                }
                if (errorCounter == 0) {
                    lessonSelected.clear();
                    viewCallback.onSuccess();
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                for (YCResponse resp : respListError) {
                    viewCallback.onFailure(resp.getMsg());
                }
            }
        });
    }

    /**
     * Sends a single lesson's leid for unlocking; on success the returned lessons replace their
     * slots.
     */
    public void unlockLesson(final ViewCallBack viewCallback, LessonModel lesson) {

        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("lessonApi.unlock");
        JSONArray ja = new JSONArray();
        JSONObject jo = new JSONObject();
        jo.put("leid", lesson.getLeid());
        ja.add(jo);
        request.addProperty("datas", ja);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                List<LessonModel> lessonUnlocked = JSON.parseArray(resp.getData(), LessonModel.class);
                for (LessonModel l : lessonUnlocked) {
                    replaceLesson(l);
                }
                // The day markers are drawn again from the month, since a day may have lost its
                // last locked lesson.
                dayWithOpenedLessons.clear();
                dayWithLockedLessons.clear();
                dayWithTrainersLessons.clear();
                for (LessonModel l : lessonInMonth) {
                    setDayPoints(l);
                }
                viewCallback.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                for (YCResponse resp : respListError) {
                    viewCallback.onFailure(resp.getMsg());
                }
            }
        });
    }

    /**
     * Closed lessons, including every placeholder, mark no day. For a trainer, a locked lesson
     * moves its date from opened to locked, and open lessons cannot mark a date that is already
     * locked. For a learner, only their own locked lessons mark dayWithTrainersLessons, with the
     * same precedence over opened. Open lessons locked by other learners are not marked, so the
     * result does not depend on the order lessons arrive.
     */
    public void setDayPoints(LessonModel l) {
        if (l.getStatus() == LessonModel.STATUS_CLOSED_APPOINTMENT) return;
        Date date = DateTimeUtil.getDateByString(l.getDate());
        if (YeedrivingApplication.isTrainer()) {
            if (l.getStatus() == LessonModel.STATUS_MAKED_APPOINTMENT) {
                if (!dayWithLockedLessons.contains(date)) {
                    dayWithLockedLessons.add(date);
                    if (dayWithOpenedLessons.contains(date))
                        dayWithOpenedLessons.remove(date);
                }
            } else if (l.getStatus() == LessonModel.STATUS_CAN_APPOINTMENT) {
                if (!dayWithOpenedLessons.contains(date) && !dayWithLockedLessons.contains(date))
                    dayWithOpenedLessons.add(date);
            }
        } else {
            if (l.getLid() != null && l.getLid().equals(YeedrivingApplication.userModel.getRid())) {
                if (l.getStatus() == LessonModel.STATUS_MAKED_APPOINTMENT) {
                    if (!dayWithTrainersLessons.contains(date)) {
                        dayWithTrainersLessons.add(date);
                        if (dayWithOpenedLessons.contains(date))
                            dayWithOpenedLessons.remove(date);
                    }
                }
            } else {
                if (l.getStatus() == LessonModel.STATUS_CAN_APPOINTMENT) {
                    if (!dayWithOpenedLessons.contains(date) && !dayWithTrainersLessons.contains(date))
                        dayWithOpenedLessons.add(date);
                }
            }
        }
    }

    /**
     * True once three or more lessons are taken for the day.
     */
    public boolean isLessonListReachesLimit() {
        return lessonHasBeenSelected.size() >= MAX_LESSON;
    }


    /**
     * A day already holding MAX_LESSON entries is refused. With three after adding, a spread of 2
     * between the first and last sorted periods, as in 8, 9, 10, is refused; 8, 9, 12 is accepted.
     * On acceptance lessonInDay becomes a new list sorted by period.
     */
    public boolean canLearnerLessonAdd(LessonModel lesson) {
        boolean canAdd;
        // The lesson is tried on a copy of lessonInDay, which takes the copy's place only when
        // canAdd is true.
        if (lessonInDay.size() >= MAX_LESSON) {
            canAdd = false;
        } else {
            ArrayList<LessonModel> tempList = new ArrayList<>(lessonInDay);
            tempList.add(lesson);
            Collections.sort(tempList, new SortByPeriod());
            switch (tempList.size()) {
                case 1:
                    canAdd = true;
                    lessonInDay = tempList;
                    break;
                case 2:
                    canAdd = true;
                    lessonInDay = tempList;
                    break;
                case 3:
                    if (tempList.get(2).getPeriod() - tempList.get(0).getPeriod() == 2)
                        canAdd = false;
                    else {
                        canAdd = true;
                        lessonInDay = tempList;
                    }
                    break;
                default:
                    canAdd = false;
                    break;
            }
        }

        return canAdd;
    }


    // 按照period排序
    class SortByPeriod implements Comparator {
        public int compare(Object o, Object t1) {
            LessonModel l1 = (LessonModel) o;
            LessonModel l2 = (LessonModel) t1;
            return l1.getPeriod().compareTo(l2.getPeriod());
        }
    }

    /**
     * Sends one leid under "data" as a single map, not in a "datas" array like the other calls.
     */
    public void doCheckIn(final LessonModel lesson, final ViewCallBack viewCallback) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("lessonApi.checkIn");
        HashMap<String, Object> map = new HashMap<>();
        map.put("leid", lesson.getLeid());
        request.addProperty("data", map);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                LessonModel model = JSON.parseObject(resp.getData(), LessonModel.class);
                // The server's checked-in lesson takes the old one's place in the month list.
                replaceLesson(model);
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
