package com.weldelin.mds.client.connections;

import com.weldelin.mds.client.connections.exceptions.ConnectionException;
import com.weldelin.mds.client.connections.exceptions.InvalidDataException;
import com.weldelin.mds.common.MDSMsg;
import com.weldelin.mds.common.compress.Codec;
import com.weldelin.mds.common.compress.CodecImp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class WireFormatProcessor. It is used for reading and writing the data from DataInput and Output 
 * Stream of Socket and HTTP connection.   If any Error is occured when reading and writing data then it 
 * throw the ConnectionException. 
 */
public class WireFormatProcessor {

	/** The Constant Logger. */
	private static final Log Logger = LogFactory.getLog(WireFormatProcessor.class);

	/** The max_data_read. */
	public int MAX_DATA_READ = 202400;

	/** The codec. */
	private Codec codec = new CodecImp();
	
	/**
	 * Instantiates a new wire format processor.
	 */
	public WireFormatProcessor() {

	}

	
	/**
	 * Reads one length-prefixed message from the stream.
	 */
	public byte[] read(DataInputStream in) throws ConnectionException,InvalidDataException {
		byte[] readbuf = null;
		
		try {
			ByteArrayOutputStream baous = new ByteArrayOutputStream();
			// A frame starts with a 4-byte big-endian length, as written by write().
			int length = in.readInt();
			
			Logger.debug("WireFormatProcessor::read:The Length to Read:"+ length);
			if (length < 0) {
				throw new InvalidDataException(
						"WireFormatProcessor::read:The read length is less than 0.");
			}
			// The bound is checked before any buffer of that size is allocated.
			if (length > MAX_DATA_READ) {
				throw new InvalidDataException(
						"WireFormatProcessor::read:Maximum data Read bound limit exceeded.");
			}

			byte[] buffer = null;
			int readLength = 0;
			// in.read may return fewer bytes than asked for, so loop until the full length is
			// gathered and allocate only the remainder on each pass.
			while (readLength < length) {
				int nbytes = 0;
				buffer = new byte[length - readLength];
				nbytes = in.read(buffer);
				if (nbytes < 0) {
					throw new EOFException("WireFormatProcessor::read:The stream ended inside a frame.");
				}
				readLength = readLength + nbytes;
				baous.write(buffer, 0, nbytes);
			}
			readbuf = baous.toByteArray();
		} catch (IOException ex) {
			Logger.error("Error in read ",ex);
			throw new ConnectionException("Connection exception ocuured ",ex);
		} catch (Exception ex) {
			Logger.error("Error in read ",ex);
		} 
		return readbuf;
	}

	public byte[] readFully(InputStream in) throws IOException {
		  ByteArrayOutputStream baos = new ByteArrayOutputStream(500);
		  byte[] byteAr = new byte[500];
		  int length;
		  // Reads in 500-byte chunks until read returns end of stream.
		  while ((length = in.read(byteAr)) > 0) {
		    baos.write(byteAr,0,length);
		  }
		  return baos.toByteArray();
		 }
	
	public byte[] readMultipleEncodedMsg(DataInputStream in) throws InvalidDataException,
			IOException {

		// available() counts only the bytes buffered so far, so the body is read to the end of
		// the stream, which ends with the response.
		return readFully(in);

	}

	/**
	 * Writes the data prefixed with its length.
	 */
	public int write(DataOutputStream out, byte[] data) throws IOException {
		// The frame is a 4-byte length followed by the payload, flushed at once, and read() and
		// getMessageList() expect this layout. For example, 10 bytes of data go out as 14.
		int length = data.length;
		out.writeInt(length);
		out.write(data, 0, length);
		out.flush();
		return length;
	}

	/**
	 * Gets the message list.
	 * 
	 * @param messageArr the length-prefixed encoded messages
	 * 
	 * @return the message list
	 */
	@SuppressWarnings("unchecked")
	public List getMessageList(byte[] messageArr) throws Exception {
		 
		// The input holds back-to-back frames of [int length][payload]. For example, two 3-byte
		// messages make 4+3+4+3 = 14 bytes.
		int contentLength = messageArr.length;
	
		int msgLength;
		int readLength = 0;
		@SuppressWarnings("unchecked")
		List<MDSMsg> msgList = new ArrayList<MDSMsg>();
		ByteBuffer buffer = ByteBuffer.allocate(contentLength);
		byte[] msgArray = null;
		buffer.put(messageArr);
		buffer.flip();
		while (readLength < contentLength){
				msgLength = buffer.getInt();
				readLength+=4;
				if (msgLength < 0) {
					throw new InvalidDataException(
							"WireFormatProcessor::read:The read length is less than 0.");
				}
				if (msgLength > MAX_DATA_READ) {
					throw new InvalidDataException(
							"WireFormatProcessor::read:Maximum data Read bound limit exceeded.");
				}
				msgArray = new byte[msgLength];
				// A length beyond the remaining bytes makes get throw BufferUnderflowException.
				buffer.get(msgArray);
				readLength+=msgLength;
				MDSMsg msg = codec.decodeData(msgArray);
				msgList.add(msg);
		}
		
		return msgList;
		
	}
	
	 
}
