package org.fenvefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.fenvefen.app.activity.MainActivity;
import org.fenvefen.app.activity.SplashActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartUpTest extends AppTestBase {

    @Test
    public void firstRunImportsTheBooksAndOpensHome() throws Exception {
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent home = shadowOf(splash.get()).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        final RecyclerView random = main.findViewById(R.id.random_book);
        waitFor(() -> random.getAdapter().getItemCount() == 6);
        random.measure(0, 0);
        random.layout(0, 0, 1000, 2000);
        TextView first = (TextView) random.getChildAt(0);
        assertTrue(first.getText().length() > 0);
    }
}
