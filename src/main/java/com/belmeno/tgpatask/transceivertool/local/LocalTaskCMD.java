package com.belmeno.tgpatask.transceivertool.local;

/**
 * The "cmd" of a local task; the control config's func lists name the commands by these strings.
 */
public enum LocalTaskCMD {
    COUTOMEPIPE("custompipe"),
    PING("ping"),
    ICMP("icmp"),
    UDP("udp"),
    DNS("dns"),
    LOG("log"),
    QOS("qos"),
    TAPDTEMP("tapdTemp"),
    TAPDOPTION("tapdOption"),
    TAPD("tapd");

    private final String cmd;

    LocalTaskCMD(String cmd) {
        this.cmd = cmd;
    }

    public String getCMD() {
        return cmd;
    }

    /**
     * Null for an unknown command.
     */
    public static LocalTaskCMD getByCMD(String cmd) {
        for (LocalTaskCMD value : values()) {
            if (value.cmd.equalsIgnoreCase(cmd)) {
                return value;
            }
        }
        return null;
    }
}
