/*
 * Serves a 1000-byte file from a MediaServer on a local port and checks the raw HTTP replies.
 * These tests cover a byte range getting 206 with Content-Range and exactly those bytes, and a
 * suffix range getting the last bytes. They also cover the third identical open-ended request
 * getting 202, a "+" in a file name staying a literal path character, and an unregistered path
 * getting 404. Each test writes a fresh file, registers it with addItem and starts the server;
 * tearDown calls clear. get() sends one hand-built HTTP/1.1 request per connection with
 * Connection: close, then reads the head byte by byte and exactly Content-Length body bytes.
 */
package com.renvivex.swstclient.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The receiver fetches registered files from the phone's MediaServer, seeking with Range requests. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] content = new byte[1000];
    private File file;
    private MediaServer server;

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < content.length; i++) {
            // i * 7 wraps in a byte, so byte 100 holds 700 mod 256 = 188, read as -68. Since 7 and
            // 256 share no factor, the pattern repeats only every 256 bytes, and a body shifted by
            // fewer than 256 bytes would not match.
            content[i] = (byte) (i * 7);
        }
        file = folder.newFile("clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        server = new MediaServer();
        // Only registered paths are served; the 404 test asks for one that was never added.
        server.addItem(file.getAbsolutePath(), "clip", MediaServer.TYPE_VIDEO);
        server.start();
    }

    @After
    public void tearDown() {
        server.clear();
    }

    @Test
    public void rangeRequestGetsPartialContentWithJustThoseBytes() throws IOException {
        assertTrue(server.isAlive());
        Reply reply = get(file.getAbsolutePath(), "bytes=100-199");

        assertEquals(206, reply.status);
        // Range ends are inclusive: 100-199 is 100 bytes, out of a total of 1000.
        assertEquals("bytes 100-199/1000", reply.headers.get("content-range"));
        assertEquals("video/mp4", reply.headers.get("content-type"));
        assertArrayEquals(Arrays.copyOfRange(content, 100, 200), reply.body);
    }

    @Test
    public void suffixRangeGetsTheLastBytes() throws IOException {
        Reply reply = get(file.getAbsolutePath(), "bytes=-300");

        assertEquals(206, reply.status);
        // A suffix range of 300 bytes on a 1000-byte file starts at 1000 - 300 = 700 and ends at
        // the last byte, 999.
        assertEquals("bytes 700-999/1000", reply.headers.get("content-range"));
        assertArrayEquals(Arrays.copyOfRange(content, 700, 1000), reply.body);
    }

    @Test
    public void onlyTheThirdRequestInARowForOneOffsetIsAccepted() throws IOException {
        assertEquals(206, get(file.getAbsolutePath(), "bytes=0-").status);
        assertEquals(206, get(file.getAbsolutePath(), "bytes=0-").status);
        // Three identical requests in a row for offset 0: the first two get 206, and only the
        // third gets 202.
        assertEquals(202, get(file.getAbsolutePath(), "bytes=0-").status);
    }

    @Test
    public void plusInTheFileNameIsAPlainCharacterOfThePath() throws IOException {
        File plus = folder.newFile("quiz+answers.mp4");
        Files.write(plus.toPath(), content);
        server.addItem(plus.getAbsolutePath(), "quiz+answers", MediaServer.TYPE_VIDEO);

        Reply reply = get(plus.getAbsolutePath(), "bytes=0-9");
        assertEquals(206, reply.status);
        assertArrayEquals(Arrays.copyOf(content, 10), reply.body);
    }

    @Test
    public void unregisteredPathIsNotFound() throws IOException {
        // A null range sends no Range header at all.
        assertEquals(404, get("/elsewhere.mp4", null).status);
    }

    private static class Reply {
        int status;
        Map<String, String> headers = new HashMap<>();
        byte[] body;
    }

    /** One request on its own connection to 127.0.0.1; the body must end where Content-Length says. */
    private Reply get(String path, String range) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", server.getPort())) {
            // A five-second read timeout makes a stalled server fail the test instead of blocking
            // it.
            socket.setSoTimeout(5000);
            String request = "GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n"
                    + (range != null ? "Range: " + range + "\r\n" : "") + "Connection: close\r\n\r\n";
            socket.getOutputStream().write(request.getBytes(StandardCharsets.US_ASCII));
            InputStream in = socket.getInputStream();
            String[] lines = readHead(in).split("\r\n");
            Reply reply = new Reply();
            // The status line "HTTP/1.1 206 ..." splits on spaces, so its second token is the
            // code.
            reply.status = Integer.parseInt(lines[0].split(" ")[1]);
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                // Header names are lowercased for lookup, and putIfAbsent keeps the first copy of
                // a repeated header.
                reply.headers.putIfAbsent(lines[i].substring(0, colon).trim().toLowerCase(),
                        lines[i].substring(colon + 1).trim());
            }
            // A reply without Content-Length makes parseInt fail, so every reply checked here must
            // carry one.
            reply.body = new byte[Integer.parseInt(reply.headers.get("content-length"))];
            new DataInputStream(in).readFully(reply.body);
            // End of stream right after the body shows the server sent nothing beyond
            // Content-Length and closed the connection.
            assertEquals(-1, in.read());
            return reply;
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString("US-ASCII").endsWith("\r\n\r\n")) {
            // Reading one byte at a time leaves every body byte unread for readFully in get().
            int b = in.read();
            if (b < 0) {
                throw new IOException("connection closed in the header");
            }
            head.write(b);
        }
        // trim drops the closing blank line, so split yields no empty header line, whose missing
        // colon would break substring.
        return head.toString("US-ASCII").trim();
    }
}
