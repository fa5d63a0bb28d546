/*
 * Provides the distinct ID, first from shared preferences and otherwise by generating and saving
 * one. A device ID gives type 1001. When the device ID is empty, the ID is a random UUID followed
 * by the current milliseconds, with type 1002.
 */
package app.tracking;

import android.text.TextUtils;

import com.reyun.solar.engine.utils.SharedPreferenceManager;

import java.util.UUID;

import app.util.SdkLogger;

public class DistinctIdManager {
    public String distinctId;
    public int distinctIdType;

    public final void generateDistinctId() {
        String deviceId = SdkCore.getInstance().getDeviceInfoManager().getDeviceId(SdkCore.getInstance().getAppContext());
        if (TextUtils.isEmpty(deviceId)) {
            this.distinctIdType = 1002;
            deviceId = UUID.randomUUID().toString() + System.currentTimeMillis();
        } else {
            this.distinctIdType = 1001;
        }

        this.distinctId = deviceId;
    }

    /**
     * Loads the ID lazily, but only after SDK init. Before init it returns "" and leaves the field
     * empty, so a later call tries again.
     */
    public String getDistinctId() {
        if (!TextUtils.isEmpty(this.distinctId)) {
            return this.distinctId;
        } else if (SdkCore.getInstance().isInitialized()) {
            SdkLogger.debug("DistinctIDManager", "getDistinctID() distinctID is empty, init() invoked");
            this.loadDistinctId();
            return this.distinctId;
        } else {
            SdkLogger.debug("DistinctIDManager", "getDistinctID() distinctID is empty, but sdk init not success");
            return "";
        }
    }

    public int getDistinctIdType() {
        return distinctIdType;
    }

    public void loadDistinctId() {
        this.distinctId = SharedPreferenceManager.getInstance().getString("distinct_id", "");
        // -1 is returned when no type is stored. It survives only when a stored ID exists without
        // a stored type, because an empty ID makes both values be regenerated.
        this.distinctIdType = SharedPreferenceManager.getInstance().getInt("distinct_id_type", -1);
        if (TextUtils.isEmpty(this.distinctId)) {
            this.generateDistinctId();
            // A null ID is stored as "".
            SharedPreferenceManager.getInstance().putString("distinct_id", this.distinctId != null ? this.distinctId : "");
            SharedPreferenceManager.getInstance().putInt("distinct_id_type", this.distinctIdType);
        }

    }
}
