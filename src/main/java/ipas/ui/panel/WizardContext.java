/*
 * Hosts a multi-page wizard in a CardLayout, with a title label above, Back and Cancel and Next
 * buttons below, and pages that call back into this panel to set the title, the icon and the
 * buttons. Each start method sets the mode and the restart flag, may load a profile into the
 * pages, and shows a first page. Next dispatches on the mode to one routing method, which picks
 * the following page from the current page and that page's state, saves profile changes, and tells
 * the owner the outcome through "WizardStatus" property changes. Every shown page is pushed on a
 * back stack that Back unwinds.
 */
package ipas.ui.panel;

import ipas.core.AppContext;
import ipas.core.PageEvent;
import ipas.profile.UserProfile;
import ipas.profile.UserProfiles;
import ipas.profile.VBookCoordinator;

import com.toolkit.swing.layout.VerticalLayout;

import common.util.EmailServiceList;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.Image;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 *  The user profile wizard (context panel, coordinator)
 */  
 
public class WizardContext extends JPanel {

  // user choices for mode
  private static int MODE_DEFAULT = 0;
  /**
   * The mode value selects the routing method onNext calls; these constants are static but not
   * final, and each holds a distinct number, so one branch runs per click.
   */
  private static int MODE_OPEN = 1;
  private static int MODE_EXTEND = 2;
  private static int MODE_DELETE = 3;
  private static int MODE_RESUME = 4;
  private static int MODE_CREATE = 5;  
  private static int MODE_COPY = 6;

  // the owner and aggregators
  VBookCoordinator host;
  /**
   * Filled only by the host constructor; the no-argument constructor leaves host, app, frame,
   * email services and profiles null.
   */
  AppContext app;
  Frame frame;
  EmailServiceList emailServices;

  // the primary business objects  
  UserProfile publication = null;
  /**
   * Set by every start method and not changed by any routing method, so one wizard run stays in
   * one routing method.
   */
  private int mode = MODE_DEFAULT;
  private UserProfiles profiles;
  
  // the list of steps/pages and current state
  private Vector steps = new Vector();
  /**
   * Each page shown by showPage, including repeats; the top element is the current page, onBack
   * pops it, and resetToStart clears it.
   */
  private Vector backStack = new Vector();
  /**
   * Null until the first showPage; the routing methods compare it by identity against the page
   * fields.
   */
  private WizardPage current = null;   
  /**
   * Set only by startRestart and cleared by every other start method; when set, a successful run
   * in default mode goes through the mic check page.
   */
  private boolean restarting = false;   

  // pages local to wizard
  private IntroPage startPage = new IntroPage();
  private ChoicePage choicePage = new ChoicePage();
  private ChooseOptionsPage optionsPage = new ChooseOptionsPage();
  private NewEmailServicePage newServicePage = new NewEmailServicePage();
  private TeacherEmailPage teacherEmailPage = new TeacherEmailPage();
  private EmailEntryPage emailEntryPage = new EmailEntryPage();
  private LockedPage lockPage = new LockedPage();
  private ValidatePage validatePage = new ValidatePage();
  private SelectPage selectPage = new SelectPage();
  private ConfirmPage confirmPage = new ConfirmPage();
  private RunPage runPage = new RunPage();
  private HomePage homePage = new HomePage();
  private ReviewPage reviewPage = new ReviewPage();
  private MicCheckPanel micCheckPage = new MicCheckPanel();
  private InstallationPickerPage installationPage = new InstallationPickerPage();
  private ProxyPage proxyPage = new ProxyPage();
  private FinishPage completePage = new FinishPage();
  private SaveFailedPage failedPage = new SaveFailedPage();
  private SettingsPanel settingsPage = new SettingsPanel();
  private OptionsPage testOptionsPage = new OptionsPage();
  
