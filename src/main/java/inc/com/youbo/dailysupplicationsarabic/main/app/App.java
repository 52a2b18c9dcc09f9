/*
 * The Application subclass stores itself in a static field when created. It lazily builds one
 * shared HttpProxyCacheServer from that instance, and it schedules the set-alarm and update-db
 * jobs every time the process starts.
 */
package inc.com.youbo.dailysupplicationsarabic.main.app;

import android.app.Application;

import com.danikula.videocache.HttpProxyCacheServer;

import app.util.JobScheduling;

/**
 * The application: a static handle for code without a context, the streaming proxy, and the
 * daily jobs that rebuild the alarms and update the Quran databases.
 */
public class App extends Application {

    private static App instance;
    private static HttpProxyCacheServer proxyServer;

    public static App getInstance() {
        return instance;
    }

    public static HttpProxyCacheServer getProxyServer() {
        // The server is built on first use from instance, so this must not run before onCreate has
        // set it. Later calls reuse the same server.
        if (proxyServer == null) proxyServer = new HttpProxyCacheServer(instance);
        return proxyServer;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        JobScheduling.scheduleSetAlarms(this);
        JobScheduling.scheduleUpdateDb(this);
    }
}
