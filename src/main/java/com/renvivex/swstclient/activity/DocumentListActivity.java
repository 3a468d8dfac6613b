/*
 * Lists local documents in a sticky-header list, uploads the one the user picks and, once the
 * upload succeeds, opens ControllerActivity in mode 3 and closes. onCreate registers the two
 * upload handler classes, subscribes nine topics and asks for the local documents; finish
 * unsubscribes those topics and removes the classes. The listener drives a full-screen progress
 * overlay and the PromptManager dialogs from upload events, and uploadCancelled tells a user
 * cancel apart from a real failure. PromptManager calls back into onConfirm and onCancel, and on
 * finish it is released and a lock heartbeat of false is posted.
 */
package com.renvivex.swstclient.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.listener.EventListener;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.adapter.AudioGroupAdapter;
import com.renvivex.swstclient.event.ClassRegistrationController;
import com.renvivex.swstclient.event.DocumentUploadBroadcastHandler;
import com.renvivex.swstclient.event.FileUploadHandler;
import com.renvivex.swstclient.event.HeartbeatHandler;
import com.renvivex.swstclient.model.MediaFile;
import com.renvivex.swstclient.prompt.PromptListener;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.ToastUtils;
import com.renvivex.swstclient.view.RoundUploadProgressView;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DocumentListActivity extends EventActivity implements View.OnClickListener, PromptListener {
    private StickyListHeadersListView documentListView;
    /**
     * Null until the first non-empty list arrives; onResume and the refresh branch check for that.
     */
    private AudioGroupAdapter documentAdapter;

    private RoundUploadProgressView uploadProgress;
    private View uploadProgressView;

    /**
     * Background of the loading view; started in onCreate and stopped when the document list
     * arrives.
     */
    private AnimationDrawable loadingAnimation;

    /**
     * The PromptManager singleton used for upload prompts; this activity registers itself as its
     * listener.
     */
    private PromptManager shareController = PromptManager.getInstance();

    /**
     * Volatile so that a write from one thread is seen by event callbacks running on another. Set
     * by onFinish and cleared on ACTION_START_UPLOAD and ACTION_SUCCESS.
     */
    private volatile boolean uploadCancelled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);
        // Views must be bound first, because the listener branches use uploadProgressView,
        // uploadProgress and documentListView.
        onPanelHidden();

        loadingAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.file_loading_view)).getBackground();
        loadingAnimation.start();

        // 注册文档相关的事件处理类
        dispatchEvent(
                new Event(ClassRegistrationController.ACTION_PUT),
                DocumentUploadBroadcastHandler.class, FileUploadHandler.class);
        // 事件广播，动态刷新数据
        subscribeTopics(eventListener,
                DocumentUploadBroadcastHandler.ACTION_FIND_LOCAL_DOCUMENT,
                DocumentUploadBroadcastHandler.ACTION_START_UPLOAD,
                DocumentUploadBroadcastHandler.ACTION_CANCEL_UPLOAD,
                FileUploadHandler.ACTION_PROGRESS,
                FileUploadHandler.ACTION_SUCCESS,
                FileUploadHandler.ACTION_ERROR,
                DocumentUploadBroadcastHandler.ACTION_REFRESH_UPLOAD,
                FileUploadHandler.ACTION_SERVER_DENY,
                FileUploadHandler.ACTION_SERVER_ACCEPT);
        // The handler classes are registered and the topics subscribed above this request, so its
        // ACTION_FIND_LOCAL_DOCUMENT reply can reach the listener.
        dispatchEvent(new Event(DocumentUploadBroadcastHandler.ACTION_FIND_LOCAL_DOCUMENT));
        // Sends the prompt's confirm and cancel to onConfirm and onCancel here.
        shareController.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != documentAdapter) {
            // Redraws the existing rows each time the activity resumes; skipped while no adapter
            // exists.
            documentAdapter.notifyDataSetChanged(); //强制刷新
        }
    }

    /**
     * Dispatches by topic and casts args by position: args[0] must be a List of MediaFile for the
     * two list events and an Integer for progress.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event, Object... args) {
            if (event.equals(DocumentUploadBroadcastHandler.ACTION_FIND_LOCAL_DOCUMENT)) {
                List<MediaFile> localVideos = (List<MediaFile>) args[0];
                findViewById(R.id.file_loading_layout).setVisibility(View.GONE);
                // The loading view is hidden and the animation stopped before the list or the
                // empty view is shown.
                loadingAnimation.stop();
                showDocuments(localVideos);
            } else if (event.equals(DocumentUploadBroadcastHandler.ACTION_START_UPLOAD)) {
                // A new upload clears any earlier cancel, so its errors are reported again.
                uploadCancelled = false;
                // In dialog mode the overlay is held back until ACTION_SERVER_ACCEPT.
                if (!shareController.isDialog()) {
                    uploadProgressView.setVisibility(View.VISIBLE);
                }
                shareController.show(DocumentListActivity.this, false);
            } else if (event.equals(DocumentUploadBroadcastHandler.ACTION_CANCEL_UPLOAD)) {
                shareController.dismissAll(DocumentListActivity.this);
                uploadProgressView.setVisibility(View.GONE);
            } else if (event.equals(FileUploadHandler.ACTION_ERROR)) {
                uploadProgressView.setVisibility(View.GONE);
                // A user cancel with no args shows nothing; no args without a cancel shows the
                // failure toast and reports it; any args show args[0] in a text dialog instead.
                if (!uploadCancelled && (args == null || args.length == 0)) {
                    ToastUtils.showToast(DocumentListActivity.this, R.string.screen_failed, Toast.LENGTH_SHORT);
                    EventReporter.trackClick("client_document_failure");
                }
                shareController.dismissAll(DocumentListActivity.this);
                showErrorMessage(args);
            } else if (event.equals(FileUploadHandler.ACTION_PROGRESS)) {
                // args[0] is the progress as an Integer and is passed straight to the view.
                int progress = (Integer) args[0];
                uploadProgress.setProgress(progress);
            } else if (event.equals(FileUploadHandler.ACTION_SUCCESS)) {
                Intent intent = new Intent(DocumentListActivity.this, ControllerActivity.class);
                // Opens the controller in mode 3 with the saved display mode, then closes this
                // list.
                intent.putExtra("key_mode", 3);
                intent.putExtra("key_pattern", ConnectSettings.getDisplayMode());
                startActivity(intent);
                finish();
                // These two steps run after finish has been called, on views that still exist.
                uploadProgressView.setVisibility(View.GONE);
                uploadCancelled = false;
            } else if (event.equals(DocumentUploadBroadcastHandler.ACTION_REFRESH_UPLOAD)) {
                List<MediaFile> videos = (List<MediaFile>) args[0];
                // Unlike showDocuments, this branch also brings back the list and hides the empty
                // view when items return.
                if (videos.isEmpty()) {
                    documentListView.setVisibility(View.GONE);
                    findViewById(R.id.document_list_empty_view).setVisibility(View.VISIBLE);
                } else {
                    if (null == documentAdapter) {
                        // Creates the adapter on the first non-empty list; otherwise swaps the new
                        // groups into the existing adapter.
                        documentListView.setAdapter(documentAdapter = new AudioGroupAdapter(videos, DocumentListActivity.this));
                    } else {
                        documentAdapter.setGroups(videos);
                    }
                    documentListView.setVisibility(View.VISIBLE);
                    findViewById(R.id.document_list_empty_view).setVisibility(View.GONE);
                }
            } else if (event.equals(FileUploadHandler.ACTION_SERVER_DENY)) {
                uploadProgressView.setVisibility(View.GONE);
                shareController.dismissAll(DocumentListActivity.this);
                // The server refused, so the overlay and any open dialogs go away and the
                // secondary prompt is shown instead.
                shareController.showSecondary(DocumentListActivity.this, false);
            } else if (event.equals(FileUploadHandler.ACTION_SERVER_ACCEPT)) {
                // Shows the overlay that ACTION_START_UPLOAD held back, but only in dialog mode
                // and only if the user has not cancelled in the meantime.
                if (shareController.isDialog() && !uploadCancelled) {
                    uploadProgressView.setVisibility(View.VISIBLE);
                }
                shareController.dismissAll(DocumentListActivity.this);
            }
        }
    };

    @Override
    protected boolean slideDown() {
        return false;
    }

    @Override
    protected void setupContainer() {
        // Reports the same click as the back button.
        EventReporter.trackClick("client_document_back");
    }

    @Override
    protected View getTopBarView() {
        return findViewById(R.id.activity_doc_top_bar);
    }

    private void onPanelHidden() {
        ((ImageView) findViewById(R.id.back_imageView)).setOnClickListener(this);

        documentListView = (StickyListHeadersListView) findViewById(R.id.document_list);
        uploadProgressView = findViewById(R.id.upload_progress_view);
        // Consuming every touch keeps taps from reaching the list under the overlay while it is
        // visible.
        uploadProgressView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        uploadProgress = (RoundUploadProgressView) findViewById(R.id.round_upload_progress_view);
        findViewById(R.id.cancel_uploading_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes through onFinish, which sets uploadCancelled before the cancel
                // events are sent.
                onFinish();
                EventReporter.trackClick("client_document_cancel");
            }
        });
    }

    private void onFinish() {
        // Set first, so an ACTION_ERROR caused by this cancel does not show the failure toast.
        uploadCancelled = true;
        // This activity's listener handles this event by dismissing dialogs and hiding the
        // overlay; ACTION_CANCEL is a FileUploadHandler topic.
        dispatchEvent(new Event(DocumentUploadBroadcastHandler.ACTION_CANCEL_UPLOAD));
        dispatchEvent(new Event(FileUploadHandler.ACTION_CANCEL));
    }

    private void showDocuments(List<MediaFile> videos) {
        // An empty list only shows the empty view and creates no adapter, so onResume skips its
        // refresh.
        if (videos.isEmpty()) {
            documentListView.setVisibility(View.GONE);
            findViewById(R.id.document_list_empty_view).setVisibility(View.VISIBLE);
        } else {
            documentListView.setAdapter(documentAdapter = new AudioGroupAdapter(videos, this));
        }
    }

    /**
     * 退出时释放弹窗控制
     */
    private void setupGestureDetector() {
        // Releases the prompt, then posts the lock heartbeat with false directly to the EventBus.
        shareController.release();
        // 发送锁定心跳事件，参数为false
        EventBus.getInstance().post(new Event(HeartbeatHandler.ACTION_LOCK_HEARTBEAT), false);
    }

    @Override
    public void finish() {
        // Release comes before the base finish; the topics are then unsubscribed and the two
        // handler classes removed, matching what onCreate set up.
        setupGestureDetector();
        super.finish();
        unsubscribeTopics(DocumentUploadBroadcastHandler.ACTION_FIND_LOCAL_DOCUMENT,
                DocumentUploadBroadcastHandler.ACTION_START_UPLOAD,
                DocumentUploadBroadcastHandler.ACTION_CANCEL_UPLOAD,
                FileUploadHandler.ACTION_PROGRESS,
                FileUploadHandler.ACTION_SUCCESS,
                FileUploadHandler.ACTION_ERROR,
                DocumentUploadBroadcastHandler.ACTION_REFRESH_UPLOAD,
                FileUploadHandler.ACTION_SERVER_DENY,
                FileUploadHandler.ACTION_SERVER_ACCEPT);
        dispatchEvent(
                new Event(ClassRegistrationController.ACTION_REMOVE),
                DocumentUploadBroadcastHandler.class, FileUploadHandler.class);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_imageView:
                EventReporter.trackClick("client_document_back");
                finish();
                break;
            default:
                break;
        }
    }

    private void showErrorMessage(Object[] args) {
        if (null != args && args.length > 0) {
            // args[0] must be a String message; a null or empty args array shows nothing.
            DialogUtils.showTextDialog(this, (String) args[0], null);
        }
    }

    /**
     * 屏幕共享取消相应的处理
     */
    @Override
    public void onConfirm() {
        // A prompt confirm cancels the upload the same way as the cancel button, but reports a
        // different click.
        onFinish();
        EventReporter.trackClick("client_document_cancel_request");

    }

    /**
     * 二级弹窗取消，不做处理
     */
    @Override
    public void onCancel() {

    }
}
