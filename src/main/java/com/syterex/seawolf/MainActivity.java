/*
 * Launcher screen on BaseActivity: onCreate loads the background and the play button, touch
 * presses the button on a down event that lands inside it, draw paints it each frame, and
 * surfaceChanged centres it once the surface size is known. Pressing it starts ship placement and
 * finishes this screen.
 */
package com.syterex.seawolf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Launcher screen: the background and one button that opens ship placement.
 */
public class MainActivity extends BaseActivity {

	PlButton _playButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackgroundImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.game_background));

		_playButton = new PlButton(BitmapFactory.decodeResource(this.getResources(), R.drawable.play),
									null, 0, 0);
		_playButton.setOnClickListener(new PlButton.OnClickListener() {

			@Override
			public void onClick() {
				Intent i = new Intent(MainActivity.this, ShipPlacementActivity.class);
				startActivity(i);
				finish();
			}
		});
	}

	@Override
	public void touch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only ACTION_DOWN is handled, so a press acts at once; ScreensTest sends a lone down
			// event and expects placement to start.
			if (_playButton.checkPressed((int)event.getX(), (int)event.getY())) {
				playClick();
				_playButton.press();
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		_playButton.draw(canvas);
	}

	/**
	 * Centres the button on the surface.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
		Rect r = holder.getSurfaceFrame();
		// Until the first surfaceChanged the button keeps the 0, 0 origin it was built with.
		_playButton.centerAt(r.centerX(), r.centerY());
	}
}
