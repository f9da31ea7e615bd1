/*
 * Draws and drives one full-screen list panel that serves as the in-game menu, the shops, the
 * smith and the pet keeper, with the page byte choosing which. build() turns page and its inputs
 * (role, category with goodsIds, menuIndex, upgradeSlot, target, skillId) into parallel arrays of
 * row text, row id and row equipment. paint draws those rows plus a description of the piece under
 * the cursor, a footer and an optional prompt box. handleKey moves the cursor or passes a select
 * to the page's action, which changes GameData2, and then calls build() again so the list shows
 * the change. open() must run after page and its fields are set, and close() removes the panel and
 * resumes a waiting script or the shop menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The sceneType-4 panel, scene.petPanel: the in-game menu (page 0 and its pages 1 status, 2
 * equipment, 3 items, 6 skills, 5 pets, 8 save slots), the NPC shop (7 buy, 4 sell), the smith
 * (10/11/12 upgrade, 14 inlay, 15 remove), pet storage (17 deposit or view, 18 withdraw) and pet
 * skills (19).
 *
 * Every page is a plain list: up/down move the cursor, fire or OK selects, back returns to the
 * menu or closes the panel. Pages 17/18 keep their cursor in selectedIndex/scrollOffset2 and the
 * upgrade pages in cursorIndex, which SendTask resets after the purchases made from those pages.
 */
public final class CraftScreen {
  byte page;
  byte category; // 1 items, 2 equipment, 3 materials, 5 pet skills
  /**
   * Joined to the category key in loadGoods; for example category 2 with shopId 3 reads the
   * shop.bin entry "equip3".
   */
  byte shopId;
  boolean returnToMap;
  /**
   * Cursor row for every page except 17/18 and 10 to 12; getCursor and setCursor choose which
   * field is used.
   */
  int cursor;
  /**
   * While non-null, paint draws it in a centred box and handleKey handles only select and back.
   */
  String promptText;
  int promptState; // 4: "save now?"
  /**
   * Refreshed when the sell page lists items and after each purchase; close() sets it to null.
   */
  static short[][] inventory; // {id, count} rows, a copy of GameData2's
  static int menuIndex; // sell page: 0 items, 1 equipment, 2 materials
  static int upgradeSlot; // 1 weapon, 2 armour, 3 accessory (equip kind 1/2/3); 4 inlay, 5 remove
  static int viewOnly; // 1: page 17 only shows the pets
  static boolean locked; // withdraw refused because the pet list is full
  /**
   * Cursor and scroll for pages 17/18 are static, so they are not reset when a new panel object is
   * made for those pages.
   */
  static int selectedIndex;
  static int scrollOffset2;
  /**
   * Upgrade pages keep only the cursor here; their scroll stays in the instance field top.
   */
  static int cursorIndex;
  static Equip[] equipList;
  /**
   * Skill ids listed on page 6; each is 1-based into SkillTable.skillNames.
   */
  static short[] lawList;
  /** Pets left with the keeper (pages 17/18). */
  static DataBlock[] storedPets;

  private static final String[] MENU = { "状态", "装备", "物品", "技能", "宠物", "存档" };
  /**
   * MENU_PAGES[i] is the page opened by MENU[i], so both arrays must stay aligned; for example row
   * 4 宠物 opens page 5.
   */
  private static final byte[] MENU_PAGES = { 1, 2, 3, 6, 5, 8 }; // 存档 opens the slot choice
  private static final String[] SLOTS = { "进度一", "进度二", "进度三" };
  private static final String[] ATTRIBUTES = { "力量", "敏捷", "体质", "精神" };
  private String title;
  private String[] rows;
  /**
   * The meaning depends on the page: a stat index (1), a worn slot or -1 for a bag piece (2), an
   * item id (3, 4), a material id (4), a pet index (5, 17 to 19) or a goods index (7, 19).
   */
  private int[] rowIds;
  private Equip[] rowEquips;
  private boolean detailed; // some row holds a piece: the lower part describes the one under the cursor
  /**
   * First visible row; paint draws rows from here to top plus visibleRows().
   */
  private int top;
  private int role; // party member shown on pages 1 to 3
  private boolean fromScript; // a script row waits for this panel to close
  private Equip target; // inlay: the equipment chosen before the gem
  private int skillId; // pet skills: the skill chosen before the pet
  /**
   * Price remembered when the skill is picked; it is charged only when a pet is chosen.
   */
  private int skillPrice;
  /**
   * Parallel to goodsPrices and filled by loadGoods; pages 7 and 19 list them.
   */
  private int[] goodsIds;
  private int[] goodsPrices;

  /** Builds the current page; the openers call it once after setting page and its fields. */
  public final void open() {
    // Taken at open so that close() knows whether a script row must be advanced.
    this.fromScript = Game.instance.scene.scriptRunner != null && Game.instance.scene.scriptRunner.running;
    // Name tables are loaded before build, which indexes itemNames and Equip.names.
    GameData2.loadItemNames();
    Equip.loadTables();
    build();
  }

