/*
 * Binds guess-you-like rows for a RecommendAdapter list. inflateItemView supplies the row layout
 * and findViews wraps it in a GuessYouLikeViewHolder; fillItem depends on that pairing, casting
 * the holder back to reach the subtitle. Each row gets name, description, size and download count,
 * and the state button is reset. When the installed-app update map holds the app with a patch size
 * that is neither empty nor "0", the size text becomes a span that strikes the full size and
 * colors the patch size.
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
import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.bean.AppEntry;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.common.RecommendAdapter;
import com.telmemex.assistant.mobile.market.common.RecommendViewHolder;
import com.telmemex.assistant.mobile.market.downloadaction.InstalledAppUpdater;
import com.telmemex.assistant.mobile.market.image.ImageLoader;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

/**
 * 猜你喜欢Adapter
 */
public final class GuessYouLikeListAdapter extends RecommendAdapter {
   
    /**
     * 构造方法
     * 
     * @param context
     *            - 同Activity实例
     * @param lvInstance
     *            - ListView实例
     * @param listUrl
     *            - 列表页面【数据】url
     */
    public GuessYouLikeListAdapter(final Context context,
        final ListView lvInstance, final String listUrl) {
        super(context, lvInstance, listUrl);
    }

    @Override
    protected final void fillItem(final RecommendViewHolder holder,
        final AppDetail app, final int i) {
        GuessYouLikeViewHolder viewHolder = (GuessYouLikeViewHolder) holder;
        // 1. 设置名称
        if (numbered) {
            // Position i is zero-based, so with numbering on i = 0 shows "1. " before the name.
            holder.nameText.setText((i + 1) + ". " + app.resName);
        } else {
            holder.nameText.setText(app.resName);
        }
        // 2. 描述
        viewHolder.subtitle.setText(app.explain);
        // 3. 版本和尺寸
        holder.versionSize.setText(context.getString(R.string.market_soft_size_number,
            app.size, app.downCount));
        // 3.1 在更新列表中且有更新包大小时，划掉原大小并显示更新包大小
        if (InstalledAppUpdater.getUpdateMap().containsKey(app.identifier)) {
            // Looked up by identifier; the plain size text set above stays unless this entry has a
            // usable patch size.
            AppEntry oforiginal = (AppEntry) InstalledAppUpdater.getUpdateMap().get(app.identifier);
            if (!TextUtils.isEmpty(oforiginal.patchSize)
                && !oforiginal.patchSize.equals("0")) {
                // [*大小*  *更新包大小*]
                String sizeOrig = new StringBuilder(String
                    .valueOf(app.size)).append("  ")
                    .append(oforiginal.patchSize).toString();
                // 完整文本
                String origV = context.getString(R.string.market_soft_size_number,
                    sizeOrig, app.downCount);
                // 计算位置
                int start = origV.indexOf(sizeOrig);
                // Example: size "12.5M", patch "3.1M" gives sizeOrig "12.5M  3.1M" (11 chars); if
                // it starts at 4, size2 = 9 and end2 = 15.
                int size = app.size.length();
                int size2 = size + start;
                int end2 = start + sizeOrig.length();
                SpannableStringBuilder builder = new SpannableStringBuilder(origV);
                // &删除线
                StrikethroughSpan richSpan = new StrikethroughSpan();
                // The strike-through covers only the original size characters, from start up to
                // size2.
                builder.setSpan(richSpan, start, size2,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                //  &绿颜色&
                ForegroundColorSpan fcSpan = new ForegroundColorSpan(AppStateBusiness.SMART_UPGRADE_COLOR);
                // Adding 2 skips the two spaces, so with the example numbers characters 11 to 15
                // ("3.1M") get the update color.
                builder.setSpan(fcSpan, size2 + 2, end2,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // 删除线 和 颜色
                holder.versionSize.setText(builder);
            }
        }
        // 4. 状态
        holder.stateButton.resetButton();
    }

    @Override
    protected final RecommendViewHolder findViews(final View detail) {
        // Created as a GuessYouLikeViewHolder so fillItem's cast succeeds for rows made by this
        // adapter.
        GuessYouLikeViewHolder view = new GuessYouLikeViewHolder(this);
        ImageView icon = (ImageView) detail.findViewById(R.id.market_icon);
        view.iconLoader = new ImageLoader(context,
            icon, R.drawable.market_icon_default);
        view.nameText = (TextView) detail.findViewById(R.id.market_name);
        view.versionSize = (TextView) detail
            .findViewById(R.id.market_version_size_number);
        view.stateButton = (ProgressButton) detail.findViewById(R.id.market_state);
        view.subtitle = (TextView) detail.findViewById(R.id.market_recommed_desc);
        return view;
    }

    @Override
    protected final View inflateItemView() {
        // Inflated with no parent; the row is attached by the list itself.
        return View.inflate(context, R.layout.market_focus_guessyoulike_item, null);
    }
}
