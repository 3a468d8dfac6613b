/*
 * Mirrors a list of photos to the receiving screen one page at a time. The list comes in through
 * ObjectCache under PHOTO_LIST_KEY, and the start index comes from the intent or saved state. Each
 * page selection runs onRotationChanged, which resets neighbour zoom, shows the loading layer,
 * serves the photo through the MediaServer stored under SERVER_TAG and sends ACTION_PLAY with that
 * server's port. ImageShowHandler replies come back through eventListener to onEvent, which hides
 * the overlay, applies zoom or ends the session through resetGrabState. The fields position,
 * currentPhoto and currentItemView are shared by these paths and must change together.
 */
package com.renvivex.swstclient.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.a.a.c_2;
import com.a.a.d.b.h;
import com.a.a.d.b.o;
import com.a.a.h.a.n;
import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.listener.EventListener;
import com.renvivex.log.util.Logger;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.callback2.OnFinishListener;
import com.renvivex.swstclient.event.ClassRegistrationController;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;
import com.renvivex.swstclient.event.HeartbeatHandler;
import com.renvivex.swstclient.event.ImageShowHandler;
import com.renvivex.swstclient.model.ObjectCache;
import com.renvivex.swstclient.model.TransferRecord;
import com.renvivex.swstclient.prompt.PromptListener;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.server.CacheManager;
import com.renvivex.swstclient.server.MediaServer;
import com.renvivex.swstclient.util.BitmapUtils;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.SystemInfoUtils;
import com.renvivex.swstclient.util.ToastUtils;
import com.renvivex.swstclient.view.FixedViewPager;
import com.renvivex.swstclient.view.PhotoView;
import com.renvivex.swstclient.view.RoundProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Shows the photo list in a pager and, for each selected page, uploads that photo through a media
 * server and requests playback with ACTION_PLAY. Replies from ImageShowHandler arrive in
 * eventListener and drive the loading overlay, the zoom and the exit paths.
 */
public class PhotoActivity extends ScreenGrabActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        PromptListener, OnFinishListener {

    /**
     * The list is handed over through ObjectCache under this key rather than in the intent; only
     * the position travels as an intent extra.
     */
    public static final String PHOTO_LIST_KEY = "key_photo_list";
    private static final String PHOTO_POSITION_KEY = "key_photo_position";

    /**
     * Scale sent as the last argument of the ACTION_PLAY request in onRotationChanged.
     */
    private static final double DEFAULT_SCALE = 3.0;

    //媒体服务的Tag
    private static final String SERVER_TAG = PhotoActivity.class.getName() + "/server";

    private FixedViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Page view for the photo at position, looked up by id in showLoading; it stays null until
     * that page has been built.
     */
    private PhotoView currentItemView;
    private ArrayList<TransferRecord> photoList; //全部的图片列表
    private TransferRecord currentPhoto; //当前选中的图片
    /**
     * Index of the photo being played; set by showLoading or restored state, and read by onEvent
     * to match replies to the current photo.
     */
    private int position;

    //加载图标
    private RoundProgressBar progressBar;
    /**
     * Covers the pager while a photo uploads; onUploadSuccess hides it only when the reply matches
     * the current photo.
     */
    private View loadLayer;

    //超出范围时弹出的对话框
    private Dialog failureDialog;

    //ACTION_PLAY返回的序号，用于过滤较早请求的回复
    private int errorCode;
    /**
     * Set by resetGrabState; once true, onRotationChanged still updates the views but sends no
     * further ACTION_PLAY.
     */
    private boolean finished;

    /**
     * Server kept in CacheManager under SERVER_TAG; onDestroy nulls this reference, so
     * cancelLoading does nothing afterwards.
     */
    private MediaServer imageLoader;

