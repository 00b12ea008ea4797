/*
 * Fills a container with a motto card. Each public add*Ad method passes its container to addMotto,
 * which inflates a card showing a randomly chosen motto and its source, opens SupportActivity when
 * tapped, and makes the container full-width and visible. The two lifecycle hooks have empty
 * bodies.
 */
package org.fenvefen.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Random;

import org.fenvefen.app.activity.SupportActivity;

public class AdUtils {

    /**
     * Shared by all calls and seeded from the clock, so the chosen motto can differ between
     * launches.
     */
    private static Random random = new Random(System.currentTimeMillis());

    public static void addMainAd(ViewGroup gallery) {
        AdUtils.addMotto(gallery);
    }

    public static void addTitleAd(ViewGroup gallery) {
        AdUtils.addMotto(gallery);
    }

    public static void addContentAd(ViewGroup gallery) {
        AdUtils.addMotto(gallery);
    }

    public static void addTailAd(ViewGroup gallery) {
        AdUtils.addMotto(gallery);
    }

    public static void addBookInfoAd(ViewGroup gallery) {
        AdUtils.addMotto(gallery);
    }

    public static void addBookListAd(ViewGroup gallery) {
        AdUtils.addMotto(gallery);
    }

    public static void onChapterActivityCreate() {

    }

    public static void onInit(Context context) {
        return;
    }

    /**
     * Zeroes only the left and right margins and keeps top and bottom, and only when the
     * container's params support margins; requestLayout makes the change take effect.
     */
    private static void resetHorizontalMargin(ViewGroup gallery) {
        if (gallery.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams clp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
            clp.setMargins(0, clp.topMargin, 0, clp.bottomMargin);
            gallery.requestLayout();
        }
    }

    private static void addMotto(final ViewGroup gallery) {
        // attachToRoot is false, so the card is added only once, by the explicit addView below
        // with its own params.
        View ad = LayoutInflater.from(gallery.getContext()).inflate(R.layout.ad_mottoes, gallery, false);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(gallery.getContext(), SupportActivity.class);
                gallery.getContext().startActivity(intent);
            }
        });
        TextView motto = (TextView) ad.findViewById(R.id.ad_motto_text);
        TextView mottoSource = (TextView) ad.findViewById(R.id.ad_motto_source);
        final String[] mottoes = gallery.getContext().getResources().getStringArray(R.array.mottoes);
        final String[] mottoesSource = gallery.getContext().getResources().getStringArray(R.array.mottoes_source);
        // The same index reads both arrays, so mottoes must be non-empty and mottoes_source must
        // be at least as long.
        final int i = random.nextInt(mottoes.length);
        motto.setText(mottoes[i]);
        mottoSource.setText(mottoesSource[i]);
        gallery.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        resetHorizontalMargin(gallery);
        gallery.setVisibility(View.VISIBLE);
    }
}
