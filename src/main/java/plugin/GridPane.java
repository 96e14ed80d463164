/*
 * Table panel that animates train panes placed in it. startFlashing runs four fade pulses on a
 * pane's background from a SwingWorker thread. startRemoving turns a pane green, waits three
 * seconds, then removes it from this grid in done.
 */
package plugin;

import java.awt.Color;

import javax.swing.SwingWorker;

public class GridPane extends TablePanel {

	private static final long serialVersionUID = 1L;

	protected GridPane() {
		super(3,2,9,9);		
	}
	
	protected void startFlashing(final TrainButtonPane train) {
		final SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
			@Override
			protected Boolean doInBackground () {
				try {
					// A delay of zero or more picks the red palette, and an early train gets the
					// yellow one.
					final boolean red = (train.getZug().verspaetung >= 0);
					// Each of the four pulses fades up over 400 steps to white and back down over
					// 200 steps at twice the rate. For red green: 115 + 0.35 × 400 = 255, then 115
					// + 0.7 × 200 = 255 falling to 115. Each step sleeps 1 ms.
					for (int j=1;j<5;j++) {
						for (int i=1;i<401;i++) {
							// GRUEN: 255-240-84
							// ROT: 255 - 115 - 115
							train.setBackground(red ? 
								new Color( (int) (255f+(0.00f*i)), (int) (115f+(0.35f*i)), (int) (115f+(0.35f*i))) 
								: new Color((int)(255f+(0.00f*i)), (int)(240f+(0.0375f*i)), (int)(84f+(0.4275f*i))));
							Thread.sleep(1);
						}
						for (int i=200;i>0;i--) {
							train.setBackground(red ?
									new Color( (int) (255f+(0.00f*i)), (int) (115f+(0.7f*i)), (int) (115f+(0.7f*i))) 
									: new Color((int)(255f+(0.00f*i)), (int)(240f+(0.075f*i)), (int)(84f+(0.855f*i))) );
							Thread.sleep(1);
						}
					}
									
				} catch (InterruptedException e) {
					e.printStackTrace();				
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The result is ignored, since done does nothing.
				return true;
			}
			
			@Override
			protected void done() {
			}
		};
		worker.execute();
		
	}
	
	protected void startRemoving(final TrainButtonPane alternativePane) {

		final SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
			@Override
			protected Boolean doInBackground () {
				try {
					alternativePane.setBackground(Color.GREEN);
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				return true;
			}
			
			@Override
			protected void done() {
				// done runs on the event thread after doInBackground returns.
				GridPane.this.remove(alternativePane);
			}
		};
		worker.execute();
	}

}
