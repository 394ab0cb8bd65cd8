/*
 * Robolectric tests for the account push request and the AES helper. A local server captures what
 * UnPushMsgUtils sends. A local AES/CBC/NoPadding decrypt, whose fixed key and IV the round trip
 * shows match the helper's, checks the password field. The shared configuration's live settings
 * are changed through reflection and put back in finally.
 */
package com.wellebex.business.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.AES128CBCNoPaddingCrptUtil;
import com.wellebex.server.UnPushMsgServer;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnPushMsgUtilsTest {
    private static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("wellebex2020key!".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("wellebex2020iv!!".getBytes(StandardCharsets.UTF_8)));
        // With no padding scheme, the plaintext fills whole 16-byte blocks; every NUL character is
        // removed after decoding to recover the text.
        return new String(cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP)), StandardCharsets.UTF_8).replace("\0", "");
    }

    @Test
    public void unPushPostsTheAccountToTheServer() throws Exception {
        UnPushMsgServer server = new UnPushMsgServer(18093);
        // getField returns the live Properties object of the shared configuration, so setProperty
        // below changes the settings that later sends read.
        Properties settings = ReflectionHelpers.getField(HsConfiguration.getInstance().getParamConfig(), "settings");
        try {
            new UnPushMsgUtils("13800138000", "pass123").start();
            Map<String, String> encrypted = server.takeRequest(10);
            assertEquals("13800138000", encrypted.get("mobile_tel"));
            // Encryption is on for the first call, so the password arrives as Base64 ciphertext
            // that the local decrypt turns back into the plain value.
            assertNotEquals("pass123", encrypted.get("password"));
            assertEquals("pass123", decrypt(encrypted.get("password")));
            assertEquals("android", encrypted.get("channel"));
            assertEquals("Android", new JSONObject(encrypted.get("op_station")).getString("terminal_device"));

            // With the switch off, the same call sends the password as plain text.
            settings.setProperty("person_center_need_encryption", "false");
            new UnPushMsgUtils("13800138000", "pass123").start();
            assertEquals("pass123", server.takeRequest(10).get("password"));
        } finally {
            // Puts encryption back on and stops the server even when an assertion fails, so later
            // tests find the default setting and a free port.
            settings.setProperty("person_center_need_encryption", "true");
            server.stop();
        }
    }

    @Test
    public void aesRoundTrip() throws Exception {
        for (String text : new String[]{"a", "exactly16bytes!!", "密码：交易账户 2020"}) {
            String sealed = AES128CBCNoPaddingCrptUtil.encrypt(text);
            // Each result decodes to whole 16-byte blocks; the mixed text is 26 bytes in UTF-8, so
            // it spans more than one block.
            assertEquals(0, Base64.decode(sealed, Base64.NO_WRAP).length % 16);
            assertEquals(text, decrypt(sealed));
        }
    }

    @Test
    public void riskUrlsStartWithConfiguredAddress() {
        // The risk endpoints are built from BASE_URL, which these asserts tie to the local test
        // address.
        assertEquals("http://127.0.0.1:18094/", RiskRequset.BASE_URL);
        assertEquals("http://127.0.0.1:18094/yafco/queryForClient.json", RiskRequset.QUERY_FOR_CLIENT);
        assertTrue(RiskRequset.QUERY_PROPER_DICT.startsWith(RiskRequset.BASE_URL));
    }
}
