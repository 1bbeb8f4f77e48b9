/*
 * Lets a learner rate and comment on a lesson, or shows an existing comment read-only, depending
 * on the "editable" extra. In edit mode the screen loads the trainer's tags by tid and shows them
 * as selectable chips, followed by a "+" chip (ltid -99) that opens YCFieldEditorActivity to add a
 * new tag. doSubmit then sends the score, text and selected tag names for leid, and returns the
 * rating with RESULT_OK. In read-only mode the screen uses the passed CommentModel, or fetches the
 * lesson and comment by leid. It then shows the rating, the text, the author row and the lesson's
 * tags whose userType is 1.
 */
package com.galsavio.yeedriving.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.manager.CommentManager;
import com.galsavio.yeedriving.manager.TrainerManager;
import com.galsavio.yeedriving.model.CommentModel;
import com.galsavio.yeedriving.model.LessonModel;
import com.galsavio.yeedriving.model.TagModel;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.TagCloudLinkView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Random;

/**
 * 课程评论的提交与查看
 */
public class CommentEditActivity extends BaseActivity implements View.OnClickListener,
        TagCloudLinkView.OnTagSelectListener {

	EditText etContent;
	TextView tvLimit, tvName, tvTime;
	LinearLayout llTagsLayout, llAvatarRow;
	ImageView ivAvatar;
	RatingBar rbScore;
	Button btnSubmit;
	TagCloudLinkView tcTags;
	/**
	 * 140 characters, enforced by the LengthFilter in initUI and shown as the counter's
	 * denominator.
	 */
	private final int LIMIT_INPUT = 140;

	TrainerManager trainerManager;
	CommentManager commentManager;

	int leid; // 在获取评论中用
	int tid; // 在获取教练信息中用 根据tid查询教练的标签
	boolean isEdited;

	TrainerModel trainerModel;
	LessonModel lessonModel;
	CommentModel commentModel;

	/**
	 * false makes doSubmit reject text that is empty or only whitespace.
	 */
	boolean canEmpty = false;
	int limit = LIMIT_INPUT;
	public final static int REQUEST_CODE_ADD_TAG = 99;

	/**
	 * ltid -99 marks the add-tag chip. onTagSelected, doSubmit and fillUI's ordering all rely on
	 * it, so real tags must not use that id.
	 */
	TagModel addTag = new TagModel(-99, "   +   ");
	boolean editable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_edit);

		trainerManager = new TrainerManager();
		Intent intent = getIntent();
		// leid defaults to -1 and tid to 0 when absent. Either the CommentModel or the LessonModel
		// extra may be null.
		leid = intent.getIntExtra("leid", -1);
		tid = intent.getIntExtra("tid", 0);
		editable = intent.getBooleanExtra("editable", true);
		commentModel = (CommentModel) intent.getSerializableExtra("CommentModel");
		lessonModel = (LessonModel) intent.getSerializableExtra("LessonModel");
		commentManager = new CommentManager();

		initTitlebar(getString(R.string.comment), true);
		initUI();
		initData();
	}

	private void initUI() {
		etContent = (EditText) findViewById(R.id.EditText_CommentEditActivity_text);
		// The filter truncates typed or pasted text at limit characters, so the counter never goes
		// past limit/limit.
		etContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit) });
		etContent.addTextChangedListener(new TextChageListener());
		etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// Returns true, and so consumes the event, only for a hardware Enter key event. IME
			// actions arrive with a null event and return false, so they keep their default
			// handling.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 屏蔽回车换行
				return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
			}
		});
		tvLimit = (TextView) findViewById(R.id.TextView_CommentEditActivity_limit);
		tvLimit.setText("0/" + limit);
		rbScore = (RatingBar) findViewById(R.id.RatingBar_CommentEditActivity_score);
		btnSubmit = (Button) findViewById(R.id.Button_CommentEditActivity_submit);
		btnSubmit.setOnClickListener(this);
		tcTags = (TagCloudLinkView) findViewById(R.id.TagCloudLinkView_CommentEditActivity_tags);
		tcTags.setOnTagSelectListener(this);
		llTagsLayout = (LinearLayout) findViewById(R.id.LinearLayout_CommentEditActivity_tagsLayout);
		llAvatarRow = (LinearLayout) findViewById(R.id.LinearLayout_CommentEditActivity_avatarRow);

		ivAvatar = (ImageView) findViewById(R.id.ImageView_CommentEditActivity_avatar);
		tvName = (TextView) findViewById(R.id.TextView_CommentEditActivity_name);
		tvTime = (TextView) findViewById(R.id.TextView_CommentEditActivity_time);

		// Read-only mode: the rating cannot be changed, the text is disabled, submit and counter
		// are hidden, and the author row is shown instead.
		if (!editable) { // 不可编辑 状态
			rbScore.setIsIndicator(true);
			etContent.setEnabled(false);

			btnSubmit.setVisibility(View.GONE);
			tvLimit.setVisibility(View.GONE);
			llAvatarRow.setVisibility(View.VISIBLE);
		} else { // 可编辑状态
			if (addTag == null) {
				addTag = new TagModel(-99, "  +  ");
			}
			// The "+" chip is the only chip at this point. fillUI moves it to the end once the
			// trainer's tags arrive.
			tcTags.add(addTag);
			tcTags.drawTags();// 编辑状态下 初始化显示的一个添加标签按钮的
		}
	}

	private void initData() {
		if (!editable) {

			// With no comment passed in, the lesson and its comment are fetched by leid and read
			// from CommentManager's static fields.
			if (commentModel == null) {
				progressShow(null, true);
				commentManager.getOneLessonByLessonId(leid, new ViewCallBack() {

					@Override
					public void onSuccess() {
						progressHide();
						lessonModel = CommentManager.getOneLesson;
						commentModel = CommentManager.getOneComment;
						fillUI();
					}

					@Override
					public void onFailure(String errorMsg) {
						progressHide();
						makeToast(errorMsg);
					}
				});
			} else {
				fillUI();
			}
		} else if (editable) {
			// Clearing first makes fillUI return early in edit mode until this request succeeds.
			// On failure only a toast is shown, and the "+" chip stays alone.
			trainerModel = null; // 先清空
			trainerManager.requestOneTrainerInfo(tid, new ViewCallBack() {

				@Override
				public void onSuccess() {
					trainerModel = TrainerManager.trainerModelForQuery; // 将获取到的数据在这里进行接受
					fillUI();
				}

				@Override
				public void onFailure(String errorMsg) {
					makeToast(errorMsg);
				}
			});
		}
	}

	private void fillUI() {
		if (!editable && commentModel != null) {
			rbScore.setRating(commentModel.getRating());
			etContent.setText(commentModel.getContent());

			String avatarUrl = commentModel.getAvatar();
			if (YCTool.isStringNull(avatarUrl)) {
				avatarUrl = "drawable://" + R.drawable.default_avatar_jpg;
			} else {
				avatarUrl = YCTool.getImageThumbUrl(avatarUrl);
			}
			ImageLoader.getInstance().displayImage(avatarUrl, ivAvatar);
			tvName.setText(commentModel.getName());
			tvTime.setText(commentModel.getCreateTime());
			if (lessonModel != null) {
				ArrayList<TagModel> tags = lessonModel.getTags();
				if (tags != null && tags.size() > 0) {
					for (TagModel element : tags) {
						int userType = element.getUserType();
						// Only tags with userType 1 are shown. If the lesson has tags but none of
						// that type, the tag area stays visible with no chips.
						if (userType == 1) {
							tcTags.add(element);
						}
					}
					tcTags.drawTags();
				} else {
					llTagsLayout.setVisibility(View.GONE);
				}
			}
		}

		if (editable) {
			if (trainerModel == null) {
				return;
			}

			// 将教练的标签全部加进去
			ArrayList<TagModel> tags = trainerModel.getTags();
			if (tags != null && tags.size() > 0) {
				for (TagModel element : tags) {
					tcTags.add(element);
				}
				tcTags.drawTags();
			}

			// Example: initUI left [+], and trainer tags A and B give [+, A, B]. Removing index 0
			// and re-adding gives [A, B, +]. With no trainer tags, [+] becomes [] and then [+]
			// again.
			if (tcTags.getTags().size() >= 1) { // 将加号标签做特殊处理 先删除后进行更新
				tcTags.remove(0); // 删除
			}
			if (addTag == null) {
				addTag = new TagModel(-99, "  +  ");
			}
			tcTags.add(addTag);
		}

		// Redraws in both modes, including after the "+" chip is re-appended.
		tcTags.drawTags();
	}

	@Override
	public void onClick(View v) {
		if (v == btnSubmit) {
			doSubmit();
		}
	}

	private void doSubmit() {

		String commentText = etContent.getText().toString();
		// The trimmed check catches whitespace-only text; the first check tests the raw string.
		if (!canEmpty && (YCTool.isStringNull(commentText) || YCTool.isStringNull(commentText.trim()))) {
			makeToast(getString(R.string.please_input));
			return;
		}
		float score = rbScore.getRating();

		ArrayList<String> tags = new ArrayList<String>();
		for (TagModel element : tcTags.getTags()) {
			// The selected chips are sent; "+" is never one.
			if (element.getLtid() != -99 && element.isSelected()) {
				tags.add(element.getTagName());
			}
		}

		progressShow(getString(R.string.doing) + getString(R.string.comment), false);
		CommentManager.learnerDoSubmitComment(leid, score, commentText, tags, new ViewCallBack() {

			@Override
			public void onSuccess() {
				progressHide();
				makeToast(getString(R.string.comment) + getString(R.string.success));

				Intent result = new Intent();
				// The rating is read from the bar again on success and returned under "rating" as
				// a float.
				result.putExtra("rating", rbScore.getRating());
				setResult(Activity.RESULT_OK, result);
				finish();
			}

			@Override
			public void onFailure(String errorMsg) {
				progressHide();
				makeToast(errorMsg);
			}
		});
	}

	private class TextChageListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// The filter caps the length, so the shown count stays between 0 and limit.
			int len = s.toString().length();
			tvLimit.setText(len + "/" + limit);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			isEdited = true;
		}

	}

	@Override
	public void onTagSelected(TagModel tagModel, int position) {
		if (editable) { // 可编辑状态
			// The "+" chip opens the text editor for a new tag of at most 10 characters that may
			// not be empty. The result comes back in onActivityResult.
			if (tagModel.getLtid() == -99) { // 添加新标签
				Intent intent = new Intent(this, YCFieldEditorActivity.class);
				intent.putExtra("title", getString(R.string.add_tag));
				intent.putExtra("limit", 10);
				intent.putExtra("canEmpty", false);
				intent.putExtra("text", "");
				intent.putExtra("requestCode", REQUEST_CODE_ADD_TAG);
				startActivityForResult(intent, REQUEST_CODE_ADD_TAG);
			} else { // 选择标签
				// Any other chip toggles its selection, and doSubmit sends only selected chips.
				boolean isSelected = tagModel.isSelected();
				tagModel.setSelected(!isSelected);
				tcTags.drawTags();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// The request is matched by the requestCode extra echoed back by the editor, not by
			// the requestCode parameter.
			if (data.getIntExtra("requestCode", 0) == REQUEST_CODE_ADD_TAG) {
				String text = data.getStringExtra("text");
				// The new tag gets a random id from a time-seeded Random. doSubmit sends only tag
				// names, so the id serves only to set it apart from the "+" chip's -99.
				int id = new Random(System.currentTimeMillis()).nextInt();

				TagModel tm = new TagModel(id, text);
				tm.setSelected(true);
				// Removes the last chip, which is the "+" chip kept at the end. Example: [A, B, +]
				// becomes [A, B, New, +], with New already selected so it will be submitted.
				tcTags.remove(tcTags.getTags().size() - 1);
				tcTags.add(tm);
				if (addTag == null) {
					addTag = new TagModel(-99, "  +  ");
				}
				tcTags.add(addTag);
				tcTags.drawTags();
			}
		}
	}

}
