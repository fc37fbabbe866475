/*
 * Shows a camera preview on a SurfaceView and queues its raw preview frames for a consumer that
 * polls getVideoFrame. start() opens a camera on a background task. configureCamera then runs once
 * both the camera and the first surface size exist, whichever arrives last, and picks a preview
 * size, the rotations and a scaled layout for this view and the optional face overlay. Preview
 * callbacks fill a buffer of at most two frames. getVideoFrame returns end frames after
 * stopPreview, or after finish once nothing is buffered.
 */
package com.elvetia.camera.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elvetia.comm.util.FOSAWLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FOSCameraPreview extends SurfaceView
        implements Camera.PreviewCallback, SurfaceHolder.Callback, FOSIVideoSource {

    /**
     * Static, so sizes recorded by one instance are seen by every other instance in the process.
     */
    private static int surfaceWidth;
    private static int surfaceHeight;
    private static int frameWidth;
    private static int frameHeight;
    private static float targetWidth = 300;
    /**
     * FIFO queue written by onPreviewFrame and read by getVideoFrame; every access locks on the
     * list itself, and it never holds more than two frames.
     */
    private final ArrayList<VideoFrame> frameBuffer;
    private Camera camera;//相机
    /**
     * Set on the background thread once a camera opens; configureCamera reads it to get the
     * camera's mounting orientation.
     */
    private int cameraId = -1;
    /**
     * Frame rotation computed in configureCamera and stamped on each queued frame.
     */
    private int previewOrientation = -1;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;//相机朝向,默认前置
    private boolean surfaceInitialized;// 标志是否初始化成功
    /**
     * Ratio from preview frame pixels to view pixels, set in configureCamera and used to scale
     * face rectangles.
     */
    private float scale = 0f;
    private SurfaceHolder surfaceHolder;
    private VideoFrame currentFrame;// 当前帧
    private boolean configured = false;// 是否配置成功
    private boolean running = false;// 运行状态
    private boolean finished = false;// 结束状态，不再需要向里获取数据，置为true
    private boolean stopped = false;// 停止状态
    private Context context;
    private FaceOverlayView faceOverlay;

    public FOSCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        FOSAWLogger.d(" FOSCameraPreview");
        this.context = context;
        this.surfaceHolder = this.getHolder();
        // Surface events drive configuration (surfaceChanged) and camera release
        // (surfaceDestroyed).
        this.surfaceHolder.addCallback(this);
        this.frameBuffer = new ArrayList<>();
        surfaceInitialized = false;
    }

    /**
     * 开启相机，耗时，用异步线程开启
     */
    private void openCamera() {
        FOSAWLogger.d(" initCamera");
        // Camera.open runs in doInBackground, and the result is applied in onPostExecute on the
        // main thread.
        new AsyncTask<Void, Void, Camera>() {
            @Override
            protected void onPreExecute() {

            }

            /**
             * 使用new Camera api 访问相机
             */
            @Override
            protected Camera doInBackground(Void... voids) {
                // A camera already held makes this task return null, which onPostExecute treats
                // like a failed open.
                if (null != camera) {
                    FOSAWLogger.d("initCamera mCamera is null");
                    return null;
                }
                Camera cam = null;//相机
                int cameraIdLocal;//相机id
                int cameraCount;
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                cameraCount = Camera.getNumberOfCameras();
                FOSAWLogger.d("initCamera Camera.getNumberOfCameras(): " + cameraCount);
                // The first pass takes the first camera whose facing matches cameraFacing.
                cameraIdLocal = -1;
                int i;
                //查找指定朝向的相机
                for (i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    FOSAWLogger.d(" initCamera camera: " + cameraInfo.facing);
                    if (cameraInfo.facing == cameraFacing) {
                        cameraIdLocal = i;
                        break;
                    }
                }
                //根据指定朝向，找不到相机，则查找另一个朝向的相机
                if (cameraIdLocal == -1) {
                    // The second pass looks only for a back-facing camera, so when back was
                    // requested it repeats the first search.
                    for (i = 0; i < cameraCount; i++) {
                        Camera.getCameraInfo(i, cameraInfo);
                        FOSAWLogger.d("initCamera camera: " + cameraInfo.facing);
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            cameraIdLocal = i;
                            break;
                        }
                    }
                }
                //根据两个朝向，都找不到相机，退出（提示在主线程中显示）
                if (cameraIdLocal == -1) {
                    FOSAWLogger.d("initCamera has no camera");
                    return null;
                }
                //指定相机id，获得相机
                FOSAWLogger.d(" Trying to open camera with new open(" + cameraIdLocal + ") ");
                // Camera.open throws RuntimeException when the camera is unavailable, e.g. held by
                // another app; that case is reported as no camera.
                try {
                    cam = Camera.open(cameraIdLocal);
                } catch (RuntimeException e) {
                    FOSAWLogger.e(" Camera #" + cameraIdLocal + "failed to open: " + e.getMessage());
                    return null;
                }
                // Written only after a successful open, so a failed attempt keeps the previous id.
                cameraId = cameraIdLocal;
                return cam;
            }

            @Override
            protected void onPostExecute(Camera cam) {
                // A null result releases any camera still held and shows a no-camera toast.
                if (cam == null) {
                    if (camera != null) {
                        surfaceHolder.removeCallback(FOSCameraPreview.this);
                        camera.setPreviewCallback(null);
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                    Toast.makeText(context.getApplicationContext(),"无摄像头",Toast.LENGTH_SHORT).show();
                } else {
                    // stopPreview may have run while the camera was opening. The new camera is
                    // then released at once, the field keeps its value, and configureCamera can
                    // return without configuring.
                    if (stopped && cam != null) {
                        surfaceHolder.removeCallback(FOSCameraPreview.this);
                        cam.setPreviewCallback(null);
                        cam.stopPreview();
                        cam.release();
                        cam = null;
                    }
                    if (cam != null) {
                        camera = cam;
                    }
                    // Returns early unless the surface size is already known; in that case
                    // surfaceChanged configures later.
                    configureCamera();
                }
            }
        }.execute();

    }

    /**
     * 配置相机参数
     */
    private void configureCamera() {
        // Both openCamera and surfaceChanged call this. The guard lets only a call that finds both
        // camera and surface size ready proceed, and only once until configured is cleared.
        FOSAWLogger.d(" configureCamera ");
        //相机配置状态等于配置成功，surface还未创建时，直接返回
        if (configured || camera == null || surfaceWidth == 0 || surfaceHeight == 0) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous picture focus is preferred and auto focus is the fallback; otherwise the
        // camera's default mode stays.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            FOSAWLogger.d("focusModes");
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = defaultDisplay.getRotation();//相对于手机默认位置（一般是竖屏位置）的旋转方向
        //设备是不是旋转了0或180度
        boolean shouldExchange = CameraUtils.shouldSwapSize(rotation);
        int degrees = CameraUtils.toDegrees(rotation);
        FOSAWLogger.d(" shouldExchange:" + shouldExchange);

        Camera.Size previewSize;
        // At rotation 0 or 180 the surface dimensions are passed swapped, so the target ratio is
        // surfaceHeight/surfaceWidth; e.g. a 1080x1920 surface targets 1920/1080 and matches
        // 1920x1080 sizes.
        if (shouldExchange) {
            previewSize = CameraUtils.getOptimalPreviewSize(supportedPreviewSizes,
                    surfaceHeight,
                    surfaceWidth);
        } else {
            previewSize = CameraUtils.getOptimalPreviewSize(supportedPreviewSizes,
                    surfaceWidth,
                    surfaceHeight);
        }
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        FOSAWLogger.d(String.format(Locale.getDefault(),
                " params mFrameWidth:%d,mFrameHeight%d,mSurfaceWidth:%d,mSurfaceHeight%d",
                frameWidth, frameHeight, surfaceWidth, surfaceHeight));
        FOSAWLogger.d(String.format(Locale.getDefault(),
                " params previewSize.width:%d,previewSize.height%d",
                previewSize.width, previewSize.height));

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        FOSAWLogger.d(String.format(Locale.getDefault(),
                " degrees:%d,info.orientation:%d",
                degrees, info.orientation));
        int displayOrientation = CameraUtils.displayOrientation(info, degrees);
        // Differs from displayOrientation only by the front-camera mirror step.
        previewOrientation = CameraUtils.getFrameOrientation(info, degrees);
        //顺时针旋转多少度 （使之与屏幕一致）
        camera.setDisplayOrientation(displayOrientation);//预览旋转90度，图像也会跟着旋转90度
        //相机设置参数
        camera.setParameters(parameters);
        // Parameters are applied before the surface is attached. An IOException is only logged,
        // and setup continues.
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
            FOSAWLogger.e(" Exception: " + e.getMessage());
        }
        //相机预览尺寸
        frameWidth = parameters.getPreviewSize().width;
        // Read back from parameters, so the frame size is whatever the camera accepted.
        frameHeight = parameters.getPreviewSize().height;
        FOSAWLogger.d(String.format(Locale.getDefault(),
                " params mFrameWidth:%d,mFrameHeight%d,mSurfaceWidth:%d,mSurfaceHeight%d",
                frameWidth, frameHeight, surfaceWidth, surfaceHeight));
        FrameLayout.LayoutParams layoutParams;
        // frameWh is the frame's ratio after a quarter turn (height over width), compared with the
        // surface's width over height.
        float surfaceWh = (float) surfaceWidth / (float) surfaceHeight;
        float frameWh = (float) frameHeight / (float) frameWidth;
        // Example: a 1080x2340 surface gives 0.46 and a 1920x1080 frame gives 0.5625. The else
        // branch then sets scale 2340/1920 = 1.22 and a 1316x2340 view centred horizontally. A
        // surface at least as wide as the frame ratio fills the width instead.
        if (surfaceWh >= frameWh) {
            FOSAWLogger.d("  充满屏幕1");
            scale = (float) surfaceWidth / (float) frameHeight;
            layoutParams = new FrameLayout.LayoutParams(surfaceWidth,
                    (int) (frameWidth * scale),Gravity.CENTER_VERTICAL);
            this.setLayoutParams(layoutParams);
            if (faceOverlay != null){
                faceOverlay.setLayoutParams(layoutParams);
            }
        } else {
            FOSAWLogger.d("  充满屏幕2");
            scale = (float) surfaceHeight / (float) frameWidth;
            layoutParams = new FrameLayout.LayoutParams((int) (frameHeight * scale),
                    surfaceHeight,Gravity.CENTER_HORIZONTAL);
            this.setLayoutParams(layoutParams);
            if (faceOverlay != null){
                faceOverlay.setLayoutParams(layoutParams);
            }
        }
        FOSAWLogger.d(" mScale:%d" + scale);
        // 处理相机帧数据
        camera.setPreviewCallback(this);

        // Set before startPreview so a later surfaceChanged does not configure the same camera
        // again.
        configured = true;
        camera.startPreview();
    }

    /**
     * 开启预览
     */
    private void startPreview() {
        // The open is asynchronous. The flags below are reset before onPostExecute checks
        // stopped.
        FOSAWLogger.d(" startPreview() ");
        // A held camera means preview was already started; the flags are left as they are.
        if (camera != null) {
            return;
        }
        openCamera();
        finished = false;
        stopped = false;
    }

    /**
     * 清除帧缓存数组
     */
    private void releaseBuffers() {
        FOSAWLogger.d("cleanDataBuffer");
        synchronized (frameBuffer) {
            frameBuffer.clear();
        }
        // The overlay reference is dropped without removing the view from its parent;
        // showFaceObjects(true) then creates and adds a new one.
        if (faceOverlay != null) {
            faceOverlay.setFaceRect(null);
            faceOverlay.stopAnimation();
            faceOverlay = null;
        }
        if (currentFrame != null) {
            currentFrame = null;
        }
    }

    /**
     * 清除帧缓存数组
     */
    @Override
    public void clearBuffers() {
        // Unlike releaseBuffers, this does the overlay teardown inside the buffer lock and leaves
        // currentFrame set.
        FOSAWLogger.d(" clearBuffers() ");
        synchronized (frameBuffer) {
            if (faceOverlay != null) {
                faceOverlay.setFaceRect(null);
                faceOverlay.stopAnimation();
                faceOverlay = null;
            }
            frameBuffer.clear();
        }
    }

    @Override
    public void finish() {
        FOSAWLogger.d(" finish() ");
        // With the buffer emptied and intake blocked, getVideoFrame returns end frames from now
        // on.
        finished = true;
        releaseBuffers();
    }

    @Override
    public VideoFrame getVideoFrame() {
        // Checks run in order. First, stopped gives an end frame even with frames buffered. Next
        // comes the oldest buffered frame, then an end frame if finished. A null result means no
        // frame yet.
        if (stopped) {
            return new VideoFrame(true);
        }
        synchronized (frameBuffer) {
            if (frameBuffer.size() > 0) {
                return frameBuffer.remove(0);
            } else {
                if (finished) {
                    return new VideoFrame(true);
                } else {
                    return null;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures to the suggested minimum resolved against the specs; the real size comes from
        // the layout params set in configureCamera.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * 相机返回的帧数据
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped unless running (set by start, cleared by stop and stopPreview) and
        // neither finished nor stopped.
        if (!running) {
            return;
        }
        if (finished || stopped) {
            return;
        }
        synchronized (frameBuffer) {
            // While two frames wait, new frames are discarded rather than replacing old ones.
            if (frameBuffer.size() < 2) {
                //旋转90度，切换高宽
                currentFrame = new VideoFrame(frameHeight,
                        frameWidth,
                        previewOrientation,
                        targetWidth,
                        data,
                        false);
                // The preview byte array is stored in the frame by reference.
                frameBuffer.add(currentFrame);
            }
        }
    }

    public void setCameraFace(int cameraFace) {
        // Any value of CAMERA_FACING_FRONT (1) or more picks front, and anything lower picks back,
        // e.g. 0 or -1. It takes effect at the next openCamera.
        if (cameraFace >= Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    /**
     * 设置人脸部分为高亮区域
     */
    @Override
    public void setRectInfo(float[] rectInfo) {
        FOSAWLogger.d(" setRectInfo() ");
        if (faceOverlay != null) {
            // fromScaled returns null for malformed input, which clears the drawn rectangle.
            FaceRect rect = FaceRect.fromScaled(rectInfo, scale);
            faceOverlay.setFaceRect(rect);
        }
    }

    /**
     * 设置是否显示脸部矩形框
     *
     * @param boolFaceObjects true：显示
     */
    public void showFaceObjects(boolean boolFaceObjects) {
        FOSAWLogger.d(" showFaceObjects");
        if (boolFaceObjects) {
            if (faceOverlay == null) {
                // The parent must be a FrameLayout, matching the FrameLayout params set in
                // configureCamera; the overlay is added after this view in it.
                faceOverlay = new FaceOverlayView(context);
                //设置显示人脸部分为高亮区域
                faceOverlay.setShowRect(boolFaceObjects);
                ((FrameLayout) getParent()).addView(faceOverlay);
            } else {
                // Resuming posts another 100 ms redraw loop in the overlay.
                faceOverlay.setShowRect(boolFaceObjects);
                faceOverlay.resumeAnimation();
            }
        } else if (faceOverlay != null) {
            // The overlay stays in the layout, hidden and still, and the branch above shows it again.
            faceOverlay.setShowRect(false);
            faceOverlay.stopAnimation();
        }
    }

    @Override
    public void start() {
        FOSAWLogger.d(" start() ");
        running = true;
        // stopPreview drops the surface callback and surfaceDestroyed the context; both are taken
        // back so that the next camera is configured and later released with the surface.
        surfaceHolder.addCallback(this);
        context = getContext();
        // Cleared so configureCamera runs again for the camera opened next.
        configured = false;
        finished = false;
        startPreview();
    }

    @Override
    public void stop() {
        FOSAWLogger.d(" stop() ");
        // The camera stays open and previewing. Only frame intake stops, and the buffers and
        // overlay are dropped.
        running = false;
        releaseBuffers();
    }

    /**
     * 关闭相机并停止预览
     */
    public void stopPreview() {
        FOSAWLogger.d(" stopPreview() ");
        // Repeat calls do nothing until startPreview clears stopped.
        if (stopped) {
            return;
        }
        if (camera != null) {
            // Teardown order: callbacks off, preview stopped, then release. The field is nulled so
            // startPreview opens a new camera.
            surfaceHolder.removeCallback(this);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        running = false;
        stopped = true;
        releaseBuffers();
    }

    /**
     * surface尺寸变化
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        FOSAWLogger.d(" surface changed");
        // Only the first reported size is kept; later changes leave surfaceWidth, surfaceHeight
        // and the configured layout unchanged.
        if (!surfaceInitialized) {
            surfaceInitialized = true;
            surfaceWidth = width;
            surfaceHeight = height;
            FOSAWLogger.d(String.format(Locale.getDefault(),
                    " params mFrameWidth:%d,mFrameHeight%d,mSurfaceWidth:%d,mSurfaceHeight%d",
                    frameWidth, frameHeight, surfaceWidth, surfaceHeight));
        }
        // A camera that opened before the size was known is configured now.
        configureCamera();
    }

    /**
     * surface创建
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        FOSAWLogger.d(" surface created");
    }

    /**
     * surface即将销毁，再回收资源，关闭相机
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is released before the surface goes away. Context is cleared afterwards, and
        // start() takes it back.
        FOSAWLogger.d(" surfaceDestroyed() ");
        stopPreview();
        context = null;
    }
}
