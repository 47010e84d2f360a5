/*
 * Starts the content server once, before any test runs, and outside Robolectric's sandbox, where
 * ThemesListTest reaches it by reflection.
 */
package server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the content stand-in once per test run (pom.xml, surefire), before Robolectric installs
 * its security provider in the JVM.
 */
public class ContentServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        ContentServer.start();
    }
}
