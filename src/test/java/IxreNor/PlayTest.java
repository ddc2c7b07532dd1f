/*
 * Plays level 1's first wave: the raider's spawn, pause on the pound key, a hit with key '2',
 * return fire draining energy, then a bomb on the star key clearing every sprite.
 */
package IxreNor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayTest {
    @Test
    public void waveShotFireBombAndPause() throws Exception {
        Phone p = new Phone();
        p.startGame();
        // Level 1's first spawn record: a raider for the top middle slot, from the left.
        Sprite s = PuzzleScreen.sprites[0];
        p.until(() -> s.kind != 0, 60);
        assertEquals(2, s.kind);
        assertEquals(0, s.variant);
        // While paused the raider's posX holds for 3 frames. The second pound key resumes, and it
        // moves again within 2 frames.
        p.key(Phone.POUND);
        p.frames(1);
        int x = s.posX;
        p.frames(3);
        assertEquals(x, s.posX);
        p.key(Phone.POUND);
        p.frames(2);
        assertTrue(s.posX > x);

        p.until(() -> s.posX == s.targetX, 30);
        p.key('2');
        p.frames(1);
        // One hit leaves health 1 and adds 10 to the bonus.
        assertEquals(1, s.health);
        assertEquals(10, PuzzleScreen.bonus);
        // Raiders in their slots fire back.
        p.until(() -> PuzzleScreen.energy < 100, 30);

        // With one bomb, the star key frees every slot and adds 30 per active sprite. For example,
        // 3 active sprites take the bonus from 10 to 100 and enemiesLeft down by 3.
        PuzzleScreen.bombs = 1;
        int active = 0;
        for (Sprite each : PuzzleScreen.sprites) {
            active += each.kind != 0 ? 1 : 0;
        }
        assertTrue(active > 0);
        int left = PuzzleScreen.enemiesLeft;
        p.key(Phone.STAR);
        p.frames(1);
        assertEquals(0, PuzzleScreen.bombs);
        for (Sprite each : PuzzleScreen.sprites) {
            assertEquals(0, each.kind);
        }
        assertEquals(10 + 30 * active, PuzzleScreen.bonus);
        assertEquals(left - active, PuzzleScreen.enemiesLeft);
    }
}
