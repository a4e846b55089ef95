/*
 * Bridges GLSurfaceView's render callbacks and the touch events to the engine's native functions
 * in Natives, and builds the text label textures that the engine draws. mInitialized, mWidth and
 * mHeight decide whether a surface change means the first init, a resize or nothing, and whether a
 * new surface means a texture reload. Every GL call goes through mGL, the latest GL10 passed in,
 * so label methods must run on the GL thread after onSurfaceCreated. Each label is text drawn with
 * a Paint into a power-of-two bitmap and uploaded as a texture, stored by type in mLabels. The
 * constructor publishes itself in the static mRenderer.
 */
package com.fenlarex.ddungf.gptouch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.fenlarex.ddungf.Natives;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the engine its surface, frames and touches on the GL thread, and keeps the text labels
 * that the engine asks for through Natives.
 */
public class GpTouchRenderer implements GLSurfaceView.Renderer {

	/** The newest renderer; Natives reaches it for the engine's text labels. */
	public static GpTouchRenderer mRenderer;

	/**
	 * Refreshed by every callback, so label calls use the current context.
	 */
	private GL10 mGL;
	/**
	 * False until the first onSurfaceChanged has called nativeInit.
	 */
	private boolean mInitialized = false;
	/**
	 * Last surface size, kept so an unchanged size skips nativeResize.
	 */
	private int mWidth;
	private int mHeight;

	/** Labels by label type; a multi label holds up to nine, picked by label index. */
	private final HashMap<Integer, Label[]> mLabels = new HashMap<Integer, Label[]>();

	/**
	 * width and height are the text's size in pixels; u and v are the fraction of the larger
	 * power-of-two texture that the text fills.
	 */
	private static class Label {
		int textureId;
		int width;
		int height;
		float u;
		float v;
	}

