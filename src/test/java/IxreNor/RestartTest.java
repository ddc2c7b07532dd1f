/*
 * Checks that the top high score and the sound-off choice persist: a Phone on file storage is
 * driven through the menus, given a score of 700 and quit, then a fresh Phone reads both back.
 */
package IxreNor;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RestartTest {
    @Test
    public void scoresAndSoundOptionSurviveRestart() throws Exception {
        delete(new File(System.getProperty("user.home")));
        Phone p = new Phone("file");
        p.choose(3);
        p.key(Phone.DOWN);
        p.frames(1);
        p.key(Phone.FIVE);
        p.frames(1);
        p.choose(0);
        p.key(Phone.FIVE);
        p.frames(1);
        PuzzleScreen.score = 700;
        p.key(Phone.RIGHT_SOFT);
        p.stop();

        p = new Phone("file");
        assertEquals(700, p.highScores()[0]);
        assertFalse(PuzzleScreen.isSoundOn());
    }

    /**
     * Deletes children before the parent, because File.delete fails on a non-empty directory;
     * listFiles gives null for a plain file, which ends the recursion.
     */
    static void delete(File f) {
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        f.delete();
    }
}
