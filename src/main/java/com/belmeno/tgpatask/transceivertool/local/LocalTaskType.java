package com.belmeno.tgpatask.transceivertool.local;

/**
 * The "type" of a local task: a one-off task or a monitor that reports until stopped.
 */
public enum LocalTaskType {
    TASK("localTask"),
    MONITOR("localMonitor");

    private final String type;

    LocalTaskType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Null for an unknown type.
     */
    public static LocalTaskType getByType(String type) {
        for (LocalTaskType value : values()) {
            if (value.type.equalsIgnoreCase(type)) {
                return value;
            }
        }
        return null;
    }
}
