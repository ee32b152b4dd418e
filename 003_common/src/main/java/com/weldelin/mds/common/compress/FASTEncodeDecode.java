/*
 * Encodes integers, strings and length-prefixed byte arrays in a stop-bit format. Encode methods
 * append to an internal buffer, and decode methods read from the stream given to the constructor.
 * An integer is split into 7-bit groups, most significant first, and only the last group has its
 * high bit set. An encoding session runs FASTStartEncode, then the encode calls, then flushBuffer
 * to copy the bytes out, then FASTEndEncode to empty the buffer. Decimals travel as integers
 * scaled by a power of ten.
 */
package com.weldelin.mds.common.compress;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

public class FASTEncodeDecode {
	private ByteArrayOutputStream buffData = new ByteArrayOutputStream(256);
	private int msgSize = 0;

	private InputStream input;
	private byte[] readBuffer = new byte[32];

	public FASTEncodeDecode(InputStream input) {
		this.input = input;
	}

	public FASTEncodeDecode() {
		msgSize = 0;
	}

	public void FASTStartEncode() {
		msgSize = 0;

	}

	public void FASTEndEncode() {
		msgSize = 0;
		buffData.reset();
	}

	/**
	 * Each extra byte multiplies the limit by 128, so 300 needs 2 bytes because it is below
	 * 0x4000.
	 */
	private int unsignedToBytes(long value) {
		if (value < 0x80)
			return 1;
		if (value < 0x4000)
			return 2;
		if (value < 0x200000)
			return 3;
		if (value < 0x10000000)
			return 4;
		if (value < 0x800000000L)
			return 5;
		if (value < 0x40000000000L)
			return 6;
		if (value < 0x2000000000000L)
			return 7;
		if (value < 0x100000000000000L)
			return 8;
		if (value <= 0x7fffffffffffffffL)
			return 9;
		return 10;
	}

	/**
	 * One bit of the leading group holds the sign, so every limit is half the unsigned one. 64
	 * needs 2 bytes, because 0x40 in a single group would read back as negative.
	 */
	private int signedToBytes(long value) {
		if (value < 0) {
			if (value >= -0x40)
				return 1;
			if (value >= -0x2000)
				return 2;
			if (value >= -0x100000)
				return 3;
			if (value >= -0x8000000)
				return 4;
			if (value >= -0x400000000L)
				return 5;
			if (value >= -0x20000000000L)
				return 6;
			if (value >= -0x1000000000000L)
				return 7;
			if (value >= -0x80000000000000L)
				return 8;
			if (value >= -0x4000000000000000L)
				return 9;
		} else {
			if (value < 0x40)
				return 1;
			if (value < 0x2000)
				return 2;
			if (value < 0x100000)
				return 3;
			if (value < 0x8000000)
				return 4;
			if (value < 0x400000000L)
				return 5;
			if (value < 0x20000000000L)
				return 6;
			if (value < 0x1000000000000L)
				return 7;
			if (value < 0x80000000000000L)
				return 8;
			if (value < 0x4000000000000000L)
				return 9;
		}
		return 10;
	}

	private int encodeInteger(long data, int size) throws Exception {

		// The cases fall through, writing the higher groups from the most significant down. The
		// final write adds the lowest group with the stop bit, so 300 at size 2 gives 0x02 then
		// 0xAC.
		switch (size) {
		case 10:
			buffData.write((byte) ((data >> 63) & 0x7F));
		case 9:
			buffData.write((byte) ((data >> 56) & 0x7F));
		case 8:
			buffData.write((byte) ((data >> 49) & 0x7F));
		case 7:
			buffData.write((byte) ((data >> 42) & 0x7F));
		case 6:
			buffData.write((byte) ((data >> 35) & 0x7F));
		case 5:
			buffData.write((byte) ((data >> 28) & 0x7F));
		case 4:
			buffData.write((byte) ((data >> 21) & 0x7F));
		case 3:
			buffData.write((byte) ((data >> 14) & 0x7F));
		case 2:
			buffData.write((byte) ((data >> 7) & 0x7F));
		case 1:
			break;
		default:
			throw new Exception("Fatal error in encodeInteger:");
		}
		buffData.write((byte) ((data & 0x7F) | 0x80));
		return size;
	}

	public int encodeString(byte[] data, int offset) throws Exception {

		int iter;
		int length = data.length;
		int temp = length;

		// Trailing zero bytes are dropped, so a zero-padded array encodes only its content.
		for (iter = length - 1; iter >= 0 && data[iter] == 0; iter--) {
			temp--;
		}
		length = temp;

		// The last byte carries the stop bit, so "AB" becomes 0x41 0xC2. Every byte must be below
		// 0x80, since the decoder ends the string at the first byte with the high bit set.
		for (iter = offset; iter < length - 1; iter++) {
			buffData.write(data[iter]);
		}
		// an empty string is the stop bit alone
		buffData.write((byte) (iter < length ? data[iter] | 0x80 : 0x80));

		return length - offset;
	}

	// Writes the data length followed by the raw bytes

	public int encodeUnicode(byte[] data, int offset) throws Exception {

		int iter;
		int length = data.length;
		encodeUnsignedInteger(length);

		for (iter = offset; iter < length; iter++) {
			buffData.write(data[iter]);
		}
		return length - offset;
	}

