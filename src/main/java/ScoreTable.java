public final class ScoreTable {
    public static int[] scores = new int[4];

    public static void load(int gameType) {}
    public static boolean qualifies(int score) { return false; }
    public static int rankOf(int score, int gameType) { return -1; }
}
