/*
 * EditText that forwards typed text to AcsInputEx and drives the soft keyboard from its own
 * visibility: becoming visible clears the text and shows the keyboard, and any other state hides
 * it. The static helpers detect the keyboard by comparing the visible display frame with the root
 * height. They show it first with a synthetic tap and then through InputMethodManager.
 * onTextChanged compares the length with lastLength, sending insertions as text and reporting
 * shrinks as a delete key to handleKeyCode. The key and text listeners are added on attach and
 * removed on detach.
 */
package com.cylara.acsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cylara.acsdk.adapter.AcsInputEx;

public class SoftInputView extends EditText implements View.OnKeyListener, TextWatcher {
    /**
     * Text length after the last change that was seen. setText("") on show arrives here as a
     * shrink, which resets it to 0.
     */
    public int lastLength;

    public SoftInputView(Context context) {
        super(context);
    }


    public SoftInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Dispatches a synthetic down and then up at the view's getX()/getY() position, as a user tap
     * would, to focus it.
     */
    public static void simulateTap(View view) {
        float x = view.getX();
        float y = view.getY();
        long downTime = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
        long upTime = SystemClock.uptimeMillis();
        event = MotionEvent.obtain(upTime, upTime, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(event);
    }

    public static boolean isSoftInputShown(Activity activity) {
        return checkSoftInputShown(activity.getWindow().getDecorView());
    }

    public static boolean checkSoftInputShown(View rootView) {
        int rootHeight = rootView.getHeight();
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int visibleBottomOfRootView = rect.bottom;
        // Integer arithmetic. Example: a root height of 1800 gives 1200, so a visible bottom of
        // 1100 counts as shown and 1300 does not.
        return rootHeight * 2 / 3 > visibleBottomOfRootView;
    }

    public static void showSoftInput(Activity activity, View focusView) {
        // The tap is tried first, and the forced show and toggle run only if the keyboard is still
        // not detected right after it.
        if (!isSoftInputShown(activity)) {
            simulateTap(focusView);

            if (!isSoftInputShown(activity)) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    public static void hideSoftInput(Activity activity, View focusView) {
        boolean shown = isSoftInputShown(activity);
        // Does nothing when the keyboard is not detected. A null focusView falls back to the
        // current focus, and if there is none nothing is hidden.
        if (!shown) {
            return;
        }

        if (focusView == null) {
            focusView = activity.getCurrentFocus();
        }

        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getApplicationWindowToken(), 0);
        }
    }

    public void toggleVisibility() {
        // Only GONE counts as hidden here. Example: from INVISIBLE, the check is false, so the
        // view becomes GONE rather than VISIBLE.
        setVisible(getVisibility() == View.GONE);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        setOnKeyListener(this);
        addTextChangedListener(this);
        setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void onDetachedFromWindow() {
        setOnKeyListener(null);
        removeTextChangedListener(this);

        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        // Every visibility change, including through setVisible, shows or hides the keyboard. The
        // context must be an Activity for the casts below.
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            setText("");
            showKeyboard();
        } else {
            hideKeyboard();
        }
    }

    private void showKeyboard() {
        showSoftInput((Activity) getContext(), this);
    }

    private void hideKeyboard() {
        hideSoftInput((Activity) getContext(), this);
    }

    public void sendInput(CharSequence input) {
        // input must be non-null, because toString is called on it.
        AcsInputEx.handleTextInput(input.toString());
    }

    /**
     * Reported deletions and keys end here with no effect.
     */
    public void handleKeyCode(int keyCode) {
        // do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = s.length();

        // A change that keeps the same length, such as replacing one character with another, sends
        // nothing.
        if (length > lastLength) {
            lastLength = length;

            int index;
            CharSequence input;
            // Example: typing "c" after "ab" gives start 2, before 0, count 1, so "c" is sent. If
            // an IME replaces "ab" with "abc", that gives start 0, before 2, count 3, so index 2
            // and again only "c" is sent.
            if (before == 0) {
                index = start;
                input = s.subSequence(index, index + count);
            } else {
                index = start + before;
                input = s.subSequence(index, start + count);
            }

            sendInput(input.toString());
        } else if (length < lastLength) {
            // A shrink of any size reports a single delete.
            lastLength = length;
            handleKeyCode(KeyEvent.KEYCODE_DEL);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning true consumes every key delivered to the listener, so the EditText does not
        // also act on those keys.
        handleKeyCode(keyCode);

        return true;
    }
}
