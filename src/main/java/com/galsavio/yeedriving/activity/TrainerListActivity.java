/*
 * Lists trainers in two tabs, one each for licence types C1 and C2. In experience mode, tapping a
 * trainer opens NewLessonActivity with that trainer. onCreate reads the mode, creates the two
 * empty tab lists and the page manager, and initData adds the tabs. Only in experience mode does
 * initData send the list request through viewCallBack. On success the callback sorts the fetched
 * trainers into listDataC1 and listDataC2 and redraws the selected tab via selectedYCTabBarIndex,
 * which also runs when the user switches tabs.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.adapter.TrainerListAdapter;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.manager.page.TrainerListPageManager;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.YCTabBar;

import java.util.ArrayList;

public class TrainerListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, YCTabBar.YCTabBarCallback {

	/**
	 * Mode value for the "mode" extra. A missing extra gives 0: then no request is sent and both
	 * tabs stay empty.
	 */
	public static final int LISTMODE_EXPERIENCE = 1;
	
	// data model
	ArrayList<TrainerModel> listDataC1;
	ArrayList<TrainerModel> listDataC2;
	
	//server
	TrainerListPageManager trainerListPageManager;
	
	//ui
	ListView lvTrainerList;
	TrainerListAdapter adapter;
	
	YCTabBar tabBar;
	
	int mode;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_trainer_list);
        
        this.mode = this.getIntent().getIntExtra("mode", 0);
        
        //trainer list page manager
        this.trainerListPageManager = new TrainerListPageManager();
        
        // The lists are created before initData runs, so selectedYCTabBarIndex hands the adapter a
        // non-null list on the first draw.
        this.listDataC1 = new ArrayList<>();
        this.listDataC2 = new ArrayList<>();
        
        this.initTitlebar(this.getString(R.string.all) + this.getString(R.string.trainer), true);
        this.initUI();
        this.initData();
    }
    
    private void initUI(){
    	
    	this.lvTrainerList = (ListView)this.findViewById(R.id.ListView_TrainerListActivity_trainerList);
    	this.adapter = new TrainerListAdapter(this);
    	this.lvTrainerList.setAdapter(adapter);
    	this.lvTrainerList.setOnItemClickListener(this);
    	
    	this.tabBar = (YCTabBar)this.findViewById(R.id.YCTabBar_TrainerListActivity_tabbar);
    	this.tabBar.setYCTabBarCallback(this);
    }
    
    private void initData(){
    	// Tab order fixes the index mapping used in selectedYCTabBarIndex: index 0 is C1, index 1
    	// is C2.
    	this.tabBar.addTabItemNoIcon(this.getString(R.string.license_type_c1));
    	this.tabBar.addTabItemNoIcon(this.getString(R.string.license_type_c2));
    	
    	if(this.mode == TrainerListActivity.LISTMODE_EXPERIENCE){
    		// viewCallBack is set by a field initialiser, so it already exists when onCreate
    		// reaches this call.
    		this.trainerListPageManager.requestExperienceTrainerList(0,100, this.viewCallBack);
    	}
    	
    	this.fillUI();
    }

	private void fillUI() {
		// Redraws the currently selected tab, so new data appears without changing the user's tab.
		this.selectedYCTabBarIndex(this.tabBar.getCurrentSelectedIndex());
	}
	
	/*
     * List
     */
    ViewCallBack viewCallBack = new ViewCallBack() {

        @Override
        public void onConnectionStart() {
            // UI
            TrainerListActivity.this.progressShow(null, true);
        }

        @Override
        public void onConnectionFinished() {
            // UI
            TrainerListActivity.this.progressHide();
        }

        @Override
        public void onSuccess() {
        	// A null list leaves both tabs as they were, but the page still redraws.
        	if(TrainerListActivity.this.trainerListPageManager.listDataTrainerList != null){

                // split trainers by licence type into the C1 and C2 tabs
                for (TrainerModel element : TrainerListActivity.this.trainerListPageManager.listDataTrainerList) {
                	// Only types 1 and 2 are listed; other types and a null type are dropped.
                	// Results are appended, so a repeated callback adds duplicates.
                	Integer licence = element.getTrainingLicenceType();
                	if(licence != null && licence == TrainerModel.TRAINING_LICENCE_TYPE_C1){
                		TrainerListActivity.this.listDataC1.add(element);
                	}else if(licence != null && licence == TrainerModel.TRAINING_LICENCE_TYPE_C2){
                		TrainerListActivity.this.listDataC2.add(element);
                	}
				}
            }
        	
            TrainerListActivity.this.fillUI();
        }

        @Override
        public void onFailure(String errorMsg) {
            TrainerListActivity.this.makeToast(errorMsg);
        }
    };

	// #pragma mark - UI事件
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if(adapterView == this.lvTrainerList){
			TrainerModel data=(TrainerModel) adapterView.getItemAtPosition(position);
			
			// 体验列表
			if(this.mode == TrainerListActivity.LISTMODE_EXPERIENCE){
				Intent intent = new Intent(TrainerListActivity.this,
                        NewLessonActivity.class);
				// No training field is passed.
				intent.putExtra("from", NewLessonActivity.FROM_EXPERIENCE);
                intent.putExtra("TrainerModel", data);
				TrainerListActivity.this.startActivity(intent);
				
			}
		}
	}
	
	@Override
	public void selectedYCTabBarIndex(int index) {
		// Any index other than 0 selects C2. The adapter gets the list reference itself, so
		// trainers the callback appends later show after the next notifyDataSetChanged.
		this.adapter.listData = index==0?this.listDataC1:this.listDataC2;
		this.adapter.notifyDataSetChanged();
	}

}
