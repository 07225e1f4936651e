/*
 * Reads a SEED volume from a DataInputStream as a series of fixed-length logical records, each
 * starting with an 8-byte identifier block holding a sequence number, a type code and a
 * continuation code. Most reads go through read(byte[], boolean), which keeps filePosition and
 * recordPosition up to date and consumes the identifier block of every record it crosses, so
 * callers see blockette bytes as one continuous stream. readHeaders collects non-data control
 * headers and their ASCII blockettes into controlHeaders and learns the logical record length from
 * blockette 10; the lookup methods then search that vector. getTimeSeries takes a blockette 74,
 * seeks to each data record it covers, decodes that record's binary header blockettes and passes
 * the payload to a Waveform.
 */
package net.galdaza.seis;

import edu.valrotra.Fissures.seed.container.Blockette;
import edu.valrotra.Fissures.seed.container.BlocketteFactory;
import edu.valrotra.Fissures.seed.container.Btime;
import edu.valrotra.Fissures.seed.container.Waveform;
import edu.valrotra.Fissures.seed.exception.SeedException;
import edu.valrotra.Fissures.seed.util.Utility;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import net.galdaza.io.GeneralInputStream;

/** Parser for SEED Volume.
 */
public class SEEDVolumeParser extends VolumeParser {

	/**
	 * Field numbers for each blockette type, counted from 1 as passed to Blockette.getFieldVal.
	 * B0999 numbers the data-header blockette built by getFixedSectionDataHeader, whose fields
	 * from 4 onward come from the 40-byte fixed section.
	 */
	public static final int B0999_Blockette_type = 1;
	public static final int B0999_Data_Source_Identifier = 2;
	public static final int B0999_Data_Arrival_Time_Stamp = 3;
	public static final int B0999_Station_identifier_code = 4;
	public static final int B0999_Location_identifier = 5;
	public static final int B0999_Channel_identifier = 6;
	public static final int B0999_Network_Code = 7;
	public static final int B0999_Record_start_time = 8;
	public static final int B0999_Number_of_samples = 9;
	public static final int B0999_Sample_rate_factor = 10;
	public static final int B0999_Sample_rate_multiplier = 11;
	public static final int B0999_Activity_flags = 12;
	public static final int B0999_I_O_and_clock_flags = 13;
	public static final int B0999_Data_quality_flags = 14;
	public static final int B0999_No_of_blockettes_that_follow = 15;
	public static final int B0999_Time_correction = 16;
	public static final int B0999_Beginning_of_data = 17;
	public static final int B0999_First_blockette = 18;
	public static final int B1000_Blockette_type = 1;
	public static final int B1000_Next_blockettes_byte_number = 2;
	public static final int B1000_Encoding_format = 3;
	public static final int B1000_Word_order = 4;
	public static final int B1000_Data_Record_Length = 5;
	public static final int B1000_Reserved = 6;
	public static final int B0010_Blockette_type = 1;
	public static final int B0010_Length_of_blockette = 2;
	public static final int B0010_Version_of_format = 3;
	public static final int B0010_Logical_record_length = 4;
	public static final int B0010_Beginning_time = 5;
	public static final int B0010_End_time = 6;
	public static final int B0010_Volume_Time = 7;
	public static final int B0010_Originating_Organization = 8;
	public static final int B0010_Label = 9;
	public static final int B0050_Blockette_type = 1;
	public static final int B0050_Length_of_blockette = 2;
	public static final int B0050_Station_call_letters = 3;
	public static final int B0050_Latitude = 4;
	public static final int B0050_Longitude = 5;
	public static final int B0050_Elevation = 6;
	public static final int B0050_Number_of_channels = 7;
	public static final int B0050_Number_of_station_comments = 8;
	public static final int B0050_Site_name = 9;
	public static final int B0050_Network_identifier_code = 10;
	public static final int B0050_32_bit_word_order = 11;
	public static final int B0050_16_bit_word_order = 12;
	public static final int B0050_Start_effective_date = 13;
	public static final int B0050_End_effective_date = 14;
	public static final int B0050_Update_flag = 15;
	public static final int B0050_Network_Code = 16;
	public static final int B0052_Blockette_type = 1;
	public static final int B0052_Length_of_blockette = 2;
	public static final int B0052_Location_identifier = 3;
	public static final int B0052_Channel_identifier = 4;
	public static final int B0052_Subchannel_identifier = 5;
	public static final int B0052_Instrument_identifier = 6;
	public static final int B0052_Optional_comment = 7;
	public static final int B0052_Units_of_signal_response = 8;
	public static final int B0052_Units_of_calibration_input = 9;
	public static final int B0052_Latitude = 10;
	public static final int B0052_Longitude = 11;
	public static final int B0052_Elevation = 12;
	public static final int B0052_Local_depth = 13;
	public static final int B0052_Azimuth = 14;
	public static final int B0052_Dip = 15;
	public static final int B0052_Data_format_identifier_code = 16;
	public static final int B0052_Data_record_length = 17;
	public static final int B0052_Sample_rate = 18;
	public static final int B0052_Max_clock_drift = 19;
	public static final int B0052_Number_of_comments = 20;
	public static final int B0052_Channel_flags = 21;
	public static final int B0052_Start_date = 22;
	public static final int B0052_End_date = 23;
	public static final int B0052_Update_flag = 24;
	public static final int B0074_Blockette_type = 1;
	public static final int B0074_Length_of_blockette = 2;
	public static final int B0074_Station_identifier = 3;
	public static final int B0074_Location_identifier = 4;
	public static final int B0074_Channel_identifier = 5;
	public static final int B0074_Series_start_time = 6;
	public static final int B0074_Sequence_number_of_first_data = 7;
	public static final int B0074_Sub_sequence_number_of_first_data = 8;
	public static final int B0074_Series_end_time = 9;
	public static final int B0074_Sequence_number_of_last_record = 10;
	public static final int B0074_Sub_sequence_number_of_last_record = 11;
	public static final int B0074_Number_of_accelerator_repeats = 12;
	public static final int B0074_Record_start_time = 13;
	public static final int B0074_Sequence_number_of_record = 14;
	public static final int B0074_Sub_sequence_number_of_record = 15;
	public static final int B0074_Network_Code = 16;
	public static final int B0100_Blockette_type = 1;
	public static final int B0100_Next_blockettes_byte_number = 2;
	public static final int B0100_ctual_Sample_Rate = 3;
	public static final int B0100_Flags = 4;
	public static final int B0100_Reserved_byte = 5;

