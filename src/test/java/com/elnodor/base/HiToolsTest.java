package com.elnodor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HiToolsTest {

	/* A typed or scanned N66 UID is taken in its dashed form; anything else is refused with "". */
	@Test
	public void handUidAcceptsUidsWithOrWithoutDashes() {
		assertEquals("ABCD-123456-EFGHI", HiTools.handUid("abcd123456efghi"));
		assertEquals("ABCD-123456-EFGHI", HiTools.handUid(" ABCD-123456-EFGHI "));
		assertEquals("", HiTools.handUid("ABCD-12345-EFGHI"));
		assertEquals("", HiTools.handUid("ABCD-123456-EFGH1"));
		assertEquals("", HiTools.handUid(null));
	}

	/* Wi-Fi names (32) and passwords (63) are limited in bytes, so one Chinese character counts 3. */
	@Test
	public void isMaxLengthCountsUtf8Bytes() {
		assertFalse(HiTools.isMaxLength("12345678901234567890123456789012", 32));
		assertTrue(HiTools.isMaxLength("123456789012345678901234567890\u4e2d", 32));
	}
}
