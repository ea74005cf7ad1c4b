/*
 * Shows suggested sites as cards with an icon and a name, and opens the tapped site's URL in the
 * home activity. The RecyclerView drives it: getItemCount sizes the list, onCreateViewHolder
 * inflates one card per holder, and onBindViewHolder fills a recycled holder and sets its click
 * listener from the suggestion at that position.
 */
package com.welmetro.clipindia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.welmetro.clipindia.R;
import com.welmetro.clipindia.activity.SuryaHomePageActivity;
import com.welmetro.clipindia.controller.util.Suggestions;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ItemViewHolder> {
    public List<Suggestions> mRecyclerViewItems;
    Context context;

    /**
     * The list is kept by reference, so changes the caller makes to it show once the adapter is
     * notified.
     */
    public RecyclerViewAdapter(Context context , ArrayList<Suggestions> recyclerViewItems ) {
        mRecyclerViewItems = recyclerViewItems;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.site_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        final Suggestions item = mRecyclerViewItems.get(position);
        // The listener captures this row's item, and the context must be a SuryaHomePageActivity
        // for the cast done on tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SuryaHomePageActivity) context).loadUrl(item.getUrl());
            }
        });
        holder.item_title.setText(item.getmName());
        // getThumb is used as a drawable resource id, not as a URL or file path.
        holder.item_img.setImageResource(item.getThumb());


    }

    public class ItemViewHolder extends RecyclerView.ViewHolder  {
        CardView cardView;
        RelativeLayout rl_bg;
        ImageView item_img;
        TextView item_title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.menu_item_card_view);
            rl_bg = itemView.findViewById(R.id.rl_bg);
            item_img = itemView.findViewById(R.id.item_img);
            item_title =  itemView.findViewById(R.id.item_title);

        }
    }
}
