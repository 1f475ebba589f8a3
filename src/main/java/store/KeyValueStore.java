package store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's small key/value store: lists of strings kept as JSON in the shared preferences file
 * "kv_store" (the folder list keeps its pinned folders under "pin_list"). {@link #init(Context)} is
 * called once with the application context before use.
 */
public final class KeyValueStore {
    private static final String FILE = "kv_store";
    private static KeyValueStore instance;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private KeyValueStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new KeyValueStore(context);
        }
    }

    public static synchronized KeyValueStore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("KeyValueStore.init(context) was not called");
        }
        return instance;
    }

    /** The stored list, or null when the key holds none. */
    public synchronized List getList(String key) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    public synchronized void put(String key, List list) {
        prefs.edit().putString(key, gson.toJson(list)).apply();
    }
}
