final class Cell2 {
	public int x;
	public int y;
	public int size;
	public String label;
	
	Cell2(int x, int y, int value) {
        this.label = Integer.toString(value);
		this.x = x;
		this.y = y;
		this.size = 32;
	}
}
