/*
 * Builds the upper part of an app detail screen from a SoftDetialBean: name, size and version
 * line, star rating, download count, a warning panel, the description, update notes, a snapshot
 * pager and a button for more apps by the same author. The caller constructs it, calls initLayout
 * with the bean and then shows getOverScrollView. initLayout runs initTopInfoViews, initWarnInfo
 * and initSnapShots in that order, then fills the pager. The nested Expand listener and the
 * pre-draw listeners share the measured line counts to fold and unfold long text. Events 1, 2 and
 * 4 from SystemEvent refresh the recommended-app grid when a shown app's state changes.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.LazyViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.customdialog.SystemAlertDialog;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;
import com.telmemex.assistant.mobile.market.bean.SoftDetialBean;
import com.telmemex.assistant.mobile.market.bean.WarnBean;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.downloadaction.AppBadgeHelper;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.CommonListActivity;
import com.telmemex.assistant.mobile.market.common.LoadingView;
import com.telmemex.assistant.mobile.market.common.UiHelper;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.data.SystemEvent.EventType1Data;
import com.telmemex.assistant.mobile.market.data.SystemEvent.EventType2Data;
import com.telmemex.assistant.mobile.market.data.SystemEvent.EventType4Data;
import com.telmemex.assistant.mobile.market.data.SystemEvent.EventTypeData;
import com.telmemex.assistant.mobile.market.data.SystemVal;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.android.ScreenUtil;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;
import com.telmemex.assistant.mobile.market.web.BaseWebClient;
import com.telmemex.assistant.mobile.market.web.JavaScriptIFC;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshScrollView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Owns one inflated detail layout and acts as the event listener for app state changes and as the
 * click listener for the change-group and more-apps buttons.
 */
public class SoftBaseInfoView implements SystemEvent.EventListener,OnClickListener{
	static final String TAG = "SoftBaseInfoView";
	
	/**
	 * Root of the inflated detail layout; every findViewById in this class searches under it.
	 */
	View mLayout;
	Context mContext;
	/** Game detail: the host said the first image is loaded; snapshots are shown wide. */
	boolean firstImageLoad, wideMode;
	/**
	 * Detail data set by initLayout; most methods read it, so they need initLayout to have run
	 * first.
	 */
	SoftDetialBean mBean;
	LoadingView mLoadView;
	LinearLayout mLoadContainer;
	/**
	 * Pager adapter created in initSnapShots and filled by loadSnapShots.
	 */
	ImageAdapter mAdapter;
	/**
	 * Backs the recommended-app grid; onEvent returns early while it is null, and onClick reads
	 * and rewrites its list.
	 */
	GridAdapter mGridAdapter;
	/**
	 * Outer scroll container that holds mLayout, with pulling turned off in the constructor.
	 */
	PullToRefreshScrollView mOverScrollView;
	/**
	 * Full list of recommended apps; onClick shows it three at a time in mGridAdapter.
	 */
	private List<AppBean> moreAppBeans = new ArrayList<AppBean>();
	protected boolean handled;
	
	/**
	 * Line counts measured in the pre-draw listeners; Expand.expand uses them as the unfolded
	 * maxLines.
	 */
	private int updateLineCount = 0;
	private int desLineCount = 0;
	static final int DEFAULT_LINECOUNT = 3;//进入详情界面，几行就隐藏。
	
	/**
	 * Shared by getStateColor; each constant matches a warning state from 1 to 4.
	 */
	static final int COLOR_GREEN = Color.rgb(113, 167, 1);
	static final int COLOR_YELLOW = Color.rgb(248, 105, 0);
	static final int COLOR_RED = Color.rgb(221, 3,3);
	static final int COLOR_GRAY = Color.rgb(118, 118, 118);
	
	/**
	 * Inflates the layout, wraps it in a scroll view that cannot be pulled, and registers for five
	 * SystemEvent types.
	 */
	public SoftBaseInfoView(Context context){
		mContext = context;
		mLayout = View.inflate( mContext, R.layout.market_detail_base_content, null );
		mOverScrollView = new PullToRefreshScrollView(mContext);
		mOverScrollView.addChild(mLayout);
		mOverScrollView.setPullEnable(false);

		// Registers for types 1, 2, 4, 6 and 9, but onEvent only acts on 1, 2 and 4.
		SystemEvent.addListener(1,this);
		SystemEvent.addListener(2,this);
		SystemEvent.addListener(4,this);
		SystemEvent.addListener(6,this);
		SystemEvent.addListener(9,this);
	}
	
