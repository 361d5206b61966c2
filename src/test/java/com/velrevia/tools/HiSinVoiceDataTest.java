/*
 * Tests how HiSinVoiceData splits an SSID and key into numbered packets that carry a checksum.
 */
package com.velrevia.tools;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HiSinVoiceDataTest {

    /* A 40-byte SSID splits into 35 + 11 bytes, the key follows; each packet is control
     * (sequence, command, index), total length, XOR checksum of the other bytes, payload. */
    @Test
    public void ssidAndKeyArePackedIntoCheckedPackets() {
        HiSinVoiceData data = new HiSinVoiceData(RuntimeEnvironment.getApplication());
        data.setValue("0123456789012345678901234567890123456789", "pw");
        List<int[]> packets = data.dataList;
        assertEquals(3, packets.size());
        // Each packet has 3 header bytes, so the payloads are 32 + 8 SSID bytes and 2 key bytes.
        int[] lengths = {35, 11, 5};
        int[] controls = {0x00, 0x01, 0x10};
        int[] totals = {40, 40, 2};
        // The top two bits carry the sequence, which every packet of one setValue shares.
        int seq = packets.get(0)[0] & 0xc0;
        for (int p = 0; p < 3; p++) {
            int[] pack = packets.get(p);
            assertEquals(lengths[p], pack.length);
            assertEquals(seq | controls[p], pack[0] & 0xff);
            assertEquals(totals[p], pack[1]);
            int xor = 0;
            for (int i = 0; i < pack.length; i++) {
                if (i != 2) {
                    xor ^= pack[i];
                }
            }
            // The checksum is stored as a signed byte, so the XOR is narrowed the same way before
            // comparing.
            assertEquals((byte) xor, pack[2]);
        }
        // The payload starts at index 3, so the key's first character sits there.
        assertEquals('p', packets.get(2)[3]);
    }
}
