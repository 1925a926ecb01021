/*
 * Lets the user pick a book and type its product key. loadBooks rebuilds the list from the
 * coordinator's catalog each time the page is shown, keeps only enabled entries and marks the ones
 * the user already owns. The books array stays parallel to the list rows, so getBook maps the
 * selected row to its catalog entry. Next is enabled only when a book is selected and the trimmed
 * key is not empty; this is checked on selection changes, on each key release and in onShow. The
 * wizard then reads getBook, getProductKey and isExtend.
 */
package ipas.ui.panel;

import ipas.core.AppContext;
import ipas.core.PageEvent;
import ipas.profile.ProductCatalog;
import ipas.profile.UserProfile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.toolkit.swing.layout.StackLayout;
import com.toolkit.swing.layout.VerticalLayout;
import shared.text.WrappedTextArea;

/**
 * Page listing the publisher's books. The user picks the book to register and types the product
 * key that came with it; a book the user already has is registered again to extend its life.
 */
public class SelectPage extends WizardPage {

    private AppContext context;

    /**
     * Row i of bookList shows books[i], and loadBooks replaces both together.
     */
    private ProductCatalog.ProductEntry[] books = new ProductCatalog.ProductEntry[0];

    private WrappedTextArea introText = new WrappedTextArea();
    private VerticalLayout mainLayout = new VerticalLayout();
    private Border outerBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private JList bookList = new JList();
    private JScrollPane scrollPane = new JScrollPane();
    private JPanel keyRow = new JPanel();
    private StackLayout keyLayout = new StackLayout();
    private JLabel keyLabel = new JLabel();
    private JTextField keyField = new JTextField();

    public SelectPage() {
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
        introText.setText("Select the book you want to register, and type the product key that came with it. Then press <Next> to activate the book over the internet.");

        bookList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        bookList.setFont(new Font("Tahoma", 1, 13));
        bookList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                host.setNextEnabled(hasSelection());
            }
        });
        scrollPane.getViewport().add(bookList);
        // A fixed preferred size makes a long catalog scroll inside the page instead of stretching
        // it.
        scrollPane.setPreferredSize(new Dimension(300, 150));

        keyRow.setLayout(keyLayout);
        keyRow.setOpaque(false);
        keyLabel.setFont(new Font("Tahoma", 1, 13));
        keyLabel.setForeground(Color.white);
        keyLabel.setText("Product Key: ");
        // Checked on key release, so the field already holds the typed character; the first key
        // typed with a book selected turns Next on.
        keyField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent ke) {
                host.setNextEnabled(hasSelection());
            }
        });
        keyRow.add(keyLabel);
        keyRow.add(keyField);

        this.add(introText);
        this.add(scrollPane);
        this.add(keyRow);
    }

    /** Lists the catalog's books; those the user has are marked with their expiry date. */
    private void loadBooks() {
        // Read before books is replaced, because getBook maps the selected row through the old
        // array.
        String chosen = getBook() == null ? null : getBook().getName();
        Vector<ProductCatalog.ProductEntry> usable = new Vector<ProductCatalog.ProductEntry>();
        Vector<String> titles = new Vector<String>();
        ProductCatalog catalog = host.host.getProductCatalog();
        ProductCatalog.ProductEntry[] all = catalog == null ? new ProductCatalog.ProductEntry[0] : catalog.getProducts();
        for (int i = 0; i < all.length; i++) {
            // Disabled catalog entries are left out of both the list and books, which keeps the
            // two aligned.
            if (!all[i].isEnabled()) continue;
            usable.add(all[i]);
            // For example, an owned book titled Scales is shown as "Scales  (registered, expires "
            // followed by the expiry date of the profile's product and a closing parenthesis.
            UserProfile.Product owned = host.publication == null ? null : host.publication.findProduct(all[i].getName());
            titles.add(owned == null ? all[i].getTitle()
                    : all[i].getTitle() + "  (registered, expires " + owned.getExpiryDate() + ")");
        }
        books = usable.toArray(new ProductCatalog.ProductEntry[usable.size()]);
        bookList.setListData(titles);
        // Reselects the earlier book by name rather than by row, so it is found even if its
        // position changed; if no name matches, nothing is selected.
        for (int i = 0; i < books.length; i++) {
            if (books[i].getName().equals(chosen)) bookList.setSelectedIndex(i);
        }
    }

    @Override
    public void onEvent(PageEvent pe) {
    }

    @Override
    public synchronized void onShow() {
        context.getHelp().setTopic("WizardSelectBook");
        host.setTitle("Register My Book");
        loadBooks();
        host.setNextEnabled(hasSelection());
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

    boolean hasSelection() {
        // Both parts are required; for example, a selected book with a key of only spaces gives an
        // empty trimmed key and keeps Next off.
        return getBook() != null && getProductKey().length() > 0;
    }

    /** The product key typed for the book. */
    String getProductKey() {
        return keyField.getText().trim();
    }

    ProductCatalog.ProductEntry getBook() {
        int selected = bookList.getSelectedIndex();
        // -1 means no row is selected.
        return selected == -1 ? null : books[selected];
    }

    /** True when the user already has the chosen book, so registering extends it. */
    boolean isExtend() {
        // Matches the catalog entry's name against the profile's products, the same lookup
        // loadBooks uses for the registered mark.
        return host.publication != null && getBook() != null
                && host.publication.findProduct(getBook().getName()) != null;
    }
}
