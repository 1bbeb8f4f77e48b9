/*
 * Shows the tuition price for the learner's licence type and lets the learner either pay online or
 * see offline contact details, switched by a two-tab bar. On start the price is loaded from system
 * parameters, and a valid referral code can then replace it with a price from the referral check.
 * Paying first asks the learner manager for a charge, then hands that charge to an in-app payment
 * activity. The result that activity returns decides between a success dialog that closes this
 * screen and an error dialog with the pay button enabled again.
 */
package com.galsavio.yeedriving.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.YeedrivingApplication;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.common.SpTool;
import com.galsavio.yeedriving.manager.LearnerManager;
import com.galsavio.yeedriving.manager.page.IndexPageManager;
import com.galsavio.yeedriving.manager.page.YeePaymentPageManager;
import com.galsavio.yeedriving.model.LearnerModel;
import com.galsavio.yeedriving.model.SystemPramModel;
import com.galsavio.yeedriving.utils.YCTool;
import com.galsavio.yeedriving.utils.connection.callback.ViewCallBack;
import com.galsavio.yeedriving.widget.YCDialog;
import com.galsavio.yeedriving.widget.YCTabBar;

public class YeedrivingPaymentActivity extends BaseActivity implements View.OnClickListener, YCTabBar.YCTabBarCallback {
	/**
	 * Request code passed to startActivityForResult in doCharge2; onActivityResult only handles
	 * results carrying this code.
	 */
	private final int REQUEST_CODE_PAYMENT = 97;
	YeePaymentPageManager pageManager;
	LearnerManager learnerManager;
	TextView tvPrice, tvPaymentNotice;
	YCTabBar tabbar;
	LinearLayout llDescription, llPayLogo;
	Button btnDail, btnPay;
	/**
	 * Amount sent with the charge request; it stays 0 until system parameters load, and doCharge
	 * refuses to charge while it is 0.
	 */
	int price;
	YCDialog errorDialog, successDialog;
	EditText etReferralCode;
	Button btnReferralCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);

		this.pageManager = new YeePaymentPageManager();
		this.learnerManager = new LearnerManager();

		initTitlebar(getString(R.string.payment_title), true);
		// initUI must run before initData, because initData disables btnPay and its callback
		// writes to tvPrice.
		initUI();
		initData();
	}

	private void initUI() {
		tvPrice = (TextView) findViewById(R.id.TextView_YeedrivingPaymentActivity_price);

		tabbar = (YCTabBar) findViewById(R.id.YCTabBar_YeedrivingPaymentActivity_tabbar);
		tabbar.addTabItemNoIcon(getString(R.string.payment_online));
		tabbar.addTabItemNoIcon(getString(R.string.payment_offline));
		tabbar.setYCTabBarCallback(this);

		llDescription = (LinearLayout) findViewById(R.id.LinearLayout_YeedrivingPaymentActivity_description);

		btnPay = (Button) findViewById(R.id.Button_YeedrivingPaymentActivity_pay);
		btnPay.setOnClickListener(this);

		btnDail = (Button) findViewById(R.id.Button_YeedrivingPaymentActivity_dail);
		String number = SpTool.getServiceNumber();
		btnDail.setText(String.format(getString(R.string.dail), number));
		btnDail.setOnClickListener(this);

		tvPaymentNotice = (TextView) findViewById(R.id.TextView_YeedrivingPaymentActivity_PaymentNotice);
		tvPaymentNotice.setText(String.format(getString(R.string.payment_notice), SpTool.getContact(), SpTool.getServiceNumber()));

		llPayLogo = (LinearLayout) findViewById(R.id.LinearLayout_YeedrivingPaymentActivity_payLogo);

		etReferralCode = (EditText) findViewById(R.id.EditText_YeedrivingPaymentActivity_referralCode);
		// A referral code already stored on the user is prefilled so it can be submitted without
		// retyping; when YCTool.isStringNull reports it missing, the field is left as it is.
		String tempReferralCode = YeedrivingApplication.userModel.getReferralCode();
		if (!YCTool.isStringNull(tempReferralCode)) {
			etReferralCode.setText(tempReferralCode);
		}

		btnReferralCode = (Button) findViewById(R.id.Button_YeedrivingPaymentActivity_referralCode);
		// Making the button focusable in touch mode lets checkReferralCode pull focus off the text
		// field with requestFocus.
		btnReferralCode.setFocusable(true);
		btnReferralCode.setFocusableInTouchMode(true);
		btnReferralCode.setOnClickListener(this);
	}

	private void initData() {
		// Pay stays disabled until the system parameters arrive; on failure only a toast is shown
		// and the button remains disabled.
		btnPay.setEnabled(false);
		makeToast("正在刷新学费数据");
		IndexPageManager manager = new IndexPageManager();
		manager.getSystemParam(new ViewCallBack() {

			@Override
			public void onSuccess() {
				btnPay.setEnabled(true);
				// Both the price and its display text read the freshly loaded parameter list, so
				// they are set inside onSuccess.
				price = getPrice();
				tvPrice.setText(getPriceString());
			}

			@Override
			public void onFailure(String errorMsg) {
				makeToast(errorMsg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == btnDail) {
			YeedrivingApplication.makeACall(YeedrivingPaymentActivity.this);
		} else if (v == btnPay) {
			// Disabled before charging so a second tap cannot submit twice; onActivityResult
			// enables it again on cancel or failure.
			btnPay.setEnabled(false);
			doCharge();
		} else if (v == btnReferralCode) {
			checkReferralCode();
		}
	}

	private void checkReferralCode() {
		btnReferralCode.requestFocus();

		String referralCodeString = etReferralCode.getText().toString();
		if (YCTool.isStringNull(referralCodeString)) {
			makeToast("请输入推荐码，价格有惊喜的哦！");
		} else if (referralCodeString.length() != 11) {
			makeToast("请输入正确的推荐码");
		} else {
			makeToast("正在获取优惠，请稍等，马上就好了！");
			pageManager.checkReferralCode(referralCodeString, new ViewCallBack() {

				@Override
				public void onSuccess() {
					makeToast("恭喜陛下！优惠更新成功！");
					// A successful check overrides the parameter-based price, so a later pay tap
					// charges the referral price shown here.
					price = pageManager.salesmanModelForQuery.getPrice();
					tvPrice.setText(pageManager.salesmanModelForQuery.getPriceString());
				}

				@Override
				public void onFailure(String errorMsg) {
					makeToast(errorMsg);
				}
			});
		}
	}

	private void doCharge() {
		if (price == 0) {
			makeToast("获取价格数据失败，请稍候重试");
		} else {
			makeToast(getString(R.string.doing) + getString(R.string.submit) + "...");
			// On success the manager has stored the charge string in the static
			// LearnerManager.charge field, which is read straight away and handed to doCharge2.
			learnerManager.doCharge(price, new ViewCallBack() {

				@Override
				public void onSuccess() {
					String charge = LearnerManager.charge;
					doCharge2(charge);
				}

				@Override
				public void onFailure(String errorMsg) {
					makeToast(errorMsg);
				}
			});
		}
	}

	private void doCharge2(String charge) {
		Intent intent = new Intent();
		String packageName = getPackageName();
		// The payment screen is addressed by class name under this app's own package, so package
		// a.b resolves to a.b.wxapi.WXPayEntryActivity, and it receives the charge string as an
		// extra.
		ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
		intent.setComponent(componentName);
		intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
		startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for the payment request is inspected; its pay_result extra selects
		// success, cancel, or, for any other value, the error dialog.
		if (requestCode == REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK) {
			String result = data.getExtras().getString("pay_result");
			if (result.equals("success")) {
				showSuccessDialog();
			} else if (result.equals("cancel")) {
				btnPay.setEnabled(true);
			} else {
				btnPay.setEnabled(true);
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg");
				// The error dialog is created once and shows each error's own message.
				showErrorDialog(errorMsg + "\n" + extraMsg);
			}
		}
	}

	@Override
	public void selectedYCTabBarIndex(int index) {
		// Index 0 is the first tab added in initUI (online payment) and shows the pay button and
		// logos; any other index shows the offline description and the dial button.
		if (index == 0) {
			llDescription.setVisibility(View.GONE);

			btnDail.setVisibility(View.GONE);

			btnPay.setVisibility(View.VISIBLE);
			llPayLogo.setVisibility(View.VISIBLE);
		} else {
			llDescription.setVisibility(View.VISIBLE);

			btnDail.setVisibility(View.VISIBLE);

			btnPay.setVisibility(View.GONE);
			llPayLogo.setVisibility(View.GONE);
		}
	}

	private void showSuccessDialog() {
		// Built once and reused on later successes; its button closes this activity before
		// dismissing the dialog.
		if (successDialog == null) {
			successDialog = new YCDialog(YeedrivingPaymentActivity.this);
			successDialog.setMessage("学费支付请求提交成功，请稍候再刷新支付状态。在此期间请不要重复支付。", "朕知道了");
			successDialog.setSingleButton(YCDialog.SINGLE_BUTTON_RIGHT);
			successDialog.setRightButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					YeedrivingPaymentActivity.this.finish();
					successDialog.dismiss();
				}
			});
		}
		successDialog.show();
	}

	private void showErrorDialog(String msg) {
		if (errorDialog == null) {
			errorDialog = new YCDialog(YeedrivingPaymentActivity.this);
			errorDialog.setSingleButton(YCDialog.SINGLE_BUTTON_LEFT);
		}
		errorDialog.setMessage(msg, null);
		errorDialog.show();
	}

	private String getPriceString() {
		Integer licenceType = YeedrivingApplication.learnerModel.getLicenceType();
		// A C2 licence reads price_all_c2; any other type, or no type, falls back to price_all_c1,
		// the same rule getPrice uses.
		String priceKey = licenceType != null ? (licenceType == LearnerModel.LICENCE_TYPE_C2 ? "price_all_c2" : "price_all_c1") : "price_all_c1";

		String price = "加载中";
		for (SystemPramModel item : YeedrivingApplication.systemPramModelList) {
			if (item.getParamName().equals(priceKey)) {
				price = item.getParamValue();
				// The last two characters are dropped for display, so a stored value of 380000
				// shows as ￥3800, while getPrice returns 380000 for the charge.
				price = price.substring(0, price.length() - 2);
				break;
			}
		}
		return "￥" + price;
	}

	private int getPrice() {
		Integer licenceType = YeedrivingApplication.learnerModel.getLicenceType();
		String priceKey = licenceType != null ? (licenceType == LearnerModel.LICENCE_TYPE_C2 ? "price_all_c2" : "price_all_c1") : "price_all_c1";

		// Returns 0 when no parameter matches the key, which doCharge treats as price data not yet
		// available.
		int price = 0;
		for (SystemPramModel item : YeedrivingApplication.systemPramModelList) {
			if (item.getParamName().equals(priceKey)) {
				price = Integer.parseInt(item.getParamValue());
				break;
			}
		}
		return price;
	}
}
