/*
 * Shows a file given by intent extras or received from another app, and turns it into a PDF that
 * it passes to PrinterUtils for printing. doBusiness reads the extras and resolves VIEW or SEND
 * intents into a local path in fileUri. It then shows one of three views: an image preview, a pair
 * of crop views for front and back ID images, or the FileReaderView document view. The print
 * button chooses a route by file extension: PDFs print directly, office files go through a server
 * upload and download, and images or text are converted on the xUtils task pool. Background
 * results come back through handler as what == 1 with the PDF path, so printing and button reset
 * happen on the main thread.
 */
package com.ralvolin.printer.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.ralvolin.printer.R;
import com.ralvolin.printer.base.BaseActivity2;
import com.ralvolin.printer.base.x5.FileReaderView;
import com.ralvolin.printer.db.RecentlyTable;
import com.ralvolin.printer.http.Xutils;
import com.ralvolin.printer.idcardcamera.cropper.CropImageView;
import com.ralvolin.printer.idcardcamera.cropper.CropListener;
import com.ralvolin.printer.print.PDFCheck;
import com.ralvolin.printer.utils.ConvertUtils;
import com.ralvolin.printer.utils.DbUtils;
import com.ralvolin.printer.utils.FileUtils;
import com.ralvolin.printer.utils.PrinterUtils;
import com.ralvolin.printer.widget.CustomLoadDialog;
import com.xuexiang.xaop.annotation.Permission;
import com.xuexiang.xutil.display.ImageUtils;
import com.xuexiang.xutil.tip.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Callers launch this screen with the INTENT_KEY_ extras below. A VIEW or SEND intent can replace
 * the path taken from the extras.
 */
public class FilePreviewAndPrintActivity extends BaseActivity2 {

    /**
     * Key for the path of the file to preview. Despite the name, the value is used as a filesystem
     * path: File objects are built from it and its extension is tested.
     */
    public static final String INTENT_KEY_FILE_URI = "INTENT_KEY_FILE_URI";

    /**
     * Key for a String array with the front image path at index 0 and the back image path at index
     * 1. When it is present and no file path is given, the screen shows crop views and prints both
     * images as one PDF.
     */
    public static final String INTENT_KEY_ID_CARD_FRONT_BACK = "INTENT_KEY_ID_CARD_FRONT_BACK";
    /**
     * The name, icon, last-time and size extras are only copied into the recent-files record;
     * preview and printing never read them.
     */
    public static final String INTENT_KEY_FILE_NAME = "INTENT_KEY_FILE_NAME";
    /**
     * Key for an int icon resource id; fileImage gets -1 when this extra is absent.
     */
    public static final String INTENT_KEY_FILE_IMAGE = "INTENT_KEY_FILE_IMAGE";
    public static final String INTENT_KEY_FILE_LAST_TIME = "INTENT_KEY_FILE_LAST_TIME";
    public static final String INTENT_KEY_FILE_SIZE = "INTENT_KEY_FILE_SIZE";

    private FileReaderView fileReaderView;
    private ImageView image, image2;
    private TextView btnPrint;
    private TextView btn_plugin_print;

    /**
     * Starts empty, is overwritten in doBusiness by the extra (which may be null), and may be
     * rewritten again by openThisActivityByOtherApp. The print branches read the final value.
     */
    private String fileUri = "";
    private String fileName;
    private int fileImage;
    private String fileLastTime;
    private String fileSize;

    /**
     * Taken from the ID-card extra, and null in normal file mode. The crop callbacks write the
     * paths of the cropped images back into slots 0 and 1.
     */
    private String[] frontAndBackImagePath = null;
    /**
     * showProgressDialog replaces this with a new dialog on each call. dismisProgressDialog's
     * delayed task closes whichever instance the field holds when it runs.
     */
    CustomLoadDialog customLoadDialog;


