/*
 * Edits and draws a short name in a centred box built from sprite-sheet frames. setBounds sets the
 * title and a default name from TextRenderer strings and fixes the box geometry. paint draws the
 * title, frame, centred text and cursor, but only while dirty is set. Each edit method changes
 * text or cursorPos and sets dirty so the next paint redraws. Text is capped at seven characters,
 * and insertText leaves cursorPos for the caller to move.
 */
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
	
	public final void setBounds(int lineHeight, int width, int left, int top, int extraHeight) {
		title = TextRenderer.getString("ENTNAM");
		
		if (text.length() == 0) {
			text = TextRenderer.getString("NONAME");
			cursorPos = text.length();
		}
		
		// The box is 4 pixels taller than a line, 8 narrower than the given width and inset 4 from
		// the left, so width 120 gives w 112.
		h = lineHeight + 4;
		w = width - 8;
		
		x = left + 4;
		y = top + (extraHeight >> 1);
	}
	
	public final void paint(Graphics g) 
	{
		if (!dirty) return;
		
		int yy = y;

		int r = x + (w >> 1);
		
		int t = TextRenderer.getHeight(4);

		// The cursor is drawn only while cursorState is non-negative.
		int cursorOn = cursorState >= 0 ? 1 : 0;
		int xo = g.getClipX();
		int yo = g.getClipY();
		int wo = g.getClipWidth();
		int ho = g.getClipHeight();
		
		if (title != null) {
			TextRenderer.drawString(g, title, GameDisplay.screenWidth >> 1, yy - 2, Graphics.HCENTER | Graphics.BOTTOM, 8);
		}

		int tileWidth = SpriteSheet.frameWidth(191);
		int capWidth = SpriteSheet.frameWidth(185);
		// Minus binds before the shift, so screen 176 with w 112 puts the first tile at 32 +
		// capWidth; rightX mirrors it from the right edge.
		int tileX = (GameDisplay.screenWidth - w >> 1) + capWidth;
		int rightX = GameDisplay.screenWidth - tileX; 
		SpriteSheet.drawFrame(g, tileX, yy, 185, 24);
		SpriteSheet.drawFrame(g, tileX, yy + h, 186, 40);
		while (tileX < rightX - tileWidth) {
			SpriteSheet.drawFrame(g, tileX, yy, 191, 20);
			SpriteSheet.drawFrame(g, tileX, yy + h, 189, 36);
			tileX += tileWidth;
		}
		SpriteSheet.drawFrame(g, rightX, yy, 191, 24);
		SpriteSheet.drawFrame(g, rightX, yy + h, 189, 40);
		SpriteSheet.drawFrame(g, rightX, yy, 192, 20);
		SpriteSheet.drawFrame(g, rightX, yy + h, 190, 36);
		
		// Text and cursor are clipped to the box, and the saved clip is restored at the end.
		g.clipRect(x, yy, w + 1, h + 1);
		int l = t >> 1;
		
		int textOffsetX = 0;
		yy = yy + 0 + ((h - t) >> 1);
		if (text.length() > 0) {
			// Minus half the text width centres the text on r.
			textOffsetX = -(TextRenderer.getWidth(text, 8) >> 1);
			TextRenderer.drawString(g, text, r + textOffsetX, yy, Graphics.TOP | Graphics.LEFT, 8);
			
			if (cursorOn != 0 && cursorPos <= text.length()) {
				SpriteSheet.drawFrame(g, r + textOffsetX + TextRenderer.getWidth(text.substring(0, cursorPos), 8), yy + l, 174, 6);
			}
		} else if (cursorOn != 0) {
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
			String before = text.substring(0, index);
			String after = text.substring(index, l);
			text = before + txt + after;
		} else if (index == 0) { 
			text = txt + text;
		} else if (index == l) { 
			text = text + txt;
		} 
		
		// For example, "ABCDEFG" with "X" inserted at 3 becomes "ABCXDEF".
		if (text.length() > 7) text = text.substring(0, 7);
		
		dirty = true;
	}

	void deleteCharAt(int index) {
		int l = text.length();
				
		// Removes the character before index, so "ABC" at 2 gives "AC"; index 0 removes nothing.
		if (index > 0 && index <= l - 1) {
			text = text.substring(0, index - 1) + text.substring(index, l);
		} else if (index != 0 && index == l) { 
			text = text.substring(0, index - 1);
		}
		
		dirty = true;
	}
	
	public final void backspace() {
		KeyHandler.backPressed = false;
		// Deleting before moving left removes the character left of the cursor; at position 0
		// nothing changes.
		deleteCharAt(cursorPos);
		moveCursorLeft();
	}
}
