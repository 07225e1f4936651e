package net.galdaza.seis;

import edu.valrotra.Fissures.seed.container.Blockette;

import java.util.Vector;

/** One SEED control header (or data record header): its identifier block and the blockettes read from it.
 */
public class SEEDControlHeader {

	/** byte of the volume where the header starts */
	protected long startingByte;
	/** sequence number of the record */
	protected int sequenceNumber;
	/** record type code: V, A, S, T, D, R, Q or blank */
	protected byte typeCode;
	/** continuation code: '*' if the header continues the one before, else blank */
	protected byte continuationCode;
	/**
	 * Blockettes are kept in the order read. getBlockettes returns this same Vector, so callers
	 * see later additions.
	 */
	protected Vector blockettes = new Vector();

	/**
	 * startingByte is where the identifier block begins. The continuation code has no getter; the
	 * parser reads the field directly.
	 */
	public SEEDControlHeader(long startingByte, int sequenceNumber,
			byte typeCode, byte continuationCode) {
		this.startingByte = startingByte;
		this.sequenceNumber = sequenceNumber;
		this.typeCode = typeCode;
		this.continuationCode = continuationCode;
	}

	public void add(Blockette blockette) {
		blockettes.addElement(blockette);
	}

	public Vector getBlockettes() {
		return blockettes;
	}

	public long getStartingByte() {
		return startingByte;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public byte getTypeCode() {
		return typeCode;
	}

}
