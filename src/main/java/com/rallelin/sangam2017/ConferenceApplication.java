package com.rallelin.sangam2017;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rallelin.sangam2017.Util.NetworkChangeReceiver;

public class ConferenceApplication extends Application {
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every displayImage call needs the loader set up once first.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // From API 24 this broadcast reaches only receivers registered at run time.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
