/*
 * Turns changes in device orientation into relative two-axis motion steps. startSensors registers
 * one listener: the game rotation vector is tried first, then the plain rotation vector, then the
 * accelerometer and magnetometer together. It also starts a MotionSampler thread. The listener
 * converts each reading to pitch, roll and yaw in degrees and passes them to the sampler, which
 * turns the change per second into clamped byte steps. The sampler loop forwards large enough
 * steps through dispatchMotion. The controller's monitor guards samplerThread, which is shared by
 * the sensor callback thread and by callers of startSensors and stopSensors.
 */
package com.pelvevik.control;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.pelvevik.lgplayer.ILGPlayer;
import com.pelvevik.utils.ImageLoaderInit;

public final class MotionController {

	private Context context = null;
	private SensorManager sensorManager = null;

	/**
	 * Holds one reusable array for each length from 1 to 12, so a reading with n values is copied
	 * into an array of exactly n values with no allocation per event. The entries stay null until
	 * startSensors fills them.
	 */
	float[][] sensorBuffers = new float[12][];
	private float[] rotationMatrix = new float[16];
	private float[] orientation = new float[3];

	private float[] anglesDegrees = new float[3]; // pitch, roll, yaw

	/**
	 * Compared against byte steps measured in degrees per second and clamped to ±127. A step must
	 * exceed 10 in magnitude before it is sent.
	 */
	private float moveThreshold = 10.0f;
	private int sampleCount = 5;
	private MotionSampler samplerThread = null;
	private int sleepMillis = 30;
	private ByteHandler eventListener = null;
	private ILGPlayer player = null;

	public MotionController(ILGPlayer player, Context context) {
		this.context = context;
		this.player = player;
	}

	public void startSensors() {
		// Tears down any earlier listener and sampler first, so calling startSensors twice does
		// not leave two threads running. On the first call sensorManager is still null; the
		// failure that causes is caught and logged inside stopSensors.
		stopSensors();

		// BUFFER for values, can be reused
		for (int i = 0; i < 12; i++) {
			sensorBuffers[i] = new float[i + 1];
		}

		try {
			sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);

			boolean allOK = false;
			// registerListener returns false when the default sensor is absent, and that false
			// value drives the fallback chain below.
			allOK = sensorManager.registerListener(
					sensorListener,
					sensorManager
							.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR),
					SensorManager.SENSOR_DELAY_FASTEST);
			if (!allOK) {
				allOK = sensorManager.registerListener(sensorListener,
						sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
						SensorManager.SENSOR_DELAY_FASTEST);
			}
			// then using accel & mag
			if (!allOK) {
				// The return values of these two registrations are not checked, because this is
				// the last fallback.
				sensorManager.registerListener(
						sensorListener,
						sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_FASTEST);
				sensorManager.registerListener(sensorListener,
						sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);
			}

