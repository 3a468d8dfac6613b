/*
 * Shows each TransferRecord's URL as a square, center-cropped image, reusing recycled ImageViews
 * and loading each through the c_2 call chain with photoOptions and the caller's transition.
 */
package com.renvivex.swstclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.a.a.c_2;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.model.TransferRecord;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

  private List<TransferRecord> photos;
  private Context context;
  private com.a.a.h.e<Bitmap> transition;
  private com.a.a.h.f photoOptions = new com.a.a.h.f()
      .e(R.color.color_image)
      .d(false)
      .b(com.a.a.d.b.h.b);

  public PhotoGridAdapter(Context context, List<TransferRecord> photos, com.a.a.h.e<Bitmap> transition) {
    this.context = context;
    this.photos = photos;
    this.transition = transition;
  }

  @Override
  public int getCount() {
    return photos.size();
  }

  @Override
  public Object getItem(int position) {
    return photos.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ImageView photoView;
    if (convertView == null) {
      // Sets the height to the measured width, so every cell is square whatever the image's shape.
      photoView = new ImageView(context) {
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
          int width = MeasureSpec.getSize(widthMeasureSpec);
          setMeasuredDimension(width, width);
        }
      };
      // Every cell shares this same id.
      photoView.setId(R.id.photo_list_grid_item);
      photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    } else {
      photoView = (ImageView) convertView;
    }
    // Runs for reused views too, so each one gets the URL of its new position.
    c_2.c(context).j().a(photoOptions).a(photos.get(position).getUrl()).a(transition).a(photoView);
    return photoView;
  }

}
