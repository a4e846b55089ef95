/*
 * Turns Android touch events into calls on a GpTouchRenderer, which the surface also uses to draw.
 * Each event's pointer ids and coordinates are copied into new arrays on the UI thread. The calls
 * are then posted with queueEvent, so the renderer handles them on the rendering thread, where the
 * MotionEvent itself may already have been reused.
 */
package com.fenlarex.ddungf.gptouch;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class GpTouchGLSurfaceView extends GLSurfaceView {
	
	public GpTouchGLSurfaceView (Context context)
	{
		super(context);
		
		// mRenderer is already built here, because field initializers run after super() and before
		// the rest of the constructor body.
		this.setRenderer (mRenderer);
	}
	
	GpTouchRenderer  mRenderer = new GpTouchRenderer();

	
	public boolean onTouchEvent( final MotionEvent event )
	{
		// Each event gets its own arrays, so a queued Runnable never sees values overwritten by a
		// later event.
		final int count = event.getPointerCount();
		final int[] pointIds = new int[count];
		final float[] xArray = new float[count];
		final float[] yArray = new float[count];
		if (count > 0)
		{
			for (int i = 0; i < count; ++i)
			{
				pointIds[i] = event.getPointerId(i);
				xArray[i] = event.getX(i);
				yArray[i] = event.getY(i);
			}
		}
		else return false;
		
		final int iAction = event.getAction();
		// ACTION_MASK drops the pointer-index bits, so every pointer-down and pointer-up lands in
		// its own case whichever finger changed.
		final int action = iAction & MotionEvent.ACTION_MASK;
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
			{
				// ACTION_DOWN carries only the first finger, so index 0 is the one that went down.
				final int idDown = pointIds[0] ;
				final float xDown = xArray[0];
				final float yDown = yArray[0];
				queueEvent(new Runnable() { public void run() {mRenderer. handleActionDown (idDown, xDown, yDown ); }});
				break;
			}
			case MotionEvent.ACTION_MOVE :
			{
				// A move reports every active pointer at once, so the whole arrays are handed
				// over.
				queueEvent(new Runnable() { public void run() {mRenderer. handleActionMove (pointIds, xArray, yArray ); }});
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				final int idUp = pointIds[0] ;
				final float xUp = xArray[0];
				final float yUp = yArray[0];
				queueEvent(new Runnable() { public void run() {mRenderer. handleActionUp (idUp, xUp, yUp ); }});
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// The shifted value is a pointer index; the renderer receives the pointer's id, as
				// ACTION_DOWN passes it.
				final int indexPointerDown = iAction >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int idPointerDown = pointIds[indexPointerDown];
				final float xPointerDown = xArray[indexPointerDown];
				final float yPointerDown = yArray[indexPointerDown];
				queueEvent(new Runnable() { public void run() {mRenderer. handleActionDown (idPointerDown, xPointerDown, yPointerDown ); }});
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			{
				final int indexPointerUp = iAction >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int idPointerUp = pointIds[indexPointerUp];
				final float xPointerUp = xArray[indexPointerUp];
				final float yPointerUp = yArray[indexPointerUp];
				queueEvent(new Runnable() { public void run() {mRenderer. handleActionUp (idPointerUp, xPointerUp, yPointerUp ); }});
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			{
				queueEvent(new Runnable() { public void run() {mRenderer. handleActionCancel (pointIds, xArray, yArray ); }});
				break;
			}
		}
		// Actions not listed above are also consumed, without reaching the renderer.
		return true;
	}
}
