/*
 * Asks for a deletion to be confirmed with one check box, and the wizard reads isReviewed to learn
 * whether it was ticked. Each time the page is shown, onShow fills the text with the current
 * user's name, unticks the box and disables Next, so a confirmation from an earlier visit never
 * carries over. Ticking or unticking the box then turns Next on or off.
 */
package ipas.ui.panel;

import ipas.core.AppContext;
import ipas.core.PageEvent;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.border.Border;

import com.toolkit.swing.layout.VerticalLayout;
import shared.text.WrappedTextArea;

/**
 * Page that asks the user to confirm deleting the user and all of the user's files. Next is
 * offered only once the box is ticked.
 */
public class ReviewPage extends WizardPage {

    private AppContext context;

    private WrappedTextArea introText = new WrappedTextArea();
    private VerticalLayout mainLayout = new VerticalLayout();
    private Border outerBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private JCheckBox confirmCheck = new JCheckBox();

    public ReviewPage() {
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

        confirmCheck.setFont(new Font("Tahoma", 1, 13));
        confirmCheck.setForeground(Color.white);
        confirmCheck.setOpaque(false);
        confirmCheck.setFocusPainted(false);
        confirmCheck.setText("Yes, delete this user.");
        confirmCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Follows the box both ways, so unticking it turns Next off again.
                host.setNextEnabled(confirmCheck.isSelected());
            }
        });

        this.add(introText);
        this.add(confirmCheck);
    }

    @Override
    public void onEvent(PageEvent pe) {
    }

    @Override
    public synchronized void onShow() {
        context.getHelp().setTopic("WizardDeleteUser");
        host.setTitle("Delete This User");
        // Falls back to "this user" when the wizard has no publication.
        String name = host.publication == null ? "this user" : host.publication.getFullName();
        introText.setText("Deleting " + name + " removes the user's settings, registered books and saved work from this computer. This can not be undone.\n\nTo delete the user, tick the box and press <Next>. Press <Back> to keep the user.");
        // setSelected does not fire the action listener, so Next is disabled explicitly on the
        // following line.
        confirmCheck.setSelected(false);
        host.setNextEnabled(false);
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

    boolean isReviewed() {
        return confirmCheck.isSelected();
    }
}
