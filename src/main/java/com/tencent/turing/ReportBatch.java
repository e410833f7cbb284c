package com.tencent.turing;

/**
 * Up to five crash records that ReportManager packed.
 */
public class ReportBatch extends CrashInfo {
}
