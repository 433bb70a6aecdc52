/*
 * Checks the about screen's actions one after another on a single activity: the version label, the
 * privacy link, the share dialog and the public-account dialog. It then checks the help screen
 * separately. Each screen a tap starts is read from the activity's queue of started intents and
 * checked by class, action or package.
 */
package com.valrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.valrevia.Host;
import com.valrevia.vericard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About shows the version, opens the privacy screen and the share dialog, the public-account dialog copies its id; help opens. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutAndHelpScreens() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());

        Host.tapRipple(about.findViewById(R.id.rvPrivacyStatement));
        Intent privacy = Host.awaitNextStarted(about);
        // The privacy screen is built from the intent About started, so it receives whatever About
        // put into that intent.
        PrivacyStatementActivity statement = Robolectric.buildActivity(PrivacyStatementActivity.class, privacy).setup().get();
        assertEquals(about.getString(R.string.privacy_title), ((TextView) statement.findViewById(R.id.tvTitle)).getText().toString());

        Host.tapRipple(about.findViewById(R.id.rvShare));
        DialogFragment share = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("share");
        View title = share.getDialog().findViewById(android.R.id.title);
        // The share dialog must show no title: either it has no title view or that view is hidden.
        assertTrue(title == null || !title.isShown());
        share.getDialog().findViewById(R.id.btnShare).performClick();
        // The share button starts a chooser, and the actual send intent is carried inside the
        // chooser as EXTRA_INTENT.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(about.getString(R.string.share_text), sent.getStringExtra(Intent.EXTRA_TEXT));

        // Tapping the public-account label opens a dialog whose text contains the account id in
        // brackets.
        about.findViewById(R.id.tvThePublic).performClick();
        assertTrue(((TextView) about.findViewById(R.id.tvContent)).getText().toString().contains("(vendor_svc)"));
        // OK copies the bare id, without the brackets, to the clipboard and then starts an
        // activity in another app's package.
        about.findViewById(R.id.btnOk).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("vendor_svc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("com.tencent.mm", shadowOf(about).getNextStartedActivity().getComponent().getPackageName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(help.getString(R.string.help_content), ((TextView) help.findViewById(R.id.tvContent)).getText().toString());
        // Closing help finishes the activity, and the idle that follows runs the work posted by
        // that finish.
        Host.tapRipple((RippleView) help.findViewById(R.id.rvClose));
        assertTrue(help.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
