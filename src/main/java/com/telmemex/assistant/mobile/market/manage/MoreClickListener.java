/*
 * Opens GuessYouLikeActivity from the view's context. If the update list's empty view is showing
 * at click time, it first sets the static GuessYouLikeView.isLoaded flag to true.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.content.Intent;
import android.view.View;

import com.telmemex.assistant.mobile.market.focus.GuessYouLikeActivity;

final class MoreClickListener implements View.OnClickListener {
	final GuessYouLikeView guessView;

	MoreClickListener(GuessYouLikeView guessYouLikeView){
		this.guessView = guessYouLikeView;
	}

	public final void onClick(View view) {
		if (this.guessView.updateListView.getEmptyView().isShown()){
			GuessYouLikeView.isLoaded = true;
		}
		Intent intent = new Intent();
		intent.setClass(this.guessView.context,
				GuessYouLikeActivity.class);
		this.guessView.context.startActivity(intent);
	}
}
