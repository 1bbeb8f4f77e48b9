/*
 * Lists system messages page by page, with pull-to-refresh and load-more, and opens a preview for
 * a tapped message. Opening the screen clears the stored new-message flag that drives the dot on
 * the profile page. Each refresh or load-more sets curPage first and then calls initData. Its
 * callback either points the adapter at the manager's list and ends both pull states as succeeded,
 * or rolls the page back and ends them as failed.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.adapter.MessageListAdapter;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.common.SpTool;
import com.galsavio.yeedriving.manager.MessageManager;
import com.galsavio.yeedriving.model.MessageModel;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.pulltorefresh.PullToRefreshLayout;

public class MessageListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

	PullToRefreshLayout pullToRefreshLayout;
	ListView lvMessageList;
	MessageListAdapter adapter;
	MessageManager messageManager;
	
	// 分页参数
	int curPage = 1;
	/**
	 * Each request asks for at most 50 messages for the current page.
	 */
	final int pageSize = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		messageManager = new MessageManager();
		// The flag is cleared when the screen is created, before any load, so it is cleared even
		// if the load fails.
		SpTool.setHasNewMessage("false");
		initTitlebar(getString(R.string.system_message), true);
		initUI();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initUI() {
		lvMessageList = (ListView) findViewById(R.id.PullableListView_MessageListActivity_list);
		adapter = new MessageListAdapter(this);
		lvMessageList.setAdapter(adapter);
		lvMessageList.setOnItemClickListener(this);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_MessageListActivity_pullToRefresh);
		pullToRefreshLayout.setOnRefreshListener(this);
	}

	private void initData() {
		progressShow(null, true);
		messageManager.requestMessageList(curPage, pageSize, new ViewCallBack() {
			
			@Override
			public void onSuccess() {
				progressHide();
				// The adapter is given the manager's own list reference; the notify in fillUI then
				// redraws it.
				adapter.listData = messageManager.listDataMessage;
				fillUI();
			}
			
			@Override
			public void onFailure(String errorMsg) {
				progressHide();
				// A failed load-more is asked again for the same page.
				if (curPage > 1) {
					curPage--;
				}
				if (pullToRefreshLayout != null) {
					// 1 为失败状态
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				}
				makeToast(errorMsg);
			}
		});
	}

	private void fillUI() {
		if (pullToRefreshLayout != null) {
			// 0 为成功状态
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			// Both states are ended because the same callback serves refresh and load-more, and
			// only one of them is active at a time.
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent == lvMessageList) {
			MessageModel data = (MessageModel) lvMessageList.getItemAtPosition(position);
			// The message is marked read on the local model and the list is redrawn before the
			// preview opens, so the row already looks read on return.
			data.setIsread(1);
			fillUI();
			Intent intent = new Intent(this, MessagePreviewActivity.class);
			intent.putExtra("MessageModel", data);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A refresh always restarts from page 1.
		curPage = 1;
		initData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page is advanced before the request; a failure steps it back in initData.
		curPage++;
		initData();
	}
}
