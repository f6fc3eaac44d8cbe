/*
 * Full-screen canvas that keeps one static instance so other code can paint, query the screen size
 * and run a small state machine through static fields. Painting goes to paintContent, which
 * subclasses override, and key events go to KeyHandler. Hiding pauses the game through Main and
 * sets wasHidden. Showing calls restoreState, which leaves state 3 for savedState, sets idleTimer
 * and may reopen the in-game menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameDisplay extends Canvas {

public boolean wasHidden = false;
public static int idleTimer = 0;
static boolean platformRequestEnabled;

public static int screenWidth = 0;
public static int screenHeight = 0;
private static GameDisplay instance;
protected static Image offscreenImage;

protected static int splashColor = 0;

public static byte currentState;

public static byte mode = 0;


public static byte savedState;

public static boolean sizeDirty = false;

    public GameDisplay()
    {
        mode = 0;
        // The static helpers such as repaintNow and paint act on this instance, so a GameDisplay
        // must be built before they are called.
        instance = this;
        this.setFullScreenMode(true);
    }

    public final void paint(Graphics g)
    {
        instance.paintContent(g);
    }
    
    public boolean paintContent(Graphics g) 
    {
        return false;
    }

    public static void repaintNow()
    {
        instance.repaint();
        // serviceRepaints blocks until the queued paint has run, so the frame is drawn when this
        // returns.
        instance.serviceRepaints();
    }

    public static final void requestRepaint()
    {
        repaintNow();
    }

    public void keyPressed(int keyCode)
    {
        KeyHandler.keyPressed(keyCode, this);
    }

    public void keyReleased(int keyCode)
    {
        KeyHandler.keyReleased();
    }

    public boolean initScreen()
    {
        currentState = 100;
        screenHeight = this.getHeight();
        screenWidth = this.getWidth();
        return true;
    }

    public void sizeChanged(int width, int height)
    {
        screenWidth = width;
        screenHeight = height;
        sizeDirty = true;
    }

    protected void hideNotify()
    {
        Main.pauseGame();
        wasHidden = true;
    }

    protected void showNotify()
    {
        restoreState();
    }

    public final void restoreState()
    {
        if (currentState == 3)
        {
            currentState = savedState;
            if (GameMenu.soundMode == 5)
                wasHidden = true;
        }   
        idleTimer = 5;
        // The in-game menu is only reopened for game phases 4 to 6, and never while the state is
        // 1.
        if (currentState != 1 && (GameEngine.gamePhase >= 4 && GameEngine.gamePhase < 7))
            GameScreen.inMenu = true;  
        System.gc();
    }
    
    public static boolean openUrl(String url)
    {
        if (!platformRequestEnabled) 
        {
            return false;
        }
        boolean launched;
        launched = false;
        try {
            // Any exception from the platform request is swallowed and reported as false, the same
            // result as when requests are disabled.
            launched = Main.instance.platformRequest(url);
        } catch (Exception e) { }
        return launched;
    }

}
