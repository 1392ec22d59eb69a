/*
 * Plays a frame animation: frames are stored under sequential indices, and each update moves to
 * the next one once more than _FPS time units have passed since the last change, looping back to
 * the first.
 */
package com.syterex.seawolf;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class PlAnimatedObject extends PlObject {
	public int _currentFrame=0;
	public int _totalFrames = 0;
	public Map<Integer, Bitmap> _frames = new HashMap<Integer, Bitmap>();
	public int _FPS = 100;
	private long _frameTimer = 0;
	
	public void addFrame(Bitmap bitmap)
	{
		// The first frame added is shown right away, before any update.
		if (_totalFrames==0) {
			setBitmap(bitmap);
		}
		_frames.put(_totalFrames, bitmap);
		_totalFrames++;
	}
	public void update(long currentTime)
	{
		if (currentTime > _frameTimer + _FPS) {
			_frameTimer = currentTime;
			_currentFrame++;
			// Past the last frame, e.g. 3 of 3, it wraps to frame 0.
			if (_currentFrame >= _totalFrames) {
				_currentFrame = 0;
			}
		}
		setBitmap(_frames.get(_currentFrame));
	}
}
