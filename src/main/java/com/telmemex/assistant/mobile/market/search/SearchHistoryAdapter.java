/*
 * Lists saved search words, each with a two-step delete. Tapping the clear icon swaps it for a
 * confirm label, and tapping that label removes the word through SearchHistorySP, reloads the list
 * from preferences and redraws. Tapping a row posts what 2002 with the word to the handler, and
 * removing the last word posts 2001.
 */
package com.telmemex.assistant.mobile.market.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;

import java.util.ArrayList;

/**
 * 搜索历史Adapter</br>
 *
 */
public class SearchHistoryAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	ArrayList<String> mSearchHistoryS=new ArrayList<String>();
	private SearchHistorySP searchHistorySP;
	private Handler mHandler;

	public SearchHistoryAdapter(Context context,ArrayList<String> msearchHistoryS, Handler mHandler) {
		// This list is used until the first delete, when it is replaced by a fresh list read from
		// preferences.
		this.mSearchHistoryS = msearchHistoryS;
		mInflater = LayoutInflater.from(context);
		searchHistorySP = new SearchHistorySP(context);
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		return mSearchHistoryS.size();
	}

	@Override
	public Object getItem(int position) {
		return mSearchHistoryS.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.market_search_history_item, null);
			holder.wordTV = (TextView) convertView.findViewById(R.id.market_search_history_word);
			holder.clearIV = (ImageView) convertView.findViewById(R.id.market_search_history_item_clear);
			holder.clearConfirmTV = (TextView) convertView.findViewById(R.id.market_search_history_clear_confirm);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rows are reused, so each bind shows the clear icon again and hides the confirm label.
		// Otherwise a delete left half done would appear on another word.
		final ImageView clearIV = holder.clearIV;
		clearIV.setVisibility(View.VISIBLE);
		final TextView clearConfirmTV = holder.clearConfirmTV;
		clearConfirmTV.setVisibility(View.GONE);
		final String word = mSearchHistoryS.get(position);
		// The confirm click reads the word back from this tag.
		holder.clearConfirmTV.setTag(word);
		holder.wordTV.setText(word);
		
		holder.clearIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearIV.setVisibility(View.GONE);
				clearConfirmTV.setVisibility(View.VISIBLE);
			}
		});
		holder.clearConfirmTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSearchWord((String)v.getTag());
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//那就去搜索呗
				Message message = new Message();
				message.what = 2002;
				message.obj = word;
				mHandler.sendMessage(message);
			}
		});
		return convertView;
	}

	protected void deleteSearchWord(String deleteWord) {
		searchHistorySP.deleteSearchWord(deleteWord);
		// The list is read again after deleting, so it matches what is stored.
		mSearchHistoryS = searchHistorySP.getSearchHistoryS();
		notifyDataSetChanged();
		// what 2001 tells the handler that the history is now empty.
		if (mSearchHistoryS.size()==0) {
			Message message = new Message();
			message.what = 2001;
			mHandler.sendMessage(message);
		}
	}
	
	/** View持有类 */
	public final class ViewHolder {
		/** 搜索的词 */
		public TextView wordTV;
		/** 清除 */
		public ImageView clearIV;
		/** 清除确认 */
		public TextView clearConfirmTV;
	}

}
