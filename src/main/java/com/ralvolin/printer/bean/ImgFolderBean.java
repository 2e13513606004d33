/*
 * Mutable bean for one image folder: its directory, the path of the image used for it, and how
 * many images it holds; each field stays null or zero until set.
 */
package com.ralvolin.printer.bean;

/**
 * Description：一个图片文件夹：路径、第一张图片、图片数量（FileManager.getImageFolders）
 */
public class ImgFolderBean {
    private String dir;
    private String fistImgPath;
    private int count;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getFistImgPath() {
        return fistImgPath;
    }

    public void setFistImgPath(String fistImgPath) {
        this.fistImgPath = fistImgPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
