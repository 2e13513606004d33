/*
 * xUtils table entity for one scanned document, with id, name, path, display size, display time
 * and icon id, each mapped to a column of the same name. Because autoGen is false, the caller must
 * supply the id through setId before saving, and an unset id stays 0.
 */
package com.ralvolin.printer.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Description：documents.db 中扫描到的系统文档（来自 MediaStore）
 */
@Table(name = "DocumentsTable")
public class DocumentsTable {

    /**
     * 主键id，即 MediaStore 的 _ID，不自动生成
     */
    @Column(name = "id", isId = true, autoGen = false)
    private long id;
    /**
     * 文件名（含扩展名），分类和搜索都按这一列查询
     */
    @Column(name = "name")
    private String name;
    /**
     * The full file path; the browse list uses it to pick an icon when imageId is not positive.
     */
    @Column(name = "path")
    private String path;
    /**
     * 可读的大小，例如 "12.3KB"
     */
    @Column(name = "size")
    private String size;
    /**
     * 可读的修改时间，例如 "2024-01-31 08:30"
     */
    @Column(name = "lastTime")
    private String lastTime;
    /**
     * 文件类型图标的 drawable id
     */
    @Column(name = "imageId")
    private int imageId;

    /**
     * There is no getId, so inside this class only toString reads the id back.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    /**
     * Stays 0 when never set, and the list adapter then falls back to a path-based icon.
     */
    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    @Override
    public String toString() {
        // Lists every column, which makes logged rows easy to compare with the database.
        return "DocumentsTable{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", size='" + size + '\'' +
                ", lastTime='" + lastTime + '\'' +
                ", imageId=" + imageId +
                '}';
    }
}