    //Mopria打印插件的包名
    private String packageName = "org.mopria.printplugin";
    /**
     * One click handler serves both buttons and dispatches on the view id.
     */
    private View.OnClickListener onClickListener = v -> {
        switch (v.getId()){
            case R.id.btn_plugin_print:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){ //如果是安卓11，直接调用系统应用框
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The content URI comes from this app's FileProvider under the authority
                    // package name + ".fileprovider". FLAG_GRANT_READ_URI_PERMISSION lets the
                    // chosen app read it. FileProvider throws IllegalArgumentException for a path
                    // outside its configured roots.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(FilePreviewAndPrintActivity.this, getApplicationContext().getPackageName() + ".fileprovider", new File(fileUri)));
                    String mimeType = FileUtils.getMIMEType(new File(fileUri));
                    intent.setType(mimeType);
                    startActivity(Intent.createChooser(intent, "使用其他应用打开"));
                    LogUtil.i("getMimeType ： " + mimeType);
                }else {
                    // Below API 30 the plugin's activity is launched directly when the package is
                    // installed.
                    if (FileUtils.isInstalledPackage(FilePreviewAndPrintActivity.this, packageName)) {
                        doMopriaPrint(fileUri);
                    }else {
                        // If the plugin is missing, the user is sent to its download page, and
                        // this screen closes when some app can open the link.
                        openBrowser(FilePreviewAndPrintActivity.this,"https://app.mopria.org/zh-cn/MopriaPrintService");
                    }
                }
                break;
            case R.id.btn_print:
                //禁用按钮，防止重复点击
                btnPrint.setEnabled(false);
                // The dialog is shown before any branch runs, so each exit path below has to
                // dismiss it and re-enable the button itself.
                showProgressDialog();
                ToastUtils.toast("立即打印");
                // Converted output sits next to the source with .pdf appended; for example,
                // /sdcard/a.docx becomes /sdcard/a.docx.pdf.
                String pdfPath = fileUri + ".pdf";
                if (!TextUtils.isEmpty(fileUri)) {
                    // A PDF source needs no conversion, so it is printed and recorded right away,
                    // and the click returns here.
                    if (fileUri.endsWith(".pdf")) {
                        PrinterUtils.doPrint(FilePreviewAndPrintActivity.this, fileUri);
                        saveCurrentFileToDatabase(fileUri);
                        btnPrint.setEnabled(true);
                        dismisProgressDialog();
                        return;
                    } else {
                        // A leftover PDF that PDFCheck rejects is deleted. Nothing is converted on
                        // this click whether or not the delete succeeds; the user has to press
                        // print again.
                        if (FileUtils.isExists(pdfPath) && !PDFCheck.check(pdfPath)){
                            //如果文件已经存在但是有问题，删掉重新开始
                            boolean delete = new File(pdfPath).delete();
                            if (delete) {
                                ToastUtils.toast("请重新点击打印");
                            }
                            btnPrint.setEnabled(true);
                            dismisProgressDialog();
                            return;
                        }else { //文件不存在，开始创建

                            // Office documents are uploaded as the multipart field "file". The
                            // server's JSON reply carries the converted PDF's location in its
                            // "data" field, and that file is then downloaded and printed.
                            if (fileUri.endsWith(".doc") || fileUri.endsWith(".docx")
                                    || fileUri.endsWith(".xls") || fileUri.endsWith(".xlsx")
                                    || fileUri.endsWith(".ppt") || fileUri.endsWith(".pptx")) {//word ppt excel文档上传服务器转换
                                Map<String, File> fileMap = new HashMap<>();
                                fileMap.put("file", new File(fileUri));
                                // Of the upload callbacks, only the String onResponse moves the
                                // flow on. onFinished and the File onResponse only close the
                                // dialog and re-enable the button.
                                Xutils.getInstance().upLoadFile(FilePreviewAndPrintActivity.this, "https://203.0.113.10:8068/api/app/v1/file/upload", null, fileMap, new Xutils.XDownLoadCallBack() {
                                    @Override
                                    public void onResponse(File result) {
                                        LogUtil.i("Xutils.getInstance().upLoadFile onResponse File: " + result.toString());
                                        dismisProgressDialog();
                                        btnPrint.setEnabled(true);
                                    }

                                    @Override
                                    public void onLoading(long total, long current, boolean isDownloading) {
                                        LogUtil.i("Xutils.getInstance().upLoadFile onLoading : " + isDownloading);
                                    }

                                    @Override
                                    public void onFinished() {
                                        LogUtil.i("Xutils.getInstance().upLoadFile onFinished : ");
                                        dismisProgressDialog();
                                        btnPrint.setEnabled(true);
                                    }

                                    @Override
                                    public void onResponse(String result) {
                                        LogUtil.i("Xutils.getInstance().upLoadFile onResponse String: " + result);
                                        // If the reply is not JSON, the flow stops here and only
                                        // the button is re-enabled.
                                        if (Xutils.isJson(result)) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                String filePath = jsonObject.optString("data");
                                                LogUtil.i("转换为PDF后, 文件地址为: " + filePath);
                                                // The second request downloads from the returned
                                                // location through the same Xutils helper; its File
                                                // result is the local converted PDF.
                                                Xutils.getInstance().downLoadFile(FilePreviewAndPrintActivity.this, filePath, null, new Xutils.XDownLoadCallBack() {
                                                    @Override
                                                    public void onResponse(File result) {
                                                        LogUtil.i("Xutils.getInstance().downLoadFile onResponse File: " + result);
                                                        // Printing is posted to handler instead of being
                                                        // done here. handler is created with the activity,
                                                        // so it is bound to the main looper and printing
                                                        // runs on the main thread.
                                                        Message message = new Message();
                                                        message.what = 1;//正常
                                                        message.obj = result.getAbsolutePath();
                                                        handler.sendMessage(message);
                                                        dismisProgressDialog();
                                                        btnPrint.setEnabled(true);
                                                    }

                                                    @Override
                                                    public void onLoading(long total, long current, boolean isDownloading) {
                                                        LogUtil.i("Xutils.getInstance().downLoadFile onLoading: " + isDownloading);
                                                    }

                                                    @Override
                                                    public void onFinished() {
                                                        LogUtil.i("Xutils.getInstance().downLoadFile onFinished: ");
                                                        dismisProgressDialog();
                                                        btnPrint.setEnabled(true);
                                                    }

                                                    @Override
                                                    public void onResponse(String result) {
                                                        LogUtil.i("Xutils.getInstance().downLoadFile onResponse String: " + result);
                                                        dismisProgressDialog();
                                                        btnPrint.setEnabled(true);
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                LogUtil.e("Xutils.getInstance().upLoadFile onResponse JSONException: " + e.getMessage());
                                                dismisProgressDialog();
                                                btnPrint.setEnabled(true);
                                            }
                                        }else {
                                            btnPrint.setEnabled(true);
                                        }
                                    }
                                });
                            } else if (fileUri.endsWith(".jpg") || fileUri.endsWith(".jpeg") || fileUri.endsWith(".png")) {
                                //图片转PDF然后打印
                                x.task().run(new Runnable() {
                                    public void run() {
                                        ConvertUtils.convertImageToPdf(FilePreviewAndPrintActivity.this, fileUri, pdfPath);
                                        Message message = new Message();
                                        message.what = 1;//正常
                                        message.obj = pdfPath;
                                        handler.sendMessage(message);
                                    }
                                });
                            } else if (fileUri.endsWith(".txt")) {
                                x.task().run(new Runnable() {
                                    public void run() {
                                        ConvertUtils.convertTextToPdf(fileUri, pdfPath);
                                        Message message = new Message();
                                        message.what = 1;//正常
                                        message.obj = pdfPath;
                                        handler.sendMessage(message);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // With no file path this is ID-card mode. Both crop views are asked to crop,
                    // and their callbacks replace the two array entries with the saved cropped
                    // JPEGs.
                    setCropFrontAndBack();//裁剪正反面
                    // Both sides go into one fixed-name PDF in the app directory, so each ID-card
                    // print overwrites the previous file.
                    String idCardPdfPath = FileUtils.getCurrentAppPath(FilePreviewAndPrintActivity.this) + File.separator + "证件照.pdf";
                    if (null != frontAndBackImagePath && TextUtils.isEmpty(fileUri)) {//正反面图片直接做成PDF文件，然后打印
                        x.task().run(new Runnable() {
                            public void run() {
                                ConvertUtils.convertImageToPdf(FilePreviewAndPrintActivity.this, frontAndBackImagePath, idCardPdfPath);
                                Message message = new Message();
                                message.what = 1;//正常
                                message.obj = idCardPdfPath;
                                handler.sendMessage(message);
                            }
                        });
                    }
                }
                //保存当前操作到数据库
                saveCurrentFileToDatabase(fileUri);
                break;
        }
    };

    /**
     * Crop views for the front (1) and back (2) images. They are shown only in ID-card mode, and
     * doBusiness loads their bitmaps.
     */
    private CropImageView mCropImageView1, mCropImageView2;

    /**
     * The crop callbacks set these to true once a side's cropped JPEG has been saved.
     */
    private boolean cropFront = false, cropBack = false;

    /**
     * Receives background results on the main thread. what == 1 carries a PDF path in obj and
     * starts printing plus the UI reset; what == 2 only closes the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The cast depends on each what == 1 sender in this class putting a String path in
                // obj, and each of them does.
                PrinterUtils.doPrint(FilePreviewAndPrintActivity.this, (String) msg.obj);
                btnPrint.setEnabled(true);
                dismisProgressDialog();
            }else if (msg.what == 2){
                dismisProgressDialog();
            }
        }
    };

    /**
     * Hands this screen's layout to the base class. The layout must hold every id looked up in
     * initView and doBusiness, or those lookups return null.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_file_webview;
    }

    @Override
    public void doBusiness(Context mContext) {
        initPermission();//申请文件读写和修改系统设置权限
        initView();
        fileUri = getIntent().getStringExtra(INTENT_KEY_FILE_URI);
        LogUtil.i("预览页面获取file url is : " + fileUri);
        fileName = getIntent().getStringExtra(INTENT_KEY_FILE_NAME);
        fileImage = getIntent().getIntExtra(INTENT_KEY_FILE_IMAGE, -1);
        fileLastTime = getIntent().getStringExtra(INTENT_KEY_FILE_LAST_TIME);
        fileSize = getIntent().getStringExtra(INTENT_KEY_FILE_SIZE);
        fileReaderView = findViewById(R.id.file_reader_view);
        image = findViewById(R.id.image);
        image2 = findViewById(R.id.image2);
        mCropImageView1 = findViewById(R.id.crop_image_view);
        mCropImageView2 = findViewById(R.id.crop_image_view2);
        frontAndBackImagePath = getIntent().getStringArrayExtra(INTENT_KEY_ID_CARD_FRONT_BACK);
        //处理其他应用打开的文件
        openThisActivityByOtherApp(getIntent().getAction());

        // isPicFile judges the path as it stands after intent resolution. Image files get a plain
        // preview plus the plugin print button.
        if (FileUtils.isPicFile(fileUri)) {
            image.setVisibility(View.VISIBLE);
            fileReaderView.setVisibility(View.GONE);
            // xUtils loads the image from a file: URI built from the path, with 5dp rounded
            // corners and the launcher icon shown while loading and on failure.
            x.image().bind(image, new File(fileUri).toURI().toString(), new ImageOptions.Builder()
                    .setRadius(DensityUtil.dip2px(5))
                    .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                    .setLoadingDrawableId(R.mipmap.ic_launcher)
                    .setFailureDrawableId(R.mipmap.ic_launcher)
                    .setIgnoreGif(false).build());
            btn_plugin_print.setVisibility(View.VISIBLE);
        } else {
            btn_plugin_print.setVisibility(View.GONE);
            if (null != frontAndBackImagePath) {  //有证件正反面图片时显示裁剪界面，否则预览文件
                image.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                mCropImageView1.setVisibility(View.VISIBLE);
                mCropImageView2.setVisibility(View.VISIBLE);
                //根据当前屏幕宽度动态调整扫描布局的尺寸
                int screenWidth = DensityUtil.getScreenWidth();
                // The height follows the width by a fixed divisor. A 1080 px wide screen gives
                // 1080 / 1.589404 ≈ 679.5, which the cast truncates to 679 px.
                int newHeight = (int) (screenWidth / 1.589404F);
                // The cast requires both crop views to sit directly in a RelativeLayout; otherwise
                // it throws ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCropImageView1.getLayoutParams();
                layoutParams.width = screenWidth;
                layoutParams.height = newHeight;
                mCropImageView1.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mCropImageView2.getLayoutParams();
                layoutParams2.width = screenWidth;
                layoutParams2.height = newHeight;
                mCropImageView2.setLayoutParams(layoutParams2);

                LogUtil.i("屏幕宽： " + DensityUtil.getScreenWidth() + " \t 身份证高：" + newHeight);
                // Thumbnails are decoded at 111 x 70 px, while the crop views get full bitmaps of
                // the same two files. The array must hold at least two paths.
                x.image().bind(image, new File(frontAndBackImagePath[0]).toURI().toString(), new ImageOptions.Builder()
                        .setSize(111,70)
                        .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                        .setLoadingDrawableId(R.mipmap.ic_launcher)
                        .setFailureDrawableId(R.mipmap.ic_launcher)
                        .setIgnoreGif(false).build());
                x.image().bind(image2, new File(frontAndBackImagePath[1]).toURI().toString(), new ImageOptions.Builder()
                        .setSize(111,70)
                        .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                        .setLoadingDrawableId(R.mipmap.ic_launcher)
                        .setFailureDrawableId(R.mipmap.ic_launcher)
                        .setIgnoreGif(false).build());
                //加载裁剪图
                mCropImageView1.setImageBitmap(ImageUtils.getBitmap(new File(frontAndBackImagePath[0])));
                mCropImageView2.setImageBitmap(ImageUtils.getBitmap(new File(frontAndBackImagePath[1])));
            } else {
                image2.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                fileReaderView.setVisibility(View.VISIBLE);
                //x5 open
                openFile(fileUri);
            }
        }
    }

    /**
     * Looks up both buttons and attaches the shared listener to each.
     */
    private void initView() {
        btnPrint = findViewById(R.id.btn_print);
        btnPrint.setOnClickListener(onClickListener);
        btn_plugin_print = findViewById(R.id.btn_plugin_print);
        btn_plugin_print.setOnClickListener(onClickListener);
    }

    /**
     * Replaces fileUri only for VIEW or SEND intents; other actions keep the path from the extras.
     * Each branch tries several resolvers in turn and keeps the first non-empty result, so fileUri
     * can end up null or empty if all of them fail.
     */
    private void openThisActivityByOtherApp(String action){
        //当app安装后成为某一格式文件的默认应用后，点击该文件调用到本程序
        if (Intent.ACTION_VIEW.equals(action)) {
            LogUtil.d("处理编码前" + getIntent().getDataString());
            Uri uri = getIntent().getData();
            // The URI's encoded path is percent-decoded as a first guess; for example,
            // /external/my%20doc.pdf becomes /external/my doc.pdf.
            fileUri = Uri.decode("" + uri.getEncodedPath());
            LogUtil.d("uri is ：" + uri);
            LogUtil.d("处理编码后的地址是：" + fileUri);
            // The original URI is tried first, then a file: URI rebuilt from the decoded path.
            String path = FileUtils.getFPUriToPath(FilePreviewAndPrintActivity.this, uri);
            if (TextUtils.isEmpty(path)) {//如果第一次处理编码好还是没有路径，那么直接把fileUri从FileUri转Uri
                path = FileUtils.getFPUriToPath(FilePreviewAndPrintActivity.this, Uri.fromFile(new File(fileUri)));
            }
            if (TextUtils.isEmpty(path)) {//如果还是没有再走文件管理器那套
                path = FileUtils.getFileFromUri(FilePreviewAndPrintActivity.this, uri);
                if (TextUtils.isEmpty(path)) {
                    // The last fallback rewrites provider-style prefixes: /external/x becomes
                    // /storage/emulated/0/x, and /external_files/x becomes /x. replaceAll takes a
                    // regex and replaces every match, not only the leading one.
                    if (fileUri.startsWith("/external/")) {
                        path = fileUri.replaceAll("/external", "/storage/emulated/0");
                    } else if (fileUri.startsWith("/external_files")) {
                        path = fileUri.replaceAll("/external_files", "");
                    }
                }
            }
            fileUri = path;
            LogUtil.d("终极处理后：" + fileUri);
        }else if(Intent.ACTION_SEND.equals(action)){ //从其他app分享文件进来
            Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri == null) {//没有分享文件，按无效路径处理
                return;
            }
            fileUri = Uri.decode("" + uri.getEncodedPath());
            LogUtil.d("ACTION_SEND 接收URI：" + uri);
            LogUtil.d("ACTION_SEND 编码后：" +  fileUri);

            String path = FileUtils.getFPUriToPath(FilePreviewAndPrintActivity.this, Uri.fromFile(new File(fileUri)));
            if (TextUtils.isEmpty(path)) {//如果第一次处理编码好还是没有路径，那么直接把fileUri从FileUri转Uri
                path = FileUtils.getFPUriToPath(FilePreviewAndPrintActivity.this, uri);
            }
            if (TextUtils.isEmpty(path)) {//如果还是没有再走文件管理器那套
                path = FileUtils.getFileFromUri(FilePreviewAndPrintActivity.this, uri);
            }
            fileUri = path;
            LogUtil.d("ACTION_SEND 最终编码：" + fileUri);
        }
    }

    //浏览器是直接打开页面
    public void openBrowser(Context context, String page){
        // The page is opened only when some app resolves a VIEW of the link, and this screen then
        // finishes. If nothing resolves, nothing happens and the screen stays open.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(page));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "下载插件"));
            finish();
        }
    }

    /**
     * Asks each crop view for its cropped bitmap and saves it as a JPEG named by the current time
     * in milliseconds in the app directory. The new path goes into the matching slot of
     * frontAndBackImagePath, so the PDF is built from the cropped images.
     */
    private void setCropFrontAndBack() {

        // 裁剪正面
        mCropImageView1.crop(new CropListener() {
            @Override
            public void onFinish(Bitmap bitmap) {
                if (bitmap == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.crop_fail), Toast.LENGTH_SHORT).show();
                    finish();
                    cropFront = false;
                }
                //以当前时间生成图片名
                String imagepath = FileUtils.getCurrentAppPath(FilePreviewAndPrintActivity.this) + File.separator + System.currentTimeMillis() + ".jpg";
                if (ImageUtils.save(bitmap, imagepath, Bitmap.CompressFormat.JPEG)) {
                    cropFront = true;
                    frontAndBackImagePath[0] = imagepath;
                }
            }
        }, true);

        // 裁剪背面
        mCropImageView2.crop(new CropListener() {
            @Override
            public void onFinish(Bitmap bitmap) {
                if (bitmap == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.crop_fail), Toast.LENGTH_SHORT).show();
                    finish();
                    cropBack = false;
                }
                //以当前时间生成图片名
                String imagepath = FileUtils.getCurrentAppPath(FilePreviewAndPrintActivity.this) + File.separator + System.currentTimeMillis() + ".jpg";
                // The back side is saved with the ID-camera module's ImageUtils, while the front
                // side uses the xutil ImageUtils imported above.
                if (com.ralvolin.printer.idcardcamera.utils.ImageUtils.save(bitmap, imagepath, Bitmap.CompressFormat.JPEG)) {
                    cropBack = true;
                    frontAndBackImagePath[1] = imagepath;
                }
            }
        }, true);
    }


