/*
 * Checks that ParamEncryptor round-trips JSON with non-ASCII text, hides the plain keys, and gives
 * the same ciphertext each time for the same input.
 */
package com.dramelor.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ParamEncryptorTest {

    @Test
    public void encryptThenDecryptGivesTheText() throws Exception {
        String json = "{\"langCode\":\"zh_CN\",\"keyword\":\"茶叶 tea\"}";
        String cipher = ParamEncryptor.encrypt(json);
        assertFalse(cipher.contains("langCode"));
        assertEquals(json, ParamEncryptor.decrypt(cipher));
        assertEquals(cipher, ParamEncryptor.encrypt(json));
    }
}
