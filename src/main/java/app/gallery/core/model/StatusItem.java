package app.gallery.core.model;

import java.io.File;

/**
 * A status file found on the device, with the type of the statuses folder it came from (0, 1 or 2).
 */
public class StatusItem {

    private String path;
    private int type;

    public StatusItem(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    // The file name without its extension.
    public String getName() {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public int getType() {
        return type;
    }
}