    @Permission(value = Manifest.permission_group.STORAGE)
    private void openFile(String fileUri) {
        // A null or empty path shows a toast and ends the screen, so an intent that could not be
        // resolved closes here.
        if (!TextUtils.isEmpty(fileUri)) {
            fileReaderView.show(fileUri);
        } else {
            ToastUtils.toast("文件路径无效！");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before doBusiness has assigned the view.
        if (fileReaderView != null) {
            fileReaderView.stop();
        }
        super.onDestroy();
    }

    /**
     * Writes or refreshes the recent-files row for filePath on the task pool. findById looks the
     * row up by filePath, so the path is the key that saveOrUpdate matches against.
     */
    private void saveCurrentFileToDatabase(String filePath) {
        x.task().run(new Runnable() {
            public void run() {
                try {
                    //获取xutils数据库链接
                    DbManager db = x.getDb(DbUtils.daoConfig);
                    //查询数据库中已有的记录
                    List<RecentlyTable> list = db.selector(RecentlyTable.class).findAll();
                    RecentlyTable table = new RecentlyTable();
                    table.setPath(filePath);
                    table.setName(fileName);
                    table.setImageId(fileImage);
                    RecentlyTable stored = db.findById(RecentlyTable.class, filePath);
                    // A null result from findAll marks the new row as not collected; otherwise the
                    // collected flag is taken from an existing row for this path, if there is one.
                    if (null == list) {
                        table.setIsCollected("false");
                    } else if (stored != null) {
                        //再次打印时保留这一行的收藏状态
                        table.setIsCollected(stored.getIsCollected());
                    }
                    table.setSize(fileSize);
                    table.setLastTime(fileLastTime);
                    db.saveOrUpdate(table);
                } catch (DbException e) {
                    e.printStackTrace();
                    LogUtil.i("saveCurrentFileToDatabase DbException：" + e.getMessage());
                }
            }
        });
    }

    /**
     * Launches a named activity of the plugin package with the file as data and its MIME type.
     * From API 24, file: URIs given to other apps throw FileUriExposedException, so a FileProvider
     * content URI with a read grant is used there; older versions pass a plain file: URI.
     */
    private void doMopriaPrint(String filePath){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(packageName,"org.mopria.printplugin.ShareToPrintWithoutOfficeActivity");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String mimeType = FileUtils.getMIMEType(new File(filePath));
        LogUtil.i("文件类型是: " + mimeType);
        intent.setType(mimeType);
        Uri sharedUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0
            sharedUri = FileProvider.getUriForFile(FilePreviewAndPrintActivity.this, getApplicationContext().getPackageName() + ".fileprovider", new File(filePath));//7.0及以上通过fileprovider共享文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            sharedUri = Uri.fromFile(new File(filePath));
        }
        intent.setData(sharedUri);
        startActivity(intent);
    }

