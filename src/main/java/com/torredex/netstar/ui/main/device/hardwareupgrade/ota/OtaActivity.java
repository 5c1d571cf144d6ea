package com.torredex.netstar.ui.main.device.hardwareupgrade.ota;

import android.os.Bundle;

/**
 * The OTA screen as the switched-off Nordic path starts it: hands its file path and device address on to
 * Ota2025Activity under the keys that screen reads.
 */
public class OtaActivity extends Ota2025Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("path", getIntent().getStringExtra("jstyle.dfu.extra.EXTRA_FILE_PATH"));
        getIntent().putExtra("address", getIntent().getStringExtra("device_address"));
        super.onCreate(savedInstanceState);
    }
}
