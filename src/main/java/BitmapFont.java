/*
 * Draws text with glyphs cut from PNG strips, or with the device default font while useSystemFont
 * is set. load reads an image and a .dat table of characters and pixel widths for each strip
 * index, and sums the widths into x offsets within the strip. drawString and the width methods
 * search the tables in index order and use the first match. A space is not looked up; it advances
 * by spaceWidth. A font loaded while the flag is true has no tables, so it works only while the
 * flag stays true.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/*
 * Bitmap font built from numbered .png glyph strips and matching .dat glyph tables.
 */
public final class BitmapFont {
	/**
	 * Largest (width / 3) << 1 over all loaded glyphs.
	 */
	private int spaceWidth;
	private Image[] glyphImages;
	/**
	 * Glyph start x per strip: 0, then a running sum of the widths.
	 */
	private int[][] glyphOffsets;
	private byte[][] glyphWidths;
	private String[] glyphChars;
	private static int loadCount = 0;
	
	static int highlightColor = 0xFFAA02;
	static int shadowColor    = 0x1A2325;	
	int textColor = 0xFFAA00;	
	
	private BitmapFont() {
		spaceWidth = 0;
	}

	public static boolean useSystemFont = false;
	public static BitmapFont load(MIDlet m, String resFileNameWoExt, int fontCount) 
	{
		BitmapFont res = new BitmapFont();
		if (useSystemFont) return res;
		
		try {
			res.glyphChars = new String[fontCount];
			res.glyphImages = new Image[fontCount];
			res.glyphOffsets = new int[fontCount][];
			res.glyphWidths = new byte[fontCount][];
			for (int font_i = 0; font_i < fontCount; font_i++) {
				// A failed image ends loading through the outer catch, which leaves later strips
				// null.
				res.glyphImages[font_i] = Image.createImage(resFileNameWoExt + font_i + ".png");

				StringBuffer chars = new StringBuffer();
				DataInputStream in = new DataInputStream(m.getClass().getResourceAsStream(resFileNameWoExt + font_i + ".dat"));
				try {
					// The .dat layout is a count byte, one skipped byte, then a UTF string and a
					// width byte for each glyph.
					byte fontCharsLen = in.readByte();
					in.readByte();

					res.glyphOffsets[font_i] = new int[fontCharsLen + 1];
					res.glyphWidths[font_i] = new byte[fontCharsLen + 1];
					// A failed read keeps the glyphs read so far.
					try {
						for (int char_i = 0; char_i < fontCharsLen; char_i++) {
							chars.append(in.readUTF());
							res.glyphWidths[font_i][char_i] = in.readByte();
							// Division binds before the shift, so a width of 10 gives 3 << 1 = 6.
							if (res.spaceWidth < res.glyphWidths[font_i][char_i] / 3 << 1) 
							{
								res.spaceWidth = res.glyphWidths[font_i][char_i] / 3 << 1;
							}
							// Widths 5 and 7 give offsets 0, 5, 12, with the extra slot holding
							// the end position.
							res.glyphOffsets[font_i][char_i + 1] = res.glyphOffsets[font_i][char_i] + res.glyphWidths[font_i][char_i];
						}
					} catch (Exception ex) {
					}

					in.close();
					res.glyphChars[font_i] = chars.toString();
				} catch (Exception ex2) {}
			}
		} catch (Exception ex) {
			if (res.glyphImages == null) res = null;
		}

		return res;
	} 
	
	public final void drawString(Graphics g, String s, int x, int y, int anchor) 
	{
		if (useSystemFont) {
			try {
				// HCENTER with a 40-pixel string at x 100 starts drawing at 80; BASELINE is
				// handled like VCENTER.
				if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) x -= getStringWidth(s) >> 1;
				if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) x -= getStringWidth(s);
				if (((anchor & Graphics.BASELINE) == Graphics.BASELINE)
						|| ((anchor & Graphics.VCENTER) == Graphics.VCENTER)) {
					y -= getHeight2() >> 1;
				}
				if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) y -= getHeight2();

				// Four black copies, each offset one pixel, outline the text that is then drawn in
				// textColor.
				g.setColor(0x000000);
				g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
				g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
				g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
				g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
				
				g.setColor(textColor);
				g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
				return;
			} catch (Exception e) {
				return;
			}
		}

		// The clip is saved because clipRect only narrows it, and it is restored after each glyph.
		int xo = g.getClipX();
		int yo = g.getClipY();
		int wo = g.getClipWidth();
		int ho = g.getClipHeight();

		if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) x -= getStringWidth(s) >> 1;
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) x -= getStringWidth(s);
		if (((anchor & Graphics.BASELINE) == Graphics.BASELINE)
				|| ((anchor & Graphics.VCENTER) == Graphics.VCENTER)) {
			y -= getHeight2() >> 1;
		}
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) y -= getHeight2();

		int rx = x;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != ' ') {
				for (int font_i = 0; font_i < glyphChars.length; font_i++) {
					int char_i;
					if ((char_i = glyphChars[font_i].indexOf(s.charAt(i))) != -1) {
						// A glyph-wide clip, with the whole strip drawn shifted left by the
						// glyph's offset, shows only that glyph at rx; unmatched characters draw
						// nothing and do not advance rx.
						g.clipRect(rx, y, glyphWidths[font_i][char_i], glyphImages[font_i].getHeight());
						g.drawImage(glyphImages[font_i], rx - glyphOffsets[font_i][char_i], y, Graphics.TOP | Graphics.LEFT);
						g.setClip(xo, yo, wo, ho);

						rx += glyphWidths[font_i][char_i];
						break;
					}
				}
			} else {
				rx += spaceWidth;
			}
		}
	}
	
	public final int getHeight2() 
	{
		if (useSystemFont) return Font.getDefaultFont().getHeight();
		// The height of the first strip stands for all strips.
		return glyphImages[0].getHeight();
	}

	public final int getStringWidth(String s) 
	{
		if (useSystemFont) return Font.getDefaultFont().stringWidth(s);

		int charIndex = 0;
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != ' ') {
				for (int font_i = 0; font_i < glyphChars.length; font_i++) {
					if (glyphChars[font_i] != null) charIndex = glyphChars[font_i].indexOf(s.charAt(i));
					if (charIndex != -1) {
						w += glyphWidths[font_i][charIndex];
						break;
					}
				}
				// Unmatched characters add no width and are printed to standard output.
				if (charIndex == -1) System.out.println("Not_found: '" + s + "', i = " + i + ", s.charAt(i) = " + (int) s.charAt(i));
			} else {
				w += spaceWidth;
			}
		}
		return w;
	}
	
	public final int getCharWidth(char ch) {
		if (useSystemFont) return Font.getDefaultFont().charWidth(ch);
		
		int i;
		for (int font_i = 0; font_i < glyphChars.length; font_i++) {
			if ((i = glyphChars[font_i].indexOf(ch)) != -1) {
				return glyphWidths[font_i][i];
			}
		}
		// Returns 0 when no table holds the character, which includes a space unless a table lists
		// it.
		return 0;
	}
}
