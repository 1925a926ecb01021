package ipas.profile;

import lib.core.ModalDialog;
import lib.core.UpdateEvent;
import lib.core.UpdateListener;

import ipas.dialog.DialogManager;
import ipas.flow.FlowContext;
import ipas.flow.FlowStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

/**
 * Shows the book picker and, once a book is chosen, downloads the product
 * info for it.
 */
public class VBookPicker extends FlowStep {
    public static String PICKER_NAME = "VBOOK_PICKER";
    
    private BookPickerPanel productPicker;

    private String addVBookName = null;
    private String removeVBookName = null;

    private PropertyChangeListener pickerListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equalsIgnoreCase("AddVBookClick")) {
                getDialogManager().closeDialog(addListener);
            }

            if (evt.getPropertyName().equalsIgnoreCase("RemoveVBookClick")) {
                getDialogManager().closeDialog(removeListener);
            }

            if (evt.getPropertyName().equalsIgnoreCase("PickVBookClick")) {
                getDialogManager().closeDialog(pickListener);
            }
        }
    };

    private ActionListener removeListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            stop();
            getFlow().runStep(removeVBookName);
        }
    };

    private ActionListener addListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            stop();
            getFlow().runStep(addVBookName);
        }
    };

    private ActionListener pickListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            stop();
            next();
        }
    };

    public VBookPicker(FlowContext context) {
        super(context, PICKER_NAME);

        this.addVBookName = context.getParameter("AddVBook", "");
        this.removeVBookName = context.getParameter("RemoveVBook", "");
    }

    @Override
    public synchronized void start() {
        if (isRunning()) {
            // already running
            return;
        }

        super.start();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
        getAppContext().getMenus().setMenuState("PublisherProductPicker");

        VBookPicker.this.productPicker = getAppContext().getVBookCoordinator().getDialogs();

        VBookPicker.this.productPicker.addPropertyChangeListener(pickerListener);
        DialogManager dialogMgr = getDialogManager();
        dialogMgr.setContent(VBookPicker.this.productPicker);
        dialogMgr.showDialog();

        // load data into page
        VBookPicker.this.productPicker.load(getAppContext().getShell());

        // show it
        VBookPicker.this.productPicker.showPanel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public synchronized void stop() {
        if (!isRunning()) {
            return;
        }

        super.stop();

        this.productPicker.removePropertyChangeListener(pickerListener);
        DialogManager dialogMgr = getDialogManager();
        dialogMgr.removeContent(this.productPicker);
        this.productPicker.hidePanel();
        this.productPicker = null;

        // after a choice is made, download the product info for the selection
        VBookCoordinator viewer = getAppContext().getVBookCoordinator();

        if (viewer.hasBookSelection()) {
            // bring up the dialog that downloads the product info file
            ModalDialog downloadDlg = getAppContext().getDownloader().createDownloadDialog(viewer.getViewerController().getProductInfoUrl(), true);
            downloadDlg.setModal(true);
            downloadDlg.addUpdateListener(new DownloadCallback(viewer.getBookSelection()));
        }
    }

    private class DownloadCallback extends UpdateListener {
        UserProfile.Product product;

        public DownloadCallback(UserProfile.Product product) {
            this.product = product;
        }

        @Override
        public void stateChanged(UpdateEvent ev) {
            if (!ev.hasState(UpdateEvent.COMPLETE)) {
                return;
            }

            if (ev.isSuccessful()) {
                /*do the thing that lets them use this product*/
this.product.loadInfo(ev.getResult());

                VBookPicker.this.getAppContext().getMainWindow().setInstrument(this.product.getTunerInstrument());

                return;
            }
        }

        @Override
        public void finished(UpdateEvent ev) {
            if (ev.isSuccessful()) {
                return;
            }

                if (ev.getErrorCode() == UpdateEvent.ERROR_OFFLINE) {
                    VBookPicker.this.getAppContext().getMessenger().showMessage("Unable to access this publication...",
                        "It will be necessary to connect to the internet to download this publication's information.\n\n" +
                        "Check your internet connection and try again.", null);
                } else if (ev.getErrorCode() == UpdateEvent.ERROR_NOT_FOUND) {
                    VBookPicker.this.getAppContext().getMessenger().showMessage("Unable to access this publication...",
                        "The online product.info.ini file is missing at\n" +
                        VBookPicker.this.getAppContext().getVBookCoordinator().getViewerController().getProductInfoUrl(), null);
                } else {
                    VBookPicker.this.getAppContext().getMessenger().showMessage("Unable to access this publication...",
                        "Problem downloading the product.info.ini file.\n\n" + ev.getErrorText(), null);
                }

                // launch the picker again
                VBookPicker.this.stop();
                VBookPicker.this.next();
        }

        @Override
        public void started(UpdateEvent ev) {
        }
    }
}
