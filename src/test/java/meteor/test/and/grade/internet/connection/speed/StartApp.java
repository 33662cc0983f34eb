/*
 * A manual check rather than an assertion test. It renders the launcher activity at 1080 by 1920,
 * prints the view tree and saves the frame as a PNG. Native graphics mode is needed so that
 * drawing into the Bitmap produces real pixels.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host: Robolectric creates the Application and the launcher Activity, this
 * prints the views that came up and writes a screenshot to target/screenshot.png.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    View root = activity.getWindow().getDecorView();
    // Measuring with EXACTLY specs and laying out at 0, 0, 1080, 1920 fixes the decor view at the
    // bitmap's size, so the draw fills the whole bitmap.
    root.measure(
        View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 1080, 1920);
    System.out.println("Activity: " + activity.getClass().getName());
    print(activity.findViewById(android.R.id.content), "  ");
    Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The relative path resolves against the working directory, so under Maven the file lands in
    // the project's target folder.
    File file = new File("target/screenshot.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality value of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: " + file.getAbsolutePath());
  }

  /**
   * Prints the tree depth first, adding two spaces per level. Each line shows the class's simple
   * name, the resource entry name when the view has an id, and "(hidden)" for any view that is not
   * VISIBLE, whether INVISIBLE or GONE.
   */
  private static void print(View view, String indent) {
    String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
    System.out.println(indent + view.getClass().getSimpleName() + id
        + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i), indent + "  ");
      }
    }
  }
}
