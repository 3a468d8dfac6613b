/*
 * Shows AudioItem rows grouped into sections keyed by the upper-cased first character of each
 * item's section string. A title appears on the first row of each section. Section lookups scan
 * the list from the top, so rows of one section must be next to each other. Tapping a row or its
 * projection label starts AVActivity for that item with the value 2.
 */
package com.renvivex.swstclient.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.activity.AVActivity;
import com.renvivex.swstclient.model.AudioItem;
import com.renvivex.swstclient.util.TimeFormatUtils;

import java.util.List;

public class AudioListAdapter extends BaseHolderAdapter implements View.OnClickListener, SectionIndexer {
    private Activity activity;
    private LayoutInflater inflater;
    private List<AudioItem> items;

    public AudioListAdapter(Activity activity, List<AudioItem> items) {
        this.activity = activity;
        this.items = items;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    protected View newView(ViewGroup parent) {
        AudioViewHolder holder = new AudioViewHolder();
        View view = inflater.inflate(R.layout.item_audio_list, parent, false);
        holder.titleView = (TextView) view.findViewById(R.id.item_audio_title_textView);
        holder.nameView = (TextView) view.findViewById(R.id.item_audio_name_textView);
        holder.durationView = (TextView) view.findViewById(R.id.item_audio_duration_textView);
        holder.projectionView = (TextView) view.findViewById(R.id.item_audio_screen_projection_textView);
        view.setTag(holder);
        // The holder stored in the tag lets onClick reach the item through the projection view.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        AudioViewHolder holder = (AudioViewHolder) view.getTag();
        AudioItem item = items.get(position);
        holder.nameView.setText(item.getName());
        holder.durationView.setText(TimeFormatUtils.formatDuration(item.getDuration(), "time_short_type"));
        // The item is stored on this view's tag, so both click paths in onClick end at the same
        // AudioItem.
        holder.projectionView.setTag(item);
        holder.projectionView.setOnClickListener(this);

        // 如果是该种类下面的第一个就索引的头部时，显示分类标题
        if(position == this.getPositionForSection(this.getSectionForPosition(position))){
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(item.getSection());
        }else{
            holder.titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public Object[] getSections() {
        // No section objects are exposed; sections exist only as the character codes used below.
        return new Object[0];
    }

    /**
     * A linear scan that compares each row's upper-cased first char with sectionIndex as numbers.
     * It returns the first match, or -1 when none matches. Each section string must be non-empty
     * for charAt(0).
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getSection();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the upper-cased first char as its code, e.g. a key starting with 'b' or 'B' gives 66.
        return items.get(position).getSection().toUpperCase().charAt(0);
    }

    public void setItems(List<AudioItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * A row's tag is its holder, while the projection view's tag is the AudioItem itself, so both
     * cases resolve to the bound item.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof AudioViewHolder) {
            AVActivity.start(activity, (AudioItem) ((AudioViewHolder) v.getTag()).projectionView.getTag(), 2);
        } else {
            AVActivity.start(activity, (AudioItem) v.getTag(), 2);
        }
    }

    /**
     * Caches the row's text views so binding skips findViewById.
     */
    private static class AudioViewHolder {
        private TextView nameView;
        private TextView durationView;
        private TextView projectionView;
        private TextView titleView;
    }
}
