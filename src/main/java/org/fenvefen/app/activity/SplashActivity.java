/*
 * Splash screen that opens MainActivity only after two events have both happened: a background
 * InitAppTask and a 2000 ms timer. Each event calls startMainActivity, which counts mCount down
 * from 2 and, on reaching zero, starts MainActivity and finishes the splash. The init task sets up
 * ads and, on first run, seeds the book database from the bundled asset "all". onPause removes the
 * timer and onResume posts it again until it has fired once. A splash that is not the root of its
 * task finishes at once without starting anything.
 */
package org.fenvefen.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;

import org.fenvefen.app.AdUtils;
import org.fenvefen.app.R;
import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.model.Sum;

public class SplashActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Minimum time in milliseconds the splash stays up.
     */
    private static final int SPLASH_TIMEOUT = 2000;
    private static final int REQUEST_PHONE_STATE_CODE = 0x10;

    // 初始化任务和延时都完成后才进入主页
    private int mCount = 2;
    private InitAppTask mInitAppTask;
    private Handler mDelayedHandler;
    private Runnable mDelayedRunnable;
    /**
     * Set once the timer fires, so onResume stops re-posting it and the timer cannot count twice.
     */
    private boolean mDelayPassed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // When the app is already running and this activity is launched on top of its task, it
        // closes instead of starting a second init.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        originalStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("splash", "onRequestPermissionResult");
        if (requestCode == REQUEST_PHONE_STATE_CODE) {
            // Starts the splash flow whatever grantResults holds, so a denied permission does not
            // block entry.
            originalStart();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void originalStart() {
        mInitAppTask = new InitAppTask();
        mDelayedHandler = new Handler();
        mDelayedRunnable = new Runnable() {
            @Override
            public void run() {
                mDelayPassed = true;
                startMainActivity();
            }
        };
        mInitAppTask.execute();
        mDelayedHandler.postDelayed(mDelayedRunnable, SPLASH_TIMEOUT);
    }

    /**
     * 向用户说明原因并请求存储权限
     */
    private void requestPermission() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.splash_wrapper),
                "为了给您提供更佳的服务体验，需要收集匿名统计数据以优化应用，请同意稍后的应用授权请求。该" +
                        "权限只用于读取用户唯一标识，本应用不会收集您的隐私信息。", Snackbar.LENGTH_INDEFINITE).setAction("好", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code sent here is the one onRequestPermissionsResult checks before
                // restarting the flow.
                ActivityCompat.requestPermissions(SplashActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PHONE_STATE_CODE);
            }
        });
        TextView snackbarActionMessage = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        // The Theme-aware getColor overload exists only from API 23, so older devices use the
        // single-argument form.
        final int titleColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.ic_white, getTheme())
                : getResources().getColor(R.color.ic_white);
        snackbarActionMessage.setTextColor(titleColor);
        snackbarActionMessage.setMaxLines(4);
        snackbar.show();
    }

    /**
     * 启动主页
     */
    private synchronized void startMainActivity() {
        // Two calls bring the count to zero, in either order; for example, timer first gives 1,
        // then the task finishing gives 0 and MainActivity opens.
        mCount--;
        if (mCount == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // A timer removed here starts again in onResume.
        if (mDelayedHandler != null)
            mDelayedHandler.removeCallbacks(mDelayedRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts the full 2000 ms again rather than the time left, so each pause restarts the wait
        // from zero.
        if (mDelayedHandler != null && !mDelayPassed) {
            mDelayedHandler.removeCallbacks(mDelayedRunnable);
            mDelayedHandler.postDelayed(mDelayedRunnable, SPLASH_TIMEOUT);
        }
    }

    /**
     * Runs ad setup and first-run database seeding off the main thread, then counts as one of the
     * two events.
     */
    private class InitAppTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            AdUtils.onInit(SplashActivity.this);
            initBookListDatabase();
            return null;
        }

        private void initBookListDatabase() {
            SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            // The first_run flag is cleared before the import, so an import that throws is not
            // attempted again on later launches.
            if (prefs.getBoolean("first_run", true)) {
                prefs.edit().putBoolean("first_run", false).apply();
                Gson gson = new Gson();
                try {
                    // Parses the asset as UTF-8 JSON into Sum and writes sum.books through a
                    // writable handle that is closed afterwards.
                    InputStreamReader reader = new InputStreamReader(getAssets().open("all"), "UTF8");
                    Sum sum = gson.fromJson(reader, Sum.class);
                    reader.close();
                    DBManager dbManager = new DBManager(SplashActivity.this);
                    SQLiteDatabase db = dbManager.openForWrite();
                    dbManager.addBooks(db, sum.books);
                    db.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, the same thread as the timer runnable.
            startMainActivity();
        }
    }
}