	/**
	 * Source location kept so that openDataInputStream can reopen the stream from its start; these
	 * fields stay null when a stream constructor is used.
	 */
	protected URL documentBase = null;
	protected String URLName = null;
	protected boolean useCaches = true;
	/**
	 * filePosition counts the bytes consumed from this stream, and positionAtRecord works out its
	 * skips from that count.
	 */
	protected DataInputStream bis = null;
	/**
	 * Offset within the current logical record, counting its 8-byte identifier. A value of 0 means
	 * the next read must first consume a new identifier block.
	 */
	protected int recordPosition = 0;
	protected long filePosition = 0;
	protected SEEDControlHeader currentControlHeader = null;
	/**
	 * Taken from field 3 of blockette 10. It stays -1 until such a blockette is read, and getValue
	 * passes it to BlocketteFactory.
	 */
	protected float versionOfFormat = -1.f;
	/**
	 * Stays Integer.MAX_VALUE until blockette 10 supplies the real length, so until then read
	 * never finds a record boundary.
	 */
	protected int logicalRecordLength = Integer.MAX_VALUE;
	protected byte[] identifierBlock = null;
	/**
	 * SEEDControlHeader objects in file order. readHeaders fills the vector and the lookup methods
	 * search it.
	 */
	protected Vector controlHeaders = new Vector();
	/**
	 * Byte order for binary blockettes and waveform samples. getFixedSectionDataHeader sets it for
	 * each data record from that record's start time.
	 */
	protected boolean swapBytes = false;

	/** Constructor
	 * reads control header identifier from first control header
	 *
	 * @param documentBase
	 * @param URLName
	 * @param useCaches
	 * @exception Exception: on read or format error
	 */
	public SEEDVolumeParser(URL documentBase, String URLName,
			boolean useCaches) throws Exception {
		this.documentBase = documentBase;
		this.URLName = URLName;
		this.useCaches = useCaches;

		// Opening resets both position counters, so the identifier read next is taken as the first
		// record.
		openDataInputStream();

		// CHECK FIRST HEADER-RECORD TYPE CODE

		SEEDControlHeader sch = readControlHeaderIdentifier();

		// The first record is accepted only as a volume header ('V'); the error text shows the 8
		// bytes actually read.
		if (sch.typeCode != 'V') {
			throw new SeisException(
				"ERROR: reading SEED volume identifier block: control header type code not \"V\": not SEED Volume::"
					+ " bytes read= \""
					+ new String(getIdentifierBlock())
					+ "\"");
		}

	}

	/**
	 * Reopening from the URL is how positionAtRecord moves backwards, because the stream is only
	 * read forwards.
	 */
	protected void openDataInputStream() throws Exception {
		// CLOSE STREAM IF ALREADY OPEN
		try {
			// On the first call bis is null; the resulting exception is swallowed, as is any
			// failure to close.
			bis.close();
		} catch (Exception ex) {}

		bis =
			new DataInputStream(
				GeneralInputStream.openStream(
					documentBase,
					URLName,
					useCaches));
		// The counters restart at 0 to match the new stream. logicalRecordLength, swapBytes and
		// the collected headers are kept.
		recordPosition = 0;
		filePosition = 0;
	}

	/** Constructor
	 * reads control header identifier from first control header
	 *
	 * @param bis
	 * @exception Exception: on read or format error
	 */
	public SEEDVolumeParser(DataInputStream bis) throws Exception {

		// Delegates with the 'V' type check enabled.
		this(bis, false);
	}

	/** Constructor for reading SEED Record Header from stream
	 * reads control header identifier from first control header
	 *
	 * @param bis DataInputStream to read data from
	 * @param bypassCheck false to test that first SEED header is of type "V"
	 * @exception Exception: on read or format error
	 */
	public SEEDVolumeParser(DataInputStream bis, boolean bypassCheck)
			throws Exception {

		// Both position counters start at 0, so byte counts are measured from the stream's current
		// point.
		this.bis = bis;

		SEEDControlHeader sch = readControlHeaderIdentifier();

		// CHECK FIRST HEADER-RECORD TYPE CODE
		if (!bypassCheck && sch.typeCode != 'V') {
			throw new SeisException(
				"ERROR: reading SEED volume identifier block: control header type code not \"V\": not SEED Volume::"
					+ " bytes read= \""
					+ new String(getIdentifierBlock())
					+ "\"");
		}

	}