    /**
     * Elapsed-realtime start of the running-time measure, set on the first upload success; 0 means
     * no measure is open. showOccupyDialog reports it and zeroes it, and finish reports any that
     * is still open.
     */
    private long startTime;
    //缓存的ImageView
    private LinkedList<PhotoView> recycledViews = new LinkedList<>();
    /**
     * Cleared by the first ACTION_PLAY, so only later page changes are tracked as photo changes.
     */
    private boolean firstLoad = true;

    /**
     * Shared prompt manager; onCreate registers this activity as its listener, and finish releases
     * it through releaseUpload.
     */
    private PromptManager dialogManager = PromptManager.getInstance();

    private com.a.a.h.f requestOptions = new com.a.a.h.f()
            .d(true)
            .b(h.b);

    /**
     * 图片加载监听，记录加载结果
     */
    private com.a.a.h.e<Drawable> loadListener = new com.a.a.h.e<Drawable>() {
        // The first callback logs the exception with the mode and returns true; the second only
        // logs readiness and returns false.
        @Override
        public boolean a(@Nullable o e, Object mode, n<Drawable> target, boolean first) {
            Logger.error(className, "load mode: " + mode + " on exception", e);
            return true;
        }

        @Override
        public boolean a(Drawable resource, Object mode, n<Drawable> target,
                         com.a.a.d.a_2 dataSource, boolean first) {
            Logger.debug(className, "load mode: " + mode + " on ready");
            return false;
        }
    };

    /**
     * Returns without launching when SystemInfoUtils.showLockModeHint returns true. The list is
     * placed in ObjectCache, and onCreate removes it, so every launch needs its own call here.
     */
    public static void start(Context context, int position, ArrayList<TransferRecord> list) {
        if (SystemInfoUtils.showLockModeHint(context)) {
            return;
        }
        EventReporter.trackFirstUseFunction("photo");
        EventReporter.trackClick("client_photo_mirror");
        Intent intent = new Intent(context, PhotoActivity.class);
        ObjectCache.getInstance().putStrong(PHOTO_LIST_KEY, list);
        intent.putExtra(PHOTO_POSITION_KEY, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BitmapUtils.clearImageCache();
        ConnectSettings.debugLog = false;
        setContentView(R.layout.activity_photo);
        // Reuses the server already stored under SERVER_TAG or creates one; finish removes it from
        // CacheManager.
        imageLoader = CacheManager.getInstance().getOrCreateServer(SERVER_TAG);

        // Ends AVActivity when its server is still registered as running, before this activity
        // registers its own handler.
        stopAvActivity();
        // Registers ImageShowHandler and subscribes eventListener to its nine reply actions;
        // finish reverses both with the same nine actions.
        dispatchEvent(new Event(ClassRegistrationController.ACTION_PUT), ImageShowHandler.class);
        subscribeTopics(eventListener, ImageShowHandler.ACTION_PLAY, ImageShowHandler.ACTION_RESPONSE_FAILURE,
                ImageShowHandler.ACTION_RESPONSE_OUT_OF_RANGE, ImageShowHandler.ACTION_SERVER_EXIT,
                ImageShowHandler.ACTION_GET_UPLOAD_SUCCESS, ImageShowHandler.ACTION_GET_UPLOAD_FAIL,
                ImageShowHandler.ACTION_GET_SERVER_SCALE, ImageShowHandler.ACTION_SERVER_DENY,
                ImageShowHandler.ACTION_RESPONSE_SUCCESS);

        // Saved state takes priority over the intent, so after recreation the viewer returns to
        // the page last selected, not the one it first opened on.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(PHOTO_POSITION_KEY, 0);
        } else {
            position = getIntent().getIntExtra(PHOTO_POSITION_KEY, 0);
        }

        // Copies the cached list and removes the entry, so each launch consumes it once. The entry
        // must have been put by start() or onSaveInstanceState(); if it is missing, the activity
        // finishes.
        ArrayList cachedList = (ArrayList) ObjectCache.getInstance().getStrong(PHOTO_LIST_KEY);
        if (cachedList == null) {
            finish();
            return;
        }
        photoList = new ArrayList<>(cachedList);
        ObjectCache.getInstance().removeStrong(PHOTO_LIST_KEY);
        // position must be a valid index into the cached list, otherwise get throws.
        currentPhoto = photoList.get(position);
        SystemInfoUtils.setFullScreen(this);

        // Views are bound before setupViewPager because building the first page can call
        // onRotationChanged, which uses progressBar and loadLayer.
        bindViews();
        setupViewPager();
        // Dialog shown when the receiver answers ACTION_RESPONSE_OUT_OF_RANGE.
        failureDialog = DialogUtils.createMaxDeviceDialog(this, this);

        // Shows the prompt and registers this activity for its onConfirm and onCancel callbacks.
        dialogManager.show(this, false);
        dialogManager.setListener(this);
    }

