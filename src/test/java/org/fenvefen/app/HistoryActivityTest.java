/*
 * Tests the history screen. It shows one row per book with the last chapter read, newest first. A
 * tap reopens that chapter. The delete menu item clears both the list and the stored history, and
 * they stay empty after a recreate.
 */
package org.fenvefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.fenvefen.app.activity.ChapterActivity;
import org.fenvefen.app.activity.HistoryActivity;
import org.fenvefen.app.helper.DBManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


public class HistoryActivityTest extends AppTestBase {

    @Test
    public void listsTheLastChapterPerBookNewestFirstReopensAndDeletes() throws Exception {
        DBManager dbManager = importBooks();
        dbManager.addHistory(db(), 1, "神农本草经", 2, "上品");
        // The short pause gives the second entry a later time than the first, so its book, 伤寒论, is
        // expected at the top.
        Thread.sleep(5);
        dbManager.addHistory(db(), 2, "伤寒论", 1, "辨太阳病脉证并治上");
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity activity = controller.get();
        final ListView list = activity.findViewById(R.id.history_list);
        // The list fills asynchronously, so the test polls until both entries arrive.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The layout pass creates the row views, so `getChildAt` returns the rows rather than
        // null.
        layout(activity);
        assertEquals("伤寒论", ((TextView) list.getChildAt(0).findViewById(R.id.history_row_book_title)).getText());
        assertEquals("上品", ((TextView) list.getChildAt(1).findViewById(R.id.history_row_chap_title)).getText());

        // Row 1 is the older entry: book 1, chapter 2. Those are the extras checked next.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent chapter = started(activity, ChapterActivity.class);
        assertEquals(1, chapter.getIntExtra("book_id", -1));
        assertEquals(2, chapter.getIntExtra("chap_id", -1));

        shadowOf(activity).clickMenuItem(R.id.action_delete_history);
        assertEquals(0, list.getAdapter().getCount());
        assertNull(dbManager.getAllHistory(db()));
        // Turned, the screen does not bring the deleted entries back.
        controller.recreate();
        waitFor(() -> true);
        assertEquals(0, ((ListView) controller.get().findViewById(R.id.history_list)).getAdapter().getCount());
    }
}
