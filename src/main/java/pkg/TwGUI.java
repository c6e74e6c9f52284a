/*
 * Builds and drives the main window of a Twitter client. It holds a tabbed pane of tweet tables,
 * an HTML preview pane, a one-line post field, a send button and a status label. Each table tab is
 * tracked under its title in three parallel Hashtables (table, model, filter words), plus a
 * processed-tweet map keyed "tab///id". Tweets fetched through the network connector are spread
 * into every tab by tweetSetToJTables, which adds them in time-limited batches. Menu items and the
 * post field report through actionPerformed; popup items report through mouseReleased. The
 * constructor builds menus and tables, then init() must create the connector before drawScreen()
 * lays out the window, because the status label reads from the connector.
 */
package pkg;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import twitter4j.TwitterException;


/**
 * Serves as the action listener for menu bar items, the post field and the send button, and as the
 * mouse listener for the table popup items. Popup items are handled on mouse release rather than
 * as actions.
 */
public class TwGUI extends JFrame implements ActionListener, MouseListener {



    /**
     * When true, the user profile page uses the profile's own fill and text colours; when false it
     * uses white fill and black text.
     */
    private boolean userDescription_useDefColor = false;

    /**
     * Holds the last text handed to the preview pane, so that an identical text is not rendered
     * again.
     */
    private String preview_before = "";

    /**
     * Reserved keys for the built-in tabs all start with '*'. The tab menu actions refuse to
     * create, edit or delete any tab whose title begins with '*', which is how these four stay
     * fixed.
     */
    private static final String DEFAULT_TIMELINE_TAB_KEY = "*TIMELINE";
    private static final String REPLY_TIMELINE_TAB_KEY = "*MENTION";
    private static final String DM_TAB_KEY = "*DM";
    private static final String USERSTREAM_TAB_KEY = "*STREAM";
    /**
     * Marks a tab whose rows are filled directly rather than by keyword filtering. Arrays do not
     * override equals, so equals here compares references. Only a tab registered with this exact
     * array instance counts as marked; a new array with the same text does not.
     */
    public static final String DO_NOT_EDIT_CONST_VALUE[] = new String[] {"**DO_NOT_EDIT**"};


    private static final long  serialVersionUID        = -3292732181146288010L;

    /**
     * Stays null until init() or resetTclient() runs. Most methods below dereference it, including
     * the status label update inside drawScreen().
     */
    private TTweetNetworkConnector      tclient  = null;

    private JScrollPane        prev_scrollpane;

    private Htmlrenderer        previewarea;

    private PlainTextCellRenderer        renderer;
    private JTextField         tweetarea;
    private JButton            sendbutton;
    private JLabel             infolabel;
    private JLabel             timerlabel;
    private GridBagLayout      layout;
    private GridBagConstraints gbc;
    /**
     * Seconds left until the next reload, as shown in the status label. A value below 1 makes the
     * label show the reload text instead of a countdown.
     */
    private int                leftSecView;

    public TTweetNetworkConnector getTclient() {
        return tclient;
    }

    public void resetTclient() {
        tclient = new TTweetNetworkConnector(this);
    }

    public int getLeftSecView() {
        return leftSecView;
    }

    public void setLeftSecView(int leftSecView) {
        this.leftSecView = leftSecView;
    }

    /**
     * Recently used hashtags in insertion order, without duplicates. The index of each entry
     * matches the index of its item in both hashtag menu item arrays, and actionPerformed relies
     * on that match.
     */
    private ArrayList<String> cache_hashTags = new ArrayList<String>();

    private JMenuBar           menubar;
    private JMenu              menu1;
    private JMenu              menu1_reload;
    private JMenuItem          menubaritem_bitly;
    private JMenuItem          menubaritem_bitly_title;
    private JMenuItem          menubaritem_iconcacheclear;
    private JMenuItem          menubaritem_addfollow;
    private JMenuItem          menubaritem_userNet;
    private JMenuItem          menubaritem_userDesc;
    private JMenuItem          menubaritem_config;
    private JMenuItem          menubaritem_exit;
    private JMenuItem          menubaritem_reload;
    private JMenuItem          menubaritem_DMreload;
    private JMenuItem          menubaritem_Mentionreload;
    private JMenuItem          menubaritem_Datereload;
    private JMenuItem          menubaritem_stream;
    private JMenuItem          menubaritem_stream_reconnect;
    private JMenuItem          menubaritem_stream_disconnect;
    private JMenuItem          menubaritem_twittersearch;

    private JMenu              menu2;
    private JMenuItem          menubaritem_fontsize_small;
    private JMenuItem          menubaritem_fontsize_big;
    private JMenuItem          menubaritem_screenspace_small;
    private JMenuItem          menubaritem_screenspace_big;
    private JMenuItem          menubaritem_visiblepreview;
    private JMenuItem          menubaritem_preview_small;
    private JMenuItem          menubaritem_preview_big;
    private JMenuItem          menubaritem_ramen;

    private JMenu              menu3;
    private JMenuItem          menubaritem_tabnew;
    private JMenuItem          menubaritem_tabedit;
    private JMenuItem          menubaritem_tabdelete;
    private JMenu              menu3_newtab;

    private JMenuItem          menubaritem_read_target_user;
    private JMenuItem          menubaritem_loadmyfavorite;
    private JMenuItem          menubaritem_tab_search;
    private JMenuItem          menubaritem_tab_search_regex;

    private JMenu              menu5;
    private JMenu              menubaritem_viewhashtag;
    /**
     * Rebuilt together with the cache, one item per cached hashtag at the same index.
     */
    private JMenuItem[]        menubaritem_viewhashtag_elements;
    private JMenu              menubaritem_tweethashtag;
    private JMenuItem[]        menubaritem_tweethashtag_elements;

    /**
     * Ignores a hashtag that is already cached. Otherwise it appends the tag, evicting the oldest
     * first when needed, and rebuilds the hashtag menu so the new entry can be clicked.
     */
    public void addHashTagCache(String hashTag) {

        for (int i = 0; i < cache_hashTags.size(); i++) {
            if (hashTag.equals(cache_hashTags.get(i))) {
                return;
            }
        }

        // Eviction happens only above 20 entries, before the add. With 21 entries, one is removed
        // and one is added, so the cache never holds more than 21 tags.
        if (cache_hashTags.size() > 20) {
            cache_hashTags.remove(0);
        }
        cache_hashTags.add(hashTag);

        createHashtagMenubar();
    }

    /**
     * Clears the hashtag menu and refills two submenus from the cache. One submenu opens a search
     * tab for a tag; the other appends the tag to the post field. This method needs menu5 to
     * exist, so the constructor calls it only after creating that menu.
     */
    public void createHashtagMenubar() {
        menu5.removeAll();

        menubaritem_viewhashtag = new JMenu("ハッシュタグをタブで開く");
        menubaritem_viewhashtag.addActionListener(this);
        menubaritem_tweethashtag = new JMenu("ハッシュタグを投稿する");
        menubaritem_tweethashtag.addActionListener(this);

        // With an empty cache, each submenu gets a placeholder item that has no listener. The
        // element arrays below then have length zero, so the loops in actionPerformed match
        // nothing.
        if (cache_hashTags.size() == 0) {
            menubaritem_viewhashtag.add(new JMenuItem("ハッシュタグのキャッシュがありません。"));
            menubaritem_tweethashtag.add(new JMenuItem("ハッシュタグのキャッシュがありません。"));
        }

        // The arrays are replaced on every rebuild. Items from an earlier rebuild are no longer in
        // the arrays, so a stale event source cannot be mapped to the wrong tag.
        menubaritem_viewhashtag_elements = new JMenuItem[cache_hashTags.size()];
        menubaritem_tweethashtag_elements = new JMenuItem[cache_hashTags.size()];

        for (int i = 0; i < cache_hashTags.size(); i++) {
            menubaritem_viewhashtag_elements[i] = new JMenuItem(cache_hashTags.get(i));
            menubaritem_viewhashtag.add(menubaritem_viewhashtag_elements[i]);
            menubaritem_viewhashtag_elements[i].addActionListener(this);
            menubaritem_tweethashtag_elements[i] = new JMenuItem(cache_hashTags.get(i));
            menubaritem_tweethashtag.add(menubaritem_tweethashtag_elements[i]);
            menubaritem_tweethashtag_elements[i].addActionListener(this);
        }

        menu5.add(menubaritem_viewhashtag);
        menu5.add(menubaritem_tweethashtag);
    }

    /**
     * Returns a fresh array snapshot of the cache in insertion order; changing the array does not
     * change the cache.
     */
    public String[] getHashTagCacheList() {
        return cache_hashTags.toArray(new String[0]);
    }

    private JMenu              menu4;
    private JMenuItem          menubaritem_opentwitterwebsite;
    private JMenuItem          menubaritem_openfavotter;
    private JMenuItem          menubaritem_openfavstar;
    private JMenuItem          menubaritem_tweetsearch;
    private JMenuItem          menubaritem_versioninfo;
    private JMenuItem          menubaritem_gc;


    private JPopupMenu         popupMenu;
    private JMenuItem          popupitem_favorite;
    private JMenuItem          popupitem_removefavorite;
    private JMenuItem          popupitem_open_browser_user;
    private JMenuItem          popupitem_open_browser_tweet;
    private JMenuItem          popupitem_open_browser_replyto;
    private JMenuItem          popupitem_lutweet;
    private JMenuItem          popupitem_retweet;
    private JMenuItem          popupitem_twitterretweet;
    private JMenuItem          popupitem_openfavotter;
    private JMenuItem          popupitem_open_browser_favorites;
    private JMenuItem          popupitem_open_favorites;
    private JMenuItem          popupitem_showusertimeline;
    private JMenuItem          popupitem_showusertimeline_api;
    private JMenuItem          popupitem_replylist;
    private JMenu              popupsub_openbrowser;
    private JMenuItem          popupitem_tweetpreview;
    private JMenuItem          popupitem_deletePost;
    private JMenuItem          popupitem_getlog_sinceid;
    private JMenuItem          popupitem_getuserlog_sinceid;
    private JMenuItem          popupitem_open_UserDescription;
    /**
     * Rebuilt on each right-click that finds a reply chain. mouseReleased scans it to tell whether
     * a release came from one of these entries.
     */
    private JMenuItem[]        popupitem_replystream;


    private JPopupMenu         popupMenu_tabclose;
    private JMenuItem          popupitem_tabclose;

    private JTabbedPane        tabs;

    private GridBagLayout      tablayout;
    private GridBagConstraints tabgbc;


    /**
     * These three maps, keyed by tab title, are kept in step by createJTable and removeTab. Tabs
     * without a table, such as the stream tab and HTML tabs, appear in none of them.
     */
    private Hashtable<String, JTable>       tabJTables = new Hashtable<String, JTable>();
    private Hashtable<String, MyTableModel> tabTableModel   = new Hashtable<String, MyTableModel>();
    private Hashtable<String, String[]>     tabconstkeywordhashs     = new Hashtable<String, String[]>();


    private JScrollPane        streamScrollPane;
    private Htmlrenderer        streamTextArea;

    /**
     * Remembers which tweets each tab has already shown, under the key tab title + "///" + tweet
     * id. tweetSetToJTables uses it to add each tweet to a tab at most once.
     */
    private Hashtable<String, TweetM> tabProcessedTweet = new Hashtable<String, TweetM>();

    /**
     * Reload interval in seconds. The constructor resets it to the configured minutes times 60,
     * for example 2 minutes gives 120.
     */
    private int                sleepcountdown               = 120;
    private int                displaysleepcountleft        = 0;
    /**
     * Length of the previous timeline fetch. loadTweet flags new timeline tweets only when the new
     * length differs from it. Starting at -1 lets the first non-empty fetch always count as new.
     */
    private int                beforetweet                  = -1;
    /**
     * Mention and direct-message subsets, rebuilt by loadTweet for types 1 and 2. They are read by
     * tweetSetToJTables for the reserved mention and DM tabs, and stay null until the first such
     * load.
     */
    private TweetM[]           reply_tweet_cache            = null;
    private TweetM[]           dm_tweet_cache               = null;
    /**
     * Set when a fetch brings a changed timeline. It is cleared by tweetSetToJTables once a pass
     * over the timeline tab adds nothing; while it is false, that tab is skipped.
     */
    private boolean            existNewTweetTimelineTab                  = false;

    public boolean isExistNewTweetTimelineTab() {
        return existNewTweetTimelineTab;
    }

    /**
     * Characters the post would contain, counting the configured footer, as computed by
     * opTextField and shown in the status label.
     */
    private int                tweetFieldLength             = 0;
    /**
     * Number of label refreshes that should still show the reload text before the countdown comes
     * back; setLabelMessage decrements it once per refresh.
     */
    private int                leftsecmessagecount          = 0;
    /**
     * Id of the tweet being answered. It is set by setReply, sent with the next post, and cleared
     * after any send attempt or when the field becomes empty.
     */
    private Long               replyToId;
    /**
     * While true, the send button does nothing and the label shows the reload text;
     * tweetSetToJTables resets it to false after a full pass.
     */
    private boolean            reloadnow                    = false;
    /**
     * Column order used by every table model. Column 1 always holds the TweetM object that the
     * popup and click handlers cast back, and column 2 holds the date text used as the sort key.
     */
    private final String       columnname[]                 = {"Icon", "Tweet", "Date", "Name"};

