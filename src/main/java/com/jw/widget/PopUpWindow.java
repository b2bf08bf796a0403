/*
 * A full-screen popup that closes itself when its content view is touched, and one show call
 * either opens it or closes it. The constructor sets the size, focus, outside-touch behaviour and
 * background once. showPopupWindow picks a show mode from ShowType only while the popup is hidden;
 * if it is already showing, the call dismisses it.
 */
package com.jw.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopUpWindow extends PopupWindow {
    public enum ShowType {
        SHOW_AS_DROPDOWN, SHOW_AS_DROPDOWN_OFF, SHOW_AT_LOCATION
    }

    public PopUpWindow(View contentView) {
        this(contentView, 0x60000000);
    }

    public PopUpWindow(View contentView, int bgColor) {
        super(contentView);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(bgColor);
        this.setBackgroundDrawable(dw);
        // A touch that reaches the content view itself closes the popup, and returning true
        // consumes that event.
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PopUpWindow.this.dismiss();
                return true;
            }
        });
    }

    /**
     * Works as a toggle, so a second call while the popup is showing dismisses it. gravity is read
     * only in the SHOW_AT_LOCATION case, and x and y only in the two offset cases; an unmatched
     * type falls back to a plain drop-down.
     */
    public void showPopupWindow(View parent, int gravity, int x, int y,
                                ShowType type) {
        if (!this.isShowing()) {
            switch (type) {
                case SHOW_AS_DROPDOWN:
                    this.showAsDropDown(parent);
                    break;
                case SHOW_AS_DROPDOWN_OFF:
                    this.showAsDropDown(parent, x, y);
                    break;
                case SHOW_AT_LOCATION:
                    this.showAtLocation(parent, gravity, x, y);
                    break;
                default:
                    this.showAsDropDown(parent);
            }
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }
}
