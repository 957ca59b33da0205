package sylevan.sayri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import sylevan.sayri.Activity.ActWebData;

public class TermsTest extends AppTest {

    @Test
    public void showsTermsUnderActionBarAndUpCloses() {
        ActWebData terms = Robolectric.buildActivity(ActWebData.class).setup().get();
        ActionBar bar = terms.getSupportActionBar();
        assertEquals(str(R.string.tc), bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("https://terms.example/tandc.html", shadowOf((WebView) terms.findViewById(R.id.web_data)).getLastLoadedUrl());
        terms.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(terms.isFinishing());
    }
}
