package app.crypto;

/**
 * Text result of a card check, such as the card type's name.
 */
class ValidationResult {
	private String text = "";

	void setText(String text) {
		this.text = text;
	}

	String getText() {
		return text;
	}
}
