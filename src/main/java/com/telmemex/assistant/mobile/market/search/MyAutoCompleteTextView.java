/*
 * Auto-complete field whose drop-down display is wrapped in a catch-all: any exception from
 * showing the popup is printed instead of reaching the caller, and the drop-down is simply not
 * shown.
 */
package com.telmemex.assistant.mobile.market.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class MyAutoCompleteTextView extends AutoCompleteTextView {

    public MyAutoCompleteTextView(Context context) {
        super(context);
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void showDropDown() {
        try {
            super.showDropDown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
