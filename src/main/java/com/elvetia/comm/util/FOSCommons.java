/*
 * Typed getters read a Map<String, Object> and return the default whenever the map is null, the
 * key is absent or the value has another type. Other helpers URL-encode text, format face points
 * as JSON and build a request header. getHeader signs appid, timestamp and ten random digits
 * through FOSHmacUtil.
 */
package com.elvetia.comm.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

public class FOSCommons {

    /**
     * 生成10位随机数字串
     */
    private static synchronized String generateRandomDigits() {
        int n = 10;
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Math.random()*10 lies in [0,10), so each cast digit is 0 to 9; leading zeros are
            // kept, e.g. "0481...", so the result always has 10 characters.
            result.append((int) (Math.random() * 10));
        }
        return result.toString();
    }

    public static <T> T cast(Object obj) {
        // Unchecked: because of erasure, a wrong type isn't caught here but raises
        // ClassCastException where the caller uses the result.
        return (T) obj;
    }

    public static boolean getBoolean(Map<String , Object> map , String key , boolean defaultVal) {
        if ( null == map ) {
            return defaultVal;
        }
        Object obj = map.get( key );
        // Only a Boolean counts; a String "true" or a null value gives defaultVal.
        return obj instanceof Boolean ? (Boolean) obj : defaultVal;
    }

    public static byte[] getBytes( Map<String , Object> map , String key ) {
        if ( null == map ) {
            return null;
        }
        Object obj = map.get( key );
        return obj instanceof byte[] ? (byte[]) obj : null;
    }

    public static String getEncodeString(String str) {
        String ret = "";
        try {
            // Spaces become '+', e.g. "a b&c" encodes to "a+b%26c"; on failure the empty string is
            // returned.
            ret = URLEncoder.encode( str, "UTF-8" );
        } catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
            FOSAWLogger.e( e.getMessage() );
        }
        return ret;
    }

    public static String getFaceInfo4JsonStr( float[] eyeCenter, float[] mouthTop , float[] faceRect) {
        // Locale.US, so every device prints a decimal point. The arrays need at least 2, 2 and 4
        // elements.
        return String.format( Locale.US,
                "{\"eye_center\":{\"x\":%f,\"y\":%f},\"mouth_top\":{\"x\":%f,\"y\":%f},\"face_rect\":{\"x\":%f,\"y\":%f,\"w\":%f,\"h\":%f}}",
                eyeCenter[0], eyeCenter[1],
                mouthTop[0], mouthTop[1],
                faceRect[0], faceRect[1], faceRect[2], faceRect[3]
        );
    }

    public static float getFloat( Map<String , Object> map , String key, float defaultVal) {
        if ( null == map ) {
            return defaultVal;
        }
        Object obj = map.get( key );
        // Only Float matches, so a Double 1.5 or an Integer 2 gives defaultVal.
        return obj instanceof Float ? (Float) obj : defaultVal;
    }

    /**
     * Builds signature + "#" + query. The signature covers the exact query text, e.g.
     * "appid=a&timestamp=<millis>&r=0123456789", so the part after "#" must be sent unchanged.
     */
    public static synchronized String getHeader(String appid, String secret){

        String timestamp = System.currentTimeMillis()+"";
        String r = generateRandomDigits();
        String srcStr = String.format( Locale.getDefault(), "appid=%s&timestamp=%s&r=%s", appid, timestamp, r);
        // If encryptHMAC fails it returns "", and the header then starts with "#".
        String signature = FOSHmacUtil.encryptHMAC( srcStr, secret );

        return  signature + "#" + srcStr;
    }

    public static int getInt(Map<String , Object> map ,String key  ,int defalutVal) {
        if ( null == map ) {
            return defalutVal;
        }

        Object obj = map.get( key );
        return obj instanceof Integer ? (Integer) obj : defalutVal;
    }

    public static String getString( Map<String , Object> map ,String key  , String defalutVal) {
        if ( null == map ) {
            return defalutVal;
        }

        Object obj = map.get( key );

        if ( obj instanceof String ) {
            String strVal = (String) obj;
            // An empty string is treated like a missing key.
            if ( 0 != strVal.length() ) {
                return strVal;
            }
        }

        return defalutVal;
    }

    public static boolean hasKey( Map<String , Object> map , String key) {
        if ( null == map ) {
            return false;
        }

        Object obj = map.get( key );
        // A key mapped to null counts as absent.
        return null != obj;
    }
}
