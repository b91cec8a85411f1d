/*
 * Holds the party's shared static state: three slots with presence flags, levels, equipment and
 * skill levels, the live EPlayer actors, and the money total. load parses the "team" region of a
 * text resource to fill the slots, inventory and money, then builds actors for the present slots;
 * addActor and removeActor change the roster afterwards. readState and writeState move the same
 * fields through a stream in one fixed order, so the two must be changed together. readState,
 * addActor and the draw and level helpers use the arrays that load allocates, so load must run
 * first.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;

/**
 * 存档数据
 * 
 * teams数组元素为-1表示没有队友
 */
public final class TeamData {
	private TeamData() {
	}

	public static byte mapId = 0; // 地图Id
	public static byte posId = 0; // 队员位置

	public static boolean ready = false;

	/**
	 * Counts the non-null actors; load, addActor, removeActor and readState keep it in step with
	 * present.
	 */
	public static byte activeCount; // 有效队友数
	public static boolean present[]; // 成员状态
	public static EPlayer[] actors; // 当前实例

	/**
	 * Changed only by lock and unlock; nothing else in this class reads it.
	 */
	private static boolean locked = false;

	public static int savedY = 1;

	// -------------------------------------------------------
	// 存档数据变量

	public static byte savedDirection = 0;
	public static int savedX = 0;
	private static byte[] slotLevels = null; // 队员等级数据
	public static short[][] equipmentIds = null; // 装备
	private static byte[][] skillLevels = null; // 等级技能

	private static int money = 0; // 游戏币
	/**
	 * Cached digit count that drawMoney uses; each change to money recomputes it.
	 */
	private static int moneyDigits = 0; // 数位