  /** The goods of shop shopId for category: /bin/shop.bin key item/equip/material/skill + shopId. */
  public final void loadGoods() {
    // Indexed by category; for example category 1 with shopId 2 gives the key "item2". Categories
    // 0 and 4 map to an empty prefix.
    String[] keys = { "", "item", "equip", "material", "", "skill" };
    String[][] table = null;
    int row = 0;
    short[] ids = TextUtil.readShortArray(TextUtil.readFile("/bin/shop.bin"), keys[this.category] + this.shopId);
    if (this.category == 1) {
      GameData2.loadItemNames();
      table = GameData2.itemTable;
    } else if (this.category == 3) {
      table = TextUtil.parseTable(TextUtil.readFile("/bin/material.bin"), "material", "materialend", null, "\t");
    } else if (this.category == 5) {
      SkillTable.loadSkills();
      table = TextUtil.parseTable(TextUtil.readFile("/bin/skill.bin"), "skill", "skillend", null, "\t");
    }
    // Cleared first, so a shop with no entry leaves both arrays null instead of keeping the
    // previous goods.
    this.goodsIds = null;
    this.goodsPrices = null;
    for (int i = 0; ids != null && i < ids.length; i++) {
      int price = 0;
      if (this.category == 2) {
        // Equipment ids are 1-based into Equip.prices.
        price = Equip.prices[ids[i] - 1];
      } else {
        // Price column 2; material rows hold ten ids each (id / 10).
        row = this.category == 3 ? ids[i] / 10 : ids[i] - 1;
        // A missing table, a row out of range or a short row leaves the price at 0.
        if (table != null && row >= 0 && row < table.length && table[row].length > 2) {
          price = TextUtil.parseInt(table[row][2]);
        }
      }
      this.goodsIds = TextUtil.append(this.goodsIds, ids[i]);
      this.goodsPrices = TextUtil.append(this.goodsPrices, price);
    }
  }

  public final void paint(Graphics g) {
    int w = DeviceInfo.screenSize[0];
    int h = DeviceInfo.screenSize[1];
    int lh = TextUtil.lineHeight;
    GameUtils.drawDialogPanel(g, 0, 0, w, h);
    g.setColor(0);
    g.drawString(this.title, w / 2, 14, Graphics.HCENTER | Graphics.TOP);
    // Rows are fewer when the description area is shown (see visibleRows).
    int visible = visibleRows();
    int sel = getCursor();
    int first = getTop();
    for (int i = first; this.rows != null && i < this.rows.length && i < first + visible; i++) {
      // Rows begin at y 42, one line each; with a line height of 16 and top 2, row 4 is drawn at
      // 42 + 2 * 16 = 74.
      int y = 42 + (i - first) * lh;
      if (i == sel) {
        g.setColor(0xF5B550);
        g.fillRect(17, y, w - 34, lh);
      }
      // Equipment rows use the piece's own colour and other rows use black.
      g.setColor(this.rowEquips != null && this.rowEquips[i] != null ? this.rowEquips[i].color : 0);
      g.drawString(this.rows[i], 20, y + 1, Graphics.LEFT | Graphics.TOP);
    }
    if (this.rows == null || this.rows.length == 0) {
      g.setColor(0);
      g.drawString("没有可选的项目", w / 2, 44, Graphics.HCENTER | Graphics.TOP);
    }
    // detailed is set only by addRow, which also fills rowEquips, so rowEquips is non-null here.
    if (this.detailed && sel < this.rows.length && this.rowEquips[sel] != null) {
      String[] lines = Equip.describe(this.rowEquips[sel]);
      // The description starts below the visible rows, and the loop stops before the footer line
      // at h - 20.
      int y = 46 + visible * lh;
      g.setColor(0x803320);
      g.drawLine(17, y - 2, w - 17, y - 2);
      for (int i = 0; i < lines.length && y + lh <= h - 20; i++, y += lh) {
        g.setColor(Equip.textColors[i]);
        g.drawString(lines[i], 20, y, Graphics.LEFT | Graphics.TOP);
      }
    }
    g.setColor(0);
    String footer = "金钱:" + GameData2.money;
    // The upgrade pages add the paid refine count, and page 18 replaces the money with the pet
    // count against petSlots.
    if (this.page >= 10 && this.page <= 12) {
      footer += "  强化次数:" + GameData2.refineCount;
    } else if (this.page == 18) {
      footer = "宠物:" + count(GameData2.pets) + "/" + GameData2.petSlots;
    }
    g.drawString(footer, 8, h - 20, Graphics.LEFT | Graphics.TOP);
    // The box appears for a prompt, or on page 18 after a withdrawal was refused because the pet
    // list is full.
    if (this.promptText != null || locked && this.page == 18) {
      String text = this.promptText != null ? this.promptText : "宠物栏已满，是否扩充？";
      String[] lines = TextUtil.wrap(text, w - 40);
      // One more line holds 确定/返回, plus 8 pixels of padding; with 2 text lines and a line height
      // of 16 the box is 56 pixels high, centred on h / 2.
      int boxH = (lines.length + 1) * lh + 8;
      int boxY = h / 2 - boxH / 2;
      g.setColor(0xFFF3D5);
      g.fillRect(14, boxY, w - 28, boxH);
      g.setColor(0x803320);
      g.drawRect(14, boxY, w - 28, boxH);
      g.setColor(0);
      for (int i = 0; i < lines.length; i++) {
        g.drawString(lines[i], 20, boxY + 4 + i * lh, Graphics.LEFT | Graphics.TOP);
      }
      g.setColor(0xFF0000);
      g.drawString("确定/返回", w / 2, boxY + 4 + lines.length * lh, Graphics.HCENTER | Graphics.TOP);
    }
  }

