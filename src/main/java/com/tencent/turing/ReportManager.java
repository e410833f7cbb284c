/*
 * Builds upload payloads from stored report packets, and records crash reports. buildBatches loads
 * the keys for a module through the environment's loader, decodes each key's bytes into a
 * ReportPacket and groups the packets five at a time. flushBatch turns each group into bytes via
 * buildPacket, which serializes and wraps them with a header through the shared ReportCollector,
 * then empties the working lists for reuse. reportCrash goes the other way, turning a throwable
 * into a packet and saving it through the loader under a signature of its stack trace. A single
 * instance is created lazily and shared.
 */
package com.tencent.turing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责上报数据包的构建，包括序列化后的数据
 */
public class ReportManager {
    private ReportCollector collector;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ReportManager mInstance;

    private ReportManager(){
        collector = new ReportCollector();
    }

    private ReportCollector getCollector() {
        return collector;
    }

    public static ReportManager getInstance() {
        if (null == mInstance) {
            synchronized (ReportManager.class) {
                if (null == mInstance) {
                    mInstance = new ReportManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 包装待上报的数据，由上层调用发出去
     * @param ctx 上下文
     * @param moduleId 读取的数据条数
     * @param token 标识
     * @return List<ReportBatch>
     */
    public List<ReportBatch> buildBatches(TuringEnvironment ctx, int moduleId, String token)
    {
        if(ctx == null) {
            return  null;
        }
        // A null ctx or an empty key list returns null, while keys that all decode to empty
        // content return an empty list, so callers see both outcomes.
        List<String> packetKeys = ctx.getLoader().loadKeys(moduleId);
        if(null == packetKeys || packetKeys.isEmpty())  {
            return null;
        }

        ArrayList<ReportBatch> result = new ArrayList<>();

        // ReportBatch是用来发包的类，其中data为数据，keys为对应的key集合
        ArrayList<String> requestKeys = new ArrayList<>();
        ArrayList<ReportPacket> packets = new ArrayList<>();

        for (String key : packetKeys)
        {
            final byte[] content = ctx.getLoader().decode(key);

            // Keys whose content is null or empty are skipped and also never appear in any batch's
            // key list.
            if(null != content && content.length > 0)
            {
                ReportPacket packet = new ReportPacket();
                //内容不为空，将对应的报文收集
                packet.readFrom(new ProtoInputStream(content));
                requestKeys.add(key);
                packets.add(packet);

                //每满5条便将以上包装好的打成一包
                if(packets.size() >= 5)
                {
                    // flushBatch clears both lists, so the size check restarts from zero; with 12
                    // non-empty keys this gives batches of 5 and 5 here, then 2 from the final
                    // flush.
                    ReportBatch batch = this.flushBatch(ctx, token, packets, requestKeys);
                    if(null != batch) {
                        result.add(batch);
                    }
                }
            }
        }

        //剩余不足5条的数据也要打包（总量小于阈值）
        ReportBatch batch = this.flushBatch(ctx, token, packets, requestKeys);
        if(null != batch) {
            result.add(batch);
        }
        return result;
    }

    /**
     * 对收集到的报文进行封装，并清空传入的集合
     * @param ctx 上下文对象
     * @param token 标识
     * @param packets 业务数据
     * @param requestKeys 上报队列的发包key信息
     */
    private ReportBatch flushBatch(TuringEnvironment ctx, String token, ArrayList<ReportPacket> packets, ArrayList<String> requestKeys)
    {
        if(null == packets || packets.isEmpty()) {
            return null;
        }

        // 调用buildPacket最终将请求的数据组装
        final byte[] dataBytes = this.buildPacket(ctx.getAppContext(), packets, token);
        ReportBatch ret = null;

        if (null != dataBytes) {
            ret = new ReportBatch();
            ret.data = dataBytes;
            // The keys are copied because the caller's list is cleared just below.
            ret.keys = new ArrayList<String>(requestKeys);
        }

        // Both lists are cleared even when dataBytes is null, so a group that failed to pack is
        // dropped instead of being merged into the next batch.
        requestKeys.clear();
        packets.clear();

        return ret;
    }

    /**
     * 真正构建包的方法
     * @return 返回数据包
     */
    private byte[] buildPacket(Context ctx, ArrayList<ReportPacket> packets, String token)
    {
        if(ctx != null && packets != null && !packets.isEmpty())
        {
            byte[] data = this.getCollector().serialize(packets);
            // The tag joins a fixed prefix with two values read from AppEnv for this Context,
            // separated by underscores.
            String buildTag = "V_301076_10_C_" + AppEnv.getTagPrefix(ctx) + "_" + AppEnv.getTagSuffix(ctx);
            ReportCollector.Header header = ReportCollector.Header.build().setPackageName("com.tencent.turingsmi").setBuildTag(buildTag).setSdkVersion("1.0.8").setProtocolVersion(String.valueOf(10));
            return this.getCollector().pack(header, data);
        }
        else
        {
            return null;
        }
    }

    /**
     * 打包数量=5*moduleID
     */
    public int getBatchLimit(int moduleID){
        // For example, 3 gives 15; zero or a negative id gives 0.
        return moduleID <= 0 ? 0 : moduleID * 5;
    }

    /**
     * 收集报告异常
     * @return true-收集成功 false-收集失败
     */
    public boolean reportCrash(TuringEnvironment ctx, Throwable cause, String token)
    {
        if(ctx == null) {
            return false;
        }
        String stackTrace = this.getCollector().getStackTrace(cause, "com.tencent");
        ReportCollector.CrashInfo appInfo = ReportCollector.CrashInfo.build().setStackTrace(stackTrace).setThreadName(Thread.currentThread().getName()).setRuntimeName(AppEnv.getRuntimeName(ctx.getAppContext())).setToken(token);
        ReportPacket packet = getCollector().buildCrashPacket(ctx.getAppContext(), cause, appInfo);
        // The packet is stored only when the signature is not -1, yet the method still returns
        // true, so true means only that ctx was present.
        int sign = this.getCollector().getSignature(stackTrace);
        if(-1 != sign){
            ctx.getLoader().save(sign, packet);
        }
        return true;
    }
}
