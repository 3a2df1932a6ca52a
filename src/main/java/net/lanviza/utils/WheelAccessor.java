/*
 * Lets the tween engine animate an ImageView's rotation: getValues reads the current rotation into
 * the array and setValues writes the tweened value back.
 */
package net.lanviza.utils;

import android.widget.ImageView;

import aurelienribon.tweenengine.TweenAccessor;

public class WheelAccessor implements TweenAccessor<ImageView> {

    // The wheel's rotation in degrees.
    public static final int ROTATION = 0;

    @Override
    public int getValues(ImageView target, int tweenType, float[] returnValues) {
        if (tweenType == ROTATION) {
            returnValues[0] = target.getRotation();
            // Returns the number of values written, one here; other tween types give -1 and are
            // not set.
            return 1;
        }
        return -1;
    }

    @Override
    public void setValues(ImageView target, int tweenType, float[] newValues) {
        if (tweenType == ROTATION) {
            target.setRotation(newValues[0]);
        }
    }
}
