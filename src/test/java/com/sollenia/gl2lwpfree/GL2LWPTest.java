/*
 * Robolectric tests that drive GL2LWP's engine with a wallpaper host's sequence of calls and read
 * back what reached ShadowGL2LWPLib: settings at start, surface and visibility handling, tap
 * timing and preference changes. The GL thread really runs, against the stub EGL, so tests poll
 * with await instead of idling a looper. destroy stops that thread after each test, so it cannot
 * keep counting into the next one.
 */
package com.sollenia.gl2lwpfree;

import static com.sollenia.gl2lwpfree.ShadowGL2LWPLib.calls;
import static com.sollenia.gl2lwpfree.ShadowGL2LWPLib.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Drives GL2LWP as Android's wallpaper host does, against the native library's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GL2LWPTest {
	/** Held as the system holds it: preferences keep their listeners weakly. */
	private GL2LWP service;
	private GLES2WallpaperService.GLEngine engine;

	private static SharedPreferences stored() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private GLES2WallpaperService.GLEngine start() {
		service = Robolectric.setupService(GL2LWP.class);
		// Cast because the tests call GLEngine's callbacks directly.
		engine = (GLES2WallpaperService.GLEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		return engine;
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds, then asserts once more so a timeout
		// fails the test.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Waits until the GL thread has drawn again. */
	private static void drawing() throws InterruptedException {
		int steps = calls("step");
		// At least three new steps guarantee a whole frame after the call began, not only one
		// already in progress.
		await(() -> calls("step") > steps + 2);
	}

	@After
	public void destroy() {
		if (engine != null) {
			engine.onDestroy();
		}
	}

	@Test
	public void startHandsStoredSettingsAndDefaultsToTheRenderer() {
		stored().edit().putInt("Speed", 150).putInt("Lasercolor", 0xFF00FF00).putBoolean("Rotstars", true)
				.putBoolean("Showbg", false).putInt("Bgindex", 3).commit();
		service = Robolectric.setupService(GL2LWP.class);

		assertEquals(service.getApplicationInfo().sourceDir, ShadowGL2LWPLib.apkPath);
		// Stored ints reach the renderer as floats divided by 100: 150 gives 1.5f.
		assertEquals(1.5f, prefs.get("Speed"));
		// 0xFF00FF00 splits into 0, 255, 0, each divided by 255, giving 0, 1, 0; alpha is dropped.
		assertArrayEquals(new float[] { 0, 1, 0 }, ShadowGL2LWPLib.laserColor, 0);
		assertEquals(true, prefs.get("Rotstars"));
		assertEquals(false, prefs.get("Showbg"));
		assertEquals(3, prefs.get("Bgindex"));
		// Stardensity and Autoescape were never stored, so these are their defaults.
		assertEquals(1.0f, prefs.get("Stardensity"));
		assertEquals(true, prefs.get("Autoescape"));
	}

	@Test(expected = RuntimeException.class)
	public void startAbortsWhenTheApkCannotBeFound() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.sollenia.gl2lwpfree");
		Robolectric.setupService(GL2LWP.class);
	}

	@Test
	public void rendersWhileVisibleAndKeepsTheContextAcrossSurfaces() throws Exception {
		SurfaceHolder holder = start().getSurfaceHolder();
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, 0, 480, 800);
		engine.onVisibilityChanged(true);
		drawing();
		// masterinit runs once, while init receives the surface size.
		assertEquals(1, calls("masterinit"));
		assertEquals(480, ShadowGL2LWPLib.width);
		assertEquals(800, ShadowGL2LWPLib.height);

		engine.onSurfaceChanged(holder, 0, 800, 480);
		// The resize alone makes init run a second time, now with width 800.
		await(() -> ShadowGL2LWPLib.width == 800 && calls("init") == 2);

		engine.onVisibilityChanged(false);
		// npause is counted at once on hiding; nresume is already 1 from the first show, so
		// showing again makes 2.
		assertEquals(1, calls("npause"));
		// The first sleep lets a frame that was in progress finish before the count is taken.
		Thread.sleep(50);
		int paused = calls("step");
		Thread.sleep(100);
		assertEquals(paused, calls("step"));
		engine.onVisibilityChanged(true);
		assertEquals(2, calls("nresume"));
		drawing();

		engine.onSurfaceDestroyed(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, 0, 800, 480);
		drawing();
		assertEquals(1, calls("masterinit"));
		// The new surface calls init a third time, but masterinit stays 1 because the context
		// lives on.
		assertEquals(3, calls("init"));

		engine.onDestroy();
		// Cleared so destroy does not stop the engine a second time.
		engine = null;
		// onDestroy joined the thread, so no step can follow it.
		int ended = calls("step");
		Thread.sleep(100);
		assertEquals(ended, calls("step"));
	}

	@Test
	public void windowSurfaceCreationIsRetriedPastErrorsAndNullUntilInterrupted() {
		EGLSurface made = new EGLSurface() {};
		int[] tries = { 0 };
		// The proxy answers every EGL10 call: try 1 throws, even tries give null, odd ones after
		// that give the surface, so success comes on try 3.
		EGL10 egl = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class },
				(proxy, method, args) -> {
			if (++tries[0] == 1) {
				throw new IllegalStateException();
			}
			return tries[0] % 2 == 0 ? null : made;
		});
		assertEquals(made, new DefaultWindowSurfaceFactory().createWindowSurface(egl, null, null, null));
		assertEquals(3, tries[0]);
		// With the interrupt flag set, the factory returns null and leaves the flag set, which
		// Thread.interrupted then reads and clears.
		Thread.currentThread().interrupt();
		assertEquals(null, new DefaultWindowSurfaceFactory().createWindowSurface(egl, null, null, null));
		assertTrue(Thread.interrupted());
	}

	@Test
	public void tapsWithin250msOfTheLastSingleTouchAreDoubleTouches() {
		start();
		// Moves the clock so the first tap is more than 250 ms after time zero.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		StringBuilder taps = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			int doubles = calls("doubletouch");
			engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			taps.append(calls("doubletouch") > doubles ? 'd' : 's');
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		}
		// Taps at 1000, 1100, 1200 and 1300 ms: the last single touch is at 1000, so 1100 and 1200
		// are doubles and 1300, 300 ms later, is single.
		assertEquals("sdds", taps.toString());
	}

	@Test
	public void settingChangesReachTheRendererAndUnknownKeysChangeNothing() {
		service = Robolectric.setupService(GL2LWP.class);
		// Commits after start reach the renderer through the listener the running service holds.
		stored().edit().putInt("Starsize", 40).putInt("Lasercolor", 0xFF0000FF).putBoolean("Movecam", false).commit();
		assertEquals(0.4f, prefs.get("Starsize"));
		assertArrayEquals(new float[] { 0, 0, 1 }, ShadowGL2LWPLib.laserColor, 0);
		assertEquals(false, prefs.get("Movecam"));

		Map<String, Object> before = new HashMap<>(prefs);
		// An unknown key fires the listener but sets nothing in prefs.
		stored().edit().putInt("Unknown", 7).commit();
		assertEquals(before, prefs);
	}
}
