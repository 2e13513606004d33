/*
 * Immutable record of one file found by type search: its path, icon resource id, display name, and
 * size and time as already-formatted strings, all set only through the constructor.
 */
package com.ralvolin.printer.bean;

/**
 * Description：按类型搜索到的一个文件（FileManager.getFilesByTypeSearch）
 */
public class FileBean {
    private String path;
    private int icon;
    private String name;
    private String size;
    private String time;

    public FileBean(String path, int icon, String name, String size, String time) {
        this.path = path;
        this.icon = icon;
        this.name = name;
        this.size = size;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getTime() {
        return time;
    }
}