  // ui elements
  private JPanel pageHolder = new JPanel();
  private JPanel topPanel = new JPanel();
  private VerticalLayout buttonLayout = new VerticalLayout();
  private CardLayout cardLayout = new CardLayout();
  private BorderLayout mainLayout = new BorderLayout();
  private BorderLayout topLayout = new BorderLayout();
  private JPanel topBevel = new JPanel();
  private JPanel bottomBevel = new JPanel();
  private JPanel bottomPanel = new JPanel();
  private JButton nextButton = new JButton();
  private JButton backButton = new JButton();
  private JLabel messageLabel = new JLabel();
  private JPanel navPanel = new JPanel();
  private BorderLayout bottomLayout = new BorderLayout();
  /**
   * Empty insets of 75 pixels on top, 100 at each side and 55 at the bottom around the whole
   * wizard.
   */
  private Border contentBorder = BorderFactory.createEmptyBorder(75, 100, 55, 100);
  private Border panelBorder = BorderFactory.createEmptyBorder(0, 0, 20, 0);
  private JPanel cancelPanel = new JPanel();
  private JButton cancelButton = new JButton();

  // build components 
  public WizardContext() {
    // Builds only the visible parts: no page is attached or added to steps here.
    super();    
    try {
      buildUi();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // create instance
  public WizardContext(VBookCoordinator host) {
    super();    
    
    // Any exception in these steps is printed and swallowed, so a failure leaves the panel partly
    // set up rather than failing its creation.
    try {
      // store parameters
      this.host = host;
      // app is set before any addPage call because addPage passes app.getDisplay() to each page.
      this.app = host.getSettings();
      this.frame = app.getDisplay().getFrame();
      this.emailServices = host.getCurrentEmailServices();
      this.profiles = host.getProfiles();
      
      // build user interface
      buildUi();         
      
      // setup pages
      addPage(startPage);
      addPage(choicePage);
      addPage(optionsPage);
      addPage(newServicePage);
      addPage(emailEntryPage);
      addPage(teacherEmailPage);
      addPage(lockPage);
      addPage(validatePage);
      addPage(selectPage);
      addPage(confirmPage);
      addPage(runPage);
      addPage(homePage);
      addPage(reviewPage);
      addPage(micCheckPage);
      addPage(installationPage);
      addPage(proxyPage);
      addPage(settingsPage);
      addPage(testOptionsPage);      
      addPage(completePage);            
      addPage(failedPage);            
      app.getInstallationManager().setDownloadUrl(host.getMwtDownloadUrl(false));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // create the user interface pannels
  private void buildUi() throws Exception {
    // Title label and bevel go north, the page cards center, and the buttons south.
    this.setLayout(mainLayout);
    this.setBorder(contentBorder);
    this.setOpaque(true);
    this.setBackground(new Color(128, 128, 224));
    buttonLayout.setHgap(0);
    buttonLayout.setVgap(0);
    topBevel.setBorder(BorderFactory.createRaisedBevelBorder());
    // Bevel strips are 4 pixels tall; the 14 pixel width is stretched by the BorderLayout regions
    // they sit in.
    topBevel.setPreferredSize(new Dimension(14, 4));
    bottomBevel.setBorder(BorderFactory.createRaisedBevelBorder());
    bottomBevel.setPreferredSize(new Dimension(14, 4));
    nextButton.setText("Next >");
    nextButton.setFocusPainted(false);
    // clickNext and clickBack use doClick, so pages that advance themselves take the same path
    // through these listeners.
    nextButton.addActionListener(
        new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            onNext(e);
          }
        });
    backButton.setText("< Back");
    backButton.setFocusPainted(false);
    backButton.addActionListener(
        new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            onBack(e);
          }
        });

    // Style 1 is Font.BOLD, so the title is bold Dialog at 20 points.
    messageLabel.setFont(new Font("Dialog", 1, 20));
    messageLabel.setForeground(Color.white);
    messageLabel.setOpaque(false);
    messageLabel.setText("Loading settings...");
    cancelButton.setFocusPainted(false);
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(
        new ActionListener() {

          public void actionPerformed(ActionEvent e) {
            onCancel(e);
          }
        });
    navPanel.setOpaque(false);
    cancelPanel.setOpaque(false);
    navPanel.add(backButton, null);
    navPanel.add(nextButton, null);
    cancelPanel.add(cancelButton, null);
    topPanel.setLayout(buttonLayout);
    topPanel.setBorder(panelBorder);
    topPanel.setOpaque(false);
    // This second setLayout replaces the VerticalLayout set above, so the BorderLayout constraints
    // below are the ones that apply.
    topPanel.setLayout(topLayout);
    topPanel.add(messageLabel, BorderLayout.CENTER);
    topPanel.add(topBevel, BorderLayout.SOUTH);
    pageHolder.setLayout(cardLayout);
    pageHolder.setOpaque(false);
    // Each page is a card named by its getKey(); showPage later flips to a card by that same key.
    pageHolder.add(startPage, startPage.getKey());
    pageHolder.add(choicePage, choicePage.getKey());
    pageHolder.add(optionsPage, optionsPage.getKey());
    pageHolder.add(newServicePage, newServicePage.getKey());
    pageHolder.add(emailEntryPage, emailEntryPage.getKey());
    pageHolder.add(teacherEmailPage, teacherEmailPage.getKey());
    pageHolder.add(lockPage, lockPage.getKey());
    pageHolder.add(validatePage, validatePage.getKey());
    pageHolder.add(selectPage, selectPage.getKey());
    pageHolder.add(confirmPage, confirmPage.getKey());
    pageHolder.add(runPage, runPage.getKey());
    pageHolder.add(homePage, homePage.getKey());
    pageHolder.add(reviewPage, reviewPage.getKey());
    pageHolder.add(micCheckPage, micCheckPage.getKey());
    pageHolder.add(installationPage, installationPage.getKey());
    pageHolder.add(proxyPage, proxyPage.getKey());
    pageHolder.add(settingsPage, settingsPage.getKey());
    pageHolder.add(testOptionsPage, testOptionsPage.getKey());
    pageHolder.add(completePage, completePage.getKey());
    pageHolder.add(failedPage, failedPage.getKey());
    bottomPanel.setOpaque(false);
    bottomPanel.setLayout(bottomLayout);
    // Back and Next sit at the right, Cancel at the left, with a bevel strip above them.
    bottomPanel.add(navPanel, BorderLayout.EAST);
    bottomPanel.add(cancelPanel, BorderLayout.WEST);
    bottomPanel.add(bottomBevel, BorderLayout.NORTH);
    this.add(topPanel, BorderLayout.NORTH);
    this.add(pageHolder, BorderLayout.CENTER);
    this.add(bottomPanel, BorderLayout.SOUTH);
  }

