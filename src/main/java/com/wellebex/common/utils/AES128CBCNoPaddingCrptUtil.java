/*
 * Encrypts text before it is sent, reading the key and IV from the settings on every call.
 */
package com.wellebex.common.utils;

import android.util.Base64;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128-CBC without padding: the text is filled up with zero bytes to a whole block. The key and
 * IV (16 characters each) are the settings aes_key and aes_iv. The result is Base64.
 */
public class AES128CBCNoPaddingCrptUtil {
    public static String encrypt(String text) throws Exception {
        ParamConfig config = HsConfiguration.getInstance().getParamConfig();
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        // Rounds the length up to the next multiple of 16 and fills with zeros: 5 bytes become 16,
        // 16 stay 16, 17 become 32, and empty text stays 0 bytes.
        byte[] block = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // A key or IV that is not 16 bytes in UTF-8 makes init throw. A missing setting fails even
        // earlier, with a NullPointerException on getBytes.
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(config.getConfig("aes_key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(config.getConfig("aes_iv").getBytes(StandardCharsets.UTF_8)));
        // NO_WRAP keeps the result on one line, which suits a form field.
        return Base64.encodeToString(cipher.doFinal(block), Base64.NO_WRAP);
    }
}
