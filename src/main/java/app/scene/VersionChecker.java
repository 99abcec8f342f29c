package app.scene;

import android.content.Context;

import java.util.Observable;
import java.util.Observer;

/**
 * Knows the latest published version (the minor number of 2.x, remote key "latestVersionInt") and
 * the release-note texts by key, e.g. "2.17_tit" and "2.17_sum", all from RemoteConfig. Observers
 * are notified each time the values have been read.
 */
public class VersionChecker extends Observable {
    private static VersionChecker instance;
    private final RemoteConfig remoteConfig;
    private int latestVersionInt;

    private VersionChecker(RemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
        read();
    }

    public static synchronized VersionChecker getInstance(Context context) {
        RemoteConfig remoteConfig = RemoteConfig.getInstance(context);
        if (instance == null || instance.remoteConfig != remoteConfig)
            instance = new VersionChecker(remoteConfig);
        return instance;
    }

    /** Also adds the observer, which is told as soon as the values are read. */
    public static synchronized VersionChecker getInstance(Context context, Observer observer) {
        VersionChecker checker = getInstance(context);
        checker.addObserver(observer);
        checker.read();
        return checker;
    }

    private void read() {
        try {
            latestVersionInt = Integer.parseInt(remoteConfig.getString("latestVersionInt", "0"));
        } catch (NumberFormatException e) {
            latestVersionInt = 0;
        }
        setChanged();
        notifyObservers();
    }

    public int getLatestVersionInt() {
        return latestVersionInt;
    }

    public String getString(String key, String defaultValue) {
        return remoteConfig.getString(key, defaultValue);
    }
}
