/*
 * Lists installed apps that have a newer version in InstalledAppUpdate's map, split into an
 * upgradable section and an ignored section, and lets the user start, pause or cancel downloading
 * all of them at once. loadDate rebuilds mAppList from that map and from the ignore records in
 * SoftNoupdateProvider, and the list is handed to the adapter, which shows it under a
 * recommendation header with a footer. The handler and the package-removed receiver refresh the
 * screen when the data changes. setAllUpgradedButton adds up the sizes of entries that still need
 * downloading, then sets the bottom bars, the button text and mSaveSize, which the confirm dialog
 * later reads. The update-all button shows a no-network tip, the download-all confirm dialog, or
 * the pause/cancel dialog, depending on isAllDownloaded.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.PandaSpace;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.activity.customdialog.SystemAlertDialog;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;
import com.telmemex.assistant.mobile.market.bean.MyAppBean;
import com.telmemex.assistant.mobile.market.bean.TNoupdate;
import com.telmemex.assistant.mobile.market.business.AppFilterBusiness;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.common.ActionBar;
import com.telmemex.assistant.mobile.market.common.UpdateListView;
import com.telmemex.assistant.mobile.market.data.MarketSetting;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.download.ResourceUtility;
import com.telmemex.assistant.mobile.market.download.SoftDownFlowImp;
import com.telmemex.assistant.mobile.market.provider.SoftNoupdateProvider;
import com.telmemex.assistant.mobile.market.util.StringUtil;
import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;
import com.telmemex.assistant.mobile.market.util.android.SoftUtil;
import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;
import com.telmemex.assistant.mobile.market.util.android.TipUtil;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @description 已更新应用
 *
 */
public class SoftUpgradedActivity extends NdAnalyticsActivity {
    /**
     * Filled by getUpgradedData with upgradable entries first. If any ignore records survive, a
     * marker bean with isForIgnoreText set follows, then the ignored apps. Every loop over the
     * adapter's list skips the marker.
     */
    protected List<MyAppBean> mAppList = new ArrayList<MyAppBean>();
    private LayoutInflater mInflater;
    private SoftUpgradedExpandAdapter adapter;
    private UpdateListView mListView;
    private View footerView;
    private Button mUpdateAll;
    private TextView mSava;
    private LinearLayout layout1, layout2;
    private SoftNoupdateProvider provider;
    /**
     * Maps package name to its ignore record. Entries whose server version has moved past the
     * ignored version are removed in getUpgradedData, so what is left afterwards are the apps
     * still ignored.
     */
    private Map<String, TNoupdate> ignoreMap = new HashMap<String, TNoupdate>();
    /**
     * Total size minus incremental size of the pending downloads, recomputed on each
     * setAllUpgradedButton call; zero or less means incremental updates save nothing.
     */
    private long mSaveSize = 0;
    /**
     * Read from the launching intent; decides whether back exits the app or only finishes this
     * screen.
     */
    private boolean isFromNotify;

    private TextView footer;

