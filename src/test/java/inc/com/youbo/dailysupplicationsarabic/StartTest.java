/*
 * Starts the app the way Android does, from the manifest's launch intent with the App Application.
 * It waits up to 60 seconds for first-start seeding, then runs and draws frames until fade-ins
 * end. It prints the visible texts, saves a picture of the window, and requires the ablutions
 * label on screen.
 */
package inc.com.youbo.dailysupplicationsarabic;

import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.saveScreenshot;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.settleLooper;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.visibleTexts;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import inc.com.youbo.dailysupplicationsarabic.main.app.App;

/**
 * The start: the launcher activity of the manifest, with the Application, as Android starts it.
 * Waits for the first-start seeding, prints the texts on screen and saves a picture to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsTheHomeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric builds the Application class named in the manifest; this checks that it is
        // App.
        assertTrue(context instanceof App);
        // Taken from the manifest's launcher entry, so the test follows whichever activity the
        // manifest declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // The result is ignored: after 60 seconds the test goes on even if seeding has not ended.
        waitUntil(JobTestSupport::isFirstStartSeedingDone, 60_000);
        // Robolectric draws no frames itself, and the icons' fade-in (a TransitionDrawable) starts at its
        // first draw: each pass draws a frame as the screen would, and the clock moves on so the fade-in ends.
        View root = activity.getWindow().getDecorView();
        settleLooper(40, 50, root);

        // Only texts from views whose whole chain of parents is visible are collected.
        List<String> texts = visibleTexts(root);
        System.out.println("Texts on screen: " + texts);

        // Relative to the working directory, not the build directory used by the other
        // saveScreenshot overload.
        File picture = new File("target/start-screen.png");
        saveScreenshot(root, picture);
        System.out.println("Picture of the screen: " + picture.getAbsolutePath());

        // Passes when some visible text equals the ablutions label exactly.
        assertTrue(texts.contains(context.getString(R.string.main_ablutions_rentavia)));
    }
}
