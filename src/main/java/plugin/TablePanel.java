/*
 * A fixed-size grid keeps real components at the front and placeholder panels named delete_me
 * after them, so GridLayout always holds x*y cells. add fills the next free slot or queues the
 * component when the grid is full. remove moves the next queued TrainButtonPane into the freed
 * slot, or appends a placeholder when none can be moved in. A 1.1-second timer starts a background
 * colour sweep on every tick while the queue is non-empty.
 */
package plugin;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * Grid-Panel mit fester Anzahl an Plätzen.
 * 
 * Freie Plätze werden mit leeren Platzhalter-Panels gefüllt. Sind alle Plätze belegt, werden
 * weitere Components in einer Warteschlange gehalten und beim remove() einer Component nachgerückt.
 * Solange die Warteschlange nicht leer ist, blinkt der Hintergrund.
 */
public class TablePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * maxContent is x*y cells. currentContentCount is the number of real components, which is also
	 * the index where the next add inserts.
	 */
	private int maxContent, currentContentCount;
	private LinkedList<Component> stack;
	private Timer refreshTimer;

	protected TablePanel() {
		this(1, 1, 0, 0);
	}
	
	protected TablePanel(int x, int y, int spacer_x, int spacer_y) {
		maxContent = x*y;
		// GridLayout takes rows first, so x is the row count and y the column count.
		setLayout(new GridLayout(x, y, spacer_x, spacer_y));
		stack = new LinkedList<Component>();
		fillEmptys();
		addAutoRefresh();
	}

	private void addAutoRefresh() {
		refreshTimer = new Timer(1100, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		refreshTimer.start();
	}
	
	protected void refresh() {
		if(!stack.isEmpty()) {
			startFlashing();
		}
	}
	
	private void fillEmptys() {
		// This recounts all current children as real ones. After repairGridContent has stripped
		// the placeholders, that count covers only the remaining real components.
		currentContentCount = getComponentCount();
		for(int i = getComponentCount(); i<maxContent; i++) {
			JPanel cont=new JPanel();
			cont.setName("delete_me");
			super.add(cont);
		}
	}

	protected void startFlashing() {
		SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
			@Override
			protected Boolean doInBackground() {
				try {
					boolean red = true;
					
					// With red set, the colour at i=200 is (240,240,240) and at i=0 it is
					// (255,115,115). The two loops of about 200 steps with 2 ms sleeps fade to
					// that colour and back again.
					for(int i=200;i>0;i--) {
							// colors
						setBackground(red ? 
								new Color((int)(255.0f+(-0.075f)*i), (int)(115.0f+(0.625f)*i), (int)(115.0f+(0.625f)*i)) : 
								new Color((int)(255.0f+(-0.075f)*i), 240, (int)(84.0f+(0.78f)*i)));
						Thread.sleep(2);
					}
					
					for(int i=0;i<201;i++) {
							// colors
						setBackground(red ? 
								new Color((int)(255.0f+(-0.075f)*i), (int)(115.0f+(0.625f)*i), (int)(115.0f+(0.625f)*i)) : 
								new Color((int)(255.0f+(-0.075f)*i), 240, (int)(84.0f+(0.78f)*i)));
						Thread.sleep(2);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			
			@Override
			protected void done() {
				// nothing
			}
		};
		worker.execute();
	}

	@Override
	public void remove(Component c) {
		super.remove(c);
		//nächsten wartenden Zug nachrücken lassen
		TrainButtonPane train = stack.isEmpty() ? null : (TrainButtonPane) stack.pollFirst();
		// A train is moved in only if its panel chain reaches a grid pane; otherwise it leaves
		// the queue without being shown. currentContentCount stays unchanged when the slot is
		// refilled.
		if(train != null && train.getZug() != null && train.getZug().getTrainPanel() != null && train.getZug().getTrainPanel().getGridpane() != null) {
			super.add(train);
			train.startFlashing();
		} else {
			// With nothing moved in there is one real component fewer, and a placeholder is
			// appended to keep the cell count.
			currentContentCount--;
			JPanel cont=new JPanel();
			cont.setName("delete_me");
			super.add(cont);
		}
		if(getComponentCount() > maxContent) {
			repairGridContent();
		}
	}
	
	@Override
	public Component add(Component c) {
		if(currentContentCount < maxContent) {
			// An empty name marks a real component, so repairGridContent, which strips unnamed or
			// delete_me components, keeps it.
			c.setName("");
			super.add(c, currentContentCount);
			currentContentCount++;
			// This drops the placeholder that the insert pushed to the next index. For example, in
			// a 2x2 grid with one real component, add inserts at index 1, the count becomes 2, and
			// the placeholder at index 2 is removed, which leaves 4 cells.
			if(currentContentCount < getComponentCount() && getComponent(currentContentCount).getName().equals("delete_me")) {	
				super.remove(currentContentCount);
			}
		} else {
			// When the grid is full the component is only queued and stays hidden until a remove
			// frees a slot.
			stack.addLast(c);
		}
		if(getComponentCount() > maxContent) {
			repairGridContent();
		}
		return c;
	}
	
	private void repairGridContent() {
		for(Component c : getComponents()) {
			// Unnamed components and placeholders are stripped, then fillEmptys recounts the real
			// components and pads the grid back to maxContent.
			if(c.getName() == null || c.getName().equals("delete_me")) {
				super.remove(c);
			}
		}
		fillEmptys();
	}
	
}
