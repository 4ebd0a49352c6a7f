/*
 * Builds the content of an alert dialog's window and routes its button clicks. Setters, called
 * from AlertParams.apply, store the title, icon, message, buttons, list and custom view in fields.
 * setupViews then loads the market_holo_alert_dialog layout into the window and fills, shows or
 * hides each panel from that stored state, so the setters must come first. Only setTitle,
 * setMessage and the setIcon methods also update views that already exist. All buttons share one
 * ButtonClickListener, which sends the clicked button's stored Message to the DialogButtonHandler
 * made in the constructor.
 */
package com.telmemex.assistant.mobile.market.activity.customdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;

public final class SystemAlertController {
  /**
   * Set by AlertParams.apply; setupViews attaches it only when listView is also set.
   */
  ListAdapter adapter;
  Button negativeButton;
  /**
   * Set by setButton and may be null. ButtonClickListener matches the clicked view against the
   * three button fields to pick one of these messages.
   */
  Message negativeButtonMessage;
  Button neutralButton;
  Message neutralButtonMessage;
  Button positiveButton;
  Message positiveButtonMessage;
  ListView listView;
  /**
   * Target for button messages and the dismiss message; it is built around the same
   * DialogInterface.
   */
  Handler handler;
  final DialogInterface dialogInterface;
  private final Window window;
  private View customTitleView;
  private CharSequence title;
  private CharSequence message;
  private View customView;
  private int viewSpacingLeft;
  private int viewSpacingTop;
  private int viewSpacingRight;
  private int viewSpacingBottom;
  private boolean viewSpacingSpecified = false;
  private CharSequence buttonPositiveText;
  private CharSequence buttonNegativeText;
  private CharSequence buttonNeutralText;
  private ScrollView scrollView;
  /**
   * -1 means unset, 0 hides the icon, and a positive value is a drawable resource id.
   */
  private int iconId = -1;
  private Drawable icon;
  private ImageView iconView;
  private TextView titleView;
  private TextView messageView;
  private boolean forceInverseBackground;
  /**
   * -1 means no row is preselected.
   */
  int selectedPosition = -1;

  /**
   * One listener serves all three buttons and tells them apart by view identity.
   */
  View.OnClickListener buttonHandler = new ButtonClickListener(this);
  private final Context context;

  public SystemAlertController(Context context, DialogInterface dialogInterface, Window window) {
    this.context = context;
    this.dialogInterface = dialogInterface;
    this.window = window;
    this.handler = new DialogButtonHandler(dialogInterface);
  }

  /**
   * This is used when exactly one button is visible.
   */
  private static void centerButton(Button button) {
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    // The cast requires the button's parent in the inflated layout to be a LinearLayout.
    layoutParams.weight = 0.5F;
    button.setLayoutParams(layoutParams);
  }

  /**
   * Depth-first search that walks each group's children from last to first and returns true as
   * soon as any view reports it is a text editor.
   */
  private static boolean hasTextEditor(View view) {
    if (view.onCheckIsTextEditor()) {
      return true;
    }

    if ((view instanceof ViewGroup)) {
      ViewGroup viewGroup = (ViewGroup) view;
      for (int i = -1 + viewGroup.getChildCount(); i >= 0; i--)
        if (hasTextEditor(viewGroup.getChildAt(i)))
          return true;
      return false;
    }
    return false;
  }

