/*
 * Picks the first size, in the set's sort order, whose pixel count reaches the target, falling
 * back to the last size.
 */
package com.ralvolin.printer.utils.sdkinit;

import com.google.android.cameraview.Size;
import com.google.android.cameraview.strategy.ICameraStrategy;

import java.util.SortedSet;

/**
 * 相机策略
 */
public class AutoCameraStrategy implements ICameraStrategy {

    private long mTargetPicturePixels;

    public AutoCameraStrategy(long targetPicturePixels) {
        this.mTargetPicturePixels = targetPicturePixels;
    }

    @Override
    public Size chooseOptimalPictureSize(SortedSet<Size> sizes) {
        for (Size size : sizes) {
            // Long math avoids int overflow; an empty set makes last() throw
            // NoSuchElementException.
            if ((long) size.getWidth() * size.getHeight() >= mTargetPicturePixels) {
                return size;
            }
        }
        return sizes.last();
    }
}
