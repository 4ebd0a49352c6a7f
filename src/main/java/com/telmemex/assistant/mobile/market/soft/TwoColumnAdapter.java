/*
 * Shows the inherited items two per row, so row r holds items 2r and 2r+1. Taps are handled here
 * instead of by ItemClickListener: the per-cell Left and Right listeners call openItem, which
 * builds the Intent from the fields that setItemTarget stores. Loading, the footer and the game
 * entry come from SoftListAdapter. The entry, marked by progress 999, gets a fixed game icon and
 * opens GameActivity.
 */
package com.telmemex.assistant.mobile.market.soft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.DownloadInfo;
import com.telmemex.assistant.mobile.market.image.ImageLoader;
import com.telmemex.assistant.mobile.market.main.MainActivity;
import com.telmemex.assistant.mobile.market.util.StringUtil;

public final class TwoColumnAdapter extends SoftListAdapter {
	private Class targetClass;
	private int groupId;
	private int titleRes;

	public TwoColumnAdapter(Context context, String url) {
		super(context, url);
	}

	private static String formatDescription(String description) {
		// Keeps at most the first two parts split on 、, one per line. For example, "A、B、C" becomes
		// "A\nB", text without 、 comes back unchanged, and null or empty gives "".
		if (StringUtil.isNullOrEmpty(description)) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		String[] desc = description.split("、");
		sb.append(desc[0]);
		if (desc.length > 1) {
			sb.append("\n");
			sb.append(desc[1]);
		}

		return sb.toString();
	}

	public final void openItem(DownloadInfo dl) {
		String url = dl.getPath();
		String title = dl.getName();
		final Intent i = new Intent(context, targetClass);
		// For the game entry only the class changes to GameActivity. It keeps URL and TITLE and
		// takes the same new-task or setContent path below.
		if (dl.getProgress() == 999) {
			// 游戏入口特殊处理
			i.setClass(context, GameActivity.class);
		}
		i.putExtra("URL", url);
		i.putExtra("TITLE", title);
		// A negative group starts the intent as a new task. GROUPID is added afterwards, so only
		// setContent sees it.
		if (groupId < 0) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			return;
		}
		// 非一级子Activity进入下一界面的上下文
		i.putExtra("GROUPID", groupId);
		if (context instanceof Activity) {
			Activity parent = ((Activity) context).getParent();
			if (parent instanceof MainActivity) {
				((MainActivity) parent).setContent(groupId, titleRes, i);
			}
		}
	}

	/**
	 * Only stores the target and sets no OnItemClickListener, so it can run before bindListView.
	 * openItem reads these fields, so this must run before any cell is tapped.
	 */
	@Override
	public final void setItemTarget(Class clazz, final int groupId, final int titleId) {
		this.targetClass = clazz;
		this.groupId = groupId;
		this.titleRes = titleId;
	}

	@Override
	final void loadIcon(String src, ImageView image) {
		// 获取分类图标
		ImageLoader imageLoader = new ImageLoader(context, image,
				R.drawable.market_icon_default);
		imageLoader.setImage(context, src);
	}

	@Override
	public final int getCount() {
		// Rounds up: 5 items give 3 rows, the last with only a left cell, and 0 items give 0 rows.
		return items != null ? (items.size() + 1) / 2 : 0;
	}

	@Override
	public final View getView(int position, View view, ViewGroup container) {
		RowViewHolder viewHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.market_sort_item2, null);
			viewHolder = new RowViewHolder(this);
			viewHolder.layout1 = view.findViewById(R.id.market_layout1);
			viewHolder.icon1 = (ImageView) view.findViewById(R.id.market_icon1);
			viewHolder.name1 = (TextView) view.findViewById(R.id.market_name1);
			viewHolder.desc1 = (TextView) view
					.findViewById(R.id.market_desribe1);

			viewHolder.layout2 = view.findViewById(R.id.market_layout2);
			viewHolder.icon2 = (ImageView) view.findViewById(R.id.market_icon2);
			viewHolder.name2 = (TextView) view.findViewById(R.id.market_name2);
			viewHolder.desc2 = (TextView) view
					.findViewById(R.id.market_desribe2);
			view.setTag(viewHolder);
		} else {
			viewHolder = (RowViewHolder) view.getTag();
		}

		// Row position 2 reads items 4 and 5 for its left and right cells.
		DownloadInfo dl = (DownloadInfo) items.get(position * 2);
		viewHolder.name1.setText(Html.fromHtml(dl.getName()));
		viewHolder.desc1.setText(formatDescription(dl.getHash()));
		// The game entry uses a fixed drawable, so no image load or tag is made for it.
		if (dl.getProgress() == 999) {
			viewHolder.icon1.setImageResource(R.drawable.market_category_game);
		} else {
			viewHolder.icon1.setTag(dl.getUrl());
			viewHolder.icon1.setImageResource(R.drawable.market_icon_default);
			loadIcon(dl.getUrl(), viewHolder.icon1);
		}
		// A new listener is set on every bind, so a recycled row opens its current item rather
		// than the one it was first built for.
		viewHolder.layout1.setOnClickListener(new LeftItemClickListener(this,
				dl));

		// With an odd count, the last row's right cell is hidden but keeps its space. Its listener
		// is cleared, so tapping the empty half opens nothing.
		if (position * 2 + 1 >= items.size()) {
			viewHolder.layout2.setVisibility(View.INVISIBLE);
			viewHolder.layout2.setOnClickListener(null);
		} else {
			viewHolder.layout2.setVisibility(View.VISIBLE);

			// The right cell has no progress-999 check, because addGameEntry puts the game entry
			// at index 0, the left cell of row 0.
			dl = (DownloadInfo) items.get(position * 2 + 1);
			viewHolder.name2.setText(Html.fromHtml(dl.getName()));
			viewHolder.desc2.setText(formatDescription(dl.getHash()));
			viewHolder.icon2.setTag(dl.getUrl());
			viewHolder.icon2.setImageResource(R.drawable.market_icon_default);
			loadIcon(dl.getUrl(), viewHolder.icon2);
			viewHolder.layout2.setOnClickListener(new RightItemClickListener(
					this, dl));
		}

		return view;
	}
}
