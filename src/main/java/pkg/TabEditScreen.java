/*
 * Modal-style dialog for editing one tab's keyword list. The constructor builds the layout: three
 * instruction labels, a text area filled with the keywords one per line, and OK and Cancel
 * buttons. It then shows the dialog at once. OK splits the text on the platform line separator and
 * passes the tab name and the array to gui.tabeditcompleted. Both buttons re-enable the GUI window
 * and hide the dialog.
 */
package pkg;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TabEditScreen extends JDialog implements ActionListener {

	private static final long serialVersionUID = -4669097330437372713L;

	private TwGUI gui;

	/** GridBagLayout */
	private GridBagLayout layout0;
	private	GridBagConstraints gbc0;

	/** 抽出キーワード設定説明ラベル */
	private JLabel lbl_ckeyword1 , lbl_ckeyword2 ,lbl_ckeyword3;

	/** 抽出キーワード入力欄 */
	private JTextArea txt_cwords;

	/** OKボタン */
	private JButton ok_button;

	/** キャンセルボタン */
	private JButton cancel_button;

	/** タブ名 */
	private String tabnametitle;


	/** 設定が完了し,newtabである場合 */
	private boolean newtab = false;

	/** 配列の結果 */
	private String[] results;

	public TabEditScreen(TwGUI _gui,String tabname,String keyword) {
		// Wraps a single keyword in a one-element array and uses the array constructor.
		this(_gui,tabname,new String[]{keyword});
	}

	public TabEditScreen(TwGUI _gui,String tabname,String[] keyword) {
		gui = _gui;


		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		super.setTitle("タブ : " + tabname);

		/** タブ名 */
		tabnametitle = tabname;

		/** レイアウト設定 */
		layout0 = new GridBagLayout();
		gbc0 = new GridBagConstraints();
		// One constraints object is reused for every component. Each block resets the fields it
		// needs, because values carry over from the previous component.
		gbc0.fill  = GridBagConstraints.BOTH;
		super.setLayout(layout0);
		/** ここまでレイアウト設定**/

		gbc0.weightx = 1.0;
		gbc0.weighty = 0.0;
		gbc0.gridx = 0;
		gbc0.gridy = 0;
		lbl_ckeyword1 = new JLabel("抽出キーワードを改行して入力");
		gbc0.gridwidth = GridBagConstraints.REMAINDER;
		layout0.setConstraints(lbl_ckeyword1, gbc0);
		super.getContentPane().add(lbl_ckeyword1);

		gbc0.weightx = 1.0;
		gbc0.weighty = 0.0;
		gbc0.gridx = 0;
		gbc0.gridy = 1;
		lbl_ckeyword2 = new JLabel("いずれかの単語が含まれるつぶやきが表示されます");
		gbc0.gridwidth = GridBagConstraints.REMAINDER;
		layout0.setConstraints(lbl_ckeyword2, gbc0);
		super.getContentPane().add(lbl_ckeyword2);


		gbc0.weightx = 1.0;
		gbc0.weighty = 0.0;
		gbc0.gridx = 0;
		gbc0.gridy = 2;
		lbl_ckeyword3 = new JLabel("行頭にハイフンを入れると否定条件");
		gbc0.gridwidth = GridBagConstraints.REMAINDER;
		layout0.setConstraints(lbl_ckeyword3, gbc0);
		super.getContentPane().add(lbl_ckeyword3);


		gbc0.weightx = 1.0;
		// The text area is the only component with vertical weight, so it gets all extra height
		// when the dialog is resized.
		gbc0.weighty = 20.0;
		gbc0.gridx = 0;
		gbc0.gridy = 3;
		txt_cwords = new JTextArea();
		txt_cwords.setLineWrap(true);
		// The keywords are joined with the platform line separator, so each one appears on its own
		// line.
		txt_cwords.setText(TUtils.getStringFromArray(keyword));
		JScrollPane ngscrollpane = new JScrollPane(txt_cwords);
		ngscrollpane.setPreferredSize(new Dimension(64, 64));
		gbc0.gridwidth = GridBagConstraints.REMAINDER;
		layout0.setConstraints(ngscrollpane, gbc0);
		super.getContentPane().add(ngscrollpane);


		gbc0.weightx = 1.0;
		gbc0.weighty = 0.0;
		gbc0.gridx = 0;
		gbc0.gridy = 4;
		// RELATIVE makes OK the next-to-last cell in row 4. Cancel's REMAINDER then ends that row.
		gbc0.gridwidth = GridBagConstraints.RELATIVE;
		ok_button = new JButton("O K");
		ok_button.addActionListener(this);
		layout0.setConstraints(ok_button, gbc0);
		super.getContentPane().add(ok_button);

		gbc0.weightx = 1.0;
		gbc0.gridx = 1;
		gbc0.gridy = 4;
		gbc0.gridwidth = GridBagConstraints.REMAINDER;
		cancel_button = new JButton("Cancel");
		cancel_button.addActionListener(this);
		layout0.setConstraints(cancel_button, gbc0);
		super.getContentPane().add(cancel_button);

		super.setSize(420, 400);
		super.setLocationRelativeTo(null);
		// Shown as the last step, after every component is added. Constructing the dialog is
		// enough to open it.
		super.setVisible(true);

	}

	public void windowClosed(WindowEvent e) {
		gui.setEnabled(true);
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Cancel leaves results unchanged and calls no completion method.
		if(ev.getSource() == cancel_button){
			//実行前のイベントを通知				
			gui.setEnabled(true);
			//TabEditの設定画面を消去
			this.setVisible(false);
		}

		if(ev.getSource() == ok_button){
			//決定ボタンで設定完了とする キーワードを再配列としてGUIスレッドに返す
			String tmpResult = txt_cwords.getText();
			// split never returns null, so every OK reaches tabeditcompleted. An empty text area
			// sends a one-element array holding "".
			results = TUtils.getStringToArray(tmpResult);
			if(results != null){
				gui.tabeditcompleted(tabnametitle,results);
			}
			//実行前のイベントを通知				
			gui.setEnabled(true);
			//TabEditの設定画面を消去
			this.setVisible(false);
			}
	}

	/**
	 * 配列の結果を返す
	 * @return 配列の結果
	 */
	public String[] getResults() {
		// Null until OK has been pressed or setResults has been called.
		return results;
	}

	/**
	 * 配列の結果を設定する
	 * @param results
	 */
	public void setResults(String[] results) {
		this.results = results;
	}

	/**
	 * 設定が完了し,newtabである場合
	 * @return true:設定完了しタブを新規作成する false:設定キャンセルorタブ編集
	 */
	public boolean isNewtab() {
		// Changed only through setNewtab; it starts as false.
		return newtab;
	}

	/**
	 * 設定が完了し,newtabである場合
	 */
	public void setNewtab(boolean newtab) {
		this.newtab = newtab;
	}
}
