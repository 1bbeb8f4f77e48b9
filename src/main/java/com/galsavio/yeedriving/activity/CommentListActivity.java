/*
 * Shows the comments for one trainer, whose id comes from the launching intent, in a list with
 * pull-to-refresh and load-more. Each gesture sets curPage and then calls initData, which asks
 * CommentManager for that page. On success the adapter is pointed at the manager's static comment
 * list and redrawn. Tapping a row opens that comment read-only.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.adapter.CommentListAdapter;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.manager.CommentManager;
import com.galsavio.yeedriving.model.CommentModel;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.pulltorefresh.PullToRefreshLayout;

/**
 * 评价列表页
 *
 */
public class CommentListActivity extends BaseActivity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	PullToRefreshLayout pullToRefreshLayout;
	ListView lvCommentList;
	
	CommentManager commentManager;
	/**
	 * Trainer id from the "tid" extra; -1 means the extra was absent, and then initData never
	 * sends a request.
	 */
	int tid;
	CommentListAdapter adapter;
	
	/**
	 * Pages are 1-based: refresh resets to 1, load-more adds one.
	 */
	int curPage=1;
	int pageSize=50;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		commentManager=new CommentManager();
		tid=this.getIntent().getIntExtra("tid", -1);
		initTitlebar(getString(R.string.all_comments),true);
		initUI();
		initData();
	}
	
    private void initUI(){
		lvCommentList=(ListView) findViewById(R.id.ListView_CommentListActivity_commentList);
		adapter=new CommentListAdapter(this);
		lvCommentList.setAdapter(adapter);
		lvCommentList.setOnItemClickListener(this);
		
		pullToRefreshLayout=(PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_CommentListActivity_pullToRefresh);
		pullToRefreshLayout.setOnRefreshListener(this);
	}
	
	
	private void initData(){
		// Without a trainer id nothing is loaded, so the list stays empty and the refresh
		// indicators are not finished here.
		if(tid!=-1){
			this.progressShow(null, true);
			commentManager.getCommentListByTrainer(tid,curPage,pageSize, new ViewCallBack() {
				@Override
				public void onSuccess() {
					progressHide();
					// The adapter shares the manager's static list rather than copying it, so the
					// rows show whatever the manager holds after the request.
					adapter.listData=CommentManager.commentList;
					fillUI();
				}
				
				@Override
				public void onFailure(String errorMsg) {
					progressHide();
					makeToast(errorMsg);
					// a page that failed to load is asked for again on the next load-more
					if(curPage>1){
						curPage--;
					}
					if(pullToRefreshLayout!=null){
						// 1: failed
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
					}
				}
			});
		}
		
	}
	
	private void fillUI(){
		adapter.notifyDataSetChanged();
		// Both indicators are finished because the callback does not know whether a refresh or a
		// load-more started the request.
		if(pullToRefreshLayout!=null){
			// 0: succeeded
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		}		
	}
	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		curPage=1;
		initData();
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// curPage is raised before the request and lowered again if the request fails.
		curPage++;
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(adapterView==lvCommentList){
			CommentModel data=(CommentModel) adapterView.getItemAtPosition(position);
			// Opens the editor with "editable" false, so the comment found by its leid is only
			// viewed.
			Intent intent=new Intent(this,CommentEditActivity.class);
			intent.putExtra("editable", false);
			intent.putExtra("leid", data.getLeid());
			startActivity(intent);
		}
	}
}
