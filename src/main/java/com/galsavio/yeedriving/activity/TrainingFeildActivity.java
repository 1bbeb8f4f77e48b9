/*
 * Shows one training field, handed in as the serializable "TrainingFeildModel" extra, with its
 * address, a photo carousel, the level-specific items layout and its trainers. initData either
 * builds a placeholder model or fires two requests through TrainingFeildManager. The trainer list
 * is handed to the adapter and redrawn by fillUI, while the photos are turned into ADInfo entries
 * for the carousel. fillUI also runs right after the requests are sent, so the name and address
 * show before any reply. Tapping a trainer opens the trainer's home page, and the location button
 * hands the coordinates to a map app.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.adapter.TrainerListAdapter;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.manager.TrainingFeildManager;
import com.galsavio.yeedriving.model.ADInfo;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.model.TrainingFeildModel;
import com.galsavio.yeedriving.model.TrainingFeildPhotoModel;
import com.galsavio.yeedriving.utils.YCDisplayUtil;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.ListViewNoScroll;
import com.galsavio.yeedriving.widget.imagecycleview.ImageCycleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TrainingFeildActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener
{
	TrainingFeildModel model;

	TextView tvAddress;
	Button btnAllTrainers;
	Button btnLocation;
	ImageCycleView icvGallery;
	ListViewNoScroll lvTrainerList;
	TrainerListAdapter adapter;
	TrainingFeildManager trainingFeildManager;

	LinearLayout llTrainingItemsLevel2Layout;
	LinearLayout llTrainingItemsLevel3Layout;
	LinearLayout llTrainerListLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trainingfeild);

		// Null when the extra is missing; initData handles that case.
		model = (TrainingFeildModel) getIntent().getSerializableExtra("TrainingFeildModel");
		trainingFeildManager = new TrainingFeildManager();

		initTitlebar(getString(R.string.training_feild), true);
		initUI();
		initData();
	}

	private void initUI()
	{
		tvAddress = (TextView) findViewById(R.id.TextView_TrainingFeildActivity_address);
		icvGallery = (ImageCycleView) findViewById(R.id.ImageCycleView_TrainingFeildActivity_gallery);
		icvGallery.requestFocus();
		btnLocation = (Button) findViewById(R.id.Button_TrainingFeildActivity_location);
		btnLocation.setOnClickListener(this);

		lvTrainerList = (ListViewNoScroll) findViewById(R.id.ListView_TrainingFeildActivity_trainerList);
		lvTrainerList.setOnItemClickListener(this);
		adapter = new TrainerListAdapter(this);
		lvTrainerList.setAdapter(adapter);

		btnAllTrainers = (Button) findViewById(R.id.Button_TrainingFeildActivity_allTrainers);
		btnAllTrainers.setOnClickListener(this);

		llTrainerListLayout = (LinearLayout) findViewById(R.id.LinearLayout_TrainingFeild_trainerListLayout);
		llTrainingItemsLevel2Layout = (LinearLayout) findViewById(R.id.LinearLayout_TrainingFeild_trainingItemsLevel2);
		llTrainingItemsLevel3Layout = (LinearLayout) findViewById(R.id.LinearLayout_TrainingFeild_trainingItemsLevel3);

		int galleryWidth = YCDisplayUtil.screenWidthPixel;
		// Integer division runs first, so the height is two thirds of the width rounded down to an
		// even number: 1080 gives 360 * 2 = 720, 1000 gives 333 * 2 = 666.
		int galleryHeight = galleryWidth / 3 * 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(galleryWidth, galleryHeight);
		icvGallery.setLayoutParams(params);
	}

	private void initData()
	{
		// Without a model there is no field id to request, so only fixed error text for name and
		// address is shown and no request is made.
		if (model == null) {
			model = new TrainingFeildModel();
			model.setTfname("获取数据出错");
			model.setTfaddress("获取数据时可耻地出错鸟……");
			fillUI();
		} else {
			trainingFeildManager.requestTrainerList(0, 100, model.getTfid(), new ViewCallBack()
			{
				@Override
				public void onSuccess()
				{
					// The adapter takes the manager's list itself, and fillUI then shows the
					// trainer section only if it holds at least one trainer.
					adapter.listData = trainingFeildManager.listDataTrainerList;
					fillUI();
				}

				@Override
				public void onFailure(String errorMsg)
				{
					// On failure the adapter keeps its current list and fillUI is not rerun from
					// here.
					makeToast(errorMsg);
				}
			});

			trainingFeildManager.requestPhotoList(model.getTfid(), new ViewCallBack()
			{
				@Override
				public void onSuccess()
				{
					ArrayList<ADInfo> photoList = new ArrayList<>();
					for (TrainingFeildPhotoModel element : trainingFeildManager.listDataPhotoList) {
						ADInfo info = TrainingFeildManager.parseToADInfo(element);
						photoList.add(info);
					}

					// With no photos the carousel is left untouched.
					if (photoList.size() > 0) {
						icvGallery.setImageResources(photoList, mAdCycleViewListener);
					}
				}

				@Override
				public void onFailure(String errorMsg)
				{

				}
			});

			// Runs before either reply arrives, so the title, address and level layout appear at
			// once; the trainer callback calls fillUI again once trainers are in.
			fillUI();
		}
	}

	private void fillUI()
	{
		adapter.notifyDataSetChanged();
		// Null and empty lists both hide the whole trainer section.
		llTrainerListLayout.setVisibility(adapter.listData != null && adapter.listData.size() >= 1 ? View.VISIBLE : View.GONE);

		tvTitlebarTitle.setText(model.getTfname());
		tvAddress.setText(model.getTfaddress());

		// Only level 2 shows the level-2 items; any other value, null included, shows the level-3
		// layout.
		Integer trainingLevel = model.getTraininglevel();
		if (trainingLevel != null && trainingLevel == TrainingFeildModel.TRAINING_LEVEL_2) {
			llTrainingItemsLevel2Layout.setVisibility(View.VISIBLE);
			llTrainingItemsLevel3Layout.setVisibility(View.GONE);
		} else {
			llTrainingItemsLevel2Layout.setVisibility(View.GONE);
			llTrainingItemsLevel3Layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		if (v == btnAllTrainers) {
			intent = new Intent(TrainingFeildActivity.this, TrainerListActivity.class);
			intent.putExtra("mode", TrainerListActivity.LISTMODE_EXPERIENCE);
			startActivity(intent);
		} else if (v == btnLocation) {
			// Builds a "geo:latitude,longitude" URI, for example "geo:30.5,114.3", which map apps
			// can open through ACTION_VIEW.
			Uri uri = Uri.parse("geo:" + model.getTfpositionlati() + "," + model.getTfpositionlongi());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// resolveActivity is null when no installed app handles the URI, and then a toast is
			// shown instead of starting an activity that does not exist.
			if(it.resolveActivity(getPackageManager()) != null){
				startActivity(it);
			}else{
				makeToast("请安装地图软件以启动位置导航");
			}
		}
	}

	/**
	 * Lets the carousel load each image URL through Universal Image Loader's shared instance.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener()
	{

		@Override
		public void onImageClick(ADInfo info, int position, View imageView)
		{

		}

		@Override
		public void displayImage(String imageURL, ImageView imageView)
		{
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
	{
		if (adapterView == lvTrainerList) {
			// The item comes from the adapter's current list, the one last set by the trainer-list
			// callback.
			TrainerModel data = (TrainerModel) adapter.getItem(position);

			Intent intent = new Intent(TrainingFeildActivity.this, TrainerHomePageActivity.class);
			intent.putExtra("TrainerModel", data);
			intent.putExtra("TrainingFeildModel", model);
			intent.putExtra("from", TrainerHomePageActivity.FROM_TRAINING_FEILD);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume()
	{
		// 开始轮播
		super.onResume();
		if (icvGallery != null) {
			icvGallery.startImageCycle();
		}
	}

	@Override
	protected void onPause()
	{
		// 停止轮播
		super.onPause();
		if (icvGallery != null) {
			icvGallery.pushImageCycle();
		}
	}
}
