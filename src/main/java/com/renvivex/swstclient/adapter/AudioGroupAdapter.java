/*
 * Supplies rows and sticky day headers for a list of MediaFile items. Items with the same day
 * timestamp form one group. The header shows that day as a relative date. Each row is a
 * DocumentListItemView whose bottom divider appears only at the end of its group. A group shares
 * one header only if its items are next to each other, so the list must already be ordered by day.
 */
package com.renvivex.swstclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.model.MediaFile;
import com.renvivex.swstclient.util.TimeFormatUtils;
import com.renvivex.swstclient.view.DocumentListItemView;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AudioGroupAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context;
    private List<MediaFile> groups;

    public AudioGroupAdapter(List<MediaFile> groups, Context context) {
        this.context = context;
        this.groups = groups;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.av_title, null);
        }
        TextView textView = (TextView) convertView;

        MediaFile item = groups.get(position);
        // The day timestamp is multiplied by 1000 in long arithmetic before formatting, e.g.
        // 1500000000 becomes 1500000000000.
        long timestamp = item.getDayTimestamp() * 1000L;
        String str = TimeFormatUtils.formatRelativeDate(timestamp);
        textView.setText(str);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        //返回一个long的值，只要保证不同组返回值不同就可以
       return groups.get(position).getDayTimestamp();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new DocumentListItemView(context);
        }
        DocumentListItemView view = (DocumentListItemView) convertView;
        view.bindItem(groups.get(position));
        // Short-circuiting on the last position keeps position + 1 in range; e.g. with days 10,
        // 10, 11, positions 1 and 2 show the divider and position 0 does not.
        view.setLastDividerVisible(position == groups.size() - 1
                || groups.get(position).getDayTimestamp() != groups.get(position + 1).getDayTimestamp());
        view.setId(R.id.media_projection_button);
        return view;
    }

    /**
     * Keeps the passed list itself rather than a copy, then redraws.
     */
    public void setGroups(List<MediaFile> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }
}
