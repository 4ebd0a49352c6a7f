/*
 * Lays out the downloaded hot keywords as clickable tags, wrapping them into rows of horizontal
 * LinearLayouts inside the activity's hotLayout. Each row fills until the summed estimated tag
 * widths pass the screen width. A tapped tag runs a search through TagClickListener.
 */
package com.telmemex.assistant.mobile.market.search;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.util.install.DensityUtil;

import java.util.List;

final class HotKeywordsCallback implements WordListListener {
    HotKeywordsCallback(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    final SearchActivity activity;

    @Override
    public final void onResult(List result) {
        // The result is stored even when null; a null result lays out nothing and does not switch
        // the view.
        activity.hotKeywords = result;
        if (activity.hotKeywords != null) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

            LinearLayout tmpLayout = null;
            float left = 0;
            // Estimates each tag's extra width as two 7dp margins plus two 10dp horizontal
            // paddings, added to the measured text width.
            int padding = (2 * DensityUtil.dpToPx(7) + 2 * DensityUtil.dpToPx(10));
            for (String keyword : (List<String>) activity.hotKeywords) {
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                int dpToPx = DensityUtil.dpToPx(7);
                int paddingYDp = DensityUtil.dpToPx(10);
                p.leftMargin = dpToPx;
                p.rightMargin = dpToPx;
                p.topMargin = dpToPx;
                p.bottomMargin = dpToPx;
                TextView hotKeyWordTextView = new TextView(activity);
                hotKeyWordTextView.setText(keyword);
                hotKeyWordTextView.setLayoutParams(p);
                hotKeyWordTextView.setGravity(Gravity.CENTER_VERTICAL);
                hotKeyWordTextView.setPadding(paddingYDp, dpToPx, paddingYDp, dpToPx);
                hotKeyWordTextView.setFocusableInTouchMode(false);
                hotKeyWordTextView.setGravity(Gravity.CENTER);
                hotKeyWordTextView.setBackgroundResource(R.color.market_android_blue);
                hotKeyWordTextView.setTextSize(16);
                hotKeyWordTextView.setTextColor(Color.WHITE);
                // Trace with dpToPx(7)=14 and dpToPx(10)=20, so padding 68, a 720px screen and
                // text widths 200, 300, 250: widths 268 and 368 sum to 636 and share a row, then
                // 318 brings the total to 954, past 720, so the third tag starts a new row with
                // left reset to 318.
                float itemWidth = padding + hotKeyWordTextView.getPaint().measureText(keyword);
                left += itemWidth;
                // 超出屏幕宽度时换行
                if (tmpLayout == null || left > screenWidth) {
                    tmpLayout = new LinearLayout(activity);
                    tmpLayout.setLayoutParams(layoutParams);
                    tmpLayout.setGravity(Gravity.CENTER_VERTICAL);
                    activity.hotLayout.addView(tmpLayout);
                    left = itemWidth;
                }
                tmpLayout.addView(hotKeyWordTextView);
                hotKeyWordTextView.setOnClickListener(new TagClickListener(activity,
                        hotKeyWordTextView));
            }
            // Shows the hot-keyword panel unless hotShown is set.
            if (!activity.hotShown) {
                activity.switchView(0);
            }
        }
    }
}
