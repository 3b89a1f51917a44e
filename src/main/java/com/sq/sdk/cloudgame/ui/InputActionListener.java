/*
 * Handles the send or done action from the soft keyboard on an input field: it hides the keyboard,
 * logs the entered text, reads it again trimmed and clears the field. Every editor action, handled
 * or not, is reported as consumed.
 */
package com.sq.sdk.cloudgame.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sq.sdk.cloudgame.Log;

public class InputActionListener implements TextView.OnEditorActionListener {
    public final CloudJoinLivePlayActivity activity;
    public final EditText editText;

    public InputActionListener(CloudJoinLivePlayActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both send and done are accepted, since keyboards may show either action key depending on
        // the field's imeOptions.
        if (actionId == EditorInfo.IME_ACTION_SEND ||
                actionId == EditorInfo.IME_ACTION_DONE) {
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            String input = editText.getText().toString();
            Log.i("CloudJoinLivePlayActivity", "etHkInput returns input: " + input);
            input = editText.getText().toString().trim();
            // The field is cleared only after it has been read, so the next entry starts empty.
            editText.setText("");
        }
        // Returning true for every action id stops the default editor handling, including for
        // actions this block skips.
        return true;
    }
}
