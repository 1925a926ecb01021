package ipas.profile;

import ipas.dialog.DialogManager;
import ipas.flow.FlowContext;
import ipas.flow.FlowStep;
import ipas.profile.media.MediaListPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class MediaManager extends FlowStep {
    public static String MEDIA_MANAGER_NAME = "VBOOK_MEDIA_MANAGER";

    private MediaListPanel mediaView;

    private boolean firstDownload = true;

    private ActionListener continueListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            stop();
            next();
        }
    };

    private PropertyChangeListener mediaChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equalsIgnoreCase("MediaListDownload")) {
                boolean passed = ((Boolean)evt.getNewValue()).booleanValue();

                if (firstDownload) {
                    firstDownload = false;

                    if (passed) {
                        DialogManager dialogMgr = getDialogManager();
                        dialogMgr.setContent(mediaView);
                        dialogMgr.showDialog();
                    } else {
                        stop();
                        next();
                    }
                } else if (!passed) {
                    mediaView.loadMediaList();
                }
            }

            if (evt.getPropertyName().equalsIgnoreCase("ContinueClick")) {
                getDialogManager().closeDialog(continueListener);
            }
        }
    };

    public MediaManager(FlowContext context) {
        super(context, MEDIA_MANAGER_NAME);
    }

    @Override
    public void cancel() {
        if (mediaView != null) {
            mediaView.abortDownload();
        }
    }

    @Override
    public synchronized void start() {
        if (isRunning()) {
            // already running
            return;
        }

        super.start();

        this.firstDownload = true;

        try {
            mediaView = getAppContext().getVBookCoordinator().getProductStore();

            mediaView.addPropertyChangeListener(mediaChangeListener);

            mediaView.loadMediaList();
        } catch (Exception e) {
            e.printStackTrace();

            stop();
            next();
        }
    }

    @Override
    public synchronized void stop() {
        if (!isRunning()) {
            return;
        }

        super.stop();

        if (mediaView != null) {
            mediaView.removePropertyChangeListener(mediaChangeListener);

            DialogManager dialogMgr = getDialogManager();
            dialogMgr.removeContent(mediaView);
            mediaView.release();
            mediaView = null;
        }
    }

    @Override
    public void reset() {
    }
}
