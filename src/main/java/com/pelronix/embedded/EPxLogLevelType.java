package com.pelronix.embedded;

/**
 * Log levels, in the order of the native codes 0 to 3. The ordinal is the bit used in PxLog's
 * level mask.
 */
public enum EPxLogLevelType {
    EPxLogLevelLog,
    EPxLogLevelWarn,
    EPxLogLevelError,
    EPxLogLevelDebug
}
