package com.pgyersdk.b.c;

import android.opengl.GLES20;

import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * Queued on a GLSurfaceView's GL thread: reads the surface's pixels (RGBA, bottom row first) into
 * the buffer, then releases the waiting capture.
 */
class GLPixelReader implements Runnable {
    private final int width;
    private final int height;
    private final IntBuffer buffer;
    private final CountDownLatch latch;

    GLPixelReader(int width, int height, IntBuffer buffer, CountDownLatch latch) {
        this.width = width;
        this.height = height;
        this.buffer = buffer;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        } finally {
            // Counted down even when the read throws, so the capture never waits forever.
            latch.countDown();
        }
    }
}
