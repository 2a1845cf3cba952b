/*
 * Static helpers for argument checks, for copying a hint from an enclosing WithHint view into
 * EditorInfo, and for a battery check based on the sticky battery broadcast.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.WithHint;

public class DeviceUtils {

    /**
     * Returns the value unchanged so it can be used inline. Zero passes, and -1 throws without a
     * message.
     */
    public static int checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    public static <T> T requireNonNullWith(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }

    // 如果没有 hint 文本就获取，如果有了就使用
    public static InputConnection attachHintText(InputConnection inputConnection, EditorInfo editorInfo, View view) {
        // The walk stops at the first WithHint ancestor, or at a parent that is not a View, such
        // as the view root.
        if (inputConnection != null && editorInfo.hintText == null) {
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof WithHint) {
                    WithHint wrapper = (WithHint) parent;
                    editorInfo.hintText = wrapper.getHint();
                    break;
                }
            }
        }
        return inputConnection;
    }

    // 充电中或电量比例高于阈值时返回 true
    public static boolean hasEnoughBattery(Context context, float lowBatteryThreshold) {
        // A null receiver registers nothing and returns the last sticky battery intent.
        Intent batteryStatus = context.registerReceiver(
                null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        );
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean isCharging =
                status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL
                        || plugged == BatteryManager.BATTERY_PLUGGED_USB
                        || plugged == BatteryManager.BATTERY_PLUGGED_AC;
        // Level 15 of scale 100 gives 0.15, which passes a threshold of 0.1 but fails 0.2. A
        // missing level or scale (-1) fails unless charging.
        return isCharging
                || (level > 0 && scale > 0 && ((float) level / (float) scale) > lowBatteryThreshold);
    }
}
