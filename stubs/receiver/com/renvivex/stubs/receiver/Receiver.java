/*
 * Stand-in for the classroom receiver (the box or PC that shows the phones on the big screen), which
 * nobody serves: a plain-Java receiver that speaks the stand-in protocol codec (ProtocolCodec) on
 * 127.0.0.1 only. It cannot talk to a real phone build or stand in for a real receiver's display;
 * it answers each job as set out below, on the request's group.
 *
 * It never reports itself activated: 1/109 always carries activated 0, so the phone's trial cut
 * (DisconnectTimer, 10 minutes) stays in force, and nothing here can change that.
 *
 * Run on its own (port index 0..3 optional; it prints the PIN that leads to it, then reads typed
 * commands, see command()):
 *     mvn -q test-compile
 *     java -cp target/classes:target/test-classes com.renvivex.stubs.receiver.Receiver [portIndex]
 *
 * Use from a test in the same JVM (a Robolectric test too; the phone's Wi-Fi address must be
 * 127.0.0.1 so the PIN leads here):
 *     Receiver rx = new Receiver();          // or new Receiver(portIndex)
 *     rx.start();                            // listens; rx.pin() is the PIN to type, rx.port() the port
 *     rx.setResult(11, 103, -102);           // optional: answer (11,103) with -102 (a refused upload)
 *     rx.setFunctions(3, 4, 6, 7, 8, 9, 11);  // optional, before connecting: the features reported
 *     rx.setHeartbeatAnswered(false);        // optional: 0/0 is counted but no longer answered
 *     Runnable idle = () -> shadowOf(Looper.getMainLooper()).idle();   // or null outside Robolectric
 *     Message m = rx.await(1, 1, 5000, idle);                         // first (1,1) received, or null
 *     rx.waitFor(() -> rx.videoFrames(6) > 2, 5000, idle);             // any condition
 *     rx.received(13, 5); rx.datagrams(3, 25); rx.fetches(); rx.heartbeats(); rx.connected();
 *     rx.videoUnits(6, 7);                   // frames of one NAL unit type (here SPS) on link 6
 *     rx.lastVideoFrameLength(7);            // length of the last frame sent on link 7
 *     rx.holdVideo(6, true);                 // stops reading video link 6 until held false
 *     rx.push(1, 102, new Message());        // any message to the phone (version 10, sequence 0)
 *     rx.command("13/101 0 4");              // or a typed command (see command())
 *     rx.clear();                            // forgets what was recorded so far
 *     rx.stop();                             // closes every socket; one start() per instance
 * waitFor() and await() poll every 10 ms and run idle (if not null) between polls, so the phone's
 * main looper can run while the test waits. Recorded: every command-channel message but heartbeats
 * (counted), every decoded UDP input datagram, every HTTP fetch (Fetch), the video frames the phone
 * sent on groups 6 and 7 (counted; the last one's length is kept) and the remote-desktop frames
 * sent (counted).
 *
 * What it answers (every answer carries header version 10 and the request's sequence):
 *   0/0 -> 0/0.  1/1 -> 1/101 (result, receiver type 1, control mode (0 unless set), function codes
 *   3 4 6 7 8 9 11 12 13 14 unless setFunctions() said otherwise, 4 windows), then 1/109
 *   activated 0. A group (above 1) not among the function codes is recorded only.
 *   6/2, 7/2 -> 105 size (sequence 0), then 102 with the group's video port; frames read there are
 *   counted; 6/3, 7/3 close that video link.  1/5 -> 1/105 with the same fullScreen.
 *   9/1 -> 9/101, fetch /uri from the phone (md5 checked), 9/103 with imageId.
 *   14/1 -> 14/101 supportCount; 14/2 -> 14/102, fetch every picture, 14/103 (failed ones listed).
 *   8/1 -> 8/101, fetch the first 64 KiB (Range); 8/3, 8/4, 8/6, 8/7 -> id + 100; after 8/7 a
 *   play time 8/102 every second until 8/6 or 8/8.
 *   11/1 -> 11/103, fetch the whole file (md5 checked), 11/101.
 *   3/1 -> 3/101 with its UDP port; 4/1 -> 4/101 with its video port and desktop size; on 4/2 it
 *   streams SPS, PPS, then an IDR picture every 200 ms on that port until 4/3.
 *   Others (1/13, 1/15, 1/18, 3/2-4, 6/1, 9/2, 11/2, 12/1, 13/5, 14/4, ...) are recorded only.
 * setResult(type, id, code) makes the answer (type, id) carry that result code instead of 1 (and
 * skip what follows a success); a failed fetch answers 0 with the reason.
 */
