/*
 * Shows the trainers of one training field who teach the logged-in learner's licence class, and
 * returns the one tapped. The caller passes tfid and a requestCode. initData asks a
 * TrainingFeildManager for the field's trainers, splits them into C1 and C2 lists, and gives the
 * adapter the list that matches YeedrivingApplication.learnerModel's licence type. A tap sends
 * back the TrainerModel and the echoed requestCode with RESULT_OK, then closes the screen.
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
import com.galsavio.yeedriving.adapter.TrainerListAdapter;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.manager.TrainingFeildManager;
import com.galsavio.yeedriving.model.LearnerModel;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;

import java.util.ArrayList;

public class ChooseTrainerActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

	ListView lvTrainerList;
	TrainerListAdapter adapter;
	TrainingFeildManager trainingFeildManager;
	int tfid;// 获取传入的训练场ID
	int requestCode;

	ArrayList<TrainerModel> listDataTrainersC1;
	ArrayList<TrainerModel> listDataTrainersC2;
	ArrayList<TrainerModel> listDataTrainersInTf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_trainer);

		trainingFeildManager = new TrainingFeildManager();

		// A missing extra gives 0 for both values. requestCode is stored only so it can be echoed
		// in the result.
		tfid = getIntent().getIntExtra("tfid", 0);
		requestCode = getIntent().getIntExtra("requestCode", 0);

		initTitlebar(getString(R.string.choose_trainer), true);
		initUI();
		initData();
	}

	private void initUI() {
		lvTrainerList = (ListView) findViewById(R.id.ListView_ChooseTrainerActivity_list);
		adapter = new TrainerListAdapter(this);
		lvTrainerList.setAdapter(adapter);
		lvTrainerList.setOnItemClickListener(this);
	}

	private void initData() {
		// The request is asynchronous, so the lists are built only in onSuccess. On failure the
		// adapter keeps whatever it was built with, and only a toast is shown.
		trainingFeildManager.requestTrainerList(0, 100, tfid, new ViewCallBack() {

			@Override
			public void onSuccess() {
				listDataTrainersC1 = new ArrayList<TrainerModel>();
				listDataTrainersC2 = new ArrayList<TrainerModel>();
				// This field holds the manager's own list object, so the loop below reads whatever
				// the manager filled in.
				listDataTrainersInTf = trainingFeildManager.listDataTrainerList;

				// 按教练的驾照培训类型分组：1为C1，2为C2
				for (TrainerModel element : listDataTrainersInTf) {
					// A null licence type and types other than 1 and 2 are dropped.
					Integer licence = element.getTrainingLicenceType();
					if (licence != null && licence == TrainerModel.TRAINING_LICENCE_TYPE_C1) {
						listDataTrainersC1.add(element);
					} else if (licence != null && licence == TrainerModel.TRAINING_LICENCE_TYPE_C2) {
						listDataTrainersC2.add(element);
					}
				}

				// learnerModel must be set before this screen opens. Example: trainers with types
				// 1, 2, 1 and a C1 learner give two rows. A learner whose type is null, or neither
				// C1 nor C2, leaves adapter.listData unchanged.
				Integer licenceType = YeedrivingApplication.learnerModel.getLicenceType();
				if (licenceType != null && licenceType == LearnerModel.LICENCE_TYPE_C1) {
					adapter.listData = listDataTrainersC1;
				} else if (licenceType != null && licenceType == LearnerModel.LICENCE_TYPE_C2) {
					adapter.listData = listDataTrainersC2;
				}
				fillUI();
			}

			@Override
			public void onFailure(String errorMsg) {
				makeToast(errorMsg);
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
		if (adapterView == lvTrainerList) {
			TrainerModel data = (TrainerModel) lvTrainerList.getItemAtPosition(position);
			Intent result = new Intent();
			result.putExtra("TrainerModel", data);
			// Echoing requestCode lets the caller match this result by reading the Intent extra,
			// without relying on onActivityResult's argument.
			result.putExtra("requestCode", requestCode); // 带回requestCode
			setResult(Activity.RESULT_OK, result);
			finish();
		}
	}
}
