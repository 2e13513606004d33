package com.ralvolin.printer.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ralvolin.printer.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具：应用目录、文件大小和时间的显示、按扩展名判断文件类型、图标和 MIME。
 * 类型码：1 Word，2 PDF，3 Excel，4 PowerPoint，5 文本，6 图片，0 其他。
 */
public class FileUtils {

    /**
     * 应用自己生成的文件所在的目录（外部存储的应用目录，不可用时用内部目录），不存在时创建
     */
    public static String getCurrentAppPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 外部存储是否已挂载可用
     */
    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 可读的文件大小：字节为整数，其余保留一位小数，例如 "512B"、"12.3KB"、"4.0MB"；0 或负数为 "0B"
     */
    public static String FormetFileSize(long size) {
        if (size <= 0) {
            return "0B";
        }
        if (size < 1024L) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * 文件的修改时间 "yyyy-MM-dd HH:mm"；文件不存在时为空字符串
     */
    public static String getModifiedTime(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(new Date(file.lastModified()));
    }

    /**
     * 按文件类型返回列表里显示的图标
     */
    public static int getFileIconByPath(String path) {
        switch (getFileType(path)) {
            case 1:
                return R.drawable.ic_file_word;
            case 2:
                return R.drawable.ic_file_pdf;
            case 3:
                return R.drawable.ic_file_excel;
            case 4:
                return R.drawable.ic_file_ppt;
            case 5:
                return R.drawable.ic_file_txt;
            case 6:
                return R.drawable.ic_file_image;
            default:
                return R.drawable.ic_file_other;
        }
    }

    public static boolean isExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 应用处理的文档（doc、docx、xls、xlsx、ppt、pptx、pdf、txt、htm、html）返回 0，其他返回 -1
     */
    public static int getFileTypeAll(String path) {
        switch (getExtension(path)) {
            case "doc":
            case "docx":
            case "xls":
            case "xlsx":
            case "ppt":
            case "pptx":
            case "pdf":
            case "txt":
            case "htm":
            case "html":
                return 0;
            default:
                return -1;
        }
    }

    /**
     * 类型码：1 Word，2 PDF，3 Excel，4 PowerPoint，5 文本，6 图片，其他 0
     */
    public static int getFileType(String path) {
        switch (getExtension(path)) {
            case "doc":
            case "docx":
                return 1;
            case "pdf":
                return 2;
            case "xls":
            case "xlsx":
                return 3;
            case "ppt":
            case "pptx":
                return 4;
            case "txt":
                return 5;
            case "jpg":
            case "jpeg":
            case "png":
                return 6;
            default:
                return 0;
        }
    }

    /**
     * jpg、jpeg、png（不分大小写）是图片；null 或空路径不是
     */
    public static boolean isPicFile(String path) {
        return getFileType(path) == 6;
    }

    /**
     * 按扩展名给出 MIME 类型，不认识的为通配类型
     */
    public static String getMIMEType(File file) {
        switch (getExtension(file == null ? null : file.getName())) {
            case "pdf":
                return "application/pdf";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "txt":
                return "text/plain";
            case "htm":
            case "html":
                return "text/html";
            case "doc":
                return "application/msword";
            case "docx":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xls":
                return "application/vnd.ms-excel";
            case "xlsx":
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "ppt":
                return "application/vnd.ms-powerpoint";
            case "pptx":
                return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            default:
                return "*/*";
        }
    }

    /**
     * 小写扩展名（不含点）；没有扩展名时为空字符串
     */
    private static String getExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
