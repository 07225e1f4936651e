/*
 * Builds the spectrogram toolbar: three combo boxes for color scale, frequency axis and method
 * type. Each acts on the first spectrogram seismogram of the active gather. layoutComponents reads
 * that seismogram's current settings into the combos by enum ordinal. Each combo listener looks
 * the seismogram up again, maps the chosen name to the matching enum, stores it and repaints the
 * gather. The static default fields are shared by every instance and follow the most recent
 * setting read or chosen.
 */
package net.galdaza.seisgram2k.toolmanager;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;

import net.galdaza.awt.AJLColor;
import net.galdaza.freq.Spectrogram;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgram2k.SpectrogramSeismogram;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JToolManager;

/**
 * A general purpose Spectrogram tool manager.
 */
public class SpectrogramToolManager extends JToolManager {

    protected SeisGram2KFrame seisFrame = null;
    /**
     * Each constant is a position in colorModeNames and must follow the ordinal order of the
     * seismogram's color scale, because layoutComponents uses ordinal() as the combo index.
     */
    public static final int COLOR_MODE_RAINBOW = 0;
    public static final int COLOR_MODE_GREYSCALE = COLOR_MODE_RAINBOW + 1;
    public static final int COLOR_MODE_HOT = COLOR_MODE_GREYSCALE + 1;
    public static final int COLOR_MODE_COOL = COLOR_MODE_HOT + 1;
    public static final int COLOR_MODE_GREEN = COLOR_MODE_COOL + 1;
    public static final String[] colorModeNames = {"Rainbow", "Greyscale", "Hot", "Cool", "Green"};
    /**
     * Static, so a choice made through one instance becomes the default seen by all instances.
     */
    protected static int colorModeDefault = COLOR_MODE_RAINBOW;
    protected int colorMode = colorModeDefault;
    protected JComboBox colorModeList = null;

    public static final int DISPLAY_MODE_FREQ_LIN = 0;
    public static final int DISPLAY_MODE_FREQ_LOG = DISPLAY_MODE_FREQ_LIN + 1;
    public static final String[] displayModeNames = {"LinFreq", "LogFreq"};
    protected static int displayModeDefault = DISPLAY_MODE_FREQ_LIN;
    protected int displayMode = displayModeDefault;
    protected JComboBox displayModeList = null;

    public static final int DISPLAY_METHOD_GAUSSIAN = 0;
    public static final int DISPLAY_METHOD_BUTTERWORTH = DISPLAY_METHOD_GAUSSIAN + 1;
    public static final int DISPLAY_METHOD_AMPLITUDE = DISPLAY_METHOD_BUTTERWORTH + 1;
    public static final String[] displayMethodNames = {"Gaussian", "Butterworth", "Amplitude"};
    protected static int displayMethodDefault = DISPLAY_METHOD_GAUSSIAN;
    protected int displayMethod = displayMethodDefault;
    protected JComboBox displayMethodList = null;

    public SpectrogramToolManager(SeisGram2KFrame seisFrame) {
        this.seisFrame = seisFrame;
        updateLabel();
    }

    public void updateLabel() {
        label = SeisGramText.SPECTROGRAM;
        button = new AJLJButton(seisFrame, seisFrame, label + "...");
    }

    /**
     * Enabled only when getSpectrogramSeismogram finds a spectrogram seismogram to act on.
     */
    public void setAWTStates() {
        if (this.getSpectrogramSeismogram() != null) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }

    /**
     * Returns the first seismogram of type SPECTROGRAM, and only when the active gather is a
     * spectrogram gather. Returns null when there is no active gather, no seismogram array, or no
     * match.
     */
    public SpectrogramSeismogram getSpectrogramSeismogram() {
        GatherPanel activeGather = seisFrame.getActiveGather();
        if (activeGather != null && activeGather.isSpectrogramGather()) {
            Seismogram[] seismograms = activeGather.getSeismograms();
            if (seismograms == null) {
                return null;
            }
            for (Seismogram seis : seismograms) {
                if (seis.getSeismogramType() == Seismogram.Type.SPECTROGRAM) {
                    return (SpectrogramSeismogram) seis;
                }
            }
        }
        return null;
    }

