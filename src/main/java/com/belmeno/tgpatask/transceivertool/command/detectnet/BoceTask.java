/*
 * Runs a network probe against one host: it checks and normalizes string parameters, resolves the
 * host through local DNS, sends TCP or UDP packets to an address of the chosen family, and writes
 * counts and timings into a result map. Call checkParamValid before executeTask, because it fills
 * the parameter fields that executeTask and reallyExecuteTask read. checkIpByLocalDns fills
 * ipv4Param and ipv6Param, and both the family routing and shouldDevideV6Task depend on them. When
 * both families resolve under "all", a copy of the task limited to "v6" is queued, so the IPv6
 * probe runs as a separate task.
 */
package com.belmeno.tgpatask.transceivertool.command.detectnet;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.model.NetworkData;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.SensitiveInfoMaganer;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BoceTask extends TNetCommandTask {

  /**
   * Set by executeTask in the "all" branch to record whether a separate IPv6 task was queued.
   */
  private boolean hasDevided = false;
  private String methodParam = "";
  private String hostParam = "";
  private String contentParam = "";
  private String v4v6Param = "";
  private String sensitiveInfoParam = "";
  private int portParam = 0;
  private int countParam = 0;
  private int timeoutParam = 0;
  private int intervalParam = 0;
  /**
   * Both stay null until checkIpByLocalDns finds an address of that family; null means the family
   * did not resolve, and that probe is skipped.
   */
  private String ipv4Param = null;
  private String ipv6Param = null;

  /**
   * type goes to name and event_type, while command becomes this.type, which executeTask checks
   * against the released function list. The input map is copied so that defaults written back
   * later do not touch the caller's map. Every result key is preset to "", so the result always
   * has the full key set, even after an early return.
   */
  public BoceTask(String type, long taskID, String command, HashMap<String, String> data,
      String taskScene) {
    this.name = type;
    this.taskScene = taskScene;
    this.taskID = taskID;
    this.type = command;
    this.data = new HashMap<>();
    this.data.putAll(data);
    this.result = new HashMap<>();
    this.result.put("taskScene", taskScene);
    this.result.put("taskid", String.valueOf(taskID));
    this.result.put("event_id", CosSigUtil.getUUID());
    this.result.put("event_type", type);
    this.result.put("client_type", "");
    this.result.put("client_iptype", "");
    this.result.put("client_addr", "");
    this.result.put("server_addr", "");
    this.result.put("local_dns", "");
    this.result.put("domain", "");
    this.result.put("protocol", "");
    this.result.put("port", "");
    this.result.put("network_type", "");
    this.result.put("send_pkg", "");
    this.result.put("rece_pkg", "");
    this.result.put("send_pkg_total_time", "");
    this.result.put("rece_pkg_total_time", "");
    this.result.put("send_pkg_avg_time", "");
    this.result.put("rece_pkg_avg_time", "");
    this.result.put("dns_resolve_time", "");
    this.result.put("connect_time", "");
    this.result.put("event_code", "");
    this.result.put("event_total_time", "");
  }

  public void checkIpByLocalDns() throws Exception {
    String v4Ip = null;
    String v6Ip = null;
    ArrayList<String> ips = NetUtil.getIPByLocalDns(hostParam);
    // Keeps only the first address of each family in list order; later addresses of the same
    // family are ignored, and strings of neither family are skipped.
    for (int i = 0; i < ips.size(); i++) {
      if (InetAddress.getByName(ips.get(i)) instanceof Inet6Address) {
        if (v6Ip == null) {
          v6Ip = ips.get(i);
        }
      } else if (InetAddress.getByName(ips.get(i)) instanceof Inet4Address) {
        if (v4Ip == null) {
          v4Ip = ips.get(i);
        }
      }
    }

    // A missing family is only logged, and the field keeps its earlier value (null on a fresh
    // task), so the caller decides whether to probe.
    if (v4Ip != null) {
      this.ipv4Param = v4Ip;
    } else {
      LogUtil.w("TGPATask_Task", "this device is not support ip v4!");

    }

    if (v6Ip != null) {
      this.ipv6Param = v6Ip;
    } else {
      LogUtil.w("TGPATask_Task", "this device is not support ip v6!");
    }
  }

  @Override
  public boolean checkParamValid() {

    if (this.data == null) {
      return false;
    }
    if (!this.data.containsKey("type")) {
      return false;
    }

    // method
    if (this.data.containsKey("method")
        && this.data.get("method") != null
        && this.data.get("method").length() == 3) {
      // Only the length is checked here; UDP or TCP is chosen in reallyExecuteTask, where any
      // other three-letter value yields ERROR_PARAM_TASK_INVALID.
      methodParam = this.data.get("method");
    } else {
      return false;
    }
    // host
    if (!this.data.containsKey("host")
        || this.data.get("host") == null
        || this.data.get("host").length() < 1) {
      return false;
    } else {
      hostParam = this.data.get("host");
    }

    // port
    try {
      // A missing port makes parseInt throw, which is caught and returns false; only 1 to 65535 is
      // accepted.
      int port = Integer.parseInt(this.data.get("port"));
      if (port > 65535 || port < 1) {
        return false;
      } else {
        portParam = port;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    StringBuilder fixedParam = new StringBuilder();

    // count:1~100
    try {
      // An out-of-range or unparsable count falls back to 3; for example "0" or "abc" both give 3
      // and append "count:3".
      int count = Integer.parseInt(this.data.get("count"));
      if (count > 100 || count < 1) {
        countParam = 3;
        this.data.put("count", String.valueOf(3));
        fixedParam.append("count:" + 3);
      } else {
        countParam = count;
      }
    } catch (Exception e) {
      countParam = 3;
      this.data.put("count", String.valueOf(3));
      fixedParam.append("count:" + 3);
    }

    //timeout 10 ~ 1000*30, default 1500
    int timeOut = 1500;
    // A value below 10 is raised to 10 (5 becomes 10). A value above 30000, or a missing or
    // unparsable one, keeps 1500 (40000 becomes 1500). The finally block always appends timeout,
    // so fixedParam always lists it even when the value was valid. Entries have no separator, as
    // in "count:3timeout:1500interval:10".
    try {
      if (this.data.containsKey("timeout")) {
        int parsedTimeOut = Integer.parseInt(this.data.get("timeout"));
        if (parsedTimeOut < 10) {
          timeOut = 10;
        } else if (parsedTimeOut <= 1000 * 30) {
          timeOut = parsedTimeOut;
        }
      }
    } catch (Exception e) {
      LogUtil.e("TGPATask_Task", "parse timeout param exception!");
    } finally {
      // 如果没有timeout参数或者参数有误，则将自动计算后的正确默认参数写回给data
      timeoutParam = timeOut;
      this.data.put("timeout", String.valueOf(timeoutParam));
      fixedParam.append("timeout:" + timeoutParam);
    }


    //Interval 10ms~1000*30ms, default 10ms
    int interval = 10;
    // Unlike timeout, no clamping is done: any value outside 10 to 30000, such as 5 or 40000,
    // falls back to 10. The finally block always appends it to fixedParam.
    try {
      if (this.data.containsKey("interval")) {
        int parsedInterval = Integer.parseInt(this.data.get("interval"));
        if (parsedInterval >= 10 && parsedInterval <= 1000 * 30) {
          interval = parsedInterval;
        }
      }
    } catch (Exception e) {
      LogUtil.e("TGPATask_Task", "parse interval param exception!");
    } finally {
      // 如果没有interval参数或者参数有误，则将自动计算后的正确默认参数写回给data
      intervalParam = interval;
      this.data.put("interval", String.valueOf(intervalParam));
      fixedParam.append("interval:" + intervalParam);
    }

    //content
    String contentParamTmp = null;
    if (this.data.containsKey("content")) {
      contentParamTmp = this.data.get("content");
    }
    // A missing, empty or over-128-character content is replaced by "boce" in both data and the
    // local value.
    if ((contentParamTmp == null)
        || (contentParamTmp.length() > 128)
        || (contentParamTmp.length() < 1)) {
      this.data.put("content", "boce");
      contentParamTmp = "boce";
      fixedParam.append("content:" + "boce");
    }
    //去掉*#9527#
    if (contentParamTmp.startsWith("*#9527#")
        && contentParamTmp.length() > "*#9527#".length()) {
      // The prefix is stripped only when text follows it, so content equal to the prefix alone is
      // sent unchanged. Only contentParam is stripped; data keeps the original string.
      contentParamTmp = contentParamTmp.substring("*#9527#".length());
    }
    contentParam = contentParamTmp;

    //v4v6
    v4v6Param = this.data.get("v4v6");

    // The empty branch keeps any non-null value as given, while missing or null becomes "all".
    // Values other than all, v4 or v6 pass here and are rejected in executeTask with
    // ERROR_CONFIG_PARAM_INVALID.
    if (this.data.containsKey("v4v6")
        && this.data.get("v4v6") != null) {
    } else {
      this.data.put("v4v6", "all");
      v4v6Param = "all";
    }

    // sensitiveInfo
    sensitiveInfoParam = this.data.get("sensitiveInfo");
    // Defaults to "", which executeTask then splits on commas into a single empty key.
    if (this.data.containsKey("sensitiveInfo") && (this.data.get("sensitiveInfo") != null)) {
    } else {
      this.data.put("sensitiveInfo", "");
      sensitiveInfoParam = "";
    }

    this.result.put("fixedParam", fixedParam.toString());

    return true;
  }

  /**
   * Index 0 is never parsed. Each later entry is "send;recv", and a recv of "-1" counts as sent
   * but not received, with neither of its times added. A one-element list returns SUCCESS and
   * leaves the stats as "". Example: ["x","2.0;3.0","1.5;-1"] gives send_pkg 2, rece_pkg 1, totals
   * 2.0 and 3.0, send average 2.0/2=1.0 and receive average 3.0.
   */
  public ErrorCode checkTCPResult(ArrayList<String> networkData) throws Exception {
    ErrorCode ret = ErrorCode.SUCCESS;

    if (networkData.size() < 1) {
      return ErrorCode.ERROR_NETSTACK_UNSUPPORT;
    } else if (networkData.size() == 1) {
      return ErrorCode.SUCCESS;
    }

    float totalSend = 0;
    float totalRece = 0;
    int sendPkg = 0;
    int recePkg = 0;
    for (int i = 1; i < networkData.size(); ++i) {
      String tmpSendTime = networkData.get(i).split(";")[0];
      String tmpReceTime = networkData.get(i).split(";")[1];

      ++sendPkg;
      if (tmpReceTime.compareToIgnoreCase("-1") != 0) {
        totalSend += Float.parseFloat(tmpSendTime);
        totalRece += Float.parseFloat(tmpReceTime);
        ++recePkg;
      }
    }
    this.result.put("send_pkg", String.valueOf(sendPkg));
    this.result.put("rece_pkg", String.valueOf(recePkg));
    this.result.put("send_pkg_total_time", String.valueOf(totalSend));
    this.result.put("rece_pkg_total_time", String.valueOf(totalRece));
    if (sendPkg > 0) {
      this.result.put("send_pkg_avg_time", String.valueOf((totalSend / (float) sendPkg)));
    } else {
      this.result.put("send_pkg_avg_time", "0");
    }
    if (recePkg > 0) {
      this.result.put("rece_pkg_avg_time", String.valueOf((totalRece / (float) recePkg)));
    } else {
      this.result.put("rece_pkg_avg_time", "0");
    }

    return ret;
  }

  /**
   * Unlike the TCP list, every element is a packet. Entries with mResult false add to send_pkg
   * only. Example: two entries, one successful with times 4 and 6, give send_pkg 2, rece_pkg 1,
   * send average 2.0 and receive average 6.0.
   */
  public ErrorCode checkUDPResult(ArrayList<NetworkData> networkData) {
    ErrorCode ret = ErrorCode.SUCCESS;

    if (networkData.size() < 1) {
      return ErrorCode.ERROR_NETSTACK_UNSUPPORT;
    }

    float totalSend = 0;
    float totalRece = 0;
    int sendPkg = 0;
    int recePkg = 0;

    for (int i = 0; i < networkData.size(); ++i) {
      ++sendPkg;
      NetworkData tmpNetWorkData = networkData.get(i);
      if (tmpNetWorkData.mResult) {
        totalSend += tmpNetWorkData.mSendTime;
        totalRece += tmpNetWorkData.mRecvTime;
        ++recePkg;
      }
    }

    this.result.put("send_pkg", String.valueOf(sendPkg));
    this.result.put("rece_pkg", String.valueOf(recePkg));
    this.result.put("send_pkg_total_time", String.valueOf(totalSend));
    this.result.put("rece_pkg_total_time", String.valueOf(totalRece));
    if (sendPkg > 0) {
      this.result.put("send_pkg_avg_time", String.valueOf((totalSend / (float) sendPkg)));
    } else {
      this.result.put("send_pkg_avg_time", "0");
    }
    if (recePkg > 0) {
      this.result.put("rece_pkg_avg_time", String.valueOf((totalRece / (float) recePkg)));
    } else {
      this.result.put("rece_pkg_avg_time", "0");
    }

    return ret;
  }

  @Override
  public void executeTask() {

    long startTimeStamp = System.currentTimeMillis();
    LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d",
        taskID, this.data.toString(), startTimeStamp));

    try {
      this.result.put("domain", this.data.get("host"));
      this.result.put("protocol", this.data.get("method"));
      this.result.put("port", this.data.get("port"));
      this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
      this.result.put("client_type", TransceiverManager.getInstance().netprottype);
      String[] gdprKeys = sensitiveInfoParam.split(",");
      this.result.putAll(SensitiveInfoMaganer.getGdprInfo(gdprKeys));

      // this.type is the constructor's command argument; tasks queued by shouldDevideV6Task always
      // pass "boce".
      if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList()
          .contains(this.type)) {
        errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        LogUtil.e(
            "TGPATask_Task", String.format("forbidden task type %s", this.name)

        );
        return;
      }

      if (!TransceiverManager.getInstance().getBaseConfig()
          .checkDetectValidByWhiteList(hostParam)) {
        // The function-switch return above sets only errorCode, while this path also marks the
        // task FAILED.
        status = TaskStatus.FAILED.getKey();
        errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
        LogUtil.e(
            "TGPATask_Task",
            String.format(
                "Taskid=%d Failed: checkDetectValidByWhiteList false",
                this.taskID));
        return;
      }

      checkIpByLocalDns();
      // Measured from task start, so it also includes the setup and whitelist check, not just the
      // lookup.
      this.result.put("dns_resolve_time", String.valueOf(
          System.currentTimeMillis() - startTimeStamp
      ));

      // For "all", the IPv4 probe runs here, or the IPv6 probe when only IPv6 resolved. IPv6 is
      // covered by a split-off task only when both families resolved.
      if (v4v6Param.compareToIgnoreCase("all") == 0) {
        // Must run after checkIpByLocalDns, since it queues a task only when both addresses are
        // non-null.
        hasDevided = shouldDevideV6Task();
        if (this.ipv4Param != null) {
          errorCode = reallyExecuteTask(ipv4Param,
              false).getKey();
        } else if (this.ipv6Param != null) {
          errorCode = reallyExecuteTask(ipv6Param,
              true).getKey();
        }
      } else if (v4v6Param.compareToIgnoreCase("v6") == 0) {
        // If the requested family did not resolve, no probe runs and errorCode is left as it was.
        if (this.ipv6Param != null) {
          errorCode = reallyExecuteTask(ipv6Param,
              true).getKey();
        }
      } else if (v4v6Param.compareToIgnoreCase("v4") == 0) {
        if (this.ipv4Param != null) {
          errorCode = reallyExecuteTask(ipv4Param,
              false).getKey();
        }
      } else {
        errorCode = ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
      }

      // DONE is set even when the probe returned an error code; that outcome is reported through
      // event_code.
      status = TaskStatus.DONE.getKey();
    } catch (Exception e) {
      status = TaskStatus.FAILED.getKey();
      errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
      LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Fail:%s", taskID, e.toString()));
    } finally {
      LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d End!", taskID));
      this.result.put("event_code", String.valueOf(errorCode));
      long endTimeStamp = System.currentTimeMillis();
      this.result.put("event_total_time", String.valueOf(
          endTimeStamp - startTimeStamp
      ));
    }
  }

  /**
   * Sets the client, DNS and server fields for the chosen family, then probes ip with the method
   * matched case-insensitively. The TCP call takes no timeout or interval, so those parameters
   * affect only UDP.
   */
  public ErrorCode reallyExecuteTask(String ip,boolean isV6) throws Exception{
    ErrorCode e = ErrorCode.SUCCESS;

    if (isV6) {
      this.result.put("client_addr", TransceiverManager.getInstance().localIp6);
      this.result.put("local_dns", TransceiverManager.getInstance().localDns6);
      this.result.put("client_iptype", "6");
    } else {
      this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
      this.result.put("local_dns", TransceiverManager.getInstance().localDns4);
      this.result.put("client_iptype", "4");
    }
    this.result.put("server_addr", ip);


    if (methodParam.compareToIgnoreCase("UDP") == 0) {
      ArrayList<NetworkData> udpNetworkData = NetUtil.sendUDPClient(
          ip,
          portParam,
          countParam,
          contentParam,
          timeoutParam,
          intervalParam
      );

      e = checkUDPResult(udpNetworkData);
    } else if (methodParam.compareToIgnoreCase("TCP") == 0) {
      ArrayList<String> tcpNetworkData = NetUtil.sendTCPClient(
          ip,
          portParam,
          countParam,
          contentParam
      );
      e = checkTCPResult(tcpNetworkData);
    } else {
      e = ErrorCode.ERROR_PARAM_TASK_INVALID;
    }
    return e;
  }

  public boolean shouldDevideV6Task() {
    if (this.ipv4Param != null && this.ipv6Param != null) {
      // The copy is made after checkParamValid wrote its defaults into data, so the new task gets
      // the normalized values with only v4v6 changed to "v6". It resolves the host again when it
      // runs.
      HashMap<String, String> data = new HashMap<>(this.data);
      data.put("v4v6", "v6");
      BoceTask t = new BoceTask(this.name, this.taskID, "boce", data, taskScene);
      TransceiverManager.getInstance().addTaskList(-1, t);
      LogUtil.i("TGPATask_Task", String.format(
          Locale.ENGLISH,
          "TaskId=%d Host %s has v6 ip,so auto add a new task ipv4=%s,ipv6=%s,v4v6=%s",
          this.taskID, hostParam,
          this.ipv4Param, this.ipv6Param, this.v4v6Param));

      return true;
    }
    return false;
  }
}
