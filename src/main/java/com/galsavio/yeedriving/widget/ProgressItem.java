/*
 * Builds, entirely in code, a white row with a round status icon on the left. To the right is a
 * RelativeLayout holding two overlapping layouts. One is a vertical pair of text lines, and the
 * other is a horizontal pair of orange borderless buttons. setMode shows one layout, hides the
 * other and picks the icon colour. Until setMode is called, both layouts are visible and drawn on
 * top of each other. The buttons and text views are public so that callers can set their text and
 * click listeners directly.
 */
package com.galsavio.yeedriving.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.utils.YCDisplayUtil;

public class ProgressItem extends LinearLayout {
	Context mContext;
	public ImageView ivIcon;
	RelativeLayout rvContainer;
	LinearLayout linearLayout1, linearLayout2;
	public Button button1, button2;
	public TextView textView1, textView2;
	
	public ProgressItem(Context context) {
		super(context);
		mContext = context;
		initSelf();
	}
	
	public ProgressItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initSelf();
	}
	
	public ProgressItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initSelf();
	}
	
	private void initSelf(){
		this.setBackgroundColor(Color.WHITE);
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		// ----------------- ivIcon ---------------- //
		ivIcon = new ImageView(mContext);
		// Icon is 35 by 35 in YCDisplayUtil.px units, with 15 on each side as margin.
		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(YCDisplayUtil.px(35), YCDisplayUtil.px(35));
		iconLayoutParams.setMargins(YCDisplayUtil.px(15), 0, YCDisplayUtil.px(15), 0);
		ivIcon.setLayoutParams(iconLayoutParams);
		ivIcon.setImageResource(R.drawable.circle_gray);
		ivIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		this.addView(ivIcon);
		// ----------------- rvContainer ---------------- //
		rvContainer = new RelativeLayout(mContext);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A weight of 1 lets the container take all the width the icon leaves free.
		p.weight = 1;
		rvContainer.setLayoutParams(p);
		this.addView(rvContainer);
		// ----------------- sub container ---------------- //
		LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// ----------------- linearLayout1 ---------------- //
		linearLayout1 = new LinearLayout(mContext);
		// contentLP is shared with linearLayout2, so both layouts fill the container and occupy
		// the same area.
		linearLayout1.setLayoutParams(contentLP);
		linearLayout1.setOrientation(LinearLayout.VERTICAL);
		linearLayout1.setGravity(Gravity.CENTER_VERTICAL);
		
		textView1 = new TextView(mContext);
		textView1.setTextColor(this.getResources().getColor(R.color.text_black));
		textView1.setTextSize(15f);
		// Placeholder text, shown until the caller sets textView1 and textView2.
		textView1.setText("Loading");
		textView1.setSingleLine(true);
		linearLayout1.addView(textView1);
		
		textView2 = new TextView(mContext);
		textView2.setTextColor(this.getResources().getColor(R.color.text_gray));
		textView2.setTextSize(12f);
		textView2.setText("Loading...");
		textView2.setSingleLine(true);
		linearLayout1.addView(textView2);
		
		rvContainer.addView(linearLayout1);
		
		// ----------------- linearLayout2 ---------------- //
		linearLayout2 = new LinearLayout(mContext);
		linearLayout2.setLayoutParams(contentLP);
		linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
		
		// One params object serves both buttons: each is 100 wide, with a left margin of 10.
		LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(YCDisplayUtil.px(100), LayoutParams.WRAP_CONTENT);
		buttonLP.setMargins(YCDisplayUtil.px(10), 0, 0, 0);
		button1 = new Button(mContext);
		button1.setLayoutParams(buttonLP);
		button1.setTextColor(this.getResources().getColor(R.color.theme_orange));
		button1.setText("去约课");
		// A transparent background makes the buttons look like orange text links.
		button1.setBackgroundColor(Color.TRANSPARENT);
		linearLayout2.addView(button1);
		
		button2 = new Button(mContext);
		button2.setLayoutParams(buttonLP);
		button2.setTextColor(this.getResources().getColor(R.color.theme_orange));
		button2.setText("申请考试");
		button2.setBackgroundColor(Color.TRANSPARENT);
		linearLayout2.addView(button2);
		
		rvContainer.addView(linearLayout2);
	}

	// 设置一个ProgressItem的模式，
	// mode==1: 显示两个按钮，一个“去约课”，一个“申请考试”，橙色图标
	// mode==2: 显示文字信息，绿色图标
	// 其他: 普通模式，显示文字信息，灰色图标
	public void setMode(int mode){
		// For example, setMode(1) shows the buttons with an orange icon, setMode(2) shows the
		// texts with a green icon, and any other value such as 0 or 3 shows the texts with a gray
		// icon.
		if ( mode==1 ) {
			linearLayout1.setVisibility(LinearLayout.GONE);
			linearLayout2.setVisibility(LinearLayout.VISIBLE);
			ivIcon.setImageResource(R.drawable.circle_orange);
		} else if ( mode==2 ) {
			linearLayout1.setVisibility(LinearLayout.VISIBLE);
			linearLayout2.setVisibility(LinearLayout.GONE);
			ivIcon.setImageResource(R.drawable.circle_green);
		} else {
			linearLayout1.setVisibility(LinearLayout.VISIBLE);
			linearLayout2.setVisibility(LinearLayout.GONE);
			ivIcon.setImageResource(R.drawable.circle_gray);
		}
	}
}
