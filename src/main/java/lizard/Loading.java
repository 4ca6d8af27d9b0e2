/*
 * Shows a fullscreen splash screen, waits in a background task, then either displays an
 * interstitial ad or opens Ant. onCreate reads the network state once, starts loading the ad,
 * opens the "AntPreference" store and cancels the alarm that targets AlarmReceive. onResume saves
 * the stored "Overlay" flag, starts LoadView, and stops the AntOvealay service when that flag is
 * "true". How long LoadView waits depends on that flag and on the network state. Its onPostExecute
 * then chooses between the ad and Ant.
 */
package lizard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Loading extends AppCompatActivity
{
    /**
     * Read once in onCreate and never refreshed; LoadView waits longer per step when it is true.
     */
    boolean isNetAvail = false;
    private InterstitialAd interstitialAd;
    /**
     * Shared with LoadView, which resets it to 0 and steps it by 30 as a progress value.
     */
    int counter;
    AdRequest adRequest;
    /**
     * Copy of the "Overlay" preference taken in onResume before LoadView.execute(), so the
     * background task sees the value as it was set before the task started.
     */
    String overlayStatus;
    SharedPreferences mPrefs;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_screnn);


        isNetAvail = isNetworkAvailable();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_full));

        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        mPrefs = getSharedPreferences("AntPreference", Context.MODE_PRIVATE);
        editor = mPrefs.edit();

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(Loading.this, AlarmReceive.class);
        // AlarmManager.cancel only removes an alarm whose PendingIntent matches this one, so the
        // target class and request code 3000000 must match those used when the alarm was set.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(Loading.this, 3000000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (alarmPendingIntent != null) {
            alarmManager.cancel(alarmPendingIntent);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    protected void onResume()
    {
        super.onResume();
        overlayStatus=mPrefs.getString("Overlay","false");
        new LoadView().execute();
        // Reads again with default "" rather than using overlayStatus; only a stored "true" stops
        // the overlay service.
        if (mPrefs.getString("Overlay","").equals("true")) {
            stopService(new Intent(getApplicationContext(), AntOvealay.class));
        }
    }
    private class LoadView extends AsyncTask<Void, Integer, Void>
    {
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
        protected Void doInBackground(Void... params) {
            try {
                // Object.wait must be called while holding the monitor of the object it waits on;
                // without this block each wait would throw IllegalMonitorStateException.
                synchronized (this) {
                    counter = 0;
                    if(overlayStatus.equals("false")) {
                        // The counter runs 0, 30, 60, 90, 120, so the loop waits four times: 3200
                        // ms online (4 x 800) or 2000 ms offline (4 x 500).
                        while (counter < 100) {
                            if (isNetAvail)
                                this.wait(800);
                            else
                                this.wait(500);
                            counter = counter + 30;
                            // Sends 30, 60, 90 and 120 to onProgressUpdate, which only calls
                            // super.
                            publishProgress(counter);
                        }
                    } else{
                        // Wait while the overlay is still flagged as running
                        while (mPrefs.getString("Overlay","").equals("true")){
                            // Polls every 2000 ms online or 850 ms offline and stops only once the
                            // stored value is no longer "true", with no time limit.
                            if (isNetAvail)
                                this.wait(2000);
                            else
                                this.wait(850);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the task then returns normally into
                // onPostExecute.
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // isLoaded is false while the ad request is still pending or after it failed, and then
            // Ant opens at once.
            if (interstitialAd.isLoaded())
                interstitialAd.show();
            else
            {
                Intent intent = new Intent(getApplicationContext(), Ant.class);
                // NEW_TASK with CLEAR_TASK replaces the current task, so Back from Ant does not
                // return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
            interstitialAd.setAdListener(new AdListener()
            {
                public void onAdClosed()
                {
                    // After the ad is dismissed, Ant opens the same way as when no ad was loaded.
                    Intent intent = new Intent(getApplicationContext(), Ant.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }
}
