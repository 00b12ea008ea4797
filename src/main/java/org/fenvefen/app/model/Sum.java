package org.fenvefen.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * mainly used for receiving book list
 */
public class Sum {
    /**
     * Read as sent; nothing here checks it against books.length.
     */
    @SerializedName("num")
    public int num;
    @SerializedName("books")
    public Book[] books;
}
