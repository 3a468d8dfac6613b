/*
 * Fills list rows with a device's name and address, using a view holder stored in each row's tag.
 * Rows are inflated from the layout given at construction, and recycled rows reuse their holder.
 * Views missing from the layout are skipped, and errors while binding are logged rather than
 * thrown.
 */
package com.serenegiant.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.serenegiant.res.ResourceIds;

import java.util.List;

public class DeviceAdapter extends ArrayAdapter<DeviceItem> {
	private static final String TAG = DeviceAdapter.class.getSimpleName();

	private final LayoutInflater inflater;
	/**
	 * The same layout resource goes to ArrayAdapter and is used by getView to inflate new rows.
	 */
	private final int layoutResId;
	
	private static class DeviceViewHolder {
		TextView nameView;
		TextView addressView;
		ImageView icon;
	}
	
	public DeviceAdapter(@NonNull final Context context, @LayoutRes final int resId) {
		super(context, resId);
		inflater = LayoutInflater.from(context);
		layoutResId = resId;
	}
	
	public DeviceAdapter(@NonNull final Context context, @LayoutRes final int resId, final List<DeviceItem> objects) {
		super(context, resId, objects);
		inflater = LayoutInflater.from(context);
		layoutResId = resId;
	}

	public DeviceAdapter(@NonNull final Context context, @LayoutRes final int resId, final DeviceItem[] objects) {
		super(context, resId, objects);
		inflater = LayoutInflater.from(context);
		layoutResId = resId;
	}

	@Override
	@NonNull
	public View getView(final int position, final View view, final ViewGroup parent) {
		View rootView = view;
		// The holder is created only for freshly inflated rows, so a recycled row must come from
		// this adapter for its tag to be a DeviceViewHolder.
		if (view == null) {
			rootView = inflater.inflate(layoutResId, parent, false);
			final DeviceViewHolder holder = new DeviceViewHolder();
			holder.nameView = (TextView) rootView.findViewById(ResourceIds.id.name);
			holder.addressView = (TextView) rootView.findViewById(ResourceIds.id.address);
			holder.icon = (ImageView) rootView.findViewById(ResourceIds.id.icon);
			rootView.setTag(holder);
		}
		final DeviceViewHolder holder = (DeviceViewHolder)rootView.getTag();
		try {
			final DeviceItem device = getItem(position);
			// A null item leaves the recycled row showing its previous contents.
			if (device != null) {
				// Each view is checked because the layout may omit the name or address id, in
				// which case findViewById stored null.
				if (holder.nameView != null)
					holder.nameView.setText(device.name);
				if (holder.addressView != null)
					holder.addressView.setText(device.address);
				// the icon is left as inflated
				final ImageView icon = holder.icon;
			}
		} catch (Exception e) {
			// Any failure, such as an out-of-range position in getItem, is logged, and the row is
			// still returned.
			Log.w(TAG, e);
		}
		return rootView;
	}
}
