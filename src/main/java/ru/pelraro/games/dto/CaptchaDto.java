/*
 * Pairs a captcha bitmap with its identifier string; both are set and read through plain accessors
 * with no checks.
 */
package ru.pelraro.games.dto;

import android.graphics.Bitmap;

import java.io.Serializable;

public class CaptchaDto implements Serializable {

    private Bitmap mBitmap;
    private String mId;

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
