/*
 * Routes soft-keyboard traffic between engine views and the platform. OnActivateInput records a
 * view id as the current target, and keyboard text or key codes go to the native side for that
 * view only while the id is positive. A host delegate set through SetInputDelegate takes over
 * showing and hiding. Without one, the system keyboard is shown or hidden on the hidden
 * PxInputEditText that Init adds.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.pelronix.embedded.Native.PxEmbedNative;

public class PxInputSystem {
	public static final int EPxInputKeyBoard_Default = 0;
	public static final int EPxInputKeyBoard_Number = 1;
	public static final int EPxInputKeyBoard_Password = 2;

	private static boolean DefaultActivateInput(EPxKeyBoardType keyBordType, String text, String placeHolder)
	{
		// The field is focused before showSoftInput so the keyboard attaches to it; the method
		// returns false when Init has not created the field or any exception is thrown.
		try {
			//开启键盘
			if (gInputEditText != null) {
				gInputEditText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) PxEmbedMgr.GetMainContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputManager != null) {
					// 调用系统输入法
					return inputManager.showSoftInput(gInputEditText, 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private static boolean DefaultDeactivateInput()
	{
		try {
			if (gInputEditText != null) {
				InputMethodManager imm = (InputMethodManager)  PxEmbedMgr.GetMainContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					return imm.hideSoftInputFromWindow(gInputEditText.getWindowToken(), 1);
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}

		return false;
	}

	public static boolean OnActivateInput(int nViewId, final EPxKeyBoardType keyBordType, final String text, final String placeHolder)
	{

		try {
			IPxInputDelegate inputDelegate = gIPxInputDelegate;
			// The id is stored before the delegate runs, so text the delegate reports at once
			// already reaches this view.
			gIntCurrentViewId = nViewId;

			if(inputDelegate != null){
				return inputDelegate.OnActivateInput(keyBordType, text, placeHolder, new IPxInputTextListener() {
					@Override
					public void OnInputText(String inPutText, boolean complete, boolean from, boolean cancel) {
						// Arguments pass by position, so the listener's complete flag arrives as
						// isCoverage and from arrives as isComplete.
						OnKeyboardInput(inPutText,complete,from,cancel);
					}
				});
			}else {
				return DefaultActivateInput(keyBordType, text, placeHolder);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return false;
	}

	public static boolean OnDeactivateInput(int nViewId)
	{
		try {
			// Cleared first, so later key and text events are dropped even if hiding the keyboard
			// fails.
			gIntCurrentViewId = 0;
			IPxInputDelegate inputDelegate = gIPxInputDelegate;
			if(inputDelegate != null){
				return inputDelegate.OnDeactivateInput();
			}else {
				DefaultDeactivateInput();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// The default path reports true whatever the hide call returned.
		return true;
	}

	public static void OnKeyEvent(int nKeyEventCode)
	{
		try {
			// An id of 0 means no view is active, so the code is dropped.
			if(gIntCurrentViewId > 0){
				PxEmbedNative.ViewKeyEvent(gIntCurrentViewId, nKeyEventCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void OnKeyboardInput(String text, boolean isCoverage, boolean isComplete, boolean isCancel)
	{
		try {
			if(gIntCurrentViewId > 0){
				PxEmbedNative.ViewKeyBoardInput(gIntCurrentViewId, text, isCoverage, isComplete, isCancel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static IPxInputDelegate gIPxInputDelegate = null;
	private static int gIntCurrentViewId = 0;
	private static PxInputEditText gInputEditText = null;

	public static void	SetInputDelegate(IPxInputDelegate inputDelegate)
	{
		gIPxInputDelegate = inputDelegate;
	}

	public static void	UnInit(Context context) {

		// The field reference is cleared at once, while Dispose is posted to the main looper
		// because it touches the view.
		final PxInputEditText tempInputEditText = gInputEditText;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (tempInputEditText != null) {
						tempInputEditText.Dispose();
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		gInputEditText = null;
	}

	public static void Init(Context context)
	{
		try {
			// Creates the field only once until UnInit; context must be an Activity for the cast,
			// and the field is added as a 2 by 2 view at the bottom.
			if(gInputEditText == null){
				gInputEditText = new PxInputEditText( context);
				FrameLayout.LayoutParams lpk = new FrameLayout.LayoutParams(2, 2);
				lpk.gravity = Gravity.BOTTOM;
				((Activity) context).addContentView(gInputEditText, lpk);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

}
