/*
 * Drives three screen flows through Robolectric on the AppRun base: tab switching on
 * FirstPageActivity after sign-in, the area-code round trip between RegisterActivity and
 * RegZoneActivity, and a confirmed publish cancel. After each action the tests idle the main
 * looper, so fragment transactions, results and broadcasts have run before the assertions read
 * hidden, selected or finishing flags.
 */
package cn.selnevex;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import cn.selnevex.fragment.HomeFragment;
import cn.selnevex.fragment.MessageFragment;
import cn.selnevex.fragment.MineFragment;
import cn.selnevex.fragment.RecordFragment;
import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.ui.PublishChoseActivity;
import cn.selnevex.ui.PublishPreviewActivity;
import cn.selnevex.ui.RegZoneActivity;
import cn.selnevex.ui.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's pages, the zone picker of sign-up and the end of a publish. */
public class MainScreensTest extends AppRun {

    /** FirstPageActivity opens on the record page; each tab shows its own page alone and marks only itself. */
    @Test
    public void tabsSwitchPages() throws Exception {
        FirstPageActivity fp = signIn(registered("翻页者"));
        // tabs and pages are parallel arrays: tab i shows pages[i], and index i is the value
        // compared with shown below.
        int[] tabs = { R.id.tv_first_tab_record, R.id.tv_first_tab_home, R.id.tv_first_tab_mes, R.id.tv_first_tab_mine };
        Class<?>[] pages = { RecordFragment.class, HomeFragment.class, MessageFragment.class, MineFragment.class };
        // The order visits every tab out of layout order and ends back on the first; step 0 clicks
        // nothing, so it checks the page shown at start, index 0.
        int[] order = { 0, 2, 1, 3, 0 };
        for (int k = 0; k < order.length; k++) {
            int shown = order[k];
            if (k > 0)
                click(fp, tabs[shown]);
            // A tab click commits its fragment transaction on the main looper; without idling, the
            // hidden flags would still describe the previous tab.
            shadowOf(Looper.getMainLooper()).idle();
            int found = 0;
            for (Fragment fm : fp.getSupportFragmentManager().getFragments())
                for (int i = 0; i < 4; i++)
                    if (pages[i].isInstance(fm)) {
                        found++;
                        assertNotNull(fm.getView());
                        // With shown = 2, page 1 must be hidden and page 2 visible; the message
                        // names both indexes so a failure tells which switch broke.
                        assertEquals("page " + i + " with " + shown + " shown", i != shown, fm.isHidden());
                    }
            // Other fragments may be present, but exactly four matches means each page class is
            // found once, so a page added again on a switch fails here.
            assertEquals(4, found);
            for (int i = 0; i < 4; i++)
                assertEquals(i == shown, fp.findViewById(tabs[i]).isSelected());
        }
    }

    /** The area-code field opens the zone picker (request 99); a picked zone's code comes back, leaving changes nothing. */
    @Test
    public void zonePickerSetsAreaCode() throws Exception {
        RegisterActivity reg = launch(RegisterActivity.class);
        EditText zone = (EditText) reg.findViewById(R.id.et_common_valicode_zone);
        assertEquals("+86", zone.getText().toString());
        // The back-out round runs first, so the second round still starts from "+86" and shows a
        // picked code replacing it.
        for (boolean pick : new boolean[] { false, true }) {
            zone.performClick();
            ShadowActivity.IntentForResult opened = shadowOf(reg).getNextStartedActivityForResult();
            assertEquals(99, opened.requestCode);
            // The picker is launched here with the intent the register screen asked for, because
            // Robolectric only records the request.
            RegZoneActivity picker = launch(RegZoneActivity.class, opened.intent);
            if (pick) {
                ListView lv = (ListView) picker.findViewById(R.id.lv_reg_zone);
                int i = 0;
                // The row is found by country name, not by a fixed position; its index is passed
                // as both position and id.
                while (!"安圭拉".equals(((cn.selnevex.ui.zone.CountryModel) lv.getItemAtPosition(i)).countryName))
                    i++;
                lv.performItemClick(lv, i, i);
            } else
                click(picker, R.id.tv_reg_zone_back);
            assertTrue(picker.isFinishing());
            // Hands the picker's result code and intent back as the register screen's activity
            // result; on the back-out round the field must still read "+86".
            shadowOf(reg).receiveResult(opened.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            assertEquals(pick ? "+1264" : "+86", zone.getText().toString());
        }
    }

    /** A confirmed cancel on the preview sends PUBLISH_END_ACTION: every open publish screen closes. */
    @Test
    public void publishScreensCloseTogether() {
        Activity chose = launch(PublishChoseActivity.class);
        Activity preview = launch(PublishPreviewActivity.class);
        click(preview, R.id.tv_record_publish_cancel);
        // Cancel only opens a confirm dialog; the preview must not finish before the positive
        // button is pressed.
        assertFalse(preview.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_visitor_positive).performClick();
        // Idling lets the end-of-publish broadcast reach both screens before their finishing flags
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chose.isFinishing());
        assertTrue(preview.isFinishing());
    }
}
