/*
 * Checks how ExtendedApplication picks and orders its extensions by process name. Each extension
 * made by extension() appends name.pre, name.post or name.terminate to the shared calls list, and
 * runApp installs them on the running application and drives onCreate, then onTerminate. When an
 * extension names a process matching this one, only such extensions run; otherwise the ones naming
 * no process run, each phase across all of them before the next phase.
 */
package com.dradero.tlpgame;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dradero.tlpgame_extended_application.IApplicationExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExtendedApplication.class)
public class ExtendedApplicationTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * An empty processes array makes a generic extension, one that names no process.
     */
    private IApplicationExtension extension(final String name, final String... processes) {
        return new IApplicationExtension() {
            public List<String> specificProcessesNames() { return Arrays.asList(processes); }
            public void onCreatePreSuper(Application application) { calls.add(name + ".pre"); }
            public void onCreatePostSuper(Application application) { calls.add(name + ".post"); }
            public void onTerminate(Application application) { calls.add(name + ".terminate"); }
        };
    }

    private void runApp(IApplicationExtension... extensions) {
        // The app already ran onCreate with no extensions; run it again with these.
        ExtendedApplication app = (ExtendedApplication) RuntimeEnvironment.getApplication();
        // Assigned before onCreate so the rerun uses these extensions instead of the empty set the
        // first start had.
        app.extensions = extensions;
        app.onCreate();
        app.onTerminate();
    }

    @Test public void onlyExtensionsForThisProcessRunWhenOneMatches() {
        // The process is named after the package, com.dradero.chhotabheem.
        runApp(extension("generic"), extension("other", ":push"), extension("mine", ":push", "chhotabheem"));
        assertEquals(Arrays.asList("mine.pre", "mine.post", "mine.terminate"), calls);
    }

    @Test public void genericExtensionsRunWhenNoneMatches() {
        runApp(extension("other", ":push"), extension("a"), extension("b"));
        // All pre hooks, then all post hooks, then all terminate hooks, each in array order;
        // "other" is skipped because it names only :push.
        assertEquals(Arrays.asList("a.pre", "b.pre", "a.post", "b.post", "a.terminate", "b.terminate"), calls);
    }
}
