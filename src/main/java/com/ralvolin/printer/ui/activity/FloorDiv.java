package com.ralvolin.printer.ui.activity;

public class FloorDiv {
    /**
     * Rounds toward negative infinity: floorDiv(-7, 2) is -4, while -7 / 2 is -3.
     */
    public static int floorDiv(int x, int y) {
        int r = x / y;
        // if the signs are different and modulo not zero, round down
        if ((x ^ y) < 0 && (r * y != x)) {
            r--;
        }
        return r;
    }
}
