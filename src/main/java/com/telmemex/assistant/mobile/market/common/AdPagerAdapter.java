/*
 * Supplies ad image pages to the banner's ViewPager, reading pageCount, items and context from the
 * shared AdBannerView. Each page is an inflated ImageView that loads its image asynchronously over
 * a default background and sends clicks through AdClickListener with the item's package name. With
 * more than one page, the reported count is huge and positions wrap modulo pageCount, so paging
 * can go on without an end.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppIcon;
import com.telmemex.assistant.mobile.market.image.BitmapRequest;
import com.telmemex.assistant.mobile.market.image.ImageLoader;

/**
 * 广告条的适配器
 * 
 * 
 */
public final class AdPagerAdapter extends PagerAdapter {
    public AdPagerAdapter(AdBannerView banner, Context context) {
        this.banner = banner;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final void destroyItem(View view, int i, Object obj) {
        ((ViewPager) view).removeView((View) obj);
    }

    @Override
    public final int getCount() {
        // Integer.MAX_VALUE lets the pager keep scrolling; a single page, or an empty item list,
        // reports exactly one page.
        return banner.pageCount != 1 && banner.items.size() != 0 ? 0x7fffffff : 1;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewgroup, int i) {
        // Maps the virtual position onto a real item, e.g. pageCount 3 and position 7 give item 1.
        int j = i % banner.pageCount;
        ImageView imageview = (ImageView) inflater.inflate(R.layout.market_ad_item, null);
        ImageLoader loader = new ImageLoader(banner.context, imageview, R.drawable.market_main_advert_bg);
        AppIcon ai = (AppIcon) banner.items.get(j);
        loader.setForceImage(true);
        loader.display(banner.context, BitmapRequest.createColumnThumbnail(ai.iconUrl, false));
        if (ai.icon != null) {
            imageview.setBackgroundDrawable(new BitmapDrawable(ai.icon));
        }
        imageview.setOnClickListener(new AdClickListener(banner, ai.packageName));
        ((ViewPager) viewgroup).addView(imageview);
        return imageview;
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    private LayoutInflater inflater;
    final AdBannerView banner;
}
