/*
 * Collects dialog settings into one AlertParams through chained setters, each returning the
 * builder. create() builds a CustomAlertDialog on the params' themed context, copies the params
 * into the dialog's controller, and then applies cancel and key handling. show() does the same and
 * also displays the dialog. Text setters resolve resource ids at call time through the themed
 * context. Because the params live on after create(), settings changed later reach only dialogs
 * built afterwards.
 */
package com.telmemex.assistant.mobile.market.activity.customdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.telmemex.assistant.mobile.market.R;

public final class AlertDialogBuilder
{
    private final AlertParams params;
    private int theme;

    public AlertDialogBuilder(Context context)
    {
        this(context, CustomAlertDialog.getThemeResId());
    }

    public AlertDialogBuilder(Context context, int themeResId)
    {
        // The themed context wraps the caller's context with CustomAlertDialog's style, and every
        // string resource below is resolved through it.
        this.params = new AlertParams(new ContextThemeWrapper(context, CustomAlertDialog.getThemeResId()));
        this.theme = themeResId;
    }

    public final CustomAlertDialog create()
    {
        Context context = this.params.context;
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        // Params must reach the controller before the dialog is shown, because
        // CustomAlertDialog.onCreate builds its views from the controller.
        this.params.apply(dialog.alertController);
        dialog.setCancelable(this.params.cancelable);
        // Touch-outside cancelling is switched on only when cancelable is true; otherwise it is
        // left as the dialog had it.
        if (this.params.cancelable)
            dialog.setCanceledOnTouchOutside(true);
        // This is called even when cancelListener is null, which clears any listener set on the
        // dialog before.
        dialog.setOnCancelListener(this.params.cancelListener);
        if (this.params.keyListener != null)
            dialog.setOnKeyListener(this.params.keyListener);
        return dialog;
    }

    public final AlertDialogBuilder setMessage(int messageID)
    {
        // The resolved text is stored in the title field of params, not the message field.
        this.params.title = this.params.context.getText(messageID);
        return this;
    }

    // The item list always comes from market_large_tips_item; itemsId is not used.
    public final AlertDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener)
    {
        this.params.items = this.params.context.getResources().getTextArray(R.array.market_large_tips_item);
        this.params.itemClickListener = listener;
        this.params.checkedItem = checkedItem;
        // checkedItem is stored as given, with no range check against the item array.
        this.params.isSingleChoice = true;
        return this;
    }

   public final AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener)
   {
       // A later call replaces both the text and the listener.
       this.params.buttonPositiveText = this.params.context.getText(textId);
       this.params.buttonPositiveListener = listener;


         return this;

   }

    public final AlertDialogBuilder setView(View view)
    {
        this.params.view = view;

         // Each call resets viewSpacingSpecified to false, whatever an earlier call left there.
         this.params.viewSpacingSpecified = false;


        return this;
    }

    public final AlertDialogBuilder setTitle(CharSequence text)
    {
        // The text goes into params.message; setTitle(int) below fills the same field.
        this.params.message = text;
        return this;
    }

    public final AlertDialogBuilder setCancelable(boolean isCancelable)
    {
        this.params.cancelable = isCancelable;
        return this;
    }

    public final CustomAlertDialog show()
    {
        // Each call creates and shows a new dialog from the current params.
        CustomAlertDialog dialog = create();
        dialog.show();
        return dialog;
    }

    public final AlertDialogBuilder setTitle(int titleId)
    {
        this.params.message = this.params.context.getText(titleId);
        return this;
    }

    public final AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener)
    {
        this.params.buttonNegativeText = this.params.context.getText(textId);
        this.params.buttonNegativeListener = listener;
        return this;
    }

    public final AlertDialogBuilder setForceInverseBackground(boolean yes)
    {
        this.params.forceInverseBackground = true;
        return this;
    }

    public final AlertDialogBuilder setIcon(int iconId)
    {
        // Stored as a raw resource id and not resolved here.
        this.params.iconId = iconId;
        return this;
    }

    public final AlertDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener)
    {
        this.params.buttonNeutralText = this.params.context.getText(textId);
        this.params.buttonNeutralListener = listener;
        return this;
    }
}
