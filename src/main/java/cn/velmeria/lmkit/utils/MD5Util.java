/*
 * Computes lowercase hex MD5 digests of strings and files, and encrypts or decrypts UTF-8 text
 * with the AES transformation held in AES, carrying ciphertext as single-line Base64. encryptByAES
 * and decryptByAES derive a 16-byte key by hashing the given key string with MD5, so a key string
 * of any length works, provided both sides use the same string. decryptByAESA16 uses the key's
 * UTF-8 bytes directly. Cipher, key and Base64 failures come back as null instead of exceptions.
 */
package cn.velmeria.lmkit.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 摘要与 AES 加解密. AES 结果以 Base64 文本表示.
 */
public class MD5Util {

    private static final String AES = "AES/ECB/PKCS5Padding";

    private static MessageDigest md5() {
        try {
            // The Java platform requires every runtime to provide MD5, so the checked exception is
            // rethrown unchecked instead of being passed to callers.
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte yields two hex digits, high nibble first, with masking so negative bytes
            // are not sign-extended. Example: byte -81 (0xAF) gives 'a' then 'f'.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * @return 字符串 UTF-8 字节的 MD5, 小写十六进制
     */
    public static String getMD5(String text) {
        if (text == null) {
            return null;
        }
        // The 16-byte digest always becomes 32 characters.
        return toHex(md5().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @return 文件内容的 MD5, 读取失败时为 null
     */
    public static String getFileMD5String(File file) {
        MessageDigest digest = md5();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // The file is read in 8 KB chunks, so large files are hashed without being loaded
            // whole.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 以 key 的 MD5 为密钥加密.
     */
    public static String encryptByAES(String text, String key) {
        // The MD5 of the key is exactly 16 bytes, which selects AES-128. A null key throws from
        // getBytes and is not caught.
        return encrypt(text, md5().digest(key.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decryptByAES(String text, String key) {
        return decrypt(text, md5().digest(key.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 以 16 字节的 key 本身为密钥解密.
     */
    public static String decryptByAESA16(String text, String key) {
        // The key bytes go in unchanged, so their UTF-8 length must be a valid AES key size.
        // Otherwise init throws InvalidKeyException, which decrypt turns into null.
        return decrypt(text, key.getBytes(StandardCharsets.UTF_8));
    }

    private static String encrypt(String text, byte[] key) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            // NO_WRAP produces one line with no newline, matching the flag decrypt decodes with.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static String decrypt(String text, byte[] key) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
