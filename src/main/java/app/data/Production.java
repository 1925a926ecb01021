package app.data;

/**
 * The production a drill belongs to, shown with the drill's title.
 */
public class Production {
    private String code;

    public Production(String code) {
	this.code = code;
    }

    public String getCode() {
	return code;
    }
}
