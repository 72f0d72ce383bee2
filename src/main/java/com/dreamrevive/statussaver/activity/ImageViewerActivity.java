/*
 * Glide loads the path from the starting intent's "image" extra into the layout's image view,
 * asynchronously and bound to this activity's lifecycle.
 */
package com.dreamrevive.statussaver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dreamrevive.statussaver.R;

// Shows the picture at the "image" extra full screen.
public class ImageViewerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        ImageView imageView = findViewById(R.id.image_viewer);
        Glide.with(this).load(getIntent().getStringExtra("image")).into(imageView);
    }
}
