/*
 * Robolectric tests of ActivityGame, reached the way a player reaches it: ActivityMain starts, the
 * first level row is tapped, and the intent it started builds the game. Letters are entered by
 * tapping visible letter buttons. The tests check masked cells, counters, scores, database saves,
 * level completion and its result back to ActivityMain, the description dialog, ignoring
 * two-letter words and the landscape layout.
 */
package com.md.words5;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.md.words5.model.CollectionRepositary;
import com.md.words5.model.LevelRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static com.md.words5.ActivityMainTest.row;
import static com.md.words5.ActivityMainTest.startMain;
import static com.md.words5.ActivityMainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityGameTest {
    /**
     * Both fields are set by openLevel, so a test can later deliver the game's result to main or
     * build the game again from the same intent.
     */
    private ActivityMain main;
    private Intent gameIntent;

    @Before
    public void setUp() {
        // As in ActivityMainTest, the load task's background step runs inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Without this, ActivityMain would start the help screen on first run, and that request
        // would be the one openLevel picks up instead of the game.
        Utils.savePreferenceBoolean(RuntimeEnvironment.getApplication(), R.string.pref_key_first_run, false);
    }

    /** level 1 of collection 1, opened from the list as a person taps it */
    private ActivityGame openLevel() {
        main = startMain();
        ActivityMainTest.list(main).performItemClick(null, 0, 0);
        // Takes the intent ActivityMain started for the tap; setup then takes the game through
        // create, start and resume.
        gameIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ActivityGame.class, gameIntent).setup().get();
    }

    /** taps the visible letter buttons that spell word */
    private static void type(ActivityGame game, String word) {
        for (char ch : word.toCharArray()) {
            // letter matches only visible buttons, so a letter used twice in a word needs two
            // buttons bearing it.
            View button = letter(game, ch);
            button.performClick();
        }
        // Runs work posted to the main looper so the asserts see the effect of the last tap.
        shadowOf(getMainLooper()).idle();
    }

    private static View letter(ActivityGame game, char ch) {
        // ll_word1 is searched before ll_word2, and only the first character of each button's text
        // is compared.
        for (int id : new int[]{R.id.ll_word1, R.id.ll_word2}) {
            LinearLayout row = game.findViewById(id);
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView button = (TextView) row.getChildAt(i);
                if (button.getVisibility() == View.VISIBLE && button.getText().charAt(0) == ch)
                    return button;
            }
        }
        throw new AssertionError("no letter " + ch);
    }

    private static String cell(ActivityGame game, int index) {
        return ((TextView) ((GridLayout) game.findViewById(R.id.gl_anagrams)).getChildAt(index)).getText().toString();
    }

    @Test
    public void levelShowsLettersMaskedWordsCountsAndScores() {
        ActivityGame game = openLevel();
        // 4 and 3 buttons make the 7 letters of КАРТИНА, the word of row 0.
        assertEquals(4, ((LinearLayout) game.findViewById(R.id.ll_word1)).getChildCount());
        assertEquals(3, ((LinearLayout) game.findViewById(R.id.ll_word2)).getChildCount());
        assertEquals("К", ((TextView) ((LinearLayout) game.findViewById(R.id.ll_word1)).getChildAt(0)).getText());
        assertEquals(11, ((GridLayout) game.findViewById(R.id.gl_anagrams)).getChildCount());
        // Hidden words show one dot per letter: cell 0 holds a two-letter word and cell 10 a
        // five-letter one.
        assertEquals("..", cell(game, 0));
        assertEquals(".....", cell(game, 10));
        assertEquals("0 / 11", text(game, R.id.btn_counts));
        assertEquals("0", text(game, R.id.tv_score));
        assertEquals("0", text(game, R.id.tv_total_score));
    }

    @Test
    public void typedWordOpensScoresAndIsSaved() {
        ActivityGame game = openLevel();
        type(game, "КА");
        // btn_back drops the last letter and shows its button again; btn_cancel then clears the
        // rest.
        game.findViewById(R.id.btn_back).performClick();
        assertEquals("К", text(game, R.id.tv_input_word));
        assertEquals(View.VISIBLE, letter(game, 'А').getVisibility());
        game.findViewById(R.id.btn_cancel).performClick();
        assertEquals("", text(game, R.id.tv_input_word));

        // The three letters give 3 points, counted in both score fields and saved to the
        // collection row and to the level's open words.
        type(game, "КИТ");
        assertEquals("КИТ", cell(game, 1));
        assertEquals("", text(game, R.id.tv_input_word));
        assertEquals("1 / 11", text(game, R.id.btn_counts));
        assertEquals("3", text(game, R.id.tv_score));
        assertEquals("3", text(game, R.id.tv_total_score));
        assertEquals(3, CollectionRepositary.getCollection(game, 1).getScore());
        assertTrue(LevelRepository.getLevel(game, 1, 1, false).getOpenAnagrams().contains("КИТ"));

        // Typing an already opened word again turns the input text green.
        type(game, "КИТ");
        assertEquals(ContextCompat.getColor(game, R.color.colorGreen),
                ((TextView) game.findViewById(R.id.tv_input_word)).getCurrentTextColor());
    }

    @Test
    public void seventyPercentCompletesLevelAndOpensNextInList() {
        ActivityGame game = openLevel();
        // 7 of 11 words is about 64 percent, and no next-level toast appears yet.
        for (String word : new String[]{"АР", "КИТ", "ИКРА", "КРАН", "ТАНК", "РАНА", "ТАРА"})
            type(game, word);
        assertFalse(ShadowToast.showedToast(game.getString(R.string.opened_next_level)));
        // The eighth word gives 8 / 11, about 72.7 percent, which opens the next level.
        type(game, "КАРТА");
        assertEquals(game.getString(R.string.opened_next_level), ShadowToast.getTextOfLatestToast());

        game.findViewById(R.id.btn_menu).performClick();
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        // Robolectric does not pass results between activities by itself, so the result is given
        // to main by hand, and the looper then runs the reload.
        shadowOf(main).receiveResult(gameIntent, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertTrue(row(main, 0).getIsCompleted());
        // 8 / 11 shows as 73, and the total 30 equals the summed word lengths 2 + 3 + 4 + 4 + 4 +
        // 4 + 4 + 5.
        assertEquals(73, row(main, 0).getPercent());
        assertEquals("ПАЛАТКА", row(main, 1).getWord());
        assertEquals("30", text(main, R.id.tv_total_score));
    }

    @Test
    public void hiddenWordDescriptionOpensItForPenalty() {
        ActivityGame game = openLevel();
        ((GridLayout) game.findViewById(R.id.gl_anagrams)).getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Крупное морское млекопитающее.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("...", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // LocalBroadcastManager delivers through the main looper, so idling lets the game handle
        // the broadcast.
        shadowOf(getMainLooper()).idle();
        assertEquals("КИТ", cell(game, 1));
        // Opening the word this way costs 6 points in both scores.
        assertEquals("-6", text(game, R.id.tv_score));
        assertEquals("-6", text(game, R.id.tv_total_score));
    }

    @Test
    public void ignore2xHidesTwoLetterWords() {
        // The preference is saved before openLevel, since the game is built afterwards.
        Utils.savePreferenceBoolean(RuntimeEnvironment.getApplication(), R.string.pref_key_ignore2x, true);
        ActivityGame game = openLevel();
        // Without two-letter words, 10 of the 11 remain, and cell 0 now holds a three-letter word.
        assertEquals(10, ((GridLayout) game.findViewById(R.id.gl_anagrams)).getChildCount());
        assertEquals("...", cell(game, 0));
        assertEquals("0 / 10", text(game, R.id.btn_counts));
        type(game, "АР");
        // АР can still be typed, but it neither counts nor scores.
        assertEquals("0 / 10", text(game, R.id.btn_counts));
        assertEquals("0", text(game, R.id.tv_score));
    }

    @Test
    public void landscapePanelsSwapWithLeftButtons() {
        // The qualifier is set before any activity is built, so both games get the landscape
        // layout.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(RelativeLayout.TRUE, layoutRule(openLevel(), R.id.left_layout, RelativeLayout.ALIGN_PARENT_LEFT));
        Utils.savePreferenceBoolean(RuntimeEnvironment.getApplication(), R.string.pref_key_left_buttons, true);
        // The game is rebuilt from the same intent after the preference change.
        ActivityGame game = Robolectric.buildActivity(ActivityGame.class, gameIntent).setup().get();
        assertEquals(RelativeLayout.TRUE, layoutRule(game, R.id.left_layout, RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(RelativeLayout.TRUE, layoutRule(game, R.id.right_layout, RelativeLayout.ALIGN_PARENT_LEFT));
    }

    private static int layoutRule(Activity activity, int id, int verb) {
        // A rule that is set holds RelativeLayout.TRUE at its verb index, and an unset one holds
        // 0.
        return ((RelativeLayout.LayoutParams) activity.findViewById(id).getLayoutParams()).getRules()[verb];
    }
}
