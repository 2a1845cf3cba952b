package app.activity;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intrinsics.checkNotNullParameter(this, "activity");
        Window window = getWindow();
        // These window flag and visibility changes are made before the subclass hooks below, so
        // configureWindow can still override them.
        window.clearFlags(67108864 | 201326592);
        window.getDecorView().setSystemUiVisibility(1280);
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(0);

        Intrinsics.checkNotNullParameter(this, "activity");
        // ORs into the current visibility bits so the value set above is kept.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | 0x2000);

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
