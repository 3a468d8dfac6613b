/*
 * Lists names as rows that show only the part after the last '/', with a check icon on rows whose
 * position maps to true in checkStatus. setItems replaces the names and redraws, but the same
 * checkStatus map, keyed by position, keeps deciding the checks.
 */
package com.renvivex.swstclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;

import java.util.List;
import java.util.Map;

public class PhotoPopupAdapter extends BaseHolderAdapter {

  private LayoutInflater inflater;
  private List<String> names;
  private Context context;
  private Map<Integer, Boolean> checkStatus;

  public PhotoPopupAdapter(Context context, List<String> items, Map<Integer, Boolean> checkStatus) {
    this.context = context;
    this.inflater = LayoutInflater.from(this.context);
    this.names = items;
    this.checkStatus=checkStatus;
  }

  @Override
  public int getCount() {
    return names.size();
  }

  @Override
  public Object getItem(int position) {
    return names.get(position);
  }

  @Override
  protected View newView(ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_photo_popup, parent, false);
    view.setId(R.id.photo_album_list_item);
    PopupViewHolder holder = new PopupViewHolder();
    holder.label = (TextView) view.findViewById(R.id.item_popup_textView);
    holder.checkIcon = (ImageView) view.findViewById(R.id.item_popup_imageView);
    view.setTag(holder);
    return view;
  }

  @Override
  protected void bindView(View view, int position) {
    PopupViewHolder holder = (PopupViewHolder) view.getTag();
    // "/a/b/Camera" shows as "Camera"; a name with no '/' gives lastIndexOf -1, so the whole name
    // is shown.
    holder.label.setText(names.get(position).substring(names.get(position).lastIndexOf('/') + 1));
    // Hidden first so a recycled row never keeps an earlier row's check; a missing or false entry
    // leaves it hidden.
    holder.checkIcon.setVisibility(View.GONE);
    if(checkStatus.get(position)!=null&&checkStatus.get(position)){
      holder.checkIcon.setVisibility(View.VISIBLE);
    }
  }

  public void setItems(List<String> items) {
    this.names = items;
    notifyDataSetChanged();
  }

  private static class PopupViewHolder {
    private TextView label;
    private ImageView checkIcon;
  }

}
