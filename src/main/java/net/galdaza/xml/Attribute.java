package net.galdaza.xml;

/**
 * A name and value pair read from an XML tag.
 */
public class Attribute {

    public String name;

    public String value;

    /**
     * SimpleXMLParser passes the value with its entities already decoded.
     */
    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
