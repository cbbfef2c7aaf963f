/*
 * Runs one level of a word game: the level's letters appear as tap buttons, and its anagrams
 * appear as a grid of dots until they are found. Each tap adds a letter to the input word, hides
 * that button and passes the word to checkInputWord. A match with an anagram still left in the
 * level reveals it, updates counts and scores, saves the word, level and collection through the
 * repositories, and clears the input. inputWord and pushedButtons grow and shrink together, so
 * cancel and the back button can show hidden letters again. A local broadcast can also open a
 * word, at a score penalty.
 */
package com.md.words5;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.md.words5.model.CollectionItem;
import com.md.words5.model.CollectionRepositary;
import com.md.words5.model.LevelItem;
import com.md.words5.model.LevelRepository;

import java.util.ArrayList;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class ActivityGame extends AppCompatActivity {

    /******************************************************************************/
    /******************************** Fields ***************************************/
    /******************************************************************************/

    private static final String TAG = "myLog_ActivityGame";
    /**
     * Intent action this activity's local receiver listens for; register and send must use the
     * same string.
     */
    public static final String BROADCAST_ACTION = "md.words5.action.activitygame";
    /**
     * Value of the "DO" extra that makes the receiver open the word given in "str_param".
     */
    public final static String ACTION_OPEN_WORD = "md_words5_open_word";

    private Context context;

    /**
     * Both stay -1 unless the launching intent has extras; Bundle.getInt yields 0 for a missing
     * key when extras exist.
     */
    private int numCollection = -1;
    private int numLevel = -1;
    private CollectionItem currentCollection;
    private LevelItem currentLevel;

    private Button btnCounts;
    private TextView tvTotalScore;
    private TextView tvScore;
    private GridLayout glAnagrams;
    private ScrollView svAnagrams;

    private TextView tvInputWord;
    /**
     * Letters tapped so far, in order; each character matches one id in pushedButtons at the same
     * position.
     */
    private String inputWord = "";
    /**
     * Input word colours taken from the layout, so setInputWordColor can restore them after
     * showing green.
     */
    private ColorStateList oldColors;
    /**
     * Ids of the letter buttons hidden by taps, oldest first; back pops the last one and cancel
     * restores all of them.
     */
    private List<Integer> pushedButtons = new ArrayList<>();
    private LinearLayout llWord1;
    private LinearLayout llWord2;
    /**
     * When set, two-letter anagrams are left out of the grid, and counts, scores and the
     * completion test use the over-two figures.
     */
    private boolean ignore2x;
    boolean isBlackTheme;

    /******************************************************************************/
    /******************************** Lifecycle Methods ***************************************/
    /******************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.setScreenMode(this);
        // The theme must be applied before setContentView, or views inflated from the layout keep
        // the default theme.
        isBlackTheme = Utils.readPreferenceBoolean(this, R.string.pref_key_black_theme, false);
        if (isBlackTheme) {
            setTheme(R.style.AppThemeBlack_NoActionBar);
        }

        setContentView(R.layout.activity_game);
        context = this;

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            numCollection = extras.getInt("numCollection");
            numLevel = extras.getInt("numLevel");
        }

        Button btnMenu = findViewById(R.id.btn_menu);
        tvTotalScore = findViewById(R.id.tv_total_score);
        tvScore = findViewById(R.id.tv_score);
        ImageButton btnCancel = findViewById(R.id.btn_cancel);
        ImageButton btnBack = findViewById(R.id.btn_back);
        tvInputWord = findViewById(R.id.tv_input_word);
        llWord1 = findViewById(R.id.ll_word1);
        llWord2 = findViewById(R.id.ll_word2);
        btnCounts = findViewById(R.id.btn_counts);
        glAnagrams = findViewById(R.id.gl_anagrams);
        svAnagrams = findViewById(R.id.sv_anagrams);
        // Read before any colour change so the layout's original text colours are kept.
        oldColors = tvInputWord.getTextColors();

        btnMenu.setOnClickListener(menuOnClickListener);
        btnCancel.setOnClickListener(cancelOnClickListener);
        btnBack.setOnClickListener(backOnClickListener);

        // Read before initCurrentLevel, which passes it to LevelRepository.getLevel and uses it to
        // filter the grid.
        ignore2x = Utils.readPreferenceBoolean(context, R.string.pref_key_ignore2x, false);

        initCurrentLevel();

        // Paired with unregisterReceiver in onDestroy; the receiver calls checkInputWord, so it
        // must not outlive the activity.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter(BROADCAST_ACTION));

        // Set on creation, so the caller gets RESULT_OK however the activity finishes.
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    /******************************************************************************/
    /******************************** Private Methods ***************************************/
    /******************************************************************************/

    private void initCurrentLevel() {
        // Builds the whole level screen: in landscape it places the divider, then it loads the
        // level and adds one button per letter and one grid cell per anagram. Both intent extras
        // must have been set, since everything after the load reads currentLevel.
        int screenOrientation = getResources().getConfiguration().orientation;
        int margin = 0;
        double screenDiagonal = Utils.getScreenDiagonal(this);

        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            View viewCenter = findViewById(R.id.center_point);
            RelativeLayout rlLeft = findViewById(R.id.left_layout);
            RelativeLayout rlRight = findViewById(R.id.right_layout);
            // The landscape divider sits this far from one screen edge, 320dp or 420dp on screens
            // of 6.5 inches or more. The same margin is later taken from the screen width when the
            // grid columns are sized.
            margin = Utils.dpToPx(320);
            if (screenDiagonal >= 6.5d)
                margin = Utils.dpToPx(420);
            // With the left-buttons preference, the 1dp center_point view sits margin from the
            // left edge; left_layout fills from it to the right edge and right_layout from the
            // left edge to it.
            if (Utils.readPreferenceBoolean(context, R.string.pref_key_left_buttons, false)) {
                RelativeLayout.LayoutParams lpCenter = new RelativeLayout.LayoutParams(Utils.dpToPx(1), MATCH_PARENT);
                lpCenter.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lpCenter.setMargins(margin, 0, 0, 0);
                viewCenter.setLayoutParams(lpCenter);

                RelativeLayout.LayoutParams lpLeft = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
                lpLeft.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lpLeft.addRule(RelativeLayout.ALIGN_LEFT, R.id.center_point);
                rlLeft.setLayoutParams(lpLeft);

                RelativeLayout.LayoutParams lpRight = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
                lpRight.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lpRight.addRule(RelativeLayout.ALIGN_RIGHT, R.id.center_point);
                rlRight.setLayoutParams(lpRight);
            } else {
                // Mirror case: the divider sits margin from the right edge, left_layout lies to
                // its left and right_layout to its right.
                RelativeLayout.LayoutParams lpCenter = new RelativeLayout.LayoutParams(Utils.dpToPx(1), MATCH_PARENT);
                lpCenter.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lpCenter.setMargins(0, 0, margin, 0);
                viewCenter.setLayoutParams(lpCenter);

                RelativeLayout.LayoutParams lpLeft = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
                lpLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lpLeft.addRule(RelativeLayout.ALIGN_RIGHT, R.id.center_point);
                rlLeft.setLayoutParams(lpLeft);

                RelativeLayout.LayoutParams lpRight = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
                lpRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lpRight.addRule(RelativeLayout.ALIGN_LEFT, R.id.center_point);
                rlRight.setLayoutParams(lpRight);
            }
        }

        if (numCollection != -1 && numLevel != -1) {
            currentCollection = CollectionRepositary.getCollection(context, numCollection);
            currentLevel = LevelRepository.getLevel(context, numCollection, numLevel, ignore2x);
        }

        // Fixed ids for the letter buttons, so cancel and back can find them again. Only twelve
        // exist, so a level word can have at most twelve letters.
        final int[] arrIdButtons = new int[]{
                R.id.btn_char1, R.id.btn_char2, R.id.btn_char3, R.id.btn_char4, R.id.btn_char5, R.id.btn_char6,
                R.id.btn_char7, R.id.btn_char8, R.id.btn_char9, R.id.btn_char10, R.id.btn_char11, R.id.btn_char12};

        String word = currentLevel.getWord();
        int countChars = currentLevel.getWord().length();
        // First row gets the larger half: 7 letters gives 3 + 1 = 4 on the first row and 3 on the
        // second; 6 letters gives 3 and 3.
        int half = countChars % 2 == 0 ? (countChars / 2) : (((countChars - 1) / 2) + 1);

        int pxButton = Utils.dpToPx(56);
        if (screenDiagonal >= 6.5d)
            pxButton = Utils.dpToPx(70);

        for (int i = 0; i < countChars; i++) {

            Button button = new Button(context);
            final String ch = Character.toString(word.charAt(i));
            final int id = arrIdButtons[i];
            button.setLayoutParams(new LinearLayout.LayoutParams(pxButton, pxButton));
            button.setText(ch);
            button.setTextSize(26);
            button.setTextColor(Color.WHITE);
            button.setId(id);
            if (isBlackTheme)
                button.setBackgroundResource(R.drawable.selector_button_char_d);
            else
                button.setBackgroundResource(R.drawable.selector_button_char);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button appends its own letter, so one word can hold repeated letters
                    // from separate buttons.
                    inputWord += ch;
                    tvInputWord.setText(inputWord);
                    // INVISIBLE keeps the button's space, so the rows don't reflow while letters
                    // are used.
                    v.setVisibility(View.INVISIBLE);
                    pushedButtons.add(id);
                    // Checked after every tap, so an anagram opens as soon as its last letter is
                    // entered, with no submit step.
                    checkInputWord(inputWord, false);
                }
            });

            if (i < half) {
                llWord1.addView(button);
            } else {
                llWord2.addView(button);
            }
        }

        displayCounts();
        displayScore();

        Point point = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(point);
        int realScreenWidth = point.x;
        // Width left for the anagram grid; margin is 0 in portrait.
        realScreenWidth -= margin;
        int textSize = 18;
        if (screenDiagonal >= 6.5d)
            textSize = 24;
        int totalFontWidth = Utils.textWidth(currentLevel.getWord(), textSize);
        // Adds 10 percent padding to the measured width of the level word. Example: 1080 px usable
        // and a width of 100 become 110, giving 9 columns of 120 px each.
        totalFontWidth += totalFontWidth * 10 / 100;
        int countColumns = realScreenWidth / totalFontWidth;
        // Guards against division by zero in the cell width when a single padded word is wider
        // than the space.
        if (countColumns == 0) countColumns = 1;
        glAnagrams.setColumnCount(countColumns);
        int width = realScreenWidth / countColumns;

        // A non-null open-anagram list means words were already found in this level, and those are
        // shown in full.
        boolean isAnagramsAfterWin = currentLevel.getOpenAnagrams() != null;
        // anagram views get ids starting at 101, in the order of the anagram list
        int pos = 101;
        // With ignore2x, skipped anagrams get no id, and pos only advances for cells that are
        // added.
        for (final String anagram : currentLevel.getAnagrams()) {
            if (anagram.length() == 2 && ignore2x)
                continue;

            TextView textView = new TextView(context);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = width;
            textView.setLayoutParams(layoutParams);
            textView.setTextSize(textSize);
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            if (isAnagramsAfterWin && currentLevel.getOpenAnagrams().contains(anagram)) {
                textView.setText(anagram);
            } else {
                // Hides the anagram but keeps its length: "cat" becomes "..."; (?s) lets the dot
                // also match line terminators.
                textView.setText(anagram.replaceAll("(?s).", "."));
            }
            if (isBlackTheme) {
                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTextDark, null));
            } else {
                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));
            }
            textView.setId(pos);
            final int fpos = pos;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns the view id back into a list position, and shows a description only
                    // when one exists at that position.
                    int index = fpos - 101;
                    if (index < currentLevel.getDescriptions().size()) {
                        DialogDescription dialogDescription = DialogDescription.newInstance(
                                currentLevel.getOpenAnagrams() != null &&
                                        currentLevel.getOpenAnagrams().contains(anagram),
                                anagram, currentLevel.getDescriptions().get(index));
                        dialogDescription.show(getSupportFragmentManager(), "dlgDescr");
                    }
                }
            });
            glAnagrams.addView(textView);
            pos++;
        }
    }

    /**
     * Clears the input and shows every hidden letter button again. It also runs after each found
     * word, which resets the board for the next one.
     */
    private void cancel() {
        inputWord = "";
        tvInputWord.setText(inputWord);
        for (Integer id : pushedButtons) {
            findViewById(id).setVisibility(View.VISIBLE);
        }
        pushedButtons.clear();
    }

    /**
     * Opens inputWord if it is among the anagrams still left. isStaticWord marks a word opened by
     * broadcast rather than typed, which changes the score sign. When there is no match, it only
     * recolours the input.
     */
    private void checkInputWord(String inputWord, boolean isStaticWord) {

        if (currentLevel.leftAnagramsContains(inputWord)) {
            // Anagram views carry id 101 plus their position, so list index i maps to id 100 + i +
            // 1.
            TextView tvAnagram = findViewById(100 + currentLevel.getAnagramIndexOf(inputWord) + 1);
            tvAnagram.setText(inputWord);
            Rect rect = new Rect();
            // Scrolls the grid only when the revealed anagram is not already visible.
            svAnagrams.getHitRect(rect);
            if(!tvAnagram.getLocalVisibleRect(rect)) {
                svAnagrams.smoothScrollTo(0, tvAnagram.getTop());
            }

            // Removing the word from the left list first means typing it again no longer matches,
            // so it cannot score twice.
            currentLevel.leftAnagramsRemove(inputWord);
            cancel();
            currentLevel.addOpenAnagram(inputWord);
            // The over-two counter grows only for words longer than two letters, matching what
            // displayCounts shows under ignore2x.
            currentLevel.setCountOpenWords(currentLevel.getCountOpenWords() + 1);
            if (inputWord.length() > 2)
                currentLevel.setOver2CountOpenWords(currentLevel.getOver2CountOpenWords() + 1);
            LevelRepository.insertLevelWord(context, numCollection, numLevel, inputWord);

            // A typed word adds its length to level and collection scores. A broadcast word
            // subtracts twice its length: a 4-letter word costs 8. Over-two scores change only for
            // words longer than two letters.
            if (!isStaticWord) {
                currentCollection.setScore(currentCollection.getScore() + inputWord.length());
                currentLevel.setScore(currentLevel.getScore() + inputWord.length());
                if (inputWord.length() > 2) {
                    currentCollection.setOver2Score(currentCollection.getOver2Score() + inputWord.length());
                    currentLevel.setOver2Score(currentLevel.getOver2Score() + inputWord.length());
                }
            } else {
                currentCollection.setScore(currentCollection.getScore() - inputWord.length() * 2);
                currentLevel.setScore(currentLevel.getScore() - inputWord.length() * 2);
                if (inputWord.length() > 2) {
                    currentCollection.setOver2Score(currentCollection.getOver2Score() - inputWord.length() * 2);
                    currentLevel.setOver2Score(currentLevel.getOver2Score() - inputWord.length() * 2);
                }
            }

            // Both are saved and the display refreshed after each opened word, so progress
            // survives the activity closing.
            CollectionRepositary.updateCollection(context, currentCollection);
            LevelRepository.updateLevel(context, currentLevel);
            displayScore();
            displayCounts();

            // Runs until the level is first marked completed, so the next-level toast shows only
            // once.
            if (!currentLevel.getIsCompleted()) {
                // Share of opened words as a whole percent: 7 of 10 gives 70, which reaches the
                // threshold. With ignore2x the over-two counts are used instead.
                int percent = Math.round((float) currentLevel.getCountOpenWords() / currentLevel.getCountAllWords() * 100.0f);
                if (ignore2x)
                    percent = Math.round((float) currentLevel.getOver2CountOpenWords() / currentLevel.getOver2CountAllWords() * 100.0f);
                if (percent >= 70) {
                    currentLevel.setIsCompleted(true);
                    // The next level is loaded only while the collection has more levels than the
                    // current number.
                    if (numLevel < currentCollection.getCountAllLevels()) {
                        Toast toast = Toast.makeText(context, getString(R.string.opened_next_level), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();
                        LevelRepository.getLevel(context, numCollection, numLevel + 1, ignore2x);
                    }
                }
            }
        } else {
            setInputWordColor(inputWord);
        }
    }

    /**
     * Shows the input in green when it equals a word already opened, otherwise restores the layout
     * colours. Nothing changes while no word in the level has been opened.
     */
    private void setInputWordColor(String inputWord) {
        if (currentLevel.getOpenAnagrams() != null) {
            if (currentLevel.getOpenAnagrams().contains(inputWord))
                tvInputWord.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorGreen, null));
            else
                tvInputWord.setTextColor(oldColors);
        }
    }

    /**
     * Shows opened versus total words, using the over-two figures under ignore2x.
     */
    private void displayCounts() {
        if (!ignore2x)
            btnCounts.setText(String.format("%s / %s", currentLevel.getCountOpenWords(), currentLevel.getCountAllWords()));
        else
            btnCounts.setText(String.format("%s / %s", currentLevel.getOver2CountOpenWords(), currentLevel.getOver2CountAllWords()));
    }

    /**
     * Shows collection and level scores, switching to the over-two scores under ignore2x, as
     * displayCounts does.
     */
    private void displayScore() {
        if (!ignore2x) {
            tvTotalScore.setText(String.valueOf(currentCollection.getScore()));
            tvScore.setText(String.valueOf(currentLevel.getScore()));
        } else {
            tvTotalScore.setText(String.valueOf(currentCollection.getOver2Score()));
            tvScore.setText(String.valueOf(currentLevel.getOver2Score()));
        }
    }

    //endregion Private Methods

    //region Listeners
    View.OnClickListener menuOnClickListener = new View.OnClickListener() {
        // Closes the level; the result was already set to RESULT_OK in onCreate.
        public void onClick(View v) {
            finish();
        }
    };
    View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            cancel();
        }
    };
    View.OnClickListener backOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Removes the last letter and shows its button again. An empty input does nothing, so
            // pushedButtons is never read when it is empty.
            if (inputWord != null && inputWord.length() > 0) {
                inputWord = inputWord.substring(0, inputWord.length() - 1);
                tvInputWord.setText(inputWord);
                int idButton = pushedButtons.get(pushedButtons.size() - 1);
                findViewById(idButton).setVisibility(View.VISIBLE);
                pushedButtons.remove(pushedButtons.size() - 1);
                // Recoloured because the shorter word may match, or no longer match, an opened
                // anagram.
                setInputWordColor(inputWord);
            }
        }
    };

    /**
     * Handles local broadcasts sent with BROADCAST_ACTION. It ignores intents without extras or
     * without a "DO" string.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null || intent.getExtras() == null)
                return;

            String act = (String) intent.getExtras().get("DO");
            if (act != null) {
                switch (act) {
                    case ACTION_OPEN_WORD:
                        // Opens the given word as a static word, which scores a penalty instead of
                        // points.
                        checkInputWord(intent.getExtras().getString("str_param"), true);
                        break;
                }
            }
        }
    };

}