    private GuessYouLikeView guessYouLikeView;
    private UpgradedHeadView upgradedHeadView;
    /**
     * The adapter receives this handler in initListView; any message, whatever its content,
     * reloads the data, recomputes the bottom bar and redraws the list.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            loadDate();
            setAllUpgradedButton();
            adapter.notifyDataSetChanged();
        }

    };

    private BroadcastReceiver receiver  = new BroadcastReceiver()  {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A package broadcast carries its data as "package:" plus the name.
            String packageName = intent.getDataString();
            // "package:" is 8 characters, so a string shorter than 9 has no package name after the
            // prefix and is ignored.
            if (packageName == null || packageName.length() < 9) {
                return;
            }
            if (adapter == null || adapter.mAppList == null || adapter.mAppList.size() == 0) {
                return;
            }
            packageName = packageName.substring("package:".length());
            MyAppBean bean;
            // Stops at the first entry whose installed package matches; entries without
            // applicationInfo, such as the ignore marker, never match.
            for (int i = 0; i < adapter.mAppList.size(); i++) {
                bean = adapter.mAppList.get(i);
                if (bean.applicationInfo != null
                        && packageName.equalsIgnoreCase(bean.applicationInfo.packageName)) {
                    mAppList.remove(i);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_title_expandlistview2);

        layout1 = (LinearLayout) findViewById(R.id.market_layout1);
        layout2 = (LinearLayout) findViewById(R.id.market_layout2);
        // setAlpha takes 0 to 255, so both bars are partly see-through, and layout2 at 155 more
        // than layout1 at 200.
        layout1.getBackground().setAlpha(200);
        layout2.getBackground().setAlpha(155);
        mSava = (TextView) findViewById(R.id.market_update_sava);
        mUpdateAll = (Button) findViewById(R.id.market_update_all);
        // Order matters: the network check comes first, then a list with something still to fetch
        // offers to download everything; otherwise downloads are all in progress and the user may
        // pause or cancel them.
        mUpdateAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!TelephoneUtil.isNetworkAvailable(SoftUpgradedActivity.this)) {
                    TipUtil.showTip( SoftUpgradedActivity.this, getString(R.string.market_download_nonet_2));
                } else if (!isAllDownloaded()) {
                    showUpgradedDialog(); //更新所有
                } else {
                    showCancelDialog();
                }

            }
        });
        ActionBar.initTitle(this, R.string.market_soft_manage_updated);

        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The provider must exist before loadDate, because getIgnoreData reads and deletes its
        // records.
        provider = SoftNoupdateProvider.getInstancee(this);
        // Data is loaded before initListView because the adapter is built from mAppList, and
        // setAllUpgradedButton, called at the end of initListView, reads the adapter's list.
        loadDate();
        initListView();
        initBackBtn();
        SystemEvent.addListener(5, this);
        SystemEvent.addListener(2, this);

        DownloadMgr.onAppActive(this);
        cancelNotification(); //取消Notification

        isFromNotify = getIntent().getBooleanExtra("isFromNotify", false);

        // Matched by unregisterMyReceiver in onDestroy.
        registerMyReceiver();
    }

    private void registerMyReceiver() {
        // The removal broadcast carries a package: URI, and a filter with no data scheme only
        // matches intents without data, so the scheme must be added for this filter to match.
        IntentFilter iF = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        iF.addDataScheme("package");
        registerReceiver(receiver, iF);
    }

    private void unregisterMyReceiver() {
        if(receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered after super.onDestroy, so it stays active until the
        // activity's own teardown has run.
        SystemEvent.removeListener(2, this);
        super.onDestroy();
        unregisterMyReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UpgradedHeadView.isEmptyViewShow=false;
    }

    private void cancelNotification() {//取消Notification
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id here is the integer value of a string resource; it only cancels a
        // notification posted with that same int.
        nm.cancel(R.string.market_app_stick_name);
    }
    /**
     * Builds the list in order: adapter, recommendation header, footer, then the empty view and
     * bottom bar, both of which need the adapter to exist.
     */
    void initListView() {
        mListView = (UpdateListView) findViewById(R.id.market_scroll_tab);
        adapter = new SoftUpgradedExpandAdapter(this, handler, mAppList);
        guessYouLikeView = new GuessYouLikeView(this);
        mListView.addHeaderView(guessYouLikeView.getHeadView());
        footerView = (LinearLayout) mInflater.inflate(R.layout.market_update_listview_footer, null);

        footer= (TextView) footerView.findViewById(R.id.market_footer);
        // An empty listener makes a tap on the footer do nothing.
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // Added here first; setAllUpgradedButton later removes it or adds it back depending on
        // whether there is a size saving to show.
        mListView.addFooterView(footerView);
        adapter.setListView(mListView);

        setEmptyView(mListView);
        setAllUpgradedButton();
    }



    /**
     * The list view must already have an adapter when this runs, since getAdapter is used without
     * a null check. The empty view is added to the list's parent, hidden, and shown only through
     * updateEmptyStatus.
     */
    public void setEmptyView(final ListView listView ){

        upgradedHeadView=new UpgradedHeadView(this,mListView);
        View mUpgradedHeadView = upgradedHeadView.getHeadView();
        mUpgradedHeadView.setVisibility(View.GONE);
        ((ViewGroup)listView .getParent()).addView(mUpgradedHeadView);
        listView .setEmptyView(mUpgradedHeadView);

        ((ViewGroup)listView.getParent()).requestChildFocus(listView, mUpgradedHeadView);

        // Each data change or invalidation re-evaluates emptiness, so the empty view follows the
        // list contents without callers doing it.
        listView.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                updateEmptyStatus(listView);
                super.onChanged();
            }

