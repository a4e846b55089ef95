/*
 * Callback contract for rotation rates around three axes.
 */
package com.fenlarex.ddungf.sensor;

public interface GpTouchGyroscopeListener {
	public void onGyroscopeChanged(float degPerSecAroundX, float degPerSecAroundY, float degPerSecAroundZ);
}
