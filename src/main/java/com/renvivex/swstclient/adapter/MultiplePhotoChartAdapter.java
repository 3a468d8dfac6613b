/*
 * Shows photos as square grid cells and lets the user pick up to maxSelectCount of them, numbered
 * in click order. selectedPositions keeps the picked positions in that order, and each
 * TransferRecord's progress holds its 1-based number, with 0 meaning not picked. onClick updates
 * both, tells the listener, and calls notifyDataSetChanged so bindView redraws the bubbles and
 * overlays. setMaxCount must be called before any clicks, because with the default limit of 0
 * every new pick is refused.
 */
package com.renvivex.swstclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.a.a.c_2;
import com.renvivex.log.util.Logger;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.model.TransferRecord;
import com.renvivex.swstclient.util.SystemInfoUtils;
import com.renvivex.swstclient.util.ToastUtils;
import com.renvivex.swstclient.view.BubbleView;

import java.util.ArrayList;
import java.util.List;

public class MultiplePhotoChartAdapter extends BaseHolderAdapter implements View.OnClickListener {

  private static final String logTag = "MultiplePhotoChartAdapter";
  private Context context;
  private List<TransferRecord> photos;
  private LayoutInflater inflater;
  private int maxSelectCount;
  /**
   * True once the number of picks reaches the limit; bindView then shows the overlay on every
   * unpicked cell.
   */
  private boolean overSelectCount;
  private int itemSize;
  private SelectionListener selectionListener;
  /**
   * Positions in click order; getSelectedPhotos returns the records in this same order.
   */
  private List<Integer> selectedPositions;
  private com.a.a.h.f photoOptions = new com.a.a.h.f()
      .e(R.color.color_image)
      .b(com.a.a.d.b.h.b);

  public interface SelectionListener {
    void onSelectionChanged(int currentSelected, int total);
  }

  public MultiplePhotoChartAdapter(Context context, List<TransferRecord> photos, int columnSize) {
    this.context = context;
    this.photos = photos;
    this.inflater = LayoutInflater.from(context);
    // Cells are square and sized from the screen width, so 1080 / 4 gives 270 px; a columnSize of
    // 0 throws ArithmeticException.
    itemSize = SystemInfoUtils.getCachedScreenWidth() / columnSize;
    selectedPositions = new ArrayList<>();
  }

  public void setMaxCount(int maxSelectCount) {
    this.maxSelectCount = maxSelectCount;
    // Recomputed here because a new limit can change whether the grid already counts as full.
    overSelectCount = selectedPositions.size() >= this.maxSelectCount;
    notifyDataSetChanged();
  }

  public void setSelectionListener(SelectionListener selectionListener) {
    this.selectionListener = selectionListener;
  }

  public List<TransferRecord> getSelectedPhotos() {
    List<TransferRecord> selectedPhotos = new ArrayList<>();
    for (int i = 0; i < selectedPositions.size(); i++) {
      TransferRecord transferRecord = photos.get(selectedPositions.get(i));
      selectedPhotos.add(transferRecord);
    }
    return selectedPhotos;
  }

  @Override
  protected View newView(ViewGroup parent) {
    PhotoViewHolder holder = new PhotoViewHolder();
    View view = inflater.inflate(R.layout.item_multiple_photo_chart, parent, false);
    holder.photo = (ImageView) view.findViewById(R.id.photo);
    holder.numberBubble = (BubbleView) view.findViewById(R.id.number_of_choice);
    holder.numberBubble.setImageResource(R.drawable.icon_multiple_photo_unselected);
    holder.disabledOverlay = view.findViewById(R.id.disable_choice_photo);
    ViewGroup.LayoutParams layoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
    view.setLayoutParams(layoutParams);
    view.setTag(R.id.TAG_VIEW_HOLDER, holder);
    return view;
  }

  @Override
  protected void bindView(View view, int position) {
    TransferRecord photo = (TransferRecord) getItem(position);
    PhotoViewHolder holder = (PhotoViewHolder) view.getTag(R.id.TAG_VIEW_HOLDER);
    int number = photo.getProgress();
    // A nonzero progress is shown as the pick number, while an unpicked cell shows 0 and gets the
    // overlay only when the limit is reached.
    if (number != 0) {
      holder.numberBubble.setBubble(number);
      holder.disabledOverlay.setVisibility(View.GONE);
    } else {
      holder.numberBubble.setBubble(0);
      if (overSelectCount) {
        holder.disabledOverlay.setVisibility(View.VISIBLE);
      } else {
        holder.disabledOverlay.setVisibility(View.GONE);
      }
    }
    // Lets onClick map the clicked view back to its current position after views are recycled.
    view.setTag(R.id.TAG_POSITION, Integer.valueOf(position));
    view.setOnClickListener(this);
    c_2.c(context).j().a(photo.getUrl()).a(photoOptions).a(holder.photo);
  }

  @Override
  public int getCount() {
    return photos != null ? photos.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return photos.get(position);
  }

  @Override
  public void onClick(View v) {
    int position = (int) v.getTag(R.id.TAG_POSITION);
    TransferRecord record = photos.get(position);
    // contains and indexOf box the int, so they search by value.
    if (selectedPositions.contains(position)) {
      record.setProgress(0);
      removeSelection(selectedPositions.indexOf(position));
    } else {
      // Refused before any state changes, so the listener call and the redraw are skipped.
      if (selectedPositions.size() >= maxSelectCount) {
        ToastUtils.showToast(context, context.getString(R.string.limit_of_upload_photo, String.valueOf(maxSelectCount)));
        return;
      }
      selectedPositions.add(position);
      record.setProgress(selectedPositions.size());
    }
    if (selectionListener != null) {
      selectionListener.onSelectionChanged(selectedPositions.size(), maxSelectCount);
    }
    overSelectCount = selectedPositions.size() >= maxSelectCount;
    notifyDataSetChanged();
  }

  /**
   * With picks [4, 7, 2] numbered 1, 2, 3, deselecting 7 gives index 1, the record at position 2
   * drops from 3 to 2, and the list becomes [4, 2], so the numbers stay contiguous.
   */
  private void removeSelection(int removedIndex) {
    if (removedIndex < 0) {
      Logger.log(logTag, "sortPhotoList index < 0");
    } else {
      int iterateOffset = removedIndex;
      while (++iterateOffset < selectedPositions.size()) {
        TransferRecord currentRecord = photos.get(selectedPositions.get(iterateOffset));
        int progress = currentRecord.getProgress();
        currentRecord.setProgress(--progress);
      }
      // The argument is an int, so List.remove(int) removes by index, not by the Integer value.
      selectedPositions.remove(removedIndex);
    }
  }

  private static class PhotoViewHolder {
    private ImageView photo;
    private BubbleView numberBubble;
    private View disabledOverlay;
  }

}