  public final void handleKey(int key) {
    boolean select = key == Keys.confirm || key == Canvas.FIRE;
    // A prompt takes every key. Only promptState 4 acts on select, saving to slot 0; select or
    // back then closes the prompt.
    if (this.promptText != null) {
      if (select && this.promptState == 4) {
        GameData2.saveGame((byte) 0);
        GameData2.saveProgress((byte) 0);
        Game.instance.scene.showMessage("存档成功", (short) 20);
      }
      if (select || key == Keys.back) {
        this.promptText = null;
        this.promptState = 0;
      }
      return;
    }
    // While the full-list prompt shows, select offers the paid slot increase and back only
    // dismisses the prompt.
    if (locked && this.page == 18) {
      if (select) {
        // Offer SMS code 19, which raises petSlots; SendTask unlocks this page on success.
        ShopMenu.open("/bin/smsmenu.bin");
        // The purchase state is set only if the scene now has a skillPanel.
        if (Game.instance.scene.skillPanel != null) {
          ShopMenu.state = 2;
          ShopMenu.confirmText = ShopMenu.confirmNotes[18];
          ShopMenu.pendingCode = 19;
          ShopMenu.externalPurchase = true;
        }
      } else if (key == Keys.back) {
        locked = false;
      }
      return;
    }
    int n = this.rows == null ? 0 : this.rows.length;
    if (key == Canvas.UP || key == Canvas.DOWN) {
      int sel = getCursor();
      // The cursor wraps: up from row 0 goes to the last row and down from the last row goes to 0.
      // With no rows, up yields -1, which the next step sets to 0.
      sel = key == Canvas.UP ? (sel > 0 ? sel - 1 : n - 1) : (sel < n - 1 ? sel + 1 : 0);
      if (n == 0) {
        sel = 0;
      }
      // Scrolls just enough to keep the cursor in view; with 5 visible rows, top 0 and the cursor
      // moving to 5, top becomes 1.
      int first = getTop();
      if (sel < first) {
        first = sel;
      } else if (sel >= first + visibleRows()) {
        first = sel - visibleRows() + 1;
      }
      setCursor(sel, first);
      return;
    }
    if (key == Canvas.LEFT || key == Canvas.RIGHT) {
      if (this.page == 1 || this.page == 2 || this.page == 3) {
        int count = GameData2.roles.length;
        // Adding count - 1 steps back without going negative; with 3 members, LEFT from role 0
        // gives (0 + 2) % 3 = 2.
        this.role = (this.role + (key == Canvas.LEFT ? count - 1 : 1)) % count;
        build();
      } else if (this.page == 4) {
        // Cycles items, equipment and materials; LEFT adds 2 mod 3, so 0 goes to 2.
        menuIndex = (menuIndex + (key == Canvas.LEFT ? 2 : 1)) % 3;
        this.cursor = 0;
        this.top = 0;
        build();
      }
      return;
    }
    if (key == Keys.back) {
      back();
      return;
    }
    if (!select) {
      return;
    }
    int sel = getCursor();
    if (this.page == 0) {
      // MENU always gives six rows and build keeps the cursor inside them, so sel stays a valid
      // index here.
      this.page = MENU_PAGES[sel];
      this.cursor = 0;
      this.top = 0;
      build();
      return;
    }
    // Only shows the message; the check below then returns because sel 0 is not below n 0.
    if (this.page == 3 && n == 0) {
      Game.instance.scene.showMessage("没有道具", (short) 20);
    }
    // Guards every page's action against an empty list.
    if (sel >= n) {
      return;
    }
    switch (this.page) {
    case 8:
      // Saves into the chosen slot, the cover's 进度一/二/三, and goes back to the menu.
      GameData2.saveGame((byte) sel);
      GameData2.saveProgress((byte) sel);
      Game.instance.scene.showMessage("存档成功", (short) 20);
      this.page = 0;
      // Returns to the menu with the cursor on the 存档 row.
      this.cursor = 5;
      break;
    case 1:
      addPoint(sel);
      break;
    case 2:
      changeEquip(sel);
      break;
    case 3:
      useItem(this.rowIds[sel]);
      break;
    case 4:
      sell(sel);
      break;
    case 5:
      // Toggles whether the pet fights.
      DataBlock pet = GameData2.pets[this.rowIds[sel]];
      pet.fighting = !pet.fighting;
      // Keeps battlePets in step with the flag that was just toggled.
      GameData2.battlePets += pet.fighting ? 1 : -1;
      break;
    case 7:
      buy(sel);
      break;
    case 10:
    case 11:
    case 12:
      upgrade(this.rowEquips[sel]);
      break;
    case 14:
      inlay(sel);
      break;
    case 15:
      // result[0] is 1 when something was removed.
      short[] result = Equip.reset(this.rowEquips[sel]);
      Game.instance.scene.showMessage(result[0] == 1 ? "拆卸成功" : "没有可拆卸的镶嵌物", (short) 20);
      break;
    case 17:
      // The view-only listing ignores select.
      if (viewOnly != 1) {
        movePet(sel, true);
      }
      break;
    case 18:
      // A full party list sets locked, so paint shows the expand prompt and the next keys go to
      // the locked branch above.
      if (count(GameData2.pets) >= GameData2.petSlots) {
        locked = true;
      } else {
        movePet(sel, false);
      }
      break;
    case 19:
      learnSkill(sel);
      break;
    }
    // Rebuilding after each action shows the new money and counts and clamps the cursor to the new
    // row count.
    build();
  }

