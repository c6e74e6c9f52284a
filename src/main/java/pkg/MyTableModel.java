/*
 * A DefaultTableModel whose column classes are read from the values in its first row.
 */
package pkg;

import javax.swing.table.DefaultTableModel;

/**
 * リスト（表）データを格納するテーブルモデルクラス
 *
 */
class MyTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 4433708686278851583L;


	/**
	 * コンストラクタ
	 * @param columnNames
	 * @param rowNum
	 */
	public MyTableModel(String[] columnNames, int rowNum){
		super(columnNames,rowNum);
	}


	/**
	 * 引数指定された列に格納されているデータクラスを索引するメソッド
	 *
	 */
	public Class getColumnClass(int col){
		// An empty table reports Object and a null first cell reports String; otherwise the cell's
		// runtime class is used, so a TweetM column gets the renderer registered for TweetM.
		if ( this.getDataVector().size() == 0){
			return Object.class;
		}
		if (getValueAt(0,col) == null){
			System.out.println("テーブルにデータがありません");
			return String.class;
		}
		return getValueAt(0,col).getClass();
	}
}
