/*
 * Shows files in swipeable tabbed pages, each a SimpleCardFragment with its own file type, plus a
 * search box that pushes a keyword into the page on screen. The intent extra "type" chooses the
 * title and which pages are built, and the fragments list holds them in ViewPager order.
 * doBusiness runs initView before initData, because initData uses the views that initView looks
 * up. A search tap, or any pager scroll-state change, gives the current fragment a fresh argument
 * bundle and calls its onAttach directly. A remote switch, fetched in initView, decides whether a
 * native ad is loaded into the container.
 */
package com.ralvolin.printer.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.ralvolin.printer.R;
import com.ralvolin.printer.base.BaseActivity2;
import com.ralvolin.printer.bean.IsAdBean;
import com.ralvolin.printer.http.Xutils;
import com.ralvolin.printer.ui.fragment.SimpleCardFragment;
import com.ralvolin.printer.utils.ResUtils;
import com.ralvolin.printer.utils.Utils;
import com.zh.pocket.ads.banner.BannerAD;
import com.zh.pocket.ads.banner.BannerADListener;
import com.zh.pocket.ads.nativ.NativeAD;
import com.zh.pocket.ads.nativ.NativeADListener;
import com.zh.pocket.error.ADError;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;

public class FileBrowerManagerActivity extends BaseActivity2 {
    private TextView tvTitle;
    private RelativeLayout rlTop;
    private ImageView imgToBack;
    private ImageView imgHelp;
    private FrameLayout mContainerFl;
    private EditText etSearch;
    private TextView tvBtnSearch;
    private SlidingTabLayout tabLayout_1;
    ViewPager vp;
    /**
     * getInt returns 0 when a key is missing, so the file-type key must match what the fragments
     * were created with, or a page falls back to type 0.
     */
    private static final String BUNDLE_KEY_FILE_TYPE = "BUNDLE_KEY_FILE_TYPE";
    private static final String BUNDLE_KEY_KEY_WORD = "keyWord";
    private NativeAD mNativeAD;
    private BannerAD mBannerAD;
    /**
     * Filled in initData from a string array resource. It also sets the pager's offscreen limit.
     */
    String[] mTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: initData dereferences tvTitle, etSearch, tabLayout_1 and vp, which are
     * null until initView has run.
     */
    @Override
    public void doBusiness(Context mContext) {
        initView();
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_component;
    }

