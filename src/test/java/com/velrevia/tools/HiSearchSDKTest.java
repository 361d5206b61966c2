package com.velrevia.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.velrevia.stub.N66Cameras;
import com.velrevia.stub.ShadowHiSearchSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowHiSearchSDK.class, instrumentedPackages = "com.velrevia.tools")
public class HiSearchSDKTest {

	@Before
	public void cameras() {
		N66Cameras.start();
	}

	@After
	public void off() {
		N66Cameras.stop();
	}

	/**
	 * Waits on the wall clock in 50 ms steps and runs the tasks queued on the main looper after
	 * each sleep.
	 */
	private static void pass(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/* The LAN answers every round; search2 reports each camera once a run, and a new run reports it again. */
	@Test
	public void search2ReportsEachUidOncePerRun() throws Exception {
		final List<String> uids = new ArrayList<String>();
		HiSearchSDK sdk = new HiSearchSDK(new HiSearchSDK.ISearchResult() {
			@Override
			public void onReceiveSearchResult(HiSearchSDK.HiSearchResult result) {
				uids.add(result.uid + " " + result.name);
			}
		});
		sdk.search2();
		// 2 × 500 + 300 = 1300 ms, so the shadow answers about three times; the single entry shows
		// the repeats are dropped.
		pass(ShadowHiSearchSDK.ROUND_MS * 2 + 300);
		sdk.stop();
		assertEquals("[" + N66Cameras.SET_UP + " KR-N66]", uids.toString());
		// A new run reports the uid again: the shadow's first round answers at once, well inside
		// 300 ms.
		sdk.search2();
		pass(300);
		sdk.stop();
		assertEquals(2, uids.size());
	}

	/* search() waits for both scans and merges them by uid. */
	@Test
	public void searchMergesBothScansByUid() throws Exception {
		final List<List<String>> results = new ArrayList<List<String>>();
		HiSearchSDK sdk = new HiSearchSDK(new HiSearchSDK.OnSearchResult() {
			@Override
			public void searchResult(List<HiSearchSDK.HiSearchResult> result) {
				List<String> uids = new ArrayList<String>();
				for (HiSearchSDK.HiSearchResult r : result)
					uids.add(r.uid + ":" + r.port);
				results.add(uids);
			}
		});
		sdk.search();
		// 300 + 700 = 1000 ms, enough for the 300 ms scans; one entry on port 10101 means the
		// scans merged by uid.
		pass(ShadowHiSearchSDK.SCAN_MS + 700);
		assertEquals("[[" + N66Cameras.SET_UP + ":10101]]", results.toString());
	}
}
