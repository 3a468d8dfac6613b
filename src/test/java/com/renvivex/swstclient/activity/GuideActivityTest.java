/*
 * Opens the guide from the connect screen's tip and checks three things. The address text must be
 * the download step string followed by a non-empty address, Copy must put exactly that address on
 * the clipboard, and Close must finish the guide.
 */
package com.renvivex.swstclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide from the connect screen's tip: the steps, the address, and Copy. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void guideShowsTheStepsAndCopyPutsTheShownAddressOnTheClipboard() {
        MainActivity main = AppRun.launch().get();
        main.findViewById(R.id.guide_tips).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();

        String shown = ((TextView) guide.findViewById(R.id.url_textView)).getText().toString();
        String steps = guide.getString(R.string.connect_step_download);
        // Passing shown as the message prints the whole text if the check fails.
        assertTrue(shown, shown.startsWith(steps) && shown.length() > steps.length());
        // The address is whatever follows the step string, so the test does not depend on its
        // value.
        String address = shown.substring(steps.length());

        guide.findViewById(R.id.copy_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) guide.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first item of the primary clip is what Copy set.
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        guide.findViewById(R.id.guide_close).performClick();
        assertTrue(guide.isFinishing());
    }
}
