/*
 * Settings screen for the on-screen ant. It restores the size, speed, notification-icon and sound
 * choices from Preference and saves each change as it is made. The start button launches the
 * AntOvealay service. The spinners store only their positions ("SpeedPosition", "SizePosition").
 * These become the "Speed" and "AntSize" strings only when the button is pressed with the overlay
 * permission granted. The "Permission" preference is written by checkOverlayPermission and again
 * by onActivityResult when the system settings screen returns. A banner ad is loaded and then
 * shown or hidden according to its load result.
 */
package lizard;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ShowAnt extends AppCompatActivity
{
    Button layshowantimm;
    LinearLayout layhidenoti, laysound;
    CheckBox chkhidenoti, chksound;
    /**
     * A missing string reads as "", which sends each restore check in onCreate to its default
     * branch.
     */
    Preference mPrefs;
    RadioButton rbbig, rbsmall, rbl, rbm, rbf, rbvf;
    Spinner spnspeed, spnsize;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ant);

        mPrefs = new Preference(getApplicationContext());

        adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        // A failed load sets the banner to GONE, so it takes no space in the layout.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                adView.setVisibility(View.GONE);
            }
        });

        findViews();
        // The sound row is made visible only when GlobalConstant.Sound is true; otherwise it keeps
        // the visibility set in the layout.
        if (GlobalConstant.Sound)
            laysound.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            onTrimMemory(TRIM_MEMORY_RUNNING_LOW);
        }
        {
            // Only the exact string "big" selects index 1; "small" or a missing key ("") selects
            // index 0.
            if (mPrefs.getString("AntSize").equals("big")) {
                rbbig.setChecked(true);
                spnsize.setSelection(1);
            } else {
                rbsmall.setChecked(true);
                spnsize.setSelection(0);
            }

            // Anything other than "Low", "Medium" or "Fast" falls to index 3, including "VeryFast"
            // and a missing key. The indices match the start button's mapping, e.g. "Medium" -> 1
            // -> "Medium".
            if (mPrefs.getString("Speed").equals("Low")) {
                rbl.setChecked(true);
                spnspeed.setSelection(0);
            } else if (mPrefs.getString("Speed").equals("Medium")) {
                rbm.setChecked(true);
                spnspeed.setSelection(1);
            } else if (mPrefs.getString("Speed").equals("Fast")) {
                rbf.setChecked(true);
                spnspeed.setSelection(2);
            } else {
                rbvf.setChecked(true);
                spnspeed.setSelection(3);
            }


            layshowantimm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Writes "Permission" before it is read on the next line; when the grant is
                    // missing it opens system settings and this press does nothing more.
                    checkOverlayPermission();
                    if (mPrefs.getString("Permission").equals("true")) {
                        // getInteger returns 0 for a missing key, so if no spinner position was
                        // ever stored the speed becomes "Low"; a value outside 0-3 leaves "Speed"
                        // unchanged.
                        if (mPrefs.getInteger("SpeedPosition") == 3)
                            mPrefs.setString("Speed", "VeryFast");
                        else if (mPrefs.getInteger("SpeedPosition") == 2)
                            mPrefs.setString("Speed", "Fast");
                        else if (mPrefs.getInteger("SpeedPosition") == 1)
                            mPrefs.setString("Speed", "Medium");
                        else if (mPrefs.getInteger("SpeedPosition") == 0)
                            mPrefs.setString("Speed", "Low");

                        // Position 0 maps to "small" and 1 to "big"; any other value keeps the
                        // previous "AntSize".
                        if (mPrefs.getInteger("SizePosition") == 0)
                            mPrefs.setString("AntSize", "small");
                        else if (mPrefs.getInteger("SizePosition") == 1)
                            mPrefs.setString("AntSize", "big");


                        startService(new Intent(getApplicationContext(), AntOvealay.class));
                        // Finishes this activity and those below it in the task that share its
                        // affinity; the started service is not affected by this call.
                        ActivityCompat.finishAffinity(ShowAnt.this);
                    }
                }
            });

            // Restored before the listener is attached, so setting the initial state writes
            // nothing back; only a stored "Hide" unchecks the box.
            chkhidenoti.setChecked(true);
            if (mPrefs.getString("NotificationIcon").equals("Hide"))
                chkhidenoti.setChecked(false);

            chkhidenoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                        mPrefs.setString("NotificationIcon", "UnHide");
                    else
                        mPrefs.setString("NotificationIcon", "Hide");
                }
            });


            // Tapping the row toggles the checkbox, which fires the listener above and saves the
            // new value.
            layhidenoti.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (chkhidenoti.isChecked()) {
                        chkhidenoti.setChecked(false);
                    } else {
                        chkhidenoti.setChecked(true);
                    }
                }
            });


            // Same pattern as the notification box: checked unless "Sound" is stored as "Off", and
            // restored before its listener exists.
            chksound.setChecked(true);
            if (mPrefs.getString("Sound").equals("Off"))
                chksound.setChecked(false);
            chksound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked)
                        mPrefs.setString("Sound", "On");
                    else
                        mPrefs.setString("Sound", "Off");
                }


            });

            laysound.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    if (chksound.isChecked()) {
                        chksound.setChecked(false);
                    } else {
                        chksound.setChecked(true);
                    }
                }
            });

            spnspeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is saved here; the "Speed" string is derived from it when
                    // the start button is pressed.
                    mPrefs.setInteger("SpeedPosition", position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            spnsize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the raw position; the start button turns 0 or 1 into "small" or
                    // "big".
                    mPrefs.setInteger("SizePosition", position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }
    }

    /**
     * Binds the widget fields. onCreate calls it before the restore code and the listeners, which
     * all use these fields.
     */
    private void findViews() {
        layshowantimm = findViewById(R.id.layshowantimm);

        layhidenoti = findViewById(R.id.layhidenoti);
        chkhidenoti = findViewById(R.id.chkhidenoti);

        laysound = findViewById(R.id.laysound);
        chksound = findViewById(R.id.chksound);


        rbbig = findViewById(R.id.rbbig);
        rbsmall = findViewById(R.id.rbsmall);
        rbl = findViewById(R.id.rbl);
        rbm = findViewById(R.id.rbm);
        rbf = findViewById(R.id.rbf);
        rbvf = findViewById(R.id.rbvf);

        spnspeed = findViewById(R.id.spnspeed);
        spnsize = findViewById(R.id.spnsize);

    }
    private void checkOverlayPermission() {
        // Below API 23 the overlay permission needs no runtime grant, so "true" is stored
        // directly. A missing grant stores "false", so a revoked one is not taken as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(ShowAnt.this)) {
                mPrefs.setString("Permission", "false");
                requestOverlayPermission();
            } else
                mPrefs.setString("Permission", "true");
        } else
            mPrefs.setString("Permission", "true");
    }

    protected void onResume()
    {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            onTrimMemory(TRIM_MEMORY_RUNNING_LOW);
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    protected void onDestroy()
    {
        super.onDestroy();
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestOverlayPermission() {
        // The package URI opens the settings screen at this app's overlay entry; request code
        // 10001 is the one onActivityResult checks.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 10001);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            // Decides by checking canDrawOverlays again, not by resultCode. It only updates the
            // flag and does not start the overlay, so the user must press the start button again
            // after granting.
            if (!Settings.canDrawOverlays(ShowAnt.this))
                mPrefs.setString("Permission", "false");
            else
                mPrefs.setString("Permission", "true");

        }
    }
}