	public GpTouchRenderer() {
		mRenderer = this;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mGL = gl;
		// a new GL context after the first one: the engine's textures are gone
		if (mInitialized) {
			Natives.nativeReloadTexture();
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mGL = gl;
		// The first size goes to nativeInit instead of nativeResize: 480x800 then 800x480 gives
		// nativeInit(480, 800) then nativeResize(800, 480), and 800x480 again gives no call.
		if (!mInitialized) {
			mInitialized = true;
			Natives.nativeInit(width, height);
		} else if (width != mWidth || height != mHeight) {
			Natives.nativeResize(width, height);
		}
		// Stored after the comparison, so the next call compares against this size.
		mWidth = width;
		mHeight = height;
	}

	public void onDrawFrame(GL10 gl) {
		mGL = gl;
		Natives.nativeRender();
	}

	public void handleActionDown(int id, float x, float y) {
		Natives.nativeTouchesBegin(id, x, y);
	}

	public void handleActionUp(int id, float x, float y) {
		Natives.nativeTouchesEnd(id, x, y);
	}

	/**
	 * The arrays are parallel, with one native call per pointer in array order, and ids sets the
	 * count.
	 */
	public void handleActionMove(int[] ids, float[] xs, float[] ys) {
		for (int i = 0; i < ids.length; ++i) {
			Natives.nativeTouchesMove(ids[i], xs[i], ys[i]);
		}
	}

	public void handleActionCancel(int[] ids, float[] xs, float[] ys) {
		for (int i = 0; i < ids.length; ++i) {
			Natives.nativeTouchesCancel(ids[i], xs[i], ys[i]);
		}
	}

	public void initLabelText(String text, int fontSize, int r, int g, int b, int labelType) {
		// Frees the textures of any label of this type before making the new one.
		deleteLabelText(labelType);
		mLabels.put(labelType, new Label[] { makeLabel(text, fontSize, r, g, b) });
	}

	public void initLabelMultiText(String text1, String text2, String text3, String text4, String text5,
			String text6, String text7, String text8, String text9, int textCount,
			int fontSize, int r, int g, int b, int labelType) {
		String[] texts = { text1, text2, text3, text4, text5, text6, text7, text8, text9 };
		// At most nine labels: textCount 3 uses text1 to text3, and textCount 12 uses all nine.
		Label[] labels = new Label[Math.min(textCount, texts.length)];
		for (int i = 0; i < labels.length; ++i) {
			labels[i] = makeLabel(texts[i], fontSize, r, g, b);
		}
		// New labels are made first, then the old ones of this type are freed and replaced.
		deleteLabelText(labelType);
		mLabels.put(labelType, labels);
	}

	/** Draws a label with its top left corner at x, y in the engine's coordinates. */
	public void drawLabelText(int x, int y, int labelIndex, int labelType) {
		Label label = findLabel(labelIndex, labelType);
		if (label == null) return;

		// Corners in triangle strip order, top left, top right, bottom left, bottom right: a 37x24
		// label at (10, 10) spans x 10 to 47 and y 10 to 34.
		float[] vertices = { x, y, x + label.width, y, x, y + label.height, x + label.width, y + label.height };
		// Texture coordinates stop at u and v, so the padding of the power-of-two texture is not
		// drawn.
		float[] coords = { 0, 0, label.u, 0, 0, label.v, label.u, label.v };

		mGL.glEnable(GL10.GL_TEXTURE_2D);
		mGL.glEnable(GL10.GL_BLEND);
		// Suits premultiplied alpha, the form in which Android bitmaps hold their pixels.
		mGL.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mGL.glBindTexture(GL10.GL_TEXTURE_2D, label.textureId);
		mGL.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		mGL.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		mGL.glVertexPointer(2, GL10.GL_FLOAT, 0, floatBuffer(vertices));
		mGL.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floatBuffer(coords));
		mGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	public void deleteLabelText(int labelType) {
		// An unknown type removes nothing and deletes nothing.
		Label[] labels = mLabels.remove(labelType);
		if (labels == null) return;
		for (Label label : labels) {
			mGL.glDeleteTextures(1, new int[] { label.textureId }, 0);
		}
	}

	public int getLabelTextWidth(int labelID, int labelType) {
		Label label = findLabel(labelID, labelType);
		return label == null ? 0 : label.width;
	}

	private Label findLabel(int labelIndex, int labelType) {
		Label[] labels = mLabels.get(labelType);
		// An unknown type or an out-of-range index gives null, which callers treat as no label:
		// drawing is skipped and the width is 0.
		if (labels == null || labelIndex < 0 || labelIndex >= labels.length) return null;
		return labels[labelIndex];
	}

	/** Draws the text into a bitmap and makes it a GL texture. */
	private Label makeLabel(String text, int fontSize, int r, int g, int b) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(fontSize);
		paint.setARGB(255, r, g, b);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();

		Label label = new Label();
		// Width is the measured advance rounded up; height runs from metrics.top, which is
		// negative, to metrics.bottom, so top -19 and bottom 5 give 24.
		label.width = (int) Math.ceil(paint.measureText(text));
		label.height = metrics.bottom - metrics.top;
		int textureWidth = powerOfTwo(label.width);
		int textureHeight = powerOfTwo(label.height);
		// For example, a width of 37 in a 64-wide texture gives u = 0.578.
		label.u = (float) label.width / textureWidth;
		label.v = (float) label.height / textureHeight;

		Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
		// The baseline sits at -metrics.top, so the tallest glyph's top lands on row 0.
		new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);

		int[] textures = new int[1];
		// The texture belongs to the current GL context.
		mGL.glGenTextures(1, textures, 0);
		label.textureId = textures[0];
		mGL.glBindTexture(GL10.GL_TEXTURE_2D, label.textureId);
		mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// The texture holds its own copy of the pixels after the upload, so the bitmap can be
		// freed here.
		bitmap.recycle();
		return label;
	}

	/**
	 * Smallest power of two at or above size: 37 gives 64, 24 gives 32, 64 stays 64, and 0 gives
	 * 1.
	 */
	private static int powerOfTwo(int size) {
		int pot = 1;
		while (pot < size) pot <<= 1;
		return pot;
	}

	private static FloatBuffer floatBuffer(float[] values) {
		// GL pointer calls need a direct buffer in native byte order, at 4 bytes per float; the
		// position goes back to 0 so that GL reads from the start.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
