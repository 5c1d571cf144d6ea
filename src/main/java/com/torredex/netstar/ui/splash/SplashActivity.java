/*
 * Hosts the splash screen and builds the helpers that its fragments reach through public fields,
 * as SplashFragment does with identityHelper, encryptionUtils, apiRequestHeaders, popupHelper and
 * apiResponseNotSuccess. onCreate applies the splash theme, seeds the shared view model with an
 * empty model, and then creates each helper.
 */
package com.torredex.netstar.ui.splash;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.torredex.netstar.R;
import com.torredex.netstar.api.RequestHeaders;
import com.torredex.netstar.extentions.framework.APIResponseNotSuccess;
import com.torredex.netstar.extentions.helpers.PopupHelper;
import com.torredex.netstar.extentions.helpers.SettingsHelper;
import com.torredex.netstar.extentions.identity.IdentityHelper;
import com.torredex.netstar.extentions.permissions.PermissionsManager;
import com.torredex.netstar.extentions.security.EncryptionUtils;

public class SplashActivity extends AppCompatActivity {
    public IdentityHelper identityHelper;
    public SettingsHelper settingsHelper;
    public PopupHelper popupHelper;
    public SharedPreferences sharedPreferences;
    public APIResponseNotSuccess apiResponseNotSuccess;
    public EncryptionUtils encryptionUtils;
    public RequestHeaders apiRequestHeaders;
    public PermissionsManager permissionsManager;

    /**
     * Scoped to this activity, so fragments that request it with this activity get the same
     * instance, and it survives configuration changes.
     */
    private SplashActivity_SharedViewModel splashActivitySharedViewModel;

    private final String TAG = "Splash";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the views inflate with the
        // splash style.
        setTheme(R.style.SplashTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_splash);

        //ViewModelProvider viewmodel fields.
        splashActivitySharedViewModel = ViewModelProviders.of(SplashActivity.this).get(SplashActivity_SharedViewModel.class);
        // A new empty model is set on every onCreate, including recreation, replacing any value
        // the view model kept.
        SplashActivity_SharedCustomModel splashActivitySharedCustomModel = new SplashActivity_SharedCustomModel();
        splashActivitySharedViewModel.set_splashActivitySharedCustomModel(splashActivitySharedCustomModel);

        //Custom fields.
        identityHelper = new IdentityHelper(this);
        settingsHelper = new SettingsHelper(this);
        popupHelper = new PopupHelper(this);
        // Preferences come from identityHelper rather than a default store, so this line must
        // follow identityHelper's creation.
        sharedPreferences = identityHelper.EncryptedSharedPreferences(this);
        apiResponseNotSuccess = new APIResponseNotSuccess(this);
        encryptionUtils = new EncryptionUtils(this);
        apiRequestHeaders = new RequestHeaders();
        permissionsManager = new PermissionsManager(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
