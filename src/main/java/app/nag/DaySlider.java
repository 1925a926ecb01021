/*
 * Wraps a spinner over a number model of Long values that starts at 1, ranges 0 to 365 and steps
 * by 1. The setters change the model's bounds and value directly, and listeners added here hear
 * every model change.
 */
package app.nag;

import java.awt.BorderLayout;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

/** A count of days chosen between a minimum and a maximum. */
public class DaySlider extends JPanel {

    private final SpinnerNumberModel model = new SpinnerNumberModel(Long.valueOf(1L), Long.valueOf(0L), Long.valueOf(365L), Long.valueOf(1L));
    private final JSpinner spinner = new JSpinner(model);

    public DaySlider() {
        super(new BorderLayout());
        setOpaque(false);
        add(spinner, BorderLayout.CENTER);
    }

    public void setMinimumDays(long days) {
        model.setMinimum(days);
    }

    public void setMaximumDays(long days) {
        model.setMaximum(days);
    }

    /** Sets the days, held within the minimum and maximum. */
    public void setDays(int days) {
        // Clamps into the current bounds. With bounds 0 to 365, setDays(400) gives 365 and
        // setDays(-3) gives 0. The casts to Long hold because every bound is stored as a boxed
        // long.
        long value = Math.max((Long)model.getMinimum(), Math.min((Long)model.getMaximum(), days));
        model.setValue(value);
    }

    public long getDays() {
        return ((Number)model.getValue()).longValue();
    }

    public void addValueListener(ChangeListener listener) {
        model.addChangeListener(listener);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        spinner.setEnabled(enabled);
    }

    public void setFont(java.awt.Font font) {
        super.setFont(font);
        // JPanel's constructor can call setFont while installing look-and-feel defaults, before
        // spinner is assigned, hence the null check.
        if (spinner != null) spinner.setFont(font);
    }
}
