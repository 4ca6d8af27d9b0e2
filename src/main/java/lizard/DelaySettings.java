/*
 * Settings screen where the user picks a delay, ant size, speed, notification-icon and sound
 * options, then schedules an alarm that starts the overlay service. Choices are stored through
 * Preference under keys that FieldSurfaceView and AntOvealay read: the spinners save their
 * positions, and the start button turns SpeedPosition and SizePosition into the Speed and AntSize
 * strings. The start button first checks overlay permission; only when Permission is "true" and a
 * non-zero delay is entered does it convert the delay to milliseconds, replace any pending alarm
 * for AlarmReceive and close the app's activities.
 */
package lizard;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class DelaySettings extends AppCompatActivity {
    /**
     * Delay amount typed by the user; spntime gives its unit.
     */
    EditText txttime;
    Spinner spntime,spnsizedelay,spnspeeddelay;
    Button layshowantdelay;
    LinearLayout layhidenotidelay,laysounddelay;
    AdView adView;
    CheckBox chkhidenoti,chksounddelay;
    /**
     * Store for every setting on this screen; the keys it writes are the ones the service and the
     * surface view read back.
     */
    Preference mPrefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delay_settings);

        mPrefs=new Preference(getApplicationContext());
        adView = findViewById(R.id.adView);
        // The ad view is shown only after an ad loads and is hidden when loading fails, so a
        // failed ad leaves no empty space.
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);
            }
        });
        // Must run before anything below, since every listener and restored value uses these
        // fields.
        findViews();   // Find View Of Component..!
        /**
         * Find Sound State..!
         */
        if(GlobalConstant.Sound)
        {
            // The sound row appears only while GlobalConstant.Sound is true; otherwise the sound
            // choice cannot be changed here.
            laysounddelay.setVisibility(View.VISIBLE);
        }

        spntime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position is the delay unit used when scheduling: 0 seconds, 1 minutes, 2 hours.
                mPrefs.setInteger("Position",position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spntime.setSelection(mPrefs.getInteger("Position"));
        // A stored 0 is treated as no saved delay, so the field is left empty.
        if(mPrefs.getInteger("Text")!=0) {
            txttime.setText("" + mPrefs.getInteger("Text"));
        }

        // Size and speed spinners are restored from the strings the start button writes; any Speed
        // other than Low, Medium or Fast selects the last entry, VeryFast.
        if(mPrefs.getString("AntSize").equals("big")){
            spnsizedelay.setSelection(1);
        }else{
            spnsizedelay.setSelection(0);
        }

        if(mPrefs.getString("Speed").equals("Low")){
            spnspeeddelay.setSelection(0);
        }else if(mPrefs.getString("Speed").equals("Medium")){
            spnspeeddelay.setSelection(1);
        } else if(mPrefs.getString("Speed").equals("Fast")){
            spnspeeddelay.setSelection(2);
        }else{
            spnspeeddelay.setSelection(3);
        }
        /**
         * Notification Icon Click Listener..!
         */
        chkhidenoti.setChecked(true);
        if(mPrefs.getString("NotificationIcon").equals("Hide")){
            chkhidenoti.setChecked(false);
        }
        // Attached after the initial state is set, so restoring the box does not write the
        // preference again.
        chkhidenoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mPrefs.setString("NotificationIcon","UnHide");
                }else{
                    mPrefs.setString("NotificationIcon","Hide");
                }
            }
        });
        // Tapping the row flips the checkbox, which fires the listener above and saves the new
        // value.
        layhidenotidelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chkhidenoti.isChecked()){
                    chkhidenoti.setChecked(false);
                }else{
                    chkhidenoti.setChecked(true);
                }
            }
        });
        /**
         * Sound Icon Click Listener..!
         */
        chksounddelay.setChecked(true);
        if(mPrefs.getString("Sound").equals("Off")){
            chksounddelay.setChecked(false);
        }
        chksounddelay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mPrefs.setString("Sound","On");
                }else{
                    mPrefs.setString("Sound","Off");
                }
            }
        });
        // Tapping the row flips the sound checkbox, which saves through the listener above.
        laysounddelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chksounddelay.isChecked()){
                    chksounddelay.setChecked(false);
                }else{
                    chksounddelay.setChecked(true);
                }
            }
        });
        /**
         * Schedule the Alarm that Starts the Ant Service..!
         */
        layshowantdelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When overlay permission is missing this stores "false" and opens the settings
                // screen; "true" is stored again in onActivityResult once it is granted.
                checkOverlayPermission();
                // When the permission screen was just opened, Permission is already "false" here,
                // so nothing is scheduled and the button must be pressed again after granting.
                if(mPrefs.getString("Permission").equals("true")) {
                    // An empty field or exactly "0" is refused with a message and nothing is
                    // scheduled.
                    if (txttime.getText().toString().equals("") || txttime.getText().toString().equals("0")) {
                        Snackbar.make(layhidenotidelay,"Please, Enter Valide Time", Snackbar.LENGTH_LONG).show();
                    }else {

                        /**
                         * Check Speed of Ant..!
                         */
                        if(mPrefs.getInteger("SpeedPosition")==3)
                        {
                            mPrefs.setString("Speed","VeryFast");
                        }
                        else if(mPrefs.getInteger("SpeedPosition")==2)
                        {
                            mPrefs.setString("Speed","Fast");
                        }
                        else if(mPrefs.getInteger("SpeedPosition")==1)
                        {
                            mPrefs.setString("Speed","Medium");
                        }
                        else if(mPrefs.getInteger("SpeedPosition")==0)
                        {
                            mPrefs.setString("Speed","Low");
                        }
                        /**
                         * Check Size of Ant..!
                         */
                        if(mPrefs.getInteger("SizePosition")==0){
                            mPrefs.setString("AntSize","small");
                        }else if(mPrefs.getInteger("SizePosition")==1){
                            mPrefs.setString("AntSize","big");
                        }
                        int Text=Integer.parseInt(txttime.getText().toString());
                        // Saved so the field is filled in again the next time this screen opens.
                        mPrefs.setInteger("Text",Text);
                        // Seconds is the default; the 1000L makes the arithmetic long, so large
                        // values do not overflow int, for example 1000 hours is 3,600,000,000 ms.
                        long time=Text*1000L;
                        if(mPrefs.getInteger("Position")==0){
                            time=Text*1000L;
                        }
                        else if(mPrefs.getInteger("Position")==1){
                            // Minutes: an entry of 5 gives 5 * 1000 * 60 = 300,000 ms.
                            time=Text*1000L*60;
                        }else if(mPrefs.getInteger("Position")==2){
                            time=Text*1000L*3600;
                        }
                        AlarmManager alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
                        Intent alarmIntent = new Intent(DelaySettings.this, AlarmReceive.class);
                        // Request code 3000000 with the same intent targets the same PendingIntent
                        // each time, so the cancel below removes any earlier alarm before the new
                        // one is set.
                        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(DelaySettings.this,3000000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmManager.cancel(alarmPendingIntent);
                        // RTC_WAKEUP counts from wall-clock time and wakes the device when due, at
                        // which point AlarmReceive starts the service.
                        alarmManager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+time,alarmPendingIntent);
                        // Closes this activity and those below it in the task with the same
                        // affinity, leaving only the pending alarm.
                        ActivityCompat.finishAffinity(DelaySettings.this);
                    }
                }
            }
        });
        spnspeeddelay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only saved here; the start button turns it into the Speed string.
                mPrefs.setInteger("SpeedPosition",position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spnsizedelay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only saved here; the start button turns it into the AntSize string.
                mPrefs.setInteger("SizePosition",position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * find view Of Component..!
     */
    private void findViews() {
        txttime=findViewById(R.id.txttime);
        spntime=findViewById(R.id.spntime);
        spnsizedelay=findViewById(R.id.spnsizedelay);
        spnspeeddelay=findViewById(R.id.spnspeeddelay);
        layshowantdelay=findViewById(R.id.layshowantdelay);
        layhidenotidelay=findViewById(R.id.layhidenotidelay);
        laysounddelay=findViewById(R.id.laysounddelay);
        chkhidenoti=findViewById(R.id.chkhidenotidelay);
        chksounddelay=findViewById(R.id.chksounddelay);
    }

    /**
     * This Method is for check if overlay permission is granted
     */
    private void checkOverlayPermission() {
        // Below API 23 the overlay permission needs no runtime grant, so it is recorded as true.
        // A missing grant is recorded as false, so a revoked one is not taken as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                mPrefs.setString("Permission","false");
                requestOverlayPermission();
            }
            else
            {
                mPrefs.setString("Permission","true");
            }
        }
        else
        {
            mPrefs.setString("Permission","true");
        }
    }

    /**
     * This Method is For Get the Permission of Overlay..!
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestOverlayPermission() {

        // Opens the system overlay-permission screen for this package.
        Intent  intent =  new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        // Request code 10001 is matched in onActivityResult.
        startActivityForResult(intent, 10001);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored: the grant is read from canDrawOverlays after the settings screen
        // closes.
        if(requestCode==10001)
        {
            if (!Settings.canDrawOverlays(this))
            {
                mPrefs.setString("Permission","false");
            }
            else
            {
                mPrefs.setString("Permission","true");
            }
        }
    }
}
