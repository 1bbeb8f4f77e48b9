/*
 * Lays out a horizontal tab bar of equally weighted tabs; each tab is either an icon with a hidden
 * red badge above a label, or a label with a colored strip underneath. Tabs take sequential tags
 * from zero in the order they are added, and each tag is used as the index into listItem and into
 * the icon id lists. Tab 0 is drawn selected when built. A tap, or setSelectedItem, goes through
 * onClick, which repaints every tab in its normal look, paints the chosen one as selected, calls
 * the callback and then records the new index. Text colors are read when a tab is built, so they
 * must be set before tabs are added.
 */
package com.galsavio.yeedriving.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.utils.YCDisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class YCTabBar extends LinearLayout implements View.OnClickListener {
	

	
	/**
	 * Holds the two views that both kinds of tab share, so onClick and setSelectedItem can treat
	 * every tab alike.
	 */
	private class YCTabBarBaseItem{
		LinearLayout llTabItemLayout;
		TextView tvTabItemText;
	}
	
	public class YCTabBarItem extends YCTabBarBaseItem {

		public View vTabItemIcon;
		public View vRedPoint;
		
		/**
		 * tag is the tab's index; both icon lists must already hold ids at that index, which
		 * addTabItem ensures by appending to them before this runs.
		 */
		public YCTabBarItem(int tag, String text) {
			
			super();
			
			llTabItemLayout = new LinearLayout(mContext);
			LayoutParams llLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			llLayoutParams.weight = 1.0f;
			llTabItemLayout.setLayoutParams(llLayoutParams);
			llTabItemLayout.setGravity(Gravity.CENTER);
			llTabItemLayout.setOrientation(LinearLayout.VERTICAL);
			llTabItemLayout.setTag(tag);
			llTabItemLayout.setClickable(true);
			llTabItemLayout.setOnClickListener(YCTabBar.this);

			//      >>> 图标:
			vTabItemIcon = new View(mContext);
			ViewGroup.LayoutParams iconParams
				= new ViewGroup.LayoutParams(YCDisplayUtil.px(25),YCDisplayUtil.px(25));
			vTabItemIcon.setLayoutParams(iconParams);
			// Only tag 0 starts with the selected icon, matching currentSelectedIndex starting at
			// 0.
			vTabItemIcon.setBackgroundResource(tag == 0
					? listIconIdSelected.get(tag)
					: listIconIdNormal.get(tag));	//设置图标
			
			// The icon sits in a relative layout of the same size, so the badge can be aligned to
			// the icon's right edge on top of it.
			RelativeLayout rlIconLayout = new RelativeLayout(mContext);
			rlIconLayout.setLayoutParams(iconParams);
			rlIconLayout.addView(vTabItemIcon);
			
			//      >>> 小红点:
			vRedPoint = new View(mContext);
			RelativeLayout.LayoutParams paramsRedPoint = new RelativeLayout.LayoutParams(
					YCDisplayUtil.px(6),
					YCDisplayUtil.px(6));
			paramsRedPoint.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			vRedPoint.setLayoutParams(paramsRedPoint);
			vRedPoint.setBackgroundResource(R.drawable.point_red_small);
			// Stays hidden until a caller shows it through the public vRedPoint field.
			vRedPoint.setVisibility(View.GONE);
			
			rlIconLayout.addView(vRedPoint);
			
			//      >>> 文字:
			tvTabItemText = new TextView(mContext);
			tvTabItemText.setTextColor(tag == 0
					? mColorTextSelected
							: mColorTextNormal);
			tvTabItemText.setText(text);
			tvTabItemText.setGravity(Gravity.CENTER);
			tvTabItemText.setTextSize(12);
			
			//将two views放入LinearLayout:
			llTabItemLayout.addView(rlIconLayout);
			
			llTabItemLayout.addView(tvTabItemText);
		}
	}

	
	public class YCTabBarItemNoIcon extends YCTabBarBaseItem {
		
		View vSelectFlag;
		
		public YCTabBarItemNoIcon(int tag, String text) {
			
			super();
			
			llTabItemLayout = new LinearLayout(mContext);
			LayoutParams llLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			llLayoutParams.weight = 1.0f;
			llTabItemLayout.setLayoutParams(llLayoutParams);
			llTabItemLayout.setGravity(Gravity.CENTER);
			llTabItemLayout.setOrientation(LinearLayout.VERTICAL);
			llTabItemLayout.setTag(tag);
			llTabItemLayout.setClickable(true);
			llTabItemLayout.setOnClickListener(YCTabBar.this);
			
			//      >>> 文字:
			tvTabItemText = new TextView(mContext);
			tvTabItemText.setTextColor(tag == 0
					? mColorTextSelected
							: mColorTextNormal);
			tvTabItemText.setText(text);
			tvTabItemText.setGravity(Gravity.CENTER);
			tvTabItemText.setTextSize(15);			
			// The label reuses the tab container's own params instance, including its weight of 1.
			tvTabItemText.setLayoutParams(llLayoutParams);

			//      >>> 下面的标记:
			vSelectFlag = new View(mContext);
			LayoutParams paramsSelectFlag = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					YCDisplayUtil.px(5));

			// Only tag 0 gets the selected color here; other tabs get a fully transparent strip
			// that keeps the same height, so the labels stay aligned.
			vSelectFlag.setBackgroundColor(tag == 0
					? mColorTextSelected
					: Color.argb(0, 0, 0, 0));	//用透明色填充
			vSelectFlag.setLayoutParams(paramsSelectFlag);
			
			//将文字和标记放入LinearLayout:
			llTabItemLayout.addView(tvTabItemText);
			llTabItemLayout.addView(vSelectFlag);
		}
	}
	
	public interface YCTabBarCallback{
		public void selectedYCTabBarIndex(int index);
	}
	
	YCTabBarCallback mCallback;
	
	Context mContext;
	
	/**
	 * Both lists are indexed by tag, but only addTabItem appends to them. Icon tabs must therefore
	 * not follow a no-icon tab: with a no-icon tab 0 and an icon tab 1, the lists hold one id, and
	 * get(1) throws IndexOutOfBoundsException.
	 */
	List<Integer> listIconIdNormal;
	List<Integer> listIconIdSelected;
	
	public List<YCTabBarBaseItem> listItem;
	
	
	/**
	 * Next tag to hand out, which equals the number of tabs added so far.
	 */
	int tagTabItem;
	
	/**
	 * Starts at 0, so setSelectedItem(0) on a fresh bar does nothing and fires no callback.
	 */
	int currentSelectedIndex;
	
	int mColorTextSelected;
	int mColorTextNormal;
	
	public YCTabBar(Context context) {
		super(context);
		initSelf(context);
	}
	
	public YCTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSelf(context);
	}
	
	public YCTabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSelf(context);
	}
	
	public void addTabItem(String text, int iconIdNormal, int iconIdSelected){
		listIconIdNormal.add(iconIdNormal);
		listIconIdSelected.add(iconIdSelected);
		
		
		YCTabBarItem item = new YCTabBarItem(
				tagTabItem,
				text);
		listItem.add(item);
		
		addView(item.llTabItemLayout);
		
		
		tagTabItem ++;
	}
	
	public void addTabItemNoIcon(String text){
		YCTabBarItemNoIcon item = new YCTabBarItemNoIcon(
				tagTabItem,
				text);
		listItem.add(item);
		
		addView(item.llTabItemLayout);
		
		
		tagTabItem ++;
	}
	
	public void setYCTabBarCallback(YCTabBarCallback cb){
		mCallback = cb;
	}
	
	public int getCurrentSelectedIndex(){
		return currentSelectedIndex;
	}
	
	/**
	 * Tabs built afterwards start with this color, and onClick uses it on every repaint; tabs
	 * already built keep their old color until the next selection change.
	 */
	public void setTextColorSelected(int textColorSelected){
		mColorTextSelected = textColorSelected;
	}
	
	public void setTextColorNormal(int textColorNormal){
		mColorTextNormal = textColorNormal;
	}
	
	public void setSelectedItem(int index){
		
		// An empty bar or an out-of-range index returns without any change or callback.
		if(listItem == null || listItem.size() < 1 || index < 0 || index >= listItem.size() ){
			return;
		}
		
		
		YCTabBarBaseItem selectedItem = listItem.get(index);
		
		// Reuses the tap path, so a selection made in code fires the callback just as a tap does.
		onClick(selectedItem.llTabItemLayout);
	}

	@Override
	public void onClick(View v) {
		
		// Only tab containers are given this listener, and each one's tag is its Integer index,
		// which is unboxed here.
		LinearLayout selecetedItemLayout = (LinearLayout) v;
		
		int tag = (int) selecetedItemLayout.getTag();
		
		// Tapping the tab that is already selected does nothing, so no repeat callback is sent.
		if(tag != currentSelectedIndex){
			
			//将旧的选中项恢复原来的颜色和图标:
			for(int i=0; i<listItem.size(); i++){
				
				YCTabBarBaseItem item = listItem.get(i);
				
				if(item instanceof YCTabBarItem){
					
					YCTabBarItem itemWithIcon = (YCTabBarItem) item;
					
					itemWithIcon.tvTabItemText.setTextColor(mColorTextNormal);	//修改文字颜色
					
					itemWithIcon.vTabItemIcon.setBackgroundResource(listIconIdNormal.get(i));	//修改图标
				} else {
					
					YCTabBarItemNoIcon itemNoIcon = (YCTabBarItemNoIcon) item;
					
					itemNoIcon.tvTabItemText.setTextColor(mColorTextNormal);	//修改文字颜色
					
					itemNoIcon.vSelectFlag.setBackgroundColor(Color.parseColor("#00000000"));	//取消下面的选择框
				}
			}
			
			//修改选中项的颜色和图标：
			YCTabBarBaseItem item = listItem.get(tag);
			
			if(item instanceof YCTabBarItem){
				
				YCTabBarItem itemWithIcon = (YCTabBarItem) item;
				
				itemWithIcon.tvTabItemText.setTextColor(mColorTextSelected);
				itemWithIcon.vTabItemIcon.setBackgroundResource(listIconIdSelected.get(tag));
			} else {
				
				YCTabBarItemNoIcon itemNoIcon = (YCTabBarItemNoIcon) item;
				
				itemNoIcon.tvTabItemText.setTextColor(mColorTextSelected);	//修改文字颜色
				
				itemNoIcon.vSelectFlag.setBackgroundColor(mColorTextSelected);	//显示下面的选择框
			}
			
			
			// The callback runs before currentSelectedIndex is updated, so getCurrentSelectedIndex
			// called from inside it still returns the previous tab.
			if(mCallback != null){
				mCallback.selectedYCTabBarIndex(tag);
			}
			
			currentSelectedIndex = tag;
		}
	}
	
	/**
	 * Shared by all three constructors; it zeroes the counters, sets the default text colors and
	 * creates empty lists, so tabs can be added right after construction.
	 */
	private void initSelf(Context context){
		
		mContext = context;
		
		setOrientation(LinearLayout.HORIZONTAL);
		currentSelectedIndex = 0;
		tagTabItem = 0;
		
		mColorTextSelected = Color.parseColor("#f09d23");
		mColorTextNormal = Color.rgb(128, 128, 128);
		
		listItem = new ArrayList<YCTabBarBaseItem>();
		listIconIdSelected = new ArrayList<Integer>();
		listIconIdNormal = new ArrayList<Integer>();
	}
}