	/**
	 * Reads one 8-byte identifier block and makes it the current control header. Bytes 0-5 hold
	 * the sequence number, byte 6 the type code and byte 7 the continuation code ('*' marks a
	 * continued record). recordPosition is reset before the read, so it ends at 8, the offset of
	 * the record's first blockette byte. An EOFException from readFully propagates to the caller,
	 * and readHeaders treats it as the end of the volume.
	 */
	public SEEDControlHeader readControlHeaderIdentifier() throws Exception {

		recordPosition = 0;

		// read identifier block: 6-digit sequence number, type code, continuation code
		long startPos = getFilePosition();
		identifierBlock = new byte[8];
		bis.readFully(identifierBlock);
		filePosition += identifierBlock.length;
		recordPosition += identifierBlock.length;

		// CONTROL HEADER TYPE CODE OK ?
		if ("VASTDRQ ".indexOf(identifierBlock[6]) < 0) {
			throw new SeisException(
				"ERROR: reading SEED control header: control header type code not \"V\", \"A\", \"S\", \"T\", \"D\", \"R\", \"Q\" or \" \": not valid SEED control header:"
					+ " starting at byte= "
					+ getFilePosition()
					+ ": bytes read= \""
					+ new String(identifierBlock)
					+ "\"");
		}

		// CONTROL HEADER CONTINUATION CODE OK ?
		if ("* ".indexOf(identifierBlock[7]) < 0) {
			throw new SeisException(
				"ERROR: reading SEED control header: control header continuation code not \" \" or \"*\": not SEED Volume:"
					+ " starting at byte= "
					+ getFilePosition()
					+ ": bytes read= \""
					+ new String(identifierBlock)
					+ "\"");
		}

		// A sequence number that fails to parse, such as one with blanks, only prints a warning
		// and leaves 0.
		int sequenceNumber = 0;
		try {
			sequenceNumber = new Integer(new String(identifierBlock, 0, 6));
		} catch (Exception ex) {
			String message =
				"WARNING: reading SEED volume: Control Header Sequence Number is not an integer: "
					+ ex;
			System.out.println(getClass().getName() + ": " + message);
		}

		byte typeCode = identifierBlock[6];
		byte continuationCode = identifierBlock[7];

		SEEDControlHeader sch =
			new SEEDControlHeader(
				startPos,
				sequenceNumber,
				typeCode,
				continuationCode);
		// Stored so that the getControlHeader* accessors and readHeaders see the newest header.
		currentControlHeader = sch;
		return sch;
	}

	/**
	 * Walks the volume one record at a time, collecting each non-data control header together with
	 * its ASCII blockettes. It stops at EOF. When skipDataRecords is false, it also stops right
	 * after reading the identifier of the first D, R or Q record, leaving the stream at that
	 * record's fixed header. When it is true, data records are skipped whole using
	 * logicalRecordLength.
	 */
	public void readHeaders(boolean skipDataRecords, boolean debug)
			throws Exception {

		//
		while (true) {

			// READ CONTROL HEADER
			if (recordPosition == 0) {
				// After skipToEndOfRecord the position wraps to 0, so each pass normally starts by
				// reading the next record's identifier.
				try {
					readControlHeaderIdentifier();
					// is not necessarily an error if there are no headers
				} catch (EOFException ex) {
					break;
				}
			}

			if (debug) {
				System.out.println(
					"ControlHeader:  type = "
						+ (char) currentControlHeader.getTypeCode()
						+ ", sequence no. = \""
						+ currentControlHeader.getSequenceNumber()
						+ "\""
						+ ", starting at byte = "
						+ currentControlHeader.getStartingByte());
			}

			// TEST FOR DATA RECORD HEADER
			if (currentControlHeader.getTypeCode() == 'D'
					|| currentControlHeader.getTypeCode() == 'R'
					|| currentControlHeader.getTypeCode() == 'Q') {

				// Skipping a data record consumes its remaining bytes, and its header is not
				// stored.
				if (skipDataRecords) {
					skipToEndOfRecord();
					continue;
				} else {
					// Stops with the data record's identifier already consumed and
					// currentControlHeader pointing at it.
					break;
				}

			}

			// ADD CONTROL HEADER TO HEADER VECTOR
			controlHeaders.addElement(currentControlHeader);
			// Kept separately because a blockette that crosses a record boundary replaces
			// currentControlHeader with the next record's header. Each blockette still belongs to
			// the header where it started.
			SEEDControlHeader recordHeader = currentControlHeader;

			// READ BLOCKETTES IN CONTROL HEADER
			while (true) {

				// READ BLOCKETTE
				long bpos = getFilePosition();
				// Sequence number before the read, used below to count the identifier blocks
				// crossed inside this blockette.
				int savedSequenceNumber = getControlHeaderSequenceNumber();
				Blockette b = readBlockette(false, debug);
				// Null means the blockette header was blank padding, would have crossed the record
				// end, or could not be parsed. All three cases are treated as the end of this
				// record.
				if (b == null) {

					// end of header record or logical record
					skipToEndOfRecord();
					break;
				}
				recordHeader.add(b);

				// UPDATE HEADER-DATA PARAMETERS
				switch (b.getType()) {
					// Blockette 10 gives the format version and the record length as a
					// power-of-two exponent; for example, field 4 = 12 gives 4096-byte records.
					// From here on read detects record boundaries.
					case 10 :
						versionOfFormat =
							Float.valueOf(b.getFieldVal(3).toString())
								.floatValue();
						int tempLRL =
							Integer.parseInt(b.getFieldVal(4).toString());
						logicalRecordLength =
							powerOfTwo(tempLRL, "logical record length");
						setLogicalRecordLength(logicalRecordLength);
						break;
					default :
						break;
				}

				// IF LAST BLOCKETTE FOR CURRENT RECORD
				if (getNextBlocketteByteNumber() <= 0) {
					skipToEndOfRecord();
					break;
				}

				// do not count the 8-byte identifier block of each control header crossed
				int num_bytes_read = (int) (getFilePosition() - bpos);
				// Each step in sequence number means one more record was entered, and therefore 8
				// more identifier bytes that are not blockette content.
				if (getControlHeaderSequenceNumber() != savedSequenceNumber) {
					num_bytes_read -= 8 * (getControlHeaderSequenceNumber()
							- savedSequenceNumber);
				}

				// SKIP BYTES TO NEXT BLOCKETTE
				skipBytesCheckHeaders(
					getNextBlocketteByteNumber() - num_bytes_read);

			}

		}

	}

	/**
	 * Positions saved by mark and restored by reset, so the counters stay consistent with the
	 * rewound stream.
	 */
	protected long markFilePosition = -1;
	protected int markRecordPosition = -1;

	/**
	 * Marks the underlying stream and snapshots both counters; readlimit bounds how far reading
	 * may go before reset fails, as with InputStream.mark.
	 */
	public synchronized void mark(int readlimit) {
		bis.mark(readlimit);
		markFilePosition = getFilePosition();
		markRecordPosition = recordPosition;
	}

