/*
 * Holds a customer's contact details as strings and converts them to and from an EPCustomer XML
 * element. The constructor starts every field at an empty string, so getters return empty rather
 * than null until a setter stores null. toXml writes each non-empty field as an escaped child
 * element through appendElement. fromXml parses text with XmlParser and reads each child through
 * readElement, whose empty-string fallback means any element missing from the input clears its
 * field.
 */
package app.crypto;

public class Customer extends AttributeBase {

    private String fullName;
    private String firstName;
    private String lastName;
    private String address;
    private String company;
    private String city;
    private String state;
    private String country;
    private String zip;
    private String email;
    private String fax;
    private String phone;
    private String id;

    public Customer() {
        this.setFullName("");
        this.setFirstName("");
        this.setLastName("");
        this.setAddress("");
        this.setCompany("");
        this.setCity("");
        this.setState("");
        this.setZip("");
        this.setCountry("");
        this.setEmail("");
        this.setFax("");
        this.setPhone("");
        this.setId("");
    }


    public void setFullName(String newValue) throws ProcessingException {
        this.fullName = newValue;
    }

    public void setFirstName(String newValue) throws ProcessingException {
        this.firstName = newValue;
    }

    public void setLastName(String newValue) throws ProcessingException {
        this.lastName = newValue;
    }

    public void setAddress(String newValue) throws ProcessingException {
        this.address = newValue;
    }

    public void setCompany(String newValue) throws ProcessingException {
        this.company = newValue;
    }

    public void setCity(String newValue) throws ProcessingException {
        this.city = newValue;
    }

    public void setState(String newValue) throws ProcessingException {
        this.state = newValue;
    }

    public void setZip(String newValue) throws ProcessingException {
        this.zip = newValue;
    }

    public void setCountry(String newValue) throws ProcessingException {
        this.country = newValue;
    }

    public void setEmail(String newValue) throws ProcessingException {
        this.email = newValue;
    }

    public void setFax(String newValue) throws ProcessingException {
        this.fax = newValue;
    }

    public void setPhone(String newValue) throws ProcessingException {
        this.phone = newValue;
    }

    public void setId(String newValue) throws ProcessingException {
        this.id = newValue;
    }


    public String getFullName() {
        return this.fullName;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getAddress() {
        return this.address;
    }

    public String getCompany() {
        return this.company;
    }

    public String getCity() {
        return this.city;
    }

    public String getState() {
        return this.state;
    }

    public String getZip() {
        return this.zip;
    }

    public String getCountry() {
        return this.country;
    }

    public String getEmail() {
        return this.email;
    }

    public String getFax() {
        return this.fax;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getId() {
        return this.id;
    }


    /**
     * Writes the non-empty fields as an EPCustomer XML element
     */
    public String toXml() {
        StringBuffer sb = new StringBuffer();
        sb.append("<EPCustomer>\n");


        // Elements follow one another with no separator, and only the opening tag is followed by a
        // newline. For example, a customer whose only non-empty field is City "Oslo" yields
        // "<EPCustomer>\n<City>Oslo</City></EPCustomer>".
        appendElement(sb, "Address", getAddress());

        appendElement(sb, "City", getCity());

        appendElement(sb, "Country", getCountry());

        appendElement(sb, "Email", getEmail());

        appendElement(sb, "Fax", getFax());

        appendElement(sb, "FirstName", getFirstName());

        appendElement(sb, "Id", getId());

        appendElement(sb, "LastName", getLastName());

        appendElement(sb, "Phone", getPhone());

        appendElement(sb, "State", getState());

        appendElement(sb, "Zip", getZip());

        appendElement(sb, "FullName", getFullName());

        sb.append("</EPCustomer>");
        return sb.toString();
    }


    /**
     * Reads the fields from an EPCustomer XML element; null or empty text is ignored
     */
    public void fromXml(String xmlText) {
        // Null or empty input returns before any setter runs, so all fields keep their current
        // values; any other input overwrites every one of the twelve fields.
        if (xmlText == null || xmlText.length() == 0) {
            return;
        }
        XmlParser parser = new XmlParser(null, new Object());
        // Tree building is turned on before feed, since the paths are queried only after the whole
        // text has been fed.
        parser.setBuildTree(true);
        parser.feed(xmlText);

        // Each path is absolute from the EPCustomer root. An element missing from the text sets
        // its field to an empty string rather than leaving the old value in place.
        setAddress(readElement(parser, "/EPCustomer/Address"));

        setCity(readElement(parser, "/EPCustomer/City"));

        setCountry(readElement(parser, "/EPCustomer/Country"));

        setEmail(readElement(parser, "/EPCustomer/Email"));

        setFax(readElement(parser, "/EPCustomer/Fax"));

        setFirstName(readElement(parser, "/EPCustomer/FirstName"));

        setId(readElement(parser, "/EPCustomer/Id"));

        setLastName(readElement(parser, "/EPCustomer/LastName"));

        setPhone(readElement(parser, "/EPCustomer/Phone"));

        setState(readElement(parser, "/EPCustomer/State"));

        setZip(readElement(parser, "/EPCustomer/Zip"));

        setFullName(readElement(parser, "/EPCustomer/FullName"));

    }


    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Appends &lt;nm&gt;val&lt;/nm&gt; unless the value is null or empty
     */
    private static void appendElement(StringBuffer sb, String nm, String val) {
        // Null and empty values both produce no element at all, so toXml cannot tell them apart,
        // and fromXml restores either one as an empty string.
        if (val == null || val.length() == 0) {
            return;
        }
        sb.append("<");
        sb.append(nm);
        sb.append(">");

        // The ampersand is replaced first; replacing it after the others would turn the "&" inside
        // "&lt;" into "&amp;lt;". For example "A&B<C" becomes "A&amp;B&lt;C". Quotes are left as
        // they are, which element text does not require escaping.
        sb.append(val.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));

        sb.append("</");
        sb.append(nm);
        sb.append(">");
    }

    /**
     * Returns the text at the path, or an empty string if the path is not found
     */
    private static String readElement(XmlParser parser, String path) {
        // getContextText is called only when selectPath reports a match, so the text comes from
        // the element just selected. A failed match yields an empty string instead.
        return parser.selectPath(path) ? parser.getContextText() : "";
    }

}
