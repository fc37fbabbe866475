/*
 * Runs a silent face-liveness check on screen and returns its outcome to the calling activity.
 * onResume registers accelerometer and magnetometer listeners and, when both registrations
 * succeed, builds the checker and runs its prepare step on a worker thread that reports back
 * through mHandler. After a successful prepare, each sensor event computes the phone's pitch, and
 * the first upright reading starts the checker, while a 10-second timer cancels a started check
 * that has not finished. Checker callbacks update the tip text, and onFinish or a prepare error
 * puts a FOSCheckResult under "det_result", sets the activity result and finishes.
 */
package com.elvetia.certification_silent;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.manghe.R;
import com.elvetia.camera.view.FOSCameraPreview;
import com.elvetia.comm.FOSImageUtil;
import com.elvetia.comm.util.FOSAWLogger;
import com.elvetia.silent.FOSSilentChecker;
import com.elvetia.silent.FOSSilentError;
import com.elvetia.silent.FOSSilentListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SilentDetAct extends Activity implements View.OnClickListener, SensorEventListener {

    /**
     * Sent to the checker as the "LicenseSecret" entry built by getDetParams.
     */
    private static final String SECRET_KEY = "YOUR_LICENSE_SECRET";
    FOSCameraPreview mCameraView;
    TextView a_face_collect_tv_tips;
    ImageView a_face_iv_outline;
    TextView l_top_tv_left;
    TextView l_top_tv_title;

    /**
     * Set in mHandler once prepare succeeds and reset by initAuthenticator; sensor events do
     * nothing until it is true.
     */
    private boolean isInit = false;
    /**
     * Latched true at the first upright reading, so startWorking runs once per checker and the
     * hold-upright tip is no longer shown.
     */
    private boolean isStartFaceDet = false;

    private SensorManager mSensorManager;
    private Sensor mMagneticField; // 地磁场传感器
    private Sensor mAccelerometer; // 加速度传感器
    /**
     * Latest accelerometer and magnetometer readings; both must have arrived before a rotation
     * matrix can be computed.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;

    /**
     * Images handed over by the checker; they go into the success result built in onFinish.
     */
    private List<byte[]> mImages;

    private FOSSilentChecker mFOSSilentChecker;
    private boolean isActionDetectFailed;

    private static final int MSG_PREPARE_OK = 1;
    private static final int MSG_PREPARE_ERROR = 2;

    /**
     * Created on the main thread, so the prepare outcome posted from the worker thread is handled
     * there and may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PREPARE_OK:
                    isInit = true;
                    // Watchdog of 10 * 1000 ms: if detection has started and the checker is still
                    // unfinished when it fires, the check is cancelled. A face success, onFinish,
                    // onPause and onDestroy each remove it first.
                    mHandler.postDelayed(() -> {
                        FOSAWLogger.d("timeout" + mFOSSilentChecker.isFinished());
                        if (isStartFaceDet && !mFOSSilentChecker.isFinished()) {
                            isActionDetectFailed = true;
                            mFOSSilentChecker.cancel();
                        }
                    }, 10 * 1000);

                    break;
                case MSG_PREPARE_ERROR:
                    // Prepare failed: the result carries the error code and a failure message, and
                    // the activity closes without starting detection.
                    FOSSilentError error = (FOSSilentError) msg.obj;
                    Intent intent = new Intent();
                    String msg1 = "初始化失败:" + error.getErrorDescription();
                    FOSCheckResult fosCheckResult = new FOSCheckResult(error.getErrorCode(), msg1);
                    // Error 1010 is returned as canceled, and every other error as OK with the
                    // error inside the result.
                    int resultCode = RESULT_OK;
                    if (error.getErrorCode() == 1010) {
                        resultCode = RESULT_CANCELED;
                    }
                    a_face_collect_tv_tips.setText(msg1);
                    intent.putExtra("det_result", fosCheckResult);
                    SilentDetAct.this.setResult(resultCode, intent);
                    SilentDetAct.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only looks up views and sensors here; the checker is built later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_silent_det);

        mCameraView = findViewById(R.id.camera_view);
        a_face_collect_tv_tips = findViewById(R.id.a_face_collect_tv_tips);
        l_top_tv_left = findViewById(R.id.l_top_tv_left);
        l_top_tv_title = findViewById(R.id.l_top_tv_title);
        a_face_iv_outline = findViewById(R.id.a_face_iv_outline);

        // 获得传感器管理器
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagneticField = mSensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        l_top_tv_left.setVisibility(View.VISIBLE);
        l_top_tv_title.setText(getString(R.string.live_check_title));
        l_top_tv_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.l_top_tv_left){
            finish();
        }
    }

    /**
     * Builds a new checker on every call and resets isInit, so sensor events wait for this
     * checker's prepare. prepare runs off the main thread; a FOSSilentError result is posted as
     * MSG_PREPARE_ERROR, and anything else as MSG_PREPARE_OK.
     */
    private void initAuthenticator() {
        isInit = false;
        a_face_iv_outline.setImageBitmap(FOSImageUtil.readBitMap(getApplication(), R.drawable.verified_face_kuang1));
        mCameraView.showFaceObjects(true);
        mFOSSilentChecker = new FOSSilentChecker(this, mCameraView, getDetParams());
        mFOSSilentChecker.setSilentListener(mFOSSilentListener);
        new Thread(() -> {
            Object result = mFOSSilentChecker.prepare();
            if (result instanceof FOSSilentError) {
                Message.obtain(mHandler, MSG_PREPARE_ERROR, result).sendToTarget();
            } else {
                Message.obtain(mHandler, MSG_PREPARE_OK).sendToTarget();
            }
        }).start();
    }

    private Map<String, Object> getDetParams() {
        Map<String, Object> detParam = new HashMap<String, Object>();
        detParam.put("LicenseSecret", SECRET_KEY);
        return detParam;
    }

    /**
     * The single & evaluates both registerListener calls even when the first returns false, so
     * both sensors are always attempted; the check starts only if both succeed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 注册（Sensor、监听器、传感器的刷新间隔）
        if (mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI)
                & mSensorManager.registerListener(this, mMagneticField, SensorManager.SENSOR_DELAY_UI)) {
            a_face_collect_tv_tips.setText(getString(R.string.tips_camera));
            initAuthenticator();
        } else {
            a_face_collect_tv_tips.setText(getString(R.string.tips_no_sensor));
        }
    }

    /**
     * Leaving the screen stops the sensors, cancels an unfinished check and finishes the activity,
     * so a paused check is not picked up again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 取消注册
        mSensorManager.unregisterListener(this);
        // Also drops a prepare result that has not yet been delivered, along with the pending
        // watchdog.
        mHandler.removeCallbacksAndMessages(null);
        if (null != mFOSSilentChecker && !mFOSSilentChecker.isFinished()) {
            mFOSSilentChecker.cancel();
        }
        finish();
    }

    /**
     * Each event updates one of the two readings; once both exist and prepare has succeeded,
     * getRotationMatrix combines them and getOrientation yields angles in radians, with pitch at
     * index 1. Events for which getRotationMatrix returns false are skipped.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        FOSAWLogger.d("onSensorChanged");
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {//加速度
            mGravity = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {//地磁场
            mGeomagnetic = event.values;
        }
        if (mGravity == null || mGeomagnetic == null || !isInit) {
            return;
        }
        float[] R = new float[9];
        float[] I = new float[9];
        boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
        if (success && isInit) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(R, orientation); //orientation contains: azimuth, pitch(俯仰角), roll.
            float pitch = orientation[1];
            checkVertical(pitch);
        }
    }

    /**
     * Pitch must lie strictly between -1.7 and -1.1 radians. For example, -1.4 starts the checker
     * the first time, while -0.5 shows tips_vertical_phone, but only until detection has begun.
     */
    private void checkVertical(float pitch) {
        FOSAWLogger.d("checkVertical");

        if (pitch < -1.1F && pitch > -1.7F) {// 俯仰角约在 -63° 到 -97° 之间，视为手机竖直
            if (!isStartFaceDet && mFOSSilentChecker != null) {
                isStartFaceDet = true;
                mFOSSilentChecker.startWorking();
            }
        } else {
            if (!isStartFaceDet) {
                a_face_collect_tv_tips.setText(getString(R.string.tips_vertical_phone));
            }
        }
    }

    /**
     * The status map must hold det_result and, when it is false, all five flags, because each one
     * is unboxed. A failed frame gets one tip, chosen by fixed precedence: area_large, area_small,
     * bright, dark, several faces, and otherwise no face. For example, a frame flagged both bright
     * and dark shows the bright tip.
     */
    private void doOnFaceStatusChanged(Map<String, Object> info) {
        boolean isFaceDetedSuccess = (boolean) info.get("det_result");
        if (!isFaceDetedSuccess) {
            Boolean area_large = (Boolean) info.get("area_large");
            Boolean area_small = (Boolean) info.get("area_small");// 人脸远离屏幕
            Boolean bright = (Boolean) info.get("bright");// 光线太亮
            Boolean dark = (Boolean) info.get("dark");// 光线太暗
            Boolean is_multi_face = (Boolean) info.get("is_multi_face");//多个人脸
            String tips;
            if (area_large) {
                tips = getString(R.string.tips_faraway);
            } else if (area_small) {
                tips = getString(R.string.tips_near);
            } else if (bright) {
                tips = getString(R.string.tips_bright);
            } else if (dark) {
                tips = getString(R.string.tips_dark);
            } else if (is_multi_face) {
                tips = getString(R.string.tips_multi_face);
            } else {
                tips = getString(R.string.tips_no_face);
            }
            a_face_collect_tv_tips.setText(tips);
        } else {
            // Removes the watchdog before finishWorking, so the timeout cannot cancel a check that
            // has already passed.
            mHandler.removeCallbacksAndMessages(null);
            a_face_iv_outline.setImageBitmap(FOSImageUtil.readBitMap(getApplication(), R.drawable.verified_face_kuang1));
            mFOSSilentChecker.finishWorking();
        }
    }


    /**
     * Checker callbacks; status updates that arrive after the checker reports finished are
     * ignored.
     */
    private FOSSilentListener mFOSSilentListener = new FOSSilentListener() {

        @Override
        public void onReady() {
            a_face_collect_tv_tips.setText(SilentDetAct.this.getString(R.string.tips_camera));
        }

        @Override
        public void onStatusChanged(Map<String, Object> statusMap) {
            if (!mFOSSilentChecker.isFinished()) {
                doOnFaceStatusChanged(statusMap);
            }
        }

        @Override
        public void onCollectedImages(List<byte[]> images) {
            mImages = images;
        }

        @Override
        public void onEnd() {

        }

        // A null or absent "error" means the check passed: RESULT_OK, code 0 and the collected
        // images. Error 1010 gets a fixed message and RESULT_CANCELED. Any other error gets
        // RESULT_OK with its description.
        @Override
        public void onFinish(Map<String, Object> resultMap) {
            FOSAWLogger.d(" onFinish  ");
            mHandler.removeCallbacksAndMessages(null);
            FOSSilentError error = (FOSSilentError) resultMap.get("error");
            Intent intent = new Intent();
            FOSCheckResult fosCheckResult;
            String msg;
            int resultCode;

            if (error != null) {
                resultCode = RESULT_OK;
                if (error.getErrorCode() == 1010) {
                    msg = "检测失败:长时间未检测到人像信息,请重试";
                } else {
                    msg = "检测失败:" + error.getErrorDescription();
                }

                fosCheckResult = new FOSCheckResult(error.getErrorCode(), msg);
                if (error.getErrorCode() == 1010) {
                    resultCode = RESULT_CANCELED;
                }
            } else {
                resultCode = RESULT_OK;
                msg = "检测成功:检测通过";
                // mImages is null here if onCollectedImages was never called.
                fosCheckResult = new FOSCheckResult(0, "检测成功:检测通过", mImages);
            }
            a_face_collect_tv_tips.setText(msg);
            intent.putExtra("det_result", fosCheckResult);
            SilentDetAct.this.setResult(resultCode, intent);
            SilentDetAct.this.finish();
        }
    };


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Clears the handler so that no watchdog or prepare result runs against the destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
