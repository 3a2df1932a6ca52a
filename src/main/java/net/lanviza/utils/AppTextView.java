/*
 * A text view that calls enableMarquee from each of its three constructors, so text set to marquee
 * ellipsizing scrolls without first gaining focus.
 */
package net.lanviza.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AppTextView extends androidx.appcompat.widget.AppCompatTextView {

    public AppTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        enableMarquee();
    }

    public AppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        enableMarquee();
    }

    public AppTextView(Context context) {
        super(context);
        init();
        enableMarquee();
    }

    private void init() {

        // Returns early in the layout editor; the method has no other step.
        if (isInEditMode()) {
            return;
        }

    }

    // Selected state lets a marquee ellipsize start scrolling.
    private void enableMarquee(){
        this.setSelected(true);
    }

}
