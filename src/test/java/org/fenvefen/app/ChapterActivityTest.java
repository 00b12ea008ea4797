/*
 * Drives the chapter reader over the books the base class imports. It covers paging with the next
 * and previous buttons, the history written on pause, the related-chapter and link grids, taps on
 * inline pictures and the bookmark toggle. It also covers the text size control that persists
 * across launches, the toolbar title that follows scrolling, the drawer rows and the retry after a
 * failed load. Chapters are shown as fragments that load asynchronously. Every check therefore
 * first goes through page(), which waits until the right fragment has a view showing the expected
 * title.
 */
package org.fenvefen.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.fenvefen.app.activity.BookActivity;
import org.fenvefen.app.activity.ChapterActivity;
import org.fenvefen.app.activity.ImageViewActivity;
import org.fenvefen.app.fragment.ChapterFragment;
import org.fenvefen.app.helper.DBManager;
import org.fenvefen.app.service.DownloadBookService;
import org.fenvefen.app.widget.RichTextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class ChapterActivityTest extends AppTestBase {

    /**
     * Passes the book and chapter in the same extras the other screens use, and runs the
     * controller through setup so the activity is resumed and visible.
     */
    private static ActivityController<ChapterActivity> open(int bookId, int chapId) {
        return Robolectric.buildActivity(ChapterActivity.class,
                new Intent().putExtra("book_id", bookId).putExtra("chap_id", chapId)).setup();
    }

    /** The page of the chapter, once it shows the chapter's title. */
    private static View page(final ChapterActivity activity, final int chapId, final String title) throws Exception {
        // Several chapter fragments can exist at once, so a match needs both the chap_id argument
        // and a created view. The title check waits out a view whose content is still loading. If
        // several match, the last one in the fragment manager's list is kept.
        final View[] page = new View[1];
        waitFor(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ChapterFragment && fragment.getArguments().getInt("chap_id") == chapId && fragment.getView() != null
                        && title.equals(((TextView) fragment.getView().findViewById(R.id.chapter_title)).getText().toString())) {
                    page[0] = fragment.getView();
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    /**
     * The label reads as current over total, for example 1/3 on the first of three chapters.
     */
    private static String progress(ChapterActivity activity) {
        return ((TextView) activity.findViewById(R.id.chapter_progress)).getText().toString();
    }

    @Test
    public void readsChaptersMovesBetweenThemAndRecordsHistory() throws Exception {
        DBManager dbManager = importBooks();
        ActivityController<ChapterActivity> controller = open(1, 1);
        ChapterActivity activity = controller.get();
        // Book 1 has three chapters, 序录, 上品 and 中品, so the label counts to 3.
        View first = page(activity, 1, "序录");
        assertTrue(((TextView) first.findViewById(R.id.chapter_content)).getText().toString().contains("上药一百二十种为君"));
        assertEquals("1/3", progress(activity));

        first.findViewById(R.id.chapter_next).performClick();
        // Each move waits for the next page by its title before clicking on it, so the button
        // pressed belongs to the page being shown.
        page(activity, 2, "上品").findViewById(R.id.chapter_next).performClick();
        View third = page(activity, 3, "中品");
        assertEquals("3/3", progress(activity));
        // On the last chapter the next button is hidden but keeps its space, INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, third.findViewById(R.id.chapter_next).getVisibility());
        third.findViewById(R.id.chapter_last).performClick();
        page(activity, 2, "上品");
        assertEquals("2/3", progress(activity));

        // Pausing is what writes the history. Chapter 2 is the last one shown, after moving
        // through 1, 2, 3 and back to 2.
        controller.pause();
        assertEquals(2, dbManager.getLastReadChapterOfBook(db(), 1).chapId);
    }

    @Test
    public void linksImagesAndTheBookmarkToggle() throws Exception {
        DBManager dbManager = importBooks();
        ChapterActivity activity = open(1, 1).get();
        View page = page(activity, 1, "序录");
        // The grids need a layout pass before getChildAt returns their cells.
        layout(activity);

        GridView related = page.findViewById(R.id.chapter_related);
        // The first related entry points to a chapter of another book, so a new chapter screen
        // starts with book 2 and chapter 1.
        related.performItemClick(related.getChildAt(0), 0, 0);
        Intent chapter = started(activity, ChapterActivity.class);
        assertEquals(2, chapter.getIntExtra("book_id", -1));
        assertEquals(1, chapter.getIntExtra("chap_id", -1));
        GridView links = page.findViewById(R.id.chapter_links);
        links.performItemClick(links.getChildAt(0), 0, 0);
        // Link cells leave the app: they start a plain ACTION_VIEW intent with the link as its
        // data.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("zybd://www.tcmlibrary.example/1/", link.getDataString());

        // A tap on the second image opens the gallery at it.
        RichTextView content = page.findViewById(R.id.chapter_content);
        Spanned text = (Spanned) content.getText();
        // Index 1 is the second picture in text order.
        ImageSpan image = text.getSpans(0, text.length(), ImageSpan.class)[1];
        Layout textLayout = content.getLayout();
        int offset = text.getSpanStart(image);
        int line = textLayout.getLineForOffset(offset);
        // Layout coordinates are relative to the text area, so the view's padding is added. The
        // extra pixel to the right puts the point inside the picture rather than on its left edge,
        // and y is the middle of the picture's line.
        float x = textLayout.getPrimaryHorizontal(offset) + content.getTotalPaddingLeft() + 1;
        float y = (textLayout.getLineTop(line) + textLayout.getLineBottom(line)) / 2f + content.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at the same point make a tap.
        content.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent gallery = started(activity, ImageViewActivity.class);
        assertEquals(1, gallery.getIntExtra("book_id", -1));
        // The gallery gets every picture name of the chapter in text order plus the index of the
        // tapped one, so it opens at root.png.
        assertArrayEquals(new String[] {"herb.png", "root.png"}, gallery.getStringArrayExtra("image_names"));
        assertEquals(1, gallery.getIntExtra("image_position", -1));

        View bookmark = page.findViewById(R.id.chapter_bookmark);
        // Marking a chapter also marks its book; the second click clears the chapter's mark.
        bookmark.performClick();
        assertTrue(dbManager.isChapterMarked(db(), 1, 1));
        assertTrue(dbManager.isBookMarked(db(), 1));
        bookmark.performClick();
        assertFalse(dbManager.isChapterMarked(db(), 1, 1));
    }

    @Test
    public void textSizeToolbarTitleAndDrawerRows() throws Exception {
        importBooks();
        ActivityController<ChapterActivity> controller = open(1, 2);
        ChapterActivity activity = controller.get();
        View page = page(activity, 2, "上品");
        layout(activity);

        MenuItem adjust = activity.getToolbar().getMenu().findItem(R.id.action_adjust_size);
        // The drawer row expands the size control in the toolbar instead of changing the size
        // itself.
        activity.findViewById(R.id.drawer_adjust).performClick();
        assertTrue(adjust.isActionViewExpanded());
        // Two steps up and one down leave a net step of one, and the expected size afterwards is
        // 17.
        adjust.getActionView().findViewById(R.id.plus).performClick();
        adjust.getActionView().findViewById(R.id.plus).performClick();
        adjust.getActionView().findViewById(R.id.minus).performClick();
        TextView content = page.findViewById(R.id.chapter_content);
        assertEquals(17f, content.getTextSize(), 0.01f);
        // The activity is destroyed fully, so the size seen by the next one is not carried by this
        // instance.
        controller.pause().stop().destroy();
        // The size is kept for the next time.
        ChapterActivity next = open(1, 2).get();
        assertEquals(17f, ((TextView) page(next, 2, "上品").findViewById(R.id.chapter_content)).getTextSize(), 0.01f);
        assertEquals(17, next.getContentTextSize());

        // The chapter title replaces the book title once the header has scrolled away.
        page = page(next, 2, "上品");
        // A short screen, so that the chapter scrolls.
        layout(next, 300);
        ((ScrollView) page).scrollTo(0, page.findViewById(R.id.chapter_title).getHeight() + 1);
        // Scrolling one pixel past the title's height moves the chapter title into the toolbar and
        // removes the progress label from layout.
        assertEquals("上品", next.getToolbar().getTitle().toString());
        assertEquals(View.GONE, next.findViewById(R.id.chapter_progress).getVisibility());
        ((ScrollView) page).scrollTo(0, 0);
        // Back at the top, the toolbar shows the book title again.
        assertEquals("神农本草经", next.getToolbar().getTitle().toString());

        next.findViewById(R.id.drawer_contents).performClick();
        // The contents row opens the contents screen of the book being read.
        assertEquals(1, started(next, BookActivity.class).getIntExtra("book_id", -1));
        next.findViewById(R.id.drawer_download).performClick();
        assertEquals(DownloadBookService.class.getName(),
                shadowOf(next).getNextStartedService().getComponent().getClassName());
        // Once the service is started, the download row's label switches to the downloading text.
        assertEquals("正在下载", ((TextView) next.findViewById(R.id.drawer_download_text)).getText().toString());
    }

    /** Whether the page's two pictures have their size. */
    private static boolean picturesShow(View page) {
        // Reads the spans from the text itself, so the check sees the drawables the page holds
        // right now.
        Spanned text = (Spanned) ((TextView) page.findViewById(R.id.chapter_content)).getText();
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        for (ImageSpan image : images) {
            if (image.getDrawable().getBounds().isEmpty()) {
                return false;
            }
        }
        // Empty bounds on any picture mean it has not been sized yet; the count check also fails a
        // page whose two pictures are not both in place.
        return images.length == 2;
    }

    @Test
    public void picturesKeepTheirSizeWhenAPageIsShownAgain() throws Exception {
        importBooks();
        ChapterActivity activity = open(1, 1).get();
        View first = page(activity, 1, "序录");
        // Each poll lays the activity out, so the first showing gets its size from these explicit
        // layout passes.
        waitFor(() -> {
            layout(activity);
            return picturesShow(first);
        });
        // Moving two pages away and back gives chapter 1 a new view, which the identity check
        // below confirms.
        first.findViewById(R.id.chapter_next).performClick();
        page(activity, 2, "上品").findViewById(R.id.chapter_next).performClick();
        page(activity, 3, "中品").findViewById(R.id.chapter_last).performClick();
        page(activity, 2, "上品").findViewById(R.id.chapter_last).performClick();
        View again = page(activity, 1, "序录");
        assertTrue(again != first);
        // Only the system's own frames lay the page out from here on.
        TextView content = again.findViewById(R.id.chapter_content);
        waitFor(() -> {
            // Each poll only advances the main looper by 20 ms, so any layout comes from frames
            // the system schedules. The height check fails while the text view is shorter than its
            // full text plus padding.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return picturesShow(again) && content.getLayout() != null
                    && content.getHeight() >= content.getLayout().getHeight() + content.getTotalPaddingTop() + content.getTotalPaddingBottom();
        });
    }

    @Test
    public void aFailedChapterShowsTheRetryText() throws Exception {
        importBooks();
        // The server has no book 4.
        ChapterActivity activity = open(4, 1).get();
        // Book 4 loads asynchronously and fails, so the retry text shows only after the wait.
        waitFor(() -> activity.findViewById(R.id.chapter_text_failed).getVisibility() == View.VISIBLE);
        View failed = activity.findViewById(R.id.chapter_text_failed);
        // A click retries at once: the progress bar shows straight away, and since the server
        // still lacks the book, the failure text comes back.
        failed.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chapter_progress_bar).getVisibility());
        waitFor(() -> failed.getVisibility() == View.VISIBLE);
    }
}
