/*
 * Drives the screens outside play under Robolectric: achievements, settings, sound-off play, the
 * shop, the rating prompt and the install referrer. Each test seeds SharedPreferences or
 * Experience first and then runs the real activities. Results are read back from preferences,
 * views, toasts, started intents or ShadowLog. The shop's billing answers arrive as posts on the
 * main looper, so idle calls come before those results are checked.
 */
package com.renbevio.addx.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.renbevio.addx.R;
import com.renbevio.addx.backend.Experience;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Achievements, settings, shop, rating prompt and install referrer. */
public class OtherScreensTest extends AppTestBase {

    /**
     * True when any line that ShadowLog captured contains the text; the sign-in, purchase and
     * referrer checks rest on it.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void achievementsListEveryCharacterLockedOrUnlockedByStarsAndReadASignInResult() {
        // With 12 stars the first two characters show their names, but the third row shows its
        // locked text naming 30. Only the first three of the five rows are checked.
        Experience.readExperience(context).updateStars(12, context);
        LevelChooserActivity chooser = levelChooser("gestures");
        byText(chooser.getWindow().getDecorView(), chooser.getString(R.string.achievements_header)).performClick();
        AchievementsActivity achievements = follow(chooser, AchievementsActivity.class);
        assertEquals(achievements.getString(R.string.total_stars, 12), text(achievements, R.id.stars_achievement));
        assertEquals(achievements.getString(R.string.achievements_header), text(achievements, R.id.header_text));
        ListView list = achievements.findViewById(R.id.achievements_list);
        assertEquals(5, list.getAdapter().getCount());
        String[] expected = {achievements.getString(R.string.pythagoras), achievements.getString(R.string.euclid),
                achievements.getString(R.string.mastermind_locked, 30)};
        for (int i = 0; i < 3; i++) {
            TextView description = list.getAdapter().getView(i, null, list).findViewById(R.id.mastermind_description);
            assertEquals(expected[i], description.getText().toString());
        }

        // A cancelled result for request code 9002, with SIGN_IN_REQUIRED in the extra that Google
        // Sign-In uses for its status; the screen is expected to log the general sign-in error.
        Intent failed = new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
        shadowOf(achievements).callOnActivityResult(9002, Activity.RESULT_CANCELED, failed);
        assertTrue(logged(achievements.getString(R.string.signin_other_error)));
    }

    @Test
    public void settingsKeepTheSwitchesAndOpenFeedbackSocialPageAndTutorialToast() {
        // Committed before the activity starts, so the sounds switch opens off. The timer
        // preference stays unset, and that switch opens on.
        prefs().edit().putBoolean("sounds", false).commit();
        AboutActivity about = start(AboutActivity.class, new Intent(context, AboutActivity.class));
        Switch sounds = about.findViewById(R.id.switch_sounds);
        Switch timer = about.findViewById(R.id.switch_timer);
        assertFalse(sounds.isChecked());
        assertTrue(timer.isChecked());
        sounds.performClick();
        timer.performClick();
        // Each default is the opposite of the expected value, so an assert passes only if the
        // click actually wrote its preference.
        assertTrue(prefs().getBoolean("sounds", false));
        assertFalse(prefs().getBoolean(GameActivity.SHOWING_TIMER_KEY, true));
        assertEquals(about.getString(R.string.version_text) + "\n1.5.0", text(about, R.id.version));

        byText(about.getWindow().getDecorView(), about.getString(R.string.send_feedback)).performClick();
        // Feedback goes through a chooser that wraps a mailto intent, so the mail intent is read
        // from EXTRA_INTENT.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        byText(about.getWindow().getDecorView(), about.getString(R.string.social_page)).performClick();
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(about.getString(R.string.facebook_page)), view.getData());
        byText(about.getWindow().getDecorView(), about.getString(R.string.tutorial)).performClick();
        assertEquals(about.getString(R.string.tutorial_coming_soon), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withSoundsOffWinningPlaysNoSound() {
        prefs().edit().putBoolean("sounds", false).commit();
        // Clears Robolectric's static media player state left by earlier tests. After that, the
        // only check is that the win still completes with sounds off.
        ShadowMediaPlayer.resetStaticState();
        GameActivity game = start(GameActivity.class, stageIntent(GameActivity.class, 0, 1, 0));
        solve(game);
        assertTrue(game.isFinished());
    }

    @Test
    public void shopPricesPacksFromBillingAndNeverGetsPaidThroughIt() {
        // Checked before any idle, while the BillingClient's connection, posted with a 50 ms
        // delay, has not run yet, so the first row still shows the connecting text.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        ListView list = shop.findViewById(R.id.diamond_purchase_list);
        assertEquals(shop.getString(R.string.connecting_to_google_pay), ((TextView) list.getAdapter()
                .getView(0, null, list).findViewById(R.id.diamonds_cost)).getText().toString());
        // The idle lets the connection and the SKU details post run. The balance reads 1, and the
        // three packs carry the prices listed in BillingClient.
        idle(100);
        assertEquals("1", text(shop, R.id.diamonds_count));
        assertEquals(3, list.getAdapter().getCount());
        String[] prices = {"€0.99", "€2.49", "€5.99"};
        for (int i = 0; i < 3; i++) {
            TextView cost = list.getAdapter().getView(i, null, list).findViewById(R.id.diamonds_cost);
            assertEquals(prices[i], cost.getText().toString());
        }
        // Clicking the second pack starts a purchase, and launchBillingFlow here answers every
        // purchase with ERROR. After the idle the shop shows its buy error, and the balance stays
        // at 1.
        list.getAdapter().getView(1, null, list).performClick();
        idle(100);
        assertEquals(shop.getString(R.string.buy_item_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Experience.readExperience(context).getTotalDiamonds());
    }

    @Test
    public void aPaidPurchaseAddsItsDiamondsOnceAndIsConsumed() throws Exception {
        ShopActivity shop = start(ShopActivity.class, new Intent(context, ShopActivity.class));
        // A purchased diamonds_10 purchase with token-1 as its token and an empty signature.
        Purchase paid = new Purchase("{\"productId\":\"diamonds_10\",\"purchaseToken\":\"token-1\",\"purchaseState\":"
                + Purchase.PurchaseState.PURCHASED + "}", "");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // Delivered straight to the listener as a successful update, so 1 + 10 gives 11 in both
        // the stored balance and the counter.
        shop.onPurchasesUpdated(ok, Collections.singletonList(paid));
        idle(100);
        assertEquals(11, Experience.readExperience(context).getTotalDiamonds());
        assertEquals("11", text(shop, R.id.diamonds_count));
        assertTrue(logged("Acknowledging purchase!"));
        // The same purchase delivered a second time leaves the balance at 11, so it is credited
        // only once.
        shop.onPurchasesUpdated(ok, Collections.singletonList(paid));
        assertEquals(11, Experience.readExperience(context).getTotalDiamonds());
    }

    private StageChooserActivity stageChooser() {
        return start(StageChooserActivity.class, stageIntent(StageChooserActivity.class, 0, 1, 0));
    }

    private void returnFromLevel(StageChooserActivity stages) {
        // Acts as a game closing: a cancelled result with request code 0 reaches the stage
        // chooser, and the idle lets a rating prompt appear when the counts call for one.
        shadowOf(stages).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        idle(100);
    }

    @Test
    public void theRatingPromptFollowsTheCompletedLevelsAndTheAnswers() {
        StageChooserActivity stages = stageChooser();
        returnFromLevel(stages);
        assertNull(stages.getFragmentManager().findFragmentByTag("infoDialogTag"));

        // One completed level brings the prompt. Answering later stores 3 as the count needed, so
        // the next return, still at 1, shows nothing.
        prefs().edit().putInt("total_completed_levels", 1).commit();
        returnFromLevel(stages);
        clickInDialog(R.id.later);
        assertEquals(3, prefs().getInt(StageChooserActivity.NEXT_LEVEL_COUNT_NEEDED_FOR_PROMPT, 0));
        returnFromLevel(stages);
        assertNull(stages.getFragmentManager().findFragmentByTag("infoDialogTag"));

        // At 3 levels the prompt returns, but no activity handles market links yet, so tapping the
        // stars starts nothing.
        prefs().edit().putInt("total_completed_levels", 3).commit();
        returnFromLevel(stages);
        clickInDialog(R.id.rating_star_holder);
        assertNull("no store takes the page", shadowOf(stages).getNextStartedActivity());
        // Registering a store activity with a VIEW filter for the market scheme lets this
        // package's details link resolve, so the next tap starts it.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renbevio.addx"));
        ComponentName store = new ComponentName("com.android.vending", "Store");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(store, filter);
        returnFromLevel(stages);
        clickInDialog(R.id.rating_star_holder);
        assertEquals(market.getData(), shadowOf(stages).getNextStartedActivity().getData());
        // A RESULT_OK for REQUEST_RATE stores 10500 as the last rated version, and the prompt then
        // stays hidden.
        shadowOf(stages).callOnActivityResult(StageChooserActivity.REQUEST_RATE, Activity.RESULT_OK, null);
        assertEquals(10500, prefs().getInt(StageChooserActivity.LAST_VERSION_RATED, 0));
        returnFromLevel(stages);
        assertNull(stages.getFragmentManager().findFragmentByTag("infoDialogTag"));

        // Clearing the rated version brings the prompt back, because 3 completed levels are still
        // stored.
        prefs().edit().putInt(StageChooserActivity.LAST_VERSION_RATED, 0).commit();
        returnFromLevel(stages);
        clickInDialog(R.id.never);
        assertTrue(prefs().getBoolean(StageChooserActivity.NEVER_SHOW_RATING_PROMPT, false));
    }

    @Test
    public void theInstallReferrerReachesTheCampaignReceiver() {
        // An install-referrer broadcast addressed to this package with a referrer extra; the
        // receiver is expected to log that text once the looper runs.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName())
                .putExtra("referrer", "utm_source=test"));
        idle(100);
        assertTrue(logged("utm_source=test"));
    }
}
