/*
 * Shows TransferRecord photos in a grid in one of two modes chosen by the KEY_TYPE argument. In
 * view mode a tap opens PhotoActivity unless that image failed to load; in upload mode the user
 * selects photos up to a remaining count and uploads them. onActivityCreated registers
 * MultiImageHandler, subscribes to four topics and requests the photo list and the uploadable
 * size, and onEvent routes each response to its handler. An upload first starts a MediaServer kept
 * in CacheManager under SERVER_KEY, then sends its port with the chosen records; the start and
 * load responses drive dialogs, retry or closing the activity. onDestroyView removes the
 * subscriptions, the cached server and the prompt state.
 */
package com.renvivex.swstclient.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.d.b.o;
import com.a.a.h.a.n;
import com.renvivex.config.event.Event;
import com.renvivex.config.listener.EventListener;
import com.renvivex.log.util.Logger;
import com.renvivex.easiair.protocol.image.MultiImageFail;
import com.renvivex.easiair.protocol.image.MultiImageLoadResponse;
import com.renvivex.easiair.protocol.image.MultiImageResponse;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.adapter.MultiplePhotoChartAdapter;
import com.renvivex.swstclient.adapter.PhotoGridAdapter;
import com.renvivex.swstclient.activity.PhotoActivity;
import com.renvivex.swstclient.dialog.PhotoUploadTipsDialog;
import com.renvivex.swstclient.dialog.PhotoUploadingDialog;
import com.renvivex.swstclient.dialog.UploadingDialog;
import com.renvivex.swstclient.event.ClassRegistrationController;
import com.renvivex.swstclient.event.HeartbeatHandler;
import com.renvivex.swstclient.event.MultiImageHandler;
import com.renvivex.swstclient.event.PhotoListHandler;
import com.renvivex.swstclient.model.TransferRecord;
import com.renvivex.swstclient.prompt.PromptListener;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.server.CacheManager;
import com.renvivex.swstclient.server.MediaServer;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoChartFragment extends ProjectionBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, EventListener,
        MultiplePhotoChartAdapter.SelectionListener, PromptListener {

    /**
     * Values for the KEY_TYPE argument; onCreateView falls back to MODE_VIEW when none is set.
     */
    public static final int MODE_VIEW = 1;
    public static final int MODE_UPLOAD = 2;
    private static final String KEY_TYPE = "key_type";
    /**
     * Key under which CacheManager holds this fragment's upload server, used by both startUpload
     * and onDestroyView.
     */
    private static final String SERVER_KEY = PhotoChartFragment.class.getName() + "/server";

    private View rootView;
    private GridView photoGridView;
    /**
     * Replaced by each photo-list event; the same list backs the adapter and the positions used by
     * onItemClick.
     */
    private ArrayList<TransferRecord> photos;
    private TextView clickHintView;
    private TextView uploadableSizeView;
    private TextView uploadButton;
    private BaseAdapter adapter;
    private AnimationDrawable loadingAnimation;
    private int mode;
    /**
     * Reused by showLoadingDialog and set to null after it is dismissed, so the next call builds a
     * fresh one.
     */
    private UploadingDialog loadingDialog;
    /**
     * Created at most once, so repeated success responses reuse it instead of stacking dialogs.
     */
    private PhotoUploadingDialog successDialog;
    private MediaServer uploader;
    /**
     * Model strings of images in the failed list; an entry is dropped when the same model later
     * arrives as a Bitmap, so each path appears at most once.
     */
    private List<String> badPaths = new ArrayList<>();
    /**
     * Stays -1 until the uploadable-size response arrives; a positive value caps selection in the
     * upload adapter.
     */
    private int remainCount = -1;
    private PromptManager uploadHelper = PromptManager.getInstance();

    private com.a.a.h.e<Bitmap> imageLoadListener = new com.a.a.h.e<Bitmap>() {
        @Override
        public boolean a(@Nullable o e, Object model, n<Bitmap> target, boolean isFirstResource) {
            // Adds the model, cast to String, to badPaths unless it is already there; both
            // callbacks return false.
            if (!badPaths.contains(model)) {
                badPaths.add((String) model);
            }
            return false;
        }

        @Override
        public boolean a(Bitmap resource, Object model, n<Bitmap> target,
                         com.a.a.d.a_2 source, boolean isFirstResource) {
            // Removes the model when a Bitmap for it is delivered, so an image that later loads is
            // no longer treated as bad.
            if (badPaths.contains(model)) {
                badPaths.remove(model);
            }
            return false;
        }
    };

    @Override
    public void onEvent(Event event, Object... values) {
        // Expects values[0] to be an ArrayList of TransferRecord, and needs rootView and
        // loadingAnimation from onCreateView.
        if (event.equals(PhotoListHandler.ACTION_FIND_PHOTO_LIST)) {
            rootView.findViewById(R.id.file_loading_layout).setVisibility(View.GONE);
            loadingAnimation.stop();
            photos = (ArrayList<TransferRecord>) values[0];
            if (photos.isEmpty()) {
                rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.empty_file_hint_view))
                        .setText(R.string.image_nophoto);
                ((ImageView) rootView.findViewById(R.id.empty_file_hint_icon))
                        .setImageResource(R.drawable.image_list_empty);
            } else {
                // An adapter is built only for a non-empty list, so in the empty case adapter
                // stays null and the upload button stays disabled.
                setupGridAdapter();
                rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.GONE);
                // The hint is shown only in view mode; initViews already hid it in upload mode.
                if (mode == MODE_VIEW) {
                    clickHintView.setVisibility(View.VISIBLE);
                }
            }
        } else if (matchesName(event, MultiImageHandler.ACTION_RESPONSE_UPLOADABLE_SIZE)) {
            handleRemainCount(values);
        } else if (matchesName(event, MultiImageHandler.ACTION_RESPONSE_UPLOAD)) {
            MultiImageLoadResponse response = (MultiImageLoadResponse) values[0];
            handleUploadLoadResponse(response);
        } else if (matchesName(event, MultiImageHandler.ACTION_RESPONSE_START_UPLOAD)) {
            handleUploadResponse((MultiImageResponse) values[0]);
        }
    }

    private void handleUploadResponse(MultiImageResponse response) {
        // Closes any prompt opened by submitUpload before acting on the result code: -102 opens
        // the secondary prompt, -101 checks the support count, 1 shows the uploading dialog and
        // any other code shows a request error.
        uploadHelper.dismissAll(getActivity());
        switch (response.getResultType()) {
            case -102:
                showHelperDialog();
                break;
            case -101:
                handleSupportCount(response.getSupportCount());
                break;
            case 1:
                showInUploadTip();
                break;
            default:
                showRequestError();
                break;
        }
    }

    private void showRequestError() {
        // Confirm-only dialog; both callbacks just log, so the screen stays open.
        PhotoUploadTipsDialog uploadTipsDialog = new PhotoUploadTipsDialog(getActivity(), false);
        uploadTipsDialog.setTitleText(getString(R.string.picture_request_exception));
        uploadTipsDialog.setActionText(getString(R.string.confirm));
        uploadTipsDialog.setListener(new PhotoUploadTipsDialog.PhotoTipsListener() {
            @Override
            public void onAction() {
                Logger.d(tag, "onAction");
            }

            @Override
            public void onRetry() {
                Logger.d(tag, "onRetry");
            }
        });
        uploadTipsDialog.show();
    }

    private void handleRemainCount(Object[] values) {
        // Closes the size-request dialog opened in onActivityCreated.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        remainCount = (int) values[0];
        // Example: values[0] of 0 shows a toast and closes the activity; 5 sets the label to 5 and
        // caps an existing upload adapter at 5; a negative count is stored but shown nowhere.
        if (remainCount == 0) {
            ToastUtils.showToast(getActivity(), R.string.full_of_upload_photo);
            finishActivity(false);
        } else if (remainCount > 0) {
            uploadableSizeView.setText(getString(R.string.uploadable_size_of_photo,
                    String.valueOf(remainCount)));
            // The adapter may not exist yet if this response comes before the photo list;
            // setupGridAdapter then applies the stored remainCount.
            if (adapter instanceof MultiplePhotoChartAdapter) {
                ((MultiplePhotoChartAdapter) adapter).setMaxCount(remainCount);
            }
        }
    }

    private void handleUploadLoadResponse(MultiImageLoadResponse response) {
        // Result type 1 counts as success; every other value goes to the failure dialog with its
        // retry option.
        if (response.getResultType() == 1) {
            showUploadSuccess();
        } else {
            handleUploadFailure(response);
        }
    }

    private void handleUploadFailure(MultiImageLoadResponse response) {
        showUploadFailureDialog(response);
    }

    private void showUploadFailureDialog(final MultiImageLoadResponse response) {
        PhotoUploadTipsDialog uploadTipsDialog = new PhotoUploadTipsDialog(getActivity(), false);
        uploadTipsDialog.setTitleText(getString(R.string.upload_photo_failure));
        uploadTipsDialog.setActionText(getString(R.string.cancel));
        uploadTipsDialog.setRetryText(getString(R.string.about_retry_update));
        uploadTipsDialog.setListener(new PhotoUploadTipsDialog.PhotoTipsListener() {
            @Override
            public void onAction() {
                Logger.d(tag, "onAction");
                // Cancel closes the activity.
                finishActivity(false);
            }

            @Override
            public void onRetry() {
                Logger.d(tag, "onRetry");
                // Retry resends only the photos that this response lists as failed.
                retryUpload(response);
            }
        });
        uploadTipsDialog.show();
    }

    private void retryUpload(MultiImageLoadResponse response) {
        // adapter is null after onDestroyView or when no list was shown, so a late retry stops
        // here.
        if (adapter == null) {
            Logger.f(tag, "onRetryUpload adapter null");
            return;
        }
        List<TransferRecord> selected = ((MultiplePhotoChartAdapter) adapter).getSelectedPhotos();
        List<TransferRecord> retryList = new ArrayList<>();
        // Failures with no matching selected record are skipped, so retryList can be shorter than
        // the failure list or even empty, and it is submitted either way.
        for (int i = 0; i < response.getFailPictures().length; i++) {
            TransferRecord location = findPhotoByUri(response.getFailPictures()[i], selected);
            if (location != null) {
                retryList.add(location);
            }
        }
        submitUpload(retryList);
    }

    private TransferRecord findPhotoByUri(MultiImageFail fail, List<TransferRecord> photos) {
        for (int i = 0; i < photos.size(); i++) {
            // The stored url is compared without its first character
            String path = photos.get(i).getUrl().substring(1);
            // For example, a url "/a.jpg" matches a failure uri "a.jpg"; each url needs at least
            // one character, or substring throws.
            if (path.equals(fail.getUri())) {
                return photos.get(i);
            }
        }
        return null;
    }

    private void showUploadSuccess() {
        // A loading dialog left by an in-progress result is closed before the success dialog
        // appears.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        if (successDialog == null) {
            successDialog = new PhotoUploadingDialog(getActivity(), false);
            successDialog.setMessageText(getString(R.string.upload_photo_success));
            successDialog.show();
        }
        // Posting through the button runs the close on the UI thread after 1000 ms; if the dialog
        // was already dismissed by then, the activity stays open.
        uploadButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (successDialog != null && successDialog.isShowing()) {
                    successDialog.dismiss();
                    finishActivity(false);
                }
            }
        }, 1000);
    }

    private void showHelperDialog() {
        uploadHelper.showSecondary(getActivity(), false);
    }

    private void handleSupportCount(int supportCount) {
        // Zero means nothing more can be uploaded, a positive count lowers the limit, and negative
        // values are ignored.
        if (supportCount == 0) {
            showFullDialog();
        } else if (supportCount > 0) {
            showUploadLimit(supportCount);
        }
    }

    private void showFullDialog() {
        PhotoUploadTipsDialog uploadTipsDialog = new PhotoUploadTipsDialog(getActivity(), false);
        uploadTipsDialog.setTitleText(getString(R.string.full_of_upload_photo));
        uploadTipsDialog.setActionText(getString(R.string.confirm));
        uploadTipsDialog.setListener(new PhotoUploadTipsDialog.PhotoTipsListener() {
            @Override
            public void onAction() {
                Logger.d(tag, "onAction");
                finishActivity(false);
            }

            @Override
            public void onRetry() {
                Logger.d(tag, "onRetry");
            }
        });
        uploadTipsDialog.show();
    }

    private void showUploadLimit(int supportCount) {
        // Example: supportCount 2 shows 2 in the warning color, disables upload and caps selection
        // at 2; the button comes back only when a later selection change reports a count of at
        // most 2.
        remainCount = supportCount;
        uploadableSizeView.setText(getString(R.string.uploadable_size_of_photo,
                String.valueOf(remainCount)));
        uploadableSizeView.setTextColor(getResources().getColor(R.color.warning_color));
        uploadButton.setEnabled(false);
        ((MultiplePhotoChartAdapter) adapter).setMaxCount(supportCount);
        PhotoUploadTipsDialog uploadTipsDialog = new PhotoUploadTipsDialog(getActivity(), false);
        uploadTipsDialog.setTitleText(getString(R.string.upload_photo_failure_for_limit,
                String.valueOf(supportCount)));
        uploadTipsDialog.setActionText(getString(R.string.confirm));
        uploadTipsDialog.setListener(new PhotoUploadTipsDialog.PhotoTipsListener() {
            @Override
            public void onAction() {
                Logger.d(tag, "onAction");
            }

            @Override
            public void onRetry() {
                Logger.d(tag, "onRetry");
            }
        });
        uploadTipsDialog.show();
    }

    private void showInUploadTip() {
        showLoadingDialog(getString(R.string.in_upload_photo));
    }

    private void startUpload(List<TransferRecord> uploadList) {
        // The server comes from CacheManager under SERVER_KEY; a server that is still running is
        // cleared before the new records are added.
        if (uploader == null) {
            uploader = CacheManager.getInstance().getOrCreateServer(SERVER_KEY);
        } else if (uploader != null && uploader.isAlive()) {
            uploader.clear();
        }
        uploader.addMediaList(uploadList, 3);
        try {
            uploader.start();
        } catch (IOException e) {
            e.printStackTrace();
            // If start throws, uploader becomes null, which submitUpload reports as a request
            // error.
            uploader.clear();
            uploader = null;
        }
    }

    private void setupGridAdapter() {
        if (mode == MODE_VIEW) {
            photoGridView.setOnItemClickListener(this);
            adapter = new PhotoGridAdapter(getActivity(), photos, imageLoadListener);
        } else {
            // No item click listener is set in upload mode; selection goes through the adapter's
            // listener, which drives onSelectionChanged.
            adapter = new MultiplePhotoChartAdapter(getActivity(), photos, 4);
            // Applies the limit when the size response arrived before the photo list.
            if (remainCount > 0) {
                ((MultiplePhotoChartAdapter) adapter).setMaxCount(remainCount);
            }
            ((MultiplePhotoChartAdapter) adapter).setSelectionListener(this);
            uploadButton.setText(getString(R.string.upload_photo));
            // Disabled until a selection is reported.
            uploadButton.setEnabled(false);
        }
        photoGridView.setAdapter(adapter);
    }

    public static PhotoChartFragment newInstance(int type) {
        PhotoChartFragment fragment = new PhotoChartFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mode must be read before initViews, which branches on it.
        mode = getArguments().getInt(KEY_TYPE, MODE_VIEW);
        rootView = inflater.inflate(R.layout.fragment_photo_chart, container, false);
        initViews();
        photoGridView = (GridView) rootView.findViewById(R.id.photo_chart_gridView);
        ImageView animateView = (ImageView) rootView.findViewById(R.id.file_loading_view);
        loadingAnimation = (AnimationDrawable) animateView.getBackground();
        // Keeps running until the photo-list event stops it.
        loadingAnimation.start();
        return rootView;
    }

    private void showLoadingDialog(String hint) {
        if (loadingDialog == null) {
            loadingDialog = new UploadingDialog(getActivity(), false);
        }
        loadingDialog.setMessageText(hint);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void requestPhotoList() {
        // Registers MultiImageHandler through ClassRegistrationController.ACTION_PUT;
        // onDestroyView sends the matching ACTION_REMOVE in upload mode.
        dispatchEvent(new Event(ClassRegistrationController.ACTION_PUT), MultiImageHandler.class);
    }

    private void initViews() {
        clickHintView = (TextView) rootView.findViewById(R.id.click_photo_hint_view);
        uploadableSizeView = (TextView) rootView.findViewById(R.id.size_of_uploadable);
        uploadButton = (TextView) rootView.findViewById(R.id.upload_photo);
        uploadButton.setOnClickListener(this);
        // Stays disabled until onSelectionChanged reports a valid selection; in view mode the
        // whole bottom bar is hidden.
        uploadButton.setEnabled(false);
        if (mode == MODE_VIEW) {
            rootView.findViewById(R.id.photo_bottom_bar).setVisibility(View.GONE);
        } else {
            clickHintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only upload mode shows this dialog; handleRemainCount closes it.
        if (mode == MODE_UPLOAD) {
            showLoadingDialog(getActivity().getString(R.string.request_size_of_upload_photo));
        }
        requestPhotoList();
        // Subscribed before the two requests below so that their responses reach onEvent.
        subscribeTopics(this, PhotoListHandler.ACTION_FIND_PHOTO_LIST,
                MultiImageHandler.ACTION_RESPONSE_UPLOADABLE_SIZE,
                MultiImageHandler.ACTION_RESPONSE_UPLOAD,
                MultiImageHandler.ACTION_RESPONSE_START_UPLOAD);
        Logger.d(tag, "onActivityCreated");
        dispatchEvent(new Event(PhotoListHandler.ACTION_FIND_PHOTO_LIST), 0);
        dispatchEvent(new Event(MultiImageHandler.ACTION_REQUEST_UPLOADABLE_SIZE));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes photos, the same list the grid adapter was given.
        boolean badPicture = isBadPicture(photos.get(position).getUrl());
        if (badPicture) {
            ToastUtils.showToast(getActivity(), getString(R.string.image_bad));
            EventReporter.trackClick("client_photo_failure");
        } else {
            PhotoActivity.start(getActivity(), position, photos);
        }
    }

    // True if an image that failed to load matches the given url
    private boolean isBadPicture(String url) {
        // A match means the recorded model string contains url, so a recorded "/x/a.jpg" matches
        // "a.jpg".
        for (String path : badPaths) {
            if (path.contains(url)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Cleared first so that a retry fired later finds no adapter and returns.
        adapter = null;
        if (mode == MODE_UPLOAD) {
            dispatchEvent(new Event(ClassRegistrationController.ACTION_REMOVE),
                    MultiImageHandler.class);
        }
        unsubscribeTopics(PhotoListHandler.ACTION_FIND_PHOTO_LIST,
                MultiImageHandler.ACTION_RESPONSE_UPLOADABLE_SIZE,
                MultiImageHandler.ACTION_RESPONSE_UPLOAD,
                MultiImageHandler.ACTION_RESPONSE_START_UPLOAD);
        // Drops the cached upload server so that a new view creates its own.
        CacheManager.getInstance().removeServer(SERVER_KEY);
        uploadHelper.release();
        dispatchEvent(new Event(HeartbeatHandler.ACTION_LOCK_HEARTBEAT), false);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only the upload button calls this, and only onSelectionChanged from the upload adapter
        // enables it, so the adapter here is a MultiplePhotoChartAdapter.
        List<TransferRecord> uploadList =
                ((MultiplePhotoChartAdapter) adapter).getSelectedPhotos();
        submitUpload(uploadList);
    }

    private void submitUpload(List<TransferRecord> retryList) {
        startUpload(retryList);
        if (uploader == null) {
            showRequestError();
            return;
        }
        // startUpload must run first, because it creates the uploader whose port is sent here.
        dispatchEvent(new Event(MultiImageHandler.ACTION_REQUEST_START_UPLOAD), uploader.getPort(), retryList);
        // The fragment becomes the prompt listener so that onConfirm can cancel the upload.
        uploadHelper.show(getActivity(), false);
        uploadHelper.setListener(this);
    }

    @Override
    public void onSelectionChanged(int count, int max) {
        // Example with max 5: a count of 3 enables the button labelled 3; a count of 0 or 6
        // restores the plain label and disables it, and 6 also turns the size label to the warning
        // color.
        if (count > 0 && count <= max) {
            uploadButton.setText(getString(R.string.upload_photo_count, String.valueOf(count)));
            uploadButton.setEnabled(true);
        } else {
            uploadButton.setText(getString(R.string.upload_photo));
            uploadButton.setEnabled(false);
        }

        if (count > max) {
            uploadableSizeView.setTextColor(getResources().getColor(R.color.warning_color));
        } else {
            uploadableSizeView.setTextColor(getResources().getColor(R.color.white));
        }
    }


    @Override
    public void onConfirm() {
        // The cancel request is sent before the activity closes.
        dispatchEvent(new Event(MultiImageHandler.ACTION_REQUEST_CANCEL_UPLOAD));
        finishActivity(false);
    }

    private void finishActivity(boolean perform) {
        // getActivity is null once the fragment is detached, for example when the delayed success
        // close runs late.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onCancel() {

    }

}
