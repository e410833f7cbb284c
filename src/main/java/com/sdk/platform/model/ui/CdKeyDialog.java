/*
 * Collects a code of 4 to 16 uppercase letters, digits or CJK ideographs and submits it with
 * NetPlatform's cdKey call. Input filters and a text watcher shape the text as it is typed.
 * Confirm checks the length, then either dismisses the dialog with a success toast or shows the
 * server's message in a toast. The field is cleared each time the dialog is shown.
 */
package com.sdk.platform.model.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sdk.platform.R;
import com.sdk.platform.common.ResKit;
import com.sdk.platform.model.network.NetPlatform;
import com.sdk.platform.network.okhttp.OKR;
import com.sdk.platform.network.okhttp.listener.OkResultListener;

import java.util.regex.Pattern;

public class CdKeyDialog extends BaseDialog {

    private final EditText editText;

    public CdKeyDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.platform_dialog_cd_key);
        editText = findViewById(R.id.edit_code);
        editText.setHint(ResKit.getRString("platform_cd_key_placeholder"));
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        editText.setAllCaps(true);
        // AllCaps uppercases each insertion and LengthFilter caps the text at 16 characters before
        // the watcher runs.
        editText.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(16)});
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the whole field without anything outside ASCII letters, digits and the
                // CJK range. Example: pasting "ab-12 c" gives "AB-12 C" after the caps filter,
                // then "AB12C" here.
                String cs = editText.getText().toString();
                String tmp = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5]").matcher(cs).replaceAll("").trim();
                // setText fires this watcher again, but the cleaned text then equals itself, so it
                // stops after one extra pass. The cursor is moved to the end.
                if (!cs.equals(tmp)) {
                    editText.setText(tmp);
                    editText.setSelection(tmp.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Button confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String input = editText.getText().toString();
                // With fewer than 4 characters, such as "AB1", only an error toast is shown and no
                // request is sent.
                if (input.length() < 4) {
                    Toast.makeText(v.getContext(), ResKit.getRString("platform_cd_key_error"), Toast.LENGTH_SHORT).show();
                    return;
                }
                NetPlatform.me().cdKey(input, new OkResultListener<String, Object>() {
                    @Override
                    public void onResult(OKR<String, Object> okr) {
                        // On failure the dialog stays open, so the user can correct the code.
                        if (okr.ok()) {
                            dismiss();
                            Toast.makeText(v.getContext(), ResKit.getRString("platform_cd_key_success"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(v.getContext(), okr.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Cleared after super.show, so a reopened dialog starts empty.
        editText.setText("");
    }
}
