/*
 * RecyclerView adapter for the recent and collected file lists, backed directly by the caller's
 * list object. onBindViewHolder fills a row's icon, name, size, time and star state, then attaches
 * listeners that look up the row's position at click time. Row taps and star taps both go to the
 * single OnItemClickListener. The star reports the toggled state, and the adapter never writes
 * isCollected itself.
 */
package com.ralvolin.printer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvolin.printer.R;
import com.ralvolin.printer.db.RecentlyTable;
import com.ralvolin.printer.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * 最近 / 收藏列表：每行显示图标、文件名、大小、时间和收藏按钮。
 * 直接使用调用方传入的列表（调用方清空、重新填充后 notifyDataSetChanged）。
 * 收藏按钮只报告点击后的新状态，写数据库和刷新由调用方负责。
 */
public class RecentlyFileListAdapter extends RecyclerView.Adapter<RecentlyFileListAdapter.ViewHolder> {

    private final Context mContext;
    private final List<RecentlyTable> mList;
    private final int mLayoutId;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        /**
         * 点击一行
         */
        void onItemClick(int position, String name);

        /**
         * 点击收藏按钮，isCollected 为点击后的新状态
         */
        void onItemClickCollect(int position, boolean isCollected);
    }

    /**
     * @param type 页面类型：1 最近，2 收藏；两页的行样式相同
     */
    public RecentlyFileListAdapter(Context context, List<RecentlyTable> list, int layoutId, int type) {
        this.mContext = context;
        // The list is kept by reference, so changes the caller makes appear after it calls
        // notifyDataSetChanged.
        this.mList = list;
        this.mLayoutId = layoutId;
    }

    /**
     * Passing null turns off both row and star clicks, since each click checks for a listener
     * first.
     */
    public void setOnItemClickLitener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RecentlyTable item = mList.get(position);
        // 没有图标 id（例如证件照打印传来的 -1）时按路径取
        holder.ivIcon.setImageResource(item.getImageId() > 0 ? item.getImageId()
                : FileUtils.getFileIconByPath(item.getPath()));
        // 其他应用传来的文件没有名字时，显示路径里的文件名
        String name = item.getName();
        // The fallback applies only when the name is empty and a path exists:
        // "/sdcard/a/report.pdf" shows "report.pdf". With no path, the empty name is shown as is.
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(item.getPath())) {
            name = new File(item.getPath()).getName();
        }
        holder.tvName.setText(name);
        holder.tvSize.setText(item.getSize());
        holder.tvTime.setText(item.getLastTime());
        // Any value other than exactly "true", including null or "True", is shown as not
        // collected.
        boolean collected = "true".equals(item.getIsCollected());
        holder.tvCollect.setText(collected ? "已收藏" : "收藏");
        holder.tvCollect.setBackgroundResource(collected ? R.drawable.ic_star_on : R.drawable.ic_star_off);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so a row that
                // moved since binding reports its current index; NO_POSITION, given while a row is
                // being removed, is ignored.
                int pos = holder.getBindingAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(pos, mList.get(pos).getName());
                }
            }
        });
        holder.tvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getBindingAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClickCollect(pos,
                            !"true".equals(mList.get(pos).getIsCollected()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvSize;
        TextView tvTime;
        TextView tvCollect;

        /**
         * Child views are looked up once per holder and reused on every rebind.
         */
        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_file_icon);
            tvName = itemView.findViewById(R.id.tv_file_name);
            tvSize = itemView.findViewById(R.id.tv_file_size);
            tvTime = itemView.findViewById(R.id.tv_file_time);
            tvCollect = itemView.findViewById(R.id.tv_collect);
        }
    }
}
