/**
 * Score label text with a position and a life counter that starts at 32.
 */
final class ScorePopup {
	public int x;
	public int y;
	public int life;
	public String label;
	
	ScorePopup(int x, int y, int value) {
        this.label = Integer.toString(value);
		this.x = x;
		this.y = y;
		this.life = 32;
	}
}
