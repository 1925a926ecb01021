package app.crypto;

/**
 * Base of the XML and value objects: Object's equality, hash and field-by-field clone.
 */
public class AttributeBase implements Cloneable {
}
