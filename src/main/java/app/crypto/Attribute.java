package app.crypto;

/**
 * An attribute with a name, a kind, an optional prefix and a value.
 * <p>It is written as name="value" or prefix:name="value"; single quotes
 * are used instead when the value contains a double quote.</p>
 */
public class Attribute extends AttributeBase {
    String name;
    String kind;
    String prefix;
    String value;

    /**
     * Creates attribute object with specified values.
     */
    public Attribute(String name, String kind, String prefix, String value) {
        this.name = name;
        this.kind = kind;
        this.prefix = prefix;
        this.value = value;

    }

    /**
     * Creates the attribute with empty name, kind, prefix and value
     */
    public Attribute() {
        // Empty strings, not null, so toString, matches and equals can call methods on every field
        // of a default attribute.
        this.name = "";
        this.kind = "";
        this.prefix = "";
        this.value = "";
    }

    /**
     * Retrieves the name of this attribute
     */
    public String getName() {
        return name;
    }

    /**
     * Retrieves the prefix of this attribute
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Retrieves the value of this attribute
     */
    public String getValue() {
        return value;
    }

    /**
     * Checks if attribute has specified name, taking prefix into account,
     * for example prefix:name
     */
    public boolean matches(String anotherName) {
        // A colon after the first character selects the prefixed form: "ns:id" matches only prefix
        // "ns" with name "id". A leading colon, or no colon, compares the whole string with the
        // bare name.
        if (
                anotherName.indexOf(":") > 0) {
            return anotherName.equals(prefix + ":" + name);
        } else {
            return anotherName.equals(name);
        }
    }


    /**
     * A string is compared by name, another attribute by kind and name.
     */
    public boolean equals(Object o) {
        if (o instanceof String) {
            return this.matches( (String) o);
        } else if (o instanceof Attribute) {
            Attribute other = (Attribute) o;
            // Prefix and value take no part here, so attributes that differ only in those are
            // equal.
            return (this.kind.equals(other.kind) &&
                    this.name.equals(other.name));
        } else {
            return super.equals(o);
        }
    }

    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Retrieves the attribute as prefix:name="value"
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        // An empty prefix writes the bare name="value" form.
        if (prefix.length() > 0) {
            result.append(prefix + ":");
        }
        // The value a"b gives name='a"b'; any other value is enclosed in double quotes.
        int quote = (value.indexOf("\"") >= 0) ? '\'' : '"';
        result.append(new StringBuilder().append(name).append("=").append((char) quote).append(value).append((char) quote).toString());
        return result.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
