import com.welritia.courtpiece.AppDriver;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The start, the host's part only: starts the game server stand-in on 127.0.0.1, points the app's
 * server setting (system property courtpiece.server) at it, and runs the app as Android would
 * (AppDriver): the manifest's Application (Robolectric makes it), its content providers, then the
 * launcher activity. After the screen settles it prints the foreground activity with its visible
 * texts and writes a screenshot to the build directory's screens/. Then -Dtype=id:text,... types into
 * fields, and -Dtap=id,... taps views by their id name in order (a tap step "id:text" types, "back"
 * presses Back, "wait" settles again), printing and saving the screen after each step.
 *
 *   mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dtap=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppStart {
    private GameServer server;
    private AppDriver app;

    @Test
    public void start() throws Exception {
        server = GameServer.startForApp();
        System.out.println("game server stand-in: " + server.url() + "; application: " + RuntimeEnvironment.getApplication().getClass().getName());
        app = new AppDriver(server);
        List<String> steps = new ArrayList<>();
        for (String t : System.getProperty("type", "").split(",")) if (!t.trim().isEmpty()) steps.add(t.trim().contains(":") ? t.trim() : t.trim() + ":");
        for (String t : System.getProperty("tap", "").split(",")) if (!t.trim().isEmpty()) steps.add(t.trim());
        String step = "start";
        try {
            app.launchApp();
            app.settle();
            app.report(step);
            for (String s : steps) {
                step = s;
                app.step(step);
                app.settle();
                app.report(step);
            }
        } catch (Throwable crash) {
            System.out.println("== the app crashed at " + step + ": " + crash);
            for (StackTraceElement e : crash.getStackTrace())
                if (!e.getClassName().startsWith("org.robolectric") && !e.getClassName().startsWith("java") && !e.getClassName().startsWith("jdk")) System.out.println("     at " + e);
            app.report(step + "-crash");
            throw crash;
        }
    }

    @After
    public void tearDown() throws Exception {
        if (app != null) app.close();
        if (server != null) server.stop();
    }
}
