/*
 * Shows apps two per row; the index passed to each bind method picks the cell, even for the first
 * and odd for the second. With cacheFirst set, loadData reads a cached page through CacheReader
 * and CacheLoadCallback, then fetchData gets the network page. CacheSaveCallback uses that page to
 * replace the cached rows and saves it to the cache. bindView fills text and visibility,
 * bindHolder attaches icons and click handlers, and refreshItem updates only icon and button
 * state. Events of kinds 1, 2 and 4 trigger a redraw when they name a listed app or carry a set
 * flag.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.config.Event;
import com.telmemex.assistant.mobile.market.config.EventCenter;
import com.telmemex.assistant.mobile.market.config.EventListener;
import com.telmemex.assistant.mobile.market.config.FlaggedTextEvent;
import com.telmemex.assistant.mobile.market.config.LinkEvent;
import com.telmemex.assistant.mobile.market.config.TextEvent;
import com.telmemex.assistant.mobile.market.downloadaction.AppBadgeHelper;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;
import com.telmemex.assistant.mobile.market.image.BitmapRequest;
import com.telmemex.assistant.mobile.market.image.ImageLoader;
import com.telmemex.assistant.mobile.market.loader.DataLoader;
import com.telmemex.assistant.mobile.market.util.Logger;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

import java.text.MessageFormat;
import java.util.Iterator;

public final class PairedRecommendAdapter extends BaseListAdapter
    implements EventListener
{

    /**
     * Mode 1 shows the download count through countFormat in the version/size line; any other
     * value shows the app size.
     */
    protected int mode;
    /**
     * When true, loadData reads the cache before the network. CacheSaveCallback clears it after
     * its first completed response.
     */
    boolean cacheFirst;
    /**
     * Set by CacheLoadCallback once a cached page is added. CacheSaveCallback clears it when it
     * removes those rows before adding the network page.
     */
    boolean cacheLoaded;
    /**
     * String form of the hash code of the last key read from cache; a repeat of it makes loadData
     * skip the cache.
     */
    private String lastKey;
    /**
     * Format with one argument. The default "%1$s" prints the count unchanged, and the constructor
     * swaps in market_soft_download_num for mode 1.
     */
    private String countFormat;
    /**
     * When true, names show as index plus one, a dot, then the name; for example, index 2 and name
     * Maps give "3.Maps".
     */
    protected boolean numbered;

    public PairedRecommendAdapter(Context context, ListView listview, String s, int i)
    {
        super(context, listview, s);
        mode = 0;
        cacheFirst = false;
        cacheLoaded = false;
        lastKey = null;
        countFormat = "%1$s";
        numbered = false;
        // Registers for the same three event kinds that onEvent handles; other kinds do nothing
        // there.
        EventCenter.addListener(1, this);
        EventCenter.addListener(2, this);
        EventCenter.addListener(4, this);
        // mode is assigned after the defaults above, so countFormat is replaced only when mode is
        // 1.
        mode = i;
        if(mode == 1)
            countFormat = this.context.getString(R.string.market_soft_download_num);
    }

    /**
     * Looks up the cell's child views under its root, which must already be set. Each cell gets
     * its own ImageLoader with the default icon as placeholder.
     */
    private void findCellViews(CellViewHolder cellviewholder)
    {
        ImageView imageview = (ImageView)cellviewholder.root.findViewById(R.id.market_icon);
        cellviewholder.icon = new ImageLoader(context, imageview, R.drawable.market_icon_default);
        cellviewholder.appType = (ImageView)cellviewholder.root.findViewById(R.id.market_app_type);
        cellviewholder.nameText = (TextView)cellviewholder.root.findViewById(R.id.market_name);
        cellviewholder.star = (ImageView)cellviewholder.root.findViewById(R.id.market_star);
        cellviewholder.versionSize = (TextView)cellviewholder.root.findViewById(R.id.market_version_size);
        cellviewholder.stateButton = (ProgressButton)cellviewholder.root.findViewById(R.id.market_state);
    }

    /**
     * Used by refreshItem for state-only updates. It reloads the icon with the extra true flag,
     * resets the button, then applies the app's current download state. A null app leaves the cell
     * untouched.
     */
    private void bindCellState(CellViewHolder cellviewholder, AppDetail appdetail)
    {
        if(appdetail != null)
        {
            ImageLoader imageloader = cellviewholder.icon;
            Context context1 = context;
            BitmapRequest bitmaprequest = BitmapRequest.createThumbnail(appdetail.iconUrl);
            imageloader.load(context1, bitmaprequest, true);
            cellviewholder.stateButton.resetButton();
            DownloadButtonHelper.applyButtonState(context, appdetail, cellviewholder.stateButton);
        }
    }

    /**
     * Used by bindHolder. It loads the icon, refreshes and binds the state button, then attaches
     * new click listeners that capture this app and index i. These replace any listeners left on a
     * recycled view.
     */
    private void bindCellClicks(CellViewHolder cellviewholder, AppDetail appdetail, int i)
    {
        if(appdetail != null)
        {
            ImageLoader imageloader = cellviewholder.icon;
            Context context1 = context;
            BitmapRequest bitmaprequest = BitmapRequest.createThumbnail(appdetail.iconUrl);
            imageloader.load(context1, bitmaprequest);
            DownloadButtonHelper.refreshButton(context, appdetail, cellviewholder.stateButton);
            ButtonStateHelper.bindButton(cellviewholder.stateButton, appdetail, context);
            cellviewholder.stateButton.setOnClickListener(new PairedDownloadClickListener(this, appdetail, cellviewholder));
            cellviewholder.root.setOnClickListener(new PairedItemClickListener(this, i));
        }
    }

    /**
     * Fills one cell's name, version/size text, badge and stars, and tags its state button with
     * the app's resId. i is the item index, used only for numbering.
     */
    private void fillCell(CellViewHolder cellviewholder, AppDetail appdetail, int i)
    {
        Context context1 = context;
        // INVISIBLE keeps the empty cell's space in the row, unlike GONE.
        if(appdetail == null)
            cellviewholder.root.setVisibility(View.INVISIBLE);
        else
        {
            cellviewholder.root.setVisibility(View.VISIBLE);
            TextView textview = cellviewholder.nameText;
            String s = appdetail.name;
            if(numbered)
            {
                Object aobj[] = new Object[2];
                aobj[0] = Integer.valueOf(i + 1);
                aobj[1] = s;
                s = MessageFormat.format("{0}.{1}", aobj);
            }
            textview.setText(s);
            TextView textview1 = cellviewholder.versionSize;
            String s1;
            // Mode 1 formats downCount through countFormat, which the constructor set from
            // market_soft_download_num; every other mode shows the size string.
            if(mode == 1)
                s1 = String.format(countFormat, new Object[] {
                    appdetail.downCount
                });
            else
                s1 = appdetail.size;
            textview1.setText(s1);
            AppBadgeHelper.setBadgeFromTypes(cellviewholder.appType, appdetail.markType);
            cellviewholder.stateButton.setBackgroundResource(R.drawable.market_common_button_selector);
            ButtonStateHelper.setStar(cellviewholder.star, appdetail.star);
            cellviewholder.stateButton.setTag(appdetail.resId);
        }
    }

    /**
     * Loads key s from the network. CacheSaveCallback adds the result and, while cacheFirst is
     * still set, writes it to the cache file for s. loadData calls it directly, and
     * CacheLoadCallback calls it after a cache read succeeds or fails.
     */
    void fetchData(String s)
    {
        DataLoader.load(context, s, new CacheSaveCallback(this, s));
    }

    @Override
    protected final Object createHolder(View view)
    {
        // Builds one row holder. market_LinearLayout00 becomes the first cell and
        // market_LinearLayout20 the second, and each cell's views are found under its own root.
        RowViewHolder rowviewholder = new RowViewHolder(this);
        rowviewholder.first = new CellViewHolder(this);
        rowviewholder.first.root = view.findViewById(R.id.market_LinearLayout00);
        findCellViews(rowviewholder.first);
        rowviewholder.second = new CellViewHolder(this);
        rowviewholder.second.root = view.findViewById(R.id.market_LinearLayout20);
        findCellViews(rowviewholder.second);
        return rowviewholder;
    }

    @Override
    protected final void onItemClick(int i)
    {
        // i indexes items directly, so it is an item index, not a row index. The detail page gets
        // the app's detailUrl as the URL extra.
        String s = ((AppDetail)items.get(i)).detailUrl;
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("URL", s);
        context.startActivity(intent);
    }

    /**
     * Kinds 1 and 2 give a text or link to match against each app's identifier. Kind 4 carries
     * text plus a flag, and a set flag redraws without matching. A null string never matches, so
     * the loop returns without redrawing.
     */
    @Override
    public final void onEvent(int i, Event event)
    {
        boolean flag = false;
        String s = null;
        switch(i)
        {
        case 1:
            s = ((TextEvent)event).text;
            break;
        case 2:
            s = ((LinkEvent)event).url;
            break;
        case 4:
        {
            FlaggedTextEvent flaggedtextevent = (FlaggedTextEvent)event;
            flag = flaggedtextevent.flag;
            s = flaggedtextevent.text;
            break;
        }
        default:
            break;
        }
        if(i == 1 || i == 2 || i == 4)
            if(!flag)
            {
                // Only refresh when the event concerns one of the listed apps
                Iterator iterator = items.iterator();
                AppDetail appdetail;
                do
                {
                    if(!iterator.hasNext())
                        return;
                    appdetail = (AppDetail)iterator.next();
                } while(s == null || !s.equals(appdetail.identifier));
                // The loop stops at the first match, so the list is redrawn at most once per
                // event.
                super.notifyDataSetChanged();
            } else
            {
                super.notifyDataSetChanged();
            }
    }

    /**
     * Returns early on a null app, so an empty cell gets no icon or listeners; fillCell has
     * already hidden such a cell.
     */
    @Override
    protected final void bindHolder(Object obj, Object obj1, int i)
    {
        RowViewHolder rowviewholder = (RowViewHolder)obj;
        AppDetail appdetail = (AppDetail)obj1;
        if(appdetail == null)
            return;
        // For example, index 4 binds the first cell and index 5 the second.
        if(i % 2 == 0)
        {
            bindCellClicks(rowviewholder.first, appdetail, i);
            return;
        } else
        {
            bindCellClicks(rowviewholder.second, appdetail, i);
            return;
        }
    }

    /**
     * Uses the same even/odd choice as bindHolder, but updates only icon and button state; the
     * click listeners stay as bindHolder set them.
     */
    @Override
    protected final void refreshItem(Object obj, Object obj1, int i)
    {
        RowViewHolder rowviewholder = (RowViewHolder)obj;
        AppDetail appdetail = (AppDetail)obj1;
        if(appdetail == null)
            return;
        if(i % 2 == 0)
        {
            bindCellState(rowviewholder.first, appdetail);
            return;
        } else
        {
            bindCellState(rowviewholder.second, appdetail);
            return;
        }
    }

    /**
     * With cacheFirst false, every call goes to the network. With cacheFirst set and an empty key,
     * nothing is loaded at all.
     */
    @Override
    protected final void loadData(String s)
    {
        if(cacheFirst)
        {
            Logger.debug(logTag, "\u672C\u5730\u6570\u636E\u8BF7\u6C42");
            if(!TextUtils.isEmpty(s))
            {
                // The key's hashCode is kept as a string instead of the key, so two keys with
                // equal hash codes count as the same key here.
                String s1 = String.valueOf(s.hashCode());
                // Same key as the previous request: skip the cache and fetch directly
                if(lastKey != null && lastKey.equals(s1))
                {
                    fetchData(s);
                    return;
                } else
                {
                    // The key is recorded before the cache read starts, so a second call with the
                    // same key goes to fetchData even while this read is running.
                    lastKey = s1;
                    // CacheReader reads the saved page for s and reports to CacheLoadCallback,
                    // which then calls fetchData for the same key.
                    new CacheReader(s, new CacheLoadCallback(this, s)).start();
                    return;
                }
            }
        } else
        {
            fetchData(s);
        }
    }

    /**
     * Read on each loadData call; CacheSaveCallback turns it off again after its first completed
     * response.
     */
    public final void setCacheFirst(boolean flag)
    {
        cacheFirst = flag;
    }

    /**
     * Does not skip a null app, because fillCell hides the cell's slot for it.
     */
    @Override
    protected final void bindView(Object obj, Object obj1, int i)
    {
        RowViewHolder rowviewholder = (RowViewHolder)obj;
        AppDetail appdetail = (AppDetail)obj1;
        if(i % 2 == 0)
        {
            fillCell(rowviewholder.first, appdetail, i);
            return;
        } else
        {
            fillCell(rowviewholder.second, appdetail, i);
            return;
        }
    }

    public final void setNumbered(boolean flag)
    {
        numbered = flag;
    }

    @Override
    protected final View inflateItemView()
    {
        return View.inflate(context, R.layout.market_main_recommend_item2, null);
    }

    /**
     * After the base class builds the row, both cells are checked. Any state button showing
     * market_common_smart_upgrade is relabeled with market_soft_update_tip, so this list shows the
     * other wording for that state.
     */
    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View view1 = super.getView(i, view, viewgroup);
        RowViewHolder rowviewholder = (RowViewHolder)view1.getTag();
        if(rowviewholder.first.stateButton.getText().toString().equals(context.getResources().getString(R.string.market_common_smart_upgrade)))
            rowviewholder.first.stateButton.setText(R.string.market_soft_update_tip);
        if(rowviewholder.second.stateButton.getText().toString().equals(context.getResources().getString(R.string.market_common_smart_upgrade)))
            rowviewholder.second.stateButton.setText(R.string.market_soft_update_tip);
        return view1;
    }

    @Override
    public final void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }
}
