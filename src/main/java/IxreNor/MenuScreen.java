/*
 * Shows the splash screen with a centred pop-up list and an info panel on top, plus two soft-key
 * labels. showMenu must run before the constructor, because the box size and show command it
 * stores are static and read there. Key presses are ignored until drawSplash reports ready. BACK
 * commands toggle the list, and committing an item stores its id in the static selectedValue and
 * switches scene, after which takeSelection returns it once. release frees the splash and the
 * static item data.
 */
package IxreNor;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseCanvas implements CommandListener {
    private int gameAction;
    private int originX;
    private int originY;
    private static int colorOne;
    private static int colorTwo;
    private static int colorThree;
    private int cursorIndex;
    private static int boxWidth;
    private static int boxHeight;
    private static int[] itemValues;
    private String title = "Menu";
    private static String[] items;
    private static Command showCommand;
    private static Command hideCommand;
    private static Command cancelCommand;
    private Command blankCommand;
    private Command rightCommand;
    private Command leftCommand;
    private static int selectedValue;
    private boolean infoVisible;
    private boolean expanded;
    private boolean ready;
    /**
     * True when commands are registered with the platform; false when paint draws leftCommand and
     * rightCommand itself and keyPressed routes the soft keys.
     */
    private boolean fullScreen;
    /**
     * First item drawn; the list draws rows scrollOffset through lastVisible inclusive.
     */
    private int scrollOffset;
    private int visibleRows;
    private int lastVisible;

    protected void paint(Graphics graphics) {
        if (!BaseCanvas.loading) {
            if (visibleRows == 0) {
                // Computed once, on the first paint: boxHeight 70 and a font height of 9 give (70
                // - 10) / 10 = 6.
                visibleRows = (boxHeight - 10) / (GameTopLevel.fontHeight() + 1);
                cursorIndex = 0;
            }

            // drawSplash is told whether an overlay is open, and its result gates key handling and
            // the soft-key bar.
            ready = PuzzleScreen.drawSplash(graphics, expanded | infoVisible);
            if (expanded) {
                lastVisible = scrollOffset + visibleRows;
                // Clamped so the inclusive loop below never runs past the last item.
                if (lastVisible >= items.length) {
                    lastVisible = items.length - 1;
                }

                graphics.fillRect(originX, originY, boxWidth, boxHeight + 12);
                graphics.setColor(181, 33, 0);
                drawCursor(graphics);

                for (int i = scrollOffset; i <= lastVisible; ++i) {
                    // Subtraction binds before the shift, so the text is centred: boxWidth 100,
                    // font width 6 and a 4-letter item give (98 - 24) >> 1 = 37.
                    int x = originX + 1 + (boxWidth - 2 - GameTopLevel.fontWidth() * items[i].length() >> 1);
                    int y = originY + 8 + (i - scrollOffset) * (GameTopLevel.fontHeight() + 1);
                    TextRenderer.drawText(graphics, items[i], x, y, 20, null);
                }
            }

            if (infoVisible) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(originX, originY, boxWidth, boxHeight);
                graphics.setColor(181, 33, 0);
                graphics.drawRect(originX + 1, originY + 1, boxWidth - 2, boxHeight - 2);

                String line;

                line = GameTopLevel.getApp().infoTitle;
                // The title sits on row 0 and the text on row 2, leaving one blank row between.
                int textX = originX + 1 + (boxWidth - 2 - GameTopLevel.fontWidth() * line.length() >> 1);
                int textY = originY + 4 + 0 * (GameTopLevel.fontHeight() + 1);
                TextRenderer.drawText(graphics, line, textX, textY, 20, null);

                line = GameTopLevel.getApp().infoText;
                textX = originX + 1 + (boxWidth - 2 - GameTopLevel.fontWidth() * line.length() >> 1);
                textY = originY + 4 + 2 * (GameTopLevel.fontHeight() + 1);
                TextRenderer.drawText(graphics, line, textX, textY, 20, null);
            }

            if (!fullScreen && ready) {
                int posX = 0;
                int posY = super.getHeight() - 12;
                graphics.setColor(0, 0, 0);
                // When the left label is the screen title, only the left quarter of the bar is
                // cleared; otherwise the whole bar width is cleared.
                if (title.equals(leftCommand.getLabel())) {
                    graphics.fillRect(posX, posY, super.getWidth() / 4, super.getHeight());
                } else {
                    graphics.fillRect(posX, posY, super.getWidth(), super.getHeight());
                }

                TextRenderer.drawText(graphics, leftCommand.getLabel(), posX, posY, 20, null);
                // The right label is right-aligned by its length times fontWidth.
                TextRenderer.drawText(graphics, rightCommand.getLabel(), super.getWidth() - GameTopLevel.fontWidth() * rightCommand.getLabel().length(), posY, 20, null);
            }
        } else {
            super.paint(graphics);
        }

    }

    private void drawCursor(Graphics graphics) {
        // The highlight is 5 pixels wider than the item text, centred the same way, and starts one
        // pixel above its row.
        int x = originX + (boxWidth - 2 - (GameTopLevel.fontWidth() * items[cursorIndex].length() + 5) >> 1);
        int y = originY + 8 - 1 + (cursorIndex - scrollOffset) * (GameTopLevel.fontHeight() + 1);
        graphics.fillRect(x, y, GameTopLevel.fontWidth() * items[cursorIndex].length() + 5, GameTopLevel.fontHeight() + 1);
    }

    public void refresh() {
    }

    public MenuScreen(int state) {
        BaseCanvas.setState(state);

        // Reads the static size set by showMenu, so the box is centred only if showMenu ran first.
        originX = (super.getWidth() - boxWidth) >> 1;
        originY = (super.getHeight() - (boxHeight - 2)) >> 1;

        gameAction = 0;

        scrollOffset = 0;
        lastVisible = 0;
        visibleRows = 0;

        infoVisible = false;
        expanded = false;

        blankCommand = new Command(" ", Command.OK, 1);

        if (!getClass().toString().equals("javax.microedition.lcdui.Canvas")) {
            leftCommand = showCommand;
            rightCommand = blankCommand;
            fullScreen = false;
        } else {
            super.addCommand(showCommand);
            super.addCommand(blankCommand);
            super.setCommandListener(this);
            fullScreen = true;
        }

        ready = false;
        selectedValue = -1;
    }

    /**
     * BACK-type commands (show, hide) toggle the list. Any other type commits the highlighted item
     * and closes the list when expanded, otherwise it toggles the info panel.
     */
    public void commandAction(Command command, Displayable label) {
        if (command.getCommandType() == Command.BACK) {
            expanded = !expanded;
            // Opening the list closes the info panel; in both branches the command pair is
            // swapped, either on the platform or in the drawn labels.
            if (expanded) {
                infoVisible = false;
                if (fullScreen) {
                    removeCommand(showCommand);
                    removeCommand(blankCommand);
                    super.addCommand(hideCommand);
                    super.addCommand(cancelCommand);
                } else {
                    leftCommand = cancelCommand;
                    rightCommand = hideCommand;
                }
            } else {
                if (fullScreen) {
                    removeCommand(hideCommand);
                    removeCommand(cancelCommand);
                    super.addCommand(showCommand);
                    super.addCommand(blankCommand);
                } else {
                    leftCommand = showCommand;
                    rightCommand = blankCommand;
                }
            }
        } else {
            if (expanded) {
                if (fullScreen) {
                    removeCommand(hideCommand);
                    removeCommand(cancelCommand);
                }

                // Stored before the screen switch so takeSelection can read it afterwards. Closed
                // first, so a paint that comes after the switch released the items draws no list.
                expanded = false;
                selectedValue = itemValues[cursorIndex];
                GameTopLevel.switchScene(2);
            } else {
                infoVisible = !infoVisible;
            }
        }
    }

    protected void keyPressed(int key) {
        if (!ready) {
            return;
        }

        if (!fullScreen) {
            // Without platform commands, key -6 acts as the left label and -5 or -7 as the right
            // one.
            if (key == -6) {
                commandAction(leftCommand, this);
                return;
            } else if (key == -5 || key == -7) {
                commandAction(rightCommand, this);
                return;
            }
        }

        if (expanded) {
            gameAction = super.getGameAction(key);
            switch (gameAction) {
                case FullCanvas.UP: // Up
                    // Cursor and scroll move together, each stopping at its own bound.
                    if (scrollOffset > 0) {
                        --scrollOffset;
                    }
                    if (cursorIndex > 0) {
                        --cursorIndex;
                    }
                    break;
                case FullCanvas.DOWN: // Down
                    // With 10 items and 6 visible rows, scrolling stops at offset 3, where rows 3
                    // to 9 are drawn.
                    if (scrollOffset + visibleRows + 1 < items.length) {
                        ++scrollOffset;
                    }
                    if (cursorIndex + 1 < items.length) {
                        ++cursorIndex;
                    }
                    break;
            }
        }
    }

    protected void keyReleased(int key) {
        if (expanded) {
            gameAction = 0;
        }
    }

    public void release() {
        PuzzleScreen.resetSplash();
        // items holds Strings, so releaseAll only nulls its entries, which also empties the array
        // the caller passed to showMenu.
        super.releaseAll(items);

        items = null;
        itemValues = null;
        boxWidth = 0;
        boxHeight = 0;
        colorOne = 0;
        colorTwo = 0;
        colorThree = 0;
    }

    /**
     * Returns the pending id once and resets it to -1; getSelection reads it without clearing.
     */
    public static int takeSelection() {
        int value = selectedValue;
        selectedValue = -1;
        return value;
    }

    public static int getSelection() {
        return selectedValue;
    }

    public static void showMenu(String show, String cancel, String hide, String[] itemNames, int[] itemIds, int maxWidth, int maxHeight, int[] colorIds, Image modalBackground) {
        boxWidth = maxWidth;
        // boxHeight is maxHeight less 13, and less 10 more when maxHeight reaches
        // largeScreenHeight: 100, when below that, gives 87.
        boxHeight = maxHeight - 13;

        if (maxHeight >= GameTopLevel.largeScreenHeight) {
            boxHeight -= 10;
        }

        itemValues = itemIds;
        items = itemNames;

        colorOne = 0x00FF0000;
        colorTwo = 0x00FF0000;
        colorThree = 0x00FF0000;

        // The red default is replaced only when exactly three ids are given, each cut to 24 RGB
        // bits.
        if (colorIds != null && colorIds.length == 3) {
            colorOne = colorIds[0] & 0x00FFFFFF;
            colorTwo = colorIds[1] & 0x00FFFFFF;
            colorThree = colorIds[2] & 0x00FFFFFF;
        }

        // New Command objects are made on each call; the constructor picks up showCommand, and
        // commandAction swaps in hide and cancel.
        showCommand = new Command(show, Command.BACK, 1);
        cancelCommand = new Command(cancel, Command.OK, 1);
        hideCommand = new Command(hide, Command.BACK, 1);
    }
}