  // add one page to collection
  private void addPage(WizardPage page) throws Exception {
    // attach lets the page call this context's package methods, and onEvent passes it the
    // application display.
    steps.add(page);
    page.attach(this);
    page.onEvent(app.getDisplay());
  }
  
  // display next panel
  private void showPage(WizardPage target) {
    // The old page is hidden before the switch; Next text is reset before onShow so a page's
    // onShow can rename the button with setNextText.
    if (current != null) current.onHide();
    current =  target;
    // Pushed even when reached through Back, since onBack removes the page before showing it
    // again.
    backStack.add(current);            
    cardLayout.show(pageHolder, current.getKey());
    resetNextText();
    current.onShow();      
  }
  
  // button actions
  private void onNext(ActionEvent e) {
    // advance
    if (mode == MODE_DEFAULT) advance();
    if (mode == MODE_EXTEND) finishExtend();
    if (mode == MODE_OPEN) routeFromHome();
    if (mode == MODE_DELETE) finishDelete();
    if (mode == MODE_RESUME) finishResume();
    if (mode == MODE_CREATE) finishNew();
    if (mode == MODE_COPY) finishCreate();
  }

  // go back to last page
  private void onBack(ActionEvent e) {
    
    // the first page has nowhere to go back to
    if (backStack.size() < 2) return;
    // remove last page
    WizardPage page = (WizardPage) backStack.lastElement();
    if (page == null) return;
    backStack.remove(page);
    
    // get previous page
    page = (WizardPage) backStack.lastElement();
    if (page == null) return;
    backStack.remove(page);
    
    // show page
    showPage(page);
    
  }
  
  /**
   * Hides the page but leaves current and the back stack as they are; the owner gets "cancelled".
   */
  private void onCancel(ActionEvent e) {
    // hide current page
    if (current != null) current.onHide();
    
    // The old value "" differs from the status string, so PropertyChangeSupport does fire the
    // event; it skips events whose old and new values are equal and non-null.
    firePropertyChange("WizardStatus", "", "cancelled");
  }

