/*
 * Acts as the ship palette on the placement screen, showing the next ship length still available.
 * A touch-down inside its bounds creates a ship of that length at the palette's position and
 * decrements that length's count. When the count runs out it moves on to the next length. The
 * following move event inside the bounds passes the new ship to the parent activity.
 */
package com.syterex.seawolf;

import android.graphics.Bitmap;
import android.view.MotionEvent;

public class ShipSelectController extends PlObject{
	private ShipPlacementActivity _parent = null;
	private Bitmap _current = null;
	private int _currentShipLength = 4;
	/**
	 * Indexed by ship length 1..4; index 0 is unused.
	 */
	int[] _shipCounts = new int[5];
	private Ship _selected = null;
	private boolean _vertical = true; // updated at creation time
	ShipFactory _factory = null;
	
	public ShipSelectController(ShipPlacementActivity context, int x, int y, boolean vertical, float density) {
		_factory = new ShipFactory( context );
		_vertical = vertical;
		_parent = context;
		setCurShipLength( 4 ); 
		_shipCounts[1] = 4;
		_shipCounts[2] = 3;
		_shipCounts[3] = 2;
		_shipCounts[4] = 1;
		moveTo( x , y );
	}

	public void processEvent(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		if( _boundingRect.contains(x, y) ) {
			if( event.getAction() == MotionEvent.ACTION_DOWN ) {
				// Holds at most one new ship until a move event passes it on.
				if( _selected == null) { 
					Ship nuShip = _factory.createShip( _currentShipLength, _x, _y, true );
					if( !_vertical ) {
						nuShip.rotate();
					}
					nuShip.catchShip( x, y );
					_shipCounts[_currentShipLength]--;
					if( _shipCounts[_currentShipLength] == 0 ) {
						// For example, taking the last length-4 ship leaves _shipCounts[4] at 0,
						// so the palette switches to length 3.
						setCurShipLength( getNextLength() );
					}
					_selected = nuShip;
				}
			} else if( (event.getAction() == MotionEvent.ACTION_MOVE) ) {
				if( _selected != null ) {
					_parent.addShip(_selected);
					_selected = null;
				}
			}
		}
	}
	public void setCurShipLength( int length ) {
		// A length of 0 means no ships remain, so the palette hides and keeps its last length.
		if( length == 0 ) {
			hide();
		} else {
			_currentShipLength = length;
			if( _vertical ) {
				_current = _factory.bitmapForLength( length );
				setBitmap( _current );
			} else {
				_current = _factory.rotatedForLength ( length );
				setBitmap( _current );
			}
		}
	}
	public void nextShip(){
		setCurShipLength( getNextLength() );
	}
	// cycles downward through lengths 4..1, returns 0 when no ships are left
	public int getNextLength() {
		int breaker = 0;
		int length = _currentShipLength;
		while( true ) {
			if( --length == 0 ) {
				length = 4;
			}
			// Length 0 is returned only after six passes find no count left.
			if( breaker++ == 5 ) {
				length = 0;
				break;
			}
			if( _shipCounts[length] != 0 ) {
				break;
			}
		}
		return length;
	}
	public void setVertical( boolean vertical ) {
		_vertical = vertical;
		// Reloads the bitmap for the same length in the new orientation.
		setCurShipLength( _currentShipLength);
	}
}