	/**
	 * Rewinds the stream and both counters to the last mark; markFilePosition is then cleared to
	 * -1.
	 */
	public synchronized void reset() throws IOException {
		bis.reset();
		filePosition = markFilePosition;
		recordPosition = markRecordPosition;
		markFilePosition = -1;
	}

	/**
	 * Skips raw bytes without checking record boundaries and without touching recordPosition,
	 * while filePosition grows by n. Callers must then either read a new identifier or set
	 * recordPosition themselves.
	 */
	public void skipBytes(int n) throws Exception {
		bis.skipBytes(n);
		filePosition += n;
	}

	/**
	 * Skips n bytes by reading them through read, so the identifier blocks of any records crossed
	 * are consumed and counted rather than taken as data. A negative count raises SeisException.
	 */
	public void skipBytesCheckHeaders(int n) throws Exception {
		if (n < 0) {
			throw new SeisException(
				"ERROR: reading SEED volume: invalid number of bytes to skip: "
					+ n
					+ ", currently at byte: "
					+ getFilePosition());
		}
		byte[] temp = new byte[n];
		read(temp);
	}

	/**
	 * Reads the rest of the current logical record so that recordPosition wraps to 0. The n <
	 * logicalRecordLength test makes it do nothing at a record start, where recordPosition 0 gives
	 * n equal to the full length.
	 */
	public void skipToEndOfRecord() throws Exception {
		int n = logicalRecordLength - recordPosition;
		if (n > 0 && n < logicalRecordLength) {
			byte[] temp = new byte[n];
			read(temp);
		}
	}

	/**
	 * Moves to byte iRecord * logicalRecordLength, with iRecord counted from 0; for example,
	 * record 2 of 4096-byte records starts at byte 8192. Moving backwards reopens the stream and
	 * skips forward. recordPosition is not updated, so the caller must read the record's
	 * identifier next.
	 */
	public void positionAtRecord(int iRecord) throws Exception {
		long posBytes = (long) iRecord * (long) logicalRecordLength;
		if (posBytes < getFilePosition()) {
			// RESET FILE STREAM TO BEGINNING
			openDataInputStream();
		}

		// The difference is narrowed to int; it is 0 when the stream is already at the target.
		int n = (int) (posBytes - getFilePosition());
		if (n <= 0) {
			return;
		}
		skipBytes(n);
	}

	/**
	 * Reads length bytes through read so that record boundaries are handled, then copies them into
	 * temp at offset.
	 */
	public void read(byte[] temp, int offset, int length) throws Exception {
		byte[] data = new byte[length];
		read(data);
		System.arraycopy(data, 0, temp, offset, data.length);
	}

	public void read(byte[] temp) throws Exception {
		read(temp, false);
		return;
	}

	/**
	 * Core read that hides the record structure. A request that fits in the current record is read
	 * directly. Otherwise the rest of this record is read, the next identifier is consumed, and
	 * the remainder is read recursively, so one request may span several records. For example,
	 * with 4096-byte records, recordPosition 4090 and 10 bytes requested, 6 bytes come from this
	 * record, 8 identifier bytes are consumed and 4 come from the next record, leaving
	 * recordPosition at 12.
	 */
	public void read(byte[] temp, boolean blankON) throws Exception {

		byte[] precedingTemp = new byte[0];

		// At recordPosition 0 no bytes of the current record are left, so control falls through to
		// reading a new identifier, even for a zero-length request.
		if (recordPosition != 0) {
			if (recordPosition + temp.length <= logicalRecordLength) {
				// REQUESTED DATA IS IN CURRENT RECORD
				bis.readFully(temp);
				filePosition += temp.length;
				recordPosition += temp.length;
				// A read that ends exactly at the record end wraps the position to 0, so the next
				// read starts with a new identifier.
				recordPosition %= logicalRecordLength;
				return;
			} else if (blankON) {
				// DATA BLOCK CROSSES RECORD BOUNDARY AND BLANK OVERRUN ON
				byte[] blankTemp = new byte[1];
				blankTemp[0] = ' ';
				// With blankON a request that crosses the boundary returns without reading,
				// leaving temp untouched. A freshly allocated buffer therefore stays zero-filled,
				// and readBlockette treats it as blank padding.
				return;
			}
			// DATA BLOCK CROSSES RECORD BOUNDARY
			precedingTemp = new byte[logicalRecordLength - recordPosition];
			bis.readFully(precedingTemp);
			filePosition += precedingTemp.length;
			recordPosition += precedingTemp.length;
			// The current record is fully consumed; the identifier read below restarts the count
			// at 8.
			recordPosition = 0;
		}

		// READ NEXT DATA HEADER-RECORD
		SEEDControlHeader sch = readControlHeaderIdentifier();
		if (sch.continuationCode == '*') {
			if (sch.typeCode != getControlHeaderTypeCode()) {
				throw new SeisException(
					"ERROR: reading SEED control header: continuation control header has new type code: bytes read= \""
						+ new String(getIdentifierBlock())
						+ "\"");
			}
		}

		// RECURSIVE CALL FOR CROSS RECORD DATA
		byte[] followingTemp = new byte[temp.length - precedingTemp.length];
		// The recursive call handles a remainder longer than one record.
		read(followingTemp);

		// PUT previous and following data together in temp
		System.arraycopy(precedingTemp, 0, temp, 0, precedingTemp.length);
		// Bytes from the earlier record come first, followed by those from the record or records
		// after it.
		System.arraycopy(
			followingTemp,
			0,
			temp,
			precedingTemp.length,
			followingTemp.length);

		return;

	}

	public int getRecordPosition() {
		return recordPosition;
	}

	public long getFilePosition() {
		return filePosition;
	}

	/** get current record type. */
	public byte getControlHeaderTypeCode() {
		// Returns 0 until a header has been read.
		return ((currentControlHeader == null) ? 0
				: currentControlHeader.typeCode);
	}

	public int getControlHeaderSequenceNumber() {
		// Returns -1 until a header has been read.
		return ((currentControlHeader == null) ? -1
				: currentControlHeader.sequenceNumber);
	}

	public byte getControlHeaderContinuationCode() {
		return ((currentControlHeader == null) ? 0
				: currentControlHeader.continuationCode);
	}

