/*
 * Runs the game's screens from one canvas: the splash, the main menu, a staged loading sequence,
 * the scrolling playfield with its spawn waves, the level result tally, game over, the ending, the
 * high-score table and the sound option. The constructor picks the scene from the high half of the
 * state code and calls its init method. paint calls the matching draw method each frame, and
 * release frees that scene's resources. Each draw method returns a scene or dialog code, which
 * paint stores in nextCode and refresh passes to GameTopLevel.switchScene. The playfield shares
 * many static fields, filled in order by the loading steps and advanced one frame at a time.
 */
package IxreNor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scenes are told apart by getStateHigh(): 1010 is play, 1012 the result tally, 1017 the main
 * menu, 1018 the ending, 1019 game over, 1024 high scores and 1025 options.
 */
public final class PuzzleScreen extends BaseCanvas {

    /**
     * The first level's number; level - levelBase is the offset added to the stage, slot and
     * dialog resource ids.
     */
    public static int levelBase;
    /**
     * The last playable level; drawResult sends the player to the ending once level goes past it.
     */
    public static int maxLevel;
    /**
     * Grows from the result tally and is carried from level to level; drawMainMenu sets it to zero
     * when a new game starts.
     */
    public static int score;
    public static int level;
    public static String caption;
    private static int paintCount;
    private static Image titleImage;              // splash title
    private static Image backgroundImage;         // shared background
    private static Image logoImage;               // splash logo
    private static Image headerImage;             // header strip
    private static int splashTimer;               // splash frame counter
    /**
     * Set to 1 once a bonus has gone into score on the result screen, so the next confirm press
     * moves to the next level.
     */
    private static int bonusGiven;
    /**
     * The game action of the key held down now; keyReleased sets it back to 0.
     */
    int heldAction;
    /**
     * The game action of the latest key press; paint clears it after the frame, so a press acts in
     * only one frame.
     */
    int pressedAction;
    /**
     * Filled from the record store only while the high-score scene (1024) is open, and set to null
     * on release.
     */
    private int[] highScoreLevels;
    private int[] highScores;
    private static String columnLabel;
    private Image overlayImage;
    public static int stage;                      // loading step, also the loading-bar fill
    /**
     * paint stores each draw method's result here. refresh switches scene only when the high half
     * is something other than 1001.
     */
    int nextCode = encodeState(1001); // 1001 keeps the current scene
    String heading;
    private String menuLine1;
    private String menuLine2;
    private String menuLine3;
    /**
     * 0 or 1, picked with UP and DOWN in the main menu. damageEnergy reads it: 1 doubles the
     * damage and halves the hurt cooldown.
     */
    public static int menuSelection;
    /**
     * The whole stage script. It has a 7-byte header, then the frame indices, then for each wave a
     * scroll-distance byte, a spawn-count byte and the spawn records.
     */
    static byte[] stageData;
    /**
     * 0 scrolls the scene leftward (offsets fall) and 1 rightward (offsets rise); other values
     * leave the layers and tiles in place.
     */
    static byte scrollDirection;
    static byte layer1Index;
    static byte layer2Index;
    static byte floorIndex;
    static byte stageIndex;
    /**
     * Counts down each time a wave is cleared; updateScroll reports the level done when it reaches
     * zero.
     */
    static byte wavesLeft;
    /**
     * The read position in stageData. It moves forward through the frame indices, the wave headers
     * and the spawn records, and never goes back.
     */
    static int scriptPos;
    /**
     * Distance still to scroll before the next wave, in scaled pixels; each scrolling frame takes
     * scrollSpeed off it.
     */
    static int scrollRemaining;
    static int scrollSpeed;
    /**
     * +1 while speeding up, -1 while braking, 0 while stopped at a wave.
     */
    static int scrollAccel;
    /**
     * 0 to 100. initMainMenu sets it to 100, damageEnergy lowers it, and each level's result
     * screen adds 25 back, up to 100.
     */
    public static int energy;
    public static int bombs;
    /**
     * Points earned in play, 30 per sprite cleared by a bomb and one less per missed shot. The
     * result screen moves them into score.
     */
    public static int bonus;
    /**
     * The screen height less both bars, split into three rows of playHeight / 3 for the layers and
     * the 3x3 slot grid.
     */
    public static int playHeight;
    public static int slotHeight;
    public static int slotEndY;
    public static int playBottom;
    public static int topBarHeight = 18;
    public static int bottomBarHeight = 14;
    /**
     * Spawns still to place in the current wave. A spawn is placed once its delay has run out and
     * no live sprite has the same kind.
     */
    static int pendingSpawns;
    static int spawnDelay;
    static int spawnRecord;
    static int spawnKind;
    static int spawnVariant;
    static int spawnExtra;
    /**
     * Sprites of the current wave not yet removed. When it reaches zero while stopped, the wave
     * counts as cleared.
     */
    static int enemiesLeft;
    /**
     * Nine sprite slots; kind 0 marks a free slot, and each non-zero kind is drawn, updated and
     * can be hit.
     */
    public static Sprite[] sprites;
    static Image floorImage;
    static Image tilesImage;
    /**
     * One entry per tile type: first and second are the source x and y in tilesImage (0 to 255),
     * third and fourth are the width and height.
     */
    static Quad[] tileInfo;
    static int layer3Offset;
    static int tileCount;
    static byte[] tileTypes;
    /**
     * Each tile's x relative to the tile before it; drawTiles adds them up from firstVisibleTile,
     * so moving only the first one moves them all.
     */
    static short[] tileX;
    static short[] tileY;
    /**
     * Tiles before this index have scrolled away; advanceTiles moves it forward and keeps the
     * tile's on-screen position.
     */
    static int firstVisibleTile;
    static Image layer2Image;
    static int layer2Offset;
    static byte[] extraBytes;
    static short[] puzzleData;
    static Image layer1Image;
    static Image skyImage;
    static int layer1Offset;
    static int limitY;
    static int yOffset;
    static int scrollOffset;
    /**
     * Frames left in which damageEnergy shows the flash but takes no energy; drawPlayfield lowers
     * it by one per frame.
     */
    static int hurtCooldown;
    static Image spriteSheet;
    /**
     * Where drawHurtFlash draws the 32x32 flash; -1 means none, and drawing it sets flashX back to
     * -1 so it shows for one frame.
     */
    static int flashX;
    static int flashY;
    /**
     * Centre of the hit mark set by setHitPosition; -1 means no mark is shown.
     */
    static int hitX;
    static int hitY;
    /**
     * -255 means no popup. setPopupStyle places one and drawPopup moves it by popupVy until it
     * leaves the play area.
     */
    static int popupX;
    static int popupY;
    static int popupSrcX;
    static int popupSrcY;
    static int popupW;
    static int popupH;
    static int popupVy;
    static String message;
    static String exitTitle;
    static String exitText;
    private static boolean flashScreen;
    private static boolean showMessage;
    /**
     * Toggled on each drawSlots call, so the slot grid is drawn only every other frame and blinks.
     */
    boolean blinkOn;
    private static String resultTitle;
    private static String[] resultLabels;
    private static String resultFooter;
    /**
     * The energy bonus, energy * 10 when the result screen opens; it drops to zero once added to
     * score.
     */
    private static int bonusPoints;
    /**
     * Length of the longest value label, which sets the label column width and the x where the
     * numbers start.
     */
    private static int charWidth;
    private static int frameCounter;
    private int introY;
    private int selectedOption;
    private String optionTitle;
    private String firstOption;
    private String secondOption;
    private Image footerImage;
    /**
     * The two footer sides, 0 and 4. drawFooter uses the value both to pick the x and as the
     * source y in footerImage.
     */
    private final int footerLeft;
    private final int footerRight;

