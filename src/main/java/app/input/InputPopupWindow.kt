/*
 * Shows a full-screen bottom popup with a text field for editing a value identified by a tag, then
 * hands the trimmed text to the callback. show opens the window, then after a delay fills the
 * field, raises the keyboard and starts watching layout changes; hide closes the keyboard,
 * dismisses and stops watching. The watcher compares the visible window bottom with a reference
 * taken at construction, so the popup also closes itself when the keyboard goes away.
 */
package app.input

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import com.hy.trading.R

class InputPopupWindow(
    private val mContext: Activity,
) : PopupWindow(), View.OnClickListener {
    val inputEt:EditText
    val okTv: TextView
    val placeView: View
    private var layoutListener: OnGlobalLayoutListener

    /**
     * Reference frame captured once at construction; a later, smaller bottom means the keyboard is
     * covering part of the window.
     */
    private val visibleFrame = Rect()

    /**
     * Set by the layout watcher and cleared after it dismisses; it stops the popup closing before
     * the keyboard has ever appeared.
     */
    private var keyboardShown = false
    private var currentTag = ""

    var callback: InputCallback? = null

    init {
        setWidth(WindowManager.LayoutParams.MATCH_PARENT)
        setHeight(WindowManager.LayoutParams.MATCH_PARENT)
        isFocusable = true
        isClippingEnabled = true
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_window_input, null)
        inputEt = contentView.findViewById(R.id.inputEt)
        inputEt.isFocusable = true
        inputEt.isFocusableInTouchMode = true
        inputEt.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    submit()
                    true
                }
                else -> false
            }
        }

        okTv = contentView.findViewById(R.id.okTv)
        okTv.setOnClickListener(this)
        placeView = contentView.findViewById(R.id.placeView)
        placeView.setOnClickListener(this)
        contentView.rootView.getWindowVisibleDisplayFrame(visibleFrame)
        layoutListener = OnGlobalLayoutListener {
            val windowRect = Rect()
            contentView.rootView.getWindowVisibleDisplayFrame(windowRect)
            val bottom = windowRect.bottom
            // bottom变小,说明键盘弹出了
            if (bottom < visibleFrame.bottom) {
                keyboardShown = true
                return@OnGlobalLayoutListener
            }
            // Reached once the bottom is no longer above the reference; closing needs the keyboard
            // to have been seen first, so early layout passes after showing do not dismiss.
            if (keyboardShown && isShowing) {
                dismiss()
                keyboardShown = false
            }
        }
        // Clears the field on every dismissal, so a later show starts empty unless it passes
        // content.
        setOnDismissListener(PopupWindow.OnDismissListener { inputEt.setText("") })
    }

    //view点击事件
    override fun onClick(v: View) {
        when (v.id) {
            R.id.placeView -> hide()
            R.id.okTv -> submit()
        }
    }

    private fun submit() {
        // For example "  abc " is sent as "abc", while an all-space entry sends nothing yet still
        // closes the popup.
        val content = inputEt.text.toString().trim()
        if (!TextUtils.isEmpty(content)) {
            callback?.onSubmit(currentTag, content)
        }
        hide()
    }

    fun show(content: String?, tag: String) {
        if (!isShowing) {
            // Calls made while the popup is already showing are ignored, so an open popup keeps
            // its tag.
            showAtLocation(mContext.window.decorView, Gravity.BOTTOM, 0, 0)
            currentTag = tag
            // Text, focus, keyboard and the layout watcher all wait 100 ms after the window is
            // shown.
            inputEt.postDelayed({
                if (!TextUtils.isEmpty(content)) {
                    inputEt.setText(content)
                    // Places the cursor after the last character, e.g. index 5 for "hello".
                    inputEt.setSelection(content!!.length)
                }
                try {
                    val inputMethodManager = mContext.applicationContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputEt.requestFocus()
                    inputMethodManager.showSoftInput(inputEt,InputMethodManager.SHOW_FORCED)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                contentView.rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

            }, 100)
        }
    }

    fun hide() {
        if (isShowing) {
            try {
                val inputMethodManager = mContext.applicationContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager
                    .hideSoftInputFromWindow(inputEt.windowToken, 0)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            dismiss()
            contentView.rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
    }

    interface InputCallback {
        fun onSubmit(tag: String, content: String)
    }
}
