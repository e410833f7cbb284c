/*
 * Passes identifiers to and from an optional crash-report library that is found by name via
 * reflection. When the library is absent or a call fails, the error goes only to GPMLogger.d,
 * which prints just in verbose mode, and no exception reaches the caller.
 */
package com.tencent.gcloud.gpm.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WeSightConnection {
  public static String GetCSDeviceId() {
    String csid = "";
    
    try {
      Class<?> crClass = Class.forName("com.uqm.crashsight.crashreport.CrashReport");
      Method getDeviceIdMethod = crClass.getMethod("getBackendDeviceId");
      // Stays "" on failure, but a null returned by the library is passed through as null.
      csid = (String)getDeviceIdMethod.invoke(null);
    } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
        | InvocationTargetException e1) {
      GPMLogger.d("GetCSDeviceId: " + e1.getMessage());
    }

    return csid;
  }

  public static void setConnectionUUids(String traceId, String launchId, String battleId) {

    try {
      Class<?> crClass = Class.forName("com.uqm.crashsight.crashreport.CrashReport");
      // All three lookups happen before any call, so a missing method means no ID is set; a
      // failure inside an invoke leaves the earlier IDs applied.
      Method setTraceUuidMethod = crClass.getMethod("setTraceUUID", new Class[] { String.class });
      Method setSessionUuidMethod = crClass.getMethod("setSessionUUID", new Class[] { String.class });
      Method setMatchUuidMethod = crClass.getMethod("setMatchUUID", new Class[] { String.class });

      // traceId goes to the trace UUID, launchId to the session UUID, and battleId to the match
      // UUID.
      setTraceUuidMethod.invoke(null, new Object[] {traceId});
      setSessionUuidMethod.invoke(null, new Object[] {launchId});
      setMatchUuidMethod.invoke(null, new Object[] {battleId});
    } catch (ClassNotFoundException e1) {
      GPMLogger.d("set uuid error: " + e1.getMessage());
    } catch (NoSuchMethodException e1) {
      GPMLogger.d("set uuid error: " + e1.getMessage());
    } catch (IllegalAccessException e1) {
      GPMLogger.d("set uuid error: " + e1.getMessage());
    } catch (InvocationTargetException e1) {
      GPMLogger.d("set uuid error: " + e1.getMessage());
    }
  }
}
