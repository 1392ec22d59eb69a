/*
 * Runs one player-versus-computer game on two 10x10 grids: the player's shots on the opponent
 * field and the computer's shots on the player's own field. On touch release the selected cell
 * goes to GameEngine and applyMove turns the result into markers; a miss hands the turn to
 * MakeComputerMoveTask, which keeps firing in the background while it hits. Both fields are
 * redrawn each frame into one offscreen bitmap, stacked vertically, and draw copies a window of it
 * at offset _animationPosition; update moves that offset to slide between the fields. The marker
 * lists and the enemy ship list are written from the UI, the background task and helper threads,
 * so adding, drawing and updating lock on the list itself.
 */
package com.syterex.seawolf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public class GameActivity extends BaseActivity{
	
	private int _gridStartVerticalX = 0+10;
	private int _gridStartVerticalY = 100;

	private int _gridStartHorizontalX = 0+10;
	private int _gridStartHorizontalY = 100;

	private int _fieldsInterval = 20;

	/**
	 * Cells are indexed as x + y*10, giving indices 0..99 used by moves, markers and ships alike.
	 */
	private final int _nCells = 10;//grid size(10X10) in cells
	private int _cellSize = 30;
	/**
	 * Only a start value; onCreate recomputes both sizes from the water bitmap.
	 */
	private int _fieldSize = _cellSize*_nCells;
	/**
	 * _player_hits holds markers on the opponent field (the player's shots); _opponent_hits holds
	 * markers on the player's own field.
	 */
	private ArrayList<Explosion> _player_hits = new ArrayList<Explosion>();
	private ArrayList<Explosion> _opponent_hits = new ArrayList<Explosion>();

	/**
	 * Cells already shot plus cells ruled out around sunk ships; touch rejects any cell found
	 * here.
	 */
	private ArrayList<Integer> _player_moves = new ArrayList<Integer>();
	
	private PlButton _switchFieldsButton = null;

	/**
	 * Volatile because the computer-move task and helper threads write these while the UI reads
	 * them.
	 */
	private volatile boolean _showOpponentField = false;
	private volatile boolean _yourTurn = true;

	private boolean _vertical = true;

	private volatile boolean _gameOver = false;

	private String _status = "";

	private Bitmap _fieldBitmap = null;
	private float _density = 0;


	private Status _statusImage = null;

	ArrayList<Ship> _opponentShips = new ArrayList<Ship>(10);

	private ShipFactory _factory = null;

	/**
	 * -1 on either axis means no cell is selected.
	 */
	private int _selectedCellX = -1;
	private int _selectedCellY = -1;

    SharedPreferences prefs = null;
    
	/**
	 * Offscreen surface: the enemy field at y 0, the player field at y _fieldSize+_fieldsInterval.
	 */
	private Bitmap _fieldsDrawBitmap = null;
	private Canvas _fieldsDrawCanvas = null;
	int _fieldBitmapHeight = 0;

	int DIRECTION_NONE = -1;
	int DIRECTION_UP = 1;
	int DIRECTION_DOWN = 2;

	/**
	 * _animationPosition is the vertical offset into the offscreen bitmap: 0 shows the enemy
	 * field, _fieldSize+_fieldsInterval shows the player field.
	 */
	volatile int _animationDirection = DIRECTION_NONE;
	volatile boolean _animationRun = false;
	int _animationPosition = 0;
	int _animationStep = 40;

	/**
	 * 1 for a hit, 0 for a miss at each cell index; it is passed to GameUtils.getShip when a ship
	 * sinks.
	 */
	int[] _opponentField = new int[100];
	int _lastMoveIndex = 0;

	private int _screenWidth = 0;
	private int _screenHeight = 0;
	
	/**
	 * Time of the last slide step, so update moves the slide only after more than 100 time units
	 * have passed.
	 */
	private long prev = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBackgroundImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.game_background));

		Configuration config = this.getResources().getConfiguration();

		_vertical = (config.orientation == Configuration.ORIENTATION_PORTRAIT);

		_fieldBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.waterfield);

		// A 300 px wide water bitmap gives 30 px cells and a 300 px field.
		_cellSize = _fieldBitmap.getWidth()/_nCells;
		_fieldSize = _cellSize*_nCells;

		_density = this.getResources().getDisplayMetrics().density;

		_fieldsInterval = (int)(10.0*_density);

		// The step scales with density, e.g. 30 px at a density of 0.75.
		_animationStep = (int)(_density*_animationStep);

		// With a 300 px field at density 2 the height is 600 + 100 = 700, room for both fields and
		// the gap.
		_fieldBitmapHeight = (int)(_fieldSize*2+50*_density);

		_fieldsDrawBitmap = Bitmap.createBitmap(_fieldSize+10, _fieldBitmapHeight, Bitmap.Config.ARGB_8888);
		_fieldsDrawCanvas = new Canvas(_fieldsDrawBitmap);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// A new engine game starts on every creation, with the difficulty passed as the string
		// "Easy".
		GameEngine.instance().startGame("Easy");

		_switchFieldsButton = new PlButton(BitmapFactory.decodeResource(this.getResources(),
				R.drawable.fieldsswitch_vertical), null, (int)(50*(_density)), (int)(150*_density));

		_switchFieldsButton.setOnClickListener(new PlButton.OnClickListener() {
			@Override
			public void onClick() {
				startSwitchAnimation();
			}
		});


		// The player always moves first, with the enemy field shown.
		_status = getString(R.string.your_turn);
		_yourTurn = true;
		_showOpponentField = true;

		_statusImage = new Status(_density);

		_factory = new ShipFactory(this);

		GameUtils.gameLog("GameActivity creation");
		GameUtils.gameLog("Player ships : ");
		for(Ship shp : PlayerField.instance().getShips()){
            GameUtils.gameLog("Ship, length : "+shp._ship._length+" cell :  "+shp._ship._cell+
                        (shp._ship._isRotated?" rotated":""));
        }

	}


	public void onResume(){
		super.onResume();
	}


	public void onPause(){
		super.onPause();
	}


	/**
	 * Only picks the slide direction and flags it; update does the movement. From rest it slides
	 * down to the player field, otherwise it reverses.
	 */
	private void startSwitchAnimation(){
		if(_animationDirection==DIRECTION_NONE){
			_animationDirection = DIRECTION_DOWN;
		}
		else if(_animationDirection==DIRECTION_UP){
			_animationDirection = DIRECTION_DOWN;
		}
		else if(_animationDirection==DIRECTION_DOWN){
			_animationDirection = DIRECTION_UP;
		}
		_animationRun = true;
	}

    @Override
	public void touch(MotionEvent event) {

		// Move and down events only move the selection, and only while the touch is on the grid,
		// it is the player's turn and the enemy field is fully in view; the release commits the
		// shot.
		int x = (int)event.getX();
		int y = (int)event.getY();

		if(event.getAction()==MotionEvent.ACTION_MOVE || event.getAction()==MotionEvent.ACTION_DOWN){
			if(!_gameOver){
				if(isOnGrid(x, y) && _yourTurn && _showOpponentField && _animationPosition==0){
					if(_vertical){
						_selectedCellX = GameUtils.getCell(_gridStartVerticalX, _cellSize, x);
						_selectedCellY = GameUtils.getCell(_gridStartVerticalY, _cellSize, y);
					}
					else{
						_selectedCellX = GameUtils.getCell(_gridStartHorizontalX, _cellSize, x);
						_selectedCellY = GameUtils.getCell(_gridStartHorizontalY, _cellSize, y);
					}
				}
			}
		}
		else if(event.getAction()==MotionEvent.ACTION_UP){
			
			if(_switchFieldsButton.checkPressed(x, y)){
				_switchFieldsButton.press();
			}
			
			if(!_gameOver){

				if(_yourTurn && _showOpponentField && !_animationRun){
					if(_selectedCellX!=-1 && _selectedCellY!=-1){
						// Selection (3, 4) gives cell 3 + 4*10 = 43.
						int cell = _selectedCellX + _selectedCellY*_nCells;
						if(_player_moves.indexOf(cell)!=-1)
							return;

						_player_moves.add(cell);

						_lastMoveIndex = cell;
						GameEngine.moveResults result = GameEngine.instance().makePlayerMove(cell);
						applyMove(cell, result);

						// Ten sunk enemy ships win the game at once, before the turn logic runs.
						if(GameEngine.instance().totalKilled()==10){
							gameOver(true, null);
							return;
						}

						// Hits and sinks keep the turn; only a miss passes it to the computer.
						_yourTurn = !(result==GameEngine.moveResults.miss);

						if(!_yourTurn){
							
							_status = "";
							new MakeComputerMoveTask().execute();
						}
					}
				}

				// The selection is cleared after each release while the game runs, whether or not
				// a shot was made.
				_selectedCellX = -1;
				_selectedCellY = -1;
			}
		}
	}


	/**
	 * Blocks the calling thread, polling every 100 ms until update ends the slide and clears
	 * _animationRun, so it must not run on the thread that calls update.
	 */
	private void showPlayerField(){
		if(_showOpponentField){
			_animationDirection = DIRECTION_DOWN;
			_animationRun = true;
			try {
				while(_animationRun){
					Thread.sleep(100);
				}
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		_showOpponentField = false;
	}


	/**
	 * Mirror of showPlayerField, sliding up to the enemy field and blocking the same way.
	 */
	private void showOpponentField(){
		if(!_showOpponentField){
			_animationDirection = DIRECTION_UP;
			_animationRun = true;
			try {
				while(_animationRun){
					Thread.sleep(100);
				}
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		_showOpponentField = true;
	}


	/**
	 * Records the player's shot: a miss adds a miss marker; any other result writes a hit into
	 * _opponentField, and a result other than plain hit is treated as a sink, revealing the ship
	 * and marking its surroundings.
	 */
	private void applyMove(int cell, GameEngine.moveResults result){
		if (result == GameEngine.moveResults.miss){
			_opponentField[_lastMoveIndex] = 0;
			Explosion exp = addMiss(false, cell);
			synchronized (_player_hits){
				_player_hits.add(exp);
			}
		}
		else {
			_opponentField[_lastMoveIndex] = 1;
			if(result != GameEngine.moveResults.hit){
				GameEngine.instance().getShipForCell(cell);
				// The sunk ship's shape is rebuilt from the hits in _opponentField around the sunk
				// cell.
				ShipBase shipb = GameUtils.getShip(_opponentField, cell);
				addEnemyShip(shipb);
				List<Integer> bounding = GameUtils.getBoundingCells(shipb);

				// cells around a sunk ship can no longer hold a ship, mark them as misses
				for(int ncell : bounding){
					_player_moves.add(ncell);

					// A surrounding cell that already has a marker, such as an earlier miss, gets
					// no second one.
					boolean need_add = true;
					for(Explosion exp : _player_hits){
						if(exp._cell == ncell){
							need_add = false;
						}
					}

					if(need_add){
						Explosion exp = addMiss(false, ncell);
						synchronized(_player_hits){
							_player_hits.add(exp);
						}
					}
				}
			}
			// Every non-miss result draws the flame marker on the shot cell, including the sinking
			// shot.
			Explosion exp = addHit(false, cell);
			synchronized(_player_hits){
				_player_hits.add(exp);
			}
		}
	}


	/**
	 * Reduces PlayerField.checkHitted to a hit-or-miss result; the computer-move task uses it to
	 * decide whether to ask the engine for a second pick.
	 */
	private GameEngine.moveResults checkMove(int cell){
		if(PlayerField.instance().checkHitted(cell))
			return GameEngine.moveResults.hit;
		else
			return GameEngine.moveResults.miss;
	}


	/**
	 * Records the computer's shot as a marker on the player's own field and reports only hit or
	 * miss, never a sink.
	 */
	private GameEngine.moveResults applyOpponentMove(int cell){
		GameEngine.moveResults result;
		if(PlayerField.instance().shipHitted(cell)){
			Explosion exp = addHit(true, cell);
			synchronized(_opponent_hits){
				_opponent_hits.add(exp);
			}
			result = GameEngine.moveResults.hit;
		}
		else{
			Explosion exp = addMiss(true, cell);
			synchronized(_opponent_hits){
				_opponent_hits.add(exp);
			}
			result = GameEngine.moveResults.miss;
		}
		return result;
	}

	/**
	 * Strict bounds, so the grid's outer border pixels do not count as on the grid.
	 */
	private boolean isOnGrid(int x, int y){
		return _vertical?
				x > _gridStartVerticalX && x < _gridStartVerticalX+_fieldSize && y > _gridStartVerticalY && y < _gridStartVerticalY+_fieldSize:
					x > _gridStartHorizontalX && x < _gridStartHorizontalX+_fieldSize && y > _gridStartHorizontalY && y < _gridStartHorizontalY+_fieldSize;
	}


    /**
     * Both fields are redrawn into the offscreen canvas each frame, then a window of height
     * _fieldSize+10 starting at _animationPosition is scaled onto the grid origin; mid-slide the
     * window shows the bottom of the enemy field and the top of the player field.
     */
    @Override
	public void draw(Canvas canvas) {
		if(_vertical){
			drawEnemyField(_fieldsDrawCanvas, 0, 0);
			drawPlayerField(_fieldsDrawCanvas, 0, _fieldSize+_fieldsInterval);

			Rect src = new Rect();
			src.top = 0 + _animationPosition;
			src.bottom = src.top + _fieldSize+10;
			src.left = 0;
			src.right = _fieldBitmap.getWidth();

			Rect dst = new Rect();
			dst.top = _gridStartVerticalY;
			dst.left = _gridStartVerticalX;
			dst.right = dst.left + _fieldSize;
			dst.bottom = dst.top + _fieldSize+10;

			canvas.drawBitmap(_fieldsDrawBitmap, src, dst, null);
		}
		else{
			drawEnemyField(_fieldsDrawCanvas, 0, 0);
			drawPlayerField(_fieldsDrawCanvas, 0, _fieldSize+_fieldsInterval);

			Rect src = new Rect();
			src.top = 0 + _animationPosition;
			src.bottom = src.top + _fieldSize+10;
			src.left = 0;
			// In landscape the source and destination are both 15 px wider than in portrait.
			src.right = _fieldBitmap.getWidth()+15;

			Rect dst = new Rect();
			dst.top = _gridStartHorizontalY;
			dst.left = _gridStartHorizontalX;
			dst.right = dst.left + _fieldSize+15;
			dst.bottom = dst.top + _fieldSize+10;

			canvas.drawBitmap(_fieldsDrawBitmap, src, dst, null);
		}

		_statusImage.draw(canvas);
		_switchFieldsButton.draw(canvas);
	}


    /**
     * Only the markers of the field in view advance their animation.
     */
    @Override
	public void update(final long time) {

		if(_showOpponentField) {
			updateEnemyField(time);
		} else {
			updatePlayerField(time);
		}

		// With a 40 px step, a 300 px field and a 10 px gap, sliding down takes 8 steps: 280 after
		// seven, 320 clamped to 310 on the eighth. The direction is kept after the slide ends,
		// which is how startSwitchAnimation knows which way to reverse.
		if(time - prev > 100){
			if(_animationDirection!=DIRECTION_NONE){
				if(_animationDirection==DIRECTION_UP){
					if(_animationPosition > 0){
						_animationPosition -= _animationStep;
					}

					if(_animationPosition <= 0){
						_animationPosition = 0;
						_animationRun = false;
					}
				}
				else{
					if(_animationPosition < _fieldSize+_fieldsInterval){
						_animationPosition += _animationStep;
					}

					if(_animationPosition >= _fieldSize+_fieldsInterval){
						_animationPosition = _fieldSize+_fieldsInterval;
						_animationRun = false;
					}
				}
			}
			prev = time;
		}
	}


	/**
	 * Only the water bitmap uses x and y; ships and markers are drawn at positions that moveToCell
	 * already shifted onto the lower field.
	 */
	public void drawPlayerField(Canvas canvas, int x, int y){
		canvas.drawBitmap(_fieldBitmap, x, y, null);

		for(Ship ship : PlayerField.instance().getShips()){
			ship.draw(canvas);
		}

		synchronized (_opponent_hits) {
			for(Explosion exp : _opponent_hits){
				exp.draw(canvas);
			}
		}
	}


	public void drawEnemyField(Canvas canvas, int x, int y){
		canvas.drawBitmap(_fieldBitmap, x, y, null);

		// The selection is shown as two translucent red bands; at 30 px cells, selection (2, 5)
		// gives a row band at y 150..180 and a column band at x 60..90.
		if(_selectedCellX != -1 && _selectedCellY != -1){
			Paint paint = new Paint();
			paint.setColor(0xffff0000);
			paint.setAlpha(80);
			paint.setStyle(Paint.Style.FILL);

			if(_vertical){
				Rect rect = new Rect(x, _selectedCellY*_cellSize+y, x+_fieldSize, (_selectedCellY+1)*_cellSize+y);
				canvas.drawRect(rect, paint);

				rect = new Rect(_selectedCellX*_cellSize+x, y, (_selectedCellX+1)*_cellSize+x, y+_fieldSize);
				canvas.drawRect(rect, paint);
			}
			else {
				Rect rect = new Rect(x, _selectedCellY*_cellSize+y, x+_fieldSize, (_selectedCellY+1)*_cellSize+y);
				canvas.drawRect(rect, paint);

				rect = new Rect(_selectedCellX*_cellSize+x, y, (_selectedCellX+1)*_cellSize+x, y+_fieldSize);
				canvas.drawRect(rect, paint);
			}
		}

		synchronized (_opponentShips){
			for(Ship ship : _opponentShips){
				ship.draw(canvas);
			}
		}

		synchronized (_player_hits) {
			for(Explosion exp : _player_hits){
				exp.draw(canvas);
			}
		}
	}


	/**
	 * player true puts the marker on the player's own field; false puts it on the enemy field.
	 */
	public Explosion addHit(boolean player, int cell){
		Explosion exp = createHit();
		exp._cell = cell;
		moveToCell(player, exp, cell);
		return exp;
	}


	public Explosion addMiss(boolean player, int cell){
		Explosion exp = createMiss();
		exp._cell = cell;
		moveToCell(player, exp, cell);
		return exp;
	}


	/**
	 * Each hit marker decodes its own twelve flame frames from resources.
	 */
	public Explosion createHit(){
		Explosion exp = new Explosion();
		exp.addFrame(BitmapFactory.decodeResource(this.getResources(), R.drawable.flame0));
		exp.addFrame(BitmapFactory.decodeResource(this.getResources(), R.drawable.flame1));
		exp.addFrame(BitmapFactory.decodeResource(this.getResources(), R.drawable.flame2));
		exp.addFrame(BitmapFactory.decodeResource(this.getResources(), R.drawable.flame3));
		exp.addFrame(BitmapFactory.decodeResource(this.getResources(), R.drawable.flame4));
		exp.addFrame(BitmapFactory.decodeResource(this.getResources(), R.drawable.flame5));
		exp.addFrame(BitmapFactory.decodeResource(this.getResources(), R.drawable.flame6));
		exp.addFrame(BitmapFactory.decodeResource(this.getResources(), R.drawable.flame7));
		exp.addFrame(BitmapFactory.decodeResource(this.getResources(), R.drawable.flame8));
		exp.addFrame(BitmapFactory.decodeResource(this.getResources(), R.drawable.flame9));
		exp.addFrame(BitmapFactory.decodeResource(this.getResources(), R.drawable.flame10));
		exp.addFrame(BitmapFactory.decodeResource(this.getResources(), R.drawable.flame11));

		return exp;
	}


	/**
	 * A miss marker is a single still frame.
	 */
	public Explosion createMiss(){
		Explosion exp = new Explosion();
		exp.addFrame(BitmapFactory.decodeResource(this.getResources(), R.drawable.miss));
		return exp;
	}


	private void updatePlayerField(long time){
		synchronized (_opponent_hits) {
			for(Explosion exp : _opponent_hits){
				exp.update(time);
			}
		}
	}


	private void updateEnemyField(long time){
		synchronized (_player_hits) {
			for(Explosion exp : _player_hits){
				exp.update(time);
			}
		}
	}


	/**
	 * Replaces the ships revealed so far with the engine's full fleet, so all enemy ships show at
	 * the end, then sets _gameOver, which stops touch from making moves.
	 */
	public void gameOver(boolean won, String opponent_field){

		if(won){
			_status = getString(R.string.game_over_won);
		}
		else{
			_status = getString(R.string.game_over_lost);
		}

		synchronized (_opponentShips) {
			_opponentShips.clear();
		}

		for(ShipBase shipb : GameEngine.instance().getShips()){
			addEnemyShip(shipb);
		}

		System.out.println("Game over!!!");

		_gameOver = true;
	}


	/**
	 * The ship is built unrotated at 0,0, placed on its cell, then rotated if flagged; it gets no
	 * origin shift because it belongs on the enemy field.
	 */
	public void addEnemyShip(ShipBase shipb){
		Ship ship = _factory.createShip(shipb._length, 0, 0, false);
		ship.setCell(shipb._cell);
		moveToCell(false, ship, shipb._cell);
		if(shipb._isRotated)
			ship.rotate();
		synchronized (_opponentShips) {
			_opponentShips.add(ship);
		}
	}


	/**
	 * A marker animation that remembers its cell, so orientationChanged can put it back in place.
	 */
	class Explosion extends PlAnimatedObject{
		public int _cell;
	}


	@Override
	public void onBackPressed(){

		if(!_gameOver){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Confirm");
			builder.setMessage("Are you sure you want to leave game?");

			builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(GameActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			});

			builder.setNegativeButton("NO", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog alert = builder.create();

			alert.show();
		}
		else{
			Intent intent = new Intent(GameActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
		Rect r = holder.getSurfaceFrame();

		_screenWidth = r.width();
        _screenHeight = r.height();

        _gridStartVerticalX = r.centerX() - (_cellSize*_nCells)/2;
		_gridStartVerticalY = r.centerY() - (_cellSize*_nCells)/2+_cellSize;

		_gridStartHorizontalX = r.centerX() - (_cellSize*_nCells)/2-_cellSize;
		_gridStartHorizontalY = r.centerY() - (_cellSize*_nCells)/2;

        if(!_vertical){
            if(_gridStartHorizontalX<_statusImage.getRight()){
                _gridStartHorizontalX = _statusImage.getRight();
            }
        }
        if(_vertical){
            if(_gridStartVerticalY<_statusImage.getBottom()+_cellSize){
                _gridStartVerticalY = _statusImage.getBottom()+_cellSize;
            }
        }

        moveUiElementsToPositions();

		// Player ships are placed again so they pick up the current field origin.
		for(Ship ship : PlayerField.instance().getShips()){
			moveToCell(true, ship, ship._ship._cell);
		}
	}


	/**
	 * Converts a cell to pixels within one field: cell 47 with 30 px cells is column 7, row 4, so
	 * (210, 120). Player objects also get an origin moved down by one field plus the gap, which
	 * lands them on the lower field in the offscreen bitmap.
	 */
	public void moveToCell(boolean player, PlObject ship, int cell){

		int cellX = cell%_nCells;
		int cellY = cell/_nCells;

		int x, y;

		if(_vertical){
			x = cellX*_cellSize;
			y = cellY*_cellSize;
		}
		else{
			x = cellX*_cellSize;
			y = cellY*_cellSize;
		}

		// Ships are positioned through place, other objects through moveTo.
		if(ship instanceof Ship)
			((Ship)ship).place(x, y);
		else
			ship.moveTo(x, y);
		if(player){
			ship.setOrigin(0, _fieldSize+_fieldsInterval);
		}
	}


    @Override
	public void orientationChanged(boolean vertical){
		_vertical = vertical;

		for(Ship ship : PlayerField.instance().getShips()){
			moveToCell(true, ship, ship._ship._cell);
		}

		for(Ship ship : _opponentShips){
			moveToCell(false, ship, ship._ship._cell);
		}

		for(Explosion ex : _player_hits){
			moveToCell(false, ex, ex._cell);
		}

		for(Explosion ex : _opponent_hits){
			moveToCell(true, ex, ex._cell);
		}
	}

	/**
	 * The button goes above the right part of the grid; in landscape it is moved again to sit
	 * below the status picture.
	 */
	public void moveUiElementsToPositions(){
		_switchFieldsButton.moveTo(_gridStartVerticalX+_fieldSize-_cellSize*3-(int)(10*_density),
				_gridStartVerticalY-2*_cellSize);

		if(_vertical){
			// _cellSize/2 is integer division before the density multiply: 30 px cells at density
			// 1.5 give 15*1.5 = 22.
			_statusImage.setPosition((int)(_cellSize/2*_density), (int)(_cellSize/3*_density));
		}
		else{
			_statusImage.setPosition((int)(35*_density), (int)(25*_density));

			_switchFieldsButton.moveTo(_statusImage._x+(int)(135*_density), _statusImage.getBottom()+(int)(50*_density));
		}
	}

	/**
	 * A pirate face with a speech cloud showing the activity's _status text; its size drives how
	 * far surfaceChanged pushes the grid.
	 */
	private class Status{

		private int _x;
		private int _y;

		private int _pirateImageWidth = 0;
		private int _pirateImageHeight = 0;

		private int _cloudImageWidth = 0;
		private int _cloudImageHeight = 0;

		private Bitmap _pirateFaceBitmap = null;
		private Bitmap _messageCloudBitmap = null;

		private float _density = 0;
		
		private String _message = "";
		
		private int _width;
		private int _height;

		Status(float density){
			_density = density;
			
			_pirateFaceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pirate_face);
			_messageCloudBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pirate_message_cloud);

			_pirateImageWidth = _pirateFaceBitmap.getWidth();
			_pirateImageHeight = _pirateFaceBitmap.getHeight();

			_cloudImageHeight = _messageCloudBitmap.getHeight();
			_cloudImageWidth = _messageCloudBitmap.getWidth();
			
			// The cloud overlaps the face by 50 dp, so the combined width is less than the two
			// images side by side.
			_width = _pirateImageWidth+_cloudImageWidth-(int)(50*_density);
			_height = _pirateImageHeight;
		}


		void setPosition(int x, int y){
			_x = x;
			_y = y;
		}


		/**
		 * The cloud and text are drawn only for a non-empty status; the face is always drawn.
		 * Lines split on newlines are spaced by -ascent+descent, since ascent is negative.
		 */
		void draw(Canvas canvas){
			if(_status.length()>0){
				int x = _x+_pirateImageWidth-(int)_density*35;
				canvas.drawBitmap(_messageCloudBitmap, x, _y+(int)(15*_density), null);

				Paint paint = new Paint();

				paint.setTextSize(20*_density);

				String[] text = _status.split("\n");

				for(int i = 0; i < text.length; ++i) {
					canvas.drawText(text[i], _x+_pirateImageWidth, _y+(int)(50*_density) + (-paint.ascent() + paint.descent()) * i, paint);
				}
			}
			canvas.drawBitmap(_pirateFaceBitmap, _x, _y, null);
		}


		void touch(){

		}


		int getBottom(){
			return _y+_height;
		}

		int getRight(){
			return _x+_width;
		}
		
		int getWidth(){
			return _width;
		}


		int getHeight(){
			return _height;
		}
	}



	/**
	 * Plays one computer shot off the UI thread; on a hit it starts another task, so the computer
	 * keeps firing until it misses or wins.
	 */
	private class MakeComputerMoveTask extends AsyncTask{

		private int _cell = 0;
		GameEngine.moveResults _res = GameEngine.moveResults.miss;

		@Override
		protected Object doInBackground(Object... params) {

			// Slides to the player field first and waits for the slide to end before picking a
			// shot.
			showPlayerField();

			long timePrev = System.currentTimeMillis();

			_cell = GameEngine.instance().makeComputerMove();
			// When checkMove reports a miss for the first pick, the engine is asked once more and
			// the second pick is used whatever it gives.
			if(checkMove(_cell)==GameEngine.moveResults.miss){
				_cell = GameEngine.instance().makeComputerMove();
			}

			GameUtils.gameLog("computer move "+_cell);
			_res = applyOpponentMove(_cell);

			try {
				// Pads each computer move to at least 600 ms so the player can follow the shots.
				long timeSleep = 600-(System.currentTimeMillis()-timePrev);
				if(timeSleep > 0){
					Thread.sleep(timeSleep);
				}
			}
			catch (InterruptedException e) {
			}

			return null;
		}


		/**
		 * Runs on the UI thread; ten sunk player ships end the game as lost before the result is
		 * reported to the engine.
		 */
		protected void onPostExecute(Object result){
			if(PlayerField.instance().totalKilled()==_nCells){
				gameOver(false, null);
			}
			else{
				GameEngine.instance().moveResult(_cell, _res == GameEngine.moveResults.hit);

				if(_res==GameEngine.moveResults.miss){
					_yourTurn = true;
					_status = getString(R.string.your_turn);
					// The wait for the slide runs off the main thread, which it would otherwise hold.
					new Thread() {
						@Override
						public void run() {
							showOpponentField();
						}
					}.start();
				}
				else{
					new MakeComputerMoveTask().execute();
				}
			}
		}
	}
}
