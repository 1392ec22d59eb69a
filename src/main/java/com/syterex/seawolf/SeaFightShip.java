package com.syterex.seawolf;

/**
 * A ship read from a 100-character field string: its direction and the column and row of the
 * last cell found so far, which is its bottom-right end.
 */
public class SeaFightShip {

	public enum direction { horizontal, vertical, none }

	public direction m_direction = direction.none;
	public int m_botRightX = 0;
	public int m_botRightY = 0;
	public int m_length = 0;

	/**
	 * True for the next cell in the same row of a horizontal ship, or the cell just below a
	 * vertical one; a one-cell ship takes no more cells.
	 */
	public boolean canAdd(int cell) {
		if (m_direction == direction.horizontal) {
			return cell / 10 == m_botRightY && cell % 10 == m_botRightX + 1;
		} else if (m_direction == direction.vertical) {
			return cell % 10 == m_botRightX && cell / 10 == m_botRightY + 1;
		}
		return false;
	}
}
