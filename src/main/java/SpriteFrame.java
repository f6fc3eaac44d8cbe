/**
 * Mutable holder with no methods: a short image field, nineteen int fields, and parts, which
 * starts as four null int arrays.
 */
final class SpriteFrame {
    short image;
    int offsetX;
    int offsetY;
    int width;
    int height;

    int left;
    int top;
    int right;
    int bottom;
    int[][] parts = new int[4][];
    int duration;
    int originX;
    int originY;
    int anchorX1;
    int anchorY1;
    int anchorX2;
    int anchorY2;
    int anchorX3;
    int anchorY3;
    int anchorX4;
    int anchorY4;
}
