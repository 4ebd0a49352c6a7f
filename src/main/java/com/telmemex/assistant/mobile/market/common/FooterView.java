/*
 * Wraps the list footer inflated from market_footer_wait and switches it between three states: a
 * loading indicator, a retry control, and hidden. The constructor starts in the loading state.
 */
package com.telmemex.assistant.mobile.market.common;

import android.view.LayoutInflater;
import android.view.View;

import com.telmemex.assistant.mobile.market.R;

public final class FooterView
{

    View view;

    public FooterView(LayoutInflater layoutinflater)
    {
        // Inflated with no parent, so the footer view is not attached to any container here.
        view = layoutinflater.inflate(R.layout.market_footer_wait, null);
        showLoading();
    }

    public final View getView()
    {
        return view;
    }

    /**
     * The listener is set on each call and replaces any earlier one, so the caller decides what a
     * retry does each time.
     */
    public final void showRetry(android.view.View.OnClickListener onclicklistener)
    {
        view.setVisibility(View.VISIBLE);
        // The hidden part is INVISIBLE and keeps its space. hide() uses GONE, so the
        // footer then takes no space.
        view.findViewById(R.id.market_wait).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.market_refresh).setVisibility(View.VISIBLE);
        view.findViewById(R.id.market_refresh).setOnClickListener(onclicklistener);
    }

    public final void hide()
    {
        view.setVisibility(View.GONE);
    }

    public final void showLoading()
    {
        view.setVisibility(View.VISIBLE);
        view.findViewById(R.id.market_wait).setVisibility(View.VISIBLE);
        view.findViewById(R.id.market_refresh).setVisibility(View.INVISIBLE);
    }
}