    /**
     * onCreate removed the list from ObjectCache, so it is put back here for the recreated
     * activity to find under the same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PHOTO_POSITION_KEY, position);
        ObjectCache.getInstance().putStrong(PHOTO_LIST_KEY, photoList);
    }

    private void stopAvActivity() {
        if (CacheManager.getInstance().isServerRunning("AVActivity/server")) {
            AVActivity.stop();
        }
    }


    /**
     * Drops events that are null or have no action, then hands the rest to the activity's own
     * onEvent.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event, Object... objects) {
            if (event == null || event.getAction() == null) return;
            PhotoActivity.this.onEvent(event, objects);
        }
    };

    /**
     * errorCode holds the request number from the latest ACTION_PLAY. A failure tagged with a
     * lower number belongs to an older request and matches no branch. For example, after
     * ACTION_PLAY returns 5, a failure tagged 4 is ignored and one tagged 5 is handled.
     */
    private void onEvent(Event event, Object... objects) {
        if (event.equals(ImageShowHandler.ACTION_PLAY)) {
            errorCode = (Integer) objects[0];
        } else if (event.equals(ImageShowHandler.ACTION_RESPONSE_FAILURE)
                && errorCode <= (Integer) objects[0]) {
            dialogManager.dismissAll(this);
            ToastUtils.showToast(this, (String) objects[1]);
            if (currentItemView != null) {
                // Returns the current page to the same (0.5, 0.5, 1) zoom that preloadNeighbors
                // applies to adjacent pages.
                currentItemView.setZoom(0.5, 0.5, 1);
            }
            showOccupyDialog();
        } else if (event.equals(ImageShowHandler.ACTION_RESPONSE_OUT_OF_RANGE)) {
            dialogManager.dismissAll(this);
            // Like a failure, an out-of-range reply also closes the running-time measure through
            // showOccupyDialog.
            failureDialog.show();
            showOccupyDialog();
        } else if (event.equals(ImageShowHandler.ACTION_SERVER_EXIT)) {
            dialogManager.dismissAll(this);
            // Exit code 2 shows a message dialog and resets from its callback; any other code
            // resets at once. Both paths pass true, so no ACTION_EXIT is sent back.
            if ((Integer) objects[0] == 2) {
                DialogUtils.showMessageDialog(this, R.string.race_screen, new Runnable() {
                    @Override
                    public void run() {
                        resetGrabState(true);
                    }
                });
            } else {
                resetGrabState(true);
            }
        } else if (event.equals(ImageShowHandler.ACTION_GET_SERVER_SCALE)) {
            if (currentItemView != null) {
                // Applies the three values carried by the reply to the current page's zoom.
                currentItemView.setZoom((Double) objects[0], (Double) objects[1], (Double) objects[2]);
            }
        } else if (event.equals(ImageShowHandler.ACTION_GET_UPLOAD_SUCCESS)) {
            // Only the first success opens the measure; later uploads keep the earlier start time.
            if (startTime == 0) {
                startTime = SystemClock.elapsedRealtime();
            }
            // onUploadSuccess acts only when the id matches the current photo, but the zoom reset
            // below runs for every success.
            onUploadSuccess((String) objects[0]);
            if (currentItemView != null) {
                currentItemView.setZoom(0.5, 0.5, 1);
            }
        } else if (event.equals(ImageShowHandler.ACTION_GET_UPLOAD_FAIL)
                && photoList.get(position).getUrl().substring(1).equals(objects[0])
                && errorCode <= (Integer) objects[2]) {
            // Counts only when the id is the current photo's key and the request number is not
            // older than errorCode; the whole session then ends.
            Logger.error(className, "upload fail: " + objects[0] + ", " + objects[1]);
            showTransmitFailed();
        } else if (event.equals(ImageShowHandler.ACTION_SERVER_DENY)) {
            dialogManager.dismissAll(this);
            // Replaces any open prompts with the secondary prompt.
            dialogManager.showSecondary(this, false);
        } else if (event.equals(ImageShowHandler.ACTION_RESPONSE_SUCCESS)) {
            dialogManager.dismissAll(this);
        }
    }

