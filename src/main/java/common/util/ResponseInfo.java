package common.util;

/** A report of AccessInfo.call: EMAILING when sending starts, SENT with SUCCESS when done. */
public class ResponseInfo {

    public static final int EMAILING = 1;
    public static final int SENT = 2;
    public static final int SUCCESS = 4;

    private final int flags;
    private final String message;

    ResponseInfo(int flags, String message) {
        this.flags = flags;
        this.message = message;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public String getMessage() {
        return message;
    }
}
