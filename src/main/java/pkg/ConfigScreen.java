/*
 * Builds a settings window with three tabs whose fields are pre-filled from the static TWSettings
 * values, plus OK and Cancel buttons under the tabs. A single actionPerformed handler tells apart
 * the button that fired: re-authentication, font picking, Cancel, or OK. OK parses the numeric
 * fields and requires the per-tab post count to be at least 1000. It then copies every field back
 * into TWSettings, records the main window's size, calls changeID on the network connector, saves,
 * and hides the window. Cancel and the title-bar close both go through closewindow, which
 * re-enables the main TwGUI window and hides this frame instead of disposing it.
 */
package pkg;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * 設定画面GUI
 */
public class ConfigScreen extends JFrame implements ActionListener
{
	/**
	 * Main window, set only by the public constructor. It is re-enabled on close, its size is read
	 * on OK, and it gives access to resetTclient and getNetworkConnector.
	 */
	private TwGUI gui;

	/**
	 * for Serializable (auto-generated)
	 */
	private static final long serialVersionUID = 3994293221906963967L;
	
	  /**
	   * Holds the three settings panels as tabs in the upper cell of the frame's grid.
	   */
	  private JTabbedPane tabscreen;
	  
	  
      /**
       * font_faceButton opens the font picker, and ok_button and cancel_button sit in the bottom
       * row of the content pane; each one reports to actionPerformed.
       */
      private JButton font_faceButton,fileChooserButton,ok_button,cancel_button;

      private JLabel  lbl_OAuthKey;
      private JTextField txt_OAuthKey;
      private JButton button_GetOAuthKey;

      /**
       * lbl_id is the heading label created for the OAuth row at the top of the first tab.
       */
      private JLabel  lbl_id;
      private JTextField  txt_id;


      private JLabel  lbl_pwd;
      private JPasswordField  txt_pwd;
      private JLabel  lbl_webbrowser;
      private JTextField  txt_webbrowser;
      private JLabel  lbl_tablerow_indexcount;
      private JTextField  txt_tablerow_indexcount;

      private JLabel  lbl_get_count;
      private JTextField  txt_get_cownt;

      private JLabel lbl_reloadcount;
      private JTextField txt_reloadcount;
      private JLabel  lbl_replyreloadcount;
      private JTextField  txt_replyreloadcount;
      private JLabel  lbl_dmreloadcount;
      private JTextField  txt_dmreloadcount;


      private JCheckBox chk_postToReload;
      private JCheckBox chk_filterNonTwitterRT;
      private JCheckBox chk_receiveSindanMaker;
     

      
      
      private JCheckBox chk_saveLog;
      private JCheckBox chk_nonAtReply;
      private JCheckBox chk_autoExpand_bitly;
      
      private JLabel lbl_footer;
      private JTextField txt_footer;

      private JLabel lbl_font_face;
      private JTextField txt_font_face;
      private JLabel lbl_ng_words;
      private JTextField txt_ng_words;
      
      private JCheckBox chk_useUserDescriptionDefault;


      
      private JLabel lbl_sound_reload;
      private JTextField txt_sound_reload;
      private JLabel lbl_sound_reply;
      private JTextField txt_sound_reply;
      private JLabel lbl_sound_dm;
      private JTextField txt_sound_dm;
      private JLabel lbl_sound_send;
      private JTextField txt_sound_send;
      
      
      /**
       * One panel per tab, each laid out by its own GridBagLayout and GridBagConstraints pair.
       */
      private JPanel setting_screen1,setting_screen2,setting_screen3;


      /**
       * layout0 and gbc0 arrange the frame's content pane, and the numbered pairs arrange the
       * matching panels. Each gbc object is reused for every component of its panel, which works
       * because setConstraints stores a copy, so changing gbc afterwards does not move components
       * already placed.
       */
      private GridBagLayout layout1,layout2,layout3,layout0;
      private GridBagConstraints gbc1,gbc2,gbc3,gbc0;
      

