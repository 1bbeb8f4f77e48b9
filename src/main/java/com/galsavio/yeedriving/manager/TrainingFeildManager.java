/*
 * Caches the list of training fields in a static list persisted under "trainingfeildlist", and
 * fetches per-field trainer pages and photo lists into instance lists that views read after
 * onSuccess. Each request builds a YCRequest whose "conditions" object carries a "criterias" map
 * and sends it through Conn. On success the reply's array is parsed into model objects before the
 * view callback runs; errors pass the server message to onFailure. The field list is static so
 * getTrainingField can search it without an instance. The trainer and photo lists are recreated at
 * the start of each request, discarding earlier results.
 */
package com.galsavio.yeedriving.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.yeedriving.base.BaseManager;
import com.galsavio.yeedriving.model.ADInfo;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.model.TrainingFeildModel;
import com.galsavio.yeedriving.model.TrainingFeildPhotoModel;
import com.galsavio.yeedriving.utils.SimpleStorageUtil;
import com.galsavio.yeedriving.utils.connection.Conn;
import com.galsavio.yeedriving.utils.connection.YCRequest;
import com.galsavio.yeedriving.utils.connection.YCResponse;
import com.galsavio.yeedriving.utils.connection.callback.ModelCallback;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrainingFeildManager extends BaseManager {
	private final String SP_KEY = "trainingfeildlist";
	/**
	 * Static, so getTrainingField and every manager instance share one list; it stays null until
	 * load finds stored data or a list request succeeds.
	 */
	public static ArrayList<TrainingFeildModel> listDataTrainingFeild;// 全域变量
	/**
	 * Filled by requestTrainerList; callers read it once onSuccess fires.
	 */
	public ArrayList<TrainerModel> listDataTrainerList = new ArrayList<TrainerModel>();
	/**
	 * Null until the first requestPhotoList call creates it.
	 */
	public ArrayList<TrainingFeildPhotoModel> listDataPhotoList;

	public TrainingFeildManager() {
		load();
	}

	// 常规信息处理
	public void load() {
		// Unchecked cast that assumes the stored value is the list written by save; when nothing
		// is stored the static list keeps its current value.
		ArrayList<TrainingFeildModel> loadList = (ArrayList<TrainingFeildModel>) new SimpleStorageUtil().load(SP_KEY);
		if (loadList != null) {
			listDataTrainingFeild = loadList;
		} else {
			listDataTrainerList = new ArrayList<TrainerModel>();
		}
	}

	public void save() {
		new SimpleStorageUtil().save(SP_KEY, listDataTrainingFeild);
	}

	/**
	 * 请求训练场列表
	 * 
	 * @param viewCallback
	 */
	public void requestTrainingFeildList(final ViewCallBack viewCallback) {
		// With a cached list the view is notified at once and then again after the network reply,
		// so onSuccess can run twice for one call, first with the stored list and then with the
		// fresh one.
		if (listDataTrainingFeild != null) {
			viewCallback.onSuccess();
		}
		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("trainingfieldApi.list");
		JSONObject joConditions = new JSONObject();
		JSONObject joCriterias = new JSONObject();
		// Only fields whose tftype is 1 are requested, and the orders array is sent empty.
		joCriterias.put("tftype", 1);
		JSONArray jaOrders = new JSONArray();
		joConditions.put("criterias", joCriterias);
		joConditions.put("orders", jaOrders);
		request.addProperty("conditions", joConditions);
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallback, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
				JSONObject jo = JSON.parseObject(resp.getData());
				JSONArray jaTrainingFeild = jo.getJSONArray("list");
				// The cached list is replaced rather than appended to, so fields no longer
				// returned by the server drop out; the new list is then saved.
				listDataTrainingFeild = new ArrayList<TrainingFeildModel>();
				for (int i = 0; i < jaTrainingFeild.size(); i++) {
					TrainingFeildModel element = JSON.parseObject(jaTrainingFeild.get(i).toString(),
							TrainingFeildModel.class);
					listDataTrainingFeild.add(element);
				}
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

	/**
	 * 请求分训练场的教练信息
	 * 
	 * @param curPage
	 * @param pageSize
	 * @param tfid
	 * @param viewCallback
	 */
	public void requestTrainerList(int curPage, int pageSize, int tfid, final ViewCallBack viewCallback) {
		// Reset before the request is sent, so while it is in flight, and after a failure, the
		// list is empty instead of holding the previous page.
		listDataTrainerList = new ArrayList<TrainerModel>();
		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("trainerApi.page");
		JSONObject joConditions = new JSONObject();
		JSONObject joCriterias = new JSONObject();
		// Requests only trainers at the given field whose isVerified is 1; pageNumber and pageSize
		// are forwarded exactly as passed, without range checks.
		joCriterias.put("isVerified", 1);
		joCriterias.put("tfid", tfid);
		joConditions.put("criterias", joCriterias);
		request.addProperty("conditions", joConditions);
		JSONObject joPager = new JSONObject();
		joPager.put("pageNumber", curPage);
		joPager.put("pageSize", pageSize);
		request.addProperty("pager", joPager);
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallback, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
				JSONObject jo = JSON.parseObject(resp.getData());
				JSONArray jaTrainerList = jo.getJSONArray("list");
				for (Object element : jaTrainerList) {
					TrainerModel trainermodel = JSON.parseObject(element.toString(), TrainerModel.class);
					listDataTrainerList.add(trainermodel);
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

	/**
	 * 请求训练场图片列表
	 * 
	 * @param tfid
	 * @param viewCallback
	 */
	public void requestPhotoList(int tfid, final ViewCallBack viewCallback) {
		// Same reset-before-send rule as the trainer list: a failed request leaves an empty list.
		listDataPhotoList = new ArrayList<TrainingFeildPhotoModel>();
		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("trainingfieldImagesApi.query");
		JSONObject joConditions = new JSONObject();
		JSONObject joCriterias = new JSONObject();
		joCriterias.put("tfid", tfid);
		joConditions.put("criterias", joCriterias);
		request.addProperty("conditions", joConditions);
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallback, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
				// Here the data is parsed as a bare JSON array, not as an object holding a "list"
				// key like the other two replies.
				JSONArray data = JSONArray.parseArray(resp.getData());
				for (Object element : data) {
					TrainingFeildPhotoModel photoModel = JSON.parseObject(element.toString(),
							TrainingFeildPhotoModel.class);
					listDataPhotoList.add(photoModel);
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

	/**
	 * 根据id查找指定的训练场
	 * 
	 * @param tfid
	 * @return
	 */
	public static TrainingFeildModel getTrainingField(Integer tfid) {
		// Returns null both when nothing is cached yet or no id is given and when no field
		// matches.
		if (listDataTrainingFeild == null || tfid == null) {
			return null;
		}

		Iterator<TrainingFeildModel> iterator = listDataTrainingFeild.iterator();
		while (iterator.hasNext()) {
			TrainingFeildModel model = iterator.next();
			// Linear scan that returns the first field whose tfid equals the argument, so any
			// later duplicate with the same id is never returned.
			if (model.getTfid().equals(tfid)) {
				return model;
			}
		}
		return null;
	}

	/**
	 * 组装训练场图片数据
	 * 
	 * @param photoModel
	 * @return
	 */
	public static ADInfo parseToADInfo(TrainingFeildPhotoModel photoModel) {
		// Copies the image URL into the cover URL, the image name into the title and the image id
		// into iaid, one field each.
		ADInfo adinfo = new ADInfo();
		adinfo.setCoverImgUrl(photoModel.getTfimageurl());
		adinfo.setTitle(photoModel.getTfimagename());
		adinfo.setIaid(photoModel.getTfimid());
		return adinfo;
	}

}
