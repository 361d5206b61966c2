package com.selbenix.sdk.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/* The stored and sent password form: LoginActivity refills the field with decryptPwd of what it saved. */
public class StringUtilsTest {

    @Test
    public void encodedPasswordsDecodeBackAndHideTheText() {
        for (String raw : new String[]{"123456", "pässwört 密码", "a\"{b}\\c"}) {
            String enc = StringUtils.encryptPwd(raw);
            assertFalse(enc.contains(raw));
            assertFalse(enc.matches(".*[\\\\{}\"].*"));
            assertEquals(raw, StringUtils.decryptPwd(enc));
        }
        assertEquals(StringUtils.encryptPwd("same"), StringUtils.encryptPwd("same"));
    }

    @Test
    public void nothingStoredOrNotAnEncodedPasswordGivesEmpty() {
        assertEquals("", StringUtils.encryptPwd(""));
        assertEquals("", StringUtils.decryptPwd(null));
        assertEquals("", StringUtils.decryptPwd("%%%"));
    }
}
