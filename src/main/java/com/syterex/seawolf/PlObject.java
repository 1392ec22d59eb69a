/*
 * A bitmap placed on screen at (_x, _y), with a bounding rectangle that is kept the same size as
 * the bitmap for hit testing. Every method that moves the object or swaps its bitmap rebuilds that
 * rectangle. The drawing origin shifts only where the bitmap is painted, so touch tests ignore it.
 * Hiding skips drawing but still leaves the object touchable.
 */
package com.syterex.seawolf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

public class PlObject {

	protected Bitmap _bitmap = null;
	/**
	 * Must be rebuilt after any change to position or bitmap. The one-argument and no-argument
	 * constructors leave it empty, so touched() reports false.
	 */
	public Rect _boundingRect = new Rect(0, 0, 0, 0);
	
	protected int _x = 0;
	protected int _y = 0;
	
	/**
	 * Added only at draw time, so the bounding rectangle and touched() never include this offset.
	 */
	protected int _originX = 0;
	protected int _originY = 0;
	
	private boolean _moveable = false;
	private boolean _hidden = false;
	
	public PlObject() {
		
	}
	
	public PlObject(Bitmap bitmap) {
		_bitmap = bitmap;
	}
	
	public PlObject(Bitmap bitmap, int x, int y) {
		_x = x;
		_y = y;
		setBitmap(bitmap);
	}
	
	public PlObject(Bitmap bitmap, int x, int y, boolean moveable) {
		_x = x;
		_y = y;
		setBitmap(bitmap);
		_moveable = moveable;
	}
	
	/**
	 * Needs a non-null bitmap, because it reads the bitmap's size. The rectangle keeps the current
	 * top-left corner and takes the new width and height.
	 */
	public void setBitmap(Bitmap bmp) {
		_bitmap = bmp;
		_boundingRect.set(_x, _y, _x + _bitmap.getWidth(), _y + _bitmap.getHeight());
	}
	
	public void draw(Canvas canvas) {
		if (_hidden == false)
			canvas.drawBitmap(_bitmap, _x + _originX, _y + _originY, null);
	}
	
	public boolean touched(Point coords) {
		return _boundingRect.contains(coords.x, coords.y);
	}
	
	public boolean touched(int x, int y) {
		return _boundingRect.contains(x, y);
	}
	
	public void moveTo(int x, int y) {
		_x = x;
		_y = y;
		_boundingRect.set(_x, _y, _x + _bitmap.getWidth(), _y + _bitmap.getHeight());
	}
	
	/**
	 * Example: a 40x20 bitmap centred at (100, 50) gets its top-left at (80, 40).
	 */
	public void centerAt(int x, int y) {
		_x = x - _bitmap.getWidth() / 2;
		_y = y - _bitmap.getHeight() / 2;
		_boundingRect.set(_x, _y, _x + _bitmap.getWidth(), _y + _bitmap.getHeight());
	}
	
	public boolean isMoveable() {
		return _moveable;
	}
	
	public void setMoveable(boolean val) {
		_moveable = val;
	}
	
	public void setOrigin(int x, int y) {
		_originX = x;
		_originY = y;
	}
	
	public void hide() {
		_hidden = true;
	}
	
	public void show() {
		_hidden = false;
	}
	
	public int left() { return _boundingRect.left; }
	public int right() { return _boundingRect.right; }
	public int top() { return _boundingRect.top; }
	public int bottom() { return _boundingRect.bottom; }
	
}
