package com.selbenix.sdk.control;

import com.selbenix.sdk.entity.ReportInfoEntity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/* The Wi-Fi SDK's cloud jobs, called as the app calls them, against the cloud stand-in on 127.0.0.1. */
public class CloudJobsTest extends CloudTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void eventLogLongerThanOneFrameArrivesWhole() throws Exception {
        // The fixed seed 7 gives the same device names on every run.
        java.util.Random random = new java.util.Random(7);
        for (int i = 0; i < 400; i++) {
            cloud.store.device("2001").name = Long.toHexString(random.nextLong());
            cloud.deviceEvent("WD3 battery " + i);
        }
        login("13800138000", "123456");
        sdk.getRecentLogList(1000, 1);
        Object[] r = await("didSuperGetRecentLogList");
        // r[0] is the callback's name, so r[6], r[7] and r[9] are its sixth, seventh and ninth
        // arguments. The list in the ninth argument must have as many entries as the sixth
        // argument gives.
        assertEquals(true, (int) r[7] > 1);
        assertEquals(r[6], ((List<ReportInfoEntity>) r[9]).size());
    }
}