package com.renvivex.stubs.receiver;

import com.renvivex.easiair.protocol.BaseResponse;
import com.renvivex.easiair.protocol.CloseBaseResponse;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.WindowSize;
import com.renvivex.easiair.protocol.connect.ActiveState;
import com.renvivex.easiair.protocol.connect.BaseGranted;
import com.renvivex.easiair.protocol.connect.ConnectResponse;
import com.renvivex.easiair.protocol.connect.FullScreenMessage;
import com.renvivex.easiair.protocol.connect.Function;
import com.renvivex.easiair.protocol.connect.GrantedRequest;
import com.renvivex.easiair.protocol.connect.LockModeChangeMessage;
import com.renvivex.easiair.protocol.connect.LockState;
import com.renvivex.easiair.protocol.connect.ReportRequest;
import com.renvivex.easiair.protocol.connect.UndefinedMessage;
import com.renvivex.easiair.protocol.connect.WindowCount;
import com.renvivex.easiair.protocol.desktopcast.DesktopCastMessage;
import com.renvivex.easiair.protocol.file.FileUploadRequest;
import com.renvivex.easiair.protocol.image.ImageLoadResponse;
import com.renvivex.easiair.protocol.image.ImageScaleBase;
import com.renvivex.easiair.protocol.image.ImageShowRequest;
import com.renvivex.easiair.protocol.image.MultiImageFail;
import com.renvivex.easiair.protocol.image.MultiImageLoadResponse;
import com.renvivex.easiair.protocol.image.MultiImageRequest;
import com.renvivex.easiair.protocol.image.MultiImageResponse;
import com.renvivex.easiair.protocol.image.MultiImageSupportCount;
import com.renvivex.easiair.protocol.media.MediaIdentify;
import com.renvivex.easiair.protocol.media.MediaPlayTime;
import com.renvivex.easiair.protocol.media.MediaTransformRequest;
import com.renvivex.easiair.protocol.quiz.ModeStateChangeMessage;
import com.renvivex.easiair.protocol.quiz.StuSelectResultMessage;
import com.renvivex.easiair.protocol.quiz.Student;
import com.renvivex.easiair.protocol.remotecontrol.RemoteControlResponse;
import com.renvivex.easiair.protocol.remotedesktop.RemoteDesktopResponse;
import com.renvivex.easiair.protocol.screen.ScreenShareResponse;
import com.renvivex.pinlib.PINManager;
import com.renvivex.stubs.protocol.ProtocolCodec;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

public class Receiver {

    public static final String HOST = "127.0.0.1";
    /** PinLookupHandler's port table: a PIN names one of these by its index. */
    public static final int[] PORTS = {7385, 29736, 2067, 39458};
    /** Function codes of every feature (the phone's ConnectSettings key codes). */
    private static final int[] FUNCTIONS = {3, 4, 6, 7, 8, 9, 11, 12, 13, 14};
    private static final byte VERSION = 10;
    private static final int SCREEN_WIDTH = 1920;
    private static final int SCREEN_HEIGHT = 1080;
    private static final int DESKTOP_WIDTH = 1280;
    private static final int DESKTOP_HEIGHT = 720;
    private static final String MEDIA_RANGE = "bytes=0-65535";

