// Stand-in for the X5 document reader view: renders nothing; an opened file shows as a line of
// text with its name and path.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

public class TbsReaderView extends FrameLayout {

    private TextView mInfoView;

    public TbsReaderView(Context context) {
        super(context);
    }

    /**
     * Every file type is accepted, since nothing is rendered.
     */
    public boolean preOpen(String fileExt, boolean download) {
        return true;
    }

    /**
     * Reads "filePath" from the bundle ("tempPath" is not needed) and shows the file's name and
     * path.
     */
    public void openFile(Bundle bundle) {
        String path = bundle == null ? null : bundle.getString("filePath");
        String name = path == null ? "" : new File(path).getName();
        if (mInfoView == null) {
            mInfoView = new TextView(getContext());
            mInfoView.setGravity(Gravity.CENTER);
            mInfoView.setTextColor(Color.DKGRAY);
            addView(mInfoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mInfoView.setText(name + "\n" + (path == null ? "" : path));
    }

    public void onStop() {
        if (mInfoView != null) {
            removeView(mInfoView);
            mInfoView = null;
        }
    }
}
