package app.print;

import app.data.Event;

/**
 * A print job event: the job and, for a page, the code printed on it.
 */
public class Record extends Event {
    private String code;

    public Record(Recorder recorder) {
	this(recorder, null);
    }

    public Record(Recorder recorder, String code) {
	super(null, recorder);
	this.code = code;
    }

    public String getCode() {
	return code;
    }
}
