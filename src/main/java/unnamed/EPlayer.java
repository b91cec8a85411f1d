package unnamed;

/**
 * 玩家或友方兵种
 */
public final class EPlayer extends Unit {

    //同系列装备加成
    public boolean setBonus = false;
    //当前角色的经验值
    public int experience;
    /**
     * 当前等级到下一级的经验值
     */
    public int maxExperience;
    //各部位所穿装备的ID
    public short[] equipment;
    //换装预览用的装备ID副本
    public short[] equipmentPreview;

    /**
     * 创建游戏中的一个友方角色
     */
    public EPlayer(byte unitId, byte level, short[] equipment) {
        // Java requires the super call first, so Unit receives level as passed; the clamp below
        // only affects the table lookups made in this constructor.
        super(unitId, level);

        // Zero or negative levels are looked up as level 1.
        if (level < 1)
            level = 1;

        //设置当前经验最大值
        maxExperience = UnitDataTable.getExp(unitId, level);

        //装备不为空
        if (equipment != null) {
            // The caller's array is kept by reference, so later changes to it change this unit's
            // equipment; units made by copy() share it too.
            this.equipment = equipment;
            // The preview gets its own array so trying on gear never alters equipment; setLevel
            // copies equipment back over it.
            equipmentPreview = new short[equipment.length];
            //拷贝数组
            System.arraycopy(equipment, 0, equipmentPreview, 0, equipment.length);
            //检查是否有同系列装备加成，如果有同系列装备所有数值都有额外加成
            setBonus = hasSetBonus(equipment);
        }

        //HP
        hp = hpMax = totalHp(this.unitId, level, equipment, setBonus);
        //MP
        mp = mpMax = totalMp(this.unitId, level, equipment, setBonus);
        //攻击
        attack = totalAttack(this.unitId, level, equipment, setBonus);
        //防御
        defense = totalDefense(this.unitId, level, equipment, setBonus);
        //暴击
        critRate = totalSpeed(this.unitId, level, equipment, setBonus);
        //先攻
        turnOrder = totalMagic(this.unitId, level, equipment, setBonus);
        //日志
        Log.log(" Eplayer created ID=" + unitId);
    }

    /**
     * 设置等级及其行为
     *
     * @param level   the level
     */
    public final void setLevel(int level) {
        //提高等级
        this.level = (byte)(level > 0 ? level : 1);
        //设置当前经验最大值
        maxExperience = UnitDataTable.getExp(unitId, this.level);
        //如果卡牌不为空
        if (equipment != null) {
            //重置为最初
            System.arraycopy(equipment, 0, equipmentPreview, 0, equipment.length);
            //重新检查兵种
            setBonus = hasSetBonus(equipment);
        }
        //更新HP上限
        hpMax = totalHp(unitId, this.level, equipment, setBonus);
        //如果当前HP大于上限，向下调整
        if (hp > hpMax) {
            // Raising the maximum never refills HP or MP; only resetStats does that. Levels above
            // 127 wrap in the byte cast, e.g. 128 becomes -128, which the clamp does not catch.
            hp = hpMax;
        }
        //更新MP上限
        mpMax = totalMp(unitId, this.level, equipment, setBonus);
        //如果当前MP大于上限，向下调整
        if (mp > mpMax) {
            mp = mpMax;
        }
        //设置攻击值
        attack = totalAttack(unitId, this.level, equipment, setBonus);
        //设置防御值
        defense = totalDefense(unitId, this.level, equipment, setBonus);
        //设置暴击
        critRate = totalSpeed(unitId, this.level, equipment, setBonus);
        //设置先攻
        turnOrder = totalMagic(unitId, this.level, equipment, setBonus);
        //回收内存
        System.gc();
    }

    /**
     * 重置实际数值
     */
    public final void resetStats() {
        // Full restore: HP and MP back to their maxima and the unit re-enabled. Runs after every
        // level-up.
        hp = hpMax;
        mp = mpMax;
        enabled = true;
    }

