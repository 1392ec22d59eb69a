/*
 * The on-screen ship: a draggable sprite tied to the ShipBase that holds its grid data. It
 * remembers where the finger grabbed it, so dragging moves it without a jump. Rotating swaps the
 * horizontal and vertical bitmaps.
 */
package com.syterex.seawolf;

import android.graphics.Bitmap;

public class Ship extends PlObject {

	private Bitmap _vertical = null;
	private Bitmap _horizontal = null;
	
	/**
	 * Can be replaced as a whole, for example by one that was generated at random.
	 */
	public ShipBase _ship = new ShipBase();
	
	public int _offsetX = 0;
	public int _offsetY = 0;
	
	public Ship(Bitmap horizontal, Bitmap vertical, int x, int y, int length, boolean moveable) {
		super(horizontal, x, y, moveable);
		_ship._length = length;
		_horizontal = horizontal;
		_vertical = vertical;
	}
	
	/**
	 * Example: a ship at (50, 100) touched at (70, 110) stores the offset (20, 10). A later
	 * moveTo(90, 130) then puts the ship at (70, 120).
	 */
	public void catchShip(int x, int y) {
		_offsetX = x - _x;
		_offsetY = y - _y;
	}
	
	public void moveTo(int x, int y) {
		super.moveTo(x - _offsetX, y - _offsetY);
	}
	
	public void setCell(int cell) {
		_ship._cell = cell;
	}
	
	public int getCell() {
		return _ship._cell;
	}
	
	/**
	 * Skips the grab offset, for snapping straight to a cell's pixel position.
	 */
	public void place(int x, int y) {
		super.moveTo(x, y);
	}
	
	/**
	 * The top-left corner stays where it is; only the size of the bounding rectangle changes with
	 * the new bitmap.
	 */
	public void rotate() {
		_ship._isRotated = !_ship._isRotated;
		if (_ship._isRotated) {
			setBitmap(_vertical);
		} else {
			setBitmap(_horizontal);
		}
	}
	
	public boolean hitted(int cell) {
		return _ship.hitted(cell);
	}
	
	public boolean killed() {
		return _ship.killed();
	}
}
