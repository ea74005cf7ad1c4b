/*
 * Backs a grid of website suggestions, giving each cell the site's name and a background color
 * chosen from that name. getView reuses a recycled cell when the grid passes one, keeping the
 * looked-up child views in a holder stored as the view's tag, so findViewById runs only when a
 * cell is first inflated. getItemId returns the position itself, so ids do not stay stable when
 * the list changes.
 */
package com.welmetro.clipindia.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmetro.clipindia.R;
import com.welmetro.clipindia.controller.util.Suggestions;

import java.util.ArrayList;

public class GridViewAdapterSuggesstion extends BaseAdapter {
    private ArrayList<Suggestions> arrayList;
    private Context context;
    private LayoutInflater layoutInflater;

    public GridViewAdapterSuggesstion(ArrayList<Suggestions> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no cell is free to reuse, so one is inflated and its holder
        // attached as the tag; otherwise the tag set here earlier is read back.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_list_suggestion, null);
            holder = new ViewHolder();
            holder.tvBackground = convertView.findViewById(R.id.tv_background_suggestions);
            holder.tvName = convertView.findViewById(R.id.tv_name_web_suggestions);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvName.setText(arrayList.get(position).getmName());
        // The name is checked against each site word in turn and the first match wins, so a name
        // holding both "Facebook" and "Twitter" gets the Facebook color; contains is
        // case-sensitive, so "facebook" matches nothing.
        if(holder.tvName.getText().toString().contains("Facebook")){
            holder.tvBackground.setBackgroundResource(R.color.colorFacebook);
        }else if(holder.tvName.getText().toString().contains("Twitter")){
            holder.tvBackground.setBackgroundResource(R.color.colorTwitter);
        }else if(holder.tvName.getText().toString().contains("Vimeo")){
            holder.tvBackground.setBackgroundResource(R.color.colorVimeo);
        }else if(holder.tvName.getText().toString().contains("Instagram")){
            holder.tvBackground.setBackgroundResource(R.color.colorVimeo);
        } else if(holder.tvName.getText().toString().contains("Dailymotion")){
            holder.tvBackground.setBackgroundResource(R.color.clolorDailymotion);
        }else if(holder.tvName.getText().toString().contains("9gag")){
            holder.tvBackground.setBackgroundResource(R.color.color9aga);
        }else if(holder.tvName.getText().toString().contains("Likeleak")){
            holder.tvBackground.setBackgroundResource(R.color.colorLikeLeak);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tvName;
        TextView  tvBackground;

    }
}
