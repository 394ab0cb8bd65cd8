/*
 * Base class for home-screen widgets. Each one keeps the activity and handler it was built with in
 * protected fields for subclasses. Subclasses implement creation, resume, pause, handling a
 * network answer and drawing into a given container.
 */
package com.wellebex.business.hswidget;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;

/** A widget of the home screen: it fills a container and follows the screen's life. */
public abstract class DataInterface {
    protected Activity activity;
    protected Handler handler;

    public DataInterface(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public abstract void onCreate();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void receiveData(INetworkEvent event);

    public abstract void getView(ViewGroup mainView);
}
