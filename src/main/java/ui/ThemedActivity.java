package ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every app screen: an AppCompat activity, so screens can host fragments and use the
 * app theme.
 */
public abstract class ThemedActivity extends AppCompatActivity {
}