    //**************************进度框************************//
    public void showProgressDialog() {
        // A new dialog is created on every call, so the field always refers to the latest one. The
        // isFinishing check keeps it from showing on an activity that is closing.
        customLoadDialog = new CustomLoadDialog(this, R.style.CustomDialog);
        if (!isFinishing() && !customLoadDialog.isShowing()) {
            customLoadDialog.show();
        }
    }

    /**
     * Dismissal is posted 2000 ms later on a new Handler, which binds to the calling thread's
     * looper. Called on the main thread, the dialog closes two seconds afterwards.
     */
    public void dismisProgressDialog() {
        //延迟2秒关闭进度框
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (customLoadDialog != null){
                    customLoadDialog.dismiss();
                }
            }
        }, 2000);
    }


    /**
     * Requests WRITE_SETTINGS and MANAGE_EXTERNAL_STORAGE through XXPermissions without waiting
     * for the answer, so doBusiness goes on at once. A permanent denial opens the app's permission
     * settings page, and any other denial shows a toast.
     */
    private void initPermission() {
        XXPermissions.with(this)
                .permission("android.permission.WRITE_SETTINGS")
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(FilePreviewAndPrintActivity.this, permissions);
                        } else {
                            ToastUtils.toast("获取文件权限失败");
                        }
                    }
                });
    }


}
