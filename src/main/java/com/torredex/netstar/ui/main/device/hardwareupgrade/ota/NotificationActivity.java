/*
 * Notification trampoline: if it is the only activity in its task, it starts the upgrade screen
 * with OtaActivity on top, passing its own extras on, and it closes itself either way.
 */
package com.torredex.netstar.ui.main.device.hardwareupgrade.ota;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torredex.netstar.ui.main.device.hardwareupgrade.HardwareUpgradeFragment;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When another activity already exists in this task, nothing is started and the activity
        // just finishes.
        if (isTaskRoot()) {
            Intent mainIntent = new Intent(this,HardwareUpgradeFragment.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent otaIntent = new Intent(this,OtaActivity.class);
            otaIntent.putExtras(getIntent().getExtras());
            startActivities(new Intent[]{mainIntent,otaIntent});
        }
        finish();
    }
}
