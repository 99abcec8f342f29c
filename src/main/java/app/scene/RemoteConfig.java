package app.scene;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remotely configured strings. No remote-config service is reachable here: the values live in a
 * local store (the SharedPreferences file STORE) that a fetch would fill, and a key that is not
 * stored gives the caller's default.
 */
public class RemoteConfig {
    public static final String STORE = "remote_config";

    private static RemoteConfig instance;
    private final Context context;
    private final SharedPreferences values;

    private RemoteConfig(Context context) {
        this.context = context;
        this.values = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** One instance per application. */
    public static synchronized RemoteConfig getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application)
            instance = new RemoteConfig(application);
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return values.getString(key, defaultValue);
    }
}