  // handy shortcut 
  void fireStatus(String status) {
    // handlers
    this.firePropertyChange("WizardStatus", "", status);
  }
  
  // setup pages
  private void applyPublication(UserProfile publication) {
    // Loads the profile into every page that shows profile data and refreshes the installation and
    // proxy lists; a password is required unless the choice page reports a new profile.
    this.publication = publication;
    choicePage.setProfile(publication);
    emailEntryPage.fillCredentials(publication);
    teacherEmailPage.loadEmail(publication);
    lockPage.setProfile(publication);    
    confirmPage.setProfile(publication);    
    validatePage.setProfile(publication);
    homePage.setProfile(publication);
    installationPage.loadInstallations();
    proxyPage.loadSettings();
    validatePage.setPasswordRequired(!choicePage.isNewProfile());
  }
  
  // update pages
  private void applyChanges() {
    // Writes page values back into the profile; which pages write depends on the choice page:
    // installation uses lock and email entry, options uses options and new service, anything else
    // uses choice and email entry, and teacher email is saved in each case.
    validatePage.loadPublication(publication);
    if (choicePage.isInstallationChoice()) {
      lockPage.saveProfile(publication);
      emailEntryPage.saveCredentials(publication);
    } else
    if (choicePage.isOptionsChoice()) {
      optionsPage.setProfile(publication);
      newServicePage.saveCredentials(publication);
    } else {
      choicePage.setSelected(publication);
      emailEntryPage.saveCredentials(publication);
    }
    teacherEmailPage.saveEmail(publication);
  }
  
  // move to the next step, if conditions are met
  private void advance()  {      
    // Default-mode chain, e.g. start, choice, email entry, teacher email, validate, select, run,
    // complete. A page whose validation fails gets no showPage call, so the wizard stays on it.
    if (current == startPage)
      showPage(choicePage);
    else
    if (current == choicePage) {
      if (choicePage.isInstallationChoice())
        showPage(lockPage);
      else if (choicePage.isOptionsChoice()) 
        showPage(optionsPage);
      else if (choicePage.isNewProfile()) {
        // A new profile skips the credential pages and reaches validation with no password
        // required.
        validatePage.setPasswordRequired(false);
        showPage(validatePage);
      } else
        showPage(emailEntryPage);          
    } else
    if (current == lockPage)
      showPage(emailEntryPage);
    else if (current == optionsPage) {
      newServicePage.setService(optionsPage.getService());
      showPage(newServicePage);          
    }  else 
    if (current == emailEntryPage) {
      if (emailEntryPage.validateEntries())
        showPage(teacherEmailPage);
    }  else 
        if (current == newServicePage) {
      if (newServicePage.validateEntries())
        showPage(teacherEmailPage);
    }  else 
    if (current == teacherEmailPage) {
      if (teacherEmailPage.validateEntry()) {
        // After the teacher email step a password is always required on the validate page.
        validatePage.setPasswordRequired(true);
        showPage(validatePage);
      }
    } else
    if (current == validatePage) {
      // On success the profile built by the validate page replaces publication before products are
      // chosen.
      if (validatePage.validate(profiles)) {
        this.publication = validatePage.getPublication();
        showPage(selectPage);
      }
    } else 
    if (current == selectPage) {
      if (selectPage.hasSelection()) {        
        // Edits are copied into the profile before the run, so the run sees them.
        applyChanges();
        runPage.run(publication, selectPage.getProductKey(), selectPage.getBook());
        showPage(runPage);
      }
    } else
    if (current == runPage) {        
      try {        
        // The product is added and saved before the host is told. An IOException goes to the
        // failed page and the host keeps its previous user. A run started by startRestart ends on
        // the mic check page before the complete page.
        UserProfile.Product product = publication.addProduct(selectPage.getProductKey(), selectPage.getBook());
        publication.saveProfileStrict(false);
        
        host.setUser(publication);
        host.setProduct(product);
        
        // done
        if (restarting)
          showPage(micCheckPage);
        else
          showPage(completePage);
      } catch (IOException ex) {
        showPage(failedPage);
        ex.printStackTrace();
      }
    } else
    if (current == micCheckPage) {
      // The chosen microphone is applied before the wizard reports completion.
      micCheckPage.useSelectedMic();
      showPage(completePage);    
    } else
    if (current == completePage) {
      // From here on the owner decides what to do; the wizard itself shows no further page.
      firePropertyChange("WizardStatus", "", "completed");
    } else 
    if (current == failedPage) {
      firePropertyChange("WizardStatus", "", "failed");      
    }
  }