    /**
     * Records a failure click. When a measure is open, it reports the duration and sets startTime
     * back to 0, so finish does not report it a second time.
     */
    private void showOccupyDialog() {
        EventReporter.trackClick("client_photo_failure");
        if (startTime != 0) {
            EventReporter.trackDuration("client_photo_running_time", startTime);
            startTime = 0;
        }
    }

    /**
     * Hides the overlay, clears the server through cancelLoading and re-enables touch only for the
     * photo now selected; a late success for a page already left changes nothing.
     */
    private void onUploadSuccess(String md5) {
        Logger.debug(className, "upload success: " + md5);
        if (isCurrentPhoto(md5)) {
            progressBar.setVisibility(View.GONE);
            loadLayer.setVisibility(View.GONE);
            cancelLoading();

            if (currentItemView != null) {
                currentItemView.setTouchable(true);
            }
        }
    }

    /**
     * Compares a reply id with the current photo's URL minus its first character, the same key
     * ACTION_PLAY sends. A null id, a null list or an empty list all give false.
     */
    private boolean isCurrentPhoto(String md5) {
        return md5 != null && photoList != null && !(photoList.size() == 0)
                && photoList.get(position).getUrl().substring(1).equals(md5);
    }

    private void setupViewPager() {
        viewPager = (FixedViewPager) findViewById(R.id.photo_viewPager);
        viewPager.setOnPageChangeListener(this);
        pagerAdapter = new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is detached and recycled, then kept as the only spare: the list is
                // emptied first, so at most one view waits for reuse.
                PhotoView photoView = (PhotoView) object;
                c_2.a(PhotoActivity.this).a(photoView);
                container.removeView(photoView);
                photoView.recycle(PhotoActivity.this);
                if (!recycledViews.isEmpty()) {
                    recycledViews.clear();
                }
                recycledViews.addLast(photoView);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView newPhotoView;
                if (!recycledViews.isEmpty()) {
                    newPhotoView = recycledViews.removeFirst();
                } else {
                    newPhotoView = new PhotoView(PhotoActivity.this);
                }
                final int id = position;
                // Each page's id is its position, which lets showLoading and preloadNeighbors find
                // a page with findViewById.
                newPhotoView.setId(id);
                c_2.a(PhotoActivity.this).a(photoList.get(position).getUrl())
                        .a(loadListener)
                        .a(requestOptions)
                        .a(newPhotoView);
                container.addView(newPhotoView);
                // Only the first view built at the start position is handled here. At index 0,
                // setCurrentItem does not change the page, so this call starts the first load. At
                // any other index the page selection starts the load, and this only records the
                // view and blocks touch until the upload succeeds.
                if (currentItemView == null && PhotoActivity.this.position == id) {
                    if (id == 0) {
                        onRotationChanged(id);
                    } else {
                        currentItemView = newPhotoView;
                        newPhotoView.setTouchable(false);
                    }
                }
                return newPhotoView;
            }

            @Override
            public int getCount() {
                return photoList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
    }


