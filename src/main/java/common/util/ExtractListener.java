package common.util;

/** Receives the events of a ZipExtractor working in the background. */
public interface ExtractListener {

    /** STARTED, then FINISHED with the unpacked files. */
    void stateChanged(ExtractEvent event);

    void progressChanged(ExtractEvent event);

    void failed(ExtractEvent event);
}
