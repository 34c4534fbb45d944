/*
 * Builds one of three implicit-choice list screens, picked by a mode index: 0 lists help topics, 1
 * lists missions and 2 lists saved-game record stores. The same object listens to its own commands
 * and to those of the detail forms it creates. Back on a form therefore lands on this list, and
 * only the list's own back command returns to the parent screen. Help and mission details come
 * from parallel static arrays indexed by the list's selected row. Confirming a mission or choosing
 * a save hands control to the midlet instance.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class MenuScreen extends List implements CommandListener {
    // 游戏菜单屏幕类，支持帮助、关卡选择和读档界面

    private static String[] menuTitles = new String[]{          // 各模式标题
            "帮助说明",
            "选择战役",
            "选择记录",
    };
    private static String[][] menuItems = new String[][]{        // 菜单选项列表
            {"游戏简介", "游戏规则", "操作方法", "关于"},
            {"铁牛入海", "波涛就是花圈", "孤胆英雄", "螳臂挡车", "风卷残云", "纸老虎"},
    };
    /**
     * Entries line up with menuItems[0], so a help topic shows the text at its own selected index.
     */
    private static String[] helpTexts = new String[]{             // 帮助文本
            "这是一款模拟潜艇与军舰对抗的海战游戏。玩家可以自由控制潜艇航行、进攻和躲避，同时，敌舰会对潜艇进行围追堵截。",
            "战斗中，玩家的攻击流程是：暂停→搜索目标→锁定目标→继续→调整航向→发射鱼雷同时玩家需要躲避敌舰的攻击，设法安全脱离战场。",
            "向上：继续航行\n向下：停止航行\n向左：左转舵\n向右：右转舵\n数字5键和接听键发射鱼雷/锁定目标\n数字3键：切换显示方式\n数字1键：显示游戏帮助",
            "海蓝传媒-中国手机娱乐第一门户\n中国地区独家发行\nwww.publisher.example\n客服电话:000-00000000\n客服Email:service@publisher.example\n制作:星河软件\nwww.developer.example",
    };
    /**
     * This array and missionDates, missionLocations, fleetLists and difficulties each hold six
     * entries in the same order as menuItems[1]. A new mission needs an entry at the same position
     * in every one of them.
     */
    private static String[] missionTexts = new String[]{          // 任务描述
            "长门号战列舰正独自驶向新加坡，让它成为暗礁！",
            "阻止敌第7师团增援马尼拉，击沉其搭载的运输船。",
            "莱特岛附近发现敌巡洋舰编队，务必全部歼灭。",
            "敌舰队正冲向我航母战斗群。挡住战列舰日向号和伊势号。",
            "残余的敌舰队企图突破封锁。务必击沉所有航空母舰。",
            "敌海军像徽大和号战列舰正逃离吴港基地。摧毁这张招牌！",
    };
    private static String[] missionDates = new String[]{          // 任务日期
            "1944年7月9日",
            "1944年10月18日",
            "1944年10月27日",
            "1944年11月4日",
            "1944年11月23日",
            "1945年4月11日",
    };
    private static String[] missionLocations = new String[]{      // 任务地点
            "南中国海",
            "台湾东南海域",
            "莱特湾",
            "莱特湾",
            "菲律宾北部海域",
            "朝鲜海峡",
    };
    private static String[] fleetLists = new String[]{           // 敌方舰队列表
            "战列舰  1艘",
            "运输舰  1艘\n驱逐舰  3艘",
            "巡洋舰  4艘\n驱逐舰  1艘",
            "战列舰  2艘\n巡洋舰  1艘\n驱逐舰  3艘\n运输舰  1艘",
            "航空母舰  4艘\n驱逐舰  4艘",
            "战列舰  1艘\n巡洋舰  1艘\n驱逐舰  5艘",
    };
    private static String[] difficulties = new String[]{          // 难度等级
            "简单",
            "简单",
            "困难",
            "普通",
            "困难",
            "普通",
    };

    /**
     * Chooses both the list contents built in the constructor and the branch taken when a row is
     * selected.
     */
    private int mode;
    /**
     * Shown again only when the list's own back command fires; back on a detail form returns to
     * this list instead.
     */
    private Displayable parent;

    MenuScreen(int mode, Displayable parent) {

        super(menuTitles[mode], List.IMPLICIT);           // 创建IMPLICIT模式的列表
        this.mode = mode;
        this.parent = parent;
        if (mode == 2) {                                  // 读档模式：列出所有存档
            // listRecordStores returns null when the suite has no record stores, hence the null
            // check before the loop.
            String[] recordStores = RecordStore.listRecordStores();
            if (recordStores != null) {
                for (int i = 0; i < recordStores.length; i++) {
                    // These two store names are kept off the list, so they can be neither loaded
                    // nor deleted from this screen.
                    if (!recordStores[i].equals("☆") && !recordStores[i].equals("MASAPPEXP")) {
                        this.append(recordStores[i], null);
                    }
                }
            }
            // The item command loads the highlighted save and the screen command deletes it.
            // commandAction tells them apart by command type, since both labels are empty.
            this.addCommand(new Command("", Command.ITEM, 1));
            this.addCommand(new Command("删除", Command.SCREEN, 1));
        } else {                                          // 其他模式：显示图标列表
            // One icon image is shared by every row.
            Image icon = VoyageMidlet.loadImage("/icon.png");
            for (int i = 0; i < menuItems[mode].length; i++) {
                this.append(menuItems[mode][i], icon);
            }
        }
        this.addCommand(new Command("", Command.BACK, 1));
        this.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable displayable) {

        // An implicit list fires SELECT_COMMAND when a row is chosen, so this branch handles
        // selection in all three modes.
        if (c == List.SELECT_COMMAND) {                  // 列表项被选中
            switch (mode) {
                case 0: {                                 // 帮助模式：显示帮助详情
                    Form form = new Form(menuItems[mode][this.getSelectedIndex()]);
                    form.append(helpTexts[this.getSelectedIndex()]);
                    form.addCommand(new Command("", Command.BACK, 1));
                    // Keeping this object as listener routes the form's back command into the Form
                    // branch below.
                    form.setCommandListener(this);
                    VoyageMidlet.display.setCurrent(form);
                }
                break;
                case 1: {                                 // 关卡选择模式：显示关卡信息
                    int i = this.getSelectedIndex();
                    Form form = new Form(menuItems[1][i]);
                    form.append(new StringItem("时间", missionDates[i]));
                    form.append(new StringItem("地点", missionLocations[i]));
                    form.append(new StringItem("任务", missionTexts[i]));
                    form.append(new StringItem("出现舰艇", fleetLists[i]));
                    form.append(new StringItem("难度", difficulties[i]));
                    form.addCommand(new Command("", Command.BACK, 1));
                    // OK is the only non-back command on any detail form, so the Form branch
                    // treats every other command as confirming the mission.
                    form.addCommand(new Command("", Command.OK, 1));
                    form.setCommandListener(this);
                    VoyageMidlet.display.setCurrent(form);
                }
                break;
                case 2:
                    VoyageMidlet.instance.loadGame(this.getString(this.getSelectedIndex()));
                break;
            }
        } else {
            // The list keeps its selected index while a form is shown, so getSelectedIndex below
            // still names the mission that was opened.
            if (displayable instanceof Form) {          // 详情界面的命令
                if (c.getCommandType() == Command.BACK) {
                    VoyageMidlet.display.setCurrent(this);
                } else {
                    VoyageMidlet.instance.startScenario(this.getSelectedIndex());          // 确认关卡：开始战役
                }
            } else {
                // getSelectedIndex gives -1 on an empty list, which the checks below use to skip
                // delete and load.
                int i = this.getSelectedIndex();
                switch (c.getCommandType()) {
                    case Command.SCREEN:                 // 删除存档
                        if (i >= 0) {
                            try {
                                // Any RecordStoreException is swallowed, and the row is removed
                                // from the list whether or not the store was deleted.
                                RecordStore.deleteRecordStore(this.getString(i));
                            } catch (RecordStoreException e) {
                            }
                            this.delete(i);
                        }
                    break;
                    case Command.ITEM:                   // 加载存档
                        if (i >= 0) {
                            VoyageMidlet.instance.loadGame(this.getString(i));
                        }
                    break;
                    case Command.BACK:                   // 返回父界面
                        VoyageMidlet.display.setCurrent(parent);
                    break;
                }
            }
        }
    }
}
