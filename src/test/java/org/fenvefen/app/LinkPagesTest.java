/*
 * The tests resolve a zybd intent to `WebViewActivity` and check it loads the http form. They
 * click texts on the support screen to check its pay link and clipboard copy. They size each of
 * the eight Xifen grids against its string array. They split raw strings into `TextLink`s.
 * `withText` finds a view by its shown text.
 */
package org.fenvefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.fenvefen.app.activity.SupportActivity;
import org.fenvefen.app.activity.WebViewActivity;
import org.fenvefen.app.activity.XifenActivity;
import org.fenvefen.app.model.TextLink;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The web page screen and the screens of links that lead to it. */
public class LinkPagesTest extends AppTestBase {

    /**
     * This returns the first match. With no view showing the text, `views.get(0)` throws, which
     * fails the test.
     */
    private static View withText(android.app.Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.get(0);
    }

    @Test
    public void zybdLinksOpenInTheWebPageScreenAsHttp() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("zybd://site.example/xifen/fang/guizhitang/"));
        // The manifest must route a zybd `ACTION_VIEW` intent to `WebViewActivity`; this check
        // resolves it the way the system would.
        assertEquals(WebViewActivity.class.getName(),
                app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, view).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // Only the scheme changes, from zybd to http; host and path are kept as they were.
        assertEquals("http://site.example/xifen/fang/guizhitang/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void supportOpensThePayLinkAndCopiesTexts() {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        withText(activity, "支付宝捐助").performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // Only the https scheme of the pay link is checked, not its full address.
        assertEquals("https", pay.getData().getScheme());

        withText(activity, "公众号").performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("tcmlibrary", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void xifenGridsFillFromTheirArraysAndOpenTheirLinks() {
        XifenActivity activity = Robolectric.buildActivity(XifenActivity.class).setup().get();
        // `grids` and `arrays` are paired by index, and each grid's adapter must hold one item per
        // string in its array.
        int[] grids = {R.id.grid_xifen_guijin_guijing, R.id.grid_xifen_guijin_yaoxing, R.id.grid_xifen_guijin_yaowei,
                R.id.grid_xifen_guijin_zhuzhi, R.id.grid_xifen_guijin_mingcheng, R.id.grid_xifen_fangji_zhuzhi,
                R.id.grid_xifen_fangji_jixing, R.id.grid_xifen_fangji_mingcheng};
        int[] arrays = {R.array.xifen_guijing_guijing, R.array.xifen_guijing_yaoxing, R.array.xifen_guijing_yaowei,
                R.array.xifen_guijing_zhuzhi, R.array.xifen_guijing_mingcheng, R.array.xifen_fangji_zhuzhi,
                R.array.xifen_fangji_jixing, R.array.xifen_fangji_mingcheng};
        for (int i = 0; i < grids.length; i++) {
            RecyclerView grid = activity.findViewById(grids[i]);
            assertEquals(activity.getResources().getStringArray(arrays[i]).length, grid.getAdapter().getItemCount());
        }
        // The layout pass creates the grid item views, so the click below finds child 0.
        layout(activity);
        ((RecyclerView) activity.findViewById(R.id.grid_xifen_fangji_mingcheng)).getChildAt(0).performClick();
        assertEquals("zybd://site.example/xifen/fang/guizhitang/", shadowOf(activity).getNextStartedActivity().getDataString());

        // The view's tag is the address it opens, as the started intent's data shows.
        activity.getWindow().getDecorView().findViewWithTag("zybd://site.example/xifen/").performClick();
        assertEquals("zybd://site.example/xifen/", shadowOf(activity).getNextStartedActivity().getDataString());
        // A view without an address does nothing.
        activity.onGoBtnClick(new View(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void textLinksSplitAtTheBarAndOpenInTheApp() {
        TextLink[] links = TextLink.fromArray(new String[] {"桂枝汤|http://site.example/a/", "no bar", "|http://x/",
                "外链|https://site.example/b/"});
        assertEquals("桂枝汤", links[0].text);
        assertEquals("zybd://site.example/a/", links[0].url);
        assertNull(links[1]);
        assertNull(links[2]);
        assertEquals("https://site.example/b/", links[3].url);
    }
}