	/** get identifier block for current record. */
	public byte[] getIdentifierBlock() {
		// Raw 8 bytes of the most recent identifier, used in the error messages here.
		return identifierBlock;
	}

	public int getLogicalRecordLength() {
		return logicalRecordLength;
	}

	/**
	 * Sets the length that read uses to find record boundaries; readHeaders calls this with the
	 * value from blockette 10.
	 */
	public void setLogicalRecordLength(int l) {
		logicalRecordLength = l;
		return;
	}

	public Vector getControlHeaders() {

		// Returns the field's own vector rather than a copy.
		return controlHeaders;
	}

	/**
	 * Second field of the most recently read blockette: the blockette length for ASCII control
	 * blockettes and the next-blockette byte offset for binary ones.
	 */
	protected int nextBlocketteByteNumber = 0;

	public int getNextBlocketteByteNumber() {
		return nextBlocketteByteNumber;
	}

	/**
	 * Reads one blockette: a type field (3 ASCII digits or 2 binary bytes), a second field (4
	 * ASCII digits or 2 bytes), then the body. It builds the blockette with BlocketteFactory from
	 * the concatenated bytes. It returns null when the header bytes are all blanks or zeros, which
	 * marks record padding, or when the factory raises SeedException even with the opposite byte
	 * order.
	 */
	public Blockette readBlockette(boolean binary, boolean debug)
			throws Exception {

		// GET BLOCKETTE TYPE AND NEXT BLOCKETTE NUMBER
		long bpos = getFilePosition();
		int nLen = 3;
		if (binary) { nLen = 2; }
		byte[] temp = new byte[nLen];
		// blankON makes a type field that would cross the record end come back all zeros, which
		// the blank test below turns into null.
		read(temp, true);

		// IF ONLY BLANK CHARS IN BLOCKETTE HEADER
		// FOUND == END OF HEADER RECORD
		int needLeading;
		for (needLeading = 0; needLeading < temp.length; needLeading++) {
			if (temp[needLeading] != ' ' && temp[needLeading] != '\0') {
				break;
			}
		}

		// Every header byte is a blank or zero, so there are no more blockettes in this record.
		if (needLeading == temp.length) {
			// no more blockettes in record
			if (debug) {
				System.out
					.println(
						"INFO: found only blank characters reading SEED blockette (may be in record padding): from byte= "
							+ bpos
							+ " to byte="
							+ getFilePosition());
			}
			return null;
		}

		int type = -1;
		if (binary) {
			type = Utility.uBytesToInt(temp[0], temp[1], swapBytes);
		} else {
			// A non-numeric ASCII type throws NumberFormatException to the caller.
			type = new Integer(new String(temp).trim()).intValue();
		}
		int nNextLen = 4;
		if (binary) { nNextLen = 2; }
		byte[] temp2 = new byte[nNextLen];
		read(temp2);
		if (binary) {
			nextBlocketteByteNumber = Utility.uBytesToInt(temp2[0], temp2[1], swapBytes);
		} else {
			nextBlocketteByteNumber = new Integer(new String(temp2).trim()).intValue();
		}

		// READ REST OF BLOCKETTE; data only blockettes have fixed sizes
		int num_data_bytes;
		// Blockettes 100, 1000 and 1001 have fixed total sizes (12, 8 and 8 bytes); for 100 and
		// 1000 the second field is the next blockette's byte number, not a length. Other types
		// read up to the second field's value. For example, ASCII type 50 with length 0123 reads
		// 123 - 3 - 4 = 116 more bytes, and binary 1000 reads 8 - 2 - 2 = 4.
		switch (type) {
			case 100:
				num_data_bytes = 12 - nLen - nNextLen;
				break;
			case 1000:
			case 1001:
				num_data_bytes = 8 - nLen - nNextLen;
				break;
			default :
				num_data_bytes = nextBlocketteByteNumber - nLen - nNextLen;
				break;
		}
		// A second field smaller than the header itself is rejected.
		if (num_data_bytes < 0) {
			throw new SeisException(
				"ERROR: reading SEED blockette: invalid blockette length: "
					+ nextBlocketteByteNumber
					+ ", starting at byte= "
					+ bpos);
		}
		byte[] temp3 = new byte[num_data_bytes];
		read(temp3);

		byte[] data = new byte[temp.length + temp2.length + temp3.length];
		System.arraycopy(temp, 0, data, 0, temp.length);
		System.arraycopy(temp2, 0, data, temp.length, temp2.length);
		System.arraycopy(
			temp3,
			0,
			data,
			temp.length + temp2.length,
			temp3.length);

		// The first attempt uses the parser's swapBytes. Any Exception triggers one retry with the
		// opposite order, without changing swapBytes. A SeedException from the retry yields null,
		// while other exceptions propagate.
		try {
			Blockette b = null;
			try {
				b = BlocketteFactory.createBlockette(data, swapBytes, binary);
			} catch (Exception ex2) {
				// retry with opposite byte order
				b = BlocketteFactory.createBlockette(data, !swapBytes, binary);
			}

			if (debug) {
				System.out.println(
					"Blockette:  type = "
						+ b.getType()
						+ ", name = \""
						+ b.getName()
						+ "\""
						+ ", starting at byte = "
						+ bpos);
				// The debug dump covers fields 2 through getNumFields. Repeating groups are only
				// flagged, and a translation is shown unless it reports an undefined value.
				for (int ifield = 2; ifield < b.getNumFields() + 1; ifield++) {
					if (b.getFieldRepeat(ifield) > 0) {
						System.out
							.print("   "
								+ b.getFieldName(ifield)
								+ " = "
								+ "REPEATING");
					} else {
						System.out
							.print(
								"   "
									+ b.getFieldName(ifield)
									+ " = "
									+ b.toString(ifield));
						try {
							String tString = b.translate(ifield);
							if (tString.indexOf("Value Undefined") < 0) {
								System.out.print(" [" + tString + "]");
							}
						} catch (Exception e) {
							System.out.print(e);
						}
					}
					System.out.println("");
				}
			}
			return b;

		} catch (SeedException ex3) {
			String message =
				"WARNING: reading SEED blockette: " + ex3;
			System.out.println(getClass().getName() + ": " + message);
			return null;
		}

	}

