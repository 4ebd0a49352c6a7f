/*
 * Handles the footer page's "more" tap: sets the static GuessYouLikeView.isLoaded flag to true,
 * then starts GuessYouLikeActivity from the pager's context.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.content.Intent;
import android.view.View;

import com.telmemex.assistant.mobile.market.focus.GuessYouLikeActivity;

final class GuessMoreClickListener implements View.OnClickListener {
    final GuessYouLikeAdapter owner;

    GuessMoreClickListener(GuessYouLikeAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void onClick(View v) {
        GuessYouLikeView.isLoaded = true;
        Intent intent = new Intent();
        intent.setClass(owner.owner.context, GuessYouLikeActivity.class);
        owner.owner.context.startActivity(intent);
    }
}
