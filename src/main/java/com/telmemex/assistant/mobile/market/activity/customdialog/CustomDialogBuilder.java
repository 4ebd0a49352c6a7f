/*
 * Every setter here calls the matching SystemAlertDialog.Builder method, which hands the value to
 * the AlertDialogBuilder that the base builder owns. create and show are inherited and return
 * SystemAlertDialog. setIcon and setSingleChoiceItems are not overridden, so a chain that calls
 * them gets back the base Builder type, and the two extra names are no longer reachable in that
 * chain.
 */
package com.telmemex.assistant.mobile.market.activity.customdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * SystemAlertDialog.Builder under this version's names: setMessageText is setMessage(String),
 * setRadioCheckBox is setInverseBackgroundForced. The setters answer this type so that chains
 * can go on with the two names.
 */
public class CustomDialogBuilder extends SystemAlertDialog.Builder {

	public CustomDialogBuilder(Context context) {
		super(context);
	}

	/**
	 * The string goes to the base setMessage(String), which passes it to the inner builder's
	 * setTitle(String).
	 */
	public CustomDialogBuilder setMessageText(String message) {
		setMessage(message);
		return this;
	}

	/**
	 * The base method forwards this to the inner builder's setForceInverseBackground.
	 */
	public CustomDialogBuilder setRadioCheckBox(boolean yes) {
		setInverseBackgroundForced(yes);
		return this;
	}

	@Override
	public CustomDialogBuilder setTitle(int titleId) {
		super.setTitle(titleId);
		return this;
	}

	@Override
	public CustomDialogBuilder setMessage(int messageId) {
		super.setMessage(messageId);
		return this;
	}

	@Override
	public CustomDialogBuilder setView(View view) {
		super.setView(view);
		return this;
	}

	@Override
	public CustomDialogBuilder setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
		return this;
	}

	@Override
	public CustomDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		super.setPositiveButton(textId, listener);
		return this;
	}

	@Override
	public CustomDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		super.setNegativeButton(textId, listener);
		return this;
	}

	@Override
	public CustomDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
		super.setNeutralButton(textId, listener);
		return this;
	}
}