    private void bindViews() {
        ImageView backImageView = (ImageView) findViewById(R.id.photo_back_imageView);
        loadLayer = findViewById(R.id.photo_load_layer);
        progressBar = (RoundProgressBar) findViewById(R.id.photo_load_progressBar);
        backImageView.setOnClickListener(this);
    }

    /**
     * Releases the prompt manager and posts ACTION_LOCK_HEARTBEAT with false; finish calls this
     * first.
     */
    private void releaseUpload() {
        dialogManager.release();
        EventBus.getInstance().post(new Event(HeartbeatHandler.ACTION_LOCK_HEARTBEAT), false);
    }

    /**
     * Ends the session: marks it finished, asks for one fewer window and, when resetSessionId is
     * false, also sends ACTION_EXIT. The back button, setupContainer, onConfirm and transfer
     * failure pass false; server exit and onCancel pass true.
     */
    @Override
    protected void resetGrabState(boolean resetSessionId) {
        super.resetGrabState(resetSessionId);
        finished = true;
        dispatchEvent(new Event(ConnectBroadcastHandler.ACTION_REDUCE_WINDOW_NUM));
        if (!resetSessionId) {
            dispatchEvent(new Event(ImageShowHandler.ACTION_EXIT));
        }
        cancelLoading();
        finish();
    }


    /**
     * Order matters. showLoading() updates position and currentItemView, and loadImage() sets
     * currentPhoto, which the ACTION_PLAY below reads. The reply goes to eventListener and
     * updates errorCode.
     */
    private void onRotationChanged(int position) {

        //将相邻的图片设定大小
        preloadNeighbors(position);

        //显示加载动画
        showLoading(position);

        //加载图片
        loadImage(position);

        // After resetGrabState no new play request goes out. The request carries the server port,
        // the current photo key, 0 and DEFAULT_SCALE, and its reply goes straight to
        // eventListener.
        if (!finished) {
            //请求播放当前图片
            dispatchEventTo(new Event(ImageShowHandler.ACTION_PLAY), eventListener, imageLoader
                    .getPort(), currentPhoto.getUrl().substring(1), 0, DEFAULT_SCALE);
            if (firstLoad) {
                firstLoad = false;
            } else {
                EventReporter.trackClick("client_photo_mirror_change_photo");
            }
        }
    }

    /**
     * 重置相邻视图的缩放
     */
    private void preloadNeighbors(int position) {
        // The bounds checks keep both lookups inside the list, and a neighbour that is not built
        // yet returns null and is skipped. At position 0 only page 1 is reset; at the last
        // position only the page before it.
        if (position > 0) {
            PhotoView prevPhotoView = (PhotoView) viewPager.findViewById(position - 1);
            if (prevPhotoView != null) {
                prevPhotoView.setZoom(0.5, 0.5, 1);
            }
        }
        if (position < photoList.size() - 1) {
            PhotoView nextPhotoView = (PhotoView) viewPager.findViewById(position + 1);
            if (nextPhotoView != null) {
                nextPhotoView.setZoom(0.5, 0.5, 1);
            }
        }
    }

    /**
     * Resets the bar to 0 and shows the overlay before the upload starts; currentItemView becomes
     * the page built for position, or null if it is not built yet.
     */
    private void showLoading(int position) {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        loadLayer.setVisibility(View.VISIBLE);

        currentItemView = (PhotoView) viewPager.findViewById(position);
        this.position = position;

        if (currentItemView != null) {
            currentItemView.setTouchable(false);
        }

    }

