/*
 * Drives the app's home screen: it wires the toolbar and the file, image, collage, ID-card and
 * help entries, then asks a server switch whether to show ads. doBusiness finds the views and
 * calls setToolbar, only on API 21 and up, then setClick. The ID-card entry fetches the same
 * switch and either opens the camera at once or first plays a reward video, using a view count and
 * a one-day time saved in SettingSPUtils. jumpNextPage starts the camera for the front side, and
 * onActivityResult chains the back side and then opens the preview with both image paths.
 * frontAndBackImagePath is the state shared across these camera round trips.
 */
package com.ralvolin.printer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.gamerole.orcameralib.CameraActivity;
import com.google.gson.Gson;
import com.ralvolin.printer.R;
import com.ralvolin.printer.base.BaseActivity2;
import com.ralvolin.printer.base.BaseFragment2;
import com.ralvolin.printer.bean.IsAdBean;
import com.ralvolin.printer.http.Xutils;
import com.ralvolin.printer.ui.activity.FileBrowerManagerActivity;
import com.ralvolin.printer.ui.activity.FilePreviewAndPrintActivity;
import com.ralvolin.printer.ui.activity.PinTuActivity;
import com.ralvolin.printer.ui.activity.WebViewActivity;
import com.ralvolin.printer.utils.FileUtils;
import com.ralvolin.printer.utils.SettingSPUtils;
import com.xuexiang.xutil.tip.ToastUtils;
import com.zh.pocket.ads.banner.BannerAD;
import com.zh.pocket.ads.banner.BannerADListener;
import com.zh.pocket.ads.nativ.NativeAD;
import com.zh.pocket.ads.nativ.NativeADListener;
import com.zh.pocket.ads.reward_video.RewardVideoAD;
import com.zh.pocket.ads.reward_video.RewardVideoADListener;
import com.zh.pocket.error.ADError;

import java.io.File;
import java.util.Objects;

import org.xutils.common.util.LogUtil;

/**
 * Handles taps itself for the file browser and help rows through the switch in onClick.
 */
public class HomeFragment extends BaseFragment2 implements View.OnClickListener {

    private LinearLayout rlDivFileBrower;
    private ImageView ivWenjian;
    private ImageView ivTupiann;
    private ImageView ivPintu;
    private ImageView ivZhengjian;

    /**
     * 身份证扫描 ： 1
     **/
    public static final int SCAN_IDCARD_REQUEST = 1;
    private RelativeLayout rl_div_look_use_help;
    /**
     * 激励视频广告对象
     **/
    private RewardVideoAD mRewardVideoAD;
    private BannerAD mBannerAD;
    /**
     * Container the native ad is rendered into; loadBannerAD also targets it.
     */
    private FrameLayout mContainerFl;
    /**
     * Kept so onADLoaded can show it and onDestroy can release it; stays null unless the switch
     * enabled the native ad.
     */
    private NativeAD mNativeAD;

    /**
     * 定义id
     */
    private static final int REQUEST_CODE = 1001;

