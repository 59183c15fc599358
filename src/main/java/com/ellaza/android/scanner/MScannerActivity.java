/*
 * Shows a full-screen camera preview with a radar view laid over it, and feeds that radar both the
 * device heading and the user's position. Surface callbacks store the holder, and updatePreview
 * opens the camera lazily and binds it to that holder. onResume registers the orientation sensor
 * and finds the rotate listeners and the radar by tag. It then hands the subclass's current point
 * to setMyLocalPoint, which asks the subclass to scan, and the subclass returns points of interest
 * through setScanResult. onPause undoes the sensor registration, the preview and the camera, so
 * the next onResume must rebuild all three.
 */
package com.ellaza.android.scanner;

import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.navi.activity.MSubActivity;

import java.util.ArrayList;
import java.util.Vector;

public abstract class MScannerActivity extends MSubActivity implements SensorEventListener, SurfaceHolder.Callback, MResultListener {
    private Camera camera;
    private boolean focusing;
    /**
     * First surface size seen by updatePreview; onResume reuses it to restart the preview after
     * the camera was released.
     */
    private int initHeight;
    private int initWidth;
    private SurfaceHolder surfaceHolder = null;
    private MScannerPreview preview = null;
    /**
     * Set once startPreview has been tried and cleared by stopPreview; together with the stored
     * preview size it lets updatePreview skip a restart at an unchanged size.
     */
    private boolean previewStarted = false;
    private int previewWidth = 0;
    private int previewHeight = 0;
    private Sensor orientationSensor = null;
    private FocusCallback autoFocusCallback = new FocusCallback();
    /**
     * Filled in onResume and cleared in onPause; onSensorChanged forwards each new azimuth to
     * every entry.
     */
    private ArrayList<MRotateListener> rotateListeners = new ArrayList<>();
    private MTriangleView triangleView = null;
    /**
     * Starting value that no azimuth computed in onSensorChanged matches unless the reading is
     * 10360, so the first reading is always forwarded.
     */
    private float azimuth = -10000.0f;

    public abstract Point getMyLocalPoint();

    public abstract void onBackActivity();

    public abstract void startScaningResult(Point point);

    public abstract int getPreviewResId();

    public abstract int getContentViewResId();

    /**
     * Recentres the radar and asks the subclass for a new scan only when the stored centre has a
     * zero coordinate or the new point is more than 20 units away by MTriangleView.distance; e.g.
     * old (100,100), new (110,105): max 10, min 5, 10 < 15 so (70+20)/8 = 11, and nothing happens.
     */
    public void setMyLocalPoint(Point currentPt) {
        if (currentPt != null && this.triangleView != null) {
            Point oldPt = this.triangleView.getCenter();
            boolean call = oldPt.x == 0 || oldPt.y == 0;
            if (!call && !currentPt.equals(oldPt) && MTriangleView.distance(oldPt.x, oldPt.y, currentPt.x, currentPt.y) > 20) {
                call = true;
            }
            if (call) {
                this.triangleView.setCenter(currentPt);
                startScaningResult(currentPt);
            }
        }
    }