    /**
     * 终止上一次的加载并且加载指定位置的图片
     *
     * @param position 图片加载的索引
     */
    private void loadImage(int position) {
        cancelLoading();
        currentPhoto = photoList.get(position);

        //添加图片至服务器并开始传送
        imageLoader.addMedia(currentPhoto, 3);
        // A new progress listener is set on every load, and each value is posted with
        // runOnUiThread because it updates a view.
        imageLoader.setProgressListener(new MediaServer.ProgressListener() {
            @Override
            public void onProgress(final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                    }
                });
            }
        });
        try {
            // If the server cannot start, showTransmitFailed ends the session and finishes the
            // activity.
            imageLoader.start();
        } catch (IOException e) {
            e.printStackTrace();
            showTransmitFailed();
        }
    }

    /**
     * Dismisses prompts, shows a toast, closes the measure and ends the session with
     * resetGrabState(false), so ACTION_EXIT is sent.
     */
    private void showTransmitFailed() {
        dialogManager.dismissAll(this);
        ToastUtils.showToast(this, getString(R.string.transmit_failed));
        showOccupyDialog();
        resetGrabState(false);
    }

    /**
     * Clears the server only while it is alive; once onDestroy has set imageLoader to null, this
     * does nothing.
     */
    private void cancelLoading() {
        if (imageLoader != null && imageLoader.isAlive()) {
            imageLoader.clear();
        }
    }


    /**
     * Finishes without resetGrabState, so no window or exit events are sent, though finish still
     * does its own teardown.
     */
    @Override
    public void onFinish() {
        cancelLoading();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.photo_back_imageView:
                resetGrabState(false);
                EventReporter.trackClick("client_photo_mirror_back");
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Every selection, including a swipe back to an earlier page, sends a new ACTION_PLAY.
        onRotationChanged(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Runs on every exit path, including the early finish in onCreate when no list is cached. It
     * undoes onCreate by releasing prompts, removing the server under SERVER_TAG, dropping the
     * nine subscriptions and unregistering ImageShowHandler, and reports any running-time measure
     * still open.
     */
    @Override
    public void finish() {
        releaseUpload();
        CacheManager.getInstance().removeServer(SERVER_TAG);
        unsubscribeTopics(ImageShowHandler.ACTION_PLAY, ImageShowHandler.ACTION_RESPONSE_FAILURE, ImageShowHandler
                        .ACTION_RESPONSE_OUT_OF_RANGE, ImageShowHandler.ACTION_SERVER_EXIT,
                ImageShowHandler.ACTION_GET_UPLOAD_SUCCESS, ImageShowHandler.ACTION_GET_UPLOAD_FAIL,
                ImageShowHandler.ACTION_GET_SERVER_SCALE, ImageShowHandler.ACTION_SERVER_DENY,
                ImageShowHandler.ACTION_RESPONSE_SUCCESS);
        setupGestureDetector();
        dispatchEvent(new Event(ClassRegistrationController.ACTION_REMOVE), ImageShowHandler.class);
        if (startTime != 0) {
            EventReporter.trackDuration("client_photo_running_time", startTime);
        }
        super.finish();

    }

    @Override
    protected boolean slideDown() {
        return true;
    }

    /**
     * Same effect as the back button: the session ends with ACTION_EXIT, and the back click is
     * recorded.
     */
    @Override
    protected void setupContainer() {
        resetGrabState(false);
        EventReporter.trackClick("client_photo_mirror_back");
    }

    @Override
    protected View getTopBarView() {
        return null;
    }

    @NonNull
    @Override
    protected ImageButton getGrabButton() {
        return (ImageButton) findViewById(R.id.grab_screen_button);
    }

    @Override
    protected int onPanelHidden() {
        return View.GONE;
    }


    /**
     * Confirm ends the session and sends ACTION_EXIT; onCancel below passes true instead, which
     * skips ACTION_EXIT.
     */
    @Override
    public void onConfirm() {
        resetGrabState(false);
        EventReporter.trackClick("client_photo_cancel_request");
    }

    @Override
    public void onCancel() {
        resetGrabState(true);
    }

    @Override
    protected void onDestroy() {
        // Nulling the reference makes later cancelLoading calls do nothing; the server itself was
        // already removed from CacheManager in finish.
        imageLoader = null;
        super.onDestroy();
    }


}
