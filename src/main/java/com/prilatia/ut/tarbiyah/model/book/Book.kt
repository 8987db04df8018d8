package com.prilatia.ut.tarbiyah.model.book

import com.google.gson.annotations.Expose

/**
 * A book of all_books.php, direct_book.php, portfolio.php or a student's subscriptions. Read by
 * the app's Expose-only Gson, so the keys are Id, Title, Title1, Title2, Cover and PdfLink.
 */
class Book {

    @Expose
    var id: String = ""
    @Expose
    var title: String = ""
    @Expose
    var title1: String = ""
    @Expose
    var title2: String? = null
    @Expose
    var cover: String = ""
    @Expose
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
