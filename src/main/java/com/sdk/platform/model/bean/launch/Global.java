/*
 * Holds the global section of a launch response: four location strings and three client flags, all
 * final and set once through the constructor or parser. parser requires the four strings and
 * clientServer. It reads clientUser and clientLogger with optBoolean, so those two default to
 * false when absent instead of failing the parse.
 */
package com.sdk.platform.model.bean.launch;

import org.json.JSONException;
import org.json.JSONObject;

public class Global {

    private final String countryCode;
    private final String country;
    private final String province;
    private final String city;
    private final boolean clientServer;
    private final boolean clientUser;
    private final boolean clientLogger;

    public Global(String countryCode, String country, String province, String city, boolean clientServer,
            boolean clientUser, boolean clientLogger) {
        this.countryCode = countryCode;
        this.country = country;
        this.province = province;
        this.city = city;
        this.clientServer = clientServer;
        this.clientUser = clientUser;
        this.clientLogger = clientLogger;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public boolean isClientServer() {
        return clientServer;
    }

    public boolean isClientUser() {
        return clientUser;
    }
    public boolean isClientLogger() {
        return clientLogger;
    }
    @Override
    public String toString() {
        return "Global{" +
                "countryCode='" + countryCode + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", clientServer=" + clientServer +
                ", clientUser=" + clientUser +
                '}';
    }

    /**
     * For an object with the four strings and "clientServer": true but neither of the other flags,
     * the result has clientServer true and clientUser and clientLogger false. Leaving out
     * clientServer or any of the strings throws JSONException instead.
     */
    public static Global parser(JSONObject jsonObject) throws JSONException {

        return new Global(
                jsonObject.getString("countryCode"),
                jsonObject.getString("country"),
                jsonObject.getString("province"),
                jsonObject.getString("city"),
                jsonObject.getBoolean("clientServer"),
                jsonObject.optBoolean("clientUser"),
                jsonObject.optBoolean("clientLogger")
        );

    }
}
