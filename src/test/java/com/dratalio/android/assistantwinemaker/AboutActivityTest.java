/*
 * Checks the About screen after a full lifecycle build: its version label, its single tappable
 * link, its references text and a back button that finishes it.
 */
package com.dratalio.android.assistantwinemaker;

import android.app.Activity;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutActivityTest extends AppTestBase {

    @Test
    public void aboutShowsVersionLinkAndReferencesAndBackCloses() throws Exception {
        Activity about = Robolectric.buildActivity(About_activity.class).setup().get();

        // The label must be the package's own version name with a "v" in front, and the next
        // assertion also fixes that name at 1.0, so changing the build's version name fails this
        // test.
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("v" + versionName, text(about, R.id.version_tv));
        assertEquals("v1.0", text(about, R.id.version_tv));

        TextView link = about.findViewById(R.id.site_link_tv);
        // Without LinkMovementMethod a tap on the span would not open it; the span count is taken
        // over the whole text, so exactly one link is allowed.
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] urls = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals(1, urls.length);

        String references = text(about, R.id.references_html_tv);
        assertTrue(references, references.contains("OIML R 22") && references.contains("76/766/EEC"));
        assertEquals("For Keti", text(about, R.id.keti_tv));

        // Back must only finish the activity: isFinishing is true as soon as finish has been
        // called.
        about.findViewById(R.id.back_bb).performClick();
        assertTrue(about.isFinishing());
    }
}
