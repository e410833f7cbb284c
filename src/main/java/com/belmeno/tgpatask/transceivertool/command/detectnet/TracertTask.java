/*
 * Runs a route trace to a host as a detection task and records the outcome in a string map.
 * checkParamValid must run first, because it copies host, hop limit, method, probe count, payload
 * size and address-family choice into fields, and writes corrected values back into the task data.
 * executeTask then checks that the task type is enabled and that the host passes the whitelist. It
 * resolves the host, picks an IPv4 or IPv6 address and calls doTraceCmd. doTraceCmd either probes
 * hop by hop with the system ping, using pingCmd and the two parse methods on its text output, or
 * hands the whole trace to a native call; in "all" mode a host with both address families also
 * gets an IPv6-only copy of the task queued.
 */
package com.belmeno.tgpatask.transceivertool.command.detectnet;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.SensitiveInfoMaganer;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TracertTask extends TNetCommandTask {
    private static final String className = "TGPATask_Task";
    /**
     * Set once this task has queued its IPv6-only copy, so a later executeTask on the same
     * instance does not queue another.
     */
    private boolean hasDevided = false;
    /**
     * Lowercase phrases searched for in lowercased ping output: the first two mark a reply from an
     * intermediate router whose hop limit ran out (IPv4, IPv6), the third marks the first echo
     * reply from the destination itself.
     */
    static String rMatchTtlExceed4 = "time to live exceeded";//ipv4
    static String rMatchTtlExceed6 = "time exceeded: hop limit";//ipv6
    static String rMatchTtlIp = "icmp_seq=1 ttl=";

    /**
     * Filled by checkParamValid; executeTask and doTraceCmd read only these fields, so they keep
     * these empty or zero defaults if validation never ran.
     */
    String hostParam = "";
    String v4v6Param = "";
    String sensitiveInfoParam = "";
    int maxHopsParam = 0;
    int methodParam = 0;
    int countParam = 0;
    int sizeParam = 0;

    /**
     * The caller's map is copied, so the corrections checkParamValid writes into data never reach
     * it. Every result key is pre-seeded with an empty string, so consumers see all keys even when
     * a branch never sets them.
     */
    public TracertTask(String name, long taskID, String type, HashMap<String, String> data, String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;
        this.data = new HashMap();
        this.data.putAll(data);

        this.result = new HashMap();
        this.result.put("taskScene", taskScene);
        this.result.put("taskid", String.valueOf(taskID));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", name);
        this.result.put("client_type", "");
        this.result.put("client_iptype", "");
        this.result.put("client_addr", "");
        this.result.put("server_addr", "");
        this.result.put("local_dns", "");
        this.result.put("domain", "");
        this.result.put("network_type", "");
        this.result.put("size", "");
        this.result.put("count", "");
        this.result.put("maxHops", "");
        this.result.put("method", "");
        this.result.put("trace_info", "");
        this.result.put("dns_resolve_time", "");
        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    /***
     * 获取链路
     * @param mtd 1 遇到无响应的跳即停止，其他方式以 *** 显示该跳，6 使用 native tracert
     * @param maxHops  最大跳数
     */
    private String doTraceCmd(String ip, int count, int size, int mtd, int maxHops){
        StringBuilder trace = new StringBuilder();
        // Any method other than 6 probes with the system ping here; 6 delegates the whole trace to
        // the native library.
        if(mtd != 6){
            int j;
            // TTLs run from 1 up to maxHops, so maxHops = 30 probes at most 30 hops.
            for(j = 1;j <= maxHops;j++){
                String traceTmp = "";
                String tempIp = "";

                // One 32-byte probe with TTL j; the router where that TTL runs out replies,
                // revealing hop j.
                String pingTtlCmd = pingCmd(1,32,j,ip);
                // Output under 3 characters is treated as a failed ping command, e.g. pingCmd
                // caught an exception and returned an empty string; the loop stops rather than
                // recording every remaining hop as unanswered.
                if(pingTtlCmd.length() < 3){
                    LogUtil.i(className,"调用执行ping命令异常");
                    break;
                }

                //解析这个ttl下应答的ip
                tempIp = parseIpFromPing(pingTtlCmd);
                if(tempIp != null && tempIp.length() != 0){
                    //解析ttl值下对应的ip的返回时延
                    String pingDetailCmd = pingCmd(count,size,30,tempIp);
                    String tempDelay = parseDelayFromPing(pingDetailCmd);

                    traceTmp = String.format(Locale.ENGLISH,"%d %s %s;", j, tempIp, tempDelay);
                    trace.append(traceTmp);
                    // Reaching the target ends the trace. Case is ignored because parseIpFromPing
                    // lowercases its input, which matters for IPv6 hex digits.
                    if(tempIp.compareToIgnoreCase(ip) == 0){
                        break;
                    }
                }else{
                    // An empty parse result counts as a silent hop. Method 1 cuts the trace short,
                    // so a silent hop 4 leaves only hops 1-3; other methods record "4 *** *;" and
                    // continue.
                    if(mtd == 1){
                        break;
                    }else{
                        traceTmp = String.format(Locale.ENGLISH,"%d %s %s;", j, "***", "*");
                        trace.append(traceTmp);
                    }
                }
            }
        } else {
            // A zero-filled payload of the requested size, these timeout values, count and hop
            // limit go to the native tracert, and its returned string becomes the trace unchanged.
            Integer readTimeout = 10;
            Integer sendTimeout = 300;

            byte[] msgStr;
            msgStr = new byte[size];
            NativeManager nativeManager = NativeManager.getInstance();
            String str = nativeManager.tracert(ip,msgStr,count,readTimeout,sendTimeout,maxHops);
            trace.append(str);
        }

        return trace.toString();
    }

    /**
     * Collects every reply's time= value, space-separated: lines "... icmp_seq=1 ttl=56 time=12.3
     * ms" and "... icmp_seq=2 ttl=56 time=11.8 ms" give "12.3 11.8". Output without such lines
     * gives an empty string.
     */
    private String parseDelayFromPing(String ping){
        String delay = "";
        if(ping == null || ping.length() <= 0){
            return delay;
        }
        String tempString = ping.toLowerCase();
        try {
            String[] stringArr = tempString.split("\\n");
            for(String line : stringArr){
                if(line.contains("icmp_seq=")&&line.contains("ttl=") && line.contains("time=")){
                    String stringTemp = line.split("time=")[1];
                    String other = stringTemp.split(" ")[0];
                    delay = String.format("%s %s",delay,other);
                }
            }
        } catch (Exception e) {
            // Values gathered before a malformed line are still returned.
            e.printStackTrace();
        }
        return delay.trim();
    }

    /**
     * Extracts the address that answered a single TTL-limited ping. It returns an empty string
     * when no pattern matches, which doTraceCmd treats as no response.
     */
    private String parseIpFromPing(String ping){
        String ip = "";
        if(ping == null || ping.length() <= 0){
            return ip;
        }
        String tempString = ping.toLowerCase();
        try {
            if(tempString.contains(rMatchTtlExceed4)){
                tempString = tempString.split(rMatchTtlExceed4)[0];
                String[] stringArr = tempString.split("\n");
                if(stringArr.length > 0){
                    tempString = stringArr[stringArr.length - 1];
                    String[] arrTemp = tempString.split(":")[0].split(" ");
                    int num = 1;
                    ip = arrTemp[num];
                }
            }else if(tempString.contains(rMatchTtlExceed6)){
                tempString = tempString.split(rMatchTtlExceed6)[0];
                String[] stringArr = tempString.split("\n");
                if(stringArr.length > 0){
                    tempString = stringArr[stringArr.length - 1].trim();
                    String[] arrTemp = tempString.split(" ");
                    int num = 1;
                    ip = arrTemp[num];
                }
            }else if(tempString.contains("time=")&&tempString.contains(rMatchTtlIp)){
                tempString = tempString.split(rMatchTtlIp)[0];
                String[] stringArr = tempString.split("\n");
                if(stringArr.length > 0){
                    tempString = stringArr[stringArr.length - 1].trim();
                    String[] arrTemp = tempString.split(" ");
                    int num = arrTemp.length;

                    ip = arrTemp[num-1];
                    if(ip.endsWith(":")){
                        ip = ip.substring(0,ip.length()-1);
                    }
                }
            }
        } catch (Exception e) {
            // An index error from an unexpected layout is thrown before ip is assigned, so the
            // result stays empty.
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Runs ping, or ping6 when the address contains a colon, with -c count, -s payload size, -i
     * 0.2 interval, -w 1 deadline and -t ttl. Returns error output followed by standard output,
     * each line ending in a newline; on an exception, whatever was read so far, possibly nothing.
     */
    private String pingCmd(int count, int size, int ttl, String ip){
        LineNumberReader br = null;
        InputStreamReader isr = null;
        Process process = null;
        List<String> cmds = new ArrayList();
        if(ip.contains(":")){
            cmds.add("ping6");
        }else{
            cmds.add("ping");
        }

        cmds.add("-c");
        cmds.add(String.valueOf(count));
        cmds.add("-s");
        cmds.add(String.valueOf(size));
        cmds.add("-i");
        cmds.add("0.2");
        cmds.add("-w");
        cmds.add("1");
        cmds.add("-t");
        cmds.add(String.valueOf(ttl));
        cmds.add(ip);

        String[] pingCommand = cmds.toArray(new String[0]);

        String line;
        StringBuilder sb = new StringBuilder();
        try {
            process = Runtime.getRuntime().exec(pingCommand);
            // Error output is read to its end before standard output, so the returned text holds
            // them in that order.
            isr = new InputStreamReader(process.getErrorStream());
            br = new LineNumberReader(isr);
            while((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }

            isr = new InputStreamReader(process.getInputStream());
            br = new LineNumberReader(isr);
            while((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            isr.close();
            // The same cleanup repeats in finally so it also happens when an exception skips these
            // lines.
            if (process != null) {
                process.destroy();
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }
                if (process != null) {
                    process.destroy();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    @Override
    public boolean checkParamValid() {
        // Returns false without a "type" key or a non-empty host. Otherwise each numeric setting
        // outside its range or not an integer is replaced by a default, written back into data and
        // noted in fixedParam.
        if(this.data == null) {
            return false;
        } else if(this.data.containsKey("type")) {
            if(this.data.containsKey("host")&&this.data.get("host") != null&&this.data.get("host").length() >= 1){
                hostParam = this.data.get("host");
            }else {
                return false;
            }

            // Corrections are concatenated without separators, e.g. bad maxHops and count give
            // "maxHops:30count:3"; an empty string means nothing was changed.
            StringBuilder fixedParamStringBuilder = new StringBuilder();

            try{
                // A missing key reaches parseInt as null and throws, so it takes the default too.
                // "abc" or "40" becomes 30, while "32" is kept.
                int a = Integer.parseInt(data.get("maxHops"));
                if(a <= 32 && a >= 1){
                    maxHopsParam = a;
                }else{
                    data.put("maxHops",String.valueOf(30));
                    fixedParamStringBuilder.append("maxHops:30");
                    maxHopsParam = 30;
                }
            }catch (Exception e){
                data.put("maxHops",String.valueOf(30));
                fixedParamStringBuilder.append("maxHops:30");
                maxHopsParam = 30;
            }

            try{
                int a = Integer.parseInt(data.get("method"));
                // Range 1-9 is accepted here, but doTraceCmd treats only 1 and 6 specially; every
                // other method behaves as mark-and-continue.
                if(a <= 9 && a >= 1){
                    methodParam = a;
                }else{
                    data.put("method",String.valueOf(1));
                    fixedParamStringBuilder.append("method:1");
                    methodParam = 1;
                }
            }catch (Exception e){
                data.put("method",String.valueOf(1));
                fixedParamStringBuilder.append("method:1");
                methodParam = 1;
            }

            try{
                int a = Integer.parseInt(data.get("count"));
                if(a <= 10 && a >= 1){
                    countParam = a;
                }else{
                    data.put("count",String.valueOf(3));
                    fixedParamStringBuilder.append("count:3");
                    countParam = 3;
                }
            }catch (Exception e){
                data.put("count",String.valueOf(3));
                fixedParamStringBuilder.append("count:3");
                countParam = 3;
            }

            try{
                int a = Integer.parseInt(data.get("size"));
                if(a <= 1500 && a >= 1){
                    sizeParam = a;
                }else{
                    data.put("size",String.valueOf(16));
                    fixedParamStringBuilder.append("size:16");
                    sizeParam = 16;
                }
            }catch (Exception e){
                data.put("size",String.valueOf(16));
                fixedParamStringBuilder.append("size:16");
                sizeParam = 16;
            }

            // An absent or null v4v6 becomes "all"; any other value is kept as given and only
            // interpreted in executeTask.
            if(this.data.containsKey("v4v6")&&this.data.get("v4v6") != null) {
                v4v6Param = this.data.get("v4v6");
            } else {
                this.data.put("v4v6", "all");
                v4v6Param = data.get("v4v6");
            }

            // An absent sensitiveInfo becomes an empty string, which still splits into one empty
            // element in executeTask.
            if(this.data.containsKey("sensitiveInfo")&&this.data.get("sensitiveInfo") != null) {
                sensitiveInfoParam = this.data.get("sensitiveInfo");
            } else {
                this.data.put("sensitiveInfo", "");
                sensitiveInfoParam = data.get("sensitiveInfo");
            }
            result.put("fixedParam",fixedParamStringBuilder.toString());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void executeTask() {
        // Timing starts here, so event_total_time covers DNS resolution and the whole trace.
        long begin = System.currentTimeMillis();
        LogUtil.i(className, String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", this.taskID, this.data.toString(), begin));
        try {
            HashMap<String, String> gdprMap;
            // These come from data after checkParamValid normalized it, so the result echoes the
            // settings actually used, not the raw request.
            result.put("size",data.get("size"));
            result.put("count",data.get("count"));
            result.put("method",data.get("method"));
            result.put("maxHops",data.get("maxHops"));
            result.put("domain",hostParam);
            result.put("network_type",TransceiverManager.getInstance().netaccesstype);
            result.put("client_type",TransceiverManager.getInstance().netprottype);

            // The comma-split list goes to getGdprInfo, and its map is merged over the result,
            // replacing any same-named keys set above.
            gdprMap = SensitiveInfoMaganer.getGdprInfo(sensitiveInfoParam.split(","));
            this.result.putAll(gdprMap);

            // Two gates in order: the task type must be in the released function list, then the
            // host must pass the whitelist check.
            if (TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(this.type)) {
                boolean checkSuccess = TransceiverManager.getInstance().getBaseConfig().checkDetectValidByWhiteList(hostParam);
                if (checkSuccess) {
                    long dnsParseStart = System.currentTimeMillis();
                    ArrayList<String> ipList = NetUtil.getIPByLocalDns(hostParam);
                    // dns_resolve_time is the elapsed milliseconds of this lookup alone.
                    long dnsParseEnd = System.currentTimeMillis() - dnsParseStart;
                    this.result.put("dns_resolve_time", String.valueOf(dnsParseEnd));

                    String tempIpv6 = null;
                    String tempIpv4 = null;
                    // Only the first address of each family, in list order, is kept.
                    for (int i = 0; i < ipList.size(); ++i) {
                        if (InetAddress.getByName((String) ipList.get(i)) instanceof Inet6Address) {
                            if(tempIpv6 == null){
                                tempIpv6 = ipList.get(i);
                            }
                        } else if (InetAddress.getByName((String) ipList.get(i)) instanceof Inet4Address) {
                            if(tempIpv4 == null){
                                tempIpv4 = ipList.get(i);
                            }
                        }
                    }
                    LogUtil.i(className, String.format(Locale.ENGLISH, "TaskId=%d Parse host: ipv4=%s,ipv6=%s,v4v6=%s",
                            TracertTask.this.taskID,
                            tempIpv4,
                            tempIpv6,
                            v4v6Param));
                    String trace = "";
                    // Explicit "v6" or "v4" traces only that family. If the host has no such
                    // address, or v4v6 is any other value, trace stays empty and the task still
                    // ends DONE.
                    if (v4v6Param.compareToIgnoreCase("all") != 0) {
                        if (v4v6Param.compareToIgnoreCase("v6") == 0) {
                            if (tempIpv6 != null) {
                                this.result.put("client_addr", TransceiverManager.getInstance().localIp6);
                                this.result.put("server_addr", tempIpv6);
                                this.result.put("local_dns", TransceiverManager.getInstance().localDns6);
                                this.result.put("client_iptype", "6");
                                trace = doTraceCmd(tempIpv6,countParam,sizeParam,methodParam,maxHopsParam);
                            }
                        } else if (v4v6Param.compareToIgnoreCase("v4") == 0) {
                            if (tempIpv4 != null) {
                                this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
                                this.result.put("server_addr", tempIpv4);
                                this.result.put("local_dns", TransceiverManager.getInstance().localDns4);
                                this.result.put("client_iptype", "4");
                                trace = doTraceCmd(tempIpv4,countParam,sizeParam,methodParam,maxHopsParam);
                            }
                        }
                    } else {
                        //所有的e2e结果，都以ipv4 为准
                        if (tempIpv4 != null) {
                            this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
                            this.result.put("server_addr", tempIpv4);
                            this.result.put("local_dns", TransceiverManager.getInstance().localDns4);
                            this.result.put("client_iptype", "4");
                            trace = doTraceCmd(tempIpv4,countParam,sizeParam,methodParam,maxHopsParam);
                        }

                        // With both families, this task reports IPv4 and queues a copy with v4v6
                        // "v6" under the same task ID. The copy carries the already-normalized
                        // data, so its own run takes the v6 branch and never splits again.
                        if (tempIpv6 != null) {
                            //有v6 ip
                            if(hasDevided){
                                //已经拆分过纯v6的任务
                            }else{
                                // An IPv6-only host is traced here, since no IPv4 result exists.
                                if(tempIpv4 == null){
                                    //没有v4 ip
                                    this.result.put("client_addr", TransceiverManager.getInstance().localIp6);
                                    this.result.put("server_addr", tempIpv6);
                                    this.result.put("local_dns", TransceiverManager.getInstance().localDns6);
                                    this.result.put("client_iptype", "6");
                                    trace = doTraceCmd(tempIpv6,countParam,sizeParam,methodParam,maxHopsParam);
                                } else{
                                    //有v4 ip，那么自动添加一个纯v6的任务
                                    HashMap<String, String> newData = new HashMap(this.data);
                                    newData.put("v4v6","v6");
                                    TransceiverManager.getInstance().addTaskList(-1, new TracertTask(this.name, this.taskID, "tracert",newData,TracertTask.this.taskScene));
                                    hasDevided = true;
                                    LogUtil.i(className, String.format(Locale.ENGLISH, "Taskid=%d Host %s has v6 ip,so auto add a new task:ipv4=%s,ipv6=%s,v4v6=%s",
                                            TracertTask.this.taskID,
                                            hostParam,
                                            tempIpv4,
                                            tempIpv6,
                                            v4v6Param));
                                }
                            }
                        }
                    }
                    // DONE is set even when trace is empty because no suitable address was found.
                    this.result.put("trace_info", trace);
                    this.status = TaskStatus.DONE.getKey();
                } else {
                    LogUtil.e(className, String.format("Taskid=%d Failed: checkDetectValidByWhiteList false", this.taskID));
                    this.status = TaskStatus.FAILED.getKey();
                    this.errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
                }
            } else {
                // A disabled function sets only the error code; status is left as it was.
                LogUtil.e(className, String.format("forbidden task type %s", this.name));
                this.errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
            }
        } catch (Exception e) {
            // Any exception, including a DNS or address-parsing failure, marks the task FAILED
            // with the unknown-failure code.
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(className, String.format(Locale.ENGLISH, "Taskid=%d Fail:%s", this.taskID, e.toString()));
        } finally {
            LogUtil.i(className, String.format(Locale.ENGLISH, "Taskid=%d End! ", this.taskID));
            // Runs on every path, so event_code always holds the errorCode left by the branch
            // taken, and event_total_time is always filled.
            this.result.put("event_code", String.valueOf(this.errorCode));
            long end = System.currentTimeMillis();
            this.result.put("event_total_time", String.valueOf(end - begin));
        }

    }
}
