package common.util;

/** Hears how sending a mail goes (AccessInfo.call), on the event thread. */
public interface ResponseCallback {

    void onError(ResponseInfo response);

    void onSuccess(ResponseInfo response);
}
