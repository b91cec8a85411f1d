package unnamed;

public final class ItemTable extends ItemEntry {
  public ItemTable(int templateId, int quantity) {
    super(getKind(templateId), templateId, quantity);
  }

  private static byte[] kinds;
  private static String[] names;
  // bits 13-15: kind, bits 11-12: tier + 1, bits 4-10: slot, bits 0-3: flags
  private static short[] packedInfo;
  private static short[] priceUnits;
  private static short[] attrA;
  private static short[] attrB;
  private static short[] attrC;
  private static short[] attrD;
  private static byte[] attrE;
  private static byte[] attrF;
  private static short[] attrG;
  private static short[] attrH;
  private static short[] attrI;
  private static short[] attrJ;
  private static byte[] attrK;
  private static byte[] attrL;
  private static String[] descriptions;

  public static void loadItems(String raw) throws NumberFormatException {
    String[][] matrix = ResourceUtil.parseTable(raw, '=', '|');
    Log.log(matrix.length + "   :   " + matrix[0].length);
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
    kinds = new byte[length = (byte)matrix.length];
    names = new String[length];
    packedInfo = new short[length];
    priceUnits = new short[length];
    attrA = new short[length];
    attrB = new short[length];
    attrC = new short[length];
    attrD = new short[length];
    attrE = new byte[length];
    attrF = new byte[length];
    attrG = new short[length];
    attrH = new short[length];
    attrI = new short[length];
    attrJ = new short[length];
    attrK = new byte[length];
    attrL = new byte[length];
    descriptions = new String[length];
    int temp = 0;
    for(byte i = 0; i < length; i++) {
      int kind = ((temp = Integer.parseInt(matrix[i][0])) & 255);
      kinds[i] |= kind & 0xFF;
      Log.logInline(kind + " | ");
      names[i] = matrix[i][1];
      Log.logInline(names[i] + " | ");
      packedInfo[i] |= (((temp = Byte.parseByte(matrix[i][2])) & 7) << 13);
      Log.logInline(temp + " | ");
      packedInfo[i] |= ((((temp = Byte.parseByte(matrix[i][3])) + 1) & 3) << 11);
      Log.logInline(temp + " | ");
      packedInfo[i] |= (((temp = Byte.parseByte(matrix[i][4])) & 127) << 4);
      Log.logInline(temp + " | ");
      packedInfo[i] |= ((temp = Byte.parseByte(matrix[i][5])) & 15);
      Log.logInline(temp + " | ");
      priceUnits[i] |= ((temp = Integer.parseInt(matrix[i][6])/100) & 0xFFFF);
      Log.logInline(temp + " | ");
      attrA[i] = Short.parseShort(matrix[i][7]);
      Log.logInline(attrA[i] + " | ");
      attrB[i] = Short.parseShort(matrix[i][8]);
      Log.logInline(attrB[i] + " | ");
      attrC[i] = Short.parseShort(matrix[i][9]);
      Log.logInline(attrC[i] + " | ");
      attrD[i] = Short.parseShort(matrix[i][10]);
      Log.logInline(attrD[i] + " | ");
      attrE[i] = Byte.parseByte(matrix[i][11]);
      Log.logInline(attrE[i] + " | ");
      attrF[i] = Byte.parseByte(matrix[i][12]);
      Log.logInline(attrF[i] + " | ");
      attrG[i] = Short.parseShort(matrix[i][13]);
      Log.logInline(attrG[i] + " | ");
      attrH[i] = Short.parseShort(matrix[i][14]);
      Log.logInline(attrH[i] + " | ");
      attrI[i] = Short.parseShort(matrix[i][15]);
      Log.logInline(attrI[i] + " | ");
      attrJ[i] = Short.parseShort(matrix[i][16]);
      Log.logInline(attrJ[i] + " | ");
      attrK[i] = Byte.parseByte(matrix[i][17]);
      Log.logInline(attrK[i] + " | ");
      attrL[i] = Byte.parseByte(matrix[i][18]);
      Log.logInline(attrL[i] + " | ");
      descriptions[i] = matrix[i][19];
      Log.logInline(descriptions[i] + " | ");
      Log.newLine();
    }
    Log.newLine();
  }

  public static final String getName(int templateId) {
    return names[ResourceUtil.checkId(templateId, kinds)];
  }

  public static final byte getKind(int templateId) {
    return (byte)(packedInfo[ResourceUtil.checkId(templateId, kinds)] >>> 13 & 7);
  }

  public static final byte getOwnerRole(int templateId) {
    return (byte)((packedInfo[ResourceUtil.checkId(templateId, kinds)] >>> 11 & 3) - 1);
  }

  public static final byte getRequiredLevel(int templateId) {
    return (byte)(packedInfo[ResourceUtil.checkId(templateId, kinds)] >>> 4 & 127);
  }

  public static final byte getFlags(int templateId) {
    return (byte)(packedInfo[ResourceUtil.checkId(templateId, kinds)] & 15);
  }

  public static final int getPrice(int templateId) {
    int value = 0;
    value |= priceUnits[ResourceUtil.checkId(templateId, kinds)] & 0xFFFF;
    return value * 100;
  }

  public static final short getHp(int templateId) {
    return attrA[ResourceUtil.checkId(templateId, kinds)];
  }

  public static final short getMp(int templateId) {
    return attrB[ResourceUtil.checkId(templateId, kinds)];
  }

  public static final int getAttack(int templateId) {
    return attrC[ResourceUtil.checkId(templateId, kinds)];
  }

  public static final int getDefense(int templateId) {
    return attrD[ResourceUtil.checkId(templateId, kinds)];
  }

  public static final byte getSpeed(int templateId) {
    return attrE[ResourceUtil.checkId(templateId, kinds)];
  }

  public static final byte getMagic(int templateId) {
    return attrF[ResourceUtil.checkId(templateId, kinds)];
  }

  public static final short getHpBonus(int templateId) {
    return attrG[ResourceUtil.checkId(templateId, kinds)];
  }

  public static final short getMpBonus(int templateId) {
    return attrH[ResourceUtil.checkId(templateId, kinds)];
  }

  public static final short getAttackBonus(int templateId) {
    return attrI[ResourceUtil.checkId(templateId, kinds)];
  }

  public static final short getDefenseBonus(int templateId) {
    return attrJ[ResourceUtil.checkId(templateId, kinds)];
  }

  public static final byte getSpeedBonus(int templateId) {
    return attrK[ResourceUtil.checkId(templateId, kinds)];
  }

  public static final byte getMagicBonus(int templateId) {
    return attrL[ResourceUtil.checkId(templateId, kinds)];
  }

  public static final String getDescription(int templateId) {
    return descriptions[ResourceUtil.checkId(templateId, kinds)];
  }

  public static final String getRoleName(int unitTemplateId) {
    return UnitDataTable.getName(unitTemplateId);
  }
}
