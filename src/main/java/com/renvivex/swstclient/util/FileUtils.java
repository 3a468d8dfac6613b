/*
 * Provides static file helpers: appending bytes to a file under external storage, turning a byte
 * count into short text with a unit, and hashing a file with MD5 into a 32-digit lowercase hex
 * string. The two shorter write methods copy or forward their data to the four-argument writer,
 * which does the actual I/O.
 */
package com.renvivex.swstclient.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * 文件操作实用类
 *
 */
public class FileUtils {

    private static final String UNIT_B = "B";
    private static final String UNIT_KB = "KB";
    private static final String UNIT_MB = "MB";
    private static final String UNIT_GB = "GB";

    private FileUtils() {
    }

    /**
     * 把ByteBuffer中数据写入文件
     * @param buffer 输入缓存
     * @param fileName 文件名，不含路径
     */
    public static void writeBufferToFile(ByteBuffer buffer, String fileName) {
        // Reading drains the buffer from position to limit, so afterwards remaining() is 0 and a
        // second call appends nothing.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        writeBytesToFile(bytes, fileName);
    }

    /**
     * 把Bytes中数据写入文件
     * @param bytes 输入Bytes
     * @param fileName 文件名，不含路径
     */
    public static void writeBytesToFile(byte[] bytes, String fileName) {
        writeBytesToFile(bytes, fileName, 0, bytes.length);
    }

    public static void writeBytesToFile(byte[] bytes, String fileName, int offset, int length) {
        FileOutputStream writeStream = null;
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        try {
            // The true flag opens the file in append mode, so each call adds to the end of any
            // existing file rather than replacing it.
            writeStream = new FileOutputStream(file, true);
            writeStream.write(bytes, offset, length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writeStream != null) {
                    writeStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 格式化文件大小，B/KB不带小数，其余截取两位小数
     * @param size 文件大小，B为单位
     * @return 文件大小的格式化，B/KB/MB/GB
     */
    public static String formatFileSize(long size) {
        // Example: 1572864 becomes 1536.0 KB and then 1.5 MB. The text "1.5" has fewer than three
        // characters after the start of the point, so it is kept whole and the result is "1.5MB".
        float fileSize = (float) size;
        String fileSizeStr;
        String sizeType = UNIT_B;
        if (fileSize >= 1024) {
            sizeType = UNIT_KB;
            fileSize /= 1024.0;
            if (fileSize >= 1024) {
                sizeType = UNIT_MB;
                fileSize /= 1024.0;
            }

            if (fileSize > 1024) {
                fileSize /= 1024.0;
                sizeType = UNIT_GB;
            }
        }

        if (fileSize > 0) {
            fileSizeStr = Float.toString(fileSize);
            int length = fileSizeStr.length();
            int seperate = fileSizeStr.indexOf(".");
            // B and KB keep only the integer part, cutting rather than rounding. So 1023 gives
            // "1023.0" and then "1023B", and 2047 bytes gives "1.9990234" and then "1KB".
            if (UNIT_KB.equals(sizeType) || "B".equals(sizeType)) {
                fileSizeStr = fileSizeStr.substring(0, seperate);
            } else if ((seperate + 3) <= length) {
                fileSizeStr = fileSizeStr.substring(0, seperate + 3);// 取2位小数
            } else {
                fileSizeStr = fileSizeStr.substring(0, length);
            }
        } else {
            // Zero and negative sizes both print as "0B", since no division took place.
            fileSizeStr = Integer.toString(0);
        }

        return (new StringBuilder(fileSizeStr)).append(sizeType).toString();
    }

    /**
     * 获取文件Md5
     * @param file 获取文件Md5
     * @return 得到的文件Md5值，出错则返回null
     */
    public static String getFileMd5(File file) {
        if (!file.isFile() || file.isDirectory()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int length = 0;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((length = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Signum 1 keeps the 16 digest bytes positive. Because toString drops leading zeros, the
        // loop pads back to the full 32 hex digits; a digest whose first byte is 0x0f, for
        // example, yields 31 digits and gets one "0".
        BigInteger bigInt = new BigInteger(1, digest.digest());
        String md5 = bigInt.toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }
}
