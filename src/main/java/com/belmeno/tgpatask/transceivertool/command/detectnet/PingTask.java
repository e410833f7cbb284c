/*
 * Runs one ping probe against a configured host and records the outcome as string fields in the
 * inherited result map. checkParamValid must come first: it clamps count, duration and size, fills
 * defaults for v4v6, sensitiveInfo and method, and copies them into the fields that executeTask
 * reads. executeTask checks the task type against the released function list and the host against
 * the whitelist, resolves the host, keeps the first IPv4 and first IPv6 address, and calls
 * doPingCmd for the family chosen by v4v6. doPingCmd either reads per-packet rtts from
 * NativeManager or runs the system ping binary and parses its text. When v4v6 is "all" and both
 * families resolve, the IPv6 probe is handed to a new queued PingTask.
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
import java.util.Locale;

/*
"type":"ping",
"host":"",
"count":3,
"duration":20,
"size":16,
"method":"system",
"v4v6":"all"

v4v6："all"\"v6"\"v4"
*/
public class PingTask extends TNetCommandTask {
    // 是否已分裂成4和6两个任务
    private boolean hasDevided = false;
    // 参数
    private  String hostParam = "";
    /**
     * These parameter fields start empty and are set only by checkParamValid; executeTask reads
     * them, so with v4v6Param still "" none of its ping branches match and no probe runs.
     */
    private String v4v6Param = "";
    private String sensitiveInfoParam = "";
    private String methodParam = "";
    private int countParam = 0;
    private int durationParam = 0;
    private int sizeParam = 0;


