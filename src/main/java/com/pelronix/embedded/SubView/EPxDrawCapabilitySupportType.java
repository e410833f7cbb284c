package com.pelronix.embedded.SubView;

/**
 * Drawing features native code may ask the Java canvas about.
 */
public enum EPxDrawCapabilitySupportType {
    EPxDrawCapabilityRoundRect,
    EPxDrawCapabilityRoundBorder,
    EPxDrawCapabilityImageSlice,
    EPxDrawCapabilityImageRepeat,
    EPxDrawCapabilityDrawSlot,
    EPxDrawCapabilityDrawCanvas
}
