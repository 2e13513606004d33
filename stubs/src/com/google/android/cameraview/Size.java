// Stand-in for CameraView's Size: a width and a height, sorted by area, then by width.
package com.google.android.cameraview;

public class Size implements Comparable<Size> {

    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public int compareTo(Size another) {
        // Equal areas fall back to width here; CameraView's Size compares area only, so 640x480
        // and 480x640 tie there.
        int byArea = Long.compare((long) mWidth * mHeight, (long) another.mWidth * another.mHeight);
        return byArea != 0 ? byArea : Integer.compare(mWidth, another.mWidth);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Size)) {
            return false;
        }
        Size size = (Size) o;
        return mWidth == size.mWidth && mHeight == size.mHeight;
    }

    @Override
    public int hashCode() {
        return 31 * mWidth + mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
