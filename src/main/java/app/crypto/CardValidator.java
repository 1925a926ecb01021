package app.crypto;

import java.util.Date;

/**
	Parses card track data and validates credit card numbers by their card type,
	the Luhn check digit and the expiration date.
*/
class CardValidator {

	private String cardNumber = "";
    private int expirationMonth = 1;
    private int expirationYear = 0;
    private String trackData = "";
    private int cardType = 0;
    private String cardTypeName = "";
    private boolean luhnValid = false;
    private boolean notExpired = false;
    private int trackFormat = 0;
    private String cardholderName = "";

    // Returns the index of the best matching issuer entry, or -1 if none matches.
    private static int findCardType(String cardNumber) {
        int length = cardNumber.length();

        // Numbers shorter than 13 digits never match any issuer.
        if (length < 13) {
            return -1;
        }

        int bestIndex = -1;

        // Scans the first 25 table entries. prefixes ends at the first null, and lengths holds up
        // to 4 entries ending at -1.
        for (int b = 0; b < 25; ++b) {
            for (int i = 0; i < CardIssuerTable.brands[b].prefixes.length; ++i) {
                if (CardIssuerTable.brands[b].prefixes[i] == null) {
                    break;
                }

                if (cardNumber.startsWith(CardIssuerTable.brands[b].prefixes[i])) {
                    for (int k = 0; k < 4; ++k) {
                        if (CardIssuerTable.brands[b].lengths[k] == -1) {
                            break;
                        }

                        if (CardIssuerTable.brands[b].lengths[k] == length) {
                            if (bestIndex == -1) {
                                bestIndex = b;
                            } else if (CardIssuerTable.brands[b].priority >= CardIssuerTable.brands[bestIndex].priority) {
                                bestIndex = b;
                            }
                        }
                    }
                }
            }
        }

        return bestIndex;
    }

	/**
		Returns a copy of a card number passed in as a string.  The output string
		will be a representation of the same credit card number without any extra
		characters or formatting such as spaces or dashes.
	*/
	public static String stripCardNumber(String cardNumber) throws ProcessingException {
		// Spaces and dashes are dropped anywhere, and any other non-digit throws 703. For example,
		// "12-34 5" becomes "12345", and empty input returns "".
		String strip = "";

		for (int i = 0; i < cardNumber.length(); ++i) {
			char c = cardNumber.charAt(i);

			if ((c != ' ') && (c != '-')) {
				if ((c < '0') || (c > '9')) {
					throw new ProcessingException(703, "Invalid CardNumber format.");
				}

				strip = strip + c;
			}

		}

		return strip;
	}

	/**
		Returns a value indicating the credit card type of the given credit card
		number, or 0 if the type is unknown.
		
		@param cardNumber				A string containing a credit card number to lookup.
	*/
	public static int getCardTypeId(String cardNumber) {
		int index = findCardType(cardNumber);

        if (index == -1) {
            return 0;
        }

        return CardIssuerTable.brands[index].typeId;
	}

	/**
		Determines a number's credit card type, stores the type's name in the
		given result and returns the type value.
	*/
	public static int lookupCardType(String cardNumber, ValidationResult vResult) {
		int index = findCardType(cardNumber);

        if (index == -1) {
            vResult.setText("Unknown Card Type.");
            return 0;
        }

        vResult.setText(CardIssuerTable.brands[index].name);

        return CardIssuerTable.brands[index].typeId;
	}

	/**
		Validates a credit card number with the Luhn digit check algorithm.  If the check
		fails, an exception is thrown.
	*/
	public static void validateLuhn(String cardNumber) throws ProcessingException {
		int sum = 0;
        int length = cardNumber.length();
        boolean doubleNext = false;

        // Walks right to left, doubling every second digit starting with the second from the
        // right. Characters are not checked here, and an empty string sums to 0 and passes.
        for (int i = length - 1; i >= 0; --i) {
            int digit = cardNumber.charAt(i) - '0';

            if (doubleNext) {
                digit *= 2;

                // A doubled digit of 10 or more counts as its digit sum. For example, 7 doubled is
                // 14, which adds 1 here and 4 below.
                if (digit >= 10) {
                    ++sum;
                }
            }

            sum += digit %= 10;

            doubleNext = !doubleNext;
        }

        if ((sum % 10) != 0) {
            throw new ProcessingException(504, "Luhn digit check failed.");
        }
	}

