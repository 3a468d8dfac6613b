/*
 * Remote-control screen for one media item. The item is served from a local MediaServer and played
 * elsewhere through AvPlaybackController events. onCreate reads the item from the intent and
 * subscribes to the playback topics. It then either resumes the cached server session, when its
 * path matches the item's title, or restarts the server and dispatches a transmission request.
 * Replies arrive through onEvent and drive the play/pause icon, the status text and the seek bar.
 * State that must outlive the screen is kept in the cached server and in static
 * AvPlaybackController fields, and the exit paths in this class end in the overridden finish.
 */
package com.renvivex.swstclient.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.listener.EventListener;
import com.renvivex.log.util.Logger;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.callback2.OnFinishListener;
import com.renvivex.swstclient.event.AvPlaybackController;
import com.renvivex.swstclient.event.ClassRegistrationController;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;
import com.renvivex.swstclient.event.HeartbeatHandler;
import com.renvivex.swstclient.model.MediaItem;
import com.renvivex.swstclient.model.ObjectCache;
import com.renvivex.swstclient.model.VideoItem;
import com.renvivex.swstclient.prompt.PromptListener;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.server.CacheManager;
import com.renvivex.swstclient.server.MediaServer;
import com.renvivex.swstclient.util.AddressUtils;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.SystemInfoUtils;
import com.renvivex.swstclient.util.TimeFormatUtils;

import java.io.IOException;

public class AVActivity extends ScreenGrabActivity implements View.OnClickListener, PromptListener, OnFinishListener {
    private static final String TAG = "AVActivity";
    /**
     * Cache key for the shared MediaServer; onCreate, start and stop use the same string as a
     * literal rather than this constant.
     */
    public static final String SERVER_KEY = "AVActivity/server";
    /**
     * These values serve two purposes. As control-icon tags, 1 means the play icon is shown and a
     * tap resumes, and 0 means the stop icon is shown and a tap pauses. As
     * AvPlaybackController.lastPosition, 2 marks the paused UI and 1 is a value that restoreState
     * consumes on the next open.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PAUSED = STATE_IDLE + 1;
    private static final int STATE_STOPPING = STATE_IDLE + 2;
    private static final int INVALID_STATE = STATE_IDLE - 1;
    private static final String ZERO_TIME = "00:00:00";
    private static final String EXTRA_AV_INFO = "key_av_info";
    /**
     * Result used when leaving by back while the media is ready, which keeps the server session;
     * closeAndFinish sets 0 instead.
     */
    public static final int RESULT_FINISHED = STATE_IDLE + 1;
    private TextView titleView;
    private ImageView backButton;
    private ImageView stateImageView;
    private TextView stateTextView;
    private TextView nameTextView;
    private TextView exitTextView;
    private ImageView controlImageView;
    private ImageView volumeDownView;
    private ImageView volumeUpView;
    private SeekBar seekBar;
    private TextView positionTextView;
    private TextView durationTextView;
    private MediaItem mediaInfo;
    private MediaServer mediaSession;
    /**
     * Stays false from dispatching a new transmission until its success reply; handleBack uses it
     * to choose between exitWithResult and a full reset.
     */
    private boolean mediaReady;
    private Dialog loadingDialog;
    /**
     * Last progress reported by the seek bar listener, read when a drag ends.
     */
    private int seekPosition;
    private int currentProgress;
    /**
     * Set once a drag's seek is dispatched and cleared by the ACTION_AV_PROGRESS_CHANGE reply,
     * whether it succeeds or fails.
     */
    private boolean seeking;
    /**
     * Singleton prompt manager; this activity becomes its listener in onCreate, so onCancel and
     * onConfirm come from its prompts, and finish releases it.
     */
    private PromptManager connectionManager = PromptManager.getInstance();
    /**
     * Registered for the playback topics in onCreate and set to null in finish.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event, Object... objects) {
            AVActivity.this.onEvent(event, objects);
        }
    };

    private void onEvent(Event event, Object... args) {
        // Any transmission reply dismisses open prompts. Its first argument is a status string,
        // and on failure the second is an error code.
        if (event.equals(AvPlaybackController.ACTION_AV_TRANSMISSION)) {
            this.connectionManager.dismissAll(this);
            if ("failed".equals(args[STATE_IDLE])) {
                handleError(((Integer) args[1]).intValue());
            } else if ("success".equals(args[STATE_IDLE])) {
                this.mediaReady = true;
                showPlaying();
                // Static flag that outlives this screen, set only once the transmission has
                // succeeded.
                AvPlaybackController.avActive = true;
            }
        } else if (event.equals(AvPlaybackController.ACTION_AV_PLAY)) {
            // resumeMedia switches to the playing state before dispatching, so a failed reply
            // switches the UI back to paused.
            if ("failed".equals(args[STATE_IDLE])) {
                showPausedUI();
            } else if ("success".equals(args[STATE_IDLE])) {
                recordRunningStart();
            }
        } else if (event.equals(AvPlaybackController.ACTION_RECEIVE)) {
            onPlayStateChanged(((Byte) args[STATE_IDLE]).byteValue());
        } else if (event.equals(AvPlaybackController.ACTION_GET_PLAY_TIME)) {
            // Position updates are ignored between the end of a drag and the seek's reply.
            // Otherwise a stale position would pull the thumb back.
            onRotationChanged(((Integer) args[STATE_IDLE]).intValue());
        } else if (event.equals(AvPlaybackController.ACTION_AV_PROGRESS_CHANGE)) {
            // Both outcomes clear seeking, so position updates resume after a failed seek too.
            if ("success".equals(args[STATE_IDLE])) {
                this.seeking = false;
            } else {
                this.seeking = false;
                handleError(((Integer) args[1]).intValue());
            }
        } else if (event.equals(AvPlaybackController.ACTION_AV_FAILED)) {
            showError((String) args[STATE_IDLE]);
        } else if (event.equals(AvPlaybackController.ACTION_AV_FINISH_EXIT)) {
            // Passes true, so resetGrabState closes without dispatching ACTION_AV_EXIT back.
            resetGrabState(true);
        }
    }

    /**
     * Shows no dialog itself: it reports a failure click and ends the running-time timed event.
     * Both error dialogs call it first.
     */
    private void showOccupyDialog() {
        EventReporter.trackClick("client_media_failure");
        EventReporter.endTimedEvent("client_media_running_time");
    }

