/*
 * Runs book selection as a module. activate builds the coordinator's book picker on the event
 * thread, adds it to the view manager and loads and shows it. Add, remove and pick clicks are
 * queued on the view manager, and each action deactivates the module. Add and remove then open the
 * modules named in the config. A pick sets picked, so deactivate starts a modal download of the
 * selected book's product info. On success DownloadCallback loads the info into the product, sets
 * the tuner instrument and finishes the module; on an error it reports the problem and opens the
 * picker again.
 */
package ipas.profile;

import common.util.ModalDialog;
import common.util.UpdateEvent;
import common.util.UpdateListener;

import ipas.view.ViewManager;
import ipas.module.ModuleConfig;
import ipas.module.Module;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

/**
 * Shows the book picker and, once a book is chosen, downloads the product
 * info for it.
 */
public class VBookPicker extends Module {
    public static String PICKER_NAME = "VBOOK_PICKER";
    
    private BookPickerPanel productPicker;

    /**
     * Module names read from the config keys AddVBook and RemoveVBook, passed to the navigator as
     * given; an empty default is passed on as it is.
     */
    private String addVBookName = null;
    private String removeVBookName = null;

    /** Set by a pick: the book's product info is downloaded, then the plan moves on. */
    private boolean picked = false;

    private PropertyChangeListener pickerListener = new PropertyChangeListener() {
        // Clicks are queued rather than handled here, because every action deactivates the module,
        // which removes this listener from the picker.
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equalsIgnoreCase("AddVBookClick")) {
                getViewManager().queueAction(addListener);
            }

            if (evt.getPropertyName().equalsIgnoreCase("RemoveVBookClick")) {
                getViewManager().queueAction(removeListener);
            }

            if (evt.getPropertyName().equalsIgnoreCase("PickVBookClick")) {
                getViewManager().queueAction(pickListener);
            }
        }
    };

    private ActionListener removeListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            deactivate();
            getNavigator().open(removeVBookName);
        }
    };

    private ActionListener addListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            deactivate();
            getNavigator().open(addVBookName);
        }
    };

    private ActionListener pickListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Set before deactivate because deactivate reads it to decide whether to download the
            // product info.
            picked = true;
            deactivate();
        }
    };

    public VBookPicker(ModuleConfig context) {
        super(context, PICKER_NAME);

        this.addVBookName = context.getString("AddVBook", "");
        this.removeVBookName = context.getString("RemoveVBook", "");
    }

    @Override
    public synchronized void activate() {
        if (isActive()) {
            // already running
            return;
        }

        super.activate();

        // Building the panel is deferred to the event thread; exceptions there are only printed
        // and the module stays active.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
        getContext().getMenus().setMenuState("PublisherProductPicker");

        // A new picker panel is created on each activation, and deactivate drops it again.
        VBookPicker.this.productPicker = getContext().getVBookCoordinator().getBookPicker();

        VBookPicker.this.productPicker.addPropertyChangeListener(pickerListener);
        ViewManager dialogMgr = getViewManager();
        dialogMgr.add(VBookPicker.this.productPicker);
        dialogMgr.refresh();

        // load data into page
        VBookPicker.this.productPicker.load(getContext().getMainWindow());

        // show it
        VBookPicker.this.productPicker.showPanel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public synchronized void deactivate() {
        if (!isActive()) {
            return;
        }

        super.deactivate();

        // The listener is removed before the panel leaves the view manager and is hidden, so no
        // clicks arrive during teardown.
        this.productPicker.removePropertyChangeListener(pickerListener);
        ViewManager dialogMgr = getViewManager();
        dialogMgr.remove(this.productPicker);
        this.productPicker.hidePanel();
        this.productPicker = null;

        // after a choice is made, download the product info for the selection
        VBookCoordinator viewer = getContext().getVBookCoordinator();

        if (picked && viewer.hasBookSelection()) {
            // Cleared at once so that a later deactivate without a new pick does not start the
            // download again.
            picked = false;
            // bring up the dialog that downloads the product info file
            ModalDialog downloadDlg = getContext().getCache().openTask(viewer.getPublisherUrls().getProductInfoUrl(), true);
            downloadDlg.setModal(true);
            // The callback keeps the product selected now, so a later change of selection does not
            // change which product receives the info.
            downloadDlg.start(new DownloadCallback(viewer.getBookSelection()));
        }
    }

    private class DownloadCallback extends UpdateListener {
        UserProfile.Product product;

        public DownloadCallback(UserProfile.Product product) {
            this.product = product;
        }

        @Override
        public void statusChanged(UpdateEvent ev) {
            // Intermediate statuses are ignored; a completed download that did not succeed does
            // nothing here and is handled in errorOccurred.
            if (!ev.hasStatus(UpdateEvent.COMPLETE)) {
                return;
            }

            if (ev.isSuccess()) {
                /*do the thing that lets them use this product*/
this.product.loadInfo(ev.getFileUrl());

                VBookPicker.this.getContext().getMainWindow().setInstrument(this.product.getTunerInstrument());

                VBookPicker.this.finish();
                return;
            }
        }

        @Override
        public void errorOccurred(UpdateEvent ev) {
            // A success reported as an error is ignored; every real error shows one of three
            // messages, chosen by the error code.
            if (ev.isSuccess()) {
                return;
            }

                if (ev.getError() == UpdateEvent.NO_CONNECTION) {
                    VBookPicker.this.getContext().getDialogs().showMessage("Unable to access this publication...",
                        "It will be necessary to connect to the internet to download this publication's information.\n\n" +
                        "Check your internet connection and try again.", null);
                } else if (ev.getError() == UpdateEvent.NOT_FOUND) {
                    VBookPicker.this.getContext().getDialogs().showMessage("Unable to access this publication...",
                        "The online product.info.ini file is missing at\n" +
                        VBookPicker.this.getContext().getVBookCoordinator().getPublisherUrls().getProductInfoUrl(), null);
                } else {
                    VBookPicker.this.getContext().getDialogs().showMessage("Unable to access this publication...",
                        "Problem downloading the product.info.ini file.\n\n" + ev.getMessage(), null);
                }

                // launch the picker again
                VBookPicker.this.getNavigator().open(PICKER_NAME);
        }

        @Override
        public void progressChanged(UpdateEvent ev) {
        }
    }
}
