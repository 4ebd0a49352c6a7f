/*
 * Toggles the warning detail panel open and shut when the summary row is tapped, and swaps the
 * indicator's background drawable to match. The state lives only in the expanded flag, which
 * starts false, so the first tap shows the panel.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;

final class PowerExpandClickListener implements View.OnClickListener {
	private final TextView iconView;
	private final LinearLayout detailLayout;
	private boolean expanded;
	final SoftInfoView outer;

	PowerExpandClickListener(SoftInfoView softInfoView, TextView helpIcon,
			LinearLayout target) {
		outer = softInfoView;
		iconView = helpIcon;
		detailLayout = target;
		expanded = false;
	}

	@Override
	public final void onClick(View view) {
		// Each branch flips the flag, so successive taps alternate between the two states.
		if (expanded) {
			iconView.setBackgroundResource(R.drawable.market_detail_power_expand);
			detailLayout.setVisibility(View.GONE);
			expanded = false;
		} else {
			iconView.setBackgroundResource(R.drawable.market_detail_power_shrink);
			detailLayout.setVisibility(View.VISIBLE);
			expanded = true;
		}
	}
}
