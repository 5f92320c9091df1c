package com.qihoo.dr.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.view.OrientationEventListener;

import com.Jalvotro.smartphone.util.Log;

/**
 * Watches the accelerometer and reports surface rotations (0 to 3, ordered as in
 * android.view.Surface) to a single OnOrientationChangeListener. The constructor registers for
 * sensor events.
 */
public class WindowOrientationService {

    private static final String TAG = "WindowOrientationListener";
    private static final boolean localLOGV = false;
    private SensorManager mSensorManager;
    private boolean mEnabled = false;
    private int mRate;
    private Sensor mSensor;
    private SensorEventListenerImpl mSensorEventListener;
    private OnOrientationChangeListener mOrientationListener;

    /**
     * This class filters the raw accelerometer data and tries to detect actual
     * changes in orientation.
     * <p>
     * Orientation changes are ignored while the device is tilted too far
     * (close to flat), since the orientation is hard to determine from the
     * accelerometer data then.
     * </p>
     */
    static class SensorEventListenerImpl implements SensorEventListener {
        // We work with all angles in degrees in this class.
        private static final float RADIANS_TO_DEGREES = (float) (180 / Math.PI);

        // Indices into SensorEvent.values for the accelerometer sensor.
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        // Internal aliases for raw orientations.
        private static final int ROTATION_0 = 0;
        /**
         * The internal order puts 270 before 180, so these indices differ from surface values.
         * INTERNAL_TO_SURFACE_ROTATION swaps 2 and 3 and is its own inverse.
         */
        private static final int ROTATION_90 = 1;
        private static final int ROTATION_270 = 2;
        private static final int ROTATION_180 = 3;

        // A mapping from raw orientations real orientations.
        private static final int[] INTERNAL_TO_SURFACE_ROTATION = new int[]{
                0, 1, 3, 2
        };
        private static final int[] PAD_INTERNAL_TO_SURFACE_ROTATION = new int[]{
                3, 0, 2, 1
        };
        // A mapping from real orientations to raw orientations.
        private static final int[] SURFACE_TO_INTERNAL_ROTATION = new int[]{
                0, 1, 3, 2
        };
        // Low-pass filter time constant used while the device is accelerating.
        private static final int ACCELERATING_TIME_CONSTANT_MS = 2000;

        // Low-pass filter time constant used while the device is strongly tilted.
        private static final int TILTED_TIME_CONSTANT_MS = 500;

        // Default low-pass filter time constant.
        private static final int DEFAULT_TIME_CONSTANT_MS = 100;

        // Orientation angle ranges (start inclusive, end exclusive) for each current rotation.
        private static final int[][][] THRESHOLDS_WITH_180 = {
                {
                        {60, 165}, {165, 195}, {195, 300}
                },
                {
                        {0, 30}, {165, 195}, {195, 315}, {315, 360}
                },
                {
                        {0, 45}, {45, 165}, {165, 195}, {330, 360}
                },
                {
                        {0, 45}, {45, 135}, {225, 315}, {315, 360}
                }
        };
        // Target rotation for each range in THRESHOLDS_WITH_180.
        private static final int[][] ROTATE_TO_WITH_180 = {
                {1, 3, 2},
                {0, 3, 2, 0},
                {0, 1, 3, 0},
                {0, 1, 2, 0}
        };
        // Maximum tilt angle allowed when rotating to each rotation.
        // When tilt angle is exceeding the max limit, don't rotate.
        private static final int[] MAX_TRANSITION_TILT = {
                75, 65, 65, 40
        };
        /**
         * Alpha = 200 / (T + 200). Default 100 ms gives 0.667, tilted 500 ms gives 0.286 and
         * accelerating 2000 ms gives 0.091. A smaller alpha follows new samples more slowly.
         */
        private static final float DEFAULT_LOWPASS_ALPHA = computeLowpassAlpha(DEFAULT_TIME_CONSTANT_MS);
        private static final float TILTED_LOWPASS_ALPHA = computeLowpassAlpha(TILTED_TIME_CONSTANT_MS);
        private static final float ACCELERATING_LOWPASS_ALPHA = computeLowpassAlpha(ACCELERATING_TIME_CONSTANT_MS);

