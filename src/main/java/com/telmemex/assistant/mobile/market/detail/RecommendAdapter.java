/*
 * Feeds a grid of recommended apps, where each cell shows the icon, name and download button for
 * one AppDetail from items. Cells are recycled through a ViewHolder stored as the view's tag, so
 * every getView call rebinds all fields. It resets the button, tags it with the resource id,
 * starts the icon load, and installs fresh listeners for opening the detail and installing. The
 * owner, items, context and gridView fields are assigned from outside and must be set before the
 * grid requests views. Items is a raw List whose entries are cast to AppDetail.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.common.ButtonStateHelper;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;
import com.telmemex.assistant.mobile.market.image.ImageLoader;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

import java.util.List;

final class RecommendAdapter extends BaseAdapter {

    DetailHeaderView owner;

    List items;

    Context context;
    GridView gridView;

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public final long getItemId(int index) {
        // The position doubles as the id, so an id follows the slot, not the app, if items is
        // reordered.
        return (long) index;
    }

    @Override
    public final View getView(int index, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        // A null view means the grid has nothing to recycle, so the layout is inflated and its
        // child views are cached once in a new holder.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            final View tmpRoot = inflater.inflate(
                    R.layout.market_detail_recommend_grid_item, null);
            holder = new ViewHolder(owner);

            ImageView imageView = (ImageView) tmpRoot.findViewById(R.id.market_icon);
            holder.imageLoader = new ImageLoader(context, imageView,
                    R.drawable.market_icon_default);

            holder.titleView = (TextView) tmpRoot.findViewById(R.id.market_name);
            holder.progressButton = (ProgressButton) tmpRoot
                    .findViewById(R.id.market_state);

            tmpRoot.setTag(holder);

            view = tmpRoot;
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AppDetail softBean = (AppDetail) items.get(index);
        final ProgressButton localProgressButton = holder.progressButton;

        // A recycled cell's button may still show the state of the app it displayed before, so it
        // is cleared before rebinding.
        holder.progressButton.resetButton();
        holder.progressButton.setTag(softBean.resId);
        holder.titleView.setText(softBean.resName);
        holder.imageLoader.load(context, softBean.iconUrl);

        // New listeners are created on each bind so that clicks act on the app now in this cell,
        // not on a previous one.
        view.setOnClickListener(new OpenDetailListener(this, softBean));

        holder.progressButton.setOnClickListener(new InstallClickListener(this, softBean,
                localProgressButton));

        DownloadButtonHelper.refreshButton(context, softBean, holder.progressButton);

        ButtonStateHelper.applyGridState(gridView, softBean, context);
        return view;
    }

}
