package com.renvivex.swstclient.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter that splits getView into two hooks: newView makes a row (and keeps its holder in the
 * view's tag) when there is none to reuse, and bindView fills a row for a position.
 */
public abstract class BaseHolderAdapter extends BaseAdapter {

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent);
        }
        bindView(convertView, position);
        return convertView;
    }

    protected abstract View newView(ViewGroup parent);

    protected abstract void bindView(View view, int position);
}
