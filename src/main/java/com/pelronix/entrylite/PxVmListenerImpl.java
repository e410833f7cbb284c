/*
 * Minimal listener for the SDK PxVm: internal errors are logged as errors, messages are logged as
 * debug output, and every other callback does nothing.
 */
package com.pelronix.entrylite;

import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxVmListener;
import com.pelronix.embedded.PxLog;

//--------------------------------------------------------------------------
class PxVmListenerImpl implements IPxVmListener {

	@Override
	public void OnDestroy() {

	}

	@Override
	public void OnExternalClose() {

	}

	@Override
	public int OnExternalOpen(String cfg, String url, String winInfo, boolean canCache,
							  IPxExternOpenListener openListener) {
		// Returns 0 without opening anything.
		return 0;
	}

	@Override
	public void OnInternalError(int errorCode, String message) {
		PxLog.Error(message);
	}

	@Override
	public void OnLoadComplete(String cfg, int statusCode) {

	}

	@Override
	public void OnMessage(String message) {
		PxLog.Debug(message);
	}
}
