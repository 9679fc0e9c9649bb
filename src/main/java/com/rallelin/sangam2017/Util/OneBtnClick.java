package com.rallelin.sangam2017.Util;

/** A single callback, e.g. when a dialog button is pressed or a download has finished. */
public interface OneBtnClick {
    void onBtnClick();
}
