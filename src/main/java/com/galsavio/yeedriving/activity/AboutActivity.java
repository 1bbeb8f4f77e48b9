package com.galsavio.yeedriving.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.base.BaseActivity;

/**
 * About page: the app's version and copyright line.
 */
public class AboutActivity extends BaseActivity {

	TextView tvCopyright;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitlebar(getString(R.string.about), true);

		initUI();
	}

	private void initUI() {
		tvCopyright = (TextView) findViewById(R.id.TextView_AboutActivity_copyright);
		tvCopyright.setText(getString(R.string.version, getVersionName()) + "\n" + getString(R.string.copyright));
	}

	/**
	 * The version name from the manifest; an empty string if the package can't be read.
	 */
	private String getVersionName() {
		try {
			// Flag 0 asks for no extra package details, since only versionName is read.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
