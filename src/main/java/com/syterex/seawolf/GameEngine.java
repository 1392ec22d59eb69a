package com.syterex.seawolf;

import com.syterex.seawolf.GameUtils.Chain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Computer opponent singleton on a 10x10 field; cells are numbered 0..99 as x + y * 10.
 */
public class GameEngine {

	private static GameEngine _instance = null;

	private List<ShipBase> _androidShips = null;

	/**
	 * Each table is a fixed firing order of cell indices; PlayerFieldInfo keeps a cursor into each
	 * one.
	 */
	public int[] _operationDebutTable = { 3, 30, 34, 43, 56, 65, 69, 96 };

	public int[] _operationCarrierTable = { 7, 12, 16, 21, 25, 29, 38, 47, 52,
			61, 70, 74, 78, 83, 87, 92 };

	public int[] _operationCruiserTable = { 1, 5, 9, 10, 14, 18, 23, 27, 32,
			36, 41, 45, 49, 50, 54, 58, 63, 67, 72, 76, 81, 85, 89, 90, 95, 98 };

	public int[] _operationCrossTable = { 0, 4, 5, 9, 11, 13, 16, 18, 22, 27,
			31, 33, 36, 38, 40, 44, 45, 49, 50, 54, 55, 59, 61, 63, 66, 68, 72,
			77, 81, 83, 86, 88, 90, 94, 95, 99 };

	public int[] _bigShipCells = { 0, 90, 5, 6, 95 };

	PlayerFieldInfo _plFieldInfo = null;

	private final int EASY = 1;
	private final int NORMAL = 2;
	private final int HARD = 3;

	private int _level = 0;

	private int _nshoots = 0;

	private int _currentStrategy = 0;

	private final int STRATEGY_NONE = 11;
	private final int STRATEGY_KILL_SHIP = 12;
	private final int STRATEGY_FIND_CARRIER = 13;
	private final int STRATEGY_BOMB_SPACE = 14;

	private Stack<Boolean> _prevMovesResults = new Stack<Boolean>();

	public static GameEngine instance() {
		if (_instance == null) {
			_instance = new GameEngine();
		}
		return _instance;
	}

	private GameEngine() {
		_androidShips = GameUtils.createShips();
	}

	public void startGame(String level) {
		// clean ships and player data
		Iterator<ShipBase> sIt = _androidShips.iterator();
		while (sIt.hasNext()) {
			ShipBase shpB = sIt.next();
			shpB._cell = -1;
			shpB._nHits = 0;
		}

		// adjust level
		if (level.compareTo("Hard") == 0)
			_level = HARD;
		else if (level.compareTo("Easy") == 0)
			_level = EASY;
		// Any level name other than Hard, Easy or Normal keeps the previous _level, which is 0 on
		// first start and then places ships randomly.
		if (level.compareTo("Normal") == 0)
			_level = NORMAL;

		// place ships
		if (_level == HARD)
			placeShipsAi();
		else
			placeShipsRandom();

		// clear player field info
		_plFieldInfo = new PlayerFieldInfo();

		_nshoots = 0;

		_currentStrategy = STRATEGY_FIND_CARRIER;

	}

	public moveResults makePlayerMove(int cellX, int cellY) {
		// For example x = 3, y = 2 gives cell 23.
		int cell = cellX + cellY * 10;
		return makePlayerMove(cell);
	}

	public moveResults makePlayerMove(int cell) {
		Iterator<ShipBase> sIt = _androidShips.iterator();
		while (sIt.hasNext()) {
			ShipBase shpB = sIt.next();
			// Only the first ship covering the cell is counted; a hit on an already hit cell still
			// increments _nHits.
			if (shpB.hitted(cell)) {
				shpB._nHits++;
				if (shpB._nHits == shpB._length) {
					if (shpB._length == 4) {
						return moveResults.carrier_killed;
					} else if (shpB._length == 3) {
						return moveResults.cruiser_killed;
					} else if (shpB._length == 2) {
						return moveResults.destroyer_killed;
					} else if (shpB._length == 1) {
						return moveResults.boat_killed;
					}
				}
				return moveResults.hit;
			}
		}
		return moveResults.miss;
	}

