/*
 * Supplies the images that Html.fromHtml asks for, drawing them into a TextView once they load.
 * getDrawable returns an empty placeholder at once and starts a Glide load into a BitmapTarget.
 * The source is the image file in this book's folder under the app's private "books" directory
 * when that file exists, otherwise a server URL. If the book folder exists but the file does not,
 * the downloaded bitmap is also written into that folder. When a bitmap arrives, the target sizes
 * it to the TextView's width, gives it to the placeholder and resets the TextView's text so the
 * view lays out again.
 */
package org.fenvefen.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ZybdImageGetter implements Html.ImageGetter {

    private Context mContext;
    private TextView mTextView;
    /**
     * Keyed by source string, so a source that repeats within one getter gets the same placeholder
     * object back.
     */
    private Map<String, BitmapDrawablePlaceholder> placeholderMap;
    private int mBookId;

    public ZybdImageGetter(Context context, TextView textView, int bookId) {
        // Glide requests and getDir both use the application context, so a load is tied to the
        // application's lifecycle, not to an activity's.
        mContext = context.getApplicationContext();
        mTextView = textView;
        mBookId = bookId;
        placeholderMap = new HashMap<>();
    }

    @Override
    public Drawable getDrawable(String source) {
        BitmapDrawablePlaceholder placeholder = placeholderMap.get(source);
        if (placeholder == null) {
            placeholder = new BitmapDrawablePlaceholder();
            placeholderMap.put(source, placeholder);
        }
        BitmapTarget target = new BitmapTarget(placeholder, source);
        File finBooksDir = mContext.getDir("books", Context.MODE_PRIVATE);
        File bookDir = new File(finBooksDir, Integer.toString(mBookId));
        File imageFile = new File(bookDir, source);
        // The containment check sends sources such as "../x", whose canonical path leaves the book
        // folder, to the network with no local read and no save. A missing book folder also skips
        // the local cache and saving.
        if (bookDir.exists() && isInsideDir(bookDir, imageFile)) {
            if (imageFile.exists()) {
                Glide.with(mContext)
                        .asBitmap()
                        .load(imageFile)
                        .into(target);
                // The placeholder draws nothing until onResourceReady gives it the loaded
                // drawable.
                return placeholder;
            } else {
                // There is no return in this branch, so control falls through to the network load,
                // and the target saves what it downloads.
                target.needsSave(true);
            }
        }
        // Reached for a missing local file, a missing book folder or a path outside the folder.
        String imageUrl = ServerUtils.getImageUrl(mBookId, source);
        Glide.with(mContext).asBitmap().load(imageUrl).into(target);
        return placeholder;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling from passing the prefix test. For example,
            // ".../books/12/a.png" does not start with ".../books/1/".
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so it is never read or written
            // locally.
            return false;
        }
    }

    /**
     * Shrinks an image that is wider than the TextView to the view's width, keeping its aspect
     * ratio, and centers a narrower image at its own size. A 1000x500 image in a 500 px view gives
     * (0,0,500,250). A 200x100 image in the same view gives left 150 and right 350. Before layout
     * the view's width is 0, so wide images get zero-size bounds.
     */
    private Rect calcDrawableBounds(int width, int height) {
        Rect bounds = new Rect();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = mTextView.getWidth();
        if (width > screenWidth) {
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = screenWidth;
            // Integer arithmetic, so the scaled height is truncated.
            bounds.bottom = height * screenWidth / width;
        } else {
            bounds.top = 0;
            bounds.bottom = height ;
            bounds.left = (screenWidth - width) / 2;
            bounds.right = bounds.left + width;
        }
        return bounds;
    }

    /**
     * Each getDrawable call makes its own target, which records the file name it may save to and
     * whether to save it.
     */
    private class BitmapTarget extends SimpleTarget<Bitmap> {

        private BitmapDrawablePlaceholder placeholder;
        private String imageName;
        private boolean needSave;

        public BitmapTarget(BitmapDrawablePlaceholder holder, String targetName) {
            placeholder = holder;
            imageName = targetName;
            needSave = false;
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            Drawable drawable = new BitmapDrawable(mContext.getResources(), resource);
            int width = resource.getWidth();
            int height = resource.getHeight();
            Rect rect = calcDrawableBounds(width, height);
            drawable.setBounds(rect);
            // The placeholder needs the same bounds because the image span measures its space from
            // the drawable the span holds, which is the placeholder.
            placeholder.setBounds(rect);
            placeholder.setDrawable(drawable);
            // Setting the same text again makes the TextView measure its spans again with the new
            // bounds.
            mTextView.setText(mTextView.getText());
            mTextView.invalidate();
            // Only network loads flagged by getDrawable are saved. Local file loads never rewrite
            // the file.
            if (needSave) {
                saveImage(resource);
            }
        }

        /**
         * Writes the file on a background AsyncTask. It checks the folder and containment again
         * before opening the file. The bitmap is always saved as JPEG at quality 100, whatever
         * extension the name has.
         */
        private void saveImage(final Bitmap resource) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    File finBooksDir = mContext.getDir("books", Context.MODE_PRIVATE);
                    File bookDir = new File(finBooksDir, Integer.toString(mBookId));
                    if (!bookDir.exists()) {
                        return null;
                    }

                    try {
                        File imageFile = new File(bookDir, imageName);
                        if (!isInsideDir(bookDir, imageFile)) {
                            return null;
                        }
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        resource.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                    } catch (IOException e) {
                        // A write failure is only printed, and the image stays shown from memory.
                        e.printStackTrace();
                    }

                    return null;
                }
            }.execute();
        }

        public void needsSave(boolean needSave) {
            this.needSave = needSave;
        }
    }

    /**
     * The drawable that getDrawable returns. It draws nothing until setDrawable supplies the
     * loaded image, then draws that image.
     */
    static class BitmapDrawablePlaceholder extends BitmapDrawable {

        protected Drawable drawable;

        @Override
        public void draw(final Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
