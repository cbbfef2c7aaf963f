/*
 * Shows the level list of the selected collection and lets the user open a level to play, switch
 * among seven collections, or use the navigation drawer. Loading always goes through MyLoadTask,
 * which reads numCollection, ignore2x and collectionItems from the activity and then installs a
 * new adapter. Game screens return with request code 111, while help and settings return with 222.
 * onActivityResult uses these codes to count finished games for the interstitial ad, reload
 * progress, or re-apply preferences. Drawer actions are queued through MyHandler with a 300 ms
 * delay. The saved scroll fields let the list return to the row the user tapped.
 */
package com.md.words5;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.md.words5.model.CollectionItem;
import com.md.words5.model.CollectionRepositary;
import com.md.words5.model.LevelItem;
import com.md.words5.model.LevelRepository;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityMain extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private final static String TAG = "myLog_ActivityMain";

    /**
     * Index of the last opened level in the loaded list, set by MyLoadTask; restoreListPlPos
     * scrolls to it when there is no saved position to restore.
     */
    private int scrollTo = 0;
    private List<CollectionItem> collectionItems;
    private NavigationView navigationView;
    private Context context;
    /**
     * One-based collection number, stored in preferences. It is used as index numCollection - 1
     * into collectionItems and passed to the repositories.
     */
    private int numCollection;
    private List<LevelItem> levelItems;
    private MyListViewAdapter adapter;
    private DrawerLayout drawerLayout;
    private boolean isFullscreen, isFirstRun, ignore2x, isBlackTheme;
    private PopupMenu popupMenu;
    private Button btnPopup;
    private ListView listView;
    private TextView tvTotalScore;
    private ProgressBar progressBar;
    private double screenDiagonal;

    private InterstitialAd mInterstitialAd;

    /**
     * pl_fp is the first visible list position and pl_fpf is that row's pixel top offset, both
     * saved before a game starts; needRestorePlPos tells the next reload to reapply them.
     */
    int pl_fp = 0;
    int pl_fpf = 0;
    boolean needRestorePlPos = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.setScreenMode(this);

        //If black theme selected then set theme Black
        isBlackTheme = Utils.readPreferenceBoolean(this, R.string.pref_key_black_theme, false);
        // The theme has to be set before setContentView, because views pick up the theme when they
        // are inflated.
        if (isBlackTheme)
            setTheme(R.style.AppThemeBlack_NoActionBar);
        else
            setTheme(R.style.AppTheme_NoActionBar);

        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, getString(R.string.ads_app_id));

        // Prepare the Interstitial Ad and an event listener.
        mInterstitialAd = new InterstitialAd(this);
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // The ad starts loading at creation so it can be ready by the time the game counter
        // reaches five.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // An interstitial is shown only once per load, so a new one is requested as soon
                // as the current one closes.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Kept so the anonymous listeners, the handler and the static load task can reach a
        // Context through the activity.
        context = this;
        screenDiagonal = Utils.getScreenDiagonal(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Sets the toolbar's drawer indicator to match whether the drawer is currently open.
        toggle.syncState();

        //Start DrawerLayout
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //If Fullscreen mode selected then set Fullscreen mode
        isFullscreen = Utils.readPreferenceBoolean(context, R.string.pref_key_fullscreen, false);

        //Refresh navigation UI
        setNavUIStatusBar();
        // Both menu labels depend on the flags, so these calls must follow the reads of
        // isBlackTheme and isFullscreen.
        setNavUITheme();

        listView = findViewById(R.id.list_view);
        progressBar = findViewById(R.id.progress_bar);
        tvTotalScore = findViewById(R.id.tv_total_score);

        ignore2x = Utils.readPreferenceBoolean(context, R.string.pref_key_ignore2x, false);
        isFirstRun = Utils.readPreferenceBoolean(context, R.string.pref_key_first_run, true);

        // Defaults to collection 1 when nothing has been saved yet.
        numCollection = Utils.readPreferenceInt(context, R.string.pref_key_current_collection, 1);
        collectionItems = CollectionRepositary.getCollections(context);

        //Prepare Popup Menu
        btnPopup = findViewById(R.id.btn_popup);
        // The popup titles come from collectionItems, so the collections must be loaded before
        // this call.
        setPopupMenu(btnPopup);
        btnPopup.setText(String.format("#%s", numCollection));
        btnPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
            }
        });

        //load main data from DataBase
        new MyLoadTask(this).execute();

        // Help is opened with code 222, so returning from it with RESULT_OK runs the same
        // preference re-check as returning from settings.
        if (isFirstRun)
            startActivityForResult(new Intent(context, ActivityHelp.class), 222);
    }

    /**
     * Builds the collection popup. Items 0 to 6 are titled from the first seven collections, for
     * example "#3        " followed by the third collection's name, so collectionItems must
     * contain at least seven entries. Each menu id is mapped to a collection number from 1 to 7.
     */
    private void setPopupMenu(View btnPopup) {
        popupMenu = new PopupMenu(context, btnPopup);
        popupMenu.inflate(R.menu.activity_main_popup);
        //add collections, change button text and load selected collection
        popupMenu.getMenu().getItem(0).setTitle(String.format("#1        %s", collectionItems.get(0).getName()));
        popupMenu.getMenu().getItem(1).setTitle(String.format("#2        %s", collectionItems.get(1).getName()));
        popupMenu.getMenu().getItem(2).setTitle(String.format("#3        %s", collectionItems.get(2).getName()));
        popupMenu.getMenu().getItem(3).setTitle(String.format("#4        %s", collectionItems.get(3).getName()));
        popupMenu.getMenu().getItem(4).setTitle(String.format("#5        %s", collectionItems.get(4).getName()));
        popupMenu.getMenu().getItem(5).setTitle(String.format("#6        %s", collectionItems.get(5).getName()));
        popupMenu.getMenu().getItem(6).setTitle(String.format("#7        %s", collectionItems.get(6).getName()));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_1:
                        changeCollection(1);
                        return true;
                    case R.id.menu_2:
                        changeCollection(2);
                        return true;
                    case R.id.menu_3:
                        changeCollection(3);
                        return true;
                    case R.id.menu_4:
                        changeCollection(4);
                        return true;
                    case R.id.menu_5:
                        changeCollection(5);
                        return true;
                    case R.id.menu_6:
                        changeCollection(6);
                        return true;
                    case R.id.menu_7:
                        changeCollection(7);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * The button label, the preference and the field all change before the task starts, because
     * the task reads numCollection when it runs.
     */
    private void changeCollection(int num) {
        btnPopup.setText("#" + num);
        numCollection = num;
        Utils.savePreferenceInt(context, R.string.pref_key_current_collection, numCollection);
        new MyLoadTask(this).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK results are handled, so a game closed any other way neither counts toward
        // the ad nor reloads the list.
        if (resultCode == RESULT_OK) {
            if (requestCode == 111) {
                // show Interstitial ad every 5 games
                int adCount = Utils.readPreferenceInt(context, R.string.pref_key_ad_count, 0);
                adCount++;
                Utils.savePreferenceInt(context, R.string.pref_key_ad_count, adCount);
                if (adCount >= 5) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        Utils.savePreferenceInt(context, R.string.pref_key_ad_count, 0);
                    } else {
                        Log.d(TAG, "The interstitial wasn't loaded yet.");
                    }
                }

                // The list is reloaded so that scores and newly opened levels from the game
                // appear.
                new MyLoadTask(this).execute();
            }

            if (requestCode == 222) {
                Utils.setScreenMode(context);
                //apply black theme if selected
                boolean isBT = Utils.readPreferenceBoolean(this, R.string.pref_key_black_theme, false);
                // A theme only takes effect when the activity is created, so a changed theme
                // requires a restart.
                if (isBlackTheme != isBT)
                    restartActivity();

                //recreate listViewAdapter if ignore2x has changed
                boolean ig2x = Utils.readPreferenceBoolean(context, R.string.pref_key_ignore2x, false);
                // Scores and level data are read with the ignore2x flag, so a change needs a fresh
                // load.
                if (ignore2x != ig2x) {
                    ignore2x = ig2x;
                    new MyLoadTask(this).execute();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Handled button MENU and used drawerLayout as standard menu
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key opens the drawer if it is closed and closes it if it is open.
            if (drawerLayout.isDrawerOpen(GravityCompat.START))
                drawerLayout.closeDrawer(GravityCompat.START);
            else
                drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the level list off the main thread. A weak reference lets a finished activity be
     * garbage collected while the task runs, so every step checks for null. The list is built in
     * the task and handed over in onPostExecute.
     */
    private final static class MyLoadTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<ActivityMain> activityReference;
        private List<LevelItem> levelItems;

        MyLoadTask(ActivityMain context) {
            activityReference = new WeakReference<>(context);
        }

        // onPreExecute called before the doInBackground() is started
        @Override
        protected void onPreExecute() {
            // Runs on the main thread. The total shown is the collection's over2 score when
            // ignore2x is set, and its plain score otherwise.
            ActivityMain activity = activityReference.get();
            if (activity != null) {
                //Reload data in Progress
                CollectionItem collectionItem =
                        CollectionRepositary.getCollection(activity.context, activity.numCollection);

                //Update the Total Score
                activity.tvTotalScore.setText(
                        activity.ignore2x ? String.valueOf(collectionItem.getOver2Score())
                                : String.valueOf(collectionItem.getScore()));

                //Run Progress
                activity.progressBar.setVisibility(View.VISIBLE);
            }
        }

        // doInBackground work as a time consuming task
        @Override
        protected Boolean doInBackground(final Void... voids) {
            // This runs off the main thread, so the list is built in the task and handed to the
            // activity in onPostExecute.
            ActivityMain activity = activityReference.get();
            if (activity != null) {
                //Get 1 open and others closed levels
                levelItems = LevelRepository
                        .getLevels(activity.context, activity.numCollection, activity.ignore2x);
                // When no level is opened yet, level 1 is added so the list always has at least
                // one playable row.
                if (levelItems.size() == 0)
                    levelItems.add(LevelRepository.getLevel(
                            activity.context, activity.numCollection, 1, activity.ignore2x));
                // Points at the last opened level; for example, three opened levels give index 2.
                activity.scrollTo = levelItems.size() - 1;

                //Calculate closed levels and add to displayed list
                int all = activity.collectionItems.get(activity.numCollection - 1).getCountAllLevels();
                // Placeholders are numbered from the opened count + 1 up to the collection total.
                // For example, 3 opened levels in a 111-level collection add levels 4 to 111, each
                // with zero counts and the word "? ? ?", which the click listener treats as
                // locked.
                for (int i = levelItems.size() + 1; i <= all; i++)
                    levelItems.add(new LevelItem(activity.numCollection,
                            i, "? ? ?", 0, 0,
                            0, 0, 0, 0));
            }
            // The result is always true, and onPostExecute does not read it.
            return true;
        }

        // Set the adapter to the ListView
        @Override
        protected void onPostExecute(Boolean result) {
            ActivityMain activity = activityReference.get();
            if (activity != null) {
                activity.progressBar.setVisibility(View.GONE);
                // Each load replaces the list and creates a new adapter. The last adapter argument
                // is true when screenDiagonal is at least 6.5.
                activity.levelItems = levelItems;
                activity.adapter = new MyListViewAdapter(activity.context, activity.levelItems,
                        activity.ignore2x, activity.screenDiagonal >= 6.5);
                activity.listView.setAdapter(activity.adapter);
                activity.listView.setOnItemClickListener(activity.onItemClickListener);

                //set ListView position
                activity.restoreListPlPos();
            }
        }
    }

    /**
     * position indexes levelItems directly, so it depends on the adapter showing that same list.
     * Rows with the placeholder word are ignored. The scroll position is saved and flagged before
     * the game starts, so the reload that follows the game's return restores it.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //Skip closed levels, save ListView position, start Game
            LevelItem item = levelItems.get(position);
            if (!item.getWord().equals("? ? ?")) {
                saveListPlPos();
                needRestorePlPos = true;
                Intent intent = new Intent(context, ActivityGame.class);
                intent.putExtra("numCollection", item.getNumCollection());
                intent.putExtra("numLevel", item.getNum());
                startActivityForResult(intent, 111);
            }
        }
    };

    /**
     * Saves the first visible position together with the pixel offset of its top edge, so a partly
     * scrolled row comes back exactly. If the list has no children, pl_fpf keeps its previous
     * value.
     */
    void saveListPlPos() {
        pl_fp = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        if (v != null)
            pl_fpf = v.getTop();
    }

    /**
     * A saved position from a game launch takes priority and is used only once. Otherwise the
     * scroll is posted so it runs after layout, when the visible range is valid. The list moves
     * only if scrollTo is off screen or on the last visible row, and it selects the row before so
     * the previous level shows above. For example, with scrollTo 10 and rows 0 to 7 visible,
     * setSelection(9) is called.
     */
    void restoreListPlPos() {
        if (needRestorePlPos) {
            listView.setSelectionFromTop(pl_fp, pl_fpf);
            needRestorePlPos = false;
        } else {
            //set ListView scroll position after resume app
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollTo < listView.getFirstVisiblePosition() ||
                            scrollTo > listView.getLastVisiblePosition() - 1) {
                        listView.setSelection(scrollTo != 0 ? scrollTo - 1 : scrollTo);
                    }
                }
            });
        }
    }

    //Handler do anable navigate from Menu list
    static final int HDL_MORE_APPS = 2;
    /**
     * These are message codes sent by onNavigationItemSelected and handled in MyHandler.
     */
    static final int HDL_START_SETTINGS = 3;
    static final int HDL_START_HELP = 4;
    static final int HDL_SHARE = 5;
    static final int HDL_RESTART = 6;

    /**
     * Created with the activity, so queued messages reach only this instance, through a weak
     * reference.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Runs drawer actions 300 ms after the tap, which is after closeDrawer has already been
     * called. A message that arrives after the activity has been collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ActivityMain> activityReference;

        MyHandler(ActivityMain context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityMain activity = activityReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case HDL_MORE_APPS:
                        Utils.moreApp(activity.context);
                        break;
                    case HDL_START_SETTINGS:
                        // Settings uses code 222, so changed preferences are applied in
                        // onActivityResult.
                        activity.startActivityForResult(
                                new Intent(activity.getApplication(), ActivityPreferences.class), 222);
                        break;
                    case HDL_START_HELP:
                        activity.startActivity(new Intent(activity.context, ActivityHelp.class));
                        break;
                    case HDL_SHARE:
                        Utils.shareApp(activity.context);
                        break;
                    case HDL_RESTART:
                        activity.restartActivity();
                        break;
                }
            }
        }
    }

    /**
     * The label describes what tapping will do: in fullscreen the item offers to show the bar,
     * otherwise to hide it, each with a matching icon.
     */
    private void setNavUIStatusBar() {
        if (isFullscreen) {
            navigationView.getMenu().findItem(R.id.nav_status_bar).setTitle(getString(R.string.show_bar));
            navigationView.getMenu().findItem(R.id.nav_status_bar)
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_fullscreen_exit));
        } else {
            navigationView.getMenu().findItem(R.id.nav_status_bar).setTitle(getString(R.string.hide_bar));
            navigationView.getMenu().findItem(R.id.nav_status_bar)
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_fullscreen));
        }
    }

    /**
     * As with the status bar item, the title names the theme the user would switch to.
     */
    private void setNavUITheme() {
        if (isBlackTheme)
            navigationView.getMenu().findItem(R.id.nav_theme).setTitle(getString(R.string.light_theme));
        else
            navigationView.getMenu().findItem(R.id.nav_theme).setTitle(getString(R.string.dark_theme));
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean isHandled = true;
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.nav_other_games:
                mHandler.sendEmptyMessageDelayed(HDL_MORE_APPS, 300);
                break;
            case R.id.nav_share:
                mHandler.sendEmptyMessageDelayed(HDL_SHARE, 300);
                break;
            case R.id.nav_status_bar:
                // Fullscreen is toggled, saved and applied at once without a restart, unlike the
                // theme.
                isFullscreen = !isFullscreen;
                Utils.savePreferenceBoolean(context, R.string.pref_key_fullscreen, isFullscreen);
                Utils.setScreenMode(context);
                setNavUIStatusBar();
                break;
            case R.id.nav_theme:
                // Saves the opposite of the current theme; the delayed restart then makes onCreate
                // read the new value.
                Utils.savePreferenceBoolean(context, R.string.pref_key_black_theme, !isBlackTheme);
                mHandler.sendEmptyMessageDelayed(HDL_RESTART, 300);
                break;
            case R.id.nav_settings:
                mHandler.sendEmptyMessageDelayed(HDL_START_SETTINGS, 300);
                break;
            case R.id.nav_help:
                mHandler.sendEmptyMessageDelayed(HDL_START_HELP, 300);
                break;
            case R.id.nav_exit:
                // The drawer is not closed here because the activity is finishing.
                isHandled = false;
                finish();
                break;
        }

        if (isHandled)
            drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Restarts with the same launch intent, so the new instance goes through onCreate and picks up
     * changed preferences.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
}
