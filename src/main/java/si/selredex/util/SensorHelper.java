/*
 * Listens to the accelerometer and logs linear acceleration, which it gets by removing a
 * low-pass-filtered gravity estimate from each reading. The control constructor registers the
 * listener at once. pause and resume unregister and re-register it, and both need the sensor
 * manager that this constructor sets.
 */
package si.selredex.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import si.selredex.activity.control;

/**
 * Sensor helper
 */
public class SensorHelper implements SensorEventListener {
	private static final String TAG = "SensorManager";
	private SensorManager mSensorManager = null;
	private Sensor mAccelerometer = null;
	private control navigation;
	/**
	 * Running gravity estimate, kept between events and starting at zero.
	 */
	private double[] gravity = new double[3];

	public SensorHelper() {
	}

	public SensorHelper(control nav) {
		navigation = nav;
		mSensorManager = (SensorManager) nav
				.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		resume();
	}

	public void pause() {
		mSensorManager.unregisterListener(this);
	}

	public void resume() {
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Log.d(TAG, "Accurancy " + String.valueOf(accuracy));
		Log.d(TAG, "Sensor data ");
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		double[] linear_acceleration = new double[3];
		float alpha = 0.8f;
		// With alpha 0.8, each reading moves the estimate a fifth of the way. Starting from zero,
		// a z reading of 9.8 gives gravity 1.96 and linear acceleration 7.84.
		gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
		gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
		gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];
		linear_acceleration[0] = event.values[0] - gravity[0];
		linear_acceleration[1] = event.values[1] - gravity[1];
		linear_acceleration[2] = event.values[2] - gravity[2];

		Log.d(TAG, "Gx " + linear_acceleration[0]);
		Log.d(TAG, "Gy " + linear_acceleration[1]);
		Log.d(TAG, "Gz " + linear_acceleration[2]);
	}

}
