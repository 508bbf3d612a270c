/*
 * Turns device orientation sensor readings into head rotation angles and pushes them to an
 * ILGVRPlayer through setHmdRotate. start registers one listener on the game rotation vector. If
 * that fails it tries the rotation vector, and if that fails too it uses the accelerometer plus
 * the magnetometer. stop unregisters the listener. Each reading becomes pitch, roll and azimuth in
 * degrees, and rotateBySensor remaps them, skipping the first reading after each start.
 */
package com.pelvevik.media.player.vr;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class LGSensor {
	private static final int	STATE_IDLE		= 0;
	private static final int	STATE_PAUSE		= 1;
	private static final int	STATE_START		= 2;
	private static final int	STATE_RESUME	= 3;

	/**
	 * Index n holds an array of length n+1, created in start, so a rotation vector of k values is
	 * copied into an array of exactly k elements.
	 */
	float[][]					floatStore		= new float[12][];
	private float[]				rotation		= new float[16];
	private float[]				orientation		= new float[3];

	private float[]				degreeRotationXYZ= new float[3];

	private SensorManager		mSensorManager	= null;
	private float				rotateX			= 0;
	private float				rotateY			= 0;
	private float				rotateZ			= 0;

	private float				lastX			= 0;
	private float				lastY			= 0;

	private float[]				initRotate		= new float[3];
	private boolean				bInit			= false;
	private boolean				bInitByHandle	= false;

	private ILGVRPlayer				mPlayer=null;
	private Context				mContext=null;
	private int					mCurrentState = STATE_IDLE;
	public LGSensor(Context context,ILGVRPlayer player) {
		mPlayer=player;
		mContext=context;
	}

	private void reset() {
		rotateX = 0;
		rotateY = 0;
		rotateZ = 0;

		lastX = 0;
		lastY = 0;
	}

	/**
	 * Takes pitch, roll and azimuth in degrees. Since rotateX is overwritten, values[0] does not
	 * reach the player. Only zeros are ever written to initRotate, so the offsets subtract
	 * nothing.
	 */
	private void rotateBySensor(float values[]) {
		// the first reading after start only resets the reference rotation
		if (bInit) {
			bInit = false;
			for (int n = 0; n < 3; n++) {
				initRotate[n] = 0;
			}
			return ;
		}
		rotateX=values[0];
		// Example: roll -90 and azimuth 30 send pitch 0, yaw -30 and angle 0 to the player.
		rotateY=values[1]-initRotate[1]+90;
		rotateZ=values[2]-initRotate[2];

		rotateX=-rotateZ;
		rotateZ=0;
		mPlayer.setHmdRotate(rotateY, rotateX, rotateZ);
	}
	
	public void pause() {
		mCurrentState = STATE_PAUSE;
	}

	public void resume() {
		mCurrentState = STATE_RESUME;
	}

	public void start() {
		// Stopping first means a repeated start does not leave an earlier registration in place.
		// bInit then makes the first new reading act only as a reset.
		stop();
		reset();
		bInit = true;
		bInitByHandle = true;
		mCurrentState = STATE_START;

		for (int n = 0; n < 12; n++) {
			floatStore[n] = new float[n + 1];
		}
		
		// Failures such as a missing sensor service are swallowed, which leaves no listener
		// registered.
		try {
			mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
			// registerListener returns false when getDefaultSensor finds no such sensor and
			// returns null.
			boolean succ=mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_FASTEST);
			if(!succ){
				succ=mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_FASTEST);
			}
			if(!succ)
			{
				// Both sensors feed the same listener, which combines their latest readings.
				mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
				mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);
			}
		} catch (Exception ex) {
		}
	}

	public void stop() {
		mCurrentState = STATE_IDLE;
		// Before the first start mSensorManager is null, and the resulting exception is caught, so
		// stop can be called at any time.
		try {
			mSensorManager.unregisterListener(mListener);
		}
		catch (Exception ex) {
		}
	}

	private final SensorEventListener	mListener	= new SensorEventListener() {
														// These hold the latest reading of each sensor and
														// start as zeros.
														float[]	accelValues		= new float[3];
														float[]	magneticValues	= new float[3];

														@Override
														public void onAccuracyChanged(Sensor sensor, int accuracy) {
														}

														@Override
														public void onSensorChanged(SensorEvent event) {
															int type = event.sensor.getType();
															if (type == Sensor.TYPE_GAME_ROTATION_VECTOR || type == Sensor.TYPE_ROTATION_VECTOR) {
																float[] values = event.values;
																// The length check keeps values.length - 1 a valid
																// index into floatStore's 12 entries.
																if (values.length < 1 || values.length > 12) {
																	return;
																}
																float[] buffer = floatStore[values.length - 1];
																for (int i = 0; i < values.length; i++) {
																	buffer[i] = values[i];
																}
																SensorManager.getRotationMatrixFromVector(rotation, buffer);
																SensorManager.getOrientation(rotation, orientation);
																// getOrientation fills azimuth, pitch and roll in
																// radians at indices 0, 1 and 2. They are reordered
																// here into pitch, roll and azimuth in degrees.
																degreeRotationXYZ[0] = (float)Math.toDegrees(orientation[1]);
																degreeRotationXYZ[1] = (float)Math.toDegrees(orientation[2]);
																degreeRotationXYZ[2] = (float)Math.toDegrees(orientation[0]);
																rotateBySensor(degreeRotationXYZ);
															}
															else {
																if (type == Sensor.TYPE_ACCELEROMETER)
																	accelValues = event.values.clone();
																else if (type == Sensor.TYPE_MAGNETIC_FIELD)
																	magneticValues = event.values.clone();
																// Until both accelerometer and magnetometer have
																// reported, one input is still zeros and
																// getRotationMatrix returns false; no reading goes on.
																float[] Rs = new float[9];
																float[] resultVal = new float[3];
																if (!SensorManager.getRotationMatrix(Rs, null, accelValues, magneticValues)) return;
																SensorManager.getOrientation(Rs, resultVal);
																// The same pitch, roll, azimuth order as the
																// rotation-vector path.
																degreeRotationXYZ[0] = (float) Math.toDegrees(resultVal[1]);
																degreeRotationXYZ[1] = (float) Math.toDegrees(resultVal[2]);
																degreeRotationXYZ[2] = (float) Math.toDegrees(resultVal[0]);
																rotateBySensor(degreeRotationXYZ);
															}
														}
													};
}
