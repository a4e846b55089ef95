/*
 * Callback contract for magnetic sensor angles: azimuth, pitch and roll.
 */
package com.fenlarex.ddungf.sensor;

public interface GpTouchMagneticListener {
	public void onMagneticChanged(float azimuth, float pitch, float roll);
}
