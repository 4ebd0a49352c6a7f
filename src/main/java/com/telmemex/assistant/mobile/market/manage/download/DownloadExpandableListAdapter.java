/*
 * Backs an ExpandableListView with two groups: group 0 shows the tasks returned by DownloadMgr,
 * and group 1 shows the .apk files found in the software directory, with their package details
 * read from each archive. initResCount rebuilds both lists and redraws. It runs on construction,
 * on SystemEvent types 4, 1 and 2, and when a task reaches STATE_FINISHED. Tapping a row records
 * it in the group's SingleCheckedHelper, and getChildView shows the action menu only for the
 * checked row. Deleting a file fires event 4, which this adapter also listens for.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.customdialog.SystemAlertDialog;
import com.telmemex.assistant.mobile.market.bean.ItemType;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.download.ApkCache;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.download.DownloadTaskListener;
import com.telmemex.assistant.mobile.market.download.DownloadUtility;
import com.telmemex.assistant.mobile.market.download.ResourceUtility;
import com.telmemex.assistant.mobile.market.manage.SingleCheckedHelper;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.provider.ArchiveInfoProvider;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.StringUtil;
import com.telmemex.assistant.mobile.market.util.TheUtility;
import com.telmemex.assistant.mobile.market.util.android.IconUtil;
import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadExpandableListAdapter extends BaseExpandableListAdapter implements SystemEvent.EventListener {
	/**
	 * Group 0 data; initResCount replaces it with whatever DownloadMgr.getDownloadList() returns.
	 */
	List<DownloadTask> mList = new ArrayList<DownloadTask>();
	/**
	 * Group 1 data; cleared and refilled by initResCount, and shrunk by deleteItem.
	 */
	private List<SoftBean> mSoftList = new ArrayList<SoftBean>();
	Context mCtx;
	/**
	 * Two header labels; index 0 and 1 match the groupPosition values that getChild and
	 * getChildView test.
	 */
	private String[] groups;
	private int mResTypes;
	private int mStringResouceId;
	/**
	 * Number of files ResourceUtility.getFiles returned on the last rebuild; read only by
	 * getResourceCountTip.
	 */
	private int mCounts;

	String tag = "DownloadActivity";
	LayoutInflater inflater;

	/**
	 * initResCount runs here, before the check helpers exist; that is allowed because it never
	 * reads them, and getChildView only uses them once the adapter is attached.
	 */
	public DownloadExpandableListAdapter(Context ctx) {
		mCtx = ctx;
		groups = new String[] {
				ctx.getString(R.string.market_download_menu_downloading),
				ctx.getString(R.string.market_download_menu_finished) };

		mResTypes = 1;
		mStringResouceId = R.string.market_download_label_manageDownloadApp;
		mCounts = 0;
		inflater=(LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initResCount();
		// After registration, onEvent can call initResCount again whenever the event source fires
		// any of these three types.
		SystemEvent.addListener(4, this);
		SystemEvent.addListener(1, this);
		SystemEvent.addListener(2, this);
		mDownloadCheckHelper = new SingleCheckedHelper();
		mSoftwareCheckHelper = new SingleCheckedHelper();
	}

	/**
	 * Each .apk or .APK file becomes one SoftBean. If the archive cannot be parsed, packageName
	 * and mVersion stay "" and mVersionCode stays 0. An icon is loaded for every file on every
	 * rebuild.
	 */
	private void initSoftList() {
		String path = ItemType.SOFT.getFileDirPath();
		List<File> list = TheUtility.listFiles(path,
				new String[] { ".apk", ".APK" }, null, true);
		for (File f : list) {
			SoftBean bean = new SoftBean();
			String fileName=f.getName();
			PackageInfo pi = ArchiveInfoProvider.getArchiveInfo(
					mCtx, f.getAbsolutePath());
			if (pi != null) {
				bean.packageName = pi.packageName;
				bean.mVersion = pi.versionName;
				bean.mVersionCode = pi.versionCode;
			}

			// Runs even when the archive could not be read, so the check is then made with the
			// default package name and version code 0.
			bean.isInstalled = ResourseApplyUtil.hasInstalled(mCtx,
					bean.packageName, bean.mVersionCode);

			// If this package is queued for root install, the display name comes from the queued
			// file's name instead of the scanned file's name.
			if (bean.packageName != null
					&& ResourseApplyUtil.installWithRootQueue
							.containsKey(bean.packageName)) {
				fileName = new File(
						ResourseApplyUtil.installWithRootQueue
								.get(bean.packageName)).getName();
			}

			bean.mName = getRealFileName(fileName);
			bean.mSize = f.length();
			bean.filePath = f.getAbsolutePath();
			bean.icon = IconUtil.getAppIcon(mCtx, bean.filePath);
			mSoftList.add(bean);

		}
	}

	/**
	 * Returns the middle part only when the name splits into exactly three parts on "_". For
	 * example, "Foo_1.2_x.apk" gives "1.2", while "Foo_1.2.apk" gives null.
	 */
	private String getRealVersionName(String fileName){
		String[] arr= fileName.split("_");
		if(arr.length!=3){
			return null;
		}
		return arr[1];
	}

	/**
	 * Keeps the text before the first underscore, so "Foo_1.2_x.apk" gives "Foo". With no
	 * underscore past index 0, it drops the extension instead, so "Foo.apk" gives "Foo".
	 */
	private String getRealFileName(String fileName) {
		if (fileName.lastIndexOf("_") > 0) {
			return fileName.substring(0, fileName.indexOf("_"));
		} else {
			return fileName.substring(0, fileName.lastIndexOf("."));
		}
	}

	/**
	 * Ignores both the event type and the data; every registered event causes a full rebuild.
	 */
	public void onEvent(int eventType, SystemEvent.EventTypeData data) {
		initResCount();
	}

	/**
	 * Both lists are replaced before notifyDataSetChanged, so the view reads sizes that match the
	 * new data.
	 */
	void initResCount() {
		mSoftList.clear();
		File[] files = ResourceUtility.getFiles(mResTypes);
		if (files == null) {
			mCounts = 0;
		} else {
			mCounts = files.length;
		}
		mList = DownloadMgr.getDownloadList();
		initSoftList();
		notifyDataSetChanged();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * childPosition is not used. The result is the resource string followed by the file count, for
	 * example "(3)" when three files were found.
	 */
	String getResourceCountTip(int childPosition) {
		return mCtx.getString(mStringResouceId) + "(" + mCounts + ")";
	}

	/**
	 * Hides the default group indicator because getGroupView draws its own open or closed arrow.
	 * Both groups start expanded.
	 */
	public void setListView(ExpandableListView downloadTaskView) {
		downloadTaskView.setAdapter(this);
		downloadTaskView.setGroupIndicator(null);
		downloadTaskView.expandGroup(0);
		downloadTaskView.expandGroup(1);
		downloadTaskView.setAddStatesFromChildren(true);
		// Download rows are keyed by resource id and software rows by display name, so two files
		// with the same mName share one menu state.
		downloadTaskView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (groupPosition == 0) {
					DownloadTask task = (DownloadTask) getChild(groupPosition,
							childPosition);
					if (task != null) {
						mDownloadCheckHelper.putCheck(task.getResourceId());
						notifyDataSetChanged();
					}
				} else {
					SoftBean soft = (SoftBean) getChild(groupPosition,
							childPosition);
					if (soft != null) {
						mSoftwareCheckHelper.putCheck(soft.mName);
						notifyDataSetChanged();
					}
				}
				// Returning false leaves the click unconsumed, so the list still runs its default
				// child-click handling.
				return false;
			}

		});

	}

	/**
	 * Any group other than 0 reads the software list. A position outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return groupPosition == 0 ? mList.get(childPosition) : mSoftList
				.get(childPosition);
	}

	/**
	 * A child's id is just its position within its group.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return groupPosition == 0 ? mList.size() : mSoftList.size();
	}

	/**
	 * Opaque ARGB colours: gray for disabled action text, black for the normal state.
	 */
	private final static int GRAY_COLOR = 0xff999999;
	private static final int BLACK_COLOR = 0xff000000;

	/**
	 * A recycled row is reused only when its tag equals the item's key: the resource id for a
	 * download, the package name for a file. Any other row is inflated afresh. Every exception
	 * raised while binding is caught and printed.
	 */
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		try {

			if (groupPosition == 0) {
				final DownloadTask task = mList.get(childPosition);
				LogUtil.d(tag, "getChildView,groupPosition:" + groupPosition
						+ ",childPosition:" + childPosition);
				if (convertView == null) {
					
					convertView = (LinearLayout)inflater.inflate(R.layout.market_manage_downloading_item, null);
				} else if (convertView.getTag() == null
						|| !task.getResourceId().equals(convertView.getTag())) {
					convertView = (LinearLayout)inflater.inflate(R.layout.market_manage_downloading_item, null);
				}
				// Stores the key so the next bind can decide whether this view may be reused.
				convertView.setTag(task.getResourceId());
				final TextView nameView = (TextView) convertView
						.findViewById(R.id.market_download_name);
				final ProgressBar bar = (ProgressBar) convertView
						.findViewById(R.id.market_download_progress_bar);
				final TextView progressTextView = (TextView) convertView
						.findViewById(R.id.market_download_progress_text);
				final TextView remainTimeTextView = (TextView) convertView
						.findViewById(R.id.market_download_remaintime_text);
				final TextView statusView = (TextView) convertView
						.findViewById(R.id.market_download_status);
				final TextView tipText = (TextView) convertView
						.findViewById(R.id.market_download_tip);
				final View menuLayout = convertView
						.findViewById(R.id.market_menu);
				// The image loader is cached in the name view's tag, so each row view keeps a
				// single PandaImageView. The image is still set again on every bind.
				PandaImageView icon = null;
				if (nameView.getTag() != null) {
					icon = (PandaImageView) nameView.getTag();
				} else {
					icon = new PandaImageView(mCtx, (ImageView) convertView
							.findViewById(R.id.market_icon),
							R.drawable.market_icon_default);
					icon.setImage(mCtx, task.getLogoUrl());
					nameView.setTag(icon);
				}
				icon.setDefalutImageRes(R.drawable.market_icon_default);
				icon.setImage(mCtx, task.getLogoUrl());

				// Resets the status and remaining-time views first, because a reused row keeps
				// whatever the previous bind set.
				final int state = task.getState();
				statusView.setEnabled(true);
				statusView.setTextColor(BLACK_COLOR);
				remainTimeTextView.setText("");
				remainTimeTextView.setVisibility(View.INVISIBLE);
				// On error the progress bar is hidden and the tip shows the state text in red. If
				// the package is queued for root install, the status reads "installing" and is
				// disabled.
				if (task.isError()) {
					tipText.setVisibility(View.VISIBLE);
					tipText.setTextColor(Color.RED);
					bar.setVisibility(View.GONE);
					tipText.setText(DownloadUtility
							.getStateInfo(mCtx, task.getState()));
					if (ResourseApplyUtil.installWithRootQueue
							.containsKey(task.getPkgName())) {
						statusView.setText(R.string.market_common_installing);
						statusView.setEnabled(false);
						statusView.setTextColor(GRAY_COLOR);
					} else {
						statusView.setText(R.string.market_download_status_error);
					}
				} else {
					tipText.setTextColor(BLACK_COLOR);
					tipText.setVisibility(View.VISIBLE);
					bar.setVisibility(View.VISIBLE);
					if (state == DownloadTask.STATE_APK_UPGRADING) {
						statusView.setText(R.string.market_common_upgradeing);
						statusView.setEnabled(false);
						statusView.setTextColor(GRAY_COLOR);
					} else if (state == DownloadTask.STATE_NPK_CHECK) {
						tipText.setText(R.string.market_common_upgradeing);
						statusView.setText(R.string.market_state_paused);

						statusView.setEnabled(false);
						statusView.setTextColor(GRAY_COLOR);
					} else if (state == DownloadTask.STATE_PAUSED) {
						tipText
								.setText(R.string.market_download_tip_pause);
						statusView
								.setText(R.string.market_download_manage_resume);

					} else if (state == DownloadTask.STATE_DOWNLOADING) {
						// Only while downloading are the speed and remaining-time strings shown.
						tipText.setText(task.currentSpeed);
						remainTimeTextView.setText(task.remainTime);
						remainTimeTextView.setVisibility(View.VISIBLE);
						statusView.setText(R.string.market_download_manage_pause);
					} else {
						// Every other state hides the tip and shows the state text on the status
						// button.
						tipText.setVisibility(View.GONE);
						statusView.setText(DownloadUtility
								.getStateInfo(mCtx, task.getState()));
					}
				}
				// The state is read again at click time. Apk and no-space errors go to
				// AppStateBusiness, pause, file errors and network errors resume the task, and
				// anything else stops it.
				statusView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						int state = task.getState();
						if (state == DownloadTask.STATE_APK_ERROR) {
							AppStateBusiness.apkErrorOperate(mCtx,
									task.getResourceId());
						} else if (state == DownloadTask.STATE_PAUSED
								|| state == DownloadTask.STATE_FILE_ERROR
								|| state == DownloadTask.STATE_NET_ERROR) {
							task.resume();
						} else if (state == DownloadTask.STATE_NO_SPACE_ERROR) {
							AppStateBusiness.noSpaceErrorOperate(mCtx,
									task.getResourceId());
						}
						else {
							task.stop();
						}
					}
				});

				nameView.setText(task.getName());
				bar.setProgress(task.getPercent());
				String loadSize = Formatter.formatFileSize(mCtx, task
						.getLoadSize());
				String size = Formatter.formatFileSize(mCtx, task.getSize());
				// Produces text such as "1.5 MB/3.0 MB(50%)" from the loaded size, the total size
				// and the percent.
				progressTextView.setText(loadSize + "/" + size + "("
						+ task.getPercent() + "%" + ")");

				// Reaching STATE_FINISHED triggers a full rebuild, so the finished file can appear
				// in group 1. Other state changes and progress updates only redraw.
				task.addDownloadListener(new DownloadTaskListener(task) {

					public void onStateChange(int state) {
						if (state == DownloadTask.STATE_FINISHED) {
							initResCount();
						}
						notifyDataSetChanged();

					}

					public void onProgressChange(int percent, long downloadSize) {
						notifyDataSetChanged();
					}
				}, this);

				// The menu appears only on the checked task. Its delete button removes the task
				// through DownloadMgr and then redraws.
				if (mDownloadCheckHelper.isChecked(task.getResourceId())) {
					menuLayout.setVisibility(View.VISIBLE);
					Button btn = (Button) menuLayout
							.findViewById(R.id.market_app_delete);
					Button detailBtn = (Button) menuLayout
							.findViewById(R.id.market_app_detail);
					if (!task.isSoft()) {
						detailBtn.setVisibility(View.GONE);

					} else {
						detailBtn.setVisibility(View.GONE);
						detailBtn.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								Intent intent = new Intent(mCtx,
										DetailActivity.class);
								intent.putExtra("IDENTIFIER", task
										.getPkgName());
								mCtx.startActivity(intent);
							}
						});
					}

					btn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							DownloadMgr.deleteTask(task);
							notifyDataSetChanged();
						}
					});
				} else {
					menuLayout.setVisibility(View.GONE);
				}
			} else {
				// Rows are keyed by package name. Files whose archive could not be read all carry
				// the same default name, so their views can be reused for one another.
				final SoftBean finalBean = mSoftList.get(childPosition);
				if (convertView == null) {
					
					convertView = (LinearLayout)inflater.inflate(R.layout.market_download_show_res_item1, null);
				} else if (convertView.getTag() == null
						|| !finalBean.packageName.equals(convertView.getTag())) {
					convertView = (LinearLayout)inflater.inflate(R.layout.market_download_show_res_item1, null);
				}
				convertView.setTag(finalBean.packageName);
				// A fresh holder is built on every bind; the view's tag holds the package name,
				// not the holder.
				final ChildHolder childHolder = new ChildHolder();
				childHolder.name = (TextView) convertView
						.findViewById(R.id.market_name);
				childHolder.version = (TextView) convertView
						.findViewById(R.id.market_version);
				childHolder.size = (TextView) convertView
						.findViewById(R.id.market_size);
				childHolder.tip = (TextView) convertView
						.findViewById(R.id.market_tip);
				childHolder.icon = (ImageView) convertView
						.findViewById(R.id.market_icon);
				childHolder.function = (Button) convertView
						.findViewById(R.id.market_function);
				childHolder.delete = (Button) convertView
						.findViewById(R.id.market_app_delete);
				childHolder.uninstall = (Button) convertView
						.findViewById(R.id.market_app_uninstall);
				childHolder.detail = (Button) convertView
						.findViewById(R.id.market_app_detail);
				childHolder.menu = convertView.findViewById(R.id.market_menu);

				childHolder.childPosition = childPosition;
				childHolder.groupPosition = groupPosition;

				childHolder.name.setText(finalBean.mName);
				// Limits the version to 7 characters via StringUtil.limitStr before showing it.
				childHolder.version
						.setText(mCtx.getString(R.string.market_common_version)
								+ ":"
								+ StringUtil.limitStr(finalBean.mVersion, 7));
				childHolder.size.setText(mCtx
						.getString(R.string.market_common_size)
						+ ":"
						+ Formatter.formatFileSize(mCtx, finalBean.mSize));
				childHolder.icon.setImageDrawable(finalBean.icon);
				if (finalBean.mIsOldVersion) {
					childHolder.tip.setVisibility(View.VISIBLE);
				} else {
					childHolder.tip.setVisibility(View.GONE);
				}

				// pass starts true when the package is queued for root install. It turns false
				// only when both the queued file's version and this file's version are known and
				// differ. For example, a queued "Foo_1.2_x.apk" against version "1.3" shows
				// Install, not Installing.
				if (!finalBean.isInstalled) {
					childHolder.uninstall.setVisibility(View.GONE);
					boolean pass = false;
					if (ResourseApplyUtil.installWithRootQueue
							.containsKey(finalBean.packageName)) {
						pass = true;
						String fileName = ResourseApplyUtil.installWithRootQueue
						.get(finalBean.packageName);
						String realFileVersionName = getRealVersionName(fileName);
						if (realFileVersionName != null
								&& finalBean.mVersion != null) {
							if (realFileVersionName
									.equals(finalBean.mVersion)) {
								pass = true;
							} else {
								pass = false;
							}
						}
					}
					// When the file is already queued for install, the button shows "installing"
					// in gray and is disabled.
					if (pass) {
						childHolder.function
								.setText(R.string.market_common_installing);
						childHolder.function.setTextColor(GRAY_COLOR);
						childHolder.function.setEnabled(false);
					} else {
						if (finalBean.mIsOldVersion) {
							childHolder.function
									.setText(R.string.market_donwnload_manage_delete);
						} else {
							childHolder.function
									.setText(R.string.market_common_buttom_install);
						}
						childHolder.function.setTextColor(BLACK_COLOR);
						childHolder.function.setEnabled(true);
					}

					// Old-version files open the delete dialog; the rest are passed to
					// installApplication.
					childHolder.function.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (finalBean.mIsOldVersion) {
								onDeleteBtnClick(finalBean);
							} else {
								ResourseApplyUtil.installApplication(mCtx,
										new File(finalBean.filePath), null);
							}
						}
					});
				} else {
					childHolder.uninstall.setVisibility(View.VISIBLE);
					// An uninstall already in progress, per the silent-uninstall list, keeps the
					// button disabled and labelled "uninstalling".
					if (ResourseApplyUtil.getUnInstallSilenceList().containsKey(finalBean.packageName)) {
						setUninstallView(childHolder.uninstall, true);
					}
					else
					{
						setUninstallView(childHolder.uninstall, false);
					}
					childHolder.function.setText(R.string.market_download_run);
					childHolder.function.setTextColor(BLACK_COLOR);
					childHolder.function.setEnabled(true);
					childHolder.function.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ResourseApplyUtil.runApplication(mCtx,
									finalBean.packageName);
						}
					});

				}

				// In the checked row the delete button swaps roles: it installs old-version files
				// and deletes the rest, the reverse of the function button.
				if (mSoftwareCheckHelper.isChecked(finalBean.mName)) {
					childHolder.menu.setVisibility(View.VISIBLE);
					if(finalBean.mIsOldVersion){
						childHolder.delete.setText(R.string.market_common_buttom_install);
					}else{
						childHolder.delete.setText(R.string.market_donwnload_manage_delete);
					}
					childHolder.delete.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (finalBean.mIsOldVersion) {
								ResourseApplyUtil.installApplication(mCtx,
										new File(finalBean.filePath), null);
							} else {
								onDeleteBtnClick(finalBean);
							}
						}
					});

					childHolder.uninstall.setOnClickListener(new View.OnClickListener() {

						public void onClick(View view) {

							final Button button = (Button)view;
							// The callbacks update the clicked button itself, so they act on that
							// view even if it has since been rebound to another row.
							ResourseApplyUtil.uninstallEx(mCtx, finalBean.packageName, finalBean.mName, new ResourseApplyUtil.CallBack() {
								public void OnStartUninstall(String PackageName) {
									setUninstallView(button, true);
								}

								public void OnFinishUninstall(String PackageName) {
									setUninstallView(button, false);
								}

								public void OnFailUninstall(String PackageName) {
									setUninstallView(button, false);
								}

								public void OnCancelUninstall(String PackageName) {
									setUninstallView(button, false);
								}
							});
						}
					});

					// The detail button opens DetailActivity with the package name; old-version
					// files do not get it.
					if (finalBean.mIsOldVersion) {
						childHolder.detail.setVisibility(View.GONE);
					} else {
						childHolder.detail.setVisibility(View.VISIBLE);
						childHolder.detail.setOnClickListener(new View.OnClickListener() {
						
							public void onClick(View v) {
								Intent intent = new Intent(mCtx, DetailActivity.class);
								intent.putExtra("IDENTIFIER",
										finalBean.packageName);
								mCtx.startActivity(intent);
							}
						});
					}

				} else {
					childHolder.menu.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// If the error happens before inflation, a null convertView is returned.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * While uninstalling, the button is neither clickable nor enabled, so a second uninstall
	 * cannot start from it.
	 */
	private void setUninstallView(Button view, boolean isUninstalling) {
		if (isUninstalling) {
			view.setText(R.string.market_common_buttom_uninstalling);
		} else {
			view.setText(R.string.market_common_buttom_uninstall);
		}

		view.setClickable(!isUninstalling);
		view.setEnabled(!isUninstalling);
	}

	/**
	 * Valid only for positions 0 and 1, the two labels built in the constructor.
	 */
	public String getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	public int getGroupCount() {
		return groups.length;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * mCtx must be an Activity, otherwise the cast throws. Nothing is shown once the activity is
	 * finishing. A file queued for root install gets only an information dialog; otherwise
	 * confirming calls deleteItem.
	 */
	private void onDeleteBtnClick(final SoftBean bean) {
		if (((Activity) mCtx).isFinishing()) {
			return;
		}

		if (ResourseApplyUtil.installWithRootQueue.containsKey(bean.packageName)) {
			new SystemAlertDialog.Builder(mCtx)
					.setTitle(R.string.market_common_prompt)
					.setMessage(R.string.market_manage_delete_installing)
					.setPositiveButton(R.string.market_common_confirm,
							null).create().show();
		}
		else{
			new SystemAlertDialog.Builder(mCtx).setTitle(R.string.market_common_prompt).setMessage(
					R.string.market_manage_delete_confirm).setPositiveButton(
					R.string.market_common_confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (bean.isInstalled) {
								deleteItem(bean, true);
							} else {
								deleteItem(bean, false);
							}
						}
					}).setNegativeButton(R.string.market_common_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create().show();
		}

	}

	/**
	 * Deletes the apk and a sibling with the same base name and an .npk extension, so /x/Foo.apk
	 * also removes /x/Foo.npk, and drops both from ApkCache. It then clears the check so the menu
	 * closes, redraws, and fires event 4 with the package name.
	 */
	private void deleteItem(SoftBean bean, boolean installed) {
		String path = bean.filePath;
		File file = new File(path);
		file.delete();
		mSoftList.remove(bean);
		ApkCache.removeApk(file);
		try
		{
			// A path without a dot makes substring throw; the empty catch swallows that, and
			// deletion still proceeds with the remaining steps.
			File npkFile = new File(path.substring(0, path.lastIndexOf("."))+".npk");
			if(npkFile!=null && npkFile.exists())
			{
				npkFile.delete();
				ApkCache.removeApk(npkFile);
			}
		}
		catch (Exception e)
		{
		}
		mSoftwareCheckHelper.clearCheck();
		notifyDataSetChanged();

		SystemEvent.EventType4Data data = new SystemEvent.EventType4Data();
		data.packageName = bean.packageName;
		SystemEvent.fireEvent(4, data);
	}

	/**
	 * Each helper tracks the checked row for its own group, keyed as in onChildClick.
	 */
	SingleCheckedHelper mDownloadCheckHelper;
	SingleCheckedHelper mSoftwareCheckHelper;

	/**
	 * Only six fields go through the Parcel, in a fixed order that createFromParcel must read back
	 * in the same order. isInstalled, mIsOldVersion and icon come back with their defaults.
	 */
	static class SoftBean implements Parcelable, Serializable {

		private static final long serialVersionUID = -4077907416712074502L;
		public boolean isInstalled = false;
		public String packageName = "";
		String mName = "";
		String mVersion = "";
		int mVersionCode = 0;
		long mSize;
		boolean mIsOldVersion = false;
		Drawable icon;
		String filePath;

		public SoftBean() {
			super();
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(packageName);
			dest.writeString(mName);
			dest.writeString(mVersion);
			dest.writeInt(mVersionCode);
			dest.writeString(filePath);
			dest.writeLong(mSize);
		}

		public static final Parcelable.Creator<SoftBean> CREATOR = new Parcelable.Creator<SoftBean>() {
			public SoftBean createFromParcel(Parcel source) {
				SoftBean bean = new SoftBean();
				bean.packageName = source.readString();
				bean.mName = source.readString();
				bean.mVersion = source.readString();
				bean.mVersionCode = source.readInt();
				bean.filePath = source.readString();
				bean.mSize = source.readLong();
				return bean;
			}

			public SoftBean[] newArray(int size) {
				return new SoftBean[size];
			}
		};

	}

	class GroupHolder {
		TextView count;
		TextView size;

	}

	/**
	 * Holds the views of one software row, plus its group and child position, which default to -1.
	 */
	class ChildHolder {
		TextView name;

		TextView version;

		TextView other;

		TextView size;

		TextView tip;

		ImageView icon;
		Button function;
		Button delete;
		View menu;
		int groupPosition = -1;
		int childPosition = -1;
		Button detail;
		Button uninstall;
	}

	/**
	 * The header is a TextView built in code. A reused convertView keeps its earlier styling, and
	 * only the arrow drawable, colour and text are reset. The text is the label followed by the
	 * item count, for example " (2)" for two tasks.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			textView = new TextView(mCtx);
			textView.setCompoundDrawablePadding(15);
			textView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView.setBackgroundResource(R.drawable.market_list_group_background);
			textView.setPadding(10, 10, 10, 10);
			textView.getPaint().setFakeBoldText(true);
		} else {
			textView = (TextView) convertView;
		}

		if (isExpanded) {
			textView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.market_expand_open, 0, 0, 0);
		} else {
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.market_expand_close,0, 0, 0);
		}

		String groupText = getGroup(groupPosition);
		textView.setTextColor(mCtx.getResources().getColor(R.color.market_text_appearance_h1));
		if (groupPosition == 0) {
			textView.setText(groupText + " (" + mList.size() + ")");
		} else {
			textView.setText(groupText + " (" + mSoftList.size() + ")");
		}
		return textView;
	}

	/**
	 * Every child is selectable, so taps reach the onChildClick listener set in setListView.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
