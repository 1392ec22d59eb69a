package com.syterex.seawolf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Plays the device's part for the game's SurfaceView: a surface frame of the view's size, a
 * canvas for each frame, paced like a display, and the surface callbacks a device fires.
 */
@Implements(SurfaceView.class)
public class DeviceSurface extends ShadowSurfaceView {

	/** How long a display holds each frame; 0 draws as fast as the render thread can. */
	static volatile long frameMillis = 16;

	final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	static class Holder extends FakeSurfaceHolder {
		final Rect frame = new Rect();
		final Bitmap screen = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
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
			Shadows.shadowOf(screen).setDescription("");
			return new Canvas(screen);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames++;
		}

		void fire(boolean create) {
			for (SurfaceHolder.Callback callback : new ArrayList<>(getCallbacks())) {
				if (create) {
					callback.surfaceCreated(this);
					callback.surfaceChanged(this, PixelFormat.RGBA_8888, frame.width(), frame.height());
				} else {
					callback.surfaceDestroyed(this);
				}
			}
		}
	}

	/** Creates and sizes the activity's surface, which starts its render thread. */
	static Holder create(BaseActivity activity) {
		Holder holder = ((DeviceSurface) Shadow.extract(activity._gamePanel)).holder;
		holder.frame.set(0, 0, activity._gamePanel.getWidth(), activity._gamePanel.getHeight());
		holder.fire(true);
		return holder;
	}

	/** Destroys the surface, which ends the render thread. */
	static void destroy(BaseActivity activity) {
		((DeviceSurface) Shadow.extract(activity._gamePanel)).holder.fire(false);
	}
}
