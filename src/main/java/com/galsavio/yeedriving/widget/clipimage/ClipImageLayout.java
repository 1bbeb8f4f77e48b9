/*
 * Stacks a zoomable image view under a border overlay, both filling this RelativeLayout, to crop a
 * picture. Both views are built in the constructor but attached only by setImageSourceBitmap,
 * which also converts the padding from dp to pixels and gives it to both views so they share one
 * crop frame; rotate and clip pass straight to the zoom view.
 */
package com.galsavio.yeedriving.widget.clipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

/**
 * 图片裁剪的布局
 *
 */
public class ClipImageLayout extends RelativeLayout
{

	/**
	 * Held in dp until setImageSourceBitmap converts it to pixels in place, so only a value set
	 * before that call takes effect.
	 */
	private int mHorizontalPadding = 20;

	private ClipZoomImageView mZoomImageView;
	private ClipImageBorderView mClipImageView;


	public ClipImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mZoomImageView = new ClipZoomImageView(context);
		mClipImageView = new ClipImageBorderView(context);
	}
	public void setImageSourceBitmap(Bitmap photo){
        LayoutParams lp = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        int photoWidth=photo.getWidth();
        int photoHeight=photo.getHeight();
        float sacle=1.0f;
        boolean b_need_resize_image=false;
        boolean is_W_LessThan_H=(photoWidth<=photoHeight);//宽度不大于高度
        // Sizes are capped at 500: 800x1200 scales by 0.625 to 500x750, 1200x800 by 0.625 to
        // 750x500, and 400x900, whose width is under the cap, by 0.556 to 222x500.
        if(is_W_LessThan_H&&photoWidth> 500){//宽边要缩小至500内
            sacle= 500/(float)photoWidth;
            b_need_resize_image=true;
        }else if(photoHeight> 500){//否则高边要缩小到500内
            sacle= 500/(float)photoHeight;
            b_need_resize_image=true;
        }
        Bitmap bitmapbak=null;
        if(b_need_resize_image) {
            bitmapbak = Bitmap.createScaledBitmap(photo, (int) (photoWidth * sacle), (int) (photoHeight * sacle), true);
        }else{
            bitmapbak=photo;
        }

        Drawable drawable = new BitmapDrawable(getResources(), bitmapbak);
        mZoomImageView.setImageDrawable(drawable);

        System.gc();
        // The order matters: the overlay, added second, draws above the image.
        this.addView(mZoomImageView, lp);
        this.addView(mClipImageView, lp);
        // 计算padding的px
		mHorizontalPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mHorizontalPadding,
				getResources().getDisplayMetrics());
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mClipImageView.setHorizontalPadding(mHorizontalPadding);
	}


	public void rotate() {
		mZoomImageView.rotate();
	}

	/**
	 * 设置横向padding
	 */
	public void setHorizontalPadding(int mHorizontalPadding)
	{
		this.mHorizontalPadding = mHorizontalPadding;
	}

	/**
	 * 裁切图片
	 */
	public Bitmap clip()
	{
		return mZoomImageView.clip();
	}

}
