package biz.obralin.toonrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import biz.obralin.toonrunner.Game.MailManager;
import com.bunny.ui.MyEpisodeActivity;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.GameTestCase;
import com.meldelix.alravan.R;
import com.meldelix.alravan.SplashScreenActivity;
import com.meldelix.alravan.events.CoppaFinishedEvent;
import de.greenrobot.event.EventBus;
import java.util.HashMap;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MenusTest extends GameTestCase {

    /** Taps the zone's menu button, then the main menu's row with the given title. */
    private static void tapMenuItem(MyEpisodeActivity map, String title) {
        // The idle lets the menu dialog's fragment transaction commit and its list lay out its
        // rows before the lookup by tag.
        map.findViewById(R.id.map_button_menu).performClick();
        idle(300);
        MainMenuDialogFragment menu = (MainMenuDialogFragment) map.getSupportFragmentManager().findFragmentByTag("fragment_main_menu");
        ListView rows = (ListView) menu.getView().findViewById(R.id.main_menu_list_view);
        // Only laid-out rows are children, and child i is matched with adapter position i, so a
        // row must be on screen with the list at its top to be found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // The row's title is matched on its MainMenuItem model, not on the text its view
            // shows.
            if (title.equals(((MainMenuItem) rows.getItemAtPosition(i)).title)) {
                // The click goes to the row's inner layout, not through the ListView's item-click
                // path.
                row.findViewById(R.id.main_menu_linear_layout).performClick();
                idle(300);
                return;
            }
        }
        // Reached when no laid-out row carries the title, for example after a title was renamed.
        throw new AssertionError("no menu row " + title);
    }

    /** The sound effects switch of the options' sounds tab (the page after the ads tab). */
    private static CheckBox soundSwitch(MyEpisodeActivity map) {
        OptionsDialogFragment options = (OptionsDialogFragment) map.getSupportFragmentManager().findFragmentByTag("fragment_options");
        // Index 1 takes the second child fragment of the options pager, so this depends on the
        // pager having built the ads page first; if the order changes, the cast throws
        // ClassCastException.
        OptionsSoundsFragment sounds = (OptionsSoundsFragment) options.getChildFragmentManager().getFragments().get(1);
        ViewGroup rows = (ViewGroup) sounds.getView().findViewById(R.id.options_sub_linearlayout);
        // The sound effects switch is the first row of the sounds tab.
        return (CheckBox) rows.getChildAt(0).findViewById(R.id.options_item_checkbox);
    }

    @Test
    public void mainMenuOpensOptionsWhoseSoundSwitchIsSavedAndReadBackAtTheNextStart() {
        MyEpisodeActivity map = startOnEpisode(1);
        tapMenuItem(map, "Settings");
        CheckBox sound = soundSwitch(map);
        // At the start of the test the switch is on.
        assertTrue(sound.isChecked());

        // Turning the switch off writes the volume as a float under sfx_volume_key; the default of
        // -1 makes a missing key fail the check rather than pass as 0.
        sound.performClick();
        Context app = RuntimeEnvironment.getApplication();
        float saved = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getFloat(app.getString(R.string.sfx_volume_key), -1f);
        assertEquals(0f, saved, 0f);
        // The engine holds the same volume as the preferences.
        assertEquals(0f, AlravanJNI.getSFXVol(), 0f);

        // The engine forgets the volume; the next start reads it back from the preferences.
        EngineTestHooks.reset();
        // reset clears only the engine, not the shared preferences, so an unchecked switch on the
        // new map can only come from the saved value.
        map.finish();
        map = startOnEpisode(1);
        tapMenuItem(map, "Settings");
        assertFalse(soundSwitch(map).isChecked());
    }

    @Test
    public void helpPagesToItsLastPage() {
        MyEpisodeActivity map = startOnEpisode(1);
        tapMenuItem(map, "Help");
        HelpPopup help = (HelpPopup) map.getSupportFragmentManager().findFragmentByTag("fragment_help");
        ScrollingTitledFragmentPager titles = (ScrollingTitledFragmentPager) help.getView().findViewById(R.id.scrollingTitledFragmentPager);
        ViewPager pager = (ViewPager) help.getView().findViewById(R.id.help_viewpager);
        // Four titles, so the last page has index 3.
        assertEquals(4, titles.getNumTitles());

        titles.getTitleAt(3).performClick();
        idle(500);
        assertEquals(3, pager.getCurrentItem());
        FragmentManager pages = help.getChildFragmentManager();
        // anyMatch is used because the child fragment manager also holds the pages the pager keeps
        // around the current one; only the troubleshooting page must be resumed.
        assertTrue(pages.getFragments().stream().anyMatch(f -> f instanceof HelpTroubleshootingFragment && f.isResumed()));
    }

    @Test
    public void mailInboxWithoutNetworkShowsNoNetworkPopup() {
        MyEpisodeActivity map = startOnEpisode(1);
        ConnectivityManager connectivity = (ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow's active network is a Wi-Fi one (subtype 0, available) in the disconnected
        // state, so the app's connectivity check finds no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        map.findViewById(R.id.map_button_mail).performClick();
        idle(300);
        MailInboxDialogFragment inbox = (MailInboxDialogFragment) map.getSupportFragmentManager().findFragmentByTag("fragment_mail_inbox");
        // Not signed in to the social network: the inbox offers to connect.
        View connect = inbox.getView().findViewById(R.id.mail_ask_connect_btn);
        assertEquals(View.VISIBLE, connect.getVisibility());

        connect.performClick();
        idle(300);
        // The no-network popup takes the place of the inbox, which the next assertion shows is
        // gone.
        assertNotNull(map.getSupportFragmentManager().findFragmentByTag("fragment_no_network"));
        assertNull(map.getSupportFragmentManager().findFragmentByTag("fragment_mail_inbox"));
    }

    /** Opens the inbox on the map with the given number of gifts in it and answers its list. */
    private ListView inboxWithGifts(int count) {
        MyEpisodeActivity map = startOnEpisode(1);
        for (int i = 0; i < count; i++) {
            // Each gift is a map of fields: a lives gift from a distinct sender, "friend0",
            // "friend1" and so on.
            HashMap<String, String> gift = new HashMap<>();
            gift.put("object_id", "lives");
            gift.put("sender_snuid", "friend" + i);
            // The gifts go straight into the MailManager singleton's list before the inbox opens,
            // so the inbox finds them when it builds its list.
            MailManager.getInstance().getMailItems().add(new MailItem(gift));
        }
        map.findViewById(R.id.map_button_mail).performClick();
        idle(300);
        return map.getSupportFragmentManager().findFragmentByTag("fragment_mail_inbox").getView().findViewById(R.id.mail_list_view);
    }

    @Test
    public void giftsAboutToExpireLeaveTheInboxOnceItIsDrawn() {
        // Every gift expires in 30 seconds and has no cooldown.
        EngineTestHooks.setGiftTimes(30, 0);
        ListView list = inboxWithGifts(3);
        idle(300);
        // With 30 seconds left, all three gifts count as about to expire and are dropped from the
        // manager as well as from the drawn list.
        assertEquals(0, MailManager.getInstance().getMailCount());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aGiftCoolingDownStaysDisabledInTheInboxTillItsCooldownEnds() {
        // No expiry, and a cooldown that ends in 30 seconds.
        EngineTestHooks.setGiftTimes(0, 30);
        ListView list = inboxWithGifts(2);
        assertEquals(2, list.getChildCount());
        assertFalse(list.getChildAt(0).isEnabled());
        // The checkmark is made INVISIBLE, not GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.mail_checkmark_box).getVisibility());

        // the cooldown is over: the rows, drawn again in the same views, can be selected
        EngineTestHooks.setGiftTimes(0, 0);
        // invalidateViews redraws the rows in the views they already have, so the adapter must set
        // enabled and checkmark visibility in both directions, or a row would keep its disabled
        // look.
        list.invalidateViews();
        idle(300);
        assertEquals(2, list.getChildCount());
        assertTrue(list.getChildAt(0).isEnabled());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.mail_checkmark_box).getVisibility());
    }

    @Test
    public void friendsRowOpensTheFriendProgressWhoseConnectGetsTheAdNetworksNoAdAnswer() {
        MyEpisodeActivity map = startOnEpisode(1);
        tapMenuItem(map, "Friends");
        AlravanFriendProgressPopup friends = (AlravanFriendProgressPopup) map.getSupportFragmentManager().findFragmentByTag(AlravanFriendProgressPopup.tag);

        // Not signed in to the social network: the list is its Connect row.
        friends.getView().findViewById(R.id.friend_progress_connect_item_button).performClick();
        idle(300);
        // The answer is seen only in the log captured by ShadowLog: a message under the
        // AdBillingNetwork tag that reads exactly "No ad for more_games".
        assertTrue(ShadowLog.getLogsForTag("AdBillingNetwork").stream().anyMatch(item -> item.msg.equals("No ad for more_games")));
    }

    @Test
    public void theHelperCharactersBarFillsFromTheLastRewardItReached() {
        MyEpisodeActivity map = startOnEpisode(1);
        tapMenuItem(map, "Friends");
        AlravanFriendProgressPopup friends = (AlravanFriendProgressPopup) map.getSupportFragmentManager().findFragmentByTag(AlravanFriendProgressPopup.tag);

        // Level 4 of 10, past the reward at 3 and short of the one at 6: the first of five
        // two-point slots is full and a third of the second rounds down to nothing.
        assertEquals(2, ((ProgressBar) friends.getView().findViewById(R.id.friend_progress_bar)).getProgress());
    }

    @Test
    public void theHelpSurveyIsOfferedAndOnceAnsweredItsThanksAddTheBucks() {
        // Twelve levels done and ten level starts, after which the survey is offered.
        for (int level = 106; level <= 112; level++) ToonInGameJNI.debugSetLevelCompleteWithStar(level, 0);
        // displayCount is static and so outlives this test; it is put back at the end of the test,
        // but only if every assertion before that point passes.
        HelpSurveyPopup.displayCount = 10;
        MyEpisodeActivity map = startOnEpisode(1);
        // The survey popups live in the zone fragment's child fragment manager, not in the
        // activity's.
        FragmentManager zone = map.getCurrentFragment().getChildFragmentManager();
        zone.findFragmentByTag("fragment_help_survey").getView().findViewById(R.id.feedback_button).performClick();
        // The feedback button leaves the app with an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(map).getNextStartedActivity().getAction());

        // Back from the survey, the next start thanks the player.
        map.finish();
        // The thanks popup appears only on a new map, started after the old one has finished.
        map = startOnEpisode(1);
        long bucks = EconomyHelper.getBuckBalance();
        zone = map.getCurrentFragment().getChildFragmentManager();
        zone.findFragmentByTag("fragment_help_survey_reward").getView().findViewById(R.id.help_thanks_button).performClick();
        assertEquals(bucks + 10, EconomyHelper.getBuckBalance());
        HelpSurveyPopup.displayCount = 0;
    }

    @Test
    public void coppaSubmitStaysDisabledUntilAnAgeIsPickedThenSendsIt() {
        // A new start with the player's age not known: the engine's load asks for it on the splash.
        EngineTestHooks.restart();
        // Age 0 means not known, so the load that the splash starts asks for it.
        EngineTestHooks.setUserAge(0);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)).setup().get();
        CoppaDialogFragment coppa = null;
        // The splash loads the game asynchronously, so the dialog is polled up to 100 times, 50 ms
        // apart, about five seconds in all.
        for (int i = 0; i < 100 && coppa == null; i++) {
            idle(50);
            coppa = (CoppaDialogFragment) splash.getSupportFragmentManager().findFragmentByTag("fragment_coppa");
        }
        assertNotNull(coppa);
        View submit = coppa.getView().findViewById(R.id.coppa_button);
        CoppaListener listener = new CoppaListener();
        // The listener is registered before the submit, so it counts the event that the submit
        // sends.
        EventBus.getDefault().register(listener);
        assertFalse(submit.isEnabled());
        idle(300);
        // While the age dialog waits for an answer, the splash does not move on to another
        // activity.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The wheel comes to rest on the 13th row (a drag ends in the same call).
        coppa.wheel.setCurrentItem(12);
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals(13, AlravanJNI.getUserAge());
        assertEquals(1, listener.finished);
        follow(splash, MyEpisodeActivity.class);
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("fragment_coppa"));
    }

    /**
     * EventBus finds the onEvent method by its name on a public class, through reflection;
     * finished counts the CoppaFinishedEvents delivered.
     */
    public static class CoppaListener {
        int finished;

        public void onEvent(CoppaFinishedEvent event) {
            finished++;
        }
    }
}
