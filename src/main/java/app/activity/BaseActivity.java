/*
 * Makes the window draw edge to edge behind a transparent status bar with dark status-bar icons,
 * then runs three overridable hooks in a fixed order: configureWindow, initialize with the saved
 * state, then afterInit.
 */
package app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intrinsics.checkNotNullParameter(this, "activity");
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        Intrinsics.checkNotNullParameter(this, "activity");
        // ORs the light-status-bar flag onto the flags already set above, so the fullscreen and
        // stable layout flags stay in place.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Subclasses override these empty hooks; they run after the window setup, so a hook can
        // change the window setup.
        configureWindow();
        initialize(bundle);
        afterInit();
    }

    public void initialize(Bundle bundle) {
    }

    public void afterInit() {
    }

    public void configureWindow() {
    }
}
