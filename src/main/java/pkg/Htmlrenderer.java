/*
 * Renders HTML text in a read-only JTextPane, used both as a table cell renderer and as a preview
 * pane whose links and right-click menu drive the GUI. Cell rendering skips reloading the text
 * when it is handed the same object as last time. Calling setTweetM and then setTextWithIcon
 * places the text beside the tweet's icon, and the icon link toggles a size that every instance
 * shares. Activated hyperlinks are dispatched by prefix to TwGUI actions, and anything unmatched
 * is opened as a URL. A right-click on selected text opens a menu whose actions work on that
 * captured selection.
 */
package pkg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.TableCellRenderer;

/**
 * TextPane を JTable にレンダリングするための機能を追加したクラス
 *
 */

class Htmlrenderer extends JTextPane implements TableCellRenderer, HyperlinkListener, MouseListener,ActionListener{

	/**
	 * Icon edge length in pixels. It is static, so a toggle affects every instance; only 48 and 24
	 * are ever assigned.
	 */
	private static int imgSize = 48;
	/**
	 * Tweet whose icon setTextWithIcon shows; any call to this class's setText clears it.
	 */
	private TweetM thisTweet=null;
	/**
	 * Last text given to setTextWithIcon, kept so the icon-size toggle can redraw it.
	 */
	private String orgText = "";

	private static final long serialVersionUID = 3803707742683748964L;
	/**
	 * Last value rendered as a cell, compared by identity so the same object is not reloaded.
	 */
	private Object prev_object = null;

	/**
	 * Text that was selected when the popup opened; menu actions use this, not the live selection.
	 */
	private String popup_selectedString;
	private TwGUI gui;

	private JPopupMenu popupMenu_preview;
	private JMenuItem popupitem_preview_google;
	private JMenuItem popupitem_preview_twitter;
	private JMenuItem popupitem_preview_copy;
	private JMenuItem popupitem_preview_copy_and_paste;
	private JMenuItem popupitem_preview_addNGword;


	/**
	 * コンストラクタ
	 *
	 */
	public Htmlrenderer(TwGUI _gui){
		super();
		gui = _gui;

		// The HTML content type is set before any text, so later setText calls parse their
		// argument as markup.
		super.setContentType("text/html");

		super.setEditable(false);
		super.setFont(new Font("ＭＳ ゴシック",Font.PLAIN,9));
	}



	public Htmlrenderer(){
		super();
		super.setContentType("text/html");
		super.setEditable(false);
		super.setFont(new Font("ＭＳ ゴシック",Font.PLAIN,9));
	}

	/**
	 * When a tweet is set, puts the text in a two-cell table beside a clickable icon linked to
	 * '!iconsize'; otherwise only the body margins are added. It calls super.setText, so thisTweet
	 * is kept.
	 */
	public void setTextWithIcon(String text){
		String tmpText = text;
		orgText = text;
		if (thisTweet != null){
			tmpText = "<html><body topmargin=0 leftmargin=0 marginwidth=0 marginheight=0><table border=0 cellPadding=0 cellspacing=0><tr valign=top><td><a href='!iconsize'><img src='"+thisTweet.getIconUrl()+"' border=0 width="+imgSize+" height="+imgSize+" hspace=2></a></td>"
														+"<td><font face=\""+TWSettings.font_face+"\" size=3>"
														+text
														+"</td></tr></table>";
		}
		super.setText("<html><body topmargin=0 leftmargin=0 marginwidth=0 marginheight=0>"+tmpText);
	}

	@Override
	public void setText(String text) {
		// A plain setText drops the tweet, so setTweetM must come after any setText and before
		// setTextWithIcon when an icon is wanted.
		thisTweet = null;
		super.setText(text);
	}


	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		String tmpIconHTMLTag="";

		// The light grey shows only when the cell is both selected and focused; any other cell
		// gets a white background and the table's foreground.
		if (isSelected && hasFocus ){
			super.setBackground(new Color(240,240,240));
		}else{
			super.setForeground(table.getForeground());
			super.setBackground(Color.white);
		}

		if (value != null){
			// Same object as the previous call: the text and tooltip stay as they are, and only
			// the colours set above change.
			if ((prev_object != null) && (value == prev_object )){
				return this;
			}else{
				prev_object = value;
			}

			if (value instanceof TweetM){
				if (((TweetM)value).getToolTipLine()!=null){
					super.setToolTipText(((TweetM)value).getToolTipLine());
				}
			}

			// Both branches go through super.setText, which keeps thisTweet; a null value leaves
			// the previous text in place.
			if (value instanceof String){
				super.setText(tmpIconHTMLTag + value);
			}else{
				super.setText(tmpIconHTMLTag + value.toString() );
			}
		}

