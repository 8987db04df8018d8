package com.prilatia.ut.tarbiyah.model.book

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A book of all_books.php, direct_book.php, portfolio.php or a student's subscriptions. Read by
 * the app's Expose-only Gson, so each field names its key.
 */
class Book {

    @Expose
    @SerializedName("id")
    var id: String = ""
    @Expose
    @SerializedName("title")
    var title: String = ""
    @Expose
    @SerializedName("title1")
    var title1: String = ""
    @Expose
    @SerializedName("title2")
    var title2: String? = null
    @Expose
    @SerializedName("cover")
    var cover: String = ""
    @Expose
    @SerializedName("pdf_link")
    var pdfLink: String = ""

    /**
     * Set while this book's PDF is being fetched; not part of the JSON.
     */
    var downloading: Boolean = false

    fun isNotDownloading(): Boolean {
        return !downloading
    }

    /**
     * Two books are the same book when their ids match, so a subscription list contains any copy
     * of it.
     */
    override fun equals(other: Any?): Boolean {
        return other is Book && other.id == id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
