/*
 * Enemy sprites share static frame images and 13-byte records, filled by allocate and loadFrame
 * before configure is used and cleared by unload. configure reads a record into the instance and,
 * from kind (row and column) and variant (entry direction), sets a start point, a target slot and
 * a velocity. update is then called each tick to move to the target, wait there while the shot
 * delay counts down, and leave. draw renders the current frame and fires when delay is 0, and
 * damage applies hits and bonus effects to PuzzleScreen.
 */
package IxreNor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One enemy in a 3x3 grid of slots; kind 0 means inactive. Frame records are 13 bytes: size, the
 * first frame and frame count of the leftward, rightward and stop animations, hit offsets, speed,
 * shot strength and health.
 */
public final class Sprite {
    public int kind = 0;
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int targetX;
    public int targetY;
    public int variant;
    public int frameIndex;
    /**
     * Frame being shown, as a column in the frame strip; currentAnim is the first frame of the
     * playing sequence.
     */
    public int animFrame;
    public int animLength;
    public byte width;
    public byte height;
    public byte leftAnim;
    public byte leftAnimLength;
    public byte rightAnim;
    public byte rightAnimLength;
    public byte stopAnim;
    public byte stopAnimLength;
    public byte hitX;
    public byte hitY;
    public int timer;
    public int bonus;
    /**
     * Updates left before the next shot; draw fires while it is 0.
     */
    public int delay;
    public int health;
    private static Image[] frames;
    private static byte[] frameData;
    public int currentAnim;

    public static void clearArray(Object[] array) {
        for (int i = 0; array != null && i < array.length; ++i) {
            array[i] = null;
        }
    }

    /**
     * Each slot gets an image and a 13-byte record, so count slots take count * 13 bytes.
     */
    public static void allocate(int count) {
        frames = new Image[count];
        frameData = new byte[count * 13];
    }

    public static void unload() {
        frameData = null;
        Sprite.clearArray(frames);
        frames = null;
    }

    /**
     * Copies record index of data into slot, with image resource 23 + index: slot 2 and index 5
     * copy data[65..77] into frameData[26..38] and load resource 28.
     */
    public static void loadFrame(int slot, int index, byte[] data) {
        frames[slot] = ResourceLoader.loadImage(23 + index);

        for (int i = 0; i < 13; ++i) {
            frameData[slot * 13 + i] = data[index * 13 + i];
        }
    }

    public static boolean isFixed(int index) {
        int i = index * 13;
        byte x = frameData[i + 8];
        byte y = frameData[i + 9];
        if (x < 0 && y < 0) {
            return true;
        }
        return false;
    }

