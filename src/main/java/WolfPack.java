/**
 * Keeps a fixed pool of eight enemy ships reused for every battle. arrange re-inits the pool into
 * one of six formations around a start point, sets how many ships are in play and restarts
 * iteration. Callers walk surviving ships with hasNextAlive and then nextShip; these share a
 * cursor that skips ships at damageLevel 3 or more and rewinds to zero when the walk ends.
 * describeShips, sumScores and damagePercent read only the first activeCount ships, and
 * damagePercent chooses by formation type which ships count.
 */
final class WolfPack {
    // 敌方舰队管理类，负责编队和敌舰状态追踪

    private static final int maxShips = 8;           // 最大敌舰数量
    static String[] unitNames = new String[]{        // 敌舰类型名称
            "战列",
            "驱逐",
            "巡洋",
            "战列",
            "航空母",
            "战列",
    };

    /**
     * Filled once in the constructor; arrange re-inits entries rather than allocating, so ships
     * past activeCount keep whatever state they last had.
     */
    private Ship[] ships;                            // 敌舰数组
    private int activeCount;                         // 编队中的敌舰数量
    private int formationType;                       // 编队类型
    /**
     * Index of the ship nextShip returns next, meaningful only after hasNextAlive has returned
     * true.
     */
    private int cursor;                              // 当前遍历指针

    WolfPack(SeaBattleCanvas battleCanvas) {

        ships = new Ship[maxShips];
        for (int i = 0; i < maxShips; i++) {
            ships[i] = new Ship(battleCanvas);
        }
    }

    void arrange(int type, int direction, int initialX, int initialY) {

        formationType = type;
        cursor = 0;
        // The requested heading advances one step modulo 8 before going to every ship, so
        // direction 7 becomes 0 and 2 becomes 3.
        int dir = (direction + 1) % 8;
        // Ships sit at the start point or 64 or 128 units from it on x and y. A type outside 0 to
        // 5 leaves the ships and activeCount as they were, while cursor and formationType are
        // still reset.
        switch (type) {
            case 0: {
                ships[0].init(4, dir, initialX, initialY);
                activeCount = 1;
            }
            break;
            case 1: {
                ships[0].init(1, dir, initialX, initialY);
                ships[1].init(3, dir, initialX, initialY - 64);
                ships[2].init(1, dir, initialX - 64, initialY - 64);
                ships[3].init(1, dir, initialX + 64, initialY - 64);
                activeCount = 4;
           }
           break;
            case 2: {
                ships[0].init(2, dir, initialX, initialY);
                ships[1].init(2, dir, initialX - 128, initialY);
                ships[2].init(2, dir, initialX + 128, initialY);
                ships[3].init(2, dir, initialX - 64, initialY - 64);
                ships[4].init(1, dir, initialX + 64, initialY - 64);
                activeCount = 5;
            }
            break;
            case 3: {
                ships[0].init(4, dir, initialX, initialY);
                ships[1].init(4, dir, initialX - 128, initialY);
                ships[2].init(2, dir, initialX + 128, initialY);
                ships[3].init(1, dir, initialX - 64, initialY - 64);
                ships[4].init(1, dir, initialX + 64, initialY - 64);
                ships[5].init(1, dir, initialX - 64, initialY + 64);
                ships[6].init(3, dir, initialX, initialY + 128);
                activeCount = 7;
            }
            break;
            case 4: {
            ships[0].init(5, dir, initialX, initialY);
            ships[1].init(5, dir, initialX - 128, initialY);
            ships[2].init(5, dir, initialX + 128, initialY);
            ships[3].init(5, dir, initialX - 64, initialY - 64);
            ships[4].init(1, dir, initialX + 64, initialY - 64);
            ships[5].init(1, dir, initialX - 64, initialY + 64);
            ships[6].init(1, dir, initialX + 64, initialY + 64);
            ships[7].init(1, dir, initialX, initialY + 128);
            activeCount = 8;
            }
            break;
            case 5: {
                ships[0].init(4, dir, initialX, initialY);
                ships[1].init(1, dir, initialX - 128, initialY);
                ships[2].init(2, dir, initialX + 128, initialY);
                ships[3].init(1, dir, initialX - 64, initialY - 64);
                ships[4].init(1, dir, initialX + 64, initialY - 64);
                ships[5].init(1, dir, initialX - 64, initialY + 64);
                ships[6].init(1, dir, initialX + 64, initialY + 64);
                ships[7].init(3, dir, initialX, initialY + 128);
                activeCount = 8;
           }
           break;
        }
    }

    boolean hasNextAlive() {

        // Stops on the first ship below damageLevel 3 without advancing, so nextShip returns that
        // same ship.
        while (cursor < activeCount) {
            if (ships[cursor].damageLevel < 3) {
                return true;
            }
            cursor++;
        }
        // Rewinding here lets the next walk over the fleet start from the first ship without a
        // separate reset.
        cursor = 0;
        return false;
    }

    Ship nextShip() {
        // Must follow a true hasNextAlive; otherwise it returns whatever ship sits at the cursor.
        return ships[cursor++];
    }

    String[] describeShips() {

        String[] description = new String[activeCount];
        for (int i = 0; i < activeCount; i++) {
            description[i] = ships[i].toString();
        }
        return description;
    }

    int sumScores() {

        int total = 0;
        for (int i = 0; i < activeCount; i++) {
            // Only ships at exactly damageLevel 3 add their points, so with nothing sunk the total
            // is 0.
            if (ships[i].damageLevel == 3) {
                total += ships[i].points;
            }
        }
        return total;
    }

    int damagePercent() {

        int total = 0;
        int count = 0;

        // Each case gives the percentage of health lost by the ships that count: with health 30 of
        // 120 it is 100 - 3000 / 120 = 75. Type 0 counts the lead ship, type 1 the ship at index
        // 1, type 2 every active ship, type 4 the first four, and type 5 falls through to the lead
        // ship.
        switch (formationType) {
            case 0:
                return 100 - ships[0].health * 100 / ships[0].maxHealth;
            case 1:
                return 100 - ships[1].health * 100 / ships[1].maxHealth;
            case 2: {
                for (int i = 0; i < activeCount; i++) {
                    count += ships[i].maxHealth;
                    total += ships[i].health;
                }
                return 100 - total * 100 / count;
            }
            case 3:
                return 100 - (ships[0].health + ships[1].health) * 100 / (ships[1].maxHealth + ships[1].maxHealth);
            case 4: {
                for (int i = 0; i < 4; i++) {
                    count += ships[i].maxHealth;
                    total += ships[i].health;
                }
                return 100 - total * 100 / count;
            }
        }
        return 100 - ships[0].health * 100 / ships[0].maxHealth;
    }
}
