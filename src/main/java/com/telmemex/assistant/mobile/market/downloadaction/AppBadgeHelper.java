/*
 * Chooses a badge drawable for an ImageView from a comma-separated list of integer type codes, or
 * hides the view. Only the first entry decides which badge is shown, while hasOfficialBadge scans
 * every entry. For "4,32768" both setters show the exclusive badge and hasOfficialBadge is true.
 * For "32768,4" setBadgeFromTypes shows the official badge, but the hiding variant hides the view.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.view.View;
import android.widget.ImageView;

import com.telmemex.assistant.mobile.market.R;

public final class AppBadgeHelper {
  private static final int OFFICIAL_TYPE = 32768;

  /**
   * The view is made visible first, so the default branch must set it back to GONE for any code
   * that has no drawable.
   */
  private static void setBadgeForType(ImageView badge, int type) {
    badge.setVisibility(View.VISIBLE);
    switch (type) {
      case 0x02:
        badge.setBackgroundResource(R.drawable.market_ic_app_first);
        break;
      case 0x04:
        badge.setBackgroundResource(R.drawable.market_ic_app_exclusive);
        break;
      case 0x08:
        badge.setBackgroundResource(R.drawable.market_ic_app_recommend);
        break;
      case 0x10:
        badge.setBackgroundResource(R.drawable.market_ic_app_contributing);
        break;
      case 0x20:
        badge.setBackgroundResource(R.drawable.market_ic_app_freshnew);
        break;
      case OFFICIAL_TYPE:
        badge.setBackgroundResource(R.drawable.market_ic_app_offical);
        break;
      default:
        badge.setVisibility(View.GONE);
    }
  }

  public static void setBadgeFromTypes(ImageView badge, String types) {
    int type = firstBadgeType(types);
    if (type == 0) {
      badge.setVisibility(View.GONE);
    } else {
      setBadgeForType(badge, type);
    }
  }

  /**
   * Entries are trimmed before parsing, so " 32768" matches. An entry that is not an integer
   * throws NumberFormatException out of this method.
   */
  public static boolean hasOfficialBadge(String types) {
    if ((types == null) || (types.length() == 0)) {
      return false;
    } else {
      String[] typeArray = types.split(",");

      for (String typeStr : typeArray) {
        int type = Integer.valueOf(typeStr.trim()).intValue();

        if (OFFICIAL_TYPE == type) {
          return true;
        }
      }

      return false;
    }
  }

  /**
   * Returns 0 for null or empty input, which both callers treat as "no badge". Entries after the
   * first are never parsed.
   */
  private static int firstBadgeType(String types) {
    if ((types == null) || (types.length() == 0)) {
      return 0;
    } else {
      String[] typeArray = types.split(",");

      return Integer.valueOf(typeArray[0].trim()).intValue();
    }
  }

  public static void setBadgeFromTypesHidingOfficial(ImageView badge, String types) {
    int type = firstBadgeType(types);

    if ((type == 0) || (type == OFFICIAL_TYPE)) {
      badge.setVisibility(View.GONE);
    } else {
      setBadgeForType(badge, type);
    }
  }
}
