/*
 * One level is started once for the whole class, and each test then drives updateScroll,
 * damageEnergy and insertHighScore directly on PuzzleScreen's static state. Before each test,
 * every sprite's kind is set to 0 and menuSelection to 0, so earlier tests leave no active sprites
 * and no difficulty behind.
 */
package IxreNor;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayfieldTest {
    static Phone phone;
    static PuzzleScreen play;

    @BeforeClass
    public static void startLevel() throws Exception {
        phone = new Phone();
        phone.startGame();
        play = (PuzzleScreen) phone.screen();
    }

    @Before
    public void emptySlots() {
        for (Sprite s : PuzzleScreen.sprites) {
            s.kind = 0;
        }
        // energyLossWaitsOutItsCooldown sets this to 1, which changes the damage taken, so it is
        // put back to 0.
        PuzzleScreen.menuSelection = 0;
    }

    @Test
    public void spawnRecordsOfTwoAndThreeBytes() {
        // Distance 0, a wave of 2: a fighter (two bytes), then a pod (three: its bonus), then the
        // next distance.
        PuzzleScreen.stageData = new byte[] {0, 2, 0x01, 0x02, 0x12, 0x24, 3, 44};
        // With nothing left to scroll, the first call reads the wave header: it returns 1, sets
        // enemiesLeft to the wave's count of 2 and sets spawnDelay to 1.
        PuzzleScreen.scriptPos = 0;
        PuzzleScreen.scrollRemaining = 0;
        PuzzleScreen.scrollSpeed = 1;
        PuzzleScreen.scrollAccel = -1;
        assertEquals(1, play.updateScroll());
        assertEquals(2, PuzzleScreen.enemiesLeft);
        assertEquals(1, PuzzleScreen.spawnDelay);
        // Two calls later the fighter is in sprites[0] with kind 2 and timer 10, and the next
        // spawn waits 4.
        play.updateScroll();
        play.updateScroll();
        Sprite fighter = PuzzleScreen.sprites[0];
        assertEquals(2, fighter.kind);
        assertEquals(10, fighter.timer);
        assertEquals(4, PuzzleScreen.spawnDelay);
        for (int i = 0; i < 5; i++) {
            play.updateScroll();
        }
        // The pod takes the next slot with kind 4, variant 2 and its third byte, 3, as its bonus.
        // scriptPos then rests on 44, the byte after the wave.
        Sprite pod = PuzzleScreen.sprites[1];
        assertEquals(4, pod.kind);
        assertEquals(2, pod.variant);
        assertEquals(3, pod.bonus);
        assertEquals(44, PuzzleScreen.stageData[PuzzleScreen.scriptPos]);
    }

    @Test
    public void scrollingBrakesToStopAtTheDistance() {
        PuzzleScreen.stageData = new byte[] {0, 0, 87};
        PuzzleScreen.scriptPos = 0;
        // Starts from rest with 176 to travel and two waves left. Speed never passes 8, and
        // braking stops it more than 168 and at most 184 along, within 8 of 176, in under 40
        // frames.
        PuzzleScreen.scrollRemaining = 176;
        PuzzleScreen.scrollSpeed = 0;
        PuzzleScreen.scrollAccel = 1;
        PuzzleScreen.wavesLeft = 2;
        int travelled = 0;
        int frames = 0;
        while (play.updateScroll() == 0 && PuzzleScreen.scrollSpeed > 0) {
            assertTrue(PuzzleScreen.scrollSpeed <= 8);
            travelled += PuzzleScreen.scrollSpeed;
            frames++;
        }
        assertTrue("stopped after " + travelled, travelled > 168 && travelled <= 184);
        assertTrue(frames < 40);
        // The empty wave ended at once: the next distance is read, and the last life ends the level.
        assertEquals(176, PuzzleScreen.scrollRemaining);
        assertEquals(1, PuzzleScreen.wavesLeft);
        PuzzleScreen.scrollAccel = 0;
        PuzzleScreen.scrollSpeed = 0;
        assertEquals(2, play.updateScroll());
    }

    @Test
    public void energyLossWaitsOutItsCooldown() {
        // The first hit takes 6 and starts a cooldown of 10. The second, during the cooldown, is
        // ignored, so 100 becomes 94.
        PuzzleScreen.energy = 100;
        PuzzleScreen.hurtCooldown = 0;
        PuzzleScreen.damageEnergy(6);
        PuzzleScreen.damageEnergy(6);
        assertEquals(94, PuzzleScreen.energy);
        assertEquals(10, PuzzleScreen.hurtCooldown);
        assertTrue(PuzzleScreen.flashX >= 0 && PuzzleScreen.flashX < 144);
        PuzzleScreen.hurtCooldown = 0;
        // With menuSelection 1, the same hit costs 12 (94 to 82) and the cooldown is only 5.
        PuzzleScreen.menuSelection = 1;
        PuzzleScreen.damageEnergy(6);
        assertEquals(82, PuzzleScreen.energy);
        assertEquals(5, PuzzleScreen.hurtCooldown);
    }

    @Test
    public void highScoreTableKeepsOrderAndBreaksTiesByLevel() throws Exception {
        // insertHighScore takes level then score, and the table is read back from the record
        // store, so each insert is saved. The table holds three pairs, highest score first.
        Method insert = PuzzleScreen.class.getDeclaredMethod("insertHighScore", int.class, int.class);
        insert.setAccessible(true);
        int[][] inserts = {{1, 100}, {2, 500}, {3, 300}, {4, 300}, {1, 300}, {5, 50}};
        for (int[] i : inserts) {
            insert.invoke(null, i[0], i[1]);
        }
        // Of the inserts, 100 and 50 drop out. Of the three 300s, level 4 comes before level 3,
        // and the level 1 entry is pushed out.
        assertArrayEquals(new int[] {500, 2, 300, 4, 300, 3}, phone.highScores());
        // 600 goes to the top, and the last pair, 300 at level 3, drops off.
        insert.invoke(null, 1, 600);
        assertArrayEquals(new int[] {600, 1, 500, 2, 300, 4}, phone.highScores());
    }
}
