/*
 * Loads the shipped configuration and global data tables and checks fixed values from them: screen
 * size 240 by 320, key codes, team block, a colour, a sprite name and a face entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigTest {

	@Test
	public void shippedConfigAndGlobalTablesLoad() {
		GameConfig.loadConfig();
		assertEquals(240, GameConfig.screenWidth);
		assertEquals(320, GameConfig.screenHeight);
		assertEquals(5, GameConfig.fireKey);
		assertEquals(6, GameConfig.softLeftKey);
		assertEquals(3, GameConfig.teamBlock);

		GameDataTable.load();
		assertEquals(0xFFFF00, GameDataTable.getColor("txt_focus"));
		assertEquals(0xFFFFFF, GameDataTable.getColorOfChar('w'));
		assertEquals("unit", GameDataTable.getSpriteName((byte) 0));
		assertEquals(0, GameDataTable.getFace(0)[0]);
	}
}
