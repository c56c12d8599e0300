package com.joanzapata.pdfview.d;

import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touch events into drag, pinch-zoom and tap callbacks.
 */
public class c implements View.OnTouchListener {

    /**
     * Handler() binds to the looper of the thread that creates this listener, so delayed clicks
     * run there.
     */
    private final Handler f = new Handler();
    // maximum movement of a tap
    private static final float b = 5;
    // maximum interval between two taps
    private static final float c_3 = 280;
    // maximum duration of a tap and delay before the click
    private static final long a = 500;
    private static final int d_3 = 0;
    private static final int e = 1;
    // last pointer position
    private float j;
    private float k;
    // last distance between two pointers
    private float n;
    // time of the last tap
    private long t;
    // pointer position saved while zooming
    private float l;
    private float m;
    // position of the down event
    private float r;
    private float s;
    private View g;
    /**
     * Posted after a single tap and clicks the view last seen in onTouch.
     */
    private final Runnable h = new Runnable() {
        @Override
        public void run() {
            g.performClick();
        }
    };

    enum d {
        NONE, ZOOM, DRAG
    }

    private d i = d.NONE;
    private b o;
    private c_2 p;
    private a q;

    /**
     * Always consumes the event. A single tap clicks the view after 500 ms unless a second tap
     * arrives within 280 ms, which then goes to the tap listener instead.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        g = v;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Primary pointer down
                c(event);
                i = d.DRAG;
                r = event.getX();
                s = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                i = d.NONE;
                // Reports the drag end with the last tracked position before the tap check runs.
                a();

                if (a(event, r, s, event.getX(), event.getY())) {
                    final long now = System.currentTimeMillis();
                    // Cancels the pending click so a second tap does not also click the view.
                    f.removeCallbacks(h);
                    if (q != null) {
                        // Second tap within 280 ms. Resetting t makes a third tap start a new
                        // sequence.
                        if (now - t < c_3) {
                            q.d(event.getX(), event.getY());
                            t = 0L;
                        } else {
                            // First tap: remember the time and click after 500 ms unless a second
                            // tap cancels it.
                            t = System.currentTimeMillis();
                            f.postDelayed(h, a);
                        }
                    } else {
                        // Without a tap listener there is no double tap to wait for, so the click
                        // is posted at once.
                        f.postDelayed(h, 0);
                    }
                }

                break;

            // getAction() keeps the pointer index bits, so this case matches only a new pointer at
            // index 0. A second finger at index 1 arrives as ACTION_POINTER_2_DOWN below.
            case MotionEvent.ACTION_POINTER_DOWN:
                // Start pinch to zoom
                l = event.getX(0);
                m = event.getY(0);
                c(event);
                // Restarts the drag at pointer 0 and records the spacing as the baseline for the
                // first zoom step.
                a(event);
                i = d.ZOOM;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Stop pinch to zoom
                j = l;
                k = m;
                i = d.DRAG;
                break;

            case MotionEvent.ACTION_MOVE:
                switch (i) {
                    case NONE:
                        return true;

                    case DRAG:
                        break;

                    case ZOOM:
                        // Pinch to zoom
                        l = event.getX(1);
                        m = event.getY(1);
                        b(event);
                        break;
                }

                // Drag to pan
                d(event);
                break;

            // Same zoom start as above, without saving a resume position.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                c(event);
                a(event);
                i = d.ZOOM;
                break;

            case MotionEvent.ACTION_POINTER_2_UP:
                i = d.DRAG;
                break;
        }
        return true;
    }

    // Whether the gesture was short and did not move.
    private boolean a(MotionEvent event, float X, float Y, float X1, float Y1) {
        if (event != null) {
            long diffTime = event.getEventTime() - event.getDownTime();
            final float dist = PointF.length(X - X1, Y - Y1);
            return diffTime < a && dist < b;
        }
        return false;
    }

    // End of a drag
    private void a() {
        o.c(j, k);
    }

    // Start of a zoom
    private void a(MotionEvent event) {
        n = e(event);
    }

    // Zoom step
    private void b(MotionEvent event) {
        final float spacing = e(event);
        if (p != null) {
            p.a(spacing / n, new PointF(event.getX(0), event.getY(0)));
        }
        n = spacing;
    }

    // Start of a drag
    private void c(MotionEvent event) {
        j = event.getX(0);
        k = event.getY(0);
        o.a(j, k);
    }

    // Drag step
    private void d(MotionEvent event) {
        final float x = event.getX(0);
        final float y = event.getY(0);

        if (o != null)
            o.b(x - j, y - k);

        j = x;
        k = y;
    }

    // Distance between the first two pointers
    private float e(MotionEvent event) {
        // Single pointer
        if (event.getPointerCount() < 2) return 0;

        // Multi pointer
        final float x = event.getX(0) - event.getX(1);
        final float y = event.getY(0) - event.getY(1);
        return PointF.length(x, y);
    }

    public void a(b dragListener) {
        this.o = dragListener;
    }

    public void a(c_2 zoomListener) {
        this.p = zoomListener;
    }

    /**
     * Optional. With a null tap listener every tap clicks the view at once.
     */
    public void a(a tapListener) {
        this.q = tapListener;
    }

    public interface b {
        /**
         * @param x Distance dragged on x axis
         * @param y Distance dragged on y axis
         */
        void b(float x, float y);

        /**
         * Called when a drag starts.
         *
         * @param x X position of the finger
         * @param y Y position of the finger
         */
        void a(float x, float y);

        /**
         * Called when the finger is up after a drag.
         *
         * @param x X position of the finger
         * @param y Y position of the finger
         */
        void c(float x, float y);
    }

    public interface c_2 {
        void a(float scaleFactor, PointF pivot);
    }

    public interface a {
        // Called on a tap that follows another tap shortly.
        void d(float x, float y);
    }
}
