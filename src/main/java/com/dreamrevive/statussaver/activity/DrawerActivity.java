/*
 * Launcher activity that gathers every file in the three statuses folders into StatusItem entries,
 * tagged with the folder's index as their type, and hands that list to a PictureAdapter on the
 * recycler view. It also serves as a MediaSaver by showing each counter it receives as a short
 * toast on the given context.
 */
package com.dreamrevive.statussaver.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dreamrevive.statussaver.R;
import com.dreamrevive.statussaver.utils.MediaSaver;
import app.gallery.PictureAdapter;
import app.gallery.core.model.StatusItem;

import java.io.File;
import java.util.ArrayList;

public class DrawerActivity extends Activity implements MediaSaver {

    // The statuses folder of each type, in type order.
    private static final String[] STATUS_DIRS = {
            "/storage/emulated/0/WhatsApp/Media/.Statuses",
            "/storage/emulated/0/GBWhatsApp/Media/.Statuses",
            "/storage/emulated/0/WhatsApp Business/Media/.Statuses"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before findViewById below, or the recycler view lookup returns
        // null.
        setContentView(R.layout.activity_drawer);

        ArrayList<StatusItem> items = new ArrayList<>();
        // Folders are read in type order, so all type 0 files come before type 1 and type 2;
        // within one folder the order is whatever listFiles returns.
        for (int type = 0; type < STATUS_DIRS.length; type++) {
            // A missing folder lists nothing.
            File[] files = new File(STATUS_DIRS[type]).listFiles();
            if (files != null) {
                for (File file : files) {
                    items.add(new StatusItem(file.getAbsolutePath(), type));
                }
            }
        }
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setAdapter(new PictureAdapter(this, items));
    }

    // The adapter creates its own DrawerActivity, so this works on the context it is handed.
    @Override
    public void save(String counter, Context context) {
        Toast.makeText(context, counter, Toast.LENGTH_SHORT).show();
    }
}
