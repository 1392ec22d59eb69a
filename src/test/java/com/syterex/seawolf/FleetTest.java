/*
 * Robolectric tests of the fleet rules in GameUtils and PlayerField: writing and reading the
 * 100-character field string, turning strings that hold no legal fleet into an empty list, keeping
 * ships on the grid and apart, reading hit chains and ships back from an int field, and listing
 * the cells around a cell or a ship. The ship helper builds bare ShipBase values and fleetWith
 * edits GameScreenTest.FLEET. Several tests share the PlayerField singleton through
 * GameScreenTest.placeFleet.
 */
package com.syterex.seawolf;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FleetTest {

	/**
	 * A cell is row * 10 + column, and rotated means vertical: a rotated three-cell ship at 70
	 * fits in rows 7 to 9, but one at 80 would need row 10.
	 */
	static ShipBase ship(int cell, int length, boolean rotated) {
		ShipBase ship = new ShipBase();
		ship._cell = cell;
		ship._length = length;
		ship._isRotated = rotated;
		return ship;
	}

	/**
	 * Turns one ship cell into water and one water cell into ship, so the field keeps its 20 ship
	 * cells but its shapes change.
	 */
	static String fleetWith(int from, int to) {
		StringBuilder field = new StringBuilder(GameScreenTest.FLEET);
		field.setCharAt(from, '~');
		field.setCharAt(to, 'o');
		return field.toString();
	}

	@Test
	public void fleetLayoutsRoundTripThroughTheirString() {
		List<ShipBase> ships = GameUtils.shipPosFromServerString(GameScreenTest.FLEET);
		int[] cells = new int[10], lengths = new int[10];
		for (int i = 0; i < 10; i++) {
			cells[i] = ships.get(i)._cell;
			lengths[i] = ships.get(i)._length;
		}
		// Ships come back ordered by the first cell at which the scan meets each one, with their
		// lengths.
		assertArrayEquals(new int[] { 0, 5, 19, 20, 40, 45, 60, 64, 68, 97 }, cells);
		assertArrayEquals(new int[] { 1, 1, 1, 4, 3, 3, 2, 2, 2, 1 }, lengths);
		assertEquals(GameScreenTest.FLEET, GameUtils.shipsBasePosToServerString(ships));

		// Fifty random placements must each survive string to ships to string unchanged.
		for (int i = 0; i < 50; i++) {
			List<ShipBase> random = GameUtils.createShips();
			GameUtils.randomlyPlaceShips(random);
			String field = GameUtils.shipsBasePosToServerString(random);
			assertEquals(field, GameUtils.shipsBasePosToServerString(GameUtils.shipPosFromServerString(field)));
		}

		GameScreenTest.placeFleet();
		assertEquals(GameScreenTest.FLEET, PlayerField.instance().positionToString());
		// With one ship off the grid at -1, positionToString gives an empty string rather than a
		// partial field.
		PlayerField.instance().getShips().get(9).setCell(-1);
		assertEquals("", PlayerField.instance().positionToString());
	}

	@Test
	public void fieldsThatAreNoFleetReadAsEmpty() {
		// a boat under the carrier's end, a boat under a cruiser, nine ships, four three-cell ships
		for (String field : List.of(fleetWith(97, 33), fleetWith(97, 51), GameScreenTest.FLEET.substring(0, 97) + "~~~",
				fleetWith(23, 62)))
			assertEquals(field, List.of(), GameUtils.shipPosFromServerString(field));
	}

	@Test
	public void shipsMustStayOnTheFieldAndApart() {
		// A horizontal three-cell ship at 7 fills columns 7 to 9; from 8 it would run into column
		// 10.
		assertTrue(GameUtils.shipPositionedProperly(ship(7, 3, false)));
		assertFalse(GameUtils.shipPositionedProperly(ship(8, 3, false)));
		assertTrue(GameUtils.shipPositionedProperly(ship(70, 3, true)));
		assertFalse(GameUtils.shipPositionedProperly(ship(80, 3, true)));
		assertFalse(GameUtils.shipPositionedProperly(ship(-1, 1, false)));

		// Cell 12 is diagonal to 1, the end of the ship at 0 and 1, so the two touch; 13 is two
		// columns away. Cells 9 and 10 are adjacent numbers but lie in columns 9 and 0, so they do
		// not touch.
		assertTrue(GameUtils.shipsTouch(ship(0, 2, false), ship(12, 1, false)));
		assertFalse(GameUtils.shipsTouch(ship(0, 2, false), ship(13, 1, false)));
		assertFalse(GameUtils.shipsTouch(ship(9, 1, false), ship(10, 2, false)));
		assertFalse(GameUtils.shipsTouch(ship(-1, 2, false), ship(0, 1, false)));
		// The vertical ship at 2 covers 2, 12 and 22, and the horizontal one at 21 covers 21 and
		// 22, so both hold 22. The boat at 11 only lies beside 12.
		assertTrue(GameUtils.shipsIntersect(ship(2, 3, true), ship(21, 2, false)));
		assertFalse(GameUtils.shipsIntersect(ship(2, 3, true), ship(11, 1, false)));
	}

	@Test
	public void playerFieldIsPlacedOnlyWithTenShipsOnTheFieldApart() {
		List<ShipBase> fleet = GameScreenTest.placeFleet();
		PlayerField field = PlayerField.instance();
		assertTrue(field.allShipsPlaced());
		// Cell 10 is directly above the carrier's first cell, 20, so the fleet stops being apart.
		fleet.get(2)._cell = 10;
		assertFalse(field.allShipsPlaced());
		fleet.get(2)._cell = 19;
		fleet.get(9)._cell = -1;
		assertFalse(field.allShipsPlaced());
		// Nine ships are refused even when every remaining ship is on the grid.
		field.getShips().remove(9);
		assertFalse(field.allShipsPlaced());
	}

	@Test
	public void chainsAndShipsAreReadBackFromHits() {
		int[] field = new int[100];
		// These hits make a horizontal run 7 to 9, a lone 55 and a vertical run 70, 80, 90. Each
		// chain is reported as begin-end:length.
		for (int cell : new int[] { 7, 8, 9, 55, 70, 80, 90 })
			field[cell] = 1;
		List<String> chains = new ArrayList<>();
		for (GameUtils.Chain chain : GameUtils.findChains(field))
			chains.add(chain._begin + "-" + chain._end + ":" + chain._length);
		assertEquals(List.of("7-9:3", "55-55:1", "70-90:3"), chains);
		// A middle cell of a chain gives the whole ship: 80 yields the first cell 70, length 3,
		// rotated. Cell 54 is not hit, so no ship comes back.
		ShipBase vertical = GameUtils.getShip(field, 80);
		assertEquals(70, vertical._cell);
		assertEquals(3, vertical._length);
		assertTrue(vertical._isRotated);
		assertFalse(GameUtils.getShip(field, 8)._isRotated);
		assertNull(GameUtils.getShip(field, 54));
	}

	@Test
	public void boundingCellsStayOnTheField() {
		// Neighbours off the grid are dropped: the corner 0 keeps 3, the top-edge 5 and the
		// right-edge 49 keep 5 each, and the inner 55 keeps all 8.
		assertEquals(List.of(1, 10, 11), asList(GameUtils.getBoundingCells(0)));
		assertEquals(List.of(4, 6, 15, 14, 16), asList(GameUtils.getBoundingCells(5)));
		assertEquals(List.of(39, 59, 48, 38, 58), asList(GameUtils.getBoundingCells(49)));
		assertEquals(8, GameUtils.getBoundingCells(55).length);
		// Around a ship only the free cells on the grid are listed, in no set order, hence the
		// sort. The boat pair at 8 and 9 in row 0 gives 7, 17, 18, 19.
		assertEquals(List.of(7, 17, 18, 19), sorted(GameUtils.getBoundingCells(ship(8, 2, false))));
		assertEquals(List.of(60, 61, 71, 81, 91), sorted(GameUtils.getBoundingCells(ship(70, 3, true))));
	}

	static List<Integer> sorted(List<Integer> cells) {
		List<Integer> list = new ArrayList<>(cells);
		Collections.sort(list);
		return list;
	}

	static List<Integer> asList(int[] cells) {
		List<Integer> list = new ArrayList<>();
		for (int cell : cells)
			list.add(cell);
		return list;
	}
}