    /**
     * Builds the top menu from five strings of table 1 and hands each item a code: 1017 opens the
     * main menu, dialog code 66 is handled by showTutorial, 1024 shows high scores and 1025
     * options.
     */
    private static void openMenu() {
        String[] items = new String[5];
        String title = ResourceLoader.loadString(1, 0);
        for (int i = 0; i < items.length; i++) items[i] = ResourceLoader.loadString(1, i + 1);
        String foot1 = ResourceLoader.loadString(3, 2);
        String foot2 = ResourceLoader.loadString(3, 3);
        GameTopLevel.backdrop().setColor(1, 255, 255, 255);
        GameTopLevel.backdrop().apply();
        MenuScreen.showMenu(title, foot1, foot2, items, new int[]{encodeState(1017), Dialog.dialogCode(66), encodeState(1024), encodeState(1025), 7}, 96, 54, null, null);
    }

    /**
     * Runs once at start: loads the records, sets the single bit at bit 1144 to 1 and saves, loads
     * the sound samples, builds the menu and switches to scene 2, all inside one begin/end load
     * pair.
     */
    public static void startGame() {
        ResourceLoader.beginLoad();
        loadRecords();
        GameTopLevel.getApp().getRecords().seekBit(1144);
        GameTopLevel.getApp().getRecords().writeBits(1, 1);
        saveRecords();
        SoundPlayer.loadSamples(2);
        openMenu();
        columnLabel = ResourceLoader.loadString(4, 0);
        SoundPlayer.stop();
        SoundPlayer.play(0);
        GameTopLevel.switchScene(2);
        ResourceLoader.endLoad();
    }

    // scene id in the high half, low bit set
    public static int encodeState(int state) {
        // Example: encodeState(1010) puts 1010 in bits 16 to 31 and sets bit 0, giving 1010 *
        // 65536 + 1. The set low bit is what sets a scene code apart from the plain value 2 used
        // for the menu.
        return (state << 16) & 0xFFFF0000 | 1;
    }

    /**
     * Returns true once the splash is over. Frames 1 to 19 show the title, frames 20 to 39 the
     * logo and later frames the background, until the counter reaches 60. The first call loads the
     * images.
     */
    public static boolean drawSplash(Graphics g, boolean anyKey) {
        if (titleImage == null) {
            // After resetSplash the counter starts at 20, so the title image is not loaded again
            // and the title phase is skipped.
            if (splashTimer < 5) titleImage = ResourceLoader.loadImage(6);
            backgroundImage = ResourceLoader.loadImage(7);
            logoImage = ResourceLoader.loadImage(8);
        }
        TextRenderer.fillBox(g, 0, 0, GameTopLevel.screenWidth, GameTopLevel.screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, GameTopLevel.screenWidth, GameTopLevel.screenHeight);
        splashTimer++;
        if (splashTimer < 20) {
            // Centres the title vertically, but pins it to the top when it is taller than the
            // screen.
            int y = GameTopLevel.screenHeight - titleImage.getHeight() >> 1;
            if (y < 0) y = 0;
            g.drawImage(titleImage, GameTopLevel.screenWidth - titleImage.getWidth() >> 1, y, 20);
            // The strings and sprite sheet used later in play are loaded here, in frame 5 of the
            // title phase.
            if (splashTimer == 5) {
                message = ResourceLoader.loadString(4, 4);
                spriteSheet = ResourceLoader.loadImage(61);
                exitTitle = ResourceLoader.loadString(3, 0);
                exitText = ResourceLoader.loadString(3, 1);
            }
            return false;
        }
        if (splashTimer < 40) {
            g.fillRect(0, 0, GameTopLevel.screenWidth, GameTopLevel.screenHeight);
            g.drawImage(logoImage, GameTopLevel.screenWidth - logoImage.getWidth() >> 1, GameTopLevel.screenHeight - logoImage.getHeight() >> 1, 20);
            return false;
        }
        g.fillRect(0, 0, GameTopLevel.screenWidth, GameTopLevel.screenHeight);
        g.drawImage(backgroundImage, GameTopLevel.screenWidth - backgroundImage.getWidth() >> 1, GameTopLevel.screenHeight - backgroundImage.getHeight() >> 1, 20);
        // Draws the background from frame 40 and reports the splash done from frame 60.
        return splashTimer >= 60;
    }

    /**
     * Clears the splash images and sets the counter to 20, so the next drawSplash call reloads
     * only the background and logo and starts at the logo phase.
     */
    public static void resetSplash() {
        titleImage = null;
        backgroundImage = null;
        logoImage = null;
        splashTimer = 20;
    }

    /**
     * Handles the closing of a dialog opened with Dialog.dialogCode. Codes 9 to 9 + maxLevel + 1
     * are level-start prompts: button 1 enters play (1010), and any other button saves a non-zero
     * score and returns to the menu.
     */
    public static void handleDialogResult(int stateCode, int button) {
        int state = BaseCanvas.highHalf(stateCode);
        if (state >= 9 && state <= 9 + (maxLevel + 1)) {
            if (button == 1) {
                GameTopLevel.backdrop().setColor(1, 0, 0, 0);
                GameTopLevel.backdrop().apply();
                GameTopLevel.switchScene(encodeState(1010));
            } else {
                if (score > 0) insertHighScore(level, score);
                openMenu();
                GameTopLevel.switchScene(2);
            }
        } else if (state == 60) {
            // Energy ran out in play: the game-over screen follows.
            GameTopLevel.switchScene(encodeState(1019));
        } else {
            // Any other code, such as the exit prompt 59 or the ending prompt 64, goes back to the
            // menu.
            openMenu();
            GameTopLevel.switchScene(2);
        }
    }

    /**
     * Frees what the matching init step loaded, picked by the same scene number as the constructor
     * uses.
     */
    public void release() {
        switch (super.getStateHigh()) {
            case 1010:
                releaseResources();
                break;
            case 1012:
                releaseResultMenu();
                break;
            case 1017:
                releaseMainMenu();
                break;
            case 1018:
                releaseEnd();
                break;
            case 1019:
                releaseGameOver();
                break;
            case 1024:
                heading = null;
                highScores = null;
                highScoreLevels = null;
                break;
            default:
                break;
        }
    }

    /**
     * Stores the state before the switch, because getStateHigh reads the state that
     * BaseCanvas.setState just set.
     */
    public PuzzleScreen(int state) {
        footerLeft = 0;
        footerRight = 4;
        BaseCanvas.setState(state);
        switch (super.getStateHigh()) {
            case 1010:
                // Play starts at loading step 0 and keeps the background so drawLoadingBar can
                // show it. The matching endLoad call runs in the last loading step.
                stage = 0;
                ResourceLoader.beginLoad();
                backgroundImage = ResourceLoader.loadImage(7);
                break;
            case 1012:
                initResultMenu();
                break;
            case 1017:
                initMainMenu();
                break;
            case 1018:
                initEnd();
                break;
            case 1019:
                initGameOver();
                // Play resources are freed here because game over is reached straight from play.
                releaseResources();
                break;
            case 1024:
                GameTopLevel.backdrop().setColor(1, 255, 255, 255);
                GameTopLevel.backdrop().apply();
                heading = ResourceLoader.loadString(1, 3);
                RecordBitStream bits = GameTopLevel.getApp().getRecords();
                highScores = new int[3];
                highScoreLevels = new int[3];
                // Loads the three score and level pairs that insertHighScore keeps, starting at
                // bit 800, in the same order of reads.
                bits.load();
                bits.rewind();
                bits.seekBit(800);
                for (int i = 0; i < 3; i++) {
                    highScores[i] = bits.readInt();
                    highScoreLevels[i] = bits.readInt();
                }
                break;
            case 1025:
                initOptionMenu();
                break;
            default:
                break;
        }
    }

    /**
     * For code 66 it shows a one-page dialog first; then it switches to the given code either way.
     */
    public static void showTutorial(int stateCode) {
        switch (BaseCanvas.highHalf(stateCode)) {
            case 66: {
                String[] page = new String[]{" ", ResourceLoader.loadString(3, 3)};
                Dialog.showDialog(0, 0, GameTopLevel.screenWidth, GameTopLevel.screenHeight, "", true, page, null);
                break;
            }
            default:
                break;
        }
        GameTopLevel.switchScene(stateCode);
    }

