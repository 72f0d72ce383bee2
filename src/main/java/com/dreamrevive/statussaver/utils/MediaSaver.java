package com.dreamrevive.statussaver.utils;

import android.content.Context;

/**
 * Receives the count that PictureAdapter passes on after each action.
 */
public interface MediaSaver {
    void save(String counter, Context context);
}
