/*
 * Adapts the shared ListViewAdapter to guess-you-like rows. createItem inflates the row layout,
 * initHolder caches its views in a GuessYouLikeViewHolder that adds a recommendation text view,
 * and setViewContent fills those views from an AppBean. When InstalledAppUpdate has an entry for
 * the app with a usable incremental size, the size line is rebuilt with text spans.
 */
package com.telmemex.assistant.mobile.market.focus;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.common.ListViewAdapter;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

public class GuessYouLikeAdapter extends ListViewAdapter {


    public GuessYouLikeAdapter(Context context, ListView listView, String url) {
        super(context, listView, url);
    }

    class GuessYouLikeViewHolder extends ViewHolder {
        public TextView recommendDesc;
    }

    @Override
    protected View createItem() {
        return View.inflate(mContext, R.layout.market_focus_guessyoulike_item, null);
    }
    

    @Override
    protected ViewHolder initHolder(View convertView) {
        GuessYouLikeViewHolder holder = new GuessYouLikeViewHolder();
        ImageView temp = (ImageView) convertView.findViewById(R.id.market_icon);
        // The icon loads through PandaImageView, with market_icon_default passed as its default
        // drawable.
        holder.iconView = new PandaImageView(mContext, temp,
                R.drawable.market_icon_default);
        holder.nameView = (TextView) convertView.findViewById(R.id.market_name);
        holder.version_size_View = (TextView) convertView
                .findViewById(R.id.market_version_size_number);
        holder.stateView = (ProgressButton) convertView.findViewById(R.id.market_state);

        holder.recommendDesc = (TextView) convertView
                .findViewById(R.id.market_recommed_desc);
        return holder;
    }

 

    @Override
    protected void setViewContent(ViewHolder holder, AppBean bean, int position) {
    	// The cast relies on initHolder creating each holder as a GuessYouLikeViewHolder.
    	GuessYouLikeViewHolder gHolder = (GuessYouLikeViewHolder) holder;
    	final AppBean info =  bean;
    	if (isShowRank) {
            // Ranks start at one: position 0 shows as "1. name".
            holder.nameView.setText(position + 1 + ". " +  info.name);
        } else {
            holder.nameView.setText(info.name);
        }    	   
        gHolder.recommendDesc.setText(info.explain);
        holder.version_size_View.setText(mContext.getString(
                R.string.market_soft_size_number, info.size, info.number));
        // The plain size text set above stays unless the app is in the installed-update map with
        // an incSize that is neither empty nor "0".
        if(InstalledAppUpdate.getMap().containsKey(info.identifier)){
		    InstalledAppBean app = InstalledAppUpdate.getMap().get(info.identifier);
		    if( !TextUtils.isEmpty(app.incSize)
				 && !app.incSize.equals("0") ){
				// 原大小加删除线，增量大小用绿色显示
				String newSize = info.size + "  " + app.incSize; 
				String result = mContext.getString(R.string.market_soft_size_number, newSize, info.number);
				// Worked example with size "12.5M" and incSize "3.1M": newSize is "12.5M  3.1M"
				// (11 characters) starting at temp, so s = temp + 5 ends the struck-through part,
				// e = s + 2 skips the two spaces, and the colored span runs to temp + 11, covering
				// "3.1M".
				int temp = result.indexOf(newSize);
				int s = temp + info.size.length();
				int e = s + 2;
				SpannableStringBuilder style=new SpannableStringBuilder(result);  
				style.setSpan(new StrikethroughSpan(),temp,s,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				style.setSpan(new ForegroundColorSpan(0xff008000),e,newSize.length() + temp,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.version_size_View.setText(style);
		    }
        }
        // Reset on every bind, so a reused row's button does not carry state over from the item it
        // showed before.
        holder.stateView.resetButton();
    }

}
