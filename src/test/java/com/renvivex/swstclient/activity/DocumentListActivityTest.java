/*
 * Checks sending a document to the receiver. setUp writes a text file into a temporary directory
 * and inserts it into a MediaStore provider installed for the test, so the document list has that
 * entry to show. openDocuments connects, opens the list from the menu and waits for a row;
 * tapDocument taps the first row it finds. The receiver records the upload request, each fetch of
 * the file body and the controller messages, which the tests compare with the bytes written.
 * tearDown clears the DocumentLoader singleton and removes the provider and files so nothing
 * carries into the next test.
 */
package com.renvivex.swstclient.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renvivex.easiair.protocol.file.FileUploadRequest;
import com.renvivex.screensharepro.client.R;
import com.renvivex.stubs.receiver.Receiver;
import com.renvivex.swstclient.AppRun;
import com.renvivex.swstclient.MediaStoreProvider;
import com.renvivex.swstclient.input.DocumentLoader;
import com.renvivex.swstclient.view.DocumentListItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Sending a document from the list to the receiver, then operating it with the controller. */
@RunWith(RobolectricTestRunner.class)
public class DocumentListActivityTest {

    private final Receiver receiver = new Receiver();
    private MainActivity main;
    /**
     * Kept so tearDown can shut the provider down and delete the file; content holds the exact
     * bytes each fetch is compared with.
     */
    private MediaStoreProvider mediaStore;
    private File document;
    private byte[] content;

