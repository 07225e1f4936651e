package edu.sc.seis.TauP;

/**
 * Exception thrown when a velocity model does not contain a layer that
 * is thought to exist.
 */
public class NoSuchLayerException extends VelocityModelException
{
    public double radius;
    public int layerNumber;

    /**
     * Each constructor sets only one field, so the other keeps its default zero.
     */
    public NoSuchLayerException(double radius) {
	super("No layer contains radius "+radius+" in this velocity model.");
	this.radius = radius;
    }

    public NoSuchLayerException(int layerNumber) {
	super("No layer with layer number "+layerNumber+" in this velocity model.");
	this.layerNumber = layerNumber;
    }

} // NoSuchLayerException