    public void configure(int i, int newKind, int newVariant, int extra)
    {
        i *= 13;
        width = frameData[i];
        height = frameData[i + 1];
        leftAnim = frameData[i + 2];
        leftAnimLength = frameData[i + 3];
        rightAnim = frameData[i + 4];
        rightAnimLength = frameData[i + 5];
        stopAnim = frameData[i + 6];
        stopAnimLength = frameData[i + 7];
        hitX = frameData[i + 8];
        hitY = frameData[i + 9];
        health = frameData[i + 12];
        frameIndex = i / 13;
        variant = newVariant;

        // Hit offsets of -1, -1 mark a bonus carrier: extra becomes its bonus kind and it waits 20
        // ticks; otherwise extra is the wait and no bonus is given.
        if (hitX == -1 && hitY == -1) {
            timer = 20;
            bonus = extra;
        } else {
            timer = extra;
            bonus = 0;
        }

        kind = newKind;
        // kind 1-3: top row, 4-6: middle row, 7-9: bottom row
        delay = 12 - (frameData[i + 10] << 1);
        // Shot delay falls by 2 per unit of record speed and is at least 1: speed 3 gives 6, and
        // speed 7 gives -2 and so 1.
        if (delay <= 0) {
            delay = 1;
        }

        switch (kind) {
        case 1:
        case 2:
        case 3:
            // Top row: variant 0 enters from the left, 1 from the right, and 2 falls from above
            // the screen.
            switch (variant) {
            case 0: //top
                posX = -width;
                posY = PuzzleScreen.yOffset;
                velX = PuzzleScreen.scaleToWidth(frameData[i + 10]);
                velY = 0;
                animFrame = rightAnim;
                animLength = rightAnimLength;
                break;

            case 2:
                posX = (GameTopLevel.screenWidth / 3) * ((kind - 1) % 3) + ((GameTopLevel.screenWidth / 3) - width) / 2;
                posY = -height;
                velX = 0;
                velY = PuzzleScreen.scaleToPlayHeight(frameData[i + 10]);
                animFrame = stopAnim;
                animLength = stopAnimLength;
                break;

            case 1:
                posX = GameTopLevel.screenWidth;
                posY = PuzzleScreen.yOffset;
                velX = PuzzleScreen.scaleToWidth((short) -frameData[i + 10]);
                velY = 0;
                animFrame = leftAnim;
                animLength = leftAnimLength;
                break;
            }
            // The column is (kind - 1) % 3 and the frame is centred in a third of the screen:
            // screenWidth 176, width 30 and kind 5 give 58 + 14 = 72.
            targetX = (GameTopLevel.screenWidth / 3) * ((kind - 1) % 3) + ((GameTopLevel.screenWidth / 3) - width) / 2;
            targetY = PuzzleScreen.yOffset;
            break;

        case 4:
        case 5:
        case 6:
            // Middle row: 0 and 1 enter from the sides, 2 drops from the top of the play area, and
            // 4 starts at its target with no speed.
            switch (variant) {
            case 0: //middle
                posX = -width;
                posY = PuzzleScreen.yOffset + (PuzzleScreen.slotEndY - height) + 2;
                velX = PuzzleScreen.scaleToWidth(frameData[i + 10]);
                velY = 0;
                animFrame = rightAnim;
                animLength = rightAnimLength;
                break;

            case 2:
                posX = (GameTopLevel.screenWidth / 3) * ((kind - 1) % 3) + ((GameTopLevel.screenWidth / 3) - width) / 2;
                posY = PuzzleScreen.yOffset - height + 2;
                velX = 0;
                velY = PuzzleScreen.scaleToPlayHeight(frameData[i + 10]);
                animFrame = rightAnim;
                animLength = rightAnimLength;
                break;

            case 1:
                posX = GameTopLevel.screenWidth;
                posY = PuzzleScreen.yOffset + (PuzzleScreen.slotEndY - height) + 2;
                velX = PuzzleScreen.scaleToWidth((short) -frameData[i + 10]);
                velY = 0;
                animFrame = leftAnim;
                animLength = leftAnimLength;
                break;

            case 4:
                posX = (GameTopLevel.screenWidth / 3) * ((kind - 1) % 3) + ((GameTopLevel.screenWidth / 3) - width) / 2;
                posY = PuzzleScreen.yOffset + (PuzzleScreen.slotEndY - height) + 2;
                velX = 0;
                velY = 0;
                animFrame = rightAnim;
                animLength = rightAnimLength;
                break;
            }
            targetX = (GameTopLevel.screenWidth / 3) * ((kind - 1) % 3) + ((GameTopLevel.screenWidth / 3) - width) / 2;
            targetY = PuzzleScreen.yOffset + (PuzzleScreen.slotEndY - height) + 2;
            break;

        case 7:
        case 8:
        case 9:
            // Bottom row: 0 and 1 enter from the sides, and 3 rises from below the play area.
            switch (variant) {
            case 0: //bottom
                posX = -width;
                posY = PuzzleScreen.yOffset + (PuzzleScreen.playHeight - height);
                velX = PuzzleScreen.scaleToWidth(frameData[i + 10]);
                velY = 0;
                animFrame = rightAnim;
                animLength = rightAnimLength;
                break;

            case 3:
                posX = (GameTopLevel.screenWidth / 3) * ((kind - 1) % 3) + ((GameTopLevel.screenWidth / 3) - width) / 2;
                posY = PuzzleScreen.yOffset + PuzzleScreen.playHeight;
                velX = 0;
                velY = PuzzleScreen.scaleToPlayHeight((short) -frameData[i + 10]);
                animFrame = stopAnim;
                animLength = stopAnimLength;
                break;

            case 1:
                posX = GameTopLevel.screenWidth;
                posY = PuzzleScreen.yOffset + (PuzzleScreen.playHeight - height);
                velX = PuzzleScreen.scaleToWidth((short) -frameData[i + 10]);
                velY = 0;
                animFrame = leftAnim;
                animLength = leftAnimLength;
                break;
            }
            targetX = (GameTopLevel.screenWidth / 3) * ((kind - 1) % 3) + ((GameTopLevel.screenWidth / 3) - width) / 2;
            targetY = PuzzleScreen.yOffset + (PuzzleScreen.playHeight - height);
            break;
        }

        // Speed up by 50% and halve the shot delay when menuSelection is 1
        if (PuzzleScreen.menuSelection == 1) {
            // The shift rounds toward negative infinity, so 4 becomes 6 and -3 becomes -5.
            velX += velX >> 1;
            velY += velY >> 1;
            delay = (delay >> 1);
            if (delay <= 0) {
                delay = 1;
            }
        }

        currentAnim = animFrame;
    }

