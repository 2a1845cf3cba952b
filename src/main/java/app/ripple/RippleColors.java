/*
 * Helpers for ripple colors: constant state sets, a lookup that picks a state's color and doubles
 * its alpha, a normalizer that turns null into a transparent list and warns on older releases when
 * a ripple would finish on a transparent default, and a test for whether a state set is both
 * enabled and interactive.
 */
package app.ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.graphics.ColorUtils;

public class RippleColors {
    public static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    public static final int[] PRESSED_SELECTED_STATE_SET =
            {android.R.attr.state_selected, android.R.attr.state_pressed};
    public static final int[] ENABLED_PRESSED_STATE_SET =
            {android.R.attr.state_enabled, android.R.attr.state_pressed};
    public static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};
    public static final String TAG = RippleColors.class.getSimpleName();

    public RippleColors() {
        super();
    }

    /**
     * A null list gives color 0. Alpha is doubled and capped at 255, then passed to
     * ColorUtils.setAlphaComponent with the color. For example, alpha 64 becomes 128 and alpha 200 becomes 255.
     */
    public static int getRippleColorForState(ColorStateList colorStateList, int[] stateSet) {
        int defaultColor;
        if (colorStateList != null) {
            // When no entry matches stateSet, the list's default color is the fallback.
            defaultColor = colorStateList.getColorForState(stateSet, colorStateList.getDefaultColor());
        } else {
            defaultColor = 0;
        }
        return ColorUtils.setAlphaComponent(defaultColor, Math.min(Color.alpha(defaultColor) * 2, 255));
    }

    /**
     * Never returns null. A null list becomes a single-color list of Color.TRANSPARENT, and a
     * non-null list is returned unchanged after the check.
     */
    public static ColorStateList validateRippleColor(ColorStateList colorStateList) {
        if (colorStateList != null) {
            // The warning applies only up to O_MR1 (SDK 27). It fires when the default color is
            // transparent but the enabled-and-pressed color is not.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 &&
                    Color.alpha(colorStateList.getDefaultColor()) == 0 && Color.alpha(colorStateList.getColorForState(ENABLED_PRESSED_STATE_SET, 0)) != 0) {
                Log.w(TAG, "Use a non-transparent color for the default color as it will be used to finish ripple animations.");
            }
            return colorStateList;
        }
        return ColorStateList.valueOf(Color.TRANSPARENT);
    }

    /**
     * True only when the set holds state_enabled and at least one of focused, pressed or hovered.
     * For example, {enabled, pressed} gives true, {pressed} alone gives false, {enabled} alone
     * gives false, and an empty set gives false.
     */
    public static boolean isInteractiveState(int[] stateSet) {
        boolean enabled = false;
        boolean interactive = false;
        // Order inside the set does not matter, and other attributes are ignored.
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_focused || state == android.R.attr.state_pressed ||
                    state == android.R.attr.state_hovered) {
                interactive = true;
            }
        }
        return enabled && interactive;
    }
}
