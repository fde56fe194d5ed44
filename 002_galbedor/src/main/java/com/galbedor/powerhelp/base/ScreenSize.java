/*
 * Mutable pixel width and height, keeping a reference to the DisplayInfo that fills them.
 */
package com.galbedor.powerhelp.base;

/**
 * 显示高宽度
 */
public class ScreenSize {

    final DisplayInfo owner;

    public ScreenSize(DisplayInfo instance) {
        owner = instance;
    }

    public int width;
    public int height;
}