    private void recordRunningStart() {
        // Stores the time of a play success only when nothing is cached under this key, so later
        // successes keep the first start time.
        if (ObjectCache.getInstance().getStrong("client_media_running_time") == null) {
            ObjectCache.getInstance().putStrong("client_media_running_time",
                    Long.valueOf(SystemClock.elapsedRealtime()));
        }
    }

    /**
     * Applies a reported position to the seek bar and keeps it in
     * AvPlaybackController.lastDuration, which showPausedState restores when the screen reopens
     * for the same item.
     */
    private void onRotationChanged(int progress) {
        if (!this.seeking) {
            this.currentProgress = progress;
            this.seekBar.setProgress(this.currentProgress);
            AvPlaybackController.lastDuration = this.currentProgress;
        }
    }

    /**
     * Maps a reply's error code to an action. -100 shows the play-error dialog, -101 shows the
     * dialog built in onCreate, and -102 asks the prompt manager for its secondary prompt. Any
     * other code does nothing here.
     */
    private void handleError(int code) {
        if (-100 == code) {
            showPlayError();
        } else if (-101 == code) {
            this.loadingDialog.show();
        } else if (-102 == code) {
            this.connectionManager.showSecondary(this, false);
        }
    }

    /**
     * Handles the state byte from ACTION_RECEIVE; unmatched values change nothing. The last case
     * also fills the seek bar and leaves lastPosition at 1, which restoreState picks up on the
     * next open.
     */
    private void onPlayStateChanged(byte state) {
        switch (state) {
            case (byte)0x70:
                showPlayingState();
                break;
            case (byte)0x6f:
                showPausedUI();
                break;
            case (byte)0x6e:
                showPlayError();
                break;
            case (byte)0x6d:
                showPausedUI();
                this.seekBar.setProgress(this.seekBar.getMax());
                AvPlaybackController.lastPosition = STATE_PAUSED;
            default:
                break;
        }
    }

    private void showPlayError() {
        showOccupyDialog();
        // The dialog's action is slideUp, which resets and closes this screen.
        DialogUtils.showPositiveDialog(this, getString(R.string.media_play_error),
                getString(R.string.settings_confirm), slideUp());
    }

    private void showError(String message) {
        showOccupyDialog();
        DialogUtils.showTextDialog(this, message, slideUp());
    }

