/*
 * Shows status pictures in a RecyclerView and lets each card be viewed, shared or copied into a
 * per-type folder on shared storage. onBindViewHolder only loads the image with Glide, and every
 * click listener is attached once in PictureHolder and looks up the current item when clicked.
 * Downloads go through copyPath, which recurses into directories and hands single files to
 * copyFile. Download and share actions then call recordDownload, which keeps a rolling count in
 * SharedPreferences and pushes it as text to each registered MediaSaver, adding the drawer just
 * for that push.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dreamrevive.statussaver.R;
import com.dreamrevive.statussaver.activity.DrawerActivity;
import com.dreamrevive.statussaver.activity.ImageViewerActivity;
import com.dreamrevive.statussaver.utils.DownloadCounter;
import com.dreamrevive.statussaver.utils.MediaSaver;
import app.gallery.core.model.StatusItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureHolder> {

    private ArrayList<StatusItem> items;
    private Context context;
    /**
     * Ceiling for the stored count. recordDownload stores 0 once the stored value exceeds it, so
     * with 6 the stored values run 1 to 7 and then wrap to 0.
     */
    public int maxCount = 6;
    /**
     * Text of the last value computed by recordDownload, handed to every saver in saveAll.
     */
    String counter = "";
    /**
     * Registered as a saver only for the duration of each recordDownload call.
     */
    DrawerActivity drawer = new DrawerActivity();


    public PictureAdapter(Context context, ArrayList<StatusItem> items) {
        this.items = items;
        this.context = context;
        // savers is declared further down and must be created here, because addSaver calls
        // contains on it.
        savers = new ArrayList<>();
    }

    @Override
    public PictureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pictures, parent, false);
        return new PictureHolder(view);
    }

    @Override
    public void onBindViewHolder(PictureHolder holder, int position) {
        StatusItem item = items.get(position);

        // Binding only sets the picture. Clicks read the item at click time, so nothing else needs
        // refreshing when a holder is reused.
        Glide.with(context).load(item.getPath()).into(holder.picture);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PictureHolder extends RecyclerView.ViewHolder {

        public ImageView picture;
        public CardView cardView;
        public LinearLayout downloadLayout;
        public LinearLayout shareLayout;
        public ImageButton shareButton;
        public ImageButton downloadButton;


        public PictureHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card_view_order_cancel);
            picture = itemView.findViewById(R.id.imageView);
            downloadLayout = itemView.findViewById(R.id.btn_download);
            shareLayout = itemView.findViewById(R.id.btn_share);

            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read at click time rather than captured, so a recycled
                    // holder acts on whichever item it currently shows.
                    StatusItem statusItem = items.get(getAdapterPosition());
                    String url;
                    // Types 0, 1 and 2 each map to their own destination folder, and any other
                    // type takes the last branch.
                    if (statusItem.getType() == 0) {
                        url = "/storage/emulated/0/WhatsAppStatusesDir/Media/WhatsApp/";
                    } else if (statusItem.getType() == 1) {
                        url = "/storage/emulated/0/WhatsAppStatusesDir/Media/GWAActivity/";
                    } else if (statusItem.getType() == 2) {
                        url = "/storage/emulated/0/WhatsAppStatusesDir/Media/WhatsAppBusiness/";
                    } else {
                        url = "";
                    }
                    if (!copyPath(statusItem.getPath(), url)) return;
                    // The toast shows the source path, not the destination.
                    Toast.makeText(context, statusItem.getPath(), Toast.LENGTH_SHORT).show();

                    // The count advances only when the copy succeeded.
                    recordDownload();

                }
            });
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatusItem statusItem = items.get(getAdapterPosition());
                    if (statusItem.getPath().endsWith(".jpg")) {
                        shareFile("image/jpg", statusItem.getPath());
                    } else if (statusItem.getPath().endsWith(".mp4")) {
                        shareFile("video/mp4", statusItem.getPath());
                    }
                    // Sharing also advances the count, whether or not the path matched either
                    // extension.
                    recordDownload();
                }
            });
            shareButton = itemView.findViewById(R.id.img_btn_share);
            downloadButton = itemView.findViewById(R.id.img_btn_download);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatusItem statusItem = items.get(getAdapterPosition());
                    if (statusItem.getPath().endsWith(".jpg")) {
                        shareFile("image/jpg", statusItem.getPath());
                    } else if (statusItem.getPath().endsWith(".mp4")) {
                        shareFile("video/mp4", statusItem.getPath());
                    }
                    recordDownload();
                }
            });

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatusItem statusItem = items.get(getAdapterPosition());
                    String url;
                    if (statusItem.getType() == 0) {
                        url = "/storage/emulated/0/WhatsAppStatusesDir/Media/WhatsApp/";
                    } else if (statusItem.getType() == 1) {
                        url = "/storage/emulated/0/WhatsAppStatusesDir/Media/GWAActivity/";
                    } else if (statusItem.getType() == 2) {
                        url = "/storage/emulated/0/WhatsAppStatusesDir/Media/WhatsAppBusiness/";
                    } else {
                        url = "";
                    }
                    // Only .jpg and .mp4 paths are copied. Other paths skip the copy and the scan
                    // but still reach recordDownload.
                    if (statusItem.getPath().endsWith(".jpg")) {
                        if (!copyPath(statusItem.getPath(), url)) return;
                        String YourFinalImage = url + statusItem.getName() + ".jpg";
                        // This is the path our image will be
                        File yourSavedImgFile = new File(YourFinalImage);

                        // The media scanner broadcast asks the system to index the new file so it
                        // can show up in media listings.
                        context.sendBroadcast(
                                new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(yourSavedImgFile)));

                    } else if (statusItem.getPath().endsWith(".mp4")) {
                        if (!copyPath(statusItem.getPath(), url)) return;
                        String YourFinalVideo = url + statusItem.getName() + ".mp4";
                        // This is the path our video will be
                        File yourSavedVideoFile = new File(YourFinalVideo);

                        context.sendBroadcast(
                                new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(yourSavedVideoFile)));

                    }
                    recordDownload();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatusItem statusItem = items.get(getAdapterPosition());
                    Intent i = new Intent(context, ImageViewerActivity.class);
                    i.putExtra("image", statusItem.getPath());
                    // Extras travel as strings, so the numeric type is turned into text; for
                    // example, 2 becomes "2".
                    i.putExtra("type", statusItem.getType() + "");
                    i.putExtra("atype","1");
                    context.startActivity(i);
                }
            });
        }
    }

    public boolean copyPath(String oldLocation, String targetLocation) {
        boolean copied = true;
        try {
            // Initialize the files
            File oldFile = new File(oldLocation);
            // The copy keeps the source's name inside the target directory; for example, /a/b.jpg
            // copied into /x/ gives /x/b.jpg.
            File newFile = new File(targetLocation, oldFile.getName());

            if (oldFile.isDirectory()) { // Determine whether this is a folder
                String[] fileNames = oldFile.list(); // Names of the files or folders under the current directory
                // Copy the contents of the folder in the old directory
                for (int i = 0; i < fileNames.length; i++) {
                    // Copy file
                    File copyFile = new File(oldFile, fileNames[i]);
                    // Each child goes into a subfolder named after this directory, and copied
                    // stays true only if every child copy returned true. An empty directory loops
                    // zero times and returns true without creating anything.
                    copied &= copyPath(copyFile.getPath(), newFile.getPath());
                }
            } else {
                // At this point oldFile is the actual file is not a folder
                copyFile(oldFile, newFile);
            }
        } catch (Exception e) {
            // A failed copy is logged and reported, so callers neither toast nor count it.
            e.printStackTrace();
            return false;
        }
        return copied;
    }

    public List<MediaSaver>     savers;
    /**
     * Duplicates are ignored, so each saver is notified once per saveAll.
     */
    public void                 addSaver(MediaSaver saver) {
        if (!savers.contains(saver))
            savers.add(saver);
    }
    public void                 removeSaver(MediaSaver saver) {
        savers.remove(saver);
    }
    public void                 saveAll() {
        for (MediaSaver saver : savers) {
            Log.v("KKKKKKKKK",""+counter);
            // Every registered saver receives the same counter text along with the adapter's
            // context.
            saver.save(counter,context);
        }
    }
    // Advances the stored counter (storing 0 once it passes maxCount) and passes it to the drawer
    public void recordDownload(){
        // An empty stored string means there is no count yet, so the first call stores 1.
        int savedLength = DownloadCounter.getSavedCount(context).length();
        int value = 1;
        if(savedLength>0){
          value = Integer.parseInt(DownloadCounter.getSavedCount(context));
          // When the stored value is above maxCount, 0 is stored but value keeps the old number.
          // With maxCount 6, a stored 7 writes 0 while counter becomes "7", and the next call then
          // reads 0 and yields 1.
          if(value>maxCount){
              saveCount(0);
          }else {
              value = value + 1;
              saveCount(value);
          }
        }else {
            saveCount(value);
        }
        counter =String.valueOf(value);
        // The drawer is added only for this push and removed right after, so savers holds it just
        // during saveAll.
        addSaver(drawer);
        saveAll();
        removeSaver(drawer);
    }

    public void saveCount(int value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("PREFRENCE",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ALL",String.valueOf(value));
        // commit writes synchronously, unlike apply, so the value is stored before this method
        // returns.
        editor.commit();
    }

    public void shareFile(String shareType, String add) {
        Intent shareFileInt = new Intent(Intent.ACTION_SEND);
        shareFileInt.setType(shareType);
        // The file is passed as a file URI built from the raw path, and the chooser lets the user
        // pick the receiving app.
        shareFileInt.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(add)));
        context.startActivity(Intent.createChooser(shareFileInt, "Share via"));
    }

    public void copyFile(File sourceFile, File targetFile) throws IOException {
        FileChannel source = null;
        FileChannel target = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            // Missing parent folders are created first so the output stream can open the target.
            if (!targetFile.getParentFile().exists())
                targetFile.getParentFile().mkdirs();
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            // Opening the output stream truncates an existing target, so a repeated download
            // overwrites the file rather than appending to it.
            target = new FileOutputStream(targetFile).getChannel();
            // All bytes from position 0 up to the source size are copied in one transfer call.
            target.transferFrom(source, 0, source.size());
            // This toast shows the same text for videos too, once per copied file, so a directory
            // copy shows one toast per file.
            Toast.makeText(context, "Picture Saved", Toast.LENGTH_SHORT).show();
        } finally {
            // Both channels are closed even when the copy throws, and the exception still
            // propagates to copyPath.
            if (source != null) {
                source.close();
            }
            if (target != null) {
                target.close();
            }
        }
    }

}
