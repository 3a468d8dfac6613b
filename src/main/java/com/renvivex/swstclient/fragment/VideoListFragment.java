/*
 * Shows local videos either as a list or as a column preview inside one sticky-header list view,
 * swapping adapters on demand. Creating the view registers LocalVideoHandler on the event bus;
 * once the activity exists the fragment subscribes to that handler's result topics and asks it to
 * find videos. Results build both adapters over one shared video list or show an empty-state view,
 * and thumbnail requests are served only for this fragment's own activity. onDestroyView undoes
 * the subscription and registration and drops the views, adapters and list.
 */
package com.renvivex.swstclient.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.c_2;
import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.listener.EventListener;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.adapter.VideoChartAdapter;
import com.renvivex.swstclient.adapter.VideoListAdapter;
import com.renvivex.swstclient.event.ClassRegistrationController;
import com.renvivex.swstclient.event.LocalVideoHandler;
import com.renvivex.swstclient.model.VideoItem;
import com.renvivex.swstclient.util.ChannelUtils;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.SystemInfoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class VideoListFragment extends ProjectionBaseFragment {

    public static final int MODE_LIST = 0;

    public static final int MODE_PREVIEW = 1;

    private static final String KEY_PATTERN = "key_pattern";

    /**
     * In dp; converted to pixels for the blank header view's minimum height.
     */
    private static final int HEADER_HEIGHT = 15;

    private AnimationDrawable loadingAnimation;

    /**
     * 4 when ChannelUtils.isHraDevice() is true, otherwise 2; setupListView also divides by it for
     * the divider height.
     */
    private int columnCount;

    private StickyListHeadersListView listView;

    private VideoListAdapter listAdapter;

    /**
     * Both adapters are built over this one list, so they see the same items.
     */
    private List<VideoItem> videos = new ArrayList<>();

    private VideoChartAdapter previewAdapter;

    /**
     * Pixel gap between preview items; list mode sets the divider to 0 instead.
     */
    private int dividerHeight;

    private View rootView;

    private int mode;

    private void onFilesLoaded(Object... args) {
        rootView.findViewById(R.id.file_loading_layout).setVisibility(View.GONE);
        loadingAnimation.stop();
        // Find results are appended to the current list; onDestroyView gives the next view a fresh
        // list.
        videos.addAll((List<VideoItem>) args[0]);
        if (!videos.isEmpty()) {
            previewAdapter = new VideoChartAdapter(getActivity(), videos, columnCount, dividerHeight);
            listAdapter = new VideoListAdapter(getActivity(), videos);
            // Attaches the adapter matching the mode from the arguments; listView must already be
            // set up by onActivityCreated.
            setMode(mode);
        } else {
            rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.VISIBLE);
            ((TextView) (rootView.findViewById(R.id.empty_file_hint_view))).setText(R.string.media_novideo);
            ((ImageView) (rootView.findViewById(R.id.empty_file_hint_icon)))
                    .setImageResource(R.drawable.video_list_empty);
        }
    }

    public static VideoListFragment newInstance(int pattern) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PATTERN, pattern);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers LocalVideoHandler before any request is posted to it; onDestroyView removes it
        // again.
        EventBus.getInstance().post(new Event(ClassRegistrationController.ACTION_PUT), LocalVideoHandler.class);
        columnCount = ChannelUtils.isHraDevice() ? 4 : 2;
        rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        loadingAnimation = (AnimationDrawable) ((ImageView) rootView.findViewById(R.id.file_loading_view))
                .getBackground();
        loadingAnimation.start();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if(previewAdapter != null) {
            previewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must come from newInstance; without them the lookup or unboxing throws.
        mode = (Integer) getArguments().get(KEY_PATTERN);
        setupListView();
        // Subscribing comes before the find request so its reply has a listener.
        subscribeTopics(eventListener, LocalVideoHandler.ACTION_FIND_LOCAL_VIDEO,
                LocalVideoHandler.ACTION_GET_VIDEO_THUMBNAIL, LocalVideoHandler.ACTION_RESULT_EMPTY);
        EventBus.getInstance().post(new Event(LocalVideoHandler.ACTION_FIND_LOCAL_VIDEO));
    }

    /**
     * Any value other than MODE_LIST shows the preview; the mode is kept for adapters made later.
     * Every call sends a click-tracking event, including the ones that attach the first adapters.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == MODE_LIST) {
            listView.setAdapter(listAdapter);
            listView.setDividerHeight(0);
            EventReporter.trackClick("client_media_video_switch2list");
        } else {
            listView.setAdapter(previewAdapter);
            listView.setDividerHeight(dividerHeight);
            EventReporter.trackClick("client_media_video_switch2preview");
        }
    }

    private void setupListView() {
        // Example: a 1080-pixel screen with 2 columns gives 1080 / 18 = 60 pixels; with 4 columns,
        // 1080 / 36 = 30.
        dividerHeight = SystemInfoUtils.getCachedScreenWidth() / (columnCount * 9);
        listView = (StickyListHeadersListView) rootView.findViewById(R.id.video_list_stickyListHeadersListView);
        listView.setDivider(ContextCompat.getDrawable(getActivity(), R.color.white));
        View headerView = new View(getActivity());
        headerView.setBackgroundColor(getResources().getColor(R.color.white));
        // A blank white view gives the list top padding of HEADER_HEIGHT dp.
        headerView.setMinimumHeight(DialogUtils.dipToPx(HEADER_HEIGHT));
        listView.addHeaderView(headerView);
    }

    @Override
    public void onDestroyView() {
        // The topics match those subscribed in onActivityCreated.
        unsubscribeTopics(new String[]{LocalVideoHandler.ACTION_FIND_LOCAL_VIDEO,
                LocalVideoHandler.ACTION_GET_VIDEO_THUMBNAIL, LocalVideoHandler.ACTION_RESULT_EMPTY});
        EventBus.getInstance().post(new Event(ClassRegistrationController.ACTION_REMOVE),
                LocalVideoHandler.class);
        listView = null;
        previewAdapter = null;
        listAdapter = null;
        // A new list replaces the old one rather than clearing it, so the next view starts empty.
        videos = new ArrayList<>();
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }
        super.onDestroyView();
    }

    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event, Object... args) {
            if (event.equals(LocalVideoHandler.ACTION_FIND_LOCAL_VIDEO)) {
                onFilesLoaded(args);
            } else if (event.equals(LocalVideoHandler.ACTION_GET_VIDEO_THUMBNAIL)) {
                // args[0] is the video path, args[1] the requesting activity and args[2] the
                // target ImageView; requests from other activities are ignored.
                if (getActivity() == (Activity) args[1]) {
                    c_2.a(((Activity) args[1]))
                            .a(Uri.fromFile(new File((String) args[0]))).a(((ImageView) args[2]));
                }
            } else if (event.equals(LocalVideoHandler.ACTION_RESULT_EMPTY)) {
                // Unlike the find result, this replaces the list contents with the latest result.
                videos.clear();
                videos.addAll((List<VideoItem>) args[0]);
                if (videos.isEmpty()) {
                    rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.VISIBLE);
                    ((TextView) (rootView.findViewById(R.id.empty_file_hint_view))).setText(R.string.media_novideo);
                    ((ImageView) (rootView.findViewById(R.id.empty_file_hint_icon)))
                            .setImageResource(R.drawable.video_list_empty);
                } else {
                    // Adapters are built on the first non-empty result; later results only hand
                    // the new items to both.
                    if (listAdapter == null) {
                        previewAdapter = new VideoChartAdapter(getActivity(), videos, columnCount, dividerHeight);
                        listAdapter = new VideoListAdapter(getActivity(), videos);
                        setMode(mode);
                    } else {
                        listAdapter.setItems(videos);
                        previewAdapter.setItems(videos);
                    }
                    // Hides an empty-state view left by an earlier empty result.
                    rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

}
