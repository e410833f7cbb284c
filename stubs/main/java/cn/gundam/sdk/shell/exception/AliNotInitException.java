// Stand-in for the UC channel SDK's exception: a call was made before initSdk.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException() {
        super("sdk not init");
    }
}
