/*
 * Renders a table cell as wrapping plain text, coloured from TweetM flags, and pushes the selected
 * tweet's text to the GUI preview.
 */
package pkg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

class PlainTextCellRenderer extends JTextArea implements TableCellRenderer{
	private static final long serialVersionUID = 3803707742683748963L;
	private TwGUI gui;
	
	public PlainTextCellRenderer(TwGUI _gui){
		super();
		gui = _gui;
		super.setEditable(false);
		super.setLineWrap(true);
	}

	private PlainTextCellRenderer(){
		super();
		super.setEditable(false);
		super.setLineWrap(true);
	}
	
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		try{
			// The font is rebuilt from the settings on every call, so setting changes apply at the
			// next repaint.
			super.setFont(new Font(TWSettings.font_face,Font.PLAIN,TWSettings.fontsize));
			// Every cell in the selected row gets the grey, not only the selected cell.
			if (isSelected ||(table.getSelectedRow() == row) ){
				super.setBackground(new Color(230,230,230));
			}else{
				super.setForeground(table.getForeground());
				super.setBackground(Color.white);
			}

			if (value != null){

				if (value instanceof TweetM){
					if (((TweetM)value).getToolTipLine()!=null){
						super.setToolTipText(((TweetM)value).getToolTipLine());
					}
					super.setForeground(Color.BLACK);

					// Later checks override earlier ones: a tweet that is both isChu2 and
					// isChu2Friends gets the blue-grey background, and a retweet addressed to you
					// is drawn blue. These colours also replace the selection grey.
					if (((TweetM)value).isChu2()){
						super.setBackground(new Color(250,220,220));
					}
					if (((TweetM)value).isChu2Friends()){
						super.setBackground(new Color(235,235,250));
					}

					if (((TweetM)value).isForYou()){
						super.setForeground(Color.RED);
					}
					if (((TweetM)value).isReTweet() ){
						super.setForeground(Color.BLUE);
					}

					// Rendering the focused, selected cell updates the preview as a side effect.
					if (isSelected && hasFocus){

						gui.setpreviewText(((TweetM)value).getResultLine(true));

					}

				}else{
					super.setToolTipText("reply");
				}
				if (value instanceof String){
					super.setText( (String)value);
				}else{
					super.setText( value.toString() );
				}
			}else{
				super.setText("");
				super.setToolTipText(null);
			}
		}catch (Exception ex){
			ex.printStackTrace();
			
		}

		return this;
	}
	
	
}
