/*
 * Holds one device record read from JSON and answers questions about its state, keys and identity.
 * fromJson and fromJsonWithType both fill the common fields through parseDevice; they differ only
 * in whether the type id and name arrive as flat strings or as a nested "dev_type" object.
 * parseDevice also writes a disconnect time into the shared SessionConfig singleton, so each parse
 * changes session-wide state. sortDevices orders a list in place through DeviceComparator.
 */
package com.pelvevik.device.sdk;

import android.text.TextUtils;

import com.pelvevik.device.sdk.tools.ActivityUtil;
import com.pelvevik.device.sdk.tools.FileLogger;
import com.pelvevik.device.sdk.tools.JsonUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

class Device implements Serializable {
    public static final int STATE_DISABLED = 3;
    public static final int STATE_DISCONNECTED = 2;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    private static final long serialVersionUID = 2378673784464446119L;
    public String address;
    public long controlTime;
    public long accessTime;
    public long deleteTime;
    public String devType;
    public String id;
    public String devTypeName;
    public String name;
    public int port = -1;
    public String remark;
    public String secretKey;
    public boolean selected = false;
    public String sessionId;
    public String state;
    public String termName;
    public String type;
    public String apiKey;
    public String onlineFlag;
    public String multitouch;
    public boolean hidden;
    public String extra;
    public String token;
    public String label;

    public Device() {
    }

    /**
     * Returns null when jsonObject is null or parsing throws; otherwise the type id and name are
     * read from the flat "dev_type" and "dev_type_name" keys.
     */
    public static Device fromJson(String path, JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                Device device = parseDevice(new Device(), jsonObject);
                device.devType = JsonUtils.optString("dev_type", jsonObject);
                device.devTypeName = JsonUtils.optString("dev_type_name", jsonObject);
                return device;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sorts in place. A null list or a sortMode of zero or below leaves the list untouched. A mode
     * above 3 makes every comparison return 0, and Collections.sort is stable, so the order is
     * kept.
     */
    public static void sortDevices(List<Device> list, int sortMode) {
        if (list != null && sortMode > 0) Collections.sort(list, new DeviceComparator(sortMode));
    }

    /**
     * Fills the given device in place and returns that same instance. Any exception is caught, so
     * a failure partway leaves the fields set so far and the rest as they were.
     */
    private static Device parseDevice(Device device, JSONObject jsonObject) {
        try {
            device.id = JsonUtils.optString("id", jsonObject);
            device.name = JsonUtils.optString("name", jsonObject);
            // termName is assigned only when the key is present, so a reused device from
            // fromJsonWithType keeps its earlier termName.
            if (jsonObject != null && jsonObject.has("term_name"))
                device.termName = JsonUtils.optString("term_name", jsonObject);
            device.type = JsonUtils.optString("type", jsonObject);
            device.state = JsonUtils.optString("state", jsonObject);
            device.accessTime = JsonUtils.optLong("atime", jsonObject);
            device.deleteTime = JsonUtils.optLong("detime", jsonObject);
            device.controlTime = JsonUtils.optLong("ctrtime", jsonObject);
            device.sessionId = JsonUtils.optString("sid", jsonObject);
            device.port = JsonUtils.optInt("port", jsonObject);
            device.address = JsonUtils.optString("addr", jsonObject);
            device.token = JsonUtils.optString("token", jsonObject);
            device.multitouch = JsonUtils.optString("multitouch", jsonObject);

            // Every parse overwrites the shared value, so when a list of devices is parsed, the
            // last one decides it.
            int timeout = JsonUtils.optInt("and_disconnect_time", jsonObject);

            // the disconnect time is kept in the shared session configuration
            SessionConfig.getInstance().timeoutSeconds = timeout;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * Never returns null: it reuses the passed device or creates one. When "dev_type" is not an
     * object, devType and devTypeName keep any earlier values.
     */
    public static Device fromJsonWithType(Device device, JSONObject jsonObject) {

        try {
            if (device == null) device = new Device();
            device = parseDevice(device, jsonObject);
            try {
                JSONObject jsonObjectType = JsonUtils.optJSONObject("dev_type", jsonObject);
                if (jsonObjectType != null) {
                    device.devType = JsonUtils.optString("id", jsonObjectType);
                    device.devTypeName = JsonUtils.optString("name", jsonObjectType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * Tests an arbitrary state string against "3", the same value isDisabled checks on this
     * device's own state.
     */
    public static boolean isDisabledState(String state) {
        return state != null && (String.valueOf(STATE_DISABLED).equals(state));
    }

    public static boolean isTrueValue(String state) {
        return "1".equals(state);
    }

    public static boolean isValueFive(String value) {
        return value != null && (String.valueOf(TYPE_5).equals(value));
    }

    public boolean hasKeys() {
        return !TextUtils.isEmpty(secretKey) && !TextUtils.isEmpty(apiKey);
    }

    /**
     * Matches on type and devType only, not on id. It returns false if either value on this device
     * is null.
     */
    public boolean isSameDevice(Device another) {
        if (another != null && type != null && devType != null && type.equals(another.type) && devType.equals(another.devType))
            return true;
        return false;
    }

    /**
     * Active means the state is neither "3" nor "2", so a null or unrecognised state counts as
     * active.
     */
    public boolean isActive() {
        return !isDisabled() && !isOffline();
    }

    public boolean isKeyValid() {
        if (TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(apiKey))
            return false;
        // Only a return of 1 from checkKeys counts as valid.
        return (1 == ActivityUtil.checkKeys(apiKey, secretKey)) ? true : false;
    }

    public boolean isDisabled() {
        return "3".equals(state);
    }

    public boolean isOnline() {
        return "0".equals(state);
    }

    public boolean isConnected() {
        return "1".equals(state);
    }

    public boolean isMultiTouchOn() {
        return "1".equals(multitouch);
    }

    public boolean isOffline() {
        return "2".equals(state);
    }


    static class DeviceComparator implements Comparator<Device> {

        /**
         * The Collator uses the default locale, so mode 2 orders names by language rules rather
         * than by raw char codes.
         */
        private Collator collator = Collator.getInstance();

        private int sortMode;

        public DeviceComparator(int sortMode) {
            super();

            this.sortMode = sortMode;
        }

        // sort modes: 1 by id, 2 by name, 3 by access time
        @Override
        public int compare(Device lhs, Device rhs) {

            switch (sortMode) {
                case 1: {
                    // If parsing fails, the ids stay at 0. For example, ids "12" and "x" compare
                    // as 12 against 0, so the device with "x" sorts first.
                    int lhsid = 0;
                    int rhsid = 0;
                    try {
                        lhsid = Integer.parseInt(lhs.id);
                        rhsid = Integer.parseInt(rhs.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FileLogger.logError("", "sort=" + lhsid + "," + rhsid);
                    return Integer.compare(lhsid, rhsid);
                }
                case 2: {
                    return collator.compare(lhs.name, rhs.name);
                }
                case 3: {
                    // Ascending order, so the oldest access time comes first.
                    return Long.compare(lhs.accessTime, rhs.accessTime);
                }
                default: {
                    // no sort
                    return 0;
                }
            }
        }

    }
}
