package com.ralvolin.printer.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.ralvolin.printer.R;

import org.xmlpull.v1.XmlPullParser;
import org.xutils.common.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具：应用目录、文件大小和时间的显示、按扩展名判断文件类型、图标和 MIME。
 * 类型码：1 Word，2 PDF，3 Excel，4 PowerPoint，5 文本，6 图片，0 其他。
 * 其他应用传来的文件：把 Uri 变成本机文件路径；检查某个应用是否已安装。
 */
public class FileUtils {

    /**
     * 应用自己生成的文件所在的目录（外部存储的应用目录，不可用时用内部目录），不存在时创建
     */
    public static String getCurrentAppPath(Context context) {
        // getExternalFilesDir returns null when external storage cannot be used, and the internal
        // files directory is used instead.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories.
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
        // Zero and negative sizes share the result "0B".
        if (size <= 0) {
            return "0B";
        }
        if (size < 1024L) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            // Example: 12595 bytes / 1024 = 12.299…, formatted as "12.3KB"; Locale.US keeps the
            // decimal point a dot whatever the device language.
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
        }
        // Sizes of 1024 GB and above still use the GB unit, for example "1500.0GB".
        return String.format(Locale.US, "%.1fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * 文件的修改时间 "yyyy-MM-dd HH:mm"；文件不存在时为空字符串
     */
    public static String getModifiedTime(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        // A new formatter is made on each call and uses the device's default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(new Date(file.lastModified()));
    }

    /**
     * 按文件类型返回列表里显示的图标
     */
    public static int getFileIconByPath(String path) {
        // The icon follows the getFileType code, so an extension added there also changes the
        // icon; code 0 and any other value get the generic icon.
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
        // A null or empty path returns false without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 应用处理的文档（doc、docx、xls、xlsx、ppt、pptx、pdf、txt、htm、html）返回 0，其他返回 -1
     */
    public static int getFileTypeAll(String path) {
        // Unlike getFileType, this accepts htm and html and rejects images: "a.HTML" gives 0 and
        // "a.png" gives -1.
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
        // The extension is compared in lower case, so "Scan.JPG" gives "jpg" and then 6; a null or
        // empty path gives "" and then 0.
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
        // Only the last path component is examined, so a dot in a directory name such as
        // "/a.b/readme" yields no extension.
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Examples: "report." ends in its dot and gives ""; ".bashrc" has its dot at index 0 and
        // gives "bashrc".
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        // Locale.US lowercasing avoids locale-specific rules, such as the Turkish dotless i, so
        // the result matches the ASCII case labels.
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * 该包名的应用是否已安装
     */
    public static boolean isInstalledPackage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flag 0 requests no extra package details; only whether the lookup throws
            // NameNotFoundException matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * file:// 的 Uri 取其路径；本应用 FileProvider（包名.fileprovider）的 content:// Uri
     * 按 res/xml/file_paths.xml 换成对应目录下的路径。只返回存在的文件，否则返回空字符串。
     */
    public static String getFPUriToPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        File file = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            if (uri.getPath() != null) {
                file = new File(uri.getPath());
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && (context.getPackageName() + ".fileprovider").equals(uri.getAuthority())) {
            file = getFileProviderFile(context, uri);
        }
        // isFile rejects directories as well as missing paths.
        if (file == null || !file.isFile()) {
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * 第一段路径是 file_paths.xml 里的 name，其余是该目录下的相对路径；越出该目录的路径不认
     */
    private static File getFileProviderFile(Context context, Uri uri) {
        List<String> segments = uri.getPathSegments();
        // There must be a root name plus at least one name under it; for example, /my_files/a.pdf
        // has the segments [my_files, a.pdf].
        if (segments.size() < 2) {
            return null;
        }
        File root = getFileProviderRoot(context, segments.get(0));
        if (root == null) {
            return null;
        }
        // The remaining segments are rejoined with the separator, so [docs, a.pdf] under the root
        // gives root/docs/a.pdf.
        File file = new File(root, TextUtils.join(File.separator, segments.subList(1, segments.size())));
        try {
            // Canonical paths resolve ".." and symbolic links before the prefix test. The trailing
            // separator means only children of the root match: without it, a sibling such as
            // /data/files2 would pass for the root /data/files, and the root itself never matches.
            String rootPath = root.getCanonicalPath() + File.separator;
            file = file.getCanonicalFile();
            if (!file.getPath().startsWith(rootPath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    private static File getFileProviderRoot(Context context, String name) {
        // res/xml/file_paths.xml is parsed fresh on every call.
        XmlResourceParser parser = context.getResources().getXml(R.xml.file_paths);
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // Only start tags whose name attribute equals the requested name are considered,
                // and the first match decides the result. Example: "my_images" on <files-path
                // name="my_images" path="images/"> gives getFilesDir()/images.
                if (event != XmlPullParser.START_TAG
                        || !name.equals(parser.getAttributeValue(null, "name"))) {
                    continue;
                }
                String path = parser.getAttributeValue(null, "path");
                File base;
                switch (parser.getName()) {
                    case "external-files-path":
                        // getExternalFilesDir can return null, which ends the lookup with null
                        // just below.
                        base = context.getExternalFilesDir(null);
                        break;
                    case "files-path":
                        base = context.getFilesDir();
                        break;
                    case "cache-path":
                        base = context.getCacheDir();
                        break;
                    case "external-path":
                        base = Environment.getExternalStorageDirectory();
                        break;
                    default:
                        base = null;
                        break;
                }
                if (base == null) {
                    return null;
                }
                // An empty path attribute means the base directory itself.
                return TextUtils.isEmpty(path) ? base : new File(base, path);
            }
        } catch (Exception e) {
            // A parse error is only logged, and the method then returns null.
            LogUtil.e("getFileProviderRoot : " + e.getMessage());
        } finally {
            // The parser is closed on every exit, including the early returns inside the loop.
            parser.close();
        }
        return null;
    }

    /**
     * 其他 content:// Uri：通过 ContentResolver 读出文件内容，复制到应用目录，返回副本路径；失败返回空字符串
     */
    public static String getFileFromUri(Context context, Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return "";
        }
        // The target name is fixed before the stream is opened, so it comes from the provider's
        // name or the Uri, not from the content.
        File copy = newCopyFile(getCurrentAppPath(context), getDisplayName(context, uri));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null; no file has been written at that point.
            if (in == null) {
                return "";
            }
            out = new FileOutputStream(copy);
            // The 8 KB buffer streams the content, so large files are never held in memory at
            // once.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return copy.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e("getFileFromUri " + uri + " : " + e.getMessage());
            // A non-null out means the copy file was created, so the partial copy is deleted; if
            // opening the stream failed, there is nothing to delete.
            if (out != null) {
                copy.delete();
            }
            return "";
        } finally {
            // Both streams are closed here on success and on failure alike.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 文件名：优先取提供方给的 DISPLAY_NAME，否则取 Uri 最后一段；只留名字部分
     */
    private static String getDisplayName(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            // Only DISPLAY_NAME is requested; a provider that fails the query or returns no row
            // leaves name null, and the Uri is used instead.
            cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    name = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogUtil.i("getDisplayName " + uri + " : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (!TextUtils.isEmpty(name)) {
            // Keeps only the final component, for example "sub/dir/a.pdf" becomes "a.pdf", so the
            // copy goes directly into the target directory.
            name = new File(name).getName();
        }
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = "file_" + System.currentTimeMillis();
        }
        return name;
    }

    /**
     * 目录里还没有的文件：同名文件已存在时加上 "(1)"、"(2)"…，不覆盖应用已有的文件（例如数据库）
     */
    private static File newCopyFile(String dir, String name) {
        // Example: with a.pdf and a(1).pdf already present, the loop tries a(1).pdf, then returns
        // a(2).pdf.
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot whole, so ".nomedia" becomes ".nomedia(1)".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + ext);
        }
        return file;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // 关闭失败不影响结果
            }
        }
    }
}
