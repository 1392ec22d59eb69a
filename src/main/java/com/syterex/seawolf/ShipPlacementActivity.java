/*
 * The screen where the player lays out ships on a 10x10 grid before a game. Touches go to the ship
 * selector unless rotation mode is on. A press then grabs or rotates a moveable ship, or presses a
 * button; moving drags the grabbed ship; lifting snaps it to a cell or sets its cell to -1. Ships
 * live in the shared PlayerField list, which draw() walks under a lock on that list. The layout
 * depends on _vertical, with one grid origin for each orientation, and the ready button leads to
 * GameActivity only when PlayerField.allShipsPlaced() holds.
 */
package com.syterex.seawolf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.List;

public class ShipPlacementActivity extends BaseActivity {

    /**
     * Cells are numbered x + y * _nCells, so cell 23 is column 3, row 2.
     */
    final int _nCells = 10;
    /**
     * Only a default value; onCreate derives it from the field bitmap, so a 300 px wide field
     * gives 30.
     */
    int _cellSize = 30;
    int _fieldSize = _cellSize * _nCells;
	/**
	 * Each orientation has its own grid origin. surfaceChanged overwrites both.
	 */
	int _gridStartVerticalX = 10;
    int _gridStartVerticalY = 100;
    int _gridStartHorizontalX = 80;
    int _gridStartHorizontalY = 0;
	private int _controls_start_x;
	private int _controls_start_y;
	
	boolean _vertical = true;
    
	private ShipSelectController _selectController = null;
	Ship _selected = null;
	PlButton _rotationModeButton = null;
	PlButton _okButton = null;
	PlButton _randomButton = null;
	PlButton _nextShipButton = null;
	
	/**
	 * Toggled by the rotation button. While it is on, a tap rotates a ship instead of grabbing it,
	 * and the selector gets no events.
	 */
	boolean _rotationMode = false;
	
