/*
 * Renders a list of ServerConnection devices as RecyclerView rows. Each bind sets the icon from
 * the connection mode, then the name, then looks at the connection's functions. Their count
 * decides whether the status line and the extra stop bar show. One chosen function's state drives
 * the status text, the accept button and the right action icon. The connection is stored on the
 * clickable views' tags, and the view holder forwards clicks to the OnDeviceActionListener. Each
 * branch sets or clears visibility, drawables and listeners, since holders are recycled between
 * rows.
 */
package com.renvivex.swstclient.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.easiair.protocol.connect.Function;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.cast.DeviceStateManager;
import com.renvivex.swstclient.model.ServerConnection;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.TextHelper;
import com.renvivex.swstclient.view.FrameAnimationView;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter {
    public static final int TYPE_PRIMARY = 0;
    public static final int TYPE_SECONDARY = 1;

    /**
     * Computed once, at class load, from 16 dip.
     */
    private static final int ICON_SIZE = DialogUtils.dipToPx(16);

    private Context context;

    private List<ServerConnection> devices;

    private OnDeviceActionListener listener;

    /**
     * Acts as the click listener for the accept, right action and stop views; the bind methods
     * attach or remove it according to the state.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private ImageView leftView;
        private FrameAnimationView rightAnimationView;
        private TextView nameView;
        private TextView stateView;
        private View divider;
        private LinearLayout additionLayout;
        private TextView additionText;
        private ImageView additionButton;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon_imageView);

            leftView = (ImageView) itemView.findViewById(R.id.left_imageView);

            rightAnimationView = (FrameAnimationView) itemView.findViewById(R.id.right_imageView);

            nameView = (TextView) itemView.findViewById(R.id.device_name_textView);

            stateView = (TextView) itemView.findViewById(R.id.device_state_textView);

            divider = itemView.findViewById(R.id.line);

            additionLayout = (LinearLayout) itemView.findViewById(R.id.addition_layout);

            additionText = (TextView) itemView.findViewById(R.id.addition_textView);

            additionButton = (ImageView) itemView.findViewById(R.id.addition_imageView);
        }

        /**
         * Clicks are dropped when no listener is set. The stop button reports itself. Any other
         * click passes both icons plus 0 for the accept view or 1 for the right view, so the third
         * argument is a side, not an adapter position.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (v == additionButton) {
                    listener.onDeviceClick(additionButton);
                } else {
                    int arrow = v == leftView ? 0 : 1;
                    listener.onAction(leftView, rightAnimationView, arrow);
                }
            }
        }
    }

    public interface OnDeviceActionListener {
        void onAction(View leftIcon, View rightIcon, int position);

        void onDeviceClick(View connectionView);
    }

    public DeviceAdapter(Context context, List<ServerConnection> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setListener(OnDeviceActionListener listener) {
        this.listener = listener;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_device, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder viewHolder = (DeviceViewHolder) holder;

        ServerConnection connection = devices.get(position);

        bindIcon(viewHolder, connection);

        bindName(viewHolder, connection);

        bindFunctions(viewHolder, connection);
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields 0.
        return devices == null || devices.isEmpty() ? 0 : devices.size();
    }

    private void bindIcon(DeviceViewHolder viewHolder, ServerConnection connection) {
        int resId;
        // Modes 3 and 5 share the PC icon, and modes 4 and 6 share the Mac icon; any other mode
        // falls back to the Android icon.
        switch (connection.getMode()) {
            case 1:
                resId = R.drawable.icon_android;
                break;
            case 2:
                resId = R.drawable.icon_iphone;
                break;
            case 3:
                resId = R.drawable.icon_pc;
                break;
            case 4:
                resId = R.drawable.icon_mac;
                break;
            case 5:
                resId = R.drawable.icon_pc;
                break;
            case 6:
                resId = R.drawable.icon_mac;
                break;
            case 7:
                resId = R.drawable.icon_ipad;
                break;
            case 8:
                resId = R.drawable.icon_chrome;
                break;
            default:
                resId = R.drawable.icon_android;
                break;
        }
        viewHolder.iconView.setImageResource(resId);
    }

    private void bindName(DeviceViewHolder viewHolder, ServerConnection connection) {
        viewHolder.nameView.setText(connection.getDeviceName());
    }

    private void bindFunctions(DeviceViewHolder viewHolder, ServerConnection connection) {
        // The list is read without a null check.
        List<Function> functions = connection.getFunctions();
        Function main;
        // With no functions, a new Function still goes through the state binding, so the accept
        // and action views on a recycled row are reset.
        if (functions.size() == 0) {
            viewHolder.stateView.setVisibility(View.GONE);
            hideAddition(viewHolder);
            main = new Function();
        } else if (functions.size() == 1) {
            hideAddition(viewHolder);
            main = functions.get(0);
            // States 5 and 8 hide the status line; bindActionIcon shows the loading animation for
            // them.
            if (main.getState() == 5
                    || main.getState() == 8) {
                viewHolder.stateView.setVisibility(View.GONE);
            } else {
                viewHolder.stateView.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.stateView.setVisibility(View.VISIBLE);

            showAddition(viewHolder);
            
            // With several functions the stop bar is shown, and DeviceStateManager picks which
            // function drives the rest of the row.
            main = DeviceStateManager.getInstance().selectFunction(functions);
        }

        bindFunctionState(viewHolder, connection, main);
    }

    /**
     * Removing the listener keeps a recycled row from carrying over the stop action.
     */
    private void hideAddition(DeviceViewHolder holder) {
        holder.divider.setVisibility(View.GONE);
        holder.additionLayout.setVisibility(View.GONE);
        holder.additionButton.setOnClickListener(null);
    }

    private void showAddition(DeviceViewHolder holder) {
        holder.divider.setVisibility(View.VISIBLE);

        holder.additionLayout.setVisibility(View.VISIBLE);

        holder.additionText.setText(context.getString(R.string.content_mediaing));

        // The stop bar text always carries the working icon, the same one state 3 gets.
        applyStateIcon(holder.additionText, 3);

        holder.additionButton.setImageResource(R.drawable.icon_stop);
        holder.additionButton.setOnClickListener(holder);
    }

    private void bindFunctionState(DeviceViewHolder viewHolder, ServerConnection connection, 
                                   Function function) {

        DeviceStateManager manager = DeviceStateManager.getInstance();
        String text = manager.getStatusText(function.getType(), function.getState());
        viewHolder.stateView.setText(text);

        applyStateIcon(viewHolder.stateView, function.getState());

        bindActions(viewHolder, connection, function);
    }

    /**
     * Only state 3 gets the working icon, and other states clear all four drawables. setBounds to
     * a 16 dip square is needed because setCompoundDrawables draws with the drawable's own bounds.
     */
    private void applyStateIcon(TextView textView, int state) {
        if (3 == state) {
            Drawable drawable = context.getDrawable(R.drawable.icon_working);
            drawable.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
            textView.setCompoundDrawables(drawable, null, null, null);
        } else {
            TextHelper.setCompoundDrawableResources(textView, 0, 0, 0, 0);
        }
    }

    /**
     * Tags each clickable view with the connection so a listener can tell which device was acted
     * on.
     */
    private void bindActions(DeviceViewHolder viewHolder, ServerConnection connection, Function function) {
        viewHolder.additionButton.setTag(connection);
        viewHolder.leftView.setTag(connection);
        viewHolder.rightAnimationView.setTag(connection);

        bindAcceptButton(viewHolder, function.getState());

        bindActionIcon(viewHolder, function.getState(), connection.getMode());
    }

    private void bindAcceptButton(DeviceViewHolder viewHolder, int state) {
        // State 1 shows the accept button. Otherwise hideAccept uses INVISIBLE, which keeps the
        // button's layout space, and removes its listener and image.
        if (1 == state) {
            viewHolder.leftView.setVisibility(View.VISIBLE);
            viewHolder.leftView.setOnClickListener(viewHolder);
            viewHolder.leftView.setImageResource(R.drawable.icon_accept);
        } else {
            hideAccept(viewHolder);
        }
    }

    private void hideAccept(DeviceViewHolder viewHolder) {
        viewHolder.leftView.setVisibility(View.INVISIBLE);
        viewHolder.leftView.setOnClickListener(null);
        viewHolder.leftView.setImageDrawable(null);
    }

    /**
     * State 1 shows deny, states 2, 5 and 8 the loading animation, state 3 stop, and state 9
     * nothing. Any other state falls through to the mode-based view icon.
     */
    private void bindActionIcon(DeviceViewHolder viewHolder, int state, int mode) {
        int resId;
        switch (state) {
            case 1:
                resId = R.drawable.icon_deny;
                viewHolder.rightAnimationView.setImageResource(resId);
                break;
            case 2:
            case 5:
            case 8:
                resId = R.drawable.anim_loading;
                viewHolder.rightAnimationView.setImageResource(resId);
                break;
            case 3:
                resId = R.drawable.icon_stop;
                viewHolder.rightAnimationView.setImageResource(resId);
                break;
            case 9:
                viewHolder.rightAnimationView.setImageDrawable(null);
                break;
            default:
                bindViewIcon(viewHolder, mode);
                break;
        }

        // Must run after the drawable is set, because the click decision reads it.
        bindActionClick(viewHolder, state);
    }

    /**
     * Modes 5 and 6 get no icon; every other mode shows the view icon.
     */
    private void bindViewIcon(DeviceViewHolder viewHolder, int mode) {
        int resId = R.drawable.icon_view;
        if (isActive(mode)) {
            resId = 0;
        }

        if (resId != 0) {
            viewHolder.rightAnimationView.setImageResource(resId);
        } else {
            viewHolder.rightAnimationView.setImageDrawable(null);
        }
    }

    /**
     * The right view is clickable only when it has a drawable and the state is not 2. E.g. state 4
     * on mode 6 leaves no drawable and so no listener, while state 4 on mode 1 shows the view icon
     * and is clickable.
     */
    private void bindActionClick(DeviceViewHolder viewHolder, int state) {
        if (2 == state || 
                viewHolder.rightAnimationView.getDrawable() == null) {
            viewHolder.rightAnimationView.setOnClickListener(null);
        } else {
            viewHolder.rightAnimationView.setOnClickListener(viewHolder);
        }
    }

    private boolean isActive(int mode) {
        return 6 == mode || 5 == mode;
    }
}
