/*
 * Feeds sensor events through Robolectric's SensorManager shadow and checks, with the Natives
 * queries, which tilt and acceleration directions the app reports. Setup registers orientation and
 * accelerometer sensors before launch, so they exist when the app starts, then picks orientation
 * type 0 and enables the sensor. Tests may change the type or the enable flag, or add a gyroscope.
 * Each event goes through send, which addresses it to the default sensor of its type.
 */
package com.fenlarex.ddungf.sensor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.fenlarex.ddungf.AppTest;
import com.fenlarex.ddungf.Natives;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

public class TiltTest extends AppTest {
    private SensorManager manager;
    private ShadowSensorManager sensors;

    @Before
    public void launchWithSensors() {
        manager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        sensors = shadowOf(manager);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        launch();
        Natives.GpTouchSensorOrientationType(0);
        Natives.GpTouchSensorEnable(true);
    }

    private void send(int type, float... values) {
        // The sensor comes from getDefaultSensor, so it is the one added in setup for that type.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(type)).setValues(values)
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(System.nanoTime()).build());
    }

    @Test
    public void tiltReachesTheEngine() {
        // With type 0 the angles count as they come: a pitch of -20 reads as top and not as left.
        send(Sensor.TYPE_ORIENTATION, 0, -20, 0);
        assertTrue(Natives.IsGpTouchSensorTopOrientation());
        assertFalse(Natives.IsGpTouchSensorLeftOrientation());

        // A pitch of -45 with a roll of 10 reads as left, and top is no longer reported.
        send(Sensor.TYPE_ORIENTATION, 0, -45, 10);
        assertTrue(Natives.IsGpTouchSensorLeftOrientation());
        assertFalse(Natives.IsGpTouchSensorTopOrientation());

        // An x of -5 with gravity on z reads as right acceleration.
        send(Sensor.TYPE_ACCELEROMETER, -5, 0, 9.8f);
        assertTrue(Natives.IsGpTouchSensorRightAcceleration());
    }

    @Test
    public void relativeModeTakesTheFirstEventAsBaseline() {
        // Enable is called again after the type is changed to 1.
        Natives.GpTouchSensorOrientationType(1);
        Natives.GpTouchSensorEnable(true);
        send(Sensor.TYPE_ORIENTATION, 0, -20, 0);
        // The first event is taken as the baseline, so it reports no tilt. The next one, at -10,
        // is 10 degrees from that baseline of -20 and reads as top.
        assertFalse(Natives.IsGpTouchSensorTopOrientation());
        send(Sensor.TYPE_ORIENTATION, 0, -10, 0);
        assertTrue(Natives.IsGpTouchSensorTopOrientation());
    }

    @Test
    public void gyroscopeReachesItsListener() {
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        // Initializes again after the gyroscope was added, with only the fourth flag true.
        GpTouchSensorManager.InitializeGpTouchSensor(RuntimeEnvironment.getApplication(), false, false, false, true);
        float[] degreesPerSecond = new float[3];
        GpTouchSensorManager.StartGyroscopeListener((x, y, z) -> {
            degreesPerSecond[0] = x;
            degreesPerSecond[1] = y;
            degreesPerSecond[2] = z;
        });
        // The gyroscope sends radians per second and the listener gets degrees, so pi becomes 180
        // and -pi/2 becomes -90, within 0.01.
        send(Sensor.TYPE_GYROSCOPE, (float) Math.PI, 0, (float) -Math.PI / 2);
        assertArrayEquals(new float[] { 180, 0, -90 }, degreesPerSecond, 0.01f);
    }

    @Test
    public void disabledSensorChangesNothing() {
        send(Sensor.TYPE_ORIENTATION, 0, -60, 0);
        assertTrue(Natives.IsGpTouchSensorBottomOrientation());
        // Once disabled, events change nothing: bottom from the -60 pitch stays, and the right
        // acceleration that the same accelerometer event gives in tiltReachesTheEngine does not
        // appear.
        Natives.GpTouchSensorEnable(false);
        send(Sensor.TYPE_ORIENTATION, 0, -20, 0);
        send(Sensor.TYPE_ACCELEROMETER, -5, 0, 9.8f);
        assertTrue(Natives.IsGpTouchSensorBottomOrientation());
        assertFalse(Natives.IsGpTouchSensorRightAcceleration());
    }
}