		return this;
	}


	public void setTweetM(TweetM post) {
		thisTweet = post;
	}


	/**
	 * Handles only ACTIVATED events and tests the prefixes in order, with each branch returning.
	 */
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED){

			return;
		}

		String url= e.getDescription();

		if (url.startsWith("@")) {
			gui.clicked_previewArea_UserID(url.substring(1));
			return;
		}

		// Matches a half-width or full-width space before '#'. substring(1) drops only the space,
		// so ' #java' becomes '#java', which is both searched and cached.
		if (url.startsWith(" #") || url.startsWith("　#")){

			gui.openSearchtab_and_load(url.substring(1));
			gui.addHashTagCache(url.substring(1));
			return;
		}

		if (url.equals("!iconsize")){
			// Toggles 48 to 24 and back, then redraws the saved text at the new size.
			if (imgSize == 48 ){
				imgSize = 24;
			}else if (imgSize == 24){
				imgSize = 48;
			}
			setTextWithIcon(orgText);
			return;
		}

		//検索ワードを開く
		if (url.startsWith("memoriado:search:")){

			// 'memoriado:search:' is 17 characters, so 'memoriado:search:abc' opens a search for
			// 'abc' and caches it.
			gui.openSearchtab_and_load(url.substring(17));

			gui.addHashTagCache(url.substring(17));
			return;
		}
		// Each following offset equals its prefix length, for example 24 for
		// 'memoriado:openusertweet:' and 21 for 'memoriado:reportspam:'.
		if (url.startsWith("memoriado:openusertweet:")){

			gui.openUserTweetTab(url.substring(24));
			return;

		}
		if (url.startsWith("memoriado:reportspam:")){

			gui.reportSpam(url.substring(21));

			return;

		}
		if (url.startsWith("memoriado:blockuser:")){


			gui.blockUser(url.substring(20));

			return;

		}
		if (url.startsWith("memoriado:follow:")){
			gui.addFollow(url.substring(17));
			return;
		}
		if (url.startsWith("memoriado:unfollow:")){
			gui.removeFollow(url.substring(19));
			return;
		}

		// The GUI flag is set before the description tab opens; 32 and 31 are the lengths of the
		// false and true prefixes.
		if (url.startsWith("memoriado:useUserDefColor:false:")){
			gui.setUserDefColor_To_UserDescription(false);
			gui.openUserDescriptionTab(url.substring(32));
			return;
		}
		if (url.startsWith("memoriado:useUserDefColor:true:")){
			gui.setUserDefColor_To_UserDescription(true);
			gui.openUserDescriptionTab(url.substring(31));
			return;
		}

		TUtils.openURL(url);


	}

	/**
	 * マウスがクリックされた時の動作（主に右クリックのポップアップメニュー機能用）
	 *
	 * @param e
	 */
	public void mouseClicked(MouseEvent e) {
		String tmpStr = getSelectedText();

		if (SwingUtilities.isRightMouseButton( e )){
			//右クリックされた

			if ((tmpStr != null) && (tmpStr.length() > 0)){

				/*
				 * テキストエリアで選択中の文字がある場合
				 */
				popupMenu_preview = new JPopupMenu();
				// A fresh menu and fresh items are built on every right-click with a selection,
				// and actionPerformed compares event sources against these newest items.
				popupitem_preview_google		=  new JMenuItem("Google で検索");
				popupitem_preview_google.addActionListener(this);
				popupitem_preview_twitter 		= new JMenuItem("Twitter で検索");
				popupitem_preview_twitter.addActionListener(this);
				popupitem_preview_copy 			= new JMenuItem("コピー");
				popupitem_preview_copy.addActionListener(this);
				popupitem_preview_copy_and_paste	= new JMenuItem("テキストエリアに貼りつけ");
				popupitem_preview_copy_and_paste.addActionListener(this);
				popupitem_preview_addNGword = new JMenuItem("NG ワードに追加");
				popupitem_preview_addNGword.addActionListener(this);

				popupMenu_preview.add(popupitem_preview_google);
				popupMenu_preview.add(popupitem_preview_twitter);
				popupMenu_preview.add(popupitem_preview_copy);
				popupMenu_preview.add(popupitem_preview_copy_and_paste);
				popupMenu_preview.add(popupitem_preview_addNGword);

				popup_selectedString = tmpStr;
				popupMenu_preview.show(e.getComponent(), e.getX(),e.getY());
			}

		}
	}

	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	/**
	 * Release is routed to mouseClicked, so the right-click check also runs on release.
	 */
	public void mouseReleased(MouseEvent e) {mouseClicked(e);}

	/**
	 * ポップアップメニューのイベントリスナ
	 */
	public void actionPerformed(ActionEvent ev) {

		/*
		 * メニュー選択時の処理を記述
		 */

		if (ev.getSource() == popupitem_preview_google){
			// The selection is URL-encoded as UTF-8, so 'a b' is sent as 'a+b'.
			TUtils.openURL("http://google.co.jp/search?ie=UTF-8&q="+URLEncoder.encode(popup_selectedString, StandardCharsets.UTF_8));
		}

		if (ev.getSource() == popupitem_preview_twitter){
			gui.execTwitterSearch(popup_selectedString);
		}


		if (ev.getSource() == popupitem_preview_copy){
	        // The same text is passed as the clipboard owner, so it is the object notified if the
	        // contents are replaced.
	        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(popup_selectedString), new StringSelection(popup_selectedString));
		}

		if (ev.getSource() == popupitem_preview_copy_and_paste){

			gui.addText_to_TextArea(popup_selectedString);
		}

		if (ev.getSource() == popupitem_preview_addNGword){
			// Only after a yes answer is the selection appended to the NG word setting with a '|'
			// separator; existing 'x' plus 'spam' becomes 'x|spam'.
			if (TwGUI.messageDialogYesno("'"+popup_selectedString +"' を、 NG ワードに追加しますか？")){

				TWSettings.ngwords = TWSettings.ngwords +  "|"+ popup_selectedString;
				TwGUI.messageDialog("'"+popup_selectedString +"' を、 NG ワードに追加しました。");
			}
		}


	}

}
