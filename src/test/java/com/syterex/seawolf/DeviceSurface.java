package com.syterex.seawolf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Plays the device's part for the game's SurfaceView: a surface frame of the view's size, a
 * canvas for each frame, paced like a display, the surface callbacks a device fires, and touches.
 */
@Implements(SurfaceView.class)
public class DeviceSurface extends ShadowSurfaceView {

	/** How long a display holds each frame; 0 draws as fast as the render thread can. */
	static volatile long frameMillis = 16;

	/** The screen whose surface is up, and its holder. */
	static BaseActivity screen;
	static Holder holder;

	final Holder own = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return own;
	}

	static class Holder extends FakeSurfaceHolder {
		final Rect frame = new Rect();
		final Bitmap pixels = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		volatile int frames = 0;

		@Override
		public Rect getSurfaceFrame() {
			return frame;
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			if (frameMillis > 0)
				try {
					Thread.sleep(frameMillis);
				} catch (InterruptedException e) {
				}
			// Each frame starts blank, as a posted surface does.
			Shadows.shadowOf(pixels).setDescription("");
			return new Canvas(pixels);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames++;
		}

		/** Sizes the surface, as a device does after creating it and after a rotation. */
		void changed(int width, int height) {
			frame.set(0, 0, width, height);
			for (SurfaceHolder.Callback callback : new ArrayList<>(getCallbacks()))
				callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
		}
	}

	/** Starts the activity and creates and sizes its surface, which starts its render thread. */
	static <T extends BaseActivity> ActivityController<T> open(Class<T> cls, android.content.Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		screen = controller.get();
		holder = ((DeviceSurface) Shadow.extract(screen._gamePanel)).own;
		holder.frame.set(0, 0, screen._gamePanel.getWidth(), screen._gamePanel.getHeight());
		surface(true);
		return controller;
	}

	/** Creates and sizes, or destroys, the open screen's surface, as coming back to the app or leaving it does. */
	static void surface(boolean up) {
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
			if (up)
				callback.surfaceCreated(holder);
			else
				callback.surfaceDestroyed(holder);
		if (up)
			holder.changed(holder.frame.width(), holder.frame.height());
	}

	/** Destroys the open screen's surface, which ends its render thread. */
	static void close() {
		if (screen != null)
			surface(false);
		screen = null;
		frameMillis = 16;
	}

	static void touch(Activity a, int x, int y, int... actions) {
		for (int action : actions) {
			long now = SystemClock.uptimeMillis();
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			a.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
