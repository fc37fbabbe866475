/*
 * Starts another activity through an explicit Intent for destinationClass, optionally with extras
 * from a single key and value or from parallel key and value arrays. The skip variants call
 * startActivity. When isFinish is true they then cast ctx to Activity and finish it, so ctx must
 * be an Activity or a ClassCastException follows. The skipForResult variants use
 * startActivityForResult so the result comes back with requestCode. The constructor throws,
 * keeping the class static-only.
 */
package com.elvetia.comm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * Class Describle: activity跳转封装类
 */
public class FOSIntentUtil {

    private FOSIntentUtil() throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public static void skip( final Context ctx, Class<?> destinationClass) {
        Intent intent = new Intent(ctx, destinationClass);
        ctx.startActivity(intent);
    }

    public static void skip( final Context ctx, Class<?> destinationClass, boolean isFinish) {
        skip( ctx, destinationClass);
        // The caller is finished only after the new activity has been started.
        if (isFinish) ((Activity) ctx).finish();
    }

    public static void skip( final Context ctx, String key, Serializable value, Class<?> destinationClass, boolean isFinish) {
        Intent intent = new Intent();
        intent.setClass(ctx, destinationClass);
        // The Serializable value is serialized into the Intent's extras, so the target receives a
        // copy, not the same object.
        intent.putExtra(key, value);
        ctx.startActivity(intent);
        if (isFinish) ((Activity) ctx).finish();
    }

    public static void skip( final Context ctx, String key, String value, Class<?> destinationClass, boolean isFinish) {
        Intent intent = new Intent();
        intent.setClass(ctx, destinationClass);
        intent.putExtra(key, value);
        ctx.startActivity(intent);
        if (isFinish) ((Activity) ctx).finish();
    }

    public static void skip( final Context ctx, String[] keyArray, String[] valueArray,
            Class<?> destinationClass, boolean isFinish) {
        // 存复杂数组
        Intent intent = new Intent();
        intent.setClass(ctx, destinationClass);
        // Keys and values pair by index, so valueArray must be at least as long as keyArray.
        // Entries with an empty key or null value are skipped, e.g. keys {"a","","c"} with values
        // {"1","2",null} store only a=1.
        for (int index = 0; index < keyArray.length; index++) {
            String key = keyArray[index];
            String value = valueArray[index];
            if (TextUtils.isEmpty(key) || value == null) continue; // keyword为null时可以正常存储 但是取值会报错
            intent.putExtra(key, value);
        }
        ctx.startActivity(intent);
        if (isFinish) ((Activity) ctx).finish();
    }

    public static void skip( final Context ctx, String[] keyArray, byte[][] valueArray,
            Class<?> destinationClass, boolean isFinish) {
        // 存复杂数组
        Intent intent = new Intent();
        intent.setClass(ctx, destinationClass);
        for (int index = 0; index < keyArray.length; index++) {
            String key = keyArray[index];
            byte[] value = valueArray[index];
            if (TextUtils.isEmpty(key) || value == null) continue; // keyword为null时可以正常存储 但是取值会报错
            // All the byte arrays travel inside the Intent, so very large ones can exceed the
            // binder transaction limit when the activity starts.
            intent.putExtra(key, value);
        }
        ctx.startActivity(intent);
        if (isFinish) ((Activity) ctx).finish();
    }

    public static void skipForResult(final Activity activity, Class<?> destinationClass, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, destinationClass);
        // A negative requestCode starts the activity without delivering a result to
        // onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void skipForResult(final Activity activity, String key, Serializable value, Class<?> destinationClass, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, destinationClass);
        intent.putExtra(key, value);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void skipForResult(final Activity activity, String key, String value, Class<?> destinationClass, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, destinationClass);
        intent.putExtra(key, value);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void skipForResult(final Activity activity, String[] keyArray, String[] valueArray,
            Class<?> destinationClass, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, destinationClass);
        // The pairing is the same as in skip: valueArray must be at least as long as keyArray, and
        // empty keys or null values are skipped.
        for (int index = 0; index < keyArray.length; index++) {
            String key = keyArray[index];
            String value = valueArray[index];
            if (TextUtils.isEmpty(key) || value == null) continue; // keyword为null时可以正常存储 但是取值会报错
            intent.putExtra(key, value);
        }
        activity.startActivityForResult(intent, requestCode);
    }

}
