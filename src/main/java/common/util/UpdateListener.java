package common.util;

/**
 * Receives the events of a download task (ModalDialog). Override the callbacks you need.
 * statusChanged gets DOWNLOADING, DOWNLOADED and, once the task ends, COMPLETE (whether it
 * succeeded or not); progressChanged gets the percentage while bytes arrive; errorOccurred
 * gets the same final event as COMPLETE, so handlers return when isSuccess() is true.
 */
public abstract class UpdateListener {

    public void statusChanged(UpdateEvent event) {
    }

    public void progressChanged(UpdateEvent event) {
    }

    public void errorOccurred(UpdateEvent event) {
    }
}
