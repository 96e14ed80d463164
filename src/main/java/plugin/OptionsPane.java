/*
 * Wraps the options content panel built from the MainUI's OptionsManager in a three-by-three
 * TableLayout, keeps it at a fixed 600 by 350 size, and hands it out through getContentPane.
 */
package plugin;

import java.awt.Dimension;

import javax.swing.JPanel;

import info.clearthought.layout.TableLayout;

public class OptionsPane extends JPanel {

    private static final long serialVersionUID = 1L;

    private MainUI mainUI;
    private OptionsPaneContent optionspane;
    // Spalten und Zeilen: Rand, zentrierter Inhalt, Rand
    private double[][] tbSize = {{TableLayout.FILL, TableLayout.MINIMUM, TableLayout.FILL},
        {TableLayout.FILL, TableLayout.MINIMUM, TableLayout.FILL}};

    protected OptionsPane(MainUI ui) {
        this.mainUI = ui;

        optionspane = new OptionsPaneContent(ui.getOptions());
        this.setLayout(new TableLayout(tbSize));
        optionspane.setPreferredSize(new Dimension(600, 350));
        optionspane.setMinimumSize(new Dimension(600, 350));
        optionspane.setMaximumSize(new Dimension(600, 350));
        // Cell "1,1" is the centre of the grid, between the border rows and columns.
        add(optionspane, "1,1");

    }

    protected OptionsPaneContent getContentPane() {
        return optionspane;
    }
}
