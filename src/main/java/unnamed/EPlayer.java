package unnamed;

/**
 * 玩家或友方兵种
 */
public final class EPlayer extends Unit {

    //单兵种专肝模式
    public boolean sameType = false;
    //当前角色的经验值
    public int experience;
    /**
     * 当前等级到下一级的经验值
     */
    public int maxExperience;
    //卡牌带来的基本属性加成
    public short[] baseStats;
    //卡牌带来的属性加成后的属性值
    public short[] stats;

    /**
     * 创建游戏中的一个友方角色
     */
    public EPlayer(byte unitId, byte level, short[] skillIds) {
        super(unitId, level);

        if (level < 1)
            level = 1;

        //设置当前经验最大值
        maxExperience = UnitDataTable.getExp(unitId, level);

        //技能不为空
        if (skillIds != null) {
            baseStats = skillIds;
            stats = new short[baseStats.length];
            //拷贝数组
            System.arraycopy(baseStats, 0, stats, 0, baseStats.length);
            //检查是否有同系列装备加成，如果有同系列装备所有数值都有额外加成
            sameType = hasSameType(skillIds);
        }

        //HP
        hp = hpMax = totalHp(this.unitId, level, skillIds, sameType);
        //MP
        mp = mpMax = totalMp(this.unitId, level, skillIds, sameType);
        //攻击
        attack = totalAttack(this.unitId, level, skillIds, sameType);
        //防御
        defense = totalDefense(this.unitId, level, skillIds, sameType);
        //暴击
        critRate = totalSpeed(this.unitId, level, skillIds, sameType);
        //先攻
        turnOrder = totalMagic(this.unitId, level, skillIds, sameType);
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
        if (baseStats != null) {
            //重置为最初
            System.arraycopy(baseStats, 0, stats, 0, baseStats.length);
            //重新检查兵种
            sameType = hasSameType(baseStats);
        }
        //更新HP上限
        hpMax = totalHp(unitId, this.level, baseStats, sameType);
        //如果当前HP大于上限，向下调整
        if (hp > hpMax) {
            hp = hpMax;
        }
        //更新MP上限
        mpMax = totalMp(unitId, this.level, baseStats, sameType);
        //如果当前MP大于上限，向下调整
        if (mp > mpMax) {
            mp = mpMax;
        }
        //设置攻击值
        attack = totalAttack(unitId, this.level, baseStats, sameType);
        //设置防御值
        defense = totalDefense(unitId, this.level, baseStats, sameType);
        //设置暴击
        critRate = totalSpeed(unitId, this.level, baseStats, sameType);
        //设置先攻
        turnOrder = totalMagic(unitId, this.level, baseStats, sameType);
        //回收内存
        System.gc();
    }

    /**
     * 重置实际数值
     */
    public final void resetStats() {
        hp = hpMax;
        mp = mpMax;
        enabled = true;
    }

