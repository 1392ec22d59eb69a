/*
 * Robolectric tests of the launcher and ship-placement screens, and of the About dialog on all
 * three screens, driven by DeviceSurface touches. Helpers press a sprite at its centre, drag with
 * a small first move, drag a ship from the picker onto a grid cell, and tell whether a sprite
 * draws anything by comparing a bitmap's recorded description. Another helper records resumed
 * activities through a lifecycle-callback proxy. The tests cover the launch path, the picker's
 * order of lengths, rotation mode, random placement while the render thread runs flat out, when
 * the fight button shows, and landscape layout with rotation.
 */
package com.syterex.seawolf;

import static com.syterex.seawolf.DeviceSurface.open;
import static com.syterex.seawolf.DeviceSurface.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Window;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@After
	public void closeScreen() {
		DeviceSurface.close();
	}

	static void press(Activity a, PlObject button) {
		// A lone down event is enough, since the screens act on ACTION_DOWN.
		touch(a, button._boundingRect.centerX(), button._boundingRect.centerY(), MotionEvent.ACTION_DOWN);
	}

	/** Drags from (x, y) by (dx, dy): down, a first move inside, the move, the release. */
	static void drag(Activity a, int x, int y, int dx, int dy) {
		touch(a, x, y, MotionEvent.ACTION_DOWN);
		touch(a, x + 1, y + 1, MotionEvent.ACTION_MOVE);
		touch(a, x + dx, y + dy, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
	}

	/** Drags a new ship from the picker so that its top-left corner lands on the cell's. */
	static Ship dragFromPicker(ShipPlacementActivity a, int cell) {
		PlObject picker = ReflectionHelpers.getField(a, "_selectController");
		// The picker is gripped 5 pixels inside its corner. The drag moves by the distance from
		// the picker's origin to the cell's, so the ship's corner lands on the cell's corner.
		int x = picker._x + 5, y = picker._y + 5;
		int gridX = a._vertical ? a._gridStartVerticalX : a._gridStartHorizontalX;
		int gridY = a._vertical ? a._gridStartVerticalY : a._gridStartHorizontalY;
		drag(a, x, y, gridX + GameUtils.getX(cell, 10, a._cellSize) - picker._x, gridY + GameUtils.getY(cell, 10, a._cellSize) - picker._y);
		List<Ship> ships = PlayerField.instance().getShips();
		// The ship just dropped is the last one the field holds.
		return ships.get(ships.size() - 1);
	}

	static boolean shown(PlObject o) {
		// Robolectric records draw calls in a bitmap's description, so a changed description means
		// the sprite drew something.
		Bitmap target = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		String before = shadowOf(target).getDescription();
		o.draw(new Canvas(target));
		return !before.equals(shadowOf(target).getDescription());
	}

	static String image(PlObject o) {
		// The description names the bitmap's resource, such as drawable/play.
		return shadowOf(o._bitmap).getDescription();
	}

	/** Records the screens that report being resumed to the application. */
	static List<Activity> resumed() {
		List<Activity> resumed = new ArrayList<>();
		// The proxy answers every callback with null, which fits because they all return void, and
		// keeps only onActivityResumed. It stays registered on the application for the rest of the
		// test.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				ScreensTest.class.getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (proxy, method, args) -> {
					if (method.getName().equals("onActivityResumed"))
						resumed.add((Activity) args[0]);
					return null;
				}));
		return resumed;
	}

	static String startedScreen(Activity a) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so a second call sees
		// the next one.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void launcherOpensPlacementAndBackReturns() throws Exception {
		// The launcher is found through the manifest's launch intent, so the manifest wiring is
		// checked as well as the screen.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.syterex.seawolf");
		Class<? extends BaseActivity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(BaseActivity.class);
		List<Activity> resumed = resumed();
		MainActivity main = (MainActivity) open(launcher, launch).get();
		// The launcher is locked to portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		assertTrue(image(main._playButton).contains("drawable/play"));
		press(main, main._playButton);
		assertEquals(ShipPlacementActivity.class.getName(), startedScreen(main));
		assertTrue(main.isFinishing());

		ShipPlacementActivity placement = open(ShipPlacementActivity.class, null).get();
		assertTrue(resumed.contains(placement));
		// Back from placement starts MainActivity again and finishes placement.
		placement.onBackPressed();
		assertEquals(MainActivity.class.getName(), startedScreen(placement));
		assertTrue(placement.isFinishing());
	}

	@Test
	public void aboutShowsOnEveryScreen() {
		for (Class<? extends BaseActivity> cls : List.of(MainActivity.class, ShipPlacementActivity.class, GameActivity.class)) {
			BaseActivity a = Robolectric.buildActivity(cls).setup().get();
			RoboMenu menu = new RoboMenu(a);
			a.onCreateOptionsMenu(menu);
			assertEquals("About", menu.findItem(R.id.About).getTitle());
			a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.About));
			// Idling runs the queued fragment transaction that shows the dialog; the later idle
			// lets OK dismiss it.
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals("About", shadowOf(dialog).getTitle());
			assertEquals(a.getString(R.string.about_text), shadowOf(dialog).getMessage());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void pickerHandsOutTheFleetByLengthAndShipsSnapToCells() {
		ShipPlacementActivity a = open(ShipPlacementActivity.class, null).get();
		// The cells are spaced so each ship the picker hands out fits apart from the ones before.
		int[] cells = { 0, 5, 20, 24, 27, 40, 43, 45, 47, 60 };
		int[] lengths = new int[10];
		for (int i = 0; i < 10; i++) {
			Ship ship = dragFromPicker(a, cells[i]);
			lengths[i] = ship._ship._length;
			assertEquals(cells[i], ship.getCell());
			// Dropped ships snap to the grid origin plus column and row times the cell size.
			assertEquals(a._gridStartVerticalX + cells[i] % 10 * a._cellSize, ship._x);
			assertEquals(a._gridStartVerticalY + cells[i] / 10 * a._cellSize, ship._y);
		}
		assertArrayEquals(new int[] { 4, 3, 3, 2, 2, 2, 1, 1, 1, 1 }, lengths);
		// Once all ten are placed, the picker and the next button draw nothing, and the OK button
		// shows.
		assertFalse(shown(ReflectionHelpers.getField(a, "_selectController")));
		assertFalse(shown(a._nextShipButton));
		assertTrue(shown(a._okButton));
	}

	@Test
	public void nextShipButtonMovesToTheNextLengthWithShips() {
		ShipPlacementActivity a = open(ShipPlacementActivity.class, null).get();
		// From the starting length, 4, next moves to 3.
		press(a, a._nextShipButton);
		assertEquals(3, dragFromPicker(a, 0)._ship._length);
		ShipSelectController picker = ReflectionHelpers.getField(a, "_selectController");
		// Counts are indexed by length. With two 2s and one 4 left, next from 4 skips the empty 3
		// and gives 2. If 4 is the only length left, it comes back as 4, and with none left the
		// answer is 0.
		picker._shipCounts = new int[] { 0, 0, 2, 0, 1 };
		picker.setCurShipLength(4);
		press(a, a._nextShipButton);
		assertEquals(2, dragFromPicker(a, 40)._ship._length);
		picker._shipCounts = new int[] { 0, 0, 0, 0, 1 };
		assertEquals(4, picker.getNextLength());
		picker._shipCounts = new int[5];
		assertEquals(0, picker.getNextLength());
	}

	@Test
	public void rotationModeRotatesTappedShips() {
		ShipPlacementActivity a = open(ShipPlacementActivity.class, null).get();
		Ship ship = dragFromPicker(a, 33);
		press(a, a._rotationModeButton);
		assertTrue(a._rotationMode);
		assertTrue(image(a._rotationModeButton).contains("rotate_big"));
		// In rotation mode a tap turns the ship vertical, one cell wide. Out of it, a tap moves
		// the ship and leaves it rotated.
		press(a, ship);
		assertTrue(ship._ship._isRotated);
		assertEquals(a._cellSize, ship._bitmap.getWidth());
		press(a, a._rotationModeButton);
		assertFalse(a._rotationMode);
		assertTrue(image(a._rotationModeButton).contains("move_big"));
		press(a, ship);
		assertTrue(ship._ship._isRotated);
	}

	@Test
	public void randomPlacesTheWholeFleetApartWhileTheScreenDraws() throws Exception {
		// With no frame delay the render thread draws flat out while 100 random placements run.
		// Frames must still rise over 200 ms afterwards.
		DeviceSurface.frameMillis = 0;
		ShipPlacementActivity a = open(ShipPlacementActivity.class, null).get();
		for (int i = 0; i < 100; i++)
			press(a, a._randomButton);
		List<Ship> ships = PlayerField.instance().getShips();
		assertEquals(10, ships.size());
		assertTrue(PlayerField.instance().allShipsPlaced());
		assertTrue(shown(a._okButton));
		int frames = DeviceSurface.holder.frames;
		Thread.sleep(200);
		assertTrue(DeviceSurface.holder.frames > frames);
	}

	@Test
	public void fightButtonShowsOnlyForAProperFleetAndOpensTheGame() {
		ShipPlacementActivity a = open(ShipPlacementActivity.class, null).get();
		assertFalse(shown(a._okButton));
		press(a, a._randomButton);
		assertTrue(shown(a._okButton));
		Ship first = PlayerField.instance().getShips().get(0);
		Ship last = PlayerField.instance().getShips().get(9);
		int x = first._x, y = first._y;
		// Dropped off the grid and back.
		drag(a, x + 5, y + 5, -x - 3, -y - 3);
		assertFalse(shown(a._okButton));
		drag(a, 2, 2, x + 3, y + 3);
		assertTrue(shown(a._okButton));
		// Dropping the first ship on the last one's spot breaks the fleet, and pressing the hidden
		// OK starts nothing.
		drag(a, x + 5, y + 5, last._x - x, last._y - y);
		assertFalse(shown(a._okButton));
		press(a, a._okButton);
		assertNull(shadowOf(a).getNextStartedActivity());
		drag(a, last._x + 5, last._y + 5, x - last._x, y - last._y);
		assertTrue(shown(a._okButton));
		press(a, a._okButton);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(a.isFinishing());
		// The placement surface is closed before the game opens with the started intent, and the
		// game needs the log directory.
		DeviceSurface.close();
		new File("sdcard").mkdirs();
		List<Activity> resumed = resumed();
		assertTrue(resumed.contains(open(GameActivity.class, started).get()));
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land")
	public void placementLaysOutForLandscape() {
		ActivityController<ShipPlacementActivity> controller = open(ShipPlacementActivity.class, null);
		ShipPlacementActivity a = controller.get();
		assertFalse(a._vertical);
		// In landscape the orientation is left unlocked.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
		assertTrue(image(a._randomButton).contains("randomv"));
		assertTrue(a._rotationModeButton.left() > a._gridStartHorizontalX + 10 * a._cellSize);
		// In landscape the picker hands out rotated ships. Cell 21 is column 1, row 2.
		Ship ship = dragFromPicker(a, 21);
		assertTrue(ship._ship._isRotated);
		assertEquals(a._gridStartHorizontalX + a._cellSize, ship._x);
		assertEquals(a._gridStartHorizontalY + 2 * a._cellSize, ship._y);

		RuntimeEnvironment.setQualifiers("w480dp-h800dp-port");
		controller.configurationChange();
		assertTrue(a._vertical);
		PlObject picker = ReflectionHelpers.getField(a, "_selectController");
		// After turning to portrait, the picker shows the unrotated three-cell image. The new 480
		// by 800 surface moves the random button below the grid.
		assertTrue(image(picker).contains("drawable/ship3"));
		assertFalse(image(picker).contains("rotated"));
		DeviceSurface.holder.changed(480, 800);
		assertTrue(a._randomButton.top() > a._gridStartVerticalY + 10 * a._cellSize);
	}
}