    /**
     * Called after paint. Code 2 is the menu scene, and the menu is rebuilt before the switch.
     * After leaving for the exit (59) or energy-out (60) dialog, nextCode goes back to 1001 so the
     * switch is not repeated.
     */
    public void refresh() {
        int state = BaseCanvas.highHalf(nextCode);
        if (state == 1001) {
            return;
        }
        if (nextCode == 2) openMenu();
        GameTopLevel.switchScene(nextCode);
        if (state == 59 || state == 60) nextCode = encodeState(1001);
    }

    /**
     * The bar's fill width is the loading step itself, in pixels, so it grows 0, 10, 20 and so on
     * up to 80.
     */
    void drawLoadingBar(Graphics g) {
        // Step 40 frees backgroundImage, so the background is drawn only while the step is below
        // 40.
        if (stage < 40) {
            g.fillRect(0, 0, GameTopLevel.screenWidth, GameTopLevel.screenHeight);
            g.drawImage(backgroundImage, GameTopLevel.screenWidth - backgroundImage.getWidth() >> 1, GameTopLevel.screenHeight - backgroundImage.getHeight() >> 1, 20);
        }
        int y = 100;
        g.setColor(255, 255, 255);
        g.drawRect(0, y, GameTopLevel.screenWidth - 1, 12);
        g.fillRect(2, y + 2, stage, 9);
    }

    /**
     * While a dialog is up, BaseCanvas paints it and the scene draws nothing, and pressedAction is
     * not cleared.
     */
    protected void paint(Graphics g) {
        if (BaseCanvas.dialogActive) {
            super.paint(g);
            return;
        }
        nextCode = encodeState(1001);
        switch (super.getStateHigh()) {
            case 1010:
                // Step 92 marks loading as done; each frame before that runs one loading step, so
                // the bar moves between steps.
                if (stage < 92) {
                    advanceSetupStep();
                    drawLoadingBar(g);
                } else {
                    nextCode = drawPlayfield(g);
                }
                break;
            case 1012:
                nextCode = drawResult(g);
                break;
            case 1017:
                nextCode = drawMainMenu(g);
                break;
            case 1018:
                nextCode = drawEnd(g);
                break;
            case 1019:
                nextCode = drawGameOver(g);
                break;
            case 1024:
                nextCode = drawHighScores(g);
                break;
            case 1025:
                nextCode = drawOptionMenu(g);
                break;
            default:
                break;
        }
        // Clears the press after the draw methods have read it, so one press acts in one frame
        // only.
        pressedAction = 0;
        paintCount++;
    }

    protected void keyPressed(int keyCode) {
        heldAction = super.getGameAction(keyCode);
        pressedAction = heldAction;
    }

    protected void keyReleased(int keyCode) {
        heldAction = 0;
    }

    /**
     * Lists three high scores with their levels below a centred heading; any key press returns 2,
     * the menu.
     */
    int drawHighScores(Graphics g) {
        int w = GameTopLevel.screenWidth;
        int h = GameTopLevel.screenHeight;
        g.fillRect(0, 0, w, h);
        g.setColor(0, 0, 0);
        g.drawRect(0, 0, w, h);
        // Centres the text by its character count times the font width; the rows use the same x.
        int x = w - heading.length() * GameTopLevel.fontWidth() >> 1;
        int y = 2;
        int rowH = GameTopLevel.fontHeight();
        TextRenderer.drawText(g, heading, x, y, 20, null);
        y += rowH - 3;
        for (int i = 0; i < 3; i++) {
            y += rowH * 3;
            TextRenderer.drawText(g, "" + (i + 1) + ". " + highScores[i], x, y, 20, null);
            y += rowH;
            TextRenderer.drawText(g, "   " + columnLabel + ": " + highScoreLevels[i], x, y, 20, null);
        }
        if (pressedAction != 0) return 2;
        return encodeState(1001);
    }

    /**
     * Resets menuSelection to 0 and energy to 100, so each new game starts on the first option
     * with full energy.
     */
    private void initMainMenu() {
        ResourceLoader.beginLoad();
        menuSelection = 0;
        energy = 100;
        backgroundImage = ResourceLoader.loadImage(7);
        menuLine1 = ResourceLoader.loadString(4, 1);
        menuLine2 = ResourceLoader.loadString(4, 2);
        menuLine3 = ResourceLoader.loadString(4, 3);
        ResourceLoader.endLoad();
    }

    public void releaseMainMenu() {
        backgroundImage = null;
        menuLine1 = null;
        menuLine2 = null;
        menuLine3 = null;
    }

