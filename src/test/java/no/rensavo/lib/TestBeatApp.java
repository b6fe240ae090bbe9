package no.rensavo.lib;

/**
 * The app under the tests (Robolectric takes "Test" + the manifest's application class). On a device Retrofit picks
 * its Android platform by java.vm.name ("Dalvik") and answers enqueued calls on the main thread, as the app expects
 * (its callbacks open dialogs); under the JVM it would answer on OkHttp's threads. So the app's start-up, which builds
 * the Retrofit client, sees the device's VM name.
 */
public class TestBeatApp extends BeatApp {
    @Override
    public void onCreate() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        super.onCreate();
    }
}
