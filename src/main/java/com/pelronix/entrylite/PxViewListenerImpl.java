/*
 * Per-view listener that forwards a PxView's close, destroy, load, message and external-open
 * events to OpenPlatformMgr, tagged with the owning wrapper's view id. Confirm, prompt, transform,
 * window pass, priority and view-loaded callbacks do nothing.
 */
package com.pelronix.entrylite;

import com.pelronix.embedded.EPxTransformType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.PxLog;

class PxViewListenerImpl implements IPxViewListener {
	private ViewWrapper wrapper = null;

	public PxViewListenerImpl(ViewWrapper wrapper){
		this.wrapper = wrapper;
	}

	@Override
	public Boolean OnEventConfirm(String message) {
		return null;
	}

	@Override
	public String OnEventPrompt(String message,String defaultValue) {
		return null;
	}

	@Override
	public void OnEventTransform(EPxTransformType eventType, int viewId, int argc) {

	}

	@Override
	public void OnExternalClose() {
		// The wrapper is removed from the manager's set before its view is destroyed, so later
		// lookups by its id return null.
		ViewWrapperMgr.RemoveViewWrapper(wrapper);
		wrapper.DestroyPxView();
	}

	@Override
	public void OnExternalOpen(String cfg, String url, String winInfo, boolean canCache,
							   IPxExternOpenListener openListener) {
		OpenPlatformMgr.InformWindowOpenRequest(wrapper.GetViewId(),cfg,url,winInfo,canCache);
	}

	@Override
	public void OnInternalError(int errorCode, String message) {
		PxLog.Error(message);
	}

	@Override
	public void OnLoadComplete(String cfg, int statusCode) {
		// Status 0 is reported as a successful load and any other code as a failure; cfg is passed
		// as the url argument.
		OpenPlatformMgr.InformWindowLoaded(wrapper.GetViewId(),cfg,statusCode == 0);
	}

	@Override
	public void OnMessage(String message) {
		OpenPlatformMgr.InformWindowMessage(wrapper.GetViewId(),message);
	}

	@Override
	public void OnSetWindowPass(boolean set) {

	}

	@Override
	public void OnSetWindowPriority(int priority) {

	}

	@Override
	public void OnViewDestroy() {
		OpenPlatformMgr.InformWindowClosed(wrapper.GetViewId());
	}

	@Override
	public void OnViewLoaded(int viewId, String cfg) {

	}
}