	/**
	 * Entry point after construction: stores the bean and builds every view from it.
	 */
	public void initLayout(SoftDetialBean bean) {
		mBean = bean;
		initViews();
	}
	
	/**
	 * initSnapShots must run before loadSnapShots, because it creates the pager and mAdapter that
	 * loadSnapShots uses.
	 */
	private void initViews(){
		initTopInfoViews();
		initWarnInfo();
		initSnapShots();
		loadSnapShots( mBean.snapshots );
	}
	
	/**
	 * Shows the default market icon in the view until the image at url is loaded.
	 */
	void loadImage(ImageView view, String url) {
		new PandaImageView(mContext, view,
				R.drawable.market_icon_default).setImage(mContext,url);
	}
	
	/**
	 * Fills the collapsible warning panel from the bean's warning data. The scan, ad and privacy
	 * categories each add a short label to the icon row and a header plus item rows to the detail
	 * panel. Categories that are missing or have state 0 are left out.
	 */
	private void initWarnInfo() {
		/**
         * 将warn添加到界面中。
         */
		WarnBean bean = mBean.safeInfo;
		// Without warning data nothing is added and the brief row keeps the visibility set in the
		// layout file.
		if (bean == null) return;
		final RelativeLayout brief = (RelativeLayout) mLayout.findViewById(R.id.market_power_brief); //包含（安全管家图标 + 展开图标的）layout
		final LinearLayout power = (LinearLayout) mLayout.findViewById(R.id.market_power); //展开后里面详细内容的layout
		final LinearLayout warnIconLayout = (LinearLayout) mLayout.findViewById(R.id.market_warn_icon_layout);
		final TextView powerIcon = (TextView) mLayout.findViewById(R.id.market_power_brief_icon); //展开的那个小三角图片
		final float commTextsize = 14;
		
		// Categories are looked up by fixed keys, so a missing key just gives null and skips that
		// block.
		WarnBean.WarnCategory scanCate = bean.warnCategorys.get("scanProvider");
		if(scanCate!=null&&scanCate.state!=0){
			TextView scanIconView =new TextView(mContext);
			formatWarnCateTextView(scanIconView,scanCate);
			warnIconLayout.addView(scanIconView);
			//扫描仪 powerView的标题
			TextView scanIconDetailView =new TextView(mContext);
			// Detail headers use margins 10, 10, 0, 5 so they stand apart from the rows below
			// them.
			formatWarnCateTextView(scanIconDetailView,scanCate,10,10,0,5);
			power.addView(scanIconDetailView);
			List<WarnBean.WarnItem> items = scanCate.warnItems;
			for(WarnBean.WarnItem item:items){
				// Items with state 0 and null entries are skipped; items without a title are
				// skipped inside the check below.
				if(item!=null&&item.state!=0){
					String title = item.title;
					if(!TextUtils.isEmpty(title)){
						//横向。前面是图标 后面是title
						LinearLayout itemLayout = new LinearLayout(mContext);
						itemLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						itemLayout.setOrientation(LinearLayout.HORIZONTAL);
						itemLayout.setGravity(Gravity.CENTER_VERTICAL);
						power.addView(itemLayout);
						ImageView iconView = new ImageView(mContext);
						LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.setMargins(40,0, 0, 0);
						iconView.setLayoutParams(lp);
						
						// The icon depends on markers in the title: three markers each pick their
						// own drawable, and any other title gets the fourth drawable, which also
						// serves as the fallback.
						int defaultImage = 0;
						if(!TextUtils.isEmpty(title)){
							if(title.contains("qq")){
								defaultImage = R.drawable.market_warn_qq;
							}else if(title.contains("金山")){
								defaultImage = R.drawable.market_warn_kingsoft;
							}else if(title.contains("安全管家")){
								defaultImage = R.drawable.market_warn_lbe;
							}else{
								defaultImage = R.drawable.market_warn_360;
							}
						}
						// The ternary keeps a nonzero placeholder drawable even if defaultImage
						// stayed 0.
						PandaImageView iconImageView = new PandaImageView(mContext, iconView,defaultImage == 0 ? R.drawable.market_warn_360:defaultImage);
						iconImageView.setImage(mContext,item.icon);
						itemLayout.addView(iconView);

						TextView itemView = new TextView(mContext);
						itemView.setTextColor(Color.BLACK);
						itemView.setTextSize(commTextsize);
						// State 1 adds one result word; any other nonzero state adds the other
						// result word.
						String scanResult = title + " 扫描结果:"
								+ (item.state == 1 ? "通过" : "未检测");
						SpannableStringBuilder style = new SpannableStringBuilder(scanResult);
				        int iconlen = 0;
						// The colour span starts right after the title and the fixed label. For a
						// 4-character title with the 6-character label, titlelen is 10, so only
						// the result word from index 10 to the end is coloured by state.
						int titlelen = iconlen + title.length() + " 扫描结果:".length();
				        style.setSpan(new ForegroundColorSpan(getStateColor(item.state)),titlelen,scanResult.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
						itemView.setText(style);
						itemLayout.addView(itemView);
					}
				}
			}
		}
		
		// Ad items show only their title, indented 40 pixels.
		WarnBean.WarnCategory adCate = bean.warnCategorys.get("ad");
		if(adCate!=null&&adCate.state!=0){
			TextView adIconView =new TextView(mContext);
			formatWarnCateTextView(adIconView,adCate);
			warnIconLayout.addView(adIconView);
			//广告
			TextView adIconDetialView =new TextView(mContext);
			formatWarnCateTextView(adIconDetialView,adCate,10,10,0,5);
			power.addView(adIconDetialView);
			List<WarnBean.WarnItem> items = adCate.warnItems;
			for(WarnBean.WarnItem item:items){
				if(item!=null&&item.state!=0){
					if(!TextUtils.isEmpty(item.title)){
						TextView itemView = new TextView(mContext);
						itemView.setText(item.title);
						itemView.setTextColor(Color.BLACK);
						itemView.setTextSize(commTextsize);
						LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.setMargins(40, 0, 0, 0);
						itemView.setLayoutParams(lp);
						power.addView(itemView);
					}
				}
			}
		}
		
		// Privacy items can show a title row and a smaller context row, and both are indented by
		// the same 40-pixel margin.
		WarnBean.WarnCategory privacyCate = bean.warnCategorys.get("privacy");
		if(privacyCate!=null&&privacyCate.state!=0){
			//隐私
			TextView privacyIconView =new TextView(mContext);
			formatWarnCateTextView(privacyIconView,privacyCate);
			warnIconLayout.addView(privacyIconView);
			TextView privacyIconDetailView =new TextView(mContext);
			formatWarnCateTextView(privacyIconDetailView,privacyCate,10,10,0,5);
			power.addView(privacyIconDetailView);
			List<WarnBean.WarnItem> items = privacyCate.warnItems;
			for(WarnBean.WarnItem item:items){
				if(item!=null&&item.state!=0){
					LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.setMargins(40,0, 0, 0);
					if(!TextUtils.isEmpty(item.title)){
						TextView itemView = new TextView(mContext);
						itemView.setTextColor(Color.BLACK);
						itemView.setTextSize(commTextsize);
						itemView.setText(item.title);
						itemView.setLayoutParams(lp);
						power.addView(itemView);
					}
					
					// The context text is drawn one size smaller than the title above it.
					if(!TextUtils.isEmpty(item.context)){
						TextView contentView = new TextView(mContext);
						contentView.setText(item.context);
						contentView.setTextColor(Color.BLACK);
						contentView.setTextSize(commTextsize - 1);//这个小一点吧。
						contentView.setLayoutParams(lp);
						power.addView(contentView);
					}
				}
			}
		}
		
		//如果任意一类有内容。要显示power_brief
		if((scanCate!=null&&scanCate.state!=0)
				||(adCate!=null&&adCate.state!=0)
				||(privacyCate!=null&&privacyCate.state!=0)){
			// The brief row toggles the detail panel; the listener keeps its own flag, so the
			// first tap shows the panel and switches the icon to shrink.
			brief.setOnClickListener(new OnClickListener() {
				private  boolean visiable = false;
				@Override
				public void onClick(View v) {
					if(visiable){
						powerIcon.setBackgroundResource(R.drawable.market_detail_power_expand);
						power.setVisibility(View.GONE);
						visiable = false;
					}else{
						powerIcon.setBackgroundResource(R.drawable.market_detail_power_shrink);
						power.setVisibility(View.VISIBLE);
						visiable = true;
					}
				}
			});
			// The brief row is shown only if at least one category produced content.
			brief.setVisibility(View.VISIBLE);
		}else{
			brief.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Public overload that fixes the text size at 14.
	 */
	public static void formatWarnCateTextView(TextView textView,
			WarnBean.WarnCategory cate, int marginleft, int marginTop,
			int marginRight, int marginBottom) {
		formatWarnCateTextView(textView, cate, 14, marginleft, marginTop, marginRight, marginBottom);
	}

	/**
	 * Gives a category label a coloured left icon, a state colour, the category title, a size and
	 * margins. A null category or state 0 hides the view instead.
	 */
	public static void formatWarnCateTextView(TextView textView,
			WarnBean.WarnCategory cate, int textSize, int marginleft, int marginTop,
			int marginRight, int marginBottom) {
		if(cate!=null&&cate.state!=0){
			if(cate.state == 1){
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.market_warn_green,0, 0, 0);
			}else if(cate.state==2){
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.market_warn_yellow,0, 0, 0);
			}else if(cate.state==3){
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.market_warn_red,0, 0, 0);
			}else if(cate.state==4){
				// A state outside 1 to 4 gets no icon, but it still gets padding, text and the
				// default green from getStateColor.
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.market_warn_gray,0, 0, 0);
			}
			textView.setCompoundDrawablePadding(8);
			textView.setTextColor(getStateColor(cate.state));
			textView.setText(cate.title);
			textView.setTextSize(textSize);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(marginleft,marginTop, marginRight, marginBottom);
			textView.setLayoutParams(lp);
		}else{
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * 统一安全管家定义颜色
	 */
	private static int getStateColor(int state){
		switch(state){
		case 0:
		case 1:
			return COLOR_GREEN;
		case 2:
			return COLOR_YELLOW;
		case 3:
			return COLOR_RED;
		case 4:
			return COLOR_GRAY;
		default:
			return COLOR_GREEN;
		}
	}
	
	/**
	 * Used for the short labels in the icon row: text size 10 and no margins.
	 */
	private void formatWarnCateTextView(TextView textView,
			WarnBean.WarnCategory cate) {
		formatWarnCateTextView(textView, cate, 10, 0, 0, 0);
	}

	/**
	 * Fills the header, the report link, the icon, stars, download count, more-apps button, badge,
	 * and the folding description and update notes.
	 */
	private void initTopInfoViews(){
		TextView view=(TextView)mLayout.findViewById(R.id.market_name);
		view.setText(mBean.resName);

		//other
		TextView otherView=(TextView)mLayout.findViewById(R.id.market_other);
		// The format string takes version, size and language in that order; the incremental branch
		// below reuses it with a combined size.
		String content = String.format(mContext.getString(R.string.market_detail_other_str), mBean.version,mBean.size,mBean.lan);
		otherView.setText(content);
		
		//如果有增量，就用删除线+绿色的格式显示。没有就照常显示。
		if(InstalledAppUpdate.getMap().containsKey(mBean.identifier)){
			// The lookup is keyed by the package identifier and runs only after containsKey has
			// matched.
			InstalledAppBean bean = InstalledAppUpdate.getMap().get(mBean.identifier);
			//有增量
			if(!TextUtils.isEmpty(bean.incSize)&&!bean.incSize.equals("0")){
				// Two spaces separate the full size from the increment so the spans can find each
				// part.
				String size = mBean.size + "  " + bean.incSize;
				content = String.format(mContext.getString(R.string.market_detail_other_str), mBean.version,size,mBean.lan);
		        SpannableStringBuilder style = new SpannableStringBuilder(content);
				// Example: size "12.5M" and increment "3.1M" give "12.5M  3.1M". The strike covers
				// start to start+5, the full size, and the green runs from start+6 to start+11,
				// the second space and "3.1M".
				int start = content.indexOf(size);
		        style.setSpan(new StrikethroughSpan(),start, (start + mBean.size.length()),Spannable.SPAN_POINT_MARK);        
		        style.setSpan(new ForegroundColorSpan(Color.rgb(0, 128, 0)),(start + mBean.size.length() + 1) ,size.length() + start ,Spannable.SPAN_POINT_MARK);
		        otherView.setText(style);
			}
		}

		// Second info line: category, version, firmware requirement, sharer and author.
		String otherInfo = String.format(mContext.getString(R.string.market_detail_other_detail_str),
				mBean.category, mBean.version, mBean.fwRequest, mBean.sharer, mBean.author);
		TextView otherInfoView = (TextView) mLayout.findViewById(R.id.market_other_info);
		otherInfoView.setText(otherInfo);
		
		//举报
		TextView reportText = (TextView) mLayout.findViewById(R.id.market_other_report);
		// A tap opens a dialog with a web page for reporting this resource.
		reportText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = View.inflate(mContext, R.layout.market_detail_report, null);
				final WebView reportView = (WebView) view.findViewById(R.id.market_webview);
				String reportUrl = SystemConst.BASE_URL + "/soft/phone/Report.aspx?act=265";
				UrlParse parse = new UrlParse(reportUrl);
				// The resource id and the common parameters from UrlManager are added to the
				// report URL.
				parse.putValue("resid", "" + mBean.resId);
				UrlManager.setCommonUrlParam(parse);
				reportView.getSettings().setJavaScriptEnabled(true);
				reportView.setWebViewClient(new BaseWebClient(mContext));
				reportView.loadUrl(parse.toString());
				final SystemAlertDialog reportDialog = new SystemAlertDialog.Builder(mContext)
						.setTitle(R.string.market_detail_report).setView(view).create();
				// The page calls closeReportWindow through the "Android" object; the dialog always
				// closes, and a toast appears only when the page reports success.
				reportView.addJavascriptInterface(new JavaScriptIFC() {
					public void closeReportWindow(boolean isSuccess) {
						reportDialog.dismiss();
						if (isSuccess) {
							Toast.makeText(mContext,
									R.string.market_detail_report_tip_success,
									Toast.LENGTH_SHORT).show();
						}
					}
				}, "Android");
				reportDialog.show();
			}
		});

		ImageView head=(ImageView)mLayout.findViewById(R.id.market_icon);
		loadImage(head, mBean.iconUrl);
		
		LinearLayout starlinear=(LinearLayout)mLayout.findViewById(R.id.market_star_linear);
		// DetailHelper builds the star icons into the row from the bean's rating.
		DetailHelper.composeStarView(starlinear,mBean.star,mContext);
		
		TextView downloadNum=(TextView)mLayout.findViewById(R.id.market_download_num);
		downloadNum.setText(mContext.getString(R.string.market_soft_download_num,mBean.downloadNumber));
		
		//更多应用
		Button more=(Button)mLayout.findViewById(R.id.market_more_app);
		more.setOnClickListener(this);
		// The more-apps button is hidden when there is no author, since its URL and title are
		// built from the author.
		if(mBean.author == null || mBean.author.equals("")){
			hideMoreBtn();
		}
		
		ImageView iv = (ImageView) mLayout.findViewById(R.id.market_app_type);
		// The badge view gets the type badges, but not the official one; an official app instead
		// gets its mark at the right of the name.
		AppBadgeHelper.setBadgeFromTypesHidingOfficial(iv, mBean.appType);
		if(AppBadgeHelper.hasOfficialBadge(mBean.appType)){
			TextView tv=(TextView)mLayout.findViewById(R.id.market_name);
			tv.setCompoundDrawablePadding(ScreenUtil.dip2px(5));
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.market_ic_app_offical, 0);
		}
		
		//descrption
		
		final Expand expand1 = new Expand(R.id.market_descrption);
		final TextView des = (TextView)mLayout.findViewById(R.id.market_descrption);
		final ImageView expImage = (ImageView)mLayout.findViewById(R.id.market_detail_expand);
		final ImageView detailMore = (ImageView)mLayout.findViewById(R.id.market_detail_more);
		des.setText(Html.fromHtml(mBean.getDescript()));
		// Starts folded at DEFAULT_LINECOUNT lines; the listener below decides whether folding
		// controls are needed.
		des.setMaxLines(DEFAULT_LINECOUNT);
		// The line count is only known once layout has run, so it is read in the first pre-draw
		// pass. The listener then removes itself, so this runs once.
		des.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener(){
			@Override
			public boolean onPreDraw() {
				desLineCount = des.getLineCount();
				
				// Only text longer than the folded height becomes clickable and gets the expand
				// and more icons.
				if(desLineCount > DEFAULT_LINECOUNT) {
					des.setOnClickListener(expand1);
					expImage.setOnClickListener(expand1);
					expImage.setVisibility(View.VISIBLE);
					detailMore.setVisibility(View.VISIBLE);
				}
				else {
					expImage.setVisibility(View.GONE);
					detailMore.setVisibility(View.GONE);
				}
				des.getViewTreeObserver().removeOnPreDrawListener(this);
				
				return true;
			}
		});

		LogUtil.d(TAG, "count=" + des.getLineCount());
		
		//update info
		
		final Expand expand2 = new Expand(R.id.market_update_info);
		RelativeLayout updateLayout = (RelativeLayout)mLayout.findViewById(R.id.market_update_info_layout);
		final ImageView expUpdateImage = (ImageView)mLayout.findViewById(R.id.market_update_expand);
		final ImageView updateMore = (ImageView)mLayout.findViewById(R.id.market_update_more);
		
		// Update notes are shown only when the bean has text for them.
		if(!TextUtils.isEmpty(mBean.updateInfo)) {
			updateLayout.setVisibility(View.VISIBLE);
			
			final TextView updateInfo = (TextView)mLayout.findViewById(R.id.market_update_info);
			updateInfo.setText(Html.fromHtml(mBean.updateInfo));
			updateInfo.setMaxLines(DEFAULT_LINECOUNT);
			
			updateInfo.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener(){
				@Override
				public boolean onPreDraw() {
					updateLineCount = updateInfo.getLineCount();
					if(updateLineCount > DEFAULT_LINECOUNT) {
						updateInfo.setOnClickListener(expand2);
						expUpdateImage.setOnClickListener(expand2);
						expUpdateImage.setVisibility(View.VISIBLE);
						updateMore.setVisibility(View.VISIBLE);
					}
					else {
						expUpdateImage.setVisibility(View.GONE);
						updateMore.setVisibility(View.GONE);
					}
					updateInfo.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});
			
			// The button state of this app decides whether the update notes are moved to the top.
			AppBean ab = getAppBean(mBean);
			if(ab!= null) {
				int state = AppStateBusiness.getBtnState(mContext, ab);
				// For an update or a smart upgrade, the update notes go above the other content.
				if(state == AppBean.BUTTON_UPDATE_STATE || state == AppBean.BUTTON_SMART_UPGRADE) {
					//如果是软件更新，把更新信息放到最前面
					LinearLayout content_linear = (LinearLayout)mLayout.findViewById(R.id.market_content_linear);
					//先移除，再添加到第一个，否则报错
					content_linear.removeView(updateLayout);
					// Index 0 places the notes first in the content column; a view must be removed
					// before it is added again.
					content_linear.addView(updateLayout,0);
				}
			}
		}
		else {
			updateLayout.setVisibility(View.GONE);
		}
		
	}
	
	void hideMoreBtn(){
		Button more=(Button)mLayout.findViewById(R.id.market_more_app);
		more.setVisibility(View.GONE);
	}
	
	/**
	 * Builds the URL for the author's app list from the base URL, path, fixed query values,
	 * firmware version, category id and the encoded author.
	 */
	String getMoreAppUrl(){
		UrlParse parse=new UrlParse();
		parse.iniUrl(SystemConst.BASE_URL);
		parse.appendRegion("soft/phone/").appendRegion("list.aspx");
		parse.putValue("act", "237");
		parse.putValue("mt", "4");
		parse.putValue("osv", SystemVal.firmwareVersion);
		parse.putValue("cid", ""+mBean.cid);
		// The author is URL-encoded so that spaces and non-ASCII text survive as one query value.
		parse.putValue("author", URLEncoder.encode(mBean.author));
		parse.putValue("iv", 2);
		return parse.toString();
	}
	
	public View getLayout(){
		return mLayout;
	}
	
	public PullToRefreshScrollView getOverScrollView(){
		return mOverScrollView;
	}
	
	//snapshots
	private LazyViewPager viewFlow;
	/**
	 * Creates the snapshot pager and its adapter and shows a gray background until images arrive.
	 */
	private void initSnapShots(){
		viewFlow = (LazyViewPager) mLayout.findViewById(R.id.market_viewpager);
		viewFlow.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				// Touches on the pager ask its parent not to intercept, so horizontal swipes go to
				// the pager and not to the outer scroll view.
				viewFlow.getParent().requestDisallowInterceptTouchEvent(true);
				// Returning false lets the pager handle the touch as usual.
				return false;
			}
		});
		mAdapter = new ImageAdapter(mContext);
		viewFlow.setAdapter(mAdapter);
		viewFlow.setBackgroundColor(Color.GRAY);
	}
	
	public void setFirstImageLoad(boolean firstImageLoad) {
		this.firstImageLoad = firstImageLoad;
	}

	public void setWideMode(boolean wideMode) {
		this.wideMode = wideMode;
	}

	/** Game detail: the more-apps button names games. */
	public void setGameText() {
		((Button) mLayout.findViewById(R.id.market_more_app)).setText(R.string.market_more_games);
	}

	/**
	 * Switches to a wide adapter when wide mode and first-image-loaded are both set and there are
	 * snapshots; otherwise it uses the normal adapter path.
	 */
	public void loadSnapShots() {
		if (wideMode && firstImageLoad && mBean.snapshots != null && mBean.snapshots.size() > 0) {
			WideImageAdapter adapter = new WideImageAdapter(mContext);
			adapter.addList(mBean.snapshots);
			viewFlow.setAdapter(adapter);
			return;
		}
		loadSnapShots(mBean.snapshots);
	}

	/**
	 * Hides the pager for a null or empty list; otherwise it adds the URLs to mAdapter and
	 * attaches it again.
	 */
	private void loadSnapShots(ArrayList<String> snapshots){
		if(snapshots==null || snapshots.size()==0){
			viewFlow.setVisibility(View.GONE);
			return;
		}
		mAdapter.addList(snapshots);
		viewFlow.setAdapter(mAdapter);
	}

	@Override
	public void onEvent(int eventType, EventTypeData data) {
		boolean multiple=false;
		String packageName=null;
		switch (eventType){
		case 1:
			EventType1Data evt1=(EventType1Data)data;
			packageName=evt1.packageName;
			break;
		case 2:
			EventType2Data evt2=(EventType2Data)data;
			packageName=evt2.packageName;
			break;
		case 4:
			EventType4Data evt4 = (EventType4Data)data;
			multiple=evt4.multiple;
			packageName=evt4.packageName;
			break;
		}
		//相关应用状态变化时刷新列表
		if(eventType==1
				||eventType==2
				||eventType==4
				){
			// Nothing to refresh until a grid adapter exists.
			if(mGridAdapter == null)return;
			
			// A batch change refreshes at once; a single change refreshes only when its package is
			// shown in the grid.
			if(multiple){
				mGridAdapter.notifyDataSetChanged();
			}else{
				for(AppBean bean :mGridAdapter.mList){
					if(bean.identifier.equals(packageName)){
						mGridAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.market_btn_changegroup:
			if (moreAppBeans.size() > 0){
				// Finds where the shown three apps sit inside the full list; -1 means they are not
				// a contiguous run of it, and paging restarts at 0.
				int index=Collections.indexOfSubList(moreAppBeans, mGridAdapter.mList);
				int from=0;
				if(index<0){
					from=0;
				}
				if(index>=0){
					// Paging in groups of 3. With 9 apps: index 0 gives 0+3=3 < 9, so from=3; index
					// 3 gives 6 < 9, so from=6; index 6 gives 9 >= 9, so it wraps to from=0.
					if (index+3 >= moreAppBeans.size()) {
						from=0;
					}else{
						from=index+3;
					}
				}
				// The last group may be short: with 7 apps and from=6, end is 7 and a single app
				// is shown.
				int end=Math.min(from+3, moreAppBeans.size());
				List<AppBean> currentAppList = moreAppBeans.subList(from, end);
				mGridAdapter.mList.clear();
				mGridAdapter.mList.addAll(currentAppList);
				mGridAdapter.notifyDataSetChanged();

			}
			break;
		case R.id.market_more_app:
			// Opens the shared list screen with the author URL and the author as its title.
			Intent intent=new Intent(mContext,CommonListActivity.class);
			intent.putExtra("URL", getMoreAppUrl());
			intent.putExtra("TITLE", mBean.author);
			mContext.startActivity(intent);
			break;
		}
	}

	/**
	 * Adapter for the grid of recommended apps; mList is the shown page, which onClick rewrites.
	 */
	class GridAdapter extends BaseAdapter{
		Context mContext;
		List<AppBean> mList;
		GridView mGridView;

		public GridAdapter(Context ctx,List<AppBean> list,GridView gridView){
			mContext=ctx;
			mList=list;
			mGridView=gridView;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.market_detail_recommend_grid_item,null);
				holder = new ViewHolder();
				ImageView temp = (ImageView) convertView.findViewById(R.id.market_icon);
				holder.iconView = new PandaImageView(mContext, temp,R.drawable.market_icon_default);
				holder.nameView = (TextView) convertView.findViewById(R.id.market_name);
				holder.stateView = (ProgressButton) convertView.findViewById(R.id.market_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AppBean info = mList.get(position);
			final ProgressButton pb=holder.stateView;

			// A recycled button is reset first so that it shows none of the previous app's state.
			holder.stateView.resetButton();
			holder.stateView.setTag(info.resId);
			holder.nameView.setText(info.name);
			holder.iconView.setImage(mContext, info.logo);
			// A tap on the row opens that app's detail screen by its detail URL.
			convertView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					String url=info.detailUrl;
					Intent intent=new Intent(mContext,DetailActivity.class);
					intent.putExtra("URL", url);
					mContext.startActivity(intent);
				}
			});
			// A tap on the button runs the state action for the app, such as a download, and then
			// updates the grid's progress display.
			holder.stateView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					AppStateBusiness.setBtnAction(mContext, info, pb);
					UiHelper.updateProgress(mGridView, info, mContext);
				}
			});
			
			// Sets the button text for the app's current state, then progress, on every bind.
			AppStateBusiness.setBtnText(mContext, info, holder.stateView);
			UiHelper.updateProgress(mGridView, info, mContext);
			return convertView;
		}
	}
	
	/**
	 * Copies the fields that the button-state logic needs into an AppBean; a null detail bean
	 * gives null.
	 */
	AppBean getAppBean(SoftDetialBean bean){
		AppBean mAppBean=null;
		if (bean != null) {
			mAppBean=new AppBean();
			mAppBean.price = bean.price;
			mAppBean.name = bean.resName;
			mAppBean.identifier = bean.identifier;
			mAppBean.versionName = bean.version;
			// The AppBean keeps the resource id as a string.
			mAppBean.resId = String.valueOf(bean.resId);
			mAppBean.downloadUrl = bean.downloadUrl;
			mAppBean.warn = bean.warn;
			mAppBean.versionCode = bean.versionCode;
		}
		return mAppBean;
	}

	/**
	 * Row views cached in the row's tag by GridAdapter.getView.
	 */
	class ViewHolder {
		PandaImageView iconView;
		TextView nameView;
		ProgressButton stateView;
	}
	
	/**
	 * Folds or unfolds one text block; isExpand starts false because the text starts folded.
	 */
	class Expand implements OnClickListener {
		int resId;
		boolean isExpand = false;
		public Expand(int resId) {
			this.resId = resId;
		}

		@Override
		public void onClick(View v) {
			if(isExpand) {
				shrink();
			}
			else {
				expand();
			}
		}
		
		/**
		 * Unfolds to the line count measured before drawing, switches the icon to shrink and hides
		 * the more marker but keeps its space.
		 */
		void expand() {
			isExpand = true;
			if(resId == R.id.market_descrption) {
				TextView des = (TextView)mLayout.findViewById(R.id.market_descrption);
				des.setMaxLines(desLineCount);
				
				ImageView expImage = (ImageView)mLayout.findViewById(R.id.market_detail_expand);
				expImage.setImageResource(R.drawable.market_detail_power_shrink);
				
				ImageView moreImage = (ImageView)mLayout.findViewById(R.id.market_detail_more);
				moreImage.setVisibility(View.INVISIBLE);
			}
			else if(resId == R.id.market_update_info)  {
				TextView des = (TextView)mLayout.findViewById(R.id.market_update_info);
				des.setMaxLines(updateLineCount);
				
				ImageView expImage = (ImageView)mLayout.findViewById(R.id.market_update_expand);
				expImage.setImageResource(R.drawable.market_detail_power_shrink);
				
				ImageView updateImage = (ImageView)mLayout.findViewById(R.id.market_update_more);
				updateImage.setVisibility(View.INVISIBLE);
			}
		}
		
		/**
		 * Folds back to DEFAULT_LINECOUNT lines, restores the expand icon and shows the more
		 * marker again.
		 */
		void shrink() {
			isExpand = false;
			
			if(resId == R.id.market_descrption) {
				TextView des = (TextView)mLayout.findViewById(R.id.market_descrption);
				des.setMaxLines(DEFAULT_LINECOUNT);
				
				ImageView expImage = (ImageView)mLayout.findViewById(R.id.market_detail_expand);
				expImage.setImageResource(R.drawable.market_detail_power_expand);
				
				ImageView moreImage = (ImageView)mLayout.findViewById(R.id.market_detail_more);
				moreImage.setVisibility(View.VISIBLE);
			}
			else if(resId == R.id.market_update_info)  {
				TextView des = (TextView)mLayout.findViewById(R.id.market_update_info);
				des.setMaxLines(DEFAULT_LINECOUNT);
				
				ImageView expImage = (ImageView)mLayout.findViewById(R.id.market_update_expand);
				expImage.setImageResource(R.drawable.market_detail_power_expand);
				
				ImageView updateImage = (ImageView)mLayout.findViewById(R.id.market_update_more);
				updateImage.setVisibility(View.VISIBLE);
			}
		}
	}
	
}