            public void onInvalidated() {
                updateEmptyStatus(listView);
                super.onInvalidated();
            }
        });

    }


    /**
     * The list itself is made visible in both branches; only the empty view is switched. For
     * example, an empty adapter with an empty view shows that view and leaves the list's
     * visibility alone, while a non-empty adapter hides the empty view.
     */
    void updateEmptyStatus(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        View emptyView=listView.getEmptyView();
        if (adapter == null || adapter.isEmpty()) {

            if(emptyView!=null){
                emptyView.setVisibility(View.VISIBLE);
            }else{
                listView.setVisibility(View.VISIBLE);
            }

        } else {
            listView.setVisibility(View.VISIBLE);
            if(emptyView!=null){
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds everything from scratch, so repeated calls never duplicate entries. Ignore records
     * for packages no longer in the update map are deleted from the provider before
     * getUpgradedData runs.
     */
    private void getIgnoreData() {
        mAppList.clear();
        ignoreMap.clear();
        List<TNoupdate> recordAppList = provider.findAllRecord();
        if (recordAppList != null) {
            for (TNoupdate tNoupdate : recordAppList) {
                // The map is only checked when it is non-empty; with an empty map every record is
                // kept, even for apps that may be gone.
                if ((!InstalledAppUpdate.getMap().isEmpty())
                        && (!InstalledAppUpdate.getMap().containsKey(tNoupdate.getPackageName()))) { //已经删除了该应用
                    provider.delete(tNoupdate.getPackageName());
                    continue;
                }
                ignoreMap.put(tNoupdate.getPackageName(), tNoupdate);
            }
        }

        // 不将此类应用计入可更新应用, 再检查一是否可更新
        getUpgradedData();
    }

    /**
     * Each update-map entry becomes a MyAppBean filled with the server's version data. Ignore
     * records filter it, and it is listed only if the package is installed. Ignored apps are
     * appended after a marker bean, and their data comes from getAppBean and the installed
     * package.
     */
    private void getUpgradedData() {

        Iterator<Map.Entry<String, InstalledAppBean>> it = InstalledAppUpdate
                .getMap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, InstalledAppBean> entry = it.next();
            InstalledAppBean bean = entry.getValue();
            MyAppBean appBean = new MyAppBean();
            //this is for InstalledAppUpdate map
            appBean.downloadUrl = bean.downloadUrl;
            appBean.newVersion = bean.versionName;
            appBean.newVersionCode = bean.versionCode;
            appBean.label = bean.name;
            appBean.upgradeSize = bean.size;

            // size and upgradeSize both start as the server size; upgradeSize is what
            // setAllUpgradedButton adds up.
            appBean.size = bean.size;
            appBean.resId = bean.resId;
            appBean.price = bean.price;

            appBean.packageName = bean.packageName;
            appBean.updateDetail = bean.updateDetail;

            TNoupdate tNoupdate = ignoreMap.get(bean.packageName);
            if (tNoupdate != null) {
                // A forever-ignore record always hides the app. Otherwise the version decides:
                // with an ignored version code of 10, a server code of 12 drops the record so the
                // app is listed as upgradable again, while a server code of 10 keeps it hidden.
                if (tNoupdate.getIsForever() == 1) {
                    continue;
                } else if (appBean.newVersionCode > tNoupdate.getIgnoreVersionCode()) { // 获取的服务器上版本信息大于保存的版本信息
                    ignoreMap.remove(bean.packageName);
                } else {
                    continue; // 已经忽略
                }
            }

            // A null result is treated as not installed, and the app is then left out of both
            // sections.
            PackageInfo pInfo = AppFilterBusiness.isAppInstalled(appBean.packageName, getPackageManager());
            if (pInfo != null) {
                appBean.isIgnored = false;
                appBean.applicationInfo = pInfo.applicationInfo;
                appBean.version = pInfo.versionName;
                appBean.versionCode = pInfo.versionCode;
                mAppList.add(appBean);
            }
        }
        // The marker carries no app data and is added only when at least one ignore record
        // remains, even if none of the ignored apps below end up listed.
        if (ignoreMap.size() > 0) {
            MyAppBean appBean = new MyAppBean();
            appBean.isForIgnoreText = true;
            mAppList.add(appBean);

            Iterator<String> itIgnored = ignoreMap.keySet().iterator();
            while (itIgnored.hasNext()) {
                TNoupdate tNoupdate = ignoreMap.get(itIgnored.next());
                PackageInfo mPackageInfo = null;
                try {
                    // A package that is no longer installed throws NameNotFoundException and is
                    // skipped.
                    mPackageInfo = getPackageManager().getPackageInfo(
                            tNoupdate.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }

                ApplicationInfo app = mPackageInfo.applicationInfo;
                // getAppBean returns null, and deletes the record, when the update map does not
                // flag this package as ignored.
                MyAppBean appBeanIgnored = getAppBean(app.packageName);
                if (appBeanIgnored != null) {
                    appBeanIgnored.isIgnored = true;
                    appBeanIgnored.packageName = tNoupdate.getPackageName();
                    appBeanIgnored.applicationInfo = app;
                    appBeanIgnored.version = mPackageInfo.versionName;
                    // The record's version code is used first; if SoftUtil finds the installed
                    // app, its size and version data replace these values.
                    appBeanIgnored.versionCode = tNoupdate.getVersionCode();

                    InstalledAppBean b = SoftUtil.getInstalledAppBean(this,
                            appBeanIgnored.packageName);
                    if (b != null) {
                        appBeanIgnored.size = b.size;
                        appBeanIgnored.applicationInfo = b.packageInfo.applicationInfo;
                        appBeanIgnored.version = b.versionName;
                        appBeanIgnored.versionCode = b.versionCode;
                    }

                    mAppList.add(appBeanIgnored);
                }
            }
        }
    }

    /**
     * Only entries that still need a fresh download are counted: not the marker, not ignored, no
     * APK found on disk, and no existing download task. For each, the full size goes into
     * totalSize, and the incremental size goes into incrementSize when the update map has a
     * non-empty incSize other than "0"; otherwise the full size is used.
     */
    private void setAllUpgradedButton() {
        long totalSize = 0;
        long incrementSize = 0;//增量
        Map<String, InstalledAppBean> upgradedMap = InstalledAppUpdate.getMap();
        List<MyAppBean> mTempList = adapter.getmAppList();
        int size = mTempList.size();
        for (int index = 0; index < size; index++) {
            MyAppBean app = mTempList.get(index);
            File file = ResourceUtility.searchApk(app.label, app.version, app.resId);
            // For example, sizes 500 and 200, where the first has incSize 100 and the second "0",
            // give a total of 700, an incremental size of 300 and a saving of 400.
            if (app.isForIgnoreText || app.isIgnored || file != null) {
                continue;
            }

            DownloadTask task = DownloadMgr.findTask(app.resId);
            if (task == null) {
                long s = StringUtil.parseKbOrMbToLong(app.upgradeSize);
                totalSize += s;
                if (upgradedMap.containsKey(app.packageName)) { //更新列表中是否有这个记录
                    String is=upgradedMap.get(app.packageName).incSize;
                    if(!TextUtils.isEmpty(is)&&!is.equals("0")){
                        incrementSize+= StringUtil.parseKbOrMbToLong(is);
                    }else{
                        incrementSize += s;
                    }

                }else{
                    incrementSize += s;
                }
            }
        }
        mSaveSize = totalSize - incrementSize;

        // size includes the marker bean, so a list holding only ignored apps still takes this
        // branch.
        if (size > 0) {
            // When everything is already downloading, only the button text changes; the bars and
            // footer keep their previous state.
            if (isAllDownloaded()) {
                String text = getString(R.string.market_soft_update_cancel);
                mUpdateAll.setText(text);

            } else {
                if (mSaveSize <= 0) {
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.GONE);
                    if (footerView != null && mListView.getFooterViewsCount() > 0) {
                        mListView.removeFooterView(footerView);
                    }
                    String text = getString(R.string.market_soft_update_all1);
                    // The size is appended only when something is left to download, so a list with
                    // every APK already on disk shows the bare label.
                    if (totalSize > 0) {
                        text += "(" + Formatter.formatFileSize(this, incrementSize) + ")";
                    }
                    mUpdateAll.setText(text);

                } else {
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.VISIBLE);
                    if (footerView != null && mListView.getFooterViewsCount() <= 0) {
                        mListView.addFooterView(footerView);
                    }
                    String text = getString(R.string.market_soft_update_all1);
                    if (totalSize > 0) {
                        text += "(" + Formatter.formatFileSize(this, incrementSize) + ")";
                    }
                    mUpdateAll.setText(text);
                    String sava = this.getString(R.string.market_soft_update_sava);
                    String value = Formatter.formatFileSize(this, mSaveSize);
                    mSava.setText(sava + value);
                }
            }
        } else {
            // An empty list hides both bars and the footer.
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
            if (footerView != null && mListView.getFooterViewsCount() > 0) {
                mListView.removeFooterView(footerView);
            }
        }
    }


    /**
     * Entries with an APK on disk, found by searchApk or in the install list, are skipped. Any
     * other entry with no task, or with a paused task, makes the result false at once. The result
     * is true only when at least one entry has an active task; a list where every entry already
     * has its file returns false.
     */
    private boolean isAllDownloaded() {

        List<MyAppBean> mTempList = adapter.getmAppList();
        int size = mTempList.size();
        boolean result = false;
        for (int index = 0; index < size; index++) {
            MyAppBean app = mTempList.get(index);
            File file = ResourceUtility.searchApk(app.label, app.version,
                    app.resId);
            File file1 = ResourseApplyUtil.getFileFromInstallList(app.packageName);

            if (app.isForIgnoreText || app.isIgnored) {
                continue;
            }

            if ((file != null && file.exists()) || ((file1 != null && file1.exists()))) {

            } else {
                DownloadTask task = DownloadMgr.findTask(app.resId);
                if (task == null) {
                    return false;
                }

                if (task.getState() == DownloadTask.STATE_PAUSED) {
                    return false;
                }
                result = true;

            }
        }
        return result;
    }

    /**
     * Confirming starts every pending download and, when incremental updates save space, shows a
     * tip with that amount.
     */
    private void showUpgradedDialog() {
        Dialog dlg = new SystemAlertDialog.Builder(this).
                setInverseBackgroundForced(true).
                setTitle(R.string.market_app_name).
                setMessage(R.string.market_soft_update_all_tip).
                setCancelable(false).
                setPositiveButton(R.string.market_common_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // mSaveSize is copied first because upgradAll calls
                                // setAllUpgradedButton, which recomputes it after the new tasks
                                // exist and would then count those entries as no longer pending.
                                long s = mSaveSize;
                                dialog.dismiss();
                                upgradAll();
                                if (s != 0) {
                                    TipUtil.showTip( SoftUpgradedActivity.this,
                                            getString(R.string.market_smart_save_size, Formatter.formatFileSize(
                                                    SoftUpgradedActivity.this, s)));

                                }
                            }
                        }).
                setNegativeButton(R.string.market_common_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).
                create();
        // A system-alert window type needs the system alert window permission on the platform.
        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dlg.show();
    }

    private void showCancelDialog() {
        View mDialogView = View.inflate(this, R.layout.market_soft_updated_dialog, null);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        // The dialog is at least three quarters of the screen width; on a 480-pixel-wide display
        // that is 360 pixels.
        mDialogView.setMinimumWidth((int) (d.getWidth() * 0.75));
        Button soft_update_pause_all = (Button) mDialogView.findViewById(R.id.market_soft_update_pause_all);
        Button soft_update_cancel_all = (Button) mDialogView.findViewById(R.id.market_soft_update_cancel_all);
        Button cancel = (Button) mDialogView.findViewById(R.id.market_cancel);


        // The buttons' listeners are attached after show; each one refers to the final mDialog so
        // it can dismiss it.
        final Dialog mDialog = new SystemAlertDialog.Builder(this, 1).
                setTitle(R.string.market_soft_update_dialog_title).
                setView(mDialogView).show();

        soft_update_pause_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pauseAll();
                mDialog.dismiss();
            }
        });
        soft_update_cancel_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                cancelAll();
                mDialog.dismiss();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }


    /**
     * Skips the marker, ignored apps, entries with an APK already on disk, and entries the state
     * logic reports as installing, then starts or resumes a download for each of the rest. The
     * bottom bar and list are refreshed once at the end.
     */
    private void upgradAll() {
        submitEvent(this, 7010111);

        boolean isFirst = true;
        for (int i = 0; i < adapter.getmAppList().size(); i++) {
            MyAppBean app = adapter.getmAppList().get(i);
            //检查是否安装包已存在，如存在则不重新下载
            File file = ResourceUtility.searchApk(app.label, app.version, app.resId);
            if (app.isForIgnoreText || app.isIgnored || file != null) {
                continue;
            }

            AppBean info = new AppBean();
            info.name = app.label;
            info.versionName = app.newVersion;
            info.resId = app.resId;
            info.identifier = app.packageName;
            // The version code is the installed one, not the new one, so the state check compares
            // against what is on the device.
            info.versionCode = String.valueOf(app.versionCode);
            int state = AppStateBusiness.getBtnState(this, info);
            if (state == AppBean.BUTTON_INSTALL_ING) {
                continue;
            }
            if (state == AppBean.BUTTON_UPDATE_STATE && isFirst) {
                isFirst = true;
            }
            // only the first started download shows a tip
            upgrad(app, isFirst);
            isFirst = false;
        }

        setAllUpgradedButton();
        adapter.notifyDataSetChanged();
    }

    /**
     * Stops the task of each listed, non-ignored entry; entries without a task are left alone.
     */
    private void pauseAll() {
        for (int i = 0; i < adapter.getmAppList().size(); i++) {
            MyAppBean app = adapter.getmAppList().get(i);
            if (app.isForIgnoreText || app.isIgnored) {
                continue;
            }
            DownloadTask t = DownloadMgr.findTask(app.resId);
            if (t != null) {
                t.stop();
            }
        }
        setAllUpgradedButton();
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes the download task of each listed, non-ignored entry through DownloadMgr instead of
     * stopping it.
     */
    private void cancelAll() {
        for (int i = 0; i < adapter.getmAppList().size(); i++) {
            MyAppBean app = adapter.getmAppList().get(i);
            if (app.isForIgnoreText || app.isIgnored) {
                continue;
            }
            DownloadTask t = DownloadMgr.findTask(app.resId);
            if (t != null) {
                DownloadMgr.deleteTask(t);
            }
        }

        setAllUpgradedButton();
        adapter.notifyDataSetChanged();
    }

    /**
     * Resumes an existing task for this resId. Otherwise it starts a new download flow from the
     * app's download URL. Returns false only when the new flow produces no task.
     */
    private boolean upgrad(MyAppBean app, boolean showTip) {
        DownloadTask t = DownloadMgr.findTask(app.resId);
        if (t != null) {
            t.resume(); // 再次点击，恢复下载
        } else {
            UrlParse durl = new UrlParse(app.downloadUrl);
            InstalledAppBean ab = SoftUtil.getInstalledAppBean(this, app.packageName);

            MessageFormat.format("{0}:{1}", app.packageName, ab.versionCode);

            SoftDownFlowImp softFlow = new SoftDownFlowImp(this, durl);
            softFlow.smartUpgradeTip = false;
            DownloadTask task = softFlow.excute(showTip);
            if (task == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Download states can change while the screen is in the background, so the bar and list
        // are refreshed each time it returns.
        super.onResume();
        submitEvent(this, 7010108);
        setAllUpgradedButton();
        adapter.notifyDataSetChanged();
    }

    /**
     * The update map is read from file only when it is empty in memory, so reloads reuse data that
     * is already present.
     */
    void initInstalledAppUpdate() {
        if (InstalledAppUpdate.getSize() == 0) {
            InstalledAppUpdate.getDataFromFile(this);
        }
    }

    private void initBackBtn() {
        TextView backBtn = (TextView) findViewById(R.id.market_top_title);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the back key in onKeyDown: opened from the notification without
                    // the main screen set to show, the whole app exits; otherwise only this screen
                    // closes.
                    if (isFromNotify && !MarketSetting.ShowMainActivity) {
                        PandaSpace.activityExit(SoftUpgradedActivity.this);
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFromNotify && !MarketSetting.ShowMainActivity) {
                PandaSpace.activityExit(this);
            } else {
                finish();
            }
            // Returning true consumes the back key so the default finish does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns a bean only when the update map flags the package as ignored; it is filled from the
     * server data, and the caller sets the package name, install info and version. In every other
     * case, including a package missing from the map, the ignore record is deleted and null is
     * returned.
     */
    MyAppBean getAppBean(String pkgName) {
        Map<String, InstalledAppBean> upgradeMap = InstalledAppUpdate.getMap();

        MyAppBean appBean = null;

        InstalledAppBean bean = upgradeMap.get(pkgName);
        if (bean != null && bean.ignore) {
            appBean = new MyAppBean();
            appBean.downloadUrl = bean.downloadUrl;
            appBean.newVersion = bean.versionName;
            appBean.newVersionCode = bean.versionCode;
            appBean.label = bean.name;
            appBean.upgradeSize = bean.size;
            appBean.resId = bean.resId;
            appBean.price = bean.price;
            appBean.updateDetail = bean.updateDetail;
        } else { // 删除已经忽略的应用列表
            SoftNoupdateProvider.getInstancee( this).delete(pkgName);
        }

        return appBean;
    }

    /**
     * The update map must be loaded before getIgnoreData, which filters ignore records against it.
     */
    private void loadDate() {
        initInstalledAppUpdate();
        getIgnoreData();
    }
}
