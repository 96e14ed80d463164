/*
 * Draws the header bar above the platform view: two bevelled labels, for stops on the left and
 * timetables on the right, in a horizontal split pane that fills the panel. Moving the divider
 * reports the new position to the PlatformUI, and setDivider lets the PlatformUI move it, so the
 * header and the columns below stay aligned.
 */
package plugin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

public class PlatformUiHeader extends JPanel{
	
	
	private static final long serialVersionUID = 1L;
	private JLabel description_platform;
	private JLabel description_stops;
	private PlatformUI platformUI;
	protected JSplitPane splitPane;
	
	protected PlatformUiHeader(final PlatformUI platformUI){
		
		setLayout(new GridLayout(1,1));
		
		this.platformUI = platformUI;
		description_platform = new JLabel("Haltestellen", SwingConstants.CENTER);
		description_platform.setMinimumSize(new Dimension(40,10));
		description_platform.setPreferredSize(new Dimension(80,10));
		description_stops = new JLabel("Fahrpläne",SwingConstants.CENTER);
		
		description_platform.setFont(new Font("Dialog", Font.BOLD, 10));
		description_stops.setFont(new Font("Dialog", Font.BOLD, 10));
		
		description_stops.setBorder(BorderFactory.createRaisedBevelBorder());
		description_platform.setBorder(BorderFactory.createRaisedBevelBorder());
		
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, description_platform, description_stops);	
		splitPane.setBackground(Color.LIGHT_GRAY);
		// 80 px matches the preferred width given to the left label.
		splitPane.setDividerLocation(80);
		// Listens only to the dividerLocation property, so other split pane changes are not
		// reported.
		splitPane.addPropertyChangeListener("dividerLocation", new PropertyChangeListener() {
			
			@Override
			public void propertyChange(final PropertyChangeEvent arg0) {
				platformUI.setDivider(splitPane.getDividerLocation());
			}
		});
		
		
		add(splitPane);
		
		
	}
	
	public void setDivider(int dividerLocation){
		// A position that actually changes fires the listener above, which passes the position on
		// to platformUI again.
		if (splitPane != null)  splitPane.setDividerLocation(dividerLocation);
		
	}

}
