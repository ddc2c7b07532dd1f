/*
 * Drives Sprite directly through the shared PuzzleScreen.sprites slots of a started level. It
 * covers entry positions and speeds from configure, the arrive, fire and retreat cycle of update,
 * slot hit tests from touches, and scores and pod effects from damage. The tests share static
 * PuzzleScreen state, so emptySlots resets the slots and the fields they read or change before
 * each test.
 */
package IxreNor;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The raiders of level 1 (frame slot 0: 22 x 30, speed 3; slot 1: a bonus pod) on the default
 * phone: 176 wide, playHeight 188, slotEndY 135.
 */
public class SpriteTest {
    static final int FIGHTER = 0, POD = 1;

    @BeforeClass
    public static void startLevel() throws Exception {
        new Phone().startGame();
    }

    @Before
    public void emptySlots() {
        for (Sprite s : PuzzleScreen.sprites) {
            // Kind 0 marks a slot empty; a sprite that leaves or is destroyed is set back to it.
            s.kind = 0;
        }
        PuzzleScreen.menuSelection = 0;
        PuzzleScreen.yOffset = 0;
        // Starting at 1 lets one removal show as a drop to 0.
        PuzzleScreen.enemiesLeft = 1;
        PuzzleScreen.bonus = 0;
    }

    /**
     * Always reuses slot 0, so each call reconfigures the same object that earlier calls returned
     * and that sprites[0] refers to.
     */
    static Sprite spawn(int record, int kind, int variant, int extra) {
        Sprite s = PuzzleScreen.sprites[0];
        s.configure(record, kind, variant, extra);
        return s;
    }

    static int[] motion(Sprite s) {
        return new int[] {s.posX, s.posY, s.velX, s.velY, s.targetX, s.targetY};
    }

    @Test
    public void configureEntersEachRowByEachPath() {
        // The rows show variant picking the entry: 0 from x -22 (one width off the left), 1 from
        // the right edge at 176, 2 from above, 3 from below at playHeight 188, and 4 already in
        // place with no velocity. Kinds 1 to 9 pick the target row by row: x 18, 76 or 134 and y
        // 0, 107 or 158.
        assertArrayEquals(new int[] {-22, 0, 6, 0, 76, 0}, motion(spawn(FIGHTER, 2, 0, 10)));
        assertArrayEquals(new int[] {176, 0, -6, 0, 134, 0}, motion(spawn(FIGHTER, 3, 1, 10)));
        assertArrayEquals(new int[] {18, -30, 0, 8, 18, 0}, motion(spawn(FIGHTER, 1, 2, 10)));
        assertArrayEquals(new int[] {-22, 107, 6, 0, 76, 107}, motion(spawn(FIGHTER, 5, 0, 10)));
        assertArrayEquals(new int[] {134, -28, 0, 8, 134, 107}, motion(spawn(FIGHTER, 6, 2, 10)));
        assertArrayEquals(new int[] {18, 107, 0, 0, 18, 107}, motion(spawn(FIGHTER, 4, 4, 10)));
        assertArrayEquals(new int[] {176, 158, -6, 0, 18, 158}, motion(spawn(FIGHTER, 7, 1, 10)));
        assertArrayEquals(new int[] {76, 188, 0, -8, 76, 158}, motion(spawn(FIGHTER, 8, 3, 10)));
        assertEquals(6, spawn(FIGHTER, 8, 3, 10).delay);
        // Hard: half as fast again, and half the delay between shots.
        PuzzleScreen.menuSelection = 1;
        assertArrayEquals(new int[] {176, 0, -9, 0, 134, 0}, motion(spawn(FIGHTER, 3, 1, 10)));
        assertEquals(3, PuzzleScreen.sprites[0].delay);
        // A pod's extra is its bonus; its timer is fixed.
        Sprite pod = spawn(POD, 9, 0, 3);
        assertEquals(3, pod.bonus);
        assertEquals(20, pod.timer);
        // With the top row raised, one that drops in from above still falls straight down.
        PuzzleScreen.yOffset = -2;
        assertArrayEquals(new int[] {18, -30, 0, 12, 18, -2}, motion(spawn(FIGHTER, 1, 2, 10)));
    }

