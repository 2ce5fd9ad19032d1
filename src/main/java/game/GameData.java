package game;

// item, equipment, skill, shop and start tables (ItemRef, Player2)
public final class GameData {
    // equipment: name, description
    public static final String[][] equipmentText = new String[][]{
            {"铁剑", "普通的铁剑。攻击+5"},
            {"布衣", "粗布缝制的衣服。防御+3"},
            {"皮帽", "结实的皮帽。生命上限+20"},
            {"皮靴", "轻便的皮靴。防御+2"},
            {"玉佩", "温润的玉佩。暴击+5"},
            {"长枪", "长柄铁枪，招式与剑不同。攻击+8"}
    };

    // equipment: icon (1-based), price, level needed, slot (0 weapon, 1 armour, 2 head, 3 feet, 4 charm)
    public static final short[][] equipmentStats = new short[][]{
            {1, 100, 0, 0},
            {2, 80, 0, 1},
            {3, 60, 0, 2},
            {4, 60, 0, 3},
            {5, 150, 0, 4},
            {6, 200, 1, 0}
    };

    // equipment: bonus added to stats[i] while worn (HP, max HP, MP, max MP, attack, defence, gold,
    // critical %, attack style)
    public static final short[][] equipmentAttributes = new short[][]{
            {0, 0, 0, 0, 5, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 3, 0, 0, 0},
            {0, 20, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 5, 0},
            {0, 0, 0, 0, 8, 0, 0, 0, 1}
    };

    // items: name, description
    public static final String[][] itemText = new String[][]{
            {"金创药", "恢复50点生命"},
            {"回气丹", "恢复50点怒气"}
    };

    // items: icon (1-based), price, level needed, group (0 common, 1 quest)
    public static final short[][] itemStats = new short[][]{
            {7, 20, 0, 0},
            {8, 30, 0, 0}
    };

    // items: amount added to stats[i] on use (as equipmentAttributes)
    public static final short[][] itemAttributes = new short[][]{
            {50, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 50, 0, 0, 0, 0, 0, 0}
    };

    // skills: name, description
    public static final String[][] skillText = new String[][]{
            {"怒气爆发", "怒气满100时按0键，消耗100点怒气施放强力一击"},
            {"二段跳", "跳起后在空中再按上键或1、3键，可再跳一次"},
            {"滑铲", "蹲下时按前方向键，滑行踢倒敌人"}
    };

    // skills: icon (1-based), group (1 move), level needed, -, -, -, price
    public static final short[][] skillStats = new short[][]{
            {9, 1, 0, 0, 0, 0, 0},
            {10, 1, 0, 0, 0, 0, 0},
            {11, 1, 0, 0, 0, 0, 0}
    };

    // skills: bonus by stats index (as equipmentAttributes)
    public static final short[][] skillAttributes = new short[][]{
            {0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0}
    };

    // shop goods by chapter (GameWorld.shopGoods)
    public static final short[][] chapterEquipment = new short[][]{
            {5, 2, 3, 4}
    };
    /**
     * Item ids sold by chapter. Chapter 0 sells items 0 and 1. Each id indexes itemText, itemStats
     * and itemAttributes together, so it must be below the length of all three.
     */
    public static final short[][] chapterItems = new short[][]{
            {0, 1}
    };
    /**
     * Skill ids sold by chapter. The empty row means chapter 0 sells no skills, and a loop over it
     * does nothing. The same shape as chapterEquipment and chapterItems lets one chapter index
     * serve all three tables.
     */
    public static final short[][] chapterSkills = new short[][]{
            {}
    };

    // skills the player can learn: skill id at each skill level
    public static final short[][] skillTable = new short[][]{
            {0},
            {1},
            {2}
    };

    // by vocation (GameActor.vocation): -, start level, experience
    public static final short[][] startStats = new short[][]{
            {0, 1, 0}
    };

    // by vocation: equipment worn at the start, one per slot (-1 none)
    public static final short[][] equipIds = new short[][]{
            {0, 1, -1, -1, -1}
    };

    // by vocation: pairs of (item id, count) in the bag at the start
    public static final short[][] packIds = new short[][]{
            {0, 3, 1, 2}
    };

    // by vocation: pairs of (skill id, level it is learned at)
    public static final short[][] stageTable = new short[][]{
            {0, 0, 1, 0, 2, 0}
    };

    // by vocation, for stats 0-7: stats[i] += (a*L*L*L + b*L*L + c*L + d) / 100 at level L
    public static final short[][][] statCurves = new short[][][]{
            {
                    {0, 0, 0, 0},
                    {0, 0, 1000, 10000},
                    {0, 0, 0, 0},
                    {0, 0, 0, 10000},
                    {0, 0, 200, 1000},
                    {0, 0, 100, 500},
                    {0, 0, 0, 0},
                    {0, 0, 0, 500}
            }
    };
}
