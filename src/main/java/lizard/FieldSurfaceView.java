/*
 * Plays a frame-by-frame animation on a transparent SurfaceView drawn above other windows, with
 * optional sound. init turns AntSize and Speed from the AntPreference file into a scale factor and
 * a per-frame sleep, and may create a SoundPool. surfaceCreated starts an Overthread that, while
 * running, sleeps, advances frameIndex and calls drawing on a locked canvas; surfaceDestroyed
 * stops and joins it and releases the sounds, while stopDrawing only clears the running flag.
 * drawing decodes each frame by resource name, flips mirroring when the sequence wraps, and fits
 * the bitmap to the surface, turned a quarter turn when the surface is taller than wide.
 */
package lizard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public class FieldSurfaceView extends SurfaceView implements SurfaceHolder.Callback {



    Resources resources;
    Matrix matrix;
    Context context;
    Paint paint;
    SurfaceHolder surfaceHolder;
    Bitmap myBitmap;
    /**
     * Set in surfaceChanged when the surface is wider than tall; it picks which fitting branch
     * drawing uses.
     */
    boolean landscape;
    private int[] sounds;  // 音の一覧
    private Overthread overthread;
    /**
     * Frame scale multiplier: 1.5 when AntSize is "big", otherwise 1.
     */
    private float size;
    SharedPreferences mPrefs;
    SharedPreferences.Editor editor;
    private String Antsize;
    Random random = new Random();
    /**
     * Toggled each time the sequence wraps, so alternate passes are drawn flipped horizontally.
     */
    boolean mirrored = false;
    Bitmap temp;
    int counter = 0;
    int frameDelay = 0;
    private String AntSpeed;
    /**
     * Null whenever sound is off or has been released; drawing checks it before playing.
     */
    SoundPool soundPool = null; // サウンドプール

    public FieldSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mirrored = false;
        init(context);
    }
    public FieldSurfaceView(Context context) {
        super(context);
        mirrored = false;
        init(context);
    }
    private void init(Context context) {
        this.context = context;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        resources=context.getResources();
        mPrefs=this.context.getSharedPreferences("AntPreference", Context.MODE_PRIVATE);
        editor=mPrefs.edit();

        Antsize=mPrefs.getString("AntSize","Low");
        size = 1;
        if(Antsize.equals("big")){
            size = 1.5f;
        }
        // frameDelay is the sleep in ms before each frame: Low 200, Medium 100, Fast 50, VeryFast
        // 0. An unrecognised Speed leaves 0.
        AntSpeed = mPrefs.getString("Speed","");
        if(AntSpeed.equals("Low")){
            frameDelay  = 200;
        }else if(AntSpeed.equals("Medium")) {
            frameDelay  = 100;
        } else if(AntSpeed.equals("Fast")){
            frameDelay  = 50;
        }else if(AntSpeed.equals("VeryFast")){
            frameDelay  = 0;
        }
        Log.e("msg",AntSpeed+"  "+frameDelay);
        setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

        matrix = new Matrix();
        if(mPrefs.getString("Sound","On").equals("On") && GlobalConstant.Sound) {
            setSound(true);
        }
    }
    Bitmap frameBitmap = null;
    private float alpha = 0;
    private long lastFrameTime = -1;
    private long frameTime ;
    /**
     * Starts at -1 because the drawing thread increments before each draw, so the first frame
     * drawn is 0.
     */
    int frameIndex = -1;

    public void drawing(Canvas canvas) {
        // A new bitmap is decoded from the resource named by the prefix and the current index on
        // every frame.
        frameBitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier(GlobalConstant.framePrefix+frameIndex , "drawable", context.getPackageName()));
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // After the last frame, restart the animation mirrored
        if(frameIndex >= GlobalConstant.lastFrame)
        {
            frameIndex = -1;

            if(mirrored)
            {
                mirrored = false;
            }
            else
            {
                mirrored = true;
            }
        }

        if (soundPool != null) {
            // At three fixed frame indices one of the two loaded sounds is picked at random and
            // played once at full volume.
            if (frameIndex == 52 || frameIndex == 135 || frameIndex == 240) {
                soundPool.play(sounds[random.nextInt(sounds.length)], 1f, 1f, 1, 0, 1f);
            }
        }



        float w = getWidth();
        float h = getHeight();
        float w2 = frameBitmap.getWidth();
        float h2 = frameBitmap.getHeight();
        matrix.reset();


        if (mirrored) {
            // The flip is about the bitmap's centre and happens before scaling, so the image stays
            // in place.
            matrix.preScale(-1, 1, w2/2, h2/2);
        }
        // Wide surface: the larger of the two scales is used so the frame covers it, then it is
        // centred. Example: 1920x1080 surface, 800x400 frame, size 1: 800/1080 > 400/1920, so s =
        // 1080/400 = 2.7, giving 2160x1080 shifted left by 120.
        if (landscape) {
            float s = w / w2;
            if ((w2 / h) > (h2 / w)) {
                s = h / h2;
            }
            s *= size;
            int x = (int) (w2 * s - w) / 2;
            int y = (int) (h2 * s - h) / 2;
            matrix.postScale(s, s);
            matrix.postTranslate(-x, -y);
        } else {
            // Tall surface: the frame is scaled against swapped axes, rotated 90 degrees about the
            // origin, which moves it to negative x, then shifted by y + w and -x so the rotated
            // image is centred on the surface.
            float s = h / w2;
            if ((w2 / h) > (h2 / w)) {
                s = w / h2;
            }
            s *= size;
            int x = (int) (w2 * s - h) / 2;
            int y = (int) (h2 * s - w) / 2;
            matrix.postScale(s, s);
            matrix.postRotate(90);
            matrix.postTranslate(y + w, -x);
        }
        canvas.drawBitmap(frameBitmap, matrix, null);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread per surface. surfaceDestroyed stops and joins it, so nothing draws after
        // the surface goes. The sounds it released are loaded again.
        if (soundPool == null) {
            // Sounds released in surfaceDestroyed are loaded again only if the stored setting and
            // GlobalConstant.Sound still allow it.
            setSound(mPrefs.getString("Sound","On").equals("On") && GlobalConstant.Sound);
        }
        overthread = new Overthread(FieldSurfaceView.this);
        overthread.setRunning(true);
        overthread.start();
    } @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Landscape is decided from the surface size, not from the device orientation.
        landscape = (width > height);
    } @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        overthread.setRunning(false);
        try {
            // Waiting for the thread ensures no frame is drawn after the surface is gone.
            overthread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        overthread = null;

        if (soundPool != null) {
            // サウンドプール開放
            soundPool.release();
            soundPool = null;
        }

        // Only asks the runtime to collect garbage, since a bitmap is decoded for every frame.
        Runtime.getRuntime().gc();
        Log.d("msgs..","surface");
    }

    /**
     * Only clears the flag: the thread ends after its current frame, and there is no join here.
     */
    public void stopDrawing(){
        if(overthread!=null){
            overthread.setRunning(false);
        }
    }


    public class Overthread extends Thread {
        /**
         * Volatile so a write from another thread is seen by the running loop.
         */
        private volatile boolean mRun;
        private SurfaceHolder mFieldSurfaceHolder;

        public Overthread(FieldSurfaceView fieldSurfaceView)
        {
            mFieldSurfaceHolder = fieldSurfaceView.getHolder();
        }

        public void setRunning(boolean run)
        {
            mRun = run;
        }
        @Override
        public void run()
        {
            super.run();
            while (mRun) {
                Canvas canvas = null;
                try {
                    // Sleeps before each frame; with a frameDelay of 0 frames follow as fast as
                    // drawing allows.
                    sleep(frameDelay);
                    frameIndex = frameIndex+1;
                    // Any exception in a frame, such as a canvas that could not be locked, is
                    // printed and the loop moves on to the next frame.
                    canvas = mFieldSurfaceHolder.lockCanvas();
                    drawing(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posts only a canvas that was actually locked.
                    if (canvas != null) {
                        mFieldSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

    /**
     * False does nothing; a pool that already exists is left in place.
     */
    public void setSound(boolean soundEnabled) { // 音状態の設定
        if (soundEnabled) {
            // サウンドプールの生成 API レベル21 ( Android 5.0 ) 用
            if (Build.VERSION.SDK_INT >= 21) {
                // At most two sounds play at the same time.
                soundPool = new SoundPool.Builder().setMaxStreams(2).build();
            } else { // API レベル20 以下用
                // Older constructor: two streams on the music stream; quality 1 follows the old
                // signature.
                soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 1);
            }
            sounds = new int[2];
            // load returns an id right away while loading continues in the background, so a play
            // call before it finishes may make no sound.
            sounds[0] = soundPool.load(context, R.raw.sound1, 1);
            sounds[1] = soundPool.load(context, R.raw.sound2, 1);
        }
    }
}
