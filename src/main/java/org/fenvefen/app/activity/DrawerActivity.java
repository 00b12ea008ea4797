/*
 * Base activity that adds a left navigation drawer, opened by the toolbar toggle or the menu key,
 * to every screen that extends it. Clicks on drawer rows are routed by view id to other screens,
 * to web pages shown in WebViewActivity, or to a theme change. Subclasses override
 * onDrawerRowClick for their own rows and call super for the rest. A theme change is stored in
 * preferences, and then the activity is recreated.
 */
package org.fenvefen.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import org.fenvefen.app.R;

public abstract class DrawerActivity extends BaseActivity {
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            // Replaces the home indicator with the drawer icon.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_drawer);
        }

        // The subclass layout must contain drawer_layout, and getToolbar must return the toolbar
        // the toggle is attached to.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                getToolbar(), R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Hide the row of the current theme
        int viewId = isDarkTheme() ? R.id.drawer_dark_theme : R.id.drawer_light_theme;
        LinearLayout checkLayout = (LinearLayout) mDrawerLayout.findViewById(viewId);
        checkLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the drawer and is consumed by returning true; other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            } else {
                mDrawerLayout.openDrawer(Gravity.START);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onDrawerRowClick(View v) {
        // Unknown ids fall through to the default branch and are ignored.
        switch (v.getId()) {
            case R.id.drawer_home:
                startActivity(MainActivity.class);
                break;

            case R.id.drawer_bookmark:
                startActivity(BookmarkActivity.class);
                break;

            case R.id.drawer_downloaded:
                startActivity(DownloadActivity.class);
                break;

            case R.id.drawer_history:
                startActivity(HistoryActivity.class);
                break;

            case R.id.drawer_all:
                startActivity(BookListActivity.class);
                break;

            case R.id.drawer_light_theme:
                switchToLightTheme();
                break;

            case R.id.drawer_dark_theme:
                switchToDarkTheme();
                break;

            case R.id.drawer_site:
                // WebViewActivity receives the given URI as its intent data.
                startWebView("zybd://site.example/TCM/");
                break;

            case R.id.drawer_search:
                startWebView("zybd://search.example/");
                break;

            case R.id.drawer_video:
                startWebView("zybd://site.example/video/");
                break;

            case R.id.drawer_support:
                startActivity(SupportActivity.class);
                break;

            default:
                break;
        }
    }

    protected void switchToDarkTheme() {
        switchTheme(true);
    }

    protected void switchToLightTheme() {
        switchTheme(false);
    }

    private void switchTheme(boolean toDark) {
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        boolean isDarkTheme = prefs.getBoolean("dark_theme", false);

        // Save changes
        if (isDarkTheme != toDark) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("dark_theme", !isDarkTheme);
            editor.apply();
        }

        int androidVersion = Build.VERSION.SDK_INT;
        // recreate is used above Honeycomb; on older versions the activity starts its own intent
        // again and finishes this instance.
        if (androidVersion > Build.VERSION_CODES.HONEYCOMB) {
            recreate();
        } else {
            startActivity(getIntent());
            finish();
        }
    }

    protected void startActivity(Class<?> cls) {
        // Do not restart current activity
        if (this.getClass() != cls) {
            Intent intent = new Intent(this, cls);
            // CLEAR_TOP reuses an instance of the target already in the back stack and closes the
            // activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        getDrawerLayout().closeDrawers();
    }

    protected void startWebView(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    protected DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    protected ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }
}
