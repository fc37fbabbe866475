package com.cy.manghe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.elvetia.camera.view.FOSCameraPreview;
import com.elvetia.certification_silent.SilentDetAct;
import com.elvetia.silent.engine.FOSSilentEngine;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The device and the outside world that the app's screens meet, for the tests and the start: a
 * front camera and the two sensors, a phone held upright, preview frames, and the response
 * intents that WeChat sends through its SDK.
 */
public final class Device {

    private Device() {
    }

    public static void addFrontCameraAndSensors() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        SensorManager sensors = sensorManager();
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    public static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Gravity along the phone's long side and a field across it: pitch about -90 degrees. */
    public static void holdPhone(boolean upright) {
        SensorManager sensors = sensorManager();
        float[] gravity = upright ? new float[]{0f, 9.81f, 0f} : new float[]{0f, 0f, 9.81f};
        float[] field = upright ? new float[]{0f, 0f, -40f} : new float[]{0f, 30f, -30f};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(gravity).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(field).build());
    }

    /** Launches the liveness screen and lets its camera surface take its size. */
    public static SilentDetAct startSilentDetAct() {
        SilentDetAct activity = Robolectric.buildActivity(SilentDetAct.class).setup().get();
        FOSCameraPreview view = activity.findViewById(R.id.camera_view);
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, 240, 320);
        return activity;
    }

    /** The surface goes away, as when the screen is backgrounded: each callback on its holder hears it. */
    public static void destroySurface(FOSCameraPreview view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the screen where a successful prepare() would leave it. prepare() waits on the
     * engine's lock until the screen is up, so that its refusal is still queued: it is taken off
     * the queue and the screen hears MSG_PREPARE_OK instead.
     */
    public static SilentDetAct startBehindLicenceGate(Supplier<SilentDetAct> start) {
        SilentDetAct activity;
        synchronized (FOSSilentEngine.class) {
            activity = start.get();
        }
        Handler handler = ReflectionHelpers.getField(activity, "mHandler");
        idleUntilPosted(handler, 2);
        handler.removeMessages(2);
        handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void idleUntilPosted(Handler handler, int what) {
        long end = System.currentTimeMillis() + 10_000;
        while (!handler.hasMessages(what)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("prepare() posted nothing");
            }
            Thread.yield();
        }
    }

    /** The screen's camera once the checker has opened and configured it. */
    public static Camera openedCamera(SilentDetAct activity) {
        Object view = activity.findViewById(R.id.camera_view);
        idleUntil(() -> ReflectionHelpers.getField(view, "camera") != null
                && (boolean) ReflectionHelpers.getField(view, "configured"));
        return ReflectionHelpers.getField(view, "camera");
    }

    /**
     * An NV21 preview frame of the camera's preview size: luma bg with brighter boxes, each given
     * as {left, top, right, bottom} fractions of the frame; neutral chroma.
     */
    public static byte[] frame(Camera camera, int bg, float[]... boxes) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, 0, w * h, (byte) bg);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        for (float[] box : boxes) {
            for (int y = (int) (box[1] * h); y < (int) (box[3] * h); y++) {
                for (int x = (int) (box[0] * w); x < (int) (box[2] * w); x++) {
                    nv21[y * w + x] = (byte) 200;
                }
            }
        }
        return nv21;
    }

    /** The intent that the WeChat SDK's own channel builds to hand a response to target. */
    public static Intent weChatResponse(BaseResp resp, Class<?> target) {
        Context app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = target.getName();
        args.content = "weixin://sendresp?appid=";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
