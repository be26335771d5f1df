package draredor.lasque.org.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

import host.media.MediaProvider;

/** The start: what the host does to open the app on its main screen, and what that screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView tiles = (RecyclerView) activity.findViewById(R.id.recyclerview);
        System.out.println("Main screen (target/start-screen.png) shows " + tiles.getChildCount() + " tiles:");
        for (int i = 0; i < tiles.getChildCount(); i++) {
            System.out.println("  " + ((TextView) tiles.getChildAt(i).findViewById(R.id.description)).getText());
        }
    }
}
