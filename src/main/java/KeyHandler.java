/*
 * Turns key codes into a bitmask of directions and actions, tracks multi-tap letter entry on the
 * digit keys, and checks a rolling buffer of typed digits against sequences held in Main.keyParts.
 * keyPressed sets bits in flags, keyReleased marks the key as held, clearKeys copies flags into
 * lastFlags and empties it, and tick counts frames and idle time. Detection of a repeated left or
 * right press reads lastFlags, so it depends on clearKeys running between frames.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyHandler {
    public static int lastFlags;
    public static int flags;
    public static boolean held;
    private static int holdTicks = 5;
    public static String[] keyLetters = new String[]{"", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
    private static int lastDigit = -1;
    private static int letterIndex = 0;
    public static boolean charReady = false;
    public static boolean charChanged = false;
    public static boolean backPressed = false;
    private static long lastKeyTime = 0;
    public static byte idleTicks = 0;
    public static int leftSoftKey = -6;
    public static int rightSoftKey = 0;
    public static int menuKey = -7;
    public static int selectKey = 0;
    private static int backKey = -8;
    public static int currentKey;
    private static int gameAction;

    public static void clearKeys() {
        lastFlags = flags;
        flags = 0;
        currentKey = 0;
        held = false;
        gameAction = 0;
        backPressed = false;
        charReady = false;
    }

    public static void keyPressed(int keyCode, Canvas canvas) {
        int digit;
        // Codes 48 to 57 are the characters '0' to '9' and map to their digit; any other code
        // gives 20, which fails the length test and skips the buffer work.
        if ((digit = keyCode == 49 ? 1 : (keyCode == 50 ? 2 : (keyCode == 51 ? 3 : (keyCode == 52 ? 4 : (keyCode == 53 ? 5 : (keyCode == 54 ? 6 : (keyCode == 55 ? 7 : (keyCode == 56 ? 8 : (keyCode == 57 ? 9 : (keyCode == 48 ? 0 : 20))))))))))
                < "0123456789".length()) {
            // Keep a rolling buffer of the most recent digits to match entered key sequences
            Main.keyParts[0] = new StringBuffer().append(Main.keyParts[0]).append("0123456789".substring(digit, digit + 1)).toString();
            // Appending one digit and dropping the first character keeps the buffer length fixed,
            // so endsWith always tests the latest presses.
            Main.keyParts[0] = Main.keyParts[0].substring(1);
            if (Main.cheatActive && GameDisplay.currentState == 2) {
                if (Main.keyParts[0].endsWith(Main.keyParts[1])) {
                    // After a match a space is shifted in, so the matched suffix is gone and the
                    // same sequence cannot fire again on the next digit.
                    Main.keyParts[0] = new StringBuffer().append(Main.keyParts[0]).append(" ").toString().substring(1);
                    GameEngine.setProgress(GameScreen.currentStage[GameScreen.gameType]);
                } else if (Main.keyParts[0].endsWith(Main.keyParts[3])) {
                    Main.keyParts[0] = new StringBuffer().append(Main.keyParts[0]).append(" ").toString().substring(1);
                    GameEngine.setProgress(99);
                } else {
                    // A stage sequence is keyParts[2], the stage number, then keyParts[2] again;
                    // each stage from 1 to the current game type's maximum is tried.
                    for (int n = 1; n <= GameScreen.maxStages[GameScreen.gameType]; ++n) {
                        if (Main.keyParts[0].endsWith(new StringBuffer().append(Main.keyParts[2]).append(n).append(Main.keyParts[2]).toString())) {
                            Main.keyParts[0] = new StringBuffer().append(Main.keyParts[0]).append(" ").toString().substring(1);
                            GameEngine.setProgress(n);
                        }
                    }
                }
            }
            if (Main.cheatsEnabled && Main.keyParts[0].endsWith(Main.keyParts[Main.keyParts.length - 1])) {
                Main.cheatActive = !Main.cheatActive;
            }
        }
        currentKey = keyCode;
        held = false;
        holdTicks = 0;
        if (keyCode == leftSoftKey || keyCode == rightSoftKey) {
            flags |= 16384;
            return;
        }
        if (keyCode == menuKey || keyCode == selectKey) {
            flags |= 32768;
            return;
        }
        if (keyCode == backKey) {
            backPressed = true;
            return;
        }
        // Multi-tap entry: the same digit again within 1000 ms moves to the next letter on that
        // key, wrapping to the first; a different digit or a slower press starts at the first
        // letter and sets charChanged. Pressing '2' quickly four times gives A, B, C, then A. Keys
        // 0 and 1 have no letters, so their index stays 0.
        digit = currentKey - 48;
        long timestamp = System.currentTimeMillis();
        int charGap = (int)(timestamp - lastKeyTime);
        lastKeyTime = timestamp;
        if (digit >= 0 && digit < keyLetters.length) {
            if (digit != lastDigit) {
                letterIndex = 0;
                lastDigit = digit;
                charChanged = true;
            } else {
                if (charGap < 1000) {
                    charChanged = false;
                    ++letterIndex;
                    if (letterIndex >= keyLetters[lastDigit].length()) {
                        letterIndex = 0;
                    }
                } else {
                    charChanged = true;
                    letterIndex = 0;
                }
            }
            charReady = true;
            idleTicks = 0;
        }
        gameAction = 0;
        try {
            // getGameAction can throw IllegalArgumentException for a code the device does not map,
            // in which case the action stays 0.
            gameAction = canvas.getGameAction(keyCode);
        }
        catch (Exception e) {}
        if (keyCode == 48 || keyCode == 42 || keyCode == 35) {
            if (keyCode == 42) {
                flags |= 4096;
                return;
            } else if (keyCode == 35) {
                flags |= 8192;
                return;
            } else {
                flags |= 65536;
                return;
            }
        }
        if (keyCode == 49) {
            // -2085 is ~(4 | 32 | 2048), so key 1 clears the bits that keys 3 and 6 and a repeated
            // 6 set; -1034 is ~(1 | 8 | 1024), which key 3 uses to clear the bits of keys 1 and 4
            // and a repeated 4.
            flags = (flags |= 1) & -2085;
            return;
        }
        if (keyCode == 50) {
            flags |= 2;
            return;
        }
        if (keyCode == 51) {
            flags = (flags |= 4) & -1034;
            return;
        }
        if (keyCode == 52) {
            // A press of 4 while bit 8 is still in this frame's flags or the previous frame's sets
            // bit 1024 in place of bit 8, so a quick repeat reads as a separate action; key 6 does
            // the same with bits 32 and 2048.
            if ((flags & 8) == 0 && (lastFlags & 8) == 0 || holdTicks >= 5) {
                flags = (flags |= 8) & -2085;
                return;
            } else {
                flags = (flags |= 1024) & -2085;
                flags &= -9;
                return;
            }
        }
        if (keyCode == 53) {
            flags |= 16;
            return;
        }
        if (keyCode == 54) {
            if ((flags & 32) == 0 && (lastFlags & 32) == 0 || holdTicks >= 5) {
                flags = (flags |= 32) & -1034;
                return;
            } else {
                flags = (flags |= 2048) & -1034;
                flags &= -33;
                return;
            }
        }
        if (keyCode == 55) {
            // -3109 clears bits 4, 32, 1024 and 2048; key 9's mask -1097 clears 8, 64 and 1024.
            flags = (flags |= 64) & -3109;
            return;
        }
        if (keyCode == 56) {
            flags |= 128;
            return;
        }
        if (keyCode == 57) {
            flags = (flags |= 256) & -1097;
            return;
        }
        // Codes that are not digits, '*' or '#' fall back to the canvas game action: UP sets the
        // same bit as key 2, LEFT as key 4, FIRE as key 5, RIGHT as key 6 and DOWN as key 8, and
        // anything else sets 65536 as key 0 does.
        if (gameAction == 1) {
            flags |= 2;
            return;
        } else if (gameAction == 2) {
            if ((flags & 8) == 0 && (lastFlags & 8) == 0 || holdTicks >= 5) {
                flags = (flags |= 8) & -2085;
                return;
            } else {
                flags = (flags |= 1024) & -2085;
                flags &= -9;
                return;
            }
        } else if (gameAction == 8) {
            flags |= 16;
            return;
        } else if (gameAction == 5) {
            if (((flags) & 32) == 0 && (lastFlags & 32) == 0 || holdTicks >= 5) {
                flags = (flags |= 32) & -1034;
                return;
            } else {
                flags = (flags |= 2048) & -1034;
                flags &= -33;
                return;
            }
        } else if (gameAction == 6) {
            flags |= 128;
            return;
        } else {
            flags |= 65536;
            return;
        }
    }

    public static void keyReleased() {
        // The pressed bits stay set here; only clearKeys empties flags.
        lastFlags = flags;
        held = true;
        currentKey = 0;
    }

    public static void tick() {
        ++holdTicks;
        // idleTicks goes from 0 to 1 once more than 1000 ms pass after the last timed key press;
        // this method never raises it further, and a digit press resets it.
        if (idleTicks == 0) {
            long timestamp = System.currentTimeMillis();
            int idleGap = (int)(timestamp - lastKeyTime);
            if (idleGap > 1000) {
                ++idleTicks;
            }
        }
    }

    public static String currentLetter() {
        // Gives an empty string before any digit has been pressed and for keys 0 and 1, which
        // carry no letters.
        if (lastDigit >= 0 && keyLetters[lastDigit].length() > 0 && lastDigit < keyLetters.length && letterIndex >= 0) {
            return keyLetters[lastDigit].substring(letterIndex, letterIndex + 1);
        }
        return "";
    }
}
