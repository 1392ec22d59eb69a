/*
 * Holds the player's ships in one process-wide, lazily created list, which the placement screen
 * and the game share. It judges whether a layout is complete, registers shots against ship cells,
 * counts sunk ships, and turns a complete layout into a server string. Code that iterates the list
 * on other threads locks on the list object that getShips() returns.
 */
package com.syterex.seawolf;

import java.util.ArrayList;
import java.util.List;

public class PlayerField {

	private static PlayerField field = null;
	
	/**
	 * Returns the live list, not a copy. Callers that add, clear or iterate it on other threads
	 * synchronize on this object.
	 */
	private List<Ship> _ships = new ArrayList<Ship>(10);
	
	protected PlayerField() {
		
	}
	
	public static PlayerField instance() {
		if (field == null) {
			field = new PlayerField();
		}
		return field;
	}
	
	public void addShip(Ship ship) {
		_ships.add(ship);
	}
	
	public synchronized List<Ship> getShips() {
		return _ships;
	}

	/**
	 * Returns false when any ship is not positioned properly, when there are fewer than 10 ships
	 * (including an empty list), or when any pair of ships touches. Each pair is tested in both
	 * orders.
	 */
	public boolean allShipsPlaced() {
		boolean result = false;

		for (Ship ship : _ships) {
			if (!GameUtils.shipPositionedProperly(ship._ship)) {
				return false;
			}
		}
		
		// Leaving this block early skips setting the result when two ships touch
		search_loop:
		if (_ships.size() >= 10) {
			for (Ship ship : _ships) {
				for (Ship other : _ships) {
					if (ship != other) 	{
						if (GameUtils.shipsTouch(ship._ship, other._ship))
							break search_loop;
					}
				}
			}
			
			result = true;
		}
		
		return result;
	}

	/**
	 * Only checks whether some ship covers the cell; no hit is recorded.
	 */
	public boolean checkHitted(int cell) {
		for (Ship ship : _ships) {
			if (ship.hitted(cell)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds the hit to the first ship covering the cell. A repeated shot at the same cell is
	 * counted again.
	 */
	public boolean shipHitted(int cell) {
		for (Ship ship : _ships) {
			if (ship.hitted(cell)) {
				ship._ship._nHits++;
				return true;
			}
		}
		return false;
	}
	
	public int totalKilled() {
		int ret = 0;
		for (Ship ship : _ships) {
			if (ship.killed() == true) {
				ret++;
			}
		}
		return ret;
	}
	
	/**
	 * Keeps the ships but removes them from the grid (cell -1) and clears their hits.
	 */
	public void reset() {
		for (Ship ship : _ships) {
			ship.setCell(-1);
			ship._ship._nHits = 0;
		}
	}
	
	public void clear() {
		_ships.clear();
	}
	
	public String positionToString() {
		return allShipsPlaced() ? GameUtils.shipsPosToServerString(_ships) : "";
	}
	

}
