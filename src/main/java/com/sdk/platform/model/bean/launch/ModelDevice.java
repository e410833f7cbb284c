/*
 * Describes a device profile of ten values that round-trips through JSON: parserJson reads it and
 * toJSON writes the same ten keys back. The constructor is private, so parserJson is the only way
 * to create one. Because parserJson reads every key with strict getters, all ten fields are set
 * when it returns. toString builds its own JSON-shaped text, separately from toJSON.
 */
package com.sdk.platform.model.bean.launch;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelDevice {
    private final String deviceCode;
    private final String deviceType;
    private final String deviceName;
    /**
     * Boxed Integer, but parserJson always fills it through getInt, so it is never null in
     * instances built there.
     */
    private final Integer deviceRam;
    private final String manufacturer;
    private final String socModel;
    private final String socName;
    private final String socGpu;
    private final String socLevel;
    private final String esVersion;

    private ModelDevice(String deviceCode, String deviceType, String deviceName, Integer deviceRam, String manufacturer,
            String socModel, String socName, String socGpu, String socLevel, String esVersion) {
        this.deviceCode = deviceCode;
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.deviceRam = deviceRam;
        this.manufacturer = manufacturer;
        this.socModel = socModel;
        this.socName = socName;
        this.socGpu = socGpu;
        this.socLevel = socLevel;
        this.esVersion = esVersion;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Integer getDeviceRam() {
        return deviceRam;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getSocModel() {
        return socModel;
    }

    public String getSocName() {
        return socName;
    }

    public String getSocGpu() {
        return socGpu;
    }

    public String getSocLevel() {
        return socLevel;
    }

    public String getEsVersion() {
        return esVersion;
    }

    /**
     * Builds a new object on each call; the Integer field goes through put(String, Object) and is
     * stored as a JSON number.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceCode", deviceCode);
            jsonObject.put("deviceType", deviceType);
            jsonObject.put("deviceName", deviceName);
            jsonObject.put("deviceRam", deviceRam);
            jsonObject.put("manufacturer", manufacturer);
            jsonObject.put("socModel", socModel);
            jsonObject.put("socName", socName);
            jsonObject.put("socGpu", socGpu);
            jsonObject.put("socLevel", socLevel);
            jsonObject.put("esVersion", esVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    public static ModelDevice parserJson(JSONObject jsonObject) throws JSONException {

        String deviceCode = jsonObject.getString("deviceCode");
        String deviceType = jsonObject.getString("deviceType");
        String deviceName = jsonObject.getString("deviceName");
        // getInt throws JSONException if the key is missing or its value is not numeric, so a
        // device without "deviceRam" cannot be parsed.
        Integer deviceRam = jsonObject.getInt("deviceRam");
        String manufacturer = jsonObject.getString("manufacturer");
        String socModel = jsonObject.getString("socModel");
        String socName = jsonObject.getString("socName");
        String socGpu = jsonObject.getString("socGpu");
        String socLevel = jsonObject.getString("socLevel");
        String esVersion = jsonObject.getString("esVersion");
        return new ModelDevice(deviceCode, deviceType, deviceName, deviceRam, manufacturer, socModel, socName, socGpu, socLevel, esVersion);
    }

    @Override
    public String toString() {
        // Unlike toJSON, this nests the fields under a "ModelDevice" key and writes deviceRam as a
        // quoted string: a RAM of 4096 prints as "deviceRam":"4096". Values are concatenated as
        // they are.
        return "{" + "\"ModelDevice\":{" + "\"deviceCode\":\"" + deviceCode + "\", \"deviceType\":\"" + deviceType
                + "\", \"deviceName\":\"" + deviceName + "\", \"deviceRam\":" + "\"" + deviceRam + "\""
                + ", \"manufacturer\":\"" + manufacturer + "\", \"socModel\":\"" + socModel + "\", \"socName\":\""
                + socName + "\", \"socGpu\":\"" + socGpu + "\", \"socLevel\":\"" + socLevel + "\", \"esVersion\":\""
                + esVersion + "\"}" + "}";
    }
}
