/*
 * A chapter's id, title and pinyin only, for lists such as Book.chaps; the copy constructor cuts a
 * full Chapter down to these three.
 */
package org.fenvefen.app.model;

import com.google.gson.annotations.SerializedName;

public class ChapSimAbs {
    @SerializedName("chap_id")
    public int chapId;
    @SerializedName("chap_title")
    public String chapTitle;
    @SerializedName("chap_pinyin")
    public String chapPinyin;

    public ChapSimAbs() {

    }
    public ChapSimAbs(Chapter ch) {
        chapId = ch.chapId;
        chapTitle = ch.chapTitle;
        chapPinyin = ch.chapPinyin;
    }
}
