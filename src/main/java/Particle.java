/**
 * Holds one falling item's tile type and screen position, starting at the origin.
 */
final class Particle {
int tag;

int type;

int x;

int y;

boolean landingSoundDue;

Particle() {
    this.x = 0;
    this.y = 0;
    this.landingSoundDue = true;
}
}
