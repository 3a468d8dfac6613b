/*
 * Sends codec setup data and frames as pooled FrameBuffer packets through the VideoClient
 * singleton, and finds a free local TCP port. sendSpsPps splits a combined block at its last start
 * code and sends each part with sequence 0 through sendPacket.
 */
package com.renvivex.swstclient.util;

import io.netty.channel.ChannelFutureListener;

import com.renvivex.log.util.Logger;
import com.renvivex.swstclient.connection.VideoClient;
import com.renvivex.swstclient.model.BufferPool;
import com.renvivex.swstclient.model.FrameBuffer;

import java.io.IOException;
import java.net.ServerSocket;

public class StreamSender {

	private static int DEFAULT_PORT = 11314;

	private static final String START_CODE = "00000001";

	/**
	 * Works on hex text: with bytes 00 00 00 01 67 .. 00 00 00 01 68 .., the split falls at the
	 * second start code; with no start code the whole block goes as one packet.
	 */
	public static void sendSpsPps (String deviceId, byte[] data, int len){
		byte[] frame_info = new byte[len];
		System.arraycopy(data, 0, frame_info, 0, len);
		String frameInfoStr = AddressUtils.bytesToHex(frame_info);
		int ppsIndex = lastStartCodeIndex(frameInfoStr);
		if (ppsIndex < 0) {
			sendPacket(0, frame_info, len);
			Logger.d(deviceId, "send sps & pps package: " + len);
			return;
		}
		String spsStr = frameInfoStr.substring(0, ppsIndex);
		String ppsStr = frameInfoStr.substring(ppsIndex);
		byte[] sps = AddressUtils.hexToBytes(spsStr);
		byte[] pps = AddressUtils.hexToBytes(ppsStr);
		sendPacket(0, sps, sps.length);
		sendPacket(0, pps, pps.length);
		Logger.d(deviceId, "send sps & pps package: " + sps.length + ", " + pps.length);
	}

	private static int lastStartCodeIndex (String hex) {
		// Tries the four-byte code, then the three-byte 000001; an odd hex offset would straddle
		// two bytes, so such matches are skipped.
		for (String code : new String[] {START_CODE, START_CODE.substring(2)}) {
			int i = hex.lastIndexOf(code);
			while (i > 0 && i % 2 != 0) {
				i = hex.lastIndexOf(code, i - 1);
			}
			if (i >= 0) {
				return i;
			}
		}
		return -1;
	}

	public static void sendPacket (int seqId, byte[] data, int len) {
		sendPacketWithListener(seqId, data, len, null);
	}

	public static void sendPacketWithListener (int seqId, byte[] data, int len, ChannelFutureListener listener) {
		FrameBuffer frameBuffer = BufferPool.obtainBuffer();
		frameBuffer.setLength(len);
		frameBuffer.setSequence(seqId);
		frameBuffer.copyFrom(data);
		VideoClient.getInstance().send(frameBuffer, listener);
	}

	/**
	 * Binding port 0 lets the system choose; the socket is closed before returning, and on failure
	 * 11314 is returned.
	 */
	public static int findFreePort () {
		int port;
		ServerSocket socket = null;
		try {
			socket = new ServerSocket(0);
			port = socket.getLocalPort();
		} catch (IOException e) {
			e.printStackTrace();
			port = DEFAULT_PORT;
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return port;
	}
}
