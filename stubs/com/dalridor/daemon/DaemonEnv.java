// Stand-in for the keep-alive library's DaemonEnv (com.dalridor.daemon, a HelloDaemon-style API), which
// no registry serves: written from the app's callers (MainActivity, AbsWorkService).
package com.dalridor.daemon;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts services and keeps them bound to the application, so they run while the app runs.
 * Nothing happens until initialize has been called (the Application does it in onCreate).
 */
public final class DaemonEnv {

    private static Context sApp;
    /**
     * Service class to its binding; a class is bound once.
     */
    private static final Map<Class<? extends Service>, ServiceConnection> BIND_STATE_MAP = new HashMap<>();

    private DaemonEnv() {
    }

    /**
     * @param app              the application context
     * @param serviceClass     the work service; kept for the library's signature, the service
     *                         restarts itself through startServiceMayBind(getClass())
     * @param wakeUpIntervalMs kept for the library's signature; this stand-in schedules no wake-ups
     */
    public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass, Integer wakeUpIntervalMs) {
        sApp = app.getApplicationContext();
    }

    /**
     * Starts the service (a refused background start on API 26+ is ignored) and binds it with
     * BIND_AUTO_CREATE unless it is already bound; a lost binding is made again.
     */
    public static void startServiceMayBind(final Class<? extends Service> serviceClass) {
        if (sApp == null) {
            return;
        }
        Intent intent = new Intent(sApp, serviceClass);
        try {
            sApp.startService(intent);
        } catch (Exception ignored) {
        }
        if (BIND_STATE_MAP.containsKey(serviceClass)) {
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                BIND_STATE_MAP.remove(serviceClass);
                startServiceMayBind(serviceClass);
            }
        };
        BIND_STATE_MAP.put(serviceClass, connection);
        sApp.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