    public void layoutComponents(JToolBar toolBar) {

        SpectrogramSeismogram spectSeis = getSpectrogramSeismogram();
        // Without a spectrogram seismogram, no controls are added to the toolbar.
        if (spectSeis == null) {
            return;
        }

        // The seismogram's current settings become both this instance's selection and the shared
        // defaults, using each enum's ordinal as the combo index.
        colorMode = spectSeis.getColorMode().ordinal();
        colorModeDefault = colorMode;
        displayMode = spectSeis.getFrequencyAxisType().ordinal();
        displayModeDefault = displayMode;
        displayMethod = spectSeis.getMethodType().ordinal();
        displayMethodDefault = displayMethod;

        toolBar.add(new JLabel(label + ":"));
        toolBar.addSeparator();

        colorModeList = new JComboBox(colorModeNames);
        colorModeList.setSelectedIndex(colorMode);
        colorModeList.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        // The seismogram is fetched again on each event because the active gather
                        // may have changed since the toolbar was built; nothing happens if none is
                        // found.
                        SpectrogramSeismogram spectSeis = getSpectrogramSeismogram();
                        if (spectSeis != null) {
                            // The selected name is turned back into its position in colorModeNames
                            // and then mapped to the matching color scale.
                            colorMode = indexFor((String) colorModeList.getSelectedItem(), colorModeNames);
                            if (colorMode == COLOR_MODE_RAINBOW) {
                                spectSeis.setColorMode(AJLColor.ColorScale.RAINBOW);
                            } else if (colorMode == COLOR_MODE_GREYSCALE) {
                                spectSeis.setColorMode(AJLColor.ColorScale.GREYSCALE);
                            } else if (colorMode == COLOR_MODE_HOT) {
                                spectSeis.setColorMode(AJLColor.ColorScale.HOT);
                            } else if (colorMode == COLOR_MODE_COOL) {
                                spectSeis.setColorMode(AJLColor.ColorScale.COOL);
                            } else if (colorMode == COLOR_MODE_GREEN) {
                                spectSeis.setColorMode(AJLColor.ColorScale.GREEN);
                            }
                            colorModeDefault = colorMode;
                            // Repaints so the new color scale is shown at once.
                            seisFrame.paintGather();
                        }
                    }
                });
        toolBar.add(new JLabel(" Colors:"));
        toolBar.add(colorModeList);

        displayModeList = new JComboBox(displayModeNames);
        displayModeList.setSelectedIndex(displayMode);
        displayModeList.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        SpectrogramSeismogram spectSeis = getSpectrogramSeismogram();
                        if (spectSeis != null) {
                            // Same lookup as for colors: the position in displayModeNames picks a
                            // linear or logarithmic frequency axis.
                            displayMode = indexFor((String) displayModeList.getSelectedItem(), displayModeNames);
                            if (displayMode == DISPLAY_MODE_FREQ_LIN) {
                                spectSeis.setFrequencyAxisType(Spectrogram.FrequencyAxis.LINFREQ);
                            } else if (displayMode == DISPLAY_MODE_FREQ_LOG) {
                                spectSeis.setFrequencyAxisType(Spectrogram.FrequencyAxis.LOGFREQ);
                            }
                            displayModeDefault = displayMode;
                            seisFrame.paintGather();
                        }
                    }
                });
        toolBar.add(new JLabel(" Mode:"));
        toolBar.add(displayModeList);

        displayMethodList = new JComboBox(displayMethodNames);
        displayMethodList.setSelectedIndex(displayMethod);
        displayMethodList.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        SpectrogramSeismogram spectSeis = getSpectrogramSeismogram();
                        if (spectSeis != null) {
                            // The position in displayMethodNames picks the Gaussian, Butterworth
                            // or amplitude method.
                            displayMethod = indexFor((String) displayMethodList.getSelectedItem(), displayMethodNames);
                            if (displayMethod == DISPLAY_METHOD_GAUSSIAN) {
                                spectSeis.setMethodType(Spectrogram.MethodType.GAUSSIAN);
                            } else if (displayMethod == DISPLAY_METHOD_BUTTERWORTH) {
                                spectSeis.setMethodType(Spectrogram.MethodType.BUTTERWORTH);
                            } else if (displayMethod == DISPLAY_METHOD_AMPLITUDE) {
                                spectSeis.setMethodType(Spectrogram.MethodType.AMPLITUDE);
                            }
                            displayMethodDefault = displayMethod;
                            seisFrame.paintGather();
                        }
                    }
                });
        toolBar.add(new JLabel(" Method:"));
        toolBar.add(displayMethodList);

        toolBar.validate();
    }

    public void updateComponents() {
    }

    /**
     * Every action just repaints the gather, and any exception from painting is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            seisFrame.paintGather();
        } catch (Exception ex) {
        }
    }
}