    /**
     * 检查卡牌中的装备是否为同一兵种的
     */
    public static boolean hasSameType(short[] skillIds) {
        //当前技能所属类型
        byte type = -1;
        for (byte i = 0; i < skillIds.length; i++) {
            if (skillIds[i] < 0) {
                return false;
            } else if (type < 0) {
                type = (byte)ItemTable.getKind(skillIds[i]);
            //如果与当前应有类型不符，说明有不同的类型
            } else if (type != ItemTable.getKind(skillIds[i])) {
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
     * @param skillIds    Unit stats
     * @param sameType    if Unit has the same types of item
     * @return total value the result
     */
    public static int totalHp(byte unitId, byte level, short[] skillIds, boolean sameType) {
        //总HP值
        int total = 0;
        //如果不为空
        if (skillIds != null) {
            for (byte i = 0; i < skillIds.length; i++) {
                //如果卡牌不为空
                if (skillIds[i] > -1) {
                    //如果是同系列角色，所有数值都加成
                    if (sameType) {
                        total += ItemTable.getHpBonus(skillIds[i]);
                    }
                    //基本值加成
                    total += ItemTable.getHp(skillIds[i]);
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
     * @param skillIds    Unit stats
     * @param sameType    if Unit has the same types of item
     * @return total value the result
     */
    public static int totalMp(byte unitId, byte level, short[] skillIds, boolean sameType) {
        //总MP值
        int total = 0;
        //如果不为空
        if (skillIds != null) {
            for (byte i = 0; i < skillIds.length; i++) {
                //如果卡牌不为空
                if (skillIds[i] > -1) {
                    //如果是同系列角色，所有数值都加成
                    if (sameType) {
                        total += ItemTable.getMpBonus(skillIds[i]);
                    }
                    //基本值加成
                    total += ItemTable.getMp(skillIds[i]);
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
     * @param skillIds    Unit stats
     * @param sameType    if Unit has the same types of magic
     * @return total value the result
     */
    public static int totalAttack(byte unitId, byte level, short[] skillIds, boolean sameType) {
        //总攻击值
        int total = 0;
        //如果不为空
        if (skillIds != null) {
            for (byte i = 0; i < skillIds.length; i++) {
                //卡牌不为空
                if (skillIds[i] > -1) {
                    //如果是同系列的，那么数值有加成
                    if (sameType) {
                        total += ItemTable.getAttackBonus(skillIds[i]);
                    }
                    //附加值
                    total += ItemTable.getAttack(skillIds[i]);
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
     * @param skillIds    Unit stats
     * @param sameType    if Unit has the same types of item
     * @return total value the result
     */
    public static int totalDefense(byte unitId, byte level, short[] skillIds, boolean sameType) {
        //总防御值
        int total = 0;
        //不为空时
        if (skillIds != null) {
            for (byte i = 0; i < skillIds.length; i++) {
                //技能不为空时
                if (skillIds[i] > -1) {
                    //同系列加成
                    if (sameType) {
                        total += ItemTable.getDefenseBonus(skillIds[i]);
                    }
                    //卡牌本身防御值
                    total += ItemTable.getDefense(skillIds[i]);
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
     * @param skillIds    Unit stats
     * @param sameType    if Unit has the same types of item
     * @return total value the result
     */
    public static int totalSpeed(byte unitId, byte level, short[] skillIds, boolean sameType) {
        //敏捷总值
        int total = 0;
        //不为空时
        if (skillIds != null) {
            for (byte i = 0; i < skillIds.length; i++) {
                //卡牌不为空
                if (skillIds[i] > -1) {
                    //同系列加成
                    if (sameType) {
                        total += ItemTable.getSpeedBonus(skillIds[i]);
                    }
                    //卡牌本身速度
                    total += ItemTable.getSpeed(skillIds[i]);
                }
            }
        }
        return total + UnitDataTable.getAgilityAt(unitId, level);
    }

    /**
     * 总体魔法值
     *
     * @param unitId types of Unit
     * @param level    Unit level
     * @param skillIds    Unit stats
     * @param sameType    if Unit has the same types of magic
     * @return total value the result
     */
    public static int totalMagic(byte unitId, byte level, short[] skillIds, boolean sameType) {
        int total = 0;
        if (skillIds != null) {
            for (byte i = 0; i < skillIds.length; i++) {
                if (skillIds[i] > -1) {
                    if (sameType) {
                        total += ItemTable.getMagicBonus(skillIds[i]);
                    }
                    total += ItemTable.getMagic(skillIds[i]);
                }
            }
        }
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
            this.experience += experience;
            return;
        }
        //升级，并重新设置当前经验值
        int additional = this.experience + experience - maxExperience;
        this.experience = 0;
        setLevel(this.level + 1);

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
        EPlayer roleCard = new EPlayer(this.unitId, level, this.baseStats);
        roleCard.loadSprite();
        return roleCard;
    }

}
