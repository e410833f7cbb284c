// Stand-in for the UC channel SDK's event receiver: UCGameSdk calls its @Subscribe(event=N) methods.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
