/*
 * Plain holder pairing a start and an end value as public longs.
 */
package com.norrifen.mobile;

public class LogTime {
	public long start;
	public long end;
}
