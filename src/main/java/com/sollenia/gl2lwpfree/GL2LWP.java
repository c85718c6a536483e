/*
 * Runs a live wallpaper whose drawing, touch handling and settings live in the native gl2lwpfree
 * library, while this service forwards events to it. onCreate hands the library the APK path and
 * every stored setting, then lets the base service start. Later setting changes arrive through
 * onSharedPreferenceChanged and are pushed one key at a time. Each engine turns down-touches into
 * single or double touches and forwards pause and resume. Its renderer calls masterinit once per
 * GL object, init on every size change and step for each frame. Integer settings stored as
 * percentages reach the library as fractions, and the laser colour arrives as three channels from
 * 0 to 1.
 */
package com.sollenia.gl2lwpfree;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GL2LWP extends GLES2WallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * lasttime is the time of the last touch counted as single, and touchtime is the latest
	 * down-touch; both use SystemClock.elapsedRealtime milliseconds and are shared by every engine
	 * of this service.
	 */
	private long lasttime = 0,touchtime = 0;
	private boolean rotstars;
	/**
	 * red, green, blue and col are set only in onCreate; later colour changes go straight to the
	 * library without updating them.
	 */
	private float speed,red,green,blue;
	private int col;
	
	@Override
	public void onCreate() {        
        ApplicationInfo ai;
        
        // The service's own package is looked up only to find its APK; if the lookup fails, a
        // RuntimeException ends onCreate before any native setup or super.onCreate runs.
        try {
		    ai = getPackageManager().getApplicationInfo("com.sollenia.gl2lwpfree", 0);
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		    throw new RuntimeException("Unable to locate assets, aborting...");
		}
		String apkFilePath = ai.sourceDir; 
		// The APK path and all settings reach native code before super.onCreate, and so before any
		// engine or renderer makes native calls.
		GL2LWPLib.initAPKpath(apkFilePath);
				
		// Changes made after this point reach onSharedPreferenceChanged, while the current values
		// are pushed explicitly below.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		// The cast comes before the division, so this is float division: the default 100 gives
		// 1.0, and a stored 50 gives 0.5.
		GL2LWPLib.setpreff("Speed",(float)(PreferenceManager.getDefaultSharedPreferences(this).getInt("Speed", 100))/100);
		GL2LWPLib.setprefb("Rotstars",PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Rotstars", false));
		// The default Color.RED gives red 1.0, green 0.0 and blue 0.0. Each 0..255 channel is
		// scaled to 0..1.
		col =PreferenceManager.getDefaultSharedPreferences(this).getInt("Lasercolor", Color.RED);
		red = (float)Color.red(col)/255;
		green = (float)Color.green(col)/255;
		blue = (float)Color.blue(col)/255;
		GL2LWPLib.setlasercolor(red,green,blue);
		GL2LWPLib.setprefb("Autofire",PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Autofire", false));
		GL2LWPLib.setprefb("Autoescape",PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Autoescape", true));
		GL2LWPLib.setprefb("Movecam",PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Movecam", true));
		GL2LWPLib.setprefb("Tiltcraft",PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Tiltcraft", false));
		GL2LWPLib.setprefb("Showsprite",PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Showsprite", true));
		GL2LWPLib.setprefb("Cyclecolor",PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Cyclecolor", true));
		GL2LWPLib.setprefb("Showbg", PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Showbg", true));
		GL2LWPLib.setpreff("Stretchfactor",(float)(PreferenceManager.getDefaultSharedPreferences(this).getInt("Stretchfactor", 100))/100);
		GL2LWPLib.setpreff("Stardensity",(float)(PreferenceManager.getDefaultSharedPreferences(this).getInt("Stardensity", 100))/100);
		GL2LWPLib.setpreff("Starsize",(float)(PreferenceManager.getDefaultSharedPreferences(this).getInt("Starsize", 100))/100);
		GL2LWPLib.setprefi("Bgindex",PreferenceManager.getDefaultSharedPreferences(this).getInt("Bgindex", 0));
		GL2LWPLib.setprefb("Animbg",PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Animbg", true));
				
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// This undoes the registration from onCreate, so no changes reach the native library after
		// the service is destroyed.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	
	@Override
    public Engine onCreateEngine() {
		return new glEngine();
    }

	class glEngine extends GLEngine {

		@Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            setTouchEventsEnabled(true);
            // The renderer set here is the only path by which frames and surface sizes reach the
            // native library.
            setRenderer(new glRenderer());
		}
		
		
		
		@Override
		public void onTouchEvent(MotionEvent e) {		
			// Only ACTION_DOWN is interpreted here; every event still reaches super.onTouchEvent
			// below.
			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// lasttime moves only on a single touch. For downs at 1000, 1200 and 1400 ms:
					// 1000 is single and sets lasttime to 1000; 1200 < 1250 is double; 1400 ≥ 1250
					// is single again.
					touchtime = SystemClock.elapsedRealtime();
					// a second touch within 250 ms counts as a double touch
					if (touchtime < lasttime + 250) {
						GL2LWPLib.doubletouch();
					} else {
						lasttime = touchtime;
						GL2LWPLib.singletouch();
					}
				break;
			}
		
			
			super.onTouchEvent(e);
		}
		
		@Override
		public void onResume() {
			// The native library is resumed before the base engine resumes, and paused before the
			// base engine pauses.
			GL2LWPLib.nresume();
			super.onResume();
		}
			
		@Override
		public void onPause() {
			GL2LWPLib.npause();
			super.onPause();
		}
		
		class glRenderer implements Renderer {
			/**
			 * Holds the GL object from the last onSurfaceCreated call, so a repeated creation with
			 * the same object skips masterinit.
			 */
			private GL10 old_gl = null;
			
			
			
			public void onDrawFrame(GL10 gl) {
				GL2LWPLib.step();
			}
			
			
			
			public void onSurfaceChanged(GL10 gl, int width, int height) {
		          // init receives the new size on every surface change, including the first one
		          // after creation.
		          GL2LWPLib.init(width,height);
			}
	
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				// only run the native init once per GL instance
				if (old_gl != gl) {
					GL2LWPLib.masterinit();
					// Recording gl only after masterinit means a new GL object triggers masterinit
					// again.
					old_gl = gl;
				}
			}
		  		
		
	
		}

	}


	/**
	 * Keys are matched ignoring case, and values are reread from the default preferences rather
	 * than from the passed object. The defaults match onCreate, and a key not listed here is
	 * ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.compareToIgnoreCase("Speed") == 0) {
			GL2LWPLib.setpreff(key,(float)(PreferenceManager.getDefaultSharedPreferences(this).getInt(key, 100))/100);
		} else if (key.compareToIgnoreCase("Rotstars") == 0) {
				GL2LWPLib.setprefb(key,PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, false));
		} else if (key.compareToIgnoreCase("Autofire") == 0) {
			GL2LWPLib.setprefb(key,PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, false));
		} else if (key.compareToIgnoreCase("Autoescape") == 0) {
			GL2LWPLib.setprefb(key,PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, true));
		} else if (key.compareToIgnoreCase("Movecam") == 0) {
			GL2LWPLib.setprefb(key,PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, true));
		} else if (key.compareToIgnoreCase("Tiltcraft") == 0) {
			GL2LWPLib.setprefb(key,PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, false));
		} else if (key.compareToIgnoreCase("Stardensity") == 0) {
			GL2LWPLib.setpreff(key,(float)(PreferenceManager.getDefaultSharedPreferences(this).getInt(key, 100))/100);
		} else if (key.compareToIgnoreCase("Lasercolor") == 0) {
			// This col is local and hides the field. Each 0..255 channel becomes 0..1, so
			// Color.RED gives 1.0, 0.0, 0.0.
			int col = PreferenceManager.getDefaultSharedPreferences(this).getInt(key, Color.RED);
			GL2LWPLib.setlasercolor((float)Color.red(col)/255,(float)Color.green(col)/255,(float)Color.blue(col)/255);
		} else if (key.compareToIgnoreCase("Starsize") == 0) {
			GL2LWPLib.setpreff(key,(float)(PreferenceManager.getDefaultSharedPreferences(this).getInt(key, 100))/100);
		} else if (key.compareToIgnoreCase("Stretchfactor") == 0) {
			GL2LWPLib.setpreff(key,(float)(PreferenceManager.getDefaultSharedPreferences(this).getInt(key, 100))/100);
		} else if (key.compareToIgnoreCase("Showsprite") == 0) {
			GL2LWPLib.setprefb(key,PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, true));
		} else if (key.compareToIgnoreCase("Cyclecolor") == 0) {
			GL2LWPLib.setprefb(key,PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, true));
		} else if (key.compareToIgnoreCase("Bgindex") == 0) {
			GL2LWPLib.setprefi(key,PreferenceManager.getDefaultSharedPreferences(this).getInt(key, 0));
		} else if (key.compareToIgnoreCase("Showbg") == 0) {
			GL2LWPLib.setprefb(key,PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, true));
		} else if (key.compareToIgnoreCase("Animbg") == 0) {
			GL2LWPLib.setprefb(key,PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, true));
		} 
		
	}
	
}
