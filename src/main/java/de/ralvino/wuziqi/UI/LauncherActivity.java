package de.ralvino.wuziqi.UI;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;

import de.ralvino.wuziqi.BackgroundService.BackgroundService;
import de.ralvino.wuziqi.BackgroundService.IServiceBinder;

/**
 * The one activity: it hosts the screen that ActivityController.Create picks, and the controllers
 * switch screens with recreate(). It starts and binds BackgroundService and hands its binder on.
 */
public class LauncherActivity extends AppCompatActivity {
    private ActivityController mController;
    private boolean mConnected;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mConnected = true;
            mController.onServiceConnected((IServiceBinder) service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mConnected = false;
            mController.onServiceDisconnected();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controllers and the binder call the server on the UI thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        mController = ActivityController.Create(this);
        mController.onCreate();

        // Started as well as bound, so the service and its game outlive each unbind on recreate().
        Intent intent = new Intent(this, BackgroundService.class);
        startService(intent);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(mConnection);
        if (mConnected)
            mConnection.onServiceDisconnected(null);
        super.onDestroy();
    }
}
