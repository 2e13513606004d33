/*
 * Shows the "my" tab: a two-page pager of file lists with an indicator synced both ways, plus
 * buttons for file import, print history, HTML printing and ID-card printing. The ID-card button
 * first fetches a remote switch. If the switch enables ads, a daily-reset counter kept in
 * SettingSPUtils decides whether a reward video plays before the camera opens. Every route,
 * whether ad finished, skipped, closed, failed, switched off or unparseable, ends in jumpNextPage.
 * That method starts the two-step capture, and onActivityResult continues it into the preview
 * screen. The front and back image paths are shared between these methods through the two-slot
 * array field.
 */
package com.ralvolin.printer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gamerole.orcameralib.CameraActivity;
import com.google.gson.Gson;
import com.ralvolin.printer.R;
import com.ralvolin.printer.base.BaseActivity2;
import com.ralvolin.printer.base.BaseFragment2;
import com.ralvolin.printer.bean.IsAdBean;
import com.ralvolin.printer.http.Xutils;
import com.ralvolin.printer.ui.activity.FileBrowerManagerActivity;
import com.ralvolin.printer.ui.activity.FilePreviewAndPrintActivity;
import com.ralvolin.printer.ui.activity.HtmlPrintActivity;
import com.ralvolin.printer.ui.activity.MainActivity;
import com.ralvolin.printer.ui.activity.PrintHistoryRecordActivity;
import com.ralvolin.printer.ui.view.SimpleViewPagerIndicator;
import com.ralvolin.printer.utils.FileUtils;
import com.ralvolin.printer.utils.SettingSPUtils;
import com.xuexiang.xutil.tip.ToastUtils;
import com.zh.pocket.ads.reward_video.RewardVideoAD;
import com.zh.pocket.ads.reward_video.RewardVideoADListener;
import com.zh.pocket.error.ADError;

import java.io.File;
import java.util.Objects;

import org.xutils.common.util.LogUtil;

