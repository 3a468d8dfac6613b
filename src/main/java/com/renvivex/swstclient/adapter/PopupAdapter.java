/*
 * Lists strings as text rows for a popup; each row is a TextView showing the item at its position.
 */
package com.renvivex.swstclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;

import java.util.List;

public class PopupAdapter extends BaseAdapter {
    private static final int TYPE_ITEM = 1;
    private Context context;
    private LayoutInflater inflater;
    private List<String> items;

    public PopupAdapter(Context context, List<String> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // Input style 2 limits the list to its first item, so items must then hold at least one
        // entry; otherwise every item is shown. The style is read on each call, so a style change
        // shows after the next refresh.
        return ConnectSettings.getInputStyle() == 2 ? 1 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(parent);
        }
        bindText(convertView, position);
        return convertView;
    }

    private View createView(ViewGroup parent) {
        return inflater.inflate(R.layout.item_controller_popup, parent, false);
    }

    /**
     * The inflated row's root must be a TextView for this cast.
     */
    private void bindText(View convertView, int position) {
        ((TextView) convertView).setText(items.get(position));
    }
}
