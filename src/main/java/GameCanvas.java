/*
 * Full-screen canvas that reports a fixed 176 by 220 size and paints nothing itself; fillAlphaRect
 * gives callers a translucent fill, drawn in untranslated coordinates, that falls back to an
 * opaque one.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas
{
	public GameCanvas() {
		setFullScreenMode(true);
	}

	public void paint(Graphics graphics) {
	}

	public int getHeight() {
		return 220;
	}

	public int getWidth() {
		return 176;
	}

	// Reusable row of ARGB pixels for translucent fills
	static int alphaRow[] = null;



	static final void fillAlphaRect(Graphics graphics, int rx, int ry, int rw, int rh, int rgb, int alpha)
	{
	  int origetw = graphics.getTranslateX(), origeth = graphics.getTranslateY();
	  graphics.translate(-origetw,-origeth);
	  rx += origetw; ry += origeth;

	  int nSizeDest = rw;
	  // The row is at least 352 ints and never shrinks, because a smaller request takes the
	  // current length; it is reallocated only when a wider rectangle is requested.
	  if (352 > nSizeDest) { nSizeDest = 352; }
	  if (alphaRow != null)
	  {
	    if (nSizeDest < alphaRow.length) { nSizeDest = alphaRow.length; }
	  }

	  boolean bNotDraw = true;
	  try
	  {
	    alpha = (alpha << 24) + rgb;
	    if (Display.getDisplay(NET_Lizard.instance).numAlphaLevels() > 2)
	    {
	      if (alphaRow != null)
	      {
	        if (alphaRow.length != nSizeDest)
	        {
	          alphaRow = null;
	        }
	      }
	      if (alphaRow == null)
	      {
	        alphaRow = new int[nSizeDest];
	      }

	      if (alphaRow[0] != alpha)
	      {
	        int aInt[] = alphaRow;
	        for (int i=0;i<aInt.length;i++)
	        {
	          aInt[i] = alpha;
	        }
	      }

	      // A scan length of 0 makes every row of the rectangle reread the same buffer row, so one
	      // row covers any height.
	      graphics.drawRGB(alphaRow,0,0, rx,ry, rw,rh, true);
	      bNotDraw = false;
	    }
	  } catch(Exception e) {}

	  // This branch runs when the display has two or fewer alpha levels or drawRGB threw.
	  if (bNotDraw)
	  {
	    try
	    {
	      int aa = graphics.getColor();
	      graphics.setColor(rgb);
	      graphics.fillRect(rx,ry, rw,rh);
	      graphics.setColor(aa);
	    } catch (Exception exception) {}
	  }

	  graphics.translate(origetw,origeth);
	}

	static final int identity(int i)
	{
	  return i;
	}
}
