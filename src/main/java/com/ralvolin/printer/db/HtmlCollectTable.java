/*
 * Maps one row of the xUtils database table HtmlCollectTable, which holds a name, a URL and an
 * integer image for each saved HTML entry. When the table is created, a unique index is added over
 * all four columns together, so two rows cannot match on all of id, name, URL and image at once.
 */
package com.ralvolin.printer.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Description：用于记录Html的收藏
 */
@Table(name = "HtmlCollectTable", onCreated = "CREATE UNIQUE INDEX index_htmlName ON HtmlCollectTable(id,htmlName,htmlUrl,htmlImage)")
public class HtmlCollectTable {

    /**
     * 主键id
     */
    @Column(name = "id", isId = true)
    private int id;
    /**
     * These column names also appear in the index SQL above, so renaming a column means changing
     * that statement too.
     */
    @Column(name = "htmlName")
    private String htmlName;
    @Column(name = "htmlUrl")
    private String htmlUrl;
    @Column(name = "htmlImage")
    private int htmlImage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHtmlName() {
        return htmlName;
    }

    public void setHtmlName(String htmlName) {
        this.htmlName = htmlName;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public int getHtmlImage() {
        return htmlImage;
    }

    public void setHtmlImage(int htmlImage) {
        this.htmlImage = htmlImage;
    }

    @Override
    public String toString() {
        return "HtmlCollectTable{" +
                "id=" + id +
                ", htmlName='" + htmlName + '\'' +
                ", htmlUrl='" + htmlUrl + '\'' +
                ", htmlImage=" + htmlImage +
                '}';
    }
}
