import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Resources
{
	static byte[] cache = new byte[400];
	/**
	 * Holds four characters per int, unpacked by decodeString.
	 */
	static int[] probeClassName = {1668246830,1852795753,1630432617,1680766313,776369516,1816355182,1986097920};
	static int baseIndex = GameScreen.unusedIntV;
	static int[] extensionCode = {779120231};
	static boolean loadFromStore = true;
	static boolean saveToStore = false;
	private static String storeName = GameScreen.cloneString;
	public static Resources instance;
	/**
	 * Starting key for xorWrap. Because XOR is its own inverse, applying the same key sequence
	 * twice restores the data.
	 */
	static int xorKey = 100;

	private static final void markStoreDirty(){
		GameScreen.freshStore = true;
	}

	// Images may be stored plain, XOR-wrapped, or behind a 3-byte header with a stepped XOR
	static final Image createImage(String s)
	{
	  // Each attempt XORs the buffer in place. The second catch repeats the whole-buffer XOR to
	  // undo the first, then decodes from offset 3, with the stepped key starting at byte 2 minus
	  // 3.
	  byte abyte0[] = instance.readBytes(s, -1);
	  try
	  {
	    return Image.createImage(abyte0, 0, abyte0.length);
	  } catch (Exception exception) {
	    try
	    {
	      return Image.createImage(xorWrap(abyte0, xorKey), 0, abyte0.length);
	    } catch (Exception exception1) {
	      xorWrap(abyte0, xorKey);
	      return Image.createImage(xorStep(abyte0, abyte0[2] - 3), 3, abyte0.length - 3);
	    }
	  }
	}


	/**
	 * Reads the store's single record into the given buffer. If the store lacks exactly one record
	 * or reading fails, it marks the store dirty and writes the buffer back, so the store ends up
	 * holding one record.
	 */
	static final byte[] loadRecord(String s, byte abyte0[])
	{
	  byte abyte1[] = abyte0;
	  boolean bool = false;
	  try
	  {
	    RecordStore recordstore = RecordStore.openRecordStore(s, true);
	    if (recordstore.getNumRecords() == 1)
	    {
	      recordstore.getRecord(1, abyte1, 0);
	      bool = true;
	    }
	    recordstore.closeRecordStore();
	  } catch (Exception exception2) { }
	  if (!bool)
	  {
	    markStoreDirty();

	    abyte1 = transform(abyte1);
	    saveRecord(s,abyte1);
	  }
	  return abyte1;
	}


	/**
	 * Keeps at most one record: an existing single record is removed by deleting and recreating
	 * the store before adding. Failures are ignored.
	 */
	private static final void saveRecord(String s, byte abyte0[])
	{
	  try
	  {
	    RecordStore recordstore = RecordStore.openRecordStore(s, true);
	    if(recordstore.getNumRecords() == 1)
	    {
	      recordstore.closeRecordStore();
	      if(RecordStore.listRecordStores() != null) { RecordStore.deleteRecordStore(s); }
	      recordstore = RecordStore.openRecordStore(s, true);
	    }
	    recordstore.addRecord(abyte0, 0, abyte0.length);
	    recordstore.closeRecordStore();
	  } catch(Exception exception) { }
	}

	// Hook for encoding stored data; returns it unchanged
	private static final byte[] transform(byte abyte0[])
	{
	  return abyte0;
	}

	/**
	 * The key starts at the low byte of i and rises by one per byte, wrapping within a byte. For
	 * example, i = 5 XORs with 5, 6, 7 and so on.
	 */
	private static final byte[] xorStep(byte abyte0[], int i)
	{
	  int j = abyte0.length;
	  byte byte0 = (byte) i;
	  for(int k = 0; k < j; k++)
	  {
	    abyte0[k] ^= byte0;
	    byte0 = (byte) (byte0 + 1);
	  }
	  return abyte0;
	}

	/**
	 * The key rises by one per byte and wraps from 255 to 0. For example, key 100 gives 100, 101,
	 * ... 255, 0, 1.
	 */
	public static final byte[] xorWrap(byte abyte0[], int i)
	{
	  int j = abyte0.length;
	  for(int k = 0; k < j; k++)
	  {
	    abyte0[k] ^= i;
	    i++;
	    if (i > 255) { i = 0; }
	  }
	  return abyte0;
	}

	/**
	 * Adds a leading '/', and appends the decoded extension when the path contains no '.'
	 * anywhere. An empty name becomes '/' followed by the extension.
	 */
	static final String toResourcePath(String s)
	{
	  try
	  {
	    if(s.length() > 0)
	    {
	      if(s.charAt(0) != '/') s = new String(new StringBuffer().append('/').append(s).toString());
	    } else {
	      s = new String(new StringBuffer().append('/').append(s).toString());
	    }
	    boolean flag = true;
	    for(int i = 0; i < s.length(); i++)
	    {
	      if(s.charAt(i) == '.') flag = false;
	    }

	    if(flag) { s = new StringBuffer().append(s).append(decodeString(extensionCode)).toString(); }
	  } catch (Exception exception) {    }
	  return s;
	}

	/**
	 * Reads the store only on the first call; later calls only pass the cache through transform.
	 */
	static final void loadCache()
	{
	  if (loadFromStore)
	  {
	    cache = loadRecord(storeName,cache);
	  }
	  loadFromStore = false;

	  cache = transform(cache);
	}


	static final void saveCache()
	{
	  cache = transform(cache);
	  // Writes only while saveToStore is true, and the flag is cleared after every call.
	  if (saveToStore)
	  {
	    saveRecord(storeName,cache);
	  }
	  saveToStore = false;

	}


	/**
	 * Counts bytes one read at a time. j starts at -1, so the final end-of-stream read is not
	 * counted; for example, a 3-byte resource gives 4 reads and returns 3. Returns -1 when the
	 * resource is missing or on error.
	 */
	protected final int resourceSize(String s)
	{
	  s = toResourcePath(s);
	  int i = 0;
	  int j = -1;
	  try
	  {
	    InputStream inputstream = getClass().getResourceAsStream(s);
	    if(inputstream == null) { return -1; }
	    while(i != -1)
	    {
	      i = inputstream.read();
	      j++;
	    }
	    inputstream.close();
	  } catch(Exception exception) {
	    j = -1;
	  }
	  return j;
	}

	/**
	 * Characters are taken from the high byte down. Each word's first byte is always appended, and
	 * a zero in any later byte ends the whole string. For example, 0x41420000 gives "AB".
	 */
	public static final String decodeString(int[] words)
	{
	  String retVal = new String();
	  for (int loop=0;loop<words.length;loop++)
	  {
	    long entry = words[loop];
	    // Widens negative words to unsigned so the top byte shifts down correctly.
	    if (entry < 0) { entry+= 2147483648l*2; }

	    retVal+= (char) ((entry & 0xFF000000) >> 24);

	    byte tmp = (byte) ((entry & 0xFF0000) >> 16);
	    if (tmp == 0) { break; }
	    retVal+= (char) tmp;

	    tmp = (byte) ((entry & 0xFF00) >> 8);
	    if (tmp == 0) { break; }
	    retVal+= (char) tmp;

	    tmp = (byte) (entry & 0xFF);
	    if (tmp == 0) { break; }
	    retVal+= (char) tmp;
	  }
	  return retVal;
	}

	public final String[][] splitRecords(String s)
	{
	  return splitRecords(s,61);
	}

	/**
	 * Lines are split only at explicit breaks, with no width limit. Each line is split at the
	 * separator into at most min(length, 256) fields, and the end of the line closes the last
	 * field. For example, "a=b" gives "a" and "b", "a=" gives "a" and "", and an empty line gives
	 * no fields.
	 */
	public final String[][] splitRecords(String s, int i)
	{
	  String s1 = readText(s);
	  String as[] = wrapText(s1,null,0,false,false);
	  String as1[][] = new String[as.length][];
	  for(int j = 0; j < as1.length; j++)
	  {
	    if(as[j] == null)
	    {
	      continue;
	    }
	    String s2 = as[j];
	    int k = s2.length();
	    if(k > 256) k = 256;
	    String as2[] = new String[k];
	    int l = 0;
	    int k1 = 0;
	    for(int l1 = 0; l1 <= s2.length(); l1++)
	    {
	      int i2 = i;
	      if(l1 < s2.length()) i2 = s2.charAt(l1);
	      if(i2 == i && l < k)
	      {
	        as2[l++] = s2.substring(k1, l1);
	        k1 = l1 + 1;
	      }
	    }

	    as1[j] = new String[l];
	    System.arraycopy(as2, 0, as1[j], 0, l);
	  }

	  return as1;
	}

	/**
	 * A negative i means the size is measured first. Returns null for a missing or empty resource.
	 */
	protected final byte[] readBytes(String s, int i)
	{
	  if (i < 0) { i = resourceSize(s); }
	  s = toResourcePath(s);
	  if (i <= 0) { return null; }
	  // Read in chunks when the probe class is available, otherwise with a single read
	  boolean found = false;
	  try
	  {
	    // Reading in chunks happens only if the probe class loads. The single-read path may fill
	    // only part of the buffer, and any unread bytes stay zero.
	    Class.forName(decodeString(probeClassName)); found = true;
	  }
	  catch (Exception e) { }
	  if (found)
	  {
	    return readFully(s,i);
	  }

	  byte abyte0[] = new byte[i];
	  try
	  {
	    InputStream inputstream = getClass().getResourceAsStream(s);
	    inputstream.read(abyte0);
	    inputstream.close();
	  } catch(Exception exception) { }
	  return abyte0;
	}

	/**
	 * Reads until the buffer is full or the stream ends. A missing resource yields a zero-filled
	 * buffer of the requested size.
	 */
	private final byte[] readFully(String s, int i)
	{
	  byte abyte0[] = new byte[i];
	  try
	  {
	    InputStream inputstream = getClass().getResourceAsStream(s);
	    if(inputstream == null) return abyte0;
	    DataInputStream datainputstream = new DataInputStream(inputstream);
	    int j = 0;
	    do
	    {
	      int k = datainputstream.read(abyte0, j, abyte0.length - j);
	      j += k;
	      if(k == -1 || j >= abyte0.length)
	      {
	        break;
	      }
	    } while(true);
	    datainputstream.close();
	  } catch(Exception exception) { }
	  return abyte0;
	}

	/**
	 * Two marker pairs trigger XOR decoding. A leading 95 skips a two-byte prefix, and FF FE
	 * switches to UTF-16. The text ends at the first zero byte. Bytes 192 to 255 shift up by 848
	 * (192 becomes 1040, 255 becomes 1103), and c and bytes below 10 become spaces.
	 */
	public final String readText(String s, char c)
	{
	  int i = resourceSize(s);
	  String s1 = new String();
	  byte abyte0[] = readBytes(s,i);
	  if(abyte0 != null && abyte0.length > 0)
	  {
	    if(abyte0.length > 1 && abyte0[0] == 59 && abyte0[1] == 67)
	    {
	      abyte0 = xorWrap(abyte0, xorKey);
	    }
	    else if(abyte0.length > 1 && abyte0[0] == -101 && abyte0[1] == -101)
	    {
	      abyte0 = xorWrap(abyte0, xorKey);
	    }
	    int j = 0;
	    if(abyte0.length > 0 && abyte0[0] == 95) j = 2;
	    if(abyte0.length >= 2 && abyte0[0] == -1 && abyte0[1] == -2) { return decodeUtf16(abyte0); }
	    int count = abyte0.length - j;
	    for(int k = j; k < abyte0.length - j + j; k++)
	    {
	      if(abyte0[k] != 0) continue;
	      count = k - j;
	      // i becomes the end bound for the second pass. With no zero byte it stays the resource
	      // size.
	      i = k;
	      break;
	    }

	    char ac[] = new char[count];
	    for(int l = 0; l < count; l++)
	    {
	      int i1 = abyte0[l + j];
	      if(i1 < 0) i1 += 256;
	      ac[l] = (char)i1;
	    }

	    for(int j1 = j; j1 < i; j1++)
	    {
	      int k1 = abyte0[j1];
	      if(k1 < 0) { k1 += 256; }
	      if(k1 == 0) { break; }
	      if(k1 == c) { ac[j1 - j] = ' '; }
	      if(k1 < 10) { ac[j1 - j] = ' '; }
	      if(k1 >= 192 && k1 <= 255)
	      {
	        k1 += 848;
	        ac[j1 - j] = (char)k1;
	      }
	    }

	    try {
	      s1 = new String(ac);
	    } catch (Exception exception) {  }
	  } else {
	    return null;
	  }
	  return s1;
	}

	public final String readText(String s)
	{
	  return readText(s, ' ');
	}

	public static final void clearInstance(){
		instance = null;
	}


	public static final void createInstance(){
		instance = new Resources();
	}


	/**
	 * Breaks at CR or LF. When flag is set, it also breaks once the pixel width exceeds i, after
	 * the last space, or mid-word if the line has none. Without flag the font is never used. flag1
	 * trims trailing spaces. The result holds at most length + 1 lines.
	 */
	final String[] wrapText(String s, BitmapFont bitmapfont, int i, boolean flag, boolean flag1)
	{
	  int j = s.length();
	  String as[] = new String[j + 1];
	  int start = 0;
	  int lines = 0;
	  int k = 0;
	  int l = 0;
	  int i1 = 0;
	  int j1 = 1;
	  int k1 = 0;
	  int i2 = 0;
	  while (i2 < j +1)
	    {
	      char c1;
	      // A virtual newline past the end flushes the last line.
	      if(i2 >= j) c1 = '\n';
	      else{c1 = s.charAt(i2); }

	      int j2 = 5;
	      if(flag) j2 = bitmapfont.charAdvance(c1);
	      if (c1 != '\n' && c1 != '\r')
	      {
	        l += j2;
	        k += j2;
	      }
	      switch(c1)
	      {
	      case 32: // ' '
	        j1 = i2 + 1;
	        k = 0;
	        break;

	      case 10: // '\n'
	      case 13: // '\r'
	        j1 = i2;
	        l = i + 1;
	        k = 0;
	        if(i2 < j)
	        {
	          i2++;
	          if(i2 < j)
	          {
	            char c2 = c1;
	            c1 = s.charAt(i2);
	            // A CR LF or LF CR pair counts as one break, while two identical characters count
	            // as two.
	            if((c1 == '\n' || c1 == '\r') && c1 != c2) i2++;
	          }
	          k1 = i2--;
	        } else {
	          k1 = j;
	        }
	        c1 = '\n';
	        break;
	      }
	      if(!((l > i && flag) || c1 == '\n')) {
	        i1++; i2++; continue;
	      }
	      // No space was found, so the line is cut after i1 characters and the width of the
	      // remainder is carried into the next line.
	      if(j1 == start && i1 > 0)
	      {
	        j1 = start + i1;
	        k = 0;
	        if(i2 < j)
	        {
	          if(i2 + 1 > j1)
	          {
	            k = bitmapfont.measureString(s.substring(j1, i2 + 1));
	          }
	        }
	      }
	      if(j1 > start)
	      {
	        as[lines] = s.substring(start, j1);
	      } else {
	        as[lines] = "";
	      }
	      start = j1;
	      if(start < k1) start = k1;
	      j1 = start;
	      l = k;
	      i1 = i2 - start + 1;
	      if(flag1 && as[lines] != null && as[lines].length() > 0)
	      {
	        while(as[lines].length() > 0 && as[lines].charAt(as[lines].length() - 1) == ' ')
	          as[lines] = as[lines].substring(0, as[lines].length() - 1);
	      }
	      lines++;
	      i2++;
	    }

	  String as1[] = new String[lines];
	  System.arraycopy(as, 0, as1, 0, lines);
	  return as1;
	}

	final String[] wrapText(String s, BitmapFont bitmapfont, int i, boolean flag)
	{
	  return wrapText(s, bitmapfont, i, flag, true);
	}

	/**
	 * Reads little-endian pairs after an optional FF FE mark and stops at the first zero pair. A
	 * leading "_&" is removed from the result.
	 */
	public final String decodeUtf16(byte abyte0[])
	{
	  int i = 0;
	  if(abyte0.length >= 2 && abyte0[0] == -1 && abyte0[1] == -2) i = 2;
	  int j;
	  for(j = 0; i < abyte0.length && (abyte0[i] != 0 || (i + 1 < abyte0.length && abyte0[i + 1] != 0)); i += 2) j++;
	  char ac[] = new char[j];
	  i = 0;
	  if(abyte0.length >= 2 && abyte0[0] == -1 && abyte0[1] == -2) i = 2;
	  for(int k = 0; k < ac.length; k++)
	  {
	    int l = abyte0[i];
	    if (l < 0) { l += 256; }
	    i++;
	    int i1 = abyte0[i];
	    if (i1 < 0) { i1 += 256; }
	    i++;
	    ac[k] = (char)((i1 << 8) + l);
	  }

	  String s = new String(ac);
	  if (s.length() >= 2 && s.charAt(0) == '_' && s.charAt(1) == '&') { return s.substring(2, s.length()); }
	  return s;
	}
}