  // return to the beginning
  private void resetToStart() {
    // After the clear, showPage pushes only the home page, so hasPrevious is false and Back has
    // nowhere to go.
    homePage.setAutoRoute(false);
    backStack.removeAllElements();
    showPage(homePage);
  }
  
  // move to the next step, if conditions are met
  private void routeFromHome()  {      
    // Open mode: the home page's choice picks an edit page, and each edit page on success returns
    // to home through resetToStart instead of moving forward.
    if (current == homePage) {
      if (homePage.getChoice() == HomePage.ROUTE_CHOICE)
        showPage(choicePage);
      else if (homePage.getChoice() == HomePage.ROUTE_PATH)
        showPage(teacherEmailPage);
      else if (homePage.getChoice() == HomePage.ROUTE_REVIEW)
        showPage(reviewPage);
      else if (homePage.getChoice() == HomePage.ROUTE_VALIDATE)
        showPage(validatePage);
      else if (homePage.getChoice() == HomePage.ROUTE_RESUME)
        showPage(micCheckPage);
      else if (homePage.getChoice() == HomePage.ROUTE_DONE)
        showPage(installationPage);
      else if (homePage.getChoice() == HomePage.ROUTE_CREATE)
        showPage(proxyPage);
      else if (homePage.getChoice() == HomePage.ROUTE_RESTART)
        showPage(settingsPage);
      else if (homePage.getChoice() == HomePage.ROUTE_COPY)
        showPage(testOptionsPage);
      else {
        // Fallback choice saves the profile: the rename flag is read before applyChanges, the save
        // receives its negation, and the rename runs only after a save that did not throw. An
        // IOException from either goes to the failed page without updating the host.
        try {
          boolean renamed = validatePage.isRenamed();
          applyChanges();
          publication.saveProfileStrict(!renamed);
          if (renamed) publication.renameProfile(validatePage.getFirstName(), validatePage.getLastName()); 
          
          host.setUser(publication);
          
          // go to done pannel
          showPage(completePage);        
        } catch (IOException ex) {
          showPage(failedPage);
        }  
      }
    } else
    if (current == choicePage) {
      if (choicePage.isInstallationChoice())
        showPage(lockPage);
      else if (choicePage.isOptionsChoice()) 
        showPage(optionsPage);
      else if (choicePage.isNewProfile()) {
        // A new profile in open mode goes back home without passing through validation.
        validatePage.setPasswordRequired(false);
        resetToStart();
      } else
        showPage(emailEntryPage);          
    } else
    if (current == lockPage) {
      validatePage.setPasswordRequired(true);
      showPage(emailEntryPage);
    } else if (current == optionsPage) {
      newServicePage.setService(optionsPage.getService());
      showPage(newServicePage);          
    }  else 
    if (current == emailEntryPage) {
      if (emailEntryPage.validateEntries()) {
        resetToStart();      
      }
    }  else 
    if (current == newServicePage) {
      if (newServicePage.validateEntries()) {
        validatePage.setPasswordRequired(true);
        resetToStart();      
      }
    }  else 
    if (current == teacherEmailPage) {
      if (teacherEmailPage.validateEntry()) {
        resetToStart();
      }
    } else
    if (current == validatePage) {
      if (validatePage.validate(profiles)) {
        resetToStart();
      }
    } else 
    if (current == reviewPage) {
      if (reviewPage.isReviewed()) {
        // The profile is removed by its name and publication set to null, which makes the complete
        // page report "userDeleted".
        profiles.removeProfile(publication.getFirstName(), publication.getLastName());
        publication = null;
        showPage(completePage);        
      }
    } else 
    if (current == micCheckPage) {        
      micCheckPage.useSelectedMic();
      resetToStart();    
    } else
    if (current == installationPage) {
      installationPage.saveSelection();
      showPage(completePage);
    } else
    if (current == completePage) {
      // publication is null here after the review branch deleted the profile.
      if (publication == null)
        fireStatus("userDeleted");
      else
        firePropertyChange("WizardStatus", "", "completed");
    } else 
    if (current == failedPage) {
      firePropertyChange("WizardStatus", "", "failed");      
    }
  }
  
