package com.selbenix.model.espressif.esptouch.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Crc16Test {

    /* ESP-Touch packets carry the reflected CRC-8 (poly 0x31): "123456789" checks to 0xA1. */
    @Test
    public void checksumIsTheReflectedCrc8() {
        Crc16 crc = new Crc16();
        crc.updateBytes("123456789".getBytes());
        assertEquals(0xA1, crc.getValue());
        crc.reset();
        crc.update(0x00);
        assertEquals(0, crc.getValue());
    }
}