public class MyContainerFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * The title count fixes both the number of pages and the size of the fragment array.
     */
    private String[] mTitles = {"最近", "收藏"};
    private Fragment[] mFragments = new Fragment[mTitles.length];
    private SimpleViewPagerIndicator mIndicator;
    private FragmentPagerAdapter mAdapter;
    private ViewPager mViewPager;

    private TextView btn_file_brower;
    private TextView btn_print_record;
    private TextView btnIdCard;
    private TextView tv_html_print;
    /**
     * Used for both capture steps; the returned contentType extra selects the step.
     */
    private static final int REQUEST_CODE = 1001;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_container_my;
    }

    @Override
    protected void onLazy() {

    }

    @Override
    public void doBusiness(final Context mContext, View convertView) {
        // The toolbar is only configured on API 21 and above; on older versions it is left as the
        // base class set it up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setToolbar();
        }
        // The indicator and pager must be found before initDatas and initEvents run, since both
        // use them.
        mIndicator = (SimpleViewPagerIndicator) convertView.findViewById(R.id.id_stickynavlayout_indicator);
        mIndicator.setIndicatorColor(getResources().getColor(R.color.color_264DFF));
        mViewPager = (ViewPager) convertView.findViewById(R.id.id_stickynavlayout_viewpager);
        btn_file_brower = (TextView) convertView.findViewById(R.id.btn_file_brower);
        btn_file_brower.setOnClickListener(this);
        btn_print_record = (TextView) convertView.findViewById(R.id.btn_print_record);
        btn_print_record.setOnClickListener(this);
        btnIdCard = (TextView) convertView.findViewById(R.id.btn_idcard);
        btnIdCard.setOnClickListener(this);
        tv_html_print = (TextView) convertView.findViewById(R.id.tv_html_print);
        tv_html_print.setOnClickListener(this);
        initDatas();
        initEvents();
    }

    /**
     * Tapping a title moves the pager, and initEvents moves the indicator during swipes, so the
     * two stay in sync.
     */
    private void initDatas() {
        mIndicator.setTitles(mTitles);
        mIndicator.setOnClickListener(new SimpleViewPagerIndicator.OnclickListener() {

            @Override
            public void onClick(int position) {
                mViewPager.setCurrentItem(position);
            }
        });

        for (int i = 0; i < mTitles.length; i++) {
            // Pages are built with 1 and 2, one above their index.
            mFragments[i] = RecentlyFileFragment.newInstance(i + 1);
        }

        // getItem returns the prebuilt instances, so each page keeps the same fragment object.
        // The pages are nested in this tab, so they live in its child manager.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return mTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
    }

    private void initEvents() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the page index and scroll fraction so the indicator follows the finger,
                // for example 0 and 0.5 halfway to the second page.
                mIndicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Assumes the host activity is MainActivity.
     */
    public MainActivity getContainer() {
        return ((MainActivity) getActivity());
    }

    private void setToolbar() {
        nbToolbar.setCenterTitle("我的");
        nbToolbar.setShowSearch();
        nbToolbar.setToolbarLeft(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity2) getActivity()).openMenu();
            }
        });
        if (nbToolbar != null) {
            nbToolbar.setSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("type", "0");
                    intent.setClass(getActivity(), FileBrowerManagerActivity.class);
                    getActivity().startActivity(intent);
                }
            });
        }
    }

    /**
     * The file-browser button and iv_wenjian share the import branch, which sends type "1"; the
     * search button sends "0".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_file_brower:
            case R.id.iv_wenjian:
                Intent intent = new Intent();
                intent.putExtra("type", "1");
                intent.setClass(getActivity(), FileBrowerManagerActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.btn_print_record:
                Intent intent1 = new Intent(getActivity(), PrintHistoryRecordActivity.class);
                startActivity(intent1);
                break;
            case R.id.btn_idcard:

                // The ID-card button waits for this response before anything opens, so the camera
                // starts only from inside the callback.
                Xutils.getInstance().get(getActivity(), "http://api.printer.example/qp/php/index.php/MyInterface/printerAppSwitchOnADDebug", null, new Xutils.XCallBack() {

                    @Override
                    public void onResponse(String result) {
                        // A non-JSON response falls through to the camera with no ad.
                        if (Xutils.isJson(result)) {
                            IsAdBean isAdBean = new Gson().fromJson(result, IsAdBean.class);
                            // Only a jumpIntent of exactly "1" turns on ad gating; any other value
                            // opens the camera directly.
                            if ("1".equals(isAdBean.getData().getJumpIntent())) {
                                long savedTimestamp = SettingSPUtils.getInstance().getSavedSystemTimes();
                                long currentTimestamp = System.currentTimeMillis();
                                // A saved time of 0 skips this reset. Otherwise more than
                                // 86,400,000 ms since the last stamp resets the count to 0, stamps
                                // the time and opens the camera with no ad.
                                if (savedTimestamp > 0 && currentTimestamp - savedTimestamp > (1000 * 3600 * 24)) {
                                    //超过一天的时间就直接跳过广告
                                    jumpNextPage();
                                    //重置下累计次数和系统时间。
                                    SettingSPUtils.getInstance().setRecordCount(0);
                                    SettingSPUtils.getInstance().setCurrentSystemTimes(System.currentTimeMillis());
                                    return;
                                }
                                int adCurrentTimes = SettingSPUtils.getInstance().getRecordCount();
                                // Integer.valueOf throws NumberFormatException if the configured
                                // count is not a decimal integer.
                                int jumpAdConfigCount = Integer.valueOf(isAdBean.getData().getAdEjectCount());
                                //判断次数是否大于远程推送的配置参数，如果大于就跳过广告，小于就播放一次广告，并保存相关信息。
                                if (adCurrentTimes <= jumpAdConfigCount) {
                                    // The count is raised before loading, so an ad that fails or
                                    // is closed still uses up one play.
                                    SettingSPUtils.getInstance().setRecordCount(adCurrentTimes + 1);
                                    showRewardVideoAD();
                                } else {
                                    jumpNextPage();
                                }
                            } else {
                                jumpNextPage();
                            }
                        } else {
                            //走正常流程
                            jumpNextPage();
                        }
                    }
                });
                break;
            case R.id.tv_html_print:
                Intent html_print_intent = new Intent();
                html_print_intent.setClass(getActivity(), HtmlPrintActivity.class);
                getActivity().startActivity(html_print_intent);
                break;
        }
    }

    private String idCardFrontImgPath = "";
    private String idCardBackImgPath = "";

    /**
     * Slot 0 is filled by jumpNextPage and slot 1 by the front result; the array goes to the
     * preview as a String[] extra.
     */
    private String[] frontAndBackImagePath = new String[2];

    /**
     * A cancelled capture, another request code or null data ends the flow with no further screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String contentType = data.getStringExtra("contentType");
                    // Front done: start the back capture under the same request code.
                    if (TextUtils.equals(contentType, "IDCardFront")) {
                        Intent idcard_intent = new Intent(getActivity(), CameraActivity.class);
                        FragmentActivity activity = getActivity();
                        Objects.requireNonNull(activity);
                        idCardBackImgPath = FileUtils.getCurrentAppPath(activity) + File.separator + "反面照.png";
                        frontAndBackImagePath[1] = idCardBackImgPath;
                        idcard_intent.putExtra("outputFilePath", idCardBackImgPath);
                        idcard_intent.putExtra("contentType", "IDCardBack");
                        startActivityForResult(idcard_intent, REQUEST_CODE);
                    } else if (TextUtils.equals(contentType, "IDCardBack")) {
                        LogUtil.i("current type id card front 正面照地址： " + frontAndBackImagePath[0]);
                        LogUtil.i("current type id card back 反面照地址：" + frontAndBackImagePath[1]);
                        Intent printIdCardTwoIntent = new Intent(getActivity(), FilePreviewAndPrintActivity.class);
                        printIdCardTwoIntent.putExtra("INTENT_KEY_ID_CARD_FRONT_BACK", frontAndBackImagePath);
                        startActivity(printIdCardTwoIntent);
                    }
                }
            }
        }
    }

    /**
     * Kept in a field so the load callback can call showAD on the same instance.
     */
    private RewardVideoAD mRewardVideoAD;

    /**
     * 播放激励广告
     */
    private void showRewardVideoAD() {
        // The ad is only shown after loadAD, at the end of this method, reports onADLoaded.
        mRewardVideoAD = new RewardVideoAD(getActivity(), "YOUR_REWARD_VIDEO_AD_ID");
        ToastUtils.toast("即将播放30秒视频解锁新功能。");
        mRewardVideoAD.setRewardVideoADListener(new RewardVideoADListener() {
            /**
             * 看完或跳过后已进入拍照，之后关闭广告不再算取消
             */
            private boolean jumped;

            @Override
            public void onSuccess() {

            }

            @Override
            public void onADLoaded() {
                LogUtil.i("showRewardVideoAD onADLoaded ");
                // Display starts as soon as loading finishes, with no user step in between.
                mRewardVideoAD.showAD();
            }

            @Override
            public void onADShow() {
            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onReward() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onVideoComplete() {
                LogUtil.i("showRewardVideoAD onVideoComplete ");
                // Completion stamps the current time, and the one-day reset is measured from it.
                // The count was already raised once before the ad was shown.
                SettingSPUtils.getInstance().setCurrentSystemTimes(System.currentTimeMillis());
                jumped = true;
                jumpNextPage();
            }

            @Override
            public void onSkippedVideo() {
                LogUtil.i("showRewardVideoAD onSkippedVideo ");
                // Skipping opens the camera but does not stamp the time, so the one-day reset is
                // still measured from the last completed video.
                jumped = true;
                jumpNextPage();
            }

            @Override
            public void onADClosed() {
                LogUtil.i("showRewardVideoAD onADClosed ");
                // After a completion or skip the camera is already open, so closing must not open
                // it a second time.
                if (jumped) {
                    return;
                }
                ToastUtils.toast("已取消");
                jumpNextPage();
            }

            @Override
            public void onFailed(ADError adError) {
                // A failed ad still opens the camera, so the user is never blocked by an ad error.
                jumpNextPage();
            }

        });
        // The listener is attached first, so the load callbacks reach it.
        mRewardVideoAD.loadAD();
    }

    private void jumpNextPage() {
        if (getActivity() == null) {//已离开页面，不再打开拍照
            return;
        }
        // Every path into the ID-card flow starts here with the front capture; the back step
        // follows in onActivityResult.
        Intent idcard_intent = new Intent(getActivity(), CameraActivity.class);
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        // The front path is rebuilt on every launch and stored in slot 0 before the camera starts.
        idCardFrontImgPath = FileUtils.getCurrentAppPath(activity) + File.separator + "正面照.png";
        frontAndBackImagePath[0] = idCardFrontImgPath;
        idcard_intent.putExtra("outputFilePath", idCardFrontImgPath);
        idcard_intent.putExtra("contentType", "IDCardFront");
        startActivityForResult(idcard_intent, REQUEST_CODE);
    }
}