	/** Read data record from stream
	 * @see Blockette 1000 and 1001
	 */
	protected Waveform readDataRecord(
			int dataRecordSize, String encoding, Blockette b)
			throws Exception {

		// SET DATA BLOCKETTE SIZE
		int offset = getRecordPosition();
		// Bytes left in the data record after the headers already consumed; for example, a
		// 4096-byte record at position 64 leaves 4032. If dataRecordSize is 0 because no blockette
		// 1000 was seen, any position past 0 gives a negative n and an exception.
		int n = dataRecordSize - offset;
		if (n < 0) {
			throw new SeisException(
				"ERROR: reading SEED data record block: invalid data record length ["
					+ dataRecordSize
					+ "]"
					+ " currently at byte: "
					+ getFilePosition());
		}
		byte[] temp = new byte[n];

		// READ IN DATA BLOCKETTE
		int numRead = 0;
		do {
			read(temp, numRead, n - numRead);
			numRead += n - numRead;
		} while (numRead < n);
		if (numRead != temp.length) {
			throw new SeisException(
				"ERROR: reading SEED data record block:num bytes read ["
					+ numRead
					+ " ]"
					+ " not equal to nominal data record length ["
					+ n
					+ "]"
					+ " currently at byte: "
					+ getFilePosition()
					+ numRead);
		}

		// CREATE AND SET DATA VALUES IN WAVEFORM OBJECT
		int numPoints = ((Integer) b.getFieldVal(9)).intValue();

		// Field 9 of blockette 999 gives the sample count. The waveform decodes the payload using
		// the encoding from blockette 1000 and the record's byte order.
		Waveform ow;
		ow = new Waveform(temp, 0, numPoints, encoding, swapBytes);

		return ow;

	}

	/** lookup value of field in blockette by number */
	public String getStringValue(Blockette b, int fieldNumber) throws Exception {
		// Each typed getter casts the stored field object, so a field held as another type raises
		// ClassCastException.
		return (String) b.getFieldVal(fieldNumber);
	}

	/** lookup value of field in blockette by number */
	public double getDoubleValue(Blockette b, int fieldNumber)
			throws Exception {
		return ((Double) b.getFieldVal(fieldNumber)).doubleValue();
	}

	/** lookup value of field in blockette by number */
	public int getIntValue(Blockette b, int fieldNumber) throws Exception {
		return ((Integer) b.getFieldVal(fieldNumber)).intValue();
	}

	/** lookup byte value of field in blockette by name */
	public int getByteValue(int blocketteType, String fieldName, int blockNum)
			throws Exception {
		// getValue returns field value as string:
		return new Byte((String) getValue(blocketteType, fieldName, blockNum))
			.byteValue();
	}

	/** lookup int value of field in blockette by name */
	public int getIntValue(int blocketteType, String fieldName, int blockNum)
			throws Exception {
		// A null from getValue, meaning no match, makes this throw NullPointerException.
		return ((Integer) getValue(blocketteType, fieldName, blockNum))
			.intValue();
	}

	/** lookup value of field in blockette by name */
	public Object getValue(int blocketteType, String fieldName, int blockNum)
			throws Exception {

		// Counts blockettes of the given type across all headers in order. blockNum is counted
		// from 1, and 0 or 1 both select the first. From the blockNum-th match onward, the first
		// blockette whose field names include fieldName supplies the value. Field names come from
		// BlocketteFactory for versionOfFormat. Returns null when nothing matches.
		int bTypeCount = 0;
		for (int i = 0; i < controlHeaders.size(); i++) {
			Vector blockettes =
				((SEEDControlHeader) controlHeaders.elementAt(i)).getBlockettes();
			for (int j = 0; j < blockettes.size(); j++) {
				Blockette blockette = (Blockette) blockettes.elementAt(j);
				if (blockette.getType() == blocketteType) {
					if (++bTypeCount >= blockNum) {
						int numFields =
							BlocketteFactory.getNumFields(
								blocketteType,
								versionOfFormat);
						for (int k = 1; k < numFields + 1; k++) {
							if (BlocketteFactory
								.getFieldName(blocketteType, k)
								.equals(fieldName)) {
								return blockette.getFieldVal(k);
							}
						}
					}
				}
			}
		}

		return null;
	}

	/** lookup specified blockettes */
	public Blockette[] getBlockettes(int blocketteType) throws Exception {
		Vector blockettes = new Vector();
		for (int i = 0; i < controlHeaders.size(); i++) {
			Vector chBlockettes =
				((SEEDControlHeader) controlHeaders.elementAt(i)).getBlockettes();
			for (int j = 0; j < chBlockettes.size(); j++) {
				Blockette blockette = (Blockette) chBlockettes.elementAt(j);
				if (blockette.getType() == blocketteType) {
					blockettes.addElement(blockette);
				}
			}
		}

		// Matches are returned in header order, as an empty array when there are none.
		Blockette blocketteArray[] = new Blockette[blockettes.size()];
		blockettes.copyInto(blocketteArray);
		return blocketteArray;
	}

	/** get 50 blockette for specified station */
	public Blockette getStationIdentifierBlockette(String stationName)
			throws Exception {
		final int B050_TYPE = 50;
		final int B050_STATION_NAME_FIELD = 3;

		// Returns the first blockette 50 whose station field equals stationName exactly, or null
		// if there is none.
		for (int i = 0; i < controlHeaders.size(); i++) {
			Vector blockettes =
				((SEEDControlHeader) controlHeaders.elementAt(i)).getBlockettes();
			for (int j = 0; j < blockettes.size(); j++) {
				Blockette blockette = (Blockette) blockettes.elementAt(j);
				if (blockette.getType() == B050_TYPE) {
					if (getStringValue(blockette, B050_STATION_NAME_FIELD)
						.equals(stationName)) {
						return blockette;
					}
				}
			}
		}

		return null;
	}

