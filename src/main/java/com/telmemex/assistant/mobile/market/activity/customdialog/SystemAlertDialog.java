/*
 * Pairs a Dialog subclass that has only a protected theme constructor with a Builder. The Builder
 * owns one AlertDialogBuilder and forwards every setter to it, returning itself so calls can be
 * chained. create and show return whatever the inner builder produces, so the dialog's real class
 * is decided there.
 */
package com.telmemex.assistant.mobile.market.activity.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 系统风格的提示对话框, 由CustomAlertDialog实现; Builder交由AlertDialogBuilder构建
 */
public class SystemAlertDialog extends Dialog {

	protected SystemAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 对话框构建者。AlertDialogBuilder的setTitle填写的是消息, setMessage填写的是标题,
	 * 这里按照各自的含义转交给它
	 */
	public static class Builder {
		/**
		 * Made once in the constructor, so all settings build up in this single builder until
		 * create or show is called.
		 */
		private final AlertDialogBuilder builder;

		public Builder(Context context) {
			builder = new AlertDialogBuilder(context);
		}

		public Builder(Context context, int theme) {
			builder = new AlertDialogBuilder(context, theme);
		}

		/**
		 * The routing crosses: setTitle calls the inner setMessage, and both setMessage overloads
		 * call the inner setTitle. Change both sides together or titles and messages will swap.
		 */
		public Builder setTitle(int titleId) {
			builder.setMessage(titleId);
			return this;
		}

		public Builder setMessage(int messageId) {
			builder.setTitle(messageId);
			return this;
		}

		/**
		 * CustomDialogBuilder.setMessageText reaches the inner builder through this overload.
		 */
		public Builder setMessage(String message) {
			builder.setTitle(message);
			return this;
		}

		public Builder setIcon(int iconId) {
			builder.setIcon(iconId);
			return this;
		}

		public Builder setView(View view) {
			builder.setView(view);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			builder.setCancelable(cancelable);
			return this;
		}

		/**
		 * The inner builder's method has a different name, setForceInverseBackground.
		 */
		public Builder setInverseBackgroundForced(boolean yes) {
			builder.setForceInverseBackground(yes);
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(textId, listener);
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(textId, listener);
			return this;
		}

		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			builder.setNeutralButton(textId, listener);
			return this;
		}

		public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
			builder.setSingleChoiceItems(itemsId, checkedItem, listener);
			return this;
		}

		public SystemAlertDialog create() {
			return builder.create();
		}

		public SystemAlertDialog show() {
			return builder.show();
		}
	}
}
