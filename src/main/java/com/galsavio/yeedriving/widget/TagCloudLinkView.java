package com.galsavio.yeedriving.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.model.TagModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A cloud of tags laid out left to right, wrapping onto new rows. Tags are collected with add and
 * remove and shown by drawTags. A tap on a tag reports it to the OnTagSelectListener; a selected
 * tag is drawn red, an unselected one gray. With isDeletable each tag gets a delete mark that
 * removes it.
 *
 * XML attributes (R.styleable.TagCloudLinkView): tagLayoutColor (background of an unselected tag,
 * instead of the gray one), tagTextColor, tagTextSize, isDeletable, deletableTextColor,
 * deletableTextSize.
 */
public class TagCloudLinkView extends ViewGroup {

	/** Reports a tap on a tag and the tag's position in getTags(). */
	public interface OnTagSelectListener {
		void onTagSelected(TagModel tagModel, int position);
	}

	private final LayoutInflater mInflater;
	private final ArrayList<TagModel> mTags = new ArrayList<TagModel>();
	private OnTagSelectListener mSelectListener;

	private boolean mHasTagLayoutColor;
	private int mTagLayoutColor;
	private int mTagTextColor;
	private float mTagTextSize;
	private boolean mIsDeletable;
	private int mDeletableTextColor;
	private float mDeletableTextSize;
	/** Space between two tags, across and down. */
	private final int mSpacing;

	public TagCloudLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		float density = getResources().getDisplayMetrics().density;
		mSpacing = (int) (6 * density + 0.5f);

		float defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagCloudLinkView, 0, 0);
		mHasTagLayoutColor = a.hasValue(R.styleable.TagCloudLinkView_tagLayoutColor);
		mTagLayoutColor = a.getColor(R.styleable.TagCloudLinkView_tagLayoutColor, Color.LTGRAY);
		mTagTextColor = a.getColor(R.styleable.TagCloudLinkView_tagTextColor, Color.DKGRAY);
		mTagTextSize = a.getDimension(R.styleable.TagCloudLinkView_tagTextSize, defaultTextSize);
		mIsDeletable = a.getBoolean(R.styleable.TagCloudLinkView_isDeletable, false);
		mDeletableTextColor = a.getColor(R.styleable.TagCloudLinkView_deletableTextColor, Color.DKGRAY);
		mDeletableTextSize = a.getDimension(R.styleable.TagCloudLinkView_deletableTextSize, defaultTextSize);
		a.recycle();
	}

	public void setOnTagSelectListener(OnTagSelectListener listener) {
		mSelectListener = listener;
	}

	/** Adds a tag at the end; it shows after the next drawTags. */
	public void add(TagModel tag) {
		mTags.add(tag);
	}

	/** Removes the tag at this position; the views change after the next drawTags. */
	public void remove(int position) {
		mTags.remove(position);
	}

	/** The tags in their order, the list itself (not a copy). */
	public List<TagModel> getTags() {
		return mTags;
	}

	/** Rebuilds one tag view per tag, showing each tag's name and selected state. */
	public void drawTags() {
		removeAllViews();
		for (int i = 0; i < mTags.size(); i++) {
			final TagModel tag = mTags.get(i);
			final int position = i;
			View tagView = mInflater.inflate(R.layout.tag, this, false);

			TextView tvTag = (TextView) tagView.findViewById(R.id.tag_txt);
			tvTag.setText(tag.getTagName());
			tvTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTagTextSize);
			if (tag.isSelected()) {
				tagView.setBackgroundResource(R.drawable.bg_tag_red);
				tvTag.setTextColor(Color.WHITE);
			} else {
				if (mHasTagLayoutColor) {
					tagView.setBackgroundColor(mTagLayoutColor);
				} else {
					tagView.setBackgroundResource(R.drawable.bg_tag_gray);
				}
				tvTag.setTextColor(mTagTextColor);
			}
			tagView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSelectListener != null) {
						mSelectListener.onTagSelected(tag, position);
					}
				}
			});

			TextView tvDelete = (TextView) tagView.findViewById(R.id.delete_txt);
			if (mIsDeletable) {
				tvDelete.setVisibility(View.VISIBLE);
				tvDelete.setTextColor(mDeletableTextColor);
				tvDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDeletableTextSize);
				tvDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mTags.remove(tag);
						drawTags();
					}
				});
			} else {
				tvDelete.setVisibility(View.GONE);
			}
			addView(tagView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit all tags go on one row.
		int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingRight();

		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + childWidth > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			x += childWidth;
			widest = Math.max(widest, x);
			x += mSpacing;
			rowHeight = Math.max(rowHeight, childHeight);
		}
		int width = widest + getPaddingRight();
		int height = y + rowHeight + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + childWidth > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + childWidth, y + childHeight);
			x += childWidth + mSpacing;
			rowHeight = Math.max(rowHeight, childHeight);
		}
	}
}
