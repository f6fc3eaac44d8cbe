/*
 * Plays one sound resource at a time through the Mobile Media API, with a per-sound priority
 * deciding whether a new request may interrupt the current one. The resource name is the path for
 * the id plus the extension chosen by type, and the same type index picks the MIME type. playing
 * holds the id being heard and is reset to -1 by stop and by the listener when the player ends,
 * stops or closes, so a finished sound no longer blocks lower-priority ones.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundManager {
    public static boolean soundOff;

    private static final String[] extensions = { ".wav", ".mid", ".amr", ".mp3" };
    private static final String[] mimeTypes = { "audio/x-wav", "audio/midi", "audio/amr", "audio/mpeg" };

    private String[] paths;
    private int type;
    private int[] priorities;
    private Player player;
    int playing = -1;

    private PlayerListener listener = new PlayerListener() {
        public void playerUpdate(Player p, String event, Object data) {
            if (p == player && (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.STOPPED.equals(event)
                    || PlayerListener.CLOSED.equals(event)))
                playing = -1;
        }
    };

    public SoundManager(String[] paths, int type) {
        this.paths = paths;
        // A type outside 0 to 3 falls back to 0, the WAV entry.
        this.type = type >= 0 && type < extensions.length ? type : 0;
        priorities = new int[paths.length];
    }

    /**
     * Parses one comma-separated number per path: "1, 3,2" gives 1, 3 and 2 for three paths; any
     * bad or missing number sets every priority to 0.
     */
    public void configure(String priority) {
        int[] values = new int[paths.length];
        try {
            int start = 0;
            for (int i = 0; i < values.length; i++) {
                int end = priority.indexOf(',', start);
                if (end < 0)
                    end = priority.length();
                values[i] = Integer.parseInt(priority.substring(start, end).trim());
                start = end + 1;
            }
        } catch (Exception exception) {
            values = new int[paths.length];
        }
        priorities = values;
    }

    public void play(int id, int loops) {
        if (soundOff)
            return;
        // A request of lower priority than the sound playing is dropped; equal or higher priority
        // replaces it.
        if (playing >= 0 && priorities[id] < priorities[playing])
            return;
        stop();
        InputStream input = null;
        try {
            input = Main.mainClass.getResourceAsStream(paths[id] + extensions[type]);
            if (input == null)
                return;
            player = Manager.createPlayer(input, mimeTypes[type]);
            player.addPlayerListener(listener);
            player.realize();
            player.prefetch();
            playing = id;
            // One play is the player's default, so the loop count is set only for other values,
            // such as -1 for endless looping.
            if (loops != 1)
                player.setLoopCount(loops);
            player.start();
        } catch (Exception exception) {
            // On any failure the player is released and the stream closed.
            stop();
            try {
                input.close();
            } catch (Exception closeFailed) {}
        }
    }

    public void stop() {
        Player p = player;
        // Fields are cleared first, so events from the player being closed no longer match player
        // in the listener.
        player = null;
        playing = -1;
        if (p != null) {
            try {
                p.stop();
            } catch (Exception exception) {}
            p.close();
        }
    }
}