    // The desktop stream: an H.264 (Annex B) baseline SPS for 1280x720, its PPS, and an IDR picture
    // made of a valid slice header with no macroblock data.
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x28, (byte) 0xDA, 0x01,
            0x40, 0x16, (byte) 0xE4};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
    private static final byte[] IDR = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, (byte) 0xA8};

    /** A file fetched from the phone's HTTP server. */
    public static final class Fetch {
        public final String uri;
        /** The Range header sent, or null for the whole file. */
        public final String range;
        /** HTTP status, -1 when no answer came. */
        public final int status;
        public final byte[] body;
        /** Null when the fetch succeeded (and the md5, where the phone sent one, is equal). */
        public final String error;

        Fetch(String uri, String range, int status, byte[] body, String error) {
            this.uri = uri;
            this.range = range;
            this.status = status;
            this.body = body;
            this.error = error;
        }

        public boolean ok() {
            return error == null;
        }

        @Override
        public String toString() {
            return "/" + uri + (range == null ? "" : " " + range) + ": HTTP " + status + ", "
                    + body.length + " bytes" + (error == null ? "" : ", " + error);
        }
    }

    private final int preferredIndex;
    private final ProtocolCodec codec = new ProtocolCodec();
    private final List<Message> received = new CopyOnWriteArrayList<>();
    private final List<Message> datagrams = new CopyOnWriteArrayList<>();
    private final List<Fetch> fetches = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> resultCodes = new ConcurrentHashMap<>();
    private final Map<String, String> resultReasons = new ConcurrentHashMap<>();
    private final Map<Integer, ServerSocket> videoServers = new ConcurrentHashMap<>();
    private final Map<Integer, Socket> videoSockets = new ConcurrentHashMap<>();
    private final Map<Integer, AtomicInteger> videoFrames = new ConcurrentHashMap<>();
    private final Map<Integer, AtomicInteger> videoFrameLengths = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> videoHeld = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> videoUnits = new ConcurrentHashMap<>();
    private final AtomicInteger desktopFrames = new AtomicInteger();
    private final AtomicInteger heartbeats = new AtomicInteger();
    private final List<Socket> phones = new CopyOnWriteArrayList<>();

    private int portIndex = -1;
    private ServerSocket commandServer;
    private ServerSocket desktopServer;
    private volatile Socket desktopSocket;
    private DatagramSocket udp;
    private ExecutorService threads;
    private ScheduledExecutorService timer;
    private volatile int supportCount = 9;
    private volatile int controlMode;
    private volatile int[] functions = FUNCTIONS;
    private volatile boolean heartbeatAnswered = true;
    private volatile String mediaUri;
    private volatile String imageId;
    private volatile boolean playing;
    private volatile int playTime;

    public Receiver() {
        this(0);
    }

    /** Listens at PORTS[portIndex], or at the next free port of the table. */
    public Receiver(int portIndex) {
        this.preferredIndex = portIndex;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Receiver receiver = new Receiver(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        receiver.start();
        System.out.println("Type a message to push as \"type/id args\" (see Receiver.command), or quit.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (!line.trim().isEmpty()) {
                try {
                    receiver.command(line);
                } catch (RuntimeException e) {
                    System.out.println("? " + e);
                }
            }
        }
        if (line == null) {
            // No more input (started in the background): run until the process is ended.
            Thread.sleep(Long.MAX_VALUE);
        }
        receiver.stop();
    }

    public synchronized void start() throws IOException {
        threads = Executors.newCachedThreadPool(Receiver::daemon);
        timer = Executors.newSingleThreadScheduledExecutor(Receiver::daemon);
        IOException failure = null;
        for (int i = 0; i < PORTS.length && commandServer == null; i++) {
            int index = (preferredIndex + i) % PORTS.length;
            try {
                commandServer = listen(PORTS[index]);
                portIndex = index;
            } catch (IOException e) {
                failure = e;
            }
        }
        if (commandServer == null) {
            throw failure;
        }
        for (int group : new int[]{6, 7}) {
            ServerSocket server = listen(0);
            videoServers.put(group, server);
            videoFrames.put(group, new AtomicInteger());
            videoFrameLengths.put(group, new AtomicInteger());
            threads.execute(() -> acceptVideo(group, server));
        }
        desktopServer = listen(0);
        threads.execute(this::acceptDesktop);
        udp = new DatagramSocket(new InetSocketAddress(HOST, 0));
        threads.execute(this::readDatagrams);
        threads.execute(this::acceptPhones);
        timer.scheduleAtFixedRate(this::tickPlayTime, 1, 1, TimeUnit.SECONDS);
        log("listening on " + HOST + ":" + port() + ", PIN " + pin() + " (advanced mode " + advancedPin() + ")");
    }

    public synchronized void stop() {
        closeQuietly(commandServer);
        closeQuietly(desktopServer);
        closeQuietly(desktopSocket);
        closeQuietly(udp);
        videoServers.values().forEach(Receiver::closeQuietly);
        videoSockets.values().forEach(Receiver::closeQuietly);
        phones.forEach(Receiver::closeQuietly);
        if (threads != null) {
            threads.shutdownNow();
            timer.shutdownNow();
        }
    }

    public int port() {
        return PORTS[portIndex];
    }

    /** The PIN (normal mode) that leads a phone at 127.0.0.1 here. */
    public String pin() {
        return PINManager.encodePin(HOST, portIndex, false);
    }

    /** The same in advanced (hexadecimal) mode. */
    public String advancedPin() {
        return PINManager.encodePin(HOST, portIndex, true);
    }

    /** Answers (type, replyId) with this result code instead of 1; the rest of a success is skipped. */
    public void setResult(int type, int replyId, int resultType) {
        setResult(type, replyId, resultType, null);
    }

    public void setResult(int type, int replyId, int resultType, String failReason) {
        resultCodes.put(type + "/" + replyId, resultType);
        if (failReason != null) {
            resultReasons.put(type + "/" + replyId, failReason);
        }
    }

    /**
     * The function codes 1/101 reports (every feature unless set); a group not among them is
     * recorded only, as a receiver without that feature would.
     */
    public void setFunctions(int... codes) {
        functions = codes.clone();
    }

    /** The control mode 1/101 reports (0 unless set; 1: the teacher approves each request). */
    public void setControlMode(int mode) {
        controlMode = mode;
    }

    /** Whether 0/0 is answered (true unless set; false: a receiver gone silent, the link still open). */
    public void setHeartbeatAnswered(boolean answered) {
        heartbeatAnswered = answered;
    }

    /** How many photos 14/101 offers (9 unless set). */
    public void setSupportCount(int count) {
        supportCount = count;
    }

    public List<Message> received() {
        return new ArrayList<>(received);
    }

    public List<Message> received(int type, int id) {
        return select(received, type, id);
    }

    public List<Message> datagrams() {
        return new ArrayList<>(datagrams);
    }

    public List<Message> datagrams(int type, int id) {
        return select(datagrams, type, id);
    }

    public List<Fetch> fetches() {
        return new ArrayList<>(fetches);
    }

    /** Frames the phone sent on the video link of group 6 (screen) or 7 (camera). */
    public int videoFrames(int group) {
        return videoFrames.get(group).get();
    }

    /**
     * While held, the video link of group 6 or 7 is not read (a receiver that falls behind): the
     * phone's writes back up once the socket buffers are full.
     */
    public void holdVideo(int group, boolean hold) {
        videoHeld.put(group, hold);
    }

    /**
     * Frames of one H.264 NAL unit type (7 SPS, 8 PPS, 5 IDR picture, 1 other picture) the phone
     * sent on the video link of group 6 or 7.
     */
    public int videoUnits(int group, int nalType) {
        AtomicInteger count = videoUnits.get(group + "/" + nalType);
        return count == null ? 0 : count.get();
    }

    /** Length of the last frame the phone sent on the video link of group 6 or 7 (0 before any). */
    public int lastVideoFrameLength(int group) {
        return videoFrameLengths.get(group).get();
    }

    public int desktopFramesSent() {
        return desktopFrames.get();
    }

    public int heartbeats() {
        return heartbeats.get();
    }

    /** Whether a phone holds the command link. */
    public boolean connected() {
        return !phones.isEmpty();
    }

    public void clear() {
        received.clear();
        datagrams.clear();
        fetches.clear();
    }

    /** Polls the condition every 10 ms, running idle (if not null) in between; false on timeout. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis, Runnable idle) {
        for (long waited = 0; !condition.getAsBoolean(); waited += 10) {
            if (waited >= timeoutMillis) {
                return false;
            }
            if (idle != null) {
                idle.run();
            }
            sleep(10);
        }
        return true;
    }

    /** The first (type, id) message received, waiting for it; null on timeout. */
    public Message await(int type, int id, long timeoutMillis, Runnable idle) {
        return waitFor(() -> !received(type, id).isEmpty(), timeoutMillis, idle)
                ? received(type, id).get(0) : null;
    }

    /** Sends a message to the phone that connected last, as (type, id), version 10, sequence 0. */
    public void push(int type, int id, Message message) {
        if (type == 1 && id == 109) {
            throw new IllegalArgumentException("this receiver is never activated");
        }
        Socket[] all = phones.toArray(new Socket[0]);
        if (all.length == 0) {
            throw new IllegalStateException("no phone connected");
        }
        send(all[all.length - 1], type, id, 0, message);
    }

    /**
     * Pushes a typed message, "type/id args":
     * 1/102 (end the session), 6/101 (ask for the screen), 6/105 width height (a new window
     * size for the phone's screen), 1/105 true|false, 1/106 windows,
     * 1/110 locked(0|1), 1/111 text, 1/112 true|false [ip:name ...], 1/114 ip name functionType
     * state [connected], 1/118 true|false, 3/102 4/103 6/103 7/103 8/113 9/102 closeType,
     * 8/102 playTimeMs, 8/109..8/112 (media state of the last 8/1 uri), 9/104 scale [centerX
     * centerY] (the last 9/1 image), 12/101 true|false [roomId [port]], 13/101 mode count,
     * 13/102 mode, 13/103 mode, 13/107 mode [id:name ...].
     */
    public void command(String line) {
        String[] a = line.trim().split("\\s+");
        String[] key = a[0].split("/");
        int type = Integer.parseInt(key[0]);
        int id = Integer.parseInt(key[1]);
        Message message;
        switch (a[0]) {
            case "1/102":
            case "6/101":
                message = new Message();
                break;
            case "6/105":
                WindowSize window = new WindowSize();
                window.setScreenWidth(Integer.parseInt(a[1]));
                window.setScreenHeight(Integer.parseInt(a[2]));
                message = window;
                break;
            case "1/105":
                FullScreenMessage full = new FullScreenMessage();
                full.setFullScreen(Boolean.parseBoolean(a[1]));
                message = full;
                break;
            case "1/106":
                WindowCount count = new WindowCount();
                count.setNumOfWindows(Integer.parseInt(a[1]));
                message = count;
                break;
            case "1/110":
                LockState lock = new LockState();
                lock.setWindowsLocked(Integer.parseInt(a[1]));
                message = lock;
                break;
            case "1/111":
                UndefinedMessage notice = new UndefinedMessage();
                notice.setMessage(line.trim().substring(a[0].length()).trim());
                message = notice;
                break;
            case "1/112":
                GrantedRequest grant = new GrantedRequest();
                grant.setGranted(Boolean.parseBoolean(a[1]));
                BaseGranted[] devices = new BaseGranted[a.length - 2];
                for (int i = 2; i < a.length; i++) {
                    String[] device = a[i].split(":", 2);
                    devices[i - 2] = device(new BaseGranted(), device[0], device[1]);
                }
                grant.setDevices(devices);
                message = grant;
                break;
            case "1/114":
                ReportRequest report = device(new ReportRequest(), a[1], a[2]);
                Function function = new Function();
                function.setType(Integer.parseInt(a[3]));
                function.setState(Integer.parseInt(a[4]));
                report.setFunctions(new Function[]{function});
                report.setConnected(a.length < 6 || Boolean.parseBoolean(a[5]));
                message = report;
                break;
            case "1/118":
                LockModeChangeMessage lockMode = new LockModeChangeMessage();
                lockMode.setLockMode(Boolean.parseBoolean(a[1]));
                message = lockMode;
                break;
            case "3/102":
            case "4/103":
            case "6/103":
            case "7/103":
            case "8/113":
            case "9/102":
                CloseBaseResponse close = new CloseBaseResponse();
                close.setType(Integer.parseInt(a[1]));
                message = close;
                break;
            case "8/102":
                MediaPlayTime time = new MediaPlayTime();
                time.setVideoId(mediaUri);
                time.setPlayTime(Integer.parseInt(a[1]));
                message = time;
                break;
            case "8/109":
            case "8/110":
            case "8/111":
            case "8/112":
                MediaIdentify state = new MediaIdentify();
                state.setVideoId(mediaUri);
                message = state;
                break;
            case "9/104":
                ImageScaleBase scale = new ImageScaleBase();
                scale.setImageId(imageId);
                scale.setScale(Double.parseDouble(a[1]));
                scale.setCenterX(a.length > 3 ? Double.parseDouble(a[2]) : 0.5);
                scale.setCenterY(a.length > 3 ? Double.parseDouble(a[3]) : 0.5);
                message = scale;
                break;
            case "12/101":
                // The stand-in runs no conference server; the MaxMe engine stand-in connects nowhere.
                DesktopCastMessage cast = new DesktopCastMessage();
                cast.setIsCasting(Boolean.parseBoolean(a[1]));
                cast.setIp(HOST);
                cast.setRoomId(a.length > 2 ? a[2] : "1");
                if (a.length > 3) {
                    cast.setPort(Integer.parseInt(a[3]));
                }
                message = cast;
                break;
            case "13/101":
            case "13/102":
            case "13/103":
                ModeStateChangeMessage mode = new ModeStateChangeMessage();
                mode.setMode(Integer.parseInt(a[1]));
                mode.setCount(a.length > 2 ? Integer.parseInt(a[2]) : 0);
                message = mode;
                break;
            case "13/107":
                StuSelectResultMessage result = new StuSelectResultMessage();
                result.setMode(Integer.parseInt(a[1]));
                Student[] students = new Student[a.length - 2];
                for (int i = 2; i < a.length; i++) {
                    String[] student = a[i].split(":", 2);
                    students[i - 2] = new Student();
                    students[i - 2].setId(student[0]);
                    students[i - 2].setName(student[1]);
                }
                result.setStudents(students);
                message = result;
                break;
            default:
                throw new IllegalArgumentException("unknown command " + a[0]);
        }
        push(type, id, message);
    }

    private static <T extends BaseGranted> T device(T device, String identity, String name) {
        device.setIdentity(identity);
        device.setName(name);
        device.setType(1);
        device.setProtoVersion(VERSION);
        device.setFunctions(new Function[0]);
        return device;
    }

    private void acceptPhones() {
        try {
            while (true) {
                Socket socket = commandServer.accept();
                socket.setTcpNoDelay(true);
                phones.add(socket);
                log("phone connected from " + socket.getRemoteSocketAddress());
                threads.execute(() -> readPhone(socket));
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void readPhone(Socket socket) {
        String sender = "phone" + socket.getPort();
        byte[] buffer = new byte[65536];
        try (InputStream in = socket.getInputStream()) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                for (Message message : codec.decode(sender, Arrays.copyOf(buffer, n))) {
                    handle(socket, message);
                }
            }
        } catch (IOException e) {
            // link lost
        } finally {
            codec.release(sender);
            phones.remove(socket);
            closeQuietly(socket);
            playing = false;
            log("phone disconnected");
        }
    }

    private void handle(Socket socket, Message m) {
        int type = m.getCommandType();
        int id = m.getCommandId();
        if (type == 0 && id == 0) {
            heartbeats.incrementAndGet();
            if (heartbeatAnswered) {
                reply(socket, m, 0, new Message());
            }
            return;
        }
        log("got " + m);
        received.add(m);
        if (type > 1 && Arrays.stream(functions).noneMatch(code -> code == type)) {
            return;
        }
        switch (type + "/" + id) {
            case "1/1":
                ConnectResponse connect = result(new ConnectResponse(), 1, 101);
                connect.setReceiverType(1);
                connect.setControlMode(controlMode);
                connect.setFunctions(functions.clone());
                connect.setMaxWindowCount(4);
                reply(socket, m, 101, connect);
                if (connect.getResultType() == 1) {
                    // A trial check: this receiver is never activated (see the top of the file).
                    ActiveState active = new ActiveState();
                    active.setActivated(0);
                    send(socket, 1, 109, 0, active);
                }
                break;
            case "1/5":
                FullScreenMessage fullScreen = new FullScreenMessage();
                fullScreen.setFullScreen(((FullScreenMessage) m).getFullScreen());
                reply(socket, m, 105, fullScreen);
                break;
            case "6/2":
            case "7/2":
                WindowSize size = new WindowSize();
                size.setScreenWidth(SCREEN_WIDTH);
                size.setScreenHeight(SCREEN_HEIGHT);
                send(socket, type, 105, 0, size);
                ScreenShareResponse share = result(new ScreenShareResponse(), type, 102);
                if (share.getResultType() == 1) {
                    share.setVideoPort(videoServers.get(type).getLocalPort());
                }
                reply(socket, m, 102, share);
                break;
            case "6/3":
            case "7/3":
                closeQuietly(videoSockets.remove(type));
                break;
            case "9/1":
                ImageShowRequest image = (ImageShowRequest) m;
                imageId = image.getUri();
                if (reply(socket, m, 101, result(new BaseResponse(), 9, 101))) {
                    threads.execute(() -> {
                        Fetch fetch = fetch(socket, image.getPort(), image.getUri(), null, image.getMd5());
                        ImageLoadResponse loaded = loaded(new ImageLoadResponse(), 9, 103, fetch);
                        loaded.setImageId(image.getUri());
                        reply(socket, m, 103, loaded);
                    });
                }
                break;
            case "14/1":
                MultiImageSupportCount support = new MultiImageSupportCount();
                support.setSupportCount(supportCount);
                reply(socket, m, 101, support);
                break;
            case "14/2":
                MultiImageResponse upload = result(new MultiImageResponse(), 14, 102);
                upload.setSupportCount(supportCount);
                if (reply(socket, m, 102, upload)) {
                    threads.execute(() -> fetchPictures(socket, (MultiImageRequest) m));
                }
                break;
            case "8/1":
                MediaTransformRequest media = (MediaTransformRequest) m;
                mediaUri = media.getUri();
                playing = false;
                playTime = 0;
                if (reply(socket, m, 101, result(new BaseResponse(), 8, 101))) {
                    threads.execute(() -> fetch(socket, media.getPort(), media.getUri(), MEDIA_RANGE, null));
                }
                break;
            case "8/3":
            case "8/4":
            case "8/6":
            case "8/7":
                if (reply(socket, m, id + 100, result(new BaseResponse(), 8, id + 100))) {
                    playing = id == 7 || (id != 6 && playing);
                }
                break;
            case "8/8":
                playing = false;
                break;
            case "11/1":
                FileUploadRequest file = (FileUploadRequest) m;
                if (reply(socket, m, 103, result(new BaseResponse(), 11, 103))) {
                    threads.execute(() -> reply(socket, m, 101, loaded(new BaseResponse(), 11, 101,
                            fetch(socket, file.getPort(), file.getUri(), null, file.getMd5()))));
                }
                break;
            case "3/1":
                RemoteControlResponse control = result(new RemoteControlResponse(), 3, 101);
                if (control.getResultType() == 1) {
                    control.setPort(udp.getLocalPort());
                }
                reply(socket, m, 101, control);
                break;
            case "4/1":
                RemoteDesktopResponse desktop = result(new RemoteDesktopResponse(), 4, 101);
                if (desktop.getResultType() == 1) {
                    desktop.setVideoPort(desktopServer.getLocalPort());
                    desktop.setScreenWidth(DESKTOP_WIDTH);
                    desktop.setScreenHeight(DESKTOP_HEIGHT);
                }
                reply(socket, m, 101, desktop);
                break;
            case "4/2":
                threads.execute(this::streamDesktop);
                break;
            case "4/3":
                closeQuietly(desktopSocket);
                desktopSocket = null;
                break;
            default:
                // recorded only
                break;
        }
    }

    private void fetchPictures(Socket socket, MultiImageRequest request) {
        List<MultiImageFail> failed = new ArrayList<>();
        Fetch last = null;
        ImageShowRequest[] pictures = request.getPictures() == null
                ? new ImageShowRequest[0] : request.getPictures();
        for (ImageShowRequest picture : pictures) {
            Fetch fetch = fetch(socket, picture.getPort(), picture.getUri(), null, picture.getMd5());
            if (!fetch.ok()) {
                MultiImageFail fail = new MultiImageFail();
                fail.setUri(picture.getUri());
                failed.add(fail);
                last = fetch;
            }
        }
        MultiImageLoadResponse loaded = last == null ? result(new MultiImageLoadResponse(), 14, 103)
                : loaded(new MultiImageLoadResponse(), 14, 103, last);
        loaded.setFailPictures(failed.toArray(new MultiImageFail[0]));
        reply(socket, request, 103, loaded);
    }

    private Fetch fetch(Socket phone, int port, String uri, String range, String md5) {
        int status = -1;
        byte[] body = new byte[0];
        String error = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URI("http", null,
                    phone.getInetAddress().getHostAddress(), port, "/" + uri, null, null).toURL()
                    .openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (range != null) {
                connection.setRequestProperty("Range", range);
            }
            status = connection.getResponseCode();
            if (status == 200 || status == 206) {
                try (InputStream in = connection.getInputStream()) {
                    body = in.readAllBytes();
                }
                if (md5 != null && !md5.equalsIgnoreCase(md5(body))) {
                    error = "md5 differs";
                }
            } else {
                error = "HTTP " + status;
            }
            connection.disconnect();
        } catch (IOException | URISyntaxException e) {
            error = e.toString();
        }
        Fetch fetch = new Fetch(uri, range, status, body, error);
        fetches.add(fetch);
        log("fetched " + fetch);
        return fetch;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptVideo(int group, ServerSocket server) {
        try {
            while (true) {
                Socket socket = server.accept();
                closeQuietly(videoSockets.put(group, socket));
                log("video link " + group + " opened");
                threads.execute(() -> readVideo(group, socket));
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    /** Reads the phone's [length][sequence][data] frames. */
    private void readVideo(int group, Socket socket) {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                while (videoHeld.getOrDefault(group, false) && !socket.isClosed()) {
                    sleep(10);
                }
                int length = in.readInt();
                in.readInt();
                byte[] data = new byte[length];
                in.readFully(data);
                if (length > 4) {
                    // the NAL unit type after the 4-byte start code
                    videoUnits.computeIfAbsent(group + "/" + (data[4] & 0x1f), k -> new AtomicInteger())
                            .incrementAndGet();
                }
                videoFrameLengths.get(group).set(length);
                videoFrames.get(group).incrementAndGet();
            }
        } catch (IOException e) {
            log("video link " + group + " closed after " + videoFrames(group) + " frames");
        } finally {
            videoSockets.remove(group, socket);
        }
    }

    private void acceptDesktop() {
        try {
            while (true) {
                Socket socket = desktopServer.accept();
                socket.setTcpNoDelay(true);
                closeQuietly(desktopSocket);
                desktopSocket = socket;
                log("desktop link opened");
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    /** Streams [length][sequence][H.264]: SPS, PPS, then an IDR picture every 200 ms until closed. */
    private void streamDesktop() {
        Socket socket = desktopSocket;
        for (int i = 0; socket == null && i < 50; i++) {
            sleep(100);
            socket = desktopSocket;
        }
        if (socket == null) {
            log("4/2 without a desktop link");
            return;
        }
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            for (int sequence = 0; !socket.isClosed() && !Thread.currentThread().isInterrupted(); sequence++) {
                byte[] data = sequence == 0 ? SPS : sequence == 1 ? PPS : IDR;
                out.writeInt(data.length);
                out.writeInt(sequence);
                out.write(data);
                out.flush();
                desktopFrames.incrementAndGet();
                if (sequence >= 2) {
                    Thread.sleep(200);
                }
            }
        } catch (IOException | InterruptedException e) {
            // link closed
        }
        log("desktop stream ended after " + desktopFrames.get() + " frames");
    }

    private void readDatagrams() {
        byte[] buffer = new byte[65536];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                // One frame per datagram: what a datagram leaves over is not kept for the next.
                Message[] messages = codec.decode("udp", Arrays.copyOf(packet.getData(), packet.getLength()));
                codec.release("udp");
                for (Message message : messages) {
                    datagrams.add(message);
                    log("datagram " + message);
                }
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void tickPlayTime() {
        if (playing && !phones.isEmpty()) {
            playTime += 1000;
            MediaPlayTime time = new MediaPlayTime();
            time.setVideoId(mediaUri);
            time.setPlayTime(playTime);
            try {
                push(8, 102, time);
            } catch (IllegalStateException e) {
                // the phone left meanwhile
            }
        }
    }

    /** The answer with the result set for (type, id), 1 unless setResult() said otherwise. */
    private <T extends BaseResponse> T result(T response, int type, int id) {
        response.setResultType(resultCodes.getOrDefault(type + "/" + id, 1));
        response.setFailReason(resultReasons.get(type + "/" + id));
        return response;
    }

    /** The answer after a fetch: the set result when it succeeded, else 0 with the reason. */
    private <T extends BaseResponse> T loaded(T response, int type, int id, Fetch fetch) {
        if (fetch.ok()) {
            return result(response, type, id);
        }
        response.setResultType(0);
        response.setFailReason(fetch.error);
        return response;
    }

    /** Answers on the request's group with its sequence; true when the answer is a success. */
    private boolean reply(Socket socket, Message request, int id, Message answer) {
        send(socket, request.getCommandType(), id, request.getSequence(), answer);
        return !(answer instanceof BaseResponse) || ((BaseResponse) answer).getResultType() == 1;
    }

    private void send(Socket socket, int type, int id, int sequence, Message message) {
        message.setCommandType((byte) type);
        message.setCommandId((byte) id);
        message.setVersion(VERSION);
        message.setSequence(sequence);
        if (type != 0) {
            log("send " + message);
        }
        byte[] frame = codec.encode(message);
        try {
            synchronized (socket) {
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            log("send failed: " + e);
        }
    }

    private static List<Message> select(List<Message> messages, int type, int id) {
        List<Message> selected = new ArrayList<>();
        for (Message message : messages) {
            if ((message.getCommandType() & 0xff) == type && (message.getCommandId() & 0xff) == id) {
                selected.add(message);
            }
        }
        return selected;
    }

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(HOST, port));
        return server;
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "receiver");
        thread.setDaemon(true);
        return thread;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static void log(String text) {
        System.out.println("receiver: " + text);
    }
}
