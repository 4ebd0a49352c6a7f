/*
 * Decides, once the description text has been laid out, whether expand controls are needed.
 * SoftInfoView registers it on the description TextView, and on the first pre-draw it records the
 * line count on SoftInfoView, then either wires and shows the controls or hides them, and finally
 * unregisters itself.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

final class DescriptionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final ImageView expandButton;
    private final TextView textView;
    private final ExpandClickListener expandListener;
    private final ImageView moreButton;
    final SoftInfoView outer;

    DescriptionPreDrawListener(SoftInfoView softInfoView, TextView textView,
            ExpandClickListener expandListener, ImageView imageView, ImageView imageView1) {
        outer = softInfoView;
        this.textView = textView;
        this.expandListener = expandListener;
        expandButton = imageView;
        moreButton = imageView1;
    }

    @Override
    public final boolean onPreDraw() {
        // Read here rather than when the text is set, because the line count reflects the text
        // only after layout, and layout runs before the pre-draw callback.
        outer.descLineCount = textView.getLineCount();
        if (outer.descLineCount > 3) {
            textView.setOnClickListener(expandListener);
            expandButton.setOnClickListener(expandListener);
            expandButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
        } else {
            expandButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        }
        // Removing itself makes this a one-shot check, and returning true lets the pending frame
        // draw.
        textView.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