    /**
     * Opens the screen only when the cached server is already running or showLockModeHint returns
     * false.
     * Otherwise nothing is posted. The result returns to the caller with requestCode.
     */
    public static void start(Activity activity, MediaItem mediaItem, int requestCode) {
        if (CacheManager.getInstance().isServerRunning("AVActivity/server")
                || !SystemInfoUtils.showLockModeHint(activity)) {
            EventReporter.trackFirstUseFunction("media");
            // Registers the controller class before the item is saved; closeAndFinish later posts
            // ACTION_REMOVE with the same class.
            EventBus.getInstance().post(new Event(ClassRegistrationController.ACTION_PUT), AvPlaybackController.class);
            EventBus.getInstance().post(new Event(AvPlaybackController.ACTION_SAVE_AVINFO), mediaItem);
            Intent intent = new Intent(activity, AVActivity.class);
            // Same key as EXTRA_AV_INFO; onCreate finishes at once if this extra is missing.
            intent.putExtra("key_av_info", mediaItem);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Ends playback from outside this screen. It posts the function-change, exit and window-count
     * events and removes the cached server entry.
     */
    public static void stop() {
        EventBus.getInstance().post(new Event(AvPlaybackController.ACTION_AV_CHANGE_FUNCTION));
        EventBus.getInstance().post(new Event(AvPlaybackController.ACTION_AV_EXIT));
        EventBus.getInstance().post(new Event(ConnectBroadcastHandler.ACTION_REDUCE_WINDOW_NUM));
        CacheManager.getInstance().removeServer("AVActivity/server");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Taken from CacheManager, so a server started on an earlier visit is found again here;
        // initOperation compares its path with the item's title.
        this.mediaSession = CacheManager.getInstance().getOrCreateServer("AVActivity/server");
        this.mediaInfo = getIntent().getParcelableExtra("key_av_info");
        if (this.mediaInfo == null) {
            Logger.error("AVActivity", "onCreate failed: mMediaInfo is null");
            // The overridden finish still runs its full teardown on this path.
            finish();
        } else {
            bindTopViews();
            bindControlViews();
            this.loadingDialog = DialogUtils.createMaxDeviceDialog(this, this);
            // Topics are subscribed before ACTION_AV_DURATION and initOperation dispatch their
            // requests, so the replies reach onEvent.
            subscribeTopics(eventListener, AvPlaybackController.ACTION_AV_TRANSMISSION,
                    AvPlaybackController.ACTION_AV_PLAY,
                    AvPlaybackController.ACTION_RECEIVE,
                    AvPlaybackController.ACTION_AV_STOP,
                    AvPlaybackController.ACTION_GET_PLAY_TIME,
                    AvPlaybackController.ACTION_AV_PROGRESS_CHANGE,
                    AvPlaybackController.ACTION_AV_FAILED,
                    AvPlaybackController.ACTION_AV_FINISH_EXIT);
            // Sends the item's getId value, the same value bindSeekBar uses as the seek bar
            // maximum.
            dispatchEvent(new Event(AvPlaybackController.ACTION_AV_DURATION), Integer.valueOf((int) this.mediaInfo.getId()));
            initOperation();
            this.connectionManager.setListener(this);
        }
    }

    @Override
    @NonNull
    protected ImageButton getGrabButton() {
        return (ImageButton) findViewById(R.id.grab_screen_button);
    }

    @Override
    protected int onPanelHidden() {
        return 4;
    }

    private void setResultCode(int code) {
        setResult(code);
    }

    private void bindTopViews() {
        this.backButton = ((ImageView) findViewById(R.id.back_imageView));
        this.titleView = ((TextView) findViewById(R.id.title_textView));
        this.titleView.setText(getString(this.mediaInfo.getTitleResId()));
        this.backButton.setOnClickListener(this);
    }

    private void bindControlViews() {
        this.stateImageView = ((ImageView) findViewById(R.id.video_state_imageView));
        this.stateTextView = ((TextView) findViewById(R.id.video_state_textView));
        this.nameTextView = ((TextView) findViewById(R.id.video_name_textView));
        this.exitTextView = ((TextView) findViewById(R.id.media_exit_textView));
        this.controlImageView = ((ImageView) findViewById(R.id.video_control_imageView));
        this.volumeDownView = ((ImageView) findViewById(R.id.video_volumeDecrease_imageView));
        this.volumeUpView = ((ImageView) findViewById(R.id.video_volumeIncrease_imageView));
        this.stateImageView.setImageResource(this.mediaInfo.getIconResId());
        this.nameTextView.setText(this.mediaInfo.getName());
        // Shows the paused text at once when the last session left the paused UI, marked by
        // lastPosition 2.
        if (STATE_STOPPING == AvPlaybackController.lastPosition) {
            this.stateTextView.setText(getString(R.string.media_pause));
        }
        this.exitTextView.setText(getString(R.string.media_stopplay));
        this.controlImageView.setOnClickListener(this);
        this.volumeDownView.setOnClickListener(this);
        this.volumeUpView.setOnClickListener(this);
        this.exitTextView.setOnClickListener(this);
        bindSeekBar();
    }

    /**
     * Disables every control while the transmission reply is pending; showPlaying re-enables them
     * on success.
     */
    private void showTransmitting() {
        this.stateTextView.setText(getString(R.string.transmiting));
        this.seekBar.setEnabled(false);
        this.controlImageView.setEnabled(false);
        this.volumeDownView.setEnabled(false);
        this.volumeUpView.setEnabled(false);
    }

    private void showPlaying() {
        if (STATE_STOPPING == AvPlaybackController.lastPosition) {
            this.stateTextView.setText(getString(R.string.media_pause));
        } else {
            this.stateTextView.setText(getString(R.string.media_playing));
        }
        this.seekBar.setEnabled(true);
        this.controlImageView.setEnabled(true);
        this.volumeDownView.setEnabled(true);
        this.volumeUpView.setEnabled(true);
    }

    private void bindSeekBar() {
        this.seekBar = ((SeekBar) findViewById(R.id.seekBar));
        this.positionTextView = ((TextView) findViewById(R.id.seekBar_currentPosition_textView));
        this.durationTextView = ((TextView) findViewById(R.id.seekBar_duration_textView));
        this.seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        this.positionTextView.setText(ZERO_TIME);
        this.seekBar.setEnabled(true);
        // getId is treated as the total length. It formats the duration label and, cast to int,
        // becomes the maximum, with progress starting at 0.
        this.durationTextView.setText(TimeFormatUtils.formatDuration(this.mediaInfo.getId(), "time_long_type"));
        this.seekBar.setMax((int) this.mediaInfo.getId());
        this.seekBar.setProgress(STATE_IDLE);
    }

    private void initOperation() {
        // When the cached server has no path, the connection prompt is shown and setup continues
        // underneath it.
        checkConnection();
        // A path equal to the item's title means the cached server already serves this item, so
        // its state is restored without a new transmission.
        if ((this.mediaSession.getPath() != null) && (this.mediaSession.getPath().equals(this.mediaInfo.getTitle()))) {
            restoreState();
            this.mediaReady = true;
        } else {
            // Other media is cleared before this item is added and the server is started.
            stopPrevious();
            this.mediaSession.addMedia(this.mediaInfo, this.mediaInfo.getMediaType());
            if (!prepareSession()) {
                return;
            }
            showStoppedState();
            String str = AddressUtils.intToIp(SystemInfoUtils.getIpAddress2()) + ":" + this.mediaSession.getPort() + this.mediaInfo.getTitle();
            Logger.debug("AVActivity", "initOperation media setup url: " + str);
            // The transmission carries the server port, the title with its first character
            // dropped, and the media type. The logged URL appends the full title directly after
            // the port.
            dispatchEvent(new Event(AvPlaybackController.ACTION_AV_TRANSMISSION), this.mediaSession.getPort(), this.mediaInfo.getTitle().substring(STATE_PAUSED), this.mediaInfo.getMediaType());
            this.mediaReady = false;
        }
        logMediaEvent("client_media_video_mirror", "client_media_audio_mirror");
        if (this.mediaReady) {
            showPlaying();
        } else {
            showTransmitting();
        }
    }

    private void checkConnection() {
        if (this.mediaSession.getPath() == null) {
            this.connectionManager.show(this, false);
        }
    }

    /**
     * Trace with lastPosition 1: it is set to 0, then showPausedUI sets it to 2 and the bar is
     * filled. The second check then sees 2, so showPausedState moves the bar back to lastDuration.
     * With 0 the stopped state is shown; with 2 the paused one.
     */
    private void restoreState() {
        if (STATE_PAUSED == AvPlaybackController.lastPosition) {
            AvPlaybackController.lastPosition = STATE_IDLE;
            showPausedUI();
            this.seekBar.setProgress(this.seekBar.getMax());
        }
        if (STATE_STOPPING == AvPlaybackController.lastPosition) {
            showPausedState();
        } else {
            showStoppedState();
        }
    }

    private void showPausedState() {
        this.controlImageView.setTag(Integer.valueOf(STATE_PAUSED));
        this.controlImageView.setImageResource(R.drawable.icon_video_play);
        this.seekBar.setProgress(AvPlaybackController.lastDuration);
        this.stateTextView.setText(getString(R.string.media_pause));
    }

    private void showStoppedState() {
        this.controlImageView.setTag(Integer.valueOf(STATE_IDLE));
        this.controlImageView.setImageResource(R.drawable.icon_video_stop);
        AvPlaybackController.lastPosition = STATE_IDLE;
        this.stateTextView.setText(getString(R.string.media_playing));
    }

    private void stopPrevious() {
        if (this.mediaSession.hasMedia()) {
            // Session types 1 and 2 dispatch ACTION_AV_CHANGE_URL before the clear; other types
            // are only cleared.
            if ((STATE_PAUSED == this.mediaSession.getType()) || (2 == this.mediaSession.getType())) {
                dispatchEvent(new Event(AvPlaybackController.ACTION_AV_CHANGE_URL));
            }
            this.mediaSession.clear();
        }
    }

    /**
     * A failed start is printed, reported as a play error and answered false. No transmission is
     * dispatched then.
     */
    private boolean prepareSession() {
        try {
            this.mediaSession.start();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            this.connectionManager.dismissAll(this);
            showPlayError();
            return false;
        }
    }

    @Override
    public void onCancel() {
        // Passing false makes the reset also dispatch ACTION_AV_EXIT before closing.
        resetGrabState(false);
        logMediaEvent("client_media_video_cancel_request", "client_media_audio_cancel_request");
    }

    @Override
    public void onConfirm() {
        // Confirm closes the screen without dispatching ACTION_AV_EXIT.
        resetGrabState(true);
    }

    private void resumeMedia() {
        // The UI switches before the request goes out; a failed ACTION_AV_PLAY reply reverts it to
        // paused.
        showPlayingState();
        dispatchEvent(new Event(AvPlaybackController.ACTION_AV_PLAY));
    }

    private void showPlayingState() {
        AvPlaybackController.lastPosition = STATE_IDLE;
        this.controlImageView.setTag(Integer.valueOf(STATE_IDLE));
        this.controlImageView.setImageResource(R.drawable.icon_video_stop);
        this.stateTextView.setText(getString(R.string.media_playing));
    }

    private void pauseMedia() {
        showPausedUI();
        dispatchEvent(new Event(AvPlaybackController.ACTION_AV_STOP));
    }

    private void showPausedUI() {
        AvPlaybackController.lastPosition = STATE_STOPPING;
        this.controlImageView.setTag(Integer.valueOf(STATE_PAUSED));
        this.controlImageView.setImageResource(R.drawable.icon_video_play);
        this.stateTextView.setText(getString(R.string.media_pause));
    }

    private void volumeDown() {
        // volumeDown sends -1 and volumeUp sends 1 with the same ACTION_AV_CHANGE_VOLUME event.
        dispatchEvent(new Event(AvPlaybackController.ACTION_AV_CHANGE_VOLUME), Integer.valueOf(INVALID_STATE));
        logMediaEvent("client_media_video_voldn", "client_media_audio_voldn");
    }

    private void volumeUp() {
        dispatchEvent(new Event(AvPlaybackController.ACTION_AV_CHANGE_VOLUME), Integer.valueOf(STATE_PAUSED));
        logMediaEvent("client_media_video_volup", "client_media_audio_volup");
    }

    private void exitWithResult() {
        // Leaves without clearing the server session, so reopening with the same title takes the
        // restore path in initOperation.
        dispatchEvent(new Event(AvPlaybackController.ACTION_AV_PLAYING));
        setResultCode(RESULT_FINISHED);
        finish();
    }

    private void handleBack() {
        if (this.mediaReady) {
            exitWithResult();
        } else {
            resetGrabState(false);
        }
        logMediaEvent("client_media_video_back", "client_media_audio_back");
    }

    private void closeAndFinish() {
        // Clears the shared server, sets result 0 and unregisters the controller class that start
        // registered.
        this.mediaSession.clear();
        setResultCode(STATE_IDLE);
        dispatchEvent(new Event(ClassRegistrationController.ACTION_REMOVE), AvPlaybackController.class);
        finish();
    }

    private void releaseAll() {
        this.connectionManager.release();
        dispatchEvent(new Event(HeartbeatHandler.ACTION_LOCK_HEARTBEAT), false);
    }

    @Override
    protected void resetGrabState(boolean notifyExit) {
        // true skips ACTION_AV_EXIT; the window-count event and closeAndFinish run in both cases.
        if (!notifyExit) {
            dispatchEvent(new Event(AvPlaybackController.ACTION_AV_EXIT));
        }
        dispatchEvent(new Event(ConnectBroadcastHandler.ACTION_REDUCE_WINDOW_NUM));
        closeAndFinish();
    }

    @Override
    public void onFinish() {
        closeAndFinish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_imageView:
                handleBack();
                break;
            case R.id.media_exit_textView:
                resetGrabState(false);
                logMediaEvent("client_media_video_stop", "client_media_audio_stop");
                break;
            case R.id.video_control_imageView:
                togglePlayPause();
                break;
            case R.id.video_volumeDecrease_imageView:
                volumeDown();
                break;
            case R.id.video_volumeIncrease_imageView:
                volumeUp();
                break;
            default:
                break;
        }
    }

    private void togglePlayPause() {
        // The tag is always written by the state helpers. 1 means the play icon is shown, so a tap
        // resumes; any other value pauses.
        if (((Integer) this.controlImageView.getTag()).intValue() == STATE_PAUSED) {
            resumeMedia();
            logMediaEvent("client_media_video_play", "client_media_audio_play");
        } else {
            pauseMedia();
            logMediaEvent("client_media_video_pause", "client_media_audio_pause");
        }
    }

    private void logMediaEvent(String videoEvent, String audioEvent) {
        // Only a VideoItem counts as video; every other MediaItem is reported under the audio
        // event name.
        if (this.mediaInfo instanceof VideoItem) {
            EventReporter.trackClick(videoEvent);
        } else {
            EventReporter.trackClick(audioEvent);
        }
    }

    @Override
    protected void setupContainer() {
    }

    @Override
    protected View getTopBarView() {
        return findViewById(R.id.top_bar);
    }

    @Override
    protected boolean slideDown() {
        return false;
    }

    @Override
    protected Runnable slideUp() {
        // Used as the action of both error dialogs; it dispatches ACTION_AV_EXIT and closes the
        // screen.
        return new Runnable() {
            @Override
            public void run() {
                resetGrabState(false);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys and back are consumed here, so super.onKeyDown never sees them and the
        // volume keys only reach the playback controller.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                volumeUp();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volumeDown();
                return true;
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                return true;
            default:
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Teardown runs in this order: prompts are released and the heartbeat lock event is sent,
        // the listener reference is dropped, and the onCreate topics are unsubscribed.
        // setupGestureDetector runs last, before the platform finish.
        releaseAll();
        this.eventListener = null;
        unsubscribeTopics(AvPlaybackController.ACTION_AV_TRANSMISSION,
                AvPlaybackController.ACTION_AV_PLAY,
                AvPlaybackController.ACTION_RECEIVE,
                AvPlaybackController.ACTION_AV_STOP,
                AvPlaybackController.ACTION_GET_PLAY_TIME,
                AvPlaybackController.ACTION_AV_PROGRESS_CHANGE,
                AvPlaybackController.ACTION_AV_FAILED,
                AvPlaybackController.ACTION_AV_FINISH_EXIT);
        setupGestureDetector();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Only this reference is dropped; the server object stays in CacheManager until stop
        // removes it.
        this.mediaSession = null;
        super.onDestroy();
    }

    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for user drags and programmatic updates alike, so the position label also
            // follows onRotationChanged.
            AVActivity.this.positionTextView.setText(TimeFormatUtils.formatDuration(progress, "time_long_type"));
            AVActivity.this.seekPosition = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Sends the position as a fraction of getId, so 900 of 3600 gives 0.25. seeking then
            // blocks position updates until the progress reply arrives.
            AVActivity.this.dispatchEvent(new Event(AvPlaybackController.ACTION_AV_PROGRESS_CHANGE), AVActivity.this.seekPosition * 1.0D / AVActivity.this.mediaInfo.getId());
            AVActivity.this.seeking = true;
            AVActivity.this.logMediaEvent("client_media_video_progressbar", "client_media_audio_progressbar");
        }
    }
}