  private void back() {
    // On two-step pages, the first back drops the pending choice and returns to the first list.
    if (this.page == 14 && this.target != null || this.page == 19 && this.skillId != 0) {
      this.target = null;
      this.skillId = 0;
      build();
      return;
    }
    // Menu sub-pages return to the menu at its first row; the menu itself and the shop, smith and
    // keeper pages close the panel.
    if (this.page == 1 || this.page == 2 || this.page == 3 || this.page == 5 || this.page == 6 || this.page == 8) {
      this.page = 0;
      this.cursor = 0;
      this.top = 0;
      build();
      return;
    }
    close();
  }

  /** Leaves the panel; a script row that opened it goes on, and the item shop returns to ShopMenu. */
  private void close() {
    GameScene scene = Game.instance.scene;
    scene.petPanel = null;
    // sceneType is reset only while it is still the panel's 4.
    if (scene.sceneType == 4) {
      scene.sceneType = 1;
    }
    viewOnly = 0;
    locked = false;
    inventory = null;
    // Low-memory devices reload the scene when the panel closes.
    if (DeviceInfo.lowMemory) {
      scene.reloadScene();
    }
    // A waiting script row goes first; otherwise only the buy page opened from ShopMenu reopens
    // that menu in state 10.
    if (this.fromScript) {
      scene.scriptRunner.advance(0);
    } else if (Session.fromShopMenu && this.page == 7) {
      ShopMenu.open("/bin/smsmenu.bin");
      ShopMenu.state = 10;
    }
  }

