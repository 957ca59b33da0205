package sylevan.sayri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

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

    @Test
    public void aRedirectLeavesNoProgressDialogBehind() {
        ActWebData terms = Robolectric.buildActivity(ActWebData.class).setup().get();
        WebView web = terms.findViewById(R.id.web_data);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "https://terms.example/tandc.html", null);
        client.onPageStarted(web, "https://terms.example/tandc2.html", null);
        client.onPageFinished(web, "https://terms.example/tandc2.html");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
