/*
 * Base screen for React modules. onCreate starts the subclass's module in a ReactRootView, passing
 * the launching intent's extras as initial properties. A subclass may return a receiver for the
 * ACTION broadcast, which is registered in onResume and unregistered in onPause, or return null to
 * get no messages. The home button finishes the screen.
 */
package com.pelnenix.bearing.react;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

/**
 * Screen that runs one React module, started with the launching intent's extras as its properties.
 * Messages from the React modules reach getMessageReceiver() while the screen is resumed.
 */
public abstract class ReactActivity extends Activity {

    protected abstract String getModuleName();

    protected abstract ReactBroadcastReceiver getMessageReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new manager is built for every activity instance, including each recreation.
        ReactInstanceManager manager = ReactInstanceManager.builder().setApplication(getApplication()).build();
        ReactRootView rootView = new ReactRootView(this);
        // A null extras bundle, as from an intent with no extras, is passed on as the module's
        // properties.
        rootView.startReactApplication(manager, getModuleName(), getIntent().getExtras());
        setContentView(rootView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getMessageReceiver is called separately here and in onPause. It must return the same
        // instance each time, or unregisterReceiver is handed an object that was never registered.
        if (getMessageReceiver() != null) {
            registerReceiver(getMessageReceiver(), new IntentFilter(ReactBroadcastReceiver.ACTION));
        }
    }

    @Override
    protected void onPause() {
        if (getMessageReceiver() != null) {
            // Unregistering before super.onPause mirrors registering after super.onResume, so
            // messages arrive only while the screen is resumed.
            unregisterReceiver(getMessageReceiver());
        }
        super.onPause();
    }

    protected void showUpButton() {
        // This only works when the screen's theme provides an action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