  /** Fills title and rows for the current page. */
  private void build() {
    // Cleared so addRow starts fresh. Pages 0 and 8 assign the shared arrays directly and leave
    // rowIds null; their actions use only sel.
    this.rows = null;
    this.rowIds = null;
    this.rowEquips = null;
    this.detailed = false;
    GameActor hero = GameData2.roles[this.role];
    switch (this.page) {
    case 0:
      this.title = "菜单";
      this.rows = MENU;
      break;
    case 8:
      this.title = "存档";
      this.rows = SLOTS;
      break;
    case 1:
      this.title = heroName(hero) + " 状态";
      int[] s = hero.stats;
      addRow("等级 " + s[0] + "  经验 " + s[1] + "/" + s[2], 0, null);
      addRow("生命 " + s[3] + "/" + hero.getMaxHp(), 0, null);
      addRow("法力 " + s[5] + "/" + s[17], 0, null);
      addRow("攻击 " + hero.getAttack() + "  防御 " + hero.getDefense(), 0, null);
      addRow("速度 " + hero.getSpeed() + "  属性点 " + s[15], 0, null);
      for (int i = 0; i < 4; i++) {
        // Attribute rows carry their stat index 18..21 as the id for addPoint, while the rows
        // above carry 0, which addPoint rejects. "(+)" shows while points remain in s[15].
        addRow(ATTRIBUTES[i] + " " + s[18 + i] + (s[15] > 0 ? "  (+)" : ""), 18 + i, null);
      }
      break;
    case 2:
      this.title = heroName(hero) + " 装备";
      for (int i = 0; hero.equipment != null && i < hero.equipment.length; i++) {
        Equip e = hero.equipment[i];
        // Worn rows carry their slot index and bag rows carry -1, which is how changeEquip tells
        // them apart.
        addRow((i + 1) + "." + (e != null ? Equip.names[e.equipIndex - 1] : "无"), i, e);
      }
      Equip[] bag = bagEquips();
      for (int i = 0; i < bag.length; i++) {
        addRow("  " + Equip.names[bag[i].equipIndex - 1], -1, bag[i]);
      }
      break;
    case 3:
      this.title = heroName(hero) + " 物品";
      for (int i = 0; GameData2.inventory != null && i < GameData2.inventory.length; i++) {
        addRow(GameData2.itemNames[GameData2.inventory[i][0] - 1] + " x" + GameData2.inventory[i][1], GameData2.inventory[i][0], null);
      }
      break;
    case 4:
      this.title = (menuIndex == 0 ? "出售道具" : menuIndex == 1 ? "出售装备" : "出售材料") + " (左右切换)";
      if (menuIndex == 2) {
        GameData2.loadMaterials();
        for (int i = 0; GameData2.materials != null && i < GameData2.materials.length; i++) {
          int id = GameData2.materials[i][0];
          // Rows of ten ids per material: id 37 is named by row 3, and the sale price shown is
          // half of materialPrice.
          addRow(GameData2.materialNames[id / 10] + " x" + GameData2.materials[i][1] + "  " + materialPrice(id) / 2, id, null);
        }
      } else if (menuIndex == 0) {
        inventory = GameData2.copyInventory();
        for (int i = 0; inventory != null && i < inventory.length; i++) {
          addRow(GameData2.itemNames[inventory[i][0] - 1] + " x" + inventory[i][1] + "  " + itemPrice(inventory[i][0]) / 2, inventory[i][0], null);
        }
      } else {
        Equip[] bag2 = bagEquips();
        for (int i = 0; i < bag2.length; i++) {
          addRow(Equip.names[bag2[i].equipIndex - 1] + "  " + Equip.prices[bag2[i].equipIndex - 1] / 2, -1, bag2[i]);
        }
      }
      break;
    case 5:
      this.title = "宠物 (确定:出战/休息)";
      for (int i = 0; GameData2.pets != null && i < GameData2.pets.length; i++) {
        addRow(petName(GameData2.pets[i]) + (GameData2.pets[i].fighting ? " [出战]" : ""), i, null);
      }
      break;
    case 6:
      this.title = heroName(hero) + " 技能";
      SkillTable.loadSkills();
      for (int i = 0; lawList != null && i < lawList.length; i++) {
        addRow(SkillTable.skillNames[lawList[i] - 1], lawList[i], null);
      }
      break;
    case 7:
      String[] kinds = { "", "道具", "装备", "材料" };
      this.title = "购买" + kinds[this.category];
      for (int i = 0; this.goodsIds != null && i < this.goodsIds.length; i++) {
        addRow(goodsName(this.goodsIds[i]) + "  " + this.goodsPrices[i], i, null);
      }
      break;
    case 10:
    case 11:
    case 12:
    case 14:
    case 15:
      String[] names = { "升级武器", "升级防具", "升级首饰", "镶嵌", "拆卸" };
      // upgradeSlot 1..5 picks the title; for example 4 gives 镶嵌.
      this.title = names[upgradeSlot - 1];
      // The second inlay step lists only the items whose row has a gem bonus.
      if (this.page == 14 && this.target != null) {
        this.title = "选择宝石";
        for (int i = 0; GameData2.inventory != null && i < GameData2.inventory.length; i++) {
          if (gemBonus(GameData2.inventory[i][0]) != null) {
            addRow(GameData2.itemNames[GameData2.inventory[i][0] - 1] + " x" + GameData2.inventory[i][1], GameData2.inventory[i][0], null);
          }
        }
        break;
      }
      Equip[] all = allEquips();
      for (int i = 0; i < all.length; i++) {
        // Upgrade pages list only the equipment whose kind is the page's slot (kind 1/2/3).
        if (this.page > 12 || Equip.kinds[all[i].equipIndex - 1] == upgradeSlot) {
          // Inlay and remove rows show used slots over total slots, for example " (1/3)" for a
          // piece with 2 slots and 1 extra slot that has one gem.
          addRow(Equip.names[all[i].equipIndex - 1] + (this.page > 12 ? " (" + all[i].usedCount + "/" + (all[i].slots + all[i].extraSlots) + ")" : ""), -1, all[i]);
        }
      }
      break;
    case 17:
      this.title = viewOnly == 1 ? "宠物查看" : "寄存宠物";
      for (int i = 0; GameData2.pets != null && i < GameData2.pets.length; i++) {
        addRow(petName(GameData2.pets[i]), i, null);
      }
      break;
    case 18:
      this.title = "取回宠物";
      for (int i = 0; storedPets != null && i < storedPets.length; i++) {
        addRow(petName(storedPets[i]), i, null);
      }
      break;
    case 19:
      // After a skill is chosen, the rows become pets, with the pet index as the id.
      if (this.skillId != 0) {
        this.title = "学习" + SkillTable.skillNames[this.skillId - 1] + "的宠物";
        for (int i = 0; GameData2.pets != null && i < GameData2.pets.length; i++) {
          addRow(petName(GameData2.pets[i]), i, null);
        }
      } else {
        this.title = "宠物技能";
        for (int i = 0; this.goodsIds != null && i < this.goodsIds.length; i++) {
          addRow(SkillTable.skillNames[this.goodsIds[i] - 1] + "  " + this.goodsPrices[i], i, null);
        }
      }
      break;
    default:
      this.title = "";
    }
    // Clamps after the list shrinks: selling the last of 4 rows with the cursor on 3 leaves it on
    // 2, and top is not allowed past the cursor.
    int n = this.rows == null ? 0 : this.rows.length;
    int sel = getCursor();
    int first = getTop();
    if (sel >= n) {
      sel = n > 0 ? n - 1 : 0;
    }
    if (first > sel) {
      first = sel;
    }
    setCursor(sel, first);
  }

