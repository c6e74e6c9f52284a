/*
 * Routes table mouse input to the GUI, where a button release, not a click, starts the GUI's click
 * handling, so each gesture is handled once.
 */
package pkg;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class TableMouseEventExecuter extends MouseAdapter implements MouseListener,
		HyperlinkListener {

	private TwGUI gui;

	@SuppressWarnings("unused")
	private TableMouseEventExecuter() {
	}

	/**
	 * The GUI given here receives every release event and must not be null.
	 */
	public TableMouseEventExecuter(TwGUI _gui) {
		gui = _gui;
	}

	public void mouseClicked(MouseEvent e) {
	
	}
 
	public void mouseReleased(MouseEvent e) {
		super.mouseClicked(e);
		gui.executeMouseClickEvent(e);
	}
 
	public void hyperlinkUpdate(HyperlinkEvent e) {
		e.getURL();
	}
}
