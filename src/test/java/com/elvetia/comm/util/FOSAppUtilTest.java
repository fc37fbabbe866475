/*
 * Checks static helpers that read app and device data through a Context. They cover the version
 * code and name, meta-data values, a machine id string, the IMEI, full-screen state, whether a
 * named service runs, resources by id, and a zip built from request parts. Robolectric shadows
 * supply the package meta-data, the telephony device id and the running services, so each test
 * sets exactly the state it asserts on. A null context gives fixed fallbacks: -1 for the version
 * code and an empty string for the text helpers.
 */
package com.elvetia.comm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.cy.manghe.R;
import com.elvetia.comm.net.mode.FOSReqEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** App information read from the package, the device and the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class FOSAppUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void packageInformationComesFromTheManifest() {
        // 8 and "1.8" are what the package info reports under Robolectric, and a null context
        // yields -1 and "" instead of throwing.
        assertEquals(8, FOSAppUtil.getVersionCode(app));
        assertEquals("1.8", FOSAppUtil.getVersionName(app));
        assertEquals(-1, FOSAppUtil.getVersionCode(null));
        assertEquals("", FOSAppUtil.getVersionName(null));
    }

    @Test
    public void metaDataIsReadAsTextAndMissingMetaDataIsEmpty() {
        // Before any meta-data bundle is installed, the key is absent and the helper returns an
        // empty string.
        assertEquals("", FOSAppUtil.getAppMetaDataByKey(app, "channel"));
        Bundle metaData = new Bundle();
        // The value is an int, not a string, so the helper must turn whatever it finds into text:
        // 5 comes back as "5".
        metaData.putInt("channel", 5);
        // Writes the bundle straight into the package info that the package manager hands back,
        // which is where getAppMetaDataByKey reads from.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;

        assertEquals("5", FOSAppUtil.getAppMetaDataByKey(app, "channel"));
        assertEquals("", FOSAppUtil.getAppMetaDataByKey(app, "missing"));
        assertEquals("", FOSAppUtil.getAppMetaDataByKey(null, "channel"));
    }

    @Test
    public void deviceIdentity() {
        // Brand and model are joined by a dash, then the release and a literal 1 by underscores;
        // for example, brand X, model Y and release 11 give X-Y_11_1.
        assertEquals(Build.BRAND + "-" + Build.MODEL + "_" + Build.VERSION.RELEASE + "_1", FOSAppUtil.getMachineId());
        // With no device id set on the telephony shadow, the IMEI is an empty string.
        assertEquals("", FOSAppUtil.getIMEI(app));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        assertEquals("356938035643809", FOSAppUtil.getIMEI(app));
    }

    @Test
    public void fullScreenFollowsTheWindowFlag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh activity lacks FLAG_FULLSCREEN, and the helper reads the window's current flags,
        // so adding the flag flips the result.
        assertFalse(FOSAppUtil.isFullScreen(activity));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(FOSAppUtil.isFullScreen(activity));
    }

    @Test
    public void serviceRunningMatchesTheFullClassName() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, "com.cy.manghe.SyncService");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));

        // Matching is on the running service's full class name, so the bare simple name and the
        // empty string both miss.
        assertTrue(FOSAppUtil.isServiceRunning(app, "com.cy.manghe.SyncService"));
        assertFalse(FOSAppUtil.isServiceRunning(app, "SyncService"));
        assertFalse(FOSAppUtil.isServiceRunning(app, ""));
    }

    @Test
    public void resourcesById() {
        // android.R.color.black is opaque black, 0xFF000000 as an ARGB int.
        assertEquals(0xFF000000, FOSAppUtil.getColorById(app, android.R.color.black));
        assertNotNull(FOSAppUtil.getDrawableById(app, R.drawable.verified_face_kuang1));
        // The expected text is the app's own string resource value in the default locale.
        assertEquals("活体检测", FOSAppUtil.getStringById(app, R.string.live_check_title));
    }

    @Test
    public void zipHoldsOneEntryAPartAndADuplicateNameGivesNull() throws Exception {
        byte[] zip = FOSAppUtil.getZipBytes(Arrays.asList(
                new FOSReqEntity("a", "face.jpg", new byte[]{1, 2}, "image/jpeg"),
                new FOSReqEntity("b", "voice.wav", new byte[]{3}, "audio/wav")));

        // Reading the archive back shows one entry per request part, named by the part's file name
        // and in list order, with the part's bytes as content.
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        ZipEntry entry = in.getNextEntry();
        assertEquals("face.jpg", entry.getName());
        assertArrayEquals(new byte[]{1, 2}, in.readAllBytes());
        assertEquals("voice.wav", in.getNextEntry().getName());
        assertArrayEquals(new byte[]{3}, in.readAllBytes());
        assertNull(in.getNextEntry());

        // Two parts with the same file name give null rather than an archive or an exception.
        assertNull(FOSAppUtil.getZipBytes(Arrays.asList(
                new FOSReqEntity("a", "same", new byte[]{1}, "x"),
                new FOSReqEntity("b", "same", new byte[]{2}, "x"))));
    }
}
