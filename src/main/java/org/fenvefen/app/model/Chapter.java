/*
 * Carries one chapter as ChapterRequest parses it: its book, category, title, pinyin and body
 * text, plus links out of the app and links to other chapters. @Expose only takes effect with a
 * Gson built to exclude unexposed fields; the plain Gson in ChapterRequest maps every field by its
 * serialized name regardless.
 */
package org.fenvefen.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Chapter {
    @Expose
    @SerializedName("book_id")
    public int bookId;

    @Expose
    @SerializedName("book_title")
    public String bookTitle;

    @Expose
    @SerializedName("old_chap_id")
    public int oldChapId;

    @Expose
    @SerializedName("chap_id")
    public int chapId;

    @Expose
    @SerializedName("cat")
    public int cat;

    @Expose
    @SerializedName("chap_title")
    public String chapTitle;

    @Expose
    @SerializedName("chap_pinyin")
    public String chapPinyin;

    @Expose
    @SerializedName("or")
    public OutAppLink[] links;

    @Expose
    @SerializedName("ir")
    public InAppLink[] related;

    @Expose
    @SerializedName("content")
    public String content;

    public static class OutAppLink {
        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("href")
        public String href;
    }

    /**
     * Points at another chapter by chapter id and book id, and carries both titles alongside.
     */
    public static class InAppLink {
        @Expose
        @SerializedName("chap_id")
        public int chapId;
        @Expose
        @SerializedName("chap_title")
        public String chapTitle;

        @Expose
        @SerializedName("book_id")
        public int bookId;
        @Expose
        @SerializedName("book_title")
        public String bookTitle;
    }
}
