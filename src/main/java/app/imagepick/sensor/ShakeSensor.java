package app.imagepick.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Detects a shake of the device from the accelerometer: when the acceleration (in g, gravity
 * included) exceeds SHAKE_THRESHOLD_G, the listener's onShake is called, at most once per
 * SHAKE_INTERVAL_MS. One instance per process (getInstance).
 */
public class ShakeSensor implements SensorEventListener {

    public static final float SHAKE_THRESHOLD_G = 2.5f;
    public static final long SHAKE_INTERVAL_MS = 500;

    public static ShakeSensor instance;

    public ShakeListener shakeListener;
    public SensorManager sensorManager;
    public Sensor sensor;
    public long lastShakeTime;

    public interface ShakeListener {
        void onShake();
    }

    public ShakeSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * The context is used only by the first call; later callers share that instance and its
     * context.
     */
    public static synchronized ShakeSensor getInstance(Context context) {
        if (instance == null) {
            instance = new ShakeSensor(context);
        }
        return instance;
    }

    /** Starts listening to the accelerometer; false when the device has none. */
    public boolean registerListener() {
        return sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void setListener(ShakeListener listener) {
        this.shakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by GRAVITY_EARTH gives g, so a device at rest reads about 1.0.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // For example, (20, 15, 9.81) m/s² gives about (2.04, 1.53, 1.0) g and a magnitude of
        // about 2.74, which counts as a shake.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_G) {
            long now = SystemClock.elapsedRealtime();
            // A lastShakeTime of 0 means there has been no shake yet. A sustained shake fires at
            // most once per 500 ms, not once overall.
            if (lastShakeTime != 0 && now - lastShakeTime < SHAKE_INTERVAL_MS) return;
            lastShakeTime = now;
            // With no listener set, a shake is dropped but still starts the 500 ms interval.
            if (shakeListener != null) shakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
