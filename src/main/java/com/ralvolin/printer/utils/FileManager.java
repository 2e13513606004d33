/*
 * Queries the Android MediaStore for documents, images and image folders on external storage. Each
 * row becomes a DocumentsTable, FileBean or ImgFolderBean holding name, path, formatted size,
 * modification time and icon. A single instance is created lazily, and the ContentResolver taken
 * from the first context passed to getInstance is shared by every query method, so getInstance
 * must run before any of them. Sizes, icons, times and type checks come from FileUtils, while the
 * SQL selections here decide which rows are read. Each method builds and returns a fresh list, and
 * on normal return every cursor it opened is closed.
 */
package com.ralvolin.printer.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.ralvolin.printer.bean.FileBean;
import com.ralvolin.printer.bean.ImgFolderBean;
import com.ralvolin.printer.db.DocumentsTable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件管理器，包括加载手机各种文件并进行管理
 */
public class FileManager {
    /**
     * Context from the first getInstance call. Later calls keep it and ignore their own argument.
     */
    private static Context mContext;
    /**
     * Resolver used by every query method. It stays null until getInstance first runs.
     */
    private static ContentResolver mContentResolver;
    /**
     * volatile makes the unlocked null check see the instance only after its construction and the
     * static assignments made before it.
     */
    private static volatile FileManager mInstance;
    /**
     * Lock that guards the one-time creation.
     */
    private static Object mLock = new Object();

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both saw null from building two instances.
     */
    public static FileManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mContext = context;
                    mContentResolver = context.getContentResolver();
                    // Published last, so a thread that sees the instance also sees the resolver.
                    mInstance = new FileManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Selects rows that are neither audio nor video, have a non-zero size, and have a path ending
     * in one of the listed office, web, PDF or text extensions, with the newest _ID first. SQLite
     * LIKE ignores ASCII case, so report.PDF matches '%.pdf'.
     */
    public List<DocumentsTable> getAllFilesList(Context context) {

        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.TITLE
        };


        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//android11
            uri = MediaStore.Files.getContentUri("external");
        } else {
            uri = MediaStore.Files.getContentUri("external");
        }

        Log.i("zqk", "uri : " + uri);
        List<DocumentsTable> files = new ArrayList<>();
        // The selection is built from constants only, so no arguments are bound.
        Cursor cursor = mContentResolver.query(uri, projection,
                MediaStore.Files.FileColumns.MEDIA_TYPE + "!="
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO + " AND "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + "!="
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + " AND "
                        + MediaStore.Files.FileColumns.SIZE + "!="
                        + "0 AND "
                        + "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.doc'"
                        + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx'"
                        + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.xls'"
                        + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.xlsx'"
                        + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt'"
                        + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.pptx'"
                        + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.htm'"
                        + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.html'"
                        + " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf'" + " OR " + MediaStore.Files.FileColumns.DATA
                        + " LIKE '%.txt')",
                null, MediaStore.Files.FileColumns._ID + " DESC");


        // Each row becomes one DocumentsTable. The name is the last path segment and the size is
        // the stored byte count formatted by FileUtils, while the modification time is read from
        // the file on disk rather than from the row.
        while (cursor.moveToNext()) {


            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
            Log.i("zqk", "序列 : " + id);

            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
            File file = new File(path);
            String fileName = file.getName();//文件Name

            String fileSize = FileUtils.FormetFileSize(cursor.getLong(cursor.getColumnIndex
                    (MediaStore.Files.FileColumns.SIZE)));

            DocumentsTable f = new DocumentsTable();

            f.setId(id);

            f.setName(fileName);
            f.setPath(path);
            f.setSize(fileSize);
            f.setLastTime(FileUtils.getModifiedTime(new File(path)));

            f.setImageId(FileUtils.getFileIconByPath(path));


            files.add(f);

        }
        cursor.close();
        Log.i("zqk", "结果files: " + files.size());
        return files;
    }

    /**
     * Uses the same row mapping as getAllFilesList, but selects only paths ending in .xls, .docx,
     * .xlsx or .rar, with no size or media-type filter, newest DATE_ADDED first. Paths ending in
     * .doc, .pdf and the other document types are not included.
     */
    public List<DocumentsTable> getDocListBySuffixType() {

        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.TITLE
        };
        List<DocumentsTable> files = new ArrayList<>();
        Uri uri = MediaStore.Files.getContentUri("external");
        Cursor cursor = mContentResolver.query(uri, projection,
                "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.xls'" +
                        " or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx'" +
                        " or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.xlsx'" +
                        " or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.rar')",
                null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        while (cursor.moveToNext()) {


            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
            Log.i("zqk", "序列 : " + id);

            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
            File file = new File(path);
            String fileName = file.getName();//文件Name

            String fileSize = FileUtils.FormetFileSize(cursor.getLong(cursor.getColumnIndex
                    (MediaStore.Files.FileColumns.SIZE)));

            DocumentsTable f = new DocumentsTable();

            f.setId(id);

            f.setName(fileName);
            f.setPath(path);
            f.setSize(fileSize);
            f.setLastTime(FileUtils.getModifiedTime(new File(path)));

            f.setImageId(FileUtils.getFileIconByPath(path));


            files.add(f);
        }
        cursor.close();
        Log.i("zqk", "结果files: " + files.size());
        return files;
    }

    /**
     * 获取手机上所有的图片文件
     */

    public List<DocumentsTable> getAllImagesList() {
        // Matches the MIME types image/jpeg, image/png and image/jpg through bound arguments,
        // reads all columns and puts the newest _ID first. Any exception ends the scan and the
        // entries collected so far are returned; the finally block closes the cursor in every
        // case.
        Cursor mImgListCur = null;
        List<DocumentsTable> list = new ArrayList<>();
        try {
            mImgListCur = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Images.Media.MIME_TYPE + "= ? or "
                            + MediaStore.Images.Media.MIME_TYPE + "= ? or "
                            + MediaStore.Images.Media.MIME_TYPE + "= ?",
                    new String[]{"image/jpeg", "image/png", "image/jpg"},
                    MediaStore.Images.Media._ID + " DESC");
            ArrayList<String> mDirPaths = new ArrayList<>();
            while (mImgListCur.moveToNext()) {
                String path = mImgListCur.getString(mImgListCur.getColumnIndex(MediaStore.Images.Media.DATA));
                long mImageId = mImgListCur.getLong(mImgListCur.getColumnIndex(
                        MediaStore.Images.Media._ID));

                // The Files and Images tables share the same size column name, so the Files
                // constant resolves on this Images cursor.
                String fileSize = FileUtils.FormetFileSize(mImgListCur.getLong(mImgListCur.getColumnIndex
                        (MediaStore.Files.FileColumns.SIZE)));


                // The name comes from the path string alone, so the file does not need to exist
                // for this step.
                File file = new File(path);
                String fileName = file.getName();//文件Name


                DocumentsTable f = new DocumentsTable();
                f.setId(mImageId);
                f.setName(fileName);
                f.setPath(path);
                f.setSize(fileSize);
                f.setLastTime(FileUtils.getModifiedTime(new File(path)));
                f.setImageId(FileUtils.getFileIconByPath(path));
                list.add(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mImgListCur != null) {
                mImgListCur.close();
            }
        }


        return list;
    }


    /**
     * Builds one ImgFolderBean per distinct parent directory of JPEG or PNG images. Rows are
     * ordered by DATE_MODIFIED ascending, so the first path recorded for a folder is its least
     * recently modified image. The count comes from listing the directory itself, not from
     * MediaStore.
     */
    public List<ImgFolderBean> getImageFolders() {

        List<ImgFolderBean> imageFolders = new ArrayList<>();
        Cursor mImgListCur = null;
        try {
            mImgListCur = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Images.Media.MIME_TYPE + "= ? or "
                            + MediaStore.Images.Media.MIME_TYPE + "= ?",
                    new String[]{"image/jpeg", "image/png"},
                    MediaStore.Images.Media.DATE_MODIFIED);
            ArrayList<String> mDirPaths = new ArrayList<>();
            while (mImgListCur.moveToNext()) {
                String path = mImgListCur.getString(mImgListCur.getColumnIndex(MediaStore.Images.Media.DATA));
                File parentFile = new File(path).getParentFile();//获取父级目录
                if (parentFile == null) {
                    continue;
                }
                String dirPath = parentFile.getAbsolutePath();
                // contains is a linear scan, so each row costs time in proportion to the number of
                // folders found so far.
                if (mDirPaths.contains(dirPath)) {
                    continue;
                } else {
                    // The directory is recorded before the list() check. A folder that cannot be
                    // listed is therefore skipped for this row and every later row in it, and it
                    // never appears in the result.
                    mDirPaths.add(dirPath);//添加到mDirPaths集合中
                    ImgFolderBean imageFolder = new ImgFolderBean();
                    imageFolder.setDir(dirPath);
                    imageFolder.setFistImgPath(path);
                    if (parentFile.list() == null) {
                        continue;
                    }
                    // Counts names ending in .jpeg, .jpg or .png. endsWith is case-sensitive, so
                    // IMG.JPG is not counted even though its MIME type matched the query. Example:
                    // a folder holding a.jpg, b.png and c.txt gets a count of 2.
                    int picSize = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {

                            return filename.endsWith(".jpeg") || filename.endsWith(".jpg") || filename.endsWith(".png");
                        }
                    }).length;
                    imageFolder.setCount(picSize);
                    imageFolders.add(imageFolder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mImgListCur != null) {
                mImgListCur.close();
            }
        }
        return imageFolders;
    }


    /**
     * Scans every external Files row with no selection or ordering. A path is kept only when
     * FileUtils classifies it as fileType and the file exists on disk. Type 0 is classified with
     * getFileTypeAll and any other value with getFileType; apart from that the two branches are
     * the same. An empty or null keyStore keeps every match; otherwise the file name must contain
     * keyStore, and the comparison is case-sensitive.
     */
    public List<FileBean> getFilesByTypeSearch(int fileType, String keyStore) {
        Cursor filesCur = null;
        List<FileBean> mlist = new ArrayList<>();
        try {
            String[] columns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE};
            Uri fileUri = MediaStore.Files.getContentUri("external");
            filesCur = mContentResolver.query(fileUri, columns, null, null, null);
            // Column indexes are looked up once before the loop, because they do not change
            // between rows.
            int dataIndex = filesCur.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int sizeIndex = filesCur.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
            while (filesCur.moveToNext()) {
                String filePath = filesCur.getString(dataIndex);
                if (fileType == 0) {

                    if (FileUtils.getFileTypeAll(filePath) == fileType && FileUtils.isExists(filePath)) {
                        long size = filesCur.getLong(sizeIndex);
                        FileBean mFile = new FileBean(filePath, FileUtils.getFileIconByPath(filePath),
                                new File(filePath).getName(), FileUtils.FormetFileSize(size),
                                FileUtils.getModifiedTime(new File(filePath)));

                        if (TextUtils.isEmpty(keyStore)) {
                            mlist.add(mFile);
                        } else {
                            if (new File(filePath).getName().contains(keyStore)) {
                                mlist.add(mFile);
                            }

                        }
                    }

                } else {//其他指定格式
                    if (FileUtils.getFileType(filePath) == fileType && FileUtils.isExists(filePath)) {
                        long size = filesCur.getLong(sizeIndex);
                        FileBean mFile = new FileBean(filePath, FileUtils.getFileIconByPath(filePath),
                                new File(filePath).getName(), FileUtils.FormetFileSize(size),
                                FileUtils.getModifiedTime(new File(filePath)));

                        if (TextUtils.isEmpty(keyStore)) {
                            mlist.add(mFile);
                        } else {
                            if (new File(filePath).getName().contains(keyStore)) {
                                mlist.add(mFile);
                            }

                        }
                    }


                }
            }
        } catch (Exception e) {
            // Any exception ends the scan, and the matches found so far are returned.
            e.printStackTrace();
        } finally {
            if (filesCur != null) {
                filesCur.close();
            }
        }
        return mlist;
    }


    /**
     * Lists only the direct children of dir, not subfolders, and keeps those that
     * FileUtils.isPicFile accepts, in listFiles order, which is unspecified. A missing path
     * returns an empty list.
     */
    public List<String> getImgListByDir(String dir) {
        ArrayList<String> imgList = new ArrayList<>();
        File directory = new File(dir);

        if (!directory.exists()) {
            return imgList;
        }
        File[] files = directory.listFiles();
        // listFiles() returns null for non-directories or unreadable directories
        if (files == null) {
            return imgList;
        }
        for (File file : files) {
            String filePath = file.getAbsolutePath();
            if (FileUtils.isPicFile(filePath)) {
                imgList.add(filePath);
            }
        }
        return imgList;
    }

    //获得该文件的uri
    public Uri getUri(ContentResolver cr, String xmlPath) {
        // Looks up the row whose DATA equals xmlPath exactly, with the path bound as an argument.
        Cursor cursor = cr.query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{xmlPath},
                null);
        // Only the first matching row is used, and its _ID becomes a Files content URI on the
        // external volume. No match or a null cursor returns null, and the cursor is closed on
        // both paths.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri uri = MediaStore.Files.getContentUri("external", id);
            return uri;
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

}
