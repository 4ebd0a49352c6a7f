/*
 * Process-wide wait dialog kept in one static instance. showProgress creates and shows it only
 * when none is showing and the context is an Activity, and cancelProgress or hideProgress dismiss
 * it and drop the reference. The public isCancel flag turns false after a successful show and true
 * on cancelProgress.
 */
package com.telmemex.assistant.mobile.market.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.telmemex.assistant.mobile.market.R;

public class WaitingView extends Dialog{

	private static WaitingView mDailog = null; 
	private static String tag=WaitingView.class.getSimpleName();
	public static boolean isCancel=true;
	public WaitingView(Context context) {
		super(context,R.style.market_DialogThemeActivity);
		Window w = getWindow();
		// Window features must be requested before content is set, and content is set later in
		// onCreate.
		w.requestFeature(Window.FEATURE_NO_TITLE);
		w.setBackgroundDrawableResource(android.R.color.transparent);
		w.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Touches pass through the dialog to the window below it.
		w.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		w.addFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);
		w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.market_wait_dialog);
	}



	@Override
	public void show() {
		
		if(!isShowing()){
			
			WindowManager.LayoutParams l = this.getWindow().getAttributes();
	        l.gravity = Gravity.CENTER;
	        l.width = LayoutParams.WRAP_CONTENT;
	        l.height = LayoutParams.WRAP_CONTENT;
	        
	        try {
				super.show();
				// Reached only if super.show did not throw; a failure is swallowed and leaves
				// isCancel as it was.
				isCancel = false;
			} catch (Exception e) {}
		}
		
	}

	public static void showProgress(Context ctx) {

		if (!WaitingView.isShow()) {
			if(ctx instanceof Activity){
				
				mDailog = new WaitingView(ctx);
				mDailog.show();
			}
			
			
		}
	}

	public static boolean isShow() {
		return mDailog == null ? false : mDailog.isShowing();
	}

	public static void cancelProgress() {
		isCancel = true;
		hideProgress();
	}

	public static void hideProgress() {
		if (isShow()){
			try {
				mDailog.dismiss();
			} catch (Exception e) {}
			// Cleared even if dismiss threw, so the next showProgress builds a fresh dialog.
			mDailog = null;
		}
	}

	
}
