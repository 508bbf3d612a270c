/*
 * Reads typed values from an org.json JSONObject without throwing. Each getter returns a default
 * when the object or key is null, when the key is absent, or when the stored value cannot be
 * converted to the requested type. Conversion failures are printed and then ignored. Overloads
 * without a defaultValue fall back to -1 for numbers, an empty string for text and false for
 * booleans.
 */
package com.pelvevik.device.sdk.tools;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = "com.pelvevik.device.sdk.tools.d";
    /**
     * Defaults matching the fallbacks used by the overloads that take no defaultValue.
     */
    public static final int DEFAULT_INT = -1;
    public static final long DEFAULT_LONG = -1L;
    public static final short DEFAULT_SHORT = -1;
    public static final double DEFAULT_DOUBLE = -1.0D;
    public static final float DEFAULT_FLOAT = -1.0F;
    public static final String DEFAULT_STRING = "";
    public static final boolean DEFAULT_BOOLEAN = false;

    /**
     * Returns null, not an empty array, when the key is missing or holds a value that is not an
     * array.
     */
    public static JSONArray optJSONArray(String val, JSONObject data) {
        JSONArray obj = null;

        try {
            if (data != null && val != null && data.has(val)) {
                obj = data.getJSONArray(val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    public static JSONObject optJSONObject(String val, JSONObject data) {
        JSONObject obj = null;

        try {
            if (data != null && val != null && data.has(val)) {
                obj = data.getJSONObject(val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    public static boolean optBoolean(String val, JSONObject data) {
        return optBoolean(val, data, false);
    }

    public static boolean optBoolean(String val, JSONObject data, boolean defaultValue) {
        boolean res = defaultValue;

        try {
            // has() is checked first, so a missing key quietly yields the default instead of
            // raising and printing a JSONException.
            if (data != null && val != null && data.has(val)) {
                res = data.getBoolean(val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public static double optDouble(String val, JSONObject data) {
        return optDouble(val, data, -1.0D);
    }

    public static int optInt(String val, JSONObject data) {
        return optInt(val, data, -1);
    }

    public static int optInt(String val, JSONObject data, int defaultValue) {
        int res = defaultValue;

        try {
            if (data != null && val != null && data.has(val)) {
                // getInt converts what it can: a stored 3.7 gives 3 and a numeric string "42"
                // gives 42. A non-numeric string throws, and the default comes back.
                res = data.getInt(val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public static long optLong(String val, JSONObject data) {
        return optLong(val, data, -1L);
    }

    public static long optLong(String val, JSONObject data, long defaultValue) {
        long res = defaultValue;

        try {
            if (data != null && val != null && data.has(val)) {
                res = data.getLong(val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public static String optString(String val, JSONObject data) {
        return optString(val, data, "");
    }

    /**
     * The default is returned as given, so a caller passing null here can get null back for a
     * missing key.
     */
    public static String optString(String val, JSONObject data, String defaultValue) {
        String res = defaultValue;

        try {
            if (data != null && val != null && data.has(val)) {
                // getString also accepts non-string values and returns their text form; a stored 5
                // comes back as "5".
                res = data.getString(val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public static double optDouble(String val, JSONObject data, double defaultValue) {
        double res = defaultValue;

        try {
            if (data != null && val != null && data.has(val)) {
                res = data.getDouble(val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }
}