    /**
     * 更新主界面的标识和状态
     **/
    public OnTabListener onTabListener;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
    /**
     * 图片返回地址 正面照和反面照
     **/
    private String[] frontAndBackImagePath = new String[2];
    /**
     * Written in jumpNextPage before the camera opens for the front side.
     */
    private String idCardFrontImgPath = "";
    /**
     * Written in onActivityResult once the front result has come back.
     */
    private String idCardBackImgPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each listener is guarded because setClick does not itself find these views. Setting
     * ivWenjian's listener here replaces the one doBusiness set to this fragment, so that icon
     * never reaches onClick.
     */
    private void setClick() {
        if (ivWenjian != null) {
            /** 打开管理文件界面 **/
            ivWenjian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("type", "1");
                    intent.setClass(getActivity(), FileBrowerManagerActivity.class);
                    FragmentActivity activity = getActivity();
                    // Throws if the fragment is no longer attached, instead of starting an
                    // activity from a null context.
                    Objects.requireNonNull(activity);
                    activity.startActivity(intent);
                }
            });
        }
        /** 搜索按钮，进入文件管理 **/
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
        /** 打开管理图片界面 **/
        if (ivTupiann != null) {
            ivTupiann.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("type", "2");
                    intent.setClass(getActivity(), FileBrowerManagerActivity.class);
                    getActivity().startActivity(intent);
                }
            });
        }
    }

    /**
     * Dereferences nbToolbar, ivPintu and ivZhengjian without checks, so it must run after
     * doBusiness has found them; below API 21 it is never called and those two icons get no
     * listener.
     */
    private void setToolbar() {

        /** 设置标题和搜索按钮 **/
        nbToolbar.setCenterTitle(getString(R.string.app_name));
        nbToolbar.setShowSearch();
        nbToolbar.setToolbarLeft(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 打开侧滑菜单 **/
                ((BaseActivity2) getActivity()).openMenu();
            }
        });
        ivPintu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PinTuActivity.class);
                getActivity().startActivity(intent);
            }
        });
        /**
         * 跳转到身份证扫描页面
         **/
        ivZhengjian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 判断广告开关s是否打开 **/
                Xutils.getInstance().get(getActivity(), "http://api.printer.example/qp/php/index.php/MyInterface/printerAppSwitchOnADDebug", null, new Xutils.XCallBack() {
                    @Override
                    public void onResponse(String result) {
                        // A response that is not JSON skips the ad logic and opens the camera
                        // directly.
                        if (Xutils.isJson(result)) {
                            IsAdBean isAdBean = new Gson().fromJson(result, IsAdBean.class);
                            // Only a jumpIntent of "1" turns on the ad gating; any other value
                            // goes straight to the camera.
                            if (("1").equals(isAdBean.getData().getJumpIntent())) {
                                /** 上次保存的广告浏览时间 **/
                                long last_time = SettingSPUtils.getInstance().getSavedSystemTimes();
                                /** 当前系统时间 **/
                                long currentTime = System.currentTimeMillis();
                                /** 上次存的不是0，并且 当前系统减去上次存的保存时间大于1天**/
                                if (last_time > 0 && (currentTime - last_time) > 24 * 60 * 60 * 1000) {
                                    // Reached only once a time has been saved and more than
                                    // 86,400,000 ms (one day) have passed. A saved time of 0, as
                                    // before the first finished video, always takes the else
                                    // branch, so early uses are counted against the limit.
                                    jumpNextPage();
                                    /** 广告浏览记录清0 **/
                                    SettingSPUtils.getInstance().setRecordCount(0);
                                    /** 广告浏览时间记录 **/
                                    SettingSPUtils.getInstance().setCurrentSystemTimes(System.currentTimeMillis());
                                } else {
                                    /** 广告浏览记录 **/
                                    int recordCount = SettingSPUtils.getInstance().getRecordCount();
                                    /** 广告弹出次数 **/
                                    if (recordCount <= Integer.valueOf(isAdBean.getData().getAdEjectCount())) {
                                        /** 广告浏览记录 **/
                                        SettingSPUtils.getInstance().setRecordCount(++recordCount);
                                        /** 显示激励视频广告 **/
                                        showRewardVideoAD();
                                    } else {
                                        // The count is checked before it is raised, so with an
                                        // eject count of 2 the stored counts 0, 1 and 2 each play
                                        // a video, and the fourth tap, seeing 3, opens the camera.
                                        jumpNextPage();
                                    }
                                }
                            } else {
                                jumpNextPage();
                            }
                        } else {
                            jumpNextPage();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared entry into the camera for the direct paths and the reward-ad callbacks, which can
     * fire after the user has left the page.
     */
    private void jumpNextPage() {
        if (getActivity() == null) {//已离开页面，不再打开拍照
            return;
        }
        /**调用相机**/
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        /** 立即将自动剪切的图片保存到内部存储空间的位置 **/
        idCardFrontImgPath = FileUtils.getCurrentAppPath(activity) + File.separator + "正面照.png";
        /** 设置到图片地址数组第一个位置 **/
        frontAndBackImagePath[0] = idCardFrontImgPath;
        /** 设置图片保存位置 **/
        intent.putExtra("outputFilePath", idCardFrontImgPath);
        intent.putExtra("contentType", "IDCardFront");
        // Started from the fragment, so the result returns to this fragment's onActivityResult
        // under REQUEST_CODE.
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Finds the views and sets the row listeners before setToolbar and setClick use the fields,
     * then asks the server switch about the native ad.
     */
    @Override
    public void doBusiness(Context mContext, View convertView) {
        //业务处理 点击和动画等
        ivWenjian = convertView.findViewById(R.id.iv_wenjian);
        ivWenjian.setOnClickListener(this);
        ivTupiann = convertView.findViewById(R.id.iv_tupiann);
        ivPintu = convertView.findViewById(R.id.iv_pintu);
        ivZhengjian = convertView.findViewById(R.id.iv_zhengjian);
        mContainerFl = convertView.findViewById(R.id.fl_container);
        rl_div_look_use_help = convertView.findViewById(R.id.rl_div_look_use_help);
        rl_div_look_use_help.setOnClickListener(this);
        rlDivFileBrower = convertView.findViewById(R.id.rl_div_file_brower);
        rlDivFileBrower.setOnClickListener(this);

        // On older versions the toolbar, collage and ID-card handlers are not set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setToolbar();
        }
        setClick();

        /* 判断广告开关s是否打开**/
        Xutils.getInstance().get(getActivity(), "http://api.printer.example/qp/php/index.php/MyInterface/printerAppSwitchOnADDebug", null, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                // The native ad is shown only for a JSON reply whose jumpIntent is "1"; otherwise
                // the container stays empty.
                if (Xutils.isJson(result)) {
                    IsAdBean isAdBean = new Gson().fromJson(result, IsAdBean.class);
                    if (("1").equals(isAdBean.getData().getJumpIntent())) {
                        showNativeAD();
                    }
                }
            }
        });
    }

    /**
     * Only the file browser row and the help row land here; ivWenjian's own listener is replaced
     * in setClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_div_file_brower:
                /** 打开管理文件界面 **/
                Intent intent = new Intent();
                intent.putExtra("type", "0");
                intent.setClass(getActivity(), FileBrowerManagerActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_div_look_use_help:
                Intent writing = new Intent(getActivity(), WebViewActivity.class);
                writing.putExtra("INTENT_KEY_URL", "https://help.printer.example/guide");
                writing.putExtra("INTENT_KEY_TITLE", "使用指南");
                writing.putExtra("INTENT_KEY_SHOW_TITLE", true);
                startActivity(writing);
                break;
            default:
                break;
        }
    }

    public void setOnTabListener(OnTabListener onTabListener) {
        this.onTabListener = onTabListener;
    }
    public interface OnTabListener {
        /** 设置标签页按钮标识和状态 **/
        void onSetTab();
    }

    @Override
    protected void onLazy() {
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_container;
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i("HomeFragment onResume运行中");
    }

    /**
     * 身份证拍照页面的回调方法
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both camera steps share REQUEST_CODE, so the side just captured is told apart only by
        // the contentType the camera returns. A cancelled result or missing data leaves
        // contentType unmatched and ends the flow with no further screen.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // 获取拍摄的证件面
                String contentType = "";
                if (data != null) {
                    contentType = data.getStringExtra("contentType");
                }
                // 如果是身份证正面
                if (TextUtils.equals(contentType, "IDCardFront")) {
                    Intent intent = new Intent(getActivity(), CameraActivity.class);
                    FragmentActivity activity = getActivity();
                    Objects.requireNonNull(activity);
                    /** 立即将自动剪切的图片保存到内部存储空间的位置 **/
                    idCardBackImgPath = FileUtils.getCurrentAppPath(activity) + File.separator + "反面照.png";
                    /** 设置到图片地址数组第二个位置 **/
                    frontAndBackImagePath[1] = idCardBackImgPath;
                    intent.putExtra("outputFilePath", idCardBackImgPath);
                    intent.putExtra("contentType", "IDCardBack");
                    // Reusing REQUEST_CODE brings the back-side result back into this same method.
                    startActivityForResult(intent, REQUEST_CODE);
                } else if (TextUtils.equals(contentType, "IDCardBack")) {
                    LogUtil.i("current type id card front 正面照地址： " + frontAndBackImagePath[0]);
                    LogUtil.i("current type id card back 反面照地址：" + frontAndBackImagePath[1]);
                    Intent intent = new Intent(getActivity(), FilePreviewAndPrintActivity.class);
                    /** 传值 **/
                    intent.putExtra("INTENT_KEY_ID_CARD_FRONT_BACK", frontAndBackImagePath);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 显示激励视频广告
     */
    private void showRewardVideoAD() {
        // Creates the reward ad, registers its callbacks and loads it; showAD runs only once
        // onADLoaded reports the ad is ready.
        mRewardVideoAD = new RewardVideoAD(getActivity(), "52387");
        ToastUtils.toast("即将播放30秒视频解锁新功能。");
        mRewardVideoAD.setRewardVideoADListener(new RewardVideoADListener() {
            /**
             * 看完或跳过后已进入拍照，之后关闭广告不再提示取消
             */
            private boolean jumped;

            @Override
            public void onReward() {
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADLoaded() {
                LogUtil.i("showRewardVideoAD onADLoaded ");
                mRewardVideoAD.showAD();
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
                LogUtil.i("showRewardVideoAD onADClosed ");
                // jumped is set before opening the camera, so closing the ad after a finished or
                // skipped video gives no cancel toast; closing it otherwise does.
                if (jumped) {
                    return;
                }
                ToastUtils.toast("已取消");
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onFailed(ADError adError) {
                LogUtil.e("showRewardVideoAD onFailed:  " + adError.toString());
                // A load or play failure still opens the camera; the view count was already raised
                // before the ad was requested.
                jumpNextPage();
            }

            @Override
            public void onADShow() {
            }

            @Override
            public void onVideoComplete() {
                LogUtil.i("showRewardVideoAD onVideoComplete ");
                /** 释放 **/
                mRewardVideoAD.destroy();
                /** 广告浏览时间记录 **/
                SettingSPUtils.getInstance().setCurrentSystemTimes(System.currentTimeMillis());
                // A finished video restarts the one-day window and opens the camera. The count was
                // already raised once before the ad was shown.
                jumped = true;
                jumpNextPage();
            }

            @Override
            public void onSkippedVideo() {
                LogUtil.i("showRewardVideoAD onSkippedVideo ");
                // Unlike a finished video, a skip opens the camera without saving a new time, so
                // the one-day window is not restarted.
                jumped = true;
                jumpNextPage();
            }

        });
        mRewardVideoAD.loadAD();
    }

    /**
     * 加载横幅广告
     */
    private void loadBannerAD() {
        /** 创建BannerAD实例 **/
        mBannerAD = new BannerAD(getActivity(), "53647");
        mBannerAD.setBannerADListener(new BannerADListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(ADError leError) {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADClosed() {
            }
        });
        // The banner renders into the same container used by the native ad.
        mBannerAD.loadAD(mContainerFl);
    }

    private void showNativeAD() {
        // The ad is bound to mContainerFl and the field keeps it for show and destroy.
        mNativeAD = new NativeAD(getActivity(), "52385", mContainerFl);
        mNativeAD.setNativeADListener(new NativeADListener() {
            @Override
            public void onADLoaded() {
                // Shown only after loading succeeds; a failure is logged and the container stays
                // as it was.
                mNativeAD.show();
            }

            @Override
            public void onFailed(ADError error) {
                Log.e("TAG", error.toString());
            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADClosed() {

            }
        });
        mNativeAD.loadAD();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases and clears the native ad created in showNativeAD; it is null if the switch
        // never enabled it.
        if (mNativeAD != null) {
            mNativeAD.destroy();
            mNativeAD = null;
        }
    }
}
