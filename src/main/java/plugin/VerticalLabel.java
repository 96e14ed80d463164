/*
 * Draws a label's text vertically in one of two styles. ROTATE paints the text itself, turned to
 * read bottom to top. BELOW rewrites the text as HTML with a line break after each character and
 * lets JLabel paint it.
 */
package plugin;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * JLabel, das ein Label vertikal dreht.
 *
 */
public class VerticalLabel extends JLabel {
 
	private static final long serialVersionUID = 1L;
	/**
	 * Zum Drehen des Labels verwenden.
	 */
	public static final int ROTATE = 11;
	/**
	 * Zeigt die Zeichen des Textes untereinander an.
	 */
	public static final int BELOW = 22;
	private int style;
     
    /**
     * Erzeugt ein VerticalLabel.
     * @param aText Text
     * @param style Stil des Labels ({@link #ROTATE} oder {@link #BELOW})
     */
    protected VerticalLabel(String aText, int style) {
        super(aText,SwingConstants.CENTER);
        setStyle(style);
        setFont(new Font("Dialog",Font.BOLD,10));
    } 
    protected void setStyle(int style){
    	// Any value other than ROTATE or BELOW falls back to ROTATE.
    	this.style = (style==ROTATE || style == BELOW)? style:ROTATE;
    }
 
    /**
     * {@inheritDoc}
     */
    @Override
	public void paintComponent(Graphics g) {
    	// JLabel's own painting is skipped, so the background is filled by hand. After translating
    	// to the bottom-right corner and rotating by 3π/2, x runs upward and y runs rightward.
    	// That puts the baseline at y -1 on the right edge, and x centres the text on the height:
    	// height 100 with a bounds centre of 20 starts it at 31.
    	if(style == ROTATE){
    		AffineTransform at = new AffineTransform();
    		Graphics2D g2D = (Graphics2D) g;
    		g2D.setColor(getBackground());
    		g2D.fillRect(0,0,getSize().width,getSize().height);
    		at.setToTranslation(this.getSize().getWidth(), this.getSize().getHeight());
    		g2D.setFont(new Font("Dialog",Font.BOLD,10));
    		g2D.transform(at);
    		at.setToRotation(3 * Math.PI / 2);
    		g2D.transform(at);
    		FontMetrics fontMetrics = g2D.getFontMetrics();
    		Rectangle2D rect = fontMetrics.getStringBounds(getText(), g2D);
    		g2D.setColor(getForeground());
    		g2D.drawString(getText(), getSize().height/2 - (int)rect.getCenterX() + 1, -1);    		
    	}
    	else{
    		convertTextToHTML();
    		super.paintComponent(g);
    	}
    }
    private void convertTextToHTML(){
    	// Text that already starts with "<html>" is left alone, so repeated paints don't wrap it
    	// again; "AB" becomes "<html>A<br>B<br></html>".
    	if(!(getText().length()<6) && getText().substring(0,6).equals("<html>"))
    		return;
    	String result = "<html>";
    	for(int i=0;i<getText().length();i++){
    		result+=getText().charAt(i);
    		result+="<br>";
    	}
    	result+="</html>";
    	setText(result);
    }
}
