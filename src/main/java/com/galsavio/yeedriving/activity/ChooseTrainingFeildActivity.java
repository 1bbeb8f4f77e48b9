/*
 * Lists training fields and returns the one the user taps. initData fetches the full list through
 * the shared YeedrivingApplication.trainingFeildManager and splits it into level-2 and level-3
 * lists. If the caller set "from" for the trainer profile editor, it shows the whole list;
 * otherwise it shows only the fields of the requested level. A tap returns the TrainingFeildModel,
 * its tfid and the echoed requestCode with RESULT_OK.
 */
package com.galsavio.yeedriving.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.adapter.TrainingFeildListAdapter;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.manager.TrainingFeildManager;
import com.galsavio.yeedriving.model.LearnerModel;
import com.galsavio.yeedriving.model.TrainingFeildModel;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import java.util.ArrayList;

public class ChooseTrainingFeildActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

	ListView lvTFList;
	TrainingFeildListAdapter adapter;
	int requestCode;
	int trainingLevel;
	int level;// 要显示的场地级别
	boolean isFromTrainerProfileEditEntry = false;// 默认是从学员选报训练场 进入
	                                              // 如果是从教练项目编辑进入
	                                              // 则是true

	ArrayList<TrainingFeildModel> listdataLevel2;
	ArrayList<TrainingFeildModel> listdataLevel3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_tf);

		initTitlebar(getString(R.string.training_feild_belong), true);

		requestCode = getIntent().getIntExtra("requestCode", 0);
		isFromTrainerProfileEditEntry = getIntent().getBooleanExtra("from", false);
		trainingLevel = getIntent().getIntExtra("trainingLevel", 0);
		level = getIntent().getIntExtra("level", 2);
		initUI();
		initData();
	}

	private void initUI() {
		lvTFList = (ListView) findViewById(R.id.ListView_TrainerChooseTFActivity_list);
		adapter = new TrainingFeildListAdapter(this);
		lvTFList.setAdapter(adapter);
		lvTFList.setOnItemClickListener(this);
	}

	private void initData() {

		// Results are not passed to the callback; onSuccess reads them from the static
		// TrainingFeildManager.listDataTrainingFeild.
		YeedrivingApplication.trainingFeildManager.requestTrainingFeildList(new ViewCallBack() {

			@Override
			public void onSuccess() {
				listdataLevel2 = new ArrayList<TrainingFeildModel>();
				listdataLevel3 = new ArrayList<TrainingFeildModel>();
				for (TrainingFeildModel element : TrainingFeildManager.listDataTrainingFeild) {
					// intValue() requires every field to carry a training level. Fields of other
					// levels go into neither list and appear only in the trainer-editor path.
					if (element.getTraininglevel().intValue() == 2) {
						listdataLevel2.add(element);
					} else if (element.getTraininglevel().intValue() == 3) {
						listdataLevel3.add(element);
					}
				}

				if (isFromTrainerProfileEditEntry) {// 如果是从教练项目编辑进入
					// The adapter shares the manager's static list object here, so later changes
					// to that list also show up in this adapter.
					adapter.listData = TrainingFeildManager.listDataTrainingFeild;
				} else {// 默认是从学员选报训练场 进入

					// clear() empties the list object the adapter currently holds, before the
					// reference is replaced below.
					adapter.listData.clear(); // 先清空

					LearnerModel myAccount = YeedrivingApplication.learnerModel;
					myAccount.getIsLevel2Pass();
					myAccount.getIsLevel3Pass();
					// Example: level 3 with fields at levels 2, 3, 3 shows two rows. A level equal
					// to neither constant leaves the emptied list on screen.
					if (level == TrainingFeildModel.TRAINING_LEVEL_2) { // 二级场地

						adapter.listData = listdataLevel2;

					} else if (level == TrainingFeildModel.TRAINING_LEVEL_3) { // 三级场地

						adapter.listData = listdataLevel3;
					}

				}

				fillUI();
			}

			@Override
			public void onFailure(String errorMsg) {
				makeToast(getString(R.string.training_feild_list_failed) + ":\n" + errorMsg);
			}
		});
	}

	private void fillUI() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (adapterView == lvTFList) {
			TrainingFeildModel data = (TrainingFeildModel) lvTFList.getItemAtPosition(position);
			Intent result = new Intent();
			result.putExtra("requestCode", requestCode); // 带回requestCode
			result.putExtra("TrainingFeildModel", data);
			// tfid is also sent on its own, so a caller that needs only the id can skip unpacking
			// the model.
			result.putExtra("tfid", data.getTfid());
			setResult(Activity.RESULT_OK, result);
			finish();
		}
	}
}