    public void draw(Graphics g) {
        // Frames lie side by side in the strip, so frame n starts n * width pixels in.
        int offX = (animFrame * width);

        TextRenderer.drawRegion(g, frames[frameIndex], posX, posY, 20, offX, 0, width, height, 0);

        if (delay == 0)
        {
            int ballX = posX + hitX, ballY = posY + hitY;

            // Top and middle rows pass true and the bottom row false to drawShot.
            if (kind < 7) {
                PuzzleScreen.drawShot(g, ballX, ballY, true);
            } else {
                PuzzleScreen.drawShot(g, ballX, ballY, false);
            }

            // Strength comes from byte 11 of the record; hitPlayer passes on two thirds rounded
            // up: 9 gives 6 and 10 gives 7.
            hitPlayer(frameData[frameIndex * 13 + 11]);
        }
    }

    private static void hitPlayer(byte strength) {
        PuzzleScreen.damageEnergy(strength - strength / 3);
    }

    /**
     * Moves toward the target. At the target it first switches to the stopAnim sequence, then
     * counts the timer down, then reverses out or is removed.
     */
    public void update() {
        if (posX == targetX && posY == targetY) {
            if (variant != 4) {
                // The first tick at the target only switches to the stop sequence and returns,
                // skipping the frame step and the bounds check.
                if (currentAnim != stopAnim) {
                    currentAnim = stopAnim;
                    animFrame = stopAnim;
                    animLength = stopAnimLength;
                    return;
                } else {
                    timer--;
                }
            }

            if (timer <= 0) {
                // Middle-row sprites that dropped in (variant 2) vanish at once; the rest reverse
                // and step out once, so the next update takes the moving branch.
                if (kind <= 3 || kind >= 7 || variant != 2) {
                    velX = -velX;
                    velY = -velY;
                    if (velX < 0) {
                        currentAnim = leftAnim;
                        animFrame = leftAnim;
                        animLength = leftAnimLength;
                    }

                    if (velX > 0) {
                        currentAnim = rightAnim;
                        animFrame = rightAnim;
                        animLength = rightAnimLength;
                    }

                    posX = posX + velX;
                    posY = posY + velY;
                    // delay only counts down at the target, so 255 keeps it off 0 and no shots are
                    // fired while leaving.
                    delay = 255;
                } else {
                    kind = 0;
                    PuzzleScreen.enemiesLeft--;
                }
            } else {
                // Shooters count delay down to 0; after that it alternates between 1 and 0 on each
                // update, so draw fires on every other update.
                if (hitX != -1 && hitY != -1) {
                    if (delay > 0) {
                        delay--;
                    } else {
                        delay = 1;
                    }
                }
            }
        } else {
            // Snaps to the target when this step would reach or pass it: posX 10, velX 4 and
            // targetX 12 give 12, not 14.
            if ((posX <= targetX && posX + velX >= targetX) || (posX >= targetX && posX + velX <= targetX)) {
                posX = targetX;
            } else {
                posX += velX;
            }

            if ((posY <= targetY && posY + velY >= targetY) || (posY >= targetY && posY + velY <= targetY)) {
                posY = targetY;
            } else {
                posY += velY;
            }
        }

        if (++animFrame >= (currentAnim + animLength)) {
            // Variant 4 plays its rightward sequence once, then loops the stop sequence.
            if (variant == 4) {
                currentAnim = stopAnim;
                animLength = stopAnimLength;
            } else {
                // After one pass of the stop sequence its last frame is held: stopAnim 4 with
                // stopAnimLength 3 becomes frame 6 for good.
                if (currentAnim == stopAnim && stopAnimLength > 1) {
                    stopAnim += stopAnimLength - 1;
                    currentAnim = stopAnim;
                    stopAnimLength = 1;
                    animLength = 1;
                }
            }

            animFrame = currentAnim;
        }

        // Spawn points at posX -width, posX screenWidth and posY -height already meet these
        // bounds, so the test has to follow the move above.
        if (posX <= -width || posX >= GameTopLevel.screenWidth || posY <= -height || posY >= PuzzleScreen.playHeight) {
            kind = 0;
            PuzzleScreen.enemiesLeft--;
        }
    }

