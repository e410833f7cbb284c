/*
 * Builds the JSON body for a QoS strategy request. The constructor captures identity and network
 * fields from the TransceiverManager singleton, device properties, the QoS type from the current
 * control config, and a timestamp and nonce from QosService. generatePostParam reads base-station
 * data, the inner IP and the security token at call time. It also turns each IP's probe samples
 * into loss and average RTT. The control config's QoS settings must already be loaded, because
 * both the constructor and the loss calculation read them.
 */
package com.belmeno.tgpatask.transceivertool.json;

import android.os.Build;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.local.QosService;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.BaseStationManager;
import com.belmeno.tgpatask.transceivertool.util.DeviceInfoUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QosStrategyReq {

    private String openid = "";
    private String xid = "";
    private String version = "1.3.5.3";
    private String appid = "";
    private String netprottype = "";
    private String netaccesstype = "";
    private String model = "";
    private String brand = "";
    /**
     * Evaluated once per instance at construction and stored as the strings "true" or "false".
     */
    private String mobiletype = String.valueOf(DeviceInfoUtil.isRunningOnEmulator());
    private String isroot = String.valueOf(DeviceInfoUtil.isRooted());
    private String osversion = "";
    private String ostype = "android";
    private JSONObject qosParam = new JSONObject();
    private String qosType;
    private ArrayList<String> netData;
    private ArrayList<String> exterData;
    private ArrayList<String> ips;

    /**
     * ips must be non-null because generatePostParam iterates it unconditionally; netData and
     * exterData may be null, in which case their keys are left out of the body.
     */
    public QosStrategyReq(ArrayList<String> ips, ArrayList<String> netData, ArrayList<String> exterData) {
        this.openid = TransceiverManager.getInstance().openid;
        this.xid = TransceiverManager.getInstance().xid;
        this.appid = TransceiverManager.getInstance().appid;
        this.netprottype = TransceiverManager.getInstance().netprottype;
        this.netaccesstype = TransceiverManager.getInstance().netaccesstype;
        this.model = ReportBase.getInstance().getModel();
        this.brand = Build.BRAND;
        this.osversion = Build.VERSION.RELEASE;
        this.ips = ips;
        this.netData = netData;
        this.exterData = exterData;
        this.qosType = TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType();

        // A failure here is only printed, leaving qosParam without whichever keys were not yet
        // put.
        try {
            this.qosParam.put("mdatetime", QosService.getInstance().getMdatetime());
            this.qosParam.put("nonce", QosService.getInstance().getNonce());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on JSONException only; other runtime exceptions, such as NumberFormatException
     * from parsing a sample, are not caught here.
     */
    public String generatePostParam() {
        JSONObject json = new JSONObject();

        try {
            json.put("version", this.version);
            json.put("openid", this.openid);
            json.put("xid", this.xid);
            json.put("appid", this.appid);
            json.put("netprottype", this.netprottype);
            json.put("netaccesstype", this.netaccesstype);
            json.put("model", this.model);
            json.put("brand", this.brand);
            json.put("mobiletype", this.mobiletype);
            json.put("isroot", this.isroot);
            json.put("osversion", this.osversion);
            json.put("ostype", this.ostype);
            json.put("dbm", BaseStationManager.getInstance().getBaseStation().get("dbm"));
            json.put("cid", BaseStationManager.getInstance().getBaseStation().get("cid"));
            String localIp4 = NetUtil.getInnerIPAddress();
            json.put("srcIp", localIp4);
            json.put("srcPublicIp", TransceiverManager.getInstance().localIp4);
            json.put("srcIpv6", "");
            json.put("deviceId", "");
            json.put("phoneNum", "");
            json.put("ctccToken", QosService.getInstance().getSecurityToken());
            json.put("qosType", this.qosType);
            json.put("qosParam", this.qosParam);
            JSONArray network = new JSONArray();
            Iterator iterator = this.ips.iterator();

            while(iterator.hasNext()) {
                String p = (String) iterator.next();
                network.put(p);
            }

            json.put("ip", network);
            JSONArray networkData;
            JSONObject o;
            int sum;
            if (this.netData != null) {
                networkData = new JSONArray();

                // Pairs netData[i] with ips[i] and stops at the shorter list, so unmatched
                // trailing entries in either list are dropped.
                for(int i = 0; i < this.netData.size() && i < this.ips.size(); ++i) {
                    o = new JSONObject();
                    JSONArray array = new JSONArray();
                    // Each entry is a semicolon-separated list of RTT samples; empty pieces, such
                    // as the one after a trailing ';', are skipped and not counted as packets.
                    String[] data = ((String) this.netData.get(i)).split(";");
                    int packetCount = data.length;
                    float total = 0.0F;
                    int packetNum = 0;

                    for(int j = 0; j < packetCount; ++j) {
                        String d = data[j];
                        if (d.length() >= 1) {
                            float value = Float.parseFloat(d);
                            total += value;
                            array.put(Float.parseFloat(d));
                            ++packetNum;
                        }
                    }

                    // Expected sample count, using integer division: the defaults give 5000 / 1000
                    // = 5, so 4 received samples give loss 1 - 4/5 = 0.2. When freq exceeds
                    // duration the result is 0 and "loss" is omitted.
                    sum = TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration()
                            / TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq();
                    if (sum > 0) {
                        o.put("loss", String.valueOf(1.0F - (float)packetNum / (float)sum));
                    }

                    // Mean of the parsed samples, omitted when none parsed; for example "10;20;"
                    // gives (10 + 20) / 2 = 15.0.
                    if (packetNum > 0) {
                        o.put("rtt", String.valueOf(total / (float)packetNum));
                    }

                    o.put("rawData", array);
                    o.put("duration", String.valueOf(TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration()));
                    o.put("freq", String.valueOf(TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq()));
                    o.put("ip", this.ips.get(i));
                    networkData.put(o);
                }

                json.put("netData", networkData);
            }

            if (this.exterData != null) {
                JSONArray exter = new JSONArray();

                String e;
                // The put runs in the update clause, after each next(), so every entry is copied
                // once, in list order.
                for(Iterator exterIterator = this.exterData.iterator(); exterIterator.hasNext(); exter.put(e)) {
                    e = (String)exterIterator.next();
                }

                json.put("exterData", exter);
            }
        } catch (JSONException e) {
            LogUtil.e("TGPATask", e.toString());
            return null;
        }

        return json.toString();
    }
}
