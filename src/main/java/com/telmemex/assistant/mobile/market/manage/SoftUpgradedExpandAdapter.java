/*
 * Adapts a list of upgradable apps for a ListView with three row kinds, chosen per item in
 * getView: a divider showing how many ignored apps follow it, a normal upgradable row, and an
 * ignored row. At most one row is expanded at a time, tracked by currentPkg and toggled by the
 * item-click listener that setListView installs; setListView must run before rows are drawn,
 * because getView reads mListView. Ignoring or un-ignoring an app updates SoftNoupdateProvider and
 * InstalledAppUpdate, then tells the owner's handler with what=1. SystemEvent types 4 and 5 are
 * throttled through mHandler, which forwards only non-zero messages to that same handler.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;
import com.telmemex.assistant.mobile.market.bean.MyAppBean;
import com.telmemex.assistant.mobile.market.bean.TNoupdate;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.common.UiHelper;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.provider.SoftNoupdateProvider;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.StringUtil;
import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class SoftUpgradedExpandAdapter extends BaseAdapter implements SystemEvent.EventListener {
	private static final String TAG = "NewSoftUpdate";

	/**
	 * The empty string means no row is expanded; getView compares every row's packageName against
	 * this value.
	 */
	private String currentPkg = ""; // package name of the expanded item

	private  PackageManager mPackageManager=null;
	/**
	 * Time of the last SystemEvent accepted by onEvent. Types 4 and 5 share it, so an event of
	 * either type inside half a SystemConst.SECOND of the previous accepted one is dropped.
	 */
	private long mEventTime = 0;
	private ListView mListView;

	public List<MyAppBean> getmAppList() {
		return mAppList;
	}

	protected List<MyAppBean> mAppList;

	private LayoutInflater mInflater;
	private Context mContext;
	private Handler handler;

	/**
	 * The Activity becomes mContext, so gotoDetail can start activities from it directly. The
	 * handler receives what=1 after ignore actions and forwarded events. The constructor registers
	 * this adapter for SystemEvent types 5 and 4, which arrive in onEvent.
	 */
	public SoftUpgradedExpandAdapter(Activity activity, Handler handler, List<MyAppBean> appList) {
		mContext = activity;
		this.handler = handler;
		mAppList = appList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPackageManager=mContext.getPackageManager();
		SystemEvent.addListener(5, this);
		SystemEvent.addListener(4, this);
	}

	@Override
	public int getCount() {
		return mAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; the click listener in setListView works from the position
		// instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		final MyAppBean app = mAppList.get(position);

		// BaseAdapter's view-type count is not overridden, so a recycled convertView may belong to
		// another row kind. Each branch checks the tag's type and inflates a fresh view when it
		// does not match.
		if (app.isForIgnoreText) {// if it is ignore text item
			TextView tv;

			// Divider rows store the TextView itself as the tag, which sets them apart from rows
			// tagged with a holder.
			if (convertView != null && convertView.getTag() instanceof TextView) {
				tv = (TextView) convertView.getTag();
			} else {
				view = mInflater.inflate(R.layout.market_update_listview_dividedline, null);
				tv = (TextView) view.findViewById(R.id.market_ingored_text);
				view.setTag(tv);
				
				convertView = view;
			}
			// Assumes every item after the divider is an ignored app. With 10 items and the
			// divider at position 6, the count shown is 10 - 1 - 6 = 3, for positions 7 to 9.
			tv.setText(mContext.getString(R.string.market_soft_update_ignore_num, String.valueOf(mAppList.size() - 1 - position)));

		} else if (!app.isIgnored) {// normal upgradable item
			UpgradedViewHolder holder;
			if (convertView != null && convertView.getTag() instanceof UpgradedViewHolder) {
				view = convertView;
				holder = (UpgradedViewHolder) view.getTag();
			} else {
				view = mInflater.inflate(R.layout.market_soft_uninstall_view_item_update, null);
				
				holder = new UpgradedViewHolder();
				holder.name = (TextView) view.findViewById(R.id.market_app_name);
				holder.size = (TextView) view.findViewById(R.id.market_app_size);
				holder.image = (ImageView) view.findViewById(R.id.market_img_app_icon);
				holder.oldVersion = (TextView) view.findViewById(R.id.market_old_app_version);
				holder.version = (TextView) view.findViewById(R.id.market_new_app_version);
				holder.update_time = (TextView) view.findViewById(R.id.market_update_time);
				holder.app_btn = (ProgressButton) view.findViewById(R.id.market_app_btn);
				holder.more = (ImageView) view.findViewById(R.id.market_update_more);

				holder.ignore = (Button) view.findViewById(R.id.market_ignore);
				holder.foreverignore = (Button) view.findViewById(R.id.market_foreverignore);
				holder.update_detail = (TextView) view.findViewById(R.id.market_update_detail);
				holder.update_null = (TextView) view.findViewById(R.id.market_update_null);

				holder.updateLayout = view.findViewById(R.id.market_updateLayout);
				holder.detail = (Button) view.findViewById(R.id.market_detail);
				holder.uninstall = (Button) view.findViewById(R.id.market_uninstall);

				holder.layout = (LinearLayout) view.findViewById(R.id.market_layout);

				convertView = view;
				convertView.setTag(holder);
			}

			// Focusable buttons inside a row would take focus and keep the ListView's item click
			// from firing, and that click drives expand and collapse.
			holder.app_btn.setFocusable(false);
			holder.ignore.setFocusable(false);
			holder.foreverignore.setFocusable(false);

			final ProgressButton pb = (ProgressButton) holder.app_btn;
			// The row may be recycled from another app, so the button is reset before this app's
			// text, tag and listener are applied.
			pb.resetButton();
			setBtnText(holder);

			// AppStateBusiness and UiHelper work on AppBean, so the row's data is converted first;
			// the version fields come from the new version.
			final AppBean appBean = changeAppBean(app);
			pb.setTag(appBean.resId);

			holder.oldVersion.setText(getOldVersion(app));
			holder.version.setText(getDesStr(app));
			holder.update_time.setText(app.updateTime);

			// Details that are null or only whitespace show the update_null placeholder instead.
			// HTML details are rendered on one line unless the row is expanded.
			if (app.updateDetail != null && !"".equals(app.updateDetail.trim())) {
				holder.update_detail.setVisibility(View.VISIBLE);
				holder.update_detail.setSingleLine(true);
				holder.update_null.setVisibility(View.GONE);
				holder.update_detail.setText(Html.fromHtml(app.updateDetail));
			} else {
				holder.update_detail.setSingleLine(true);
				holder.update_detail.setVisibility(View.GONE);
				holder.update_null.setVisibility(View.VISIBLE);
			}

			// The expanded row shows updateLayout, the up arrow and the full multi-line detail,
			// and enables its ignore button according to the current download or install state.
			if (currentPkg.equals(app.packageName)) {// already open
				holder.updateLayout.setVisibility(View.VISIBLE);
				holder.more.setBackgroundResource(R.drawable.market_update_up);
				holder.update_detail.setEllipsize(null);
				holder.update_detail.setSingleLine(false);
				int state = AppStateBusiness.getBtnState(mContext, appBean);
				setIgnoreState(holder.ignore, state);
			} else {// already close
				holder.updateLayout.setVisibility(View.GONE);
				holder.more.setBackgroundResource(R.drawable.market_update_down);
				holder.update_detail.setSingleLine(true);
			}
			
			final Button ignoreBtn = holder.ignore;
			
			AppStateBusiness.setBtnText(mContext, appBean, pb);
			// A click first fires event 4 with the package name. This adapter receives it too, and
			// onEvent schedules a what=1 message to the owner. Only then does the click run the
			// state action, refresh the progress, and re-check whether ignoring is still allowed.
			pb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SystemEvent.EventType4Data data = new SystemEvent.EventType4Data();
					data.packageName = app.packageName;
					SystemEvent.fireEvent(4, data);
					AppStateBusiness.setBtnAction(mContext, appBean, pb);
					UiHelper.updateProgress(pb,appBean, mContext);
					int state = AppStateBusiness.getBtnState(mContext, appBean);
					setIgnoreState(ignoreBtn,state);
				}
			});
			
			updateAppBean(app, holder.image);

			holder.size.setText(app.size);

			// When InstalledAppUpdate holds a non-empty incremental size other than "0", the full
			// size is struck through and followed by the incremental one. For size "12.5MB" and
			// incSize "3.2MB" the text is "12.5MB  3.2MB" (length 13): the strike covers 0 to 6,
			// and the colour covers 7 to 13, the second space plus "3.2MB".
			if (InstalledAppUpdate.getMap().containsKey(app.packageName)) {
				InstalledAppBean bean = InstalledAppUpdate.getMap().get(app.packageName);
				if (!TextUtils.isEmpty(bean.incSize) && !bean.incSize.equals("0")) {
					String length = app.size + "  " + bean.incSize;
					SpannableStringBuilder style = new SpannableStringBuilder(length);
					style.setSpan(new StrikethroughSpan(), 0, app.size.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					style.setSpan(new ForegroundColorSpan(AppStateBusiness.SMART_UPGRADE_COLOR), app.size.length() + 1, length.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.size.setText(style);
				}
			}
			holder.name.setText(app.label);

			// On the list whose id is market_scroll_tab_1 the ignore buttons are hidden but keep
			// their space. Their listeners are cleared because a recycled holder could still carry
			// listeners from an earlier bind.
			if (mListView.getId() == R.id.market_scroll_tab_1) {// no ignore buttons on the first tab
				holder.ignore.setVisibility(View.INVISIBLE);
				holder.foreverignore.setVisibility(View.INVISIBLE);
				holder.ignore.setOnClickListener(null);
				holder.foreverignore.setOnClickListener(null);
			} else {
				holder.ignore.setVisibility(View.VISIBLE);
				holder.foreverignore.setVisibility(View.VISIBLE);
				// Both ignore buttons write the ignore record, collapse the expanded row through
				// currentPkg, and then send what=1 to the owner's handler.
				holder.ignore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ingnoreUpgrade(app);
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				});

				holder.foreverignore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ingnoreForeverUpgrade(app);
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				});
			}

			holder.detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListView.getId();
					gotoDetail(app.packageName);
				}
			});

			// A package found in the silent-uninstall map keeps the disabled uninstalling label
			// whenever its row is rebound, for example after scrolling.
			if (ResourseApplyUtil.getUnInstallSilenceList().containsKey(app.packageName)) {
				setUninstallView(holder.uninstall, true);
			} else {
				setUninstallView(holder.uninstall, false);
			}

            final Button tv = holder.uninstall;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callbacks switch the captured button between the uninstalling and normal
					// states. Only a finished uninstall also deletes the package's ignore record.
					ResourseApplyUtil.uninstallEx(mContext, app.packageName, app.label, new ResourseApplyUtil.CallBack() {
						@Override
						public void OnStartUninstall(String packageName) {
							setUninstallView(tv, true);
						}

						@Override
						public void OnFinishUninstall(String packageName) {
							setUninstallView(tv, false);
							SoftNoupdateProvider.getInstancee(mContext).delete(packageName);
						}

						@Override
						public void OnFailUninstall(String packageName) {
							setUninstallView(tv, false);
						}

						@Override
						public void OnCancelUninstall(String packageName) {
							setUninstallView(tv, false);
						}
					});
				}
			});

			UiHelper.updateProgress(mContext,pb, appBean);

		} else {
			IgnoredViewHolder holder;
			if (convertView != null && convertView.getTag() instanceof IgnoredViewHolder) {
				view = convertView;
				holder = (IgnoredViewHolder) view.getTag();
			} else {
				// Ignored rows inflate the same layout as upgradable rows but use a different
				// holder type, so the instanceof checks never reuse one kind's holder for the
				// other.
				view = mInflater.inflate(R.layout.market_soft_uninstall_view_item_update, null);
				holder = new IgnoredViewHolder();
				holder.name = (TextView) view.findViewById(R.id.market_app_name);
				holder.size = (TextView) view.findViewById(R.id.market_app_size);
				holder.image = (ImageView) view.findViewById(R.id.market_img_app_icon);
				holder.oldVersion = (TextView) view.findViewById(R.id.market_old_app_version);
				holder.version = (TextView) view.findViewById(R.id.market_new_app_version);
				holder.app_btn = (ProgressButton) view.findViewById(R.id.market_app_btn);
				holder.update_detail = (TextView) view.findViewById(R.id.market_update_detail);
				holder.update_null = (TextView) view.findViewById(R.id.market_update_null);
				holder.detailBtn = (Button) view.findViewById(R.id.market_detail);
				holder.uninstallBtn = (Button) view.findViewById(R.id.market_uninstall);
				holder.updateLayout = view.findViewById(R.id.market_updateLayout);
				holder.more = (ImageView) view.findViewById(R.id.market_update_more);
				holder.updatTime = (TextView) view.findViewById(R.id.market_update_time);
				
				convertView = view;
				convertView.setTag(holder);
			}

			ProgressButton pb = (ProgressButton) holder.app_btn;
			pb.resetButton();
			// For ignored apps the main button cancels the ignore rather than starting an upgrade,
			// so it gets no download state.
			holder.app_btn.setText(R.string.market_soft_update_ignore_cancel);
			pb.setTag(app.resId);

			holder.oldVersion.setText(getOldVersion(app));
			holder.version.setText(getDesStr(app));
			holder.updatTime.setText(app.updateTime);
			if (app.updateDetail != null && !"".equals(app.updateDetail.trim())) {
				holder.update_detail.setVisibility(View.VISIBLE);
				holder.update_detail.setSingleLine(true);
				holder.update_null.setVisibility(View.GONE);
				holder.update_detail.setText(Html.fromHtml(app.updateDetail));
			} else {
				holder.update_detail.setSingleLine(true);
				holder.update_detail.setVisibility(View.GONE);
				holder.update_null.setVisibility(View.VISIBLE);
			}

			if (currentPkg.equals(app.packageName)) {
				holder.updateLayout.setVisibility(View.VISIBLE);
				holder.more.setBackgroundResource(R.drawable.market_update_up);
			} else {
				holder.updateLayout.setVisibility(View.GONE);
				holder.more.setBackgroundResource(R.drawable.market_update_down);
			}
			
			// Passes true, so a successful cancel also fires event 5 and later notifies the owner.
			pb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancelIgnoreItem(mContext, app, true);
				}
			});

			updateAppBean(app, holder.image);

			// Ignored rows display upgradeSize where upgradable rows display size; the
			// incremental-size styling below follows the same index rule.
			holder.size.setText(app.upgradeSize);

			if (InstalledAppUpdate.getMap().containsKey(app.packageName)) {
				InstalledAppBean bean = InstalledAppUpdate.getMap().get(app.packageName);
				if (!TextUtils.isEmpty(bean.incSize) && !bean.incSize.equals("0")) {
					String length = app.upgradeSize + "  " + bean.incSize;
					SpannableStringBuilder style = new SpannableStringBuilder(length);
					style.setSpan(new StrikethroughSpan(), 0, app.upgradeSize.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					style.setSpan(new ForegroundColorSpan(AppStateBusiness.SMART_UPGRADE_COLOR), app.upgradeSize.length() + 1, length.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.size.setText(style);
				}
			}

			holder.name.setText(app.label);

			holder.detailBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListView.getId();
					gotoDetail(app.packageName);
				}
			});

			if (ResourseApplyUtil.getUnInstallSilenceList().containsKey(app.packageName)) {
				setUninstallView(holder.uninstallBtn, true);
			} else {
				setUninstallView(holder.uninstallBtn, false);
			}

			final Button tv = holder.uninstallBtn;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    ResourseApplyUtil.uninstallEx(mContext, app.packageName, app.label, new ResourseApplyUtil.CallBack() {
                        @Override
                        public void OnStartUninstall(String packageName) {
                            setUninstallView(tv, true);
                        }

                        @Override
                        public void OnFinishUninstall(String packageName) {
                            setUninstallView(tv, false);
                            SoftNoupdateProvider.getInstancee(mContext).delete(packageName);
                        }

                        @Override
                        public void OnFailUninstall(String packageName) {
                            setUninstallView(tv, false);
                        }

                        @Override
                        public void OnCancelUninstall(String packageName) {
                            setUninstallView(tv, false);
                        }
					});
				}
			});

		}

		return convertView;
	}

	/**
	 * Attaches this adapter to the list. A PullToRefreshListView gets it through its own
	 * setAdapter and has pulling turned off. This must be called before the list draws, because
	 * getView calls mListView.getId().
	 */
	public void setListView(ListView list) {
		mListView = list;
		
		if(this.mListView instanceof PullToRefreshListView) {
			((PullToRefreshListView) this.mListView).setAdapter(this);
			((PullToRefreshListView) this.mListView).setPullEnable(false);
		}else {
			this.mListView.setAdapter(this);
		}
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run ahead of mAppList indices by the number of header rows.
				// Clicking the expanded item collapses it (currentPkg becomes "");
				// any other item replaces it, so at most one item is open.
				int index = position - mListView.getHeaderViewsCount();
				if (index < 0) {
					return;
				}
				// Rows whose packageName is null never expand. For the others,
				// notifyDataSetChanged redraws every row against the new currentPkg.
				if(SoftUpgradedExpandAdapter.this.mAppList.get(index).packageName != null) {
					SoftUpgradedExpandAdapter.this.currentPkg =	(currentPkg.equals(SoftUpgradedExpandAdapter.this.mAppList.get(index).packageName) ?
							"" : SoftUpgradedExpandAdapter.this.mAppList.get(index).packageName);
				
					notifyDataSetChanged();
				}
			}
		});
		
	}

	/**
	 * Holds the views of an upgradable row, found once per inflated view and then reused through
	 * the view's tag.
	 */
	class UpgradedViewHolder {
		TextView name;
		TextView size;
		ImageView image;
		TextView oldVersion;
		TextView version;
		TextView update_time;

		Button app_btn; // 一键升级按钮

		View updateLayout;// updateLayout中包括下面的一些控件

		Button detail; // 详情按钮
		Button uninstall; // 卸载按钮

		TextView update_detail;
		TextView update_null;
		LinearLayout layout;
		Button ignore; // 忽略升级按钮
		Button foreverignore; // 永远忽略升级按钮
		
		ImageView more;
	}

	// set icon
	private void updateAppBean(MyAppBean app, ImageView image) {
		PandaImageView icon;
		
		if (image.getTag() != null) {
			icon = (PandaImageView) image.getTag();
		} else {
			icon = new PandaImageView(mContext, image, R.drawable.market_icon_default);
			icon.setImage(mContext, new MyIconLoader(app.packageName, app));
			image.setTag(icon);
		}
		

		icon.setDefalutImageRes(R.drawable.market_icon_default);
		icon.setImage(mContext, new MyIconLoader(app.packageName, app));

	}

	/**
	 * Holds the views of an ignored row. It is a separate type so that recycling never mixes it
	 * with UpgradedViewHolder.
	 */
	class IgnoredViewHolder {
		TextView name;
		TextView size;
		ImageView image;
		TextView oldVersion;
		TextView version;

		Button app_btn; // 取消忽略按钮
		TextView update_detail;
		TextView update_null;

		Button detailBtn; // 详情按钮
		Button uninstallBtn; // 卸载按钮

		View updateLayout;
		Button ignore;
		
		ImageView more;
		TextView updatTime;
	}

	/**
	 * Sets the label and the clickable and enabled flags together, so a button showing the
	 * uninstalling text can never be pressed.
	 */
	private void setUninstallView(Button view, boolean uninstalling) {
		if (uninstalling) {
			view.setText(R.string.market_common_buttom_uninstalling);
		} else {
			view.setText(R.string.market_common_buttom_uninstall);
		}
		view.setClickable(!uninstalling);
		view.setEnabled(!uninstalling);
	}

	/**
	 * When the installed and new version names are equal, the version codes are appended so the
	 * two lines still differ. With version "2.1", code 20 and newVersionCode 21, this line uses
	 * "2.1(20)" and getDesStr gives "2.1(21)". The text goes through StringUtil.limitStr with 12
	 * before formatting.
	 */
	private String getOldVersion(MyAppBean appBean) {
		String str = "";

		if (appBean.version != null && appBean.version.equals(appBean.newVersion)) {
			str = mContext.getString(R.string.market_soft_version_info, StringUtil.limitStr(appBean.version + "(" + appBean.versionCode + ")", 12));
		} else {
			str = mContext.getString(R.string.market_soft_version_info, StringUtil.limitStr(appBean.version, 12));
		}

		return str;
	}

	/**
	 * Matches getOldVersion's rule: the code is appended only when the version names are equal.
	 */
	private String getDesStr(MyAppBean appBean) {
		String str = "";
		
		if (appBean.version != null && appBean.version.equals(appBean.newVersion)) {
			str = appBean.newVersion + "(" + appBean.newVersionCode + ")";
		} else {
			str = appBean.newVersion;
		}

		return str;
	}

	/**
	 * 设置一键升级按钮的text
	 * @param holder
	 */
	private void setBtnText(UpgradedViewHolder holder) {
		holder.app_btn.setText(R.string.market_common_smart_upgrade);
		
	}
	
	/**
	 * 忽略某一项一键升级的升级
	 */
	private void ingnoreUpgrade(MyAppBean appInfo) {
		currentPkg = "";
		SoftNoupdateProvider provider = SoftNoupdateProvider.getInstancee(mContext);
		TNoupdate t = new TNoupdate();
		t.setPackageName(appInfo.packageName);
		t.setVersionName(appInfo.newVersion);
		t.setVersionCode(appInfo.versionCode);
		t.setIgnoreVersionCode(appInfo.newVersionCode);
		t.setIsForever(0);
		if (provider.insert(t) > 0) {
			DownloadTask tTask = DownloadMgr.findTask(appInfo.resId);
            if (tTask != null) {
                DownloadMgr.deleteTask(tTask);
            }
            InstalledAppUpdate.ignoreApp(mContext, appInfo.packageName);
		}
	}

	/**
	 * 永远忽略一键升级
	 */
	private void ingnoreForeverUpgrade(MyAppBean appInfo) {
		currentPkg = "";
		SoftNoupdateProvider provider = SoftNoupdateProvider.getInstancee(mContext);
		TNoupdate t = new TNoupdate();
		t.setPackageName(appInfo.packageName);
		t.setVersionName(appInfo.newVersion);
		t.setVersionCode(appInfo.versionCode);
		t.setIgnoreVersionCode(appInfo.newVersionCode);
		t.setIsForever(1);
		if (provider.insert(t) > 0) {
			DownloadTask tTask = DownloadMgr.findTask(appInfo.resId);
            if (tTask != null) {
                DownloadMgr.deleteTask(tTask);
            }
			InstalledAppUpdate.ignoreApp(mContext, appInfo.packageName);
		}
	}
	
	/**
	 * 设置“忽略”按钮的状态，判断是否可用
	 * 
	 * @param ignoreBtn
	 * @param state
	 */
	private void setIgnoreState(Button ignoreBtn, int state) {
		if (ignoreBtn != null) {
			switch (state) {
			case AppBean.BUTTON_INSTALLING:
			case AppBean.BUTTON_INSTALL_ING:
			case AppBean.BUTTON_UNSTALL_ING:
				ignoreBtn.setEnabled(false);
				break;
			default:
				ignoreBtn.setEnabled(true);
			}
		}
	}
	
	/**
	 * Builds a fresh AppBean on every bind. versionCode is the string form of newVersionCode, so
	 * state lookups describe the upgrade target rather than the installed build.
	 */
	private AppBean changeAppBean(MyAppBean app) {
		AppBean appBean = new AppBean();
		appBean.downloadUrl = app.downloadUrl;
		appBean.identifier = app.packageName;
		appBean.name = app.label;
		appBean.versionName = app.newVersion;
		appBean.resId = app.resId;
		appBean.state = app.state;
		appBean.price = app.price;
		appBean.versionCode = String.valueOf(app.newVersionCode);
		
		return appBean;
	}
	
	/**
	 * DetailActivity reads the package name from the "IDENTIFIER" extra. mContext is an Activity,
	 * so no new-task flag is needed.
	 */
	private void gotoDetail(String pkgname) {
		Intent intent = new Intent(mContext, DetailActivity.class);
        intent.putExtra("IDENTIFIER", pkgname);
        mContext.startActivity(intent);
	}
	
	@Override
	public void onEvent(int eventType, SystemEvent.EventTypeData data) {
		LogUtil.d(TAG, "eventType=" + eventType);
		if (eventType == 5) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - mEventTime) > (SystemConst.SECOND)*0.5) {
				mEventTime = currentTime;
				mHandler.sendEmptyMessageDelayed(0, (int)((SystemConst.SECOND)*0.5));
			}
		} else if (eventType == 4) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - mEventTime) > (SystemConst.SECOND)*0.5) {
				mEventTime = currentTime;
				mHandler.sendEmptyMessageDelayed(1, (int)((SystemConst.SECOND)*0.5));
			}
		}
	}

	/**
	 * The provider's delete count decides everything: with zero rows removed nothing else happens.
	 * Otherwise the in-memory ignore flag is cleared and persisted with dataToFile. With isNotify
	 * set, event 5 is fired and a what=1 message is scheduled half a SystemConst.SECOND later.
	 * That event also reaches this adapter's onEvent and updates mEventTime.
	 */
	private void cancelIgnoreItem(Context ctx, MyAppBean appBean, boolean isNotify) {
		String pkgName = appBean.packageName;
		int n = SoftNoupdateProvider.getInstancee(ctx).delete(pkgName);
		LogUtil.d(TAG, "n=" + n);
		if(n > 0) {
			if(InstalledAppUpdate.getMap().containsKey(pkgName)) {
				InstalledAppUpdate.getMap().get(pkgName).ignore = false;
				InstalledAppUpdate.dataToFile(ctx);
			}
        	if(isNotify) {
        		SystemEvent.fireEvent(5);
        		mHandler.sendEmptyMessageDelayed(1, (int)((SystemConst.SECOND)*0.5));
        	}
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter. What 0 is
	 * dropped, and any other value becomes a fresh what=1 message to the owner's handler, if one
	 * was given.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				break;
			default:
				if(handler != null) {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}
		}
	};
}