    @Test
    public void updateArrivesFiresRetreatsAndLeaves() {
        Sprite s = spawn(FIGHTER, 2, 0, 3);
        // The cap of 20 updates stops the test hanging if the sprite never lands exactly on its
        // target.
        for (int i = 0; i < 20 && s.posX != s.targetX; i++) {
            s.update();
        }
        assertEquals(76, s.posX);
        // The first update at the target switches to the stop animation and loads the timer with
        // the extra passed to configure, 3 here.
        s.update();
        assertEquals(s.stopAnim, s.currentAnim);
        assertEquals(3, s.timer);
        // Once the sprite has arrived, each update takes one off the timer: 3 becomes 1 after two
        // updates.
        s.update();
        s.update();
        assertEquals(1, s.timer);
        assertEquals(4, s.delay);
        s.update();
        // The timer is out: it turns back the way it came, and holds its fire.
        assertEquals(-6, s.velX);
        assertEquals(255, s.delay);
        // Kind returns to 0 once the sprite has flown off, which also takes one off enemiesLeft.
        for (int i = 0; i < 30 && s.kind != 0; i++) {
            s.update();
        }
        assertEquals(0, s.kind);
        assertEquals(0, PuzzleScreen.enemiesLeft);

        // From above into the middle row, it vanishes when its timer is out.
        s = spawn(FIGHTER, 6, 2, 1);
        PuzzleScreen.enemiesLeft = 1;
        for (int i = 0; i < 30 && s.kind != 0; i++) {
            s.update();
        }
        assertEquals(0, s.kind);
        assertEquals(134, s.posX);
        assertEquals(107, s.posY);
        assertEquals(0, PuzzleScreen.enemiesLeft);
    }

    @Test
    public void touchesTheSlotGrid() {
        Sprite s = spawn(FIGHTER, 2, 0, 10);
        // Each row is a sprite centre and the one slot it should touch; the top-left is the centre
        // less 11 and 15, half the 22 x 30 frame. Points beyond the grid, (-30,-30) and (170,250),
        // still map to the corner slots 0 and 8.
        int[][] centres = {{10, 10, 0}, {90, 50, 1}, {120, 100, 5}, {60, 150, 7}, {170, 250, 8}, {-30, -30, 0}};
        for (int[] c : centres) {
            s.posX = c[0] - 11;
            s.posY = c[1] - 15;
            for (int slot = 0; slot < 9; slot++) {
                assertEquals(slot == c[2], s.touches(slot));
            }
        }
    }

    @Test
    public void damageScoresHitsAndPaysBonuses() {
        Sprite s = spawn(FIGHTER, 2, 0, 10);
        // On normal the first hit adds 10 to bonus; the second, on hard, adds 20, making 30, and
        // destroys the fighter.
        s.damage(1);
        assertEquals(10, PuzzleScreen.bonus);
        PuzzleScreen.menuSelection = 1;
        s.damage(1);
        assertEquals(30, PuzzleScreen.bonus);
        assertEquals(0, s.kind);
        assertEquals(0, PuzzleScreen.enemiesLeft);

        PuzzleScreen.energy = 90;
        PuzzleScreen.bombs = 8;
        // Each row is the pod's extra, then the bonus, bombs and energy expected after the hit.
        // The effects build from row to row, starting at bonus 30, 8 bombs and energy 90: pod 1
        // adds 100 to bonus, pod 2 one bomb, pod 3 ten energy, and pod 4 takes away 30 energy.
        int[][] bonusThenEffect = {{1, 130, 8, 90}, {2, 130, 9, 90}, {3, 130, 9, 100}, {4, 130, 9, 70}};
        for (int[] b : bonusThenEffect) {
            Sprite other = PuzzleScreen.sprites[1];
            // A fighter is placed in slot 1 each round, so the test can see whether the pod clears
            // the other slots.
            other.configure(FIGHTER, 5, 4, 10);
            s = spawn(POD, 1, 2, b[0]);
            s.damage(1);
            assertEquals(b[1], PuzzleScreen.bonus);
            assertEquals(b[2], PuzzleScreen.bombs);
            assertEquals(b[3], PuzzleScreen.energy);
            // Only the penalty pod clears the other slots.
            assertEquals(b[0] == 4, other.kind == 0);
            assertTrue(b[0] == 4 || PuzzleScreen.popupX > -255);
            // Each rewarding pod must raise popupX above -255, so it is put back there before the
            // next row.
            PuzzleScreen.popupX = -255;
        }
    }
}
