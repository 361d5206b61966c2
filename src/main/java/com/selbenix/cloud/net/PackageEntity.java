/*
 * Frames a payload behind a fixed 10-byte header: a 4-byte identifier padded with zeros, a 2-byte
 * version and a 4-byte total length, then the payload. The caller supplies the total length, and
 * encode allocates exactly that many bytes. A length below payload size plus 10 makes the payload
 * copy throw; a larger one leaves trailing zero bytes.
 */
package com.selbenix.cloud.net;

import com.selbenix.sdk.util.io.ByteUtils;

import java.util.Arrays;

public class PackageEntity {
    /**
     * 数据包：包头（标识符、版本号、长度，共10字节）加数据部分
     */

    private String identification; // 标识符    ASCII 0-3         4
    private short version; // 版本号         4-5               2
    private int length; //数据包总长度(含包头)   6-9               4
    private byte[] payload; // 数据部分

    public PackageEntity() {
    }


    public PackageEntity(String identification, short version, int len, byte[] data) {
        super();
        this.identification = identification;
        this.version = version;
        this.length = len;
        this.payload = data;
    }


    @Override
    public String toString() {
        return "PackageEntity [identification=" + identification + ", version=" + version + ", len=" + length
                + ", data=" + Arrays.toString(payload) + "]";
    }

    public byte[] encode() {

        byte[] identification = new byte[4];
        Arrays.fill(identification, (byte) 0);
        // The identifier is copied at its own byte length. More than 4 bytes throws
        // ArrayIndexOutOfBoundsException; "scr" fills 3 bytes and leaves one zero.
        System.arraycopy(this.identification.getBytes(), 0, identification, 0, this.identification.getBytes().length);
        byte[] version = ByteUtils.shortToBytes(this.version);
        // The byte order of the version and length fields is whatever ByteUtils produces.
        byte[] len = ByteUtils.int2Byte(this.length);

        byte[] data = new byte[length];
        int index = 0;

        System.arraycopy(identification, 0, data, index, 4);
        index += 4;
        System.arraycopy(version, 0, data, index, 2);
        index += 2;
        System.arraycopy(len, 0, data, index, 4);
        index += 4;
        System.arraycopy(this.payload, 0, data, index, this.payload.length);

        return data;
    }
}
