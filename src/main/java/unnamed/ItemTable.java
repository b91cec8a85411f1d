/*
 * Holds the item catalogue as parallel static arrays, one slot per row of a text table that
 * loadItems parses, and answers per-item queries by template id. Each getter passes the template
 * id and ids to ResourceUtil.checkId and uses the result as the row index into its column, so
 * loadItems must run before any getter or constructor call, since until then every array is null.
 * The fields read by getKind, getOwnerRole, getRequiredLevel and getFlags share one packed short
 * per row, and the price is kept in hundreds to fit a short. Constructing an ItemTable passes the
 * looked-up kind, the template id and a quantity to ItemEntry.
 */
package unnamed;

public final class ItemTable extends ItemEntry {
  /**
   * Calls getKind before ItemEntry is built, so loadItems must already have filled the static
   * arrays; otherwise packedInfo is still null and the lookup throws a NullPointerException.
   */
  public ItemTable(int templateId, int quantity) {
    super(getKind(templateId), templateId, quantity);
  }

  /**
   * Raw row ids, one per row, passed to ResourceUtil.checkId on every lookup; only the low 8 bits
   * are stored, so ids 128-255 are held as negative bytes.
   */
  private static byte[] ids;
  private static String[] names;
  // bits 13-15: kind, bits 11-12: tier + 1, bits 4-10: slot, bits 0-3: flags
  private static short[] packedInfo;
  /**
   * Price divided by 100 with the remainder dropped; getPrice reads it back as unsigned.
   */
  private static short[] priceUnits;
  private static short[] hps;
  private static short[] mps;
  private static short[] attacks;
  private static short[] defenses;
  private static byte[] speeds;
  private static byte[] magics;
  private static short[] hpBonuses;
  private static short[] mpBonuses;
  private static short[] attackBonuses;
  private static short[] defenseBonuses;
  private static byte[] speedBonuses;
  private static byte[] magicBonuses;
  private static String[] descriptions;

  /**
   * Parses the whole table and replaces every array, so a second call discards the earlier
   * catalogue. Each row needs at least 20 columns in the order read below, and the row count is
   * cast to byte. A malformed number throws NumberFormatException with the new arrays filled only
   * up to the failing row.
   */
  public static void loadItems(String raw) throws NumberFormatException {
    String[][] matrix = ResourceUtil.parseTable(raw, '=', '|');
    // Reads matrix[0], so a table with no rows throws here before any array is replaced.
    Log.log(matrix.length + "   :   " + matrix[0].length);
    // Console mode first dumps the raw cells, one row per line, skipping null cells.
    if(GameConfig.consoleMode) {
      for(int i = 0; i < matrix.length; i++) {
        for(int j = 0; j < matrix[i].length; j++) {
          if(matrix[i][j] != null)
            Log.logInline(matrix[i][j] + "\t|\t");
        }
        Log.newLine();
      }
      Log.newLine();
    }
    byte length;
    ids = new byte[length = (byte)matrix.length];
    names = new String[length];
    packedInfo = new short[length];
    priceUnits = new short[length];
    hps = new short[length];
    mps = new short[length];
    attacks = new short[length];
    defenses = new short[length];
    speeds = new byte[length];
    magics = new byte[length];
    hpBonuses = new short[length];
    mpBonuses = new short[length];
    attackBonuses = new short[length];
    defenseBonuses = new short[length];
    speedBonuses = new byte[length];
    magicBonuses = new byte[length];
    descriptions = new String[length];
    // temp keeps each raw parsed value so the log shows it as read, before masking and shifting.
    int temp = 0;
    for(byte i = 0; i < length; i++) {
      int id = ((temp = Integer.parseInt(matrix[i][0])) & 255);
      ids[i] |= id & 0xFF;
      Log.logInline(id + " | ");
      names[i] = matrix[i][1];
      Log.logInline(names[i] + " | ");
      // Only the low 3 bits of the kind are kept, in bits 13-15.
      packedInfo[i] |= (((temp = Byte.parseByte(matrix[i][2])) & 7) << 13);
      Log.logInline(temp + " | ");
      // Stored plus one so -1 packs as 0; for example 0 packs as 1 and getOwnerRole subtracts 1
      // again. Only -1 to 2 round-trip: 3 becomes 4, masks to 0 and reads back as -1.
      packedInfo[i] |= ((((temp = Byte.parseByte(matrix[i][3])) + 1) & 3) << 11);
      Log.logInline(temp + " | ");
      // Low 7 bits (0-127) go to bits 4-10; on the next line the low 4 bits of column 5 go to bits
      // 0-3.
      packedInfo[i] |= (((temp = Byte.parseByte(matrix[i][4])) & 127) << 4);
      Log.logInline(temp + " | ");
      packedInfo[i] |= ((temp = Byte.parseByte(matrix[i][5])) & 15);
      Log.logInline(temp + " | ");
      // Example: 1250 is stored as 12 and getPrice returns 1200; the stored units are kept as 16
      // bits, so up to 65535 hundreds survive.
      priceUnits[i] |= ((temp = Integer.parseInt(matrix[i][6])/100) & 0xFFFF);
      Log.logInline(temp + " | ");
      hps[i] = Short.parseShort(matrix[i][7]);
      Log.logInline(hps[i] + " | ");
      mps[i] = Short.parseShort(matrix[i][8]);
      Log.logInline(mps[i] + " | ");
      attacks[i] = Short.parseShort(matrix[i][9]);
      Log.logInline(attacks[i] + " | ");
      defenses[i] = Short.parseShort(matrix[i][10]);
      Log.logInline(defenses[i] + " | ");
      speeds[i] = Byte.parseByte(matrix[i][11]);
      Log.logInline(speeds[i] + " | ");
      magics[i] = Byte.parseByte(matrix[i][12]);
      Log.logInline(magics[i] + " | ");
      hpBonuses[i] = Short.parseShort(matrix[i][13]);
      Log.logInline(hpBonuses[i] + " | ");
      mpBonuses[i] = Short.parseShort(matrix[i][14]);
      Log.logInline(mpBonuses[i] + " | ");
      attackBonuses[i] = Short.parseShort(matrix[i][15]);
      Log.logInline(attackBonuses[i] + " | ");
      defenseBonuses[i] = Short.parseShort(matrix[i][16]);
      Log.logInline(defenseBonuses[i] + " | ");
      speedBonuses[i] = Byte.parseByte(matrix[i][17]);
      Log.logInline(speedBonuses[i] + " | ");
      magicBonuses[i] = Byte.parseByte(matrix[i][18]);
      Log.logInline(magicBonuses[i] + " | ");
      descriptions[i] = matrix[i][19];
      Log.logInline(descriptions[i] + " | ");
      Log.newLine();
    }
    Log.newLine();
  }

