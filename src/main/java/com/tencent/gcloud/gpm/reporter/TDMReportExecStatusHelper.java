package com.tencent.gcloud.gpm.reporter;

/**
 * Handed to each module by its creator and kept there; the modules of this part read nothing from
 * it.
 */
public class TDMReportExecStatusHelper {
}