    /**
     * Timestamps in milliseconds of recent posts, oldest first, used to compute the posting rate.
     */
    private ArrayList<Long>    postSpeedCounter             = new ArrayList<Long>();

    /**
     * Set only at the very end of the constructor, so callers on other threads can tell whether
     * the menus and tables exist yet.
     */
    private boolean            gui_initialized              = false;


    public void setUserDefColor_To_UserDescription(boolean value) {
        userDescription_useDefColor = value;
    }


    /**
     * Saves the window size, the settings and the tab definitions, then exits the JVM. A failure
     * while saving is printed, and the exit still happens.
     */
    public void endapplication() {
        try {
            TWSettings.window_height = this.getSize().height;
            TWSettings.window_width = this.getSize().width;
            TWSettings.save();
            TWSettings.saveTab(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.exit(0);
    }

    /**
     * Creates menus, the three reserved table tabs and the stream tab, but does not lay out the
     * window; drawScreen() does that later. The frame is shown before its content exists. The
     * close button is routed to endapplication so that settings are saved.
     */
    public TwGUI() {

        System.out.println("GUI Process : 1");

        System.out.println("GUI Process : 2");
        if (!TWSettings.isInitialized()) {
            System.err.println("Initializeが終了していません。設定ファイルの読み込みに失敗した可能性があります");
        }

        System.out.println("GUI Process : 3");
        super.setTitle(VersionInfo.getSoftwareName());
        super.setSize(TWSettings.window_width, TWSettings.window_height);


        // A null reference component centres the window on the screen.
        super.setLocationRelativeTo(null);
        super.setVisible(true);

        System.out.println("GUI Process : 4");

        renderer = new PlainTextCellRenderer(this);

        System.out.println("GUI Process : 5");
        // Scroll layout keeps all tabs on one row with arrows, instead of wrapping into several
        // rows as more user tabs are opened.
        tabs = new JTabbedPane(JTabbedPane.TOP,JTabbedPane.SCROLL_TAB_LAYOUT);
        System.out.println("GUI Process : 6");
        tablayout = new GridBagLayout();
        tabgbc = new GridBagConstraints();
        tabgbc.fill = GridBagConstraints.BOTH;
        sleepcountdown = TWSettings.reloadminute * 60;


        System.out.println("GUI Process : 7");

        // Mnemonic letters are added only outside macOS; the same pattern repeats for every
        // top-level menu.
        if (TUtils.isMac()) {
            menu1 = new JMenu("ファイル／通信");
        } else {
            menu1 = new JMenu("ファイル／通信(F)");
            menu1.setMnemonic('F');
        }

        menubaritem_bitly = new JMenuItem("URL を bit.ly で短縮 ...");
        menubaritem_bitly_title = new JMenuItem("タイトルを取得して URL を短縮 ...");
        menubaritem_iconcacheclear = new JMenuItem("アイコンのキャッシュをクリア");
        menubaritem_addfollow = new JMenuItem("新しくユーザをフォローする");
        menubaritem_config = new JMenuItem("設定 ...");
        menubaritem_exit = new JMenuItem("終了");
        menubaritem_userNet = new JMenu("指定したユーザの情報を取得");
        menubaritem_read_target_user = new JMenuItem("ログを取得 ...");
        menubaritem_userDesc = new JMenuItem("詳細情報を表示 ...");
        menubaritem_userNet.add(menubaritem_userDesc);
        menubaritem_userNet.add(menubaritem_read_target_user);

        menubaritem_userDesc.addActionListener(this);

        menubaritem_twittersearch = new JMenuItem("Twitter検索 ...");

        menu1_reload = new JMenu("再読み込み");
        menubaritem_reload = new JMenuItem("タイムラインを再読み込み");
        menubaritem_DMreload = new JMenuItem("DMを再読み込み");
        menubaritem_Mentionreload = new JMenuItem("Mentionを再読み込み");
        menubaritem_Datereload = new JMenuItem("日付を指定してタイムラインを再読み込み（β） ...");
        menubaritem_stream = new JMenu("Twitter User Stream");
        menubaritem_stream_reconnect = new JMenuItem("Twitter User Stream に再接続");
        menubaritem_stream_disconnect = new JMenuItem("Twitter User Stream から切断");

        menu1.add(menubaritem_bitly);
        menu1.add(menubaritem_bitly_title);
        menu1.add(menubaritem_twittersearch);
        menu1.addSeparator();
        menu1.add(menubaritem_userNet);
        menu1.add(menubaritem_addfollow);
        menu1.addSeparator();
        menu1.add(menu1_reload);
        menu1.add(menubaritem_stream);
        menu1.add(menubaritem_iconcacheclear);
        menu1.addSeparator();
        menu1.add(menubaritem_config);
        menu1.addSeparator();
        menu1.add(menubaritem_exit);

        menu1_reload.add(menubaritem_reload);
        menu1_reload.add(menubaritem_Mentionreload);
        menu1_reload.add(menubaritem_DMreload);
        menubaritem_stream.add(menubaritem_stream_reconnect);
        menubaritem_stream.add(menubaritem_stream_disconnect);

        menubaritem_twittersearch.addActionListener(this);

        menubaritem_bitly.addActionListener(this);
        menubaritem_bitly_title.addActionListener(this);
        menubaritem_addfollow.addActionListener(this);
        menubaritem_read_target_user.addActionListener(this);
        menubaritem_reload.addActionListener(this);
        menubaritem_DMreload.addActionListener(this);
        menubaritem_Mentionreload.addActionListener(this);
        menubaritem_iconcacheclear.addActionListener(this);
        menubaritem_exit.addActionListener(this);
        menubaritem_config.addActionListener(this);
        menubaritem_Datereload.addActionListener(this);
        menubaritem_stream_reconnect.addActionListener(this);
        menubaritem_stream_disconnect.addActionListener(this);

        menubaritem_fontsize_big = new JMenuItem("フォントサイズを大きくする");
        menubaritem_fontsize_small = new JMenuItem("フォントサイズを小さくする");
        menubaritem_screenspace_big = new JMenuItem("タイムラインの表示間隔を広くする");
        menubaritem_screenspace_small = new JMenuItem("タイムラインの表示間隔を狭くする");
        menubaritem_preview_big = new JMenuItem("プレビューエリアを広くする");
        menubaritem_preview_small = new JMenuItem("プレビューエリアを狭くする");
        menubaritem_visiblepreview = new JMenuItem("プレビューエリアを表示/非表示");
        menubaritem_ramen = new JMenuItem("タイムラインを表示/非表示 (麺類大陸モード)");

        if (TUtils.isMac()) {
            menu2 = new JMenu("表示");
        } else {
            menu2 = new JMenu("表示(V)");
            menu2.setMnemonic('V');
        }
        menu2.add(menubaritem_fontsize_big);
        menubaritem_fontsize_big.addActionListener(this);
        menu2.add(menubaritem_fontsize_small);
        menubaritem_fontsize_small.addActionListener(this);
        menu2.addSeparator();
        menu2.add(menubaritem_screenspace_big);
        menubaritem_screenspace_big.addActionListener(this);
        menu2.add(menubaritem_screenspace_small);
        menubaritem_screenspace_small.addActionListener(this);
        menu2.addSeparator();
        menu2.add(menubaritem_visiblepreview);
        menubaritem_visiblepreview.addActionListener(this);
        menu2.add(menubaritem_preview_big);
        menubaritem_preview_big.addActionListener(this);
        menu2.add(menubaritem_preview_small);
        menubaritem_preview_small.addActionListener(this);
        menu2.addSeparator();
        menu2.add(menubaritem_ramen);
        menubaritem_ramen.addActionListener(this);

        menubaritem_tabnew = new JMenuItem("新しいタブを作成");
        menubaritem_tabedit = new JMenuItem("表示中のタブを編集");
        menubaritem_tabdelete = new JMenuItem("表示中のタブを削除");
        menubaritem_tab_search = new JMenuItem("ログを検索する ...");
        menubaritem_tab_search_regex = new JMenuItem("ログを検索する(正規表現を利用する)");

        if (TUtils.isMac()) {
            menu3 = new JMenu("タブ");
        } else {
            menu3 = new JMenu("タブ(T)");
            menu3.setMnemonic('T');
        }
        menu3.add(menubaritem_tab_search);
        menubaritem_tab_search.addActionListener(this);
        menu3.add(menubaritem_tab_search_regex);
        menubaritem_tab_search_regex.addActionListener(this);
        menu3.addSeparator();
        menu3.add(menubaritem_tabnew);
        menubaritem_tabnew.addActionListener(this);
        menu3.add(menubaritem_tabedit);
        menubaritem_tabedit.addActionListener(this);
        menu3.add(menubaritem_tabdelete);
        menubaritem_tabdelete.addActionListener(this);

        menubaritem_opentwitterwebsite = new JMenuItem("twitter.com をブラウザで開く");
        menubaritem_openfavotter = new JMenuItem("ふぁぼったーをブラウザで開く");
        menubaritem_openfavstar = new JMenuItem("favstar をブラウザで開く");
        menubaritem_tweetsearch = new JMenuItem("つぶやきを検索");
        menubaritem_gc = new JMenuItem("GC");
        menubaritem_versioninfo = new JMenuItem("バージョン情報");
        menubaritem_loadmyfavorite = new JMenuItem("自分のお気に入りを新しいタブで表示");

        if (TUtils.isMac()) {
            menu5 = new JMenu("ハッシュタグ");
        } else {
            menu5 = new JMenu("ハッシュタグ(H)");
            menu5.setMnemonic('H');
        }

        // Must follow the creation of menu5, which createHashtagMenubar clears and fills.
        createHashtagMenubar();

        if (TUtils.isMac()) {
            menu4 = new JMenu("その他");
        } else {
            menu4 = new JMenu("その他(E)");
            menu4.setMnemonic('E');
        }
        menu4.add(menubaritem_opentwitterwebsite);
        menubaritem_opentwitterwebsite.addActionListener(this);
        menu4.add(menubaritem_openfavstar);
        menubaritem_openfavstar.addActionListener(this);
        menu4.add(menubaritem_openfavotter);
        menubaritem_openfavotter.addActionListener(this);
        menu4.add(menubaritem_loadmyfavorite);
        menubaritem_loadmyfavorite.addActionListener(this);
        menu4.addSeparator();
        menu4.add(menubaritem_versioninfo);
        menubaritem_versioninfo.addActionListener(this);

        menubar = new JMenuBar();
        menubar.add(menu1);
        menubar.add(menu2);
        menubar.add(menu3);
        menubar.add(menu5);
        menubar.add(menu4);
        this.setJMenuBar(menubar);

        // Creation order fixes the tab order: timeline, mention, DM, then the stream tab.
        // showDefaultTab relies on the timeline being at index 0.
        createDefaultJTable();
        createReplyandDMJTable();

        streamTextArea = new Htmlrenderer(this);
        streamTextArea.addHyperlinkListener(streamTextArea);
        streamTextArea.addMouseListener(streamTextArea);
        streamTextArea.setEditable(false);
        streamTextArea.setFont(new Font(TWSettings.font_face, Font.PLAIN, TWSettings.fontsize));
        streamScrollPane = new JScrollPane(streamTextArea);
        streamScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        streamScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        tabs.add(USERSTREAM_TAB_KEY,streamScrollPane);
        // Closing is left to the listener below, so the window never disappears without the save
        // step in endapplication.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent ev) {
                endapplication();
            }
        });

