/*
 * Drives the liveness screen SilentDetAct with Device's fake camera, sensors and surface, and
 * reads its tip text and the FOSCheckResult it returns under "det_result". Most cases start it
 * through Device.startBehindLicenceGate, hold the phone upright, wait for the camera, and feed
 * NV21 frames into the preview callback. A frame's verdict reaches the tip only once the main
 * looper runs, so each check waits with Device.idleUntil. The other cases cover sensors that fail
 * to register, the licence refusal, the timeout cancel, the camera's life with its surface and the
 * face-box overlay.
 */
package com.elvetia.certification_silent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.manghe.Device;
import com.cy.manghe.R;
import com.elvetia.camera.view.FOSCameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SilentDetActTest {

    /**
     * The tip line that each frame check compares against a string resource.
     */
    private static String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.a_face_collect_tv_tips)).getText().toString();
    }

    /**
     * The FOSCheckResult the screen put under "det_result" in the intent it set as its result.
     */
    private static FOSCheckResult result(Activity activity) {
        return (FOSCheckResult) shadowOf(activity).getResultIntent().getSerializableExtra("det_result");
    }

    @Test
    public void opensWithItsBarAndShowsTheNoSensorTipWhenSensorsCannotBeRegistered() {
        // Robolectric registers a listener even for a missing sensor, so a phone without the two
        // sensors is one whose registrations fail.
        shadowOf(Device.sensorManager()).setForceListenersToFail(true);
        // No camera or sensors are added here, unlike the other cases.
        SilentDetAct activity = Device.startSilentDetAct();
        TextView title = activity.findViewById(R.id.l_top_tv_title);
        assertEquals(activity.getString(R.string.live_check_title), title.getText().toString());
        assertEquals(activity.getString(R.string.tips_no_sensor), tip(activity));

        // The bar's left item closes the screen.
        activity.findViewById(R.id.l_top_tv_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void engineRefusalOfTheLicenceEndsTheScreenWithItsCode() {
        Device.addFrontCameraAndSensors();
        SilentDetAct activity = Device.startSilentDetAct();
        // The face outline image is already set once setup() returns.
        assertNotNull(((ImageView) activity.findViewById(R.id.a_face_iv_outline)).getDrawable());

        // With no licence gate, the engine's init refusal ends the screen on its own. The result
        // is still RESULT_OK and carries the engine's code and message rather than a capture code.
        Device.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        FOSCheckResult result = result(activity);
        assertEquals(10014, result.getCode());
        assertEquals("初始化失败:授权校验失败:引擎替身不接受任何密钥", result.getMsg());
    }

    @Test
    public void framesFromTheCameraDriveTheTipsUntilOnePasses() {
        Device.addFrontCameraAndSensors();
        // Starts as if init had succeeded, so capture can begin; the first tip is the camera one.
        SilentDetAct activity = Device.startBehindLicenceGate(Device::startSilentDetAct);
        assertEquals(activity.getString(R.string.tips_camera), tip(activity));

        // A flat phone shows the hold-vertical tip. The phone is held upright before the camera is
        // awaited.
        Device.holdPhone(false);
        assertEquals(activity.getString(R.string.tips_vertical_phone), tip(activity));
        Device.holdPhone(true);
        Camera camera = Device.openedCamera(activity);

        // One box over the central 80% each way, the frame that passes; for a 320-wide frame its
        // columns run from (int)(0.1*320)=32 to 287.
        float[] fit = {0.1f, 0.1f, 0.9f, 0.9f};
        // Each row pairs a frame with the tip it should give. A uniform luma of 10 or 240 gives
        // the dark or bright tip, and plain 100 finds no face. On a luma-40 ground, a 0.2-wide box
        // gives tips_near and a 0.9-wide one gives tips_faraway. Two side-by-side boxes give
        // tips_multi_face.
        Object[][] frames = {
                {Device.frame(camera, 10), R.string.tips_dark},
                {Device.frame(camera, 240), R.string.tips_bright},
                {Device.frame(camera, 100), R.string.tips_no_face},
                {Device.frame(camera, 40, new float[]{0.4f, 0.4f, 0.6f, 0.6f}), R.string.tips_near},
                {Device.frame(camera, 40, new float[]{0.05f, 0f, 0.95f, 0.95f}), R.string.tips_faraway},
                {Device.frame(camera, 40, new float[]{0.1f, 0.1f, 0.4f, 0.9f},
                        new float[]{0.6f, 0.1f, 0.9f, 0.9f}), R.string.tips_multi_face},
        };
        for (Object[] frame : frames) {
            String expected = activity.getString((int) frame[1]);
            // Frames go one at a time straight into the preview callback; the loop waits for each
            // expected tip before sending the next, so a later verdict cannot overwrite an
            // unchecked one.
            shadowOf(camera).invokePreviewCallback((byte[]) frame[0]);
            Device.idleUntil(() -> expected.equals(tip(activity)));
        }

        // A single well-sized box ends the check with code 0 and one collected image.
        shadowOf(camera).invokePreviewCallback(Device.frame(camera, 40, fit));
        Device.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        FOSCheckResult result = result(activity);
        assertEquals(0, result.getCode());
        assertEquals("检测成功:检测通过", result.getMsg());
        assertEquals(1, result.getImages().size());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The image holds width*height bytes, the size of the NV21 luma plane rather than the
        // whole w*h*3/2 frame; a 320x240 preview gives 76800 of 115200.
        assertEquals(size.width * size.height, result.getImages().get(0).length);
    }

    @Test
    public void aCheckWithoutAPassingFrameIsCancelledAfterTenSeconds() {
        Device.addFrontCameraAndSensors();
        SilentDetAct activity = Device.startBehindLicenceGate(Device::startSilentDetAct);
        Device.holdPhone(true);
        Device.openedCamera(activity);

        // No frame is fed; after ten seconds of looper time the screen ends with RESULT_CANCELED
        // and code 1010.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Device.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(1010, result(activity).getCode());
    }

    @Test
    public void theCameraStartsItsPreviewWhenTheSurfaceSizeComesAfterItOpened() {
        // The surface size is shared by every camera view; cleared, this is the app's first one.
        ReflectionHelpers.setStaticField(FOSCameraPreview.class, "surfaceWidth", 0);
        ReflectionHelpers.setStaticField(FOSCameraPreview.class, "surfaceHeight", 0);
        Device.addFrontCameraAndSensors();
        // Started without Device.startSilentDetAct, so no surface size is emitted before the
        // camera opens.
        SilentDetAct activity = Device.startBehindLicenceGate(
                () -> Robolectric.buildActivity(SilentDetAct.class).setup().get());
        FOSCameraPreview view = activity.findViewById(R.id.camera_view);
        Device.holdPhone(true);
        // Waits only for the camera to exist, not for it to be configured.
        Device.idleUntil(() -> ReflectionHelpers.getField(view, "camera") != null);

        // The size arrives only now, and the camera must then be configured and previewing.
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, 240, 320);
        Camera camera = Device.openedCamera(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        // A passing frame still ends this check with code 0.
        shadowOf(camera).invokePreviewCallback(Device.frame(camera, 40, new float[]{0.1f, 0.1f, 0.9f, 0.9f}));
        Device.idleUntil(activity::isFinishing);
        assertEquals(0, result(activity).getCode());
    }

    @Test
    public void theCameraIsReleasedWithTheSurfaceEachTimeAndOpensAgainOnStart() {
        Device.addFrontCameraAndSensors();
        SilentDetAct activity = Device.startBehindLicenceGate(Device::startSilentDetAct);
        FOSCameraPreview view = activity.findViewById(R.id.camera_view);
        Device.holdPhone(true);
        Camera first = Device.openedCamera(activity);

        // Each surface loss releases the current camera. view.start() opens a fresh one that
        // previews again, and the next loss releases it too.
        Device.destroySurface(view);
        assertTrue(shadowOf(first).isReleased());
        view.start();
        Camera second = Device.openedCamera(activity);
        assertTrue(shadowOf(second).isPreviewing());
        Device.destroySurface(view);
        assertTrue(shadowOf(second).isReleased());
    }

    @Test
    public void theFaceBoxHidesAndShowsAgainInTheSameOverlay() {
        Device.addFrontCameraAndSensors();
        SilentDetAct activity = Device.startBehindLicenceGate(Device::startSilentDetAct);
        FOSCameraPreview view = activity.findViewById(R.id.camera_view);
        ViewGroup parent = (ViewGroup) view.getParent();
        int children = parent.getChildCount();
        // The overlay is taken to be the camera view parent's last child.
        View overlay = parent.getChildAt(children - 1);

        // Hiding clears showRect and stops any animation.
        view.showFaceObjects(false);
        assertFalse(ReflectionHelpers.getField(overlay, "showRect"));
        assertFalse(ReflectionHelpers.getField(overlay, "animating"));
        view.showFaceObjects(true);
        // Showing again reuses that same overlay, so the parent's child count is unchanged.
        assertEquals(children, parent.getChildCount());
        assertTrue(ReflectionHelpers.getField(overlay, "showRect"));
    }
}
