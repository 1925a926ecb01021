/*
 * Runs the media list step as a module. activate fetches the coordinator's shared MediaListPanel,
 * listens to it and starts a list download. The first "MediaListDownload" result decides the
 * outcome: on success the panel is added to the view manager, and on failure the module
 * deactivates and finishes. Later failed results trigger a limited number of reloads. A
 * "ContinueClick" event queues continueListener, which deactivates and then finishes. deactivate
 * detaches the listener, removes and releases the panel and drops the reference, so each
 * activation starts over.
 */
package ipas.profile;

import ipas.view.ViewManager;
import ipas.module.ModuleConfig;
import ipas.module.Module;
import ipas.profile.media.MediaListPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class MediaManager extends Module {
    public static String MEDIA_MANAGER_NAME = "VBOOK_MEDIA_MANAGER";

    private MediaListPanel mediaView;

    /**
     * Reset to true on every activate, so only the first result of each activation can show the
     * panel or end the module.
     */
    private boolean firstDownload = true;

    /** Failed reloads of the list after the first download; a few, not forever. */
    private int retries = 0;

    private ActionListener continueListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            deactivate();
            finish();
        }
    };

    private PropertyChangeListener mediaChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equalsIgnoreCase("MediaListDownload")) {
                // The new value is expected to be a Boolean carrying the download's success.
                boolean passed = ((Boolean)evt.getNewValue()).booleanValue();

                if (firstDownload) {
                    firstDownload = false;

                    if (passed) {
                        ViewManager dialogMgr = getViewManager();
                        dialogMgr.add(mediaView);
                        dialogMgr.refresh();
                    } else {
                        deactivate();
                        finish();
                    }
                } else if (!passed && retries++ < 3) {
                    mediaView.loadMediaList();
                }
            }

            if (evt.getPropertyName().equalsIgnoreCase("ContinueClick")) {
                // The click is queued on the view manager rather than handled inside this
                // listener, because continueListener deactivates the module, which removes this
                // listener from the panel.
                getViewManager().queueAction(continueListener);
            }
        }
    };

    public MediaManager(ModuleConfig context) {
        super(context, MEDIA_MANAGER_NAME);
    }

    @Override
    public void cancel() {
        if (mediaView != null) {
            mediaView.abortDownload();
        }
    }

    @Override
    public synchronized void activate() {
        if (isActive()) {
            // already running
            return;
        }

        super.activate();

        this.firstDownload = true;
        this.retries = 0;

        try {
            // The panel belongs to the coordinator and is shared, so the listener must be removed
            // again in deactivate.
            mediaView = getContext().getVBookCoordinator().getMediaList();

            mediaView.addPropertyChangeListener(mediaChangeListener);

            mediaView.loadMediaList();
        } catch (Exception e) {
            e.printStackTrace();

            deactivate();
            finish();
        }
    }

    @Override
    public synchronized void deactivate() {
        if (!isActive()) {
            return;
        }

        super.deactivate();

        if (mediaView != null) {
            mediaView.removePropertyChangeListener(mediaChangeListener);

            ViewManager dialogMgr = getViewManager();
            dialogMgr.remove(mediaView);
            // The panel is released and the field nulled, so the next activate fetches it from the
            // coordinator again.
            mediaView.release();
            mediaView = null;
        }
    }

    @Override
    public void reset() {
    }
}
