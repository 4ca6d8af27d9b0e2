/*
 * Robolectric tests of FieldSurfaceView's animation that render real frames into one shared 64 by
 * 64 bitmap and measure the bounding box of its non-transparent pixels. Each test sets values
 * through Preference before building a view, because the tests expect speed, size and sound to be
 * read when the view is constructed. One test drives the view's own drawing thread through the
 * surface callbacks. The others set frameIndex and landscape directly and call drawing once, so no
 * thread runs.
 */
package lizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** FieldSurfaceView's animation. Frames are drawn for real, on 64 by 64 pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
    final Application app = RuntimeEnvironment.getApplication();
    final Preference prefs = new Preference(app);
    /**
     * Shared by Drawn's holder and by draw, so drawn() measures whatever was drawn last; a new
     * ARGB_8888 bitmap is fully transparent, so alpha above zero marks pixels the view drew.
     */
    final Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

    /** The view, with a holder that hands out a real Canvas, which Robolectric's holder does not. */
    class Drawn extends FieldSurfaceView {
        Drawn(Context context) {
            super(context);
            // Sizes the view to 64 by 64 without a window, matching the bitmap, so drawn shapes
            // fall inside the measured area.
            layout(0, 0, 64, 64);
        }

        @Override
        public SurfaceHolder getHolder() {
            SurfaceHolder holder = super.getHolder();
            // Every holder call goes to the real holder except lockCanvas, which returns a new
            // Canvas over the shared bitmap, so frames drawn by the thread land where drawn() can
            // read them.
            return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                    new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) ->
                            method.getName().equals("lockCanvas") ? new Canvas(bitmap) : method.invoke(holder, args));
        }
    }

    /** Draws one frame; returns the drawn shape's left, top, width and height. */
    int[] draw(FieldSurfaceView view, int frame, boolean wide) {
        // Setting frameIndex and landscape by hand picks the frame and orientation without waiting
        // for the thread.
        view.frameIndex = frame;
        view.landscape = wide;
        view.drawing(new Canvas(bitmap));
        return drawn();
    }

    int[] drawn() {
        // The box starts inverted, with left and top past the far edge and right and bottom before
        // the near one, so the first opaque pixel sets all four bounds. If nothing is drawn, width
        // comes out as -1 - 64 + 1 = -64.
        int left = 64, top = 64, right = -1, bottom = -1;
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++)
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
        // Bounds are inclusive, hence the +1: opaque columns 10 to 49 give a width of 40.
        return new int[] {left, top, right - left + 1, bottom - top + 1};
    }

    @Test
    public void threadDrawsTheFramesWithSoundsUntilTheSurfaceGoes() throws Exception {
        // VeryFast maps to a zero frame delay (see speedAndSizeComeFromTheSettings), so 240 frames
        // pass quickly.
        prefs.setString("Speed", "VeryFast");
        Drawn view = new Drawn(app);
        // Kept before the surface goes: surfaceDestroyed leaves the field null, but this pool's
        // shadow still records what was played.
        SoundPool sounds = view.soundPool;
        view.surfaceChanged(view.getHolder(), 0, 64, 64);
        view.surfaceCreated(view.getHolder());
        // Polls until the thread has passed frame 240, giving up after 20 seconds so a stalled
        // thread fails the assertion below instead of hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (view.frameIndex <= 240 && System.currentTimeMillis() < end)
            Thread.sleep(10);
        view.surfaceDestroyed(view.getHolder());

        int frame = view.frameIndex;
        assertTrue(frame > 240);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.sound1) || shadowOf(sounds).wasResourcePlayed(R.raw.sound2));
        assertNull(view.soundPool);
        assertTrue(drawn()[2] > 0);
        // An unchanged frameIndex after 50 ms without a surface shows the thread has stopped
        // advancing.
        Thread.sleep(50);
        assertEquals(frame, view.frameIndex);

        view.surfaceCreated(view.getHolder());
        assertNotNull("sounds are loaded again with the new surface", view.soundPool);
        view.surfaceDestroyed(view.getHolder());
    }

    @Test
    public void framesWrapMirroredAndPortraitIsRotated() {
        FieldSurfaceView view = new Drawn(app);
        int[] first = draw(view, 0, true);
        assertTrue(first[2] > first[3]);
        // Drawing lastFrame wraps frameIndex to -1 and flips the direction. The next frame 0 is
        // mirrored, so a shape at left 10 with width 20 comes back at left 64 - 10 - 20 = 34.
        draw(view, GlobalConstant.lastFrame, true);
        assertEquals(-1, view.frameIndex);
        int[] mirrored = draw(view, 0, true);
        assertEquals(64 - first[0] - first[2], mirrored[0]);
        // A second wrap flips back, so frame 0 returns to its first left edge.
        draw(view, GlobalConstant.lastFrame, true);
        assertEquals(first[0], draw(view, 0, true)[0]);

        int[] portrait = draw(view, 0, false);
        // In portrait the measured width and height swap, which is what a quarter-turn rotation of
        // the landscape frame gives.
        assertEquals(first[2], portrait[3]);
        assertEquals(first[3], portrait[2]);
    }

    @Test
    public void speedAndSizeComeFromTheSettings() {
        String[] speeds = {"Low", "Medium", "Fast", "VeryFast"};
        // Expected frameDelay in milliseconds for each Speed value, matched by index.
        int[] sleeps = {200, 100, 50, 0};
        for (int i = 0; i < speeds.length; i++) {
            prefs.setString("Speed", speeds[i]);
            assertEquals(sleeps[i], new FieldSurfaceView(app).frameDelay);
        }
        // Height is measured at the default size and then with AntSize big; the big one must be
        // 1.5 times as tall, within one pixel of rounding.
        int small = draw(new Drawn(app), 0, true)[3];
        prefs.setString("AntSize", "big");
        assertEquals(small * 1.5, draw(new Drawn(app), 0, true)[3], 1);
    }

    @Test
    public void soundPlaysOnItsFramesUnlessOff() {
        FieldSurfaceView view = new Drawn(app);
        // Frames 52, 135 and 240 must play sound1 or sound2, and their neighbours 51 and 53 must
        // not. The record is cleared before each frame so one result cannot carry over to the
        // next.
        for (int frame : new int[] {51, 52, 53, 135, 240}) {
            shadowOf(view.soundPool).clearPlayed();
            draw(view, frame, true);
            boolean played = shadowOf(view.soundPool).wasResourcePlayed(R.raw.sound1)
                    || shadowOf(view.soundPool).wasResourcePlayed(R.raw.sound2);
            assertEquals("frame " + frame, frame != 51 && frame != 53, played);
        }
        prefs.setString("Sound", "Off");
        // With Sound Off the view creates no SoundPool at all.
        assertNull(new FieldSurfaceView(app).soundPool);
    }
}