    @Before
    public void setUp() throws Exception {
        receiver.start();
        mediaStore = MediaStoreProvider.install();
        document = new File(Files.createTempDirectory("documents").toFile(), "lesson.txt");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            text.append("line ").append(i).append('\n');
        }
        content = text.toString().getBytes(StandardCharsets.UTF_8);
        Files.write(document.toPath(), content);
        // MediaStore dates count seconds, so the file time in milliseconds is divided by 1000.
        addToMediaStore(document, document.lastModified() / 1000);
    }

    @After
    public void tearDown() {
        AppRun.disconnect(main, receiver);
        // DocumentLoader keeps its items in a singleton, so they are cleared to keep later tests
        // from seeing this test's files.
        DocumentLoader.getInstance().clear();
        mediaStore.shutdown();
        document.delete();
        // A directory can only be deleted once it is empty, hence the file goes first.
        document.getParentFile().delete();
    }

    @Test
    public void tappedDocumentIsFetchedWholeAndTheControllerOpensInMode3() {
        DocumentListActivity documents = openDocuments();
        tapDocument(documents);
        // The list finishes once the upload completes, so the checks below run after the whole
        // fetch.
        AppRun.waitFor(documents::isFinishing, 10000);

        FileUploadRequest request = (FileUploadRequest) receiver.received(11, 1).get(0);
        assertEquals("lesson.txt", request.getName());
        // open is a private field read by reflection; the tap sends 1.
        assertEquals(1, (int) ReflectionHelpers.getField(request, "open"));
        assertEquals(1, receiver.fetches().size());
        assertTrue(receiver.fetches().get(0).ok());
        // The single fetch must return every byte written in setUp.
        assertArrayEquals(content, receiver.fetches().get(0).body);

        Intent next = shadowOf(documents).getNextStartedActivity();
        assertEquals(ControllerActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes the check fail if the extra is missing.
        assertEquals(3, next.getIntExtra(ControllerActivity.KEY_MODE, 0));
        ControllerActivity controller = Robolectric.buildActivity(ControllerActivity.class, next).setup().get();
        AppRun.waitFor(() -> !receiver.received(3, 1).isEmpty(), 5000);
        // The receiver's 3/1 message carries the same mode 3 the intent held.
        assertEquals(3, (int) ReflectionHelpers.getField(receiver.received(3, 1).get(0), "requestType"));
        controller.findViewById(R.id.controller_back_imageView).performClick();
        // Back on the controller sends 3/2 to the receiver.
        AppRun.waitFor(() -> !receiver.received(3, 2).isEmpty(), 5000);
    }

    @Test
    public void refusedAndFailedUploadsShowTheirMessages() {
        // A receiver under the teacher's control asks for approval; this one refuses.
        receiver.setControlMode(1);
        // The receiver answers 11/103 with -102, which the app shows as the refusal message below.
        receiver.setResult(11, 103, -102);
        DocumentListActivity documents = openDocuments();
        tapDocument(documents);
        String refused = documents.getString(R.string.master_request_refuse);
        AppRun.waitFor(() -> AppRun.dialogShows(refused), 5000);
        // A refusal stops before any fetch.
        assertTrue(receiver.fetches().isEmpty());

        // Accepted next time, but the receiver closes the document after fetching it.
        receiver.setResult(11, 103, 1);
        // Approval now passes, but the 11/101 result of -105 makes the app show the
        // closed-by-server message after exactly one fetch.
        receiver.setResult(11, 101, -105);
        // The refusal dialog is dismissed so the next dialog check sees the new one.
        ShadowDialog.getLatestDialog().dismiss();
        tapDocument(documents);
        String closed = documents.getString(R.string.close_by_server);
        AppRun.waitFor(() -> AppRun.dialogShows(closed), 10000);
        assertEquals(1, receiver.fetches().size());
        // After the failure the progress view is hidden and no controller is started.
        assertEquals(View.GONE, documents.findViewById(R.id.upload_progress_view).getVisibility());
        assertNull(shadowOf(documents).getNextStartedActivity());
    }

    @Test
    public void aDocumentAddedASecondAfterTheLastIsListedOnceTheListIsToldOfIt() throws Exception {
        DocumentListActivity documents = openDocuments();
        ListView list = ((StickyListHeadersListView) documents.findViewById(R.id.document_list)).getWrappedList();
        File second = new File(document.getParentFile(), "notes.txt");
        Files.write(second.toPath(), content);
        // DATE_ADDED counts whole seconds, so adding 1 makes this file one second newer than the
        // first.
        addToMediaStore(second, document.lastModified() / 1000 + 1);
        // The loader's private list is read directly, so the wait proves the loader saw both files
        // before the list is laid out again.
        List<?> cached = ReflectionHelpers.getField(DocumentLoader.getInstance(), "items");
        // With no idle callback this only polls the condition for up to 5000 ms.
        assertTrue(receiver.waitFor(() -> cached.size() == 2, 5000, null));

        // A layout before the loader's result arrives still sees the list it was given.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
        AppRun.waitFor(() -> list.getAdapter().getCount() == 2, 5000);
        // tearDown removes only the first file and the directory, so this one is deleted here;
        // otherwise the directory would not be empty.
        second.delete();
    }

    private void addToMediaStore(File file, long added) {
        // SIZE comes from content, which both inserted files share.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        row.put(MediaStore.Files.FileColumns.SIZE, content.length);
        row.put(MediaStore.Files.FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.Files.FileColumns.DATE_ADDED, added);
        row.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/plain");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Files.getContentUri("external"), row);
    }

    /** Opens the menu's document entry and waits for the list. */
    private DocumentListActivity openDocuments() {
        main = AppRun.connect(receiver).get();
        AppRun.openMenuEntry(main, DocumentListActivity.class);
        Intent next = shadowOf(main).getNextStartedActivity();
        DocumentListActivity documents = Robolectric.buildActivity(DocumentListActivity.class, next).setup().get();
        // The list fills in after setup, so this waits until a DocumentListItemView is in the view
        // tree.
        AppRun.waitFor(() -> find(documents.getWindow().getDecorView(), DocumentListItemView.class) != null, 5000);
        return documents;
    }

    private void tapDocument(DocumentListActivity documents) {
        View row = find(documents.getWindow().getDecorView(), DocumentListItemView.class);
        assertNotNull(row);
        row.performClick();
        AppRun.idle();
    }

    /**
     * A depth-first search that returns the first view of the type, the starting view included, or
     * null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
