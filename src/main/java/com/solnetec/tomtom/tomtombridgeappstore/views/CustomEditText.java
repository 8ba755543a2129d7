/*
 * EditText that works with a PopupWindow dropdown and a result count, both supplied by its owner
 * through the setters. A back key press is caught before the keyboard handles it: the keyboard is
 * hidden, then a showing dropdown is resized to fit the results, or focus is cleared if it is not
 * showing. Touching the field dismisses a showing dropdown. The cancel flag is cleared by a back
 * press and set again by a touch or activateCancel, so the owner can tell the two apart.
 */
package com.solnetec.tomtom.tomtombridgeappstore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.solnetec.tomtom.tomtombridgeappstore.R;

/**
 * Custom EditText that keeps the dropdown open and resizes it when the back key hides the keyboard,
 * and dismisses the dropdown when the edittext is touched.
 */

public class CustomEditText extends EditText {

    private PopupWindow dropdown;
    private int results;
    private boolean cancel = true;

    public CustomEditText(final Context context) {
        this(context, null);
    }

    public CustomEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs, R.attr.editTextStyle);
    }

    public void setDropDown(PopupWindow dropdown) { this.dropdown = dropdown; }

    public void setResultsSize(int results) { this.results = results; }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(this.getWindowToken(), 0);

            // With no dropdown set, back only hides the keyboard.
            if(dropdown != null) {
                if(dropdown.isShowing()) {
                    if(results > 6) {
                        // Above six results the height is capped at 6.4 rows, so part of a seventh
                        // row shows; with 50px rows that is 320px.
                        float newHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dropdown_suggestion_height) * 6.4f;
                        dropdown.update(getContext().getResources().getDimensionPixelSize(R.dimen.dropdown_width), (int)newHeight);
                    } else {
                        // Zero results sizes the dropdown to 0 height.
                        float newHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dropdown_suggestion_height) * results;
                        dropdown.update(getContext().getResources().getDimensionPixelSize(R.dimen.dropdown_width), (int)newHeight);
                    }
                } else {
                    this.clearFocus();
                }
            }

            // Returning true consumes the back press, so it does not also close the screen; cancel
            // stays false until the next touch or activateCancel.
            cancel = false;
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        if (dropdown != null) {
            if(dropdown.isShowing()) {
                dropdown.dismiss();
            }
        }

        // Set on every touch, whether or not a dropdown was dismissed.
        cancel = true;

        return super.onTouchEvent(event);
    }

    public boolean isCancelActivated() {
        return cancel;
    }

    public void activateCancel() {
        cancel = true;
    }
}
