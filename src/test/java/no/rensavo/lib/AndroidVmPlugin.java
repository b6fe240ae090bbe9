package no.rensavo.lib;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Part of the test host. Robolectric runs the app on a JVM, whose "java.vm.name" is not Android's "Dalvik". Retrofit
 * reads that name once to pick its platform, and on Android it delivers the callbacks of enqueued calls on the main
 * thread. Before the application is created, this lets Retrofit see Android's VM name (and only Retrofit: the name is
 * put back at once), so the app's callbacks run on the main thread as they do on a device.
 */
public class AndroidVmPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AndroidVmPlugin.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
