/*
 * Fills its own fields from the TDataMaster device-info service during construction. Each public
 * field tagged with DeviceAnnotation names a key, and the constructor fetches that key by type and
 * writes the value into the field by reflection. A status other than 0 or 1 leaves 0 for the long
 * field and "" for the strings.
 */
package com.tencent.gcloud.gpm.utils;

import com.tdatamaster.tdm.TDataMaster;
import com.tdatamaster.tdm.device.DeviceInfo;

import java.lang.reflect.Field;

public class TDMInfoHelper {

    private long getTDMValueLong(String key) {

        DeviceInfo info = TDataMaster.getInstance().getLongDeviceInfo(key);

        long ret = 0;
        do {
            // only status 0 and 1 carry a usable value
            if (info.status != 0
                    && info.status != 1) {
                break;
            }

            ret = (Long)info.value;
        } while (false);

        return ret;
    }

    private String getTDMValueString(String key) {

        DeviceInfo info = TDataMaster.getInstance().getStringDeviceInfo(key);

        String ret = "";
        do {
            // only status 0 and 1 carry a usable value
            if (info.status != 0
                && info.status != 1) {
                break;
            }

            ret = (String)info.value;
        } while (false);

        return ret;
    }

    public TDMInfoHelper() {
        // getFields returns only public fields, so a tagged field must stay public to be filled.
        Field[] fields = TDMInfoHelper.class.getFields();

        for (Field field : fields) {
            if (!field.isAnnotationPresent(DeviceAnnotation.class)) {
                continue;
            }

            DeviceAnnotation anno = field.getAnnotation(DeviceAnnotation.class);
            String key = anno.value();
            String typeName = field.getType().getName();
            try {
                // Only primitive long takes the long lookup; every other field type, here all
                // Strings, takes the string lookup.
                if ("long".equals(typeName)) {
                    field.set(this, getTDMValueLong(key));
                    // Each key is queried twice, once to store the value and once for the debug
                    // log.
                    GPMLogger.d(key + "  " + getTDMValueLong(key));
                } else {
                    field.set(this, getTDMValueString(key));
                    GPMLogger.d(key + "  " + getTDMValueString(key));
                }
				
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                GPMLogger.e(e, "Dynamic set value failed: " + field.getName());
            }
        }
    }

    @DeviceAnnotation("AndroidID")
    public String mAndroidId = "";

    @DeviceAnnotation("DeviceID")
    public String mDeviceId = "";

    @DeviceAnnotation("MacAddr")
    public String mMacAddr = "";

    @DeviceAnnotation("TotalSpace")
    public long mTotalSpace;

    @DeviceAnnotation("QIMEI")
    public String mQIMEI = "";

}