        /**
         * Beyond 75 degrees of tilt the device counts as flat. Beyond 50 degrees the orientation
         * is filtered more heavily.
         */
        private static final int MAX_TILT = 75;
        private static final int PARTIAL_TILT = 50;
        private static final int SAMPLING_PERIOD_MS = 200;

        // Deviation from gravity above which the accelerometer data is distrusted.
        private static final float MAX_DEVIATION_FROM_GRAVITY = 1.5f;

        // Ignore vector almost perpendicular to gravity to avoid super funny angles
        // from horizontal device.
        private static final float MIN_ABS_ACCELERATION = 1.5f;

        private WindowOrientationService mOrientationListener;

        // The current internal rotation index.
        private int mRotation = ROTATION_0;

        // Acceleration is detected by observing sudden changes, which implies there's less
        // confidence about tilt-angle and orientation due to accumulating errors in the
        // estimation of acceleration.
        private int mAccelerationDistrust = 0;
        /**
         * Samples left before rotation may be considered again after the device was flat.
         * checkFullyTilted sets it to 3.
         */
        private int mTiltDistrust = 0;
        /**
         * False while a delayed notification is pending.
         */
        private boolean mCanContinue = true;
        private int mNewRotation = -1;
        private float mTiltAngle = 0;

        public SensorEventListenerImpl(WindowOrientationService orientationListener) {
            mOrientationListener = orientationListener;
        }

        /**
         * Returns the low-pass filter alpha for the given time constant.
         */
        private static float computeLowpassAlpha(int timeConstantMs) {
            return (float) SAMPLING_PERIOD_MS / (timeConstantMs + SAMPLING_PERIOD_MS);
        }

        /**
         * While the tilt is distrusted, the caller's surface rotation is taken as current instead
         * of the detected one.
         */
        int getCurrentRotation(int lastRotation) {
            if (mTiltDistrust > 0) {
                mRotation = SURFACE_TO_INTERNAL_ROTATION[lastRotation];
            }
            return INTERNAL_TO_SURFACE_ROTATION[mRotation];
        }

