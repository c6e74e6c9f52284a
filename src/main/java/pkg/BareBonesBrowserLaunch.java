/*
 * Opens a URL in the system browser: it uses java.awt.Desktop browsing when the platform supports
 * it, and otherwise runs a command chosen by operating system, checking Windows by the os.name
 * prefix and macOS through TUtils.isMac.
 */
package pkg;

import java.awt.Desktop;
import java.net.URI;

/**
 * URL をシステムのブラウザで開くクラス
 */
public class BareBonesBrowserLaunch {

	/**
	 * java.awt.Desktop が使えればそれで、無ければプラットフォームのコマンドで開く<br>
	 * 開けない場合は例外を投げる
	 */
	public static void openURL(String url) throws Exception {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(new URI(url));
			return;
		}
		// Lower-casing makes the "windows" prefix test ignore case.
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.startsWith("windows")) {
			Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", url});
		} else if (TUtils.isMac()) {
			Runtime.getRuntime().exec(new String[] {"open", url});
		} else {
			Runtime.getRuntime().exec(new String[] {"xdg-open", url});
		}
	}
}
