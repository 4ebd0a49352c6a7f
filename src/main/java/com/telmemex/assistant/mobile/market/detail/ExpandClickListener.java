/*
 * Toggles one of two text blocks in the detail header between a three-line preview and its full
 * height. Each click flips the expanded flag. Then, depending on which text id the listener was
 * built for, it sets that text's maximum lines, swaps the expand icon between expand and shrink
 * drawables, and shows or hides the matching "more" icon. The full line counts are read from
 * fields on the owner header at click time, so they must already be set. An id matching neither
 * text view only flips the flag.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;

final class ExpandClickListener implements View.OnClickListener {

    final DetailHeaderView owner;
    /**
     * Starts false, so the first click expands. It flips on every click, even when targetId
     * matches neither branch.
     */
    boolean expanded;
    /**
     * Chooses which set of views a click changes, and is also the id used to look up the text view
     * itself.
     */
    int targetId;

    public ExpandClickListener(DetailHeaderView parent, int descid) {
        super();
        owner = parent;
        expanded = false;
        targetId = descid;
    }

    @Override
    public final void onClick(View view) {
        if (expanded) {
            expanded = false;

            if (targetId == R.id.market_descrption) {

                TextView textView = (TextView) owner.contentView
                        .findViewById(R.id.market_descrption);
                // Three matches the threshold the pre-draw listener uses to decide whether
                // expansion is offered at all.
                textView.setMaxLines(3);

                ImageView imageView = (ImageView) owner.contentView
                        .findViewById(R.id.market_detail_expand);
                imageView
                        .setImageResource(R.drawable.market_detail_power_expand);

                ImageView imageView2 = (ImageView) owner.contentView
                        .findViewById(R.id.market_detail_more);
                // The more icon is VISIBLE while collapsed and INVISIBLE while expanded; INVISIBLE
                // keeps its layout space, so the header does not shift when toggling.
                imageView2.setVisibility(View.VISIBLE);

            } else if (targetId == R.id.market_update_info) {

                final TextView localTextView2 = (TextView) owner.contentView
                        .findViewById(R.id.market_update_info);
                localTextView2.setMaxLines(3);

                ImageView localImageView3 = (ImageView) owner.contentView
                        .findViewById(R.id.market_update_expand);
                localImageView3.setImageResource(R.drawable.market_detail_power_expand);

                ImageView localImageView4 = (ImageView) owner.contentView
                        .findViewById(R.id.market_update_more);
                localImageView4.setVisibility(View.VISIBLE);
            }


        } else {
            expanded = true;

            if (targetId == R.id.market_descrption) {

                TextView localTextView1 = (TextView) owner.contentView
                        .findViewById(R.id.market_descrption);
                // Lifts the cap to the full line count recorded on the owner; for example, a count
                // of 7 raises the limit from 3 to 7.
                localTextView1.setMaxLines(owner.descLineCount);

                ImageView localExpandImageView = (ImageView) owner.contentView
                        .findViewById(R.id.market_detail_expand);
                localExpandImageView
                        .setImageResource(R.drawable.market_detail_power_shrink);

                ImageView localMoreImageView = (ImageView) owner.contentView
                        .findViewById(R.id.market_detail_more);
                localMoreImageView.setVisibility(View.INVISIBLE);

            } else if (targetId == R.id.market_update_info) {

                final TextView localTextView2 = (TextView) owner.contentView
                        .findViewById(R.id.market_update_info);
                // Expands to the update text's full line count, which the pre-draw listener stores
                // on the owner.
                localTextView2.setMaxLines(owner.updateLineCount);

                final ImageView localImageView3 = (ImageView) owner.contentView
                        .findViewById(R.id.market_update_expand);
                localImageView3.setImageResource(R.drawable.market_detail_power_shrink);

                final ImageView localImageView4 = (ImageView) owner.contentView
                        .findViewById(R.id.market_update_more);
                localImageView4.setVisibility(View.INVISIBLE);
            }

        }
    }

}
