/*
 * Loads JAR resources and a small persistent byte cache. Paths pass through toResourcePath, and
 * readBytes sizes and reads them. createImage and readText undo the byte encodings before building
 * an Image or a String, and splitRecords uses wrapText to cut text into lines and then fields.
 * createInstance must run before createImage or any BitmapFont is built, since both call through
 * the static instance. loadCache and saveCache move the 400-byte cache through a single-record
 * store, gated by the loadFromStore and saveToStore flags.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Resources
{
	static byte[] cache = new byte[400];
	static int[] probeClassName = {1668246830,1852795753,1630432617,1680766313,776369516,1816355182,1986097920};
	static int baseIndex = GameScreen.unusedIntV;
	static int[] extensionCode = {779120231};
	static boolean loadFromStore = true;
	static boolean saveToStore = false;
	private static String storeName = GameScreen.recordStoreName;
	public static Resources instance;
	static int xorKey = 100;

	private static final void markStoreFresh(){
		GameScreen.freshStore = true;
	}

	// Images may be stored plain, XOR-wrapped, or behind a 3-byte header with a stepped XOR
	static final Image createImage(String path)
	{
	  byte abyte0[] = instance.readBytes(path, -1);
	  try
	  {
	    return Image.createImage(abyte0, 0, abyte0.length);
	  } catch (Exception exception) {
	    try
	    {
	      return Image.createImage(xorWrap(abyte0, xorKey), 0, abyte0.length);
	    } catch (Exception exception1) {
	      // xorWrap changed the bytes in place, so calling it again with the same key restores
	      // them before the final attempt: xorStep keyed by byte 2 minus 3, then decoding from
	      // offset 3.
	      xorWrap(abyte0, xorKey);
	      return Image.createImage(xorStep(abyte0, abyte0[2] - 3), 3, abyte0.length - 3);
	    }
	  }
	}


	/**
	 * Fills the given buffer from the store's only record. If the store holds zero or several
	 * records, or reading fails (for example because the record is larger than the buffer), it
	 * sets GameScreen.freshStore and writes the buffer back as the new record.
	 */
	static final byte[] loadRecord(String rmsName, byte abyte0[])
	{
	  byte abyte1[] = abyte0;
	  boolean bool = false;
	  try
	  {
	    RecordStore recordstore = RecordStore.openRecordStore(rmsName, true);
	    if (recordstore.getNumRecords() == 1)
	    {
	      recordstore.getRecord(1, abyte1, 0);
	      bool = true;
	    }
	    recordstore.closeRecordStore();
	  } catch (Exception exception2) { }
	  if (!bool)
	  {
	    markStoreFresh();

	    abyte1 = transform(abyte1);
	    saveRecord(rmsName,abyte1);
	  }
	  return abyte1;
	}


	private static final void saveRecord(String rmsName, byte abyte0[])
	{
	  try
	  {
	    RecordStore recordstore = RecordStore.openRecordStore(rmsName, true);
	    // An existing record makes the store be deleted and reopened, so it keeps a single record
	    // with id 1, which loadRecord reads.
	    if(recordstore.getNumRecords() == 1)
	    {
	      recordstore.closeRecordStore();
	      if(RecordStore.listRecordStores() != null) { RecordStore.deleteRecordStore(rmsName); }
	      recordstore = RecordStore.openRecordStore(rmsName, true);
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
	 * XORs each byte with a key that rises by one per byte and wraps within a byte: key 3 on bytes
	 * 0,0,0 gives 3,4,5.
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
	 * The key runs up to 255 and wraps to 0: key 100 XORs byte 0 with 100, byte 155 with 255 and
	 * byte 156 with 0. Applying it twice with the same start key restores the input.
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
	 * "fnt.png" becomes "/fnt.png" and an empty string becomes "/"; a path with no dot anywhere
	 * also gets the extension decoded from extensionCode.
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

	static final void loadCache()
	{
	  // Only the first call reads the store; later calls keep the cache already in memory.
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
	  // Callers set saveToStore before calling, and the flag is cleared afterwards, so each
	  // request writes once.
	  if (saveToStore)
	  {
	    saveRecord(storeName,cache);
	  }
	  saveToStore = false;

	}


	/**
	 * Counts bytes by reading until -1; j starts at -1 so the final -1 read isn't counted. Returns
	 * -1 for a missing resource or a read error, and 0 for an empty one.
	 */
	protected final int resourceSize(String path)
	{
	  path = toResourcePath(path);
	  int i = 0;
	  int j = -1;
	  try
	  {
	    InputStream inputstream = getClass().getResourceAsStream(path);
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
	 * Each int holds up to four characters, high byte first. The first byte of a word is appended
	 * without a check, and a zero in any later byte ends the whole string: 0x41420000 gives "AB".
	 */
	public static final String decodeString(int[] words)
	{
	  String retVal = new String();
	  for (int loop=0;loop<words.length;loop++)
	  {
	    long entry = words[loop];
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

	public final String[][] splitRecords(String path)
	{
	  return splitRecords(path,61);
	}

	/**
	 * Each line is split on character code i, and the position one past the end counts as a
	 * separator so the last field is kept. With '=' (61), "a=b" gives a and b, "a=" gives a and an
	 * empty field, and an empty line gives no fields because k is 0.
	 */
	public final String[][] splitRecords(String path, int i)
	{
	  String text = readText(path);
	  String as[] = wrapText(text,null,0,false,false);
	  String records[][] = new String[as.length][];
	  for(int j = 0; j < records.length; j++)
	  {
	    if(as[j] == null)
	    {
	      continue;
	    }
	    String line = as[j];
	    int k = line.length();
	    if(k > 256) k = 256;
	    String fields[] = new String[k];
	    int l = 0;
	    int fieldStart = 0;
	    for(int charPos = 0; charPos <= line.length(); charPos++)
	    {
	      int ch = i;
	      if(charPos < line.length()) ch = line.charAt(charPos);
	      if(ch == i && l < k)
	      {
	        fields[l++] = line.substring(fieldStart, charPos);
	        fieldStart = charPos + 1;
	      }
	    }

	    records[j] = new String[l];
	    System.arraycopy(fields, 0, records[j], 0, l);
	  }

	  return records;
	}

	/**
	 * A negative size is filled in by resourceSize; a missing or empty resource then returns null.
	 */
	protected final byte[] readBytes(String path, int i)
	{
	  if (i < 0) { i = resourceSize(path); }
	  path = toResourcePath(path);
	  if (i <= 0) { return null; }
	  // Read in chunks when the probe class is available, otherwise with a single read
	  boolean found = false;
	  try
	  {
	    Class.forName(decodeString(probeClassName)); found = true;
	  }
	  catch (Exception e) { }
	  if (found)
	  {
	    return readFully(path,i);
	  }

	  byte abyte0[] = new byte[i];
	  try
	  {
	    InputStream inputstream = getClass().getResourceAsStream(path);
	    inputstream.read(abyte0);
	    inputstream.close();
	  } catch(Exception exception) { }
	  return abyte0;
	}

	/**
	 * Loops until the buffer is full or the stream ends; a missing resource yields a zero-filled
	 * buffer of the requested size.
	 */
	private final byte[] readFully(String path, int i)
	{
	  byte abyte0[] = new byte[i];
	  try
	  {
	    InputStream inputstream = getClass().getResourceAsStream(path);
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
	 * (192 becomes 1040, 255 becomes 1103), and blankChar and bytes below 10 become spaces.
	 */
	public final String readText(String path, char blankChar)
	{
	  int i = resourceSize(path);
	  String result = new String();
	  byte abyte0[] = readBytes(path,i);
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
	    // This check runs after the XOR decoding, so an encoded UTF-16 file is also detected.
	    if(abyte0.length >= 2 && abyte0[0] == -1 && abyte0[1] == -2) { return decodeUtf16(abyte0); }
	    int count = abyte0.length - j;
	    for(int k = j; k < abyte0.length - j + j; k++)
	    {
	      if(abyte0[k] != 0) continue;
	      count = k - j;
	      // i now marks the first zero byte, so the replacement loop below stops there; without a
	      // zero it stays the resource size.
	      i = k;
	      break;
	    }

	    char ac[] = new char[count];
	    // Bytes are first copied as codes 0 to 255, and the next loop then replaces blanks, low
	    // control bytes and the 192 to 255 range in place.
	    for(int l = 0; l < count; l++)
	    {
	      int charCode = abyte0[l + j];
	      if(charCode < 0) charCode += 256;
	      ac[l] = (char)charCode;
	    }

	    for(int bytePos = j; bytePos < i; bytePos++)
	    {
	      int charCode = abyte0[bytePos];
	      if(charCode < 0) { charCode += 256; }
	      if(charCode == 0) { break; }
	      if(charCode == blankChar) { ac[bytePos - j] = ' '; }
	      if(charCode < 10) { ac[bytePos - j] = ' '; }
	      if(charCode >= 192 && charCode <= 255)
	      {
	        charCode += 848;
	        ac[bytePos - j] = (char)charCode;
	      }
	    }

	    try {
	      result = new String(ac);
	    } catch (Exception exception) {  }
	  } else {
	    return null;
	  }
	  return result;
	}

	public final String readText(String path)
	{
	  return readText(path, ' ');
	}

	public static final void clearInstance(){
		instance = null;
	}


	public static final void createInstance(){
		instance = new Resources();
	}


	/**
	 * Widths come from the font when flag is set; otherwise each character counts 5 with no width
	 * limit, so lines end only at line breaks. flag1 trims trailing spaces. A newline sentinel at
	 * pos == j flushes the last line, and the result is cut from a j + 1 upper bound.
	 */
	final String[] wrapText(String text, BitmapFont bitmapfont, int i, boolean flag, boolean flag1)
	{
	  int j = text.length();
	  String as[] = new String[j + 1];
	  int start = 0;
	  int lines = 0;
	  // l is the current line's width, k the width since the last space, breakPos where the line
	  // would end, and nextStart where the next line begins after a break.
	  int k = 0;
	  int l = 0;
	  int lineLength = 0;
	  int breakPos = 1;
	  int nextStart = 0;
	  int pos = 0;
	  while (pos < j +1)
	    {
	      char ch;
	      if(pos >= j) ch = '\n';
	      else{ch = text.charAt(pos); }

	      int charWidth = 5;
	      if(flag) charWidth = bitmapfont.charAdvance(ch);
	      if (ch != '\n' && ch != '\r')
	      {
	        l += charWidth;
	        k += charWidth;
	      }
	      switch(ch)
	      {
	      case 32: // ' '
	        breakPos = pos + 1;
	        k = 0;
	        break;

	      case 10: // '\n'
	      case 13: // '\r'
	        breakPos = pos;
	        l = i + 1;
	        k = 0;
	        if(pos < j)
	        {
	          pos++;
	          if(pos < j)
	          {
	            char prevChar = ch;
	            ch = text.charAt(pos);
	            // A CR LF or LF CR pair counts as one break, while two equal breaks in a row give
	            // an empty line.
	            if((ch == '\n' || ch == '\r') && ch != prevChar) pos++;
	          }
	          nextStart = pos--;
	        } else {
	          nextStart = j;
	        }
	        ch = '\n';
	        break;
	      }
	      if(!((l > i && flag) || ch == '\n')) {
	        lineLength++; pos++; continue;
	      }
	      // No space was found, so the line is cut after lineLength characters and the width of the
	      // remainder is carried into the next line.
	      if(breakPos == start && lineLength > 0)
	      {
	        breakPos = start + lineLength;
	        k = 0;
	        if(pos < j)
	        {
	          if(pos + 1 > breakPos)
	          {
	            k = bitmapfont.measureString(text.substring(breakPos, pos + 1));
	          }
	        }
	      }
	      if(breakPos > start)
	      {
	        as[lines] = text.substring(start, breakPos);
	      } else {
	        as[lines] = "";
	      }
	      start = breakPos;
	      if(start < nextStart) start = nextStart;
	      breakPos = start;
	      l = k;
	      lineLength = pos - start + 1;
	      if(flag1 && as[lines] != null && as[lines].length() > 0)
	      {
	        while(as[lines].length() > 0 && as[lines].charAt(as[lines].length() - 1) == ' ')
	          as[lines] = as[lines].substring(0, as[lines].length() - 1);
	      }
	      lines++;
	      pos++;
	    }

	  String wrapped[] = new String[lines];
	  System.arraycopy(as, 0, wrapped, 0, lines);
	  return wrapped;
	}

	final String[] wrapText(String text, BitmapFont bitmapfont, int i, boolean flag)
	{
	  return wrapText(text, bitmapfont, i, flag, true);
	}

	/**
	 * Reads little-endian 16-bit units after an optional FF FE mark and stops at the first zero
	 * unit, so bytes 41 00 42 00 00 00 give "AB"; a leading "_&" is dropped.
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
	    int highByte = abyte0[i];
	    if (highByte < 0) { highByte += 256; }
	    i++;
	    ac[k] = (char)((highByte << 8) + l);
	  }

	  String text = new String(ac);
	  if (text.length() >= 2 && text.charAt(0) == '_' && text.charAt(1) == '&') { return text.substring(2, text.length()); }
	  return text;
	}
}
