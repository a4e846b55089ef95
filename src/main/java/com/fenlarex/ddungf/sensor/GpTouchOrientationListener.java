/*
 * Callback contract for orientation angles and for which device edge faces up.
 */
package com.fenlarex.ddungf.sensor;

public interface GpTouchOrientationListener {
	public void onOrientationChanged(float azimuth, float pitch, float roll);
	public void onTopUp();
	public void onBottomUp();
	public void onLeftUp();
	public void onRightUp();
}
