/*
 * Encrypts and decrypts strings with one AES key that is loaded lazily from its own preference
 * file, or generated and saved there. Both directions go through key(), so the first call of
 * either one creates the key if none is stored. decrypt reads only the IV-plus-ciphertext layout
 * that encrypt writes.
 */
package com.ixlalor.mobile.android.sharebox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the secrets the app stores (password, crypto key, PIN) with AES-GCM. The key is made
 * once per installation and kept in a private preference file of its own.
 */
public class SecureUtils {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * A 12-byte IV; both methods use this length to lay out and split the payload.
     */
    private static final int IV_LENGTH = 12;

    private final SharedPreferences keyStore;
    private SecretKey key;

    public SecureUtils(Context context) {
        keyStore = context.getSharedPreferences("SecureUtils", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first calls on one instance cannot generate two keys. Once loaded, the
     * key stays cached in the field.
     */
    private synchronized SecretKey key() throws Exception {
        if (key == null) {
            final String stored = keyStore.getString("key", null);
            if (stored != null) {
                key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            } else {
                final KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                key = generator.generateKey();
                // commit writes before it returns, so the key is stored before anything is
                // encrypted with it. Data encrypted earlier can't be decrypted without that stored
                // key.
                keyStore.edit().putString("key", Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            }
        }
        return key;
    }

    /**
     * Returns Base64 of IV + cipher text.
     */
    public String encrypt(String clear) throws Exception {
        final byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV on each call, so the same text encrypts differently every time.
        new SecureRandom().nextBytes(iv);
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        // The output is the text bytes plus a 16-byte tag: "abc" gives 3 + 16 = 19 bytes, 31 with
        // the IV, and 44 Base64 characters.
        final byte[] encrypted = cipher.doFinal(clear.getBytes(StandardCharsets.UTF_8));
        final byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String encrypted) throws Exception {
        final byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 12 bytes are the IV and the rest is ciphertext and tag. A changed byte or a
        // different key makes doFinal throw instead of returning text.
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
