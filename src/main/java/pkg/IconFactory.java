/*
 * Loads user icon images from URLs, scales them to 48 pixels square and caches them in a static
 * table keyed by the URL's string form. Loading is synchronized on the class, and reloadAll
 * replaces the table so later requests fetch again.
 */
package pkg;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * ユーザーアイコンをキャッシュするためのクラス
 *
 */
public class IconFactory {
	private static Hashtable<String,ImageIcon> icons = new Hashtable<String,ImageIcon>();


	/**
	 * コンストラクタ
	 */
	private IconFactory(){}


	/**
	 * A malformed URL or any other exception yields null instead of an icon.
	 */
	public static ImageIcon getIcon(String _url){
		try{
			return getIcon(new URL(_url));
		}catch(Exception ex){}
		return null;
	}

	/**
	 * URL で指定された画像ファイルを ImageIcon 型で返すメソッド
	 *
	 * @param url
	 * @return
	 */
	public static synchronized ImageIcon getIcon(URL url){
		// A null URL returns an empty icon, which is not cached.
		if (url == null){
			return new ImageIcon();
		}

		if (icons.containsKey(url.toString())){
			return icons.get(url.toString());
		}

		ImageIcon retIcon= null;

		try{

			// Only the last path segment is URL-encoded, so a file named 'my icon.png' is
			// requested as 'my+icon.png'.
			String[] tmpValue = url.toString().split("/");
			tmpValue[tmpValue.length-1] = URLEncoder.encode(tmpValue[tmpValue.length-1], "UTF-8");
			String tmpURL = TUtils.getStringFromArray_usesepalator(tmpValue,"/");

			BufferedImage bufferedImage = null;

			try{
				// An image no reader knows comes back as null and takes the default icon too.
				bufferedImage = Objects.requireNonNull(ImageIO.read(new URL(tmpURL)));
			}catch (Exception ex){
				// Any failure to load the requested image falls back to the default profile image.
				bufferedImage = ImageIO.read(new URL("http://static.twitter.com/images/default_profile_normal.png"));
			}
			Image img = bufferedImage.getScaledInstance(48, 48, Image.SCALE_SMOOTH);
			retIcon = new ImageIcon(img);


			// Stored under the unencoded URL, which matches the lookup above; a failure is not
			// cached, so the next call tries again.
			icons.put(url.toString(), retIcon);

			return retIcon;
		}catch(Exception ex){
			System.out.println("Icon load failed : " + url.toString());

		}

		return null;
	}


	public static synchronized void reloadIcon(){
	}

	/**
	 * アイコンイメージの再読み込み
	 */
	public static synchronized void reloadAll(){
		icons = new Hashtable<String,ImageIcon>();


	}


	/**
	 * 引数で与えられた URL から提供される画像ファイルを使った HTML を取得
	 * @param url
	 * @return
	 */
	public static String getIconHTML(URL url){
		return "<html><body><img src=\"" + url.toString() + "\" height=32 width=32></body></html>";
	}

}
