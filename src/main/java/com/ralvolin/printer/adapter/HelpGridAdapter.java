/*
 * Grid adapter for the help page that binds each item's name and hint text into a recycled cell. A
 * tap on a cell opens HelpDetailActivity with the item's name, its position and the current type.
 * setData swaps the list and redraws. setType only changes the value sent with later taps.
 */
package com.ralvolin.printer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvolin.printer.R;
import com.ralvolin.printer.bean.HelpBean;
import com.ralvolin.printer.ui.activity.HelpDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助页的格子适配器。点击格子打开 HelpDetailActivity，带上主题名、格子序号和当前标签的类型。
 */
public class HelpGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<HelpBean> mList;
    /**
     * 1 打印机帮助，2 APP帮助
     */
    private int type = 1;

    public HelpGridAdapter(Context context, List<HelpBean> list) {
        this.mContext = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.mList = list == null ? new ArrayList<HelpBean>() : list;
    }

    /**
     * 换成新的格子并刷新
     */
    public void setData(List<HelpBean> list) {
        this.mList = list == null ? new ArrayList<HelpBean>() : list;
        notifyDataSetChanged();
    }

    /**
     * No redraw is needed here, because type is read only when a cell is tapped.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public HelpBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A cell is inflated only when there is nothing to recycle; the holder kept in the view's
        // tag saves the findViewById lookups on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_help_grid, parent, false);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tv_help_name);
            holder.tvContent = convertView.findViewById(R.id.tv_help_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HelpBean bean = mList.get(position);
        holder.tvName.setText(bean.getName());
        holder.tvContent.setText(bean.getContent());
        // The listener is replaced on every bind, so a recycled cell opens the item it shows now,
        // not the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HelpDetailActivity.class);
                intent.putExtra(HelpDetailActivity.INTENT_KEY_TITLE, bean.getName());
                // The detail screen receives the cell's index under this key, for example 2 for
                // the third cell, rather than an image resource.
                intent.putExtra(HelpDetailActivity.INTENT_KEY_DETAIL_IMAGE, position);
                // type is read from the field at click time, so a setType call made after binding
                // still applies to the next tap.
                intent.putExtra(HelpDetailActivity.INTENT_KEY_PAGE_TYPE, type);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvContent;
    }
}