	public int countMaxExisting(List<Chain> chains) {
		int count_4 = 0;
		int count_3 = 0;
		int count_2 = 0;
		int count_1 = 0;
		Iterator<Chain> chain = chains.iterator();
		while (chain.hasNext()) {
			Chain ch = chain.next();
			if (ch._length == 4)
				count_4++;
			else if (ch._length == 3)
				count_3++;
			else if (ch._length == 2)
				count_2++;
			else if (ch._length == 1)
				count_1++;
		}
		// Largest ship length the player may still have afloat; 4 while no chain of length 4 is
		// known.
		int maxExisting = 4;
		if (count_4 != 0) {
			if (count_3 < 2)
				maxExisting = 3;
			else if (count_2 < 3)
				maxExisting = 2;
			else if (count_1 < 4)
				maxExisting = 1;
			else
				maxExisting = 0;
		}
		return maxExisting;
	}

	// /////////////////////////////////////////////////////////
	// using player field info

	// given a chain, can we grow it to find its max length?
	public int makeComputerMoveKillShip() {
		// With only single-cell ships left, growing a chain cannot help, so the kill search is
		// skipped.
		if (_plFieldInfo._maxExisting != 1) {
			// find move which helps to destroy ship
			Iterator<Chain> chain = _plFieldInfo._chains.iterator();
			while (chain.hasNext()) {
				Chain ch = chain.next();
				// check if this ship has potential to be maxExisting size
				if (ch._length >= _plFieldInfo._maxExisting)
					continue;
				// take end cells
				List<Integer> endCells = GameUtils.addToTheEnds(ch);
				Iterator<Integer> cell = endCells.iterator();
				while (cell.hasNext()) {
					int cl = cell.next();
					if (cl == -1)
						continue;
					boolean toAttack = false;
					// check if it is possible to find same ship between its
					// possible end cells
					Iterator<Chain> anotherChain = _plFieldInfo._chains
							.iterator();
					while (anotherChain.hasNext()) {
						Chain ach = anotherChain.next();
						// we skip own ship
						if (ach == ch)
							continue;
						// check if the end cell could be a part of existing
						// ship
						if (!GameUtils.cellTouchesChain(cl, ach)) {
							// if not, then it's OK to bomb this cell
							toAttack = true;
							continue;
						} else {
							// the cell adjastent to another ship
							// check if there is any chance that this cell is a
							// part of our current chain
							// the cell can't be close to other chain
							if (ch._length + ach._length + 1 >= _plFieldInfo._maxExisting) {
								toAttack = false;
								break;
							}
							// only if both ships can be growed, we will attack
							toAttack = GameUtils.canAddToChain(cl, ch)
									&& GameUtils.canAddToChain(cl, ach);
							if (!toAttack)
								break;
						}
					}
					// if this is the only ship - we will attack now
					if (_plFieldInfo._chains.size() == 1)
						toAttack = true;
					// attack cell only in the case if all conditions met
					// and we haven't attacked it already
					if (toAttack && _plFieldInfo._playerField[cl] == -1) {
						return cl;
					}
				}
			}
		}
		return -1;
	}

	public int makeComputerMove() {
		return makeComputerMoveAI();
	}

	public int makeComputerMoveRandom() {
		// random search
		for (int i = 0; i < 100; i++) {
			int randomCell = GameUtils.getRandomCell();
			// not on places which are already bombed
			if (_plFieldInfo._playerField[randomCell] != -1)
				continue;
			// cells which touch different chain must not be attacked because
			// they are definitely free
			if (moveTouchesChains(randomCell, _plFieldInfo._chains)) {
				continue;
			}
			// return random cell which seems ideal
			return randomCell;
		}
		// if there were no such a cell, just iterate all field and make a first
		// shot possible
		for (int i = 0; i < 100; i++) {
			if (_plFieldInfo._playerField[i] == -1)
				return i;
		}
		// if we still did not find place, then mistake happened
		System.out
				.println("Android can't find where to strike");
		return -1;
	}

