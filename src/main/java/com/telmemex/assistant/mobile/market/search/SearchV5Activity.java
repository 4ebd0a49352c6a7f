/*
 * Runs the market search screen. In game mode (the "isGame" extra) it opens straight to the search
 * field and stored search history. Otherwise it shows a loading view while hot words and a "guess
 * you like" panel load, with results reported as messages to mHandler. Typing asks for suggested
 * words and shows them in a match list; a search from the button, the Enter key, a suggestion, a
 * hot word or a history item ends in the four-argument onSearch, which builds a fresh result list.
 * setDisplayState switches between the hot/guess panels, the match list and the result area, and
 * mRecommandCount lets code set the text without starting a suggestion request.
 */
package com.telmemex.assistant.mobile.market.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmemex.assistant.mobile.game.GameFocusActivity;
import com.telmemex.assistant.mobile.market.PandaSpace;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.activity.customdialog.SystemAlertDialog;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.LoadingView;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.focus.FocusActivity;
import com.telmemex.assistant.mobile.market.util.TheUtility;
import com.telmemex.assistant.mobile.market.util.android.ActivityMethodUtil;
import com.telmemex.assistant.mobile.market.util.android.ScreenUtil;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchV5Activity extends NdAnalyticsActivity {
	
	/**
	 * Cap on the cursor position after setSearchContext fills the field; a 20-character word
	 * leaves the cursor at 15 and a 6-character word at 6.
	 */
	private static final int AUTOTEXT_MAXNUM = 15;
	/**
	 * Number of hot words laid out at once; each refresh moves mHotkeySta forward by this amount,
	 * wrapping modulo the list size.
	 */
	private static final int HOT_KEY_ONE_PATCH_SIZE = 8;
	
	/** ActivityWindow **/
	private View mView;
	protected LoadingView mLoadView;
	private View mLoadFinishView;

	/** 热词 **/
	private List<String> mHotkeys = null;
	/**
	 * Index in mHotkeys of the first word in the batch on screen; initHotView reads the next seven
	 * indices after it, wrapping around.
	 */
	private int mHotkeySta = 0;

	/** 猜你喜欢 **/
	private View mGuessYouLikeV;
	/**
	 * Created in initGuessYouLike and filled through initData only once both hot words and
	 * guess-like data are ready.
	 */
	private GuessYouLikeHelp mGuessYouLikeHelp;

	/**
	 * When true, initHotView still lays out the words but leaves the current display state
	 * unchanged.
	 */
	public boolean mIsOutSearch = false;
	/**
	 * Values accepted by setDisplayState; other values are ignored by its default branch.
	 */
	private static final int DISPLAY_HOT_GUESS_LIKE = 0;
	private static final int DISPLAY_MATCH_LIST = 1;
	private static final int DISPLAY_SEARCH = 2;
	/** VIEW **/
	private LinearLayout mResultlayout;
	private Context mContext;
	private LayoutInflater mInflater;
	private View mSearchV;
	private MyAutoCompleteTextView mAutoSearch;
	/** 模糊搜索列表 **/
	private ListView mMatchList;
	private SearchKeyWordMatchAdapter mMatchAdapter;
	/**
	 * Gate for the text watcher: setting it to 0 before a programmatic setText makes the next
	 * afterTextChanged raise it back to 1 and return without asking for suggestions.
	 */
	private int mRecommandCount = 1;
	/**
	 * Backing list of the match adapter; the item click listener reads the chosen word from it by
	 * position.
	 */
	private List<Object> mSearchWordList = null;
	private View mCleanV;

	/** 加载热词猜你喜欢标识 **/
	private boolean isHotReady = false;
	/**
	 * Both flags are set by mHandler and must both be true before the hot words and guess panel
	 * are drawn.
	 */
	private boolean isGuessLikeReady = false;

	/** 游戏搜索 **/
	private boolean isGame = false;
	private ListView mSearchHistoryLV;
	/**
	 * Only created in initSearchHistory, which runs in game mode only; onSearch and the history
	 * handler cases use it only in that mode.
	 */
	private SearchHistorySP searchHistorySP;
	private View mSearchHistoryV;
	private View mSearchHistoryClearV;
	private View mHotAllV;
	private RelativeLayout mHotLayout;
	private View mHotRefreshL;

	/** 键盘搜索 **/
	private TextWatcher mSearchWordTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 程序设置文本后跳过一次推荐词请求
			if (mRecommandCount < 1) {
				mRecommandCount++;
				return;
			}
			// Suggestions are requested only while the field has focus and is non-empty; emptying
			// the field instead returns to the hot/guess state, which also empties the match list.
			showSearchList();
			int count = mAutoSearch.length();
			if (count > 0) {
				mCleanV.setVisibility(View.VISIBLE);
			} else {
				mCleanV.setVisibility(View.GONE);
				setDisplayState(SearchV5Activity.DISPLAY_HOT_GUESS_LIKE);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		PandaSpace.init(mContext);
		DownloadMgr.onAppActive(mContext);
		// Defaults to false, so an intent without the extra gets the hot-word and guess-you-like
		// layout.
		isGame = getIntent().getBooleanExtra("isGame", false);

		setSearchView();
	}

	/**
	 * Stacks the loading view under the inflated content in one FrameLayout so either can be shown
	 * by visibility alone, and wires all views in startInit before the layout becomes the content
	 * view.
	 */
	public void setSearchView() {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadView = new LoadingView(mContext);
		mView = new FrameLayout(mContext);
		mView.setBackgroundColor(Color.parseColor("#eeeeee"));
		((FrameLayout) mView).addView(mLoadView.getView());

		mLoadFinishView = mInflater.inflate(R.layout.market_search_view_v5,
				null);
		((FrameLayout) mView).addView(mLoadFinishView);

		startInit();
		setContentView(mView);
	}

	/** Activity主页面加载完毕后设置相应布局和View **/
	private void startInit() {
		/** 控件 **/
		mSearchHistoryV = mLoadFinishView
				.findViewById(R.id.market_search_history);
		mHotAllV = mLoadFinishView.findViewById(R.id.market_hot_all_l);
		mHotLayout = (RelativeLayout) mLoadFinishView
				.findViewById(R.id.market_hot_l);
		mHotRefreshL = mLoadFinishView.findViewById(R.id.market_hot_refresh_rl);
		mGuessYouLikeV = mLoadFinishView
				.findViewById(R.id.market_guess_like_ll);
		/** 顶部bar的logo **/
		ImageView marketIcon = (ImageView) mLoadFinishView
				.findViewById(R.id.market_search_icon);
		// The game icon replaces the default logo only in game mode; both the logo and the back
		// view close the activity.
		if (isGame) {
			marketIcon.setBackgroundResource(R.drawable.market_game_icon);
		}
		marketIcon.setOnClickListener(mBtnClickLisenter);
		/** 首页bar左上角的back **/
		mLoadFinishView.findViewById(R.id.market_search_back).setOnClickListener(mBtnClickLisenter);
		// Runs before both branches, because each branch and later callbacks use the search field,
		// match list and result layout found here.
		initSearch();

		// Game mode skips loading: the content shows at once, the hot and guess panels stay
		// hidden, and history is shown instead.
		if (isGame) {
			mLoadView.getView().setVisibility(View.GONE);
			mLoadFinishView.setVisibility(View.VISIBLE);
			mHotAllV.setVisibility(View.GONE);
			mHotLayout.setVisibility(View.GONE);
			mHotRefreshL.setVisibility(View.GONE);
			mGuessYouLikeV.setVisibility(View.GONE);

			initSearchHistory();
			// Posted with a 300 ms delay, so the keyboard request runs after setSearchView has
			// called setContentView.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mAutoSearch, 0);
				}
			}, 300);
		} else {
			// Content stays hidden behind the loading view until a success message arrives; the
			// guess-you-like and hot-word requests are both started without waiting for each
			// other.
			mSearchHistoryV.setVisibility(View.GONE);
			/** 加载loading **/

			mLoadView.showViewLoading();
			mLoadView.getView().setVisibility(View.VISIBLE);
			mLoadFinishView.setVisibility(View.GONE);
			/** 加载推荐内容 **/
			initGuessYouLike();
			initHot();
		}
	}

	// 历史搜索
	private void initSearchHistory() {
		// The history panel stays hidden unless stored history is non-empty; the adapter is given
		// mHandler, whose MSG_SEARCH_HISTORY_SEARCH case casts msg.obj to the word to search.
		searchHistorySP = new SearchHistorySP(mContext);
		mSearchHistoryV.setVisibility(View.GONE);

		ArrayList<String> item = searchHistorySP.getSearchHistoryS();
		if (item.size() > 0) {
			mSearchHistoryV.setVisibility(View.VISIBLE);
			mSearchHistoryLV = (ListView) mLoadFinishView
					.findViewById(R.id.market_search_history_lv);
			SearchHistoryAdapter searchHistoryAdapter = new SearchHistoryAdapter(
					mContext, item, mHandler);
			mSearchHistoryLV.setAdapter(searchHistoryAdapter);
			
			mSearchHistoryClearV = mLoadFinishView
					.findViewById(R.id.market_search_history_clear);
			mSearchHistoryClearV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showHistoryClearDialog();
				}
			});
		}
	}
	

	/**
	 * Message codes handled by mHandler, together with the 1001 to 1003 request-result codes
	 * declared further down.
	 */
	protected static final int MSG_SEARCH_HISTORY_CLEAR = 2001;
	protected static final int MSG_SEARCH_HISTORY_SEARCH = 2002;

	

	/**
	 * Asks for confirmation; the confirm button does not clear storage itself but posts
	 * MSG_SEARCH_HISTORY_CLEAR, and the handler then clears storage and hides the history panel.
	 */
	private void showHistoryClearDialog() {
		View dialogView = View.inflate(mContext,
				R.layout.market_search_history_clear_dialog, null);
		Button clear_ok = (Button) dialogView
				.findViewById(R.id.market_search_history_clear_ok);
		Button cancel = (Button) dialogView
				.findViewById(R.id.market_search_history_clear_cancel);

		final Dialog mDialog = new SystemAlertDialog.Builder(mContext,
				1)
				.setTitle(R.string.market_search_history_clear)
				.setView(dialogView).show();
		WindowManager windowManager = ((Activity) mContext).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Forces the dialog content to at least three quarters of the screen width, e.g. 810 px on
		// a 1080 px wide display.
		dialogView.setMinimumWidth((int) (display.getWidth() * 0.75));

		clear_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = MSG_SEARCH_HISTORY_CLEAR;

				mHandler.sendMessage(message);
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

	private void initSearch() {
		/** 模糊列表 **/
		mMatchList = (ListView) mLoadFinishView
				.findViewById(R.id.market_match_listview);
		mAutoSearch = (MyAutoCompleteTextView) mLoadFinishView.findViewById(R.id.market_search_et);
		if(isGame) {
			mAutoSearch.setHint(R.string.market_search_game_edittext_hit);
		}
		// Threshold 1 lets a single typed character count for completion.
		mAutoSearch.setThreshold(1);
		mAutoSearch.setDropDownAnchor(3);
		mAutoSearch.setOnClickListener(mClickListener);

		/** 键盘搜索 **/
		mSearchV = mLoadFinishView.findViewById(R.id.market_search_btn);
		mSearchV.setOnClickListener(mClickListener);

		/** 清除搜索内容 **/
		mCleanV = mLoadFinishView.findViewById(R.id.market_search_clear_iv);
		mCleanV.setOnClickListener(mClickListener);

		mAutoSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		// Removing first keeps a single watcher when initSearch runs again, as it does when the
		// load-failure retry calls startInit.
		mAutoSearch.removeTextChangedListener(mSearchWordTextWatcher);
		mAutoSearch.addTextChangedListener(mSearchWordTextWatcher);
		mAutoSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isconsume = false;
				// Enter triggers the search button on key down only, but both down and up are
				// consumed so the field never handles Enter itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						mSearchV.performClick();
					}
					isconsume = true;
				}
				return isconsume;
			}
		});

		/** 信息流容器 **/
		mResultlayout = (LinearLayout) mLoadFinishView.findViewById(R.id.market_result_layout);
	}

	/** 输入框有焦点且有内容时请求推荐词 **/
	private void showSearchList() {
		// After the search button clears focus, further text changes request nothing.
		if (mAutoSearch.hasFocus()) {
			int count = mAutoSearch.length();
			if (count > 0) {
				String currString = mAutoSearch.getText().toString();
				requestRecommendWords(currString);
			}
		}
	}

	/** 模糊列表 **/
	private void requestRecommendWords(final String keyword) {
		SearchHotAdapter.requestCloudWords(mContext, keyword,
				new SearchHotAdapter.OnFinishListener() {
					@Override
					public void onFinish(List<String> list) {
						String currStr = mAutoSearch.getText().toString();
						// Replies can arrive after the user has typed more or has searched. A
						// reply for a keyword other than the current text is dropped; a null
						// list, or a reply after the search took the focus, only empties the
						// match list.
						boolean noEquals = keyword == null || !keyword.equals(currStr);
						boolean mismatch = list == null
								|| noEquals || !mAutoSearch.hasFocus();
						if (mismatch) {
							if (!noEquals) {
								clearMatchListResult();
							}
							return;
						}
						// Each accepted reply gets a new list and a new adapter, so a click always
						// indexes the list the adapter is showing.
						mSearchWordList = new ArrayList<Object>();
						mSearchWordList.addAll(list);
						setDisplayState(DISPLAY_MATCH_LIST);
						mMatchAdapter = new SearchKeyWordMatchAdapter(mContext,
								R.layout.market_search_keyword_match,
								mSearchWordList, mMatchList);
						mMatchList.setAdapter(mMatchAdapter);
						mMatchList
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent,
											View view, int position, long id) {
										String keywords = (String) mSearchWordList.get(position);
										// A clicked suggestion goes through setSearchContext,
										// which fills the field without starting another
										// suggestion request.
										setSearchContext(keywords, 1);
									}
								});
					}
				});
	}

	public void setSearchContext(String context, int resType) {
		// Blank or whitespace-only text shows the empty-keyword tip and leaves the field
		// untouched.
		if (context == null || context.trim().equals("")) {
			TheUtility.showDownloadTip(mContext, R.string.market_search_null_keyword);
			return;
		}
		// Reset just before setText so the watcher skips this programmatic change.
		mRecommandCount = 0;
		mAutoSearch.setText(context);
		if (context.length() > AUTOTEXT_MAXNUM) {
			mAutoSearch.setSelection(AUTOTEXT_MAXNUM);
		} else {
			mAutoSearch.setSelection(context.length());
		}
		onSearch(context);
	}

	/**
	 * Each overload narrows the one below: this one always shows the tip on a blank key, and the
	 * three-argument form passes empty apk and app names on to the four-argument form.
	 */
	public void onSearch(String key) {
		onSearch(key, 1, true /*show null tip*/);
	}

	public void onSearch(String key, int resType, boolean showNullTip) {
		// A key of only spaces stops here, so the four-argument check below sees only keys with
		// visible text from this path.
		if (key == null || key.trim().equals("")) {
			if (showNullTip) {
				TheUtility.showDownloadTip(mContext, R.string.market_search_null_keyword);
			}
			return;
		}
		onSearch(key, "", "", resType);
	}

	/**
	 * Replaces any previous result with a new result view, hides the keyboard, switches to the
	 * result state and, in game mode, records the key in history.
	 */
	public void onSearch(String key, String apkname, String appname, int resType) {
		if (TextUtils.isEmpty(key) && TextUtils.isEmpty(apkname) && TextUtils.isEmpty(appname)) {
			TheUtility.showDownloadTip(mContext, R.string.market_search_null_keyword);
			return;
		}

		// Cleared first so the result layout holds only the view for the latest search.
		mResultlayout.removeAllViews();
		ActivityMethodUtil.createHideInputMethod(mContext, mSearchV);
		View view = getSearchAppView(key);
		view.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mResultlayout.addView(view);
		setDisplayState(SearchV5Activity.DISPLAY_SEARCH);

		if(isGame) {
			searchHistorySP.add(key);
		}
	}

	protected static final int MSG_REQUEST_FAIL = 1003;

	
	/** ***************************猜你喜欢页*********************************** **/

	private void initGuessYouLike() {
		String url = UrlManager.getGuessYouLikeStr(1);
		mGuessYouLikeHelp = new GuessYouLikeHelp(mContext, mLoadFinishView);
		// mHandler is passed along; its MSG_REQUEST_GUESS_LIKE_SUCCESS case is what sets
		// isGuessLikeReady.
		mGuessYouLikeHelp.doRequest(mContext, url, mHandler);
	}

	/** ***************************热词页*********************************** **/

	private void initHot() {
		// The refresh text and its surrounding row share mClickListener, and both handle a click
		// the same way.
		mHotRefreshV = mLoadFinishView
				.findViewById(R.id.market_hot_refresh_tv);
		mHotRefreshV.setOnClickListener(mClickListener);

		mLoadFinishView.findViewById(R.id.market_hot_refresh_rl)
				.setOnClickListener(mClickListener);
		SearchHotAdapter.requestWords(mContext,
				SearchHotAdapter.getHotSearchWord(1),
				new SearchHotAdapter.OnFinishListener() {

					@Override
					public void onFinish(List<String> hotKeys) {
						// A non-empty "hot" extra is put at the front of the list, so it fills the
						// first slot of the first batch; a null list sends MSG_REQUEST_FAIL.
						String hot = getIntent().getStringExtra("hot");
						if (!TextUtils.isEmpty(hot) && hotKeys != null) {
							hotKeys.add(0, hot);
						}

						// Stored before the message is sent, so the handler and initHotView read
						// the new list.
						SearchV5Activity.this.mHotkeys = hotKeys;
						if (mHotkeys != null) {
							Message msg = new Message();
							msg.what = MSG_REQUEST_HOT_SUCCESS;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = MSG_REQUEST_FAIL;
							mHandler.sendMessage(msg);
						}
					}
				});
	}

	/** 搜索结果页 **/
	private View getSearchAppView(final String keyword) {

		/** 统计 **/
		int clickData = 62001608;

		if(isGame) {
			clickData = 62001604;
		}
		// The event id is submitted only when the context is one of these two activity types.
		if (mContext instanceof FocusActivity) {
			((FocusActivity) mContext).submitEvent(mContext, clickData);
		} else if (mContext instanceof GameFocusActivity) {
			((GameFocusActivity) mContext).submitEvent(mContext, clickData);
		}

		View appView = View.inflate(mContext, R.layout.market_search_result_app, null);
		PullToRefreshListView listView = (PullToRefreshListView) appView
				.findViewById(R.id.market_scroll_tab_1);
		
		// Pull-to-refresh is off; the adapter loads results for the keyword through request().
		listView.setPullEnable(false);
		SearchAppAdapter adapter = new SearchAppAdapter(mContext, listView,
				keyword, appView);
		adapter.request();
		listView.requestFocus();
		return appView;
	}

	protected static final int MSG_REQUEST_HOT_SUCCESS = 1001;
	protected static final int MSG_REQUEST_GUESS_LIKE_SUCCESS = 1002;

	private View mHotRefreshV;
	private static final int RECOMMAND_TEXT_COUNT = 1;

	/** 加载页面布局 **/
	Runnable mTryDisplaySuccessViewRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs after each success message, but only the second one draws anything; the 100 ms
			// delay after the content is made visible gives mHotLayout time to be measured,
			// because initHotView draws nothing while its width is 0.
			if (isHotReady && isGuessLikeReady) {
				mGuessYouLikeHelp.initData();
				initHotView();
			}
		}
	};

	/**
	 * Created with the no-argument constructor as a field of the activity, so messages are handled
	 * on the thread that built the activity.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Either success message hides the loading view, even if the other request has not
			// finished yet.
			case MSG_REQUEST_HOT_SUCCESS:
				isHotReady = true;
				mLoadView.getView().setVisibility(View.GONE);
				mLoadFinishView.setVisibility(View.VISIBLE);

				postDelayed(mTryDisplaySuccessViewRunnable, 100);
				break;
			case MSG_SEARCH_HISTORY_CLEAR:
				searchHistorySP.clearSearchHistory();
				mSearchHistoryV.setVisibility(View.GONE);
				break;
			case MSG_SEARCH_HISTORY_SEARCH:
				mSearchHistoryV.setVisibility(View.GONE);
				onTapWordSearch((String) msg.obj);
				break;
			case MSG_REQUEST_GUESS_LIKE_SUCCESS:
				isGuessLikeReady = true;
				mLoadView.getView().setVisibility(View.GONE);
				mLoadFinishView.setVisibility(View.VISIBLE);

				postDelayed(mTryDisplaySuccessViewRunnable, 100);
				break;

			case MSG_REQUEST_FAIL:
				// The failure view's retry button reruns startInit, which starts both requests
				// again.
				mLoadView.showLoadFailed(mErrorClickLisenter);
				mLoadView.getView().setVisibility(View.VISIBLE);
				mLoadFinishView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	/** ***************************热词部分*********************************** **/

	/** 热词布局 **/
	private TextView initATextView(String txt, int leftMargin,
			int topMargin, int rightMargin, int bottomMargin) {
		// Builds one hot word for the RelativeLayout, placed only by its left and top margins; a
		// margin of 0 keeps the default, and tapping the word searches its text.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (0 != leftMargin) {
			params.leftMargin = leftMargin;
		}
		if (0 != rightMargin) {
			params.rightMargin = rightMargin;
		}
		if (0 != topMargin) {
			params.topMargin = topMargin;

		}
		if (0 != bottomMargin) {
			params.bottomMargin = bottomMargin;

		}
		TextView view = new TextView(mContext);
		view.setText(txt);
		view.setLayoutParams(params);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setFocusableInTouchMode(false);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(17.0f);
		view.setTextColor(0xFF717171);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String key = ((TextView) v).getText()
						.toString();
				onTapWordSearch(key);
			}
		});
		return view;
	}

	/**
	 * Used by hot words and history items; because the watcher returns early for this setText, the
	 * clear button's visibility is set here instead.
	 */
	protected void onTapWordSearch(String key) {
		mRecommandCount = 0;
		mAutoSearch.setText(key);
		mAutoSearch.setSelection(key.length());
		int count = mAutoSearch.length();
		if (count > 0) {
			mCleanV.setVisibility(View.VISIBLE);
		} else {
			mCleanV.setVisibility(View.GONE);
		}
		onSearch(key);
	}

	/** 热词布局加载 **/
	private void initHotView() {
		// A width of 0 means the layout is not measured yet, and nothing is drawn; the eight words
		// sit at fixed fractions of the width and height with up to 10% of the width added or
		// subtracted at random.
		mHotLayout.removeAllViews();
		int width = mHotLayout.getWidth();
		if (width != 0 && !mHotkeys.isEmpty()) {
			int height = mHotLayout.getHeight()
					- ScreenUtil.dip2px(18);
			int hotTotal = mHotkeys.size();
			// The eight indices wrap: with 10 words and mHotkeySta 8, the words used are 8, 9, 0,
			// 1, 2, 3, 4, 5.
			String hotkey = mHotkeys.get(mHotkeySta);
			Random seed = new Random();
			TextView layout = null;
			layout = initATextView(hotkey,
					(int) ((0.109 + seed.nextDouble() / 10) * width),
					(int) (0.118 * height), 0, 0);
			mHotLayout.addView(layout);
			hotkey = mHotkeys.get((mHotkeySta + 1) % hotTotal);
			layout = initATextView(hotkey,
					(int) ((0.642 + seed.nextDouble() / 10) * width),
					(int) (0.129 * height), 0, 0);
			mHotLayout.addView(layout);
			hotkey = mHotkeys.get((mHotkeySta + 2) % hotTotal);
			layout = initATextView(hotkey,
					(int) ((0.306 + seed.nextDouble() / 10) * width),
					(int) (0.28 * height), 0, 0);
			mHotLayout.addView(layout);
			hotkey = mHotkeys.get((mHotkeySta + 3) % hotTotal);
			layout = initATextView(hotkey,
					(int) ((0.091 + seed.nextDouble() / 10) * width),
					(int) (0.431 * height), 0, 0);
			mHotLayout.addView(layout);
			hotkey = mHotkeys.get((mHotkeySta + 4) % hotTotal);
			layout = initATextView(hotkey,
					(int) ((0.588 - seed.nextDouble() / 10) * width),
					(int) (0.486 * height), 0, 0);
			mHotLayout.addView(layout);
			hotkey = mHotkeys.get((mHotkeySta + 5) % hotTotal);
			layout = initATextView(hotkey,
					(int) ((0.601 + seed.nextDouble() / 10) * width),
					(int) (0.610 * height), 0, 0);
			mHotLayout.addView(layout);
			hotkey = mHotkeys.get((mHotkeySta + 6) % hotTotal);
			layout = initATextView(hotkey,
					(int) ((0.221 + seed.nextDouble() / 10) * width),
					(int) (0.749 * height), 0, 0);
			mHotLayout.addView(layout);
			hotkey = mHotkeys.get((mHotkeySta + 7) % hotTotal);
			layout = initATextView(hotkey,
					(int) ((0.496 - seed.nextDouble() / 10) * width),
					(int) (0.894 * height), 0, 0);
			mHotLayout.addView(layout);
			// Switches to the hot/guess state, which also shows these panels, unless mIsOutSearch
			// is set.
			if (!mIsOutSearch) {
				setDisplayState(SearchV5Activity.DISPLAY_HOT_GUESS_LIKE);
			}
		}
	}

	/**
	 * Gives the match list an empty list and a new adapter, so old suggestions disappear.
	 */
	private void clearMatchListResult() {
		List<String> list = new ArrayList<String>();
		mSearchWordList = new ArrayList<Object>();
		mSearchWordList.addAll(list);
		mMatchAdapter = new SearchKeyWordMatchAdapter(mContext,
				R.layout.market_search_keyword_match, mSearchWordList,
				mMatchList);
		mMatchList.setAdapter(mMatchAdapter);
	}

	/* 根据DISPLAY 显示 */
	public void setDisplayState(int state) {
		// Each state shows one area: hot words and guess-you-like, the match list, or the result
		// layout; the hot panels are shown only when not in game mode.
		switch (state) {
		case DISPLAY_HOT_GUESS_LIKE:
			mMatchList.setVisibility(View.GONE);
			if(!isGame) {
				mHotAllV.setVisibility(View.VISIBLE);
				mHotLayout.setVisibility(View.VISIBLE);
				mHotRefreshL.setVisibility(View.VISIBLE);
				mGuessYouLikeV.setVisibility(View.VISIBLE);
			}
			mResultlayout.setVisibility(View.GONE);
			// Leaving for the hot/guess state also drops any suggestions.
			clearMatchListResult();
			break;
		case DISPLAY_MATCH_LIST:
			mMatchList.setVisibility(View.VISIBLE);
			// In game mode the history panel is hidden while suggestions show.
			if(isGame) {
				mSearchHistoryV.setVisibility(View.GONE);
			}
			mHotAllV.setVisibility(View.GONE);
			mHotLayout.setVisibility(View.GONE);
			mHotRefreshL.setVisibility(View.GONE);
			mGuessYouLikeV.setVisibility(View.GONE);
			mResultlayout.setVisibility(View.GONE);
			break;
		case DISPLAY_SEARCH:
			mMatchList.setVisibility(View.GONE);
			mHotAllV.setVisibility(View.GONE);
			mHotLayout.setVisibility(View.GONE);
			mHotRefreshL.setVisibility(View.GONE);
			mGuessYouLikeV.setVisibility(View.GONE);
			// The match list is emptied, so the result view is the only content on screen.
			clearMatchListResult();
			mResultlayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/** ***************************统一点击事件处理*********************************** **/

	/** ActivityBar操作监听事件 **/
	private View.OnClickListener mBtnClickLisenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back view and the logo both close the activity.
			switch (v.getId()) {
			case R.id.market_search_back:
				finish();
				break;
			case R.id.market_search_icon:
				finish();
				break;
			}
		}
	};

	/** 加载失败按钮事件 */
	private View.OnClickListener mErrorClickLisenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reruns the whole setup, including initSearch, and sends the hot-word and
			// guess-you-like requests again.
			startInit();
		}
	};

	/** 搜索点击事件 **/
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.market_search_btn:
				String key = mAutoSearch.getText().toString();
				// Clearing focus first means showSearchList requests nothing for later text
				// changes, and replies still arriving only empty the match list.
				mAutoSearch.clearFocus();
				onSearch(key);
				break;
			case R.id.market_search_clear_iv:
				// Emptying the field fires the watcher, which hides the clear button and switches
				// to the hot/guess state; focus is then requested so typing can start again.
				mAutoSearch.setText("");
				mAutoSearch.requestFocus();
				setDisplayState(SearchV5Activity.DISPLAY_HOT_GUESS_LIKE);
				break;
			case R.id.market_hot_refresh_rl:
				if (mHotkeys != null && !mHotkeys.isEmpty()) {
					// With 20 hot words the start index moves 0, 8, 16, 4 on successive refreshes.
					mHotkeySta = (mHotkeySta + HOT_KEY_ONE_PATCH_SIZE)
							% mHotkeys.size();
					initHotView();
				}
				break;
			case R.id.market_hot_refresh_tv:
				if (mHotkeys != null && !mHotkeys.isEmpty()) {
					mHotkeySta = (mHotkeySta + HOT_KEY_ONE_PATCH_SIZE)
							% mHotkeys.size();
					initHotView();
				}
				break;
			}
		}
	};
}