        gui_initialized = true;

    }

    /**
     * Must run before drawScreen() and before any fetch or action, because those use tclient.
     */
    public void init() {
        tclient = new TTweetNetworkConnector(this);

    }

    public boolean isGUI_initialized() {
        return gui_initialized;
    }

    /**
     * Swaps the placeholder comment in the stream HTML for a font tag with the configured face. It
     * then wraps the text in a page with the same font and a right-aligned footer showing the
     * software name, version and author.
     */
    public void setStreamTextArea(String text) {
        text = text.replace("<!-- replaced -->", "<font face='" + TWSettings.font_face + "'>");
        streamTextArea.setText("<html><body><font face=\"" + TWSettings.font_face + "\">" + text + " <div align=right>" + "<font face='"
                + TWSettings.font_face + "'> <a href=" + "http://homepage.example/" + ">" + VersionInfo.getSoftwareName() + " "
                + VersionInfo.VERSION + " by " + VersionInfo.getAuthorName() + "</a></font></body></html>");
    }

    /**
     * Replaces any tab of the same title with a read-only HTML view and selects it. removeTab only
     * finds the tab here, because HTML tabs are never entered in the table maps.
     */
    public void openHTMLTab(String tabname, String htmltext) {

        removeTab(tabname);

        Htmlrenderer html_textarea = new Htmlrenderer(this);
        html_textarea.addHyperlinkListener(html_textarea);
        html_textarea.setEditable(false);
        html_textarea.setFont(new Font(TWSettings.font_face, Font.PLAIN, TWSettings.fontsize));
        html_textarea.setText(htmltext);
        JScrollPane html_scrollpane = new JScrollPane(html_textarea);
        html_scrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        html_scrollpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        tabs.add(tabname,html_scrollpane);
        html_scrollpane.requestFocus();
        tabs.setSelectedIndex(tabs.indexOfTab(tabname));

    }

    /**
     * A click on a user id in the preview opens either the profile page or a tweet tab for that
     * user, depending on the configured default.
     */
    public void clicked_previewArea_UserID(String screenName) {

        if (TWSettings.useUserDescriptionDefault) {
            openUserDescriptionTab(screenName);
        } else {
            openUserTweetTab(screenName);
        }
    }

    /**
     * Opens or replaces a "User:" tab filtered by "**" plus the screen name, then asks the main
     * loop to fetch that user's tweets into the store the filter reads from.
     */
    public void openUserTweetTab(String screenName) {

        createJTableConst("User:" + screenName, new String[] {"**" + screenName});
        TwMain.receiveUserTweet(screenName);
    }

    /**
     * Picks the profile's own fill colour only when user colours are enabled; otherwise it uses
     * white.
     */
    private String getUserDesc_fillColor(String fillcolor) {
        if (userDescription_useDefColor) {
            return fillcolor;
        } else {
            return "#FFFFFF";
        }

    }

    /**
     * Picks the profile's own text colour only when user colours are enabled; otherwise it uses
     * black.
     */
    private String getUserDesc_textColor(String textcolor) {
        if (userDescription_useDefColor) {
            return textcolor;
        } else {
            return "#000000";
        }
    }

    /**
     * Refreshes the blocked and followed id sets first so the follow status is current. It then
     * fetches the profile and builds an HTML page with counts, profile fields, follow state and
     * action links. Every value taken from the profile is escaped before it goes into the markup.
     */
    public void openUserDescriptionTab(String screenname) {

        try {

            tclient.setBlockingIDs_fromAPI();
            tclient.setFollowingIDs_fromAPI();

            UserDescription userdesc = tclient.getUserDescription(screenname);
            String screennameHtml = escapeHtml(userdesc.getScreenname());
            String textColorHtml = escapeHtml(getUserDesc_textColor(userdesc.getProfile_text_color()));
            String tmp = "<html><body margin=10 padding=10 background='" + escapeHtml(userdesc.getProfile_background_image_url()) + "'>\n<br><br>";

            tmp += "<center><table width=90% border=0 bgcolor='" + escapeHtml(getUserDesc_fillColor(userdesc.getProfile_sidebar_fill_color())) + "'>";
            tmp += "<tr><td width=60 align=left><img width=48 height=48 src='" + escapeHtml(userdesc.getProfile_image_url()) + "'></td>";
            tmp += "<td align=left><font color='" + textColorHtml + "' face='" + TWSettings.font_face
                    + "' size=5><b>" + escapeHtml(userdesc.getUsername()) + "</b></font><br><font face='" + TWSettings.font_face + "' size=3>@"
                    + screennameHtml + " / #" + userdesc.getUserSid() + "" + "</td></tr>";

            tmp += "<tr><td align=left colspan=2><font color='" + textColorHtml + "' face='"
                    + TWSettings.font_face + "'>";

            tmp += "<font color='" + textColorHtml + "' face='" + TWSettings.font_face + "'>";
            tmp += "Following : " + userdesc.getFollowing_count() + "<br>";
            tmp += "Followers : " + userdesc.getFollowers_count() + "<br>";
            tmp += "Listed : " + userdesc.getListed_count() + "<br>";
            tmp += "Tweet : " + userdesc.getStatuses_count() + "<br>";
            tmp += "Favorites : " + userdesc.getFavorites_count() + "<br>";

            if (userdesc.getWebsite() != null && !userdesc.getWebsite().equals("")) {
                tmp += "Web : <a href='" + escapeHtml(userdesc.getWebsite()) + "'>" + escapeHtml(userdesc.getWebsite()) + "</a><br>";
            }

            tmp += "Language : " + escapeHtml(userdesc.getLanguage()) + "<br>";
            tmp += "Location : " + escapeHtml(userdesc.getLocation()) + "<br>";
            tmp += "TIME-ZONE : " + escapeHtml(userdesc.getTimezone()) + "<br>";

            tmp += "<br>Following Status : ";
            long userid_long = userdesc.getUserSid();
            // Following is checked before blocked, so a user in both sets is shown as followed.
            // Only a user who is neither gets a follow link, worded as a request when the account
            // is protected.
            if (tclient.isFollowingUser(userid_long)) {
                tmp += "<b>フォローしています</b>";
                tmp += "<br>　<a href='memoriado:unfollow:" + screennameHtml + "'>フォローを外す</a><br>";
            } else if (tclient.isBlockedUser(userid_long)) {
                tmp += "<b>ブロックしています</b>";
            } else {
                tmp += "<b>フォローしていません</b><br>　";
                if (userdesc.isProtected_user()) {
                    tmp += "<a href='memoriado:follow:" + screennameHtml + "'>フォロー申請をリクエストする</a><br>";
                } else {
                    tmp += "<a href='memoriado:follow:" + screennameHtml + "'>フォローする</a><br>";
                }
            }

            tmp += "<br><br>このユーザに対する操作 : <br>";
            // These links use a custom scheme of the form scheme:action:screenname, and the page's
            // hyperlink handling acts on them rather than opening a browser.
            tmp += "　<a href='memoriado:blockuser:" + screennameHtml + "'>このユーザをブロックする</a><br>";
            tmp += "　<a href='memoriado:reportspam:" + screennameHtml + "'>このユーザをスパム報告</a><br>";

            tmp += "<br>ログ : <br>";
            tmp += "　<a href='memoriado:openusertweet:" + escapeHtml(screenname) + "'>このユーザの Post を新しいタブで表示する</a><br><br>";
            tmp += "　<a href='memoriado:search:@" + escapeHtml(screenname) + "'>このユーザ宛のリプライを公式検索する</a><br><br>";

            tmp += "</td></tr></table>\n";

            // The two colour links carry true or false as an extra field, which the hyperlink
            // handling uses to switch colour mode and reopen the page.
            tmp += "<br><div align=right><table border=0 bgcolor=#FFFFFF><tr><td>　　<font color=#000000 face='" + TWSettings.font_face
                    + "' size=3>" + "<a href='memoriado:useUserDefColor:true:" + screennameHtml + "'>ユーザ個別の配色を使用する</a>　|　"
                    + "<a href='memoriado:useUserDefColor:false:" + screennameHtml + "'>デフォルトの配色を使用する</a></td>　　</tr></table><br></div>";

            openHTMLTab("UserDescription:" + screenname, tmp);
        } catch (Exception ex) {
            // Any failure, including in the two id refreshes, replaces the page with a one-line
            // error in the same tab title.
            openHTMLTab("UserDescription:" + screenname, "ユーザ " + escapeHtml(screenname) + "の情報を取得できませんでした。");
        }
    }

    /**
     * Escapes the five HTML-special characters so profile text cannot change the markup. For
     * example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. String.valueOf turns a null value
     * into the text "null" instead of throwing.
     */
    private static String escapeHtml(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reports the user for spam only after the user confirms the dialog; cancelling does nothing.
     */
    public void reportSpam(String screenname) {
        if (messageDialogYesno(screenname + "を、スパム報告しますか？")) {
            tclient.reportSpam(screenname);
        }
    }

    /**
     * Blocks the user only after the user confirms the dialog.
     */
    public void blockUser(String screenname) {
        if (messageDialogYesno(screenname + "を、ブロックしますか？")) {
            tclient.blockUser(screenname);
        }
    }

    /**
     * Appends to the end of the post field without a separator and keeps any text already typed.
     */
    public void addText_to_TextArea(String text) {
        tweetarea.setText(tweetarea.getText() + text);
    }


    /**
     * Rebuilds the whole content pane from scratch. It keeps the unsent text and recreates the
     * popup items, preview pane, post field, send button and both labels. Grid rows are tabs (0),
     * preview (1), field and button (2), info label (3) and timer label (4). It may be called
     * repeatedly, for example after font or preview-size changes.
     */
    public void drawScreen() {
        long currtime1 = System.currentTimeMillis();

        String escapeTweet = "";
        // Saves the typed text before removeAll discards the old field, so a redraw never loses an
        // unsent post.
        if (tweetarea != null && tweetarea.getText() != null) {
            escapeTweet = tweetarea.getText();
        }

        getContentPane().removeAll();


        layout = new GridBagLayout();
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        this.setLayout(layout);

        // Popup items get a mouse listener rather than an action listener, so their clicks arrive
        // in mouseReleased. Recreating them here means items from before a redraw no longer match.
        popupitem_deletePost = new JMenuItem("この発言を削除");
        popupitem_deletePost.addMouseListener(this);
        popupitem_lutweet = new JMenuItem("この発言をLT");
        popupitem_lutweet.addMouseListener(this);
        popupitem_favorite = new JMenuItem("この発言をFavorite登録");
        popupitem_favorite.addMouseListener(this);
        popupitem_removefavorite = new JMenuItem("この発言をFavorite解除");
        popupitem_removefavorite.addMouseListener(this);
        popupitem_twitterretweet = new JMenuItem("この発言を公式RT");
        popupitem_twitterretweet.addMouseListener(this);
        popupitem_retweet = new JMenuItem("この発言を非公式RT");
        popupitem_retweet.addMouseListener(this);
        popupitem_showusertimeline_api = new JMenuItem("このユーザの発言だけを表示");
        popupitem_showusertimeline_api.addMouseListener(this);
        popupitem_open_browser_user = new JMenuItem("このユーザをブラウザで表示");
        popupitem_open_browser_user.addMouseListener(this);
        popupitem_open_browser_tweet = new JMenuItem("この発言をブラウザで表示");
        popupitem_open_browser_tweet.addMouseListener(this);
        popupitem_replylist = new JMenuItem("発言の流れを表示");
        popupitem_replylist.addMouseListener(this);
        popupitem_openfavotter = new JMenuItem("ふぁぼったーでこのユーザを表示");
        popupitem_openfavotter.addMouseListener(this);
        popupitem_open_browser_favorites = new JMenuItem("このユーザのお気に入りをブラウザで表示");
        popupitem_open_browser_favorites.addMouseListener(this);
        popupitem_open_favorites = new JMenuItem("新しいタブでこのユーザのお気に入りを表示");
        popupitem_open_favorites.addMouseListener(this);
        popupitem_getlog_sinceid = new JMenuItem("これ以前のタイムラインを取得する");
        popupitem_getlog_sinceid.addMouseListener(this);
        popupitem_getuserlog_sinceid = new JMenuItem("このユーザの、これ以前のログを取得する");
        popupitem_getuserlog_sinceid.addMouseListener(this);
        popupitem_tweetpreview = new JMenuItem("***preview***");
        popupitem_tweetpreview.addMouseListener(this);

        popupitem_open_UserDescription = new JMenuItem("このユーザの詳細情報を表示");
        popupitem_open_UserDescription.addMouseListener(this);

        gbc.weightx = 0;
        // The tabs and the preview share the extra height by weight. The tabs get 17.5 minus
        // preview_height and the preview gets preview_height. With preview_height 2.5 the split is
        // 15 to 2.5, so the tabs take about 86 percent.
        gbc.weighty = 17.5 - TWSettings.preview_height;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(tabs, gbc);
        getContentPane().add(tabs);

        previewarea = new Htmlrenderer(this);
        previewarea.addHyperlinkListener(previewarea);
        previewarea.addMouseListener(previewarea);
        previewarea.setEditable(false);
        previewarea.setPreferredSize(new Dimension(1280,90));
        prev_scrollpane = new JScrollPane(previewarea);
        prev_scrollpane.setPreferredSize(new Dimension(1280,90));
        gbc.weightx = 1;
        gbc.weighty = TWSettings.preview_height;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(prev_scrollpane, gbc);
        getContentPane().add(prev_scrollpane);

        tweetarea = new JTextField();
        tweetarea.addActionListener(this);
        tweetarea.setText(escapeTweet);
        tweetarea.setEditable(true);
        gbc.weightx = 24;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 2;
        // RELATIVE makes the field the next-to-last cell in its row, leaving the last cell to the
        // send button, which ends the row with REMAINDER.
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        layout.setConstraints(tweetarea, gbc);
        getContentPane().add(tweetarea);

        sendbutton = new JButton("Post / Reload");
        sendbutton.addActionListener(this);
        gbc.weightx = 1;
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(sendbutton, gbc);
        getContentPane().add(sendbutton);

        gbc.weightx = 1;
        gbc.weighty = 0;
        infolabel = new JLabel();
        // Must come after infolabel is created, because setLabelMessage writes into it; it also
        // reads the connector, so init() must have run.
        setLabelMessage();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(infolabel, gbc);
        getContentPane().add(infolabel);

        timerlabel = new JLabel();
        // The argument is ignored; this only refreshes the label text.
        setLeftSecMessage(0);
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(timerlabel, gbc);
        getContentPane().add(timerlabel);

        long currtime2 = System.currentTimeMillis();
        long currs = currtime2 - currtime1;
        System.out.println("GUI Build Process time : " + currs + "ms");
    }

    public JTable getDefaultJTable() {
        return tabJTables.get(DEFAULT_TIMELINE_TAB_KEY);
    }

    public void createDefaultJTable() {
        createJTableConst(DEFAULT_TIMELINE_TAB_KEY, new String[] {});
    }

    public void createReplyandDMJTable() {
        createJTableConst(REPLY_TIMELINE_TAB_KEY, new String[] {});
        createJTableConst(DM_TAB_KEY, new String[] {});
    }

    /**
     * Creates or replaces the table tab for key and stores consts as its filter words. The words
     * decide which held tweets tweetSetToJTables puts into the tab. An entry starting with "**"
     * selects by user or by a special tag, as the callers here use it.
     */
    public void createJTableConst(String key, String[] consts) {

        MyTableModel tmptableModel = new MyTableModel(columnname, 0);
        JTable mytablearea = new JTable(tmptableModel);

        createJTable(key, mytablearea, tmptableModel);
        tabconstkeywordhashs.put(key, consts);
    }

    /**
     * Stores no filter words, so tweetSetToJTables skips this tab until words are set.
     */
    public void createJTable(String key) {

        MyTableModel tmptableModel = new MyTableModel(columnname, 0);
        JTable mytablearea = new JTable(tmptableModel);

        createJTable(key, mytablearea, tmptableModel);
    }

    /**
     * Gives a table the shared read-only renderer and a date-descending sorter, and sizes its
     * columns. The table then either becomes a new tab or replaces the table of an existing tab
     * with the same key. The tab for key ends up selected either way.
     */
    public void createJTable(String key, JTable _tablearea, MyTableModel _tablemodel) {
        TableMouseEventExecuter mouseEventExe = new TableMouseEventExecuter(this);

        renderer.setEditable(false);



        _tablearea.setAutoCreateColumnsFromModel(true);
        _tablearea.setDefaultRenderer(Object.class, renderer);
        // A null default editor keeps every cell read-only, so a double click on a tweet does not
        // start editing.
        _tablearea.setDefaultEditor(Object.class, null);

        _tablearea.setRowHeight(TWSettings.screenspace);
        _tablearea.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        // The icon column is fixed to the row height, so icons stay square, and it follows
        // screenspace when that setting changes.
        _tablearea.getColumn(columnname[0]).setMaxWidth(TWSettings.screenspace);
        _tablearea.getColumn(columnname[0]).setMinWidth(TWSettings.screenspace);
        _tablearea.getColumn(columnname[0]).setResizable(true);
        _tablearea.getColumn(columnname[1]).setResizable(true);

        _tablearea.getColumn(columnname[2]).setResizable(true);
        _tablearea.getColumn(columnname[2]).setMaxWidth(100);
        _tablearea.getColumn(columnname[2]).setWidth(100);

        _tablearea.getColumn(columnname[3]).setResizable(true);
        _tablearea.getColumn(columnname[3]).setMaxWidth(80);
        _tablearea.getColumn(columnname[3]).setWidth(80);
        _tablearea.setAutoCreateRowSorter(false);
        _tablearea.setDragEnabled(false);

        // Rows are sorted on column 2 (the date text) in descending order. Because the column type
        // is Object, the order follows the text of the date values, not a parsed time.
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(_tablemodel);
        sorter.setMaxSortKeys(2);
        ArrayList<RowSorter.SortKey> sortkeylist = new ArrayList<RowSorter.SortKey>();
        sortkeylist.add(new RowSorter.SortKey(2, SortOrder.DESCENDING));
        sorter.setSortKeys(sortkeylist);
        _tablearea.setRowSorter(sorter);

        _tablearea.addMouseListener(mouseEventExe);
        // The table's name is its tab key, so a mouse handler holding only the table can tell
        // which tab it belongs to.
        _tablearea.setName(key);

        JScrollPane scrollpane = new JScrollPane(_tablearea);
        scrollpane.setPreferredSize(new Dimension(64,64));
        tabgbc.weightx = 0;
        tabgbc.weighty = 0;
        tabgbc.gridx = 0;
        tabgbc.gridy = 0;
        tabgbc.gridwidth = GridBagConstraints.REMAINDER;
        tablayout.setConstraints(scrollpane, tabgbc);

        // A new key creates a tab. An existing key swaps the table and model held in the maps,
        // shows the new table in its tab and forgets the tab's processed tweets.
        if (tabJTables.get(key) == null) {
            tabTableModel.put(key, _tablemodel);
            tabJTables.put(key, _tablearea);
            tabs.add(key,scrollpane);
            System.out.println("タブ" + key + " を新規作成");
        } else {
            tabJTables.remove(key);
            tabJTables.put(key, _tablearea);
            tabTableModel.remove(key);
            tabTableModel.put(key, _tablemodel);
            tabs.setComponentAt(tabs.indexOfTab(key), scrollpane);
            // Clearing the processed set lets the next tweetSetToJTables pass fill the fresh model
            // with every matching held tweet again.
            clearTabProcessedTweetHashs(key);
            System.out.println("タブ" + key + " を置換");
        }
        tabs.setSelectedIndex(tabs.indexOfTab(key));
    }

    /**
     * Hashtable iteration order is unspecified, so callers must not rely on the order of the
     * returned tables.
     */
    public JTable[] getAllJTable() {
        if (tabJTables.values().size() < 1) {
            return new JTable[0];
        } else {
            return tabJTables.values().toArray(new JTable[0]);
        }
    }

    public String[] getAllJTableKeys() {
        return tabJTables.keySet().toArray(new String[0]);
    }

    public void repaintAllJTable() {
        JTable alljtable[] = getAllJTable();
        for (int i = 0; i < alljtable.length; i++) {
            alljtable[i].revalidate();
            alljtable[i].repaint();
        }
    }

    /**
     * Returns the live map, not a copy; changes made by a caller affect which tabs are filtered
     * and how.
     */
    public Hashtable<String, String[]> getAllJTableConst() {
        return tabconstkeywordhashs;
    }

    public String getSelectedTabName() {
        return tabs.getTitleAt(tabs.getSelectedIndex());
    }

    /**
     * Requires the selected tab to be a scroll pane whose viewport holds a JTable. On the stream
     * tab or an HTML tab the cast throws ClassCastException. Returns -1 when no row is selected;
     * the index refers to the view, so it follows the current sort.
     */
    public int getSelectedRowTab() {
        Container scrollcomponent = (Container) tabs.getSelectedComponent();
        Component tablecomponent = ((JViewport) scrollcomponent.getComponent(0)).getComponent(0);
        return ((JTable) tablecomponent).getSelectedRow();
    }

    public int getSelectedColumnTab() {
        Container scrollcomponent = (Container) tabs.getSelectedComponent();
        Component tablecomponent = ((JViewport) scrollcomponent.getComponent(0)).getComponent(0);
        return ((JTable) tablecomponent).getSelectedColumn();
    }

    public JTable getSelectedJTable() {
        Container scrollcomponent = (Container) tabs.getSelectedComponent();
        Component tablecomponent = ((JViewport) scrollcomponent.getComponent(0)).getComponent(0);
        return ((JTable) tablecomponent);
    }

    /**
     * Opens the search tab first, so that matching results can be filtered into it, then runs the
     * search. The returned array is only used to report an empty result. Failures are shown as an
     * error dialog instead of being thrown.
     */
    public void execTwitterSearch(String text) {
        try {
            openSearchtab(text);
            TweetM[] messages = tclient.getSearchResponse(7, text);
            if (messages == null || messages.length < 1) {
                messageDialog(text + " と一致した検索結果はありませんでした。", "エラー");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            meseageDialogError("公式Twitter検索が利用できませんでした。\nサービスが利用できなくなっている可能性があります。\n\n" + ex.getMessage());
        }
    }

    /**
     * Every branch compares the event source independently rather than as an else-if chain. A
     * branch that returns early, such as a cancelled input dialog, ends the whole method,
     * including the hashtag loops at the end.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {

        if (ev.getSource() == menubaritem_twittersearch) {
            String searchSTR = inputDialog("公式Twitter検索を利用して、ログを取得します。\n検索するキーワードを入力してください。\n\nハッシュタグも指定できます。");
            if (searchSTR != null && searchSTR.length() > 0) {
                execTwitterSearch(searchSTR);
            }
        }

        if (ev.getSource() == menubaritem_bitly) {
            String tmpUrl = inputDialog("bit.ly で短縮する URL を入力して下さい");
            // Inputs of six characters or fewer are ignored without a message. Otherwise the
            // shortened URL is appended directly after the current text.
            if (tmpUrl != null && tmpUrl.length() > 6) {
                try {
                    tweetarea.setText(tweetarea.getText() + tclient.getShortenUrl(tmpUrl));
                } catch (Exception ex) {
                    meseageDialogError("URLの短縮に失敗しました。\nサービスが利用できなくなっている可能性があります。\n\n" + ex.getMessage());
                }
            }
        }

        // Fetches the page title first, then the short URL, and appends each to the field. The two
        // steps fail separately, so the title can be added even when shortening fails, and the
        // other way round.
        if (ev.getSource() == menubaritem_bitly_title) {
            String tmpUrl = inputDialog("bit.ly で短縮する URL を入力して下さい\ntitle タグの内容も自動的に取得しますが、スクリプトを使用している等の理由で取得できないサイトもあります。");
            if (tmpUrl != null && tmpUrl.length() > 6) {
                try {
                    tweetarea.setText(tweetarea.getText() + tclient.getTitleTag(tmpUrl));
                } catch (Exception ex) {
                    meseageDialogError("Titleの取得に失敗しました。サイトが利用できなくなっている可能性があります。\n\n" + ex.getMessage());
                }
                try {
                    tweetarea.setText(tweetarea.getText() + " " + tclient.getShortenUrl(tmpUrl));
                } catch (Exception ex) {
                    meseageDialogError("URLの短縮に失敗しました。\nサービスが利用できなくなっている可能性があります。\n\n" + ex.getMessage());
                }
            }
        }

        if (ev.getSource() == menubaritem_addfollow) {
            String usrid = JOptionPane.showInputDialog(this, "新しくフォローするユーザIDを入力");

            if (usrid == null || usrid.length() < 1) {
                return;
            }
            TwMain.addFollow(usrid);
            repaintAllJTable();
        }

        if (ev.getSource() == menubaritem_read_target_user) {
            String usrid = JOptionPane.showInputDialog(this, "どのユーザのログを取得しますか？\nAPIからPOSTを取得し、新しいタブで表示します。");

            if (usrid == null || usrid.length() < 1) {
                return;
            }
            createJTableConst("User:" + usrid, new String[] {"**" + usrid});
            TwMain.receiveUserTweet(usrid);
            repaintAllJTable();
        }

        if (ev.getSource() == menubaritem_userDesc) {
            String usrid = JOptionPane.showInputDialog(this, "どのユーザの詳細情報を取得しますか？\nAPIから取得し、新しいタブで表示します。");

            if (usrid == null || usrid.length() < 1) {
                return;
            }

            openUserDescriptionTab(usrid);
        }

        if (ev.getSource() == menubaritem_loadmyfavorite) {

            // The tab key and filter word both use the signed-in account id, so opening it again
            // replaces the same tab.
            createJTableConst("Favorite:" + tclient.id, new String[] {"**favorite:" + tclient.id});
            TwMain.receiveFavorite(tclient.id);
        }

        if (ev.getSource() == menubaritem_preview_small) {
            // Shrinks the preview weight in steps of 0.25 while it is above zero, then saves and
            // redraws so the new weights take effect.
            if (TWSettings.preview_height > 0) {
                TWSettings.preview_height = TWSettings.preview_height - 0.25;
            }
            TWSettings.save();
            drawScreen();
        }

        // Toggles the saved flag and hides or shows the whole tab pane to match, leaving only the
        // preview and post field visible.
        if (ev.getSource() == menubaritem_ramen) {
            if (TWSettings.ramenmode) {
                TWSettings.ramenmode = false;
            } else {
                TWSettings.ramenmode = true;
            }
            if (TWSettings.ramenmode) {
                tabs.setVisible(false);
            } else {
                tabs.setVisible(true);
            }
            TWSettings.save();
            drawScreen();
        }

        if (ev.getSource() == menubaritem_preview_big) {
            // Grows the preview weight in steps of 0.25 only while it is below 10.
            if (TWSettings.preview_height < 10) {
                TWSettings.preview_height = TWSettings.preview_height + 0.25;
            }
            TWSettings.save();
            drawScreen();
        }

        // Toggles preview visibility for this session only; the state is not saved and a redraw
        // creates a visible preview again.
        if (ev.getSource() == menubaritem_visiblepreview) {
            if (prev_scrollpane.isVisible()) {
                prev_scrollpane.setVisible(false);
            } else {
                prev_scrollpane.setVisible(true);
            }
        }

        if (ev.getSource() == menubaritem_versioninfo) {
            System.gc();
            if (!TWSettings.outputLog) {
                messageDialog(VersionInfo.getSoftwareName() + " : Ver " + VersionInfo.VERSION + "\nby "
                        + VersionInfo.getAuthorName() + "\n\nJava " + TUtils.getJavaVersion(), "バージョン情報");
            } else {
                String logfn = LogWriter.getLogFileName();
                if (logfn == null) {
                    logfn = "(ファイル名未設定)";
                }
                messageDialog(VersionInfo.getSoftwareName() + " : Ver " + VersionInfo.VERSION + "\nby "
                        + VersionInfo.getAuthorName() + "\n\nJava " + TUtils.getJavaVersion() + "\n\nログを " + logfn + " に保存中", "バージョン情報");
            }
        }

        if (ev.getSource() == menubaritem_opentwitterwebsite) {
            String url = "http://twitter.com";
            TUtils.openURL(url);
        }

        if (ev.getSource() == menubaritem_openfavotter) {
            String url = "http://favotter.net/user/" + tclient.id;
            TUtils.openURL(url);
        }

        if (ev.getSource() == menubaritem_openfavstar) {
            String url = "http://ja.favstar.fm/users/" + tclient.id + "/recent";
            TUtils.openURL(url);
        }

        if (ev.getSource() == menubaritem_screenspace_small) {
            // Row height drops by 4 only while above 30, so from 34 it reaches 30 and stops. Every
            // table's icon column is resized to stay square. The setting is saved even when
            // nothing changed.
            if (TWSettings.screenspace > 30) {
                TWSettings.screenspace = TWSettings.screenspace - 4;
                JTable[] jtables = getAllJTable();
                for (int i = 0; i < jtables.length; i++) {
                    jtables[i].setRowHeight(TWSettings.screenspace);
                    jtables[i].getColumn(columnname[0]).setMaxWidth(TWSettings.screenspace);
                    jtables[i].getColumn(columnname[0]).setMinWidth(TWSettings.screenspace);
                }
                repaintAllJTable();
            }
            TWSettings.save();
        }

        if (ev.getSource() == menubaritem_screenspace_big) {
            // Row height grows by 4 only while below 256; the icon column follows so icons stay
            // square.
            if (TWSettings.screenspace < 256) {
                TWSettings.screenspace = TWSettings.screenspace + 4;
                JTable[] jtables = getAllJTable();
                for (int i = 0; i < jtables.length; i++) {
                    jtables[i].setRowHeight(TWSettings.screenspace);
                    jtables[i].getColumn(columnname[0]).setMaxWidth(TWSettings.screenspace);
                    jtables[i].getColumn(columnname[0]).setMinWidth(TWSettings.screenspace);
                }
                repaintAllJTable();
            }
            TWSettings.save();
        }

        if (ev.getSource() == menubaritem_fontsize_small) {
            // Keeps the font size between 8 and 20. The redraw happens only when the size actually
            // changed.
            if (TWSettings.fontsize > 8) {
                TWSettings.fontsize = TWSettings.fontsize - 1;
                repaintAllJTable();
                drawScreen();
            } else {
                TWSettings.fontsize = 8;
            }
            TWSettings.save();
        }

        if (ev.getSource() == menubaritem_fontsize_big) {
            if (TWSettings.fontsize < 20) {
                TWSettings.fontsize = TWSettings.fontsize + 1;
                repaintAllJTable();
                drawScreen();
            } else {
                TWSettings.fontsize = 20;
            }
            TWSettings.save();
        }

        if (ev.getSource() == menubaritem_iconcacheclear) {
            IconFactory.reloadAll();
        }

        if (ev.getSource() == menubaritem_exit) {
            endapplication();
        }

        // An empty field asks the main loop to reload. Otherwise the text is handed to the main
        // loop through TwMain.sendTweet instead of being sent here. The 140-character limit is
        // skipped when the text contains a URL.
        if (ev.getSource() == sendbutton) {
            tweetarea.requestFocus();
            if (!reloadnow) {
                if (tweetarea.getText() == null || tweetarea.getText().length() < 1) {
                    TwMain.pushButton = true;
                } else {
                    // texts with a URL may exceed 140 chars since the URL gets shortened
                    if (tweetarea.getText().length() <= 140 || tweetarea.getText().indexOf("http://") > -1 || tweetarea.getText().indexOf("https://") > -1) {
                        TwMain.sendTweet = tweetarea.getText();
                    } else {
                        meseageDialogError("140文字を超えています！");
                    }
                }
            }
        }

        if (ev.getSource() == tweetarea) {
            System.out.println(tweetarea.getText().length() + " length");
        }

        if (ev.getSource() == menubaritem_reload) {
            TwMain.pushButton = true;
        }

        if (ev.getSource() == menubaritem_DMreload) {
            TwMain.goDMReload = true;
        }

        if (ev.getSource() == menubaritem_Mentionreload) {
            TwMain.goMentionReload = true;
        }

        if (ev.getSource() == menubaritem_stream_reconnect) {
            tclient.connectUserStream();
        }

        if (ev.getSource() == menubaritem_stream_disconnect) {
            tclient.disconnectUserStream();
        }

        if (ev.getSource() == menubaritem_Datereload) {
            String tmpString =
                    JOptionPane.showInputDialog(this, "PageIDログを取得する日時を入力 (yyyy-MM-ddのように指定します。)", TUtils.getFormattedDateOnly(new Date()));
            if (tmpString == null || tmpString.length() < 1) {
                return;
            }

            try {
                // Only checks that the text parses as a date; a bad format is reported in a
                // dialog.
                TUtils.formatter_DateOnly.parse(tmpString);
            } catch (Exception ex) {
                ex.printStackTrace();
                meseageDialogError("日時のフォーマットを解釈できませんでした。\n書式が間違っているかもしれません。", "エラー");
            }
        }

        if (ev.getSource() == menubaritem_config) {
            openConfigDialog();
        }

        if (ev.getSource() == menubaritem_tabnew) {
            String tabname = JOptionPane.showInputDialog(this, "タブの名前を入力");
            if (tabname == null || tabname.length() < 1) {
                return;
            }
            // A new tab name must be unused and must not start with '*', the prefix of the
            // reserved tabs. The edit dialog then collects the filter words and reports back
            // through tabeditcompleted.
            if (tabJTables.get(tabname) == null && tabname.charAt(0) != '*') {
                TabEditScreen tabedit = new TabEditScreen(this, tabname, "");
                tabedit.setNewtab(true);
            } else {
                meseageDialogError("その名前は使用できません", "エラー");
            }
        }

        if (ev.getSource() == menubaritem_tabedit) {
            // Editing is refused for reserved tabs and for tabs marked with the shared do-not-edit
            // array, such as reply list tabs.
            if (getSelectedTabName().charAt(0) != '*' && !tabconstkeywordhashs.get(getSelectedTabName()).equals(DO_NOT_EDIT_CONST_VALUE)) {
                TabEditScreen tabedit = new TabEditScreen(this,getSelectedTabName(),tabconstkeywordhashs.get(getSelectedTabName()));
                tabedit.setNewtab(false);

            } else {
                meseageDialogError("このタブは編集できません", "エラー");
            }
        }

        if (ev.getSource() == menubaritem_tabdelete) {
            if (getSelectedTabName().charAt(0) != '*') {
                String targetTabname = tabs.getTitleAt(tabs.getSelectedIndex());
                System.out.println("タブを削除します : " + targetTabname);
                removeTab(targetTabname);
            } else {
                meseageDialogError("このタブは削除できません", "エラー");
            }
        }

        if (ev.getSource() == menubaritem_tab_search) {
            String tabname = JOptionPane.showInputDialog(this, "指定したキーワードで、取得済みのログを検索します(APIは消費しません)。\nつぶやき、ID、日時などを指定できます。");
            if (tabname == null || tabname.length() < 1) {
                return;
            }
            if (tabJTables.get(tabname) == null && tabname.charAt(0) != '*') {
                // The whole input becomes a single filter word, and the tab is titled "SEARCH : "
                // followed by the input.
                createJTableConst("SEARCH : " + tabname, new String[] {tabname});
            } else {
                meseageDialogError("その名前では検索できません", "エラー");
            }
        }

        if (ev.getSource() == menubaritem_tab_search_regex) {
            String tabname = JOptionPane.showInputDialog(this, "正規表現でログの検索条件を指定できます。");
            if (tabname == null || tabname.length() < 1) {
                return;
            }
            if (tabJTables.get(tabname) == null) {
                // The "RegEX" title prefix makes tweetSetToJTables treat the first filter word as
                // a regular expression instead of a keyword.
                createJTableConst("RegEX : " + tabname, new String[] {tabname});
            } else {
                meseageDialogError("その名前では検索できません", "エラー");
            }
        }

        // Because the element arrays and the cache share indexes, the index of the clicked item
        // gives its hashtag directly.
        for (int i = 0; i < menubaritem_viewhashtag_elements.length; i++) {
            if (ev.getSource() == menubaritem_viewhashtag_elements[i]) {
                openSearchtab_and_load(cache_hashTags.get(i));
            }
        }

        for (int i = 0; i < menubaritem_tweethashtag_elements.length; i++) {
            if (ev.getSource() == menubaritem_tweethashtag_elements[i]) {
                addText_to_TextArea(cache_hashTags.get(i));
            }
        }
    }

    /**
     * Returns an empty icon when there is no icon URL or the icon cannot be loaded, so callers
     * always get a usable object.
     */
    public ImageIcon getSelfIcon() {
        ImageIcon selficon = new ImageIcon();
        if (tclient.getSelfIconUrl() != null && !tclient.getSelfIconUrl().equals("")) {
            try {
                selficon = IconFactory.getIcon(tclient.getSelfIconUrl());
            } catch (Exception ec) {
                return new ImageIcon();
            }
        }
        return selficon;
    }

    /**
     * Inserts a notice row at model row 0 of the timeline table, under the account's own name.
     * deleteSysOfflineMessage removes such rows before the next timeline load.
     */
    public void setOfflineMessage(String offlineString) {
        TweetM offlinemessage = TweetM.createOfflineMessageTweet(offlineString);
        ((MyTableModel) (getDefaultJTable().getModel())).insertRow(0,
                new Object[] {new ImageIcon(),offlinemessage,offlinemessage.getCreatedAtDateString(),tclient.id});
        getDefaultJTable().revalidate();
        getDefaultJTable().repaint();
    }

    /**
     * Starts a background sender with the text and the reply target, then clears the field. If the
     * post held a hashtag longer than two characters, that tag is put back into the field,
     * selected, for the next post. It is also cached without its first character.
     */
    public void sendTweet() {
        try {
            if (tweetarea.getText() != null && tweetarea.getText().length() > 0) {

                String tmpHashtagValue = TUtils.getMatchHashTAGPtn(tweetarea.getText());
                addpostspeedcounter();
                System.out.println(getpostspeedcount());
                TweetSendRunner tweetsendthread = new TweetSendRunner(this, tclient, tweetarea.getText(), replyToId);
                tweetsendthread.start();

                tweetarea.setText("");
                TwMain.sendTweet = "";
                if (tmpHashtagValue != null && tmpHashtagValue.length() > 2) {
                    tweetarea.setText(tmpHashtagValue);
                    addHashTagCache(tmpHashtagValue.substring(1));
                    createHashtagMenubar();
                    tweetarea.selectAll();
                }

            }
        } catch (Exception ex) {
            setSystemMessage("送信に失敗しました : " + ex.getMessage());
            ex.printStackTrace();
        }

        // Runs whether or not sending started, so a reply target never carries over to the next
        // post.
        tweetarea.setEditable(true);
        replyToId = null;

    }

    /**
     * Deletes the filter words, the tab, the table, the model and the processed-tweet keys for the
     * title. Each step is independent, so a missing piece does not stop the rest. For example,
     * indexOfTab returns -1 for an unknown title, the removal throws, and the exception is
     * swallowed.
     */
    public void removeTab(String tabname) {

        try {
            tabconstkeywordhashs.remove(tabname);
        } catch (Exception e) {
            ;
        }
        try {
            tabs.remove(tabs.indexOfTab(tabname));
        } catch (Exception e) {
            ;
        }
        tabJTables.remove(tabname);
        tabTableModel.remove(tabname);
        try {
            clearTabProcessedTweetHashs(tabname);
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Removes processed markers by the prefix title + "///". For tab "A" this removes "A///123"
     * but not "AB///123", because the separator is part of the prefix.
     */
    public void clearTabProcessedTweetHashs(String tabname) {
        String key[] = tabProcessedTweet.keySet().toArray(new String[0]);
        for (int i = 0; i < key.length; i++) {
            if (key[i].startsWith(tabname + "///")) {
                tabProcessedTweet.remove(key[i]);
            }
        }
    }

    public void addFollow(String screenName) {
        try {
            if (messageDialogYesno(screenName + " を、フォローしますか？")) {
                tclient.addFollow(screenName);
            }
        } catch (TwitterException ex) {
            String message = tclient.getTwitterExceptionMessage(ex);
            meseageDialogError("失敗しました。\n\n" + message);
        }
    }

    public void removeFollow(String screenName) {
        try {
            if (messageDialogYesno(screenName + " のフォローを解除しますか？")) {
                tclient.removeFollow(screenName);
            }
        } catch (TwitterException ex) {
            String message = tclient.getTwitterExceptionMessage(ex);
            meseageDialogError("失敗しました。\n\n" + message);
        }
    }

    /**
     * Runs the search before creating the tab, and creates the tab even when the search fails; the
     * error is shown in a dialog.
     */
    public void openSearchtab_and_load(String hashtag) {
        removeTab("search:" + hashtag);
        try {
            tclient.getSearchResponse(7, hashtag);
        } catch (TwitterException e) {
            String message = tclient.getTwitterExceptionMessage(e);
            meseageDialogError("失敗しました。\n\n" + message);
        } catch (Exception e) {
            e.printStackTrace();
            meseageDialogError("エラー\n\n" + e.toString());
        }
        createJTableConst("search:" + hashtag, new String[] {hashtag});
    }

    public void openSearchtab(String hashtag) {
        removeTab("search:" + hashtag);
        createJTableConst("search:" + hashtag, new String[] {hashtag});
    }

    /**
     * Replaces the tab without requesting new tweets, so it only shows tweets already held.
     */
    public void openusertab(String userid) {
        removeTab("user:" + userid);
        createJTableConst("user:" + userid, new String[] {"**" + userid});
    }

    /**
     * Requests the user's tweets from the main loop, then recreates the tab filtered by "**" plus
     * the id.
     */
    public void openusertab_and_load(String userid) {
        removeTab("user:" + userid);
        TwMain.receiveUserTweet(userid);
        createJTableConst("user:" + userid, new String[] {"**" + userid});

    }

    /**
     * A null result means the edit dialog was cancelled and nothing changes. Otherwise the tab's
     * table is recreated with the new words, the window is redrawn, and the tab is filled from
     * held tweets at once.
     */
    public void tabeditcompleted(String tabname, String[] consts) {

        if (consts != null) {
            createJTableConst(tabname,consts);
            drawScreen();
            tweetSetToJTables(tabname);
        }

    }

    /**
     * Only raises the flag; the main loop does the actual reload.
     */
    synchronized public void reload() {
        TwMain.pushButton = true;
    }

    public boolean existTab(String key) {
        String tables[] = getAllJTableKeys();
        for (int i = 0; i < tables.length; i++) {
            if (tables[i].equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the tweets that match one tab and are not yet shown to that tab's model. For the
     * timeline it takes all held tweets; for mention and DM the cached subsets; for "RegEX" tabs a
     * regular-expression match; for other tabs a keyword match. It skips unknown tabs, tabs with
     * the do-not-edit marker, and a timeline with no new tweets.
     */
    public void tweetSetToJTables(String targetTab) {

        String[] constword = tabconstkeywordhashs.get(targetTab);

        if (constword == null || constword.equals(DO_NOT_EDIT_CONST_VALUE)) {
            return;
        }


        TweetM tweetTemp[] = null;
        if (targetTab.equals(DEFAULT_TIMELINE_TAB_KEY)) {
            tweetTemp = TweetHolder.getAllTweet();
            // The timeline tab is filled only while new tweets have been flagged, which saves
            // scanning every held tweet on each pass.
            if (!isExistNewTweetTimelineTab()) {
                return;
            }
        } else if (targetTab.equals(REPLY_TIMELINE_TAB_KEY)) {
            tweetTemp = reply_tweet_cache;
        } else if (targetTab.equals(DM_TAB_KEY)) {
            tweetTemp = dm_tweet_cache;
        } else if (targetTab.startsWith("RegEX")) {
            tweetTemp = TweetHolder.getKeywordExistTweetRegEX(TweetHolder.getAllTweet(), constword[0]);
        } else {
            tweetTemp = TweetHolder.getKeywordExistTweet(TweetHolder.getAllTweet(), constword);
        }

        if (tweetTemp == null) {
            return;
        }


        MyTableModel tmptm = null;
        if (tabJTables.get(targetTab).getModel() == null) {
            tmptm = new MyTableModel(columnname, 0);
        }
        else {
            tmptm = ((MyTableModel) tabJTables.get(targetTab).getModel());
        }

        int processed = 0;
        long beforems = System.currentTimeMillis();
        for (int j = 0; j < tweetTemp.length; j++) {
            TweetM tweetLine = tweetTemp[j];
            if (tabProcessedTweet.get(targetTab + "///" + tweetLine.getSid().toString()) == null) {
                // The timeline tab takes only normal timeline tweets, and direct messages go only
                // to the DM tab.
                if (!(targetTab.equals(DEFAULT_TIMELINE_TAB_KEY) && !tweetLine.isNormaltimeline())) {
                    if (!(!targetTab.equals(DM_TAB_KEY) && tweetLine.isDirectMessage())) {
                        long afterms = System.currentTimeMillis();
                        processed++;

                        // limit each pass to about 130 ms and 300 rows
                        if (beforems + 130 < afterms || processed > 299) {
                            break;
                        }
                        // Marked before the row is added, so the tweet is never added twice to
                        // this tab, even if later trimming removes its row.
                        tabProcessedTweet.put(targetTab + "///" + tweetLine.getSid().toString(), tweetLine);

                        // Trimming waits until the model holds 20 rows over the limit, then cuts
                        // it back to the limit. With a limit of 200, the 221st row cuts the model
                        // to 200. setRowCount drops rows from the model's end, where the oldest
                        // inserted rows are.
                        if (tmptm.getRowCount() > TWSettings.tablerow_count + 20) {
                            tmptm.setRowCount(TWSettings.tablerow_count);
                        }
                        Object[] dobjrow = null;
                        Object tmpicon = IconFactory.getIcon(tweetTemp[j].getIconUrl());
                        if (tmpicon == null) {
                            tmpicon = new ImageIcon();
                        }
                        dobjrow =
                                new Object[] {tmpicon, tweetTemp[j], tweetTemp[j].getCreatedAtDateString(),
                                        tweetTemp[j].getUserid()};
                        add_jtable_row(tmptm, dobjrow);
                    }
                }
            }
        }

        // An empty pass over the timeline clears the new-tweet flag, so later passes skip it until
        // the next changed fetch.
        if (processed == 0 && targetTab.equals(DEFAULT_TIMELINE_TAB_KEY)) {
            existNewTweetTimelineTab = false;
            return;
        } else {
            tabJTables.get(targetTab).setModel(tmptm);
        }

        repaintAllJTable();
    }

    /**
     * Replaces null cells with empty strings before inserting. The first row is appended and every
     * later row goes in at model row 0, so the newest addition is first in model order; the sorter
     * decides the display order. Synchronized so concurrent callers do not interleave inserts.
     */
    private synchronized void add_jtable_row(MyTableModel _tm, Object _obj[]) {
        for (int i = 0; i < _obj.length; i++) {
            if (_obj[i] == null) {
                _obj[i] = "";
            }
        }
        if (_tm.getRowCount() < 1) {
            _tm.addRow(_obj);
        } else {
            _tm.insertRow(0,_obj);
        }
    }

    /**
     * Fills every table tab in turn, then clears reloadnow and plays the reply sound once if the
     * connector flagged a new reply.
     */
    public void tweetSetToJTables() {
        String tables[] = getAllJTableKeys();
        for (int i = 0; i < tables.length; i++) {
            String tabkey = tables[i];
            tweetSetToJTables(tabkey);
        }
        repaintAllJTable();
        reloadnow = false;
        if (tclient.isNewreply()) {
            AudioPlayer.playReplySound();
            tclient.setNewreply(false);
        }
    }

    public void loadTweet() {
        loadTweet(0);
    }

    public void loadTweet(int type) {
        loadTweet(type, null);
    }

    public void loadTweet(int type, String uid) {
        loadTweet(type, uid, null);
    }

    public void setNewTimelineExist() {
        existNewTweetTimelineTab = true;
    }

    /**
     * Fetches tweets of the given type, where the type indexes RECEIVE_TYPE_NAME, and then updates
     * the flags and caches the table fill relies on. Type 0 first removes notice rows. A failed
     * fetch becomes a status row, plus a dialog for types 3 to 9. For example HTTP 404 gives the
     * not-found or not-authorised text, and 503 the server or network text.
     */
    public void loadTweet(int type, String uid, String getinfo2) {

        TweetM tweetTemp[] = null;
        if (type == 0) {
            deleteSysOfflineMessage();
        }
        try {
            tweetTemp = tclient.getTwitterTimeline(type, uid, getinfo2);
        } catch (TwitterException ex) {
            String tmpExMessage = "";
            String tmpErrorMessage = "";
            int tmpErroeCodeInt = 0;
            if (ex.isErrorMessageAvailable()) {
                tmpExMessage = " : " + ex.getErrorMessage();
            }
            tmpErrorMessage = TTweetNetworkConnector.RECEIVE_TYPE_NAME[type] + "に失敗しました。 " + tmpExMessage;
            tmpErroeCodeInt = ex.getStatusCode();
            if (tmpErroeCodeInt > 399 && tmpErroeCodeInt < 500) {
                tmpErrorMessage =
                        TTweetNetworkConnector.RECEIVE_TYPE_NAME[type] + "に失敗しました。 \n\nHTTPエラー " + tmpErroeCodeInt + " です。\n\n"
                                + "考えられる原因 :\n・ユーザが存在しない。\n・認証に失敗している。\n・Protected なユーザから承認されていない。";
            }
            if (tmpErroeCodeInt > 499) {
                tmpErrorMessage =
                        TTweetNetworkConnector.RECEIVE_TYPE_NAME[type] + "に失敗しました。 \n\nHTTPエラー " + tmpErroeCodeInt
                                + " です。\n\nサーバまたはネットワークのエラーです。";
            }

            if (type > 2 && type < 10) {
                meseageDialogError(tmpErrorMessage);
            }
            setSystemMessage(tmpErrorMessage);
            ex.printStackTrace();
        } catch (Exception ex) {
            if (type > 2 && type < 10) {
                meseageDialogError(TTweetNetworkConnector.RECEIVE_TYPE_NAME[type] + "に失敗しました");
            }
            setSystemMessage(TTweetNetworkConnector.RECEIVE_TYPE_NAME[type] + "に失敗しました : " + ex.getMessage());
            ex.printStackTrace();
        }

        // The timeline counts as changed only when the fetch is non-empty and its length differs
        // from the previous fetch. Two 20-tweet fetches in a row therefore do not set the flag the
        // second time. A failed fetch leaves an empty array so the length bookkeeping stays valid.
        if (tweetTemp != null && beforetweet != tweetTemp.length && tweetTemp.length != 0) {
            existNewTweetTimelineTab = true;
        } else {
            tweetTemp = new TweetM[] {};
        }

        if (tclient.isNewreply()) {
            AudioPlayer.playReplySound();
            tclient.setNewreply(false);
        }
        if (tclient.isNewdm()) {
            AudioPlayer.playDmSound();
            tclient.setNewdm(false);
        }
        // Re-enables the send button after every fetch, successful or not.
        sendbutton.setEnabled(true);
        beforetweet = tweetTemp.length;
        // Rebuilds the mention cache from all held tweets that contain "@" plus the account id.
        // When the filter setting is on, tweets containing "RT " are dropped.
        if (type == 1) {
            if (TWSettings.filter_nonTwitterRT) {
                TweetM[] tmpReplyTweets = TweetHolder.getKeywordExistTweet(TweetHolder.getAllTweet(), new String[] {"@" + tclient.id});
                Vector<TweetM> tmpReplyTweets_lists = new Vector<TweetM>();
                for (int i = 0; i < tmpReplyTweets.length; i++) {
                    if (tmpReplyTweets[i].getTweet_noCRLF().indexOf("RT ") == -1) {
                        tmpReplyTweets_lists.add(tmpReplyTweets[i]);
                    }
                }
                reply_tweet_cache = tmpReplyTweets_lists.toArray(new TweetM[0]);
            } else {
                reply_tweet_cache = TweetHolder.getKeywordExistTweet(TweetHolder.getAllTweet(), new String[] {"@" + tclient.id});
            }
        }
        if (type == 2) {
            // The DM cache is every held tweet matching the "**directmessage" tag.
            dm_tweet_cache = TweetHolder.getKeywordExistTweet(TweetHolder.getAllTweet(), new String[] {"**directmessage"});
        }
    }

    /**
     * Follows reply ids back through held tweets, starting from the given one, and stops at an
     * unknown id or after more than 1000 entries. It then shows the chain in a "ReplyList:" tab
     * for the tweet's author. The tab carries the do-not-edit marker, so tweetSetToJTables leaves
     * its rows alone.
     */
    public void showReplyList(TweetM tweet) {
        try {
            System.out.println("ここから流れを追いはじめ:" + tweet.getTweet());
            ArrayList<TweetM> replyList = new ArrayList<TweetM>();
            replyList.add(tweet);
            TweetM tmpTweet = tweet;
            boolean existReply = true;
            while (existReply) {
                System.out.println(tmpTweet.toString());
                if (tmpTweet != null && tmpTweet.getReplytoId() != null && tmpTweet.getReplytoId() > 1
                        && TweetHolder.getTweet(tmpTweet.getReplytoId()) != null) {

                    tmpTweet = TweetHolder.getTweet(tmpTweet.getReplytoId());
                    if (tmpTweet == null && tmpTweet.getReplytoId() != null) {
                        System.out.println("通信して取得するID:" + tmpTweet.getReplytoId());
                        loadTweet(10, tmpTweet.getReplytoId().toString(), "");
                        tmpTweet = TweetHolder.getTweet(tmpTweet.getReplytoId());
                    }
                    if (tmpTweet != null) {
                        replyList.add(tmpTweet);
                        System.out.println("Replylist : " + tmpTweet.getSid());
                        if (replyList.size() > 1000) {
                            existReply = false;
                        }
                    }
                    continue;
                }
                existReply = false;
            }

            String tabkey = "ReplyList:" + tweet.getUserid();
            System.out.println(replyList.size() + "個のリプライリスト");
            if (existTab(tabkey)) {
                removeTab(tabkey);
            }
            createJTableConst(tabkey, DO_NOT_EDIT_CONST_VALUE);
            // Rows go into the model created just above, so the chain is shown without any keyword
            // filtering.
            MyTableModel tmptm = tabTableModel.get(tabkey);

            for (int i = 0; i < replyList.size(); i++) {
                if (replyList.get(i) != null) {

                    System.out.println("ReplyListに表示:" + replyList.get(i).getTweet());
                    add_jtable_row(tmptm,
                            new Object[] {IconFactory.getIcon(replyList.get(i).getIconUrl()),replyList.get(i),
                                    replyList.get(i).getCreatedAtDateString(),replyList.get(i).getUserid()});
                }
            }

            tabJTables.get(tabkey).setModel(tmptm);
            tabJTables.get(tabkey).repaint();
            tabJTables.get(tabkey).revalidate();
            tabJTables.get(tabkey).setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

            // Applies the same column sizing as createJTable.
            tabJTables.get(tabkey).getColumn(columnname[0]).setMaxWidth(TWSettings.screenspace);
            tabJTables.get(tabkey).getColumn(columnname[0]).setMinWidth(TWSettings.screenspace);
            tabJTables.get(tabkey).getColumn(columnname[0]).setResizable(true);
            tabJTables.get(tabkey).getColumn(columnname[1]).setResizable(true);

            tabJTables.get(tabkey).getColumn(columnname[2]).setResizable(true);
            tabJTables.get(tabkey).getColumn(columnname[2]).setMaxWidth(100);
            tabJTables.get(tabkey).getColumn(columnname[2]).setWidth(100);

            tabJTables.get(tabkey).getColumn(columnname[3]).setResizable(true);
            tabJTables.get(tabkey).getColumn(columnname[3]).setMaxWidth(80);
            tabJTables.get(tabkey).getColumn(columnname[3]).setWidth(80);
            repaintAllJTable();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Removes notice and system-message rows from every table. Indexes are collected first and
     * removed from the highest down, so earlier indexes stay valid. With matches at rows 2 and 5,
     * row 5 goes first, then row 2.
     */
    public void deleteSysOfflineMessage() {
        JTable tmpTable[] = getAllJTable();
        for (int i = 0; i < tmpTable.length; i++) {
            MyTableModel tmpmodel = ((MyTableModel) tmpTable[i].getModel());

            int totalrows = tmpmodel.getRowCount();
            Vector deltargetrowno = new Vector();

            for (int j = 0; j < totalrows; j++) {
                Object tweetrow = tmpmodel.getValueAt(j,1);
                if (tweetrow != null && (((TweetM) tweetrow).isSystemmessage() || ((TweetM) tweetrow).isOfflineMessage())) {
                    deltargetrowno.add(new Integer(j));
                }
            }
            for (int j = deltargetrowno.size() - 1; j >= 0; j--) {
                tmpmodel.removeRow(((Integer) (deltargetrowno.get(j))).intValue());
            }
        }
    }

    /**
     * Logs the text and inserts it as a system row at the top of the timeline model, under the
     * name "System".
     */
    public void setSystemMessage(String offlineString) {
        System.out.println("setSystemMessage : " + offlineString);
        TweetM offlinemessage = TweetM.createSystemMessageTweet(offlineString);
        ((MyTableModel) (getDefaultJTable().getModel())).insertRow(0,
                new Object[] {new ImageIcon(),offlinemessage,offlinemessage.getCreatedAtDateString(),"System"});
        getDefaultJTable().revalidate();
        getDefaultJTable().repaint();

    }



    /**
     * Puts "@" plus the id in front of the current text, and the id of the tweet being answered is
     * sent with the next post.
     */
    public void setReply(String atid, Long mesid) {
        tweetarea.setText("@" + atid + " " + tweetarea.getText());
        replyToId = mesid;
    }

    /**
     * Recomputes the length shown in the label and forgets the reply target once the field is
     * empty. A non-empty footer adds its length plus one separator. For example, 100 typed
     * characters and a 10-character footer show 111.
     */
    public void opTextField() {
        String tmpValue = tweetarea.getText();
        int textlength = 0;
        if (tmpValue != null) {
            textlength = tmpValue.length();
        }

        if (textlength == 0) {
            replyToId = null;
        }

        if (TWSettings.footer != null && TWSettings.footer != "" && TWSettings.footer.length() >= 1) {
            tweetFieldLength = textlength + TWSettings.footer.length() + 1;
        } else {
            tweetFieldLength = textlength;
        }
        setLabelMessage();
    }

    /**
     * Disables the main window before opening the settings screen, so the user cannot act on the
     * main window while settings are open.
     */
    public void openConfigDialog() {
        setEnabled(false);
        new ConfigScreen(this);
    }

    /**
     * Intentionally empty: popup items act on release, handled in mouseReleased.
     */
    @Override
    public void mouseClicked(MouseEvent ev) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent ev) {
    }

    /**
     * Appends to the post field and moves the keyboard focus there, so the user can edit the
     * quoted text right away.
     */
    public void setTweetTextBoxString(String str) {
        tweetarea.setText(tweetarea.getText() + str);
        tweetarea.requestFocus();
    }

    /**
     * Handles popup menu items. Each branch acts on the selected row of the selected tab and reads
     * the TweetM from column 1. A branch returns when no row is selected.
     */
    @Override
    public void mouseReleased(MouseEvent ev) {

        // A click on any reply-chain entry opens the reply list for the selected row, not for the
        // tweet that the entry shows.
        boolean isReplyStream = false;
        if (popupitem_replystream != null && popupitem_replystream.length > 0) {
            for (int i = 0; i < popupitem_replystream.length; i++) {
                if (ev.getSource() == popupitem_replystream[i]) {
                    isReplyStream = true;
                }
            }

        }

        if (ev.getSource() == popupitem_open_UserDescription) {
            int rows = getSelectedRowTab();
            if (rows < 0) {
                return;
            }
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));
            openUserDescriptionTab(tmpTweet.getUserid());
        }

        if (ev.getSource() == popupitem_deletePost) {
            int rows = getSelectedRowTab();
            if (rows < 0) {
                return;
            }
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));

            // Deletion needs confirmation, and the dialog shows the tweet with line breaks
            // inserted so the user can see what will be removed.
            if (!messageDialogYesno("本当に削除しますか？\n\n@" + tmpTweet.getUserid() + "\n " + TUtils.insertTweetCRLF(tmpTweet.getTweet()))) {
                return;
            }
            try {
                tclient.deletePost(tmpTweet.getSid());
                messageDialog("削除しました。\n\n\n@" + tmpTweet.getUserid() + "\n " + TUtils.insertTweetCRLF(tmpTweet.getTweet()), "成功");
            } catch (Exception ex) {
                ex.printStackTrace();
                meseageDialogError("削除に失敗しました\n\n" + ex.toString(), "エラー");
            }
        }

        if (ev.getSource() == popupitem_twitterretweet) {
            int rows = getSelectedRowTab();
            if (rows < 0) {
                return;
            }
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));

            System.out.println("TwitterRT ... " + tmpTweet.getTweet());
            if (!messageDialogYesno("公式RTしますか？\n\n@" + tmpTweet.getUserid() + "\n " + TUtils.insertTweetCRLF(tmpTweet.getTweet()))) {
                return;
            }
            try {
                tclient.addTwitterRetweet(tmpTweet.getSid());
                messageDialog("公式RTしました\n\n@" + tmpTweet.getUserid() + "\n " + TUtils.insertTweetCRLF(tmpTweet.getTweet()), "成功");
            } catch (Exception ex) {
                ex.printStackTrace();
                meseageDialogError("公式RTに失敗しました\n\n" + ex.toString(), "エラー");
            }
        }

        if (ev.getSource() == popupitem_open_favorites) {

            int rows = getSelectedRowTab();
            if (rows < 0) {
                return;
            }
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));

            // Opens a favorites tab for the tweet's author and asks the main loop to fetch that
            // user's favorites into it.
            createJTableConst("Favorite:" + tmpTweet.getUserid(), new String[] {"**favorite:" + tmpTweet.getUserid()});
            TwMain.receiveFavorite(tmpTweet.getUserid());

        }

        if (ev.getSource() == popupitem_replylist || isReplyStream) {
            int rows = getSelectedRowTab();
            if (rows < 0) {
                return;
            }
            showReplyList((TweetM) (getSelectedJTable().getValueAt(rows,1)));
        }

        if (ev.getSource() == popupitem_showusertimeline || ev.getSource() == popupitem_showusertimeline_api) {
            int rows = getSelectedRowTab();
            if (rows < 0) {
                return;
            }
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));

            // Both user-timeline items open the filtered tab; only the api item also requests the
            // user's tweets from the network.
            createJTableConst("User:" + tmpTweet.getUserid(), new String[] {"**" + tmpTweet.getUserid()});
            if (ev.getSource() == popupitem_showusertimeline_api) {
                TwMain.receiveUserTweet(tmpTweet.getUserid());
            }
            repaintAllJTable();
        }

        if (ev.getSource() == popupitem_open_browser_favorites) {
            int rows = getSelectedRowTab();
            if (rows < 0) {
                return;
            }
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));

            String url = "http://twitter.com/" + tmpTweet.getUserid() + "/favorites";
            TUtils.openURL(url);
        }

        if (ev.getSource() == popupitem_lutweet) {
            int rows = getSelectedRowTab();
            if (rows < 0) {
                return;
            }
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));

            // Builds a quote of the tweet and appends it to the post field for editing instead of
            // posting it.
            String tmpStr = "(暗黒微笑) LT @" + tmpTweet.getUserid() + ":" + tmpTweet.getTweet();
            setTweetTextBoxString(tmpStr);
        }

        if (ev.getSource() == popupitem_retweet) {
            int rows = getSelectedRowTab();
            if (rows < 0) {
                return;
            }
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));
            String tmpStr = "RT @" + tmpTweet.getUserid() + ":" + tmpTweet.getTweet();
            setTweetTextBoxString(tmpStr);
        }

        if (ev.getSource() == popupitem_openfavotter) {
            int rows = getSelectedRowTab();
            if (rows < 0) {
                return;
            }
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));

            System.out.println("open favotter ... " + tmpTweet.getUserid());
            String url = "http://favotter.net/user/" + tmpTweet.getUserid();
            TUtils.openURL(url);
        }

        if (ev.getSource() == popupitem_getlog_sinceid) {
            int rows = getSelectedRowTab();
            if (rows < 0) {
                return;
            }
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));
            Long tmpValue = tmpTweet.getSid();

            try {

                // Fetches on a separate thread with reload type 8, anchored at the selected
                // tweet's id, so the window stays responsive.
                ReloadRunner tmpTh =
                        new ReloadRunner(this, 8, tmpValue.toString());
                tmpTh.start();
            } catch (Exception ex) {
                ex.printStackTrace();
                meseageDialogError("ログを取得できませんでした\n\n" + ex.toString(), "エラー");
            }
        }

        if (ev.getSource() == popupitem_getuserlog_sinceid) {
            int rows = getSelectedRowTab();
            if (rows < 0) {
                return;
            }
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));
            Long tmpValue = tmpTweet.getSid();

            try {
                // Reload type 9 takes the anchor id and the user, fetching only that user's older
                // tweets.
                ReloadRunner tmpTh =
                        new ReloadRunner(this, 9, tmpValue.toString(), tmpTweet.getUserid());
                tmpTh.start();
            } catch (Exception ex) {
                ex.printStackTrace();
                meseageDialogError("ログを取得できませんでした\n\n" + ex.toString(), "エラー");
            }
        }

        if (ev.getSource() == popupitem_favorite) {
            int rows = getSelectedRowTab();
            if (rows < 0) {
                return;
            }
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));

            System.out.println("Fav ... " + tmpTweet.getTweet());
            try {
                tclient.addFavorite(tmpTweet.getSid());
                System.out.println("Add Favorite Success : " + tmpTweet.getTweet());
                messageDialog("Favorite登録しました\n\n@" + tmpTweet.getUserid() + "\n " + TUtils.insertTweetCRLF(tmpTweet.getTweet()), "成功");
            } catch (Exception ex) {
                ex.printStackTrace();
                meseageDialogError("Favorite登録に失敗しました\n\n" + ex.toString(), "エラー");
            }
        }

        if (ev.getSource() == popupitem_removefavorite) {
            int rows = getSelectedRowTab();
            if (rows < 0) {
                return;
            }
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));

            System.out.println("Remove Fav ... " + tmpTweet.getTweet());
            try {
                tclient.removeFavorite(tmpTweet.getSid());
                System.out.println("Remove Favorite Success : " + tmpTweet.getTweet());
                messageDialog("Favoriteを解除しました\n\n@" + tmpTweet.getUserid() + "\n " + TUtils.insertTweetCRLF(tmpTweet.getTweet()), "成功");
            } catch (Exception ex) {
                ex.printStackTrace();
                meseageDialogError("Favorite解除に失敗しました。\n通信に失敗したか、Favorite登録されていない可能性があります。\n\n" + ex.toString(), "エラー");
            }
        }

        if (ev.getSource() == popupitem_open_browser_tweet) {
            int rows = getSelectedRowTab();
            if (rows < 0) {
                return;
            }
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));
            System.out.println("open tweet ... " + tmpTweet.getTweet());
            String url = "http://twitter.com/" + tmpTweet.getUserid() + "/status/" + tmpTweet.getSid();
            TUtils.openURL(url);
        }

        if (ev.getSource() == popupitem_open_browser_user) {
            int rows = getSelectedRowTab();
            if (rows < 0) {
                return;
            }
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));
            System.out.println("open user ... " + tmpTweet.getTweet());
            String url = "http://twitter.com/" + tmpTweet.getUserid();
            TUtils.openURL(url);
        }

        if (ev.getSource() == popupitem_open_browser_replyto) {
            int rows = getSelectedRowTab();
            if (rows < 0) {
                return;
            }
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));
            System.out.println("open replyto ... " + tmpTweet.getTweet());
            String url = "http://twitter.com/" + tmpTweet.getReplyToUser() + "/status/" + tmpTweet.getReplytoId();
            TUtils.openURL(url);
        }
    }

    /**
     * Renders the tweet's formatted line with icons, skipping the render when the text matches the
     * last one shown.
     */
    public void setpreviewText(TweetM tmptweet) {
        String text = tmptweet.getResultLine(true);
        if (preview_before.equals(text)) {
            return;
        } else {
            if (previewarea != null && text != null) {
                previewarea.setTextWithIcon(text);
            }
        }
        preview_before = text;
    }

    /**
     * Sets the plain text first, then tries to attach the selected row's tweet and re-render it
     * with icons. Any failure is ignored, leaving the plain text. Returning early when no row is
     * selected also skips updating preview_before, so the same text renders again next time.
     */
    public void setpreviewText(String text) {
        if (preview_before.equals(text)) {
            return;
        } else {
            if (previewarea != null && text != null) {
                previewarea.setText(text);
                try {
                    int rows = getSelectedRowTab();
                    if (rows < 0) {
                        return;
                    }
                    TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));
                    previewarea.setTweetM(tmpTweet);
                    previewarea.setTextWithIcon(text);
                } catch (Exception ex) {
                    ;
                }
            }
        }
        preview_before = text;
    }

    /**
     * Handles a click on a table. It moves the selection to the clicked cell first, so a right
     * click also selects its row. A click on the icon, or a double click on the tweet, starts a
     * reply; any other click previews the tweet. The middle button shows the author's profile text
     * and the right button builds the popup menu.
     */
    public void executeMouseClickEvent(MouseEvent e) {


        int rows = getSelectedRowTab();
        int columns = getSelectedColumnTab();
        // Returns when no row was selected before the click, checked before the selection moves to
        // the clicked cell.
        if (rows < 0) {
            return;
        }

        Point mousedist = e.getPoint();
        getSelectedJTable().changeSelection(getSelectedJTable().rowAtPoint(mousedist),getSelectedJTable().columnAtPoint(mousedist),false,false);

        rows = getSelectedRowTab();
        columns = getSelectedColumnTab();


        if (columns == 0 || (e.getClickCount() == 2 && columns == 1)) {
            TweetM tmpTw = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));
            // System messages cannot be replied to.
            if (tmpTw.isSystemmessage()) {
                return;
            }
            TwMain.receiveReplyToAction(tmpTw);
            tweetarea.requestFocus();
        } else {
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));
            previewarea.setTweetM(tmpTweet);
            previewarea.setTextWithIcon(tmpTweet.getResultLine(true));
        }

        if (SwingUtilities.isMiddleMouseButton(e)) {

            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));

            String website = "";
            if (tmpTweet.getWebsite() != null) {
                website = TUtils.convURLLink(tmpTweet.getWebsite());
            }
            // The profile description is escaped; the website text is converted into a link.
            previewarea.setText("<body backcolor=#222222><font size=3 face=\"" + TWSettings.font_face + "\">" + escapeHtml(tmpTweet.getDescription()) + "<br>"
                    + website);

        }

        if (SwingUtilities.isRightMouseButton(e)) {
            TweetM tmpTweet = ((TweetM) (getSelectedJTable().getValueAt(rows,1)));

            popupMenu = new JPopupMenu();
            if (tmpTweet.isSystemmessage() == false) {
                String tmpValue = "";
                // The header item shows the author and at most the first 20 characters of the
                // tweet, with "..." added when longer.
                if (tmpTweet.getTweet().length() < 20) {
                    tmpValue = tmpTweet.getTweet();
                } else {
                    tmpValue = tmpTweet.getTweet().substring(0,20) + "...";
                }
                popupitem_tweetpreview.setText("@" + tmpTweet.getUserid() + " : " + tmpValue);

                popupMenu.add(popupitem_tweetpreview);
            }

            // Direct messages return before the menu is shown, so no popup appears for them.
            if (tmpTweet.isDirectMessage()) {
                return;
            }

            popupitem_getlog_sinceid.setText(tmpTweet.getCreatedAtDateString() + " 以前のタイムラインを取得する");
            popupitem_getuserlog_sinceid.setText("@" + tmpTweet.getUserid() + " の " + tmpTweet.getCreatedAtDateString() + " 以前の発言を取得する");

            popupsub_openbrowser = new JMenu("Webブラウザで開く");

            popupMenu.addSeparator();
            popupMenu.add(popupitem_favorite);
            popupMenu.add(popupitem_removefavorite);

            if (!tmpTweet.isProtectUser()) {

                popupMenu.add(popupitem_twitterretweet);
                popupMenu.add(popupitem_retweet);
                popupMenu.add(popupitem_lutweet);
            }

            // Delete is offered only for the account's own tweets.
            if (tmpTweet.getUserid().equals(tclient.id)) {
                popupMenu.addSeparator();
                popupMenu.add(popupitem_deletePost);
            }

            popupMenu.addSeparator();
            popupMenu.add(popupitem_showusertimeline_api);
            popupMenu.add(popupitem_open_favorites);
            popupMenu.add(popupitem_open_UserDescription);
            popupMenu.add(popupitem_replylist);
            popupMenu.addSeparator();
            popupMenu.add(popupitem_getlog_sinceid);
            popupMenu.add(popupitem_getuserlog_sinceid);
            popupMenu.addSeparator();

            popupMenu.add(popupsub_openbrowser);

            popupsub_openbrowser.add(popupitem_open_browser_user);
            popupsub_openbrowser.add(popupitem_open_browser_tweet);
            popupsub_openbrowser.add(popupitem_open_browser_favorites);
            if (!tmpTweet.isProtectUser()) {
                popupsub_openbrowser.add(popupitem_openfavotter);
            }


            // System messages also return before the menu is shown, so no popup appears for them
            // either.
            if (tmpTweet.isSystemmessage()) {
                return;
            }

            ArrayList<TweetM> replyListStream = new ArrayList<TweetM>();
            replyListStream.add(tmpTweet);
            boolean existReply = true;

            // follow the reply chain through tweets already held locally
            while (existReply) {
                System.out.println(tmpTweet.toString());
                if (!(tmpTweet == null) && tmpTweet.getReplytoId() != null && tmpTweet.getReplytoId() > 1
                        && TweetHolder.getTweet(tmpTweet.getReplytoId()) != null) {
                    tmpTweet = TweetHolder.getTweet(tmpTweet.getReplytoId());
                    if (tmpTweet != null) {
                        replyListStream.add(tmpTweet);
                        System.out.println("Replylist : " + tmpTweet.getSid());
                        if (replyListStream.size() > 1000) {
                            existReply = false;
                        }
                    }
                    continue;
                }
                existReply = false;
            }

            // The chain is listed only when it holds more than the clicked tweet. Each entry shows
            // the author and up to 70 characters.
            if (replyListStream.size() > 1) {

                popupMenu.addSeparator();
                popupitem_replystream = new JMenuItem[replyListStream.size()];
                for (int i = 0; i < replyListStream.size(); i++) {
                    if (replyListStream.get(i) != null) {
                        tmpTweet = replyListStream.get(i);
                        String tmpValue = "";
                        if (tmpTweet.getTweet().length() < 70) {
                            tmpValue = tmpTweet.getTweet();
                        } else {
                            tmpValue = tmpTweet.getTweet().substring(0,70) + "...";
                        }

                        popupitem_replystream[i] = new JMenuItem();
                        popupitem_replystream[i].setText("(@" + tmpTweet.getUserid() + ") : " + tmpValue);
                        popupitem_replystream[i].addMouseListener(this);
                        popupMenu.add(popupitem_replystream[i]);
                    }
                }
            }

            popupMenu.show(e.getComponent(),e.getX(),e.getY());

        }

    }

    /**
     * Records one post time and keeps at most 41 timestamps, dropping the oldest once more than 40
     * are held.
     */
    public void addpostspeedcounter() {
        if (postSpeedCounter.size() > 40) {
            postSpeedCounter.remove(0);
        }
        postSpeedCounter.add(System.currentTimeMillis());
    }

    /**
     * Returns posts per hour with one decimal place, from the number of stored timestamps and the
     * time since the oldest one. For example, 5 timestamps with the oldest 1,800,000 ms ago give
     * 1800000/3600 = 500, then 50000/500 = 100, shown as 10.0. Fewer than two timestamps give
     * "unknown".
     */
    public String getpostspeedcount() {
        int countersize = postSpeedCounter.size();
        if (countersize < 2) {
            return "unknown";
        }

        long before_countermsec = postSpeedCounter.get(0);
        long current_countermsec = System.currentTimeMillis();

        double times = (current_countermsec - before_countermsec);
        double times1hour = times / 3600;
        int resultdouble = (int) ((countersize * 10000L) / times1hour);
        double viewresult_1sec = resultdouble / 10.0;
        return viewresult_1sec + "";
    }


    /**
     * Static dialog helpers with no parent window, so each dialog appears centred on the screen
     * and blocks until closed.
     */
    public static String inputDialog(String _message) {
        return JOptionPane.showInputDialog(_message, "");
    }

    public static String inputDialog(String _message, String _default) {
        return JOptionPane.showInputDialog(_message, _default);
    }

    public static void messageDialog(String _message, String _title) {
        JOptionPane.showMessageDialog(null, _message, _title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void messageDialog(String _message) {
        JOptionPane.showMessageDialog(null, _message, VersionInfo.getSoftwareName(), JOptionPane.INFORMATION_MESSAGE);
    }

    public static void meseageDialogError(String _message, String _title) {
        JOptionPane.showMessageDialog(null, _message, _title, JOptionPane.ERROR_MESSAGE);
    }

    public static void meseageDialogError(String _message) {
        JOptionPane.showMessageDialog(null, _message, "エラー", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns true only for OK; cancelling or closing the dialog counts as no.
     */
    public static boolean messageDialogYesno(String _message) {
        int result = JOptionPane.showConfirmDialog(null, _message, "確認", JOptionPane.OK_CANCEL_OPTION);
        // Cancel and closing the dialog both count as no.
        if (result == JOptionPane.OK_OPTION) {
            return true;
        }
        return false;
    }

    private String getLabelMessage() {

        String mes = tclient.getStatusMessageCache();
        return mes;
    }

    /**
     * Builds the status text from the countdown, the post length against 140, the connector status
     * and the posting rate. During a reload, or while wait refreshes remain, it shows the reload
     * text instead of the countdown. For example: " 45 sec left,  12 / 140 , status PostSpeed :
     * 10.0".
     */
    private void setLabelMessage() {

        String timerView = "";
        if (reloadnow || leftSecView < 1) {
            timerView = "Reload...  ";
        } else {
            if (leftsecmessagecount > 0) {
                leftsecmessagecount--;
                timerView = "Reload...  ";
            } else {
                timerView = (new Integer(leftSecView).toString() + " sec left,  ");
            }
        }

        infolabel.setText(" " + timerView + tweetFieldLength + " / 140 , " + getLabelMessage() + " PostSpeed : " + getpostspeedcount());
    }

    /**
     * The timer argument is ignored; the label reads leftSecView directly.
     */
    public void setLeftSecMessage(int timer) {
        setLabelMessage();
    }

    /**
     * Sets how many coming label refreshes show the reload text instead of the countdown.
     */
    public void setLeftMessageCountWait(int count) {
        leftsecmessagecount = count;
    }

    public void setLeftSecMessage_reloadNow() {
        setLabelMessage();
    }

    public int getSleepcountdown() {
        return sleepcountdown;
    }

    public void setSleepcountdown(int sleepcountdown) {
        this.sleepcountdown = sleepcountdown;
    }

    public int getDisplaysleepcountleft() {
        return displaysleepcountleft;
    }

    public void setDisplaysleepcountleft(int displaysleepcountleft) {
        this.displaysleepcountleft = displaysleepcountleft;
    }

    public TTweetNetworkConnector getNetworkConnector() {
        return tclient;
    }

    /**
     * Index 0 is the timeline tab, because the constructor creates it first.
     */
    public void showDefaultTab() {
        tabs.setSelectedIndex(0);
    }

}