  public static final String getName(int templateId) {
    return names[ResourceUtil.checkId(templateId, ids)];
  }

  public static final byte getKind(int templateId) {
    // The short is sign-extended to int before the shift when bit 15 is set, so the & 7 is what
    // limits the result to 0-7.
    return (byte)(packedInfo[ResourceUtil.checkId(templateId, ids)] >>> 13 & 7);
  }

  public static final byte getOwnerRole(int templateId) {
    return (byte)((packedInfo[ResourceUtil.checkId(templateId, ids)] >>> 11 & 3) - 1);
  }

  public static final byte getRequiredLevel(int templateId) {
    return (byte)(packedInfo[ResourceUtil.checkId(templateId, ids)] >>> 4 & 127);
  }

  public static final byte getFlags(int templateId) {
    return (byte)(packedInfo[ResourceUtil.checkId(templateId, ids)] & 15);
  }

  public static final int getPrice(int templateId) {
    // Masking with 0xFFFF reads the stored units as unsigned, so prices up to 6553500 come back
    // positive.
    return (priceUnits[ResourceUtil.checkId(templateId, ids)] & 0xFFFF) * 100;
  }

  public static final short getHp(int templateId) {
    return hps[ResourceUtil.checkId(templateId, ids)];
  }

  public static final short getMp(int templateId) {
    return mps[ResourceUtil.checkId(templateId, ids)];
  }

  public static final int getAttack(int templateId) {
    return attacks[ResourceUtil.checkId(templateId, ids)];
  }

  public static final int getDefense(int templateId) {
    return defenses[ResourceUtil.checkId(templateId, ids)];
  }

  public static final byte getSpeed(int templateId) {
    return speeds[ResourceUtil.checkId(templateId, ids)];
  }

  public static final byte getMagic(int templateId) {
    return magics[ResourceUtil.checkId(templateId, ids)];
  }

  public static final short getHpBonus(int templateId) {
    return hpBonuses[ResourceUtil.checkId(templateId, ids)];
  }

  public static final short getMpBonus(int templateId) {
    return mpBonuses[ResourceUtil.checkId(templateId, ids)];
  }

  public static final short getAttackBonus(int templateId) {
    return attackBonuses[ResourceUtil.checkId(templateId, ids)];
  }

  public static final short getDefenseBonus(int templateId) {
    return defenseBonuses[ResourceUtil.checkId(templateId, ids)];
  }

  public static final byte getSpeedBonus(int templateId) {
    return speedBonuses[ResourceUtil.checkId(templateId, ids)];
  }

  public static final byte getMagicBonus(int templateId) {
    return magicBonuses[ResourceUtil.checkId(templateId, ids)];
  }

  public static final String getDescription(int templateId) {
    return descriptions[ResourceUtil.checkId(templateId, ids)];
  }

  /**
   * Looks up UnitDataTable rather than the item arrays, so the argument is a unit template id.
   */
  public static final String getRoleName(int unitTemplateId) {
    return UnitDataTable.getName(unitTemplateId);
  }
}
