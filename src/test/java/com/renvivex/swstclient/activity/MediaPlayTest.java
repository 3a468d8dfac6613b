/*
 * Drives the media-casting screens end to end against a stub receiver under Robolectric. Each test
 * writes real files into public folders and registers them in an installed MediaStore provider,
 * connects MainActivity, and opens the media list as a result-returning start. It then builds each
 * player activity from the intent the list started. The receiver records the protocol messages the
 * phone sends and the byte ranges it fetches, and tests push commands or preset answers into it to
 * drive the player. The fields main, list and playerRequest carry state between the helpers and
 * tearDown, so openList must run before playFirstVideo or openPlayer.
 */
package com.renvivex.swstclient.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.media.MediaProgress;
import com.renvivex.easiair.protocol.media.MediaTransformRequest;
import com.renvivex.screensharepro.client.R;
import com.renvivex.stubs.receiver.Receiver;
import com.renvivex.swstclient.AppRun;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.MediaStoreProvider;
import com.renvivex.swstclient.server.CacheManager;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.view.SideBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Playing the phone's videos and songs on the receiver, with the phone as the remote: the menu's
 * media entry, the video and audio lists, the player and the receiver's answers and pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayTest {

    /**
     * Duration recorded for every file the short insert() overload adds; 120 000 ms is what the
     * player shows as 00:02:00 and what the seek check divides by (30 000 / 120 000 = 0.25).
     */
    private static final long DURATION_MS = 120_000L;

    /**
     * Stub receiver started in setUp and stopped in tearDown; it records sent messages and
     * fetches, and can push commands or answer a request with a chosen result.
     */
    private final Receiver receiver = new Receiver();
    /**
     * Installed before any insert so the content resolver writes land in it; shut down after each
     * test.
     */
    private MediaStoreProvider mediaStore;
    /**
     * Stays null until openList runs, which is how tearDown knows whether there is a connection to
     * close.
     */
    private ActivityController<MainActivity> main;
    /**
     * Set by openList; openPlayer reads the list's started activities from it, so it must be set
     * first.
     */
    private AVListActivity list;
    /** The request that started the last player, to hand its result back to the list. */
    private ShadowActivity.IntentForResult playerRequest;

    @Before
    public void setUp() throws Exception {
        mediaStore = MediaStoreProvider.install();
        receiver.start();
    }

    @After
    public void tearDown() {
        if (main != null) {
            // Disconnects through the main screen's button and waits up to 5 s for the receiver to
            // notice, all before the activity is destroyed and the receiver stopped.
            main.get().findViewById(R.id.disconnect_textView).performClick();
            AppRun.waitFor(() -> !receiver.connected(), 5000);
            main.pause().stop().destroy();
        }
        receiver.stop();
        mediaStore.shutdown();
    }

    @Test
    public void videoIsServedPlayedAndControlledAndSongsAreListedByPinyin() throws Exception {
        // A 100 000-byte video and a 40 000-byte song whose bytes are checked later; the other
        // songs only exercise the sorting with Latin, Chinese and digit-led names, one of them
        // kept in Downloads rather than Music.
        byte[] video = insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, "clip.mp4", 100_000);
        byte[] song = insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MUSIC, "春天.mp3", 40_000);
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MUSIC, "夜曲.mp3", 1000);
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MUSIC, "7.mp3", 1000);
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_DOWNLOADS, "Apple.mp3", 1000);
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MUSIC, "Alpha.mp3", 1000);
        openList();

        // the video tab lists the video (grid, then list); picking it opens the player
        StickyListHeadersListView videos = (StickyListHeadersListView) list.findViewById(R.id.video_list_stickyListHeadersListView);
        // Waits until the video adapter holds exactly the one video.
        AppRun.waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 1, 5000);
        list.findViewById(R.id.pattern_ImageView).performClick();
        // Builds row 0 through the adapter directly, with the wrapped list as parent, rather than
        // relying on the list being laid out.
        View row = videos.getAdapter().getView(0, null, videos.getWrappedList());
        assertEquals("clip.mp4", text(row, R.id.item_video_name_textView));
        row.findViewById(R.id.media_projection_button).performClick();
        AVActivity player = openPlayer();
        assertEquals("clip.mp4", text(player, R.id.video_name_textView));

        // it sends 8/1 then 8/7, and the receiver fetches the file's bytes
        Message transform = receiver.await(8, 1, 5000, AppRun::idle);
        assertNotNull(transform);
        // The URI ends with the file's path under the public Movies folder, so it names the
        // inserted file.
        assertTrue(((MediaTransformRequest) transform).getUri().endsWith("Movies/clip.mp4"));
        assertNotNull(receiver.await(8, 7, 5000, AppRun::idle));
        AppRun.waitFor(() -> !receiver.fetches().isEmpty(), 5000);
        // 206 is the HTTP Partial Content status: the first 65 536 bytes of the 100 000-byte file
        // must come back unchanged.
        assertEquals(206, receiver.fetches().get(0).status);
        assertArrayEquals(Arrays.copyOf(video, 65536), receiver.fetches().get(0).body);

        // the receiver's play-time push moves the seek bar
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        AppRun.waitFor(() -> seekBar.getProgress() >= 1000, 5000);

        // pause, seek, volume, stop
        player.findViewById(R.id.video_control_imageView).performClick();
        // The pause tap is seen at the receiver as 8/6.
        assertNotNull(receiver.await(8, 6, 5000, AppRun::idle));
        seekBar.setProgress(30_000);
        // Robolectric delivers no drag, so the listener's onStopTrackingTouch is called by hand
        // after setting the position, as a finished drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Message seek = receiver.await(8, 3, 5000, AppRun::idle);
        // The seek goes out as a fraction of the duration: 30 000 / 120 000 = 0.25, checked to
        // within 1e-9.
        assertEquals(0.25, ((MediaProgress) seek).getProgress(), 1e-9);
        player.findViewById(R.id.video_volumeIncrease_imageView).performClick();
        assertNotNull(receiver.await(8, 4, 5000, AppRun::idle));
        player.findViewById(R.id.media_exit_textView).performClick();
        // Exit sends 8/8 and finishes the player.
        assertNotNull(receiver.await(8, 8, 5000, AppRun::idle));
        assertTrue(player.isFinishing());

        // the audio tab lists the songs by pinyin with the letter bar; playing one serves it
        receiver.clear();
        list.findViewById(R.id.title__audio_textView).performClick();
        AppRun.idle();
        ListView songs = (ListView) list.findViewById(R.id.audio_listView);
        // Allows up to 20 s here, longer than the other waits, for the audio list to fill.
        AppRun.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() > 5, 20000);
        ListAdapter adapter = songs.getAdapter();
        List<String> names = new ArrayList<>();
        List<String> letters = new ArrayList<>();
        // Reads the first five rows; a row's letter header counts only when visible, otherwise it
        // is recorded as an empty string.
        for (int i = 0; i < 5; i++) {
            View songRow = adapter.getView(i, null, songs);
            names.add(text(songRow, R.id.item_audio_name_textView));
            View letter = songRow.findViewById(R.id.item_audio_title_textView);
            letters.add(letter.getVisibility() == View.VISIBLE ? ((TextView) letter).getText().toString() : "");
        }
        // Pinyin order: Alpha and Apple share A, so Apple shows no header; 春天 files under C, 夜曲
        // under Y and the digit-led 7.mp3 last under #. Apple sorts among the Music songs although
        // it lives in Downloads.
        assertEquals(Arrays.asList("Alpha.mp3", "Apple.mp3", "春天.mp3", "夜曲.mp3", "7.mp3"), names);
        assertEquals(Arrays.asList("A", "", "C", "Y", "#"), letters);
        // the letter bar: touching its third letter (Y) brings 夜曲 up
        SideBar bar = (SideBar) list.findViewById(R.id.audio_sideBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Draws the bar once onto a bitmap 100 px wide and 200 dp tall before it is touched.
        bar.draw(new Canvas(Bitmap.createBitmap(100, DialogUtils.dipToPx(200), Bitmap.Config.ARGB_8888)));
        // y = dipToPx(107) + 2 × dipToPx(14) + 1, that is two 14 dp steps below a 107 dp start
        // plus one pixel; the assertion expects this to select list position 3 (夜曲).
        float y = DialogUtils.dipToPx(107) + DialogUtils.dipToPx(14) * 2 + 1;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
        assertEquals(3, songs.getSelectedItemPosition());
        // Row 2 is 春天.mp3 in the order above; its projection view starts the player.
        adapter.getView(2, null, songs).findViewById(R.id.item_audio_screen_projection_textView).performClick();
        player = openPlayer();
        assertEquals("春天.mp3", text(player, R.id.video_name_textView));
        // The stored 120 000 ms duration, formatted as hours:minutes:seconds.
        assertEquals("00:02:00", text(player, R.id.seekBar_duration_textView));
        Message songTransform = receiver.await(8, 1, 5000, AppRun::idle);
        assertTrue(((MediaTransformRequest) songTransform).getUri().endsWith("Music/春天.mp3"));
        AppRun.waitFor(() -> !receiver.fetches().isEmpty(), 5000);
        // The 40 000-byte song comes back whole in the first fetch, unlike the video's 65 536-byte
        // partial range.
        assertArrayEquals(song, receiver.fetches().get(0).body);
    }

    @Test
    public void backLeavesTheSongPlayingAndTheTipReopensItsPlayerWithoutSendingItAgain() throws Exception {
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MUSIC, "夜曲.mp3", 1000);
        openList();
        list.findViewById(R.id.title__audio_textView).performClick();
        AppRun.idle();
        ListView songs = (ListView) list.findViewById(R.id.audio_listView);
        AppRun.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() > 1, 20000);
        // Clicks the whole row 0 rather than its projection view.
        songs.getAdapter().getView(0, null, songs).performClick();
        AVActivity player = openPlayer();
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        // Waits until the seek bar is enabled and moved by a play-time push, so the song is
        // playing before back is pressed.
        AppRun.waitFor(() -> seekBar.isEnabled() && seekBar.getProgress() >= 1000, 5000);
        assertEquals(1, receiver.received(8, 1).size());

        // Back goes straight to onKeyDown; the player must finish with RESULT_FINISHED and must
        // not send 8/8, so the song keeps playing on the receiver.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        assertEquals(AVActivity.RESULT_FINISHED, shadowOf(player).getResultCode());
        assertTrue(receiver.received(8, 8).isEmpty());
        // Hands the player's result to the list by hand under the stored request, since the two
        // activities are built separately.
        shadowOf(list).receiveResult(playerRequest.intent, AVActivity.RESULT_FINISHED, null);
        TextView tip = (TextView) list.findViewById(R.id.av_tips_layout);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The tip text is the playing prefix string followed by the song's name.
        assertEquals(list.getString(R.string.media_audio_playing) + "夜曲.mp3", tip.getText().toString());

        tip.performClick();
        AppRun.idle();
        player = openPlayer();
        assertEquals("夜曲.mp3", text(player, R.id.video_name_textView));
        // The reopened player's seek bar is enabled straight away, and after idling the receiver
        // still holds only the first 8/1: the song was not sent again.
        assertTrue(((SeekBar) player.findViewById(R.id.seekBar)).isEnabled());
        AppRun.idle();
        assertEquals(1, receiver.received(8, 1).size());
        player.findViewById(R.id.media_exit_textView).performClick();
        assertNotNull(receiver.await(8, 8, 5000, AppRun::idle));
    }

    @Test
    public void receiverStatePushesDriveThePlayerAndItsCloseEndsIt() throws Exception {
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, "clip.mp4", 1000);
        openList();
        AVActivity player = playFirstVideo();
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        // The bar's enabling is taken as the player being ready before the tap.
        AppRun.waitFor(() -> seekBar.isEnabled(), 5000);
        player.findViewById(R.id.video_control_imageView).performClick();
        assertNotNull(receiver.await(8, 6, 5000, AppRun::idle));

        // Pushed by the receiver: 8/112 sets the state text to playing, and 8/102 with a number
        // moves the bar to that progress.
        receiver.command("8/112");
        AppRun.waitFor(() -> player.getString(R.string.media_playing).equals(text(player, R.id.video_state_textView)), 5000);
        receiver.command("8/102 42000");
        AppRun.waitFor(() -> seekBar.getProgress() == 42000, 5000);
        // a refused seek ends the seek too: the next play time moves the bar
        receiver.setResult(8, 103, -102);
        seekBar.setProgress(90_000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertNotNull(receiver.await(8, 3, 5000, AppRun::idle));
        receiver.command("8/102 50000");
        AppRun.waitFor(() -> seekBar.getProgress() == 50000, 5000);
        // 8/111 switches the state text to paused.
        receiver.command("8/111");
        AppRun.waitFor(() -> player.getString(R.string.media_pause).equals(text(player, R.id.video_state_textView)), 5000);
        receiver.command("8/112");
        // After 8/112 then 8/109 the bar sits at its maximum and the state text reads paused,
        // although 8/112 had just set it to playing.
        receiver.command("8/109");
        AppRun.waitFor(() -> seekBar.getProgress() == seekBar.getMax(), 5000);
        assertEquals(player.getString(R.string.media_pause), text(player, R.id.video_state_textView));
        // at the end the next tap plays again
        player.findViewById(R.id.video_control_imageView).performClick();
        // A tap at that point is sent as 8/7.
        assertNotNull(receiver.await(8, 7, 5000, AppRun::idle));

        // 8/113 with argument 1 makes the player finish; afterwards the server cached under
        // SERVER_KEY is either gone or holds no media.
        receiver.command("8/113 1");
        AppRun.waitFor(player::isFinishing, 5000);
        assertFalse(CacheManager.getInstance().getServer(AVActivity.SERVER_KEY) != null
                && CacheManager.getInstance().getServer(AVActivity.SERVER_KEY).hasMedia());
    }

    @Test
    public void refusedTransmissionsShowWhyAndCloseThePlayer() throws Exception {
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, "clip.mp4", 1000);
        openList();

        // Preset: the receiver answers 8/101 with result -101.
        receiver.setResult(8, 101, -101);
        AVActivity player = playFirstVideo();
        assertNotNull(receiver.await(8, 1, 5000, AppRun::idle));
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
        // That result shows the max-device message filled with the digit count from
        // ConnectSettings.
        assertEquals(player.getString(R.string.mirror_maxdevice, String.valueOf(ConnectSettings.getDigitCount())),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // Confirming the dialog closes the player, and 8/7 is never sent.
        assertTrue(player.isFinishing());
        assertTrue(receiver.received(8, 7).isEmpty());

        // Result 0 with a text: the dialog shows the receiver's text as given.
        receiver.setResult(8, 101, 0, "the receiver is busy");
        // Clears the first dialog so the wait below cannot match it.
        ShadowAlertDialog.reset();
        AVActivity second = playFirstVideo();
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("the receiver is busy", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(second.isFinishing());
        // This time closing also sends 8/8.
        assertNotNull(receiver.await(8, 8, 5000, AppRun::idle));
    }

    @Test
    public void aVideoTheStoreHasNoDurationForIsTimedAndThumbnailedFromTheFile() throws Exception {
        File clip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "old.mp4");
        // Store duration 0, as for a file the scanner could not time.
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, clip.getName(), 1000, 0);
        // what the platform's decoder reads from the file
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "90000");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // A 64×48 solid red frame at time 1 for the same path.
        ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 1, frame);
        openList();

        StickyListHeadersListView videos = (StickyListHeadersListView) list.findViewById(R.id.video_list_stickyListHeadersListView);
        AppRun.waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 1, 5000);
        list.findViewById(R.id.pattern_ImageView).performClick();
        View row = videos.getAdapter().getView(0, null, videos.getWrappedList());
        // 90 000 ms shown as minutes:seconds, 1:30.
        assertEquals("1:30", text(row, R.id.item_video_time_textView));
        ImageView thumbnail = (ImageView) row.findViewById(R.id.item_video_imageView);
        // The thumbnail arrives later; waits for a bitmap drawable.
        AppRun.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable, 5000);
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        // the frame, through a JPEG
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // Loose bounds (red above 240, green and blue below 16) allow for JPEG's lossy colours
        // while still showing the red frame was used.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
    }

    @Test
    public void aVideoAddedAfterAnEmptyListIsShown() throws Exception {
        // a store that has held a video (so it has the columns) but holds none now
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, "old.mp4", 10);
        // Deleting every row leaves the collection empty, and the list must show its empty view.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
        openList();
        AppRun.waitFor(() -> list.findViewById(R.id.document_list_empty_view).getVisibility() == View.VISIBLE, 5000);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4");
        // This file holds 1000 zero bytes, unlike insert()'s patterned contents.
        Files.write(file.toPath(), new byte[1000]);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4");
        values.put(MediaStore.MediaColumns.DURATION, DURATION_MS);
        // DATE_ADDED in seconds, as the store keeps it; insert() sets none.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        // Inserted while the list is already showing; the wait below expects the list to pick it
        // up without being reopened.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        StickyListHeadersListView videos = (StickyListHeadersListView) list.findViewById(R.id.video_list_stickyListHeadersListView);
        AppRun.waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 1, 5000);
    }

    /** Connects, then opens the menu's media entry (a result-returning start) as the host would. */
    private void openList() {
        // Also stored in main, which tearDown uses to disconnect.
        main = AppRun.connect(receiver);
        AppRun.openMenuEntry(main.get(), AVListActivity.class);
        // nextStarted skips any other start recorded on MainActivity.
        list = Robolectric.buildActivity(AVListActivity.class, nextStarted(main.get(), AVListActivity.class).intent)
                .setup().get();
        AppRun.idle();
    }

    /**
     * Waits for at least one video and taps row 0's projection button; openList must have run.
     */
    private AVActivity playFirstVideo() {
        StickyListHeadersListView videos = (StickyListHeadersListView) list.findViewById(R.id.video_list_stickyListHeadersListView);
        AppRun.waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() > 0, 5000);
        videos.getAdapter().getView(0, null, videos.getWrappedList()).findViewById(R.id.media_projection_button).performClick();
        return openPlayer();
    }

    /** Builds the player the list started, from its intent as the system hands it on (parcelled). */
    private AVActivity openPlayer() {
        playerRequest = nextStarted(list, AVActivity.class);
        Parcel parcel = Parcel.obtain();
        // Writing then reading back through a Parcel makes extras that cannot be parcelled fail
        // here as they would in a real start.
        playerRequest.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the app's class loader, extras of app classes could not be read back from the
        // parcel.
        intent.setExtrasClassLoader(AVActivity.class.getClassLoader());
        AVActivity player = Robolectric.buildActivity(AVActivity.class, intent).setup().get();
        AppRun.idle();
        return player;
    }

    /**
     * The next start for a result of that class (the host's record also holds the launcher's plain
     * start of MainActivity).
     */
    private static ShadowActivity.IntentForResult nextStarted(Activity activity, Class<?> cls) {
        ShadowActivity.IntentForResult started;
        do {
            // Each call consumes one recorded start; starts of other classes are dropped, and
            // running out fails on assertNotNull.
            started = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull(started);
        } while (!cls.getName().equals(started.intent.getComponent().getClassName()));
        // A plain startActivity records request code -1, so a non-negative code shows a result was
        // asked for.
        assertTrue(started.requestCode >= 0);
        return started;
    }

    private static String text(Activity activity, int id) {
        // Both overloads cast to TextView, so the id must name a text view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Writes a real file into the public folder and records it in the collection as the media
     * scanner would (two minutes long); returns the file's bytes.
     */
    private static byte[] insert(Uri collection, String folder, String name, int size) throws IOException {
        return insert(collection, folder, name, size, DURATION_MS);
    }

    /** As insert(), with the duration the store records (0 when the scanner found none). */
    private static byte[] insert(Uri collection, String folder, String name, int size, long duration) throws IOException {
        byte[] bytes = new byte[size];
        // Each byte is i × 31 plus the name's hash, cut to a byte, so different names give
        // different contents: byte 0 is the hash's low byte, byte 1 adds 31, and so on.
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + name.hashCode());
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(folder), name);
        // Creates the public folder if it is missing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        ContentValues values = new ContentValues();
        // DATA, DISPLAY_NAME and DURATION are set; DATE_ADDED is not.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.DURATION, duration);
        RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
        return bytes;
    }
}
