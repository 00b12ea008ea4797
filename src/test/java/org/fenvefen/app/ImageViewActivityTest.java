/*
 * Tests `ImageViewActivity`. It opens on the image at `image_position`, builds one thumbnail per
 * name, and shows a thumbnail's image when it is tapped. Images are told apart by bitmap width,
 * since the two files have different widths.
 */
package org.fenvefen.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.fenvefen.app.activity.ImageViewActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ImageViewActivityTest extends AppTestBase {

    private static int width(ImageView view) {
        // Width 0 stands for "nothing loaded yet", so the `waitFor` conditions stay false until
        // the bitmap arrives.
        return view.getDrawable() == null ? 0 : ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void opensAtTheTappedImageAndThumbnailsSwitchIt() throws Exception {
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, new Intent()
                .putExtra("book_id", 1)
                .putExtra("image_names", new String[] {"herb.png", "root.png"})
                .putExtra("image_position", 1)).setup().get();
        ViewGroup gallery = activity.findViewById(R.id.scroll_gallery_view);
        final ImageView image = (ImageView) gallery.getChildAt(0);
        // Child 1 of the gallery is the scrolling strip, and its child 0 is the row of thumbnails.
        final ViewGroup thumbnails = (ViewGroup) ((ViewGroup) gallery.getChildAt(1)).getChildAt(0);
        // root.png is 20 pixels wide, herb.png 40.
        waitFor(() -> width(image) == 20);
        assertEquals(2, thumbnails.getChildCount());
        // The thumbnails follow the order of `image_names`: herb.png (40 pixels) first, then
        // root.png (20 pixels).
        waitFor(() -> width((ImageView) thumbnails.getChildAt(0)) == 40
                && width((ImageView) thumbnails.getChildAt(1)) == 20);
        // Tapping thumbnail 0 switches the main image from root.png (20) to herb.png (40).
        thumbnails.getChildAt(0).performClick();
        waitFor(() -> width(image) == 40);
    }
}
