package com.ralvolin.printer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvolin.printer.R;
import com.ralvolin.printer.base.BaseActivity2;
import com.ralvolin.printer.bean.ImgFolderBean;
import com.ralvolin.printer.utils.FileManager;
import com.ralvolin.printer.utils.FileUtils;
import com.xuexiang.xutil.tip.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 拼图：列出手机里的图片文件夹，点开文件夹勾选图片，点“拼图”把勾选的图片按勾选顺序从上到下拼成一张 PNG，
 * 再交给 TuPianActivity 编辑。
 */
public class PinTuActivity extends BaseActivity2 {

    /**
     * 拼出来的图最宽这么多像素，免得几张大照片拼起来占满内存
     */
    private static final int MAX_WIDTH = 1080;

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvPintu;
    private TextView tvPintuTip;
    private GridView gvPintu;

    private List<ImgFolderBean> folderList = new ArrayList<>();
    private List<String> imageList = new ArrayList<>();
    /**
     * 勾选的图片路径，按勾选顺序，换文件夹时保留
     */
    private List<String> checkedList = new ArrayList<>();
    private BaseAdapter folderAdapter;
    private BaseAdapter imageAdapter;
    /**
     * true 时显示某个文件夹里的图片，false 时显示文件夹
     */
    private boolean isShowImages = false;
    private boolean isJoining = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pintu;
    }

    @Override
    public void doBusiness(Context mContext) {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvPintu = findViewById(R.id.tv_pintu);
        tvPintuTip = findViewById(R.id.tv_pintu_tip);
        gvPintu = findViewById(R.id.gv_pintu);

        folderAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return folderList.size();
            }

            @Override
            public Object getItem(int position) {
                return folderList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(PinTuActivity.this).inflate(R.layout.item_pintu_folder, parent, false);
                }
                ImgFolderBean folder = folderList.get(position);
                ImageView ivImage = convertView.findViewById(R.id.iv_folder_image);
                TextView tvName = convertView.findViewById(R.id.tv_folder_name);
                TextView tvCount = convertView.findViewById(R.id.tv_folder_count);
                Glide.with(PinTuActivity.this).load(new File(folder.getFistImgPath())).centerCrop().into(ivImage);
                tvName.setText(new File(folder.getDir()).getName());
                tvCount.setText(folder.getCount() + "张");
                return convertView;
            }
        };
        imageAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return imageList.size();
            }

            @Override
            public Object getItem(int position) {
                return imageList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(PinTuActivity.this).inflate(R.layout.item_pintu_image, parent, false);
                }
                String path = imageList.get(position);
                ImageView ivImage = convertView.findViewById(R.id.iv_pintu_image);
                CheckBox cbCheck = convertView.findViewById(R.id.cb_pintu_check);
                Glide.with(PinTuActivity.this).load(new File(path)).centerCrop().into(ivImage);
                cbCheck.setChecked(checkedList.contains(path));
                return convertView;
            }
        };

        gvPintu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isShowImages) {
                    // 点图片：勾选或取消
                    String path = imageList.get(position);
                    if (checkedList.contains(path)) {
                        checkedList.remove(path);
                    } else {
                        checkedList.add(path);
                    }
                    imageAdapter.notifyDataSetChanged();
                    showCheckedCount();
                } else {
                    showImages(folderList.get(position));
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvPintu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinImages();
            }
        });

        showFolders();
    }

    @Override
    public void onBackPressed() {
        // 在文件夹里时先回到文件夹列表
        if (isShowImages) {
            showFolders();
        } else {
            super.onBackPressed();
        }
    }

    private void showFolders() {
        isShowImages = false;
        folderList.clear();
        folderList.addAll(FileManager.getInstance(this).getImageFolders());
        LogUtil.i("图片文件夹数：" + folderList.size());
        tvTitle.setText("拼图");
        tvPintuTip.setText(folderList.isEmpty() ? "没有找到图片" : "选择图片所在的文件夹");
        gvPintu.setAdapter(folderAdapter);
    }

    private void showImages(ImgFolderBean folder) {
        isShowImages = true;
        imageList.clear();
        imageList.addAll(FileManager.getInstance(this).getImgListByDir(folder.getDir()));
        tvTitle.setText(new File(folder.getDir()).getName());
        showCheckedCount();
        gvPintu.setAdapter(imageAdapter);
    }

    private void showCheckedCount() {
        tvPintuTip.setText("已选 " + checkedList.size() + " 张，点右上角“拼图”从上到下拼成一张");
    }

    /**
     * 少于两张时只提示；否则在后台拼图，拼好后在主线程打开 TuPianActivity
     */
    private void joinImages() {
        if (checkedList.size() < 2) {
            ToastUtils.toast("请至少选择两张图片");
            return;
        }
        if (isJoining) {
            return;
        }
        isJoining = true;
        ToastUtils.toast("正在拼图...");
        final List<String> paths = new ArrayList<>(checkedList);
        final String outPath = FileUtils.getCurrentAppPath(this) + File.separator + "pintu_" + System.currentTimeMillis() + ".png";
        x.task().run(new Runnable() {
            @Override
            public void run() {
                final boolean success = joinToFile(paths, outPath);
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        isJoining = false;
                        if (success) {
                            openTuPian(outPath);
                        } else {
                            ToastUtils.toast("拼图失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * 每张图按第一张的宽度（最多 MAX_WIDTH）等比缩放，从上到下画进一张图，存成 PNG
     */
    private boolean joinToFile(List<String> paths, String outPath) {
        int count = paths.size();
        int[] srcWidths = new int[count];
        int[] heights = new int[count];
        int width = 0;
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(paths.get(i), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                LogUtil.e("无法读取图片：" + paths.get(i));
                return false;
            }
            if (i == 0) {
                width = Math.min(bounds.outWidth, MAX_WIDTH);
            }
            srcWidths[i] = bounds.outWidth;
            heights[i] = Math.max(1, Math.round((float) bounds.outHeight * width / bounds.outWidth));
            totalHeight += heights[i];
        }

        Bitmap result = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int top = 0;
        for (int i = 0; i < count; i++) {
            // 大图先按 2 的倍数缩小读入，读入后仍不窄于目标宽度
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (srcWidths[i] / (options.inSampleSize * 2) >= width) {
                options.inSampleSize *= 2;
            }
            Bitmap part = BitmapFactory.decodeFile(paths.get(i), options);
            if (part == null) {
                LogUtil.e("无法读取图片：" + paths.get(i));
                result.recycle();
                return false;
            }
            canvas.drawBitmap(part, null, new Rect(0, top, width, top + heights[i]), paint);
            part.recycle();
            top += heights[i];
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outPath);
            return result.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e("拼图保存失败：" + e.getLocalizedMessage());
            return false;
        } finally {
            result.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void openTuPian(String path) {
        File file = new File(path);
        Intent intent = new Intent(this, TuPianActivity.class);
        intent.putExtra(TuPianActivity.INTENT_KEY_FILE_URI, path);
        intent.putExtra(TuPianActivity.INTENT_KEY_FILE_NAME, file.getName());
        intent.putExtra(TuPianActivity.INTENT_KEY_FILE_SIZE, FileUtils.FormetFileSize(file.length()));
        intent.putExtra(TuPianActivity.INTENT_KEY_FILE_LAST_TIME, FileUtils.getModifiedTime(file));
        startActivity(intent);
    }
}
