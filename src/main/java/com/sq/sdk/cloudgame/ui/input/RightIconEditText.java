/*
 * An EditText whose right compound drawable acts as a clear button: tapping it empties the field.
 * The icon is shown when the text is non-empty and hidden when focus is lost. The constructor
 * captures the drawables set through attributes, then registers the view for focus changes. It
 * also adds a TextWatcher, so the before and after callbacks join the overridden onTextChanged.
 * Every text callback is forwarded to an optional OnTextChangeListener.
 */
package com.sq.sdk.cloudgame.ui.input;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class RightIconEditText extends AppCompatEditText
    implements View.OnFocusChangeListener, TextWatcher {
  public Drawable cleanIcon;
  public Drawable[] compoundDrawables;
  public OnTextChangeListener textChangeListener;

  public RightIconEditText(Context context) {
    this(context, null);
  }

  public RightIconEditText(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.editTextStyle);
  }

  public RightIconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initCleanIcon();
  }

  public final void initCleanIcon() {
    // The snapshot is taken once, in left, top, right, bottom order, and later calls reuse its
    // other three entries when the right side is toggled.
    compoundDrawables = getCompoundDrawables();
    // 右边的 drawable
    cleanIcon = compoundDrawables[2];
    // 默认隐藏删除按钮
    setCleanIconVisible(false);
    setOnFocusChangeListener(this);
    // TextView calls onTextChanged itself; the watcher brings the other two callbacks
    addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) { RightIconEditText.this.beforeTextChanged(s, start, count, after); }
      public void onTextChanged(CharSequence s, int start, int before, int count) { }
      public void afterTextChanged(Editable s) { RightIconEditText.this.afterTextChanged(s); }
    });
  }

  @Override
  public void afterTextChanged(Editable s) {
    if (textChangeListener != null) {
      textChangeListener.afterTextChanged(s);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    if (textChangeListener != null) {
      textChangeListener.beforeTextChanged(s, start, count, after);
    }
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      // Regaining focus restores the icon only if text is present, so an empty field never shows
      // it.
      setCleanIconVisible(getText().length() > 0);
    }
    else {
      setCleanIconVisible(false);
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // This runs on every edit, so the icon follows the text even without focus.
    setCleanIconVisible(s.toString().length() > 0);
    if (textChangeListener != null) {
      textChangeListener.onTextChanged(s, start, before, count);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_UP:
        if (cleanIcon != null) {
          // A tap counts as a clear only inside the band between the compound padding and the
          // plain padding, where the right drawable sits; with width 300, compound padding right
          // 60 and padding right 10, x must lie strictly between 240 and 290.
          boolean leftIcon = (getWidth() - getCompoundPaddingRight() < event.getX()) && (getWidth() - getPaddingRight() > event.getX());
          if (leftIcon) {
            setText("");
            setCleanIconVisible(false);
            // Returning true consumes the release, so the base class does not also handle it.
            return true;
          }
        }
        break;
    }
    return super.onTouchEvent(event);
  }

  /**
   * 设置清除图标的显示与隐藏
   */
  public void setCleanIconVisible(boolean visible) {
    // A field without a right drawable never gets one drawn.
    if (cleanIcon == null) {
      return;
    }
    setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], visible ? cleanIcon : null, compoundDrawables[3]);
  }

  public void setCompoundRightDrawable(Drawable drawable) {
    cleanIcon = drawable;
    // A replacement icon is shown at once if the field already holds text, regardless of focus.
    setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], getText().length() > 0 ? cleanIcon : null, compoundDrawables[3]);
  }

  public void setOnTextChangeListener(OnTextChangeListener textChangeListener) {
    this.textChangeListener = textChangeListener;
  }

  public interface OnTextChangeListener {
    void afterTextChanged(Editable s);

    void beforeTextChanged(CharSequence s, int start, int count, int after);

    void onTextChanged(CharSequence s, int start, int before, int count);
  }
}
