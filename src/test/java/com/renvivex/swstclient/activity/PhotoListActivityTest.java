/*
 * Tests the photo screens against a stub receiver. setUp writes three small PNGs into DCIM/Camera
 * and lists them in an installed MediaStore provider, and each test connects, opens the menu's
 * photo entry and works the grid. The list's mode follows the receiver: setFunctions without 14
 * gives the one-at-a-time view, where a grid item click leads to PhotoActivity built from the
 * list's started intent, while the receiver's defaults, support count or control mode drive the
 * multi-photo upload. The assertions compare the receiver's recorded messages and byte fetches
 * with the files on disk.
 */
package com.renvivex.swstclient.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renvivex.easiair.protocol.image.ImageScaleBase;
import com.renvivex.easiair.protocol.image.ImageShowRequest;
import com.renvivex.easiair.protocol.image.MultiImageRequest;
import com.renvivex.easiair.protocol.image.MultiImageSupportCount;
import com.renvivex.screensharepro.client.R;
import com.renvivex.stubs.receiver.Receiver;
import com.renvivex.swstclient.AppRun;
import com.renvivex.swstclient.MediaStoreProvider;
import com.renvivex.swstclient.dialog.PhotoUploadTipsDialog;
import com.renvivex.swstclient.dialog.PhotoUploadingDialog;
import com.renvivex.swstclient.dialog.WaitingCancelDialog;
import com.renvivex.swstclient.model.ObjectCache;
import com.renvivex.swstclient.view.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Photos from the menu's photo entry: shown one at a time (a receiver without capability 14) or
 * uploaded several at once (a receiver with it).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoListActivityTest {

    /**
     * Started before the provider is installed; tearDown disconnects it from main.
     */
    private final Receiver receiver = new Receiver();
    /**
     * In creation order: index 0 is IMG_0 (added at 1000 s) and index 2 is IMG_2 (1002 s); the
     * grid shows them newest first.
     */
    private final List<File> photos = new ArrayList<>();
    /**
     * Set by openPhotoList and used by tearDown to disconnect.
     */
    private MainActivity main;
    private MediaStoreProvider mediaStore;

    @Before
    public void setUp() throws Exception {
        receiver.start();
        mediaStore = MediaStoreProvider.install();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Passes whether the folder was just created or was already there.
        assertTrue(camera.mkdirs() || camera.isDirectory());
        for (int i = 0; i < 3; i++) {
            // Widths 40, 60 and 80 px, all 30 px high, added at 1000, 1001 and 1002 s.
            photos.add(addPhoto(new File(camera, "IMG_" + i + ".png"), 40 + 20 * i, 30, 1000 + i));
        }
    }

    @After
    public void tearDown() {
        AppRun.disconnect(main, receiver);
        mediaStore.shutdown();
    }

    /** A real PNG file, listed in MediaStore as the camera would add it (seconds since the epoch). */
    private static File addPhoto(File file, int width, int height, long dateAdded) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // One centre pixel set to red plus the width, so the three files differ in content as well
        // as size.
        image.setRGB(width / 2, height / 2, 0xff0000 + width);
        ImageIO.write(image, "png", file);
        // File time in milliseconds, matching DATE_ADDED's seconds.
        assertTrue(file.setLastModified(dateAdded * 1000));
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        // Only DATA and DATE_ADDED are set.
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** Connects, opens the menu's photo entry and waits for the grid of photos. */
    private PhotoListActivity openPhotoList() {
        main = AppRun.connect(receiver).get();
        AppRun.openMenuEntry(main, PhotoListActivity.class);
        // The list is built from MainActivity's next plain start.
        PhotoListActivity list = Robolectric.buildActivity(PhotoListActivity.class, next(main)).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.photo_chart_gridView);
        // Waits until the grid shows one cell per photo.
        AppRun.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == photos.size(), 5000);
        return list;
    }

    private static Intent next(Activity activity) {
        // Takes and removes the next started intent; fails when none is left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return next;
    }

    @Test
    public void viewModeShowsTheTappedPhotoOnTheReceiverAndKeepsZoomInStepUntilExit() throws Exception {
        // Functions without 14: the list is in view mode.
        receiver.setFunctions(3, 4, 6, 7, 8, 9, 11, 12, 13);
        PhotoListActivity list = openPhotoList();
        GridView grid = (GridView) list.findViewById(R.id.photo_chart_gridView);
        // Newest first: position 1 is the middle photo.
        File tapped = photos.get(1);
        // A grid item click, not a cell click, opens the photo screen.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getAdapter().getItemId(1));

        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, next(list)).setup().get();
        // Waits for the receiver's first fetch and for the loading layer to be hidden.
        AppRun.waitFor(() -> !receiver.fetches().isEmpty()
                && photo.findViewById(R.id.photo_load_layer).getVisibility() == View.GONE, 8000);
        ImageShowRequest show = (ImageShowRequest) receiver.received(9, 1).get(0);
        // The URI is the file's absolute path without its leading slash.
        assertEquals(tapped.getAbsolutePath().substring(1), show.getUri());
        Receiver.Fetch fetch = receiver.fetches().get(0);
        assertTrue(fetch.toString(), fetch.ok());
        assertArrayEquals(Files.readAllBytes(tapped.toPath()), fetch.body);
        assertEquals(View.GONE, photo.findViewById(R.id.photo_load_layer).getVisibility());

        // A pinch on the photo goes to the receiver as 9/4.
        PhotoView view = (PhotoView) photo.findViewById(1);
        // The decoded photo, not a placeholder, and a laid-out view.
        AppRun.waitFor(() -> view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() > 0
                && view.getWidth() > 0, 5000);
        pinch(view);
        AppRun.waitFor(() -> !receiver.received(9, 4).isEmpty(), 5000);
        // The last 9/4 of the pinch carries the final scale, which must exceed 1 for spreading
        // fingers, tagged with the shown photo's URI.
        ImageScaleBase zoom = (ImageScaleBase) receiver.received(9, 4).get(receiver.received(9, 4).size() - 1);
        assertEquals(show.getUri(), zoom.getImageId());
        assertTrue("scale " + zoom.getScale(), zoom.getScale() > 1);

        // The receiver's zoom is shown on the phone.
        float[] before = new float[9];
        view.getImageMatrix().getValues(before);
        // 9/104 from the receiver with scale 3 at (0.5, 0.5); the phone's matrix x-scale must grow
        // by more than 1%.
        receiver.command("9/104 3 0.5 0.5");
        float[] after = new float[9];
        AppRun.waitFor(() -> {
            view.getImageMatrix().getValues(after);
            return after[0] > before[0] * 1.01;
        }, 5000);

        // Paging shows the next photo on the receiver.
        ((ViewPager) photo.findViewById(R.id.photo_viewPager)).setCurrentItem(2);
        AppRun.waitFor(() -> receiver.fetches().size() == 2
                && photo.findViewById(R.id.photo_load_layer).getVisibility() == View.GONE, 8000);
        ImageShowRequest next = (ImageShowRequest) receiver.received(9, 1).get(1);
        assertEquals(photos.get(0).getAbsolutePath().substring(1), next.getUri());
        assertTrue(receiver.fetches().get(1).toString(), receiver.fetches().get(1).ok());
        assertArrayEquals(Files.readAllBytes(photos.get(0).toPath()), receiver.fetches().get(1).body);

        photo.findViewById(R.id.photo_back_imageView).performClick();
        // Back sends 9/2 and finishes the screen.
        AppRun.waitFor(() -> !receiver.received(9, 2).isEmpty(), 5000);
        assertTrue(photo.isFinishing());
    }

    @Test
    public void photoTheReceiverCannotLoadEndsTheShowWithTransmitFailed() throws Exception {
        receiver.setFunctions(3, 4, 6, 7, 8, 9, 11, 12, 13);
        // The receiver answers 9/103 with result 0 and a text; the screen then sends 9/2 and
        // finishes.
        receiver.setResult(9, 103, 0, "decode error");
        PhotoListActivity list = openPhotoList();
        GridView grid = (GridView) list.findViewById(R.id.photo_chart_gridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, next(list)).setup().get();

        AppRun.waitFor(() -> !receiver.received(9, 2).isEmpty(), 8000);
        assertTrue(photo.isFinishing());
        AppRun.idle();
        // The failure toast is the custom one with transmit_failed in its message view.
        assertTrue(ShadowToast.showedCustomToast(photo.getString(R.string.transmit_failed), R.id.message));
        // Only one photo was sent, and the loading layer never hid.
        assertEquals(1, receiver.received(9, 1).size());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.photo_load_layer).getVisibility());
    }

    @Test
    public void uploadModeSendsTheSelectionWithinTheReceiversLimitAndShowsSuccess() throws Exception {
        // Support count 2 sets the upload limit shown as 2.
        receiver.setSupportCount(2);
        PhotoListActivity list = openPhotoList();
        GridView grid = (GridView) list.findViewById(R.id.photo_chart_gridView);
        TextView size = (TextView) list.findViewById(R.id.size_of_uploadable);
        String limit = list.getString(R.string.uploadable_size_of_photo, "2");
        AppRun.waitFor(() -> limit.contentEquals(size.getText()), 5000);

        // Clicks the first three cells; the third goes past the limit.
        for (int position = 0; position < 3; position++) {
            grid.getAdapter().getView(position, null, grid).performClick();
        }
        // The third photo is over the limit: refused.
        AppRun.idle();
        assertTrue(ShadowToast.showedCustomToast(list.getString(R.string.limit_of_upload_photo, "2"), R.id.message));
        TextView upload = (TextView) list.findViewById(R.id.upload_photo);
        // The upload button counts the two accepted photos and is enabled.
        assertEquals(list.getString(R.string.upload_photo_count, "2"), upload.getText().toString());
        assertTrue(upload.isEnabled());
        upload.performClick();

        AppRun.waitFor(() -> successShowing(), 8000);
        MultiImageRequest request = (MultiImageRequest) receiver.received(14, 2).get(0);
        // pictureCount is read by reflection.
        assertEquals(2, (int) ReflectionHelpers.getField(request, "pictureCount"));
        assertEquals(2, receiver.fetches().size());
        for (int i = 0; i < 2; i++) {
            // newest first
            File photo = photos.get(2 - i);
            // Picture i matches photo 2 − i: index 0 is IMG_2 and index 1 is IMG_1, each fetched
            // whole in that order.
            assertEquals(photo.getAbsolutePath().substring(1), request.getPictures()[i].getUri());
            assertTrue(receiver.fetches().get(i).toString(), receiver.fetches().get(i).ok());
            assertArrayEquals(Files.readAllBytes(photo.toPath()), receiver.fetches().get(i).body);
        }
        // The success dialog closes the screen after a second.
        AppRun.waitFor(list::isFinishing, 5000);
    }

    @Test
    public void uploadThatFailsForOnePhotoOffersARetryOfThatPhotoOnly() throws Exception {
        PhotoListActivity list = openPhotoList();
        GridView grid = (GridView) list.findViewById(R.id.photo_chart_gridView);
        // Receiver defaults: once 14/1 is seen, the limit reads 9.
        AppRun.waitFor(() -> !receiver.received(14, 1).isEmpty()
                && list.getString(R.string.uploadable_size_of_photo, "9").contentEquals(
                ((TextView) list.findViewById(R.id.size_of_uploadable)).getText()), 5000);
        // Selects the two newest photos, IMG_2 and IMG_1.
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        // The newest photo disappears before the receiver fetches it.
        File gone = photos.get(2);
        // The content is kept to restore the file for the retry.
        byte[] bytes = Files.readAllBytes(gone.toPath());
        assertTrue(gone.delete());
        list.findViewById(R.id.upload_photo).performClick();

        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PhotoUploadTipsDialog
                && ShadowDialog.getLatestDialog().isShowing(), 8000);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.upload_photo_failure),
                ((TextView) retry.findViewById(com.renvivex.easiair.protocol.R.id.title)).getText().toString());
        // Both photos were fetched; only the deleted one failed.
        assertEquals(2, receiver.fetches().size());
        assertFalse(receiver.fetches().get(0).ok());
        assertTrue(receiver.fetches().get(1).ok());

        // The file is restored before retrying.
        Files.write(gone.toPath(), bytes);
        retry.findViewById(R.id.retry).performClick();
        AppRun.waitFor(() -> successShowing(), 8000);
        MultiImageRequest again = (MultiImageRequest) receiver.received(14, 2).get(1);
        // The retry's 14/2 holds only the failed photo.
        assertEquals(1, (int) ReflectionHelpers.getField(again, "pictureCount"));
        assertEquals(gone.getAbsolutePath().substring(1), again.getPictures()[0].getUri());
        // Third fetch overall, after the two of the first attempt.
        Receiver.Fetch fetch = receiver.fetches().get(2);
        assertTrue(fetch.toString(), fetch.ok());
        assertArrayEquals(bytes, fetch.body);
    }

    @Test
    public void uploadWaitingForTheTeachersApprovalIsCancelledWith14_4() {
        // Control mode 1: the upload waits for approval behind a cancel dialog.
        receiver.setControlMode(1);
        PhotoListActivity list = openPhotoList();
        GridView grid = (GridView) list.findViewById(R.id.photo_chart_gridView);
        AppRun.waitFor(() -> list.getString(R.string.uploadable_size_of_photo, "9").contentEquals(
                ((TextView) list.findViewById(R.id.size_of_uploadable)).getText()), 5000);
        grid.getAdapter().getView(0, null, grid).performClick();
        list.findViewById(R.id.upload_photo).performClick();

        // The waiting dialog is up before the receiver's answer is handled; the user cancels.
        Dialog waiting = ShadowDialog.getLatestDialog();
        // Checked right after the click with no idling, so the dialog is already up.
        assertTrue(waiting instanceof WaitingCancelDialog && waiting.isShowing());
        waiting.findViewById(R.id.dialog_cancel).performClick();
        // Cancel sends 14/4 and closes the list.
        AppRun.waitFor(() -> !receiver.received(14, 4).isEmpty(), 5000);
        assertTrue(list.isFinishing());
    }

    @Test
    public void viewModeTakesTheUploadableSizeWithoutAnUploadGrid() throws Exception {
        receiver.setFunctions(3, 4, 6, 7, 8, 9, 11, 12, 13);
        PhotoListActivity list = openPhotoList();
        MultiImageSupportCount size = new MultiImageSupportCount();
        size.setSupportCount(5);
        // A support-count push of 5 (14/101) arrives in view mode, where there is no upload grid;
        // the list must keep running.
        receiver.push(14, 101, size);
        // Half a second for the push to reach the phone before the main looper is idled.
        Thread.sleep(500);
        AppRun.idle();
        assertFalse(list.isFinishing());
    }

    @Test
    public void aPhotoScreenRestoredWithoutItsListCloses() throws Exception {
        receiver.setFunctions(3, 4, 6, 7, 8, 9, 11, 12, 13);
        PhotoListActivity list = openPhotoList();
        GridView grid = (GridView) list.findViewById(R.id.photo_chart_gridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        Intent intent = next(list);
        // the process died in the background: the in-memory list is gone
        ObjectCache.getInstance().removeStrong(PhotoActivity.PHOTO_LIST_KEY);
        // create with a non-null Bundle marks this as a restore; the screen must finish at once
        // without its list.
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, intent).create(new Bundle()).get();
        assertTrue(photo.isFinishing());
    }

    private static boolean successShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only while a showing PhotoUploadingDialog is the latest dialog.
        return dialog instanceof PhotoUploadingDialog && dialog.isShowing();
    }

    /** Two fingers spreading apart in the middle of the view. */
    private static void pinch(View view) {
        long down = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, cx, cy, 0, 0, 1));
        // Half the finger gap per step: 20 twice (the second pointer's down, then a first move at
        // the same gap), then 60, 100 and 140, so the fingers spread from 40 to 280 px apart.
        float[] spans = {20, 20, 60, 100, 140};
        for (int i = 0; i < spans.length; i++) {
            // The first step is a pointer-down for index 1, shifted into the action's
            // pointer-index bits; the rest are moves.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // Events fall 20 ms apart after the down time.
            view.dispatchTouchEvent(event(down, down + 20 * (i + 1), action, cx - spans[i], cy, cx + spans[i], cy, 2));
        }
        // End time is down + 120 ms, after the five steps.
        long end = down + 20 * (spans.length + 1);
        // The second finger lifts at 140 px from centre, then the first.
        view.dispatchTouchEvent(event(down, end, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - 140, cy, cx + 140, cy, 2));
        view.dispatchTouchEvent(event(down, end, MotionEvent.ACTION_UP, cx - 140, cy, 0, 0, 1));
    }

    private static MotionEvent event(long down, long time, int action, float x0, float y0, float x1, float y1,
                                     int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        // Pointer i gets id i and the finger tool type; pointer 0 sits at (x0, y0) and pointer 1
        // at (x1, y1), which are ignored when only one pointer is asked for.
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = i == 0 ? y0 : y1;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // x and y precision 1; meta state, buttons, device, edge flags, source and flags are 0.
        return MotionEvent.obtain(down, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