	/** get 52 blockette for specified station and channel */
	public Blockette getChannelIdentifierBlockette(
			Blockette blocketteSCN,
			String channel)
			throws Exception {
		final int B052_TYPE = 52;
		final int B052_CHANNEL_FIELD = 4;

		for (int i = 0; i < controlHeaders.size(); i++) {
			Vector blockettes =
				((SEEDControlHeader) controlHeaders.elementAt(i)).getBlockettes();
			// Only the header whose list contains blocketteSCN is searched, starting just after
			// it. The scan runs to the end of that list, so a blockette 52 that follows a later
			// blockette 50 is also considered.
			int indexS = blockettes.indexOf(blocketteSCN);
			if (indexS >= 0) {
				for (int j = indexS + 1; j < blockettes.size(); j++) {
					Blockette blockette = (Blockette) blockettes.elementAt(j);
					if (blockette.getType() == B052_TYPE) {
						if (getStringValue(blockette, B052_CHANNEL_FIELD)
							.equals(channel)) {
							return blockette;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Reads the 40-byte fixed section of a data record header and wraps it as a blockette 999. The
	 * current header must be D, R or Q, so the record's identifier must already have been read.
	 * Also sets the parser-wide swapBytes, which later binary blockettes and the waveform rely on.
	 */
	protected Blockette getFixedSectionDataHeader() throws Exception {

		// CHECK FIRST HEADER-RECORD TYPE CODE

		if ("DRQ".indexOf(getControlHeaderTypeCode()) < 0) {
			throw new SeisException(
				"ERROR: reading SEED volume identifier block: control header type code not \"D\": not SEED Data Record:: bytes read= \""
					+ new String(getIdentifierBlock())
					+ "\"");
		}

		// BUFFER FIXED SECTION OF DATA HEADER
		final int FIXED_SECTION_LEN = 40;
		byte[] data = new byte[FIXED_SECTION_LEN];
		read(data);

		// reverse-engineer byte swap from the record start time (bytes 12-21 of fixed section)
		byte[] tempTime = new byte[10];
		System.arraycopy(data, 12, tempTime, 0, tempTime.length);
		Btime btime = new Btime(tempTime);
		// Set here, before any binary blockette of this record is read.
		swapBytes = btime.getSwapFlag();

		// BUILD BLOCKETTE 999 BYTES: type, data source identifier, arrival time stamp, fixed section
		byte[] blocketteData = new byte[60];
		// 60 bytes = 2 type bytes + 8 source identifier bytes + 10 arrival time bytes + 40
		// fixed-section bytes, matching B0999 fields 1 to 3 followed by the fixed-section fields.
		int pos = 0;
		// blockette type 999 in current byte order
		byte[] typeBytes = new byte[2];
		// 0x03E7 is 999, written in the byte order just detected so that the factory reads the
		// type correctly.
		if (swapBytes) {
			typeBytes[0] = (byte) 0xE7;
			typeBytes[1] = (byte) 0x03;
		} else {
			typeBytes[0] = (byte) 0x03;
			typeBytes[1] = (byte) 0xE7;
		}
		blocketteData[pos++] = typeBytes[0];
		blocketteData[pos++] = typeBytes[1];
		// data source identifier: record type code, blank padded
		byte[] sourceId = new byte[8];
		for (int i = 0; i < sourceId.length; i++) {
			sourceId[i] = ' ';
		}
		// The record's type code fills the first byte of the otherwise blank source identifier.
		sourceId[0] = getControlHeaderTypeCode();
		System.arraycopy(sourceId, 0, blocketteData, pos, sourceId.length);
		pos += sourceId.length;
		// default arrival time stamp
		byte[] byteTime = new Btime().getByteTime();
		System.arraycopy(byteTime, 0, blocketteData, pos, byteTime.length);
		pos += byteTime.length;
		System.arraycopy(data, 0, blocketteData, pos, data.length);

		// Built as a binary blockette in the detected byte order.
		return BlocketteFactory.createBlockette(blocketteData, swapBytes, true);

	}


	/** Read all data records of the series indexed by a blockette 74 from binary SEED stream.
	 * Adds one Waveform per data record to waveforms and returns the data header blockettes of the first record.
	 * @see Blockette 074 (waveform index), beginning and ending data records for series
	 * @see Blockette 999 (data record header)
	 * @see Blockette 1000 (data only SEED)
	 */
	public Vector getTimeSeries(
			Vector waveforms, Blockette blocketteIndex, boolean debug)
			throws Exception {

		// SAVE HEADER DATA BLOCKETTES OF FIRST RECORD AND
		// EXTRACT DATA VALUES TO ONE WAVEFORM OBJECT PER DATA RECORD
		Vector dataBlockettes = new Vector();
		// Only the first record's header blockettes are collected; later records add only
		// waveforms.
		boolean firstDataHeader = true;

		// START AND END DATA RECORDS FOR THIS SERIES
		int startDataRecord = getIntValue(blocketteIndex, B0074_Sequence_number_of_first_data);
		// Fields 7 and 10 of blockette 74 give the sequence numbers, counted from 1, of the
		// series' first and last records.
		int endDataRecord = getIntValue(blocketteIndex, B0074_Sequence_number_of_last_record);

		// LOOP OVER DATA RECORDS FOR THIS SERIES
		for (int iRecord = startDataRecord; iRecord <= endDataRecord; iRecord++) {

			// POSITION AT DATA RECORD FOR THIS SERIES
			positionAtRecord(iRecord - 1);
			// Record n starts at byte (n-1) * logicalRecordLength; for example, record 3 of
			// 4096-byte records starts at byte 8192. positionAtRecord leaves recordPosition
			// unchanged, so the identifier is read here, which restarts it at 8.
			readControlHeaderIdentifier();

			// Reads the fixed section and sets swapBytes for this record.
			Blockette blockette = getFixedSectionDataHeader();

			// SAVE DATA HEADER
			if (firstDataHeader) {
				dataBlockettes.addElement(blockette);
			}

			// Data Header flags
			char flagsChar = ((String) blockette.getFieldVal(B0999_I_O_and_clock_flags)).charAt(0);
			boolean flagBit3 = (flagsChar & 0x08) != 0;
			boolean flagBit4 = (flagsChar & 0x10) != 0;

			// beginning of data relative to start of record;
			// 48 = identifier block + fixed section of data header
			long beginningOfData = ((Integer) blockette.getFieldVal(B0999_Beginning_of_data)).intValue()
					+ (getRecordPosition() - 48);
			// Field 17 gives the data offset within the data record. Adding recordPosition - 48
			// shifts it onto the current position, which is normally 48 after the identifier and
			// fixed section; for example, field 17 = 64 gives 64.
			if (debug) {
				System.out.println("beginningOfData: " + beginningOfData);
				System.out.println("this.getRecordPosition(): "
						+ getRecordPosition());
			}

			// Encoding and size come only from a blockette 1000; if none is found, dataRecordSize
			// stays 0 and sEncoding stays null.
			String sEncoding = null;
			int dataRecordSize = 0;
			boolean prevFail = false;
			// Reads binary blockettes until the data offset is reached.
			while (getRecordPosition() < beginningOfData) {

				long blocketteFilePosition = getFilePosition();
				Blockette b = readBlockette(true, debug);
				if (b == null) {
					if (prevFail) {
						if (debug) {
							System.out.println("beginningOfData: "
									+ beginningOfData);
							System.out.println("this.getRecordPosition(): "
									+ getRecordPosition());
						}
						try {
							int distToEndOfData = (int) (beginningOfData - getRecordPosition());
							skipBytes(distToEndOfData);
							recordPosition += beginningOfData - getRecordPosition();
						} catch (Exception ex3) {
							ex3.printStackTrace();
						}
						if (debug) {
							System.out.println("beginningOfData: "
									+ beginningOfData);
							System.out.println("this.getRecordPosition(): "
									+ getRecordPosition());
						}
					} else {
						// Blank bytes where a blockette is expected before the data offset are
						// reported as an error here.
						String message =
							"ERROR: unexpected blank characters reading SEED blockette: starting at byte= "
								+ blocketteFilePosition;
						throw new SeisException(message);
					}
				} else {
					if (firstDataHeader) {
						dataBlockettes.addElement(b);
					}
					switch (b.getType()) {
						case 1000 :
							// Field 5 is a power-of-two exponent, for example 12 for a 4096-byte
							// data record; the field value arrives as a string and is parsed.
							int temp =
								Integer
									.valueOf((String) b
										.getFieldVal(B1000_Data_Record_Length))
									.intValue();
							dataRecordSize =
								powerOfTwo(temp, "data record length");

							if (debug) {
								System.out.println(
									"Data Only SEED Blockette: dataRecordLength: "
										+ dataRecordSize);
							}
							// Format codes 10 and 11 map to Steim1 and Steim2; any other code is
							// passed on as UNKNOWN.
							Byte encodingB = new Byte((String) b.getFieldVal(B1000_Encoding_format));
							switch (encodingB.byteValue()) {
								case 10 :
									sEncoding = "Steim1";
									break;
								case 11 :
									sEncoding = "Steim2";
									break;
								default :
									sEncoding = "UNKNOWN";
									break;
							}
							break;
						default :
							break;
					}
					// For binary blockettes the second field is an offset from the record start,
					// so the gap to the next blockette is that offset minus recordPosition. A
					// value of 0 marks the last blockette, and the skip then goes straight to the
					// data offset; a negative gap throws.
					long nextBlocketteByteNumber = getNextBlocketteByteNumber();
					if (nextBlocketteByteNumber > 0) {
						skipBytesCheckHeaders(
							(int) (nextBlocketteByteNumber - getRecordPosition()));
					} else {
						skipBytesCheckHeaders(
							(int) (beginningOfData - getRecordPosition()));
					}
				}
			}
			if (debug) {
				System.out.println("dataRecordLength: " + dataRecordSize);
			}

			// Reads the payload from the current position up to dataRecordSize and decodes it with
			// this record's header.
			Waveform waveform = readDataRecord(dataRecordSize, sEncoding, blockette);
			waveforms.addElement(waveform);

			firstDataHeader = false;

		}

		// Returns blockette 999 and the other header blockettes of the first record; waveforms has
		// gained one entry per record.
		return dataBlockettes;
	}

	/** Returns 2 raised to the given exponent read from a header field. */
	private static int powerOfTwo(int exponent, String fieldName)
			throws Exception {
		// Exponents above 30 would overflow a positive int (31 gives a negative value); an
		// exponent of 12 gives 4096.
		if (exponent < 0 || exponent > 30) {
			throw new SeisException(
				"ERROR: reading SEED volume: invalid " + fieldName
					+ " exponent: " + exponent);
		}
		return 1 << exponent;
	}

	/** Get control header structure as string. */
	public String getControlHeadersString() {
		// Builds XML-like text listing each stored control header and the toString output of its
		// blockettes. The local vector shadows the field but is the same object.
		Vector controlHeaders = getControlHeaders();
		String lineSep = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer(4096);
		for (int i = 0; i < controlHeaders.size(); i++) {
			SEEDControlHeader controlHeader =
				(SEEDControlHeader) controlHeaders.elementAt(i);
			sb
				.append("<controlHeader type="
						+ (char) controlHeader.getTypeCode()
						+ ">" + lineSep);
			Vector blockettes = controlHeader.getBlockettes();
			for (int j = 0; j < blockettes.size(); j++) {
				Blockette blockette = (Blockette) blockettes.elementAt(j);
				sb
					.append(
						"<blockette type="
							+ blockette.getType()
							+ ">"
							+ lineSep);
				sb.append("   " + blockette.toString() + lineSep);
				sb.append("</blockette>" + lineSep);
			}
			sb.append("</controlHeader>" + lineSep);
		}
		return sb.toString();
	}

}
