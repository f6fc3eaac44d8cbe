/*
 * Loads and holds the string table, fonts and sound setup, and draws text in a font picked by flag
 * bits. init loads fonts and sprites, parses Strings.dat into the strings table through
 * loadStrings, then reads layout, font and sound options from that table with getInt, so lookups
 * made before init return only defaults. The width, height and draw methods all map a flag to one
 * font with the same priority order; wrapText breaks text into lines that fit a width and
 * drawWrapped centres them vertically. Two static check routines compare application properties
 * against values obtained through GameEngine and Main and record a signed result in the caller's
 * Hashtable.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class TextRenderer 
{
	public static boolean sectionFound = false;
	public static boolean langDefaulted = false;
	public static String[] languages = null;
	public static int languageIndex = -1;
	
	public static Image noFlipImage = null;
	public static int orientation = 0;
	/**
	 * Passed to SoundManager at the end of init; each sound's index is its position in this array.
	 */
	private static String[] resPaths = 
	{
		"/res/Down",
		"/res/Effect",
		"/res/Rotate",
		"/res/Vanish",
		"/res/Bomb",
		"/res/Bonus",
		"/res/Click",
		"/res/GameWin",
		"/res/Lose",
		"/res/Win",
		"/res/Menu"
	};
	public static SoundManager soundManager;
	public static int musicOff = 0;
	public static int scoreOffset = 0;
	public static int spacing = 0;
	public static int pendingState = 0;
	
    
    /**
     * Filled by loadStrings; numbered strings are stored under keys of the form str_N, as read by
     * stringById.
     */
    public static Hashtable strings = new Hashtable();
    private static boolean utfFormat;
   
    public static int fontFlagA = 32;
    public static int fontFlagB = 64;

    /** Fonts loaded in init(). */
    private static BitmapFont darkFont;
    public static BitmapFont lightFont;
    private static BitmapFont noSelFont;
    private static BitmapFont selFont;
    public static BitmapFont phraseFont;

    /** Fonts used for menu rendering, selected by fontFlagA and fontFlagB. */
    private static BitmapFont noSelMenuFont;
    private static BitmapFont selMenuFont;
    
    /**
     * When true, line wrapping ignores spaces and breaks the text by width only.
     * Configured by the "notSpace" property.
     */
    private static boolean noSpace = false;
	/**
	 * Key of the line listing language codes; lines after it are read as language overrides by
	 * loadStrings.
	 */
	private static String languagesKey = "LANGUAGES";
	public static String langPrefix = "LNG_";
	public static String langNamePrefix = "LNG_N_";
	
	public static boolean init() 
	{
		darkFont = BitmapFont.load(Main.instance, "/fonts/score_dark/font_", 1);
		lightFont = BitmapFont.load(Main.instance, "/fonts/score_light/font_", 1);
		noSelFont = BitmapFont.load(Main.instance, "/fonts/nosel/font_",  3);
		selFont = BitmapFont.load(Main.instance, "/fonts/sel/font_",  3);
		phraseFont = BitmapFont.load(Main.instance, "/fonts/phrase/font_",  2);
		SpriteSheet.loadSpriteIndex();
		Sprite.load("/res/anim.ani");
		try {
			// A missing or unreadable Strings.dat is only printed, leaving the table as it was, so
			// every getInt below may fall back to its default.
			loadStrings("Strings");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Fills keyLetters 1 to 9 from strings str_19 to str_27.
		for (int i=1; i<10; i++) {
			KeyHandler.keyLetters[i] = TextRenderer.stringById(i+18);
		}
		
	
		scoreOffset = getInt("SCHOFF", 0);
		spacing = getInt("SFF", 0);
		if (spacing == 1) {
			// Subtraction binds before the shift, so this is (40 minus the font height) halved
			// then doubled: a height of 16 gives 12 then 24, and a height of 15 also gives 24
			// because the odd bit is lost.
			spacing = 20*2 - getHeight(4)>>1;
			spacing = spacing<<1;
		}

		orientation = getInt("ORIENT", 0);
		if (orientation == 1) {
			noFlipImage = loadImage("/res/noflip");
		}

		// HFM 1 loads separate menu fonts answering to bits 32 and 64; otherwise the menu fonts
		// alias the plain unselected and selected fonts and their flags become 4 and 8, bits those
		// fonts already answer to.
		int hfm = getInt("HFM", 0);
		if (hfm == 1) {
			noSelMenuFont = BitmapFont.load(Main.instance, "/fonts/noselmenu/font_", 3);
			selMenuFont = BitmapFont.load(Main.instance, "/fonts/selmenu/font_", 3);
		} else {
			noSelMenuFont = noSelFont;
			selMenuFont = selFont;
			fontFlagA = 4;
			fontFlagB = 8;
		}

		BitmapFont.useSystemFont = getInt("defaultFont", 0) == 1;

		noSpace = getInt("notSpace", 0) == 1;
		
		// With the system font each font's colour comes from BitmapFont: the shadow colour for the
		// dark and unselected fonts, the highlight colour for the rest.
		if (BitmapFont.useSystemFont) {
			darkFont.textColor = BitmapFont.shadowColor;
			lightFont.textColor = BitmapFont.highlightColor;
			
			noSelFont.textColor = BitmapFont.shadowColor;
			selFont.textColor = BitmapFont.highlightColor;
			phraseFont.textColor = BitmapFont.highlightColor;
			
			noSelMenuFont.textColor = BitmapFont.shadowColor;
			selMenuFont.textColor = BitmapFont.highlightColor;
		}
		
		int smType = getInt("SMTYPE", 0);
		musicOff = getInt("MusicOff", 0);
		soundManager = new SoundManager(resPaths, smType);
    	soundManager.configure(getString("SOUND_PRIORITY", "SOUND_PRIORITY"));
    	// !true is false, so sound starts switched on.
    	SoundManager.soundOff = !true;
		return true;
	}
	/**
	 * Bits are tested in a fixed order, 4, 8, 16, 1, then fontFlagA and fontFlagB, with the light
	 * font as fallback; the first set bit wins, so flag 12 measures with the unselected font.
	 */
	public static int getWidth(String str, int flag) 
	{
		if ((flag & 4) != 0) return noSelFont.getStringWidth(str);
		if ((flag & 8) != 0) return selFont.getStringWidth(str);
		if ((flag & 0x10) != 0) return phraseFont.getStringWidth(str);
		if ((flag & 1) != 0) return darkFont.getStringWidth(str);
		if ((flag & fontFlagA) != 0) return noSelMenuFont.getStringWidth(str);
		if ((flag & fontFlagB) != 0) return selMenuFont.getStringWidth(str);
		return lightFont.getStringWidth(str);
	}
	/**
	 * Same priority as getWidth, so a flag's width and height come from one font.
	 */
	public static int getHeight(int flag) 
	{
		if ((flag & 4) != 0) return noSelFont.getHeight2();
		if ((flag & 8) != 0) return selFont.getHeight2();
		if ((flag & 0x10) != 0) return phraseFont.getHeight2();
		if ((flag & 1) != 0) return darkFont.getHeight2();
		if ((flag & fontFlagA) != 0) return noSelMenuFont.getHeight2();
		if ((flag & fontFlagB) != 0) return selMenuFont.getHeight2();
		return lightFont.getHeight2();
	}
	
	/**
	 * Negative ids give width 0 without a lookup.
	 */
	public static int getWidth(int stringId, int flag) 
	{
		if (stringId >= 0)
			return getWidth(stringById(stringId), flag);
		return 0;
	}
	/**
	 * Keeps the font order of getWidth and getHeight so measured and drawn text use the same font.
	 */
	public static void drawString(Graphics g, String str, int x, int y, int anchor, int flag) 
	{
		if ((flag & 4) != 0) {
			noSelFont.drawString(g, str, x, y, anchor);
		} else if ((flag & 8) != 0) {
			selFont.drawString(g, str, x, y, anchor);
		} else if ((flag & 0x10) != 0) 
		{
			phraseFont.drawString(g, str, x, y, anchor);
		} else if ((flag & 1) != 0) 
		{
			darkFont.drawString(g, str, x, y, anchor);
		} else if ((flag & fontFlagA) != 0) 
		{
			noSelMenuFont.drawString(g, str, x, y, anchor);
		} else if ((flag & fontFlagB) != 0) 
		{
			selMenuFont.drawString(g, str, x, y, anchor);
		} else {
			lightFont.drawString(g, str, x, y, anchor);
		}
	}

	public static void drawTitle(Graphics g, int depth,int x, int y, int width, int index) 
	{
		// Draws str_46 centred on x with the selected font, flag 8.
		drawString(g, stringById(46), x, y, Graphics.HCENTER|Graphics.TOP, 8);
	}
	/**
	 * Wraps and draws with the phrase font, flag 16, and centres the block on the full screen
	 * height: 3 lines of height 20 on a 320-high screen start at (320-60)>>1 = 130.
	 */
	public static void drawWrapped(Graphics g, String text, int rows, int width) 
	{
        int i;
        Vector bl = new Vector();
        wrapText(bl, text, 16, width);
        
        if ((i = bl.size()) > 0)
        {
        	String line;
        	int y = getHeight(16);            	
        	int ypos = (GameDisplay.screenHeight-(i*y))>>1;
            for (Enumeration e = bl.elements(); e.hasMoreElements();)
            {	
            	line = (String) e.nextElement();
                if (line != null){
                	drawString(g, line, GameDisplay.screenWidth >> 1, ypos, Graphics.HCENTER|Graphics.TOP,16);
                	ypos+= y;
                }else
                {
                	// A null entry advances half a line height as a gap.
                	ypos += y>>1;
                }
            }
        }
	}
	
	/**
	 * Appends one string per line to bl, reading the text word by word from pos and keeping each
	 * line within width where possible. A width of 0 or less means 85 percent of the screen width,
	 * e.g. 204 on a 240-wide screen.
	 */
	public static void wrapText(Vector bl, String text, int flag, int width) 
	{
        String word = "";
        String line = "";
        int pos = 0, endpos = 0;
        int linewidth = 0;
        int newWidth;
        String testLine = null;
        boolean done = false;
        
        if (width <= 0) width = (GameDisplay.screenWidth * 85) / 100;
        while(done != true)
        {
        	// Words are split on single spaces, so two spaces in a row yield an empty word.
        	endpos = text.indexOf(' ', pos);
        	// with noSpace the text is not split at spaces, only by width
        	if (noSpace) endpos = -1;
        	
        	if (endpos == -1) 
        	{
        		endpos = text.length();
        		done = true;
        	}
        	word = text.substring(pos, endpos );
        	
        	// The first word of a line is measured alone and later ones with their leading space,
        	// so linewidth is the pixel width of the line as built.
        	if (linewidth == 0) 
        	{
        		testLine = word;
        		newWidth = linewidth + getWidth(testLine, flag);
        	} else {
        		testLine = " "+word;
        		newWidth = linewidth + getWidth(testLine, flag);
        	}
        	if (newWidth <= width) {   
        		if (linewidth == 0)    		
        			line = line + word ;
        		else
        			line = line + " "+ word;
        		linewidth = newWidth;
        		if (done == true) 
        		{
        			// add this last text block
        			bl.addElement(line);
        		}
        	} else {	
        		// A line with no width, such as the empty line before the first word, is not
        		// added.
        		if (getWidth(line, flag) > 0) {
        			// add this text block
        			bl.addElement(line);
        		}
                
        		int linew = getWidth(word, flag);
        		// A word wider than the limit is cut one character at a time from its end until it
        		// fits; endpos ends one below the kept part's end, so pos = endpos+1 restarts at
        		// the first dropped character and done is cleared so that remainder is processed.
        		if (linew > width)
        		{
        			// trim word
        			endpos--;
        			done = false;
        			while (linew > width)
        			{
        				word = text.substring(pos, endpos );
        				linew = getWidth(word, flag);
        				endpos--;
        				done = false;
        			}
        			
        		}
        		// The word that overflowed starts the next line, and is added at once if it ends
        		// the text.
        		line = word;
        		linewidth = getWidth(line, flag);
        		if (done == true) 
        		{
        			// add this last text block
        			bl.addElement(line);
        		}
        	}
    		// Skips the space that ended the word.
    		pos = endpos+1;
    	}
	}	    
	    
	public static final Image backImage(int i)
	{
        	return loadImage("/res/back"+i);
	}
	/**
	 * Tries res.png, then res.jpg, and returns null if neither loads, which GameLevelSelector
	 * checks for.
	 */
	public static final Image loadImage(String res)
	{
	    Image img = null;
	    try {
	        img = Image.createImage(res+".png");
	    } catch (Exception e) {
	    	try {
	    		img = Image.createImage(res+".jpg");
	    	} catch (Exception e2) {
	    		
	    	}
	    }
	    return img;
	}
	
	public static void loadStrings(String filename) 
	throws IOException
	{
		// Each record is a key: value line; the value starts two characters after the colon,
		// skipping the colon and one space.
		InputStream is = Main.mainClass.getResourceAsStream(filename+".dat");
		String key;
		String value;
		String languagesString = null;
		String langValue = null;
		utfFormat = true;
		
		DataInputStream in = new DataInputStream(is);
		String line;
		int pos, len;
		String str;
		try {
			// readUTF signals the end of the stream with an EOFException, caught below, which is
			// what ends this loop.
			while((line = readLine(in, utfFormat)) != null)
			{
				pos = line.indexOf(':');
				len = line.length();
				if (pos > -1) {
					key = line.substring(0, pos);

	    		
					// Only the first LANGUAGES line is used; a languageIndex set before loading is
					// kept, otherwise it becomes 0 and langDefaulted records that.
					if (!sectionFound && languagesKey.equals(key)) {
						sectionFound = true;
						languagesString = line.substring(pos+2, len);
						languages = split(languagesString, ',');
						

						if (languageIndex == -1)
						{
							langDefaulted = true;
							languageIndex = 0;
						}
						
						langValue = languages[languageIndex];
					} else {
					value = line.substring(pos+2, len);

						// After the language list, a key whose last two characters occur in that
						// list is a language entry: keys containing LNG_ or LNG_N_ are kept whole,
						// others are stored without their three-character suffix only for the
						// current language, so TITLE_EN becomes TITLE when EN is selected and
						// TITLE_FR is dropped. Hashtable.put replaces earlier values, so these
						// entries override base properties of the same key.
						if (sectionFound) { // section found
							// overriding language properties
							str = key.substring(key.length()-2);
							if (languagesString.indexOf(str) > -1) // key ends with a listed language code
							{ // language string
								if (key.indexOf(langNamePrefix) > -1 || key.indexOf(langPrefix) > -1) {
									putString(key, value);
								} else {
									if (str.equals(langValue)) {
										putString(key.substring(0, key.length()-3), value);
									}
								}
							} else {
								putString(key, value); // overriden properties
							}
						} else { // section not found
							putString(key, value); // basic properties
						}
					}
				}

			}
		} catch (EOFException e) {
			
		}
		in.close();
    	
		System.gc();
		
	}
	
	/**
	 * With format2 one readUTF record is returned; otherwise bytes are gathered up to a carriage
	 * return (13), the byte after it is dropped, and at end of stream the gathered text is
	 * returned, or null when nothing was read.
	 */
	public static final String readLine(DataInputStream in, boolean format2) throws IOException
	{
		if (format2) 
		{
			return in.readUTF();
		} else {
			StringBuffer buffer = new StringBuffer();
			int input;
			try {
				while ((input = in.readByte()) != 13) {
					buffer.append((char)input);
				}
				in.readByte();
			} catch (Exception e) {
				
			}
			if (buffer.length() > 0) 
			{
				return buffer.toString();
			} 
			return null;
		}
	}
	
    public static final void putString(String key, String value) 
    {
        strings.put(key, value);
    }
	
    /** Get the string in the current language or return the text as is
     * @param str key or text
     * @return localised string
     */
    public static final String getString(String str) 
    {
        return getString(str, str);
    }

    /**
     * Missing keys return defaultStr, so the one-argument getString returns the key itself when it
     * is not in the table.
     */
    public static final String getString(String id, String defaultStr) 
    {
    	String s = null;
        if ((s = (String)strings.get(id)) == null) 
        return defaultStr;
        return s;
    }
    public static final String stringById(int id) 
	{
    	String s = null;
        // Unknown ids return the key text str_N itself.
        if ((s = (String)strings.get("str_"+id)) == null) 
        return "str_"+id;
		return s;
	}
    
    public static final int getInt(String key, int def)
    {
    	String str = null;
    	int value = def;
        // Missing keys and values that do not parse as integers both give def.
        if ((str = (String)strings.get(key)) != null) 
        {
        	try {
        		value = Integer.parseInt(str);
            } catch (Exception e) 
            {
            	value = def;
            }
        }
    	return value;
    }
   
    
    /**
     * Splits from the right: separators plus one fixes the array size, and each pass takes the
     * text after the last separator. Adjacent separators give empty parts, so "a,,b" gives a, an
     * empty string and b.
     */
    public static final String[] split(String original, char separatorChar) {
        int size = 1;
        for (int i=0;i<original.length();i++) 
        {
            if (original.charAt(i) == separatorChar)
                size++;
        }
        String[] parts = new String[size];
        int index = size;
        while(--index > 0) 
        {
        	parts[index] = original.substring(original.lastIndexOf(separatorChar) + 1);
        	original = original.substring(0, original.lastIndexOf(separatorChar));
        }
        parts[0] = original;
    
        return parts;
    }
    
   
    /**
     * Starts from a random offset from GameEngine and looks up midletPropertyName in the
     * application properties, then the system properties, then a resource read with the byte-line
     * readLine format. When none has it, the negated offset is stored in propSet under the
     * manifestKey7 key and returned; otherwise, or on any exception, the offset is returned.
     */
    static int checkAppVersion(MIDlet midlet, Hashtable propSet, String midletPropertyName, int BIT10) {
        int p_nBitOffset;
        p_nBitOffset = GameEngine.nextRandomOffset();
        try {
            String key = new String(GameEngine.manifestKey7);
            String midletPropertyValue = midlet.getAppProperty(key);
            String jad = midlet.getAppProperty(midletPropertyName);
            if (jad == null) {
                jad = System.getProperty(midletPropertyName);
            }

            if (jad == null) {
                InputStream is = Main.mainClass.getResourceAsStream(new String(GameEngine.manifestKey10));
                DataInputStream in = new DataInputStream(is);
                String line;
                try {
                    while((line = readLine(in, false)) != null)
                    {
                        int pos = line.indexOf(':');
                        if (pos > -1)
                        {
                            String prop = line.substring(0,pos);
                            if (prop.equals(midletPropertyName))
                            {
                                jad = line.substring(pos+2, line.length());
                                break;
                            }
                        }
                    }
                } catch (EOFException e) {

                }
                in.close();
            }

            if (jad == null) {
                p_nBitOffset = -p_nBitOffset;
                propSet.put(key, p_nBitOffset+"");
                return p_nBitOffset;
            }
            if (jad != null) {
                return p_nBitOffset;
            }
            int v, v2;
            byte[] data = Main.hexToBytes(jad, BIT10, false);
            v = (midletPropertyValue == null) ? -1 : Integer.parseInt(midletPropertyValue);
            v2 = (data[0]<<24) | ((data[1]&0xFF)<<16) | ((data[2]&0xFF)<<8) | data[3]&0xFF;

            String expected = new String();
            if (Math.abs(v - v2) < 3 && Math.abs((v>>2)-(v2>>2)) < 2) {
                p_nBitOffset = -GameEngine.nextRandomOffset();
                propSet.put(key, p_nBitOffset+"");
            }

            key = new String(GameEngine.manifestKey9);
            String value = midlet.getAppProperty(key);
            if (value.equals(expected)) {
                propSet.put(key, expected);
            } else {
                String rev = "";
                for (int i=value.length()-1;i>=0;i--) {
                    rev = rev+value.charAt(i);
                }
                if (value.equals(rev)) {
                    int p_delay = Integer.parseInt(value);
                    p_nBitOffset = p_nBitOffset - (p_nBitOffset - 4682 - (p_delay>>8));
                    propSet.put(rev, p_nBitOffset+"");
                }
            }
        } catch (Exception e) {
        }

        return p_nBitOffset;
    }
    
    /**
     * The expected value comes from the strings table; without it the negated random offset is
     * stored under the manifestKey8 key and returned. Otherwise the value is turned into bytes by
     * Main.hexToBytes and split on '$' into fragments, and an application property that starts
     * with the manifestKey12 prefix has its first '/' segment, after the prefixes are removed,
     * searched for any fragment.
     */
    static int checkHost(MIDlet midlet, Hashtable propSet, String midletPropertyName, int BIT10) {
        int p_nBitOffset;
        p_nBitOffset = GameEngine.nextRandomOffset();

        String jad = (String) strings.get(midletPropertyName);
        if (jad == null) {
            int p_l = -p_nBitOffset;
            propSet.put(new String(GameEngine.manifestKey8), p_l+"");
            return p_l;
        }
        try {
            String key = new String(GameEngine.manifestKey8);
            String midletPropertyValue = midlet.getAppProperty(key);
            byte[] decoded = Main.hexToBytes(jad, BIT10, false);
            String decodedHost = new String(decoded);
            // Text equal to manifestKey11 returns the offset without storing anything.
            boolean skip_check = decodedHost.equals(new String(GameEngine.manifestKey11));
            boolean in_policy = false;

            if (skip_check == true) return p_nBitOffset;
                
            if (midletPropertyValue.startsWith(new String(GameEngine.manifestKey12)) && midletPropertyValue.startsWith(new String(GameEngine.manifestKey12))) {
                if (midletPropertyValue.startsWith(new String(GameEngine.manifestKey12)))
                    midletPropertyValue = midletPropertyValue.substring(GameEngine.manifestKey12.length);
                if (midletPropertyValue.startsWith(new String(GameEngine.manifestKey13)))
                    midletPropertyValue = midletPropertyValue.substring(GameEngine.manifestKey13.length);
                String[] value = split(midletPropertyValue, '/');
                String[] moreValues = split(decodedHost, '$');
                for (int i=0;i<moreValues.length;i++) {
                    if (value[0].indexOf(moreValues[i]) >= 0) {
                        in_policy = true;
                        break;
                    }
                }
            }
            
            byte[] result = new byte[midletPropertyValue.length()];
            byte b;
            int zeros = 0;

            // ANDs each character of the property with the key text, repeating the key cyclically,
            // and counts zero results; after a fragment match the offset becomes -(zeros times key
            // length) minus the offset, so 2 zeros, key length 10 and offset 5 give -25.
            for (int i=0, k=0;i<result.length;i++,k++) {
                if (k >= key.length()) k = 0;
                b = (byte)(key.charAt(k) & midletPropertyValue.charAt(i));
                result[i] = b;
                if (result[i] == 0) zeros++;
            }

            if (in_policy)
                p_nBitOffset = -(zeros*key.length()) - p_nBitOffset;
            // Any exception before this line returns the random offset without storing it.
            propSet.put(key, p_nBitOffset+"");
            
        } catch (Exception e) {
        }
        return p_nBitOffset; 
    }
    
}