			// The thread is published under the monitor, so the sensor callback sees either null
			// or a thread that has already been started.
			synchronized (this) {
				samplerThread = new MotionSampler();
				samplerThread.start();
			}
		} catch (Exception ex) {
			ImageLoaderInit.logInfo("Init Sensor Err:" + ex.toString());
		}
	}

	public void stopSensors() {
		try {
			sensorManager.unregisterListener(sensorListener);
		} catch (Exception ex) {
			ImageLoaderInit.logInfo("stopSensor Err:" + ex.toString());
		}

		synchronized (this) {
			if (samplerThread != null) {
				// requestStop only clears the loop flag, so the thread can still run for up to one
				// sleepMillis interval before it exits.
				samplerThread.requestStop();
				samplerThread = null;
			}

			ImageLoaderInit.logInfo("" + samplerThread);
		}

	}

	private final SensorEventListener sensorListener = new SensorEventListener() {

		// Both readings start as zeros and each one is replaced by a copy of its own sensor's
		// array, so a stored reading does not share the event's array.
		float[] lastAccel = new float[3];
		float[] lastMag = new float[3];

		@Override
		public void onSensorChanged(SensorEvent event) {

			switch (event.sensor.getType()) {
			case Sensor.TYPE_GAME_ROTATION_VECTOR:
			case Sensor.TYPE_ROTATION_VECTOR:
				float[] sensorValues = event.values;
				// This range check matches the buffer lengths 1 to 12; any other length would
				// index outside sensorBuffers.
				if (sensorValues.length < 1 || sensorValues.length > 12) {
					return;
				}

				float[] sensorValuesBuffer = sensorBuffers[sensorValues.length - 1];
				for (int i = 0; i < sensorValues.length; i++) {
					sensorValuesBuffer[i] = sensorValues[i];
				}

				SensorManager.getRotationMatrixFromVector(rotationMatrix,
						sensorValuesBuffer);
				// getOrientation fills azimuth, pitch and roll, in that order. The assignments
				// below reorder them into pitch, roll and yaw, with azimuth stored as yaw.
				SensorManager.getOrientation(rotationMatrix, orientation);
				// convert the result from radians to degrees
				anglesDegrees[0] = (float) Math.toDegrees(orientation[1]); // pitch
				anglesDegrees[1] = (float) Math.toDegrees(orientation[2]); // roll
				anglesDegrees[2] = (float) Math.toDegrees(orientation[0]); // yaw

				// The lock stops stopSensors from nulling samplerThread between the null check and
				// the call.
				synchronized (MotionController.this) {
					if (samplerThread != null) {
						samplerThread.onSensorData(anglesDegrees);
					}
				}
				break;
			case Sensor.TYPE_ACCELEROMETER:
				lastAccel = event.values.clone();
				// fall through
			default:
				if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
					lastMag = event.values.clone();
				// This branch is reached by both the accelerometer and the magnetometer. Each of
				// them refreshes only its own last reading, and the orientation is then rebuilt
				// from both stored readings once they give a rotation.
				float[] R = new float[9];
				// When getRotationMatrix returns false, for example while one of the stored
				// readings is still zero, the angles are left unchanged and nothing is sent.
				if (!SensorManager.getRotationMatrix(R, null, lastAccel, lastMag)) break;
				float[] values = new float[3];  
				SensorManager.getOrientation(R, values);
				anglesDegrees[0] = (float) Math.toDegrees(values[1]); // pitch
				anglesDegrees[1] = (float) Math.toDegrees(values[2]); // roll
				anglesDegrees[2] = (float) Math.toDegrees(values[0]); // yaw
				
				synchronized (MotionController.this) {
					if (samplerThread != null) {
						samplerThread.onSensorData(anglesDegrees);
					}
				}
				break;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};

	public void setEventListener(ByteHandler eventListener) {
		this.eventListener = eventListener;
	}

	/**
	 * A registered ByteHandler takes precedence; the player receives mouseMotionEx only when no
	 * handler is set.
	 */
	private void dispatchMotion(String type, byte x, byte y) {

		if (eventListener != null) {
			eventListener.handle(x, y);
		} else {
			player.mouseMotionEx(x, y);
		}
	}

	/**
	 * Takes angle samples from the sensor thread and passes steps to its own loop through hasData.
	 * A sample is written only while hasData is false, and hasData is cleared only after the step
	 * has been dispatched.
	 */
	class MotionSampler extends Thread {

		private boolean initialized = false;
		private volatile boolean running = false;
		/** Set after moveSteps is written and cleared after it is read, which hands it across. */
		private volatile boolean hasData = false;
		/**
		 * pitch, roll, yaw
		 */
		float[] lastAngles = new float[3];
		/**
		 * pitch, roll, yaw
		 */
		float[] deltaAngles = new float[3];
		/**
		 * pitch, roll, yaw
		 */
		byte[] moveSteps = new byte[3];

		long lastDeltaMs;
		long lastSampleTime = System.currentTimeMillis();

		public MotionSampler() {
		}

		public void requestStop() {
			this.running = false;
		}

		public void onSensorData(float[] data) {
			// A sample that arrives before the previous one is consumed is dropped. lastSampleTime
			// and lastAngles are then left unchanged, so the next accepted delta covers the
			// dropped interval as well.
			if (hasData) {
				// previous sample not consumed yet
			} else {
				// The first sample seeds lastAngles with itself, so it always produces zero steps.
				if (!initialized) {
					initialized = true;

					for (int i = 0; i < 3; i++) {
						lastAngles[i] = data[i];
					}
				}

				lastDeltaMs = System.currentTimeMillis() - lastSampleTime;
				lastSampleTime = System.currentTimeMillis();

				// A zero elapsed time, which happens when two events arrive within the same
				// millisecond, is skipped to avoid dividing by zero. lastAngles stays the same, so
				// the next sample measures from the older angles.
				if (lastDeltaMs > 0) {

					// calc delta step
					for (int i = 0; i < 3; i++) {
						deltaAngles[i] = data[i] - lastAngles[i];
						// the short way round across the +/-180 degree seam
						if (deltaAngles[i] > 180) deltaAngles[i] -= 360;
						if (deltaAngles[i] < -180) deltaAngles[i] += 360;

						// Degrees per second, clamped to ±127 and truncated toward zero by the
						// cast. For example, 0.3 degrees over 30 ms gives 10, which does not
						// exceed the threshold, while 2 degrees over 10 ms gives 200, which is
						// clamped to 127.
						moveSteps[i] = (byte) Math.min(
								Math.max(deltaAngles[i] * 1000 / lastDeltaMs,
										-127f), Byte.MAX_VALUE);
					}

					// storage last
					for (int i = 0; i < 3; i++) {
						lastAngles[i] = data[i];
					}

					// ready
					hasData = true;
				}

			}
		}

		@Override
		public void run() {
			while (running) {
				if (hasData) {
					// The indices follow the pitch, roll, yaw order. When only horizontal is set,
					// none of the branches below matches and nothing is sent.
					boolean horizontal = Math.abs(moveSteps[0]) > moveThreshold;
					boolean vertical = Math.abs(moveSteps[1]) > moveThreshold;
					boolean twist = Math.abs(moveSteps[2]) > moveThreshold;

					if (horizontal || vertical || twist) {
						if (vertical && twist) {
							// Yaw supplies the x value and roll supplies the y value, in every
							// branch.
							dispatchMotion("h-v", moveSteps[2], moveSteps[1]);
						} else if (vertical) {
							dispatchMotion("h  ", (byte) 0, moveSteps[1]);
						} else if (twist) {
							dispatchMotion("v  ", moveSteps[2], (byte) 0);
						}
					}

					// Clearing the flag lets onSensorData accept the next sample; it happens even
					// when nothing was sent.
					hasData = false;
				}

				try {
					Thread.sleep(sleepMillis);
				} catch (Exception ex) {
					// ignore
				}
			}

		}

		@Override
		public void start() {
			// running must be set before super.start, or the loop could see false and exit at
			// once. Resetting initialized makes the first sample after a restart seed lastAngles
			// again.
			running = true;
			hasData = false;
			initialized = false;
			super.start();
		}
	}
}