  /**
   * Grows rows and rowEquips by copying them into arrays one longer; detailed turns on once any
   * row holds a piece.
   */
  private void addRow(String text, int id, Equip e) {
    int n = this.rows == null ? 0 : this.rows.length;
    String[] r = new String[n + 1];
    Equip[] es = new Equip[n + 1];
    for (int i = 0; i < n; i++) {
      r[i] = this.rows[i];
      es[i] = this.rowEquips[i];
    }
    r[n] = text;
    es[n] = e;
    this.detailed |= e != null;
    this.rows = r;
    this.rowEquips = es;
    this.rowIds = TextUtil.append(this.rowIds, id);
  }

  /** Spends one attribute point of the shown member on row 5..8 (stats 18..21). */
  private void addPoint(int sel) {
    GameActor hero = GameData2.roles[this.role];
    // Rejects status rows (id 0) and a member with no points left.
    if (sel >= this.rowIds.length || this.rowIds[sel] < 18 || hero.stats[15] <= 0) {
      return;
    }
    hero.stats[this.rowIds[sel]]++;
    hero.stats[15]--;
    // Recomputes the member's derived stats after the raise.
    GameData2.applyStats(hero);
  }

  /**
   * A worn piece goes back to the bag; a bag piece is worn in the slot of its kind (the bag it sat
   * in, as GameData2.addEquipment files it), and what was there goes to the bag.
   */
  private void changeEquip(int sel) {
    GameActor hero = GameData2.roles[this.role];
    Equip e = this.rowEquips[sel];
    if (e == null) {
      return;
    }
    // A non-negative id is a worn slot: that slot is emptied and the piece goes back to its bag.
    if (this.rowIds[sel] >= 0) {
      hero.equipment[this.rowIds[sel]] = null;
      addToBag(e);
    } else {
      if (!Equip.canUse(hero, e)) {
        Game.instance.scene.showMessage("不能装备", (short) 20);
        return;
      }
      // Slots are created lazily as eight entries.
      if (hero.equipment == null) {
        hero.equipment = new Equip[8];
      }
      // The slot is the piece's kind; a kind outside the slot array falls back to slot 0.
      int slot = Equip.kinds[e.equipIndex - 1];
      if (slot < 0 || slot >= hero.equipment.length) {
        slot = 0;
      }
      // The new piece leaves the bag before the old piece is added, so the swap only moves the old
      // piece into a bag.
      removeFromBag(e);
      if (hero.equipment[slot] != null) {
        addToBag(hero.equipment[slot]);
      }
      hero.equipment[slot] = e;
    }
    GameData2.applyStats(hero);
  }

  /** Sells one piece for half its price. */
  private void sell(int sel) {
    if (menuIndex == 2) {
      // Each select sells one unit.
      int id = this.rowIds[sel];
      GameData2.money += materialPrice(id) / 2;
      GameData2.deductMaterial(id, 1);
    } else if (menuIndex == 0) {
      int id = this.rowIds[sel];
      GameData2.money += itemPrice(id) / 2;
      GameData2.deductItem(id, 1);
    } else {
      Equip e = this.rowEquips[sel];
      // Integer halving: a price of 75 sells for 37.
      GameData2.money += Equip.prices[e.equipIndex - 1] / 2;
      removeFromBag(e);
    }
    Game.instance.scene.showMessage("出售成功", (short) 20);
  }

  /** As the battle's 道具: one item heals the shown member by a third of its maximum HP, up to full. */
  private void useItem(int id) {
    GameActor hero = GameData2.roles[this.role];
    if (id == BattleScene.KEY_ITEM) {
      // The battle's 道具 list leaves out the key (万能钥匙); chests use it.
      Game.instance.scene.showMessage("不能使用", (short) 20);
      return;
    }
    GameData2.deductItem(id, 1);
    // Heals a third of maximum HP (stats[16]) but no more than is missing; with a maximum of 90
    // and 80 HP the heal is min(30, 10) = 10.
    int heal = Math.min(hero.stats[16] / 3, hero.stats[16] - hero.stats[3]);
    hero.stats[3] += heal;
    Game.instance.scene.showMessage(heroName(hero) + "使用" + GameData2.itemNames[id - 1], (short) 20);
  }

  private void buy(int sel) {
    int id = this.goodsIds[sel];
    int price = this.goodsPrices[sel];
    if (GameData2.money < price) {
      Game.instance.scene.showMessage("金钱不足", (short) 20);
      return;
    }
    // Equipment purchases also need room in the bag, counted against equipCapacity.
    if (this.category == 2 && bagEquips().length >= GameData2.equipCapacity) {
      Game.instance.scene.showMessage("装备背包已满", (short) 20);
      return;
    }
    GameData2.money -= price;
    if (this.category == 1) {
      GameData2.addItem(id, 1);
    } else if (this.category == 2) {
      GameData2.addEquipment(id, 1);
    } else {
      GameData2.addMaterial(id, 1);
    }
    // Refreshes the shared inventory copy after the purchase.
    inventory = GameData2.copyInventory();
    Game.instance.scene.showMessage("购买成功", (short) 20);
  }

