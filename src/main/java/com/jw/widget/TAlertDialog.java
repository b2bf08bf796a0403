/*
 * A dialog built from a layout resource that plays an entry animation when it starts and lets the
 * caller wire up its views through a HandleViewEvent callback. The constructor loads the in and
 * out animations and stores the cancel flags. onCreate inflates the layout, finds the window's
 * root content view and its dialog_content_view child, then hands the root to the callback. When
 * both cancel flags are set, a touch released outside the content view closes the dialog.
 */
package com.jw.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.jw.peisongyuan.R;

public class TAlertDialog extends Dialog {
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private View mDialogView;
    private View contentView;
    private boolean canceledOnTouchOutside;
    private int layout;
    private HandleViewEvent mHandViewEvent;
    /**
     * Kept next to setCancelable so that onTouchEvent can require it together with
     * canceledOnTouchOutside.
     */
    private boolean canCelable;

    public TAlertDialog(Context context, int layout, boolean canCelable, boolean canceledOnTouchOutside) {
        super(context, R.style.alert_dialog);
        this.layout = layout;
        this.canCelable=canCelable;
        setCancelable(canCelable);
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        // The cast requires both animation resources to have a set as their root element;
        // otherwise loadAnimation returns a plain Animation and the cast throws.
        mModalInAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dismissal is posted to the view's queue, so it runs after this animation
                // callback has returned rather than inside it.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        TAlertDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is tested, so what counts is where the finger lifts. Returning true
        // consumes every event, whether or not it closes the dialog.
        if (canceledOnTouchOutside&&canCelable&&event.getAction()==MotionEvent.ACTION_UP) {
            if (!inRangeOfView2(contentView, event)) {
                super.dismiss();
            }
        }
        return true;
    }

    /**
     * Whether within the range defined area
     *
     * @param view
     *            Controls to have occurred outside the event
     * @param ev
     *            MotionEvent event the current click
     * @return
     */
    private boolean inRangeOfView2(View view, MotionEvent ev) {
        // getHitRect gives the view's rectangle in its parent's coordinates, and the edges count
        // as inside. For a rectangle from left 10 to right 110, a touch at x 110 is inside and one
        // at x 111 is outside.
        Rect rect = new Rect();
        view.getHitRect(rect);
        if (ev.getX() >= rect.left && ev.getX() <= rect.right && ev.getY() >= rect.top && ev.getY() <= rect.bottom) {
            return true;
        }
        return false;
    }

    /**
     * Whether within the range defined area
     *
     * @param ev
     *            MotionEvent event the current click
     * @return
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y || ev.getY() > (y + view.getHeight()))
            return false;
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        // The layout must contain dialog_content_view, or contentView stays null and onTouchEvent
        // fails when it checks the touch.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        contentView = mDialogView.findViewById(R.id.dialog_content_view);
        // setListener must be called before the dialog is first shown, because the handler is
        // called here with no null check.
        mHandViewEvent.handleView(mDialogView);
    }


    public void setListener(HandleViewEvent mHandViewEvent) {
        this.mHandViewEvent = mHandViewEvent;
    }

    /**
     * Processing events of the views within the dialog layout
     */
    public interface HandleViewEvent {
        public void handleView(View v);
    }

    @Override
    protected void onStart() {
        // The entry animation runs on every start, including each time the dialog is shown again.
        mDialogView.startAnimation(mModalInAnim);
    }
}
