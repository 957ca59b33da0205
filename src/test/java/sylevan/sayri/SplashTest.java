package sylevan.sayri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sylevan.sayri.Activity.LauncherActivity;
import sylevan.sayri.Activity.MainActivity;
import sylevan.sayri.Utils.Constant;
import sylevan.sayri.Utils.MyPreference;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private ApiStub api;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        api = new ApiStub();
    }

    @After
    public void tearDown() {
        api.stop();
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void onlineFetchesCachesAndOpensMain() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ApiStub.waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(12, MyPreference.getArrayData(context).size());
    }
}
