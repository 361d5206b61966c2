package com.selbenix.model.espressif.esptouch.task;

import com.selbenix.model.espressif.esptouch.util.ByteUtils2;
import com.selbenix.model.espressif.esptouch.util.Crc16;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The ESP-Touch encoding (protocol of Espressif's ESP-Touch):
 * guide code = packets of length 515, 514, 513, 512;
 * datum code = for byte i of [total length, password length, SSID crc, BSSID crc, xor of all,
 * IP, password, (SSID)] three packets whose lengths minus 40 are 0x00HL, 0x01II, 0x00hl, where
 * I = index, H/h = high/low nibble of crc8(byte, index) and L/l = high/low nibble of the byte.
 */
public class DefaultTouchGenerator implements TouchGenerator {

    private static final char[] GUIDE = {515, 514, 513, 512};
    private static final int EXTRA_LEN = 40;
    private static final int HEAD_LEN = 5;

    private byte[][] guideCodes;
    private byte[][] datumCodes;

    public DefaultTouchGenerator() {
    }

    @Override
    public void generate(byte[] ssid, byte[] bssid, byte[] password, InetAddress phoneAddress, boolean ssidHidden) {
        guideCodes = new byte[GUIDE.length][];
        for (int i = 0; i < GUIDE.length; i++) {
            guideCodes[i] = ByteUtils2.createFilledArray(GUIDE[i]);
        }

        byte[] ip = phoneAddress.getAddress();
        char totalLen = (char) (HEAD_LEN + ip.length + password.length + ssid.length);
        List<Character> data = new ArrayList<>();
        data.add(totalLen);
        data.add((char) password.length);
        data.add((char) crc(ssid));
        data.add((char) crc(bssid));
        char xor = 0;
        for (char c : data) {
            xor ^= c;
        }
        for (byte b : ip) {
            data.add(ByteUtils2.byteToChar(b));
        }
        for (byte b : password) {
            data.add(ByteUtils2.byteToChar(b));
        }
        for (int i = HEAD_LEN - 1; i < data.size(); i++) {
            xor ^= data.get(i);
        }
        // The SSID counts in the xor even when its bytes are not sent.
        for (byte b : ssid) {
            xor ^= ByteUtils2.byteToChar(b);
            if (ssidHidden) {
                data.add(ByteUtils2.byteToChar(b));
            }
        }
        data.add(HEAD_LEN - 1, xor);

        datumCodes = new byte[data.size() * 3][];
        for (int index = 0; index < data.size(); index++) {
            char[] lengths = dataCode(data.get(index), index);
            for (int k = 0; k < 3; k++) {
                datumCodes[index * 3 + k] = ByteUtils2.createFilledArray(lengths[k]);
            }
        }
    }

    // The three packet lengths of one byte at the given index.
    private static char[] dataCode(char u8, int index) {
        if (index > 127) {
            throw new IllegalArgumentException("too much data for ESP-Touch");
        }
        byte[] dataNibbles = ByteUtils2.charToBytes(u8);
        Crc16 crc8 = new Crc16();
        crc8.update(ByteUtils2.charToByte(u8));
        crc8.update(index);
        byte[] crcNibbles = ByteUtils2.charToBytes((char) crc8.getValue());
        char first = ByteUtils2.bytesToChar((byte) 0x00, ByteUtils2.nibblesToByte(crcNibbles[0], dataNibbles[0]));
        char second = ByteUtils2.bytesToChar((byte) 0x01, (byte) index);
        char third = ByteUtils2.bytesToChar((byte) 0x00, ByteUtils2.nibblesToByte(crcNibbles[1], dataNibbles[1]));
        return new char[]{(char) (first + EXTRA_LEN), (char) (second + EXTRA_LEN), (char) (third + EXTRA_LEN)};
    }

    private static long crc(byte[] bytes) {
        Crc16 crc8 = new Crc16();
        crc8.updateBytes(bytes);
        return crc8.getValue();
    }

    @Override
    public byte[][] getGuideCodes() {
        return guideCodes;
    }

    @Override
    public byte[][] getDatumCodes() {
        return datumCodes;
    }
}
