/*
 * Stand-in for the ScrollGalleryView library, which no registry reached here serves: a small
 * gallery that shows the chosen image above a strip of thumbnails; a tap on a thumbnail shows its
 * image. It has no zoom and no swiping.
 */
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import java.util.ArrayList;
import java.util.List;

public class ScrollGalleryView extends LinearLayout {
    private static final MediaLoader.SuccessCallback NO_CALLBACK = new MediaLoader.SuccessCallback() {
        @Override
        public void onSuccess() {
        }
    };

    private final ImageView image;
    private final LinearLayout thumbnails;
    private final List<MediaInfo> media = new ArrayList<>();
    private int thumbnailSize;

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        HorizontalScrollView strip = new HorizontalScrollView(context);
        thumbnails = new LinearLayout(context);
        strip.addView(thumbnails);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ScrollGalleryView setThumbnailSize(int size) {
        thumbnailSize = size;
        return this;
    }

    /**
     * Zoom is ignored in this stub, unlike the library, where `setZoom` turns on zooming of the
     * shown image.
     */
    public ScrollGalleryView setZoom(boolean zoom) {
        return this;
    }

    /**
     * The fragment manager is ignored here; the library needs it to host its swipeable image
     * pages.
     */
    public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
        return this;
    }

    public ScrollGalleryView addMedia(List<MediaInfo> infos) {
        for (MediaInfo info : infos) {
            final int position = media.size();
            media.add(info);
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            thumbnails.addView(thumbnail, new LayoutParams(thumbnailSize, thumbnailSize));
            info.getLoader().loadThumbnail(getContext(), thumbnail, NO_CALLBACK);
        }
        return this;
    }

    public ScrollGalleryView setCurrentItem(int position) {
        media.get(position).getLoader().loadMedia(getContext(), image, NO_CALLBACK);
        return this;
    }
}