  // move to the next step, if conditions are met
  private void finishExtend()  {      
    // Extend mode: select, then run, then complete or failed.
    if (current == selectPage) {
      if (selectPage.hasSelection()) {        
        host.getCurrentUser();
        runPage.run(publication, selectPage.getProductKey(), selectPage.getBook());
        showPage(runPage);
      }
    } else
    if (current == runPage) {        
      try {
        // When extending, the existing product is updated and the views refreshed; a non-null
        // product has its registration code cleared and its new expiry shown in a dialog.
        // Otherwise the product is added. The save runs in both cases.
        if (selectPage.isExtend()) {
          UserProfile.Product product = publication.updateProduct(selectPage.getProductKey(), selectPage.getBook());
          app.getViewManager().refresh();
          if (product != null) {
            product.setRegistrationCode((String) null);
            app.getDialogs().showMessage("Extended Publication Expiration", 
              "The publication \"" + selectPage.getBook().getTitle() + 
              "\" life cycle has been extended to " + product.getExpiryDate() + ".", null);          
          }
        } else {
          publication.addProduct(selectPage.getProductKey(), selectPage.getBook());
        }
        publication.saveProfileStrict(false);
        showPage(completePage);              
      } catch (IOException ex) {
        showPage(failedPage);
      }
    } else
    if (current == completePage) {
      firePropertyChange("WizardStatus", "", "completed");
    } else 
    if (current == failedPage) {
      firePropertyChange("WizardStatus", "", "failed");      
    }
  }

  // move to the next step, if conditions are met
  private void finishDelete()  {      
    // Selected products are removed only when confirmed, but the profile is saved either way; an
    // IOException leads to the failed page.
    if (current == confirmPage) {
      try {
        
        if (confirmPage.isConfirmed()) publication.removeProducts(confirmPage.getSelectedProducts());
        publication.saveProfileStrict(false);
        
        // done
        showPage(completePage);        
      } catch (IOException ex) {
        showPage(failedPage);
      }
    } else
    if (current == completePage) {
      firePropertyChange("WizardStatus", "", "completed");
    } else if (current == failedPage) {
      firePropertyChange("WizardStatus", "", "failed");      
    }
  }
  
  // move to the next step, if conditions are met
  private void finishResume()  {      
    // Resume mode has no failed branch; it only applies the mic and completes.
    if (current == micCheckPage) {        
      micCheckPage.useSelectedMic();
      showPage(completePage);
    } else
    if (current == completePage) {
      firePropertyChange("WizardStatus", "", "completed");
    } 
  }

  // move to the next step, if conditions are met
  private void finishNew()  {      
    // Create mode saves the installation choice and completes.
    if (current == installationPage) {
      installationPage.saveSelection();
      showPage(completePage);
    } else
    if (current == completePage) {
      firePropertyChange("WizardStatus", "", "completed");
    } 
  }
  
  // move to the next step, if conditions are met
  private void finishCreate()  {      
    // From the proxy page this saves the installation page's selection and shows the complete
    // page.
    if (current == proxyPage) {
      installationPage.saveSelection();
      showPage(completePage);
    } else
    if (current == completePage) {
      firePropertyChange("WizardStatus", "", "completed");
    } 
  }
  
  // enable or disable next button
  void setNextEnabled(boolean enabled) {
    // Called by pages to gate Next until their input is ready.
    nextButton.setEnabled(enabled);
  }  
  
  // restore default next button text
  void resetNextText() {
    nextButton.setText("Next >");
  }  
  
  // enable or disable back button
  void setBackEnabled(boolean enabled) {
    backButton.setEnabled(enabled);
  }

