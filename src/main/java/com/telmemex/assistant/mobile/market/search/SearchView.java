/*
 * Drives a market search screen: it stacks a loading view and the inflated search layout in one
 * frame, and setDisplayState switches the layout between three panels (hot words with
 * guess-you-like, the live suggestion list, and a result list). In normal mode it requests hot
 * words and guess-you-like data asynchronously. mHandler is passed to the guess-you-like request
 * and also receives the hot-word outcome, and the content appears once both are ready. In game
 * mode it skips those requests and shows stored search history instead, recording each search in
 * it. Suggestions, hot words and history entries all end in onSearch, which builds a fresh result
 * view each time.
 */
package com.telmemex.assistant.mobile.market.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmemex.assistant.mobile.game.GameFocusActivity;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.customdialog.SystemAlertDialog;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.LoadingView;
import com.telmemex.assistant.mobile.market.focus.FocusActivity;
import com.telmemex.assistant.mobile.market.util.TheUtility;
import com.telmemex.assistant.mobile.market.util.android.ActivityMethodUtil;
import com.telmemex.assistant.mobile.market.util.android.ScreenUtil;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchView {

	/**
	 * The three panel states accepted by setDisplayState; any other value leaves visibility
	 * unchanged.
	 */
	private static final int DISPLAY_HOT_GUESS_LIKE = 0;
	private static final int DISPLAY_MATCH_LIST = 1;
	private static final int DISPLAY_SEARCH = 2;
	private static final int AUTOTEXT_MAXNUM = 15;
	/**
	 * Number of hot words shown at once, matching the eight TextViews that initHotView places.
	 */
	private static final int HOT_KEY_ONE_PATCH_SIZE = 8;
	private List<String> mHotkeys = null;
	/**
	 * Index into mHotkeys of the first word in the batch on screen; the refresh button advances it
	 * by one batch.
	 */
	private int mHotkeySta = 0;
	private View mHotAllV;
	private View mView;
	private LayoutInflater mInflater;
	protected LoadingView mLoadView;	
	private Context mContext = null;
	private RelativeLayout mHotLayout;
	/**
	 * When true, a finished hot-word layout does not switch the screen back to the hot/guess
	 * panel, so a search already on screen stays visible.
	 */
	public boolean mIsOutSearch = false;
	/**
	 * Compared with RECOMMAND_TEXT_COUNT in the text watcher: setting it to 0 before a
	 * programmatic setText makes the watcher skip exactly that one change. Starting at 1 lets the
	 * first typed character request suggestions.
	 */
	private int mRecommandCount = 1;
	private MyAutoCompleteTextView mAutoSearch;
	private View mSearchV;
	private View mCleanV;
	private View mHotRefreshV;
	private View mHotRefreshL;
	private View mGuessYouLikeV;
	/**
	 * Index-aligned with the rows of mMatchList, so a clicked position maps straight to its word.
	 */
	private List<Object> mSearchWordList = null; // the word list of the recommend
	private SearchKeyWordMatchAdapter mMatchAdapter;
	private ListView mMatchList;
	private LinearLayout mResultlayout;
	private View mLoadFinishView;
	private boolean isGame = false;

	public SearchView(Context context, boolean isGame){
		this.mContext = context;
		this.isGame = isGame;
	}

	/**
	 * Must be called before any other method, because startInit looks up every view used
	 * elsewhere. Both children share the frame, and only visibility decides which one shows.
	 */
	public View getSearchView(LayoutInflater inflater){
		mInflater = inflater;
		mLoadView = new LoadingView(mContext);
		mView = new FrameLayout(mContext);
		((FrameLayout)mView).addView(mLoadView.getView());
		mLoadFinishView = mInflater.inflate(R.layout.market_search_view,null);
		((FrameLayout)mView).addView(mLoadFinishView);

		startInit();
		return mView;
	}

	/**
	 * Also serves as the retry action after a failed load, so every step here must tolerate
	 * running again on the same views.
	 */
	private void startInit() {
		mSearchHistoryV = mLoadFinishView.findViewById(R.id.market_search_history);
		mHotAllV = mLoadFinishView.findViewById(R.id.market_hot_all_l);
		mHotLayout = (RelativeLayout)mLoadFinishView.findViewById(R.id.market_hot_l);
		mHotRefreshL = mLoadFinishView.findViewById(R.id.market_hot_refresh_rl);
		mGuessYouLikeV = mLoadFinishView.findViewById(R.id.market_guess_like_ll);

		initSearch();
		
		if(isGame) {
			mLoadView.getView().setVisibility(View.GONE);
			mLoadFinishView.setVisibility(View.VISIBLE);
			mHotAllV.setVisibility(View.GONE);
			mHotLayout.setVisibility(View.GONE);
			mHotRefreshL.setVisibility(View.GONE);
			mGuessYouLikeV.setVisibility(View.GONE);
			initSearchHistory();
			// Asks for the soft keyboard on the search field after a 300 ms delay instead of
			// calling it directly.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					InputMethodManager imm =
					        (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mAutoSearch, 0);
				}
			}, 300);
		}else {
			mSearchHistoryV.setVisibility(View.GONE);
			mLoadView.showViewLoading();
			mLoadView.getView().setVisibility(View.VISIBLE);
			mLoadFinishView.setVisibility(View.GONE);

			initGuessYouLike();
			initHot();
		}
	}

	/**
	 * History fields are only populated in game mode; searchHistorySP stays null otherwise.
	 */
	private View mSearchHistoryV;
	private ListView mSearchHistoryLV;
	private SearchHistorySP searchHistorySP;
	private View mSearchHistoryClearV;
	
	/**
	 * The panel is shown only when stored history is non-empty. The adapter receives mHandler,
	 * whose MSG_SEARCH_HISTORY_SEARCH case expects msg.obj to hold the chosen word as a String.
	 */
	private void initSearchHistory() {
		searchHistorySP = new SearchHistorySP(mContext);
		mSearchHistoryV.setVisibility(View.GONE);
		ArrayList<String> searchHistoryS = searchHistorySP.getSearchHistoryS();
		if(searchHistoryS.size() > 0) {
			mSearchHistoryV.setVisibility(View.VISIBLE);
			mSearchHistoryLV = (ListView)mLoadFinishView.findViewById(R.id.market_search_history_lv);
			SearchHistoryAdapter searchHistoryAdapter = new SearchHistoryAdapter(mContext, searchHistoryS, mHandler);
			mSearchHistoryLV.setAdapter(searchHistoryAdapter);
			
			mSearchHistoryClearV = mLoadFinishView.findViewById(R.id.market_search_history_clear);
			mSearchHistoryClearV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showHistoryClearDialog();
				}
			});
		}
	}

	/**
	 * Casts mContext to Activity, so this requires an Activity context. The width is 75% of the
	 * display; for example, 1080 px gives a minimum of 810 px. Confirming does not clear the
	 * history directly: it posts MSG_SEARCH_HISTORY_CLEAR, and the handler wipes the stored list
	 * and hides the panel.
	 */
	private void showHistoryClearDialog() {
		View dialogView = View.inflate(mContext, R.layout.market_search_history_clear_dialog, null);
		final Button clear_ok = (Button) dialogView.findViewById(R.id.market_search_history_clear_ok);
		final Button cancel = (Button) dialogView.findViewById(R.id.market_search_history_clear_cancel);
		final Dialog mDialog = new SystemAlertDialog.Builder(mContext,1)
				.setTitle(R.string.market_search_history_clear)
				.setView(dialogView)
				.show();
		WindowManager m = ((Activity)mContext).getWindowManager();  
        Display d = m.getDefaultDisplay();

        dialogView.setMinimumWidth((int) (d.getWidth() * 0.75));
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
		mMatchList = (ListView) mLoadFinishView.findViewById(R.id.market_match_listview);
		mAutoSearch = (MyAutoCompleteTextView) mLoadFinishView.findViewById(R.id.market_search_et);
		// A threshold of 1 lets suggestions start from the first character.
		mAutoSearch.setThreshold(1);
		mAutoSearch.setDropDownAnchor(0x00000003);
		mAutoSearch.setOnClickListener(mClickListener);
		mSearchV = mLoadFinishView.findViewById(R.id.market_search_btn);
		mSearchV.setOnClickListener(mClickListener);
		mCleanV = mLoadFinishView.findViewById(R.id.market_search_clear_iv);
		mCleanV.setOnClickListener(mClickListener);
		mAutoSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		// Removing the watcher before adding it keeps a retried startInit from attaching a second
		// copy to the same field.
		mAutoSearch.removeTextChangedListener(mSearchWordTextWatcher);
		mAutoSearch.addTextChangedListener(mSearchWordTextWatcher);
		mAutoSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Both the down and up events of Enter are consumed, but only the down event runs
				// a search, so one key press searches once.
				if(keyCode == KeyEvent.KEYCODE_ENTER)
				{
					if(event.getAction() == KeyEvent.ACTION_DOWN)
						mSearchV.performClick();
					return true;
				}
				return false;
			}
		});

		mResultlayout = (LinearLayout)mLoadFinishView.findViewById(R.id.market_result_layout);


	}

	/**
	 * Suggestions are requested only while the field has focus and is non-empty; clearing the
	 * field is handled by the watcher instead.
	 */
	private void showSearchList() {
		if(mAutoSearch.hasFocus()){
			int n = mAutoSearch.length();
			if(n > 0)
				requestRecommendWords(mAutoSearch.getText().toString());
		}
	}

	/**
	 * Responses can arrive out of order, so the callback drops stale ones. After typing "ab" then
	 * "abc", the reply for "ab" no longer matches the current text and is ignored. A null list, or
	 * lost focus, for the still-current keyword clears the suggestion list.
	 */
	private void requestRecommendWords(final String keyword) {

		SearchHotAdapter.requestCloudWords(mContext, keyword, new SearchHotAdapter.OnFinishListener()
		{
			@Override
			public void onFinish(List<String> list)
			{
				String currStr = mAutoSearch.getText().toString();
				if(list != null && keyword != null && keyword.equals(currStr) && mAutoSearch.hasFocus())
				{
					mSearchWordList = new ArrayList<Object>();
					mSearchWordList.addAll(list);
					setDisplayState(DISPLAY_MATCH_LIST);
					mMatchAdapter = new SearchKeyWordMatchAdapter(mContext,R.layout.market_search_keyword_match,mSearchWordList,mMatchList);
					mMatchList.setAdapter(mMatchAdapter);
					mMatchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							String keywords = (String)mSearchWordList.get(arg2);
							setSearchContext(keywords, 1);
							
						}
					});
				}
				else if(keyword != null && keyword.equals(currStr))
				{
					clearMatchListResult();
				}
			}
		});
	}

	/**
	 * Ignores resType. Blank text only shows a tip. Otherwise the cursor is placed at the end,
	 * capped at AUTOTEXT_MAXNUM: a 20-character text puts it at 15, while a 9-character text puts
	 * it at 9.
	 */
	public void setSearchContext(String text,int resType){
		if(text != null && !text.trim().equals("")){
			// Resetting the counter stops the setText below from firing a suggestion request.
			mRecommandCount = 0;
			mAutoSearch.setText(text);
			if(text.length()>AUTOTEXT_MAXNUM)
				mAutoSearch.setSelection(AUTOTEXT_MAXNUM);
			else
				mAutoSearch.setSelection(text.length());
			onSearch(text);
		}else{
			TheUtility.showDownloadTip(mContext, R.string.market_search_null_keyword);
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {

			switch(view.getId()){
			case R.id.market_search_clear_iv:
				// Clearing the text here also triggers the watcher, which hides the clear icon.
				mAutoSearch.setText("");
				mAutoSearch.requestFocus();
				setDisplayState(DISPLAY_HOT_GUESS_LIKE);
				break;
			case R.id.market_search_btn:
				String key = mAutoSearch.getText().toString();
				// Clearing focus first means suggestion replies that arrive later fail the
				// hasFocus check and are discarded.
				mAutoSearch.clearFocus();
				onSearch(key);
				break;
			case R.id.market_hot_refresh_tv:
				if(mHotkeys != null && !mHotkeys.isEmpty()){
					// Cycles through the list in batches, wrapping with modulo: with 20 words the
					// start goes 0, 8, 16, 4. A null or empty list is skipped, so no division by
					// zero occurs.
					mHotkeySta = (mHotkeySta + HOT_KEY_ONE_PATCH_SIZE)%mHotkeys.size();
					initHotView();
				}
			}
		}
	};


	/**
	 * Shorthand for a type-1 search that shows a tip when the key is blank.
	 */
	public void onSearch(String key) {
		onSearch(key, 1, true);
	}

	/**
	 * A blank or null key never reaches the four-argument overload. emptyToast only decides
	 * whether that case shows a tip.
	 */
	public void onSearch(String key, int resType, boolean emptyToast) {
		if(key != null && !key.trim().equals("")) {
			onSearch(key,"","", resType);

		} else if (emptyToast) {
			TheUtility.showDownloadTip(mContext, R.string.market_search_null_keyword);
		}
	}

	/**
	 * The request proceeds if any of the three values is non-empty. Each call discards the
	 * previous result view, hides the keyboard, builds a new view, and shows the result panel.
	 */
	public void onSearch(String key, String pub,String pname, int resType) {
		if(TextUtils.isEmpty(key) && TextUtils.isEmpty(pub) && TextUtils.isEmpty(pname)){
			TheUtility.showDownloadTip(mContext, R.string.market_search_null_keyword);
		}else{
			mResultlayout.removeAllViews();

			ActivityMethodUtil.createHideInputMethod(mContext, mSearchV);

			View view = getSearchAppView(key);
			view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			mResultlayout.addView(view);					
			setDisplayState(DISPLAY_SEARCH);
			if(isGame){
				// History is recorded only in game mode, the only mode where searchHistorySP
				// exists.
				searchHistorySP.add(key);
			}
		}
	}


	private void initGuessYouLike() {
		String url = UrlManager.getGuessYouLikeStr(1);
		mGuessYouLikeHelp = new GuessYouLikeHelp(mContext,mLoadFinishView);
		mGuessYouLikeHelp.doRequest(mContext, url, mHandler);
	}

	/**
	 * A null list from the request is treated as a load failure. An empty list still counts as
	 * success, and initHotView then draws nothing.
	 */
	private void initHot() {
		mHotRefreshV = mLoadFinishView.findViewById(R.id.market_hot_refresh_tv);
		mHotRefreshV.setOnClickListener(mClickListener);
		SearchHotAdapter.requestWords(mContext, SearchHotAdapter.getHotSearchWord(1),new SearchHotAdapter.OnFinishListener(){

			@Override
			public void onFinish(List<String> list) {
				mHotkeys = list;
				if(mHotkeys != null){
					Message message = new Message();
					message.what = MSG_REQUEST_HOT_SUCCESS;
					mHandler.sendMessage(message);
				}else{
					Message message = new Message();
					message.what = MSG_REQUEST_FAIL;
					mHandler.sendMessage(message);

				}
			}

		});
	}

	/**
	 * Submits a click event whose code depends on the mode, but only when the context is one of
	 * the two activity types. It then inflates a result page with pull-to-refresh disabled and
	 * starts its adapter's request for the keyword.
	 */
	private View getSearchAppView(String keyword) {
		int clickData = 62001608;
		if(isGame){
			clickData = 62001604;
		}
		if(mContext instanceof FocusActivity){
			((FocusActivity)mContext).submitEvent(mContext,clickData);
		}else if(mContext instanceof GameFocusActivity){
			((GameFocusActivity)mContext).submitEvent(mContext,clickData);
		}
		
		View view = View.inflate(mContext,R.layout.market_search_result_app, null);
		PullToRefreshListView atb = (PullToRefreshListView)view.findViewById(R.id.market_scroll_tab_1);
		atb.setPullEnable(false);
		SearchAppAdapter searchAppAdapter = new SearchAppAdapter(mContext,atb,keyword,view);
		searchAppAdapter.request();
		atb.requestFocus();
		return view;
	}

	/**
	 * Needs the layout to have been measured; a zero width returns with the area left empty. Each
	 * of the eight words gets fixed fractions of the area plus up to 0.1 of the width at random.
	 * At width 1000, the first word's left margin falls between 109 and 208 px. Indices wrap with
	 * modulo, so with 5 words the batch from 0 shows 0,1,2,3,4,0,1,2.
	 */
	private void initHotView() {

		mHotLayout.removeAllViews();
		final int width = mHotLayout.getWidth();
		if(width==0)
			return;
		// The 18 dp subtracted from the height keeps the lowest word, at 0.894 of the remaining
		// height, inside the area.
		final int height = mHotLayout.getHeight()-ScreenUtil.dip2px(18);

		int hotTotal = mHotkeys.size();
		if(hotTotal == 0)
			return;
		TextView tv;
		String text = mHotkeys.get(mHotkeySta);
		Random random = new Random();
		tv = initATextView(text, (int)((0.109+random.nextDouble()/10)*width),  (int)(0.118*height), 0,0);
		mHotLayout.addView(tv);
		text = mHotkeys.get((mHotkeySta+1)%hotTotal);
		tv = initATextView(text, (int)((0.642+random.nextDouble()/10)*width), (int)(0.129*height), 0,0);
		mHotLayout.addView(tv);
		text = mHotkeys.get((mHotkeySta+2)%hotTotal);
		tv = initATextView(text, (int)((0.306+random.nextDouble()/10)*width),(int)(0.28*height) , 0,0);
		mHotLayout.addView(tv);
		text = mHotkeys.get((mHotkeySta+3)%hotTotal);
		tv =	initATextView(text, (int)((0.091+random.nextDouble()/10)*width), (int)(0.431*height), 0, 0);
		mHotLayout.addView(tv);
		text = mHotkeys.get((mHotkeySta+4)%hotTotal);
		tv = initATextView(text, (int)((0.588-random.nextDouble()/10)*width),(int) (0.486*height), 0, 0);
		mHotLayout.addView(tv);
		text = mHotkeys.get((mHotkeySta+5)%hotTotal);
		tv = initATextView(text, (int)((0.601+random.nextDouble()/10)*width), (int)(0.61*height), 0, 0);
		mHotLayout.addView(tv);

		text = mHotkeys.get((mHotkeySta+6)%hotTotal);
		tv = initATextView(text, (int)((0.221+random.nextDouble()/10)*width), (int)(0.749*height),0, 0);
		mHotLayout.addView(tv);
		text = mHotkeys.get((mHotkeySta+7)%hotTotal);
		tv = initATextView(text, (int)((0.496-random.nextDouble()/10)*width), (int)(0.894*height), 0, 0);
		mHotLayout.addView(tv);

		if(!mIsOutSearch)
			setDisplayState(DISPLAY_HOT_GUESS_LIKE);
	}

	/**
	 * initHotView always passes 0 for the right and bottom margins, and zero margins are simply
	 * not set. Tapping the view searches for its own text.
	 */
	private TextView initATextView(String text, int marginL, int marginT, int marginR,
			int marginB) {
		android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(marginL!=0)
			lp.leftMargin = marginL;
		if(marginR!=0)
			lp.rightMargin = marginR;
		if(marginT!=0)
			lp.topMargin = marginT;
		if(marginB!=0)
			lp.bottomMargin = marginB;

		TextView view = new TextView(mContext);
		view.setText(text);
		view.setLayoutParams(lp);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setFocusableInTouchMode(false);
		// This gravity replaces the CENTER_VERTICAL set just above.
		view.setGravity(Gravity.CENTER);
		view.setTextSize(16);
		view.setTextColor(0xFF717171);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View tv) {

				String key = ((TextView)tv).getText().toString();
				onTapWordSearch(key);
			}
		});

		return view;
	}

	/**
	 * Besides filling the field without a suggestion request, this updates the clear icon itself,
	 * because the watcher returns before doing so when the change is skipped.
	 */
	protected void onTapWordSearch(String key) {
		mRecommandCount = 0;
		mAutoSearch.setText(key);
		mAutoSearch.setSelection(key.length());
		int n = mAutoSearch.length();
		if(n > 0)
			mCleanV.setVisibility(View.VISIBLE);
		else
			mCleanV.setVisibility(View.GONE);
		onSearch(key);
	}

	private TextWatcher mSearchWordTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		@Override
		public void afterTextChanged(Editable s) 
		{
			// Skips exactly one change after mRecommandCount is reset. After a reset to 0, the
			// next change raises it to 1 and returns, and later changes fall through.
			if(mRecommandCount < RECOMMAND_TEXT_COUNT)
			{
				mRecommandCount++;
				return;
			}
			showSearchList();
			int n = mAutoSearch.length();
			if(n > 0)
				mCleanV.setVisibility(View.VISIBLE);
			else{
				mCleanV.setVisibility(View.GONE);
				// An emptied field brings back the hot/guess panel, which also clears old
				// suggestions.
				setDisplayState(DISPLAY_HOT_GUESS_LIKE);
			}
		}
	};



	private static final int RECOMMAND_TEXT_COUNT = 1;

	/**
	 * Replaces the adapter with one over a new empty list, so the suggestion rows and
	 * mSearchWordList stay index-aligned.
	 */
	private void clearMatchListResult() {
		List<String> list = new ArrayList<String>();
		mSearchWordList = new ArrayList<Object>();
		mSearchWordList.addAll(list);
		mMatchAdapter = new SearchKeyWordMatchAdapter(mContext,R.layout.market_search_keyword_match,mSearchWordList,mMatchList);
		mMatchList.setAdapter(mMatchAdapter);
	}

	public void setDisplayState(int state)
	{
		switch (state)
		{
		// Outside game mode this brings back the hot words and guess-you-like. In game mode only
		// the suggestion and result areas are hidden.
		case DISPLAY_HOT_GUESS_LIKE:
			mMatchList.setVisibility(View.GONE);
			if(!isGame){
				mHotAllV.setVisibility(View.VISIBLE);
				mHotLayout.setVisibility(View.VISIBLE);
				mHotRefreshL.setVisibility(View.VISIBLE);
				mGuessYouLikeV.setVisibility(View.VISIBLE);
			}
			mResultlayout.setVisibility(View.GONE);
			clearMatchListResult();
			break;
		case DISPLAY_MATCH_LIST:
			mMatchList.setVisibility(View.VISIBLE);
			if(isGame){
				mSearchHistoryV.setVisibility(View.GONE);
			}
			mHotAllV.setVisibility(View.GONE);
			mHotLayout.setVisibility(View.GONE);
			mHotRefreshL.setVisibility(View.GONE);
			mGuessYouLikeV.setVisibility(View.GONE);
			mResultlayout.setVisibility(View.GONE);

			break;
		// Old suggestions are cleared so a stale list cannot reappear the next time the match
		// panel shows.
		case DISPLAY_SEARCH:
			mMatchList.setVisibility(View.GONE);
			mHotAllV.setVisibility(View.GONE);
			mHotLayout.setVisibility(View.GONE);
			mHotRefreshL.setVisibility(View.GONE);
			mGuessYouLikeV.setVisibility(View.GONE);
			clearMatchListResult();
			mResultlayout.setVisibility(View.VISIBLE);

			break;
		}
	}

	private View.OnClickListener mErrorClickLisenter  = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			startInit();
		}
	};
	private GuessYouLikeHelp mGuessYouLikeHelp;
	// the success view is shown once both the hot words and the guess-you-like data have arrived
	private boolean isHotReady = false,isGuessLikeReady = false;
	protected static final int MSG_REQUEST_HOT_SUCCESS = 1001;
	protected static final int MSG_REQUEST_GUESS_LIKE_SUCCESS = 1002;
	protected static final int MSG_REQUEST_FAIL = 1003;
	protected static final int MSG_SEARCH_HISTORY_CLEAR = 2001;
	protected static final int MSG_SEARCH_HISTORY_SEARCH = 2002;
	/**
	 * Created as a field, so it binds to the looper of the thread that constructs SearchView. Its
	 * handlers touch views, so they need that thread to be the UI thread.
	 */
	protected Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case MSG_SEARCH_HISTORY_CLEAR:
				searchHistorySP.clearSearchHistory();
				mSearchHistoryV.setVisibility(View.GONE);
				break;
			case MSG_SEARCH_HISTORY_SEARCH:
				mSearchHistoryV.setVisibility(View.GONE);
				onTapWordSearch((String)msg.obj);
				break;
			case MSG_REQUEST_GUESS_LIKE_SUCCESS:
				isGuessLikeReady = true;
				mLoadView.getView().setVisibility(View.GONE);
				mLoadFinishView.setVisibility(View.VISIBLE);
				// Each success posts the same check with a 100 ms delay; whichever success arrives
				// second finds both flags true and fills the panels.
				postDelayed(mTryDisplaySuccessViewRunnable, 100);
				break;
			case MSG_REQUEST_HOT_SUCCESS:

				isHotReady = true;
				mLoadView.getView().setVisibility(View.GONE);
				mLoadFinishView.setVisibility(View.VISIBLE);
				postDelayed(mTryDisplaySuccessViewRunnable, 100);
				break;
			case MSG_REQUEST_FAIL:
				// The retry listener reruns startInit, which shows the loading view and issues
				// both requests again.
				mLoadView.showLoadFailed(mErrorClickLisenter);
				mLoadView.getView().setVisibility(View.VISIBLE);
				mLoadFinishView.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * initHotView runs here and not on the hot-word message, so the words are laid out only after
	 * both datasets are in and the content view has been made visible.
	 */
	Runnable mTryDisplaySuccessViewRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if(isHotReady && isGuessLikeReady)
			{
				mGuessYouLikeHelp.initData();
				initHotView();
			}
		}
	};
}
