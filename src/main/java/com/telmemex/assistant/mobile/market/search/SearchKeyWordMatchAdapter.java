/*
 * An ArrayAdapter that shows suggestion words, one TextView per row, using the layout id passed to
 * the constructor. Only items whose class is exactly String get their text set. Each adapter
 * subscribes to SystemEvent types 1, 2 and 4, and redraws the list only for a type 4 event with
 * multiple set.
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
import com.telmemex.assistant.mobile.market.data.SystemEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索词提示数据进行封装<br>
 */
public class SearchKeyWordMatchAdapter extends ArrayAdapter<Object> implements SystemEvent.EventListener{
    /** R.layout */
    private int mResource = -1;

    /** context */
    private Context mContext;

    /** layoutinfater */
    private LayoutInflater mInflater;

    /** String.class */
    private static final String stringClassName = String.class.getName();

    /**
     * The constructor replaces this with the same list reference it passes to ArrayAdapter.
     */
    private List<Object> mList = new ArrayList<Object>();
    private String downUrl;// 下载链接
    private String detailUrl;// 点击进入的详情地址

    private ListView mListView;


    /**
     * 构造器
     *
     * @param ctx
     * @param textViewResourceId
     * @param objects
     * @param listView
     */
    public SearchKeyWordMatchAdapter(Context ctx, int textViewResourceId,
            List<Object> objects, ListView listView) {
        // textViewResourceId is treated as a row layout: getView inflates it and looks up
        // market_name_tv inside it.
        super(ctx, textViewResourceId, objects);
        mResource = textViewResourceId;
        mContext = ctx;
        mList = objects;
        mListView = listView;
        // Subscribes to the same three event types that onEvent checks.
        SystemEvent.addListener(1, this);
        SystemEvent.addListener(2, this);
        SystemEvent.addListener(4, this);
        mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads the item through ArrayAdapter.getItem, so the list held by the base class is the
        // source of the data.
        Object obj = getItem(position);
        String className = obj.getClass().getName();

        ViewHolder holder = null;
        // A row is inflated only when there is no view to reuse, and its holder is kept in the
        // view's tag. Later calls get the holder back with getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(mResource, parent, false);
            initViewHolder(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set again on every bind, because a reused row may have hidden text.
        holder.text.setVisibility(View.VISIBLE);
        // Compares the exact class name, so only String items reach the cast below.
        if(className.equals(stringClassName)){
            String ret = (String) obj;
            holder.text.setText(ret);
        }

        return convertView;

    }

    private void initViewHolder(ViewHolder holder, View v) {
        holder.text = (TextView)v.findViewById(R.id.market_name_tv);
    }

    class ViewHolder{
        TextView text; // 搜索词
    }

    @Override
    public void onEvent(int eventType, SystemEvent.EventTypeData data) {
        // Only the multiple flag of a type 4 event leads to a redraw; type 1, type 2 and single
        // type 4 events leave the list unchanged.
        String packageName = null;
        boolean isDownloadPoint = false;
        switch (eventType) {
        case 1:
            SystemEvent.EventType1Data data1 = (SystemEvent.EventType1Data) data;
            packageName = data1.packageName;
            break;
        case 2:
            SystemEvent.EventType2Data data2 = (SystemEvent.EventType2Data) data;
            packageName = data2.packageName;
            break;
        case 4:
            SystemEvent.EventType4Data data4 = (SystemEvent.EventType4Data) data;
            isDownloadPoint = data4.multiple;
            packageName = data4.packageName;
            break;
        default:
            break;
        }
        // 如果是这三个之间，做更新
        if (eventType == 1 || eventType == 2
                || eventType == 4) {
            // 刷新一堆进度条
            if (isDownloadPoint) {
                // 执行一次全部刷新
                notifyDataSetChanged();
            }
        }
    }
}
