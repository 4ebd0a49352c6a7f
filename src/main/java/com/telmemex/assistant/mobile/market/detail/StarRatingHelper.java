/*
 * Draws a five-star rating row into a layout, clearing any earlier stars first.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmemex.assistant.mobile.market.R;

public final class StarRatingHelper
{
  /**
   * Adds five unchosen stars, then switches the first `stars` to chosen. For example, 3 gives
   * three chosen and two empty stars, and 0 or a negative value leaves all five empty. Values
   * above 5 fail, because getChildAt beyond the fifth child returns null.
   */
  public static void fillStars(LinearLayout layout, int stars, Context context)
  {
    layout.removeAllViews();
    int i = 0;
    while (i < 5)
    {
      ImageView starView = new ImageView(context);
      starView.setBackgroundResource(R.drawable.market_star_unchoose);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.LEFT;
      starView.setLayoutParams(params);
      layout.addView(starView);
      i += 1;
    }
    int j = 0;
    while (j < stars)
    {
      layout.getChildAt(j).setBackgroundResource(R.drawable.market_star_choose);
      j += 1;
    }
  }
}
