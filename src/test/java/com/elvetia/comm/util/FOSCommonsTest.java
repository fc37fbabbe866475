/*
 * Checks request signing and small map and text helpers. getHeader builds a query from the app id,
 * a 13-digit timestamp and a 10-digit random number, then signs it with HMAC-SHA1 under the
 * secret. It returns the Base64 signature, a '#', then the query; the test recomputes the MAC with
 * javax.crypto to confirm it. The typed map getters return a value only when it has exactly the
 * requested type, and fall back to the default for a null map, a missing key or another type. The
 * text helpers URL-encode in UTF-8 and format face points with six decimals.
 */
package com.elvetia.comm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Request signing and the map and text helpers. */
@RunWith(RobolectricTestRunner.class)
public class FOSCommonsTest {

    @Test
    public void headerCarriesAnHmacSha1SignatureOfItsOwnQuery() throws Exception {
        String header = FOSCommons.getHeader("app-1", "s3cret");
        // Splitting at the first '#' works because the Base64 alphabet has no '#', so the
        // signature never contains one.
        String signature = header.substring(0, header.indexOf('#'));
        String query = header.substring(header.indexOf('#') + 1);

        // Thirteen digits fit a millisecond epoch timestamp, and the query is passed as the
        // failure message, so a mismatch shows it.
        assertTrue(query, query.matches("appid=app-1&timestamp=\\d{13}&r=\\d{10}"));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("s3cret".getBytes("UTF-8"), "HmacSHA1"));
        byte[] expected = mac.doFinal(query.getBytes("UTF-8"));
        // Comparing the decoded raw MAC bytes checks the signature itself, apart from how it was
        // Base64-encoded.
        assertArrayEquals(expected, Base64.decode(signature, Base64.DEFAULT));
        // The signature must be Base64 without line wrapping, since a newline would split it when
        // sent as a header value.
        assertFalse(signature.contains("\n"));
        assertEquals(signature, FOSHmacUtil.encryptHMAC(query, "s3cret"));
    }

    @Test
    public void hmacOfABadSecretIsEmpty() {
        // An empty secret cannot form an HMAC key, and the helper answers with an empty string
        // instead of throwing.
        assertEquals("", FOSHmacUtil.encryptHMAC("data", ""));
    }

    @Test
    public void gettersTakeOnlyValuesOfTheirOwnType() {
        Map<String, Object> map = new HashMap<>();
        map.put("s", "text");
        map.put("empty", "");
        map.put("i", 7);
        map.put("l", 7L);
        map.put("f", 0.5f);
        map.put("d", 0.5d);
        map.put("b", true);
        map.put("bytes", new byte[]{1});
        map.put("null", null);

        assertEquals("text", FOSCommons.getString(map, "s", "def"));
        // An empty string counts as absent and gives the default, as does a value that is not a
        // string.
        assertEquals("def", FOSCommons.getString(map, "empty", "def"));
        assertEquals("def", FOSCommons.getString(map, "i", "def"));
        assertEquals(7, FOSCommons.getInt(map, "i", -1));
        // There is no widening: a Long 7 is not taken as an int, nor a Double 0.5 as a float
        // below.
        assertEquals(-1, FOSCommons.getInt(map, "l", -1));
        assertEquals(0.5f, FOSCommons.getFloat(map, "f", 0f), 0f);
        assertEquals(0f, FOSCommons.getFloat(map, "d", 0f), 0f);
        assertTrue(FOSCommons.getBoolean(map, "b", false));
        assertFalse(FOSCommons.getBoolean(map, "s", false));
        assertArrayEquals(new byte[]{1}, FOSCommons.getBytes(map, "bytes"));
        assertNull(FOSCommons.getBytes(map, "s"));
        assertTrue(FOSCommons.hasKey(map, "s"));
        // hasKey is false for a key mapped to null, so it tests for a non-null value, not for the
        // key alone.
        assertFalse(FOSCommons.hasKey(map, "null"));
        assertFalse(FOSCommons.hasKey(map, "missing"));
    }

    @Test
    public void gettersOfANullMapGiveTheirDefaults() {
        assertEquals("def", FOSCommons.getString(null, "s", "def"));
        assertEquals(3, FOSCommons.getInt(null, "i", 3));
        assertEquals(0.8f, FOSCommons.getFloat(null, "f", 0.8f), 0f);
        assertTrue(FOSCommons.getBoolean(null, "b", true));
        assertNull(FOSCommons.getBytes(null, "bytes"));
        assertFalse(FOSCommons.hasKey(null, "s"));
    }

    @Test
    public void textHelpersEncodeAndFormat() {
        // Spaces become '+', & and = are percent-escaped, and the CJK character is written as its
        // three UTF-8 bytes.
        assertEquals("a+b%26c%3D%E4%BA%BA", FOSCommons.getEncodeString("a b&c=人"));
        Locale saved = Locale.getDefault();
        // Germany uses a decimal comma, so under this locale 1.000000 would become 1,000000 unless
        // the JSON formatting fixes its own locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("{\"eye_center\":{\"x\":1.000000,\"y\":2.000000},\"mouth_top\":{\"x\":3.000000,\"y\":4.000000},"
                            + "\"face_rect\":{\"x\":5.000000,\"y\":6.000000,\"w\":7.000000,\"h\":8.500000}}",
                    FOSCommons.getFaceInfo4JsonStr(new float[]{1, 2}, new float[]{3, 4}, new float[]{5, 6, 7, 8.5f}));
        } finally {
            // Restores the default so later tests in the same JVM see the original locale.
            Locale.setDefault(saved);
        }
    }
}
