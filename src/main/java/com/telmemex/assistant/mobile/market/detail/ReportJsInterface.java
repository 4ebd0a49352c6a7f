/*
 * Bridge object that the report page calls to close its dialog. A true argument also shows a short
 * success toast on the detail activity, since a duration of 0 is Toast.LENGTH_SHORT.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.widget.Toast;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.customdialog.CustomAlertDialog;
import com.telmemex.assistant.mobile.market.web.JavaScriptIFC;

final class ReportJsInterface implements JavaScriptIFC {
	private final CustomAlertDialog dialog;
	final ReportClickListener outer;

	ReportJsInterface(ReportClickListener reportClickListener,
			CustomAlertDialog customAlertDialog) {
		outer = reportClickListener;
		dialog = customAlertDialog;
	}

	public final void closeReportWindow(boolean paramBoolean) {
		// The dialog is dismissed whether or not the report succeeded.
		dialog.dismiss();
		if (paramBoolean) {
			Toast.makeText(outer.outer.activity, R.string.market_detail_report_tip_success,
					0).show();
		}
	}
}
