/*
 * Loads the ship bitmaps once for each factory and builds Ship objects whose images match a length
 * from 1 to 4. Length-1 ships use the same bitmap for both orientations.
 */
package com.syterex.seawolf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ShipFactory {

	public Bitmap _carrierBitmap = null;
	public Bitmap _carrierRotatedBitmap = null;
	public Bitmap _cruiserBitmap = null;
	public Bitmap _cruiserRotatedBitmap = null;
	public Bitmap _destroyerBitmap = null;
	public Bitmap _destroyerRotatedBitmap = null;
	public Bitmap _boatBitmap = null;

	/**
	 * Cached from the length-4 bitmap while the factory is being constructed.
	 */
	private int _carrierWidth;
	
	public ShipFactory(Context context) {
		_carrierBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ship4);
		_carrierRotatedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ship4_rotated);
		
		_cruiserBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ship3);
		_cruiserRotatedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ship3_rotated);
		
		_destroyerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ship2);
		_destroyerRotatedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ship2_rotated);
		
		_boatBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ship1);
    	// Requires the length-4 resource to decode to a non-null bitmap; otherwise the constructor
    	// fails here.
    	_carrierWidth = _carrierBitmap.getWidth();
	}

	public Ship createShip(int length, int x, int y, boolean moveable) {
		return new Ship(bitmapForLength(length), rotatedForLength(length), x, y, length, moveable);
	}
	
	/**
	 * Puts the ship at (0, 0) and makes it not moveable; the caller is expected to position it.
	 */
	public Ship createShip(int length) {
		return new Ship(bitmapForLength(length), rotatedForLength(length), 0, 0, length, false);
	}

	/**
	 * Lengths other than 4, 3, 2 and 1 return null.
	 */
	public Bitmap bitmapForLength(int length) {
    	Bitmap ret = null;
    	if (length == 4) {
    		ret = _carrierBitmap;
    	} else if (length == 3) {
    		ret = _cruiserBitmap;
    	} else if (length == 2) {
    		ret = _destroyerBitmap;
    	} else if (length == 1) {
    		ret = _boatBitmap;
    	}
    	return ret;
	}

	/**
	 * Returns the same bitmap as bitmapForLength when the length is 1, and null for lengths
	 * outside 1 to 4.
	 */
	public Bitmap rotatedForLength(int length) {
    	Bitmap ret = null;
    	if (length == 4) {
    		ret = _carrierRotatedBitmap;
    	} else if (length == 3) {
    		ret = _cruiserRotatedBitmap;
    	} else if (length == 2) {
    		ret = _destroyerRotatedBitmap;
    	} else if (length == 1) {
    		ret = _boatBitmap;
    	}
    	return ret;
	}

	public int getCarrierWidth() {
		return _carrierWidth;
	}
}
