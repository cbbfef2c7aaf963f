/*
 * Robolectric tests that check LevelRepository and CollectionRepositary against the bundled level
 * files and saved progress, all using the application context as the shared source of both. The
 * level tests pin words and counts in each mode, one saved level row per level, and the completion
 * threshold. The collection test checks that saved scores reach only the collection that was
 * updated.
 */
package com.md.words5.model;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LevelRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void taskFilesGiveWordWordsAndDescriptionsInOrder() {
        LevelItem level = LevelRepository.getLevel(context, 1, 1, false);
        assertEquals("КАРТИНА", level.getWord());
        assertEquals(11, level.getCountAllWords());
        // "АР" is the only two-letter word of the 11 anagrams, so the count without it is 10.
        assertEquals(10, level.getOver2CountAllWords());
        assertEquals(Arrays.asList("АР", "КИТ", "ИКРА", "КРАН", "ТАНК", "РАНА", "ТАРА", "КАРТА", "НИТКА", "КАНАТ", "ТИРАН"),
                level.getAnagrams());
        assertEquals(11, level.getDescriptions().size());
        // Descriptions run parallel to the anagrams, so index 1 holds the text for "КИТ".
        assertEquals("КИТ\nКрупное морское млекопитающее.\n", level.getDescriptions().get(1));
        // No word has been saved for this level, so the open list is null rather than empty.
        assertNull(level.getOpenAnagrams());

        level = LevelRepository.getLevel(context, 7, 1, false);
        assertEquals("ПОДСОЛНУХ", level.getWord());
        assertEquals(11, level.getAnagrams().size());
        // Index 10 is the last of the 11 anagrams.
        assertEquals("ПОДНОС", level.getAnagrams().get(10));
        assertTrue(level.getDescriptions().get(10).startsWith("ПОДНОС\n"));
    }

    @Test
    public void over2ModeLeavesOutTwoLetterWordsAndTheirDescriptions() {
        LevelItem level = LevelRepository.getLevel(context, 1, 1, true);
        // Dropping "АР" moves "КИТ" from index 1 to index 0, and its description moves the same
        // way.
        assertEquals(10, level.getAnagrams().size());
        assertEquals("КИТ", level.getAnagrams().get(0));
        assertEquals(10, level.getDescriptions().size());
        assertTrue(level.getDescriptions().get(0).startsWith("КИТ\n"));
        assertEquals(10, level.getOver2CountAllWords());
    }

    @Test
    public void newLevelIsInsertedOnceAndSavedWordsComeBackOpened() {
        // The first read creates the level's stored row, and the word is saved after it.
        LevelRepository.getLevel(context, 2, 1, false);
        LevelRepository.insertLevelWord(context, 2, 1, "ГОД");
        LevelItem level = LevelRepository.getLevel(context, 2, 1, false);
        // One row after two reads shows that a second read does not add another row.
        assertEquals(1, LevelRepository.getLevels(context, 2, false).size());
        assertEquals(Arrays.asList("ГОД"), level.getOpenAnagrams());
        assertFalse(level.leftAnagramsContains("ГОД"));
        assertTrue(level.leftAnagramsContains("ДОГ"));
        assertEquals(2, level.getAnagramIndexOf("ДАР"));
    }

    @Test
    public void levelIsCompletedAtSeventyPercent() {
        LevelItem level = LevelRepository.getLevel(context, 1, 1, true);
        // 6 of 10 open words is 60%, which is below the threshold.
        level.setOver2CountOpenWords(6);
        LevelRepository.updateLevel(context, level);
        assertFalse(LevelRepository.getLevels(context, 1, true).get(0).getIsCompleted());

        level.setOver2CountOpenWords(7);
        LevelRepository.updateLevel(context, level);
        LevelItem listed = LevelRepository.getLevels(context, 1, true).get(0);
        assertTrue(listed.getIsCompleted());
        assertEquals(70, listed.getPercent());
        // The flag for the mode that counts every word stays false, because only the over-two
        // count was raised.
        assertFalse(LevelRepository.getLevels(context, 1, false).get(0).getIsCompleted());
    }

    @Test
    public void collectionScoreIsSaved() {
        CollectionItem collection = CollectionRepositary.getCollection(context, 5);
        assertEquals("Сборник 250", collection.getName());
        collection.setScore(42);
        collection.setOver2Score(40);
        CollectionRepositary.updateCollection(context, collection);
        assertEquals(42, CollectionRepositary.getCollection(context, 5).getScore());
        // Index 4 of the full list is collection 5.
        assertEquals(40, CollectionRepositary.getCollections(context).get(4).getOver2Score());
        // Collection 4 keeps a score of 0, so the update changed only collection 5.
        assertEquals(0, CollectionRepositary.getCollection(context, 4).getScore());
    }
}
