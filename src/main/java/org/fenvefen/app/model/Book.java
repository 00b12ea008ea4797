/*
 * Holds one book as the server's JSON describes it, mapped by Gson through the serialized names,
 * plus two local flags; chaps carries the chapter list when the payload includes one.
 */
package org.fenvefen.app.model;

import com.google.gson.annotations.SerializedName;

public class Book {
    /**
     * Starts at -1 so an unset id stays outside the positive ids that DownloadBookService accepts.
     */
    @SerializedName("id")
    public int id = -1;
    @SerializedName("title")
    public String title;
    @SerializedName("pinyin")
    public String pinyin;
    @SerializedName("num_chapter")
    public int numChapter;
    @SerializedName("cat")
    public int category;
    public boolean download;
    public boolean bookmark;

    /**
     * Eighteen display names, with the all-categories entry at index 0.
     */
    public static final String[] CATEGORY_NAMES = new String[] {
        "所有分类",
        "中医本草",
        "中医儿科",
        "中医妇科",
        "中医方言",
        "中医金匮",
        "中医经论",
        "中医内科",
        "中医伤寒",
        "中医五官",
        "中医外科",
        "中医医案",
        "中医医论",
        "中医养生",
        "中医杂集",
        "中医综合",
        "中医针灸",
        "中医诊治"
    };

    @SerializedName("chaps")
    public ChapSimAbs[] chaps = null;

    public Book() {
    }

    public Book(int id, String title, String pinyin, int numChapter) {
        this.id = id;
        this.title = title;
        this.pinyin = pinyin;
        this.numChapter = numChapter;
    }

    public Book(int category, int id, String title, String pinyin, int numChapter) {
        this(id, title, pinyin, numChapter);
        this.category = category;
    }
}
