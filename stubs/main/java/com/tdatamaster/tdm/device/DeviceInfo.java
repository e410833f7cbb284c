// Stand-in for the TDM data SDK's device-information answer: a status (0 or 1 when the value is usable) and the value.
package com.tdatamaster.tdm.device;

public class DeviceInfo<T> {
    public int status;
    public T value;

    public DeviceInfo(int status, T value) {
        this.status = status;
        this.value = value;
    }
}
