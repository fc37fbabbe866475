/*
 * Static Android helpers: they read manifest meta-data, resources and package version info, build
 * device identifiers, check running services and window flags, and pack request entities into an
 * in-memory zip. The class can't be instantiated because its constructor throws. Several helpers
 * catch failures, log them and return a fallback: an empty string, -1 or 1, or null.
 */
package com.elvetia.comm.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.elvetia.comm.net.mode.FOSReqEntity;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FOSAppUtil {

    /**
     * Throwing here keeps the class static-only, even when the constructor is reached by
     * reflection.
     */
    private FOSAppUtil() throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    /**
     * 判断是否为null
     *
     * @param <T>
     * @param obj
     *
     * @return
     */
    public static <T> T checkNotNull(T obj) {
        // Returns obj unchanged so it can wrap an expression inline; null raises
        // NullPointerException.
        return Objects.requireNonNull( obj );
    }

    public static String getAppMetaDataByKey(Context context, String key) {
        if (null == context) {
            return "";
        }
        try {
            // GET_META_DATA is required; without it metaData would be null.
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA );
            Bundle metaData = appInfo.metaData;
            if ( null == metaData ) {
                return "";
            }

            Object obj = metaData.get(key);
            if (null == obj ) {
                return "";
            }
            // Any stored type is turned into text, e.g. an integer meta-data value 5 becomes "5".
            return String.valueOf( obj );
        } catch ( PackageManager.NameNotFoundException e ) {
            e.printStackTrace();
            FOSAWLogger.e( "Exception:" + e.getMessage() );
        }

        return "";
    }

    public static int getColorById(Application application, int colorId) {
        return ContextCompat.getColor(application, colorId);
    }

    public static Drawable getDrawableById(Application application, int drawableId) {
        return ContextCompat.getDrawable(application, drawableId);
    }

    public static String getIMEI(Context context) {
        String tmDevice = "";
        try
        {
            // Any exception, such as a SecurityException when the phone-state permission is
            // missing, yields an empty string, as does a null id.
            TelephonyManager tm        = (TelephonyManager)context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            tmDevice = tm.getDeviceId();
            if (null == tmDevice)
            {
                tmDevice = "";
            }

        }catch ( Exception e ){
            e.printStackTrace();
            tmDevice = "";
        }

        return tmDevice;
    }

    public static String getMachineId() {
        int sdkVersion = 1;
        // Example: brand B, model M and release 10 give "B-M_10_1"; the last field is always 1.
        return String.format(Locale.getDefault(), "%s-%s_%s_%s", Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, sdkVersion);
    }

    public static String getStringById(Application application, int stringId) {
        return application.getString(stringId);
    }

    public static int getVersionCode(Context context) {

        FOSAWLogger.d( " getVersionNO() " );
        PackageInfo packageInfo;
        try {
            if ( null == context ) {
                // -1 marks a null context, while 1 is returned when the lookup throws, so the two
                // cases stay distinguishable.
                return -1;
            }
            packageInfo = context.getPackageManager()
                    .getPackageInfo( context.getPackageName(), 0 );
            return packageInfo.versionCode;

        } catch ( Exception e ) {
            e.printStackTrace();
            FOSAWLogger.d( " Exception:" + e.getMessage() );
        }
        return 1;
    }

    public static String getVersionName(Context context) {

        FOSAWLogger.d( " getVersionName() " );
        PackageInfo packageInfo;
        try {
            if ( null == context ) {
                return "";
            }
            packageInfo = context.getPackageManager()
                    .getPackageInfo( context.getPackageName(), 0 );
            return packageInfo.versionName;

        } catch ( Exception e ) {
            e.printStackTrace();
            FOSAWLogger.d( " Exception:" + e.getMessage() );
        }
        return "";
    }

    /**
     * 生成zip文件 byte数据
     */
    public static byte[] getZipBytes(List<FOSReqEntity> list) {

        FOSAWLogger.d( "getZip" );
        byte[] retZipData = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            CheckedOutputStream cos = new CheckedOutputStream(baos, new Adler32());
            // zos compresses into cos, which updates an Adler32 checksum while passing the bytes
            // on to the in-memory baos.
            ZipOutputStream zos = new ZipOutputStream(cos);

            BufferedOutputStream out = new BufferedOutputStream(zos);

            int num = list.size();
            for ( int i = 0; i < num; i++ ) {
                // putNextEntry closes the previous entry, so only the last one needs the
                // closeEntry after the loop. A repeated file name throws ZipException, which is
                // caught and makes the method return null.
                zos.putNextEntry( new ZipEntry( list.get( i ).getFileName() ) );

                byte[] bytes = list.get( i ).getFileData();
                zos.write( bytes, 0, bytes.length );
            }
            out.flush();
            baos.flush();

            zos.closeEntry();
            // close writes the zip's central directory, so the bytes must be taken from baos only
            // after it.
            zos.close();
            retZipData = baos.toByteArray();
            baos.close();
        } catch ( IOException e ) {
            e.printStackTrace();
            FOSAWLogger.e( e.getMessage() );
        }
        return retZipData;
    }

    /**
     * Activity是否全屏
     *
     * @param activity
     *
     * @return
     */
    public static boolean isFullScreen(Activity activity) {
        // The mask keeps only the FLAG_FULLSCREEN bit, so other window flags don't affect the
        // result.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * 服务是否在运行
     *
     * @param className
     *
     * @return
     */
    public static boolean isServiceRunning(Context context, String className) {
        // "".equals(null) is false, so a null name still reaches the second check.
        if ( "".equals( className ) || null == className ) {
            return false;
        }
        //遍历手机上目前运行的service,如果发现该service处于运行状态，则返回true,否则返回false
        ActivityManager am = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
        List<ActivityManager.RunningServiceInfo> runServices = am
                .getRunningServices( 30 );
        for ( int i = 0; i < runServices.size(); i++ ) {
            if ( runServices.get( i ).service.getClassName().equals( className ) ) {
                return true;
            }

        }
        return false;
    }

    public static void saveOld(Application application) {
        try {
            // Both settings are only read and logged; a missing setting prints the stack trace.
            int screenMode = Settings.System.getInt( application.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE );
            FOSAWLogger.d( "screenMode = " + screenMode );
            int screenBrightness = Settings.System.getInt( application.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS );
            FOSAWLogger.d( "screenBrightness = " + screenBrightness );
        } catch ( Settings.SettingNotFoundException e ) {
            e.printStackTrace();
        }
    }

}
