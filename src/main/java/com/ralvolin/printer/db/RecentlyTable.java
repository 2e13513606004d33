/*
 * xUtils table entity for a print-history row, keyed by file path so that each file has at most
 * one row. It carries the name, icon id, display size and time, and a collected flag stored as
 * text. The recent list adapter shows a row as collected only when that text is exactly "true".
 */
package com.ralvolin.printer.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Description：最近打印的文件和收藏（打印记录）
 */
@Table(name = "RecentlyTable")
public class RecentlyTable {

    /**
     * 主键：文件路径，不自动生成。同一个文件再次打印时 saveOrUpdate 找到并覆盖原来那一行
     */
    @Column(name = "path", isId = true, autoGen = false)
    private String path;
    /**
     * May be empty for files from other apps; the list then shows the file name taken from the
     * path.
     */
    @Column(name = "name")
    private String name;
    /**
     * 文件类型图标的 drawable id
     */
    @Column(name = "imageId")
    private int imageId;
    @Column(name = "size")
    private String size;
    @Column(name = "lastTime")
    private String lastTime;
    /**
     * 是否收藏，文本 "true" / "false"，默认 "false"
     */
    @Column(name = "isCollected", property = "DEFAULT 'false'")
    private String isCollected = "false";

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getIsCollected() {
        return isCollected;
    }

    /**
     * Any string is accepted; only the exact text "true" reads as collected, so "True" or null
     * show as not collected.
     */
    public void setIsCollected(String isCollected) {
        this.isCollected = isCollected;
    }

    @Override
    public String toString() {
        // Lists every column, including the collected text exactly as stored.
        return "RecentlyTable{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", imageId=" + imageId +
                ", size='" + size + '\'' +
                ", lastTime='" + lastTime + '\'' +
                ", isCollected='" + isCollected + '\'' +
                '}';
    }
}