    /**
     * 检查卡牌中的装备是否为同一兵种的
     */
    public static boolean hasSetBonus(short[] equipment) {
        //当前技能所属类型
        byte type = -1;
        // The byte index limits arrays to 127 slots. An empty array counts as a full set; any
        // negative (empty) slot cancels the bonus, so every slot must hold an item of one kind.
        for (byte i = 0; i < equipment.length; i++) {
            if (equipment[i] < 0) {
                return false;
            } else if (type < 0) {
                // The first filled slot fixes the kind every later slot must match.
                type = (byte)ItemTable.getKind(equipment[i]);
            //如果与当前应有类型不符，说明有不同的类型
            } else if (type != ItemTable.getKind(equipment[i])) {
                return false;
            }
        }
        //否则，全部是同一个系列的
        return true;
    }

    /**
     * 总HP值，这里要加上buff带来的加成
     *
     * @param unitId types of Unit
     * @param level    Unit level
     * @param equipment    Unit equipment
     * @param setBonus    if Unit has the same types of item
     * @return total value the result
     */
    public static int totalHp(byte unitId, byte level, short[] equipment, boolean setBonus) {
        //总HP值
        int total = 0;
        //如果不为空
        if (equipment != null) {
            // Null or empty equipment gives the level base alone; negative slots are skipped.
            // Example: items with HP 10 and 20, HP bonuses 5 and 5, base 100 give 140 with the set
            // bonus and 130 without. The other totals follow the same pattern.
            for (byte i = 0; i < equipment.length; i++) {
                //如果卡牌不为空
                if (equipment[i] > -1) {
                    //如果是同系列角色，所有数值都加成
                    if (setBonus) {
                        // The set bonus is added on top of the item's own value, never instead of
                        // it.
                        total += ItemTable.getHpBonus(equipment[i]);
                    }
                    //基本值加成
                    total += ItemTable.getHp(equipment[i]);
                }
            }
        }
        //返回基本HP值和卡牌的总加成的总和
        return total + UnitDataTable.getHpAt(unitId, level);
    }

    /**
     * 总MP值
     *
     * @param unitId types of Unit
     * @param level    Unit level
     * @param equipment    Unit equipment
     * @param setBonus    if Unit has the same types of item
     * @return total value the result
     */
    public static int totalMp(byte unitId, byte level, short[] equipment, boolean setBonus) {
        //总MP值
        int total = 0;
        //如果不为空
        if (equipment != null) {
            for (byte i = 0; i < equipment.length; i++) {
                //如果卡牌不为空
                if (equipment[i] > -1) {
                    //如果是同系列角色，所有数值都加成
                    if (setBonus) {
                        total += ItemTable.getMpBonus(equipment[i]);
                    }
                    //基本值加成
                    total += ItemTable.getMp(equipment[i]);
                }
            }
        }
        //返回基本MP值和卡牌的总加成的总和
        return total + UnitDataTable.getMpAt(unitId, level);
    }

    /**
     * 总攻击值=角色本身值+卡牌攻击加成值
     *
     * @param unitId types of Unit
     * @param level    Unit level
     * @param equipment    Unit equipment
     * @param setBonus    if Unit has the same types of magic
     * @return total value the result
     */
    public static int totalAttack(byte unitId, byte level, short[] equipment, boolean setBonus) {
        //总攻击值
        int total = 0;
        //如果不为空
        if (equipment != null) {
            for (byte i = 0; i < equipment.length; i++) {
                //卡牌不为空
                if (equipment[i] > -1) {
                    //如果是同系列的，那么数值有加成
                    if (setBonus) {
                        total += ItemTable.getAttackBonus(equipment[i]);
                    }
                    //附加值
                    total += ItemTable.getAttack(equipment[i]);
                }
            }
        }
        //总攻击值
        return total + UnitDataTable.getAttackAt(unitId, level);
    }

