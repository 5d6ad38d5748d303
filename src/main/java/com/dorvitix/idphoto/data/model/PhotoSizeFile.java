package com.dorvitix.idphoto.data.model;

import java.util.List;

/**
 * The content of the assets size.json and index.json: {"size": [PhotoSize, ...]}.
 */
public class PhotoSizeFile {
    private List<PhotoSize> size;

    public List<PhotoSize> getSize() {
        return size;
    }
}
