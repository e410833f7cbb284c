// Stand-in for the UC channel SDK's log level.
package cn.gundam.sdk.shell.open;

public enum UCLogLevel {
    ERROR
}
