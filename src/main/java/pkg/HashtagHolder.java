/*
 * Declares a static shared hashtag list and a per-instance capacity of twenty.
 */
package pkg;

import java.util.ArrayList;

public class HashtagHolder {

	/**
	 * とりあえずの格納容量20まで
	 */
	private int holdcount = 20;
	private static ArrayList hashtagList = new ArrayList();

	/**
	 * コンストラクタ
	 */
	public HashtagHolder(){
		super();
	}


}
