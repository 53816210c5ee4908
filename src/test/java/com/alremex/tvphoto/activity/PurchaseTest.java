/*
 * Drives the purchase screen and checks the toasts it shows and the freeVersion and
 * screensaverLocked flags it leaves. Owned purchases are added by reflection to a static list on
 * BillingClient, which owned() returns. storeHolds fills that list before a test opens the screen
 * with open, and tearDown empties it after every test because the list outlives a single test.
 * Each test either opens the screen directly with a version extra or reaches it from a locked
 * gallery tile.
 */
package com.alremex.tvphoto.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.alremex.tvphoto.R;
import com.alremex.tvphoto.helper.PurchaseHelper;
import com.alremex.tvphoto.host.MediaScanner;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Purchase screen over the billing stand-in, which owns no purchase and cannot take payment. */
public class PurchaseTest extends ReturningUserTest {

    @SuppressWarnings("unchecked")
    private static List<Purchase> owned() throws Exception {
        // get(null) below reads the field without an instance, which works only for a static
        // field, so every caller shares one list.
        Field owned = BillingClient.class.getDeclaredField("sOwnedPurchases");
        owned.setAccessible(true);
        return (List<Purchase>) owned.get(null);
    }

    /** The store stand-in keeps its state across tests of one run; it owns nothing again. */
    @After
    public void tearDown() throws Exception {
        owned().clear();
    }

    /** Test-only: puts a purchase into the store stand-in, as if the store held one. */
    private void storeHolds(String product, int state) throws Exception {
        // The purchase is built from a JSON string holding the product id, state, token and
        // acknowledged flag, plus a fixed signature string.
        // ownedPurchaseWithoutAValidSignatureUnlocksNothing shows that the screen reports such a
        // purchase as invalid.
        owned().add(new Purchase("{\"productId\":\"" + product
                + "\",\"purchaseState\":" + state + ",\"purchaseToken\":\"token\",\"acknowledged\":true}", "c2lnbmF0dXJl"));
    }

    private void open(String version, boolean dev) {
        // Starts the screen directly, without the gallery. The version extra picks the product on
        // offer: unlock_screensaver shows the screensaver texts, and dev adds the consume entry.
        device.run(() -> device.start(new Intent(device.app, PurchaseActivity.class)
                .putExtra("version", version).putExtra("dev", dev), null, -1));
    }

    @Test
    public void lockedTileOpensThePurchaseScreenWhereBuyingEndsUnpaid() throws Exception {
        // With five albums, DOWN then CENTER from the launch focus reaches a tile that opens the
        // purchase screen, as the next assert checks.
        for (String album : new String[]{"A", "B", "C", "D", "E"}) {
            MediaScanner.importFile(device.app.getContentResolver(), album, album + ".jpg", new byte[]{1}, 1000);
        }
        device.run(device::launch);
        device.key(KeyEvent.KEYCODE_DPAD_DOWN, false);
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertEquals(PurchaseActivity.class, device.top().getClass());
        assertTrue(screen(), screen().contains(device.app.getString(R.string.unlock)));

        // CENTER on the focused buy button starts a purchase that cannot complete, so freeVersion
        // stays at its true default.
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertTrue(prefs.getBoolean("freeVersion", true));

        // DOWN then CENTER presses the second button, which leaves for the gallery.
        device.key(KeyEvent.KEYCODE_DPAD_DOWN, false);
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertEquals(MainActivity.class, device.top().getClass());
    }

    @Test
    public void screensaverVersionShowsTheScreensaverText() {
        open("unlock_screensaver", false);
        assertTrue(screen().contains(device.app.getString(R.string.screensaver)));
        assertTrue(screen().contains(device.app.getString(R.string.buy_screensaver_description)));
    }

    @Test
    public void consumeAsksForYes() {
        // With dev set, a consume entry sits below the buy button. It asks for a word in a dialog;
        // typing "no" and confirming changes nothing, and the no_change toast reports this.
        open("unlock_functions", true);
        device.key(KeyEvent.KEYCODE_DPAD_DOWN, false);
        device.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
        device.type("no");
        device.run(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals(device.app.getString(R.string.no_change), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownedPurchaseWithoutAValidSignatureUnlocksNothing() throws Exception {
        storeHolds("unlock_app", 0);
        open("unlock_functions", false);
        assertEquals("Error : Invalid purchase", ShadowToast.getTextOfLatestToast());
        // The helper checks the purchase again outside the screen. Its message differs from the
        // screen's only in the case of one letter, so both are asserted exactly.
        device.run(() -> new PurchaseHelper().getPurchased());
        assertEquals("Error : Invalid Purchase", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("freeVersion", true));
        assertTrue(prefs.getBoolean("screensaverLocked", true));
    }

    @Test
    public void pendingPurchaseWaitsAndUnknownStateLocksAgain() throws Exception {
        // With state 4, the screen shows the pending toast and unlocks nothing.
        storeHolds("unlock_daydream", 4);
        open("unlock_screensaver", false);
        assertEquals("Purchase is pending. Please complete transaction", ShadowToast.getTextOfLatestToast());

        // The screensaver is unlocked first, so the next opening can show that an unknown state
        // locks it again.
        prefs.edit().putBoolean("screensaverLocked", false).commit();
        storeHolds("unlock_daydream", 2);
        open("unlock_screensaver", false);
        assertEquals("Purchase status unknown", ShadowToast.getTextOfLatestToast());
        // The default here is false, so the assert passes only if the screen actually wrote true
        // back.
        assertTrue(prefs.getBoolean("screensaverLocked", false));
    }
}
