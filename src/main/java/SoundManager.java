public final class SoundManager {
    public static boolean soundOff;

    public SoundManager(String[] paths, int type) {}
    public void configure(String priority) {}
    public void play(int id, int loops) {}
    public void stop() {}
}
