/*
 * An HTTP server on a free port that streams the local files registered as items. addItem,
 * addMedia and addMediaList append entries whose title is a path or URL, whose subtitle is a
 * display name and whose count is a media type. The first entry supplies getPath, getName and
 * getType. serve matches the request URI against titles and answers with the whole file or a byte
 * range. Reads go through a stream that posts a heartbeat event and reports percentage progress.
 * lastOffset and requestCount persist across requests, so repeated range requests for one start
 * offset are answered differently; clear() resets them and stops the server.
 */
package com.renvivex.swstclient.server;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.log.util.Logger;
import com.renvivex.swstclient.event.HeartbeatHandler;
import com.renvivex.swstclient.model.AudioItem;
import com.renvivex.swstclient.model.ListItemInfo;
import com.renvivex.swstclient.model.TransferRecord;
import com.renvivex.swstclient.model.VideoItem;
import com.renvivex.swstclient.util.StreamSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaServer
        extends HttpServer {
    /**
     * These type values are stored in each item's count; only TYPE_VIDEO and TYPE_AUDIO change the
     * MIME type, and the rest get application/octet-stream.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_DOCUMENT = 4;
    private static final String MIME_OCTET_STREAM = "application/octet-stream";
    private static final String MIME_VIDEO_PREFIX = "video/";
    private static final String MIME_AUDIO_PREFIX = "audio/";
    private static final String TAG = MediaServer.class.getSimpleName();
    private List<ListItemInfo> items;
    /**
     * -1 means no range request has been seen yet.
     */
    private long lastOffset = -1L;
    private int requestCount;
    private ProgressListener progressListener;

    public MediaServer() {
        // The port is chosen once, at construction, by StreamSender.findFreePort.
        super(StreamSender.findFreePort());
        items = new ArrayList();
    }

    public void addItem(String title, String subtitle, int count) {
        ListItemInfo item = new ListItemInfo();
        item.setTitle(title);
        item.setSubtitle(subtitle);
        item.setCount(count);
        items.add(item);
    }

    public void addMedia(Object obj, int type) {
        String title = "";
        String subtitle = "";
        if (obj instanceof VideoItem) {
            // VideoLibrary sets a VideoItem's title to its file path, so for videos the item title
            // is the path that serve later opens.
            title = ((VideoItem) obj).getTitle();
            subtitle = ((VideoItem) obj).getName();
        } else if (obj instanceof TransferRecord) {
            title = ((TransferRecord) obj).getUrl();
            subtitle = ((TransferRecord) obj).getName();
        } else if (obj instanceof AudioItem) {
            title = ((AudioItem) obj).getTitle();
            subtitle = ((AudioItem) obj).getName();
        }
        // An object of any other type is still added, with empty title and subtitle.
        addItem(title, subtitle, type);
    }

    public void addMediaList(Object list, int type) {
        // The argument must be a List, or the cast throws ClassCastException.
        List items = (List) list;
        final int count = items.size();
        for (int i = 0; i < count; i++) {
            addMedia(items.get(i), type);
        }
    }

    public void setProgressListener(ProgressListener l) {
        this.progressListener = l;
    }

    public String getPath() {
        return !items.isEmpty() ? items.get(0).getTitle() : null;
    }

    public String getName() {
        return !items.isEmpty() ? items.get(0).getSubtitle() : "";
    }

    public int getType() {
        return !items.isEmpty() ? items.get(0).getCount() : -1;
    }

    public boolean hasMedia() {
        return !items.isEmpty();
    }

    public void clear() {
        progressListener = null;
        items.clear();
        lastOffset = -1L;
        requestCount = 0;
        stop();
    }

    @Override
    public Response serve(Request request) {
        Response response;

        final String uri = request.getUri();
        Logger.d(TAG, "serve: " + uri);
        // The request URI must equal an item's title, and the first match wins. The decoded URI
        // holds a space where the path had "+", so a title's "+" also matches a space. Any
        // exception while serving falls back to the base response.
        for (int i = 0; i < items.size(); i++) {
            ListItemInfo item = items.get(i);
            // The request URI must equal an item's title exactly or after '+' becomes ' '; the
            // first match wins.
            if (item.getTitle().equals(uri) || item.getTitle().replace('+', ' ').equals(uri)) {
                try {
                    // the last "range" header wins
                    String range = null;
                    for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                        String key = entry.getKey();
                        // Only a header key exactly equal to the lowercase "range" is used.
                        if ("range".equals(key)) {
                            range = entry.getValue();
                        }
                    }
                    final String mimeType = getMimeType(uri,
                            item.getCount());
                    // The file is opened from the item title, so a title that is not a local path
                    // fails when the stream is opened and falls back to the base response.
                    final File file = new File(items.get(i).getTitle());
                    response = serveFile(range, mimeType, file);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = super.serve(request);
                }
                return response;
            }
        }

        response = super.serve(request);
        return response;
    }

    private Response serveFile(String range, final String mimeType,
                               final File file) throws IOException {
        Response response;
        if (range == null) {
            //no specific range, send the entire file
            response = newFixedLengthResponse(
                    Response.Status.OK,
                    mimeType,
                    new ProgressInputStream(file, 0L),
                    file.length()
            );
        } else {
            //requested a specific range
            response = serveRange(file, range, mimeType);
        }

        return response;
    }

    private String getMimeType(final String uri, int type) {
        // Takes the text after the last dot: "/x/clip.mp4" as a video gives "video/mp4", and
        // "/x/song.mp3" as audio gives "audio/mp3". With no dot, lastIndexOf returns -1 and the
        // whole URI is appended.
        String suffix = uri.substring(uri.lastIndexOf(".") + 1);
        StringBuilder mimeType = new StringBuilder();
        if (TYPE_VIDEO == type) {
            mimeType.append(MIME_VIDEO_PREFIX);
            mimeType.append(suffix);
        } else if (TYPE_AUDIO == type) {
            mimeType.append(MIME_AUDIO_PREFIX);
            mimeType.append(suffix);
        } else {
            mimeType.append(MIME_OCTET_STREAM);
        }
        return mimeType.toString();
    }

    private Response serveRange(File file, String range, String mimeType)
            throws IOException {
        Response response;
        // Expects a "bytes=" prefix. Example with a 1000-byte file: "bytes=-500" → 500..999,
        // "bytes=100-" → 100..999, "bytes=100-199" → 100..199.
        String parsedRange = range.trim().substring("bytes=".length());
        long fileLength = file.length();
        long start = 0, end = 0;

        if (parsedRange.startsWith("-")) {
            end = fileLength - 1;
            start = fileLength
                    - Long.parseLong(parsedRange.substring("-".length()));
        } else {
            String[] rangeArray = parsedRange.split("-");
            start = Long.parseLong(rangeArray[0]);
            if (rangeArray.length > 1) {
                end = Long.parseLong(rangeArray[1]);
            } else {
                end = fileLength - 1;
            }
        }

        // Clamps an overlong end: "bytes=100-5000" on a 1000-byte file serves 100..999.
        if (end > fileLength - 1) {
            end = fileLength - 1;
        }

        // the third request in a row for the same offset is answered with ACCEPTED
        if (lastOffset == start) {
            requestCount++;
        } else {
            requestCount = 0;
        }
        lastOffset = start;
        // Example: three requests in a row starting at 100 give counts 0, 1 and 2, so the third
        // gets ACCEPTED with the range text as its body. The count then resets, so a fourth
        // request is served normally.
        if (requestCount == 2) {
            requestCount = 0;
            response = newFixedLengthResponse(Response.Status.ACCEPTED,
                    mimeType,
                    range);
        } else if (start <= end) {
            ProgressInputStream input = new ProgressInputStream(file, start);
            // The stream's offset field only drives progress; the skip is what moves reading to
            // the start byte, and without it data would begin at byte 0.
            input.skip(start);
            response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT,
                    mimeType,
                    input,
                    end - start + 1);
            response.addHeader("Accept-Ranges", "bytes");
            response.addHeader("Content-Length", Long.toString(end - start + 1));
            // Example: "bytes 100-199/1000".
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/"
                    + fileLength);

        } else {
            response = newFixedLengthResponse(Response.Status.ACCEPTED,
                    mimeType,
                    range);
        }
        return response;
    }

    /**
     * The stream reads the outer progressListener on each read, so a listener set or cleared while
     * a response is streaming takes effect mid-stream.
     */
    private class ProgressInputStream extends FileInputStream {
        private long offset;
        private long fileLength;

        public ProgressInputStream(File file, long offset)
                throws FileNotFoundException {
            super(file);
            this.fileLength = file.length();
            this.offset = offset;
        }

        @Override
        public int read(byte[] buf, int off, int len) throws IOException {
            int count = super.read(buf, off, len);

            // One heartbeat event is posted for each read call, whatever number of bytes it
            // returned.
            EventBus.getInstance().post(new Event(HeartbeatHandler.ACTION_HEARTBEAT_RECEIVE));

            // Progress is computed from the offset before this read is added, so it trails by one
            // read. Example: offset 500 in a 1000-byte file reports 50.
            int progress = (int) (this.offset * 100 / this.fileLength);

            if (progressListener != null) {
                progressListener.onProgress(progress);
            }

            this.offset += count;

            return count;
        }

    }

    public interface ProgressListener {
        public void onProgress(int progress);
    }

}
