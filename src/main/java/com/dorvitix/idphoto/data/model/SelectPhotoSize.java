/*
 * One entry in a size list, which is either a PhotoSize with a select flag (UN_SELECT or SELECT)
 * or a native ad marked by select set to AD.
 */
package com.dorvitix.idphoto.data.model;

import com.draveto.module.smartad.BaseNativeAd;

public class SelectPhotoSize {
    public static final int UN_SELECT = 0;
    public static final int SELECT = 1;
    public static final int AD = 2;

    public PhotoSize photoSize;
    public int select = UN_SELECT;

    public BaseNativeAd ad;

    public SelectPhotoSize(PhotoSize photoSize, int select) {
        this.photoSize = photoSize;
        this.select = select;
    }

    /**
     * In ad entries photoSize stays null, so code must check for AD before reading photoSize.
     */
    public SelectPhotoSize(BaseNativeAd ad){
        this.ad = ad;
        this.select = AD;
    }
}