    public void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rlTop = (RelativeLayout) findViewById(R.id.rl_top);
        imgToBack = (ImageView) findViewById(R.id.img_toBack);
        imgHelp = (ImageView) findViewById(R.id.imgHelp);
        imgHelp.setOnClickListener(onClickListener);
        etSearch = (EditText) findViewById(R.id.etSearch);
        tvBtnSearch = (TextView) findViewById(R.id.tvBtnSearch);
        tabLayout_1 = (SlidingTabLayout) findViewById(R.id.tl_1);
        vp = (ViewPager) findViewById(R.id.vp);
        tvBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file type is read from the current page's existing arguments before they are
                // replaced. Without this step the new bundle would lose the page's type.
                Bundle bundle = new Bundle();
                bundle.putInt(
                        BUNDLE_KEY_FILE_TYPE,
                        fragments.get(vp.getCurrentItem()).getArguments().getInt(BUNDLE_KEY_FILE_TYPE)
                );
                bundle.putString(
                        BUNDLE_KEY_KEY_WORD,
                        etSearch.getText().toString().trim()
                );
                // Keeps the current page's own file type and sets the trimmed keyword on it,
                // then calls onAttach directly so that page receives the new arguments without
                // being recreated.
                fragments.get(vp.getCurrentItem()).setArguments(bundle);
                fragments.get(vp.getCurrentItem()).onAttach(getApplicationContext());
            }
        });
        imgToBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mContainerFl = (FrameLayout) this.findViewById(R.id.fl_container);
        // The native ad is shown only when the reply is JSON and jumpIntent equals "1". Writing
        // "1".equals keeps a null jumpIntent from throwing. Any other reply leaves the container
        // empty.
        Xutils.getInstance().get(this, "http://printer.example/qp/php/index.php/MyInterface/printerAppSwitchOnADDebug", null, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                if (Xutils.isJson(result)) {
                    IsAdBean json = new Gson().fromJson(result, IsAdBean.class);
                    if ("1".equals(json.getData().getJumpIntent())) {
                        showNativeAD();
                    }
                }
            }
        });

    }
    /**
     * Replaced in initData by the intent extra. If the extra is missing or matches none of "0",
     * "1" or "2", no pages are added.
     */
    private String type = "0";

    private void initData() {
        mTitles = ResUtils.getStringArray(R.array.search_type);

        type = getIntent().getStringExtra("type");
        if ("0".equals(type)) {
            tvTitle.setText("搜索");
            // The loop index becomes each page's file type, so page i shows type i and the pages
            // follow the title order.
            for (int i = 0; i < mTitles.length; i++) {
                fragments.add(SimpleCardFragment.getInstance(i, etSearch.getText().toString().trim()));
            }
        } else if ("1".equals(type)) {
            tvTitle.setText("所有文件");
            // Drops the last title's page. With n titles, pages 0 to n-2 are created, so the last
            // tab has no matching entry in fragments.
            for (int i = 0; i < mTitles.length - 1; i++) {
                fragments.add(SimpleCardFragment.getInstance(i, etSearch.getText().toString().trim()));
            }
        } else if ("2".equals(type)) {
            tvTitle.setText("图库");
            tabLayout_1.setVisibility(View.GONE);
            // A single page with file type 6. The tabs are hidden because only this one page
            // exists, even though all the titles are still passed to the tab layout.
            fragments.add(SimpleCardFragment.getInstance(6, etSearch.getText().toString().trim()));
        }
        // Keeps every page alive while swiping, so each fragment in the list stays in place and
        // does not get recreated and lose its arguments.
        vp.setOffscreenPageLimit(mTitles.length);
        // Builds the pager adapter from the fragments list, so a tab's position, its ViewPager
        // index and its list index all refer to the same page.
        tabLayout_1.setViewPager(vp, mTitles, this, fragments);
        vp.setCurrentItem(0);
        tabLayout_1.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tapping a tab moves the pager to that page, which in turn fires the scroll-state
                // listener below.
                vp.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Fires on each scroll-state change (dragging, settling, idle), so a single swipe
                // can refresh the page several times. getCurrentItem may return the old page or
                // the new one, depending on the state at that moment.
                Bundle bundle = new Bundle();
                bundle.putInt(
                        BUNDLE_KEY_FILE_TYPE,
                        fragments.get(vp.getCurrentItem()).getArguments().getInt(BUNDLE_KEY_FILE_TYPE)
                );
                bundle.putString(
                        BUNDLE_KEY_KEY_WORD,
                        etSearch.getText().toString().trim()
                );
                fragments.get(vp.getCurrentItem()).setArguments(bundle);
                fragments.get(vp.getCurrentItem()).onAttach(getApplicationContext());
            }
        });
    }

    /**
     * Filled in initData. A fragment's position in the list matches its ViewPager index; the
     * listeners hand each page its own file type again.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // When exactly one back-stack entry remains, the main page status is synced before the
        // default back handling closes it.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            Utils.syncMainPageStatus();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Both ad objects are released and their fields set to null, so they are not used again
        // after the activity is gone.
        super.onDestroy();
        if (mNativeAD != null) {
            mNativeAD.destroy();
            mNativeAD = null;
        }
        if (mBannerAD != null) {
            mBannerAD.destroy();
            mBannerAD = null;
        }
    }

    /**
     * Loads a banner ad into the same container as the native ad. Its callbacks take no action.
     */
    private void showBannerAD() {
        // 1. 初始化广告
        mBannerAD = new BannerAD(this, "YOUR_BANNER_AD_ID");
        // 2. 监听广告
        mBannerAD.setBannerADListener(new BannerADListener() {
            @Override
            public void onADExposure() {
                // 广告展示
            }

            @Override
            public void onADClosed() {
                // 广告关闭
            }

            @Override
            public void onADClicked() {
                // 广告被点击

            }

            @Override
            public void onFailed(ADError error) {
                // 广告加载失败
            }

            @Override
            public void onSuccess() {
            }
        });
        // 3. 开始加载广告
        mBannerAD.loadAD(mContainerFl);
    }

    /**
     * The native ad is drawn into mContainerFl only after onADLoaded calls show. Failures and the
     * other events are only logged. The object is kept in mNativeAD so that onDestroy can release
     * it.
     */
    private void showNativeAD() {

        mNativeAD = new NativeAD(this, "YOUR_NATIVE_AD_ID", mContainerFl);
        mNativeAD.setNativeADListener(new NativeADListener() {
            @Override
            public void onADLoaded() {
                // 广告加载成功后调用show 方法展示广告控件

                mNativeAD.show();
            }

            @Override
            public void onFailed(ADError error) {
                //广告加载失败
                LogUtil.i("showNativeAD onFailed : " + error.toString());
            }

            @Override
            public void onADExposure() {
                LogUtil.i("showNativeAD onADExposure ");

            }

            @Override
            public void onADClicked() {
                LogUtil.i("showNativeAD onADClicked ");

            }

            @Override
            public void onADClosed() {
                //广告关闭
                LogUtil.i("showNativeAD onADClosed ");

            }
        });
        // 开始加载
        mNativeAD.loadAD();
    }
}