   //コンストラクタ
   private ConfigScreen(){
	   
   }
   
   /**
    * Builds all three tabs from the current TWSettings values, then shows the frame and requests
    * focus, so creating an instance is enough to display it. Values are read only here, so
    * TWSettings changes made elsewhere later show up only in a new instance.
    */
   public ConfigScreen(TwGUI _gui){
       gui=_gui;
       super.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

       //基本設定画面を定義する
   	  layout0=new GridBagLayout();
      gbc0 = new GridBagConstraints();
      
      layout1=new GridBagLayout();
      gbc1 = new GridBagConstraints();
      layout2=new GridBagLayout();
      gbc2 = new GridBagConstraints();
      layout3=new GridBagLayout();
      gbc3 = new GridBagConstraints();
      
      setting_screen1=new JPanel();
      setting_screen2=new JPanel();
      setting_screen3=new JPanel();
      
  	 setting_screen1.setLayout(layout1);
  	// BOTH makes each component stretch to fill its whole grid cell, horizontally and vertically.
  	gbc1.fill = GridBagConstraints.BOTH;
  	 setting_screen2.setLayout(layout2);
  	gbc2.fill = GridBagConstraints.BOTH;
  	 setting_screen3.setLayout(layout3);
  	gbc3.fill = GridBagConstraints.BOTH;

  	
  	gbc0.fill = GridBagConstraints.BOTH;
  	super.setLayout(layout0);


	  ///*********************************************
	  //****************setting_screen1****************************
	  ///*********************************************

      gbc1.weightx = 1;
      gbc1.weighty = 0 ;
      // Each setting uses two rows: a label at column 0, then its field at column 1 on the next
      // row.
      gbc1.gridx = 0 ;
      gbc1.gridy = 0 ;
      lbl_id = new JLabel("OAuth認証 : ");
      // REMAINDER ends the grid row after this component, so the next one starts on a fresh row.
      gbc1.gridwidth = GridBagConstraints.REMAINDER;
      layout1.setConstraints( lbl_id, gbc1 );
      setting_screen1.add( lbl_id);
	      
      // A weight of 3 against the labels' 1 gives the button's column the larger share of spare
      // width.
      gbc1.weightx = 3;
      gbc1.weighty = 0 ;
      gbc1.gridx = 1 ;
      gbc1.gridy = 1 ;
      button_GetOAuthKey = new JButton("認証をやりなおす");
      button_GetOAuthKey.addActionListener(this);
      gbc1.gridwidth = GridBagConstraints.REMAINDER;
      layout1.setConstraints(button_GetOAuthKey, gbc1 );
      setting_screen1.add(button_GetOAuthKey);




	  
	      gbc1.weightx = 1;
	      gbc1.weighty = 0 ;
	      gbc1.gridx = 0 ;
	      // Rows 2 and 3 hold nothing, and GridBagLayout gives empty rows zero height, so no gap
	      // appears between the button and this label.
	      gbc1.gridy = 4 ;
	      lbl_get_count  = new JLabel("通信時の取得数 (最大 200)");
	      gbc1.gridwidth = GridBagConstraints.REMAINDER;
	      layout1.setConstraints( lbl_get_count, gbc1 );
	      setting_screen1.add( lbl_get_count );
	
	      gbc1.weightx = 3;
	      gbc1.weighty = 0 ;
	      gbc1.gridx = 1 ;
	      gbc1.gridy = 5 ;
	      // Turns the stored count into the field's initial text. On OK the text must parse as an
	      // integer, or the save is refused through the catch block.
	      txt_get_cownt = new JTextField(new Integer(TWSettings.loadCount).toString());
	      gbc1.gridwidth = GridBagConstraints.REMAINDER;
	      layout1.setConstraints( txt_get_cownt, gbc1 );
	      setting_screen1.add( txt_get_cownt );	    
	
	
	      
	      
        gbc1.weightx = 1;
        gbc1.weighty = 0 ;
        gbc1.gridx = 0 ;
        gbc1.gridy = 6 ;
        lbl_reloadcount  = new JLabel("タイムライン再読込間隔(分)");
        gbc1.gridwidth = GridBagConstraints.REMAINDER;
        layout1.setConstraints( lbl_reloadcount, gbc1 );
        setting_screen1.add(lbl_reloadcount);
  
        gbc1.weightx = 3;
        gbc1.weighty = 0 ;
        gbc1.gridx = 1 ;
        gbc1.gridy = 7 ;
        // The three interval fields are all filled the same way and are all parsed back as
        // integers on OK.
        txt_reloadcount  =new JTextField(new Integer(TWSettings.reloadminute).toString());
        gbc1.gridwidth = GridBagConstraints.REMAINDER;
        layout1.setConstraints(txt_reloadcount, gbc1 );
        setting_screen1.add(txt_reloadcount);

        gbc1.weightx = 1;
        gbc1.weighty = 0 ;
        gbc1.gridx = 0 ;
        gbc1.gridy = 8 ;
        lbl_replyreloadcount = new JLabel("Following以外からのリプライ再読込間隔(分)");
        gbc1.gridwidth = GridBagConstraints.REMAINDER;
        layout1.setConstraints( lbl_replyreloadcount, gbc1 );
        setting_screen1.add( lbl_replyreloadcount);

        gbc1.weightx = 3;
        gbc1.weighty = 0 ;
        gbc1.gridx = 1 ;
        gbc1.gridy = 9 ;
        txt_replyreloadcount = new JTextField(new Integer(TWSettings.replyreloadMinute).toString());
        gbc1.gridwidth = GridBagConstraints.REMAINDER;
        layout1.setConstraints(txt_replyreloadcount, gbc1 );
        setting_screen1.add( txt_replyreloadcount);
  
        gbc1.weightx = 1;
        gbc1.weighty = 0 ;
        gbc1.gridx = 0 ;
        gbc1.gridy = 10 ;
        lbl_dmreloadcount = new JLabel("ダイレクトメッセージ再読込間隔(分)");
        gbc1.gridwidth = GridBagConstraints.REMAINDER;
        layout1.setConstraints( lbl_dmreloadcount, gbc1 );
        setting_screen1.add( lbl_dmreloadcount);

        gbc1.weightx = 3;
        gbc1.weighty = 0 ;
        gbc1.gridx = 1 ;
        gbc1.gridy = 11 ;
        txt_dmreloadcount = new JTextField(new Integer(TWSettings.dmreceiveMinute).toString());
        gbc1.gridwidth = GridBagConstraints.REMAINDER;
        layout1.setConstraints( txt_dmreloadcount, gbc1 );
        setting_screen1.add( txt_dmreloadcount ); 
        
        
        
        gbc1.weightx = 1;
        gbc1.weighty = 0 ;
        gbc1.gridx = 0 ;
        gbc1.gridy = 12 ;
        lbl_footer = new JLabel("フッタ");
        gbc1.gridwidth = GridBagConstraints.REMAINDER;
        layout1.setConstraints( lbl_footer, gbc1 );
        setting_screen1.add(lbl_footer);
  
        gbc1.weightx = 3;
        gbc1.weighty = 0 ;
        gbc1.gridx = 1 ;
        gbc1.gridy = 13 ;
        // Free text stored back into TWSettings.footer exactly as typed when OK is pressed.
        txt_footer  =new JTextField(TWSettings.footer);
        gbc1.gridwidth = GridBagConstraints.REMAINDER;
        layout1.setConstraints(txt_footer, gbc1 );
        setting_screen1.add(txt_footer);
        
        
        gbc1.weightx = 1;
        gbc1.weighty = 0 ;
        gbc1.gridx = 0 ;
        gbc1.gridy = 14 ;
        lbl_font_face = new JLabel("フォント");
        gbc1.gridwidth = GridBagConstraints.REMAINDER;
        layout1.setConstraints(lbl_font_face, gbc1 );
        setting_screen1.add(lbl_font_face);
  
        gbc1.weightx = 3;
        gbc1.weighty = 0 ;
        gbc1.gridx = 1 ;
        gbc1.gridy = 15 ;
        // The font name can be typed here or filled in by the picker behind font_faceButton;
        // either way it reaches TWSettings only on OK.
        txt_font_face = new JTextField(TWSettings.font_face);
        // RELATIVE makes the text field the next-to-last cell of row 15, leaving room for the
        // picker button at column 2 to close the row.
        gbc1.gridwidth = GridBagConstraints.RELATIVE;
        layout1.setConstraints(txt_font_face, gbc1 );
        setting_screen1.add(txt_font_face);
        
        // Weight 0 keeps the picker button narrow, so the extra width on this row goes to the font
        // field.
        gbc1.weightx = 0;
        gbc1.weighty = 0 ;
        gbc1.gridx = 2 ;
        gbc1.gridy = 15 ;
        font_faceButton  = new JButton("選択...");
        font_faceButton.addActionListener(this);
        gbc1.gridwidth = GridBagConstraints.REMAINDER;
        layout1.setConstraints(font_faceButton, gbc1 );
        setting_screen1.add(font_faceButton);


        gbc1.weightx = 0;
        gbc1.weighty = 0 ;
        gbc1.gridx = 0 ;
        gbc1.gridy = 16 ;
        chk_filterNonTwitterRT = new JCheckBox("自分宛の非公式RTを無視する");
        // Its clicks reach actionPerformed but match no branch there; the selection is read only
        // when OK is pressed.
        chk_filterNonTwitterRT.addActionListener(this);
        chk_filterNonTwitterRT.setSelected(TWSettings.filter_nonTwitterRT);
        gbc1.gridwidth = GridBagConstraints.REMAINDER;
        layout1.setConstraints(chk_filterNonTwitterRT, gbc1 );
        setting_screen1.add(chk_filterNonTwitterRT);

        gbc1.weightx = 0;
        gbc1.weighty = 0 ;
        gbc1.gridx = 0 ;
        gbc1.gridy = 17 ;
        chk_saveLog = new JCheckBox("ログを保存する");
        chk_saveLog.addActionListener(this);
        chk_saveLog.setSelected(TWSettings.outputLog);
        gbc1.gridwidth = GridBagConstraints.REMAINDER;
        layout1.setConstraints(chk_saveLog, gbc1 );
        setting_screen1.add(chk_saveLog);
        
        
        gbc1.weightx =1 ;
        gbc1.weighty = 0 ;
        gbc1.gridx = 0 ;
        gbc1.gridy = 18 ;
        // The label's lower bound of 1000 is enforced in the OK branch, which refuses smaller
        // values with an error dialog.
        lbl_tablerow_indexcount  = new JLabel("ひとつのタブに描画するPostの数 (1000以上)");
        gbc1.gridwidth = GridBagConstraints.REMAINDER;
        layout1.setConstraints( lbl_tablerow_indexcount, gbc1 );
        setting_screen1.add( lbl_tablerow_indexcount );
  
        gbc1.weightx = 3;
        gbc1.weighty = 0 ;
        gbc1.gridx = 1 ;
        gbc1.gridy = 19 ;
        txt_tablerow_indexcount = new JTextField(new Integer(TWSettings.tablerow_count).toString());
        gbc1.gridwidth = GridBagConstraints.REMAINDER;
        layout1.setConstraints(txt_tablerow_indexcount, gbc1 );
        setting_screen1.add(txt_tablerow_indexcount);

	  
	  ///*********************************************
	  //****************setting_screen2****************************
	  ///*********************************************

        
      gbc2.weightx = 0.0;
      // In this tab the label gets weight 0 and the field weight 2, so spare width goes to the
      // entry field.
      gbc2.weighty = 0.0 ;
      gbc2.gridx = 0 ;
      gbc2.gridy = 0 ;
      lbl_ng_words = new JLabel("NG Word (| で区切って入力)");
      gbc2.gridwidth = GridBagConstraints.REMAINDER;
      layout2.setConstraints( lbl_ng_words, gbc2 );
      setting_screen2.add(lbl_ng_words);
	      
      gbc2.weightx = 2.0;
      gbc2.weighty = 0.0 ;
      gbc2.gridx = 0 ;
      gbc2.gridy = 1 ;
      txt_ng_words = new JTextField();
      // The NG words are shown and saved as a single string, with the | separators left in place;
      // this class does no splitting.
      txt_ng_words.setText(TWSettings.ngwords);
      gbc2.gridwidth = GridBagConstraints.REMAINDER;
      layout2.setConstraints(txt_ng_words, gbc2 );
      setting_screen2.add( txt_ng_words );
      
      
      gbc2.weightx = 2.0;
      gbc2.weighty = 0.0 ;
      gbc2.gridx = 0 ;
      gbc2.gridy = 2 ;
      chk_autoExpand_bitly = new JCheckBox("短縮 URL を自動展開する");
      chk_autoExpand_bitly.addActionListener(this);
      // Checkbox states are copied from TWSettings here and written back only in the OK branch.
      chk_autoExpand_bitly.setSelected(TWSettings.autoExpand_bitly);
      gbc2.gridwidth = GridBagConstraints.REMAINDER;
      layout2.setConstraints(chk_autoExpand_bitly, gbc2 );
      setting_screen2.add(chk_autoExpand_bitly);

      
      gbc2.weightx = 0.0;
      gbc2.weighty = 0.0 ;
      gbc2.gridx = 0 ;
      gbc2.gridy = 3 ;
      // Swing renders text that starts with html as HTML, so the br tag splits this long caption
      // over two lines to fit the narrow window.
      chk_useUserDescriptionDefault = new JCheckBox("<html><body>プレビューエリアの @ をクリックした際、<br>ユーザの詳細情報を表示する</body></html>");
      chk_useUserDescriptionDefault.addActionListener(this);
      chk_useUserDescriptionDefault.setSelected(TWSettings.useUserDescriptionDefault);
      gbc2.gridwidth = GridBagConstraints.REMAINDER;
      layout2.setConstraints(chk_useUserDescriptionDefault, gbc2 );
      setting_screen2.add(chk_useUserDescriptionDefault);

      
	  ///*********************************************
	  //****************setting_screen3****************************
	  ///*********************************************
    
      
      gbc3.weightx = 1;
      gbc3.weighty = 0 ;
      gbc3.gridx = 0 ;
      gbc3.gridy = 0 ;
      lbl_sound_reload = new JLabel("タイムラインの受信");
      gbc3.gridwidth = GridBagConstraints.REMAINDER;
      layout3.setConstraints( lbl_sound_reload, gbc3 );
      setting_screen3.add(lbl_sound_reload);
	      
      gbc3.weightx = 3;
      gbc3.weighty = 0 ;
      gbc3.gridx = 1 ;
      gbc3.gridy = 1 ;
      // Each sound setting is a plain text field filled from TWSettings and saved back exactly as
      // typed, with no file chooser attached.
      txt_sound_reload = new JTextField(TWSettings.sound_reload);
      gbc3.gridwidth = GridBagConstraints.REMAINDER;
      layout3.setConstraints(txt_sound_reload, gbc3 );
      setting_screen3.add(txt_sound_reload);


      gbc3.weightx = 1;
      gbc3.weighty = 0 ;
      gbc3.gridx = 0 ;
      gbc3.gridy = 2 ;
      lbl_sound_reply = new JLabel("リプライの受信");
      gbc3.gridwidth = GridBagConstraints.REMAINDER;
      layout3.setConstraints( lbl_sound_reply, gbc3 );
      setting_screen3.add(lbl_sound_reply);
	      
      gbc3.weightx = 3;
      gbc3.weighty = 0 ;
      gbc3.gridx = 1 ;
      gbc3.gridy = 3 ;
      txt_sound_reply = new JTextField(TWSettings.sound_reply);
      gbc3.gridwidth = GridBagConstraints.REMAINDER;
      layout3.setConstraints(txt_sound_reply, gbc3 );
      setting_screen3.add(txt_sound_reply);


      gbc3.weightx = 1;
      gbc3.weighty = 0 ;
      gbc3.gridx = 0 ;
      gbc3.gridy = 4 ;
      lbl_sound_dm = new JLabel("DM受信");
      gbc3.gridwidth = GridBagConstraints.REMAINDER;
      layout3.setConstraints( lbl_sound_dm, gbc3 );
      setting_screen3.add(lbl_sound_dm);
	      
      gbc3.weightx = 3;
      gbc3.weighty = 0 ;
      gbc3.gridx = 1 ;
      gbc3.gridy = 5 ;
      txt_sound_dm = new JTextField(TWSettings.sound_dm);
      gbc3.gridwidth = GridBagConstraints.REMAINDER;
      layout3.setConstraints(txt_sound_dm, gbc3 );
      setting_screen3.add(txt_sound_dm);
      

      gbc3.weightx = 1;
      gbc3.weighty = 0 ;
      gbc3.gridx = 0 ;
      gbc3.gridy = 6 ;
      lbl_sound_send = new JLabel("つぶやきの送信");
      gbc3.gridwidth = GridBagConstraints.REMAINDER;
      layout3.setConstraints( lbl_sound_send, gbc3 );
      setting_screen3.add(lbl_sound_send);
	      
      gbc3.weightx = 3;
      gbc3.weighty = 0 ;
      gbc3.gridx = 1 ;
      gbc3.gridy = 7 ;
      txt_sound_send = new JTextField(TWSettings.sound_send);
      gbc3.gridwidth = GridBagConstraints.REMAINDER;
      layout3.setConstraints(txt_sound_send, gbc3 );
      setting_screen3.add(txt_sound_send);
      


      ///タブの追加----------------------------------
      tabscreen = new JTabbedPane(JTabbedPane.TOP,JTabbedPane.SCROLL_TAB_LAYOUT);
      // JTabbedPane uses a String constraint as the tab title, and the tabs appear in the order
      // added: basic, other, sound.
      tabscreen.add(setting_screen1,"基本設定");
      tabscreen.add(setting_screen2,"その他の設定");
      tabscreen.add(setting_screen3,"サウンド");

      ///-----------------------------------------
      gbc0.weightx = 10;
      // The large vertical weight gives the tabbed pane almost all of the frame's height, while
      // the button row below has weight 0 and stays at its preferred height.
      gbc0.weighty = 20 ;
      gbc0.gridx = 0 ;
      gbc0.gridy = 0 ;
      gbc0.gridwidth = GridBagConstraints.REMAINDER;
      layout0.setConstraints( tabscreen, gbc0 );
      super.getContentPane().add(tabscreen);
      
      
      gbc0.weightx = 1;
      gbc0.weighty = 0 ;
      gbc0.gridx = 1 ;
      gbc0.gridy = 1 ;
      // RELATIVE makes OK the next-to-last cell of row 1, so Cancel at column 2 with REMAINDER
      // closes that row.
      gbc0.gridwidth = GridBagConstraints.RELATIVE;
      ok_button  = new JButton("O K");
      ok_button.addActionListener(this);
      layout0.setConstraints( ok_button, gbc0 );
      super.getContentPane().add( ok_button );

      gbc0.weightx = 1;
      // weighty is still 0 from the OK button, so Cancel shares the fixed-height bottom row.
      gbc0.gridx = 2 ;
      gbc0.gridy = 1 ;
      gbc0.gridwidth = GridBagConstraints.REMAINDER;
      cancel_button  = new JButton("Cancel");
      cancel_button.addActionListener(this);
      layout0.setConstraints(cancel_button, gbc0 );
      super.getContentPane().add( cancel_button );
	        


       super.setTitle("設定");

       // A fixed 320 by 440 frame, centered on the screen because setLocationRelativeTo gets null.
       super.setSize(320, 440);
      super.setLocationRelativeTo(null);

      //×で閉じたときは closewindow() で非表示にする
      super.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      // Because the frame is only hidden, this instance keeps the values typed so far and can be
      // shown again.
      this.addWindowListener(new WindowAdapter(){
          public void windowClosing(WindowEvent ev){
              closewindow();
              }               
      });
      
	// The frame becomes visible inside the constructor, after every component and listener is in
	// place.
	super.setVisible(true);
       super.requestFocus();
      
      
   }
   




/**
 * Each branch compares the event source with one field, and since an event has a single source at
 * most one branch runs. Cancel and OK may return early, leaving the window open.
 */
public void actionPerformed(ActionEvent ev ){
	
	if(ev.getSource()==button_GetOAuthKey){
		// On Yes the stored token is cleared to an empty string and the main window resets its
		// client. This branch does not call TWSettings.save, so the cleared token is written only
		// by a later successful OK.
		if(TwGUI.messageDialogYesno("認証を解除して、再認証を行いますか？")){
			TWSettings.oauth_Token="";
        	gui.resetTclient();
		}
		
	}
	
	   if(ev.getSource()==font_faceButton)
	   {
		   GraphicsEnvironment ge =GraphicsEnvironment.getLocalGraphicsEnvironment();
		   // getAllFonts returns one Font per face, so bold and italic variants of a family appear
		   // as separate names in the list.
		   Font[] fonts=ge.getAllFonts();
		   
		   String[] fontName=null;
		   ArrayList<String> fontresult=new ArrayList<String>();
		   for(int i=0;i<fonts.length;++i){
			   fontresult.add(fonts[i].getFontName());
		   }
		   fontName=fontresult.toArray(new String[0]);
		   
		   // Shows a combo-box dialog with the face names and the first one preselected. It
		   // returns the chosen object, or null when the user cancels.
		   Object  name= JOptionPane.showInputDialog(this,
			        "フォントを選択して下さい",
			        "フォント",
			        JOptionPane.QUESTION_MESSAGE,
			        null,
			        fontName,
			        fontName[0]);
		   // On cancel the field keeps its text; a chosen name goes only into the text field until
		   // OK is pressed.
		   if(name!=null){
		   txt_font_face.setText(name.toString());
		   }
	   }
	   
	   if(ev.getSource()==fileChooserButton){
	        JFileChooser filechooser = new JFileChooser();
	        int selected = filechooser.showOpenDialog(this);
	        if (selected == JFileChooser.APPROVE_OPTION){
	          File selectedFile = filechooser.getSelectedFile();
	          txt_webbrowser.setText(selectedFile.getAbsolutePath());
	        } 
	        
	}	   
	   // Cancel is refused until initialized is true, and that flag is set only after a successful
	   // OK save, so a first run has to pass through OK.
	   if(ev.getSource()==cancel_button){
		   if(!TWSettings.initialized){
			   TwGUI.meseageDialogError("初期設定を行って下さい");
			   return;
		   }
		   closewindow();
	   }
	   if(ev.getSource()==ok_button){
	
		   // All text and checkbox values are read before any parsing, so the rest of the branch
		   // works on local copies.
		   String getcount=txt_get_cownt.getText();
		   
		   String tlreloadtime=txt_reloadcount.getText();
		   String replyreloadtime=txt_replyreloadcount.getText();
		   String dmreloadtime=txt_dmreloadcount.getText();
		   String ngwords=txt_ng_words.getText();
		   String footer=txt_footer.getText();
		   String font_face=txt_font_face.getText();
		   String tablerow_count=txt_tablerow_indexcount.getText();
		   String sound_reload=txt_sound_reload.getText();
		   String sound_reply=txt_sound_reply.getText();
		   String sound_dm=txt_sound_dm.getText();
		   String sound_send=txt_sound_send.getText();


		   boolean isSaveLog=chk_saveLog.isSelected();
		   boolean filterRT = chk_filterNonTwitterRT.isSelected();
		   boolean autoExpand_bitly = chk_autoExpand_bitly.isSelected();
		   boolean useUserDescriptionDefault = chk_useUserDescriptionDefault.isSelected();

	
		   // Each new Integer(...) throws NumberFormatException on empty or non-numeric text, and
		   // the catch below treats it like a save failure. Every number is read and checked
		   // before any TWSettings field is written, so a refused OK changes nothing.
		   try{
			   Integer loadCount=new Integer(getcount);
			   Integer reloadminute=new Integer(tlreloadtime);
			   Integer replyreloadMinute=new Integer(replyreloadtime);
			   Integer dmreceiveMinute=new Integer(dmreloadtime);
			 // A count below 1000 (999 fails, 1000 passes) returns before anything is assigned,
			 // and the screen stays open.
			 if(new Integer(tablerow_count)>=1000){
			   // The text is parsed again here for the assignment, and it gives the same value as
			   // the check above.
			   TWSettings.tablerow_count=new Integer(tablerow_count);
			 }else{
				 TwGUI.meseageDialogError("「ひとつのタブに描画するPostの数」は、1000以上にして下さい。","ERROR");
				 return;
			 }
		   //変更を登録する。
			   TWSettings.loadCount=loadCount;


			   TWSettings.reloadminute=reloadminute;
			   TWSettings.replyreloadMinute=replyreloadMinute;
			   TWSettings.dmreceiveMinute=dmreceiveMinute;

			   // The main window's current size is stored with the settings at the moment OK is
			   // pressed.
			   TWSettings.window_height= gui.getSize().height;
			   TWSettings.window_width= gui.getSize().width;


			   TWSettings.ngwords=ngwords;
			   TWSettings.footer=footer;
			   TWSettings.font_face=font_face;
			   
			
			   // Passes the stored userid, which this screen does not edit, to the network
			   // connector after the other text settings are updated.
			   gui.getNetworkConnector().changeID(TWSettings.userid);

			   TWSettings.outputLog=isSaveLog;
			   TWSettings.filter_nonTwitterRT=filterRT;
			   TWSettings.autoExpand_bitly=autoExpand_bitly;
			   TWSettings.useUserDescriptionDefault=useUserDescriptionDefault;
			   TWSettings.sound_reload=sound_reload;
			   TWSettings.sound_reply=sound_reply;
			   TWSettings.sound_dm=sound_dm;
			   TWSettings.sound_send=sound_send;
			   

			 	   

				   
			   
				   // Saving comes before closing, so a failed save jumps to the catch and leaves
				   // the window open for another try.
				   TWSettings.save();
				   closewindow();
				   // Set only after save returns without an exception, so Cancel stays blocked
				   // until a save has succeeded.
				   TWSettings.initialized=true;

		   
		   }catch(Exception ex){
			   // Any exception from parsing, changeID or saving ends up here: the stack trace is
			   // printed, an error dialog is shown, and the window stays open.
			   ex.printStackTrace();
			   TwGUI.meseageDialogError("設定を反映できません。ファイルの保存に失敗しました。","ERROR");
			   return;
		   }

						
	   }
	   
	   

}




   //ウィンドウクローズイベント
    public void windowClosed(WindowEvent e){
        // Goes through the same closewindow path as Cancel and the title-bar close.
        closewindow();
    }
    public void closewindow(){
        // Re-enables the main window, so if it was disabled while this screen was open it takes
        // input again; this screen is then hidden, not disposed.
        gui.setEnabled(true);
        this.setVisible(false);
    }

}
