/*
 * Reads and writes the logged-in user's fields and a JSON copy of a post list in one private
 * SharedPreferences file named "sayri". Every setter writes through apply(), and each getter
 * returns false or null until its key is set. The post list is stored via Gson as a single string.
 */
package sylevan.sayri.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import sylevan.sayri.Model.PostData;

/**
 * The stored user and the cached post list, in the app's shared preferences.
 */
public class MyPreference {
    /**
     * The one key that saveArrayData, getArrayData and clearPreference all use.
     */
    private static final String POSTS = "posts";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sayri", Context.MODE_PRIVATE);
    }

    public static void setUserLogin(Context context, boolean login) {
        // apply() updates the in-memory copy at once and writes to disk later, so a read right
        // after in the same process already sees the value.
        prefs(context).edit().putBoolean("login", login).apply();
    }

    public static boolean isUserLogin(Context context) {
        return prefs(context).getBoolean("login", false);
    }

    public static void setUserName(Context context, String name) {
        prefs(context).edit().putString("name", name).apply();
    }

    public static String getUserName(Context context) {
        // Returns null when the key was never set, so callers must handle a missing user.
        return prefs(context).getString("name", null);
    }

    public static void setUserId(Context context, String id) {
        prefs(context).edit().putString("user_id", id).apply();
    }

    public static String getUserId(Context context) {
        return prefs(context).getString("user_id", null);
    }

    public static void setUserEmail(Context context, String email) {
        prefs(context).edit().putString("email", email).apply();
    }

    public static String getUserEmail(Context context) {
        return prefs(context).getString("email", null);
    }

    public static void setUserPhone(Context context, String phone) {
        prefs(context).edit().putString("phone", phone).apply();
    }

    public static String getUserPhone(Context context) {
        return prefs(context).getString("phone", null);
    }

    public static void saveArrayData(Context context, ArrayList<PostData> posts) {
        // Gson writes private fields as well, so title, descriptions, category, category_name and
        // writen_by round-trip through the cache.
        prefs(context).edit().putString(POSTS, new Gson().toJson(posts)).apply();
    }

    /**
     * The cached posts, or null when none are cached.
     */
    public static ArrayList<PostData> getArrayData(Context context) {
        // With no stored key json is null, and Gson's fromJson returns null for a null string.
        String json = prefs(context).getString(POSTS, null);
        // The anonymous TypeToken keeps the generic element type, so items come back as PostData
        // rather than as maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<PostData>>() {}.getType());
    }

    /**
     * Empties the post cache; the stored user stays logged in.
     */
    public static void clearPreference(Context context) {
        // Removes only the posts key; the login flag and the user's name, id, email and phone
        // stay.
        prefs(context).edit().remove(POSTS).apply();
    }
}