	/**
		Verifies that the given expiration month and year represent a card that is
		not expired.
	*/
	public static void checkExpiration(int expMonth, int expYear) throws ProcessingException {
		// Four-digit years 2000–2099 are reduced to two digits, so both accepted forms compare the
		// same way.
		if ((expYear >= 2000) && (expYear <= 2099)) {
			expYear -= 2000;
		}

        if ((expYear >= 0) && (expYear <= 99)) {
            if ((expMonth >= 1) && (expMonth <= 12)) {
                Date date = new Date();

                int month = date.getMonth() + 1;
                // getYear counts from 1900, so 2025 gives 125, and % 100 gives 25.
                int year = date.getYear() % 100;

                if (year > expYear) {
                    throw new ProcessingException(506, "Card Expired.");
                }

                if ((year == expYear) && (expMonth < month)) {
                    throw new ProcessingException(506, "Card Expired.");
                }
            } else {
                throw new ProcessingException(505, "Card expiration month is invalid.");
            }
        } else {
            throw new ProcessingException(505, "Card expiration year is invalid.");
        }
	}

	/**
		Returns the credit card number.
	*/
	public String getCardNumber() {
		return cardNumber;
	}

	public int getExpirationMonth() {
		return expirationMonth;
	}

	public int getExpirationYear() {
		return expirationYear;
	}

	/**
		Returns the card's track data.  Its parsed data is stored in the
		CardNumber, ExpirationMonth, and ExpirationYear properties of this class.
	*/
	public String getTrackData() {
		return trackData;
	}

	/**
		Returns the name of the card's type.
	*/
	public String getCardTypeName() {
		return cardTypeName;
	}

	/**
		Returns the card's type looked up from the card number, or 0 if it is unknown.
	*/
	public int getCardType() {
		return cardType;
	}

	/**
		Returns a Boolean value representing whether the card number passes
		the Luhn check digit algorithm.
	*/
	public boolean isLuhnValid() {
		return luhnValid;
	}

	/**
		Returns a Boolean value indicating whether the card is not expired based on its
		expiration date, passed using the <i>ExpirationMonth</i> and <i>ExpirationYear</i>
		properties.
	*/
	public boolean isNotExpired() {
		return notExpired;
	}

	/**
		Returns a value indicating the format of the track data used
		to process this card's information.
	*/
	public int getTrackFormat() {
		return trackFormat;
	}

	/**
		Returns the cardholder's name, if available from card data.  If this
		property is blank, the name was not available.
	*/
	public String getCardholderName() {
		return cardholderName;
	}

	/**
		Sets the card number of the credit card and clears the track data and
		the results of earlier validation.
	*/
	public void setCardNumber(String cardNumber) throws ProcessingException {
		// The number is stored as given and is only stripped in validate. Clearing trackData keeps
		// validate from re-parsing and overwriting this number.
		this.cardType = 0;
        this.cardTypeName = "";
        this.luhnValid = false;
        this.notExpired = false;
            
        this.cardNumber = cardNumber;
        this.trackFormat = 0;
        this.trackData = "";

        this.cardholderName = "";
	}

	/**
		Sets the expiration month of the credit card. For example, to set December, you
		would pass 12 to this property.
	*/
	public void setExpirationMonth(int expirationMonth) throws ProcessingException {
		if ((expirationMonth < 1) || (expirationMonth > 12)) {
			throw new ProcessingException(505, "Card expiration month is invalid.");
		}
		
		this.expirationMonth = expirationMonth;
	}

	/**
		Sets the expiration year of the credit card. Valid values range from 0 to 99
		and from 2000 to 2099.
	*/
	public void setExpirationYear(int expirationYear) throws ProcessingException {
		// Both the two-digit and the 2000–2099 forms are stored unchanged.
		if (
			((expirationYear < 0) || (expirationYear > 99)) &&
			((expirationYear < 2000) || (expirationYear > 2099))) {
			throw new ProcessingException(505, "Card expiration year is invalid.");
		}

		this.expirationYear = expirationYear;
	}

	/**
		Sets the card's track data.  This can be in a variety of input formats,
		and it will be parsed accordingly to derive the card number and its expiration
		date.
	*/
	public void setTrackData(String trackData) throws ProcessingException {
		this.cardType = 0;
        this.cardTypeName = "";
        this.luhnValid = false;
        this.notExpired = false;

        this.cardNumber = "";
        this.trackFormat = 0;
        // 1 and 0 are inside the accepted ranges, so these setters cannot throw here. Parsing
        // waits until validate or parseTrackData.
        this.setExpirationMonth(1);
        this.setExpirationYear(0);
        this.cardholderName = "";

        this.trackData = trackData;
	}
	
	/**
		Clears all card properties and validation results.
	*/
	public void reset() {
		this.cardType = 0;
        this.cardTypeName = "";
        this.luhnValid = false;
        this.notExpired = false;
            
        this.cardNumber = "";
        this.expirationMonth = 1;
        this.expirationYear = 0;
        this.trackData = "";
        this.trackFormat = 0;
        this.cardholderName = "";
	}

