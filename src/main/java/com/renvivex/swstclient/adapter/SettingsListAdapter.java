/*
 * Holds a fixed list of prebuilt settings views and returns each one as it is from getView,
 * ignoring convertView. Only its Builder can create it. The Builder appends spacers, dividers and
 * SettingItemView rows in call order, putting an indented divider between consecutive items. build
 * returns that same adapter, so views added after build still join its list.
 */
package com.renvivex.swstclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.listener.CallbackClickListener;
import com.renvivex.swstclient.view.SettingItemView;

import java.util.ArrayList;
import java.util.List;

public class SettingsListAdapter extends BaseAdapter {

  private List<View> views;

  /**
   * Private so that views are added only through Builder.
   */
  private SettingsListAdapter() {
    views = new ArrayList<>();
  }

  @Override
  public int getCount() {
    return views.size();
  }

  @Override
  public Object getItem(int position) {
    return views.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Each position always returns the same View instance, and a View can have only one parent.
    return views.get(position);
  }

  private void addView(View view) {
    views.add(view);
  }

  public static class Builder {

    /**
     * Items added since the last addDefaultSpacing; while this is 0, the next item gets no divider
     * before it.
     */
    private int count;
    private Context context;
    private SettingsListAdapter list;

    public Builder(Context context) {
      list = new SettingsListAdapter();
      this.context = context;
    }

    public Builder addDefaultSpacing() {
      // Starts a new group, so addDefaultSpacing followed by two addItem calls gives spacer,
      // divider, item, indented divider, item.
      count = 0;
      list.addView(createTopSpacer(context));
      list.addView(createDivider(context));
      return this;
    }

    /**
     * Does not reset count, so the next item still gets an indented divider if earlier items
     * exist.
     */
    public Builder addDivider() {
      list.addView(createDivider(context));
      return this;
    }

    public Builder addView(View view) {
      list.addView(view);
      return this;
    }

    public Builder addItem(int drawableId, String title, String content, View.OnClickListener clickListener) {
      if (count != 0) {
        list.addView(createIndentedDivider(context));
      }
      count++;
      list.addView(new SettingItemView(context, drawableId, title, content, clickListener));
      return this;
    }

    public Builder addItem(int drawableId, String title, String content, CallbackClickListener callbackClickListener) {
      if (count != 0) {
        list.addView(createIndentedDivider(context));
      }
      count++;
      list.addView(new SettingItemView(context, drawableId, title, content, callbackClickListener));
      return this;
    }

    public Builder addItem(int drawableId, String title, View contentView, CallbackClickListener callbackClickListener) {
      if (count != 0) {
        list.addView(createIndentedDivider(context));
      }
      count++;
      list.addView(new SettingItemView(context, drawableId, title, contentView, callbackClickListener));
      return this;
    }

    public Builder addItem(int drawableId, String title, View.OnClickListener onClickListener) {
      // Passes empty content to the View.OnClickListener overload, so it counts and gets dividers
      // like that one.
      this.addItem(drawableId, title, "", onClickListener);
      return this;
    }

    public SettingsListAdapter build() {
      return list;
    }

    private View createTopSpacer(Context context) {
      View spacer = new View(context);
      ViewGroup.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
          context.getResources().getDimensionPixelSize(R.dimen.settings_group_top_margin));
      spacer.setLayoutParams(layoutParams);
      spacer.setClickable(false);
      return spacer;
    }

    private View createDivider(Context context) {
      View divider = new View(context);
      divider.setBackgroundColor(context.getResources().getColor(R.color.settings_item_divider_color));
      // A full-width line one pixel high.
      ViewGroup.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
      divider.setLayoutParams(layoutParams);
      divider.setClickable(false);
      return divider;
    }

    private View createIndentedDivider(Context context) {
      LinearLayout wrapper = new LinearLayout(context);
      ViewGroup.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
      wrapper.setLayoutParams(layoutParams);
      int margin = context.getResources().getDimensionPixelSize(R.dimen.settings_item_margin);
      // Left padding of settings_item_margin shifts the line inward, while the wrapper itself
      // spans the full width at one pixel high.
      wrapper.setPadding(margin, 0, 0, 0);

      View divider = new View(context);
      divider.setBackgroundColor(context.getResources().getColor(R.color.settings_item_divider_color));
      wrapper.addView(divider);
      return wrapper;
    }

  }

}