        private void calculateNewRotation(float orientation, float tiltAngle) {
            // Each row lists angle ranges for the current rotation, and ROTATE_TO_WITH_180 gives
            // the target for the matching range. For example, at ROTATION_0 an angle of 100 falls
            // in {60,165} and targets ROTATION_90 (index 1). Angles in no range, such as 330 from
            // ROTATION_0, keep the rotation, which gives hysteresis around each boundary.
            int[][] thresholdRanges = THRESHOLDS_WITH_180[mRotation];
            int row = -1;
            for (int i = 0; i < thresholdRanges.length; i++) {
                if (orientation >= thresholdRanges[i][0] && orientation < thresholdRanges[i][1]) {
                    row = i;
                    break;
                }
            }
            if (row == -1) {
                return; // no state change
            }
            int rotation = ROTATE_TO_WITH_180[mRotation][row];
            // The tilt limit belongs to the target: 75 degrees for 0, 65 for 90 or 270, and 40 for
            // 180 (index 3).
            if (tiltAngle > MAX_TRANSITION_TILT[rotation]) {
                return;
            }
            // mRotation changes even with no listener, so a listener set later still gets the
            // current value.
            mRotation = rotation;
            // Only one notification is pending at a time. Rotations detected meanwhile only update
            // mRotation.
            if(mOrientationListener.mOrientationListener != null && mCanContinue){
                mCanContinue =false;
                // Notify the listener after a short delay, at most one pending notification at a time
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // The notification is delayed 300 ms. onPostExecute reports mRotation
                            // as it is by then, not the rotation that started the task.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {

                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        mCanContinue =true;
                        Log.i(TAG, "Change oratation to :" + mRotation + ", mTmpOrientation = " + mTmpOrientation);
                        if(mOrientationListener.mOrientationListener != null) {
                            int tmpOrientation = INTERNAL_TO_SURFACE_ROTATION[mRotation];
                            // Skips the callback when the surface rotation equals the last one
                            // reported, including the one reported by
                            // setOnOrientationChangeListener.
                            if(mTmpOrientation != tmpOrientation) {
                                mOrientationListener.mOrientationListener.onOrientationChanged(tmpOrientation);
                            }
                            mTmpOrientation = tmpOrientation;
                        }
                        super.onPostExecute(aVoid);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            Log.i(TAG, "orientation " + orientation + " gives new rotation = " + rotation);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[_DATA_X];
            float y = event.values[_DATA_Y];
            float z = event.values[_DATA_Z];

            float magnitude = vectorMagnitude(x, y, z);
            float deviation = Math.abs(magnitude - SensorManager.GRAVITY_EARTH);

            handleAccelerationDistrust(deviation);

            // Ignore accelerometer data if the magnitude of the acceleration is very small.
            // Basically we can't trust data that is that close to zero.
            if (magnitude < MIN_ABS_ACCELERATION) {
                // The distrust counter has already been updated, so a near-zero sample still
                // counts as a deviation from gravity.
                return;
            }

            // Filter the tilt angle heavily while the device is accelerating.
            float alpha = 1;
            // An alpha of 1 makes the tilt follow each sample unfiltered unless acceleration is
            // distrusted.
            if (mAccelerationDistrust > 0) {
                alpha = ACCELERATING_LOWPASS_ALPHA;
            }

            // asin(z / magnitude) is 0 when the device is held upright and ±90 when it lies flat.
            float tiltAngle = tiltAngle(z, magnitude);
            mTiltAngle = lowpassFilter(tiltAngle, mTiltAngle, alpha);

            float absoluteTilt = Math.abs(mTiltAngle);

            // Determine whether the device appears to be flat or nearly flat.
            checkFullyTilted(absoluteTilt);

            // Consider changing rotation only while the tilt angle is trusted.
            if (mTiltDistrust <= 0) {
                // Calculate the orientation angle as a float in degrees.
                float orientationAngle = computeNewOrientation(x, y);
                // The rotation is decided from the filtered mOrientationAngle, not from the raw
                // sample.
                filterOrientation(absoluteTilt, orientationAngle);

                // Calculate new rotation
                calculateNewRotation(mOrientationAngle, absoluteTilt);
            }
        }

        private void handleAccelerationDistrust(float deviation) {
            // Use the deviation from gravity to determine if we view
            // the accelerometer data as reliable or not.
            if (deviation > MAX_DEVIATION_FROM_GRAVITY) {
                // Kept within 0..5. Each sample off gravity by more than 1.5 m/s² adds one, and
                // each other sample removes one.
                if (mAccelerationDistrust < 5) {
                    mAccelerationDistrust++;
                }
            } else {
                if (mAccelerationDistrust > 0) {
                    mAccelerationDistrust--;
                }
            }
        }

        // When the device is nearly flat, pin the orientation angle to the
        // current rotation and distrust the tilt for a few samples.
        private void checkFullyTilted(float absoluteTilt) {
            if (absoluteTilt > MAX_TILT) {
                if (mRotation == ROTATION_0) {
                    mOrientationAngle = 0;
                } else if (mRotation == ROTATION_90) {
                    mOrientationAngle = 90;
                } else {
                    // ROTATION_270 and ROTATION_180 both pin the angle to 270 here.
                    mOrientationAngle = 270;
                }
                // Raises the count to 3 without lowering a larger one. Rotation is considered
                // again on the third sample below MAX_TILT, because the decrement happens before
                // the check in onSensorChanged.
                if (mTiltDistrust < 3) {
                    mTiltDistrust = 3;
                }
            } else {
                if (mTiltDistrust > 0) {
                    mTiltDistrust--;
                }
            }
        }

        private float mOrientationAngle = 0;

        private float computeNewOrientation(float x, float y) {
            // Equals atan2(x, y) in degrees. Upright (x 0, y 9.8) gives 0, and x 9.8 with y 0
            // gives 90.
            float orientationAngle = (float) -Math.atan2(-x, y) * RADIANS_TO_DEGREES;
            if (orientationAngle < 0) {
                // atan2 returns [-180, 180]; normalize to [0, 360]
                orientationAngle += 360;
            }
            return orientationAngle;
        }

        /**
         * Filter orientation for a state-robust handling.
         */
        private void filterOrientation(float absoluteTilt, float orientationAngle) {
            float alpha;
            // Low-pass filter the orientation angle before considering a rotation.
            if (mAccelerationDistrust > 1) {
                alpha = ACCELERATING_LOWPASS_ALPHA;
            } else if (absoluteTilt > PARTIAL_TILT || mAccelerationDistrust == 1) {
                alpha = TILTED_LOWPASS_ALPHA;
            } else {
                alpha = DEFAULT_LOWPASS_ALPHA;
            }
            // Shift the new angle by 360 so it lies within 180 degrees of the
            // current angle before filtering.
            float absDiff = orientationAngle - mOrientationAngle;
            // For example, with a current angle of 350 and a new one of 10, the difference of -340
            // shifts the new angle to 370. The filter with alpha 0.667 then gives about 363.3, and
            // the wrap below returns 3.3.
            if (absDiff > 180) {
                orientationAngle -= 360;
            } else if (absDiff < -180) {
                orientationAngle += 360;
            }
            mOrientationAngle =
                    lowpassFilter(orientationAngle, mOrientationAngle, alpha);
            if (mOrientationAngle > 360) {
                mOrientationAngle -= 360;
            } else if (mOrientationAngle < 0) {
                mOrientationAngle += 360;
            }
        }

        private float lowpassFilter(float newValue, float oldValue, float alpha) {
            return oldValue * (1 - alpha) + newValue * alpha;
        }

        private float tiltAngle(float z, float magnitude) {
            return (float) Math.asin(z / magnitude) * RADIANS_TO_DEGREES;
        }

        private float vectorMagnitude(float x, float y, float z) {
            return (float) Math.sqrt(x * x + y * y + z * z);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Static, so all instances share the last reported rotation. It starts as ORIENTATION_UNKNOWN,
     * which never equals a computed rotation, so the first one is always reported.
     */
    private static int mTmpOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    public interface OnOrientationChangeListener {
        /**
         * Called with the new surface rotation.
         */
        void onOrientationChanged(int orientation);
    }

    public WindowOrientationService(Context context) {
        this(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private WindowOrientationService(Context context, int rate) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mRate = rate;
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorEventListener = new SensorEventListenerImpl(this);
        // Registers immediately, so mRotation can change before any listener is set.
        enable();
    }

    /**
     * Sets the listener and immediately reports the current rotation to it.
     *
     * @param orientationListener
     */
    public void setOnOrientationChangeListener(OnOrientationChangeListener orientationListener) {
        // Reports synchronously on the caller's thread and records the value, so the delayed
        // notification does not repeat it. Passing null only clears the listener.
        mOrientationListener = orientationListener;
        int surfaceRotation = mSensorEventListener.mRotation;
        if (mOrientationListener != null) {
            int orientation = SensorEventListenerImpl.INTERNAL_TO_SURFACE_ROTATION[surfaceRotation];
            mOrientationListener.onOrientationChanged(orientation);
            mTmpOrientation = orientation;
        }
    }


    /**
     * Enables the listener so it will monitor the sensor and notify the
     * {@link OnOrientationChangeListener} when the device orientation changes.
     */
    public void enable() {
        // Without an accelerometer, enable and disable only log, and canDetectOrientation returns
        // false.
        if (mSensor == null) {
            Log.i(TAG, "Cannot detect sensors. Not enabled");
        } else {
            // Repeated calls register the listener only once.
            if (mEnabled == false) {
                mSensorManager.registerListener(mSensorEventListener, mSensor, mRate);
                mEnabled = true;
            }
        }
    }

    /**
     * Disables the listener.
     */
    public void disable() {
        if (mSensor == null) {
            Log.i(TAG, "Cannot detect sensors. Invalid disable");
        } else {
            if (mEnabled == true) {
                mSensorManager.unregisterListener(mSensorEventListener);
                mEnabled = false;
            }
        }
    }

    private int getCurrentRotation(int def) {
        return mEnabled ? mSensorEventListener.getCurrentRotation(def) : def;
    }

    public boolean canDetectOrientation() {
        return mSensor != null;
    }
}
