/*
 * Checks that TWSettings.save and load round-trip values through the settings file, that loading a
 * missing file returns false and keeps the values in memory, and that a saved row count of 50
 * loads back as 2000.
 */
package pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** The settings file: saved values come back, missing or bad values fall back. */
public class TWSettingsTest {

	@Test
	public void savedSettingsAreLoadedBack() {
		TWSettings.setting_filename = "settings-test.ini";
		TWSettings.footer = "#堕天使";
		TWSettings.ngwords = "a|b";
		TWSettings.loadCount = 77;
		TWSettings.autoExpand_bitly = false;
		TWSettings.oauth_Token = "alice";
		assertTrue(TWSettings.save());
		TWSettings.footer = "";
		TWSettings.ngwords = "";
		TWSettings.loadCount = 50;
		TWSettings.autoExpand_bitly = true;
		TWSettings.oauth_Token = "";
		assertTrue(TWSettings.load());
		assertEquals("#堕天使", TWSettings.footer);
		assertEquals("a|b", TWSettings.ngwords);
		assertEquals(77, TWSettings.loadCount);
		assertFalse(TWSettings.autoExpand_bitly);
		assertEquals("alice", TWSettings.oauth_Token);
	}

	@Test
	public void aMissingFileKeepsTheValuesAndASmallRowCountFallsBack() {
		TWSettings.setting_filename = "settings-absent.ini";
		new File(TWSettings.setting_filename).delete();
		TWSettings.footer = "kept";
		// With no file, load reports false and the footer keeps the value set in memory.
		assertFalse(TWSettings.load());
		assertEquals("kept", TWSettings.footer);

		TWSettings.setting_filename = "settings-small.ini";
		TWSettings.tablerow_count = 50;
		TWSettings.save();
		TWSettings.tablerow_count = 1234;
		assertTrue(TWSettings.load());
		// A saved row count of 50 is too small, and it loads as 2000, not the 1234 held before
		// loading.
		assertEquals(2000, TWSettings.tablerow_count);
	}
}
