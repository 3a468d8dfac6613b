/*
 * Hosts the video and audio list screens as two fragments under one top bar, switching them with
 * the title tabs and, on the video tab only, toggling the video fragment between list and chart
 * modes. The starting tab and mode come from intent extras, and the back path hands the current
 * tab and mode back in the result intent. A tip bar shows what the MediaServer cached under
 * "AVActivity/server" is playing. Tapping it dispatches an info request, and the reply, delivered
 * to eventListener, opens AVActivity. The topics subscribed in onCreate are released in onDestroy.
 */
package com.renvivex.swstclient.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.config.event.Event;
import com.renvivex.config.listener.EventListener;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.event.AvPlaybackController;
import com.renvivex.swstclient.fragment.AudioListFragment;
import com.renvivex.swstclient.fragment.VideoListFragment;
import com.renvivex.swstclient.model.AudioItem;
import com.renvivex.swstclient.model.VideoItem;
import com.renvivex.swstclient.server.CacheManager;
import com.renvivex.swstclient.server.MediaServer;
import com.renvivex.swstclient.util.BitmapUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.FragmentUtils;

public class AVListActivity extends EventActivity implements View.OnClickListener {
    /**
     * VIDEO_TYPE and AUDIO_TYPE are compared with server.getType() and with the request code in
     * onActivityResult, and are passed to AVActivity.start.
     */
    public static final int VIDEO_TYPE = 1;
    public static final int AUDIO_TYPE = 2;
    /**
     * Values for videoPattern and the pattern button tag. Because they are 0 and 1, the back path
     * can turn one into the other with abs(tag - 1).
     */
    public static final int PATTERN_CHART = 1;
    public static final int PATTERN_LIST = 0;

    public static final String KEY_IS_VIDEO = "key_is_video";
    public static final String KEY_VIDEO_PATTERN = "key_video_pattern";

