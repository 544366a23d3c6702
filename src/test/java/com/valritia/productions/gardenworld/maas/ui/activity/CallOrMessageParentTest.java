/*
 * Opens the contact screen for child c001 with lilaoshi signed in, waits for the family's phone to
 * load, then checks that calling starts a tel: intent and that sending an empty message is refused
 * with a toast.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.PhoneBookTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Contacting a child's family: the phone is read from the child and called; an empty text is refused. */
@RunWith(RobolectricTestRunner.class)
public class CallOrMessageParentTest {

    @Test
    public void theFamilysPhoneIsCalledAndAnEmptyTextRefused() throws Exception {
        Session.login("lilaoshi");
        Intent intent = new Intent(BaseApplication.getInstance(), CallOrMessageParentActivity.class)
                .putExtra("child_id", "c001").putExtra("child_name", "刘小明");
        CallOrMessageParentActivity screen = Robolectric.buildActivity(CallOrMessageParentActivity.class, intent).setup().get();
        // The decor view covers the whole window, so the shared text helper can find tvphone
        // anywhere on the screen.
        final View page = screen.getWindow().getDecorView();
        assertTrue(Backends.await(() -> text(page, R.id.tvphone).equals("13900000001(刘小明家长)")));

        // The click handlers are called directly with a null view; they are expected not to use
        // their argument.
        screen.callParent(null);
        assertEquals("tel:13900000001", shadowOf(screen).getNextStartedActivity().getDataString());

        // Nothing has been typed into the message, so sending is refused.
        screen.messageParent(null);
        assertEquals("不能发送空信息", ShadowToast.getTextOfLatestToast());
    }
}
