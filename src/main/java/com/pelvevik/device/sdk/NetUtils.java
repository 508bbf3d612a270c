/*
 * Connectivity checks, a Java-serialization cache in app-private files, HTTP GET/POST helpers and
 * signed form-parameter building. Requests go out through httpGetTimeout or httpPostTimeout, which
 * hand back the open body stream only on HTTP 200. readJsonObject or readStreamToString then drain
 * that stream and close it. buildParams joins getMapParamsString and getParamsMD5String, so a
 * query string carries an MD5 signature over its sorted values. The static helpers share no
 * mutable state; logTag is the only field.
 */
package com.pelvevik.device.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.pelvevik.device.sdk.tools.FileLogger;
import com.pelvevik.device.sdk.tools.ActivityUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.json.JSONObject;

final class NetUtils {
    /**
     * Tag passed to every FileLogger call in this class.
     */
    private static final String logTag = "k";

    /**
     * Orders strings in descending natural order, so compare("a", "b") is positive and "b" sorts
     * first; a null argument throws NullPointerException.
     */
    static class ReverseOrderComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            return rhs.compareTo(lhs);
        }
    }

    /**
     * True only when there is an active network and it reports connected. Exceptions, such as a
     * null service, reach the caller here, whereas getNetworkType catches them and returns 0.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Same check as isNetworkConnected, but the active network must also be of type TYPE_WIFI; a
     * connected mobile network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI || !info.isConnected()) {
            return false;
        }
        return true;
    }

    // 1 for Wi-Fi, 2 for mobile, 0 when not connected or unknown
    public static int getNetworkType(Context ctx) {
        // Any exception while querying the service ends in the final return 0, so callers never
        // see a failure, only "not connected".
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
                if (activeInfo != null && activeInfo.isConnected()) {
                    if (ConnectivityManager.TYPE_WIFI == activeInfo.getType()) {
                        return 1;
                    }
                    // Any other connected type, such as Ethernet, falls through to 0.
                    if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return 2;
                    }
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static boolean isCacheFileExists(Context ctx, String file) {
        // getFileStreamPath resolves the name inside the app's private files directory; this
        // checks existence only, not whether the content can be deserialized.
        return ctx.getFileStreamPath(file).exists();
    }

    public static boolean hasCachedObject(Context ctx, String file) {
        // Deserializes the whole file just to test it, so it costs a full read. A file that exists
        // but fails to deserialize counts as absent, and an incompatible class version also
        // deletes it.
        return readObjectFromFile(ctx, file) != null;
    }

    /**
     * Returns the stored object, or null when the file is missing, cannot be opened or cannot be
     * deserialized. Each nested catch copies the inner locals into fis and ois so the shared
     * cleanup can close whatever was opened, always ois before fis, with close errors ignored.
     * Throwables that are not Exceptions are rethrown after cleanup.
     */
    public static Serializable readObjectFromFile(Context ctx, String file) {
        if (!isCacheFileExists(ctx, file)) {
            Log.d("readObject", "\u7f13\u5b58\u6587\u4ef6\u4e0d\u5b58\u5728 file=" + file);
            return null;
        }
        // These stay null until a catch assigns them, so the outermost catches, reached when
        // openFileInput itself fails, have nothing to close.
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            FileInputStream fis2 = ctx.openFileInput(file);
            try {
                ObjectInputStream ois2 = new ObjectInputStream(fis2);
                try {
                    // A stored object that is not Serializable throws ClassCastException, handled
                    // by the generic catch below without deleting the file.
                    Serializable obj = (Serializable) ois2.readObject();
                    if (ois2 != null) {
                        try {
                            ois2.close();
                        } catch (Exception e2) {
                        }
                    }
                    if (fis2 != null) {
                        try {
                            fis2.close();
                        } catch (Exception e3) {
                        }
                    }
                    return obj;
                } catch (FileNotFoundException e4) {
                    ois = ois2;
                    fis = fis2;
                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (Exception e5) {
                        }
                    }
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e6) {
                        }
                    }
                    return null;
                } catch (Exception e7) {
                    ois = ois2;
                    fis = fis2;
                    e7.printStackTrace();
                    // a stale cache written by an incompatible class version is discarded
                    if (e7 instanceof InvalidClassException) {
                        // Deleting here means the next hasCachedObject returns false without
                        // another failed read, and the next writeObjectToFile starts from an empty
                        // name.
                        ctx.getFileStreamPath(file).delete();
                    }
                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (Exception e8) {
                        }
                    }
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e9) {
                        }
                    }
                    return null;
                }
            } catch (FileNotFoundException e10) {
                fis = fis2;
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (Exception e11) {
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e12) {
                    }
                }
                return null;
            } catch (Exception e13) {
                fis = fis2;
                e13.printStackTrace();
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (Exception e14) {
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e15) {
                    }
                }
                return null;
            } catch (Throwable th) {
                fis = fis2;
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (Exception e16) {
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e17) {
                    }
                }
                throw th;
            }
        } catch (FileNotFoundException e18) {
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e19) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e20) {
                }
            }
            return null;
        } catch (Exception e21) {
            e21.printStackTrace();
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e22) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e23) {
                }
            }
            return null;
        } catch (Throwable th3) {
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e24) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e25) {
                }
            }
            throw th3;
        }
    }

    /**
     * MODE_PRIVATE replaces any existing file. A failure after opening can leave a
     * truncated file that readObjectFromFile will later reject.
     */
    public static boolean writeObjectToFile(Context ctx, Serializable obj, String file) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE truncates an existing file at open, so the previous cached object is
            // gone before the new one is written.
            FileOutputStream fos2 = ctx.openFileOutput(file, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos2 = new ObjectOutputStream(fos2);
                try {
                    // A non-serializable object anywhere in the graph throws
                    // NotSerializableException here. The catch below returns false and leaves only
                    // the stream header and any partial data in the file.
                    oos2.writeObject(obj);
                    oos2.flush();
                    if (oos2 != null) {
                        try {
                            oos2.close();
                        } catch (Exception e2) {
                        }
                    }
                    if (fos2 != null) {
                        try {
                            fos2.close();
                        } catch (Exception e3) {
                        }
                    }
                    // true means writeObject and flush both completed; errors while closing are
                    // ignored and do not change the result.
                    return true;
                } catch (Exception e4) {
                    oos = oos2;
                    fos = fos2;
                    e4.printStackTrace();
                    if (oos != null) {
                        try {
                            oos.close();
                        } catch (Exception e17) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e18) {
                        }
                    }
                    return false;
                } catch (Throwable th) {
                    oos = oos2;
                    fos = fos2;
                    if (oos != null) {
                        try {
                            oos.close();
                        } catch (Exception e5) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e6) {
                        }
                    }
                    throw th;
                }
            } catch (Exception e7) {
                fos = fos2;
                try {
                    e7.printStackTrace();
                    if (oos != null) {
                        try {
                            oos.close();
                        } catch (Exception e8) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e9) {
                        }
                    }
                    return false;
                } catch (Throwable th3) {
                    if (oos != null) {
                        try {
                            oos.close();
                        } catch (Exception e10) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e11) {
                        }
                    }
                    throw th3;
                }
            } catch (Throwable th4) {
                fos = fos2;
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (Exception e12) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e19) {
                    }
                }
                throw th4;
            }
        } catch (Exception e13) {
            e13.printStackTrace();
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e14) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e15) {
                }
            }
            return false;
        } catch (Throwable th5) {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e16) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e20) {
                }
            }
            throw th5;
        }
    }

    /**
     * timeout is in milliseconds and applies separately to connecting and to each read. The caller
     * owns the returned stream and must close it; readJsonObject and readStreamToString do. A
     * non-200 status and a network exception both yield null, so callers cannot tell them apart.
     */
    public static InputStream httpGetTimeout(String httpurl, int timeout) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(httpurl).openConnection();
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", "UTF-8");
            // getResponseCode sends the request; for any other status, including redirects that
            // were not followed, the connection is dropped.
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                return connection.getInputStream();
            }
            connection.disconnect();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static InputStream httpGet(String httpurl) {
        // 10000 ms gives 10 seconds each for connect and read.
        return httpGetTimeout(httpurl, 10000);
    }

    /**
     * Sends json as the raw request body under a form-urlencoded content type; the body is not
     * encoded or checked here. Result handling matches httpGetTimeout: the body stream on 200,
     * otherwise null.
     */
    public static InputStream httpPostTimeout(String httpurl, String json, int timeout) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(httpurl).openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", "UTF-8");
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low 8 bits of each char, so the body must already be
            // ASCII, as URL-encoded text is.
            dos.writeBytes(json);
            dos.flush();
            dos.close();
            // The second getResponseCode call below returns the status cached by this first call;
            // no second request is sent.
            FileLogger.logError(logTag, "getResponseCode():" + connection.getResponseCode());
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                return connection.getInputStream();
            }
            connection.disconnect();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static InputStream httpPost(String httpurl, String json) {
        // 6000 ms gives 6 seconds each for connect and read.
        return httpPostTimeout(httpurl, json, 6000);
    }

    // MD5 over the non-empty, non-"0" values in key order, each followed by conn, then the key
    public static String getParamsMD5String(Map<String, String> map, String key, String conn) {
        try {
            // Natural String order is case-sensitive, so "B" sorts before "a"; a null key makes
            // TreeMap throw, which is caught and returns "".
            Map<String, String> treeMap = sortMapByKey(map);
            if (treeMap == null || treeMap.isEmpty()) {
                FileLogger.logError(logTag, "sortMapByKey return null map");
                return "";
            }
            StringBuffer sb = new StringBuffer();
            for (Entry<String, String> entry : treeMap.entrySet()) {
                String value = entry.getValue();
                if (!("0".equals(value) || TextUtils.isEmpty(value))) {
                    sb.append(entry.getValue());
                    sb.append(conn);
                }
            }
            // Logged before the key is appended, so the log shows the joined values without the
            // key.
            FileLogger.logError(logTag, "getParamsMD5String: " + sb.toString());
            sb.append(key);
            String tmpMd5Str = ActivityUtil.md5(sb.toString());
            FileLogger.logError(logTag, "getParamsMD5String md5=" + tmpMd5Str);
            return tmpMd5Str;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns null, not an empty map, for null or empty input, and callers check for that. The
     * result is a new TreeMap copy, so the caller's map is left unchanged.
     */
    public static Map<String, String> sortMapByKey(Map<String, String> oriMap) {
        if (oriMap == null || oriMap.isEmpty()) {
            return null;
        }
        TreeMap<String, String> sortedMap = new TreeMap<>();
        sortedMap.putAll(oriMap);
        return sortedMap;
    }

    /**
     * Pairs follow the map's own iteration order, not sorted order, so for a HashMap the query
     * order is unspecified while the signature stays stable. Keys are never encoded, and values
     * are encoded only when enc is non-null: {a="x y"} with "UTF-8" gives "a=x+y". A null value
     * with enc set, or an unsupported enc, throws inside the try and leaves the result "".
     */
    public static String getMapParamsString(Map<String, String> map, String enc) {
        String paramstr = "";
        if (map == null) {
            return paramstr;
        }
        try {
            if (map.isEmpty()) {
                return paramstr;
            }
            StringBuffer sb = new StringBuffer();
            for (Entry<String, String> entry : map.entrySet()) {
                if (enc != null) {
                    sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), enc));
                } else {
                    sb.append(entry.getKey()).append("=").append(entry.getValue());
                }
                sb.append("&");
            }
            // Every pair appended a trailing "&", so dropping the last character removes the final
            // one; the map is known to be non-empty here.
            paramstr = sb.deleteCharAt(sb.length() - 1).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileLogger.logError(logTag, "getMapParamsString paramstr=" + paramstr);
        return paramstr;
    }

    /**
     * Builds the same string as getMapParamsString but without its empty check. An empty map makes
     * deleteCharAt(-1) throw and a null map throws NullPointerException; both are caught and
     * return null. The body is sent through httpPost with its 6-second timeouts.
     */
    public static InputStream httpPostParams(String httpurl, Map<String, String> params, String charset) {
        try {
            StringBuffer sb = new StringBuffer();
            for (Entry<String, String> entry : params.entrySet()) {
                if (charset != null) {
                    sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), charset));
                } else {
                    sb.append(entry.getKey()).append("=").append(entry.getValue());
                }
                sb.append("&");
            }
            return httpPost(httpurl, sb.deleteCharAt(sb.length() - 1).toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Always closes input, including on a parse failure. The whole body is decoded as UTF-8.
     */
    public static JSONObject readJsonObject(InputStream input) {
        if (input == null) {
            return null;
        }
        try {
            // available() reports only the bytes readable without blocking, not the body length,
            // so the logged number can be 0 for a non-empty response.
            FileLogger.logError(logTag, "available=" + input.available());
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        byte[] bufArr = new byte[1024];
        try {
            while (true) {
                int readCount = input.read(bufArr, 0, 1024);
                if (readCount == -1) {
                    // Parsing happens only after end of stream. A body that is not a JSON object
                    // throws JSONException, which is caught below and returns null.
                    return new JSONObject(new String(sb.toByteArray(), StandardCharsets.UTF_8));
                }
                sb.write(bufArr, 0, readCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stream to its end and decodes it as UTF-8; an empty body gives "", and a read
     * failure gives null. The stream is closed in the finally block on both paths.
     */
    public static String readStreamToString(InputStream input) {
        if (input == null) {
            return null;
        }
        try {
            FileLogger.logError(logTag, "available=" + input.available());
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        byte[] bufArr = new byte[1024];
        try {
            while (true) {
                int readCount = input.read(bufArr, 0, 1024);
                if (readCount == -1) {
                    break;
                }
                sb.write(bufArr, 0, readCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new String(sb.toByteArray(), StandardCharsets.UTF_8);
    }

    // query string of the params followed by keyPath=<signature>
    public static String buildParams(Map<String, String> params, String keyPath, String key) {
        // Values are joined unencoded because enc is null, and the signature uses "#" as the
        // separator. Example: params {a="1"}, keyPath "sign", key "K" gives "a=1&sign=" plus md5
        // of "1#K". Null or empty params give "&sign=" followed by nothing, since both helpers
        // return "".
        return getMapParamsString(params, null) + "&" + keyPath + "=" + getParamsMD5String(params, key, "#");
    }
}