	private Bitmap _fieldBitmap = null;
	/**
	 * Scales the dp-style offsets used in the layout; at density 2, an offset of 8 becomes 16 px.
	 */
	private float _density = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackgroundImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.game_background));
		    
	    _fieldBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.waterfield);
	    _cellSize = _fieldBitmap.getWidth() / _nCells;
	    _fieldSize = _cellSize * _nCells;
	    
	    _density= getResources().getDisplayMetrics().density;
	    _vertical = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	    
	    
	    // A new placement session starts from an empty field.
	    PlayerField.instance().clear();
	    _selectController = new ShipSelectController(this, 60, 15, _vertical, _density);
	    // Its two bitmaps show move mode and rotate mode, and each press also flips _rotationMode.
	    _rotationModeButton = new PlButton(BitmapFactory.decodeResource(this.getResources(), R.drawable.move_big),
	    									BitmapFactory.decodeResource(this.getResources(), R.drawable.rotate_big),
	    									0, 0);
	    
	    _rotationModeButton.setOnClickListener(new PlButton.OnClickListener() {
			
			@Override
			public void onClick() {
				_rotationMode = !_rotationMode;
			}
		});

	    _okButton = new PlButton(BitmapFactory.decodeResource(this.getResources(), R.drawable.ready_to_fight_big),
									null, 0, 0);
	    _okButton.setOnClickListener(new PlButton.OnClickListener() {
			
			@Override
			public void onClick() {
				// Without a complete, non-touching layout the screen stays and only a message is
				// printed.
				if (PlayerField.instance().allShipsPlaced()) {
					Intent i = new Intent(ShipPlacementActivity.this, GameActivity.class);
					startActivity(i);
					finish();
				} else {
					System.out.println("Place your ships properly");
				}
			}
		});
	    
	    if (_vertical) {
	    	_nextShipButton =	new PlButton(BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_right),
    									null, 0, 0);
	    } else {
	    	_nextShipButton =	new PlButton(BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_right_rotated),
					null, 0, 0);
	    }
	    _nextShipButton.setOnClickListener(new PlButton.OnClickListener() {
			
			@Override
			public void onClick() {
				_selectController.nextShip();
			}
		});

	    if (_vertical) {
		    _randomButton =	new PlButton(BitmapFactory.decodeResource(this.getResources(), R.drawable.random),
									null, 0, 0);
	    } else {
		    _randomButton =	new PlButton(BitmapFactory.decodeResource(this.getResources(), R.drawable.randomv),
									null, 0, 0);
	    }
	    _randomButton.setOnClickListener(new PlButton.OnClickListener() {
			
			@Override
			public void onClick() {
				placeRandom();
			}
		});
	    
	    
	    // Must run after the buttons and the selector exist, because their sizes are read.
	    moveUiElementsToPositions();
	    
	    // Hidden until a drop or a random layout passes allShipsPlaced().
	    _okButton.hide();
	    
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(ShipPlacementActivity.this, MainActivity.class);
		startActivity(i);
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	public void placeRandom() {
		_selectController.hide();
		
	    // The ships and their grid positions are generated here; the Ship objects built below only
	    // display them.
	    List<ShipBase> ships = GameUtils.createShips();
	    GameUtils.randomlyPlaceShips(ships);
	    
	    // Clearing under the list lock keeps a concurrent draw() from walking the list while it
	    // changes.
	    synchronized (PlayerField.instance().getShips()) {
	    	PlayerField.instance().clear();
	    }
	    
		ShipFactory factory = new ShipFactory(ShipPlacementActivity.this);
	    for (ShipBase shp : ships) {
			Ship next = factory.createShip(shp._length);
			// Rotating first gives the sprite the right bitmap. The generated ShipBase assigned
			// next already has its own orientation flag.
			if (shp._isRotated) {
				next.rotate();
			}
			next._ship = shp;
			moveToCell(next, shp._cell);
			next.setMoveable(true);
			addShip(next);
		}
	    
	    // addShip() selects each ship it adds, so the selection is cleared here so that the next
	    // finger-up does not snap the last ship.
	    _selected = null;
	    
	    if (PlayerField.instance().allShipsPlaced()) {
	    	_okButton.show();
	    	_nextShipButton.hide();
	    }
	}

	@Override
	public void orientationChanged(boolean vertical) {
		_vertical = vertical;
		moveUiElementsToPositions();
	}
	
	@Override
	public void touch(MotionEvent event) {
		// The selector sees every event while not in rotation mode, even one that also lands on a
		// ship or a button.
		if (_rotationMode == false) {
			_selectController.processEvent(event);
		}
		
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The first moveable ship under the finger wins, and returning means no button beneath
			// it is checked.
			for (Ship ship : PlayerField.instance().getShips()) {
				if (ship.isMoveable() && ship.touched(x, y)) {
					if (_rotationMode) {
						ship.rotate();
						return;
					}
					ship.catchShip(x, y);
					_selected = ship;
					return;
				}
			}
			
			// The button checks are independent, so overlapping buttons could all fire from one
			// press.
			if (_nextShipButton.checkPressed(x, y)) {
				playClick();
				_nextShipButton.press();
			}
			
			if (_rotationModeButton.checkPressed(x, y)) {
				playClick();
				_rotationModeButton.press();
			}
			
	    	if (_okButton.checkPressed(x, y)) {
				playClick();
				_okButton.press();
			}
			
	    	if (_randomButton.checkPressed(x, y)) {
				playClick();
				_randomButton.press();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (_selected != null) {
				// The on-grid test uses the finger position, but snapping uses the ship's top-left
				// corner. Example: with a cell size of 30 and the grid at (10, 100), a top-left at
				// (75, 170) gives column 2 and row 2, which is cell 22, drawn at (70, 160).
				// Integer division truncates toward zero, so a corner up to one cell left of or
				// above the grid still maps to index 0.
				if (isOnGrid(x, y)) {
					x = _selected._x;
					y = _selected._y;
					int cellX = getCellX(x);
					int cellY = getCellY(y);
					int cell = cellX + cellY * _nCells;
					moveToCell(_selected, cell);
				} else {
					_selected.setCell(-1);
				}
				
				_selected = null;
				
				// The ready button is checked again after every drop, so moving a ship out of a
				// valid layout hides it.
				if (PlayerField.instance().allShipsPlaced()) {
					_okButton.show();
					_nextShipButton.hide();
				} else {
					_okButton.hide();
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Keeps the grab offset set by catchShip(), so the ship does not jump under the
			// finger.
			if (_selected != null) {
				_selected.moveTo(x, y);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (_vertical) {
			canvas.drawBitmap(_fieldBitmap, _gridStartVerticalX, _gridStartVerticalY, null);
		} else {
			canvas.drawBitmap(_fieldBitmap, _gridStartHorizontalX, _gridStartHorizontalY, null);
		}
		
		_rotationModeButton.draw(canvas);
		_selectController.draw(canvas);
		_okButton.draw(canvas);
		_randomButton.draw(canvas);
		_nextShipButton.draw(canvas);
		
		// Locking on the list that placeRandom() and addShip() also lock on keeps the ship list
		// steady while it is drawn.
		List<Ship> ships = PlayerField.instance().getShips();
		synchronized (ships) {
			for (Ship ship : ships) {
				ship.draw(canvas);
			}
		}
	}
	
	/**
	 * In portrait, the controls sit in a row above the grid, the ready button is right-aligned
	 * above it, and the random button is centred below it. In landscape, the controls form a
	 * column to the right of the grid and the random button sits to its left.
	 */
	public void moveUiElementsToPositions() {
		if (_vertical) { 
			_controls_start_x = _gridStartVerticalX + (int)(8*_density);
			_controls_start_y = (int)(_gridStartVerticalY - _rotationModeButton.height() - 10*_density);
			
			_rotationModeButton.moveTo(_controls_start_x, _controls_start_y);
			_selectController.moveTo(_controls_start_x + _cellSize*3, (int)(_controls_start_y + 10*_density));
			_nextShipButton.moveTo((int)(_selectController.right() + 20*_density), (int)(_controls_start_y + 5*_density));
			
			
			int okButtonX = (int)(_gridStartVerticalX + _fieldSize - _okButton.width() - 10*_density);
			_okButton.moveTo(okButtonX, (int)(_gridStartVerticalY - _okButton.height() - 10*_density));

			_randomButton.centerAt(_gridStartVerticalX + (_fieldSize)/2, (int)(_gridStartVerticalY + _fieldSize + 20*_density) + _randomButton.height() / 2);
		} else {
			int controls_start_x = _gridStartHorizontalX + _fieldSize + (int)(22*_density);
			int controls_start_y = _gridStartHorizontalY + (int)(10*_density);
			
			_rotationModeButton.moveTo(controls_start_x, controls_start_y);
			_selectController.moveTo(controls_start_x + 10, controls_start_y + _cellSize * 2);
			
			int okButtonY = _selectController.bottom();
			_okButton.moveTo(controls_start_x, okButtonY);
			_randomButton.moveTo(_gridStartHorizontalX - _cellSize - 20, _gridStartHorizontalY + _cellSize * 3);
			_nextShipButton.moveTo(_selectController.left() - 5, _selectController.bottom() + 10);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the flag and the selector are updated here; orientationChanged() is the method that
		// repositions the controls.
		_vertical = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
		_selectController.setVertical(_vertical);
	}

	/**
	 * Example: cell 23 with a cell size of 30 gives an x of the grid origin plus 90 and a y of the
	 * grid origin plus 60. The pixel position uses the grid origin for the current orientation.
	 */
	public void moveToCell(Ship ship, int cell) {
		int cellX = cell % _nCells;
		int cellY = cell / _nCells;
		int x, y;
		
		if (_vertical) {
			x = _gridStartVerticalX + _cellSize * cellX;
			y = _gridStartVerticalY + _cellSize * cellY;
		} else {
			x = _gridStartHorizontalX + _cellSize * cellX;
			y = _gridStartHorizontalY + _cellSize * cellY;
		}
		
		ship.place(x, y);
		ship.setCell(cell);
	}

	/**
	 * The new ship becomes the grabbed one. Once the selector has no more lengths (0), the
	 * next-ship button is hidden.
	 */
	public void addShip(Ship ship) {
		List<Ship> ships = PlayerField.instance().getShips();
		synchronized (ships) {
			PlayerField.instance().addShip(ship);
			_selected = ship;
		}
		
		if (_selectController.getNextLength() == 0) {
			_nextShipButton.hide();
		}
	}

	/**
	 * The comparisons are strict, so points exactly on the grid edges count as off the grid.
	 */
	public boolean isOnGrid(int x, int y) {
		if (_vertical) {
			return (x > _gridStartVerticalX && x < _gridStartVerticalX + _fieldSize && y > _gridStartVerticalY && y < _gridStartVerticalY + _fieldSize); 
		} else {
			return (x > _gridStartHorizontalX && x < _gridStartHorizontalX + _fieldSize && y > _gridStartHorizontalY && y < _gridStartHorizontalY + _fieldSize); 
					
		}
	}
	
	private int getCellY(int y) {
		if (_vertical) {
			return (y - _gridStartVerticalY) / _cellSize;
		} else {
			return (y - _gridStartHorizontalY) / _cellSize;
		}
	}
	
	private int getCellX(int x) {
		if (_vertical) {
			return (x - _gridStartVerticalX) / _cellSize;
		} else {
			return (x - _gridStartHorizontalX) / _cellSize;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
		// Example: a 480x800 frame with a cell size of 30 gives a portrait origin of (90, 250),
		// since 240 - 150 = 90 and 400 - 150 = 250. The portrait Y uses half the height measured
		// from the top, while the landscape Y uses centerY().
		Rect r = holder.getSurfaceFrame ();
		_gridStartVerticalX = r.centerX() - _cellSize * _nCells/2;
		_gridStartVerticalY = (r.bottom-r.top)/2 - _cellSize * _nCells/2;
		_gridStartHorizontalX = r.centerX() - _cellSize * _nCells/2;
		_gridStartHorizontalY = r.centerY() - _cellSize * _nCells/2;
	}
}
