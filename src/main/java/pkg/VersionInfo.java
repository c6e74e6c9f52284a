/*
 * Holds fixed constants for names, version and settings files. Its getters pick the lucifer or
 * normal variant using the compile-time flag lucifer_mode.
 */
package pkg;

/**
 * Version Information Class
 */
public class VersionInfo {
	//chu2byou wordsets
	public static final String[] chu2words = {"死", "天使", "悪魔", "魔法", "剣","鎧", "エターナル",
		"小室哲哉", "ジャズ", "中ニ", "血","包帯", "二重人格", "暗黒", "騎士", "Underground", "魔物",
		"魔王", "呪", "冥", "デーモン", "オーディン", "ルシファー", "daemon", "magic", "blood",
		"love", "angel"};

	/**
	 * Joined to the software name to form the source of messages that TweetM creates locally.
	 */
	public static final String VERSION = "1.20";

	/**
	 * ソフトウェア名、<br>
	 */
	public static final String SOFTWARE_NAME_LUCIFER	= "堕天使の讃来歌";

	/**
	 * 作者名、<br>
	 */
	public static final String AUTHOR_NAME_LUCIFER		= "@sample_dev (@sample_dev_alt) / via @sample_helper";

	public static final String SOFTWARE_NAME_NORMAL	= "Memoria.tw";
	public static final String AUTHOR_NAME_NORMAL		= "2009～2015 @sample_dev (@sample_dev_alt)";
	public static final String CLIENT_URL				= "http://client.example/";
	public static final String setting_filename_LUCIFER = "setting_lucifer.ini";
	public static final String setting_filename_NORMAL = "setting.ini";
	/**
	 * ルシファーモード<br>
	 */
	public static final boolean lucifer_mode			= true;

	/**
	 * 設定ファイル名を返す <br>
	 * @return 設定ファイル名<br>
	 */
	public static String getSettingFileName() {
		// lucifer_mode is true, so each getter returns the lucifer variant; for example,
		// getSettingFileName returns setting_lucifer.ini.
		if (VersionInfo.lucifer_mode) {
			return VersionInfo.setting_filename_LUCIFER;
		} else {
			return VersionInfo.setting_filename_NORMAL;
		}
	}
	/**
	 * 作者名を返す <br>
	 * @return 作者名<br>
	 */
	public static String getAuthorName() {
		if (VersionInfo.lucifer_mode) {
			return VersionInfo.AUTHOR_NAME_LUCIFER;
		} else {
			return VersionInfo.AUTHOR_NAME_NORMAL;
		}
	}
	/**
	 * ソフト名
	 */
	public static String getSoftwareName() {
		if (VersionInfo.lucifer_mode) {
			return VersionInfo.SOFTWARE_NAME_LUCIFER;
		} else {
			return VersionInfo.SOFTWARE_NAME_NORMAL;
		}
	}
}
