package ipas.ui2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;

import app.nag.CaptionLabel;
import ipas.core.ThemeProvider;

/**
 * Permits the selection of a tempo, and displays the corresponding score.
 */
public class TempoPanel extends JPanel {
    private BorderLayout mainLayout = new BorderLayout();
    private CaptionLabel tempoLabel = new CaptionLabel();
    private CaptionLabel descriptionLabel = new CaptionLabel();
    private JPanel eastPanel = new JPanel();
    private JLabel valueLabel = new JLabel();
    private BorderLayout eastLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private BorderLayout centerLayout = new BorderLayout();
    private Border paddingBorder;
    private Border eastBorder;
    private int score = 0;
    private JSlider tempoSlider = new JSlider();
    private JLabel bpmLabel = new JLabel();
    private JPanel speedPanel = new JPanel();
    private JLabel andanteLabel = new JLabel();
    private JLabel largoLabel = new JLabel();
    private JLabel prestoLabel = new JLabel();
    private BorderLayout speedLayout = new BorderLayout();
    private float scaleFactor = 1.00f;

    /**
     * Constructs a tempo panel
     */
    public TempoPanel() {
        try {
            initComponents();
            this.speedPanel.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes widgetry
     * @throws Exception if anything goes wrong
     */
    void initComponents() throws Exception {
        this.paddingBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        this.eastBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        this.setLayout(mainLayout);
        this.tempoLabel.setDecorated(false);
        this.tempoLabel.setCaption("Tempo");
        this.tempoLabel.setFont(new Font("Dialog", 0, 14));
        this.descriptionLabel.setDecorated(false);
        this.descriptionLabel.setCaption("At this tempo, the best score possible is 100 out of 100.");
        this.descriptionLabel.setTopInset(0);
        this.descriptionLabel.setBottomInset(0);
        this.descriptionLabel.setForeground(Color.black);
        this.descriptionLabel.setFont(new Font("Dialog", 0, 12));
        this.eastPanel.setBackground(Color.darkGray);
        this.eastPanel.setBorder(eastBorder);
        this.eastPanel.setOpaque(false);
        this.eastPanel.setPreferredSize(new Dimension(55, 20));
        this.eastPanel.setLayout(eastLayout);
        this.valueLabel.setBackground(Color.darkGray);
        this.valueLabel.setFont(new Font("Dialog", 1, 20));
        this.valueLabel.setForeground(Color.green);
        this.valueLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        this.valueLabel.setOpaque(true);
        this.valueLabel.setPreferredSize(new Dimension(40, 31));
        this.valueLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.setBorder(BorderFactory.createRaisedBevelBorder());
        this.setPreferredSize(new Dimension(400, 65));
        this.centerPanel.setBorder(paddingBorder);
        this.centerPanel.setOpaque(false);
        this.centerPanel.setLayout(centerLayout);
        this.tempoSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                onSliderChanged(e);
            }
        });
        this.tempoSlider.setMajorTickSpacing(10);
        this.tempoSlider.setPaintLabels(true);
        this.tempoSlider.setOpaque(false);
        this.tempoSlider.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                onSliderReleased(e);
            }
        });
        this.tempoSlider.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                onSliderDragged(e);
            }
        });
        this.bpmLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.bpmLabel.setText("b.p.m.");
        this.andanteLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.andanteLabel.setText("andante");
        this.largoLabel.setText("largo");
        this.prestoLabel.setText("presto");
        this.speedPanel.setLayout(speedLayout);
        this.add(tempoLabel, BorderLayout.WEST);
        this.add(descriptionLabel, BorderLayout.SOUTH);
        this.add(eastPanel, BorderLayout.EAST);
        this.eastPanel.add(valueLabel, BorderLayout.CENTER);
        this.add(centerPanel, BorderLayout.CENTER);
        this.centerPanel.add(tempoSlider, BorderLayout.CENTER);
        this.eastPanel.add(bpmLabel, BorderLayout.SOUTH);
        centerPanel.add(speedPanel, BorderLayout.SOUTH);
        speedPanel.add(largoLabel, BorderLayout.WEST);
        speedPanel.add(andanteLabel, BorderLayout.CENTER);
        speedPanel.add(prestoLabel, BorderLayout.EAST);
    }

    /**
     * Adds a mouse-button listener to the tempo slider.
     * @param e the event to hook up
     */
    public void addSliderMouseListener(MouseAdapter e) {
        this.tempoSlider.addMouseListener(e);
    }

    /**
     * Removes a mouse-button listener from the tempo slider.
     * @param e the event to unhook
     */
    public void removeSliderMouseListener(MouseAdapter e) {
        this.tempoSlider.removeMouseListener(e);
    }

    /**
     * Adds a mouse-motion listener to the tempo slider.
     * @param e the event to hook up
     */
    public void addSliderMotionListener(MouseMotionAdapter e) {
        this.tempoSlider.addMouseMotionListener(e);
    }

    /**
     * Removes a mouse-motion listener from the tempo slider.
     * @param e the event to unhook
     */
    public void removeSliderMotionListener(MouseMotionAdapter e) {
        this.tempoSlider.removeMouseMotionListener(e);
    }

    /**
     * Recomputes the maximum score as a function of the tempo.
     */
    private void recomputeScore() {
        int max = new Float(tempoSlider.getMaximum()).intValue();
        int min = new Float(tempoSlider.getMinimum()).intValue();
        int value = new Float(tempoSlider.getValue()).intValue();
        int range = max - min;
        double ratio = 1.0;
        if (range > 0) {
            ratio = 1.0 - (double)(value - min)/range;
        }
        score = 100 - new Double(ratio * 50.0).intValue();
    }

    /**
     * Updates the score descripton label.
     */
    private void updateDescription() {
        this.descriptionLabel.setCaption("At this tempo, the best possible score is "
            + score + " out of 100.");
    }

    /**
     * Changes the appearance of the tempo panel
     * @param theme the theme to apply
     */
    public void applyTheme(ThemeProvider theme) {
        theme.applyFont(descriptionLabel, 12);
        theme.applyFont(tempoLabel, 16);
    }

    /**
     * Sets the current tempo.
     * @param tempo a tempo value within the specified range
     */
    public void setTempo(int tempo) {
        this.tempoSlider.setValue(new Float(tempo * scaleFactor).intValue());
        this.onSliderReleased(null);
    }

    /**
     * Forces an update of the slider without changing the actual tempo.
     */
    public void widenSlider() {
        Dimension size = this.tempoSlider.getSize();
        if (size.width > 0) {
            size.width += 1;
            this.tempoSlider.setSize(size);
        }
    }

    /**
     * Converts tempos into an appropriate scale factor for
     * the selected meter.
     * @param beats the number of beats per measure
     * @param noteValue the note value of the recommended beat
     */
    public void setTempoScale(int beats, int noteValue) {
        boolean useTriplets = ((beats%3 == 0 && beats > 3) ? true : false);
        if (useTriplets) {
            scaleFactor = 2.00f / 3;
        } else {
            scaleFactor = noteValue / 4.00f;
        }
    }

    /**
     * Sets the allowable tempo values for the control.
     * @param low the smallest tempo allowed
     * @param high the largest tempo allowed
     */
    public void setRange(int low, int high) {
        this.tempoSlider.setMaximum(new Float(high * scaleFactor).intValue());
        this.tempoSlider.setMinimum(new Float(low * scaleFactor).intValue());
        this.tempoSlider.setValue(new Float(high * scaleFactor).intValue());
        this.recomputeScore();
        this.updateDescription();
    }

    /**
     * Retrieves the current tempo.
     * @return a value between the maximum and minimum set earlier
     */
    public int getTempo() {
        return (new Float(this.tempoSlider.getValue() / scaleFactor)).intValue();
    }

    /**
     * Retrieves the relative position of the slider position.
     * @return a value between 0 and 1.0, reflecting the fraction of
     * the total range covered by the slider
     */
    public float getFraction() {
        return (new Float((this.tempoSlider.getValue() / scaleFactor)
            / (this.tempoSlider.getMaximum() / scaleFactor))).floatValue();
    }

    /**
     * Event handler for a change in slider position.
     * @param e the event that happened
     */
    void onSliderChanged(ChangeEvent e) {
        this.onSliderReleased(null);
    }

    /**
     * Event handler for the mouse dragging the slider.
     * @param e the event that happened
     */
    void onSliderDragged(MouseEvent e) {
        this.valueLabel.setText(tempoSlider.getValue()+"");
        this.recomputeScore();
        this.updateDescription();
    }

    /**
     * Event handler for a mouse-up event over the slider control.
     * @param e the event that happened
     */
    void onSliderReleased(MouseEvent e) {
        this.valueLabel.setText(tempoSlider.getValue()+"");
        this.recomputeScore();
        this.updateDescription();
    }
}
