package org.fenvefen.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.fenvefen.app.MyApp;
import org.fenvefen.app.R;

/**
 * Applies the saved theme, sets the subclass layout and uses its toolbar as the action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before the views are created.
        setTheme(isDarkTheme() ? R.style.AppTheme_Dark : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The toolbar's action bar would take the menu key; it goes to onKeyDown/onKeyUp instead.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return event.dispatch(this, getWindow().getDecorView().getKeyDispatcherState(), this);
        }
        return super.dispatchKeyEvent(event);
    }

    protected abstract int getLayoutResource();

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public boolean isDarkTheme() {
        return getSharedPreferences(MyApp.PREFS_NAME, MODE_PRIVATE)
                .getBoolean(MyApp.PREFS_IS_DARK_THEME, false);
    }
}