	/**
		Validates the current card using its known properties, CardNumber,
		ExpirationMonth, and ExpirationYear.  If 1) a valid CardType can be
		looked up, 2) its Luhn digits check out, and 3) the expiration date
		has not passed, no exception is thrown.  If any of these conditions
		are not met, the appropriate exception is thrown.
	*/
	public void validate() throws ProcessingException {
		this.cardType = 0;
        this.cardTypeName = "";
        this.luhnValid = false;
        this.notExpired = false;

        this.trackFormat = 0;
        this.cardholderName = "";

        // When track data is present, parsing replaces cardNumber, so it takes precedence over a
        // number set directly.
        if (this.trackData.length() > 0) {
            this.parseTrackData();
        }

        // The stripped number is stored back. Non-digits other than spaces and dashes throw 703
        // before any other check runs.
        this.cardNumber = CardValidator.stripCardNumber(this.cardNumber);

        ValidationResult vResult = new ValidationResult();

        this.cardType = CardValidator.lookupCardType(this.cardNumber, vResult);

        this.cardTypeName = vResult.getText();
            
        // Each flag is preset true and cleared on failure, so both checks run and both flags are
        // set before any exception is thrown.
        try {
            this.notExpired = true;
            CardValidator.checkExpiration(this.getExpirationMonth(), this.getExpirationYear());
        } catch (ProcessingException ex) {
            this.notExpired = false;
        }

        try {
            this.luhnValid = true;
            CardValidator.validateLuhn(this.cardNumber);
        } catch (ProcessingException ex) {
            this.luhnValid = false;
        }

        // Only the first failure is reported, in this order: Luhn check, then expiry, then unknown
        // type (0).
        if (!this.luhnValid) {
            throw new ProcessingException(504, "Digit check failed.");
        }

        if (!this.notExpired) {
            throw new ProcessingException(506, "Card is expired.");
        }

		if (this.cardType == 0) {
			throw new ProcessingException(704, "Unknown credit card type.");
		}
	}

	/**
		Parses the values set to the TrackData property, storing the card number,
		card type, and expiration date (and possibly cardholder name).
	*/
	public void parseTrackData() throws ProcessingException {
	
		// The trimmed value replaces trackData.
		trackData = trackData.trim();

        if (trackData.length() == 0) {
            return;
        }

        // '%' or 'B' selects Track 1, and ';' or a digit selects Track 2. Anything else throws
        // 705.
        switch (trackData.charAt(0)) {
        case '%':
        case 'B': // track1
        	{
	            // Everything from the first ';' onward is dropped before parsing.
	            if (trackData.indexOf(';') != -1) {
	                trackData = trackData.substring(0, trackData.indexOf(';'));
	            }

	            try {
	                // Skips "%B", or the single leading '%' or 'B'.
	                int ofs = (trackData.charAt(1) == 'B') ? 2 : 1;

	                // Layout is number^name^YYMM, year before month. For example,
	                // "%B1234^NAME^2512" gives 1234, NAME, year 25, month 12.
	                int xEnd = trackData.indexOf('^');
	
	                cardNumber = trackData.substring(ofs, xEnd);

	                int xBegin = xEnd + 1;
	
	                xEnd = trackData.indexOf('^', xBegin);
	 
	                cardholderName = trackData.substring(xBegin, xEnd).trim();
                
	                int year = Integer.parseInt(trackData.substring(xEnd + 1, (xEnd + 1) + 2));
	                this.setExpirationYear(year);

	                int month = Integer.parseInt(trackData.substring((xEnd + 1) + 2, (xEnd + 1) + 4));
	                this.setExpirationMonth(month);

	                trackFormat = 1;
	            } catch (ProcessingException ex) {
	            	throw ex;
	            } catch (Exception ex) {
                	throw new ProcessingException(705, "Corrupt Track1 data.");
	            }

	            break;
        	}

        case ';':
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9': // track2
        	{
	            try {
	                int ofs = (trackData.charAt(0) == ';') ? 1 : 0;

	                int xEnd = trackData.indexOf('=');
	
	                // Layout is number=YYMM, with an optional leading ';'.
	                cardNumber = trackData.substring(ofs, xEnd);

	                int year = Integer.parseInt(trackData.substring(xEnd + 1, (xEnd + 1) + 2));
	                this.setExpirationYear(year);

	                int month = Integer.parseInt(trackData.substring((xEnd + 1) + 2, (xEnd + 1) + 4));
	                this.setExpirationMonth(month);

	                trackFormat = 2;
	            } catch (ProcessingException ex) {
                	throw ex;
	            } catch (Exception ex) {
                	throw new ProcessingException(705, "Corrupt Track2 data.");
	            }

	            break;
        	}

        default:
            {
                throw new ProcessingException(705, "Unknown track data format.");
            }
        }

        // The type is looked up on the number as parsed, before any stripping.
        ValidationResult vResult = new ValidationResult();

        cardType = CardValidator.lookupCardType(cardNumber, vResult);

        cardTypeName = vResult.getText();
	}
}
