/**
 * Point at x, y whose life starts at the length of Sprite.frames[2].
 */
final class Spark {
    int x;
    int y;
    int life;

    Spark(int x, int y) {
        this.x = x;
        this.y = y;
        this.life = Sprite.frames[2].length;
    }
}
