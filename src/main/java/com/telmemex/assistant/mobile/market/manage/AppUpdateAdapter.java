/*
 * Backs the software-update list: each MyAppBean in appList becomes one of three rows chosen by
 * its flags. These are a divider counting the ignored rows below it, an update row with an upgrade
 * progress button and ignore controls, or an ignored row whose button cancels the ignore.
 * selectedPackageName holds the detailUrl of the single expanded row and is toggled by
 * ItemClickListener2. Events 4 and 5 from EventCenter are throttled in onEvent and turned into
 * delayed messages for RefreshHandler2, which passes a refresh on to callbackHandler. setListView
 * must be called before rows are drawn, since getView reads the list's id.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.bean.AppEntry;
import com.telmemex.assistant.mobile.market.bean.IgnoreRecord;
import com.telmemex.assistant.mobile.market.bean.MyAppBean;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.common.ButtonStateHelper;
import com.telmemex.assistant.mobile.market.config.Event;
import com.telmemex.assistant.mobile.market.config.EventCenter;
import com.telmemex.assistant.mobile.market.config.EventListener;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.database.IgnoreDao;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;
import com.telmemex.assistant.mobile.market.downloadaction.InstalledAppUpdater;
import com.telmemex.assistant.mobile.market.image.ImageLoader;
import com.telmemex.assistant.mobile.market.util.Logger;
import com.telmemex.assistant.mobile.market.util.StringUtils;
import com.telmemex.assistant.mobile.market.util.install.ApkInstallHelper;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshListView;

import java.util.List;

public final class AppUpdateAdapter extends BaseAdapter implements EventListener {
    /**
     * Raw list of MyAppBean rows; getView and the click listeners cast each element, so any other
     * element type fails with ClassCastException.
     */
    protected List appList = null;
    ListView listView;
    /**
     * May be null; RefreshHandler2 checks it before forwarding a refresh.
     */
    Handler callbackHandler;
    /**
     * detailUrl of the expanded row, or the empty string when none is expanded; it is compared
     * with equals, so it must never be null.
     */
    String selectedPackageName = "";
    Context context;
    private PackageManager packageManager = null;
    private LayoutInflater inflater;
    /**
     * Time of the last accepted event, shared by types 4 and 5, so an event of one type also
     * suppresses a close event of the other type.
     */
    private long lastEventTime = 0;

    public AppUpdateAdapter(Activity activity, Handler callbackHandler, List appList) {
        this.context = activity;
        this.callbackHandler = callbackHandler;
        this.appList = appList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        packageManager = context.getPackageManager();
        // handler is a field initializer, so it already exists when these registrations run and an
        // early event can post to it.
        EventCenter.addListener(5, this);
        EventCenter.addListener(4, this);
    }

    public final List getAppList() {
        return appList;
    }

    @Override
    public final void onEvent(int eventType, Event event) {
        Logger.debug("NewSoftUpdate", "eventType=" + eventType);
        // Bursts of events are coalesced into a single delayed refresh
        if (eventType == 5) {
            long now = System.currentTimeMillis();
            // The window is half of MarketConfig.msPerSecond, and events inside it are dropped,
            // not queued. With a 500 ms window and events at 0, 200 and 600 ms, 0 is accepted, 200
            // is dropped (200 is not above 500) and 600 is accepted.
            if (now - lastEventTime > MarketConfig.msPerSecond * 0.5) {
                lastEventTime = now;
                // RefreshHandler2 ignores message 0, so a type-5 event only moves the throttle
                // window forward and never reaches callbackHandler.
                handler.sendEmptyMessageDelayed(0, (int) (MarketConfig.msPerSecond * 0.5));
            }
        } else if (eventType == 4) {
            long now = System.currentTimeMillis();
            if (now - lastEventTime > MarketConfig.msPerSecond * 0.5) {
                lastEventTime = now;
                // RefreshHandler2 turns message 1 into a refresh message on callbackHandler once
                // the delay has passed.
                handler.sendEmptyMessageDelayed(1, (int) (MarketConfig.msPerSecond * 0.5));
            }
        }
    }

    /**
     * Declared below onEvent but, like every field initializer, assigned before the constructor
     * body runs.
     */
    Handler handler = new RefreshHandler2(this);

    public final void setListView(ListView listView) {
        this.listView = listView;
        // A PullToRefreshListView is given the adapter through its own setAdapter, with pulling
        // turned off.
        if (this.listView instanceof PullToRefreshListView) {
            ((PullToRefreshListView) this.listView).setAdapter(this);
            ((PullToRefreshListView) this.listView).setPullEnable(false);
        } else {
            this.listView.setAdapter(this);
        }
        // Row taps toggle which row is expanded and then redraw the list.
        this.listView.setOnItemClickListener(new ItemClickListener2(this));
    }

    @Override
    public final int getCount() {
        return appList.size();
    }

    @Override
    public final Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    private String buildVersionText(MyAppBean bean) {
        String versionText;
        // When the installed version name equals the new one, the id is appended so the label
        // differs from the other one. For example, versionName "2.1", cateName "2.1" and id 45
        // give "2.1(45)". The result is truncated with a limit of 12 before it is put into the
        // formatted string.
        if ((bean.versionName != null) && (bean.versionName.equals(bean.cateName))) {
            versionText = StringUtils.truncate(bean.versionName + "(" + bean.id + ")", 12);
        } else {
            versionText = StringUtils.truncate(bean.versionName, 12);
        }
        return context.getString(R.string.market_soft_version_info, versionText);
    }

    private String buildVersionLabel(MyAppBean bean) {
        // Mirrors buildVersionText's test: on a name match, the score is appended. For example,
        // "2.1" with score 46 gives "2.1(46)"; otherwise cateName is shown as it is.
        return (bean.versionName != null) && (bean.versionName.equals(bean.cateName))
                ? bean.cateName + "(" + bean.score + ")"
                : bean.cateName;
    }

    private void loadIcon(MyAppBean bean, ImageView imageView) {
        ImageLoader loader;
        // The ImageLoader lives in the view's tag, so a recycled row reuses its loader instead of
        // building a new one.
        if (imageView.getTag() != null) {
            loader = (ImageLoader) imageView.getTag();
        } else {
            loader = new ImageLoader(context, imageView, R.drawable.market_icon_default);
            AppIconLoader iconLoadingThread = new AppIconLoader(bean.detailUrl, bean);
            loader.load(context, iconLoadingThread);
            imageView.setTag(loader);
        }
        // The placeholder is set again before each load, so a recycled view starts from the
        // default icon while this bean's icon loads.
        loader.setDefaultImage(Integer.valueOf(R.drawable.market_icon_default));
        AppIconLoader iconLoadingThread = new AppIconLoader(bean.detailUrl, bean);
        loader.load(context, iconLoadingThread);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MyAppBean bean = (MyAppBean) appList.get(position);

        // checked marks the divider row, selected marks an ignored app, and any other row is a
        // pending update.
        if (bean.checked) {
            TextView textView;
            // getViewTypeCount is not overridden, so a recycled view may come from any of the
            // three branches. The tag's type decides whether it can be reused or a fresh layout
            // must be inflated.
            if ((convertView != null) && (convertView.getTag() instanceof TextView)) {
                textView = (TextView) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.market_update_listview_dividedline, null);
                textView = (TextView) convertView.findViewById(R.id.market_ingored_text);
                convertView.setTag(textView);
            }
            // Counts the rows after the divider. With 6 rows and the divider at position 2, it
            // shows 6 - 1 - 2 = 3.
            textView.setText(context.getString(R.string.market_soft_update_ignore_num, String.valueOf(appList.size() - 1 - position)));
        } else if (!bean.selected) {
            GuessViewHolder holder;

            if ((convertView != null) && (convertView.getTag() instanceof GuessViewHolder)) {
                holder = (GuessViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.market_soft_uninstall_view_item_update, null);
                holder = new GuessViewHolder(this);
                holder.appName = (TextView) convertView.findViewById(R.id.market_app_name);
                holder.appSize = (TextView) convertView.findViewById(R.id.market_app_size);
                holder.appIcon = (ImageView) convertView.findViewById(R.id.market_img_app_icon);
                holder.oldVersion = (TextView) convertView.findViewById(R.id.market_old_app_version);
                holder.newVersion = (TextView) convertView.findViewById(R.id.market_new_app_version);
                holder.updateTime = (TextView) convertView.findViewById(R.id.market_update_time);
                holder.actionButton = (ProgressButton) convertView.findViewById(R.id.market_app_btn);
                holder.moreIcon = (ImageView) convertView.findViewById(R.id.market_update_more);
                holder.ignoreButton = (Button) convertView.findViewById(R.id.market_ignore);
                holder.foreverIgnoreButton = (Button) convertView.findViewById(R.id.market_foreverignore);
                holder.updateDetail = (TextView) convertView.findViewById(R.id.market_update_detail);
                holder.updateEmpty = (TextView) convertView.findViewById(R.id.market_update_null);
                holder.updateLayout = convertView.findViewById(R.id.market_updateLayout);
                holder.detailButton = (Button) convertView.findViewById(R.id.market_detail);
                holder.uninstallButton = (Button) convertView.findViewById(R.id.market_uninstall);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.market_layout);
                convertView.setTag(holder);
            }
            // Focusable buttons inside a row would take the touch, and the ListView's item click
            // would then not fire.
            holder.actionButton.setFocusable(false);
            holder.ignoreButton.setFocusable(false);
            holder.foreverIgnoreButton.setFocusable(false);
            ProgressButton actionButton = holder.actionButton;
            // Clears whatever progress state a recycled button still shows from its previous row.
            actionButton.resetButton();
            actionButton.setText(R.string.market_common_smart_upgrade);

            // The download helpers work on AppDetail, so the bean's fields are copied into a fresh
            // one for each bind.
            AppDetail info = new AppDetail();
            info.versionCode = bean.versionCode;
            info.detailPage = bean.detailUrl;
            info.title = bean.title;
            info.cateName = bean.cateName;
            info.packageName = bean.packageName;
            info.actType = bean.actType;
            info.identifier = bean.identifier;
            info.score = String.valueOf(bean.score);

            // The button is tagged with the package name of the row it now shows.
            actionButton.setTag(info.packageName);
            holder.oldVersion.setText(buildVersionText(bean));
            holder.newVersion.setText(buildVersionLabel(bean));
            holder.updateTime.setText(bean.description);
            // author holds HTML update notes; if it is null or blank, the empty-notes text is
            // shown instead.
            if (bean.author == null || bean.author.trim().equals("")) {
                holder.updateDetail.setSingleLine(true);
                holder.updateDetail.setVisibility(View.GONE);
                holder.updateEmpty.setVisibility(View.VISIBLE);
            } else {
                holder.updateDetail.setVisibility(View.VISIBLE);
                holder.updateDetail.setSingleLine(true);
                holder.updateEmpty.setVisibility(View.GONE);
                holder.updateDetail.setText(Html.fromHtml(bean.author));
            }
            // In the expanded row, the notes drop ellipsizing and the single-line limit so they
            // show in full.
            if (selectedPackageName.equals(bean.detailUrl)) {
                holder.updateLayout.setVisibility(View.VISIBLE);
                holder.moreIcon.setBackgroundResource(R.drawable.market_update_up);
                holder.updateDetail.setEllipsize(null);
                holder.updateDetail.setSingleLine(false);
                int state = DownloadButtonHelper.computeButtonState(context, info);
                Button deleteButton = holder.ignoreButton;
                // The ignore button is disabled while this app is installing or uninstalling.
                setButtonEnabled(deleteButton, state);
            } else {
                holder.updateLayout.setVisibility(View.GONE);
                holder.moreIcon.setBackgroundResource(R.drawable.market_update_down);
                holder.updateDetail.setSingleLine(true);
            }
            Button deleteButton = holder.ignoreButton;
            DownloadButtonHelper.refreshButton(context, info, actionButton);
            // The listener gets the ignore button so it can re-enable or disable it after a tap
            // changes the download state.
            actionButton.setOnClickListener(new ActionClickListener(this, bean, info, actionButton, deleteButton));
            loadIcon(bean, holder.appIcon);
            holder.appSize.setText(bean.downloadUrl);
            if (InstalledAppUpdater.getUpdateMap().containsKey(bean.detailUrl)) {
                AppEntry oldEntry = (AppEntry) InstalledAppUpdater.getUpdateMap().get(bean.detailUrl);
                // If an old size is known and is not "0", the text becomes "new  old": the first
                // part is struck through, and the colour span covers the second space and the old
                // size.
                if (!TextUtils.isEmpty(oldEntry.oldSize) && !oldEntry.oldSize.equals("0")) {
                    String desiredText = bean.downloadUrl + "  " + oldEntry.oldSize;
                    SpannableStringBuilder colorText = new SpannableStringBuilder(desiredText);
                    StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                    // For "12M" and "20M", the text "12M  20M" has a strikethrough over 0 to 3 and
                    // colour over 4 to 8.
                    colorText.setSpan(strikethroughSpan, 0, bean.downloadUrl.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(AppStateBusiness.SMART_UPGRADE_COLOR);
                    colorText.setSpan(colorSpan, bean.downloadUrl.length() + 1, desiredText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.appSize.setText(colorText);
                }

            }
            holder.appName.setText(bean.title);
            // In the list with id market_scroll_tab_1, both ignore buttons are hidden with
            // INVISIBLE, which keeps their layout space, and their listeners are removed.
            if (listView.getId() == R.id.market_scroll_tab_1) {
                holder.ignoreButton.setVisibility(View.INVISIBLE);
                holder.foreverIgnoreButton.setVisibility(View.INVISIBLE);
                holder.ignoreButton.setOnClickListener(null);
                holder.foreverIgnoreButton.setOnClickListener(null);
            } else {
                holder.ignoreButton.setVisibility(View.VISIBLE);
                holder.foreverIgnoreButton.setVisibility(View.VISIBLE);
                holder.ignoreButton.setOnClickListener(new ManageAppClickListener(this, bean));
                holder.foreverIgnoreButton.setOnClickListener(new ToggleAppClickListener(this, bean));

            }
            holder.detailButton.setOnClickListener(new RefreshClickListener(this, bean));
            Button uninstallButton;
            // An entry in ApkInstallHelper's map for this detailUrl shows the button as
            // uninstalling and disables it.
            if (ApkInstallHelper.getAppMap().containsKey(bean.detailUrl)) {
                uninstallButton = holder.uninstallButton;
                setUninstallingState(uninstallButton, true);
            } else {
                uninstallButton = holder.uninstallButton;
                setUninstallingState(uninstallButton, false);
            }
            uninstallButton = holder.uninstallButton;
            uninstallButton.setOnClickListener(new DownloadClickListener(this, bean, uninstallButton));
            // Runs last, after refreshButton and the listener are set, to bind the progress button
            // to this app's download state.
            ButtonStateHelper.bindProgressButton(context, (ProgressButton) actionButton, info);
        } else {
            // Ignored-app row: the same layout, without the ignore buttons and without an
            // AppDetail for download tracking.
            ViewHolder holder;
            if ((convertView != null) && (convertView.getTag() instanceof ViewHolder)) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.market_soft_uninstall_view_item_update, null);
                holder = new ViewHolder(this);
                holder.appName = (TextView) convertView.findViewById(R.id.market_app_name);
                holder.appSize = (TextView) convertView.findViewById(R.id.market_app_size);
                holder.appIcon = (ImageView) convertView.findViewById(R.id.market_img_app_icon);
                holder.oldVersion = (TextView) convertView.findViewById(R.id.market_old_app_version);
                holder.newVersion = (TextView) convertView.findViewById(R.id.market_new_app_version);
                holder.actionButton = (ProgressButton) convertView.findViewById(R.id.market_app_btn);
                holder.updateDetail = (TextView) convertView.findViewById(R.id.market_update_detail);
                holder.updateEmpty = (TextView) convertView.findViewById(R.id.market_update_null);
                holder.detailButton = (Button) convertView.findViewById(R.id.market_detail);
                holder.uninstallButton = (Button) convertView.findViewById(R.id.market_uninstall);
                holder.updateLayout = convertView.findViewById(R.id.market_updateLayout);
                holder.moreIcon = (ImageView) convertView.findViewById(R.id.market_update_more);
                holder.updateTime = (TextView) convertView.findViewById(R.id.market_update_time);
                convertView.setTag(holder);
            }
            ProgressButton openButton = holder.actionButton;
            openButton.resetButton();
            // The action button here cancels the ignore and does not start a download.
            holder.actionButton.setText(R.string.market_soft_update_ignore_cancel);
            openButton.setTag(bean.packageName);
            holder.oldVersion.setText(buildVersionText(bean));
            holder.newVersion.setText(buildVersionLabel(bean));
            holder.updateTime.setText(bean.description);
            if (bean.author == null || bean.author.trim().equals("")) {
                holder.updateDetail.setSingleLine(true);
                holder.updateDetail.setVisibility(View.GONE);
                holder.updateEmpty.setVisibility(View.VISIBLE);
            } else {
                holder.updateDetail.setVisibility(View.VISIBLE);
                holder.updateDetail.setSingleLine(true);
                holder.updateEmpty.setVisibility(View.GONE);
                holder.updateDetail.setText(Html.fromHtml(bean.author));
            }
            // Unlike an update row, expanding here leaves the notes single-line and ellipsized.
            if (selectedPackageName.equals(bean.detailUrl)) {
                holder.updateLayout.setVisibility(View.VISIBLE);
                holder.moreIcon.setBackgroundResource(R.drawable.market_update_up);
            } else {
                holder.updateLayout.setVisibility(View.GONE);
                holder.moreIcon.setBackgroundResource(R.drawable.market_update_down);
            }
            openButton.setOnClickListener(new OpenAppClickListener(this, bean));
            loadIcon(bean, holder.appIcon);
            // Ignored rows take their size text from bean.size, while update rows use
            // bean.downloadUrl; the span offsets follow the same rule as above.
            holder.appSize.setText(bean.size);

            if (InstalledAppUpdater.getUpdateMap().containsKey(bean.detailUrl)) {
                AppEntry oldEntry = (AppEntry) InstalledAppUpdater.getUpdateMap().get(bean.detailUrl);
                if (!TextUtils.isEmpty(oldEntry.oldSize) && !oldEntry.oldSize.equals("0")) {
                    String desiredText = bean.size + "  " + oldEntry.oldSize;
                    SpannableStringBuilder colorText = new SpannableStringBuilder(desiredText);
                    StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                    colorText.setSpan(strikethroughSpan, 0, bean.size.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(AppStateBusiness.SMART_UPGRADE_COLOR);
                    colorText.setSpan(colorSpan, bean.size.length() + 1, desiredText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.appSize.setText(colorText);
                }

            }
            holder.appName.setText(bean.title);
            holder.detailButton.setOnClickListener(new UpdateRefreshClickListener(this, bean));
            Button uninstallButton;
            if (ApkInstallHelper.getAppMap().containsKey(bean.detailUrl)) {
                uninstallButton = holder.uninstallButton;
                setUninstallingState(uninstallButton, true);
            } else {
                uninstallButton = holder.uninstallButton;
                setUninstallingState(uninstallButton, false);
            }
            uninstallButton = holder.uninstallButton;
            // The uninstall button is wired the same way as in update rows, but with
            // InstallClickListener.
            uninstallButton.setOnClickListener(new InstallClickListener(this, bean, uninstallButton));
        }
        return convertView;
    }

    /**
     * Does nothing for a null button. The button is disabled in the three in-progress states and
     * enabled in any other state.
     */
    static void setButtonEnabled(Button deleteButton, int state) {
        if (deleteButton != null) {
            if ((state == AppBean.BUTTON_INSTALLING) || (state == AppBean.BUTTON_INSTALL_ING) || (state == AppBean.BUTTON_UNSTALL_ING)) {
                deleteButton.setEnabled(false);
            } else {
                deleteButton.setEnabled(true);
            }
        }
    }

    /**
     * Clickable and enabled are both turned off while uninstalling, and both turned back on
     * otherwise.
     */
    static void setUninstallingState(final Button uninstallButton, final boolean uninstalling) {
        if (uninstalling) {
            uninstallButton.setText(R.string.market_common_buttom_uninstalling);
        } else {
            uninstallButton.setText(R.string.market_common_buttom_uninstall);
        }
        uninstallButton.setClickable(!uninstalling);
        uninstallButton.setEnabled(uninstalling ? false : true);
    }

    /**
     * Removes the stored ignore for this detailUrl. Nothing else happens unless at least one
     * record was deleted.
     */
    void cancelIgnore(Context context, MyAppBean bean, boolean flag) {
        String detailUrl = bean.detailUrl;
        int count = IgnoreDao.getInstance(context).deleteIgnore(detailUrl);
        Logger.debug("NewSoftUpdate", "n=" + count);
        if (count > 0) {
            // The ignored flag is cleared on the cached entry and saved, so the app counts as an
            // update again.
            if (InstalledAppUpdater.getUpdateMap().containsKey(detailUrl)) {
                ((AppEntry) InstalledAppUpdater.getUpdateMap().get(detailUrl)).ignored = false;
                InstalledAppUpdater.save(context);
            }
            // Broadcasting 5 tells listeners, this adapter included, that the ignore list changed.
            // The extra message 1 makes sure callbackHandler refreshes after half of msPerSecond.
            EventCenter.broadcast(5);
            handler.sendEmptyMessageDelayed(1, (int) (MarketConfig.msPerSecond * 0.5));
        }
    }

    // Ignore type 0: this update only
    void ignoreUpdate(MyAppBean bean) {
        // Clears the expanded row so no row stays open after this app leaves the update list.
        selectedPackageName = "";
        IgnoreDao dao = IgnoreDao.getInstance(context);
        IgnoreRecord record = new IgnoreRecord();
        record.setDetailUrl(bean.detailUrl);
        record.setCateName(bean.cateName);
        record.setId(bean.id);
        record.setScore(bean.score);
        record.setIgnoreType(0);
        // insertIgnore returns a row id; only a positive id cancels any pending download for the
        // package and drops the app from the update map.
        if (dao.insertIgnore(record) > 0L) {
            DownloadTask task = DownloadMgr.findTask(bean.packageName);
            if (task != null) {
                DownloadMgr.removeTask(task);
            }
            InstalledAppUpdater.removeUpdate(context, bean.detailUrl);
        }
    }

    /**
     * context is the Activity given to the constructor, so starting DetailActivity needs no
     * new-task flag.
     */
    void openDetail(String identifier) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("IDENTIFIER", identifier);
        context.startActivity(intent);
    }

    // Ignore type 1: all future updates
    void ignoreUpdateForever(MyAppBean bean) {
        // Same steps as ignoreUpdate, with only the ignore type differing.
        selectedPackageName = "";
        IgnoreDao dao = IgnoreDao.getInstance(context);
        IgnoreRecord record = new IgnoreRecord();
        record.setDetailUrl(bean.detailUrl);
        record.setCateName(bean.cateName);
        record.setId(bean.id);
        record.setScore(bean.score);
        record.setIgnoreType(1);
        if (dao.insertIgnore(record) > 0L) {
            DownloadTask task = DownloadMgr.findTask(bean.packageName);
            if (task != null) {
                DownloadMgr.removeTask(task);
            }
            InstalledAppUpdater.removeUpdate(context, bean.detailUrl);
        }
    }
}
