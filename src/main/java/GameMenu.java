import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameMenu {
    public static int itemHeight, itemGap, titleX, iconX, footerY, statusRowBase, optionRows;
    public static int contentY, contentHeight, contentWidth;
    public static int screenState, currentState = -10, currentScreen, selectedOption, lastResult;
    public static int menuMode, toggleState, pendingKey;
    public static boolean paintPending;
    public static int[][] menuLayouts = new int[8][];
    public static String[] itemLabels;
    public static int[] savedItems;
    public static Vector messages = new Vector();
    public static TextField editor;
    public static TextScroller gameView = new TextScroller();

    public static void init() {}
    public static void computeLayout() {}
    public static void recalcLayout() {}
    public static void setScreen(int screen) {}
    public static boolean update() { return false; }
    public static int handleKeys(boolean held) { return -1; }
    public static boolean paint(Graphics g) { return false; }
    public static void changeScreen(int screen, boolean flag) {}
    public static void initScoreList() {}
    public static void resetGame() {}
    public static void release() {}
    public static void shuffleSlots() {}
    public static void playFeedback(int id, int loops) {}
    public static void drawBackground(Graphics g) {}
    public static void drawPanel(Graphics g, int x, int y, int w, int h) {}
    public static void drawMessageList(Graphics g, Vector list, int flag, boolean a, boolean b) {}
    public static String[] parseSmsInfo(String text, int sep, boolean on) { return null; }
}