	public int makeComputerMoveAI() {
		int res = -1;
		if (_level == EASY) {
			res = makeComputerMoveKillShip();
			if (res == -1)
				res = makeComputerMoveRandom();
		} else {
			if (res == -1)
				res = makeComputerMoveKillShip();
			// the sequence already skips cells touching known chains
			if (res == -1)
				res = makeComputerMoveSequence();
			// if no ship to kill and hit all best places - find some free space
			if (res == -1)
				res = makeComputerMoveFreeSpace();

			// iterate random
			if (res == -1)
				res = makeComputerMoveRandom();
		}

		if (res == -1)
			System.out
					.println("Android can't find where to strike");

		return res;

	}

	public void placeShipsRandom() {
		GameUtils.randomlyPlaceShips(_androidShips);
	}

	public void placeShipsAi() {
		GameUtils.placeShipsCompact(_androidShips, 0);
	}

	public int totalKilled() {
		int ret = 0;
		for (ShipBase shpb : _androidShips) {
			if (shpb.killed())
				ret++;
		}
		return ret;
	}

	public void moveResult(int cell, boolean res) {
		_nshoots++;

		// remember move result
		if (_prevMovesResults.size() > 1)
			_prevMovesResults.remove(0);
		_prevMovesResults.push(res);

		if (res) {
			_plFieldInfo._playerField[cell] = 1;
			// Chains are rebuilt from the whole field after each hit, and the maximum remaining
			// ship size is recomputed from them.
			_plFieldInfo._chains = GameUtils
					.findChains(_plFieldInfo._playerField);
			_plFieldInfo._maxExisting = countMaxExisting(_plFieldInfo._chains);
			// we have hit a ship, so switch to attacking it
			_currentStrategy = STRATEGY_KILL_SHIP;
		} else
			_plFieldInfo._playerField[cell] = 0;
	}

	/**
	 * Advances a table cursor past cells already shot or touching a known chain; returns the first
	 * position left, or -1 at the end of the table.
	 */
	public int forwardSequence(int[] sequence, int status) {
		if (status < sequence.length) {
			while (_plFieldInfo._playerField[sequence[status]] != -1
					|| moveTouchesChains(sequence[status], _plFieldInfo._chains)) {
				status++;
				if (status == sequence.length)
					break;
			}
			if (status < sequence.length) {
				// cell found
				return status;
			}
		}
		// cell not found
		return -1;
	}

	public int makeComputerMoveSequence() {
		int ret = -1;

		// After 50 shots the opening tables are no longer used.
		if (_nshoots > 50)
			return ret;

		if (ret == -1) {
			int status = forwardSequence(_operationDebutTable,
					_plFieldInfo._operationDebutStatus);
			if (status != -1) {
				_plFieldInfo._operationDebutStatus = status;
				ret = _operationDebutTable[_plFieldInfo._operationDebutStatus];
			}
		}
		if (ret == -1) {
			int status = forwardSequence(_operationCarrierTable,
					_plFieldInfo._operationCarrierStatus);
			if (status != -1) {
				_plFieldInfo._operationCarrierStatus = status;
				ret = _operationCarrierTable[_plFieldInfo._operationCarrierStatus];
			}
		}
		if (ret == -1) {
			int status = forwardSequence(_operationCruiserTable,
					_plFieldInfo._operationCruiserStatus);
			if (status != -1) {
				_plFieldInfo._operationCruiserStatus = status;
				ret = _operationCruiserTable[_plFieldInfo._operationCruiserStatus];
			}
		}
		if (ret == -1) {
			int status = forwardSequence(_operationCrossTable,
					_plFieldInfo._operationCrossStatus);
			if (status != -1) {
				_plFieldInfo._operationCrossStatus = status;
				ret = _operationCrossTable[_plFieldInfo._operationCrossStatus];
			}
		}
		return ret;
	}

