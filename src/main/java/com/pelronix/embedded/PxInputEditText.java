/*
 * Invisible, unclickable text field that catches soft-keyboard input for the engine. Each text
 * change is forwarded to PxInputSystem and the field is emptied again. Delete and enter key-ups
 * are translated to codes and forwarded separately, and newlines are filtered out of typed text.
 */
package com.pelronix.embedded;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.HashMap;

public class PxInputEditText extends EditText {

    private TextWatcher mTextWatcher = null;
    private InputFilter mFilter;

    public PxInputEditText(Context context) {
        super(context);
        setFocusable(true);
        // Alpha 0 keeps the field on screen so it can hold keyboard focus while staying invisible.
        setAlpha(0);
        setClickable(false);

        mFilter = new InputFilter() {

            // Removes every "\n" from inserted text, e.g. "ab\n" becomes "ab", so enter reaches
            // the engine only as a key code.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // 对文本内容进行过滤
                String speChat = source.toString().replace("\n", "");
                return speChat;
            }
        };
        this.setFilters(new InputFilter[]{mFilter});

        // 输入的文本转发给PxInputSystem后清空
        mTextWatcher = new TextWatcher(){
            @Override  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override  public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText("") below calls this again with empty text; this check stops that call
                // from forwarding anything.
                if (s.length() == 0 ) {
                    return;
                }

                // All three flags are false: not coverage, not complete, not cancelled.
                PxInputSystem.OnKeyboardInput(s.toString(), false, false, false);
                PxInputEditText.this.setText("");
            }
            public void afterTextChanged(Editable editable) {}
        };

        addTextChangedListener(mTextWatcher);
    }

    /**
     * PxInputSystem.UnInit calls this on the main looper.
     */
    public void Dispose() {
        if (mTextWatcher != null) {
            removeTextChangedListener(mTextWatcher);
        }
        mTextWatcher = null;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection iConn = super.onCreateInputConnection(outAttrs);
        // Every connection the IME gets is wrapped, so key events pass through PxInputConnection
        // first.
        return new PxInputConnection(iConn, true);
    }

    // 将删除键和回车键映射为 VK_BACKSPACE(8) 和 VK_RETURN(13)
    private class PxInputConnection extends InputConnectionWrapper {

        private HashMap<Integer, Integer>   mKeyMap = new HashMap<Integer, Integer>();

        public PxInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
            mKeyMap.put(KeyEvent.KEYCODE_DEL, 8);
            mKeyMap.put(KeyEvent.KEYCODE_ENTER, 13);
        }

        /**
         * Returns -1 for any key not in the map, and such keys are not forwarded.
         */
        private int TranslateKeyCode(int keyCode) {
            if (mKeyMap.containsKey(keyCode) == true) {
                return mKeyMap.get(keyCode);
            }
            return -1;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only key-up is forwarded, so one press sends one code; the event still goes on to
            // the wrapped connection.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int mKeyCode = TranslateKeyCode(event.getKeyCode());
                if (mKeyCode != -1) {
                    PxInputSystem.OnKeyEvent(mKeyCode);
                }
            }
            return super.sendKeyEvent(event);
        }

    }
}
