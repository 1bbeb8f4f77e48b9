/*
 * Sends lesson-related calls through Conn and turns their results into comment data for views.
 * Each method builds YCRequest objects, adds them to one Conn, and starts it with a ModelCallback
 * that parses the matching response and then reports to the ViewCallBack. Results are not
 * returned: the paging and single-lesson lookups write the static fields lessonList, commentList,
 * getOneLesson and getOneComment. Views read these after onSuccess, so they are shared by every
 * instance and overwritten by the next call.
 */
package com.galsavio.yeedriving.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.base.BaseManager;
import com.galsavio.yeedriving.model.CommentModel;
import com.galsavio.yeedriving.model.LessonModel;
import com.galsavio.yeedriving.utils.connection.Conn;
import com.galsavio.yeedriving.utils.connection.YCRequest;
import com.galsavio.yeedriving.utils.connection.YCResponse;
import com.galsavio.yeedriving.utils.connection.callback.ModelCallback;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentManager extends BaseManager {

    /**
     * Queues the rating, the comment and, when tags are given, the tags as separate requests on
     * one Conn; the callbacks take the whole response list and report to the view without
     * inspecting individual responses, using a fixed failure message.
     */
    public static void learnerDoSubmitComment(int leid, float score, String comment,
            ArrayList<String> tags, final ViewCallBack viewCallback) {
        Conn conn = new Conn();

        // setLearnerRating
        final YCRequest requestScore = new YCRequest();
        requestScore.setInterface("lessonApi.setLearnerRating");
        Map<String, Object> dataScore = new HashMap<String, Object>();
        dataScore.put("leid", leid);
        dataScore.put("rating", score);
        requestScore.addProperty("data", dataScore);
        conn.addRequest(requestScore);

        YCRequest requestComment = new YCRequest();
        requestComment.setInterface("lessonApi.insertLearnerComments");
        Map<String, Object> dataComment = new HashMap<String, Object>();
        dataComment.put("leid", leid);
        dataComment.put("comment", comment);
        requestComment.addProperty("data", dataComment);
        conn.addRequest(requestComment);

        YCRequest requestTags = new YCRequest();
        requestTags.setInterface("lessonApi.insertLearnerTags");
        Map<String, Object> dataTags = new HashMap<String, Object>();
        dataTags.put("leid", leid);
        // A null or empty tag list skips the tags request entirely, so only the rating and comment
        // calls are sent.
        if (tags != null && tags.size() > 0) {
            dataTags.put("tags", tags);
            requestTags.addProperty("data", dataTags);
            conn.addRequest(requestTags);
        }

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                viewCallback.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallback.onFailure("评论提交失败");
            }
        });
    }

    /**
     * Shared results of the lookups below, written inside response callbacks and read by views
     * after onSuccess; they stay null until the first successful response that carries data.
     */
    public static ArrayList<LessonModel> lessonList;
    public static LessonModel getOneLesson;
    public static ArrayList<CommentModel> commentList;
    public static CommentModel getOneComment;

    /**
     * Fetches one page of a trainer's lessons and either rebuilds or extends lessonList and
     * commentList. Page 1 must come first, since only page 1 creates the lists that later pages
     * append to.
     */
    public void getCommentListByTrainer(final int tid, final int pageNum, final int pageSize, ViewCallBack viewCallBack) {

        Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        request.setInterface("lessonApi.page4Links");

        JSONObject joCriterias = new JSONObject();// criteria
        joCriterias.put("tid", tid);
        joCriterias.put("rating_14", "");

        JSONArray jaOrders = new JSONArray();// order
        jaOrders.add("date_1");
        jaOrders.add("period_1");

        JSONObject joConditions = new JSONObject();
        joConditions.put("criterias", joCriterias);
        joConditions.put("orders", jaOrders);

        JSONObject joPager = new JSONObject();
        joPager.put("pageNumber", pageNum);
        joPager.put("pageSize", pageSize);

        // Criteria and orders travel together under conditions, while page number and size go
        // separately under pager.
        request.addProperty("conditions", joConditions);
        request.addProperty("pager", joPager);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {

            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                if (resp != null && resp.getData() != null) {
                    JSONObject jsonList = JSONObject.parseObject(resp.getData());
                    JSONArray jaList = jsonList.getJSONArray("list");
                    ArrayList<LessonModel> pageLessons = (ArrayList<LessonModel>) JSON.parseArray(
                            jaList.toJSONString(), LessonModel.class);

                    // Page 1 discards earlier results, so a refresh starts clean; other pages
                    // append, so pages 1 and 2 of size 10 leave up to 20 lessons.
                    if (pageNum == 1) {
                        lessonList = new ArrayList<LessonModel>();
                        commentList = new ArrayList<CommentModel>();
                    }

                    if (pageLessons != null && pageLessons.size() > 0) {
                        for (LessonModel element : pageLessons) {
                            lessonList.add(element);
                            Float rating = element.getRating();
                            // Unrated lessons still go into lessonList but add no comment. For a
                            // rated lesson, only the first comment with userType 0 is given the
                            // lesson's learner name, avatar and rating and then kept. A page of 10
                            // lessons with 7 rated therefore adds 10 lessons and at most 7
                            // comments.
                            if (rating != null) {
                                ArrayList<CommentModel> commentForOneLesson = element
                                        .getComments();
                                for (CommentModel commentElement : commentForOneLesson) {
                                    int usertype = commentElement.getUserType();
                                    if (usertype == 0) {
                                        commentElement.setName(element.getLearnerReal());
                                        commentElement.setAvatar(element.getLearnerUrl());
                                        commentElement.setRating(element.getRating());
                                        commentList.add(commentElement);
                                        break;
                                    }
                                }
                            }

                        }
                    }

                }
                // Reached even when the response or its data is missing; the lists then keep their
                // previous contents.
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);

                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * Loads one lesson into getOneLesson and its learner comment, if any, into getOneComment.
     */
    public void getOneLessonByLessonId(int leid, ViewCallBack viewCallBack) {
        Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        request.setInterface("lessonApi.fetch4Links");

        JSONObject joData = new JSONObject();
        joData.put("leid", leid);

        request.addProperty("data", joData);

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                // Cleared first so a comment from a previously viewed lesson is never shown; it
                // stays null when the lesson is unrated or has no userType 0 comment.
                getOneComment = null;
                if (resp != null && resp.getData() != null) {
                    // getOneLesson is replaced only when data arrives, so without data the
                    // previous lesson remains.
                    getOneLesson = JSON.parseObject(resp.getData(), LessonModel.class);

                    if (getOneLesson != null) {
                        Float rating = getOneLesson.getRating();
                        if (rating != null) {
                            ArrayList<CommentModel> commentForOneLesson = getOneLesson
                                    .getComments();
                            for (CommentModel commentElement : commentForOneLesson) {
                                int usertype = commentElement.getUserType();
                                if (usertype == 0) {
                                    commentElement.setName(getOneLesson.getLearnerReal());
                                    commentElement.setAvatar(getOneLesson.getLearnerUrl());
                                    commentElement.setRating(getOneLesson.getRating());
                                    getOneComment = commentElement;
                                    break;
                                }
                            }
                        }
                    }
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);

                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }
}
