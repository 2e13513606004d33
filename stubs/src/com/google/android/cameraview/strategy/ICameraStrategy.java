// Stand-in for CameraView's picture-size strategy interface.
package com.google.android.cameraview.strategy;

import com.google.android.cameraview.Size;

import java.util.SortedSet;

public interface ICameraStrategy {
    Size chooseOptimalPictureSize(SortedSet<Size> sizes);
}
