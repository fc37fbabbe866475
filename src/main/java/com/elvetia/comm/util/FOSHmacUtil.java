/*
 * Computes an HMAC-SHA1 of the UTF-8 bytes of data, keyed with the UTF-8 bytes of secret, and
 * returns it as Base64 text; any failure is logged and yields an empty string.
 */
package com.elvetia.comm.util;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class FOSHmacUtil {

    private FOSHmacUtil() throws IllegalAccessException {
        throw new IllegalAccessException( "请不要初始化我" );
    }

    public static String encryptHMAC(String data, String secret) {
        try {
            byte[] content = data.getBytes("UTF-8");
            SecretKey secretKey = new SecretKeySpec(secret.getBytes("utf8"), "HmacSHA1");
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init( secretKey );
            byte[] digest = mac.doFinal( content );

            // A SHA-1 digest is 20 bytes, which gives 28 Base64 characters ending in one '='.
            String s = Base64.encodeToString(digest , Base64.DEFAULT);
            // 因为Base64.encodeToString方法生成的字符串最后有一个\n,所以这里对其进行处理
            if (s.contains("\n")) {
                s = s.replace("\n", "");
            }
            return s;
        } catch (Exception e) {
            e.printStackTrace();
            FOSAWLogger.d("Exception:" + e.getMessage());
        }

        return "";
    }

}
