/*
 * Robolectric tests of the battle screen, GameActivity, driven through DeviceSurface. Each test
 * puts FLEET on the player's field, opens the screen with a live surface and render thread, and
 * taps grid cells at pixel centres taken from the activity's own layout fields. The tests cover
 * marks for hits, misses and sunk ships, the computer's turn across leaving the app, the slide
 * between fields, winning, losing, the back dialog, landscape layout with rotation, and the log
 * file. Private state is read by reflection, and waitFor pumps the main looper while the render
 * thread runs.
 */
package com.syterex.seawolf;

import static com.syterex.seawolf.DeviceSurface.open;
import static com.syterex.seawolf.DeviceSurface.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	/** Scan order: boats at 0, 5, 19, the carrier at 20, cruisers at 40, 45, destroyers at 60, 64, 68, a boat at 97. */
	static final String FLEET = "o~~~~o~~~~~~~~~~~~~ooooo~~~~~~~~~~~~~~~~ooo~~ooo~~~~~~~~~~~~oo~~oo~~oo~~~~~~~~~~~~~~~~~~~~~~~~~~~o~~";

	ActivityController<GameActivity> controller;

	@Before
	public void setUp() {
		// The last test reads sdcard/gamelog.txt, so the directory is made, relative to the
		// working directory, before any screen opens.
		new File("sdcard").mkdirs();
		placeFleet();
	}

	/** Puts FLEET on the player's field and returns its ships' board states. */
	static List<ShipBase> placeFleet() {
		PlayerField.instance().clear();
		ShipFactory factory = new ShipFactory(RuntimeEnvironment.getApplication());
		// Each parsed board state gets a Ship sprite of its length whose _ship is that very
		// ShipBase. Changes made through the returned list therefore reach the field's ships, as
		// FleetTest relies on.
		List<ShipBase> fleet = GameUtils.shipPosFromServerString(FLEET);
		for (ShipBase base : fleet) {
			Ship ship = factory.createShip(base._length);
			ship._ship = base;
			PlayerField.instance().addShip(ship);
		}
		return fleet;
	}

	@After
	public void closeScreen() {
		// Destroying the surface ends the render thread before the next test and resets frames to
		// 16 ms.
		DeviceSurface.close();
	}

	GameActivity game() {
		controller = open(GameActivity.class, null);
		return controller.get();
	}

	static <T> T get(Object o, String field) {
		return ReflectionHelpers.getField(o, field);
	}

	static void shoot(GameActivity a, int cell) {
		boolean vertical = get(a, "_vertical");
		int size = get(a, "_cellSize");
		// Takes the grid origin for the current orientation, adds the cell's offset and half a
		// cell to reach its centre, then sends down and up there.
		int x = (int) get(a, vertical ? "_gridStartVerticalX" : "_gridStartHorizontalX") + GameUtils.getX(cell, 10, size) + size / 2;
		int y = (int) get(a, vertical ? "_gridStartVerticalY" : "_gridStartHorizontalY") + GameUtils.getY(cell, 10, size) + size / 2;
		touch(a, x, y, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives up after 20 seconds. Each round runs the main looper's posted work, then sleeps 20
		// ms so the render thread can advance.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	static ShipBase enemy(int length) {
		// Returns the first enemy ship of that length, or null if there is none.
		for (ShipBase ship : GameEngine.instance().getShips())
			if (ship._length == length)
				return ship;
		return null;
	}

	static int enemyWater() {
		// The loop has no bound and returns the first enemy cell without a ship; with 20 ship
		// cells in 100, one always exists.
		for (int cell = 0;; cell++)
			if (GameEngine.instance().getShipForCell(cell) == null)
				return cell;
	}

	static List<Integer> cells(List<GameActivity.Explosion> marks) {
		List<Integer> cells = new ArrayList<>();
		for (GameActivity.Explosion mark : marks)
			cells.add(mark._cell);
		return cells;
	}

	/**
	 * A mark whose image names "flame" is a hit; a miss uses another image.
	 */
	static boolean flame(PlObject mark) {
		return ScreensTest.image(mark).contains("flame");
	}

	@Test
	public void shotsMarkHitsAndSunkShipsWithTheirSurroundings() {
		GameActivity a = game();
		ShipBase cruiser = enemy(3);
		int[] cells = GameUtils.getShipCells(cruiser);
		// A first hit on the cruiser leaves one flame mark and keeps the player's turn. Shooting
		// the same cell again adds nothing and reveals no ship.
		shoot(a, cells[0]);
		List<GameActivity.Explosion> marks = get(a, "_player_hits");
		assertEquals(List.of(cells[0]), cells(marks));
		assertTrue(flame(marks.get(0)));
		assertTrue(get(a, "_yourTurn"));
		shoot(a, cells[0]);
		assertEquals(1, marks.size());
		assertTrue(a._opponentShips.isEmpty());

		// Sinking the cruiser reveals it at column * 30, row * 30 and marks every cell around it.
		// A shot at one of those adds no mark.
		shoot(a, cells[1]);
		shoot(a, cells[2]);
		assertTrue(get(a, "_yourTurn"));
		assertEquals(1, a._opponentShips.size());
		Ship shown = a._opponentShips.get(0);
		assertEquals(cruiser._isRotated, shown._ship._isRotated);
		assertEquals(cruiser._cell % 10 * 30, shown._x);
		assertEquals(cruiser._cell / 10 * 30, shown._y);
		List<Integer> around = GameUtils.getBoundingCells(cruiser);
		assertTrue(cells(marks).containsAll(around));
		assertEquals(3 + around.size(), marks.size());
		int before = marks.size();
		shoot(a, around.get(0));
		assertEquals(before, marks.size());
	}

	@Test
	public void afterAMissTheComputerFiresUntilItMisses() throws Exception {
		GameActivity a = game();
		// An earlier turn hit the player's two-cell ship at 60 and 61 on 60.
		PlayerField.instance().shipHitted(60);
		// Both the field and the engine learn of the hit. The test then expects the engine's shots
		// at 61, a hit that sinks the two-cell ship, and 62, a miss.
		GameEngine.instance().moveResult(60, true);
		int water = enemyWater();
		shoot(a, water);
		List<GameActivity.Explosion> marks = get(a, "_player_hits");
		assertEquals(List.of(water), cells(marks));
		assertFalse(flame(marks.get(0)));
		assertFalse(get(a, "_yourTurn"));

		// After the miss the view slides to the player's field: 300 for a field of ten 30-pixel
		// cells, plus a gap of 10.
		waitFor(() -> !(boolean) get(a, "_showOpponentField"));
		assertEquals(300 + 10, a._animationPosition);
		// The player leaves the app during the computer's turn and comes back three seconds later.
		DeviceSurface.surface(false);
		// The surface comes back from another thread, so waitFor can keep pumping the looper
		// during the three seconds.
		new Thread(() -> {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			DeviceSurface.surface(true);
		}).start();
		waitFor(() -> get(a, "_yourTurn"));
		assertFalse(get(a, "_showOpponentField"));
		List<GameActivity.Explosion> shots = get(a, "_opponent_hits");
		assertEquals(List.of(61, 62), cells(shots));
		assertTrue(flame(shots.get(0)));
		assertFalse(flame(shots.get(1)));
		// Shots on the player's field are drawn one field and the gap down.
		assertEquals(300 + 10, shots.get(0)._originY);
		assertTrue(PlayerField.instance().getShips().get(6).killed());
		assertEquals(a.getString(R.string.your_turn), get(a, "_status"));
		waitFor(() -> get(a, "_showOpponentField"));
		// Once the computer misses, the view slides back to 0, the opponent's field.
		assertEquals(0, a._animationPosition);
	}

	@Test
	public void switchButtonSlidesBetweenTheFields() throws Exception {
		GameActivity a = game();
		PlButton button = get(a, "_switchFieldsButton");
		int x = button._boundingRect.centerX(), y = button._boundingRect.centerY();
		touch(a, x, y, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		waitFor(() -> !a._animationRun);
		assertEquals(300 + 10, a._animationPosition);
		// While the player's own field shows, a tap on the grid fires nothing.
		shoot(a, enemyWater());
		assertTrue(((List) get(a, "_player_hits")).isEmpty());
		touch(a, x, y, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		waitFor(() -> !a._animationRun);
		assertEquals(0, a._animationPosition);

		// A low-density screen slides by smaller steps to its own field gap.
		DeviceSurface.close();
		RuntimeEnvironment.setQualifiers("ldpi");
		GameActivity low = game();
		button = get(low, "_switchFieldsButton");
		touch(low, button._boundingRect.centerX(), button._boundingRect.centerY(), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		waitFor(() -> !low._animationRun);
		// On ldpi the gap is 7 instead of 10.
		assertEquals(300 + 7, low._animationPosition);
	}

	@Test
	public void sinkingTheWholeEnemyFleetWinsAndRevealsIt() {
		GameActivity a = game();
		// Every cell of every enemy ship is shot. The win reveals all ten ships, and back after
		// the game ends leaves without a dialog.
		for (ShipBase ship : GameEngine.instance().getShips())
			for (int cell : GameUtils.getShipCells(ship))
				shoot(a, cell);
		assertTrue(get(a, "_gameOver"));
		assertEquals(a.getString(R.string.game_over_won), get(a, "_status"));
		assertEquals(10, a._opponentShips.size());
		a.onBackPressed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(MainActivity.class.getName(), ScreensTest.startedScreen(a));
	}

	@Test
	public void computerSinkingTheLastShipLoses() throws Exception {
		GameActivity a = game();
		// Every ship but the boat at 97 is sunk, and the engine has shot every other cell.
		for (Ship ship : PlayerField.instance().getShips()) {
			// Marking nHits as the length sinks every ship but the boat at 97.
			if (ship.getCell() != 97)
				ship._ship._nHits = ship._ship._length;
		}
		int[] field = new int[100];
		field[97] = -1;
		GameEngine.instance().setField(field);
		// The player's miss hands the turn over, and the engine's shot sinks the last boat.
		shoot(a, enemyWater());
		waitFor(() -> get(a, "_gameOver"));
		assertEquals(a.getString(R.string.game_over_lost), get(a, "_status"));
		assertEquals(10, PlayerField.instance().totalKilled());
	}

	@Test
	public void backAsksBeforeLeavingTheGame() {
		GameActivity a = game();
		a.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Negative keeps the game open and starts nothing. Positive finishes it and starts
		// MainActivity. Idling after each click lets the dialog's queued work run.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		a.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals(MainActivity.class.getName(), ScreensTest.startedScreen(a));
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-hdpi")
	public void gameLaysOutForLandscapeAndKeepsMarksOnRotation() throws Exception {
		GameActivity a = game();
		assertFalse(get(a, "_vertical"));
		// The player's field is drawn where its ships are, one field and the gap down.
		Bitmap fields = get(a, "_fieldsDrawBitmap");
		// The bitmap description records draw calls. The wait lasts until the render thread has
		// drawn the player's water field at x 0 and y 300 plus the hdpi gap of 15.
		waitFor(() -> shadowOf(fields).getDescription().contains("drawable/waterfield at (0," + (300 + 15) + ")"));
		ShipBase boat = enemy(1);
		shoot(a, boat._cell);
		assertEquals(1, a._opponentShips.size());

		RuntimeEnvironment.setQualifiers("w480dp-h800dp-port-hdpi");
		controller.configurationChange();
		// After the configuration change the new surface size is delivered as a device does. The
		// assertions keep reading the same activity object.
		DeviceSurface.holder.changed(720, 1200);
		assertTrue(get(a, "_vertical"));
		Ship shown = a._opponentShips.get(0);
		// The revealed boat keeps its cell-based offset, the player's hit marks move to the top,
		// and the player's ships move one field and the gap down.
		assertEquals(boat._cell % 10 * 30, shown._x);
		assertEquals(boat._cell / 10 * 30, shown._y);
		for (PlObject mark : (List<PlObject>) get(a, "_player_hits"))
			assertEquals(0, mark._originY);
		for (Ship ship : PlayerField.instance().getShips())
			assertEquals(300 + 15, ship._originY);
	}

	@Test
	public void gameScreenLogsThePlayersFleet() throws Exception {
		File log = new File("sdcard/gamelog.txt");
		log.delete();
		game();
		List<String> lines = Files.readAllLines(log.toPath());
		// The log opens with the creation line, includes a line for the carrier at 20, and has
		// twelve lines in all.
		assertEquals("GameActivity creation", lines.get(0));
		assertTrue(lines.contains("Ship, length : 4 cell :  20"));
		assertEquals(12, lines.size());
	}
}
