package start;

import org.junit.rules.ExternalResource;

/**
 * The stand-in devices and servers of stubs/device for a test, as the start command runs them: the app's SSDP
 * search goes to 127.0.0.1, the stand-ins speak the vendor words of the app's demo device, and (under Robolectric)
 * the phone is on the home Wi-Fi (HomeNetwork) and the app's local media service can be bound.
 * Use as {@code @get:Rule val standIns = StandIns()} (Kotlin) or {@code @Rule public StandIns standIns = new StandIns();}.
 */
public class StandIns extends ExternalResource {
    private stubs.device.DeviceStandIn running;

    @Override
    protected void before() throws Throwable {
        System.setProperty("app.ssdp.host", "127.0.0.1");
        StartApp.vendorWords();
        running = stubs.device.DeviceStandIn.start("stubs/device", "127.0.0.1", stubs.device.DeviceStandIn.SSDP_PORT,
                stubs.device.DeviceStandIn.API_PORT, stubs.device.DeviceStandIn.UPNP_PORT, true, true);
        stubs.device.Tls.trustStandIns();
        // under Robolectric: the phone is on the home Wi-Fi, and the app's local media service answers the app's
        // bind with its own binder (Robolectric alone hands a null one), as in the start command
        if (getClass().getClassLoader() instanceof org.robolectric.internal.bytecode.SandboxClassLoader) {
            android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
            HomeNetwork.connect(app);
            android.content.Intent bind = new android.content.Intent("com.dalratix.av.localfilecontroller.LAUNCH_FROM_MUSICCAST")
                    .setPackage(app.getPackageName());
            Class<? extends android.app.Service> service = Class.forName(app.getPackageManager().resolveService(bind, 0)
                    .serviceInfo.name).asSubclass(android.app.Service.class);
            org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new android.content.ComponentName(app, service),
                    org.robolectric.Robolectric.buildService(service, bind).create().get().onBind(bind));
        }
    }

    @Override
    protected void after() {
        running.stop();
    }
}
