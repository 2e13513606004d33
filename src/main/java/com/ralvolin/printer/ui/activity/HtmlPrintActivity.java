package com.ralvolin.printer.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvolin.printer.R;
import com.ralvolin.printer.base.BaseActivity2;
import com.ralvolin.printer.db.HtmlCollectTable;
import com.ralvolin.printer.http.Xutils;
import com.ralvolin.printer.utils.ConvertUtils;
import com.ralvolin.printer.utils.DbUtils;
import com.xuexiang.xutil.tip.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 网页打印：输入网址后取回网页，转成 PDF 并打印；打印过的网址记在 HtmlCollectTable 里，列表中点一下再次打印。
 */
public class HtmlPrintActivity extends BaseActivity2 {

    private static final Pattern TITLE_PATTERN = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private ImageView ivBack;
    private EditText etHtmlUrl;
    private TextView tvHtmlPrintBtn;
    private ListView lvHtmlCollect;
    /**
     * 列表显示的已打印网页，最新的在前
     */
    private List<HtmlCollectTable> collectList = new ArrayList<>();
    private BaseAdapter collectAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_html_print;
    }

    @Override
    public void doBusiness(Context mContext) {
        ivBack = findViewById(R.id.iv_back);
        etHtmlUrl = findViewById(R.id.et_html_url);
        tvHtmlPrintBtn = findViewById(R.id.tv_html_print_btn);
        lvHtmlCollect = findViewById(R.id.lv_html_collect);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvHtmlPrintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = etHtmlUrl.getText().toString().trim();
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.toast("请输入网址");
                    return;
                }
                printHtml(url);
            }
        });

        collectAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return collectList.size();
            }

            @Override
            public Object getItem(int position) {
                return collectList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(HtmlPrintActivity.this).inflate(R.layout.item_html_collect, parent, false);
                }
                HtmlCollectTable item = collectList.get(position);
                ImageView ivImage = convertView.findViewById(R.id.iv_html_image);
                TextView tvName = convertView.findViewById(R.id.tv_html_name);
                TextView tvUrl = convertView.findViewById(R.id.tv_html_url);
                try {
                    ivImage.setImageResource(item.getHtmlImage());
                } catch (Resources.NotFoundException e) {
                    // 旧版本记下的图标 id 可能已不存在
                    ivImage.setImageResource(R.drawable.ic_html_page);
                }
                tvName.setText(item.getHtmlName());
                tvUrl.setText(item.getHtmlUrl());
                return convertView;
            }
        };
        lvHtmlCollect.setAdapter(collectAdapter);
        lvHtmlCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                printHtml(collectList.get(position).getHtmlUrl());
            }
        });

        loadCollectList();
    }

    /**
     * 取回网页，转成 PDF 打印，并记下网址
     */
    private void printHtml(String url) {
        String lowerUrl = url.toLowerCase(Locale.ROOT);
        // 没写协议的网址按 http 打开
        if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://")) {
            url = "http://" + url;
        }
        final String htmlUrl = url;
        LogUtil.i("网页打印：" + htmlUrl);
        ToastUtils.toast("正在获取网页...");
        Xutils.getInstance().get(this, htmlUrl, null, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.toast("网页内容为空");
                    return;
                }
                ConvertUtils.convertHtmlToPdf(HtmlPrintActivity.this, result);
                saveCollect(getHtmlTitle(result, htmlUrl), htmlUrl);
                loadCollectList();
            }
        });
    }

    /**
     * 网页的 <title>，没有时用网址
     */
    private String getHtmlTitle(String html, String url) {
        Matcher matcher = TITLE_PATTERN.matcher(html);
        if (matcher.find()) {
            String title = Html.fromHtml(matcher.group(1)).toString().trim();
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
        }
        return url;
    }

    /**
     * 同一网址只记一次
     */
    private void saveCollect(String name, String url) {
        try {
            DbManager db = x.getDb(DbUtils.daoConfig);
            HtmlCollectTable kept = db.selector(HtmlCollectTable.class).where("htmlUrl", "=", url).findFirst();
            if (kept == null) {
                HtmlCollectTable table = new HtmlCollectTable();
                table.setHtmlName(name);
                table.setHtmlUrl(url);
                table.setHtmlImage(R.drawable.ic_html_page);
                db.save(table);
            }
        } catch (DbException e) {
            e.printStackTrace();
            LogUtil.e("保存网页记录失败：" + e.getLocalizedMessage());
        }
    }

    private void loadCollectList() {
        collectList.clear();
        try {
            DbManager db = x.getDb(DbUtils.daoConfig);
            List<HtmlCollectTable> all = db.selector(HtmlCollectTable.class).orderBy("id", true).findAll();
            if (all != null) {
                collectList.addAll(all);
            }
        } catch (DbException e) {
            e.printStackTrace();
            LogUtil.e("读取网页记录失败：" + e.getLocalizedMessage());
        }
        collectAdapter.notifyDataSetChanged();
    }
}
