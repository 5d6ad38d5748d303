/*
 * Wraps one Uri and opens it through the given context's content resolver for reading or writing.
 * Any exception from the resolver becomes a null return, so callers must check the stream for null
 * and close it themselves.
 */
package com.draveto.module.extensions;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;

public class UriExtensions {

    private final Uri uri;

    public UriExtensions(Uri uri) {
        this.uri = uri;
    }

    /**
     * Null when the resolver cannot open the stream.
     */
    public InputStream toInputStream(Context context) {
        try {
            return context.getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            return null;
        }
    }

    public OutputStream toOutputStream(Context context) {
        try {
            return context.getContentResolver().openOutputStream(uri);
        } catch (Exception e) {
            return null;
        }
    }
}
