/*
 * Builds one check box per product of the profile and keeps the boxes in an array parallel to the
 * products, so each ticked box maps back to its product by index. setProfile rebuilds the list and
 * sets the intro text. Every tick recomputes whether Next is enabled, and onShow does the same, so
 * Next follows whether at least one box is ticked. The wizard reads getSelectedProducts to learn
 * which books to remove.
 */
package ipas.ui.panel;

import ipas.core.AppContext;
import ipas.core.PageEvent;
import ipas.profile.UserProfile;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;

import com.toolkit.swing.layout.VerticalLayout;
import shared.text.WrappedTextArea;

/**
 * Page listing the user's books, each with a check box. The ticked books are removed from the
 * profile when the user confirms with Next.
 */
public class ConfirmPage extends WizardPage {

    private AppContext context;

    /**
     * Index i of products matches index i of boxes, and setProfile replaces both arrays together
     * to keep that pairing.
     */
    private UserProfile.Product[] products = new UserProfile.Product[0];
    private JCheckBox[] boxes = new JCheckBox[0];

    private WrappedTextArea introText = new WrappedTextArea();
    private VerticalLayout mainLayout = new VerticalLayout();
    private JPanel bookPanel = new JPanel();
    private VerticalLayout bookLayout = new VerticalLayout();
    private Border outerBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private Border innerBorder = BorderFactory.createEmptyBorder(10, 40, 0, 0);

    public ConfirmPage() {
        try {
            initUi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initUi() throws Exception {
        this.setBorder(outerBorder);
        this.setOpaque(false);
        this.setLayout(mainLayout);

        introText.setFont(new Font("Dialog", 1, 13));
        introText.setEditable(false);
        introText.setForeground(Color.white);
        introText.setOpaque(false);

        bookPanel.setLayout(bookLayout);
        bookPanel.setBorder(innerBorder);
        bookPanel.setOpaque(false);

        this.add(introText);
        this.add(bookPanel);
    }

    @Override
    public void onEvent(PageEvent pe) {
    }

    @Override
    public synchronized void onShow() {
        context.getHelp().setTopic("WizardRemoveBook");
        host.setTitle("Remove My Books");
        host.setNextEnabled(isConfirmed());
        host.setBackEnabled(host.hasPrevious());
    }

    @Override
    public synchronized void onHide() {
    }

    @Override
    public void attach(WizardContext wc) throws Exception {
        super.attach(wc);
        context = wc.app;
    }

    /** Lists the profile's books, none ticked. */
    void setProfile(UserProfile profile) {
        // A null profile is treated as having no books, which gives empty arrays and the no-books
        // text.
        products = profile == null ? new UserProfile.Product[0] : profile.getProducts();
        boxes = new JCheckBox[products.length];
        // The old boxes are dropped before the new ones are added, so a second call does not list
        // the books twice.
        bookPanel.removeAll();
        for (int i = 0; i < products.length; i++) {
            boxes[i] = new JCheckBox(products[i].getDisplayName());
            boxes[i].setFont(new Font("Tahoma", 1, 13));
            boxes[i].setForeground(Color.white);
            boxes[i].setOpaque(false);
            boxes[i].setFocusPainted(false);
            // Each box re-checks the whole array rather than only its own state, so unticking one
            // of two ticked boxes leaves Next on.
            boxes[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    host.setNextEnabled(isConfirmed());
                }
            });
            bookPanel.add(boxes[i]);
        }
        if (products.length == 0) {
            introText.setText("You have no books to remove.\n\nPress <Cancel> to return.");
        } else {
            introText.setText("Tick each book you want to remove, then press <Next>. A removed book must be registered again before it can be used.");
        }
        // removeAll and add change the panel's children, so revalidate makes the layout run again
        // and show them.
        bookPanel.revalidate();
    }

    /** True when at least one book is ticked for removal. */
    boolean isConfirmed() {
        return getSelectedProducts().length > 0;
    }

    /** The ticked books. */
    UserProfile.Product[] getSelectedProducts() {
        // Walks the boxes in order, so the result keeps the profile's product order; for example,
        // ticks on boxes 0 and 2 of three give products 0 and 2.
        Vector<UserProfile.Product> selected = new Vector<UserProfile.Product>();
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i].isSelected()) selected.add(products[i]);
        }
        return selected.toArray(new UserProfile.Product[selected.size()]);
    }
}
