/*
 * Robolectric tests of ActivityMain: the launcher screen with the level list, collection popup and
 * navigation drawer. startMain builds the activity and lets its load task finish, and the static
 * helpers are shared with ActivityGameTest. Preferences written in one step stay in the app's
 * SharedPreferences for the rest of the test, so later startMain calls read what earlier steps
 * saved. Results from started activities are handed back with receiveResult.
 */
package com.md.words5;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.md.words5.model.CollectionRepositary;
import com.md.words5.model.LevelItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Before
    public void setUp() {
        // MyLoadTask's background step runs at once; its result still comes through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With first run off, startMain does not start the help screen;
        // firstStartOpensHelpOnlyOnce clears this to test that path.
        Utils.savePreferenceBoolean(RuntimeEnvironment.getApplication(), R.string.pref_key_first_run, false);
    }

    /** ActivityMain as the launcher starts it, with its level list loaded */
    static ActivityMain startMain() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, and the assert checks that it resolves to
        // ActivityMain.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());
        return startMain(launch);
    }

    static ActivityMain startMain(Intent intent) {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        // Idling runs the load task's posted result so the list is filled before the caller reads
        // it.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static LevelItem row(ActivityMain activity, int position) {
        // The adapter's item is a LevelItem, as MyListViewAdapter.getItem returns.
        return (LevelItem) list(activity).getAdapter().getItem(position);
    }

    static ListView list(ActivityMain activity) {
        return activity.findViewById(R.id.list_view);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** a tap on a drawer item, and the 300 ms the activity waits before acting */
    static void nav(ActivityMain activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        // idleFor moves the looper clock 300 ms so the delayed drawer action runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static Intent next(Activity activity) {
        // Returns null when nothing more was started, which the asserts use to check that a tap
        // started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void freshStartShowsLevelOneAndLockedRows() {
        ActivityMain activity = startMain();
        // Seven collections exist, and the first, shown by default, has 111 levels.
        assertEquals(7, CollectionRepositary.getCollections(activity).size());
        assertEquals(111, list(activity).getAdapter().getCount());
        assertEquals("КАРТИНА", row(activity, 0).getWord());
        // Only level 1 is open on a fresh start, and later rows show the placeholder.
        assertEquals("? ? ?", row(activity, 1).getWord());
        // Level numbers start at 1, so position 110 holds level 111.
        assertEquals(111, row(activity, 110).getNum());
        assertEquals("0", text(activity, R.id.tv_total_score));
        assertEquals("#1", text(activity, R.id.btn_popup));
    }

    @Test
    public void firstStartOpensHelpOnlyOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the first-run flag is gone before ActivityMain reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        ActivityMain activity = startMain();
        IntentForResult help = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityHelp.class.getName(), help.intent.getComponent().getClassName());
        // Help is started for a result with request code 222.
        assertEquals(222, help.requestCode);

        ActivityHelp helpActivity = Robolectric.buildActivity(ActivityHelp.class, help.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(helpActivity).getResultCode());
        shadowOf(activity).receiveResult(help.intent, Activity.RESULT_OK, null);

        // ActivityHelp saved first run as false, so a new ActivityMain starts no help.
        assertNull(shadowOf(startMain()).getNextStartedActivityForResult());
    }

    @Test
    public void collectionPopupReloadsListAndIsKept() {
        ActivityMain activity = startMain();
        activity.findViewById(R.id.btn_popup).performClick();
        ListView popup = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // The third popup entry is the collection whose title ends with "Сборник 185".
        assertTrue(((android.view.MenuItem) popup.getAdapter().getItem(2)).getTitle().toString().endsWith("Сборник 185"));
        popup.performItemClick(null, 2, 0);
        // a tap while the new list loads starts the level that the shown row holds
        list(activity).performItemClick(null, 0, 0);
        // The list still holds collection 1, so the game starts with numCollection 1.
        assertEquals(1, next(activity).getIntExtra("numCollection", 0));
        shadowOf(getMainLooper()).idle();

        // After idling, the list holds the third collection's 185 levels.
        assertEquals("ЛЕСТНИЦА", row(activity, 0).getWord());
        assertEquals(185, list(activity).getAdapter().getCount());
        // A new ActivityMain shows "#3", so the chosen collection was saved.
        assertEquals("#3", text(startMain(), R.id.btn_popup));
    }

    @Test
    public void tapOnOpenLevelStartsGameAndOnLockedRowNothing() {
        ActivityMain activity = startMain();
        list(activity).performItemClick(null, 1, 1);
        // A tap on a locked row starts no activity.
        assertNull(next(activity));

        list(activity).performItemClick(null, 0, 0);
        IntentForResult game = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityGame.class.getName(), game.intent.getComponent().getClassName());
        // The game is started for a result with request code 111, carrying the collection and
        // level numbers as extras.
        assertEquals(111, game.requestCode);
        assertEquals(1, game.intent.getIntExtra("numCollection", 0));
        assertEquals(1, game.intent.getIntExtra("numLevel", 0));
    }

    @Test
    public void drawerItemsStartTheirIntents() {
        ActivityMain activity = startMain();
        nav(activity, R.id.nav_other_games);
        // Other games opens a view intent, and share opens a chooser wrapping ACTION_SEND.
        assertEquals(Intent.ACTION_VIEW, next(activity).getAction());

        nav(activity, R.id.nav_share);
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        nav(activity, R.id.nav_help);
        assertEquals(ActivityHelp.class.getName(), next(activity).getComponent().getClassName());

        nav(activity, R.id.nav_settings);
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityPreferences.class.getName(), settings.intent.getComponent().getClassName());
        // Settings use request code 222, the same code as help on first run.
        assertEquals(222, settings.requestCode);

        nav(activity, R.id.nav_exit);
        // Exit finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statusBarItemSwitchesFullscreenAndIsKept() {
        ActivityMain activity = startMain();
        nav(activity, R.id.nav_status_bar);
        // The item turns the window fullscreen and changes its own title to show_bar.
        assertTrue(isFullscreen(activity));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(activity.getString(R.string.show_bar), nav.getMenu().findItem(R.id.nav_status_bar).getTitle());

        activity = startMain();
        // A new ActivityMain is fullscreen too, so the choice was saved; a second tap turns it
        // off.
        assertTrue(isFullscreen(activity));
        nav(activity, R.id.nav_status_bar);
        assertFalse(isFullscreen(activity));
    }

    static boolean isFullscreen(Activity activity) {
        // Tests the FLAG_FULLSCREEN bit in the window's attribute flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void themeItemRestartsInDarkTheme() {
        ActivityMain activity = startMain();
        nav(activity, R.id.nav_theme);
        // Switching theme finishes this activity and starts a new one.
        assertTrue(activity.isFinishing());

        // The new activity is built from the intent the old one started.
        activity = startMain(next(activity));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(activity.getString(R.string.light_theme), nav.getMenu().findItem(R.id.nav_theme).getTitle());
        // The dark theme then holds for ActivityMain and for the game it starts, and the drawer
        // item offers light_theme.
        assertEquals(R.style.AppThemeBlack_NoActionBar, (int) shadowOf(activity).callGetThemeResId());

        list(activity).performItemClick(null, 0, 0);
        ActivityGame game = Robolectric.buildActivity(ActivityGame.class, next(activity)).setup().get();
        assertEquals(R.style.AppThemeBlack_NoActionBar, (int) shadowOf(game).callGetThemeResId());
    }

    @Test
    public void backClosesDrawerAndMenuKeyTogglesIt() {
        ActivityMain activity = startMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // KEYCODE_MENU opens the drawer; back then closes it and leaves the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    /** DrawerLayout slides only in computeScroll */
    static void settle(DrawerLayout drawer) {
        // Runs 100 frames of 16 ms, about 1.6 s of looper time, with one computeScroll per frame.
        for (int i = 0; i < 100; i++) {
            drawer.computeScroll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void settingsIgnore2xAndDarkThemeApplyOnReturn() {
        ActivityMain activity = startMain();
        nav(activity, R.id.nav_settings);
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        ActivityPreferences prefs = Robolectric.buildActivity(ActivityPreferences.class, settings.intent).setup().get();
        ((CheckBoxPreference) prefs.findPreference(prefs.getString(R.string.pref_key_ignore2x))).setChecked(true);
        assertEquals(Activity.RESULT_OK, shadowOf(prefs).getResultCode());
        // Collection 1 is chosen so that row 0 is level 1 of collection 1 after the reload.
        Utils.savePreferenceInt(activity, R.string.pref_key_current_collection, 1);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // The result reloads the list without finishing, and level 1 then counts 10 words without
        // two-letter ones.
        assertEquals(10, row(activity, 0).getOver2CountAllWords());

        ((CheckBoxPreference) prefs.findPreference(prefs.getString(R.string.pref_key_black_theme))).setChecked(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // With the dark theme checked, the same result finishes ActivityMain and starts it again.
        assertTrue(activity.isFinishing());
        assertEquals(ActivityMain.class.getName(), next(activity).getComponent().getClassName());
    }
}