    /**
     * UP and DOWN pick between the two menu lines, which are drawn at y 100 and 110; the red bar
     * is drawn at 98 + 10 * menuSelection, behind the line picked.
     */
    private int drawMainMenu(Graphics g) {
        int result = encodeState(1001);
        g.fillRect(0, 0, GameTopLevel.screenWidth, GameTopLevel.screenHeight);
        g.drawImage(backgroundImage, GameTopLevel.screenWidth - backgroundImage.getWidth() >> 1, GameTopLevel.screenHeight - backgroundImage.getHeight() >> 1, 20);
        g.setColor(181, 33, 0);
        g.fillRect(GameTopLevel.screenWidth / 8, 98 + 10 * menuSelection, GameTopLevel.screenWidth / 4 * 3, 10);
        TextRenderer.drawText(g, menuLine1, GameTopLevel.screenWidth - menuLine1.length() * GameTopLevel.fontWidth() >> 1, 20, 20, null);
        TextRenderer.drawText(g, menuLine2, GameTopLevel.screenWidth - menuLine2.length() * GameTopLevel.fontWidth() >> 1, 100, 20, null);
        TextRenderer.drawText(g, menuLine3, GameTopLevel.screenWidth - menuLine3.length() * GameTopLevel.fontWidth() >> 1, 110, 20, null);
        switch (pressedAction) {
            case UP:
                menuSelection = 0;
                break;
            case DOWN:
                menuSelection = 1;
                break;
            case FIRE:
            // Starting a game sets level to levelBase, so the dialog code is 9; handleDialogResult
            // turns button 1 of it into the play scene.
            case 256: {
                level = levelBase;
                score = 0;
                String[] page = new String[]{ResourceLoader.loadString(3, 4), ResourceLoader.loadString(3, 3)};
                Dialog.showDialog(0, 0, GameTopLevel.screenWidth, GameTopLevel.screenHeight, "", true, page, null);
                result = Dialog.dialogCode(9 + (level - levelBase));
                break;
            }
            case 257:
                result = 2;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Scales from a base width of 87. Example: with a screen 176 wide, 40 becomes 40 * 176 / 87 =
     * 80, with the fraction dropped.
     */
    public static short scaleToWidth(short value) {
        return (short) (value * GameTopLevel.screenWidth / 87);
    }

    /**
     * Scales from a base height of 65 to playHeight. Example: with playHeight 96, 8 becomes 768 /
     * 65 = 11.
     */
    public static short scaleToPlayHeight(short value) {
        return (short) (value * playHeight / 65);
    }

    /**
     * Multiplies by 65 and divides by the screen height, the reverse of scaleToPlayHeight.
     * Example: 20 on a screen 128 high gives 1300 / 128 = 10.
     */
    public static short scaleToScreenHeight(short value) {
        return (short) (value * 65 / GameTopLevel.screenHeight);
    }

    /**
     * Returns amount + (amount - 1) + ... + 1, for example 36 for 8; updateScroll uses it as the
     * distance needed to slow down from that speed.
     */
    public int sumUpTo(int amount) {
        int sum = 0;
        for (int i = amount; i > 0; i--) sum += i;
        return sum;
    }

    /**
     * One step per call: each case moves stage forward before its work, so the bar shows the
     * step's new value. The order matters, since each step reads what the one before it set.
     */
    private void advanceSetupStep() {
        switch (stage) {
            case 0:
                stage = 10;
                bonus = 0;
                showMessage = false;
                flashScreen = false;
                popupX = -255;
                hurtCooldown = 0;
                // Example: on a screen 128 high, playHeight = 128 - 18 - 14 = 96 and slotHeight =
                // 96 / 3 * 2 = 64.
                playHeight = GameTopLevel.screenHeight - topBarHeight - bottomBarHeight;
                slotHeight = playHeight / 3 * 2;
                sprites = new Sprite[9];
                for (int i = 0; i < 9; i++) sprites[i] = new Sprite();
                break;
            case 10:
                stage = 20;
                loadStageData();
                break;
            case 20:
                stage = 30;
                loadScript();
                break;
            case 30:
                stage = 40;
                loadTiles();
                break;
            case 40:
                // Frees the loading background before the large layer images load; drawLoadingBar
                // stops drawing it from this step on.
                backgroundImage = null;
                stage = 60;
                loadLayers();
                break;
            case 60:
                stage = 80;
                loadSlotData();
                break;
            case 80:
                stage = 92;
                // With playHeight 96: (96 - 18) / 3 * 2 = 52, plus scaleToPlayHeight(8) = 11,
                // gives 63.
                slotEndY = (playHeight - topBarHeight) / 3 * 2 + scaleToPlayHeight((short) 8);
                playBottom = playHeight;
                flashX = -1;
                flashY = -1;
                hitX = -1;
                hitY = -1;
                // With bar heights of 18 and 14, playHeight + bottomBarHeight is screenHeight -
                // 18, so limitY becomes playHeight.
                if (playHeight + bottomBarHeight > GameTopLevel.screenHeight) {
                    limitY = GameTopLevel.screenHeight;
                } else {
                    limitY = playHeight;
                }
                yOffset = 0;
                scrollOffset = 0;
                SoundPlayer.stop();
                SoundPlayer.play(1);
                ResourceLoader.endLoad();
                loadFooter();
                break;
            default:
                break;
        }
    }

    /**
     * Must run before loadScript, which reads the frame count from byte 6 and goes on from
     * scriptPos 7.
     */
    public void loadStageData() {
        headerImage = ResourceLoader.loadImage(5);
        // Each level has its own stage script resource, 16 plus the level offset.
        ResourceLoader stream = ResourceLoader.openStream(16 + (level - levelBase));
        // The header holds scroll direction, layer indices, floor, tile set, wave count and the spawn
        // frame count; frame indices start at byte 7.
        stageData = stream.readBytes(stream.size());
        scrollDirection = stageData[0];
        layer1Index = stageData[1];
        layer2Index = stageData[2];
        floorIndex = stageData[3];
        stageIndex = stageData[4];
        wavesLeft = stageData[5];
        byte spawnCount = stageData[6];
        scriptPos = 7;
        Sprite.allocate(spawnCount);
    }

    /**
     * Reads spawnCount frame indices from stageData into Sprite frames, using the bytes of
     * resource 36 without its last byte. scriptPos then points at the first wave's distance byte,
     * which is scaled into scrollRemaining without moving scriptPos.
     */
    public void loadScript() {
        byte spawnCount = stageData[6];
        ResourceLoader r = ResourceLoader.openStream(36);
        int len = r.size();
        r.reset();
        byte[] data = r.readBytes(len - 1);
        for (int i = 0; i < spawnCount; i++) {
            byte idx = stageData[scriptPos];
            scriptPos++;
            Sprite.loadFrame(i, idx, data);
        }
        // scriptPos is not moved here; when the first stop comes, updateScroll skips this byte
        // with scriptPos += 2 and reads the count after it.
        scrollRemaining = scaleToWidth(stageData[scriptPos]);
        scrollSpeed = 0;
        scrollAccel = 1;
    }

    /**
     * The indices from the stage header pick one image from each group of three: layer 1 from ids
     * 43 to 45, the floor from 46 to 48 and layer 2 from 49 to 51.
     */
    public void loadLayers() {
        layer1Image = ResourceLoader.loadImage(43 + layer1Index);
        floorImage = ResourceLoader.loadImage(46 + floorIndex);
        layer2Image = ResourceLoader.loadImage(49 + layer2Index);
        layer1Offset = 0;
        layer2Offset = 0;
        layer3Offset = 0;
    }

    /**
     * The tile set is picked by stageIndex. Byte 0 is the tile type count, followed by 4 bytes per
     * type.
     */
    public void loadTiles() {
        tilesImage = ResourceLoader.loadImage(37 + stageIndex);
        ResourceLoader r = ResourceLoader.openStream(40 + stageIndex);
        byte[] data = r.readBytes(r.size());
        tileInfo = new Quad[data[0]];
        int pos = 1;
        for (int i = 0; i < data[0]; i++) {
            tileInfo[i] = new Quad();
            tileInfo[i].first = data[pos];
            // Source x and y are read as unsigned bytes, so for example the byte -56 becomes 200.
            // Width and height stay signed.
            if (tileInfo[i].first < 0) tileInfo[i].first += 256;
            tileInfo[i].second = data[pos + 1];
            if (tileInfo[i].second < 0) tileInfo[i].second += 256;
            tileInfo[i].third = data[pos + 2];
            tileInfo[i].fourth = data[pos + 3];
            pos += 4;
        }
    }

    /**
     * Reads the level's tile layout: byte 0 is the tile count, then 3 bytes per tile for type, x
     * gap and y offset.
     */
    public void loadSlotData() {
        ResourceLoader r = ResourceLoader.openStream(52 + (level - levelBase));
        byte[] data = r.readBytes(r.size());
        tileCount = data[0];
        tileTypes = new byte[tileCount];
        tileX = new short[tileCount];
        tileY = new short[tileCount];
        int pos = 1;
        for (int i = 0; i < tileCount; i++) {
            tileTypes[i] = (byte) (data[pos] % 9);
            tileX[i] = data[pos + 1];
            // A zero gap (after the first tile) places the tile right next to the one before it.
            // Scrolling left, it is moved by the previous tile's width; scrolling right, by minus
            // its own width.
            if (tileX[i] == 0) {
                if (i > 0) {
                    switch (scrollDirection) {
                        case 0:
                            tileX[i] = (short) tileInfo[tileTypes[i - 1] % 9].third;
                            break;
                        case 1:
                            tileX[i] = (short) (-tileInfo[tileTypes[i] % 9].third);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                tileX[i] = scaleToWidth(tileX[i]);
            }
            tileY[i] = data[pos + 2];
            // The y offset is scaled and later added to a bottom-aligned y in drawTiles, so larger
            // values push the tile lower.
            tileY[i] = scaleToScreenHeight(tileY[i]);
            pos += 3;
        }
        firstVisibleTile = 0;
    }

    /**
     * Frees all play resources, used both when play is released and when game over starts.
     */
    public void releaseResources() {
        Sprite.unload();
        stageData = null;
        skyImage = null;
        tilesImage = null;
        releaseAll(tileInfo);
        tileInfo = null;
        layer1Image = null;
        layer2Image = null;
        floorImage = null;
        tileTypes = null;
        tileX = null;
        tileY = null;
        extraBytes = null;
        puzzleData = null;
        headerImage = null;
        releaseAll(sprites);
        sprites = null;
        releaseFooter();
    }

    /**
     * Runs one play frame: scrolls or fights, draws the layers, tiles, sprites, effects and bars,
     * and returns 1012 when the level ends, a dialog code for exit or energy out, or 1001.
     */
    private int drawPlayfield(Graphics g) {
        int result = encodeState(1001);
        // The game is paused while the message box is up. The pound key closes it, and in the
        // normal path below it opens it.
        if (showMessage) {
            int bx = GameTopLevel.screenWidth - message.length() * 6 >> 1;
            int by = GameTopLevel.screenHeight - 8 >> 1;
            TextRenderer.fillBox(g, bx - 2, by - 2, message.length() * 6 + 2, 10);
            g.drawRect(bx - 2, by - 2, message.length() * 6 + 2, 10);
            TextRenderer.drawText(g, message, bx, by, 20, null);
            if (pressedAction == KEY_POUND) showMessage = false;
            return result;
        }
        boolean scrolling = false;
        switch (updateScroll()) {
            case 0:
                scrolling = true;
                break;
            case 1:
                scrolling = false;
                break;
            case 2:
                // All waves are cleared, so the result screen takes over and nothing more is drawn
                // this frame.
                return encodeState(1012);
            default:
                break;
        }
        if (scrolling) {
            // Parallax: the back layer moves at a quarter of the scroll speed, the middle layer at
            // half and the floor and tiles at full speed.
            layer1Offset = scrollLayer(layer1Image, layer1Offset, scrollSpeed >> 2);
            layer2Offset = scrollLayer(layer2Image, layer2Offset, scrollSpeed >> 1);
            layer3Offset = scrollLayer(floorImage, layer3Offset, scrollSpeed);
            advanceTiles();
        }

        // The three layers start at the top bar and at one and two thirds of playHeight; the area
        // below the floor image is then filled.
        int y = topBarHeight;
        drawTiledRow(g, layer1Image, layer1Offset, y);
        y += playHeight / 3;
        drawTiledRow(g, layer2Image, layer2Offset, y);
        y += playHeight / 3;
        drawTiledRow(g, floorImage, layer3Offset, y);
        y += floorImage.getHeight();

        TextRenderer.fillBox(g, 0, y, GameTopLevel.screenWidth, GameTopLevel.screenHeight - (y - 1));
        // Sprites of kinds 1 to 6 are drawn under the tiles and kinds above 6 over them.
        drawLowSlots(g);
        drawTiles(g);
        drawHighSlots(g);
        drawHitMark(g);
        drawHurtFlash(g);
        drawPopup(g);

        g.fillRect(0, 0, GameTopLevel.screenWidth, topBarHeight);
        TextRenderer.drawRegion(g, headerImage, GameTopLevel.screenWidth - headerImage.getWidth() >> 1, 0, 20, 0, 0, GameTopLevel.screenWidth, topBarHeight, 0);
        // The numbered slot grid is shown only on levels 0 and 1.
        if (level < 2) {
            drawSlots(g);
        }
        drawFooter(g, footerRight);
        drawBottomBar(g);

        // Set by clearSlots, the full-screen fill covers one frame and then ends.
        if (flashScreen) {
            g.fillRect(0, 0, GameTopLevel.screenWidth, GameTopLevel.screenHeight);
            flashScreen = false;
        }
        if (pressedAction == KEY_POUND) showMessage = true;
        if (pressedAction == 257) {
            String[] page = new String[]{exitTitle, exitText};
            Dialog.showDialog(0, 0, GameTopLevel.screenWidth, GameTopLevel.screenHeight, "", true, page, null);
            result = Dialog.dialogCode(59);
        }
        // Energy out opens the dialog with code 60, which handleDialogResult turns into the
        // game-over scene.
        if (energy <= 0) {
            ResourceLoader.beginLoad();
            String[] page = new String[]{exitTitle, exitText};
            GameTopLevel.backdrop().setColor(1, 255, 255, 255);
            GameTopLevel.backdrop().apply();
            Dialog.showDialog(0, 0, GameTopLevel.screenWidth, GameTopLevel.screenHeight, "", true, page, null);
            result = Dialog.dialogCode(60);
            ResourceLoader.endLoad();
        }
        if (hurtCooldown > 0) hurtCooldown--;
        return result;
    }

    /**
     * For each grid cell that an active sprite touches, draws the cell outline and its number 1 to
     * 9. A cell is a third of the screen wide and a third of playHeight high, with cell 1 at the
     * top left.
     */
    public void drawSlots(Graphics g) {
        if (!blinkOn) {
            blinkOn = true;
            return;
        }
        blinkOn = false;
        for (int lane = 0; lane < 9; lane++) {
            for (int i = 0; i < 9; i++) {
                if (sprites[i].kind != 0 && sprites[i].touches(lane)) {
                    int x = lane % 3 * (GameTopLevel.screenWidth / 3);
                    int y = lane / 3 * (playHeight / 3) + topBarHeight;
                    TextRenderer.fillBox(g, x + 1, y + 1, GameTopLevel.fontWidth(), GameTopLevel.fontHeight());
                    g.setColor(255, 255, 255);
                    g.drawRect(x, y, GameTopLevel.screenWidth / 3, playHeight / 3);
                    g.setColor(0, 0, 0);
                    TextRenderer.drawText(g, "" + (lane + 1), x + 1, y + 1, 20, null);
                }
            }
        }
    }

    /**
     * True when no sprite has the given kind; updateSpawns holds a spawn back until this is true,
     * so no two live sprites share a spawn's kind.
     */
    public boolean isSlotTypeFree(int type) {
        for (int i = 0; i < 9; i++) {
            if (sprites[i].kind == type) return false;
        }
        return true;
    }

    /**
     * Counts down the current spawn's delay, then places it in the first free slot and reads the
     * next record the same way updateScroll reads the first one. After that it updates every
     * active sprite.
     */
    public void updateSpawns() {
        if (pendingSpawns > 0) {
            if (spawnDelay > 0) {
                spawnDelay--;
            } else if (isSlotTypeFree(spawnKind)) {
                for (int i = 0; i < 9; i++) {
                    if (sprites[i].kind == 0) {
                        sprites[i].configure(spawnRecord, spawnKind, spawnVariant, spawnExtra);
                        break;
                    }
                }
                // The spawn is counted as placed even when all nine slots are full.
                pendingSpawns--;
                if (pendingSpawns > 0) {
                    spawnDelay = (stageData[scriptPos] & 0x0F) * 2;
                    if (spawnDelay == 0) spawnDelay = 1;
                    spawnRecord = (stageData[scriptPos] & 0xF0) >> 4;
                    spawnKind = stageData[scriptPos + 1] & 0x0F;
                    spawnVariant = (stageData[scriptPos + 1] & 0xF0) >> 4;
                    scriptPos += 2;
                    if (Sprite.isFixed(spawnRecord)) {
                        spawnExtra = stageData[scriptPos];
                        scriptPos++;
                    } else {
                        spawnExtra = 10;
                    }
                }
            }
        }
        for (int i = 0; i < 9; i++) {
            if (sprites[i].kind != 0) sprites[i].update();
        }
    }

    /**
     * Returns 0 while scrolling, 1 while stopped for a wave and 2 once wavesLeft reaches zero;
     * drawPlayfield turns 2 into the result scene. Speed rises by scrollAccel each frame up to 8
     * and falls by one per frame on the way down.
     */
    public int updateScroll() {
        // While speeding up, the speed rises 1, 2, 3 and so on per frame, up to 8.
        if (scrollAccel > 0) {
            clampScrollLimit();
            scrollSpeed += scrollAccel;
            if (scrollSpeed >= 8) scrollSpeed = 8;
        }
        if (scrollAccel < 0) {
            // Braking stops at once when the distance is used up, even if the speed is still above
            // zero.
            if (scrollRemaining <= 0) {
                scrollAccel = 0;
                scrollSpeed = 0;
            }
            scrollSpeed += scrollAccel;
            if (scrollSpeed <= 0) {
                scrollAccel = 0;
                scrollSpeed = 0;
                // At a stop, scriptPos points at the wave's distance byte; the count follows it,
                // and += 2 moves past both to the first spawn record.
                pendingSpawns = stageData[scriptPos + 1];
                enemiesLeft = pendingSpawns;
                scriptPos += 2;
                if (pendingSpawns > 0) {
                    // Each spawn record has two parts. In the first byte, the low nibble is the
                    // delay, doubled with a minimum of 1 frame, and the high nibble is spawnRecord.
                    // In the second byte, the low nibble is spawnKind and the high nibble is
                    // spawnVariant. A third byte follows only when Sprite.isFixed(spawnRecord);
                    // otherwise spawnExtra is 10. Reading more or fewer bytes misaligns every
                    // later record.
                    spawnDelay = (stageData[scriptPos] & 0x0F) * 2;
                    if (spawnDelay == 0) spawnDelay = 1;
                    spawnRecord = (stageData[scriptPos] & 0xF0) >> 4;
                    spawnKind = stageData[scriptPos + 1] & 0x0F;
                    spawnVariant = (stageData[scriptPos + 1] & 0xF0) >> 4;
                    scriptPos += 2;
                    if (Sprite.isFixed(spawnRecord)) {
                        spawnExtra = stageData[scriptPos];
                        scriptPos++;
                    } else {
                        spawnExtra = 10;
                    }
                }
            }
        }
        // At zero speed the wave is fought: spawns and sprite updates run each frame, and the
        // player's shots are read.
        if (scrollSpeed == 0) {
            updateSpawns();
            if (enemiesLeft == 0) {
                wavesLeft--;
                if (wavesLeft == 0) {
                    return 2;
                }
                // The next wave's distance byte comes right after the last spawn record, and
                // scrollAccel = 1 starts the climb again.
                scrollRemaining = scaleToWidth(stageData[scriptPos]);
                scrollAccel = 1;
                return 0;
            }
            // The slots form a 3x3 grid numbered row by row (lane % 3 is the column and lane / 3
            // the row, as drawSlots draws them). Directions and fire pick the edge middles and the
            // centre, and the keys 1, 3, 7 and 9 the corners.
            int slot = -1;
            switch (pressedAction) {
                case UP:
                    slot = 1;
                    break;
                case LEFT:
                    slot = 3;
                    break;
                case RIGHT:
                    slot = 5;
                    break;
                case DOWN:
                    slot = 7;
                    break;
                case FIRE:
                    slot = 4;
                    break;
                case KEY_STAR:
                    // A bomb clears every slot and adds 30 bonus per sprite; it does nothing when
                    // bombs is zero.
                    if (bombs > 0) {
                        SoundPlayer.stop();
                        SoundPlayer.play(4);
                        bombs--;
                        clearSlots(true);
                    }
                    break;
                case KEY_NUM1:
                    slot = 0;
                    break;
                case KEY_NUM3:
                    slot = 2;
                    break;
                case KEY_NUM7:
                    slot = 6;
                    break;
                case KEY_NUM9:
                    slot = 8;
                    break;
                default:
                    break;
            }
            if (slot >= 0) {
                SoundPlayer.stop();
                SoundPlayer.play(3);
                int i = 0;
                // Hits only the first active sprite in slot order that touches the chosen cell.
                // Damage is 1 + level / 6: 1 on levels 0 to 5, 2 on levels 6 to 11.
                for (; i < 9; i++) {
                    if (sprites[i].kind != 0 && sprites[i].touches(slot)) {
                        sprites[i].damage(1 + level / 6);
                        setHitPosition(sprites[i].posX, sprites[i].posY, sprites[i].width, sprites[i].height);
                        break;
                    }
                }
                // i reaches 9 only when no sprite was hit, and then a miss costs one bonus point
                // while any are left.
                if (i == 9 && bonus > 0) {
                    bonus--;
                }
                return 1;
            }
            return 1;
        }

        // Braking starts once the distance left is less than the slow-down distance. Example: at
        // speed 8, braking starts when less than 36 is left, and the speeds after that are 7, 6
        // and so on down to 1.
        scrollRemaining -= scrollSpeed;
        if (scrollRemaining < sumUpTo(scrollSpeed) && scrollAccel > 0) scrollAccel = -1;
        return 0;
    }

    /**
     * Moves a layer offset and wraps it by the image width, so it stays between -width and 0 and
     * drawTiledRow always fills the screen from there. Example: width 64, offset -60, distance 8
     * gives -68, which wraps to -4.
     */
    public int scrollLayer(Image image, int offset, int distance) {
        switch (scrollDirection) {
            case 0:
                if ((offset -= distance) <= -image.getWidth()) offset += image.getWidth();
                break;
            case 1:
                if ((offset += distance) >= 0) offset -= image.getWidth();
                break;
            default:
                break;
        }
        return offset;
    }

    /**
     * Only the first visible tile's gap is moved, since the later tiles are placed relative to it.
     * When that tile leaves the screen, the next one takes over and its gap absorbs the old tile's
     * position.
     */
    public void advanceTiles() {
        switch (scrollDirection) {
            case 0: {
                tileX[firstVisibleTile] -= scrollSpeed;
                int w = tileInfo[tileTypes[firstVisibleTile] % 9].third;
                if (tileX[firstVisibleTile] <= -w) {
                    // The last tile stays as the first visible one even after it has left the
                    // screen.
                    if (firstVisibleTile == tileCount - 1) return;
                    firstVisibleTile++;
                    // Together with the next line, this adds the old tile's x to the next gap.
                    // Example: old x -40 and width 40, next gap 40, so the new first tile stays at
                    // x 0.
                    tileX[firstVisibleTile] += w + tileX[firstVisibleTile - 1];
                    tileX[firstVisibleTile] -= w;
                }
                break;
            }
            case 1:
                tileX[firstVisibleTile] += scrollSpeed;
                if (tileX[firstVisibleTile] >= GameTopLevel.screenWidth) {
                    if (firstVisibleTile == tileCount - 1) return;
                    firstVisibleTile++;
                    tileX[firstVisibleTile] += tileX[firstVisibleTile - 1];
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws copies of the image side by side from offset x until past the right edge; the offset
     * is at most 0 after scrollLayer.
     */
    public void drawTiledRow(Graphics g, Image src, int x, int y) {
        for (; x < GameTopLevel.screenWidth; x += src.getWidth()) {
            g.drawImage(src, x, y, 20);
        }
    }

    /**
     * Adds up the gaps to get each tile's x and stops at the first tile that starts past the right
     * edge or ends at or left of x 0. Each tile is drawn bottom-aligned to the play area plus its
     * y offset.
     */
    public void drawTiles(Graphics g) {
        int x = 0;
        int y = 0;
        for (int i = firstVisibleTile; i < tileCount; i++) {
            x += tileX[i];
            if (x > GameTopLevel.screenWidth) return;
            int idx = tileTypes[i] % 9;
            int srcX = tileInfo[idx].first;
            int srcY = tileInfo[idx].second;
            int w = tileInfo[idx].third;
            int h = tileInfo[idx].fourth;
            if (x + w <= 0) return;
            y = topBarHeight + playHeight - h + tileY[i];
            TextRenderer.drawRegion(g, tilesImage, x, y, 20, srcX, srcY, w, h, 0);
        }
    }

    public void drawLowSlots(Graphics g) {
        for (int i = 0; i < 9; i++) {
            int k = sprites[i].kind;
            if (k > 0 && k < 7) {
                sprites[i].draw(g);
            }
        }
    }

    public void drawHighSlots(Graphics g) {
        for (int i = 0; i < 9; i++) {
            if (sprites[i].kind > 6) sprites[i].draw(g);
        }
    }

    /**
     * Moves from the hit centre to the top-left corner of the 14x12 mark, draws it for one frame
     * and sets hitX back to -1.
     */
    public void drawHitMark(Graphics g) {
        if (hitX >= 0) {
            hitX -= 7;
            hitY -= 6;
            TextRenderer.drawRegion(g, spriteSheet, hitX, hitY, 20, 63, 6, 14, 12, 0);
            hitX = -1;
        }
    }

    public void drawHurtFlash(Graphics g) {
        if (flashX >= 0) {
            TextRenderer.drawRegion(g, spriteSheet, flashX, flashY, 20, 0, 0, 32, 32, 0);
            flashX = -1;
        }
    }

    /**
     * Removes every active sprite and lowers enemiesLeft for each, so a bomb can end a wave. It
     * also sets the one-frame screen flash and, when asked, adds 30 bonus per sprite.
     */
    static void clearSlots(boolean grantBonus) {
        flashScreen = true;
        for (int i = 0; i < 9; i++) {
            if (sprites[i].kind != 0) {
                if (grantBonus) bonus += 30;
                sprites[i].health = 0;
                if (sprites[i].health <= 0) {
                    sprites[i].kind = 0;
                    enemiesLeft--;
                }
            }
        }
    }

    /**
     * Draws a 20x20 or an 11x11 shot image from the sprite sheet, centred on x and y.
     */
    static void drawShot(Graphics g, int x, int y, boolean full) {
        int srcX, srcY, w, h;
        if (full) {
            srcX = 32;
            srcY = 6;
            w = 20;
            h = 20;
        } else {
            srcX = 52;
            srcY = 7;
            w = 11;
            h = 11;
        }
        TextRenderer.drawRegion(g, spriteSheet, x - (w >> 1), y - (h >> 1), 20, srcX, srcY, w, h, 0);
    }

    /**
     * The flash is placed at a random spot and shown on every call, but energy drops only when
     * hurtCooldown is zero. On menu option 0 energy drops by amount with a 10-frame cooldown; on
     * option 1 it drops by twice as much with a 5-frame cooldown.
     */
    public static void damageEnergy(int amount) {
        flashX = TextRenderer.nextRandom() % (GameTopLevel.screenWidth - 32);
        flashY = TextRenderer.nextRandom() % (playHeight - 32);
        // The remainder takes the sign of nextRandom, so negatives are flipped to keep the
        // 32-pixel flash on the screen.
        if (flashX < 0) flashX = -flashX;
        if (flashY < 0) flashY = -flashY;
        if (hurtCooldown == 0) {
            SoundPlayer.stop();
            SoundPlayer.play(5);
            if (menuSelection == 0) {
                energy -= amount;
            } else {
                energy -= amount << 1;
            }
            clampScrollLimit();
            hurtCooldown = menuSelection == 0 ? 10 : 5;
        }
    }

    public void setHitPosition(int baseX, int baseY, int w, int h) {
        // Centre of the sprite plus a random offset, which is the remainder of nextRandom divided
        // by a quarter of the size.
        hitX = baseX + (w >> 1) + TextRenderer.nextRandom() % (w >> 2);
        hitY = baseY + (h >> 1) + TextRenderer.nextRandom() % (h >> 2);
    }

    public static void clampScrollLimit() {
        if (playHeight + bottomBarHeight > GameTopLevel.screenHeight) yOffset = -2;
    }

    /**
     * The energy bar is energy / 5 * 2 pixels wide, so 100 gives 40 and 47 gives 9 * 2 = 18. The
     * bomb count picks a 4-pixel-wide digit at source x 32 + bombs * 4.
     */
    public void drawBottomBar(Graphics g) {
        g.fillRect(0, topBarHeight + playHeight, GameTopLevel.screenWidth, bottomBarHeight);
        TextRenderer.drawRegion(g, spriteSheet, 0, GameTopLevel.screenHeight - bottomBarHeight, 20, 0, 32, 56, 14, 0);
        g.setColor(255, 0, 0);
        g.fillRect(10, GameTopLevel.screenHeight - bottomBarHeight + 6, energy / 5 * 2, 2);
        TextRenderer.drawRegion(g, spriteSheet, GameTopLevel.screenWidth - 17, GameTopLevel.screenHeight - bottomBarHeight, 20, 56, 32, 17, 14, 0);
        TextRenderer.drawRegion(g, spriteSheet, GameTopLevel.screenWidth - 5, GameTopLevel.screenHeight - bottomBarHeight + 4, 20, 32 + bombs * 4, 0, 4, 6, 0);
    }

    /**
     * Sets the popup's source region and speed for style 1 (rising), 2 or 3 (falling) and centres
     * it on x and y. Any other style keeps the last size and speed.
     */
    public static void setPopupStyle(int style, int x, int y) {
        switch (style) {
            case 1:
                popupVy = -4;
                popupSrcX = 32;
                popupSrcY = 26;
                popupW = 17;
                popupH = 6;
                break;
            case 2:
                popupVy = 4;
                popupSrcX = 58;
                popupSrcY = 36;
                popupW = 6;
                popupH = 6;
                break;
            case 3:
                popupVy = 4;
                popupSrcX = 50;
                popupSrcY = 26;
                popupW = 23;
                popupH = 5;
                break;
            default:
                break;
        }
        popupX = x - (popupW >> 1);
        popupY = y - (popupH >> 1);
    }

    public void drawPopup(Graphics g) {
        if (popupX > -255) {
            TextRenderer.fillBox(g, popupX - 1, popupY - 1, popupW + 2, popupH + 2);
            TextRenderer.drawRegion(g, spriteSheet, popupX, popupY, 20, popupSrcX, popupSrcY, popupW, popupH, 0);
            popupY += popupVy;
            // The popup ends once it passes below playHeight or above its own height.
            if (popupY > playHeight || popupY < -popupH) popupX = -255;
        }
    }

    /**
     * Builds the result text: label 0 gets level + 1 added as a heading, the energy bonus is set
     * to energy * 10 (70 energy gives 700), and the tally counters start at zero.
     */
    private void initResultMenu() {
        ResourceLoader.beginLoad();
        bonusGiven = 0;
        GameTopLevel.backdrop().setColor(1, 255, 255, 255);
        GameTopLevel.backdrop().apply();
        resultTitle = ResourceLoader.loadString(4, 5);
        resultLabels = new String[4];
        for (int i = 0; i < resultLabels.length; i++) resultLabels[i] = ResourceLoader.loadString(4, 6 + i);
        resultFooter = ResourceLoader.loadString(4, 10);
        StringBuffer sb = new StringBuffer();
        resultLabels[0] = sb.append(resultLabels[0]).append(" ").append(level + 1).toString();
        charWidth = 0;
        // Labels 1 to 3 set the column width; label 0 is the heading.
        for (int i = 1; i < resultLabels.length; i++) {
            if (resultLabels[i].length() > charWidth) charWidth = resultLabels[i].length();
        }
        frameCounter = 0;
        bonusPoints = energy * 10;
        SoundPlayer.stop();
        SoundPlayer.play(2);
        ResourceLoader.endLoad();
    }

    /**
     * Besides freeing the text, gives back 25 energy, up to 100, before the next level.
     */
    public void releaseResultMenu() {
        resultTitle = null;
        resultFooter = null;
        releaseAll(resultLabels);
        resultLabels = null;
        energy += 25;
        if (energy >= 100) energy = 100;
    }

    /**
     * Tallies the level: the play bonus goes into score at frame 20 and the energy bonus at frame
     * 40, or sooner with a confirm press. Once a bonus is in, the next confirm press starts the
     * next level or, past maxLevel, the ending.
     */
    private int drawResult(Graphics g) {
        int result = encodeState(1001);
        int w = GameTopLevel.screenWidth;
        int h = GameTopLevel.screenHeight;
        g.fillRect(0, 0, GameTopLevel.screenWidth, GameTopLevel.screenHeight);
        TextRenderer.drawText(g, resultTitle, w - resultTitle.length() * 6 >> 1, 2, 20, null);
        TextRenderer.drawText(g, resultFooter, w - resultFooter.length() * 6 >> 1, h - 9, 20, null);
        g.setColor(181, 33, 0);
        g.drawRect(0, 0, w - 1, 10);
        g.drawRect(0, h - 11, w - 1, 10);

        int x = w - resultLabels[0].length() * 6 >> 1;
        int y = 12;
        TextRenderer.drawText(g, resultLabels[0], x, y, 20, null);
        y += 10;
        // Centres the three value rows, 24 pixels tall, in the space between the heading and the
        // footer bar.
        y = h - 10 - y - 24 >> 1;
        y += 10;
        x = w - (charWidth + 6) * 6 >> 1;
        int offset = (charWidth + 1) * 6;

        if (bonus != 0 && (frameCounter == 20 || pressedAction == 256 || pressedAction == FIRE)) {
            bonusGiven = 1;
            score += bonus;
            bonus = 0;
            // Clearing the press here means one press adds only one of the two bonuses; the second
            // waits for frame 40 or another press.
            pressedAction = 0;
        }
        if (bonusPoints != 0 && (frameCounter == 40 || pressedAction == 256 || pressedAction == FIRE)) {
            bonusGiven = 1;
            score += bonusPoints;
            bonusPoints = 0;
            pressedAction = 0;
        }

        for (int i = 1; i < resultLabels.length; i++) {
            StringBuffer sb = new StringBuffer(32);
            int value = 0;
            int divisor = 100000;
            switch (i) {
                case 1:
                    value = bonus;
                    break;
                case 2:
                    value = bonusPoints;
                    break;
                case 3:
                    value = score;
                    break;
                default:
                    break;
            }
            // Prints six digits with leading zeros by dividing by 100000 down to 1. Example: 1234
            // becomes 001234; digits above the sixth are dropped.
            for (; divisor > 0; divisor /= 10) sb.append((value / divisor) % 10);
            y += 10;
            TextRenderer.drawText(g, resultLabels[i], x, y, 20, null);
            TextRenderer.drawText(g, sb.toString(), x + offset, y, 20, null);
        }
        frameCounter++;

        if (pressedAction == 256 || pressedAction == FIRE) {
            // A confirm press with no bonus given yet adds both at once.
            if (bonusGiven == 0) {
                bonusGiven = 1;
                score += bonusPoints;
                score += bonus;
            } else {
                level++;
                if (level > maxLevel) {
                    insertHighScore(level, score);
                    result = encodeState(1018);
                } else {
                    String[] page = new String[]{ResourceLoader.loadString(3, 4), ResourceLoader.loadString(3, 3)};
                    Dialog.showDialog(0, 0, GameTopLevel.screenWidth, GameTopLevel.screenHeight, "", true, page, null);
                    // The prompt for the next level uses the same dialog codes as the main menu's
                    // start, so button 1 enters play again.
                    result = Dialog.dialogCode(9 + (level - levelBase));
                }
            }
        }
        return result;
    }

    private void initGameOver() {
        overlayImage = ResourceLoader.loadImage(62);
        SoundPlayer.stop();
        SoundPlayer.play(6);
    }

    public void releaseGameOver() {
        overlayImage = null;
    }

    /**
     * Shows the game-over picture until a confirm or the 257 action, then adds the play bonus,
     * records the score with level + 1 and returns to the menu.
     */
    private int drawGameOver(Graphics g) {
        int result = encodeState(1001);
        g.fillRect(0, 0, GameTopLevel.screenWidth, GameTopLevel.screenHeight);
        g.drawImage(overlayImage, GameTopLevel.screenWidth - overlayImage.getWidth() >> 1, GameTopLevel.screenHeight - overlayImage.getHeight() >> 1, 20);
        if (pressedAction == 256 || pressedAction == FIRE || pressedAction == 257) {
            score += bonus;
            insertHighScore(level + 1, score);
            result = 2;
        }
        return result;
    }

    private void initEnd() {
        overlayImage = ResourceLoader.loadImage(63);
        introY = GameTopLevel.screenHeight + 16;
        SoundPlayer.stop();
        SoundPlayer.play(7);
    }

    public void releaseEnd() {
        overlayImage = null;
    }

    /**
     * Shows the ending picture; a confirm press opens a dialog with code 64, which
     * handleDialogResult sends back to the menu.
     */
    private int drawEnd(Graphics g) {
        int result = encodeState(1001);
        g.fillRect(0, 0, GameTopLevel.screenWidth, GameTopLevel.screenHeight);
        g.drawImage(overlayImage, GameTopLevel.screenWidth - overlayImage.getWidth() >> 1, GameTopLevel.screenHeight - overlayImage.getHeight() >> 1, 20);
        if (introY > GameTopLevel.screenHeight / 2) introY--;
        if (pressedAction == 256 || pressedAction == FIRE || pressedAction == 257) {
            String[] page = new String[]{ResourceLoader.loadString(3, 4), " "};
            Dialog.showDialog(0, 0, GameTopLevel.screenWidth, GameTopLevel.screenHeight, "", true, page, null);
            result = Dialog.dialogCode(64);
        }
        return result;
    }

    static void loadRecords() {
        GameTopLevel.getApp().getRecords().load();
    }

    static void saveRecords() {
        GameTopLevel.getApp().getRecords().save();
    }

    /**
     * Inserts one score into the three-entry table at bit 800, kept from highest to lowest. At
     * each rank the new entry swaps in if its score is higher, or equal with a level at least as
     * high, and the entry it replaces moves down. Example: 500, 300, 100 with 400 added gives 500,
     * 400, 300, and 100 drops out.
     */
    private static void insertHighScore(int levelValue, int scoreValue) {
        RecordBitStream bits = GameTopLevel.getApp().getRecords();
        bits.load();
        bits.rewind();
        bits.seekBit(800);
        int[] scores = new int[3];
        int[] levels = new int[3];
        for (int i = 0; i < 3; i++) {
            scores[i] = bits.readInt();
            levels[i] = bits.readInt();
        }
        for (int i = 0; i < 3; i++) {
            if (scoreValue >= scores[i] && (scoreValue != scores[i] || levelValue >= levels[i])) {
                int temp = scoreValue;
                scoreValue = scores[i];
                scores[i] = temp;
                temp = levelValue;
                levelValue = levels[i];
                levels[i] = temp;
            }
        }
        // Writes all three pairs back at the same bit offset that was read, in the same
        // score-then-level order.
        bits.rewind();
        bits.seekBit(800);
        for (int i = 0; i < 3; i++) {
            bits.writeInt(scores[i]);
            bits.writeInt(levels[i]);
            bits.save();
        }
    }

    /**
     * Reads the 8 bits at bit 144, which drawOptionMenu writes.
     */
    public static boolean isSoundOn() {
        RecordBitStream bits = GameTopLevel.getApp().getRecords();
        bits.load();
        bits.seekBit(144);
        return bits.readBits(8) == 0;
    }

    private void initOptionMenu() {
        backgroundImage = ResourceLoader.loadImage(7);
        // isSoundOn is true when the stored byte is 0, which is what choosing the first option
        // writes, so the highlight starts on the stored choice.
        selectedOption = isSoundOn() ? 0 : 1;
        optionTitle = ResourceLoader.loadString(1, 4);
        firstOption = ResourceLoader.loadString(3, 5);
        secondOption = ResourceLoader.loadString(3, 6);
    }

    /**
     * Shows a two-choice box at the bottom with a red bar and a marker on the selected row. FIRE
     * saves the choice to the records and returns to the menu.
     */
    private int drawOptionMenu(Graphics g) {
        int x = GameTopLevel.screenWidth - optionTitle.length() * GameTopLevel.fontWidth() >> 1;
        int y = GameTopLevel.screenHeight - (GameTopLevel.fontHeight() * 3 + 3);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, GameTopLevel.screenWidth, GameTopLevel.screenHeight);
        g.drawImage(backgroundImage, GameTopLevel.screenWidth - backgroundImage.getWidth() >> 1, GameTopLevel.screenHeight - backgroundImage.getHeight() >> 1, 20);
        g.fillRect(0, y, GameTopLevel.screenWidth, GameTopLevel.fontHeight() * 3 + 3);
        TextRenderer.drawText(g, optionTitle, x, y, 20, null);
        g.setColor(200, 0, 0);
        g.fillRect(x, y + GameTopLevel.fontHeight() * (1 + selectedOption) + 3, GameTopLevel.screenWidth, GameTopLevel.fontHeight());
        TextRenderer.drawText(g, firstOption, x + GameTopLevel.fontWidth() + 3, y + GameTopLevel.fontHeight() + 3, 20, null);
        TextRenderer.drawText(g, secondOption, x + GameTopLevel.fontWidth() + 3, y + (GameTopLevel.fontHeight() << 1) + 3, 20, null);
        TextRenderer.drawText(g, ">", x, y + GameTopLevel.fontHeight() * (1 + selectedOption) + 3, 20, null);

        switch (pressedAction) {
            case UP:
                if (selectedOption > 0) selectedOption--;
                break;
            case DOWN:
                if (selectedOption < 1) selectedOption++;
                break;
            case FIRE: {
                RecordBitStream bits = GameTopLevel.getApp().getRecords();
                bits.load();
                bits.seekBit(144);
                // This is the same position isSoundOn reads.
                bits.writeBits(selectedOption, 8);
                bits.save();
                SoundPlayer.play(0);
                return 2;
            }
            default:
                break;
        }
        return encodeState(1001);
    }

    private void loadFooter() {
        footerImage = ResourceLoader.loadImage(67);
    }

    private void releaseFooter() {
        footerImage = null;
    }

    /**
     * footerLeft draws at x 1 and any other side at the right edge. The side value is also the
     * source y, so the two sides use different 7x4 images.
     */
    private void drawFooter(Graphics g, int side) {
        int x = side == footerLeft ? 1 : GameTopLevel.screenWidth - 8;
        int y = GameTopLevel.screenHeight - 20;
        TextRenderer.drawRegion(g, footerImage, x, y, 20, 0, side, 7, 4, 0);
    }
}
