/*
 * Shows the about screen: a title made of the app label and the current version name, plus a
 * download button that is visible only while a given package is not installed. Clicking the button
 * records an analytics event, shows a waiting indicator and then starts the download request.
 */
package com.telmemex.assistant.mobile.market.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.business.PandaspaceDownloadBusiness;
import com.telmemex.assistant.mobile.market.common.ActionBar;
import com.telmemex.assistant.mobile.market.data.SystemVal;
import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;
import com.telmemex.assistant.mobile.market.widget.WaitingView;

/**
 * 关于应用商店界面
 * 
 */
public class AboutActivity extends NdAnalyticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_about_viewer);
		ActionBar.initTitle(this, R.string.market_more_about);
		initView();
		// Reports event 7010114 once per creation, after the views are built.
		submitEvent(this, 7010114);
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.market_title);
		// The trailing space separates label and version, so a version name of 2.1 gives the label
		// followed by " 2.1".
		String str = getString(R.string.market_label) + " ";
		str += SystemVal.versionName;
		title.setText(str);

		Button download = (Button) findViewById(R.id.market_download);
		// The check runs only from onCreate, so the button's visibility is not refreshed if the
		// package is installed while this screen stays open.
		boolean isInstall = ResourseApplyUtil.hasInstalled(AboutActivity.this,
				"com.belnevio.android.pandaspace");
		if (!isInstall)
			download.setVisibility(Button.VISIBLE);
		else
			download.setVisibility(Button.GONE);
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitEvent(AboutActivity.this, 7010115);
				// The indicator is shown before the request starts, so feedback appears at once.
				WaitingView.showProgress(AboutActivity.this);
				PandaspaceDownloadBusiness.request(AboutActivity.this);
			}

		});
	}
}
