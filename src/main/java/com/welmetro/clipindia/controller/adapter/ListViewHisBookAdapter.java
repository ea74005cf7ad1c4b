/*
 * Lists saved URLs from history or bookmarks, each with its title and URL, and lets the user pick
 * one or delete it. Tapping a row ends the hosting activity with RESULT_OK and the URL as an extra
 * whose key tells history from bookmarks, so the activity that started it reads the choice in its
 * result callback. Deleting goes through the HisBookHelper database first and touches the
 * in-memory list only afterwards.
 */
package com.welmetro.clipindia.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmetro.clipindia.R;
import com.welmetro.clipindia.controller.database.HisBookHelper;
import com.welmetro.clipindia.model.URLItem;

import java.util.ArrayList;

public class ListViewHisBookAdapter extends BaseAdapter {
    private Activity context;
    private ArrayList<URLItem> listItems;
    private LayoutInflater layoutInflater;

    public ListViewHisBookAdapter(Activity context, ArrayList<URLItem> listItems) {
        this.context = context;
        this.listItems = listItems;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are looked up once on inflation and kept in a tagged holder that recycled rows
        // reuse.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listview_hisbook_layout, null);
            holder = new ViewHolder();
            holder.llFinish = convertView.findViewById(R.id.ll_finish);
            holder.tvTitle = convertView.findViewById(R.id.tv_title);
            holder.tvUrl = convertView.findViewById(R.id.tv_url);
            holder.rlDelete = convertView.findViewById(R.id.rl_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final URLItem urlItem = listItems.get(position);

        // Listeners are set again on every bind, so a recycled row acts on its current URLItem and
        // not on the one it showed before.
        holder.llFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(urlItem);
            }
        });
        holder.tvTitle.setText(urlItem.getTitle());
        holder.tvUrl.setText(urlItem.getUrl());
        holder.rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(urlItem);
            }
        });
        return convertView;
    }

    /**
     * Only one key is set, "resultUrlBookmarks" for a bookmark and "resultUrlHistory" otherwise,
     * which tells the caller which list the choice came from. setResult runs before finish so the
     * result reaches the caller.
     */
    private void finishWithResult(URLItem urlItem) {
        Intent intent = new Intent();
        if (urlItem.isBookmark()) {
            intent.putExtra("resultUrlBookmarks", urlItem.getUrl());
        } else {
            intent.putExtra("resultUrlHistory", urlItem.getUrl());
        }
        context.setResult(Activity.RESULT_OK, intent);
        context.finish();
    }

    /**
     * List and database stay in step because the row is removed and the list refreshed only after
     * HisBookHelper reports a successful delete; otherwise the list is left as it is and a failure
     * toast shows.
     */
    private void delete(URLItem urlItem) {
        if (HisBookHelper.getInstance(context).delete(urlItem)) {
            listItems.remove(urlItem);
            notifyDataSetChanged();
            Toast.makeText(context, context.getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.cannot_delete), Toast.LENGTH_SHORT).show();
        }
    }

    private static class ViewHolder {
        TextView tvTitle;
        TextView tvUrl;
        RelativeLayout rlDelete;
        LinearLayout llFinish;
    }


}
