/*
 * Offers four entry rows that open HTML printing, a two-step ID-card capture, the print history
 * and file import, and sets up the toolbar's title, menu button and search button. The ID-card
 * flow is a small state machine spread over the click handler and onActivityResult. A click stores
 * the front-image path in slot 0 and starts the camera. The front result stores the back path in
 * slot 1 and starts the camera again. The back result hands both paths to the preview screen. Both
 * camera launches use one request code, so the step is told apart only by the returned contentType
 * extra.
 */
package com.ralvolin.printer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.gamerole.orcameralib.CameraActivity;
import com.ralvolin.printer.R;
import com.ralvolin.printer.base.BaseActivity2;
import com.ralvolin.printer.base.BaseFragment2;
import com.ralvolin.printer.ui.activity.FileBrowerManagerActivity;
import com.ralvolin.printer.ui.activity.FilePreviewAndPrintActivity;
import com.ralvolin.printer.ui.activity.HtmlPrintActivity;
import com.ralvolin.printer.ui.activity.PrintHistoryRecordActivity;
import com.ralvolin.printer.utils.FileUtils;

import java.io.File;
import java.util.Objects;

import org.xutils.common.util.LogUtil;

public class MoreContainerFragment extends BaseFragment2 {

    /**
     * Shared by the front and back capture launches, so onActivityResult cannot tell the steps
     * apart by code alone.
     */
    private static final int REQUEST_CODE = 1001;

    /**
     * One listener serves all four rows and dispatches on the view id; an id without a case does
     * nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_html_print:
                    Intent html_print_intent = new Intent();
                    html_print_intent.setClass(getActivity(), HtmlPrintActivity.class);
                    getActivity().startActivity(html_print_intent);
                    break;
                case R.id.rl_div_idcard_print://证件拍照
                    Intent idcard_intent = new Intent(getActivity(), CameraActivity.class);
                    FragmentActivity activity = getActivity();
                    // Throws before any path is built if the fragment is no longer attached to an
                    // activity.
                    Objects.requireNonNull(activity);
                    // The path is rebuilt from the app directory on every tap, so each capture
                    // points at the same front-image path.
                    idCardFrontImgPath = FileUtils.getCurrentAppPath(activity) + File.separator + "正面照.png";
                    frontAndBackImagePath[0] = idCardFrontImgPath;
                    idcard_intent.putExtra("outputFilePath", idCardFrontImgPath);
                    idcard_intent.putExtra("contentType", "IDCardFront");
                    // Started from the fragment rather than the activity, so the result comes back
                    // to this fragment's onActivityResult.
                    startActivityForResult(idcard_intent, REQUEST_CODE);
                    break;
                case R.id.rv_div_print_record://打印记录
                    Intent intent = new Intent(getActivity(), PrintHistoryRecordActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_div_file_brower://导入文件
                    Intent inputFileIntent = new Intent();
                    // The import row sends type "1", while the toolbar search sends "0" to the
                    // same activity.
                    inputFileIntent.putExtra("type", "1");
                    inputFileIntent.setClass(getActivity(), FileBrowerManagerActivity.class);
                    getActivity().startActivity(inputFileIntent);
                    break;
            }
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.fragment_container_more;
    }

    /**
     * Slot 0 holds the front path and slot 1 the back path; the whole array is sent to the preview
     * once both are set.
     */
    private String[] frontAndBackImagePath = new String[2];

    @Override
    protected void onLazy() {

    }

    @Override
    public void doBusiness(final Context mContext, View convertView) {
        convertView.findViewById(R.id.rl_div_file_brower).setOnClickListener(onClickListener);
        convertView.findViewById(R.id.rl_div_idcard_print).setOnClickListener(onClickListener);
        convertView.findViewById(R.id.rl_html_print).setOnClickListener(onClickListener);
        convertView.findViewById(R.id.rv_div_print_record).setOnClickListener(onClickListener);
        nbToolbar.setCenterTitle(getString(R.string.more));
        nbToolbar.setShowSearch();
        // Assumes the host activity is a BaseActivity2 so its menu can be opened.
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

    private String idCardFrontImgPath = "";
    private String idCardBackImgPath = "";

    /**
     * A cancelled capture, a different request code or a null result intent ends the flow
     * silently, leaving the paths set so far in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String contentType = data.getStringExtra("contentType");
                    // When the front capture finishes, the back capture starts at once under the
                    // same request code.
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
}