    private ImageView backImageView;
    private ImageView patternImageView;
    private TextView videoTitleView;
    private TextView audioTitleView;
    private TextView tipsLayout;
    private FragmentManager fragmentManager;
    private VideoListFragment videoFragment;
    private AudioListFragment audioFragment;
    /**
     * Only showVideoTab and showAudioTab assign it after onCreate, so it names the tab shown last
     * and is what the result intent reports.
     */
    private boolean isVideoTab;
    /**
     * Current video mode. It is read when the video fragment is first created and when the button
     * image is synced, and is changed together with videoFragment.setMode.
     */
    private int videoPattern;
    private MediaServer server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av_list);
        // Same cache key as showPlayingTip, so both read whatever server the cache holds under
        // that key.
        server = CacheManager.getInstance().getOrCreateServer("AVActivity/server");
        // Without extras the screen opens on the video tab in chart mode.
        isVideoTab = getIntent().getBooleanExtra(KEY_IS_VIDEO, true);
        videoPattern = getIntent().getIntExtra(KEY_VIDEO_PATTERN, PATTERN_CHART);
        // Views must be bound before onPanelHidden, which styles them.
        onConfirm();
        // Must be set before onPanelHidden, since both tab methods add and hide fragments through
        // it.
        fragmentManager = this.getFragmentManager();
        onPanelHidden();
        // eventListener is a field initialised at construction, so it is non-null here. The same
        // four topics are released in onDestroy.
        subscribeTopics(eventListener, AvPlaybackController.ACTION_GET_VIDEOINFO, AvPlaybackController.ACTION_GET_AUDIOINFO,
                AvPlaybackController.ACTION_RECEIVE, AvPlaybackController.ACTION_AV_FINISH_EXIT);
    }

    private void onPanelHidden() {
        if (isVideoTab ) {
            showVideoTab();
        } else {
            showAudioTab();
        }
    }

    private void onConfirm() {
        backImageView = (ImageView) findViewById(R.id.back_imageView);
        patternImageView = (ImageView) findViewById(R.id.pattern_ImageView);
        videoTitleView = (TextView) findViewById(R.id.title_video_textView);
        audioTitleView = (TextView) findViewById(R.id.title__audio_textView);
        tipsLayout = (TextView)findViewById(R.id.av_tips_layout);
        // The tag holds the pattern that the next click switches to, not the current one. It
        // starts from videoPattern, so leaving from the audio tab reports the requested pattern.
        patternImageView.setTag(PATTERN_LIST == videoPattern ? PATTERN_CHART : PATTERN_LIST);
        backImageView.setOnClickListener(this);
        videoTitleView.setOnClickListener(this);
        audioTitleView.setOnClickListener(this);
        patternImageView.setOnClickListener(this);
        tipsLayout.setOnClickListener(this);
        // A non-null path means the server has media loaded, so the tip shows its name with the
        // icon for its type. A type matching neither constant leaves the tip as the layout set it.
        if(null != server.getPath()) {
            if(VIDEO_TYPE == server.getType())
                showPlayingTip(R.string.media_video_playing,R.drawable.icon_video_tips);
            else if(AUDIO_TYPE == server.getType())
                showPlayingTip(R.string.media_audio_playing,R.drawable.icon_audio_tips);
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Chart-mode look: the list image with tag PATTERN_LIST, so the next click switches to list
     * mode.
     */
    private void onCancel() {
        patternImageView.setImageResource(R.drawable.bg_video_list);
        patternImageView.setTag(PATTERN_LIST);
    }

    /**
     * Switches the video fragment to chart mode and leaves the button ready to switch back to
     * list.
     */
    private void onFinish() {
        onCancel();
        videoFragment.setMode(PATTERN_CHART);
        videoPattern = PATTERN_CHART;
    }

    /**
     * List-mode look: the chart icon with tag PATTERN_CHART, so the next click switches back to
     * chart.
     */
    private void setupGestureDetector() {
        patternImageView.setImageResource(R.drawable.icon_video_chart);
        patternImageView.setTag(PATTERN_CHART);
    }

    /**
     * Reached when the tag read PATTERN_LIST; puts the video fragment into list mode and updates
     * videoPattern to match.
     */
    private void selectChartPattern() {
        setupGestureDetector();
        videoFragment.setMode(PATTERN_LIST);
        videoPattern = PATTERN_LIST;
    }

    /**
     * Creates the video fragment once, with the pattern known at that moment, hides the audio
     * fragment if one exists, and adds the video one to the content container. It then syncs the
     * button image and tag with videoPattern.
     */
    private void showVideoTab() {
        videoTitleView.setBackgroundResource(R.drawable.bg_video_press);
        videoTitleView.setTextColor(getResources().getColor(R.color.av_list_top_bar_selected_color));
        audioTitleView.setBackgroundResource(R.drawable.bg_audio_normal);
        audioTitleView.setTextColor(getResources().getColor(R.color.white));
        // The pattern button is shown only on this tab, so selectChartPattern and onFinish run
        // only after videoFragment has been created below.
        patternImageView.setVisibility(View.VISIBLE);
        patternImageView.setClickable(true);
        if (null == videoFragment){
            videoFragment = VideoListFragment.newInstance(videoPattern);
        }
        if (null != audioFragment){
            FragmentUtils.hideFragment(fragmentManager, audioFragment);
        }
        FragmentUtils.addFragment(R.id.activity_content, fragmentManager, videoFragment);
        isVideoTab = true;
        if (PATTERN_CHART == videoPattern){
            onCancel();
        } else if (PATTERN_LIST == videoPattern){
            setupGestureDetector();
        }
    }

    private void showAudioTab() {
        videoTitleView.setBackgroundResource(R.drawable.bg_video_normal);
        videoTitleView.setTextColor(getResources().getColor(R.color.white));
        audioTitleView.setBackgroundResource(R.drawable.bg_audio_press);
        audioTitleView.setTextColor(getResources().getColor(R.color.av_list_top_bar_selected_color));
        // Hidden and unclickable, so pattern clicks cannot reach the video fragment while the
        // audio list is in front. The tag keeps its value for the back path.
        patternImageView.setVisibility(View.GONE);
        patternImageView.setClickable(false);
        if (null == audioFragment){
            audioFragment =AudioListFragment.newInstance();
        }
        if (null != videoFragment){
            FragmentUtils.hideFragment(fragmentManager, videoFragment);
        }
        FragmentUtils.addFragment(R.id.activity_content, fragmentManager, audioFragment);
        isVideoTab = false;
    }

    private void showPlayingTip(int resId1, int resId2) {
        // Fetches the cached server again, so the name comes from the instance held under the key
        // at the time of the call.
        server = CacheManager.getInstance().getOrCreateServer("AVActivity/server");
        tipsLayout.setVisibility(View.VISIBLE);
        tipsLayout.setText(getString(resId1) + server.getName());
        Drawable drawBudleLeft = getResources().getDrawable(resId2);
        // setCompoundDrawables draws by the drawable's own bounds, so they are set to its minimum
        // size first. Without bounds the icon would not be drawn.
        drawBudleLeft.setBounds(0, 0, drawBudleLeft.getMinimumWidth(),
                drawBudleLeft.getMinimumHeight());
        tipsLayout.setCompoundDrawables(drawBudleLeft, null, null, null);
    }

    private void hideTips() {
        tipsLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 shows the tip for the type given as the request code, and 0 hides it. Any
        // other code, including RESULT_OK, leaves the tip unchanged.
        if(1 == resultCode) {
            if(VIDEO_TYPE == requestCode)
                showPlayingTip(R.string.media_video_playing,R.drawable.icon_video_tips);
            else if(AUDIO_TYPE == requestCode)
                showPlayingTip(R.string.media_audio_playing,R.drawable.icon_audio_tips);
        } else if (0 == resultCode) {
            hideTips();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_imageView:
                EventReporter.trackClick("client_media_back");
                Intent i = new Intent();
                i.putExtra(KEY_IS_VIDEO, isVideoTab);
                // abs(tag - 1) flips the tag back to the mode now shown. In list mode the tag is
                // PATTERN_CHART (1), and abs(1 - 1) = 0 = PATTERN_LIST.
                i.putExtra(KEY_VIDEO_PATTERN, Math.abs(((Integer) patternImageView.getTag() - 1)));
                setResult(RESULT_OK, i);
                finish();
                BitmapUtils.clearImageCache();
                break;
            case R.id.title_video_textView:
                showVideoTab();
                break;
            case R.id.title__audio_textView:
                showAudioTab();
                break;
            case R.id.pattern_ImageView:
                // A PATTERN_LIST tag moves the fragment to list mode. Any other tag moves it to
                // chart mode.
                if ((Integer) patternImageView.getTag() == PATTERN_LIST) {
                    selectChartPattern();
                } else {
                    onFinish();
                }
                break;
            // Tapping the tip requests the current media info. The reply event in eventListener
            // opens AVActivity.
            case R.id.av_tips_layout:
                if(VIDEO_TYPE == server.getType())
                    dispatchEvent(new Event(AvPlaybackController.ACTION_GET_VIDEOINFO));
                else if(AUDIO_TYPE == server.getType())
                    dispatchEvent(new Event(AvPlaybackController.ACTION_GET_AUDIOINFO));
            default:
                break;
        }
    }

    /**
     * Same steps as the back button: log the click, return tab and mode with RESULT_OK, finish,
     * and clear the image cache. setupContainer calls it.
     */
    private void goBack() {
        EventReporter.trackClick("client_media_back");
        Intent i = new Intent();
        i.putExtra(KEY_IS_VIDEO, isVideoTab);
        i.putExtra(KEY_VIDEO_PATTERN, Math.abs(((Integer)patternImageView.getTag() -1)));
        setResult(RESULT_OK, i);
        finish();
        BitmapUtils.clearImageCache();
    }
    @Override
    protected void onDestroy() {
        // Must list the same topics subscribed in onCreate.
        unsubscribeTopics(AvPlaybackController.ACTION_GET_VIDEOINFO, AvPlaybackController.ACTION_GET_AUDIOINFO,
                AvPlaybackController.ACTION_RECEIVE, AvPlaybackController.ACTION_AV_FINISH_EXIT);
        server = null;
        super.onDestroy();
    }

    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event, Object... args) {
            // Reply to the tip's info request: args[0] is the item to open, and a null item opens
            // nothing.
            if (event.equals(AvPlaybackController.ACTION_GET_VIDEOINFO)) {
                if (null != args[0]) {
                    AVActivity.start(AVListActivity.this, (VideoItem)args[0], VIDEO_TYPE);
                }
            } else if (event.equals(AvPlaybackController.ACTION_GET_AUDIOINFO)) {
                if (null != args[0]) {
                    AVActivity.start(AVListActivity.this, (AudioItem)args[0], AUDIO_TYPE);
                }
            }  else if (event.equals(AvPlaybackController.ACTION_RECEIVE)) {
                // For ACTION_RECEIVE, args[0] is cast to Byte, and only the value 113 hides the
                // tip.
                if (((Byte) args[0]).byteValue() == 113) {
                    hideTips();
                }
            } else if (event.equals(AvPlaybackController.ACTION_AV_FINISH_EXIT)) {
                // ACTION_AV_FINISH_EXIT hides the tip without checking arguments.
                hideTips();
            }
        }
    };

    @Override
    protected Runnable slideUp() {
        // The task handed back to EventActivity only hides the playing tip.
        return new Runnable() {
            @Override
            public void run() {
                hideTips();
            }
        };
    }

    @Override
    protected boolean slideDown() {
        return true;
    }

    @Override
    protected void setupContainer() {
        // Routed to goBack, so this path also sets the result before finishing.
        goBack();
    }

    @Override
    protected View getTopBarView() {
        return findViewById(R.id.top_bar);
    }
}
