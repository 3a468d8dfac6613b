// Stand-in for the codec of the native "protocol" library (libprotocol.so behind
// com.renvivex.easiair.protocol.SWSTProtocolSdk), which no registry serves. Its own wire format, not
// the vendor's: it talks to the receiver stand-in, not to a real receiver. ShadowSWSTProtocolSdk and
// the receiver stand-in both frame with this class.
//
// Frame (big-endian), as the client's MessageFrameDecoder(65536, 0, 4, 7, 0) cuts it, 11 + L bytes:
//   [L: u32, body length][commandType: 1][commandId: 1][version: 1][sequence: i32][body: L bytes]
// Body: the fields of the message's class, class by class from the one below Message down to the
// message's own class, each class's fields in name order (header fields are not repeated):
//   boolean, byte: 1 byte; short, char: 2; int, float: 4; long, double: 8 (IEEE for float/double);
//   String: i32 byte count (-1 for null) + UTF-8; array: i32 element count (-1 for null) + elements;
//   other object (a value type such as Function): 1 byte (0 null, 1 present) + its fields.
// The class a frame decodes to comes from its (commandType, commandId) in TYPES; pairs not listed
// decode to a plain Message and their body is skipped.
package com.renvivex.stubs.protocol;

import com.renvivex.easiair.protocol.BaseResponse;
import com.renvivex.easiair.protocol.CloseBaseResponse;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.WindowSize;
import com.renvivex.easiair.protocol.connect.ActiveState;
import com.renvivex.easiair.protocol.connect.BaseGranted;
import com.renvivex.easiair.protocol.connect.ConnectRequest;
import com.renvivex.easiair.protocol.connect.ConnectResponse;
import com.renvivex.easiair.protocol.connect.FullScreenMessage;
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
import com.renvivex.easiair.protocol.image.MultiImageLoadResponse;
import com.renvivex.easiair.protocol.image.MultiImageRequest;
import com.renvivex.easiair.protocol.image.MultiImageResponse;
import com.renvivex.easiair.protocol.image.MultiImageSupportCount;
import com.renvivex.easiair.protocol.media.MediaIdentify;
import com.renvivex.easiair.protocol.media.MediaPlayTime;
import com.renvivex.easiair.protocol.media.MediaProgress;
import com.renvivex.easiair.protocol.media.MediaTransformRequest;
import com.renvivex.easiair.protocol.media.MediaVolumn;
import com.renvivex.easiair.protocol.quiz.ModeStateChangeMessage;
import com.renvivex.easiair.protocol.quiz.ResultSubmitMessage;
import com.renvivex.easiair.protocol.quiz.StuSelectResultMessage;
import com.renvivex.easiair.protocol.remotecontrol.InputText;
import com.renvivex.easiair.protocol.remotecontrol.RemoteControlRequest;
import com.renvivex.easiair.protocol.remotecontrol.RemoteControlResponse;
import com.renvivex.easiair.protocol.remotecontrol.UdpKeyDirection;
import com.renvivex.easiair.protocol.remotecontrol.UdpKeyFunction;
import com.renvivex.easiair.protocol.remotecontrol.UdpKeyVolume;
import com.renvivex.easiair.protocol.remotecontrol.UdpPoint;
import com.renvivex.easiair.protocol.remotedesktop.RemoteDesktopResponse;
import com.renvivex.easiair.protocol.screen.ScreenShareRequest;
import com.renvivex.easiair.protocol.screen.ScreenShareResponse;
import com.renvivex.easiair.protocol.screen.ScreenShareWindowDirection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtocolCodec {

    /** Length field (4) + type, id, version (3) + sequence (4). */
    public static final int HEADER_LENGTH = 11;

    private static final Map<Integer, Class<? extends Message>> TYPES = new HashMap<>();

    static {
        // Heartbeat, both ways.
        put(0, Message.class, 0);
        // Phone -> receiver. Every feature sends on its group: 1 connect, 3 control, 4 desktop,
        // 6 screen, 7 camera, 8 media, 9 image, 11 file, 12 desktop cast, 13 quiz, 14 multi-image.
        put(1, ConnectRequest.class, 1);
        put(1, FullScreenMessage.class, 5);
        put(1, Message.class, 13);
        put(1, BaseGranted.class, 15);
        put(1, LockModeChangeMessage.class, 18);
        put(3, RemoteControlRequest.class, 1);
        put(3, Message.class, 2, 4);
        put(3, InputText.class, 3);
        put(3, UdpPoint.class, 21, 22, 23, 24, 25, 26, 27, 28, 29);
        put(3, UdpKeyDirection.class, 61);
        put(3, UdpKeyVolume.class, 62);
        put(3, UdpKeyFunction.class, 63);
        put(4, WindowSize.class, 1);
        put(4, Message.class, 2, 3);
        put(6, Message.class, 1, 3);
        put(6, ScreenShareRequest.class, 2);
        put(6, ScreenShareWindowDirection.class, 4);
        put(7, ScreenShareRequest.class, 2);
        put(7, Message.class, 3);
        put(7, ScreenShareWindowDirection.class, 4);
        put(8, MediaTransformRequest.class, 1);
        put(8, MediaProgress.class, 3);
        put(8, MediaVolumn.class, 4);
        put(8, Message.class, 6, 7, 8, 14, 15);
        put(9, ImageShowRequest.class, 1);
        put(9, Message.class, 2);
        put(9, ImageScaleBase.class, 4);
        put(11, FileUploadRequest.class, 1);
        put(11, Message.class, 2);
        put(12, DesktopCastMessage.class, 1);
        put(13, ResultSubmitMessage.class, 5);
        put(14, Message.class, 1, 4);
        put(14, MultiImageRequest.class, 2);
        // Receiver -> phone, on the group of the feature (ids from 101).
        put(1, ConnectResponse.class, 101);
        put(1, Message.class, 102);
        put(1, FullScreenMessage.class, 105);
        put(1, WindowCount.class, 106);
        put(1, ActiveState.class, 109);
        put(1, LockState.class, 110);
        put(1, UndefinedMessage.class, 111);
        put(1, GrantedRequest.class, 112);
        put(1, ReportRequest.class, 114);
        put(1, LockModeChangeMessage.class, 118);
        put(3, RemoteControlResponse.class, 101);
        put(3, CloseBaseResponse.class, 102);
        put(4, RemoteDesktopResponse.class, 101);
        put(4, CloseBaseResponse.class, 103);
        for (int group : new int[]{6, 7}) {
            put(group, Message.class, 101);
            put(group, ScreenShareResponse.class, 102);
            put(group, CloseBaseResponse.class, 103);
            put(group, WindowSize.class, 105);
        }
        // A media request with id n is answered with id n + 100, matched by its sequence.
        put(8, BaseResponse.class, 101, 103, 104, 106, 107, 108, 114, 115);
        put(8, MediaPlayTime.class, 102);
        put(8, MediaIdentify.class, 109, 110, 111, 112);
        put(8, CloseBaseResponse.class, 113);
        put(9, BaseResponse.class, 101);
        put(9, CloseBaseResponse.class, 102);
        put(9, ImageLoadResponse.class, 103);
        put(9, ImageScaleBase.class, 104);
        put(11, BaseResponse.class, 101, 103);
        put(12, DesktopCastMessage.class, 101);
        put(13, ModeStateChangeMessage.class, 101, 102, 103);
        put(13, StuSelectResultMessage.class, 107);
        put(14, MultiImageSupportCount.class, 101);
        put(14, MultiImageResponse.class, 102);
        put(14, MultiImageLoadResponse.class, 103);
    }

    private static void put(int type, Class<? extends Message> c, int... ids) {
        for (int id : ids) {
            TYPES.put(key(type, id), c);
        }
    }

    private static int key(int type, int id) {
        return (type & 0xff) << 8 | (id & 0xff);
    }

    /** The class a frame with this type and id decodes to. */
    public static Class<? extends Message> typeOf(int type, int id) {
        Class<? extends Message> c = TYPES.get(key(type, id));
        return c == null ? Message.class : c;
    }

    /** Bytes received but not yet a whole frame, per sender. */
    private final Map<String, byte[]> pending = new HashMap<>();

    /** One whole frame; safe to call from several threads. */
    public byte[] encode(Message message) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            writeFields(new DataOutputStream(body), message.getClass(), message);
            ByteBuffer frame = ByteBuffer.allocate(HEADER_LENGTH + body.size());
            frame.putInt(body.size()).put(message.getCommandType()).put(message.getCommandId())
                    .put(message.getVersion()).putInt(message.getSequence()).put(body.toByteArray());
            return frame.array();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("can't encode " + message.getClass().getName(), e);
        }
    }

    /**
     * Appends bytes to what the sender left over and returns every whole frame now there; the rest
     * waits for the next call. A frame whose body does not fit its class is logged and dropped.
     */
    public synchronized Message[] decode(String sender, byte[] bytes) {
        byte[] left = pending.remove(sender);
        ByteBuffer in;
        if (left == null) {
            in = ByteBuffer.wrap(bytes);
        } else {
            in = ByteBuffer.allocate(left.length + bytes.length).put(left).put(bytes);
            in.flip();
        }
        List<Message> messages = new ArrayList<>();
        while (in.remaining() >= HEADER_LENGTH
                && in.remaining() - HEADER_LENGTH >= (in.getInt(in.position()) & 0xffffffffL)) {
            int length = in.getInt();
            byte type = in.get();
            byte id = in.get();
            byte version = in.get();
            int sequence = in.getInt();
            byte[] body = new byte[length];
            in.get(body);
            try {
                Message message = newInstance(typeOf(type, id));
                message.setCommandType(type);
                message.setCommandId(id);
                message.setVersion(version);
                message.setSequence(sequence);
                if (message.getClass() != Message.class) {
                    readFields(new DataInputStream(new ByteArrayInputStream(body)),
                            message.getClass(), message);
                }
                messages.add(message);
            } catch (IOException | ReflectiveOperationException e) {
                log("drop frame " + type + "/" + id + " of " + sender + ": " + e);
            }
        }
        if (in.hasRemaining()) {
            pending.put(sender, Arrays.copyOfRange(in.array(), in.position(), in.limit()));
        }
        return messages.toArray(new Message[0]);
    }

    /** Forgets the sender's partial frame. */
    public synchronized void release(String sender) {
        pending.remove(sender);
    }

    protected void log(String text) {
        System.err.println("ProtocolCodec: " + text);
    }

    /** Body fields: those of the classes below Message (or Object), superclass first, by name. */
    private static List<Field> fieldsOf(Class<?> type) {
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != Message.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<Field> fields = new ArrayList<>();
        for (Class<?> c : chain) {
            Field[] declared = c.getDeclaredFields();
            Arrays.sort(declared, Comparator.comparing(Field::getName));
            for (Field field : declared) {
                int modifiers = field.getModifiers();
                // Skips what Robolectric's instrumentation adds (__robo_data__).
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || field.getName().startsWith("__")) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static void writeFields(DataOutputStream out, Class<?> type, Object value)
            throws IOException, IllegalAccessException {
        for (Field field : fieldsOf(type)) {
            write(out, field.getType(), field.get(value));
        }
    }

    private static void write(DataOutputStream out, Class<?> type, Object value)
            throws IOException, IllegalAccessException {
        if (type == boolean.class) {
            out.writeBoolean((Boolean) value);
        } else if (type == byte.class) {
            out.writeByte((Byte) value);
        } else if (type == short.class) {
            out.writeShort((Short) value);
        } else if (type == char.class) {
            out.writeChar((Character) value);
        } else if (type == int.class) {
            out.writeInt((Integer) value);
        } else if (type == float.class) {
            out.writeFloat((Float) value);
        } else if (type == long.class) {
            out.writeLong((Long) value);
        } else if (type == double.class) {
            out.writeDouble((Double) value);
        } else if (type == String.class) {
            if (value == null) {
                out.writeInt(-1);
            } else {
                byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
            }
        } else if (type.isArray()) {
            if (value == null) {
                out.writeInt(-1);
            } else {
                int length = Array.getLength(value);
                out.writeInt(length);
                for (int i = 0; i < length; i++) {
                    write(out, type.getComponentType(), Array.get(value, i));
                }
            }
        } else if (value == null) {
            out.writeByte(0);
        } else {
            out.writeByte(1);
            writeFields(out, type, value);
        }
    }

    private static void readFields(DataInputStream in, Class<?> type, Object target)
            throws IOException, ReflectiveOperationException {
        for (Field field : fieldsOf(type)) {
            field.set(target, read(in, field.getType()));
        }
    }

    private static Object read(DataInputStream in, Class<?> type)
            throws IOException, ReflectiveOperationException {
        if (type == boolean.class) {
            return in.readBoolean();
        } else if (type == byte.class) {
            return in.readByte();
        } else if (type == short.class) {
            return in.readShort();
        } else if (type == char.class) {
            return in.readChar();
        } else if (type == int.class) {
            return in.readInt();
        } else if (type == float.class) {
            return in.readFloat();
        } else if (type == long.class) {
            return in.readLong();
        } else if (type == double.class) {
            return in.readDouble();
        } else if (type == String.class) {
            int length = in.readInt();
            if (length < 0) {
                return null;
            }
            byte[] bytes = new byte[length];
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } else if (type.isArray()) {
            int length = in.readInt();
            if (length < 0) {
                return null;
            }
            Object array = Array.newInstance(type.getComponentType(), length);
            for (int i = 0; i < length; i++) {
                Array.set(array, i, read(in, type.getComponentType()));
            }
            return array;
        } else if (in.readByte() == 0) {
            return null;
        } else {
            Object value = newInstance(type);
            readFields(in, type, value);
            return value;
        }
    }

    private static <T> T newInstance(Class<T> type) throws ReflectiveOperationException {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
