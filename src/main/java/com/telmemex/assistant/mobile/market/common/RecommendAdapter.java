/*
 * Shows one app per row and loads pages through DataLoader with RecommendLoadCallback, which
 * appends each parsed page. Each row holds a RecommendViewHolder. bindView writes text, badge and
 * stars, bindHolder loads the icon and wires the download button, and refreshItem updates only
 * icon and button state. It listens to EventCenter for kinds 1, 2 and 4 and redraws when an event
 * names a listed app or carries a set flag. findViews, fillItem and inflateItemView are not final,
 * so a subclass can supply another row layout with the same view ids.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

import java.util.Iterator;

public class RecommendAdapter extends BaseListAdapter2
    implements EventListener
{

    /**
     * When true, names show as index plus one, a dot and a space; for example, index 0 and name
     * Maps give "1. Maps".
     */
    protected boolean numbered;

    public RecommendAdapter(Context context, ListView view, String s)
    {
        super(context, view, s);
        numbered = false;
        // Registers for the same three event kinds that onEvent handles.
        EventCenter.addListener(1, this);
        EventCenter.addListener(2, this);
        EventCenter.addListener(4, this);
    }

    @Override
    protected final Object createHolder(View view)
    {
        return findViews(view);
    }

    /**
     * Opens DetailActivity with the app's detailUrl under the URL extra; i must be a valid index
     * into items.
     */
    @Override
    protected final void onItemClick(int i)
    {
        String s = ((AppDetail)items.get(i)).detailUrl;
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("URL", s);
        context.startActivity(intent);
    }

    /**
     * Kinds 1 and 2 carry a string compared with each app's identifier. Kind 4 carries a string
     * and a flag, and a set flag redraws the whole list without matching. A null string matches no
     * app, so nothing is redrawn.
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
                // The loop ends at the first match, so the list is redrawn at most once per event.
                notifyDataSetChanged();
            } else
            {
                notifyDataSetChanged();
            }
    }

    /**
     * A new ImageLoader for the icon is made on every fill, replacing the one from findViews.
     * bindHolder and refreshItem load icons through whichever loader is set at that moment.
     */
    protected void fillItem(RecommendViewHolder recommendviewholder, AppDetail appdetail, int i)
    {
        Context context1 = context;
        recommendviewholder.iconLoader = new ImageLoader(context, recommendviewholder.icon, R.drawable.market_icon_default);
        if(numbered)
            recommendviewholder.nameText.setText((new StringBuilder()).append(i + 1).append(". ").append(appdetail.name).toString());
        else
            recommendviewholder.nameText.setText(appdetail.name);
        // The download count goes into the market_soft_download_num string as its single argument.
        recommendviewholder.downloadNum.setText(context1.getString(R.string.market_soft_download_num, new Object[] {
            appdetail.downCount
        }));
        AppBadgeHelper.setBadgeFromTypes(recommendviewholder.appType, appdetail.markType);
        recommendviewholder.stateButton.setBackgroundResource(R.drawable.market_common_button_selector);
        DownloadButtonHelper.bindVersionSizeText(context1, appdetail, recommendviewholder.versionSize, 12);
        // Stars are drawn into starLayout for the app's star value, using the chosen and unchosen
        // drawables.
        ButtonStateHelper.setStarRating(context1, recommendviewholder.starLayout, appdetail.star, R.drawable.market_star_choose, R.drawable.market_star_unchoose);
        recommendviewholder.stateButton.resetButton();
    }

    /**
     * Loads the icon and attaches a new DownloadClickListener for this app and button. It tags the
     * button with the app's resId, then refreshes and binds the button so it shows the current
     * download state.
     */
    @Override
    protected final void bindHolder(Object obj, Object obj1, int i)
    {
        RecommendViewHolder recommendviewholder = (RecommendViewHolder)obj;
        AppDetail appdetail = (AppDetail)obj1;
        ProgressButton progressbutton = recommendviewholder.stateButton;
        ImageLoader imageloader = recommendviewholder.iconLoader;
        Context context1 = context;
        BitmapRequest bitmaprequest = BitmapRequest.createThumbnail(appdetail.iconUrl);
        imageloader.load(context1, bitmaprequest);
        recommendviewholder.stateButton.setOnClickListener(new DownloadClickListener(this, appdetail, progressbutton));
        progressbutton.setTag(appdetail.resId);
        DownloadButtonHelper.refreshButton(context, appdetail, recommendviewholder.stateButton);
        ButtonStateHelper.bindButton(recommendviewholder.stateButton, appdetail, context);
    }

    /**
     * Looks up every view the row layout must provide; a layout without one of these ids leaves
     * that field null.
     */
    protected RecommendViewHolder findViews(View view)
    {
        RecommendViewHolder recommendviewholder = new RecommendViewHolder(this);
        recommendviewholder.icon = (ImageView)view.findViewById(R.id.market_icon);
        recommendviewholder.iconLoader = new ImageLoader(context, recommendviewholder.icon, R.drawable.market_icon_default);
        recommendviewholder.appType = (ImageView)view.findViewById(R.id.market_app_type);
        recommendviewholder.downloadNum = (TextView)view.findViewById(R.id.market_number);
        recommendviewholder.nameText = (TextView)view.findViewById(R.id.market_name);
        recommendviewholder.starLayout = (LinearLayout)view.findViewById(R.id.market_star);
        recommendviewholder.versionSize = (TextView)view.findViewById(R.id.market_version_size);
        recommendviewholder.stateButton = (ProgressButton)view.findViewById(R.id.market_state);
        return recommendviewholder;
    }

    /**
     * Updates only the button tag, the icon (loaded by URL with the extra true flag) and the
     * button's download state. Text, badge and listeners stay as they were.
     */
    @Override
    protected final void refreshItem(Object obj, Object obj1, int i)
    {
        RecommendViewHolder recommendviewholder = (RecommendViewHolder)obj;
        AppDetail appdetail = (AppDetail)obj1;
        recommendviewholder.stateButton.setTag(appdetail.resId);
        ImageLoader imageloader = recommendviewholder.iconLoader;
        Context context1 = context;
        imageloader.load(context1, appdetail.iconUrl, true);
        DownloadButtonHelper.applyButtonState(context, appdetail, recommendviewholder.stateButton);
    }

    /**
     * There is no cache step here, unlike PairedRecommendAdapter; each key goes straight to the
     * network.
     */
    @Override
    protected final void loadData(String s)
    {
        DataLoader.load(context, s, new RecommendLoadCallback(this));
    }

    public final void setNumbered(boolean flag)
    {
        numbered = flag;
    }

    @Override
    protected final void bindView(Object obj, Object obj1, int i)
    {
        fillItem((RecommendViewHolder)obj, (AppDetail)obj1, i);
    }

    /**
     * Can be overridden to inflate another row layout, which must hold the ids findViews looks up.
     */
    @Override
    protected View inflateItemView()
    {
        return View.inflate(context, R.layout.market_main_recommend_item, null);
    }
}