	// -------------------------------------------------------
	public static void load() {
		String fileString = null;
		String teams[];

		activeCount = 0;
		ready = false;

		// 数据要素
		try {
			fileString = ResourceUtil.readResource("/a/1");
		} catch (IOException e) {
			Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
			Log.log("@<com.synolix.engine._datapool.TeamData.initialize> loadFile");
			e.printStackTrace();
			Log.newLine();
			// The alert is skipped only when screenMode and consoleMode are both true.
			if (!GameConfig.screenMode || !GameConfig.consoleMode) {
				// 用警告来提示异常
				Alert alert = new Alert(
						e.toString(),
						"@<com.synolix.engine._datapool.TeamData.initialize> loadFile \u51fa\u73b0\u5f02\u5e38!",
						null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				TheInnOfJustice.getDisplay().setCurrent(alert);
			}
		}

		String teamRegion = ResourceUtil.extractBetween(fileString, "team");
		mapId = Byte.parseByte(ResourceUtil.findValue(teamRegion, "mapid"));
		posId = Byte.parseByte(ResourceUtil.findValue(teamRegion, "posid"));
		teams = ResourceUtil.splitString(ResourceUtil.findValue(teamRegion,
				"teams"), ',');
		String lvs[] = ResourceUtil.splitString(ResourceUtil.findValue(
				teamRegion, "lvs"), ',');
		setTeams(teams, lvs);
		// Each of the three slots has its own key, Equipment0 to Equipment2.
		for (byte i = 0; i < 3; i++) {
			loadEquipment(i, ResourceUtil.splitString(ResourceUtil.findValue(
					teamRegion, "Equipment" + i), ','));
		}
		Inventory.setData(ResourceUtil.splitString(ResourceUtil.findValue(
				teamRegion, "package"), '|'));
		setMoney(ResourceUtil.findValue(teamRegion, "money"));

		// 回收内存
		System.gc();

		// 队员数据
		actors = new EPlayer[3];
		// Only present slots get an actor; the slot's skill array then shares the actor's array,
		// so later saves see the actor's live skill levels.
		for (byte i = 0; i < actors.length; i++) {
			if (present[i]) {
				actors[i] = new EPlayer(i, slotLevels[i], equipmentIds[i]);
				skillLevels[i] = actors[i].skillLevels;
				activeCount++;
			}
		}
	}

	/** 队员数据 */
	private static void setTeams(String[] teams, String[] lvs) {
		present = new boolean[3];
		slotLevels = new byte[3];
		equipmentIds = new short[3][];
		skillLevels = new byte[3][];
		for (byte i = 0; i < 3; i++) {
			// The string "-1" marks an empty slot, but a level is parsed for every slot, so lvs
			// needs three entries.
			present[i] = !teams[i].equals("-1");
			slotLevels[i] = Byte.parseByte(lvs[i]);
		}
	}

	private static void loadEquipment(int teamId, String equipmentStrIds[]) {
		// The array length comes from the resource list, and readState and writeState loop over
		// this length, so the save layout depends on it.
		equipmentIds[teamId] = new short[equipmentStrIds.length];
		for (byte i = 0; i < equipmentIds[teamId].length; i++) {
			equipmentIds[teamId][i] = Short.parseShort(equipmentStrIds[i]);
		}
	}

	/** 激活所有队员 */
	public static void activateAll() {
		for (byte i = 0; i < actors.length; i++) {
			if (actors[i] != null) {
				actors[i].enabled = true;
				// Fallen actors come back with 1 hp instead of staying at 0 or below.
				if (actors[i].hp <= 0) {
					actors[i].hp = 1;
				}
			}
		}
	}

	public static void boostActorLevel(int id, int value) {
		int newLevel = 0;
		if (actors[id] != null) {
			// The result has a floor of 1: level 3 with value -5 gives 1, not -2.
			newLevel = (actors[id].level + value > 1) ? actors[id].level + value
					: 1;
			actors[id].setLevel(newLevel);
			storeActorLevel(id, actors[id]);
		}
	}

	public static void storeActorLevel(int id, EPlayer actor) {
		slotLevels[id] = actor.level;
	}

	/** 刷新所有队员 */
	public static void refreshActors() {
		for (byte i = 0; i < 3; i++) {
			if (actors[i] != null) {
				actors[i].resetStats();
			}
		}
	}

	/** 增加到场的队员 */
	public static void addActor(byte id, byte unitId) {
		present[id] = true;
		actors[id] = new EPlayer(id, slotLevels[id], equipmentIds[id]);

		actors[id].loadSprite();
		// On a slot's first join the new actor's skills are kept; after that the stored array is
		// given back, so skill levels survive a remove and a later add.
		if (skillLevels[id] == null) {
			skillLevels[id] = actors[id].skillLevels;
		} else {
			actors[id].skillLevels = skillLevels[id];
		}
		activeCount++;
	}

	/** 移除队员 */
	public static void removeActor(byte id) {
		present[id] = false;
		// The level is saved before the actor is dropped, so addActor can rebuild it at the same
		// level.
		slotLevels[id] = actors[id].level;
		actors[id] = null;
		activeCount--;
	}

	/** 游戏币 */
	private static void setMoney(String value) {
		money = Integer.parseInt(value);
		moneyDigits = countDigits(money);
	}

	public static void addMoney(int amount) {
		// A total outside 0 to MAX_VALUE-1 resets money to 0 instead of clamping: 50 plus -80
		// gives 0. A wrapped sum is negative, so it also gives 0.
		money = (money + amount > -1 && money + amount < Integer.MAX_VALUE) ? money
				+ amount
				: 0;
		moneyDigits = countDigits(money);
	}

	public static int getMoney() {
		return money;
	}

	/** 数位 */
	private static byte countDigits(int value) {
		byte digits = 0;
		// Divides by rising powers of ten: for 1234 the quotients 123, 12 and 1 count 3, the +1
		// makes 4. A value of 0 or below gives 1, and the result is capped at 9.
		for (int i = 10; value / i > 0; i *= 10) {
			digits++;
		}
		digits += 1;

		return (digits < 9) ? digits : 9;
	}

	private static int pow10(int number) {
		int i = 0;
		int value = 1;
		// Returns 10 to the power number-1: pow10(1) is 1 and pow10(3) is 100, so pow10(i+1) picks
		// the i-th digit from the right.
		for (i = 0; i < number - 1; i++) {
			value *= 10;
		}
		return value;
	}

	/** 游戏币 */
	public static void drawMoney(Graphics g, int offsetX, int offsetY) {
		g.drawImage(GameResources.goldImage, offsetX, offsetY,
				Graphics.RIGHT | Graphics.BOTTOM);
		// Digits are drawn right to left. Digit i is moved left by i digit widths plus the gold
		// icon width and a 4 px gap. For 305, i=1 draws 305/10%10 = 0.
		if (money < 999999999) {
			for (int i = 0; i < moneyDigits; i++) {
				g.drawImage(
						GameResources.moneyImages[(money / pow10(i + 1)) % 10],
						offsetX - i * GameResources.moneyImages[i].getWidth()
								- (GameResources.goldImage).getWidth() - 4,
						offsetY, Graphics.RIGHT | Graphics.BOTTOM);
			}
		} else {
			// At 999999999 and above, every digit place draws moneyImages[9].
			for (int i = 0; i < moneyDigits; i++) {
				g.drawImage((GameResources.moneyImages[9]), offsetX - i
						* GameResources.moneyImages[i].getWidth()
						- (GameResources.goldImage).getWidth() - 4, offsetY,
						Graphics.RIGHT | Graphics.BOTTOM);
			}
		}
	}

	// -------------------------------------------------------
	// 存档读写

	public static void readState(DataInputStream dis) throws IOException {
		byte i;
		byte flag;

		money = dis.readInt();
		moneyDigits = countDigits(money);

		for (i = 0; i < 3; i++) {
			// Each slot byte packs presence in the high bit and the level in the low seven bits:
			// 0x85 means present at level 5.
			flag = dis.readByte();
			slotLevels[i] = (byte) (flag & (~0x80));
			present[i] = (flag & 0x80) != 0;
		}

		Log.log(" load --- \u7b49\u7ea7");

		for (byte n = 0; n < 3; n++) {
			// Reads as many shorts as load allotted to each slot; the file must match that count.
			for (byte j = 0; j < equipmentIds[n].length; j++) {
				equipmentIds[n][j] = dis.readShort();
			}
		}

		Log.log(" load --- \u88c5\u5907");

		// 等级技能
		for (byte n = 0; n < 3; n++) {
			// A boolean tells whether a skill block follows. A slot with no array gets one sized
			// from UnitDataTable.getSkillIds(0), which must match the length that was written.
			if (dis.readBoolean()) {
				if (skillLevels[n] == null) {
					skillLevels[n] = new byte[UnitDataTable.getSkillIds(0).length];
				}
				for (byte m = 0; m < skillLevels[n].length; m++) {
					skillLevels[n][m] = dis.readByte();
				}
			}
		}

		Log.log(" load --- \u6280\u80fd\u7b49\u7ea7");

		activeCount = 0;
		// All actors are rebuilt from the restored slot data, which replaces the earlier
		// instances.
		for (byte n = 0; n < present.length; n++) {
			if (present[n]) {
				actors[n] = new EPlayer(n, slotLevels[n], equipmentIds[n]);
				actors[n].skillLevels = skillLevels[n];
				activeCount++;
			} else {
				actors[n] = null;
			}
		}

		Log.log(" load --- \u521b\u5efa\u89d2\u8272");

		// Absent slots still hold a value in the stream, which is read and discarded so the later
		// fields stay aligned.
		for (i = 0; i < 3; i++) {
			if (present[i]) {
				actors[i].hp = dis.readShort();
			} else {
				dis.readShort();
			}
		}

		Log.log(" load --- \u751f\u547d");

		for (i = 0; i < 3; i++) {
			if (present[i]) {
				actors[i].mp = dis.readShort();
			} else {
				dis.readShort();
			}
		}

		Log.log(" load --- \u5185\u529b");

		for (i = 0; i < 3; i++) {
			if (present[i]) {
				actors[i].anger = dis.readByte();
			} else {
				dis.readByte();
			}
		}

		Log.log(" load --- \u6012\u6c14");

		for (i = 0; i < 3; i++) {
			if (present[i]) {
				actors[i].experience = dis.readInt();
			} else {
				dis.readInt();
			}
		}

		Log.log(" load --- \u7ecf\u9a8c");

		Log.log(" ActorInfo has been loaded !");
	}

	public static String writeState(DataOutputStream dos) throws IOException {
		byte i;
		byte flag;

		dos.writeInt(money);
		for (i = 0; i < 3; i++) {
			// The level is masked to seven bits so it cannot collide with the presence bit.
			flag = (byte) (slotLevels[i] & (~0x80));
			if (present[i]) {
				flag |= 0x80;
			}
			dos.writeByte(flag);
		}

		Log.log(" save --- \u7b49\u7ea7");

		for (byte n = 0; n < 3; n++) {
			for (byte j = 0; j < equipmentIds[n].length; j++) {
				dos.writeShort(equipmentIds[n][j]);
			}
		}

		Log.log(" save --- \u88c5\u5907");

		// 等级技能
		for (byte n = 0; n < 3; n++) {
			if (skillLevels[n] != null) {
				dos.writeBoolean(true);
				for (byte m = 0; m < skillLevels[n].length; m++) {
					dos.writeByte(skillLevels[n][m]);
				}
			} else {
				dos.writeBoolean(false);
			}
		}

		Log.log(" save --- \u6280\u80fd\u7b49\u7ea7");

		for (i = 0; i < 3; i++) {
			// Absent slots write 0 as a filler so the record keeps a fixed size that readState can
			// consume.
			dos.writeShort(present[i] ? actors[i].hp : 0);
		}

		Log.log(" save --- \u751f\u547d");

		for (i = 0; i < 3; i++) {
			dos.writeShort(present[i] ? actors[i].mp : 0);
		}

		Log.log(" save --- \u5185\u529b");

		for (i = 0; i < 3; i++) {
			dos.writeByte(present[i] ? actors[i].anger : 0);
		}

		Log.log(" save --- \u6012\u6c14");

		for (i = 0; i < 3; i++) {
			dos.writeInt(present[i] ? actors[i].experience : 0);
		}

		Log.log(" save --- \u7ecf\u9a8c");

		Log.log(" ActorInfo has been saved!");

		// Builds a label from slot 0's level followed by a fixed suffix and a newline, so actor 0
		// must be present.
		return actors[0].level + "\u7ea7\n";
	}

	public static boolean isLocked() {
		return locked;
	}

	public static void lock() {
		locked = true;
	}

	public static void unlock() {
		locked = false;
	}


}
