package com.pelronix.entrylite;

// position and size of a window
class ViewInfo {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public ViewInfo(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
