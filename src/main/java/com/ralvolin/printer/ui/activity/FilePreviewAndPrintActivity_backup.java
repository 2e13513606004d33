/*
 * Shows a chosen file, a single picture, or a pair of ID card photos, and prints it as a PDF.
 * doBusiness reads the path and display data from the launching Intent and lets
 * openThisActivityByOtherApp replace the path when another app sent a view or share Intent. It
 * then picks one of three previews: a single picture, two ID card images with croppers, or the
 * file reader view. The print button turns the file into a PDF where a converter exists, mostly on
 * background tasks that post the PDF path to the handler, which calls PrinterUtils.doPrint. Most
 * taps also record the file in the recent-files table on another background task.
 */
package com.ralvolin.printer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvolin.printer.R;
import com.ralvolin.printer.base.BaseActivity2;
import com.ralvolin.printer.base.x5.FileReaderView;
import com.ralvolin.printer.db.RecentlyTable;
import com.ralvolin.printer.idcardcamera.cropper.CropImageView;
import com.ralvolin.printer.idcardcamera.cropper.CropListener;
import com.ralvolin.printer.print.PDFCheck;
import com.ralvolin.printer.utils.ConvertUtils;
import com.ralvolin.printer.utils.DbUtils;
import com.ralvolin.printer.utils.FileUtils;
import com.ralvolin.printer.utils.PrinterUtils;
import com.ralvolin.printer.utils.convert_html.ExcelToHtml;
import com.xuexiang.xaop.annotation.Permission;
import com.xuexiang.xutil.display.ImageUtils;
import com.xuexiang.xutil.tip.ToastUtils;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FilePreviewAndPrintActivity_backup extends BaseActivity2 {
    private FileReaderView fileReaderView;
    private TextView btnPrint;
    /**
     * Path of the file to preview and print. It is set from the Intent in doBusiness and may be
     * rewritten by openThisActivityByOtherApp; an empty value selects the ID card branch when
     * printing.
     */
    private String fileUri="";
    private String fileName,fileLastTime,fileSize;
    public static final String INTENT_KEY_FILE_URI="INTENT_KEY_FILE_URI";
    public static final String INTENT_KEY_FILE_NAME="INTENT_KEY_FILE_NAME";
    public static final String INTENT_KEY_FILE_SIZE="INTENT_KEY_FILE_SIZE";
    public static final String INTENT_KEY_FILE_IMAGE="INTENT_KEY_FILE_IMAGE";
    public static final String INTENT_KEY_FILE_LAST_TIME="INTENT_KEY_FILE_LAST_TIME";
    /**
     * Image resource id taken from the Intent, -1 when absent; it is stored with the recent-file
     * record.
     */
    private int fileImage;

    private ImageView image,image2;

    private CropImageView mCropImageView1, mCropImageView2;
    public static final String INTENT_KEY_ID_CARD_FRONT_BACK="INTENT_KEY_ID_CARD_FRONT_BACK";
    /**
     * Front image path at index 0 and back at index 1, read from the Intent; the crop callbacks
     * overwrite each slot with the path of the saved cropped JPEG.
     */
    private String[] frontAndBackImagePath = null;

    private View.OnClickListener onClickListener=v -> {
        if(v.getId() == R.id.btn_print) {
            // The converted PDF sits beside the source with ".pdf" appended, so "/sdcard/a.txt"
            // becomes "/sdcard/a.txt.pdf".
            String outputPdfPath = fileUri+".pdf"; //保存的pdf路径
            if(!TextUtils.isEmpty(fileUri)){
                // A PDF needs no conversion, so it goes straight to the printer and the method
                // returns before the recent-file record is saved.
                if(fileUri.endsWith(".pdf")) {
                    PrinterUtils.doPrint(FilePreviewAndPrintActivity_backup.this,fileUri);
                    return;
                }else if(FileUtils.isExists(outputPdfPath)) {
                    if(!PDFCheck.check(outputPdfPath)) { //检查PDF文件是否无效
                        if(new File(outputPdfPath).delete()) {
                            ToastUtils.toast("请重新点击打印");
                        }
                        return;
                    }
                }
                //word doc、docx 不做转换
                if(fileUri.endsWith(".doc") || fileUri.endsWith(".docx")) {
                }
                //ppt、pptx 直接打印对应的pdf路径
                else if(fileUri.endsWith(".ppt") || fileUri.endsWith(".pptx")) {
                    // The task does no conversion; it only posts the expected PDF path to the
                    // handler.
                    x.task().run(new Runnable() {
                        @Override
                        public void run() {
                            // what == 1 is the only code the handler acts on, and obj carries the
                            // PDF path.
                            Message message = new Message();
                            message.what = 1;
                            message.obj = outputPdfPath;
                            handler.sendMessage(message);
                        }
                    });
                }
                //xls、xlsx 转pdf
                else if(fileUri.endsWith(".xls") || fileUri.endsWith(".xlsx")) {
                    //转html
                    String filePath = ExcelToHtml.readExcelToHtml(fileUri);
                    // The Excel file is first rendered as HTML, and ConvertUtils then turns that
                    // HTML into a PDF; this branch runs on the click thread and posts nothing to
                    // the handler.
                    ConvertUtils.convertHtmlToPdf(this,filePath);
                    LogUtil.i("Excel to html结果是： "+filePath);
                }
                //图片 转pdf
                else if(fileUri.endsWith(".jpg") || fileUri.endsWith(".jpeg") || fileUri.endsWith(".png")) {
                    // The image is converted to outputPdfPath off the main thread, and the message
                    // then hands that path to the handler for printing.
                    x.task().run(new Runnable() {
                        @Override
                        public void run() {
                            ConvertUtils.convertImageToPdf(FilePreviewAndPrintActivity_backup.this,fileUri,outputPdfPath);
                            Message message = new Message();
                            message.what = 1;
                            message.obj = outputPdfPath;
                            handler.sendMessage(message);
                        }
                    });
                }
                //文档 转pdf
                else if(fileUri.endsWith(".txt")) {
                    // Same pattern as the image branch: the text file is converted to
                    // outputPdfPath, then the path is posted for printing.
                    x.task().run(new Runnable() {
                        @Override
                        public void run() {
                            ConvertUtils.convertTextToPdf(fileUri,outputPdfPath);
                            Message message = new Message();
                            message.what = 1;
                            message.obj = outputPdfPath;
                            handler.sendMessage(message);
                        }
                    });
                }
            }else{
                // With no file path the screen is in ID card mode. The crop of both views is
                // started first, and its callbacks write the saved crop paths into
                // frontAndBackImagePath.
                setCropFrontAndBack();
                String idCardPdfPath = FileUtils.getCurrentAppPath(this) + File.separator + "证件照.pdf";
                // The background task merges the paths the array holds when it runs into one PDF
                // in the app directory.
                if(frontAndBackImagePath!=null&&TextUtils.isEmpty(fileUri)){
                    x.task().run(new Runnable() {
                        @Override
                        public void run() {
                            ConvertUtils.convertImageToPdf(FilePreviewAndPrintActivity_backup.this,frontAndBackImagePath,idCardPdfPath);
                            Message message = new Message();
                            message.what = 1;
                            message.obj = idCardPdfPath;
                            handler.sendMessage(message);
                        }
                    });
                }
            }
            // Reached for every tapped file except PDFs and rejected leftovers, which return
            // above; in ID card mode the stored path is the empty or null fileUri.
            saveCurrentFileToDatabase(fileUri);
        }//end if 打印按钮
    };

    /**
     * Set by the crop callbacks to record whether the front and back crops were saved.
     */
    private boolean cropFront = false; //是否截了正面
    private boolean cropBack = false;
    /**
     * The Handler is created while the activity is constructed, so it is bound to that thread's
     * Looper, and doPrint runs there rather than on the x.task() workers.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                PrinterUtils.doPrint(FilePreviewAndPrintActivity_backup.this,(String)msg.obj);
            }
        }
    };

    @Override public int getLayoutId() {
        return R.layout.activity_file_webview;
    }

    @Override public void doBusiness(Context mContext) {
        // initView runs first so the print button has its listener before any preview loads.
        initView();
        fileUri = getIntent().getStringExtra(INTENT_KEY_FILE_URI);
        LogUtil.i("预览页面获取file url is : "+fileUri);
        fileName = getIntent().getStringExtra(INTENT_KEY_FILE_NAME);
        fileImage = getIntent().getIntExtra(INTENT_KEY_FILE_IMAGE,-1);
        fileLastTime = getIntent().getStringExtra(INTENT_KEY_FILE_LAST_TIME);
        fileSize = getIntent().getStringExtra(INTENT_KEY_FILE_SIZE);

        fileReaderView = findViewById(R.id.file_reader_view);
        image = findViewById(R.id.image);
        image2 = findViewById(R.id.image2);
        mCropImageView1 = findViewById(R.id.crop_image_view);
        mCropImageView2 = findViewById(R.id.crop_image_view2);

        frontAndBackImagePath = getIntent().getStringArrayExtra(INTENT_KEY_ID_CARD_FRONT_BACK);
        // This call must follow the INTENT_KEY_FILE_URI read, because for ACTION_VIEW and
        // ACTION_SEND it replaces fileUri with a path resolved from the Intent's URI.
        openThisActivityByOtherApp(getIntent().getAction());


        // A picture path is shown in the plain ImageView with rounded corners and the reader
        // hidden; the ID card branch is tried only when the path is not a picture.
        if(FileUtils.isPicFile(fileUri)){ //为图片时显示ImageView
            image.setVisibility(View.VISIBLE);
            fileReaderView.setVisibility(View.GONE);
            x.image().bind(image,
                    new File(fileUri).toURI().toString(),
                    new ImageOptions.Builder()
                            .setRadius(DensityUtil.dip2px(5))
                            // 如果ImageView的大小不是定义为wrap_content, 不要crop.
                            .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                            .setLoadingDrawableId(R.mipmap.ic_launcher)
                            .setFailureDrawableId(R.mipmap.ic_launcher)
                            .setIgnoreGif(false)
                            .build());
        }else if(frontAndBackImagePath!=null){
            image.setVisibility(View.VISIBLE);
            image2.setVisibility(View.VISIBLE);
            mCropImageView1.setVisibility(View.VISIBLE);
            mCropImageView2.setVisibility(View.VISIBLE);
            int screenWidth = DensityUtil.getScreenWidth();
            // The height follows the ID card aspect ratio: a 1080 px wide screen gives 1080 /
            // 1.589404 ≈ 679.5, truncated to 679.
            int h = (int)(screenWidth/1.589404f); //按身份证宽高比计算高度
            RelativeLayout.LayoutParams pzParams = (RelativeLayout.LayoutParams) mCropImageView1.getLayoutParams();
            pzParams.width = screenWidth;
            pzParams.height = h;
            mCropImageView1.setLayoutParams(pzParams);

            RelativeLayout.LayoutParams pzParams2 = (RelativeLayout.LayoutParams) mCropImageView2.getLayoutParams();
            pzParams2.width = screenWidth;
            pzParams2.height = h;
            mCropImageView2.setLayoutParams(pzParams2);

            LogUtil.i("屏幕宽： "+DensityUtil.getScreenWidth()+" \t 身份证高："+h);
            // Small 111 by 70 thumbnails of the front and back are bound here, while the full
            // bitmaps go into the crop views below.
            x.image().bind(image,
                    new File(frontAndBackImagePath[0]).toURI().toString(),
                    new ImageOptions.Builder()
                            .setSize(111,70)
                            // 如果ImageView的大小不是定义为wrap_content, 不要crop.
                            .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                            .setLoadingDrawableId(R.mipmap.ic_launcher)
                            .setFailureDrawableId(R.mipmap.ic_launcher)
                            .setIgnoreGif(false)
                            .build());

            x.image().bind(image2,
                    new File(frontAndBackImagePath[1]).toURI().toString(),
                    new ImageOptions.Builder()
                            .setSize(111,70)
                            // 如果ImageView的大小不是定义为wrap_content, 不要crop.
                            .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                            .setLoadingDrawableId(R.mipmap.ic_launcher)
                            .setFailureDrawableId(R.mipmap.ic_launcher)
                            .setIgnoreGif(false)
                            .build());
            // The crop views get bitmaps decoded from the same two files; these are what
            // setCropFrontAndBack later crops.
            Bitmap bitmap = ImageUtils.getBitmap(new File(frontAndBackImagePath[0]));
            mCropImageView1.setImageBitmap(bitmap);
            Bitmap bitmap2 = ImageUtils.getBitmap(new File(frontAndBackImagePath[1]));
            mCropImageView2.setImageBitmap(bitmap2);
        }
        else{
            image2.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            fileReaderView.setVisibility(View.VISIBLE);
            // openFile checks the path and closes the screen when it is empty.
            openFile(fileUri);
        }
    }

    private void initView() {
        btnPrint = findViewById(R.id.btn_print);
        btnPrint.setOnClickListener(onClickListener);
    }

    /**
     * 从其他app打开预览界面
     * @param action
     */
    private void openThisActivityByOtherApp(String action) {
        //ACTION_VIEW 的 intent 携带的是文件的 URI地址
        if (Intent.ACTION_VIEW.equals(action)) {
            LogUtil.d("处理编码前" + getIntent().getDataString());
            Uri uri = getIntent().getData();
            // The decoded raw path of the URI is kept as a fallback, e.g. an encoded path
            // "/a%20b.pdf" decodes to "/a b.pdf".
            fileUri =  Uri.decode(uri.getEncodedPath()+"");
            LogUtil.d("uri is ："+uri);
            LogUtil.d("处理编码后的地址是：" + fileUri);
            // Resolution falls through four attempts until one gives a non-empty path: the URI as
            // given, a file URI built from the decoded path, FileUtils.getFileFromUri, then
            // rewriting known path prefixes.
            String tryUri = FileUtils.getFPUriToPath(this,uri);
            if( TextUtils.isEmpty(tryUri)){
                tryUri = FileUtils.getFPUriToPath(this,Uri.fromFile(new File(fileUri)));
                if( TextUtils.isEmpty(tryUri)){
                    tryUri = FileUtils.getFileFromUri(this,uri);
                    if( TextUtils.isEmpty(tryUri)){
                        if(fileUri.startsWith("/external/")) {
                            // e.g. "/external/Download/x.doc" becomes
                            // "/storage/emulated/0/Download/x.doc"; replaceAll rewrites every
                            // occurrence, not only the prefix.
                            tryUri = fileUri.replaceAll("/external", "/storage/emulated/0");
                        }else if(fileUri.startsWith("/external_files")){
                            // e.g. "/external_files/Download/x.doc" becomes "/Download/x.doc".
                            tryUri = fileUri.replaceAll("/external_files","");
                        }
                    }
                }
            }
            // When every attempt fails and neither prefix matches, fileUri is left with whatever
            // getFileFromUri returned, empty or null.
            fileUri = tryUri;
            LogUtil.d("终极处理后："+fileUri);

        } else if (Intent.ACTION_SEND.equals(action)) {
            // A share Intent carries the file in EXTRA_STREAM; with no stream, fileUri keeps the
            // value read from INTENT_KEY_FILE_URI.
            Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri == null) {//没有分享文件，按无效路径处理
                return;
            }
            fileUri =  Uri.decode(uri.getEncodedPath()+"");

            LogUtil.d("ACTION_SEND 接收URI："+uri);
            LogUtil.d("ACTION_SEND 编码后："+fileUri);
            // Unlike the view case, a file URI built from the decoded path is tried first, and the
            // method returns at once when it resolves. Otherwise the original URI and then
            // getFileFromUri are tried.
            String tryUri = FileUtils.getFPUriToPath(this,Uri.fromFile(new File(fileUri)));
            if( TextUtils.isEmpty(tryUri)){
                tryUri = FileUtils.getFPUriToPath(this,uri);
            }else{
                fileUri=tryUri;
                LogUtil.d("ACTION_SEND 最终编码："+fileUri);
                return;
            }
            if( TextUtils.isEmpty(tryUri)){
                tryUri = FileUtils.getFileFromUri(this,uri);
            }
            fileUri = tryUri;
            LogUtil.d("ACTION_SEND 最终编码："+fileUri);
        }
    }

    /**
     * 裁剪身份证正反面
     */
    private void setCropFrontAndBack() {
        // Each crop callback saves its bitmap as a JPEG under the app directory, named by the
        // current time in milliseconds, and stores that path in its slot of frontAndBackImagePath.
        mCropImageView1.crop(new CropListener() {
            @Override
            public void onFinish(Bitmap bitmap) {
                // A null crop shows the crop-fail toast and finishes the activity.
                if (bitmap == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.crop_fail), Toast.LENGTH_SHORT).show();
                    finish();
                    cropFront = false;
                }
                String facePath = FileUtils.getCurrentAppPath(FilePreviewAndPrintActivity_backup.this) + File.separator + System.currentTimeMillis() + ".jpg";
                boolean isSaveSuccess = ImageUtils.save(bitmap, facePath, Bitmap.CompressFormat.JPEG);
                if (isSaveSuccess) {
                    cropFront = true;
                    frontAndBackImagePath[0] = facePath;
                }
            }
        }, true);
        mCropImageView2.crop(new CropListener() {
            @Override
            public void onFinish(Bitmap bitmap) {
                if (bitmap == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.crop_fail), Toast.LENGTH_SHORT).show();
                    finish();
                    cropBack = false;
                }
                String facePath = FileUtils.getCurrentAppPath(FilePreviewAndPrintActivity_backup.this) + File.separator + System.currentTimeMillis() + ".jpg";
                // The back image is saved with the idcardcamera ImageUtils, while the front uses
                // the xutil ImageUtils imported at the top.
                boolean isSaveSuccess = com.ralvolin.printer.idcardcamera.utils.ImageUtils.save(bitmap, facePath, Bitmap.CompressFormat.JPEG);
                if (isSaveSuccess) {
                    cropBack = true;
                    frontAndBackImagePath[1] = facePath;
                }
            }
        }, true);
    }
    /**
     * 申请的相册、文件读写权限。方可打开文件
     * @param fileUri
     */
    @Permission("android.permission-group.STORAGE")
    private void openFile(String fileUri) {
        // An empty or null path shows an invalid-path toast and closes the screen instead of
        // passing the path to the reader.
        if(TextUtils.isEmpty(fileUri)) {
            ToastUtils.toast("文件路径无效！");
            finish();
        }else {
            fileReaderView.show(fileUri);
        }
    }

    @Override protected void onDestroy() {
        // The reader is stopped before super.onDestroy; the null check covers a destroy that
        // happens before doBusiness has assigned it.
        if(fileReaderView!=null) {
            fileReaderView.stop();
        }
        super.onDestroy();
    }

    //将已打开的文件放入到数据库
    private void saveCurrentFileToDatabase(String intentFile) {
        x.task().run(new Runnable() {
            @Override public void run() {
                try {
                    DbManager db = x.getDb(DbUtils.daoConfig);
                    // The whole table is loaded only to test it for null. When findAll returns
                    // null, the new record gets isCollected "false"; otherwise that field is left
                    // unset.
                    List<RecentlyTable> files = db.selector(RecentlyTable.class).findAll();
                    RecentlyTable file = new RecentlyTable();
                    file.setPath(intentFile);
                    file.setName(fileName);
                    file.setImageId(fileImage);
                    if(files==null){
                        file.setIsCollected("false");
                    }
                    file.setSize(fileSize);
                    file.setLastTime(fileLastTime);
                    // saveOrUpdate writes the record as built here; a DbException is only logged,
                    // so printing goes on unaffected.
                    db.saveOrUpdate(file);
                } catch (DbException e) {
                    e.printStackTrace();
                    LogUtil.i("saveCurrentFileToDatabase DbException："+e.getMessage());
                }
            }
        });
    }
}
