package app.gallery;

import androidx.recyclerview.widget.RecyclerView;

import com.dreamrevive.statussaver.R;
import com.dreamrevive.statussaver.activity.DrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the launcher activity in Robolectric, the app's host, over the statuses folders
 * on this machine (mvn -B test -Dtest=Launch). Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        System.out.println("DrawerActivity shows " + list.getAdapter().getItemCount() + " statuses");
    }
}
