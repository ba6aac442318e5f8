package com.dramelor.crypto;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 请求参数加解密（3DES）
 * <p>
 * 客户端与服务器之间的协议编码：明文 JSON 以 UTF-8 编码后用 DESede/CBC/PKCS5Padding 加密，
 * 再转成 Base64 文本（不换行）；解密为其逆过程。服务器使用同一个密钥和向量。
 */
public class ParamEncryptor {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** 3DES 密钥（24 字节） */
    private static final String SECRET_KEY = "dramelor.tradeportal.k24";
    /** CBC 向量（8 字节） */
    private static final String IV = "lao1818v";
    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";

    private ParamEncryptor() {
    }

    /**
     * 加密
     *
     * @param plainText 明文
     * @return Base64 密文
     */
    public static String encrypt(String plainText) throws Exception {
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
        byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * 解密
     *
     * @param encryptText Base64 密文（首尾空白会被忽略）
     * @return 明文
     */
    public static String decrypt(String encryptText) throws Exception {
        Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
        byte[] decoded = Base64.decode(encryptText.trim(), Base64.DEFAULT);
        return new String(cipher.doFinal(decoded), UTF_8);
    }

    private static Cipher createCipher(int mode) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(SECRET_KEY.getBytes(UTF_8));
        SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key, new IvParameterSpec(IV.getBytes(UTF_8)));
        return cipher;
    }
}
