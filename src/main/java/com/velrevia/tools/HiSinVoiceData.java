/*
 * Turns an SSID and key string into small checksummed packets and plays them as sound through
 * SinVoicePlayer, looping over them until stopped. setValue splits each string's UTF-8 bytes into
 * packets of at most 32 payload bytes in dataList; startSinVoice plays the first, and each
 * play-end callback plays the next, wrapping to the start. A static sequence counter, stepped by
 * each constructor, goes into every packet header.
 */
package com.velrevia.tools;

import android.content.Context;
import android.util.Log;

import com.libra.sinvoice.SinVoicePlayer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class HiSinVoiceData implements SinVoicePlayer.Listener {

	private static final int PACK_LEN = 35;
	private static final byte cmdSSID = 0;
	private static final byte cmdKEY = 1;
	private static int sinVioceSeq = 0;
	private static final String TAG = "velrevia";
	private SinVoicePlayer mSinVoicePlayer = null;
	private boolean isSinVioce = false;
	private Context mContext;

	static {
		try {
			System.loadLibrary("sinvoice_no_sign");
		} catch (UnsatisfiedLinkError e) {
			System.out.println("loadLibrary(sinvoice_no_sign)," + e.getMessage());
		}
	}

	/**
	 * Steps the shared sequence through 1, 2, 3, 4 and then back to 0; only its low two bits reach
	 * the header, so 4 is sent as 0.
	 */
	public HiSinVoiceData(Context context) {
		this.mContext = context;
		if (sinVioceSeq <= 3)
			sinVioceSeq++;
		else if (sinVioceSeq >= 3)
			sinVioceSeq = 0;
	}

	public HiSinVoiceData(Context context, String ssid, String key) {
		this.mContext = context;
		if (sinVioceSeq <= 3)
			sinVioceSeq++;
		else if (sinVioceSeq >= 3)
			sinVioceSeq = 0;
		setValue(ssid, key);
	}

	public void startSinVoice() {
		mSinVoicePlayer = new SinVoicePlayer();
		mSinVoicePlayer.init(this.mContext);
		mSinVoicePlayer.setListener(this);
		// setValue always yields at least one packet per field, so this holds once a value is set;
		// without one nothing plays and isSinVioce stays false.
		if (dataList.size() >= 2) {
			mSinVoicePlayer.play(dataList.get(0), dataList.get(0).length, false, 2000);
			isSinVioce = true;
		}

	}

	/**
	 * Needs a prior startSinVoice, which creates the player.
	 */
	public void stopSinVoice() {
		isSinVioce = false;
		mSinVoicePlayer.stop();
	}

	/**
	 * ssid and key must be non-null; dataList is cleared first, so the SSID packets always come
	 * before the key packets.
	 */
	public void setValue(String ssid, String key) {
		byte[] ssidbt = null;
		byte[] pwdbt = null;
		try {
			ssidbt = ssid.toString().getBytes("UTF8");
			pwdbt = key.toString().getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		dataList.clear();
		packSinVoiceData(sinVioceSeq, cmdSSID, ssidbt);
		packSinVoiceData(sinVioceSeq, cmdKEY, pwdbt);
	}

	public List<int[]> dataList = new ArrayList<int[]>();

	/**
	 * Packet layout: byte 0 holds the sequence in bits 7-6, the command in bits 5-4 and the pack
	 * index in bits 3-0; byte 1 holds the low byte of the total length; byte 2 holds the XOR of
	 * bytes 0, 1 and the payload; up to 32 payload bytes follow.
	 */
	private void packSinVoiceData(int sequence, int command, byte[] data) {
		int len = data.length;
		// Example: 40 bytes give a 35-byte packet with 32 payload bytes, then an 11-byte packet
		// with 8. Exactly 32 bytes give one 35-byte packet, because the break at index >= len
		// stops before an empty second packet. Empty data gives a single 3-byte header-only
		// packet.
		int pack_count = len / 32 + 1;
		Log.v(TAG, "len:" + len + "   pack_count:" + pack_count);
		int index = 0;
		for (int pack_index = 0; pack_index < pack_count; pack_index++) {
			byte control = 0x00;
			control |= (sequence & 0x03) << 6;
			control |= (command & 0x03) << 4;
			control |= pack_index & 0x0f;
			byte length = (byte) (len & 0xff);
			byte checksum = 0x00;
			int pack_len = len - index;
			if (32 >= pack_len) {
				pack_len += 2;
				pack_len += 1;
			} else {
				pack_len = PACK_LEN;
			}
			byte[] pack = new byte[pack_len];
			pack[0] = control;
			pack[1] = length;
			System.arraycopy(data, index, pack, 3, pack_len - 3);
			index += pack_len - 3;
			checksum ^= pack[0];
			checksum ^= pack[1];
			// The bytes are sign-extended into ints for the player, so 0xF0 becomes -16.
			int[] pcmData = new int[pack_len];
			for (int i = 0; i < pack_len; i++) {
				pcmData[i] = pack[i];
				if (i > 2) {
					checksum ^= pack[i];
				}
			}
			pack[2] = checksum;
			// pcmData[2] was copied before the checksum was known, so it is refreshed here.
			pcmData[2] = pack[2];
			dataList.add(pcmData);
			if (index >= len) {
				break;
			}
		}
	}

	// 开始放声波
	@Override
	public void onSinVoicePlayStart() {

	}

	private int list_index = 0;

	// 放声波结束
	@Override
	public void onSinVoicePlayEnd() {
		// After stopSinVoice the loop ends here instead of queuing the next packet.
		if (!isSinVioce) {
			return;
		}
		// Steps through dataList and wraps, so three packets play in the order 0, 1, 2, 0 and so
		// on.
		if (list_index < dataList.size() - 1) {
			list_index++;
		} else {
			list_index = 0;
		}
		mSinVoicePlayer.play(dataList.get(list_index), dataList.get(list_index).length, false, 2000);
	}

	@Override
	public void onSinToken(int[] tokens) {

	}

}
