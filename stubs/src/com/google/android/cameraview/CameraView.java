// Stand-in for CameraView: the camera is a device, so only the app-wide picture-size strategy
// is kept.
package com.google.android.cameraview;

import com.google.android.cameraview.strategy.ICameraStrategy;

public class CameraView {

    private static ICameraStrategy sCameraStrategy;

    public static void setICameraStrategy(ICameraStrategy strategy) {
        sCameraStrategy = strategy;
    }
}
