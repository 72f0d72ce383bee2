package com.dreamrevive.statussaver.utils;

import android.content.Context;

public class DownloadCounter {

    // The count that PictureAdapter.saveCount stored, or "" while nothing is stored.
    public static String getSavedCount(Context context) {
        return context.getSharedPreferences("PREFRENCE", Context.MODE_PRIVATE).getString("ALL", "");
    }
}