  /**
   * Rolls the extra attributes once per piece. A paid upgrade (refineCount, SMS code 17) is used
   * first; without one the smith charges the piece's price.
   */
  private void upgrade(Equip e) {
    // Each piece can be rolled only once; hasUsed blocks further rolls.
    if (e.hasUsed) {
      Game.instance.scene.showMessage("该装备已经升级过了", (short) 20);
      return;
    }
    int price = Equip.prices[e.equipIndex - 1];
    // A paid refine is used before money; for example with 0 refines, 50 money and a price of 80,
    // the upgrade is refused.
    if (GameData2.refineCount <= 0 && GameData2.money < price) {
      Game.instance.scene.showMessage("金钱不足", (short) 20);
      return;
    }
    if (GameData2.refineCount > 0) {
      GameData2.refineCount--;
    } else {
      GameData2.money -= price;
    }
    short[] result = Equip.rollAttributes(e);
    Game.instance.scene.showMessage(result[0] == 1 ? "升级成功" : "升级失败", (short) 20);
    // Party stats are refreshed because the rolled piece may be worn.
    GameData2.refreshParty(GameData2.roles);
  }

  /** First the equipment, then a gem whose item row gives the bonus "type,value" (column 3). */
  private void inlay(int sel) {
    // The first select only remembers the piece and resets the cursor; the rebuild then lists
    // gems.
    if (this.target == null) {
      this.target = this.rowEquips[sel];
      this.cursor = 0;
      this.top = 0;
      return;
    }
    int gem = this.rowIds[sel];
    // result[0] is 1 on success, which consumes the gem; -2 means no free socket; any other value
    // is reported as an existing skill.
    short[] result = Equip.applyBonus(this.target, gemBonus(gem));
    if (result[0] == 1) {
      GameData2.deductItem(gem, 1);
      Game.instance.scene.showMessage("镶嵌成功", (short) 20);
      GameData2.refreshParty(GameData2.roles);
    } else if (result[0] == -2) {
      Game.instance.scene.showMessage("镶嵌孔已满", (short) 20);
    } else {
      Game.instance.scene.showMessage("该装备已有技能", (short) 20);
    }
    // Cleared whatever the outcome, so the next rebuild lists the equipment again.
    this.target = null;
  }

  /** First the skill, then the pet that learns it. */
  private void learnSkill(int sel) {
    // The first step checks money and remembers the skill and its price.
    if (this.skillId == 0) {
      if (GameData2.money < this.goodsPrices[sel]) {
        Game.instance.scene.showMessage("金钱不足", (short) 20);
        return;
      }
      this.skillId = this.goodsIds[sel];
      this.skillPrice = this.goodsPrices[sel];
      this.cursor = 0;
      this.top = 0;
      return;
    }
    DataBlock pet = GameData2.pets[this.rowIds[sel]];
    // A pet that already knows the skill is not charged.
    if (GameData2.hasSkill(pet.actor, this.skillId)) {
      Game.instance.scene.showMessage("已经学会了", (short) 20);
    } else {
      GameData2.money -= this.skillPrice;
      GameData2.learnSkill(pet.actor, this.skillId);
      Game.instance.scene.showMessage("学习成功", (short) 20);
    }
    // Back to the skill list after each attempt.
    this.skillId = 0;
  }

  /** Moves pet sel from the party to the keeper (deposit) or back. */
  private void movePet(int sel, boolean deposit) {
    DataBlock[] from = deposit ? GameData2.pets : storedPets;
    DataBlock pet = from[sel];
    // Copies every pet except sel, keeping their order.
    DataBlock[] rest = new DataBlock[from.length - 1];
    for (int i = 0, j = 0; i < from.length; i++) {
      if (i != sel) {
        rest[j++] = from[i];
      }
    }
    DataBlock[] to = deposit ? storedPets : GameData2.pets;
    int n = to == null ? 0 : to.length;
    DataBlock[] more = new DataBlock[n + 1];
    for (int i = 0; i < n; i++) {
      more[i] = to[i];
    }
    more[n] = pet;
    // An emptied list is stored as null, which the null checks throughout this class expect.
    if (rest.length == 0) {
      rest = null;
    }
    if (deposit) {
      // A deposited fighter stops fighting and battlePets drops by one.
      if (pet.fighting) {
        pet.fighting = false;
        GameData2.battlePets--;
      }
      GameData2.pets = rest;
      storedPets = more;
    } else {
      storedPets = rest;
      GameData2.pets = more;
    }
    Game.instance.scene.showMessage(deposit ? "宠物已寄存" : "宠物已取回", (short) 20);
  }

  private static String heroName(GameActor hero) {
    // Uses the member's own name, else the role table name for its 1-based id.
    return hero.name != null ? hero.name : GameData2.roleNames[hero.id - 1];
  }

  private static String petName(DataBlock pet) {
    if (pet.actor != null && pet.actor.name != null) {
      return pet.actor.name;
    }
    // A pet without a named actor is shown as 宠物 followed by its kind.
    return "宠物" + pet.kind;
  }

