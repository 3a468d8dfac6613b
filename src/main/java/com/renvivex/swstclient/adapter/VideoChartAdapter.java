/*
 * Lays out videos under sticky headers in rows of up to columnCount square cells, grouping items
 * by getLastPosition. groupItems makes one display entry per row: displayItems keeps the row's
 * first item and headerPositions keeps that item's index in items. bindView fills the rest of the
 * row from the following items that share its key. Items with equal keys must sit next to each
 * other in items, because rows are found only by scanning neighbours. Clicking a cell opens
 * AVActivity for its item.
 */
package com.renvivex.swstclient.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.c_2;
import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.activity.AVActivity;
import com.renvivex.swstclient.event.LocalVideoHandler;
import com.renvivex.swstclient.model.VideoItem;
import com.renvivex.swstclient.util.SystemInfoUtils;
import com.renvivex.swstclient.util.TimeFormatUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class VideoChartAdapter extends BaseHolderAdapter implements View.OnClickListener, StickyListHeadersAdapter {

  private Activity activity;
  private LayoutInflater inflater;
  private List<VideoItem> items;
  private int spacing;
  private int columnCount;
  private int columnWidth;
  private List<VideoItem> displayItems = new LinkedList<>();
  /**
   * Index in items of each displayItems entry, kept in the same order and size.
   */
  private List<Integer> headerPositions = new LinkedList<>();

  public VideoChartAdapter(Activity activity, List<VideoItem> items, int columnCount, int spacing) {
    this.activity = activity;
    this.columnCount = columnCount;
    this.inflater = LayoutInflater.from(activity);
    this.items = items;
    this.spacing = spacing;
    // With width 1080, 4 columns and spacing 20, (1080 - 5 * 20) / 4 gives 245 px, leaving 20 px
    // gaps from row padding plus cell margins.
    columnWidth = (SystemInfoUtils.getScreenWidth() - (this.columnCount + 1) * spacing) / this.columnCount;
    groupItems();
  }

  @Override
  public View getHeaderView(int position, View convertView, ViewGroup parent) {
    View headerView = convertView;
    if (headerView == null) {
      headerView = inflater.inflate(R.layout.av_title, parent, false);
    }
    // getDuration is read as seconds and shown as a relative date; a layout whose root is not a
    // TextView is returned without text.
    if (headerView instanceof TextView) {
      ((TextView) headerView).setText(TimeFormatUtils.formatRelativeDate(displayItems.get(position).getDuration() * 1000L));
    }
    return headerView;
  }

  @Override
  public long getHeaderId(int position) {
    // Rows with equal keys share one sticky header.
    return displayItems.get(position).getLastPosition();
  }

  @Override
  public int getCount() {
    return displayItems.size();
  }

  // Each row starts a new entry; a group is split into rows of at most columnCount items
  private void groupItems() {
    int totalCount = items.size();
    displayItems.clear();
    headerPositions.clear();
    long headerTime = 0L;
    int groupCount = 0;
    for (int i = 0; i < totalCount; i++) {
      VideoItem currentItem = items.get(i);
      // With columnCount 3 and keys A, A, A, A, B, items 0 to 2 form one row, item 3 starts a
      // second A row and item 4 a B row.
      if (currentItem.getLastPosition() != headerTime) {
        displayItems.add(currentItem);
        headerPositions.add(i);
        headerTime = currentItem.getLastPosition();
        groupCount = 1;
      } else {
        // Clearing headerTime makes the next item start a new row even when its key is the same.
        if (groupCount == columnCount - 1) {
          headerTime = 0;
        } else {
          groupCount++;
        }
      }
    }
  }

  @Override
  public Object getItem(int position) {
    return displayItems.get(position);
  }

  @Override
  protected View newView(ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_video_chart, parent, false);
    // Half the spacing here plus half on each cell margin makes the outer and inner gaps both
    // equal to spacing.
    view.setPadding(spacing / 2, 0, spacing / 2, 0);
    initRow((ViewGroup) view);
    return view;
  }

  private void initRow(ViewGroup row) {
    VideoRowHolder holder = new VideoRowHolder();
    holder.firstCell = new VideoCellHolder();
    holder.secondCell = new VideoCellHolder();
    // Cells three and four are created only for a four-column layout.
    if (columnCount == 4) {
      holder.thirdCell = new VideoCellHolder();
      holder.fourthCell = new VideoCellHolder();
    }

    for (int i = 1; i <= columnCount; i++) {
      LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(
          columnWidth, columnWidth);
      cellLayoutParams.setMargins(spacing / 2, 0, spacing / 2, 0);
      row.addView(createCell(getCellHolder(holder, i)), cellLayoutParams);
    }
    row.setTag(holder);
  }

  private View createCell(VideoCellHolder cell) {
    // Inflated with no parent, so the cell's size comes only from the LayoutParams given in
    // initRow.
    View v = inflater.inflate(R.layout.item_video_chart_single, null);
    cell.root = v;
    cell.cover = (ImageView) v.findViewById(R.id.item_video_imageView);
    cell.caption = (TextView) v.findViewById(R.id.item_video_textView);
    return v;
  }

  @Override
  protected void bindView(View view, int position) {
    VideoRowHolder holder = (VideoRowHolder) view.getTag();
    bindCell(holder.firstCell, displayItems.get(position));
    // Cell i+1 takes the item i places after the row's first item while one exists with the same
    // key, else it is hidden; a two-item row in a four-column grid hides cells 3 and 4.
    for (int i = 1; i < columnCount; i++) {
      if (items.size() > headerPositions.get(position) + i
          && items.get(headerPositions.get(position) + i).getLastPosition() == displayItems.get(position).getLastPosition()) {
        bindCell(getCellHolder(holder, i + 1), items.get(headerPositions.get(position) + i));
      } else {
        bindCell(getCellHolder(holder, i + 1), null);
      }
    }
  }

  private VideoCellHolder getCellHolder(VideoRowHolder row, int position) {
    VideoCellHolder cellHolder;
    switch (position) {
      case 1:
        cellHolder = row.firstCell;
        break;
      case 2:
        cellHolder = row.secondCell;
        break;
      case 3:
        cellHolder = row.thirdCell;
        break;
      case 4:
        cellHolder = row.fourthCell;
        break;
      default:
        cellHolder = row.firstCell;
    }
    return cellHolder;
  }

  private void bindCell(VideoCellHolder cell, VideoItem item) {
    if (item != null) {
      cell.cover.setBackgroundColor(Color.BLACK);
      // Forward items load their title as a file path; others post ACTION_GET_VIDEO_THUMBNAIL with
      // the title, activity and cover view.
      if (item.isForward()) {
        c_2.a(activity).a(Uri.fromFile(new File(item.getTitle()))).a(cell.cover);
      } else {
        EventBus.getInstance().post(new Event(LocalVideoHandler.ACTION_GET_VIDEO_THUMBNAIL), item.getTitle(), activity, cell.cover);
      }
      cell.caption.setText(TimeFormatUtils.formatDuration(item.getId(),"time_short_type"));
      cell.root.setOnClickListener(this);
      // onClick reads this tag to know which video to open.
      cell.root.setTag(item);
      cell.root.setId(R.id.media_projection_button);
      cell.root.setVisibility(View.VISIBLE);
      cell.root.setClickable(true);
    } else {
      // INVISIBLE rather than GONE keeps the empty cell's space, so filled cells stay in their
      // columns.
      cell.root.setVisibility(View.INVISIBLE);
      cell.root.setClickable(false);
    }
  }

  public void setItems(List<VideoItem> items) {
    // Rows are rebuilt before notifying, since getCount and bindView read displayItems and
    // headerPositions.
    this.items = items;
    groupItems();
    notifyDataSetChanged();
  }

  @Override
  public void onClick(View v) {
    VideoItem item = (VideoItem) v.getTag();
    AVActivity.start(activity, item, 1);
  }

  private static class VideoRowHolder {
    private VideoCellHolder firstCell;
    private VideoCellHolder secondCell;
    private VideoCellHolder thirdCell;
    private VideoCellHolder fourthCell;
  }

  private static class VideoCellHolder {
    private View root;
    private ImageView cover;
    private TextView caption;
  }

}
