/*
 * Builds a TaFragment from the build and optional config props that TaReflection gathers, and adds
 * it as the window's content in onCreate. Intents and key events reach the fragment afterwards,
 * and the fragment calls back through a delegate to recreate or finish this activity or to ask
 * about action mode, so onCreate must have run before the other handlers.
 */
package com.tecnaviaapplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.quadevia.tabridge.TaActivity;
import com.quadevia.tabridge.TaFragment;
import com.quadevia.tabridge.listeners.TaFragmentDelegate;
import com.quadevia.tabridge.utils.TaReflection;

/**
 * The launcher activity: hosts the React app in a TaFragment and hands it new intents and keys.
 */
public class SplashActivity extends TaActivity {

    private TaFragment fragment;

    @NonNull
    @Override
    public String getLocale() {
        return BuildConfig.LOCALE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new TaFragment(this)
                .setBuildProps(TaReflection.getBuildConfigProps())
                .setOptionalProps(TaReflection.getOptionalConfigProps())
                .setDelegate(new TaFragmentDelegate() {
                    @Override
                    public void recreate() {
                        // SplashActivity.this is needed, since a bare recreate() here would call
                        // the delegate's own method.
                        SplashActivity.this.recreate();
                    }

                    @Override
                    public boolean isActionModeVisible() {
                        return isActiveModeVisible();
                    }

                    @Override
                    public boolean handleClose() {
                        finish();
                        // true tells the fragment that closing was handled here.
                        return true;
                    }
                })
                .build(getIntent());
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        fragment.handleNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        fragment.keyDown(keyCode, event);
        // The fragment's result is ignored, so it sees the key but the default handling still
        // decides the return value.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        fragment.keyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }
}
