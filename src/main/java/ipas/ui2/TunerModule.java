package ipas.ui2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import ipas.core.SettingsManager;
import ipas.module.Module;
import ipas.module.ModuleConfig;

/**
 * The "tuner" target (the viewer's Tuner & Metronome link): shows the tempo panel over the screen
 * before it until Close. The plan entry's Low and High settings give the tempo range; the tempo
 * chosen is kept in the settings (Preferences Tempo) for the next time.
 */
public class TunerModule extends Module {

    private JPanel panel = null;

    private TempoPanel tempoPanel = null;

    public TunerModule(ModuleConfig config) {
        super(config, config.getName());
    }

    @Override
    public synchronized void activate() {
        if (isActive()) return;
        super.activate();
        int low = Integer.parseInt(getConfig().getString("Low", "40"));
        int high = Integer.parseInt(getConfig().getString("High", "208"));
        tempoPanel = new TempoPanel();
        tempoPanel.setRange(low, high);
        tempoPanel.setTempo(getContext().getSettings().getPreferenceInt("Tempo", high));
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deactivate();
                finish();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);
        panel = new JPanel(new BorderLayout());
        panel.add(tempoPanel, BorderLayout.NORTH);
        panel.add(buttons, BorderLayout.SOUTH);
        getViewManager().add(panel);
        getViewManager().refresh();
    }

    @Override
    public synchronized void deactivate() {
        if (!isActive()) return;
        super.deactivate();
        SettingsManager settings = getContext().getSettings();
        settings.setPreferenceInt("Tempo", tempoPanel.getTempo());
        settings.saveSettings();
        getViewManager().remove(panel);
        panel = null;
        tempoPanel = null;
    }
}
