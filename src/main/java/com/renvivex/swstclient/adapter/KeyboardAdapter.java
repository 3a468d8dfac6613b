/*
 * Drives a keypad grid for code entry. Key labels and view ids come from two parallel arrays, and
 * one extra cell after them is the delete key. The cell count is therefore the array length plus
 * one: 12 by default and 18 in advanced mode, which puts A to F in front. Taps append the cell's
 * text to a KeyboardInputBuffer or delete its last character, unless input is locked or no
 * listener is set. Text size and row height are divided by the cell count so both layouts fit the
 * same space.
 */
package com.renvivex.swstclient.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.controller.KeyboardInputBuffer;

public class KeyboardAdapter extends BaseAdapter implements View.OnClickListener {
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_COUNT = 2;

    /**
     * Each delete index equals the length of its id array, so delete is always the last cell.
     */
    private static final int DEFAULT_DELETE_INDEX = 11;
    private static final int ADVANCED_DELETE_INDEX = 17;

    private static final String[] DEFAULT_LABELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0"};
    private static final int[] DEFAULT_IDS = {
            R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4, R.id.digit5, R.id.digit6,
            R.id.digit7, R.id.digit8, R.id.digit9, R.id.digit_empty, R.id.digit0,
    };

    private static final String[] ADVANCED_LABELS = {"A", "B", "C", "D", "E", "F", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "", "0"};
    private static final int[] ADVANCED_IDS = {
            R.id.digit_a, R.id.digit_b, R.id.digit_c, R.id.digit_d, R.id.digit_e, R.id.digit_f,
            R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4, R.id.digit5, R.id.digit6,
            R.id.digit7, R.id.digit8, R.id.digit9, R.id.digit_empty, R.id.digit0,
    };

    private static final int DEFAULT_ITEM_COUNT = DEFAULT_IDS.length;

    private KeyboardInputBuffer listener;
    private Context context;
    private LayoutInflater inflater;

    /**
     * labels and ids must stay parallel, and setAdvanced swaps them together.
     */
    private String[] labels = DEFAULT_LABELS;
    private int[] ids = DEFAULT_IDS;

    private int deleteIndex = DEFAULT_DELETE_INDEX;

    private int deletePadding;

    /**
     * When true, taps are ignored.
     */
    private boolean inputLocked;

    public KeyboardAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        deletePadding = context.getResources().getDimensionPixelSize(R.dimen.default_delete_padding);
    }

    public void setListener(KeyboardInputBuffer listener) {
        this.listener = listener;
    }

    /**
     * Labels, ids, delete index and padding change together, and the refresh rebuilds the grid
     * with the new cell count.
     */
    public void setAdvanced(boolean isAdvanced) {
        if (isAdvanced) {
            labels = ADVANCED_LABELS;
            ids = ADVANCED_IDS;
            deleteIndex = ADVANCED_DELETE_INDEX;
            deletePadding = context.getResources().getDimensionPixelSize(R.dimen.advanced_delete_padding);
        } else {
            labels = DEFAULT_LABELS;
            ids = DEFAULT_IDS;
            deleteIndex = DEFAULT_DELETE_INDEX;
            deletePadding = context.getResources().getDimensionPixelSize(R.dimen.default_delete_padding);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * getView only creates a cell when none is recycled, so two view types keep a text cell out of
     * the delete slot and the reverse.
     */
    @Override
    public int getItemViewType(int position) {
        return position == deleteIndex ? TYPE_IMAGE : TYPE_TEXT;
    }

    @Override
    public int getCount() {
        return ids.length + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createCell(parent, position);
        }
        bindCell(convertView, position);
        return convertView;
    }

    private View createCell(ViewGroup parent, int position) {
        return getItemViewType(position) == TYPE_TEXT ?
                inflater.inflate(R.layout.item_connect_keyboard_text, parent, false) :
                inflater.inflate(R.layout.item_connect_keyboard_image, parent, false);
    }

    private void bindCell(View convertView, int position) {
        if (position != deleteIndex) {
            // TextView
            TextView textView = (TextView) convertView;
            textView.setText(labels[position]);
            convertView.setId(ids[position]);
            // Integer math scales the size by 12 / count: full size with 12 cells, two thirds with
            // 18.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertView.getContext().getResources().getDimensionPixelSize(
                    R.dimen.text_size_36) * 12 / getCount());
            // The difference is 6 in advanced mode, so positions 0 to 5 (A to F) get the advanced
            // color and background. By default it is 0, so no position does.
            if ((labels.length - DEFAULT_LABELS.length) > position) {
                textView.setTextColor(context.getResources().getColor(R.color.advanced_text_connect_keyboard));
                textView.setBackgroundResource(R.drawable.bg_advanced_connect_keyboard);
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.text_connect_keyboard));
                textView.setBackgroundResource(R.drawable.bg_connect_keyboard);
            }
        } else {
            // ImageView
            convertView.setPadding(deletePadding, deletePadding, deletePadding, deletePadding);
            convertView.setId(R.id.digit_del);
        }

        convertView.setOnClickListener(this);
        // onClick reads this position to tell delete from the other keys.
        convertView.setTag(position);
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        // Height is connect_keyboard_height × 3 / count, e.g. a quarter of it with 12 cells and a
        // sixth with 18.
        params.height = convertView.getContext().getResources().getDimensionPixelSize(R.dimen.connect_keyboard_height)
                * 3 / getCount();
        convertView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // The blank cell also appends, adding its empty text. Every non-delete cell is a TextView,
        // so the cast holds.
        if (!inputLocked && listener != null) {
            int currentPosition = (int) v.getTag();
            if (currentPosition != deleteIndex) {
                listener.append(((TextView) v).getText().toString());
            } else {
                listener.deleteLast();
            }
        }
    }

    public void setInputLocked(boolean inputLocked) {
        this.inputLocked = inputLocked;
    }
}
