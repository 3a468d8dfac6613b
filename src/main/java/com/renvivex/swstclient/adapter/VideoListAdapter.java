/*
 * Supplies rows and sticky headers for a list of VideoItem objects. Items are grouped by
 * getLastPosition as the header id. Each header shows getDuration formatted by formatRelativeDate,
 * and each row binds a thumbnail, the name and a short length taken from getId. Tapping a row or
 * its projection text opens AVActivity for that item with request code 1.
 */
package com.renvivex.swstclient.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.c_2;
import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.activity.AVActivity;
import com.renvivex.swstclient.event.LocalVideoHandler;
import com.renvivex.swstclient.model.VideoItem;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.TimeFormatUtils;

import java.io.File;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class VideoListAdapter extends BaseHolderAdapter implements View.OnClickListener, StickyListHeadersAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<VideoItem> items;
    private int itemWidth;
    private int marginSize;

    public VideoListAdapter(Activity activity, List<VideoItem> items) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        // Left margin for a divider between rows of the same group: the thumbnail dimension plus
        // margin_size_13.
        this.itemWidth = activity.getResources().getDimensionPixelSize(R.dimen.item_video_list_thumbnail)
                + activity.getResources().getDimensionPixelSize(R.dimen.margin_size_13);
        this.marginSize = activity.getResources().getDimensionPixelSize(R.dimen.margin_size_16);
    }

    @Override
    public View getHeaderView(int index, View view, ViewGroup group) {
        View localView = view;
        if (localView == null) {
            localView = this.inflater.inflate(R.layout.av_title, group, false);
        }
        if ((localView instanceof TextView)) {
            ((TextView) localView).setText(TimeFormatUtils.formatRelativeDate(items.get(index).getDuration() * 1000L));
        }
        return localView;
    }

    @Override
    public long getHeaderId(int index) {
        // StickyListHeaders starts a new header wherever this value differs from the previous
        // row's value, so rows sharing it sit under one header.
        return items.get(index).getLastPosition();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int index) {
        return this.items.get(index);
    }

    @Override
    protected View newView(ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        View localView = this.inflater.inflate(R.layout.item_video_list, viewGroup, false);
        holder.thumbnail = (ImageView) localView.findViewById(R.id.item_video_imageView);
        holder.nameText = (TextView) localView.findViewById(R.id.item_video_name_textView);
        holder.timeText = (TextView) localView.findViewById(R.id.item_video_time_textView);
        holder.projectionText = (TextView) localView.findViewById(R.id.item_video_screen_projection_textView);
        // The projection text gets a new id after its lookup; onClick tells its clicks apart from
        // row clicks by the type of the tag.
        holder.projectionText.setId(R.id.media_projection_button);
        holder.divider = localView.findViewById(R.id.item_video_divider_view);
        localView.setTag(holder);
        localView.setOnClickListener(this);
        return localView;
    }

    @Override
    protected void bindView(View view, int index) {
        ViewHolder holder = (ViewHolder) view.getTag();
        String path = items.get(index).getTitle();
        holder.thumbnail.setBackgroundColor(-16777216);
        // Non-forward items request their thumbnail from LocalVideoHandler over the event bus.
        // Forward items pass the file path as a Uri to c_2.
        if (!items.get(index).isForward()) {
            EventBus.getInstance().post(new Event(LocalVideoHandler.ACTION_GET_VIDEO_THUMBNAIL),
                    path, activity, holder.thumbnail);
        } else {
            c_2.a(activity).a(Uri.fromFile(new File(path))).a(holder.thumbnail);
        }
        holder.nameText.setText(items.get(index).getName());
        holder.timeText.setText(TimeFormatUtils.formatDuration(items.get(index).getId(), "time_short_type"));
        // Both click paths read the item from this tag.
        holder.projectionText.setTag(items.get(index));
        holder.projectionText.setOnClickListener(this);
        // The size check keeps index+1 in range. When the next row has the same header id, the
        // divider is indented by itemWidth; the last row of a group or of the list gets no left
        // margin.
        if ((this.items.size() - 1 != index)
                && (this.items.get(index + 1).getLastPosition() == this.items.get(index).getLastPosition())) {
            DialogUtils.setViewMargins(holder.divider, this.itemWidth, this.marginSize, 0, 0);
        } else {
            DialogUtils.setViewMargins(holder.divider, 0, this.marginSize, 0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        // A row root carries its ViewHolder, while the projection text carries the VideoItem
        // itself.
        if (view.getTag() instanceof ViewHolder) {
            AVActivity.start(this.activity, ((VideoItem) ((ViewHolder) view.getTag()).projectionText.getTag()), 1);
        } else {
            AVActivity.start(this.activity, (VideoItem) view.getTag(), 1);
        }
    }

    public void setItems(List<VideoItem> list) {
        // The list reference is replaced, not copied, before the views refresh.
        this.items = list;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        private ImageView thumbnail;
        private TextView nameText;
        private TextView timeText;
        private TextView projectionText;
        private View divider;
    }
}