	public boolean moveTouchesChains(int cell, List<Chain> chains) {
		boolean ret = false;
		if (cell == -1)
			return ret;
		Iterator<Chain> chain = chains.iterator();
		while (chain.hasNext()) {
			Chain ch = chain.next();
			if (GameUtils.cellTouchesChain(cell, ch)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public int makeComputerMoveFreeSpace() {
		// search for a free cell with more than 5 free bounding cells
		for (int i = 0; i < _plFieldInfo._playerField.length; i++) {
			if (_plFieldInfo._playerField[i] != -1)
				continue;
			int free_count = 0;
			int[] cells = GameUtils.getBoundingCells(i);
			for (int j = 0; j < cells.length; j++) {
				if (_plFieldInfo._playerField[cells[j]] == -1)
					free_count++;
			}
			// Only after 40 shots, and only a cell with more than 5 unshot neighbours that is not
			// next to a known chain.
			if (_nshoots > 40 && free_count > 5) {
				// be sure not to attack cells touching known chains
				if (!moveTouchesChains(i, _plFieldInfo._chains))
					return i;
			}
		}
		return -1;
	}

	public List<ShipBase> getShips() {
		return _androidShips;
	}

	public ShipBase getShipForCell(int cell) {
		Iterator<ShipBase> sIt = _androidShips.iterator();
		ShipBase ret = null;
		while (sIt.hasNext()) {
			ShipBase shpB = sIt.next();
			// Unlike makePlayerMove, the last matching ship wins if several cover the cell.
			if (shpB.hitted(cell)) {
				ret = shpB;
			}
		}
		return ret;
	}

	public void chooseStrategy() {
		// Switches from killing to bombing open space after two misses in a row while killing a
		// ship.
		if (_prevMovesResults.size() > 1) {
			// true - we have hit last move
			boolean prev_move_result = _prevMovesResults.get(1);
			boolean prev_prev_move_result = _prevMovesResults.get(0);
			if (prev_move_result == false
					&& prev_prev_move_result == false
					&& _currentStrategy == STRATEGY_KILL_SHIP) {
				_currentStrategy = STRATEGY_BOMB_SPACE;
			}
		}
	}

	public class PlayerFieldInfo {
		public int[] _playerField = new int[100];
		public boolean _cruisers_killed;
		public boolean _destroyers_killed;
		public boolean _carrier_killed;

		public int _operationDebutStatus = 0;
		public int _operationCarrierStatus = 0;
		public int _operationCruiserStatus = 0;
		public int _operationCrossStatus = 0;

		public int _maxExisting = 4;

		public int _maxKilled = 0;

		List<Chain> _chains = new ArrayList<Chain>();

		PlayerFieldInfo() {
			for (int i = 0; i < 100; i++) {
				_playerField[i] = -1;
			}
		}
	}

	/**
	 * Replaces the array itself; the cursors and chains in PlayerFieldInfo are not recomputed.
	 */
	public void setField(int[] field) {
		_plFieldInfo._playerField = field;
	}

	public enum moveResults {
		miss(0), hit(1), boat_killed(2), destroyer_killed(3), cruiser_killed(4), carrier_killed(5);
		private byte m_value = -1;

		moveResults(int value) {
			m_value = (byte) value;
		}

		public byte value() {
			return m_value;
		}

		/**
		 * Unknown values map to miss.
		 */
		public static moveResults fromInt(int val) {
			moveResults result;
			switch (val) {
			case 0:
				result = miss;
				break;

			case 1:
				result = hit;
				break;

			case 2:
				result = boat_killed;
				break;

			case 3:
				result = destroyer_killed;
				break;

			case 4:
				result = cruiser_killed;
				break;

			case 5:
				result = carrier_killed;
				break;

			default:
				result = miss;
			}
			return result;
		}
	}
}