    /**
     * Copies the incoming data into a new map, so the defaults that checkParamValid writes back
     * never reach the caller's map. Every reported key is pre-filled with "" so a task that
     * returns early still reports the full key set. executeTask also uses this constructor to
     * build the IPv6 copy with the same name, id and scene.
     */
    public PingTask(String name, long taskId, String type, HashMap<String, String> data, String taskScene)
    {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskId;
        this.type = type;
        this.data = new HashMap<>();
        this.data.putAll(data);
        this.result = new HashMap<>();
        this.result.put("taskScene", taskScene);
        this.result.put("taskid", String.valueOf(taskId));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", name);
        this.result.put("client_type", "");
        this.result.put("client_iptype", "");
        this.result.put("client_addr", "");
        this.result.put("server_addr", "");
        this.result.put("local_dns", "");
        this.result.put("domain", "");
        this.result.put("network_type", "");

        // 检测结果
        this.result.put("ttl", "");
        this.result.put("send_pkg", "");
        this.result.put("rece_pkg", "");
        this.result.put("min_rtt", "");
        this.result.put("max_rtt", "");
        this.result.put("avg_rtt", "");
        this.result.put("pkg_loss_rate", "");

        // 业务数据
        this.result.put("dns_resolve_time", "");

        // event_code and event_total_time are overwritten by the finally block of executeTask on
        // every run, early returns included.
        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    /**
     * Writes its figures into result and returns only an error code. Any method other than
     * "native", compared case-insensitively, uses the system ping binary. A read that completes
     * yields SUCCESS even when every packet is lost; loss shows only in the result fields.
     */
    private int doPingCmd(String host,int duration,int count,int size,String method)
    {
        int errorCode = ErrorCode.SUCCESS.getKey();
        if (0 == method.compareToIgnoreCase("native") )
        {
            // 原生ping返回以";"分隔的每包rtt，"-1.000"表示未收到回包
            try
            {
                // Min and max start at 0, so with no replies both are reported as "0.0", while
                // avg_rtt keeps the constructor's "".
                float maxVal = 0;
                float minVal = 0;
                float sumVal = 0;
                int sendPkg = 0;
                int recePkg = 0;
                // Each element of the ";"-split reply counts as one sent packet, an empty element
                // included, and only values other than "-1.000" count as received. For
                // "1.5;-1.000;2.5" this gives send 3, receive 2, min 1.5, max 2.5, avg 2.0 and a
                // loss of about 33.33.
                String tempRet = NativeManager.getInstance().ping(host, new byte[size], count, 10, 200);
                String[]vlist = tempRet.split(";");
                for(String val:vlist)
                {
                    sendPkg++;
                    if (null != val && val.length()>=1)
                    {
                        if (0 != val.compareToIgnoreCase("-1.000"))
                        {
                            // A value that is not a number throws here; the catch below then sets
                            // ERROR_PROCESS_EXECUTE_READ, and none of the result fields are
                            // written, since they are set only after the loop.
                            float fval = Float.parseFloat(val);
                            if(fval>maxVal)
                            {
                                maxVal = fval;
                            }
                            // The first received rtt always becomes the minimum, even at 0 ms.
                            if (0 == recePkg ||fval < minVal)
                            {
                                minVal = fval;
                            }
                            sumVal += fval;
                            recePkg++;
                        }
                    }
                }

                // raw_info keeps the native values as returned, such as "[1.5,-1.000,2.5]", joined
                // by "," with no space, while the system branch uses the list format "[1.11,
                // 1.10]".
                this.result.put("raw_info",String.format("[%s]",tempRet.replaceAll(";",",")));
                this.result.put("ttl","na");
                this.result.put("send_pkg",String.valueOf(sendPkg));
                this.result.put("rece_pkg",String.valueOf(recePkg));
                this.result.put("min_rtt", String.valueOf(minVal));
                this.result.put("max_rtt", String.valueOf(maxVal));
                if (0 != recePkg)
                {
                    this.result.put("avg_rtt", String.valueOf(sumVal / recePkg));
                }
                // Guards the case where split yields no elements, such as a reply of just ";",
                // which would otherwise divide by zero; an empty reply "" still gives one element
                // and a loss of 100.0.
                if (0 != sendPkg)
                {
                    this.result.put("pkg_loss_rate", String.valueOf((float)(sendPkg-recePkg)/(float)sendPkg*100));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                errorCode = ErrorCode.ERROR_PROCESS_EXECUTE_READ.getKey();
            }
        }
        else
        {
            /*
                ping -c <count> -s <size> -i 0.2 -w <duration> <host>
                IPv6地址使用ping6
            */

            StringBuilder sb = new StringBuilder();
            ArrayList<String> command  =  new ArrayList<>();
            // A colon marks an IPv6 literal, so ping6 is used for it. The flags are the Linux ping
            // ones: -c packet count, -s payload size, -i interval in seconds and -w an overall
            // deadline of duration seconds.
            command.add( host.contains(":") ? "ping6" : "ping" );
            command.add( "-c" );
            command.add( String.valueOf(count) );
            command.add( "-s" );
            command.add( String.valueOf(size) );
            command.add( "-i" );
            command.add( "0.2" );
            command.add( "-w" );
            command.add( String.valueOf(duration) );
            command.add( host );

            Process mProcess = null;
            InputStreamReader inputReader = null;
            InputStreamReader errInputReader = null;
            LineNumberReader mLineNumberReader = null;
            LineNumberReader errLineNumberReader = null;
            try
            {
                // Stderr is drained to its end before stdout is read, so any error text sits ahead
                // of the normal output in sb, and both go to the same parsers.
                mProcess = Runtime.getRuntime().exec(command.toArray(new String[0]));
                errInputReader = new InputStreamReader(mProcess.getErrorStream());
                errLineNumberReader = new LineNumberReader( errInputReader );
                String line = "";
                while ((line = errLineNumberReader.readLine()) != null)
                {
                    sb.append(line);
                    sb.append("\n");
                }

                inputReader = new InputStreamReader(mProcess.getInputStream());
                mLineNumberReader = new LineNumberReader(inputReader);
                line = "";
                while ((line = mLineNumberReader.readLine()) != null)
                {
                    sb.append(line);
                    sb.append("\n");
                }
                // The exit status of ping is not examined; success here means only that the output
                // was read without an exception.
                errorCode = ErrorCode.SUCCESS.getKey();
            }
            catch (Exception ex)
            {
                errorCode = ErrorCode.ERROR_PROCESS_EXECUTE_READ.getKey();
                ex.printStackTrace();
                LogUtil.e("TGPATask_Task",ex.toString());
            }
            finally
            {
                // Cleanup closes the stdout reader and destroys the process; the stderr reader is
                // closed only when the stdout reader was never created.
                try
                {
                    if (inputReader != null)
                        inputReader.close();
                    if (mProcess != null)
                        mProcess.destroy();
                    if (mLineNumberReader != null)
                        mLineNumberReader.close();
                    else if (errLineNumberReader != null)
                        errLineNumberReader.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Parsing runs even after a failed read; an empty or partial sb leaves the detail
            // fields "" and raw_info "[]".
            LogUtil.v("TGPATask_Task",String.format("ping result:%s ",sb.toString()));
            HashMap<String,String> detailData = parseDetailFromPing(sb.toString());
            ArrayList<String> stepInfo = parseStepInfoFromPing(sb.toString());
            this.result.put("raw_info",stepInfo.toString());
            // Values come straight from the parser: ttl as an integer string such as "58", counts
            // and rates as floats such as "3.0" and "0.0".
            this.result.put("ttl",detailData.get("ttl"));
            this.result.put("send_pkg",detailData.get("send_pkg"));
            this.result.put("rece_pkg",detailData.get("rece_pkg"));
            this.result.put("min_rtt",detailData.get("min_rtt"));
            this.result.put("max_rtt",detailData.get("max_rtt"));
            this.result.put("avg_rtt",detailData.get("avg_rtt"));
            this.result.put("pkg_loss_rate",detailData.get("pkg_loss_rate"));
        }
        return errorCode;
    }

    /**
     * Returns all seven keys, "" where nothing could be read. Steps run in the order ttl, rtt,
     * statistics, and an exception in any one lands in the single catch, so later fields stay ""
     * while earlier ones keep what was parsed.
     */
    private HashMap<String,String> parseDetailFromPing(String in)
    {
        HashMap<String,String> ret = new HashMap<>();
        ret.put("pkg_loss_rate","");
        ret.put("min_rtt","");
        ret.put("avg_rtt","");
        ret.put("max_rtt","");
        ret.put("send_pkg","");
        ret.put("rece_pkg","");
        ret.put("ttl","");
        if ( null == in || in.length()<=0)
        {
            return ret;
        }
        in = in.toLowerCase();
        try
        {
            /**
             * 结果解析
             Linux 版本的 ping 命令输出,这里只取输出结果中的必要部分:
             --- <ip> ping statistics ---
             3 packets transmitted, 3 received, 0% packet loss, time 2003ms
             rtt min/avg/max/mdev = 1.110/1.298/1.468/0.148 ms

             结果显示 3 packets transmitted,3 received,表示3次ping并收到回复, packet loss 0%,表示没有丢包,最小rtt为 1.110毫秒,平均 1.298毫秒,最大 1.468毫秒
             mdev:平均偏差(mean diviation) rtt的

             非正常情况,假设 ping 地址无法通,命令执行后返回的内容为:
             PING <ip> (<ip>) 56(84) bytes of data.
             --- <ip> ping statistics ---
             3 packets transmitted, 0 received, 100% packet loss, time 4028ms
             这种情况需要特殊需要解析
             */
            // 截取TTL
            if (in.contains("ttl"))
            {
                // Takes the first "ttl" in the lowercased text, skips to the next "=" and reads up
                // to the following space: "icmp_seq=1 ttl=58 time=1.11 ms" gives 58. A lowercase
                // "ttl" appearing earlier, such as in stderr text, would be read instead of the
                // first reply line.
                int begin = in.indexOf("ttl");
                String part = in.substring(begin);
                int begin2 = part.indexOf("=");
                part = part.substring(begin2+1);
                String[]vals = part.split(" ");
                int ttl = Integer.parseInt(vals[0]);
                ret.put("ttl",String.valueOf(ttl));
            }
            // 截取3次rtt
            if (in.contains("rtt"))
            {
                int begin = in.indexOf("rtt");
                String part = in.substring(begin);
                int begin2 = part.indexOf("=");
                // The +2 skips "= ". From "rtt min/avg/max/mdev = 1.110/1.298/1.468/0.148 ms" the
                // first three pieces give min 1.110, avg 1.298 and max 1.468; the fourth piece,
                // holding mdev and " ms", is not read.
                part = part.substring(begin2 + 2);
                String[]vals = part.split("/");
                float min = Float.parseFloat(vals[0]);
                float avg = Float.parseFloat(vals[1]);
                float max = Float.parseFloat(vals[2]);
                ret.put("min_rtt",String.valueOf(min));
                ret.put("avg_rtt",String.valueOf(avg));
                ret.put("max_rtt",String.valueOf(max));
            }
            // ping 统计信息截取
            // 300 packets transmitted, 16 received, 94% packet loss, time 59704ms ---\n
            float send = 0;
            float lost = 0;
            float rece = 0;
            float rate = 0;
            if (in.contains("statistics"))
            {
                int begin = in.indexOf("statistics");
                // The wanted line is the one after the statistics header; every line was appended
                // with "\n", so that line is terminated and end is found.
                begin = in.indexOf("\n", begin);
                String part = in.substring(begin + 1);
                int end = part.indexOf("\n");
                part = part.substring(0, end);
                // Each comma piece is tested in this order, so "packets transmitted" wins before
                // "received". A piece like " +2 errors" parses as 2, since Float.parseFloat trims
                // spaces and accepts a leading "+"; the " time 2003ms" piece matches nothing.
                String data[] = part.split(",");
                for (String temp : data)
                {
                    if (temp.contains("packets transmitted"))
                    {
                        int packetend = temp.indexOf("packets transmitted");
                        send = Float.parseFloat(temp.substring(0, packetend));
                    } else if (temp.contains("received"))
                    {
                        int packetend = temp.indexOf("received");
                        rece = Float.parseFloat(temp.substring(0, packetend));
                    } else if (temp.contains("errors"))
                    {
                        int packetend = temp.indexOf("errors");
                        lost = Float.parseFloat(temp.substring(0, packetend));
                    } else if (temp.contains("packet loss"))
                    {
                        int packetend = temp.indexOf("%");
                        rate = Float.parseFloat(temp.substring(0, packetend));
                    }
                }
            }
            // A "100%" anywhere without "exceed" reports rate, send and rece as read: "3 packets
            // transmitted, 0 received, 100% packet loss" gives "100.0", "3.0" and "0.0". With
            // "exceed" present the counts go through the last branch instead.
            if (in.contains("100%") && !in.contains("exceed"))
            {
                ret.put("pkg_loss_rate",String.valueOf(rate));
                ret.put("send_pkg",String.valueOf(send));
                ret.put("rece_pkg",String.valueOf(rece));
            }
            else if (0 == send)
            {
                // With no transmitted count read, a nonzero rate is used alone; otherwise received
                // plus errors stands in for the sent total, so 3 received and 1 error give a loss
                // of 25.0 and send 4.0. With both zero the loss is "0.0" and the counts stay "".
                if (rate != 0)
                    ret.put("pkg_loss_rate",String.valueOf(rate));
                else
                {
                    float totalPkg = rece + lost;
                    if (0 == totalPkg)
                    {
                        ret.put("pkg_loss_rate",String.valueOf(rate));
                    }
                    else {
                        ret.put("pkg_loss_rate",String.valueOf(100.0f * lost /totalPkg));
                        ret.put("send_pkg",String.valueOf(totalPkg));
                        ret.put("rece_pkg",String.valueOf(rece));
                    }
                }
            }
            else
            {
                // Loss here comes from the transmitted and received counts, and rece_pkg is the
                // received count. For example "5 packets transmitted, 3 received, +2 errors" gives
                // 40.0 and rece 3.0. All counts are written as float strings like "5.0".
                ret.put("pkg_loss_rate",String.valueOf(100.0f * (send-rece) /send));
                ret.put("send_pkg",String.valueOf(send));
                ret.put("rece_pkg",String.valueOf(rece));
            }
        }
        catch ( Exception e )
        {
            LogUtil.e("TGPATask_Task", e.toString());
        }
        return ret;
    }

    /**
     * Lists one entry per ICMP line in output order: the reply time as printed, "-1" for an
     * exceeded line and "-2" for a timeout line, skipping all other lines. An exception stops the
     * scan and returns the entries gathered so far.
     */
    private ArrayList<String> parseStepInfoFromPing(String in)
    {
        ArrayList<String> ret = new ArrayList<>();
        if ( null == in || in.length()<=0)
        {
            return ret;
        }
        in = in.toLowerCase();
        try
        {
           /*
            PING <ip> (<ip>) 56(84) bytes of data.
            64 bytes from <ip>: icmp_seq=1 ttl=58 time=1.11 ms
            64 bytes from <ip>: icmp_seq=15 ttl=58 time=1.10 ms
            64 bytes from <ip>: icmp_seq=16 ttl=58 time=1.08 ms
           */

           String []lines = in.split("\n");
           for ( String line : lines)
           {
                if (line.contains("ttl") && line.contains("icmp_seq") && line.contains("time=") && line.contains(" "))
                {
                    // "64 bytes from x: icmp_seq=1 ttl=58 time=1.11 ms" yields "1.11", kept as a
                    // string without the unit.
                    String TimeStr = line.split("time=")[1].split(" ")[0];
                    ret.add(TimeStr);
                }
                else if (line.contains("icmp_seq") && line.contains("exceed"))
                {
                    ret.add("-1");   // exceed上报-1
                }
                else if (line.contains("icmp_seq") && line.contains("timeout"))
                {
                    ret.add("-2");   // timeout上报-2
                }

            }
        }
        catch ( Exception e )
        {
            LogUtil.e("TGPATask_Task", e.toString());
        }
        return ret;
    }

    /**
     * Returns false only when data is null, "type" is missing, or host is missing or empty; every
     * other problem is repaired with a default. The do-while(false) lets each break jump to the
     * return with ret still false.
     */
    @Override
    public boolean checkParamValid()
    {
        boolean ret = false;
        do
        {
            if (null == this.data)
                break;
            if (false == this.data.containsKey("type"))
                break;
            if (   false == this.data.containsKey("host")
                    || null == this.data.get("host")
                    || this.data.get("host").length() < 1
                    )
                break;
            else
            {
                // The host is kept as given; executeTask uses it for the whitelist check, the
                // domain field and the DNS lookup.
                hostParam = this.data.get("host");
            }

            StringBuilder errMsg = new StringBuilder();
            try
            {
                // A missing or non-numeric value throws from Integer.parseInt and takes the catch
                // path; an out-of-range one is replaced in place. Either way the default is
                // written back to data and noted in errMsg, so count "500" gives countParam 3 and
                // "count:3".
                int value = Integer.parseInt(this.data.get("count"));
                if ( value > 200 || value< 1)
                {
                    this.data.put("count",String.valueOf(3));
                    errMsg.append("count:3");
                }
                countParam = Integer.parseInt(this.data.get("count"));
            }
            catch (Exception e)
            {
                this.data.put("count",String.valueOf(3));
                countParam = 3;
                errMsg.append("count:3");
            }

            try
            {
                // Same pattern: duration must be 1 to 40 seconds, falling back to 20.
                int value = Integer.parseInt(this.data.get("duration"));
                if ( value > 40 || value< 1)
                {
                    this.data.put("duration",String.valueOf(20));
                    errMsg.append("duration:20");
                }
                durationParam = Integer.parseInt(this.data.get("duration"));
            }
            catch (Exception e)
            {
                this.data.put("duration",String.valueOf(20));
                durationParam = 20;
                errMsg.append("duration:20");
            }

            try
            {
                // size must be 16 to 1500, falling back to 16; it is the byte array length in
                // native mode and the -s value in system mode.
                int value = Integer.parseInt(this.data.get("size"));
                if ( value > 1500 || value< 16)
                {
                    this.data.put("size",String.valueOf(16));
                    errMsg.append("size:16");
                }
                sizeParam = Integer.parseInt(this.data.get("size"));
            }
            catch (Exception e)
            {
                this.data.put("size",String.valueOf(16));
                sizeParam = 16;
                errMsg.append("size:16");
            }

            // v4v6 is not checked against "all", "v4" or "v6" here; any other value passes and
            // then matches no branch in executeTask, so no ping runs.
            if (    !this.data.containsKey("v4v6")
                    || this.data.get("v4v6") == null
                    )
                this.data.put("v4v6","all");
            v4v6Param = this.data.get("v4v6");

            if (    !this.data.containsKey("sensitiveInfo")
                    || this.data.get("sensitiveInfo") == null
                    )
                this.data.put("sensitiveInfo","");
            sensitiveInfoParam = this.data.get("sensitiveInfo");

            if (    !this.data.containsKey("method")
                    || this.data.get("method") == null
                    )
                this.data.put("method","system");
            methodParam =  this.data.get("method");

            // fixedParam joins the notes with no separator, such as "count:3size:16", and is ""
            // when nothing was changed.
            result.put("fixedParam",errMsg.toString());
            ret = true;
        }
        while (false);
        return ret;
    }

    /**
     * Records configuration fields first, then stops early if the task type is not in the released
     * function list or the host fails the whitelist; those returns still pass through finally,
     * which writes event_code and event_total_time. Any exception, including a failed address
     * parse, sets FAILED with ERROR_TASK_FAIL_UNKNOWN.
     */
    @Override
    public void executeTask()
    {
        long beginTime = System.currentTimeMillis();
        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH,"TaskId=%d Begin: msg=%s,startTimeStamp=%d",
                this.taskID,this.data.toString(),beginTime));
        try
        {
            result.put("domain",hostParam);
            result.put("send_size", String.valueOf(sizeParam));
            result.put("network_type",TransceiverManager.getInstance().netaccesstype);
            result.put("client_type",TransceiverManager.getInstance().netprottype);

            // sensitiveInfo is split on commas; with the default "" this passes a single empty
            // element.
            HashMap<String,String> gdprInfo = SensitiveInfoMaganer.getGdprInfo(sensitiveInfoParam.split(","));
            result.putAll(gdprInfo);

            if (false == TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(this.type))
            {
                LogUtil.e("TGPATask_Task", String.format("forbidden task type %s",name));
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }
            /// 校验白名单
            if (false == TransceiverManager.getInstance().getBaseConfig().checkDetectValidByWhiteList(hostParam))
            {
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
                LogUtil.e("TGPATask_Task",String.format("Taskid=%d Failed: checkDetectValidByWhiteList false",this.taskID));
                return;
            }
            ///////// DNS解析 ////////////////

            long ms = System.currentTimeMillis();
            // dns_resolve_time is the wall-clock milliseconds spent in this lookup alone.
            ArrayList<String> dnsinfo = NetUtil.getIPByLocalDns(hostParam);
            result.put("dns_resolve_time",String.valueOf(System.currentTimeMillis()-ms));

            String ipv4ip = null;
            String ipv6ip = null;
            // Only the first address of each family, in the order the lookup returned them, is
            // kept; later ones are ignored.
            for (int i =0;i< dnsinfo.size();++i)
            {
                if (InetAddress.getByName(dnsinfo.get(i)) instanceof Inet6Address)
                {
                    if (null == ipv6ip)
                        ipv6ip = dnsinfo.get(i);
                }
                else if (InetAddress.getByName(dnsinfo.get(i)) instanceof Inet4Address)
                {
                    if (null == ipv4ip)
                        ipv4ip = dnsinfo.get(i);
                }
            }
            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH,"TaskId=%d Parse host: ipv4=%s,ipv6=%s,v4v6=%s",
                    this.taskID, ipv4ip, ipv6ip, v4v6Param));
            /////////////// 检测 ////////////////
            if (0 == v4v6Param.compareToIgnoreCase("all"))
            {
                // In "all" mode IPv4 is probed first; when both families resolve, this task
                // reports only IPv4 and the IPv6 probe moves to a separate task.
                if ( null != ipv4ip )
                {
                    result.put("client_addr",TransceiverManager.getInstance().localIp4);
                    result.put("server_addr",ipv4ip);
                    result.put("local_dns",TransceiverManager.getInstance().localDns4);
                    result.put("client_iptype","4");
                    errorCode = doPingCmd(ipv4ip,durationParam,countParam,sizeParam,methodParam);
                }
                if (null != ipv6ip)
                {
                    // hasDevided stops this instance from queuing a second copy if executeTask
                    // runs again; the copy itself carries v4v6 "v6", so it never reaches this
                    // branch and cannot split further.
                    if (false == hasDevided)
                    {
                        if ( null == ipv4ip)
                        {
                            result.put("client_addr",TransceiverManager.getInstance().localIp6);
                            result.put("server_addr",ipv6ip);
                            result.put("local_dns",TransceiverManager.getInstance().localDns6);
                            result.put("client_iptype","6");
                            // IPv6 is probed only when netprottype contains "6"; otherwise
                            // ERROR_NETSTACK_UNSUPPORT is reported without pinging.
                            errorCode = (TransceiverManager.getInstance().netprottype.contains("6"))
                                    ?(doPingCmd(ipv6ip,durationParam,countParam,sizeParam,methodParam))
                                    :(ErrorCode.ERROR_NETSTACK_UNSUPPORT.getKey());
                        }
                        else
                        {
                            // 有4、6的话分割成两条任务，分开独立设置result
                            HashMap<String,String> data = new HashMap<>(this.data);
                            // The copy carries the values already clamped and written back by
                            // checkParamValid, with only v4v6 changed, so this task's own data
                            // still says "all", as the log below shows.
                            data.put("v4v6","v6");
                            // The queued task shares this task's name, id and scene, so both
                            // results carry the same taskid and differ in client_iptype and
                            // addresses.
                            TransceiverManager.getInstance().addTaskList(-1,
                                    new PingTask(this.name,this.taskID,"ping",data,this.taskScene));
                            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH,
                                    "TaskId=%d Host %s has v6 ip,so auto add a new task:ipv4=%s,ipv6=%s,v4v6=%s",
                                    this.taskID, hostParam, ipv4ip, ipv6ip, this.data.get("v4v6")));
                            hasDevided = true;
                        }
                    }
                }
            }
            else if (0 == v4v6Param.compareToIgnoreCase("v6"))
            {
                // In "v6" and "v4" modes a host with no address of that family is not probed;
                // result keeps its "" address fields and errorCode keeps its earlier value.
                if (null != ipv6ip)
                {
                    result.put("client_addr",TransceiverManager.getInstance().localIp6);
                    result.put("server_addr",ipv6ip);
                    result.put("local_dns",TransceiverManager.getInstance().localDns6);
                    result.put("client_iptype","6");
                    errorCode = (TransceiverManager.getInstance().netprottype.contains("6"))
                            ?(doPingCmd(ipv6ip,durationParam,countParam,sizeParam,methodParam))
                            :(ErrorCode.ERROR_NETSTACK_UNSUPPORT.getKey());
                }
            }
            else if (0 == v4v6Param.compareToIgnoreCase("v4"))
            {
                if (null != ipv4ip)
                {
                    result.put("client_addr",TransceiverManager.getInstance().localIp4);
                    result.put("server_addr",ipv4ip);
                    result.put("local_dns",TransceiverManager.getInstance().localDns4);
                    result.put("client_iptype","4");
                    errorCode = doPingCmd(ipv4ip,durationParam,countParam,sizeParam,methodParam);
                }
            }
            // DONE is set whenever the flow reaches here, even when no address matched and no ping
            // ran.
            status = TaskStatus.DONE.getKey();
        } catch (Exception e)
        {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH,"TaskId=%d Fail:%s",this.taskID,e.toString()));
        }
        finally
        {
            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH,"TaskId=%d End! ", this.taskID));
            this.result.put("event_code",String.valueOf(errorCode));
            long endTime = System.currentTimeMillis();
            // The total spans from entry to this point, so it includes the DNS lookup and the
            // whole ping run.
            this.result.put("event_total_time",String.valueOf(endTime - beginTime));
        }
    }
}
