/*
 * Hosts a full-screen game on a SurfaceView whose background thread repeatedly calls update and
 * draw hooks that subclasses override; touches and surface changes are forwarded to hooks of the
 * same kind. Panel owns the SurfaceHolder callbacks and forwards each event to the enclosing
 * activity. TutorialThread loops, locking the surface canvas, drawing into it and posting it. The
 * render thread reads _rect and _backgroundBitmap, which other methods here assign. surfaceCreated
 * must start the thread before drawing, and surfaceDestroyed stops and joins it before the surface
 * goes away.
 */
package com.syterex.seawolf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

public class BaseActivity extends FragmentActivity {

    Panel _gamePanel = null;
    Bitmap _backgroundBitmap = null;
    Rect _rect = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Portrait is locked only when the shorter screen side is under 400 pixels: 320x480 gives
        // 320 and is locked, while 480x800 gives 480 and may rotate.
        if (Math.min(width, height) < 400)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        _gamePanel = new Panel(this);
        setContentView(_gamePanel);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.About:
            AboutDialog dlg = new AboutDialog();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dlg, null);
            // commitAllowingStateLoss lets the dialog be added even after the activity state was
            // saved, at the cost of that change being lost on recreation.
            ft.commitAllowingStateLoss();
        }
        // The About case has no break or return, so every item, About included, also reaches the
        // superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void playClick() {
        _gamePanel.playSoundEffect(SoundEffectConstants.CLICK);
    }

    /**
     * Called on the UI thread for every touch on the panel.
     */
    public void touch(MotionEvent event) {
    }

    /**
     * Called on the render thread after the background bitmap is drawn, so anything drawn here
     * appears on top of it.
     */
    public void draw(Canvas canvas) {
    }

    /**
     * Called on the render thread, at most about once per 100 ms, with the current wall-clock time
     * in milliseconds.
     */
    public void update(long now) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // The surface frame becomes the target rectangle into which onDraw scales the background
        // bitmap.
        _rect = holder.getSurfaceFrame();
    }

    public void orientationChanged(boolean orientationIsVertical) {
    }

    public void setBackgroundImage(Bitmap bmp) {
        _backgroundBitmap = bmp;
    }

    class TutorialThread extends Thread {

        private SurfaceHolder _surfaceHolder;
        private Panel _panel;
        /**
         * Volatile so that setRunning(false) from the UI thread is seen by the loop in run.
         */
        private volatile boolean _run = false;

        public TutorialThread(SurfaceHolder surfaceHolder, Panel panel) {
            _surfaceHolder = surfaceHolder;
            _panel = panel;
        }

        public void setRunning(boolean run) {
            _run = run;
        }

        @SuppressLint("WrongCall")
        @Override
        public void run() {
            long millis;
            Canvas c;
            long last_sec = 0;
            while (_run) {
                c = null;
                try {
                    millis = System.currentTimeMillis();
                    // Throttles update to 100 ms steps; because last_sec starts at 0, the first
                    // pass always updates. Passes at 1000, 1050 and 1101 update at 1000 and 1101
                    // but skip 1050.
                    if (millis - last_sec > 100) {
                        last_sec = millis;
                        _panel.update(millis);
                    }
                    // lockCanvas returns null while the surface is unavailable, and that pass then
                    // draws nothing.
                    c = _surfaceHolder.lockCanvas(null);
                    if (c != null)
                        synchronized (_surfaceHolder) {
                            _panel.onDraw(c);
                        }
                } finally {
                    // Posting in finally releases the locked canvas even if onDraw throws.
                    if (c != null)
                        _surfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }

        public SurfaceHolder getSurfaceHolder() {
            return _surfaceHolder;
        }

    }

    class Panel extends SurfaceView implements SurfaceHolder.Callback {
        private TutorialThread _thread;

        private boolean _vertical = true;

        public Panel(Context context) {
            super(context);

            // Seeds _rect before the first surfaceChanged arrives.
            _rect = getHolder().getSurfaceFrame();
            getHolder().addCallback(this);

            _thread = new TutorialThread(getHolder(), this);

            setFocusable(true);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touch(event);
            // Returning true consumes the gesture, so later move and up events keep coming.
            return true;
        }

        public void update(long now) {
            BaseActivity.this.update(now);
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (_backgroundBitmap != null) {
                Rect rect = new Rect(0, 0, _backgroundBitmap.getWidth(),
                        _backgroundBitmap.getHeight());
                // Stretches the whole bitmap to fill the surface frame.
                canvas.drawBitmap(_backgroundBitmap, rect, _rect, null);
            }

            BaseActivity.this.draw(canvas);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            BaseActivity.this.surfaceChanged(holder, format, width, height);

            // Orientation is read from the configuration on each surface change, not derived from
            // width and height.
            _vertical = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            BaseActivity.this.orientationChanged(_vertical);
            BaseActivity.this.surfaceChanged(holder, format, width, height);

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A Thread can be started only once, so after a destroy and re-create a fresh
            // TutorialThread replaces the finished one.
            if (_thread.getState() == Thread.State.NEW)
                _thread.setRunning(true);
            else {
                _thread = new TutorialThread(getHolder(), this);
                _thread.setRunning(true);
            }
            _thread.start();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            boolean retry = true;
            _thread.setRunning(false);
            // The join is retried after interrupts until the thread has ended, so nothing draws to
            // the surface after this returns.
            while (retry) {
                try {
                    _thread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
