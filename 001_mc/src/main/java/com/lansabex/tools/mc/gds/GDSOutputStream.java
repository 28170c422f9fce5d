/*
 * Writes a GDSII stream file to the wrapped output stream, one record or one whole element per
 * public call, with every number in big-endian order. Each call puts out fixed record headers from
 * the byte constants, then fields built by the private writeInt2, writeInt4, writeBitArray,
 * writeReal8 and writeASCIIString helpers. The methods do not check call order, so callers must
 * follow the GDSII order: writeHeader, writeBgnlib, writeUnits, then writeBgnstr, the elements and
 * writeEndstr for each structure, and last writeEndlib. All instances share one timestamp and one
 * static cache of encoded reals.
 */
package com.lansabex.tools.mc.gds;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class GDSOutputStream extends FilterOutputStream
{
	/**
	 * Four-byte constants are whole record headers: a two-byte length that includes the header,
	 * then the record type and data type bytes. Two-byte constants hold only the type bytes,
	 * because their length depends on a variable-length string or point list and is written just
	 * before them.
	 */
	private static final byte[] HEADER = new byte[]{0, 0x06, 0, 0x02};
	private static final byte[] BGNLIB = new byte[]{0, 0x1C, 0x01, 0x02};
	private static final byte[] LIBNAME = new byte[]{0x02, 0x06};
	private static final byte[] UNITS = new byte[]{0, 0x14, 0x03, 0x05};
	private static final byte[] BGNSTR = new byte[]{0, 0x1C, 0x05, 0x02};
	private static final byte[] STRNAME = new byte[]{0x06, 0x06};
	private static final byte[] SREF = new byte[]{0, 0x04, 0x0A, 0x00};
	private static final byte[] SNAME = new byte[]{0x12, 0x06};
	private static final byte[] STRANS = new byte[]{0, 0x06, 0x1A, 0x01};
	private static final byte[] MAG = new byte[]{0, 0x0C, 0x1B, 0x05};
	private static final byte[] ANGLE = new byte[]{0, 0x0C, 0x1C, 0x05};
	private static final byte[] XY = new byte[]{0x10, 0x03};
	private static final byte[] AREF = new byte[]{0, 0x04, 0x0B, 0x00};
	private static final byte[] COLROW = new byte[]{0, 0x08, 0x13, 0x2};
	private static final byte[] TEXT = new byte[]{0, 0x04, 0x0C, 0};
	private static final byte[] LAYER = new byte[]{0, 0x06, 0x0D, 0x02};
	private static final byte[] DATATYPE = new byte[]{0, 0x06, 0x0E, 0x02};
	private static final byte[] TEXTTYPE = new byte[]{0, 0x06, 0x16, 0x02};
	private static final byte[] PATHTYPE = new byte[]{0, 0x06, 0x21, 0x02};
	private static final byte[] WIDTH = new byte[]{0, 0x08, 0x0F, 0x03};
	private static final byte[] PRESENTATION = new byte[]{0, 0x06, 0x17, 0x01};
	private static final byte[] STRING = new byte[]{0x19, 0x06};
	private static final byte[] BOUNDARY = new byte[]{0, 0x04, 0x08, 0};
	private static final byte[] ENDEL = new byte[]{0, 0x04, 0x11, 0};
	private static final byte[] ENDSTR = new byte[]{0, 0x04, 0x07, 0};
	private static final byte[] ENDLIB = new byte[]{0, 0x04, 0x04, 0};

	/**
	 * Computed once when the class loads, so every creation, modification and access time written
	 * by this JVM holds that same moment.
	 */
	private static final int[] DATETIME = datetime();

	public GDSOutputStream(OutputStream out)
	{
		super(out);
	}

	public GDSOutputStream(File gdsFile, boolean buffered) throws FileNotFoundException
	{
		this(buffered ? new BufferedOutputStream(new FileOutputStream(gdsFile)) : new FileOutputStream(gdsFile));
	}

	public GDSOutputStream(String gdsFile, boolean buffered) throws FileNotFoundException
	{
		this(new File(gdsFile), buffered);
	}

	public void writeHeader() throws IOException
	{
		write(HEADER);
		// The HEADER record carries the stream version number, written here as 5.
		writeInt2(5);
	}

	public void writeBgnlib(String libname) throws IOException
	{
		// The BGNLIB length 0x1C is 28: four header bytes plus two timestamps of six 2-byte values
		// each.
		write(BGNLIB);
		writeLastModificationTime();
		writeLastAccessTime();
		char[] chars = getChars(libname);
		// The length counts the padded name plus the four bytes of length and type, so a
		// 3-character name gives 4 + 4 = 8.
		writeInt2(chars.length+4);
		write(LIBNAME);
		writeASCIIString(chars);
	}

	public void writeUnits(double uu, double dbu) throws IOException
	{
		// The UNITS length 0x14 is 20: four header bytes plus two 8-byte reals, written in
		// argument order.
		write(UNITS);
		writeReal8(uu);
		writeReal8(dbu);
	}

	public void writeEndlib() throws IOException
	{
		write(ENDLIB);
	}

	public void writeBgnstr(String strname) throws IOException
	{
		write(BGNSTR);
		writeCreationTime();
		writeLastModificationTime();
		writeStrname(strname);
	}

	public void writeStrname(String strname) throws IOException
	{
		char[] chars = getChars(strname);
		writeInt2(chars.length+4);
		write(STRNAME);
		writeASCIIString(chars);
	}

	public void writeEndstr() throws IOException
	{
		write(ENDSTR);
	}

	public void writeSref(String sname, boolean mx, boolean absMag, boolean absAngle, double mag, double angle, int x, int y) throws IOException
	{
		write(SREF);
		writeSname(sname);
		writeStrans(mx, absMag, absAngle, mag, angle);
		// Twelve bytes: four for length and type plus one point of two 4-byte coordinates.
		writeInt2(12);
		write(XY);
		writeInt4(x);
		writeInt4(y);
		write(ENDEL);
	}

	public void writeAref(String sname, boolean mx, boolean absMag, boolean absAngle, double mag, double angle, short col, short row, int[] xy) throws IOException
	{
		write(AREF);
		writeSname(sname);
		writeStrans(mx, absMag, absAngle, mag, angle);
		// The COLROW length is 8, so it holds exactly the column count and then the row count as
		// 2-byte values.
		write(COLROW);
		writeInt2(col);
		writeInt2(row);
		// The length assumes exactly three points (28 bytes), so xy must hold six ints: the
		// origin, then the points that set column and row spacing.
		writeInt2(4+3*8);
		write(XY);
		writeInt4(xy);
		write(ENDEL);
	}

	public void writeBoundary(short layer, short datatype, int[] xy) throws IOException
	{
		write(BOUNDARY);
		write(LAYER);
		writeInt2(layer);
		write(DATATYPE);
		writeInt2(datatype);
		// The length follows the point count, so a closed rectangle of 10 ints gives 44 bytes.
		writeInt2(xy.length*4+4);
		write(XY);
		writeInt4(xy);
		write(ENDEL);
	}

	public void writeText(short layer,
						  short texttype,
						  byte font, // 0 - 3
						  byte vjust, // 0 topj, 1 middlej, 2 botj
						  byte hjust, // 0 leftj, 1 centerj, 2 rightj
						  short pathtype,  // 0 flush, 1 round, 2 half-width, 4 user defined
						  int width,
						  boolean mx, boolean absMag, boolean absAngle, double mag, double angle,
						  int x, int y,
						  String string) throws IOException
	{
		write(TEXT);
		write(LAYER);
		writeInt2(layer);
		write(TEXTTYPE);
		writeInt2(texttype);

		// PRESENTATION is written only when some field differs from the all-zero default.
		if (font != 0 || vjust != 0 || hjust != 0)
		{
			write(PRESENTATION);
			// hjust fills bits 0-1, vjust bits 2-3 and font bits 4-5; font 1, vjust 1, hjust 1
			// gives 1 | 4 | 16 = 21.
			int p = 0;
			p |= hjust;
			p |= (vjust<<2);
			p |= (font<<4);
			writeBitArray(p);
		}
		// WIDTH and PATHTYPE are left out when zero.
		if (width != 0)
		{
			write(WIDTH);
			writeInt4(width);
		}
		if (pathtype != 0)
		{
			write(PATHTYPE);
			writeInt2(pathtype);
		}

		writeStrans(mx, absMag, absAngle, mag, angle);

		writeInt2(12);
		write(XY);
		writeInt4(x);
		writeInt4(y);

		char[] chars = getChars(string);
		writeInt2(chars.length+4);
		write(STRING);
		writeASCIIString(chars);
		write(ENDEL);
	}

	private static int[] datetime()
	{
		// Holds year minus 1900, month, day, hour, minute and second; Calendar months start at 0,
		// so one is added.
		int[] dt = new int[6];
		Calendar cal = Calendar.getInstance();
		dt[0] = cal.get(Calendar.YEAR) - 1900;
		dt[1] = cal.get(Calendar.MONTH) + 1;
		dt[2] = cal.get(Calendar.DATE);
		dt[3] = cal.get(Calendar.HOUR_OF_DAY);
		dt[4] = cal.get(Calendar.MINUTE);
		dt[5] = cal.get(Calendar.SECOND);
		return dt;
	}

	private void writeStrans(boolean mx, boolean absMag, boolean absAngle, double mag, double angle) throws IOException
	{
		// STRANS must come before any MAG or ANGLE record, so it is written whenever any of them
		// is needed. With mag 2.0, angle 0 and no flags, the result is a zero STRANS followed by
		// MAG.
		if (mx || absMag || absAngle || mag != 1.0 || angle != 0.0)
		{
			write(STRANS);
			// A char is a 16-bit unsigned value, so setting bit 15 (mirroring) does not affect the
			// sign.
			char bits = 0;
			if (mx) bits |= (1<<15);
			if (absMag) bits |= (1<<2);
			if (absAngle) bits |= (1<<1);
			writeBitArray(bits);
		}
		if (mag != 1.0)
		{
			write(MAG);
			writeReal8(mag);
		}
		if (angle != 0.0)
		{
			write(ANGLE);
			writeReal8(angle);
		}
	}

	public void writeSname(String sname) throws IOException
	{
		char[] chars = getChars(sname);
		writeInt2(chars.length+4);
		write(SNAME);
		writeASCIIString(chars);
	}

	private char[] getChars(String s)
	{
		// GDSII strings take an even number of bytes, so an odd length gets one more char. That
		// extra char keeps its default value of zero, so "ABC" becomes four chars.
		int len = s.length();
		if ((len&1) == 1) len++;
		char[] chars = new char[len];
		s.getChars(0, s.length(), chars, 0);
		return chars;
	}

	private void writeLastModificationTime() throws IOException
	{
		writeInt2(DATETIME);
	}

	private void writeLastAccessTime() throws IOException
	{
		writeInt2(DATETIME);
	}

	private void writeCreationTime() throws IOException
	{
		writeInt2(DATETIME);
	}

	private void writeASCIIString(char[] c) throws IOException
	{
		for (int i=0; i<c.length; i++)
		{
			// write(int) keeps only the low eight bits, so a char outside ASCII will not be
			// written as itself.
			write(c[i]);
		}
	}

	private void writeInt2(int v) throws IOException
	{
		// Only the low 16 bits are written, high byte first, so a negative short comes out as its
		// two's complement.
		write((v >>> 8) & 0xFF);
		write((v >>> 0) & 0xFF);
	}

	private void writeBitArray(int v) throws IOException
	{
		// The byte order is the same as writeInt2; this method exists for bit-array fields.
		write((v >>> 8) & 0xFF);
		write((v >>> 0) & 0xFF);
	}

	private void writeInt4(int v) throws IOException
	{
		write((v >>> 24) & 0xFF);
		write((v >>> 16) & 0xFF);
		write((v >>>  8) & 0xFF);
		write((v >>>  0) & 0xFF);
	}

	private void writeInt2(int[] v) throws IOException
	{
		for (int i=0; i< v.length; i++)
		{
			writeInt2(v[i]);
		}
	}

	private void writeInt4(int[] v) throws IOException
	{
		for (int i=0; i< v.length; i++)
		{
			writeInt4(v[i]);
		}
	}

	private void writeReal8(double v) throws IOException
	{
		// The array comes from the shared cache, so it is only read here and never changed.
		int[] value = Real8Cache.get(v);
		for (int i=0; i<8; i++)
		{
			write(value[i]);
		}
	}

	private static class Real8Cache
	{
		/**
		 * Holds one encoded form per distinct value, so repeated magnifications, angles and units
		 * are converted only once.
		 */
		private static final Map<Double, int[]> cache = new HashMap<Double, int[]>();
		
		private static int[] get(double v)
		{
			int[] value = cache.get(v);
			if (value != null) return value;

			// A new int array starts as all zeros, which is already the encoding of 0.0.
			value = new int[8];

			// The first byte holds the sign in bit 7 and a base-16 exponent offset by 64 in the
			// low seven bits.
			int exponent = 64;
			double mantissa = v;

			if (v == 0.0)
			{
				cache.put(v, value);
				return value;
			}

			if (v < 0.0)
			{
				exponent += 128;
				mantissa = -v;
			}

			// This normalizes the mantissa into [1/16, 1). For 1.0 it divides once to 0.0625 with
			// exponent 65, which gives bytes 0x41 0x10 followed by zeros. For -1.0 the first byte
			// is 0xC1.
			while (mantissa >= 1.0)
			{
				mantissa /= 16.0;
				exponent++;
			}
			if (mantissa != 0.0)
			{
				// Small values are scaled up instead. For 0.001 the mantissa becomes 0.016 and
				// then 0.256, and the exponent drops to 62.
				while (mantissa < 0.0625)
				{
					mantissa *= 16.0;
					exponent--;
				}
			}
			value[0] = exponent;

			/*
			 * GDS2的Mantissa为一无号整数，小数点在前，mantissa的有效成分是56个bits
			 * java double型只有52个bits的有效位
			 */
			for (int i=1; i<=7; i++)
			{
				// Each pass takes the next eight bits of the fraction as one byte and keeps the
				// remainder for the next pass.
				value[i] = (int)(mantissa*256.0);
				mantissa = mantissa*256.0 - value[i];
			}

			cache.put(v, value);			
			return value;
		}
	}
}
