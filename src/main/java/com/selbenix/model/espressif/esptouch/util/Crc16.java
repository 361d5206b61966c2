/*
 * Computes an 8-bit reflected CRC with polynomial 0x8C and initial value 0, over bytes passed to
 * the java.util.zip.Checksum update methods. The 256-entry lookup table is built once for the
 * class. Each instance keeps its running value in crc until reset sets it back to 0.
 */
package com.selbenix.model.espressif.esptouch.util;

import java.util.zip.Checksum;

/**
 * 循环冗余校验
 *
 * 要求:
 * 设所要传送的两进制序列相当于一个多项式,现在要用二进制除法来产生差错检测码
 * 发方和收方要商定一个叫做生成多项式 G(X) 的东西,其最高和最低为必须为1
 * CRC 运算的基本要求就是将原始的信息多项式 I(X) 乘以 X(n) (n 是 G(X) 的阶),再让它除以(mod 2除法) G(X),
 * 所得到的的余数即为校验码(仔细想想,原始信息的各位后面都添加了n个0)
 */
public class Crc16 implements Checksum {
    private static final short[] table = new short[256];

    static {
        for (int i = 0; i < 256; i++) {
            int c = i;
            //如果某一次最后1位为1 就与0x8C 异或运算
            for (int j = 0; j < 8; j++) {
                if ((c & 1) != 0) {
                    c = 0x8C ^ (c >>> 1);
                } else {
                    c = (c >>> 1);
                }
            }
            table[i] = (short) c;
        }
    }

    private short crc;
    private final short initialValue;

    public Crc16() {
        crc = initialValue = 0;
    }

    public void update(final byte[] buffer, final int offset, final int len) {
        for (int i = 0; i < len; i++) {
            final int l = buffer[offset + i] ^ crc;
            // The crc << 8 term leaves the low byte equal to the table entry, so the low 8 bits
            // follow the plain 8-bit table CRC. getValue returns only those 8 bits.
            crc = (short) (table[l & 0xFF] ^ (crc << 8));
        }
    }

    public void updateBytes(final byte[] buffer) {
        update(buffer, 0, buffer.length);
    }

    public void update(final int b) {
        update(new byte[]{(byte) b}, 0, 1);
    }

    public long getValue() {
        return crc & 0x0FF;
    }

    public void reset() {
        crc = initialValue;
    }
}
