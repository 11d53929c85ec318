import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class f extends Canvas implements Runnable
{
  static int[] m_gar_I;
  static c[] m_kar_cc;
  static byte[] m_sar_B;
  static byte[] m_tar_B;
  static e[] m_Rar_ce;
  static final short[] m_aear_S;
  static int m_bjI;
  static int m_bkI;
  static int m_bpI;
  static int[] m_bqar_I;
  static byte[] m_bFar_B;
  static boolean m_bSZ;
  static boolean m_bTZ;
  static boolean m_bWZ;
  static byte m_bXB;
  static byte m_bYB;
  static int m_bZI;
  private static String[] _BB;
  private static byte[] data;
  private int _CC = 0;
  private int _a;
  private long _b;
  private static long _c;
  private static MIDlet _d;
  private Image _e;
  private byte _f = 2;
  private final byte[] _g = new byte[256];
  private int _h;
  private int _i;
  private int _j;
  private int _k;
  private int _l;
  private int _m;
  private int _n;
  private long _o;
  private int _p;
  private byte[] _q;
  private int[] _r;
  private static int _s;
  private static long _DD5 = 1513334237L;
  private static long _DD19 = 19526L;

  static final void _iIV(int step)
  {
    m_bSZ = true;
    if (r.m_LZ)
      m_bkI -= step + 1;
    // The speed is capped at 5<<step, e.g. 10 for step 1; a capped call leaves the angle
    // unchanged. The angle stays in 0..359.
    if (m_bkI < -5 << step)
      m_bkI = -5 << step;
    else
    {
      m_bpI -= step;
      if (m_bpI < 0)
        m_bpI += 360;
    }
  }

  static final void _jIV(int step)
  {
    m_bSZ = true;
    if (r.m_LZ)
      m_bkI += step + 1;
    if (m_bkI > 5 << step)
      m_bkI = 5 << step;
    else
    {
      m_bpI += step;
      if (m_bpI > 359)
        m_bpI -= 360;
    }
  }

  static final void _kIV(int step)
  {
    m_bTZ = true;
    m_bjI -= (step + 2);
    if (m_bjI < -5 << step)
      m_bjI = (-5 << step);
  }

  /**
   * obj holds a 16.16 position in 0..2, velocity in 3..5, shape index in 7, type in 9 and color in
   * 11.
   */
  static void _ear_IV(int[] obj)
  {
    int[] normals = m_gar_I;
    e[] bodies = m_Rar_ce;
    int type = obj[9];
    if (type > 1)
    {
      if (type == 2)
      {
        // Each of red and green drops by 20, floored at 0; blue is cleared.
        int red = (obj[11] >> 16 & 0xFF) - 20;
        if (red < 0)
          red = 0;
        int green = (obj[11] >> 8 & 0xFF) - 20;
        if (green < 0)
          green = 0;
        obj[11] = (red << 16 | green << 8);
        // 524288 is 8.0 in 16.16, so type 2 loses 16.0 of obj[5] per call and other types above 1
        // lose 8.0.
        obj[5] -= 524288;
      }
      obj[5] -= 524288;
      c shape = m_kar_cc[obj[7]];
      int[] planes = shape.m_lar_I;
      short[] vertices = shape.m_aar_S;
      // push the object back out of every plane it has crossed
      for (int plane = planes.length - 2; plane >= 0; plane -= 2)
      {
        // Plane entries are pairs of normal index and vertex index.
        int normalIndex = planes[plane];
        int vertexIndex = planes[(plane + 1)];
        long dist = (long)((obj[0] >> 16) - vertices[vertexIndex]) * normals[normalIndex] + (long)((obj[1] >> 16) - vertices[(vertexIndex + 1)]) * normals[(normalIndex + 1)] + (long)((obj[2] >> 16) - vertices[(vertexIndex + 2)]) * normals[(normalIndex + 2)];
        if (dist <= 0L)
        {
          // A point at or behind a plane is moved along its normal by the depth, scaled back by 16
          // bits.
          obj[0] = (int)(obj[0] + (-dist * normals[normalIndex] >> 16));
          obj[1] = (int)(obj[1] + (-dist * normals[(normalIndex + 1)] >> 16));
          obj[2] = (int)(obj[2] + (-dist * normals[(normalIndex + 2)] >> 16));
        }
      }
    }
    if ((type <= 1) || (type == -1024))
    {
      if (!_bar_IZ(obj))
        return;
      _aar_Iar_ceV(obj, bodies);
    }
    // Reads obj[9] again rather than using type, so a change made by the calls above applies this
    // tick.
    if (obj[9] != 1)
    {
      obj[0] += obj[3];
      obj[1] += obj[4];
      obj[2] += obj[5];
    }
    else
    {
      _car_IV(obj);
    }
  }

  static void _far_IV(int[] obj)
  {
    int[] normals = m_gar_I;
    c shape = m_kar_cc[obj[7]];
    int[] planes = shape.m_lar_I;
    short[] vertices = shape.m_aar_S;
    for (int plane = planes.length - 2; plane >= 0; plane -= 2)
    {
      int normalIndex = planes[plane];
      int vertexIndex = planes[(plane + 1)];
      long dist = (long)((obj[0] >> 16) - vertices[vertexIndex]) * normals[normalIndex] + (long)((obj[1] >> 16) - vertices[(vertexIndex + 1)]) * normals[(normalIndex + 1)] + (long)((obj[2] >> 16) - vertices[(vertexIndex + 2)]) * normals[(normalIndex + 2)];
      if (dist <= 0L)
      {
        obj[0] = (int)(obj[0] + (-dist * normals[normalIndex] >> 16));
        obj[1] = (int)(obj[1] + (-dist * normals[(normalIndex + 1)] >> 16));
        obj[2] = (int)(obj[2] + (-dist * normals[(normalIndex + 2)] >> 16));
      }
    }
  }

  static void _hcpV(p obj)
  {
    obj.m_qI = 0;
    obj.m_rI = 0;
    obj.m_lZ = false;
    obj.m_PZ = true;
    obj.m_iZ = true;
    obj.m_RZ = false;
    obj.m_tS = m_aear_S[obj.m_OB];
    obj.m_aB = 0;
    obj.m_NB = 0;
    obj.m_kB = 0;
    obj.m_hS = 0;
    obj.m_mB = -1;
    obj.m_jZ = false;
  }

  static final void _afV()
  {
    if (m_bWZ)
    {
      m_bXB = ((byte)(m_bXB + m_bYB));
      // The offset reflects between 0 and 16: 14 with step 3 gives 17, the step turns to -3 and
      // the offset to 11.
      if ((16 <= m_bXB) || (m_bXB <= 0))
      {
        m_bYB = ((byte)-m_bYB);
        m_bXB += (m_bYB << 1);
      }
      // Cleared every call, so the caller must set m_bWZ each frame to keep the motion; otherwise
      // the offset falls back to 0.
      m_bWZ = false;
    }
    else
    {
      if (m_bYB < 0)
        m_bYB = ((byte)-m_bYB);
      if (m_bXB > 0)
        m_bXB -= m_bYB;
      if (m_bXB < 0)
        m_bXB = 0;
    }
    // The offset is added as whole units in 16.16.
    m_bqar_I[2] += (m_bXB << 16);
  }

  static void _agV()
  {
    // Index 0 is left unchanged.
    for (int i = 1; i < 7; i++)
    {
      m_bFar_B[i] = 0;
      m_tar_B[i] = 0;
      m_sar_B[i] = 0;
    }
    m_bZI = 0;
  }

  // RC4 key schedule
  private void _z(byte[] key)
  {
    for (int i = 0; i < 256; i++)
      this._g[i] = ((byte)i);
    int j = 0;
    for (int i = 0; i < 256; i++)
    {
      j = j + this._g[i] + key[(i % key.length)] & 0xFF;
      byte b = this._g[i];
      this._g[i] = this._g[j];
      this._g[j] = b;
    }
    this._h = 0;
    this._i = 0;
  }

  /**
   * Hashes bytes from last to first as hash*147 xor byte, using the default charset; "A" gives
   * 147*147 = 21609, xor 65 = 21544.
   */
  private static final int _l(String text)
  {
    byte[] bytes = text.getBytes();
    int hash = 147;
    try
    {
      int index = bytes.length;
      while (index > 0)
      {
        index--;
        hash = (hash * 147 ^ bytes[index]);
      }
    }
    catch (Exception ex)
    {
    }
    return hash;
  }

  public static long _n()
  {
    return _s >= 1 ? System.currentTimeMillis() : 0L;
  }

  public static InputStream _m(Class cls, String name)
  {
    if (_s >= 1)
    {
      if (cls != null)
        return cls.getResourceAsStream(name);
      if (!name.startsWith("/"))
        name = new StringBuffer().append("/").append(name).toString();
      return "".getClass().getResourceAsStream(name);
    }
    return null;
  }

  private String _o(String text)
  {
    char[] chars = new char[text.length()];
    text.getChars(0, text.length(), chars, 0);
    int key = 0;
    for (int i = 0; i < chars.length; i++)
    {
      // Subtracts 1, then xors with the index, so a repeated call gives a different result.
      chars[i] = ((char)(chars[i] - 1 ^ key++));
    }
    return new String(chars);
  }

  // RC4 keystream applied to len bytes
  private void _y(byte[] src, int srcOffset, byte[] dst, int dstOffset, int len)
  {
    int x = this._h;
    int y = this._i;
    for (int k = 0; k < len; k++)
    {
      x = x + 1 & 0xFF;
      y = y + this._g[x] & 0xFF;
      byte b = this._g[x];
      this._g[x] = this._g[y];
      this._g[y] = b;
      dst[(dstOffset + k)] = ((byte)(src[(srcOffset + k)] ^ this._g[(this._g[x] + this._g[y] & 0xFF)]));
    }
    this._h = x;
    this._i = y;
  }

  // SHA-1 initial state
  private final void _x()
  {
    this._j = 1732584193;
    this._k = -271733879;
    this._l = -1732584194;
    this._m = 271733878;
    this._n = 0;
    this._o = 0L;
    this._p = 0;
    this._n = -1009589776;
    this._q = new byte[64];
    this._r = new int[80];
  }

  private static void _s(byte[] buf, int offset, int value)
  {
    buf[offset] = ((byte)(value >>> 24));
    buf[(offset + 1)] = ((byte)(value >>> 16));
    buf[(offset + 2)] = ((byte)(value >>> 8));
    buf[(offset + 3)] = ((byte)value);
  }

  // SHA-1 compression of one 64-byte block
  private void _t(byte[] block, int offset)
  {
    int[] w = this._r;
    int i = 0;
    for (i = 0; i < 16; i++)
    {
      w[i] = (block[offset] << 24 | (block[(offset + 1)] & 0xFF) << 16 | (block[(offset + 2)] & 0xFF) << 8 | block[(offset + 3)] & 0xFF);
      offset += 4;
    }
    for (i = 16; i < 80; i++)
    {
      int t = w[(i - 3)] ^ w[(i - 8)] ^ w[(i - 14)] ^ w[(i - 16)];
      w[i] = (t << 1 | t >>> 31);
    }
    int s0 = this._j;
    int s1 = this._k;
    int s2 = this._l;
    int s3 = this._m;
    int s4 = this._n;
    for (i = 0; i < 20; i++)
    {
      int t = (s0 << 5 | s0 >>> 27) + (s1 & s2 | (s1 ^ 0xFFFFFFFF) & s3) + s4 + w[i] + 1518500249;
      s4 = s3;
      s3 = s2;
      s2 = s1 << 30 | s1 >>> 2;
      s1 = s0;
      s0 = t;
    }
    for (; i < 40; i++)
    {
      int t = (s0 << 5 | s0 >>> 27) + (s1 ^ s2 ^ s3) + s4 + w[i] + 1859775393;
      s4 = s3;
      s3 = s2;
      s2 = s1 << 30 | s1 >>> 2;
      s1 = s0;
      s0 = t;
    }
    for (; i < 60; i++)
    {
      int t = (s0 << 5 | s0 >>> 27) + (s1 & s2 | s1 & s3 | s2 & s3) + s4 + w[i] + -1894007588;
      s4 = s3;
      s3 = s2;
      s2 = s1 << 30 | s1 >>> 2;
      s1 = s0;
      s0 = t;
    }
    for (; i < 80; i++)
    {
      int t = (s0 << 5 | s0 >>> 27) + (s1 ^ s2 ^ s3) + s4 + w[i] + -899497514;
      s4 = s3;
      s3 = s2;
      s2 = s1 << 30 | s1 >>> 2;
      s1 = s0;
      s0 = t;
    }
    this._j += s0;
    this._k += s1;
    this._l += s2;
    this._m += s3;
    this._n += s4;
    // _o counts hashed bits, 512 per block.
    this._o += 512L;
  }

  /**
   * Pads with 0x80, zeros up to byte 56 and the 64-bit bit count. If the 0x80 lands past byte 56,
   * an extra block is compressed. After this, _x must run before hashing again, but repeat calls
   * return the same digest.
   */
  private final void _u(byte[] out, int offset)
  {
    byte[] buf = this._q;
    if (buf != null)
    {
      int len = this._p;
      long bits = this._o + (len << 3);
      buf[(len++)] = ((byte)-128);
      if (len > 56)
      {
        while (len < 64)
          buf[(len++)] = ((byte)0);
        _t(buf, 0);
        len = 0;
      }
      while (len < 56)
        buf[(len++)] = ((byte)0);
      _s(buf, 56, (int)(bits >> 32));
      _s(buf, 60, (int)bits);
      _t(buf, 0);
      this._q = null;
      this._r = null;
    }
    _s(out, offset, this._j);
    _s(out, offset + 4, this._k);
    _s(out, offset + 8, this._l);
    _s(out, offset + 12, this._m);
    _s(out, offset + 16, this._n);
  }

  private final byte[] _v()
  {
    byte[] result = new byte[20];
    _u(result, 0);
    return result;
  }

  /**
   * Bytes are buffered in _q until 64 are available; _p holds the count, always below 64 on
   * return.
   */
  private final void _w(byte[] src, int offset, int len)
  {
    if (this._p > 0)
    {
      int free = 64 - this._p;
      if (len >= free)
      {
        System.arraycopy(src, offset, this._q, this._p, free);
        _t(this._q, 0);
        this._p = 0;
        offset += free;
        len -= free;
      }
    }
    while (len >= 64)
    {
      _t(src, offset);
      offset += 64;
      len -= 64;
    }
    System.arraycopy(src, offset, this._q, this._p, len);
    this._p += len;
  }

  public static Displayable _b()
  {
    return Display.getDisplay(_d).getCurrent() == null ? null : _s < 1 ? null : Display.getDisplay(_d).getCurrent();
  }

  private void _f()
  {
    _s += 1;
  }

  private static int _p(byte[] buf, int offset)
  {
    return (buf[offset] & 0xFF) << 24 | (buf[(offset + 1)] & 0xFF) << 16 | (buf[(offset + 2)] & 0xFF) << 8 | buf[(offset + 3)] & 0xFF;
  }

  // checks the SHA-1 tag and RC4-decrypts the packet
  private byte[] _q(byte[] key, byte[] packet)
  {
    int length = packet.length;
    if ((length < 36) || (packet[0] != this._f))
      throw new IllegalArgumentException();
    _x();
    // The RC4 key is the SHA-1 of packet bytes 1..7 followed by the given key, so it changes with
    // those 7 bytes.
    _w(packet, 1, 7);
    _w(key, 0, key.length);
    _z(_v());
    byte[] plain = new byte[length - 8];
    _y(packet, 8, plain, 0, length - 8);
    // Hashing is restarted because _u drops the buffers; the tag covers the 8 clear bytes and all
    // plaintext except its last 20 bytes.
    _x();
    _w(packet, 0, 8);
    _w(plain, 0, length - 28);
    byte[] mac = _v();
    for (int i = 0; i < 20; i++)
    {
      if (mac[i] != plain[(length - 28 + i)])
        throw new IllegalArgumentException();
    }
    int size = _p(plain, 0);
    int marker = _p(plain, 4);
    byte[] result = new byte[size];
    if (marker == -1)
    {
      // The payload is the plaintext after its 8-byte header, length-36 bytes. The stored size
      // must be at least that, or the copy throws.
      System.arraycopy(plain, 8, result, 0, length - 36);
      return result;
    }
    throw new IllegalArgumentException();
  }

  private byte[] _r()
  {
    try
    {
      byte[] key = new byte[16];
      System.arraycopy(_o("c8463a7f").getBytes(), 0, key, 0, 8);
      System.arraycopy(_o("6h1a5e5e").getBytes(), 0, key, 8, 8);
      byte[] result = _q(key, data);
      return result;
    }
    catch (Exception ex) {
    }
    return null;
  }

  private void _g()
  {
    try
    {
      data = _r();
      int offset = 0;
      for (int i = 0; i < _BB.length; i++)
      {
        // The first 80 decrypted bytes are 20 big-endian ints kept as decimal strings; the rest is
        // the image data. Any failure ends the MIDlet.
        _BB[i] = new StringBuffer().append("").append((data[offset] & 0xFF) << 24 | (data[(offset + 1)] & 0xFF) << 16 | (data[(offset + 2)] & 0xFF) << 8 | data[(offset + 3)] & 0xFF).toString();
        offset += 4;
      }
      this._e = Image.createImage(data, 80, data.length - 80);
      data = null;
      if (this._e == null)
        _d.notifyDestroyed();
    }
    catch (Exception ex)
    {
      data = null;
      _d.notifyDestroyed();
    }
  }

  private static final void DrawEffect(Graphics g, String text, int x, int y)
  {
    g.setColor(0);
    g.drawString(text, x, y - 1, 16 | 0x4);
    g.drawString(text, x - 1, y, 16 | 0x4);
    g.drawString(text, x + 1, y, 16 | 0x4);
    g.drawString(text, x, y + 1, 16 | 0x4);
    g.setColor(16777215);
    g.drawString(text, x, y, 16 | 0x4);
  }

  public void _i()
    throws Exception
  {
    ((NET_Lizard)_d)._a_a();
    ((NET_Lizard)_d)._b_b();
  }

  private void _h()
  {
  }

  public f(MIDlet midlet)
  {
    this._a = 64;
    this._b = 2048L;
    _c = 0L;
    _d = midlet;
    _g();
    setFullScreenMode(true);
    Display.getDisplay(_d).setCurrent(this);
  }

  public void run()
  {
    while (_c < this._b)
    {
      if (!isShown())
        continue;
      long start = System.currentTimeMillis();
      _h();
      repaint();
      serviceRepaints();
      long elapsed = System.currentTimeMillis() - start;
      if (elapsed < this._a)
        try
        {
          Thread.sleep(this._a - elapsed);
        }
        catch (Exception ex)
        {
        }
      // _c grows by _a per frame regardless of real time: with _a 64 and _b 2048 the loop ends
      // after 32 shown frames, leaving _c at 2048.
      _c += this._a;
    }
    // _s becomes 1 only here; until then _n returns 0, _m returns null and _b returns null.
    _f();
    try
    {
      _i();
    }
    catch (Exception ex)
    {
    }
  }

  public void _e()
  {
    new Thread(this).start();
  }

  public void paint(Graphics g)
  {
    if (_s < 1)
    {
      if (this._CC < 20)
      {
        // One string per frame goes through _o, so all 20 are done after 20 frames while the
        // splash shows.
        _BB[this._CC] = _o(_BB[this._CC]);
        this._CC += 1;
      }
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(16777215);
      if (this._e != null)
        g.drawImage(this._e, getWidth() / 2, getHeight() / 2, 1 | 0x2);
    }
  }

  public static boolean _a0()
  {
    // The hash is compared after subtracting _c, so the result depends on _c at the time of the
    // call.
    return _DD5 != _l(_BB[5]) - _c;
  }

  public static boolean _a1()
  {
    return _DD19 != _l(_BB[19]) - _c;
  }

  public static boolean _a2()
  {
    return _DD19 != _l(_BB[19]) - _c;
  }
}