	public int encodeUnsignedInteger(long value) throws Exception {
		if (value < 0)
			throw new Exception("Cannot encode a negative value as an unsigned integer");
		return encodeInteger(value, unsignedToBytes(value));

	}

	public int encodeSignedInteger(long value) throws Exception {
		return encodeInteger(value, signedToBytes(value));

	}

	public int encodeSignedDecimal(double value) throws Exception {

		// Going through String.valueOf keeps the printed decimal digits. longValue then truncates,
		// so 12.3456 is sent as 12345 and decodes as 12.345.
		BigDecimal bd1 = new BigDecimal(String.valueOf(value));
		BigDecimal bd2 = new BigDecimal("1000");
		return encodeSignedInteger(bd1.multiply(bd2).longValue());

	}

	public int encodeUnsignedDecimal(double value, int precision) throws Exception {
		BigDecimal bd1 = new BigDecimal(String.valueOf(value));
		// With precision 2 the scale is 100.0, so 1.25 becomes 125. Extra digits are truncated.
		BigDecimal bd2 = new BigDecimal(String.valueOf(Math.pow(10, precision)));
		return encodeUnsignedInteger(bd1.multiply(bd2).longValue());

	}

	// Decoder

	private static byte[] increaseBuffer(byte[] buf, int offset) {
		byte[] tmp = new byte[buf.length * 2];
		System.arraycopy(buf, 0, tmp, 0, offset);
		return tmp;
	}

	public int decodeString(byte[] buf) throws Exception {
		int size = decodeBytes(buf, buf.length, 0, input);
		if (size < 0)
			throw new ArrayIndexOutOfBoundsException();
		// the stop bit alone is an empty string
		if (size == 1 && buf[0] == 0)
			return 0;
		return size;
	}

	/**
	 * The stop bit is cleared from the last byte, and the count read is returned. If size is
	 * reached first, the negated offset is returned so the caller can grow buf and resume there.
	 */
	protected static int decodeBytes(byte buf[], int size, int offset, InputStream input) throws Exception {

		int tmp;
		do {
			tmp = input.read();
			if (tmp == -1)
				throw new Exception("Endof Stream");
			if (tmp >= 0x80) {
				tmp &= 0x7f;
				buf[offset] = (byte) tmp;
				offset++;
				return offset;
			}
			buf[offset] = (byte) tmp;

		} while (++offset != size);

		// buffer filled before the stop bit was seen
		return -offset;
	}

	public int decodeUnicode(byte[] buf) throws Exception {

		int length = (int) decodeUnsignedInteger();

		// Exactly length raw bytes are read, with no stop bit. A payload that reaches buf.length
		// returns a negative size, and this method throws.
		int size = decodeByteUnicode(buf, buf.length, 0, length, input);

		if (size < 0)
			throw new ArrayIndexOutOfBoundsException();
		return size;
	}

	private static int decodeByteUnicode(byte buf[], int size, int offset, int length, InputStream input)
			throws Exception {
		int tmp;

		while (offset < length) {
			tmp = input.read();
			if (tmp == -1) {
				System.out.println("error offset :" + offset);
				throw new Exception("Endof Stream");
			}
			if (offset > length) {
				buf[offset] = (byte) tmp;
				offset++;
				break;
			}
			buf[offset] = (byte) tmp;

			if (++offset == size)
				return -offset;
		}

		return offset;
	}

	public long decodeSignedInteger() throws Exception {
		return decodeInteger(true);
	}

	public long decodeUnsignedInteger() throws Exception {
		return decodeInteger(false);
	}

	protected long decodeInteger(boolean signed) throws Exception {

		long tmp;
		byte[] buf = new byte[10];
		int size = 0;
		for (;;) {
			// When ten groups are not enough, buf is doubled and reading resumes at the returned
			// offset.
			size = decodeBytes(buf, buf.length, -size, input);
			if (size < 0) {
				buf = increaseBuffer(buf, -size);
			} else
				break;
		}
		// For signed values, bit 6 of the first group is the sign. Starting from -1 sign-extends
		// as groups shift in, so a lone 0x7F decodes to -1.
		tmp = (buf[0] >> 6) & (signed ? 0x01 : 0x00);
		if (tmp != 0)
			tmp = -tmp;
		for (int i = 0; i < size; i++) {
			// For unsigned groups 0x02 and 0x2C, this gives (2 << 7) | 44 = 300.
			tmp = (tmp << 7) | buf[i];
		}
		return tmp;
	}

	protected double decodeUnsignedDecimal(int decimal) throws Exception {

		BigDecimal bd1 = new BigDecimal(decodeUnsignedInteger());
		BigDecimal bd2 = new BigDecimal(String.valueOf(Math.pow(10, decimal)));
		// This reverses encodeUnsignedDecimal, so 125 at precision 2 gives 1.25.
		BigDecimal bd3 = bd1.divide(bd2);
		return bd3.doubleValue();
	}

	protected double decodeSignedDecimal() throws Exception {
		BigDecimal bd1 = new BigDecimal(decodeSignedInteger());
		BigDecimal bd2 = new BigDecimal("1000");
		BigDecimal bd = bd1.divide(bd2);
		return bd.doubleValue();
	}

	public void flushBuffer(OutputStream EncodeOutputStream) throws Exception {
		// The buffer is not cleared here. FASTEndEncode must run before the next session, or these
		// bytes are written again.
		EncodeOutputStream.write(buffData.toByteArray());
		buffData.flush();
	}

}
