/*
 * Grid data for one ship: its length, the start cell (-1 when off the grid), its hit count and its
 * orientation.
 */
package com.syterex.seawolf;

public class ShipBase {

	public int _length = 0;
	public int _cell = -1;
	public int _nHits = 0;
	public boolean _isRotated = false;
			
	public boolean hitted(int cell) {
		int[] cells = GameUtils.getShipCells(this);
		// Only the first _length entries of the cell array are compared.
		for (int j = 0; j < _length; ++j) {
			if (cell == cells[j]) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sunk when the hit count equals the length exactly.
	 */
	public boolean killed() {
		return (_nHits == _length);
	}
}
