package com.pelronix.embedded;

/**
 * Log groups. Native code sends 0, 1 and 2 for Core, Script and Jni, and the ordinal is the bit
 * used in PxLog's group mask, so the order must not change.
 */
public enum EPxLogGroupType {
    EPxLogGroupCore,
    EPxLogGroupScript,
    EPxLogGroupJni,
    EPxLogGroupJava
}
