/*
 * Starts the AntOvealay service whenever its broadcast arrives, which is how the alarm scheduled
 * in DelaySettings brings the overlay back.
 */
package lizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceive extends BroadcastReceiver {

    /**
     *
     * This Class is For Alarm Restart Data..!
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context.getApplicationContext(),AntOvealay.class));
    }
}