    /**
     * 总体防御力算法
     *
     * @param unitId types of Unit
     * @param level    Unit level
     * @param equipment    Unit equipment
     * @param setBonus    if Unit has the same types of item
     * @return total value the result
     */
    public static int totalDefense(byte unitId, byte level, short[] equipment, boolean setBonus) {
        //总防御值
        int total = 0;
        //不为空时
        if (equipment != null) {
            for (byte i = 0; i < equipment.length; i++) {
                //技能不为空时
                if (equipment[i] > -1) {
                    //同系列加成
                    if (setBonus) {
                        total += ItemTable.getDefenseBonus(equipment[i]);
                    }
                    //卡牌本身防御值
                    total += ItemTable.getDefense(equipment[i]);
                }
            }
        }
        //返回总防御值
        return total + UnitDataTable.getDefenseAt(unitId, level);
    }

    /**
     * 总敏捷度，敏捷度越高越灵敏
     *
     * @param unitId types of Unit
     * @param level    Unit level
     * @param equipment    Unit equipment
     * @param setBonus    if Unit has the same types of item
     * @return total value the result
     */
    public static int totalSpeed(byte unitId, byte level, short[] equipment, boolean setBonus) {
        //敏捷总值
        int total = 0;
        //不为空时
        if (equipment != null) {
            for (byte i = 0; i < equipment.length; i++) {
                //卡牌不为空
                if (equipment[i] > -1) {
                    //同系列加成
                    if (setBonus) {
                        total += ItemTable.getSpeedBonus(equipment[i]);
                    }
                    //卡牌本身速度
                    total += ItemTable.getSpeed(equipment[i]);
                }
            }
        }
        // Equipment speed is combined with the unit's agility table, not a speed table.
        return total + UnitDataTable.getAgilityAt(unitId, level);
    }

    /**
     * 总体魔法值
     *
     * @param unitId types of Unit
     * @param level    Unit level
     * @param equipment    Unit equipment
     * @param setBonus    if Unit has the same types of magic
     * @return total value the result
     */
    public static int totalMagic(byte unitId, byte level, short[] equipment, boolean setBonus) {
        int total = 0;
        if (equipment != null) {
            for (byte i = 0; i < equipment.length; i++) {
                if (equipment[i] > -1) {
                    if (setBonus) {
                        total += ItemTable.getMagicBonus(equipment[i]);
                    }
                    total += ItemTable.getMagic(equipment[i]);
                }
            }
        }
        // Equipment magic is combined with the unit's luck table.
        return total + UnitDataTable.getLuckAt(unitId, level);
    }

    /**
     * 获得经验值
     *
     * @param experience   the added experience
     */
    public final void gainExperience(int experience) {
        //如果当前经验值小于该等级经验值最大值，那么添加经验，不升级
        if (this.experience + experience < maxExperience) { //No level up
            // Below the threshold, experience just accumulates.
            this.experience += experience;
            return;
        }
        //升级，并重新设置当前经验值
        int additional = this.experience + experience - maxExperience;
        // Overflow is carried. Example: at 80 of 100, gaining 50 levels up and re-adds 30 against
        // the new level's threshold. Ending relies on getExp returning positive values; a
        // threshold of 0 would keep levelling.
        this.experience = 0;
        // setLevel must run before the recursive call so the remainder is compared with the new
        // level's maxExperience.
        setLevel(this.level + 1);

        // Only unit IDs below 3 have their level stored in TeamData.
        if (unitId < 3) {
            //保存，升级
            TeamData.storeActorLevel(unitId, this);
        }
        //当前状态值恢复
        resetStats();
        //剩余经验递归添加
        gainExperience(additional);
    }

    /**
     * 获得一个指定等级的角色卡牌副本，轻量级
     *
     * @param level    the level to set
     * @return the new object
     */
    public final Object copy(byte level) {
        // The copy starts with zero experience and full stats for the given level, and shares this
        // unit's equipment array.
        EPlayer roleCard = new EPlayer(this.unitId, level, this.equipment);
        roleCard.loadSprite();
        return roleCard;
    }

}
