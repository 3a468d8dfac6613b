/*
 * Scans local documents on a background thread, posts the sorted list as an event, and re-posts
 * start and cancel upload actions. A static volatile flag, claimed under a class lock by
 * tryStartUpload and cleared by the worker thread, stops a second scan from starting while one is
 * running. Progress reported by the loader callback is posted as ACTION_REFRESH_UPLOAD during the
 * scan. Results go through the most recently constructed handler and are not delivered once
 * destroy clears it.
 */
package com.renvivex.swstclient.event;

import java.util.Collections;
import java.util.List;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.swstclient.callback2.ResultCallback;
import com.renvivex.swstclient.input.DocumentLoader;
import com.renvivex.swstclient.model.MediaFile;

public class DocumentUploadBroadcastHandler extends BaseActionHandler {
    private static final String PREFIX = DocumentUploadBroadcastHandler.class.getName() + ".";

    public static final String ACTION_FIND_LOCAL_DOCUMENT = PREFIX + "action_find_local_document";
    public static final String ACTION_START_UPLOAD = PREFIX + "start_upload";
    public static final String ACTION_CANCEL_UPLOAD = PREFIX + "cancel_upload";
    public static final String ACTION_REFRESH_UPLOAD = PREFIX + "refresh_upload";

    /**
     * Shared by all instances; set while a scan thread is running.
     */
    private static volatile boolean uploading;

    /**
     * The most recently constructed handler. destroy sets it to null, so a scan that finishes
     * afterwards delivers no result.
     */
    private static DocumentUploadBroadcastHandler instance;
    private DocumentLoader documentScanner;

    public DocumentUploadBroadcastHandler(EventBus eventBus) {
        // ACTION_REFRESH_UPLOAD is registered, but onEvent has no branch for it.
        super(eventBus, ACTION_FIND_LOCAL_DOCUMENT, ACTION_START_UPLOAD, ACTION_CANCEL_UPLOAD, ACTION_REFRESH_UPLOAD);
        instance = this;
    }

    @Override
    public void onEvent(Event action, Object... args) {
        if (action == null || action.getAction() == null) {
            return;
        }
        if (action.equals(ACTION_FIND_LOCAL_DOCUMENT)) {
            scanDocuments(action);
        } else if (action.equals(ACTION_START_UPLOAD)) {
            postEvent(action);
        } else if (action.equals(ACTION_CANCEL_UPLOAD)) {
            postEvent(action);
        }
    }

    private void scanDocuments(final Event action) {
        // The loader singleton is fetched on the first scan.
        if (documentScanner == null) {
            documentScanner = DocumentLoader.getInstance();
        }
        // A request that arrives while a scan is running is dropped, not queued.
        if (tryStartUpload()) {
            new Thread() {
                public void run() {
                    List<MediaFile> list = documentScanner.load(new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            postEvent(new Event(ACTION_REFRESH_UPLOAD), result);
                        }
                    });
                    // Sorts by MediaFile's natural ordering; a null list would throw
                    // NullPointerException here.
                    Collections.sort(list);
                    if (instance != null) {
                        instance.notifyScanResult(action, list);
                    }
                    // The flag is cleared only after the result has been handed over, so a new
                    // scan cannot start before this one reports.
                    uploading = false;
                }
            }.start();
        }
    }

    /**
     * Being synchronized on the class makes the check and the set a single step, so two callers
     * cannot both claim the flag.
     */
    private static synchronized boolean tryStartUpload() {
        if (uploading) {
            return false;
        }
        uploading = true;
        return true;
    }

    private void notifyScanResult(Event action, List<MediaFile> mediaFiles) {
        postEvent(action, mediaFiles);
    }

    @Override
    public void destroy() {
        // instance is cleared before the base class is torn down, so a scan still running will
        // skip its result.
        instance = null;
        super.destroy();
        documentScanner = null;
    }

}