  public final void setupViews() {
    // requestFeature must come before setContentView below, because Android rejects feature
    // requests once content has been added.
    this.window.requestFeature(Window.FEATURE_NO_TITLE);
    if ((this.customView == null) || (!hasTextEditor(this.customView))) {
      // FLAG_ALT_FOCUSABLE_IM stops a dialog with no editable field from interacting with the soft
      // keyboard. A custom view that contains a text editor skips this, so typing still works.
      this.window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
          WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    this.window.setContentView(R.layout.market_holo_alert_dialog);

    LinearLayout contentPanel = (LinearLayout) this.window.findViewById(R.id.market_contentPanel);

    this.scrollView = ((ScrollView) this.window.findViewById(R.id.market_scrollView));
    // The scroll view does not take focus itself; handleKeyDown and handleKeyUp feed it key events
    // directly.
    this.scrollView.setFocusable(false);

    this.messageView = ((TextView) this.window.findViewById(R.id.market_message));

    if (this.messageView != null) {
      if (this.message != null) {
        this.messageView.setText(this.message);
      } else {
        // With no message, the message view is dropped. A list then replaces the whole scroll
        // panel and fills the content panel; without a list, the content panel is hidden.
        this.messageView.setVisibility(View.GONE);
        this.scrollView.removeView(this.messageView);

        if (this.listView != null) {
          View scrollPanel = this.window.findViewById(R.id.market_scrollView);
          contentPanel.removeView(scrollPanel);

          contentPanel.addView(this.listView, new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        } else {
          contentPanel.setVisibility(View.GONE);
        }
      }

    }

    // bit 1: positive, bit 2: negative, bit 4: neutral
    int whichButtons;

    this.positiveButton = ((Button) this.window.findViewById(R.id.market_button1));
    this.positiveButton.setOnClickListener(this.buttonHandler);

    // isEmpty treats null and an empty string alike, so the button is hidden in both cases, though
    // it still gets the click listener.
    if (TextUtils.isEmpty(this.buttonPositiveText)) {
      this.positiveButton.setVisibility(View.GONE);
      whichButtons = 0;
    } else {
      this.positiveButton.setText(this.buttonPositiveText);
      this.positiveButton.setVisibility(View.VISIBLE);
      whichButtons = 1;
    }

    this.negativeButton = ((Button) this.window.findViewById(R.id.market_button2));
    this.negativeButton.setOnClickListener(this.buttonHandler);

    if (TextUtils.isEmpty(this.buttonNegativeText)) {
      this.negativeButton.setVisibility(View.GONE);
    } else {
      this.negativeButton.setText(this.buttonNegativeText);
      this.negativeButton.setVisibility(View.VISIBLE);
      whichButtons |= 2;
    }

    this.neutralButton = ((Button) this.window.findViewById(R.id.market_button3));
    this.neutralButton.setOnClickListener(this.buttonHandler);

    if (TextUtils.isEmpty(this.buttonNeutralText)) {
      this.neutralButton.setVisibility(View.GONE);
    } else {
      this.neutralButton.setText(this.buttonNeutralText);
      this.neutralButton.setVisibility(View.VISIBLE);
      whichButtons |= 4;
    }

    // Centering applies only when exactly one bit is set. For example, positive plus neutral gives
    // 1 | 4 = 5, so no button is centered.
    if (whichButtons == 1) {
      centerButton(this.positiveButton);
    } else if (whichButtons == 2) {
      centerButton(this.negativeButton);
    } else if (whichButtons == 4) {
      centerButton(this.neutralButton);
    }

    boolean hasButtons;
    if (whichButtons != 0) {
      hasButtons = true;
    } else {
      hasButtons = false;
    }

    FrameLayout customPanel = null;
    LinearLayout topPanel = (LinearLayout) this.window.findViewById(R.id.market_topPanel);
    boolean hasTitle;
    if (this.customTitleView != null) {
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      topPanel.addView(this.customTitleView, layoutParams);
      this.window.findViewById(R.id.market_title_template).setVisibility(View.GONE);
      hasTitle = true;
    } else {
      boolean hasTitleText = !TextUtils.isEmpty(this.title);
      this.iconView = ((ImageView) this.window.findViewById(R.id.market_icon));
      if (hasTitleText) {
        this.titleView = ((TextView) this.window.findViewById(R.id.market_alertTitle));
        this.titleView.setText(this.title);

        // Icon precedence is a positive resource id, then a drawable, then iconId 0, which hides
        // the icon and gives the title the icon's padding. With iconId -1 and no drawable, the
        // icon view stays as the layout defines it.
        if (this.iconId > 0) {
          this.iconView.setImageResource(this.iconId);
        } else if (this.icon != null) {
          this.iconView.setImageDrawable(this.icon);
        } else if (this.iconId == 0) {
          this.titleView.setPadding(this.iconView.getPaddingLeft(),
              this.iconView.getPaddingTop(),
              this.iconView.getPaddingRight(),
              this.iconView.getPaddingBottom());
          this.iconView.setVisibility(View.GONE);
        }
        hasTitle = true;
      } else {
        // Without a custom title or title text, both the title template and the icon are hidden.
        this.window.findViewById(R.id.market_title_template).setVisibility(View.GONE);
        this.iconView.setVisibility(View.GONE);
        hasTitle = false;
      }
    }
    View buttonPanel = this.window.findViewById(R.id.market_buttonPanel);

    if (hasButtons == false) {
      buttonPanel.setVisibility(View.GONE);
    }

    if (this.customView != null) {
      customPanel = (FrameLayout) this.window.findViewById(R.id.market_customPanel);
      FrameLayout customFrame = (FrameLayout) this.window.findViewById(R.id.market_custom);
      customFrame.addView(this.customView, new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

      if (this.viewSpacingSpecified) {
        customFrame.setPadding(this.viewSpacingLeft,
            this.viewSpacingTop,
            this.viewSpacingRight,
            this.viewSpacingBottom);
      }

      // When a list is also present, the custom panel's weight is set to 0 so it takes no weighted
      // share of the spare height.
      if (this.listView != null)
        ((LinearLayout.LayoutParams) customPanel
            .getLayoutParams()).weight = 0.0F;
    } else {
      this.window.findViewById(R.id.market_customPanel).setVisibility(View.GONE);
    }

    // The divider appears only when a title sits above a message or a custom view.
    if (hasTitle
        && ((this.message != null) || (this.customView != null))) {
      this.window.findViewById(R.id.market_titleDivider).setVisibility(View.VISIBLE);
    }

    if ((this.listView != null) && (this.adapter != null)) {
      this.listView.setAdapter(this.adapter);
      // For example, selectedPosition 2 checks row 2 and scrolls it into view; the default of -1
      // leaves the selection alone.
      if (this.selectedPosition >= 0) {
        this.listView.setItemChecked(this.selectedPosition, true);
        this.listView.setSelection(this.selectedPosition);
      }
    }
  }

  /**
   * Stores the id and, once setupViews has run, applies it at once. A positive id sets the image,
   * 0 hides the icon view, and a negative id changes nothing on screen.
   */
  public final void setIcon(int iconId) {
    this.iconId = iconId;

    if (this.iconView != null)
      if (iconId > 0)
        this.iconView.setImageResource(this.iconId);
      else if (iconId == 0)
        this.iconView.setVisibility(View.GONE);
  }

  /**
   * A non-null listener is wrapped in a handler message whose what is the button constant and
   * whose obj is the listener; otherwise the given message is used as is. Any value other than the
   * three DialogInterface button constants throws IllegalArgumentException before anything is
   * stored.
   */
  public final void setButton(int which,
      CharSequence text,
      DialogInterface.OnClickListener listener, Message message) {
    Message buttonMessage = null;

    if (listener != null)
      buttonMessage = this.handler.obtainMessage(which,
          listener);
    else {
      buttonMessage = message;
    }

    switch (which) {
      case DialogInterface.BUTTON_NEUTRAL:
        this.buttonNeutralText = text;
        this.neutralButtonMessage = buttonMessage;
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        this.buttonNegativeText = text;
        this.negativeButtonMessage = buttonMessage;
        break;
      case DialogInterface.BUTTON_POSITIVE:
        this.buttonPositiveText = text;
        this.positiveButtonMessage = buttonMessage;
        break;
      default:
        throw new IllegalArgumentException("Button does not exist");
    }
  }

  /**
   * A null drawable is stored but leaves the current icon view unchanged.
   */
  public final void setIcon(Drawable icon) {
    this.icon = icon;
    if ((this.iconView != null) && (this.icon != null))
      this.iconView.setImageDrawable(icon);
  }

  /**
   * Read only by setupViews, so it must be set before that call.
   */
  public final void setCustomTitle(View view) {
    this.customTitleView = view;
  }

  public final void setView(View view, int viewSpacingLeft, int viewSpacingTop,
      int viewSpacingRight, int viewSpacingBottom) {
    // Stores the custom view together with padding that setupViews applies to the custom frame.
    this.customView = view;
    this.viewSpacingSpecified = true;
    this.viewSpacingLeft = viewSpacingLeft;
    this.viewSpacingTop = viewSpacingTop;
    this.viewSpacingRight = viewSpacingRight;
    this.viewSpacingBottom = viewSpacingBottom;
  }

  public final void setTitle(CharSequence title) {
    this.title = title;
    if (this.titleView != null)
      this.titleView.setText(title);
  }

  public final void setForceInverseBackground(boolean forceInverseBackground) {
    this.forceInverseBackground = forceInverseBackground;
  }

  /**
   * Forwards the key to the scroll view so keys can scroll a long message. Returns false before
   * setupViews has created the scroll view.
   */
  public final boolean handleKeyDown(KeyEvent event) {
    return (this.scrollView != null)
        && (this.scrollView.executeKeyEvent(event));
  }

  /**
   * Clears the spacing flag so padding from an earlier setView call is not applied.
   */
  public final void setEmbeddedView(View view) {
    this.customView = view;
    this.viewSpacingSpecified = false;
  }

  public final void setMessage(CharSequence message) {
    this.message = message;
    if (this.messageView != null)
      this.messageView.setText(message);
  }

  /**
   * Same forwarding as handleKeyDown, for key releases.
   */
  public final boolean handleKeyUp(KeyEvent event) {
    return (this.scrollView != null)
        && (this.scrollView.executeKeyEvent(event));
  }

  /**
   * ListView that AlertParams inflates for dialog lists. recycleEnabled carries the value of
   * AlertParams.recycleOnMeasure.
   */
  public static class RecycleListView extends ListView {
    boolean recycleEnabled = true;

    public RecycleListView(Context context) {
      super(context);
    }

    public RecycleListView(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public RecycleListView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
    }
  }
}
