/*
 * Describes a server by id, name, IP, port and an extend parameter. parser reads it from a JSON
 * string, and toJson writes the same five keys back.
 */
package com.sdk.platform.model.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台服务器实体类
 */
public class Server {

    private final int serverId;

    private final String serverName;

    private final String serverIp;

    private final int serverPort;

    private final String extendParam;


    public Server(int serverId, String serverName, String serverIp, int serverPort, String extendParam) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.extendParam = extendParam;
    }

    public int getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getExtendParam() {
        return extendParam;
    }


    public JSONObject toJson(){
        JSONObject json = new JSONObject();

        // Exceptions from put are printed and swallowed, so toJson always returns an object. A
        // null string field leaves its key out, because put with a null value removes the mapping.
        try {
            json.put("serverId",serverId);
            json.put("serverName",serverName);
            json.put("serverIp",serverIp);
            json.put("serverPort",serverPort);
            json.put("extendParam",extendParam);
        } catch (Exception e){
            e.printStackTrace();
        }

        return json;
    }

    /**
     * All five keys are required, including extendParam. A missing key, or a port or id that
     * cannot be read as an int, throws JSONException.
     */
    public static Server parser(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int serverId = jsonObject.getInt("serverId");
        String serverName = jsonObject.getString("serverName");
        String serverIp = jsonObject.getString("serverIp");
        int serverPort = jsonObject.getInt("serverPort");
        String extendParam = jsonObject.getString("extendParam");

        return new Server(serverId,serverName,serverIp,serverPort,extendParam);
    }
}
