/*
 * Holds a card's number, CVV2 data, expiry and type, checks each value in its setter, and converts
 * the card to and from a flat EPCardType XML element. Setters throw ProcessingException with code
 * 503, 505 or 507 on out-of-range values. Because the constructors and setCardType throw it
 * without declaring it, ProcessingException is unchecked. fromXml reads each child element by path
 * and passes it through the same setters, so parsed values obey the same ranges as direct calls.
 */
package app.crypto;

public class CreditCard extends AttributeBase
{
    private String number;
    private String cvv2Data;

    private int expMonth = 0;
    private int expYear = 0;
    private int cardType = 0;
    private int cvvIndicator = 0;

    //--------------------------------------------------------------------------------------------

    public CreditCard() {
        // Defaults to an empty number, month 1 and year 0, which all pass the setter checks; type
        // and CVV indicator end up 0.
        this("", 1, 0, "");
    }

    public CreditCard(String number, int month, int year) {
        this(number, month, year, "");
    }

    public CreditCard(String number, int month, int year, String cvv) {
        setNumber(number);
        setExpMonth(month);
        setExpYear(year);
        setCvv2Data(cvv);
    }

    //--------------------------------------------------------------------------------------------

    public void setNumber(String number) throws ProcessingException
    {
        if (number == null)
            number = "";

        // A null number has already become "", so this branch clears the number and resets the
        // type to 0. Otherwise the stripped number decides the card type through CardValidator.
        if (number == null || number.length() == 0) {
            this.number = "";
            cardType = 0;
        } else {
            new CardValidator();
            this.number = CardValidator.stripCardNumber(number);
            this.setCardType(CardValidator.getCardTypeId(this.number));
        }
    }

    public void setExpMonth(int month) throws ProcessingException
    {
        // Month -1 is stored as-is and skips the 1 to 12 check.
        if (month == -1) {
            this.expMonth =  month;
            return;
        }
        if (month < 1 || month > 12) {
        	throw new ProcessingException(505, "Invalid expiration month. (Must be between 1 and 12).");
        }
        this.expMonth =  month;
    }

    public void setExpYear(int year) throws ProcessingException
    {
        if (year == -1) {
            this.expYear = -1;
            return;
        }
        // Four-digit years 2000 to 2099 are stored as two digits, e.g. 2027 becomes 27. A value of
        // 27 is kept as it is, while 1999 or 100 throws 505.
        if (year >= 2000 && year <= 2099) {
            year = year - 2000;
        }
        if (year < 0 || year > 99) {
        	throw new ProcessingException(505, "Invalid expiration year (must be between 2000 and 2099).");
        }
        this.expYear = year;
    }

    public void setCvv2Data(String data)
    {
        this.cvv2Data = data;
        // An empty value sets the indicator to 0 and any other value sets it to 1; a later
        // setCvvIndicator call overrides this.
        if (data.length() == 0) {
        	cvvIndicator = 0;
        } else {
        	cvvIndicator = 1;
        }
    }

    public void setCardType(int cardType)
    {
        // Valid types are 0 to 17, and 0 is also what an empty number sets.
        if (cardType < 0 || cardType >= 18)
        	throw new ProcessingException(507, "Invalid card type.");
        this.cardType = cardType;
    }

    public void setCvvIndicator(int indicator)
    {
        // Valid indicators are 0 to 3.
        if (indicator < 0 || indicator >= 4)
        	throw new ProcessingException(503, "Invalid enumeration for CVVIndicator.");
        cvvIndicator = indicator;
    }

    public String getNumber()
    {
        return this.number;
    }

    public String getCvv2Data()
    {
        return this.cvv2Data;
    }

    public int getExpMonth()
    {
        return this.expMonth;
    }

    public int getExpYear()
    {
        return this.expYear;
    }

    public int getCardType()
    {
        return this.cardType;
    }

    public int getCvvIndicator()
    {
        return this.cvvIndicator;
    }

    //--------------------------------------------------------------------------------------------

    public String toXml()
    {
    	StringBuffer xml = new StringBuffer();

        // formatElement drops empty strings, so an empty number or CVV2 leaves out its element.
        // The int fields always write digits, e.g. "  <ExpYear>27</ExpYear>".
        xml.append("<EPCardType>\n");
        xml.append(formatElement("Number", getNumber()));
        xml.append(formatElement("CVV2Data", getCvv2Data()));
        xml.append(formatInt("CVVIndicator", getCvvIndicator()));
        xml.append(formatInt("ExpMonth", getExpMonth()));
        xml.append(formatInt("ExpYear", getExpYear()));
        xml.append(formatInt("CardType", getCardType()));
        xml.append("</EPCardType>");

        return xml.toString();
    }

    //--------------------------------------------------------------------------------------------

    public void fromXml(String source) throws ProcessingException
    {
        // Empty input resets every field to the no-argument constructor's values instead of
        // parsing.
        if (source.length() == 0)
        {
            this.setNumber("");
            this.setCvv2Data("");
            this.setExpMonth(1);
            this.setExpYear(0);
            this.setCardType(0);

            return;
        }

        XmlParser parser = new XmlParser(null, this);
        parser.setBuildTree(true);
        parser.feed(source);

        this.setNumber(this.readString(parser, "/EPCardType/Number"));
        this.setCvv2Data(this.readString(parser, "/EPCardType/CVV2Data"));
        // Read after CVV2Data so the stored indicator overrides the one setCvv2Data derived; a
        // missing element reads as 0.
        this.setCvvIndicator(this.readInt(parser, "/EPCardType/CVVIndicator"));
        // A missing or non-numeric ExpMonth reads as 0, which setExpMonth rejects with 505.
        this.setExpMonth(this.readInt(parser, "/EPCardType/ExpMonth"));
        this.setExpYear(this.readInt(parser, "/EPCardType/ExpYear"));
        this.setCardType(this.readInt(parser, "/EPCardType/CardType"));

        // When CardType is absent or 0, the element named Type is tried instead.
        if (this.getCardType() == 0) {
        	this.setCardType(this.readInt(parser, "/EPCardType/Type"));
        }
    }
    
    public Object clone() throws CloneNotSupportedException
    {
    	return super.clone();
    }
    
    //--------------------------------------------------------------------------------------------

    private String formatInt(String name, int value) {
        return formatElement(name, "" + value);
    }

    private String formatElement(String name, String value) {
    	// An empty value returns nothing, so the whole element is left out.
    	if (value.length() == 0) {
    		return "";
    	}
        return new StringBuffer().append("  <").append(name).append(">").append(value).append("</").append(name).append(">\n").toString();
    }

    private int readInt(XmlParser parser, String path)
    {
    	try {
    		// Any parse failure, including the empty string a missing path yields, gives 0.
    		return Integer.parseInt(readString(parser, path));
    	} catch (Exception e) {
    		return 0;
    	}
    }

    private String readString(XmlParser parser, String path)
    {
    	try {
    		// Missing paths and parser errors both give the empty string rather than an exception.
    		if (!parser.exists(path)) {
    			return ""; 
    		}
    		parser.checkPath(path);
    		return parser.getContextText();
    	} catch (ProcessingException e) {
    		return "";
    	}
    }

}
