package pkg;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the Twitter stand-in in this JVM, points twitter4j at it, starts the whole
 * program through TwMain.main (once per JVM; surefire gives each test class its own), answers the
 * program's dialogs and acts as other accounts through the stand-in's REST API.
 */
class TwTestSupport {

	static final String BASE;
	/** Texts of every option-pane dialog the program showed. */
	static final List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());
	/** Answers for input dialogs, in order; none left means Cancel. */
	static final ConcurrentLinkedDeque<String> inputs = new ConcurrentLinkedDeque<String>();
	/** The screen name entered on the stand-in's authorize page when the program asks for a PIN; null cancels. */
	static volatile String signInAs = "alice";
	private static final Set<JOptionPane> answered = Collections.newSetFromMap(new WeakHashMap<JOptionPane, Boolean>());

	static {
		try (ServerSocket socket = new ServerSocket(0)) {
			int port = socket.getLocalPort();
			BASE = "http://127.0.0.1:" + port;
			System.setProperty("twitter4j.restBaseURL", BASE + "/1.1/");
			System.setProperty("twitter4j.userStreamBaseURL", BASE + "/1.1/");
			System.setProperty("twitter4j.oauth.requestTokenURL", BASE + "/oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", BASE + "/oauth/authorize");
			System.setProperty("twitter4j.oauth.accessTokenURL", BASE + "/oauth/access_token");
			System.setProperty("twitter4j.oauth.consumerKey", "standin");
			System.setProperty("twitter4j.oauth.consumerSecret", "standin-secret");
			System.setProperty("pkg.shortenURL", BASE + "/shorten?url=");
			socket.close();
			Class.forName("TwitterStandIn").getMethod("main", String[].class).invoke(null, (Object) new String[] {"" + port});
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		Thread answerer = new Thread(TwTestSupport::answerDialogs, "dialog answerer");
		answerer.setDaemon(true);
		answerer.start();
	}

	/**
	 * Starts TwMain.main with the given stored access token (null: no settings file, so the
	 * program asks for a PIN) and waits until it has loaded once.
	 */
	static TwGUI startProgram(String account, String... tabLines) {
		TWSettings.saveFileStringArray("tab.txt", tabLines);
		new File("opened-urls.txt").delete();
		new File(TWSettings.setting_filename).delete();
		if (account != null) {
			TWSettings.oauth_Token = account;
			TWSettings.oauth_TokenSecret = account + "s";
			TWSettings.save();
		}
		Thread main = new Thread(() -> TwMain.main(new String[0]), "TwMain");
		main.setDaemon(true);
		main.start();
		await("the program loads", () -> TwMain.gui != null && TwMain.gui.getTclient() != null
				&& TwMain.gui.getTclient().getStatusMessageCache().contains("件"));
		return TwMain.gui;
	}

	private static void answerDialogs() {
		while (true) {
			try {
				Thread.sleep(100);
				for (Window window : Window.getWindows()) {
					JOptionPane pane = window instanceof JDialog && window.isShowing() ? find((Container) window, JOptionPane.class) : null;
					if (pane == null || !answered.add(pane)) {
						continue;
					}
					String message = String.valueOf(pane.getMessage());
					dialogs.add(message);
					String answer = pane.getWantsInput() ? inputs.poll() : "";
					Matcher token = Pattern.compile("oauth_token=(\\w+)").matcher(message);
					if (pane.getWantsInput() && token.find()) {
						answer = signInAs == null ? null : pin(token.group(1));
					}
					String input = answer;
					SwingUtilities.invokeLater(() -> {
						if (input == null) {
							pane.setValue(JOptionPane.CANCEL_OPTION);
						} else {
							pane.setInputValue(input);
							pane.setValue(JOptionPane.OK_OPTION);
						}
					});
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/** Signs in as signInAs on the stand-in's authorize page and reads the PIN it shows. */
	static String pin(String requestToken) throws Exception {
		Matcher m = Pattern.compile("PIN: <b id=pin>(\\d+)").matcher(http("GET", null,
				"/oauth/authorize?oauth_token=" + requestToken + "&screen_name=" + signInAs, ""));
		return m.find() ? m.group(1) : "";
	}

	/** POSTs to the stand-in's REST API as the given account, e.g. post("bob", "statuses/update", "status", "hi"). */
	static String post(String account, String api, String... params) {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		return http("POST", account, "/1.1/" + api + ".json", body.toString());
	}

	static String get(String account, String apiAndQuery) {
		return http("GET", account, "/1.1/" + apiAndQuery.replaceFirst("^([^?]*)", "$1.json"), "");
	}

	static String http(String method, String account, String path, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
			c.setRequestMethod(method);
			if (account != null) {
				c.setRequestProperty("Authorization", "OAuth oauth_token=\"" + account + "\"");
			}
			if (method.equals("POST")) {
				c.setDoOutput(true);
				c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			}
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			if (onEdt(condition::getAsBoolean)) {
				return;
			}
			sleep(100);
		}
		fail("timed out waiting until " + what);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	interface EdtCall<T> {
		T call() throws Exception;
	}

	static <T> T onEdt(EdtCall<T> call) {
		Object[] result = new Object[1];
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				return call.call();
			}
			SwingUtilities.invokeAndWait(() -> {
				try {
					result[0] = call.call();
				} catch (Exception ex) {
					result[0] = ex;
				}
			});
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		if (result[0] instanceof Exception) {
			throw new IllegalStateException((Exception) result[0]);
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	static void run(Runnable action) {
		onEdt(() -> {
			action.run();
			return null;
		});
	}

	/** Runs an action that may open a modal dialog, without waiting for it. */
	static void later(Runnable action) {
		SwingUtilities.invokeLater(action);
	}

	static boolean dialogShown(String text) {
		synchronized (dialogs) {
			for (String message : dialogs) {
				if (message.contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ the main window

	/** The table shown in a tab. */
	static JTable table(String tab) {
		int index = tabs().indexOfTab(tab);
		return index < 0 ? null : (JTable) ((JScrollPane) tabs().getComponentAt(index)).getViewport().getView();
	}

	/**
	 * Tweets of a table tab as shown, top row first. The program fills its tables from its own
	 * threads, so a read that meets a table while it changes is tried again.
	 */
	static List<TweetM> rows(String tab) {
		for (int attempt = 0; attempt < 20; attempt++) {
			try {
				return shownRows(tab);
			} catch (IllegalStateException changing) {
				sleep(50);
			}
		}
		return shownRows(tab);
	}

	private static List<TweetM> shownRows(String tab) {
		return onEdt(() -> {
			List<TweetM> rows = new ArrayList<TweetM>();
			JTable table = table(tab);
			for (int i = 0; table != null && i < table.getRowCount(); i++) {
				rows.add((TweetM) table.getValueAt(i, 1));
			}
			return rows;
		});
	}

	static boolean shows(String tab, String text) {
		return find(rows(tab), text) != null;
	}

	static TweetM find(List<TweetM> rows, String text) {
		for (TweetM row : rows) {
			if (row.getTweet().contains(text)) {
				return row;
			}
		}
		return null;
	}

	/** The main window's post field. */
	static JTextField tweetArea() {
		return field(TwMain.gui, "tweetarea");
	}

	static String postField() {
		return onEdt(() -> tweetArea().getText());
	}

	static void setPostField(String text) {
		run(() -> tweetArea().setText(text));
	}

	/** The URLs the program handed to the desktop's URL opener (src/test/bin/xdg-open). */
	static String opened() {
		try {
			return new String(Files.readAllBytes(Paths.get("opened-urls.txt")), "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}

	static JTabbedPane tabs() {
		return field(TwMain.gui, "tabs");
	}

	/** A private field of an object, or a static one of a class. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner instanceof Class ? null : owner);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Clicks (releases a mouse button over) the cell of the row showing text, as a user does. */
	static void click(String tab, String text, int column, int button, int clicks) {
		await(tab + " shows " + text, () -> shows(tab, text));
		later(() -> {
			tabs().setSelectedIndex(tabs().indexOfTab(tab));
			JTable table = table(tab);
			List<TweetM> shown = rows(tab);
			int row = shown.indexOf(find(shown, text));
			table.changeSelection(row, column, false, false);
			Rectangle cell = table.getCellRect(row, column, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
					cell.x + 2, cell.y + 2, clicks, button == MouseEvent.BUTTON3, button));
		});
		sleep(300);
	}

	/** Right-clicks the row showing text and chooses the popup item whose label contains item. */
	static void popup(String tab, String text, String item) {
		click(tab, text, 1, MouseEvent.BUTTON3, 1);
		later(() -> {
			JPopupMenu popup = field(TwMain.gui, "popupMenu");
			JMenuItem menuItem = findItem(popup, item);
			menuItem.dispatchEvent(new MouseEvent(menuItem, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
					1, 1, 1, false, MouseEvent.BUTTON1));
			popup.setVisible(false);
		});
		sleep(300);
	}

	/** Chooses the menu bar item whose label contains text. */
	static void menu(String text) {
		JMenuItem item = onEdt(() -> findItem(TwMain.gui.getJMenuBar(), text));
		later(item::doClick);
		sleep(300);
	}

	/** Reconnects the user stream and waits until a tweet of a followed account comes through it. */
	static void reconnectStream(String followed) {
		menu("User Stream に再接続");
		for (int probe = 0; probe < 40; probe++) {
			String text = "stream-probe-" + probe;
			post(followed, "statuses/update", "status", text);
			for (int wait = 0; wait < 10; wait++) {
				sleep(100);
				if (shows("*TIMELINE", text)) {
					return;
				}
			}
		}
		fail("the stream did not come back");
	}

	static JMenuItem findItem(MenuElement parent, String text) {
		for (MenuElement element : parent.getSubElements()) {
			if (element instanceof JMenuItem && !(element instanceof JMenu) && ((JMenuItem) element).getText().contains(text)) {
				return (JMenuItem) element;
			}
			JMenuItem found = findItem(element, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static <T> T find(Container parent, Class<T> type) {
		for (Component child : parent.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
