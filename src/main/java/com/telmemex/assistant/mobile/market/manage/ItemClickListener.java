/*
 * Forwards a tapped position in the guess-you-like list to GuessYouLikeView.openDetail, which
 * works from the position alone; the row view and id are not passed on.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	final GuessYouLikeView guessView;

	ItemClickListener(GuessYouLikeView guessYouLikeView){
		this.guessView = guessYouLikeView;
	}
	
	public final void onItemClick(AdapterView adapterView, View view,
			int position, long id) {
		GuessYouLikeView.openDetail(this.guessView, position);
	}
}
