package net.galdaza.seis;

/**
 * Base of the parsers of seismogram data volumes (header records followed by data records).
 */
public abstract class VolumeParser {

}
