package ipas.core;

/**
 * Follows the help topic of the page on screen: each page names its topic when it is shown, and
 * the change is written to the usage log (standard output).
 */
public class HelpTracker {

    public void setTopic(String topic) {
        System.out.println("Help topic: " + topic);
    }
}
