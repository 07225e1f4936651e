package edu.sc.seis.TauP;

/**
 * Exception thrown when an attempt is made to get a Material
 * property that doesn't exist.
 */
public class NoSuchMatPropException extends VelocityModelException
{
	public char materialProperty;

	public NoSuchMatPropException(char prop) {
		// The message lists the accepted property letters in both cases.
		super("I don't understand this material property: "+prop+"\nUse one of P p S s R r D d");
		materialProperty = prop;
	}

} // NoSuchMatPropException
