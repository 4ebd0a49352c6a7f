/*
 * List adapter for keyword suggestions that shows each String item in a single TextView row. At
 * construction it registers itself with EventCenter for event types 1, 2 and 4. It redraws the
 * whole list only when a type 4 event carries a true flag; the other events are read but cause no
 * refresh. Rows reuse their views through a KeywordViewHolder stored as the view's tag.
 */
package com.telmemex.assistant.mobile.market.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.config.Event;
import com.telmemex.assistant.mobile.market.config.EventCenter;
import com.telmemex.assistant.mobile.market.config.EventListener;
import com.telmemex.assistant.mobile.market.config.FlaggedTextEvent;
import com.telmemex.assistant.mobile.market.config.LinkEvent;
import com.telmemex.assistant.mobile.market.config.TextEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索匹配适配器
 */
public final class KeywordMatchAdapter extends ArrayAdapter implements EventListener {
    /**
     * getView compares this against each item's runtime class name to decide whether the item can
     * be shown as text.
     */
    private static final String STRING_CLASS_NAME = String.class.getName();
    private int layoutResId;
    private Context context;
    private List items;
    private ListView listView;
    private LayoutInflater inflater;

    public KeywordMatchAdapter(Context context, int resource, List items, ListView listView) {
        super(context, R.layout.market_search_keyword_match, items);
        layoutResId = -1;
        this.items = new ArrayList();

        layoutResId = R.layout.market_search_keyword_match;
        this.context = context;
        this.items = items;
        this.listView = listView;
        // Registration happens in the constructor, so every new adapter instance becomes a
        // listener for all three event types.
        EventCenter.addListener(1, this);
        EventCenter.addListener(2, this);
        EventCenter.addListener(4, this);
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public final void onEvent(int eventType, Event event) {
        String originId = null;
        boolean flag = false;
        switch (eventType) {
            case 1:
                originId = ((TextEvent) event).text;
                break;
            case 2:
                originId = ((LinkEvent) event).url;
                break;
            case 4:
                flag = ((FlaggedTextEvent) event).flag;
                originId = ((FlaggedTextEvent) event).text;
                break;
        }

        //携带标记位，是否刷新列表
        if ((eventType == 1
                || eventType == 2
                || eventType == 4) && flag) {
            notifyDataSetChanged();
        }

    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        Object data = getItem(position);
        String type = data.getClass().getName();
        KeywordViewHolder viewHolder;

        // A new row inflates the layout once and caches its TextView in the tag. Recycled rows
        // read that holder back instead of calling findViewById again.
        if (convertView == null) {
            viewHolder = new KeywordViewHolder(this);
            convertView = inflater.inflate(layoutResId, parent, false);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.market_name_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (KeywordViewHolder) convertView.getTag();
        }
        viewHolder.nameText.setVisibility(View.VISIBLE);
        // Only items whose class is exactly String get their text set.
        if (type.equals(STRING_CLASS_NAME)) {
            String nameStr = (String) data;
            viewHolder.nameText.setText(nameStr);
        }
        return convertView;
    }
}
