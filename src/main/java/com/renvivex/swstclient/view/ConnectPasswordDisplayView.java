/*
 * Shows a six-cell password entry as a grid of TextViews built by PasswordAdapter. As a
 * KeyboardInputBuffer callback, onBufferChanged writes one buffered character into each cell and
 * blanks the rest. setHighlighted recolors every cell and clears their text only when the
 * highlight state flips. The adapter reads the same highlighted field through colorFor, so newly
 * created cells match.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.controller.KeyboardInputBuffer;

public class ConnectPasswordDisplayView extends GridView implements KeyboardInputBuffer.InputCallback{

    private boolean highlighted;
    /**
     * -1 means not yet counted. The first onBufferChanged call captures the current child count, and it
     * is never refreshed.
     */
    private int digitCount = -1;

    public ConnectPasswordDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAdapter(context);
    }

    public ConnectPasswordDisplayView(Context context) {
        this(context, null ,0);
    }

    public ConnectPasswordDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAdapter(Context context) {
        setAdapter(new PasswordAdapter(context));
    }

    @Override
    public void onBufferChanged(String input) {
        if(digitCount == -1){
            // getChildCount counts only cells that have been laid out, so the first buffer change
            // must come after the grid has built its cells. For example, six cells and input "12"
            // show 1, 2 and four blanks.
            digitCount = getChildCount();
        }
        for(int i = 0; i < digitCount; i++){
            TextView textView = (TextView) getChildAt(i);
            if(i < input.length()){
                textView.setText(Character.toString(input.charAt(i)));
            }else{
                textView.setText("");
            }
        }
    }

    public void setHighlighted(boolean highlighted){
        // flag is true only when the state flips. Passing the current value again keeps the typed
        // characters and just reapplies the color.
        boolean flag = highlighted != this.highlighted;
        int childCount = getChildCount();
        int textColor = colorFor(highlighted);
        for(int i = 0; i < childCount; i++){
            TextView textView = (TextView) getChildAt(i);
            textView.setTextColor(textColor);
            if(flag){
                textView.setText("");
            }
        }
        this.highlighted = highlighted;
    }

    private int colorFor(boolean highlighted){
        // true selects the highlight keyboard color, false the normal code color.
        return highlighted ? getResources().getColor(R.color.advanced_text_connect_keyboard) : getResources().getColor(R.color.connect_code_text_color);
    }

    public class PasswordAdapter extends BaseAdapter{
        /**
         * Fixed cell count. It also sets the last index, 5, which gets the right-edge background.
         */
        private static final int PASSWORD_LENGTH = 6;
        private LayoutInflater inflater;

        public PasswordAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return PASSWORD_LENGTH;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled views are reused as they are, so the color and background are set again on
            // every call.
            if(view == null){
                view = inflater.inflate(R.layout.item_connect_password, viewGroup, false);
            }
            TextView textView = (TextView) view;
            textView.setTextColor(colorFor(highlighted));
            // Index 0 gets the left-edge background, index 5 the right one, and indexes 1 to 4 the
            // middle one.
            if(i == 0){
                textView.setBackgroundResource(R.drawable.bg_connect_password_left);
            } else if(i == getCount() - 1){
                textView.setBackgroundResource(R.drawable.bg_connect_password_right);
            }else{
                textView.setBackgroundResource(R.drawable.bg_connect_password_middle);
            }
            return view;
        }
    }

}
