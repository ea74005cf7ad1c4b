/*
 * Shows downloadable items as rows with a thumbnail and size text, and hands the tapped item to
 * the home activity to download it. The RecyclerView asks getItemCount for the row count,
 * onCreateViewHolder inflates one row layout per holder, and onBindViewHolder fills a recycled
 * holder from the item at its position. A static helper turns a byte count into a short text with
 * a binary unit.
 */
package com.welmetro.clipindia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welmetro.clipindia.R;
import com.welmetro.clipindia.activity.SuryaHomePageActivity;
import com.welmetro.clipindia.classes.DownloadData;

import java.text.DecimalFormat;
import java.util.List;

public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.ItemViewHolder> {
    /**
     * Items are held as plain Objects, but onBindViewHolder casts each one to DownloadData, so
     * every entry must be of that type.
     */
    public List<Object> mRecyclerViewItems;
    Context context;

    public DownloadListAdapter(Context context , List<Object> recyclerViewItems ) {
        mRecyclerViewItems = recyclerViewItems;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.down_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        final DownloadData item = (DownloadData) mRecyclerViewItems.get(position);
        // The context must be a SuryaHomePageActivity; the cast runs only when a row is tapped, so
        // a wrong context fails on the tap and not on binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SuryaHomePageActivity) context).download(item);
            }
        });
        holder.item_size.setText(item.getSize());
        Glide.with(context).load(item.getThumbs()).centerCrop().into(holder.item_img);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder  {
        RelativeLayout rl_bg;
        ImageView item_img;
        TextView item_title,item_size;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rl_bg = itemView.findViewById(R.id.rl_bg);
            item_img = itemView.findViewById(R.id.item_img);
            item_title =  itemView.findViewById(R.id.item_title);
            item_size =  itemView.findViewById(R.id.item_size);
        }
    }



    /**
     * Picks the unit from the base-1024 logarithm of the size: 1536 gives about 1.06, truncated to
     * 1, so 1536 / 1024 = 1.5 formats as "1.5 KB", while 500 gives group 0 and "500 B". Zero or
     * negative sizes return "0" before the logarithm is taken, since it is undefined for them.
     */
    public static String getFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