    /**
     * Maps the frame centre to slot column + 3 * row, each clamped to 0..2: with screenWidth 176
     * and playHeight 150, cells are 58 by 56, so centre (175, 60) gives column 2, row 1, slot 5.
     */
    public boolean touches(int slot) {
        int centerX = posX + (width >> 1), centerY = posY + (height >> 1);
        int slotX = centerX / (GameTopLevel.screenWidth / 3);
        if (slotX > 2) {
            slotX = 2;
        }
        if (slotX < 0) {
            slotX = 0;
        }
        int slotY = centerY / ((PuzzleScreen.playHeight + 18) / 3);
        if (slotY > 2) {
            slotY = 2;
        }
        if (slotY < 0) {
            slotY = 0;
        }

        int test = slotX + (slotY * 3);

        if (test == slot) {
            return true;
        }

        return false;
    }

    public void damage(int magnitude) {
        health -= magnitude;
        // Each hit on a sprite with both offsets non-negative adds 10 to PuzzleScreen.bonus, or 20
        // when menuSelection is not 0.
        if (hitX >= 0 && hitY >= 0) {
            if (PuzzleScreen.menuSelection == 0) {
                PuzzleScreen.bonus += 10;
            } else {
                PuzzleScreen.bonus += 20;
            }
        }

        if (health <= 0) {
            kind = 0;
            PuzzleScreen.enemiesLeft--;
            // Only -1, -1 bonus carriers go on to apply their bonus kind.
            if (hitX != -1 || hitY != -1) {
                return;
            }

            // Kind 1 adds 100 to bonus, 2 adds a bomb up to 9, 3 adds 20 energy up to 100, and 4
            // costs 30 energy, clears the slots and shows no popup; any other kind goes straight
            // to the popup.
            switch (bonus) {
            case 1:
                PuzzleScreen.bonus += 100;
                break;

            case 2:
                PuzzleScreen.bombs++;
                if (PuzzleScreen.bombs > 9) {
                    PuzzleScreen.bombs = 9;
                }

                PuzzleScreen.clampScrollLimit();
                break;

            case 3:
                PuzzleScreen.energy += 20;
                if (PuzzleScreen.energy > 100) {
                    PuzzleScreen.energy = 100;
                }

                PuzzleScreen.clampScrollLimit();
                break;

            case 4:
                PuzzleScreen.energy -= 30;
                PuzzleScreen.clampScrollLimit();
                PuzzleScreen.clearSlots(false);
                return;
            }

            PuzzleScreen.setPopupStyle(bonus, posX + (width >> 1), posY + (height >> 1));
        }
    }
}
