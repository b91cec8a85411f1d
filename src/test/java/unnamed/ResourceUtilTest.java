/*
 * Checks the text helpers on a small script text with three sections: section lookup by exact
 * name, table rows split by = and |, key lookup, list splitting, and the search for an unsigned
 * id.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ResourceUtilTest {

	private static final String TEXT = "[event1]\n1=对话=a|\n[/event1]\n[event10]\n1=等待=2=|2=结束脚本\n[/event10]\n[kv]\npackage=0|1|2\n[/kv]\n";

	@Test
	public void sectionsMatchTheirExactNameAndAbsentOnesAreNull() {
		// event1 must not match inside event10, and an absent name or null text gives null.
		assertEquals("1=对话=a|", ResourceUtil.extractBetween(TEXT, "event1"));
		assertEquals("1=等待=2=|2=结束脚本", ResourceUtil.extractBetween(TEXT, "event10"));
		assertNull(ResourceUtil.extractBetween(TEXT, "event2"));
		assertNull(ResourceUtil.extractBetween(null, "event1"));
		assertNull(ResourceUtil.parseTable(null, '=', '|'));
	}

	@Test
	public void tableRowsEndAtBarOrLineAndDropATrailingEmptyField() {
		String[][] rows = ResourceUtil.parseTable(ResourceUtil.extractBetween(TEXT, "event10"), '=', '|');
		assertEquals(2, rows.length);
		// The row ends at the bar, so the empty field after 2= is dropped; the second row ends at
		// the section's end.
		assertArrayEquals(new String[] {"1", "等待", "2"}, rows[0]);
		assertArrayEquals(new String[] {"2", "结束脚本"}, rows[1]);
	}

	@Test
	public void valuesKeepBarsAndEmptyListsAreNull() {
		assertEquals("0|1|2", ResourceUtil.findValue(ResourceUtil.extractBetween(TEXT, "kv"), "package"));
		// A key must match whole: pack does not find package.
		assertNull(ResourceUtil.findValue(ResourceUtil.extractBetween(TEXT, "kv"), "pack"));
		assertArrayEquals(new String[] {"0", "1", "2"}, ResourceUtil.splitString("0|1|2", '|'));
		// An empty string gives null instead of an empty array.
		assertNull(ResourceUtil.splitString("", ','));
	}

	@Test
	public void checkIdFindsTheIndexOfAnUnsignedId() {
		// 200 is stored as a negative byte, so checkId must compare ids unsigned to find index 1.
		byte[] ids = {(byte) 3, (byte) 200, (byte) 7};
		assertEquals(1, ResourceUtil.checkId(200, ids));
		assertEquals(2, ResourceUtil.checkId(7, ids));
		assertEquals(-1, ResourceUtil.checkId(8, ids));
	}
}