    /**
     * Does nothing until onResume has found the radar; otherwise the radar lays the list out and
     * reports the visible subset back through MResultListener.
     */
    public void setScanResult(Vector<MPoiObject> pois) {
        if (this.triangleView != null) {
            this.triangleView.setPois(pois);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        Window mywindow = getWindow();
        mywindow.setFlags(1024, 1024);
        getWindow().addFlags(128);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screen_width = display.getWidth();
        int screen_height = display.getHeight();
        // Must run before setContentView inflates the layout, because MTriangleView's constructor
        // scales all its sizes from this static; the shorter display side is used.
        MTriangleView.SCREEN_WIDTH = screen_width > screen_height ? screen_height : screen_width;
        setContentView(getContentViewResId());
        this.preview = (MScannerPreview) findViewById(getPreviewResId());
        SurfaceHolder holder = this.preview.getHolder();
        // Makes surfaceCreated, surfaceChanged and surfaceDestroyed drive when the camera preview
        // is bound and stopped.
        holder.addCallback(this);
        holder.setType(3);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent se) {
        if (se.sensor == this.orientationSensor && this.orientationSensor != null) {
            float[] values = se.values;
            if (values != null && values.length > 0) {
                // The azimuth is 360 minus the first sensor value, e.g. a reading of 90 gives 270;
                // listeners are only called when it differs from the last one sent.
                float v = 360.0f - values[0];
                if (v != this.azimuth) {
                    this.azimuth = v;
                    int count = this.rotateListeners.size();
                    for (int i = 0; i < count; i++) {
                        MRotateListener l = this.rotateListeners.get(i);
                        l.onRotateChanged(this.azimuth);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        setRequestedOrientation(0);
        MScannerPreview preview = this.preview;
        // The camera was released in onPause, so if the preview already has a size the preview is
        // rebound at the first recorded size with force set.
        if (preview != null && preview.getWidth() != 0 && this.preview.getHeight() != 0) {
            this.preview.setAspectRatio(MScannerPreview.DONT_CARE);
            updatePreview(this.initWidth, this.initHeight, true);
        }
        SensorManager sm = (SensorManager) getSystemService("sensor");
        if (sm != null) {
            this.orientationSensor = sm.getDefaultSensor(3);
            Sensor sensor = this.orientationSensor;
            if (sensor != null) {
                // Registered here and unregistered in onPause, so headings only arrive while the
                // activity is resumed.
                sm.registerListener(this, sensor, 2);
            }
        }
        try {
            // Collects views tagged "rotate0" to "rotate19" under the preview's parent that
            // implement MRotateListener, then the radar by the tag its constructor sets; an
            // exception anywhere skips the rest of the block silently.
            ViewGroup group = (ViewGroup) this.preview.getParent();
            View footer = new View(this);
            group.addView(footer);
            for (int i = 0; i < 20; i++) {
                Object tag = "rotate" + i;
                Object findViewWithTag = group.findViewWithTag(tag);
                if (findViewWithTag instanceof MRotateListener) {
                    this.rotateListeners.add((MRotateListener) findViewWithTag);
                }
            }
            this.triangleView = (MTriangleView) group.findViewWithTag("MAPVAR_SCANNER_ANGLE_VIEW");
            this.rotateListeners.add(this.triangleView);
            this.triangleView.setOnResultListener(this);
        } catch (Exception e) {
        }
        // Runs after the radar lookup so that setMyLocalPoint can recentre it and start the first
        // scan.
        Point currentPt = getMyLocalPoint();
        setMyLocalPoint(currentPt);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // The sensor is released first and the camera last; previewStarted is reset so the next
        // updatePreview starts the preview again.
        SensorManager sm = (SensorManager) getSystemService("sensor");
        if (sm != null) {
            Sensor sensor = this.orientationSensor;
            if (sensor != null) {
                sm.unregisterListener(this, sensor);
                this.orientationSensor = null;
            }
        }
        stopPreview();
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
            this.previewStarted = false;
        }
        this.rotateListeners.clear();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.rotateListeners.clear();
        this.rotateListeners = null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // force is true only while the surface is still being created, so a later size change
        // records the new size without rebinding the camera.
        updatePreview(width, height, holder.isCreating());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
        this.surfaceHolder = null;
    }

    /**
     * Opens the camera at most once until it is released; a failure is swallowed and reported only
     * by the false result.
     */
    private boolean openCamera() {
        if (this.camera == null) {
            try {
                this.camera = Camera.open();
            } catch (Exception e) {
            }
        }
        return this.camera != null;
    }

    private void updatePreview(int width, int height, boolean force) {
        // Proceeds only when the preview is not running or its size changed, the camera opens, a
        // surface exists and the activity is not finishing.
        if ((!this.previewStarted || width != this.previewWidth || height != this.previewHeight) && openCamera() && this.surfaceHolder != null && !isFinishing()) {
            this.previewWidth = width;
            this.previewHeight = height;
            if (this.initHeight == 0) {
                this.initHeight = height;
                this.initWidth = width;
            }
            if (force) {
                if (this.previewStarted) {
                    stopPreview();
                }
                try {
                    this.camera.setPreviewDisplay(this.surfaceHolder);
                } catch (Exception e) {
                    this.camera.release();
                    this.camera = null;
                    return;
                }
                Camera camera = this.camera;
                if (camera != null) {
                    try {
                        camera.startPreview();
                    } catch (Throwable th) {
                    }
                }
                // Set even if startPreview threw, because that error is ignored.
                this.previewStarted = true;
            }
        }
    }

    private void stopPreview() {
        if (this.camera != null && this.previewStarted) {
            this.camera.stopPreview();
        }
        this.previewStarted = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys handled here return true; all others go to the superclass.
        boolean value = true;
        switch (keyCode) {
            case 4:
                onBackActivity();
                break;
            case 23:
            case 27:
                // An autofocus is started only when none is marked as running and a camera is
                // open.
                if (!this.focusing && this.camera != null) {
                    this.focusing = true;
                    this.camera.autoFocus(this.autoFocusCallback);
                    break;
                }
                break;
            default:
                value = super.onKeyDown(keyCode, event);
                break;
        }
        return value;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private final class FocusCallback implements Camera.AutoFocusCallback {
        private MScannerActivity activity;

        FocusCallback() {
            this.activity = MScannerActivity.this;
        }

        @Override
        public final void onAutoFocus(boolean success, Camera camera) {
        }
    }
}
