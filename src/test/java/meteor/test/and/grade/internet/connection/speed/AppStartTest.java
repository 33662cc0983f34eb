/*
 * Starts the app's own Application under Robolectric and checks three things: it is this package's
 * Application class, the service locator holds that same instance, and the launcher activity
 * inflates its main container.
 */
package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Test
  public void startsApplicationAndLauncherActivity() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
    // the start handed the application to the SDK (RaltaTiaSdk.initSdk through ConsentAwareSdk)
    assertSame(RuntimeEnvironment.getApplication(), device.info.ServiceLocatorImpl.INSTANCE.getApplication());
    // setup() runs create, start and resume, so the layout exists before the view lookup.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertNotNull(activity.findViewById(R.id.main_container));
  }
}
