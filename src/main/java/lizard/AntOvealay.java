/*
 * Runs a started service that puts a full-screen layout over other apps and keeps itself in the
 * foreground with a notification. onCreate opens the AntPreference file, marks Overlay as true and
 * starts a HandlerThread whose looper drives OverlayHandler. Each onStartCommand posts message 0,
 * so the overlay is rebuilt and the notification shown on that thread. onDestroy posts message 1
 * to remove them, stops the layout's FieldSurfaceView directly and marks Overlay as false. The
 * rlay field is shared between the main thread and the handler thread.
 */
package lizard;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class AntOvealay extends Service {
    /**
     * Looper of the HandlerThread started in onCreate, so inflating and removing views happens off
     * the main thread.
     */
    Looper looper;
    private OverlayHandler handler;
    MediaPlayer player;
    /**
     * AntPreference file: showNotification reads NotificationIcon from it, and onCreate and
     * onDestroy write Overlay to it.
     */
    SharedPreferences mPrefs;
    SharedPreferences.Editor editor;
    /**
     * Root of the attached overlay, null when none is attached; the handler thread writes it and
     * onDestroy reads it from the main thread.
     */
    RelativeLayout rlay;
    FieldSurfaceView fieldSurfaceView;
    /**
     * Handler that shows or removes the Ant overlay on a background thread..!
     */
    private final class OverlayHandler extends Handler {
        /**
         * Binds the handler to the background looper, so every message runs on that thread in the
         * order it was posted.
         */
        public OverlayHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 replaces any earlier overlay, then shows the overlay and the notification.
            // Any other value removes them.
            if (msg.what == 0) {
                removeOverlay();
                showOverlay();
                showNotification();
            } else {
                removeOverlay();
            }
        }
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This Method is For Show Notification..!
     */
    private void showNotification() {
        // Tapping the notification opens Loading.
        Intent notificationIntent = new Intent(this, Loading.class);
        // NEW_TASK lets the activity start from outside an activity; CLEAR_TOP with SINGLE_TOP
        // reuses a running Loading instead of stacking another.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent=PendingIntent.getActivity(this,0,notificationIntent,0);
        // "Hide" gives a transparent small icon and minimum priority; any other stored value,
        // including none, gives the normal icon.
        if(mPrefs.getString("NotificationIcon","").equals("Hide")) {
            Notification notification=new NotificationCompat.Builder(this).setSmallIcon(R.drawable.transparent_icon)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.notification_msg))
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContentIntent(pendingIntent).build();
            // Both branches use id 11, so the notification is replaced rather than duplicated, and
            // stopForeground(true) in removeOverlay takes it away.
            startForeground(11,notification);
        }else {
            Notification notification=new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon_notification)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.notification_msg))
                    .setContentIntent(pendingIntent)
                    .build();
            startForeground(11,notification);
        }
    }

    /**
     * This Method is For Show Ant Animation on Screen..!
     */
    private void showOverlay() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Full-screen system overlay that is not focusable, so key input keeps going to the app
        // beneath; translucent so only the drawn pixels show.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        LayoutInflater inflater=(LayoutInflater)getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the window uses the params above rather than any from the
        // layout's root.
        rlay=(RelativeLayout)inflater.inflate(R.layout.screen,null);

        wm.addView(rlay,params);
    }

    /**
     * This Method is For Remove Ant Animation and Notification..!
     */
    private synchronized void  removeOverlay() {
            if( rlay!= null)
            {
                // The surface view's drawing thread is told to stop before its views are taken
                // away.
                fieldSurfaceView=rlay.findViewById(R.id.field);
                if(fieldSurfaceView!=null){
                    fieldSurfaceView.stopDrawing();
                }
                    rlay.removeAllViews();
                try {
                    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                    // removeView throws if the view is no longer attached; the exception is caught
                    // so rlay is still cleared below.
                    wm.removeView(rlay);
                } catch (Exception e) {
                    e.printStackTrace();
                    rlay =null;
                }
                rlay =null;
            }
        // Runs even when no overlay existed, so message 0 always starts from no foreground
        // notification before showNotification adds one.
        stopForeground(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPrefs=this.getSharedPreferences("AntPreference", Context.MODE_PRIVATE);
        editor=mPrefs.edit();
        // Overlay stays "true" while the service exists and is set to "false" in onDestroy.
        editor.putString("Overlay","true").apply();
        HandlerThread thread=new HandlerThread("", Process.THREAD_PRIORITY_DEFAULT);
        thread.start();
        looper=thread.getLooper();
        handler=new OverlayHandler(looper);
    }
    @Override
    public void onDestroy() {
        // Posting is asynchronous: the removal runs later on the handler thread, so drawing is
        // stopped here right away as well.
        handler.sendEmptyMessage(1);
        // Read once, as the handler thread may clear rlay meanwhile.
        RelativeLayout lay=rlay;
        if(lay!=null){
            fieldSurfaceView=lay.findViewById(R.id.field);
            if(fieldSurfaceView!=null){
                fieldSurfaceView.stopDrawing();
            }
        }

        editor.putString("Overlay","false").apply();
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.sendEmptyMessage(0);
        // START_STICKY lets the system recreate the service after killing it; the new
        // onStartCommand posts 0 again and rebuilds the overlay.
        return START_STICKY;
    }
}
