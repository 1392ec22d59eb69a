/*
 * Tests of the GameEngine singleton that plays the computer's side. At each level, the player
 * shoots every cell, and then the engine fires at a random fleet until all 20 ship cells are hit.
 * Three set positions then pin where the engine aims next. Each part starts with startGame.
 */
package com.syterex.seawolf;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {

	@Test
	public void aWholeGamePlaysAtEveryLevel() {
		GameEngine engine = GameEngine.instance();
		for (String level : List.of("Easy", "Normal", "Hard")) {
			engine.startGame(level);
			String fleet = GameUtils.shipsBasePosToServerString(engine.getShips());
			assertEquals(10, GameUtils.shipPosFromServerString(fleet).size());

			Map<GameEngine.moveResults, Integer> results = new EnumMap<>(GameEngine.moveResults.class);
			// Shooting all 100 cells once gives 80 misses. The 20 ship cells give 10 plain hits
			// and one kill per ship: 4 boats, 3 destroyers, 2 cruisers, 1 carrier. EnumMap prints
			// them in declaration order.
			for (int cell = 0; cell < 100; cell++)
				results.merge(engine.makePlayerMove(cell), 1, Integer::sum);
			assertEquals("{miss=80, hit=10, boat_killed=4, destroyer_killed=3, cruiser_killed=2, carrier_killed=1}",
					results.toString());
			assertEquals(10, engine.totalKilled());

			List<ShipBase> player = GameUtils.createShips();
			GameUtils.randomlyPlaceShips(player);
			Set<Integer> shot = new HashSet<>();
			// Every engine shot must lie on the field and be new. The loop ends after 20 hits, the
			// whole fleet.
			for (int hits = 0; hits < 20;) {
				int cell = engine.makeComputerMove();
				assertTrue(cell >= 0 && cell < 100 && shot.add(cell));
				boolean hit = false;
				for (ShipBase ship : player)
					hit |= ship.hitted(cell);
				engine.moveResult(cell, hit);
				if (hit)
					hits++;
			}
		}
	}

	@Test
	public void theEngineAimsWhereAShipCanStillLie() {
		GameEngine engine = GameEngine.instance();
		// Normal opens with its firing table, passing over cells beside a known ship.
		engine.startGame("Normal");
		for (int cell = 4; cell < 8; cell++)
			engine.moveResult(cell, true);
		assertEquals(30, engine.makeComputerMove());
		engine.moveResult(30, false);
		assertEquals(34, engine.makeComputerMove());

		// With the four-cell and both three-cell ships found, a two-cell chain is a whole ship.
		engine.startGame("Easy");
		for (int cell : new int[] { 0, 1, 2, 3, 20, 21, 22, 40, 41, 42, 60, 61 })
			engine.moveResult(cell, true);
		// The hits give a four-cell chain 0 to 3, three-cell chains 20 to 22 and 40 to 42, and the
		// pair 60, 61. The next shot must touch none of them.
		assertFalse(engine.moveTouchesChains(engine.makeComputerMove(), engine._plFieldInfo._chains));

		// 36 would join the boat at 37 to a ship touching 44-45, so the boat is grown at 38.
		engine.startGame("Easy");
		for (int cell : new int[] { 37, 44, 45, 90 })
			engine.moveResult(cell, true);
		assertEquals(38, engine.makeComputerMove());
	}
}
