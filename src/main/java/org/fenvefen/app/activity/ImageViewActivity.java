/*
 * Shows one book's images in a swipeable, zoomable gallery with a thumbnail strip. onCreate reads
 * the book id, the start position and the image names from the intent extras. It wraps each name
 * in a ContentImageLoader and hands the list to the ScrollGalleryView. The gallery then calls back
 * into each loader, which fetches the bitmap with Glide from the address ServerUtils.getImageUrl
 * builds. The full image and its thumbnail are fetched from that same address.
 */
package org.fenvefen.app.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import java.util.ArrayList;
import java.util.List;

import org.fenvefen.app.R;
import org.fenvefen.app.utils.ServerUtils;

public class ImageViewActivity extends AppCompatActivity {

    private int bookId;
    private ScrollGalleryView scrollGalleryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);

        Bundle bundle = getIntent().getExtras();
        // When the "book_id" extra is absent, 44 is used as the book id.
        bookId = bundle.getInt("book_id", 44);
        int position = bundle.getInt("image_position", 0);
        final String[] images = bundle.getStringArray("image_names");
        // One MediaInfo is made per name, in array order, so "image_position" indexes this list;
        // for example position 2 opens the third name.
        List<MediaInfo> infos = new ArrayList<>(images.length);
        for (final String image : images) {
            infos.add(MediaInfo.mediaLoader(new ContentImageLoader(bookId, image)));
        }

        Log.e("ImageView", "position: " + position);
        scrollGalleryView = (ScrollGalleryView) findViewById(R.id.scroll_gallery_view);
        // setCurrentItem is chained after addMedia so the position refers to media already added.
        scrollGalleryView
                .setThumbnailSize(100)
                .setZoom(true)
                .setFragmentManager(getSupportFragmentManager())
                .addMedia(infos)
                .setCurrentItem(position);
    }

    /**
     * Loads one image of one book; the URL is built once here and reused for thumbnails.
     */
    private class ContentImageLoader implements MediaLoader {

        private int bookId;
        private String imageName;
        private String url;

        public ContentImageLoader(int bookId, String imageName) {
            this.bookId = bookId;
            this.imageName = imageName;
            url = ServerUtils.getImageUrl(bookId, imageName);
        }

        @Override
        public boolean isImage() {
            return true;
        }

        @Override
        public void loadMedia(Context context, final ImageView imageView, final SuccessCallback callback) {
            String imageUrl = ServerUtils.getImageUrl(bookId, imageName);
            Glide.with(context).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    imageView.setImageBitmap(resource);
                    callback.onSuccess();
                }
            });
        }

        @Override
        public void loadThumbnail(Context context, final ImageView thumbnailView, final SuccessCallback callback) {
            // The thumbnail uses the full-size source; Glide decodes it and the gallery's
            // thumbnail view displays it.
            Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    thumbnailView.setImageBitmap(resource);
                    callback.onSuccess();
                }
            });
        }
    }
}
