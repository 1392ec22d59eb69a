/*
 * A drawable toggle button: each press flips between a regular and a pressed bitmap and then calls
 * the registered listener. Hit testing reuses the bounding rectangle of the parent class.
 */
package com.syterex.seawolf;

import android.graphics.Bitmap;

public class PlButton extends PlObject {

	private Bitmap _bregular = null;
	private Bitmap _bpressed = null;
	/**
	 * True after an odd number of presses; press() flips it and chooses the bitmap from it.
	 */
	boolean _pressed = false;
	
	OnClickListener _clickListener = null;
		
	public PlButton(Bitmap regular, Bitmap pressed, int x, int y) {
		super(regular, x, y, false);
		_bregular = regular;
		_bpressed = pressed;
	}
	
	public boolean checkPressed(int x, int y) {
		return super.touched(x, y);
	}
	
	/**
	 * Called for every press, so the listener fires in both states. With no pressed bitmap, the
	 * regular one stays on screen.
	 */
	public void press() {
		_pressed = !_pressed;
		if (_pressed) {
			if (_bpressed != null) {
				setBitmap(_bpressed);
			}
		} else {
			setBitmap(_bregular);
		}
		if (_clickListener != null) {
			_clickListener.onClick();
		}
	}
	
	public interface OnClickListener {
		public void onClick();
	}
	
	public void setOnClickListener(OnClickListener listener) {
		_clickListener = listener;
	}
	
	/**
	 * Measured from the bitmap now showing, so the size follows the press state.
	 */
	public int width() {
		return _bitmap.getWidth();
	}
	
	public int height() {
		return _bitmap.getHeight();
	}
}
