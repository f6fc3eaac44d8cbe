/*
 * Starts the game as a MIDlet and runs its frame loop on a separate thread: startApp creates the
 * GameScreen once, shows it and starts run, which initialises the screen and then processes input
 * and repaints about every 25 ms until GameDisplay.currentState becomes 99. Pausing and destroying
 * act through that shared state value and the stored progress. Static flags here configure the
 * loop and other classes, and two checks compare entries decoded by hexToBytes against application
 * and system properties, recording the outcome in a table.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Main extends MIDlet implements Runnable {
    public static Main instance;
    public static Class mainClass;
    /** Keypad codes: [0] the last digits pressed, [1] restart the stage, [2] the marks around a stage number, [3] win the round, the last turns the cheat codes on and off. */
    public static String[] keyParts = { "          ", "7770", "0", "7779", "7777" };
    public static boolean cheatActive = false;
    public static boolean cheatsEnabled = false;
    public static boolean showDebugInfo = false;
    public static boolean trialMode = false;
    public static boolean autoRefresh = true;
    public static boolean soundEnabled = true;
    public static boolean fastRender = true;
    public static boolean useTimer = true;
    /**
     * Shortest sleep per frame, so the loop yields even when a frame overran its 25 ms.
     */
    public static int minFrameTime = 1;
    public static boolean skipFrame = false;
    public static boolean moreGamesEnabled = false;
    public static String appVersion;

    private GameScreen screen;

    public Main() {
        instance = this;
        mainClass = getClass();
        appVersion = getAppProperty("MIDlet-Version");
    }

    protected void startApp() {
        // The guard keeps a resume after pauseApp from creating a second screen and thread.
        if (screen == null) {
            screen = new GameScreen();
            Display.getDisplay(this).setCurrent(screen);
            new Thread(this).start();
        }
    }

    protected void pauseApp() {
        pauseGame();
    }

    public void destroyApp(boolean unconditional) {
        // An unconditional destroy saves progress; otherwise state 99 ends the run loop, which
        // then calls notifyDestroyed.
        if (unconditional)
            GameScreen.saveProgress(true);
        else
            GameDisplay.currentState = 99;
    }

    public void run() {
        screen.initScreen();
        // The frame counter is a byte, so it wraps from 127 to -128.
        byte frame = 0;
        while (GameDisplay.currentState != 99) {
            long start = System.currentTimeMillis();
            screen.processInput(frame++);
            if (autoRefresh)
                GameDisplay.repaintNow();
            else
                screen.repaint();
            // A frame that took 10 ms sleeps 15; one that took 30 ms gives -5 and sleeps
            // minFrameTime instead.
            long left = 25L - (System.currentTimeMillis() - start);
            sleepFor(left > minFrameTime ? left : minFrameTime);
        }
        notifyDestroyed();
    }

    public static void sleepFor(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {}
    }

    public static void settle() {
        System.gc();
        Thread.yield();
    }

    public static void pauseGame() {
        // Only play states 0 to 2 are saved and replaced by 3, so pausing twice keeps the first
        // saved state.
        if (GameDisplay.currentState >= 0 && GameDisplay.currentState <= 2) {
            GameDisplay.savedState = GameDisplay.currentState;
            GameDisplay.currentState = 3;
        }
        if (TextRenderer.soundManager != null)
            TextRenderer.soundManager.stop();
    }

    /** Two hex digits a byte; unless plain, each byte is XOR-ed with the key. */
    public static byte[] hexToBytes(String hex, int key, boolean plain) {
        // An odd trailing hex digit is ignored; for example "4142" in plain mode gives the two
        // bytes 0x41 and 0x42.
        byte[] data = new byte[hex.length() >> 1];
        for (int i = 0; i < data.length; i++) {
            int b = Integer.parseInt(hex.substring(i << 1, (i << 1) + 2), 16);
            data[i] = (byte) (plain ? b : b ^ key);
        }
        return data;
    }

    /**
     * Looks for the named property in the application properties, then the system properties, then
     * in name: value lines of a bundled resource. Missing, it stores and returns the negated
     * offset; found and, decoded with BIT10, equal to the application property named by
     * manifestKeys[0], it stores and returns a fresh negated offset. Otherwise the positive offset
     * is returned and nothing stored.
     */
    static int verifyVersion(MIDlet midlet, Hashtable propSet, String midletPropertyName, int BIT10) {
        int p_nBitOffset = GameEngine.nextRandomOffset();
        String key = GameEngine.manifestKeys[0];
        try {
            String jad = midlet.getAppProperty(midletPropertyName);
            if (jad == null)
                jad = System.getProperty(midletPropertyName);
            if (jad == null) {
                InputStream is = mainClass.getResourceAsStream(new String(GameEngine.manifestKey10));
                DataInputStream in = new DataInputStream(is);
                String line;
                try {
                    while ((line = TextRenderer.readLine(in, false)) != null) {
                        int pos = line.indexOf(':');
                        if (pos > -1 && line.substring(0, pos).equals(midletPropertyName)) {
                            // The value starts two characters after the colon, skipping the colon
                            // and one space.
                            jad = line.substring(pos + 2, line.length());
                            break;
                        }
                    }
                } catch (EOFException e) {}
                in.close();
            }
            if (jad == null) {
                p_nBitOffset = -p_nBitOffset;
                propSet.put(key, p_nBitOffset + "");
                return p_nBitOffset;
            }
            String vendor = midlet.getAppProperty(key);
            if (new String(hexToBytes(jad, BIT10, false)).equals(vendor)) {
                p_nBitOffset = -GameEngine.nextRandomOffset();
                propSet.put(key, p_nBitOffset + "");
            }
        } catch (Exception e) {}
        return p_nBitOffset;
    }

    /**
     * Reads the named entry from the loaded strings; missing, the negated offset is stored and
     * returned. Otherwise the decoded entry is split on '$', any part found inside the system
     * property named by manifestKeys[1] negates the offset, and the result is stored unless an
     * exception intervenes.
     */
    static int verifyHost(MIDlet midlet, Hashtable propSet, String midletPropertyName, int BIT10) {
        int p_nBitOffset = GameEngine.nextRandomOffset();
        String key = GameEngine.manifestKeys[1];
        String jad = (String) TextRenderer.strings.get(midletPropertyName);
        if (jad == null) {
            p_nBitOffset = -p_nBitOffset;
            propSet.put(key, p_nBitOffset + "");
            return p_nBitOffset;
        }
        try {
            String platform = System.getProperty(key);
            String[] hosts = TextRenderer.split(new String(hexToBytes(jad, BIT10, false)), '$');
            for (int i = 0; i < hosts.length; i++) {
                if (platform != null && platform.indexOf(hosts[i]) >= 0) {
                    p_nBitOffset = -p_nBitOffset;
                    break;
                }
            }
            propSet.put(key, p_nBitOffset + "");
        } catch (Exception e) {}
        return p_nBitOffset;
    }
}
