/*
 * Serialises an MDSMsg to compact bytes and back, using FASTEncodeDecode for each primitive and
 * the shared DataDictionary for field types and precisions. The wire form starts with a header of
 * two unsigned integers: the MSG_LENGTH field id and the number of values. One pair follows per
 * value: the field id as an unsigned integer, then the value encoded by its type. encodeData
 * builds the body before the header, because the count is only known at the end, and decodeData
 * uses the header count to know how many pairs to read.
 */
package com.weldelin.mds.common.compress;

import com.weldelin.mds.common.DataDictionary;
import com.weldelin.mds.common.DictionaryFieldType;
import com.weldelin.mds.common.Field;
import com.weldelin.mds.common.FieldDefenition;
import com.weldelin.mds.common.MDSMsg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CodecImp implements Codec {

	private static final Log tracer = LogFactory.getLog(CodecImp.class);
	private DataDictionary dataDictionary = DataDictionary.getInstance();

	public MDSMsg decodeData(byte inByte[]) throws Exception {

		// decodes the message

		MDSMsg dmsg = new MDSMsg();
		int msg_field_no = 0;
		int field_id = -1;
		int msg_field_count = 0;

		Object val = new Object();
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(inByte);
		FASTEncodeDecode codec = new FASTEncodeDecode(byteArrayInputStream);

		try {

			// Check MSG_LENGTH field
			field_id = (int) (codec.decodeUnsignedInteger());
			// A leading id of 1 is taken as the header. For a count of 3, msg_field_no becomes 1
			// and the loop runs at 1, 2 and 3, then stops at 4 > 3. Without the header the count
			// stays 0 and exactly one further pair is read.
			if (field_id == 1) {
				msg_field_count = (int) (codec.decodeUnsignedInteger());
				msg_field_no++;
			}

			while (true) {
				if (msg_field_no > msg_field_count) {
					break;
				}
				field_id = (int) (codec.decodeUnsignedInteger());
				msg_field_no++;
				FieldDefenition fd = dataDictionary.getFieldDef(field_id);

				int field_precision = -1;

				DictionaryFieldType field_type = fd.getFieldType();
				switch (field_type) {
				case ALPHANUMERIC:
					// A string longer than this 1024-byte buffer makes decodeString throw.
					byte[] buf = new byte[1024];
					int effLen = codec.decodeString(buf);
					val = new String(buf, 0, effLen);
					break;

				case BINARY:
					// Only noofBytes bytes are copied out, so the value is as long as the payload
					// and not 2048.
					buf = new byte[2048];
					int noofBytes = codec.decodeUnicode(buf);
					ByteArrayInputStream br = new ByteArrayInputStream(buf);
					byte[] decodeString = new byte[noofBytes];
					br.read(decodeString, 0, noofBytes);
					val = decodeString;
					break;

				case INTEGER:
					val = new Integer((int) codec.decodeUnsignedInteger());
					break;

				case LONGINTEGER:
					val = new Long(codec.decodeUnsignedInteger());
					break;

				case SIGNEDINTEGER:
					val = new Integer((int) codec.decodeSignedInteger());
					break;

				case NUMERIC:
					field_precision = fd.getFieldPrecision();
					// The precision must match the one encodeData read from the dictionary, or the
					// scaling by 10^precision differs.
					val = new Double(codec.decodeUnsignedDecimal(field_precision));
					break;

				case SIGNEDNUMERIC:
					// Signed decimals always use three implied decimal places, matching
					// encodeSignedDecimal.
					val = new Double(codec.decodeSignedDecimal());
					break;

				default:
					tracer.error("Invalid Message Type Found in message");
					break;
				}
				dmsg.addField(field_id, val);

			}

		} catch (Exception e) {
			tracer.error("Error in decoding message " + e);
			throw e;
		}

		return dmsg;
	}

	public byte[] encodeData(MDSMsg emsg) throws Exception {

		// encodes the given message

		ByteArrayOutputStream encodeDataoutputstream = new ByteArrayOutputStream();
		ByteArrayOutputStream encodeLengthoutputstream = new ByteArrayOutputStream();
		FASTEncodeDecode codec = new FASTEncodeDecode();

		// Start the first encoding
		codec.FASTStartEncode();

		int fieldno, no_of_Fields;
		int field_id = -1;
		int msg_field_count = 0;
		int effLen = 0;

		no_of_Fields = emsg.no_of_Fields();
		// Fields are fetched by position, from 1 through no_of_Fields(). Each value in a field's
		// list becomes its own id/value pair, so msg_field_count counts pairs, not fields.
		for (fieldno = 1; fieldno <= no_of_Fields; fieldno++) {

			Field in_field = emsg.get(fieldno);
			field_id = in_field.fieldID;
			DictionaryFieldType field_type = in_field.type;
			int field_precision = -1;
			ArrayList lst = in_field.value;

			for (int valueindex = 0; valueindex < lst.size(); valueindex++) {
				msg_field_count++;
				codec.encodeUnsignedInteger(field_id);

				switch (field_type) {
				case ALPHANUMERIC:
					String inputString = (String) lst.get(valueindex);
					// getBytes uses the platform default charset, and decodeData rebuilds the
					// String the same way.
					effLen = codec.encodeString(inputString.getBytes(), 0);
					break;

				case BINARY:
					byte[] val = (byte[]) lst.get(valueindex);
					effLen = codec.encodeUnicode(val, 0);
					break;

				case INTEGER:
					effLen = codec.encodeUnsignedInteger(((Integer) lst.get(valueindex)).intValue());
					break;

				case LONGINTEGER:
					effLen = codec.encodeUnsignedInteger(((Long) lst.get(valueindex)).longValue());
					break;

				case SIGNEDINTEGER:
					effLen = codec.encodeSignedInteger(((Integer) lst.get(valueindex)).intValue());
					break;

				case NUMERIC:
					field_precision = dataDictionary.getFieldPrecision(field_id);
					effLen = codec.encodeUnsignedDecimal(((Double) lst.get(valueindex)).doubleValue(),
							field_precision);
					break;

				case SIGNEDNUMERIC:
					effLen = codec.encodeSignedDecimal(((Double) lst.get(valueindex)).doubleValue());
					break;

				default:
					tracer.error("Invalid Message Type Found in message");
					break;
				}
			}

		}

		// Flush the buffer with the first encoding
		codec.flushBuffer(encodeDataoutputstream);
		// End the first encoding
		codec.FASTEndEncode();

		// Start the second encoding
		codec.FASTStartEncode();
		// The FASTEndEncode just before this emptied the shared buffer, so only these two header
		// integers reach encodeLengthoutputstream.
		codec.encodeUnsignedInteger(dataDictionary.getFieldID("MSG_LENGTH")); 
		codec.encodeUnsignedInteger(msg_field_count);
		// Flush the buffer with the second encoding
		codec.flushBuffer(encodeLengthoutputstream);
		// End the second encoding
		codec.FASTEndEncode();

		// Appending the body after the header gives the order that decodeData reads.
		encodeLengthoutputstream.write(encodeDataoutputstream.toByteArray());

		return encodeLengthoutputstream.toByteArray();
	}

	public static void main(String[] args) throws Exception {
	}

}