  // simulate click next
  void clickNext() {
    nextButton.doClick();
  }
  
  // simulate click back
  void clickBack() {
    backButton.doClick();
  }
  
  // rename button
  void setNextText(String text) {
    nextButton.setText(text);
  }  
  
  // enable or disable cancel button
  void setCancelEnabled(boolean enabled) {
    cancelButton.setEnabled(enabled);
  }
    
  // update status banner
  void setTitle(String status) {
    messageLabel.setText(status);
  }

  // show an icon beside the title
  void setPageIcon(Icon icon) {
    messageLabel.setIcon(icon);
  }

  // the program's window icon, or null
  Icon getDefaultPageIcon() {
    // Wraps the window icon; null when there is no frame or the frame has no icon image.
    Image image = frame == null ? null : frame.getIconImage();
    return image == null ? null : new ImageIcon(image);
  }

  // enable Next, and Back where there is a page to go back to
  void setNavigationEnabled(boolean enabled) {
    // Back is enabled only when enabled is true and there is an earlier page on the stack.
    setNextEnabled(enabled);
    setBackEnabled(enabled && hasPrevious());
  }

  // true if pages have been pushed onto stack
  boolean hasPrevious() {
    // More than one entry is needed because the current page is itself the top of the stack.
    if (backStack.size() > 1)
      return true;
    else
      return false;
  }

  // true if default mode is active
  boolean isDefaultMode() {
    if (mode == MODE_DEFAULT)
      return true;
    else
      return false;
  }

  //*******************************************************
  // Commands
  //*******************************************************
  
  /**
   *  Handles application events.
   *  @param pageEvents is a page event
   */  
  public void handleEvent(PageEvent pageEvents) {
  }
  
  /**
   *  Run new user wizard
   */
  public void startRestart() {
    // With restarting set, a successful run passes through the mic check page before the complete
    // page.
    setCancelEnabled(true);
    restarting = true;
    mode = MODE_DEFAULT;
    // No start method clears the back stack, so pages from an earlier run stay reachable with
    // Back.
    showPage(startPage);
  }

  
  /**
   *  Run new user wizard
   */
  public void startNormal() {
    setCancelEnabled(true);
    restarting = false;
    mode = MODE_DEFAULT;
    showPage(startPage);
  }
  
  /**
   *  Run extend wizard
   */
  public void startExtend(UserProfile publication) {
    setCancelEnabled(true);
    restarting = false;
    mode = MODE_EXTEND;
    // The profile is loaded into the pages before showPage so their onShow sees it.
    applyPublication(publication);    
    showPage(selectPage);
  }
  
  /**
   *  Run delete wizard
   */
  public void startDelete(UserProfile publication) {
    setCancelEnabled(true);
    restarting = false;
    mode = MODE_DELETE;
    applyPublication(publication);    
    showPage(confirmPage);
  }
  
  
  /**
   *  Run open wizard
   */
  public void startOpen(UserProfile publication) {
    setCancelEnabled(true);
    restarting = false;
    mode = MODE_OPEN;
    applyPublication(publication);    
    // resetToStart turns auto-route off again when an edit page returns home.
    homePage.setAutoRoute(true);    
    showPage(homePage);
  }
  

  /**
   *  Run resume wizard
   */
  public void startResume() {
    setCancelEnabled(true);
    restarting = false;
    mode = MODE_RESUME;
    // No profile is loaded here; the mic check works with whatever state it already holds.
    showPage(micCheckPage);
  }
  
  /**
   *  Run new publication wizard
   */
  public void startCreate() {
    setCancelEnabled(true);
    restarting = false;
    mode = MODE_CREATE;    
    // The installation list is loaded before the page is shown so onShow has it.
    installationPage.loadInstallations();
    showPage(installationPage);
  }
  
  
  /**
   *  Run copy wizard
   */
  public void startCopy() {
    restarting = false;
    mode = MODE_COPY;
    proxyPage.loadSettings();
    // Copy mode is the only start that disables Cancel.
    setCancelEnabled(false);         
    showPage(proxyPage);
  }    
  
  public void onClosed() {
  }
}
