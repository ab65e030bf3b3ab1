/*
 * Hashes a string with MD5 over its UTF-8 bytes and writes each of the 16 digest bytes as two
 * lowercase hex digits.
 */
package com.dalridor.commonlibs.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 编码工具类
 */
public class CodeUtils {

    /**
     * 计算字符串的MD5(UTF-8字节)，返回32位小写十六进制；null按空串处理
     */
    public static String md5(String str) {
        byte[] bytes = (str == null ? "" : str).getBytes(Charset.forName("UTF-8"));
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so the output is
                // "ff" with no sign; %02x also pads small values, so 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // every Java platform must provide MD5
            throw new IllegalStateException(e);
        }
    }
}
