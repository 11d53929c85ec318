/*
 * Draws text from one atlas image. The constructor loads six metric bytes per glyph and loads the
 * atlas. glyphIndex maps a character code to a glyph column. drawChar clips the graphics to that
 * glyph's rectangle and then draws the whole atlas, offset so that only the glyph shows.
 * drawString and measureString walk a string through drawChar or charAdvance, and
 * Resources.wrapText uses charAdvance for line widths. The static baseOffset is shared by every
 * instance and is set by the last one built.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont
{
	/**
	 * Rows 0 and 1 hold the glyph's x and y in the atlas, row 2 its width, row 3 its height, and
	 * rows 4 and 5 its x and y draw offsets; each column is one glyph index.
	 */
	short[][] glyphMetrics;
	Image atlas;
	static int baseOffset;
	int charSpacing = 1;
	int ascentPadding = 1;

	public int charAdvance(char character) {
		int i = charSpacing + (int) this.glyphMetrics[2][this.glyphIndex(character)];

		if ((character == '\r') || (character == '\n')) {
			i = 0;
		}

		return i;
	}

	private final void loadMetrics() {
		byte[] abyte0 = Resources.instance.readBytes("cf" + this.metricsSuffix, -1);

		int i = abyte0.length / 6;

		if (this.glyphCount < i) {
			this.glyphCount = i;
		}

		this.glyphMetrics = new short[6][this.glyphCount + 2];

		int j = 0;

		for (int k = 0; k < this.glyphCount; k++) {
			for (int l = 0; l < 6; l++) {
				this.glyphMetrics[l][k] = (short) abyte0[j];
				j++;
			}

			// Atlas coordinates are read as unsigned, so byte -56 becomes 200, while the offset
			// rows stay signed.
			if (this.glyphMetrics[0][k] < 0) {
				this.glyphMetrics[0][k] = (short) (this.glyphMetrics[0][k] + 256);
			}

			if (this.glyphMetrics[1][k] < 0) {
				this.glyphMetrics[1][k] = (short) (this.glyphMetrics[1][k] + 256);
			}

			if (j >= abyte0.length) {
				break;
			}

		}

		// Glyph 0 is the fallback for out-of-range codes and is also where a space lands (32 - 32
		// = 0), so it takes glyph 16's width and a height of 0: it advances the pen but draws
		// nothing.
		if (this.glyphMetrics[2][0] == 0) {
			this.glyphMetrics[2][0] = this.glyphMetrics[2][16];
		}

		this.glyphMetrics[3][0] = 0;
	}

	private final void loadAtlas() {
		try {
			this.atlas = Resources.createImage("/fnt" + this.imageSuffix + ".png");
		}
		catch (Exception exception) {
		}
	}

	public final int drawChar(Graphics graphics, char character, int i, int j) {
		int k = graphics.getClipX();
		int l = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		int glyph = this.glyphIndex(character);
		int glyphHeight = this.glyphMetrics[3][glyph];
		i += this.glyphMetrics[4][glyph];
		j -= this.glyphMetrics[5][glyph] + glyphHeight;

		int visibleWidth = this.glyphMetrics[2][glyph];
		int visibleHeight = this.glyphMetrics[3][glyph];
		int visibleX = i;
		int visibleY = j;

		if (i < k) {
			visibleWidth -= k - i;
			visibleX = k;
		}

		if (j < l) {
			visibleHeight -= l - j;
			visibleY = l;
		}

		if (visibleX + visibleWidth > k + clipWidth) {
			visibleWidth = k + clipWidth - visibleX;
		}

		if (visibleY + visibleHeight > l + clipHeight) {
			visibleHeight = l + clipHeight - visibleY;
		}

		if ((visibleWidth > 0) && (visibleHeight > 0)) {
			graphics.setClip(visibleX, visibleY, visibleWidth, visibleHeight);
			// Anchor 20 is TOP|LEFT, and the clip set above limits the atlas to this glyph's
			// rectangle.
			graphics.drawImage(this.atlas, i - this.glyphMetrics[0][glyph], j - this.glyphMetrics[1][glyph], 20);
		}

		graphics.setClip(k, l, clipWidth, clipHeight);
		return this.charAdvance(character);
	}

	public final void drawString(Graphics graphics, String text, int i, int j, int k) {
		this.drawString(graphics, text, 0, text.length(), i, j, k);
	}

	public final void drawString(Graphics graphics, String text, int i, int j, int k, int l, int i1) {
		// Adding the reference glyph's height (baseOffset minus the padding) turns the caller's y
		// into the line's lower edge, from which drawChar subtracts each glyph's height and
		// offset.
		l = l + baseOffset - this.ascentPadding;

		for (int charIndex = i; charIndex < i + j; charIndex++) {
			k += this.drawChar(graphics, text.charAt(charIndex), k, l);
		}
	}

	public static BitmapFont create(int i, int j, int k) {
		return new BitmapFont();
	}

	public int computeBaseOffset() {
		return this.ascentPadding + (int) this.glyphMetrics[3][this.glyphIndex(1062)];
	}

	/**
	 * Field initializers, including charIndexMap, glyphCount and the suffixes, run before this
	 * body, so loadMetrics and glyphIndex can already use them.
	 */
	public BitmapFont() {
		if (this.glyphMetrics == null) {
			this.loadMetrics();
		}

		if (this.atlas == null) {
			this.loadAtlas();
		}

		baseOffset = this.computeBaseOffset();
	}

	/**
	 * Trace: 97 becomes 65 and then 33, the same glyph as 65; 1040 misses charIndexMap, drops to
	 * 192, then 96, then 64; 946 becomes 223 and returns 100 + charIndexMap[31] = 101.
	 */
	private int glyphIndex(int i) {
		if (i == 946) {
			i = 223;
		}

		if ((i >= 192) && (i - 192 < this.charIndexMap.length)) {
			return 100 + this.charIndexMap[(i - 192)];
		}

		if (i > 848) {
			i -= 848;
		}

		if ((i >= 97) && (i <= 122)) {
			i -= 32;
		} else if ((i >= 192) && (i <= 223)) {
			i -= 96;
		} else if ((i >= 224) && (i <= 255)) {
			i -= 128;
		}

		i-=32;

		if ((i < 0) || (i >= this.glyphCount)) {
			i = 0;
		}

		return i;
	}

	public int measureString(String text) {
		int i = 0;
		int j = text.length();

		for (int k = 0; k < j; k++) {
			i += this.charAdvance(text.charAt(k));
		}

		return i;
	}


	// Glyph offsets (added to 100) for character codes from 192 upward
	final byte[] charIndexMap = 
	{ 
		 0, 4, 0, 0, 0, 0, 0, 0,
		 0, 8, 0, 0, 0,10, 0, 0,
		 0, 0, 0,12, 0, 0, 2, 0,
		 0, 0,16, 0, 3,17, 0, 1,
		 0, 4, 0, 0, 0, 0, 0, 0,
		 0, 8, 0, 0, 0,10, 0, 0,
		 0, 0, 0,12, 0, 0, 2, 0,
		 0, 0,16, 0, 3,17, 1, 0,
		 0, 0, 5, 5,19,19,20,20,
		 0, 0, 0, 0, 6, 6, 7, 7,
		 0, 0, 0, 0, 0, 0, 0, 0,
		 21,21, 9, 9, 0, 0, 0, 0,
		 0, 0, 0, 0, 0, 0, 0, 0,
		 0, 0, 0, 0, 0, 0, 0, 0,
		 0, 0, 0, 0, 0, 0, 0, 0,
		 0, 0, 0, 0, 0, 0, 0, 0,
		 0,22,22,23,23, 0, 0,11,
		 11, 0, 0, 0, 0, 0, 0, 0,
		 0, 0, 0, 0, 0, 0, 0, 0,
		 13,13,24,24, 0, 0, 0, 0,
		 14,14, 0, 0,15,15, 0, 0,
		 0, 0, 0, 0, 0, 0,27,27,
		 0, 0, 0, 0, 0, 0, 0, 0,
		 0,25,25,26,26,18,18, 0,
		 0, 0
	 };



	int glyphCount = 127;

	String metricsSuffix = "";
	String imageSuffix = "";

	final int extendedBase = 192;
}
