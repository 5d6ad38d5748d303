/*
 * Plain holder for brightness, contrast and transparency settings, which start at 50, 25 and 100,
 * plus an id.
 */
package com.dorvitix.idphoto.data.model;

public class PhotoBCT {
    public int currentId;
    public int brightness = 50;         // 亮度
    public int contrast = 25;           // 对比度
    public int transparency = 100;      // 透明度
}
