import javax.microedition.lcdui.Graphics;

/*
 * Single-line name entry box drawn with sprite frames.
 */
public final class TextField {
	private String title = "";
	String text = "";
	int cursorPos = 0;
	private int w, h, x, y;
	
	boolean dirty = true;
	int cursorState;
	
	public TextField() { }
	
	public final void setBounds(int map_w, int mapvis_w, int mapvis_y, int viewport_h, int pos) {
		title = TextRenderer.getString("ENTNAM");
		
		if (text.length() == 0) {
			text = TextRenderer.getString("NONAME");
			cursorPos = text.length();
		}
		
		h = map_w + 4;
		w = mapvis_w - 8;
		
		x = mapvis_y + 4;
		y = viewport_h + (pos >> 1);
	}
	
	public final void paint(Graphics g) 
	{
		if (!dirty) return;
		
		int xx = 0;
		int yy = 0;
		xx += x;
		yy += y;

		int r = xx + (w >> 1);
		
		int t = TextRenderer.getHeight(4);

		int greenFrame = cursorState >= 0 ? 1 : 0;
		int xo = g.getClipX();
		int yo = g.getClipY();
		int wo = g.getClipWidth();
		int ho = g.getClipHeight();
		
		if (title != null) {
			TextRenderer.drawString(g, title, GameDisplay.screenWidth >> 1, yy - 2, Graphics.HCENTER | Graphics.BOTTOM, 8);
		}

		int ersm = SpriteSheet.frameWidth(191);
		int x1 = SpriteSheet.frameWidth(185);
		int ax = (GameDisplay.screenWidth - w >> 1) + x1;
		int xR = GameDisplay.screenWidth - ax; 
		SpriteSheet.drawFrame(g, ax, yy, 185, 24);
		SpriteSheet.drawFrame(g, ax, yy + h, 186, 40);
		while (ax < xR - ersm) {
			SpriteSheet.drawFrame(g, ax, yy, 191, 20);
			SpriteSheet.drawFrame(g, ax, yy + h, 189, 36);
			ax += ersm;
		}
		SpriteSheet.drawFrame(g, xR, yy, 191, 24);
		SpriteSheet.drawFrame(g, xR, yy + h, 189, 40);
		SpriteSheet.drawFrame(g, xR, yy, 192, 20);
		SpriteSheet.drawFrame(g, xR, yy + h, 190, 36);
		
		g.clipRect(xx, yy, w + 1, h + 1);
		int l = t >> 1;
		
		int tox = 0;
		yy = yy + 0 + ((h - t) >> 1);
		if (text.length() > 0) {
			tox = -(TextRenderer.getWidth(text, 8) >> 1);
			TextRenderer.drawString(g, text, r + tox, yy, Graphics.TOP | Graphics.LEFT, 8);
			
			if (greenFrame != 0 && cursorPos <= text.length()) {
				SpriteSheet.drawFrame(g, r + tox + TextRenderer.getWidth(text.substring(0, cursorPos), 8), yy + l, 174, 6);
			}
		} else if (greenFrame != 0) {
			SpriteSheet.drawFrame(g, r - (SpriteSheet.frameWidth(174) >> 1), yy + l, 174, 6);
		}
		
		dirty = false;
		g.setClip(xo, yo, wo, ho);
	}

	public final String getText() {
		return text;
	}
	
	void moveCursorLeft() {
		cursorPos--;
		if (cursorPos < 0) cursorPos = 0;
		
		dirty = true;
	}
	
	void moveCursorRight() {
		int l = text.length();
		if (l > 0) {
			cursorPos++;
			if (cursorPos > l) cursorPos = l;
		}
		
		dirty = true;
	}
	
	void insertText(int index, String txt) {
		int l = text.length();

		if (index > 0 && index <= l - 1) {
			String s1 = text.substring(0, index);
			String s2 = text.substring(index, l);
			text = s1 + txt + s2;
		} else if (index == 0) { 
			text = txt + text;
		} else if (index == l) { 
			text = text + txt;
		} 
		
		if (text.length() > 7) text = text.substring(0, 7);
		
		dirty = true;
	}

	void deleteCharAt(int index) {
		int l = text.length();
				
		if (index > 0 && index <= l - 1) {
			text = text.substring(0, index - 1) + text.substring(index, l);
		} else if (index != 0 && index == l) { 
			text = text.substring(0, index - 1);
		}
		
		dirty = true;
	}
	
	public final void backspace() {
		KeyHandler.backPressed = false;
		deleteCharAt(cursorPos);
		moveCursorLeft();
	}
}
