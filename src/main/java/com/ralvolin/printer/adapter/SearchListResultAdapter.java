/*
 * RecyclerView adapter for the file browse list, showing the caller's DocumentsTable rows without
 * copying them. Each bind fills the icon, name, size and modification time. It also attaches a row
 * click listener that reports the row's current position and name to the one OnItemClickLitener.
 * Rows have no name fallback and no star button.
 */
package com.ralvolin.printer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvolin.printer.R;
import com.ralvolin.printer.db.DocumentsTable;
import com.ralvolin.printer.utils.FileUtils;

import java.util.List;

/**
 * 文件浏览列表：每行显示图标、文件名、大小、修改时间。
 * 直接使用调用方传入的列表，调用方改动列表后 notifyDataSetChanged 即可。
 */
public class SearchListResultAdapter extends RecyclerView.Adapter<SearchListResultAdapter.ViewHolder> {

    private final Context mContext;
    private final List<DocumentsTable> mList;
    private final int mLayoutId;
    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener {
        void onItemClick(int position, String fileName);
    }

    public SearchListResultAdapter(Context context, List<DocumentsTable> list, int layoutId) {
        this.mContext = context;
        // The list is kept by reference; edits by the caller need a notifyDataSetChanged to show.
        this.mList = list;
        this.mLayoutId = layoutId;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DocumentsTable item = mList.get(position);
        // 没有图标 id 时按路径取
        holder.ivIcon.setImageResource(item.getImageId() > 0 ? item.getImageId()
                : FileUtils.getFileIconByPath(item.getPath()));
        // The stored name is shown unchanged, so an empty name shows a blank line.
        holder.tvName.setText(item.getName());
        holder.tvSize.setText(item.getSize());
        holder.tvTime.setText(item.getLastTime());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken at click time, so it stays correct after rows above were
                // added or removed; NO_POSITION during removal is skipped.
                int pos = holder.getBindingAdapterPosition();
                if (mOnItemClickLitener != null && pos != RecyclerView.NO_POSITION) {
                    // The name is read from the list at click time, so it matches the row now at
                    // that position.
                    mOnItemClickLitener.onItemClick(pos, mList.get(pos).getName());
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

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_file_icon);
            tvName = itemView.findViewById(R.id.tv_file_name);
            tvSize = itemView.findViewById(R.id.tv_file_size);
            tvTime = itemView.findViewById(R.id.tv_file_time);
        }
    }
}