  private static int count(Object[] a) {
    return a == null ? 0 : a.length;
  }

  private String goodsName(int id) {
    if (this.category == 1) {
      return GameData2.itemNames[id - 1];
    }
    if (this.category == 2) {
      return Equip.names[id - 1];
    }
    // Materials are named by row id / 10, as in materialPrice.
    return GameData2.materialNames[id / 10];
  }

  /** Column 2 of /bin/item.bin. */
  private static int itemPrice(int id) {
    GameData2.loadItemNames();
    // Item ids are 1-based rows; a row without column 2 costs 0.
    String[] row = GameData2.itemTable[id - 1];
    return row.length > 2 ? TextUtil.parseInt(row[2]) : 0;
  }

  /** Column 2 of /bin/material.bin, whose rows hold ten ids each (id / 10). */
  private static int materialPrice(int id) {
    GameData2.loadMaterials();
    return TextUtil.parseInt(GameData2.materialTable[id / 10][2]);
  }

  /** Column 3 of /bin/item.bin: the inlay bonus "type,value" of a gem, or null. */
  private static String gemBonus(int id) {
    GameData2.loadItemNames();
    String[] row = GameData2.itemTable[id - 1];
    // Only a column 3 containing a comma counts as a gem bonus; other items return null and are
    // left out of the gem list.
    return row.length > 3 && row[3].indexOf(',') != -1 ? row[3] : null;
  }

  private static Equip[] bagEquips() {
    Equip[] list = GameData2.loadEquipList();
    // Never returns null, so callers can read length directly.
    return list == null ? new Equip[0] : list;
  }

  /** The bag, then what the party wears. */
  private static Equip[] allEquips() {
    // The bag comes first, then each member's worn pieces in member and slot order.
    Equip[] list = bagEquips();
    for (int r = 0; GameData2.roles != null && r < GameData2.roles.length; r++) {
      for (int i = 0; GameData2.roles[r].equipment != null && i < GameData2.roles[r].equipment.length; i++) {
        if (GameData2.roles[r].equipment[i] != null) {
          list = appendEquip(list, GameData2.roles[r].equipment[i]);
        }
      }
    }
    return list;
  }

  private static Equip[] appendEquip(Equip[] list, Equip e) {
    Equip[] more = new Equip[list.length + 1];
    System.arraycopy(list, 0, more, 0, list.length);
    more[list.length] = e;
    return more;
  }

  /** Into the bag of its kind, as GameData2.addEquipment does. */
  private static void addToBag(Equip e) {
    // The eight bags are created lazily, with kind used as the bag index and out-of-range kinds
    // going to bag 0.
    if (GameData2.equipBags == null) {
      GameData2.equipBags = new Equip[8][];
    }
    int bag = Equip.kinds[e.equipIndex - 1];
    if (bag < 0 || bag >= GameData2.equipBags.length) {
      bag = 0;
    }
    GameData2.equipBags[bag] = appendEquip(GameData2.equipBags[bag] == null ? new Equip[0] : GameData2.equipBags[bag], e);
  }

  private static void removeFromBag(Equip e) {
    for (int b = 0; GameData2.equipBags != null && b < GameData2.equipBags.length; b++) {
      Equip[] bag = GameData2.equipBags[b];
      for (int i = 0; bag != null && i < bag.length; i++) {
        // Compares by identity and removes only the first match; a bag that becomes empty is set
        // to null.
        if (bag[i] == e) {
          Equip[] rest = new Equip[bag.length - 1];
          System.arraycopy(bag, 0, rest, 0, i);
          System.arraycopy(bag, i + 1, rest, i, bag.length - i - 1);
          GameData2.equipBags[b] = rest.length > 0 ? rest : null;
          return;
        }
      }
    }
  }

  private int visibleRows() {
    // Leaves 84 pixels for the title and footer, minus 4 lines for the description; with a height
    // of 320 and a line height of 20 that gives 11 rows, or 7 when detailed, and never fewer than
    // 1.
    int n = (DeviceInfo.screenSize[1] - 84) / TextUtil.lineHeight - (this.detailed ? 4 : 0);
    return n > 0 ? n : 1;
  }

  private int getCursor() {
    if (this.page == 17 || this.page == 18) {
      return selectedIndex;
    }
    if (this.page >= 10 && this.page <= 12) {
      return cursorIndex;
    }
    return this.cursor;
  }

  private int getTop() {
    if (this.page == 17 || this.page == 18) {
      return scrollOffset2;
    }
    return this.top;
  }

  /**
   * Stores to the same fields getCursor and getTop read; pages 10 to 12 split the cursor into the
   * static cursorIndex and the scroll into top.
   */
  private void setCursor(int sel, int first) {
    if (this.page == 17 || this.page == 18) {
      selectedIndex = sel;
      scrollOffset2 = first;
    } else if (this.page >= 10 && this.page <= 12) {
      cursorIndex = sel;
      this.top = first;
    } else {
      this.cursor = sel;
      this.top = first;
    }
  }
}
