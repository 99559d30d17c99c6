/*
 * A nested scroll view whose scrolling can be switched off at run time through setEnableScrolling.
 */
package midedor.oms_swine.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class CustomScrollView extends NestedScrollView {

    /**
     * Starts enabled, so the view behaves as a plain NestedScrollView until it is told otherwise.
     */
    private boolean enableScrolling = true;

    public CustomScrollView(Context context)
    {
        super(context);
    }
    public CustomScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public boolean isEnableScrolling() { return enableScrolling; }
    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }

    /**
     * When scrolling is disabled, this view does not intercept, so touches stay with the child
     * views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(isEnableScrolling()) {
            return super.onInterceptTouchEvent(ev);
        }
        else {
            return false;
        }
    }

    /**
     * Returning false when disabled means this view never consumes the gesture, so it does not
     * scroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(isEnableScrolling()) {
            return super.onTouchEvent(ev);
        }
        else {
            return false;
        }
    }

}
