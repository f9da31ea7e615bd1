/*
 * Runs a modal shop panel as a small state machine held in the static byte state. Its screens are
 * a main menu, an SMS purchase list with confirm, send and result screens, a category picker for
 * the item shop, a pet shop and a list of spending awards. open installs a new instance as the
 * scene's skillPanel, loads the SMS, award and confirm tables from a text file when they are
 * absent, and gathers the heroes in battle; close drops those tables and restores the scene. paint
 * draws the screen that state selects, and onKey (also reached through onPointer) changes state,
 * money, pets and flags and hands purchase codes to startSend and openDialog. Ownership,
 * multiplier and award flags are static, so they outlive each instance and each close.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopMenu
{
  /**
   * Heroes whose inBattle flag was set when open ran, in role order; stays null when no role was
   * in battle. The hero-select screen and the tier-1 award (which raises heroes[0]) read it.
   */
  public static GameActor[] heroes;
  /**
   * Repeat-purchase panel driven in state 8. It is created with (8888, 0) when SMS code 3 is
   * chosen or a pet costs more than the player's money, and by paint if still null.
   */
  BuyMoneyPanel consecutivePanel;
  /**
   * Scrollable text box shared by the confirm, success, failure and award screens. Each paint
   * clears and refills it, so between frames only textScroll carries over.
   */
  private TextPanel textPanel;
  /**
   * First visible line of textPanel. It is reset to 0 when those screens are left or a send
   * starts, so a new text opens at its top.
   */
  private short textScroll;
  static int defaultIndex = -1;
  /**
   * Rows parsed from the smsLib section of the file passed to open, split on tabs. Column 0 holds
   * the numeric code, column 1 the name and column 2 the description.
   */
  private static String[][] smsTable;
  /**
   * Code of each SMS row, parallel to smsNames and smsDescriptions. The code picks the behaviour
   * in onKey and drawItemLabel, and the code minus one indexes confirmNotes.
   */
  private static int[] smsCodes;
  static String[] channelCodes = { "13", "11", "06", "36", "09", "01", "10", "02", "30", "15", "28", "16", "33", "23", "27", "24", "17", "17", "17", "17", "17", "17", "17", "03", "17" };
  // 0 main menu, 1 SMS list, 2 confirm, 3 sending, 4 success, 5 failure, 6 saving, 7 hero select,
  // 8 repeated purchase, 10 item shop, 11 pet shop, 12 award list, 13 award detail, 14 award claimed,
  // 15 pet purchase confirm, 16 pet purchased
  public static byte state = 0;
  /**
   * Number of rows whose code is at least 1. The list draws and navigates only indices
   * 0..smsCount-1, so a row with a lower code is hidden only when it sits after every counted row.
   */
  private static int smsCount;
  private static String[] smsNames;
  private static String[] smsDescriptions;
  /**
   * Confirmation texts from the sureNote section. Entry code-1 becomes confirmText, and entry 18
   * is appended when the pet limit is reached.
   */
  public static String[] confirmNotes;
  /**
   * Body of the success screen. open replaces this initial text and close sets it to null.
   */
  private static String successMessage = "购买成功，祝旅行愉快!";
  /**
   * Highlighted SMS row, as an absolute index into smsCodes rather than a position on the current
   * page.
   */
  private byte smsIndex = 0;
  /**
   * Body of the confirm screen (state 2); it is set just before that state is entered.
   */
  public static String confirmText;
  /**
   * Highlighted hero in state 7. Key handling keeps it within 0..heroes.length-1.
   */
  public int slot = 0;
  /**
   * Selection shared by the main menu (0..3) and the award list (0..4). It is reset to 0 when
   * moving between the two, so one list never starts on the other's index.
   */
  private byte menuIndex = 0;
  /**
   * Main menu entries. menuIndex 0 to 3 opens the SMS list, the item shop picker, the pet shop and
   * the award list, in that order.
   */
  private String[] mainMenuItems = { "短信服务", "随身商店", "神宠商店", "领取奖励" };

  private String[] shopCategories = { "实用道具", "强化宝石", "咒术素材", "珍贵矿石", "高级木料", "皮革制品", "奇异结晶", "稀有原料" };
  /**
   * Parallel to shopCategories; the entry at the selected index is passed to openShop.
   */
  private short[] shopIds = { 1, 10, 7, 12, 13, 14, 15, 16 };
  /**
   * Pet ids, parallel to petNames and petPrices through listIndex. The selected id goes to
   * GameData2.addPet when a purchase is confirmed.
   */
  private short[] petIds = { 19, 37, 109, 193, 229, 273, 307, 313, 319, 325, 331, 385 };
  private String[] petNames = { "有翼古龙", "神兽飞马", "黑曜女妖", "迅猛龙", "双足空霸", "武士龙人", "水霸王", "大地精灵", "水之精灵", "火之精灵", "风之精灵", "牛人战士" };

  /**
   * Cost in GameData2.money. It is compared with the money when a pet is selected and subtracted
   * after the purchase is confirmed.
   */
  private short[] petPrices = { 10000, 8000, 8000, 8000, 8000, 8000, 12000, 15000, 15000, 16000, 16000, 12000 };

  /**
   * Five spending tiers. Tier i needs totalSpent of at least i*10+10; for example, index 2 needs
   * 30.
   */
  private String[] awardNames = { "10元奖励", "20元奖励", "30元奖励", "40元奖励", "50元奖励" };
  /**
   * Reward descriptions from the AwardNote section, split on '=' and indexed like awardNames.
   */
  private static String[] awardNotes;
  /**
   * Snapshot of the five static awardNNClaimed flags. The constructor takes it and it is retaken
   * when state 14 is left. The award screens and the eligibility test in state 13 read the
   * snapshot, while each claim branch checks its own static flag.
   */
  private boolean[] awardClaimed;
  /**
   * When true, the confirm and send flow uses pendingCode instead of the selected SMS row.
   * Finishing or backing out then closes the shop, or returns to the pet shop, instead of going
   * back to the SMS list. The confirm screen also skips the multiplier text.
   */
  public static boolean externalPurchase = false;
  /**
   * Code sent while externalPurchase is set; close resets it to -1.
   */
  public static int pendingCode = -1;
  /**
   * Text of the failure screen (state 5), drawn as is.
   */
  public static String failMessage;
  /**
   * Highlighted row in the item-shop category list (state 10) or the pet list (states 11, 15 and
   * 16).
   */
  private byte listIndex;
  /**
   * First row drawn in those lists; it moves by one whenever listIndex leaves the visible window.
   */
  private byte listTop;
  /**
   * Number of rows that fit in the item and pet lists, (panelHeight - 91) / lineHeight, computed
   * when a list opens. For example, a 208-pixel panel with 13-pixel lines gives 117 / 13 = 9.
   */
  static byte visibleRows;
  /**
   * Set when the pet shop sends a full party to the confirm screen, so that leaving the confirm,
   * success or failure screen returns to state 11 instead of closing.
   */
  private boolean fromPetShop;
  /**
   * Panel size. It is 176x208 on screens at least 176 pixels wide and the full screen otherwise;
   * open sets it.
   */
  public static int panelWidth = 176;
  public static int panelHeight = 208;
  
  /**
   * Translation that centres the panel. It is computed only on screens wider than 176, so it stays
   * 0 on others.
   */
  private int offsetX = 0;
  private int offsetY = 0;
  /**
   * Gift rolled for SMS code 9 before its confirm screen. The item comes from randomRange(176,
   * 181), the money from randomRange(1000, 2000) and the equipment from randomRange(1, 94). The
   * success screen shows them, using the item and equipment values minus one as indices.
   */
  static int giftItem = 0;
  static int giftMoney = 0;
  static int giftEquip = 0;
  /**
   * SMS list layout set by open: a 22-pixel top margin, 5 and 20 pixels of padding, and a footer
   * of one font height plus 8 that holds the ticker line.
   */
  private int listMarginTop;
  private int listPadTop;
  private int listPadBottom;
  private int listFooter;
  /**
   * Scroll-arrow sprite. Frame 0 is drawn at the top of a list and frame 1 at the bottom.
   */
  private Image arrowImage;
  
  /**
   * Index of the first SMS row drawn. It moves by whole pages of listRows + 1 rows.
   */
  private int listFirst;
  
  /**
   * Recomputed by drawList on every paint; a page of the SMS list shows listRows + 1 rows.
   */
  private int listRows;
  
  /**
   * Vertical bob of the arrows, toggling between 0 and 3 pixels.
   */
  private int arrowBob;
  
  /**
   * Top y of the first SMS row, recomputed by drawList.
   */
  private int listY;
  private int rowHeight;
  /**
   * Current x of the scrolling description line. resetTicker puts it at the right edge, and
   * drawTicker moves it left by tickerStep pixels on each paint.
   */
  private static int tickerX;
  private static int tickerStep;
  public static boolean featureFlagD = false;
  /**
   * Ownership flags for one-time SMS purchases (codes 2, 4, 7 and 13 to 16). Owned codes are drawn
   * dimmed or given a bought suffix, and codes 2, 7 and 13 to 16 are refused on select.
   */
  public static boolean code2Owned = false;
  public static boolean featureGate = false;
  /**
   * Experience multiplier shown for code 1. The code 1 purchase is refused once the multiplier
   * reaches 4 or more, and the confirm text offers twice the current value.
   */
  public static byte expMultiplier = 1;
  public static boolean code7Owned;
  public static boolean code4Owned = false;
  /**
   * Count shown beside code 11 in its description line.
   */
  public static int remainingUses = 0;
  /**
   * Amount spent. An award tier unlocks once it reaches menuIndex*10+10.
   */
  public static int totalSpent = 0;
  public static boolean code13Owned = false;
  public static boolean code14Owned = false;
  public static boolean code15Owned = false;
  public static boolean code16Owned = false;
  public static boolean featureFlagK = false;
  public static boolean sankiSwitch = false;
  /**
   * Claimed flags of the five award tiers. The claim branches in state 13 set them, and they are
   * copied into awardClaimed.
   */
  public static boolean award10Claimed;
  public static boolean award20Claimed;
  public static boolean award30Claimed;
  public static boolean award40Claimed;
  public static boolean award50Claimed;
  /**
   * Toast state. showToast sets the text and visibility, and paint draws the toast while
   * toastTicks is positive, lowering the count once per frame. toastVisible stays set, so
   * toastTicks alone ends the display.
   */
  private boolean toastVisible;
  private String toastText;
  private short toastTicks;
  
  /**
   * Copies the static claim flags so that the award screens start from their current values.
   */
  public ShopMenu() {
    this.awardClaimed = new boolean[] { award10Claimed, award20Claimed, award30Claimed, award40Claimed, award50Claimed };
  }
  
  /**
   * Enters the shop. Item names and equipment tables are loaded first; if a battle scene exists
   * nothing more happens. Otherwise a fresh instance becomes the scene's skillPanel, sceneType
   * becomes 8 and state, selection and layout are reset. paramString is the path of the text file
   * holding the smsLib, AwardNote and sureNote sections.
   */
  public static void open(String paramString) {
    GameData2.loadItemNames();
    Equip.loadTables();
    // The tables are loaded before this check, so an open refused during battle still leaves them
    // loaded.
    if (Game.instance.scene.battleScene != null) {
      return;
    }
    Game.instance.scene.skillPanel = new ShopMenu();
    Game.instance.scene.sceneType = 8;
    if ((DeviceInfo.hasMusicChoice) && (DeviceInfo.musicOn)) {
      Game.instance.scene.stopMusic();
    }
    ShopMenu localShopMenu = Game.instance.scene.skillPanel;

    // Text box colours as packed RGB ints.
    localShopMenu.textPanel = new TextPanel();
    localShopMenu.textPanel.borderColor = 16102736;
    localShopMenu.textPanel.trackColor = 14449168;
    localShopMenu.textPanel.thumbColor = 15699236;

    String str;

    // The file is read only when the tables are absent. close sets them to null, so every open
    // after a close reads the file again.
    if (smsTable == null) {
      smsTable = TextUtil.parseTable(str = TextUtil.readFile(paramString), "smsLib:", "smsLibEnd", null, "\t");

      awardNotes = TextUtil.parseList(str, "AwardNote:", "end", "=");

      confirmNotes = TextUtil.parseList(str, "sureNote:", "sureNoteEnd", "\t");
    }
    
    // TextUtil.append grows the three arrays one row at a time, which keeps them parallel by
    // index.
    if (smsNames == null) {
      for (int i = 0; (smsTable != null) && (i < smsTable.length); i++) {
        smsCodes = TextUtil.append(smsCodes, TextUtil.parseInt(smsTable[i][0]));
        
        smsNames = TextUtil.append(smsNames, smsTable[i][1]);
        smsDescriptions = TextUtil.append(smsDescriptions, smsTable[i][2]);
      }
    }

    successMessage = "购买成功，祝游戏愉快!";
    
    Vector localVector = new Vector();
    
    GameActor[] arrayOfHero = null;
    int m;
    // Every pet is synced before the heroes are gathered.
    for (int i = 0; (GameData2.pets != null) && (i < GameData2.pets.length); i++) {
      GameData2.syncPet(GameData2.pets[i]);
    }
    
    // Only roles with inBattle set become heroes; when there are none, heroes stays null.
    for (m = 0; m < GameData2.roles.length; m++) {
      if (GameData2.roles[m].inBattle) {
        localVector.addElement(GameData2.roles[m]);
      }
    }
    
    if (localVector.size() > 0) {
      arrayOfHero = new GameActor[localVector.size()];
      localVector.copyInto(arrayOfHero);
    }
    heroes = arrayOfHero;
    
    // Counts the rows with a positive code. For example, codes {1, 2, 0} give smsCount 2, so the
    // zero-code row is never listed.
    m = smsCodes.length;

    smsCount = 0;
    
    for (int i = 0; i < m; i++) {
      if (smsCodes[i] >= 1)
        smsCount += 1;
    }
    // localShopMenu is read again from the scene, but it is the same instance created above.
    localShopMenu.arrowImage = ImageLoader.load("/tp/arrow.gf", 0);
    localShopMenu = Game.instance.scene.skillPanel;
    localShopMenu.listMarginTop = 22;
    localShopMenu.listPadTop = 5;
    localShopMenu.listPadBottom = 20;
    localShopMenu.listFooter = (TextUtil.font.getHeight() + 8);
    
    localShopMenu.listY = 60;
    localShopMenu.rowHeight = 16;
    
    localShopMenu.smsIndex = 0;
    localShopMenu.slot = 0;
    state = 0;
    localShopMenu.listFirst = 0;
    
    // On screens narrower than 176 the panel takes the full screen, in height as well as width.
    if (DeviceInfo.screenSize[0] >= 176) {
      panelWidth = 176;
      panelHeight = 208;
    }
    else
    {
      panelWidth = DeviceInfo.screenSize[0];
      panelHeight = DeviceInfo.screenSize[1];
    }
  }
  
  /**
   * Leaves the shop. It drops the parsed tables and messages so the next open reads the file
   * again, clears the external-purchase request, releases and forgets the hero list, and restores
   * scene type 1 with a refresh. sceneType is 0 while the low-memory teardown runs. state and the
   * ownership and award flags are left as they are.
   */
  public static void close()
  {
    Game.instance.scene.sceneType = 0;

    smsTable = null;
    smsNames = null;
    smsCodes = null;
    smsDescriptions = null;
    awardNotes = null;
    confirmNotes = null;
    successMessage = null;
    confirmText = null;
    Game.instance.scene.skillPanel = null;
    
    externalPurchase = false;
    pendingCode = -1;
    GameData2.releaseHeroes(heroes);
    GameData2.clearHeroes(heroes);
    heroes = null;
    
    // Low-memory devices also release the scene and reset its state before music and scene type
    // are restored.
    if (DeviceInfo.lowMemory) {
      Game.instance.scene.releaseScene();
      
      Game.instance.scene.resetState();
    }
    
    if ((DeviceInfo.hasMusicChoice) && (DeviceInfo.musicOn)) {
      Game.instance.scene.playSceneMusic();
    }
    
    Game.instance.scene.sceneType = 1;
    
    Game.instance.scene.needRefresh = true;
  }
  
  /**
   * Draws the panel, centred on large screens, then the screen for the current state and the
   * toast. It undoes the translation before drawing the HintOverlay in screen coordinates. The
   * text-box screens are rebuilt on every frame, so they always show the current flags and money.
   */
  public final void paint(Graphics paramGraphics) {
    // For example, a 240x320 screen with the 176x208 panel gives offsets of (32, 56).
    if (DeviceInfo.screenSize[0] > 176) {
      this.offsetX = ((DeviceInfo.screenSize[0] - panelWidth) / 2);
      
      this.offsetY = ((DeviceInfo.screenSize[1] - panelHeight) / 2);
    }

    paramGraphics.translate(this.offsetX, this.offsetY);

    // the list arrows bob every fourth frame
    if (Game.instance.frameCounter % 4 == 0)
    {
      this.arrowBob = (this.arrowBob == 0 ? 3 : 0);
    }
    
    // On these device models the hint overlay is put into state 3 on every frame.
    if ((DeviceInfo.model.equals("E6")) || (DeviceInfo.model.equals("E680")) || (DeviceInfo.model.equals("W958C")))
    {
      HintOverlay.setState(3);
    }

    GameUtils.drawDialogPanel(paramGraphics, 0, 0, panelWidth, panelHeight);
    int j; int i; switch (state) {
    case 0: 
      TextUtil.drawOutlined(paramGraphics, "秘籍", panelWidth / 2, 15, 15913507, 11348265, 17);
      
      // Main menu rows are centred about the middle. Row j has its bottom at panelHeight/2 - 1.5
      // font heights + j font heights; with a 16-pixel font on a 208-pixel panel, row 0 ends at
      // 104 - 24 = 80.
      for (j = 0; j < this.mainMenuItems.length; j++) {
        if (j == this.menuIndex)
        {
          TextUtil.drawOutlined(paramGraphics, this.mainMenuItems[this.menuIndex], panelWidth / 2, panelHeight / 2 - 3 * TextUtil.font.getHeight() / 2 + TextUtil.font.getHeight() * j, 16777215, 16711680, 33);
        }
        else
        {
          // The pet shop entry is greyed until eventsDone contains 323, the same test that onKey
          // uses to let it open.
          if (j == 2) {
            paramGraphics.setColor(0);
            
            if (!TextUtil.containsInt(GameData2.eventsDone, 323))
            {
              paramGraphics.setColor(8620430);
            }
          }
          else {
            paramGraphics.setColor(0);
          }

          paramGraphics.drawString(this.mainMenuItems[j], panelWidth / 2, panelHeight / 2 - 3 * TextUtil.font.getHeight() / 2 + TextUtil.font.getHeight() * j, 33);
        }
      }
      break;
    
    case 1: 
      drawList(paramGraphics, this.listFirst, this.smsIndex, "短信服务", smsNames, smsDescriptions, smsCount);
      
      break;
    
    case 2: 
      if (this.textPanel != null) {
        this.textPanel.clear();
      } else {
        this.textPanel = new TextPanel();
      }
      
      // For code 1 the confirm text adds the current multiplier and its double; for example,
      // multiplier 2 offers 4.
      if (!externalPurchase && smsCodes[this.smsIndex] == 1)
      {
        this.textPanel.addText(confirmText + "当前经验为" + expMultiplier + "倍，购买可获" + 2 * expMultiplier + "倍经验。", panelWidth - 45, null, 16711680);
      }
      else
      {
        this.textPanel.addText(confirmText, panelWidth - 45, null, 16711680);
      }
      
      this.textPanel.addText(GameStrings.note, panelWidth - 45, null, 5383180);

      // The text area starts at (18, 42) and is panelHeight - 85 pixels high. Its visible line
      // count is that height divided by the line height.
      this.textPanel.setLayout(18, 42, panelWidth - 40, panelHeight - 85, (panelHeight - 85) / TextUtil.lineHeight);

      this.textPanel.draw(paramGraphics, this.textPanel, this.textScroll, false, false);

      TextUtil.drawOutlined(paramGraphics, "是否购买", panelWidth / 2, 15, 15913507, 11348265, 17);
      
      break;

    case 3: 
      TextUtil.drawOutlined(paramGraphics, "发送状态", panelWidth / 2, 15, 15913507, 11348265, 17);
      paramGraphics.setColor(0);
      i = panelHeight / 2;

      paramGraphics.drawString("发送中...", panelWidth / 2, i, 33);
      break;

    case 4: 
      if (this.textPanel != null) {
        this.textPanel.clear();
      } else {
        this.textPanel = new TextPanel();
      }
      
      this.textPanel.addText(successMessage, panelWidth - 45, null, 255);
      StringBuffer localStringBuffer1 = new StringBuffer("");
      
      StringBuffer localStringBuffer2 = new StringBuffer();
      
      // Only code 9 describes its gift. For other codes the second buffer stays empty, and the
      // empty string is still added to the panel.
      if (smsCodes[this.smsIndex] == 9) {
        localStringBuffer1.append("恭喜您获得");
        
        localStringBuffer1.append("道具：" + GameData2.itemNames[(giftItem - 1)] + "1个,");
        
        localStringBuffer1.append("金钱：" + giftMoney + ",");
        
        localStringBuffer1.append("装备：" + Equip.names[(giftEquip - 1)] + "1件,");
        
        localStringBuffer2.append(localStringBuffer1.toString());
      }

      this.textPanel.addText(localStringBuffer2.toString(), panelWidth - 45, null, 15861566);

      this.textPanel.setLayout(18, 42, panelWidth - 40, panelHeight - 85, (panelHeight - 85) / TextUtil.lineHeight);

      this.textPanel.draw(paramGraphics, this.textPanel, this.textScroll, false, false);

      TextUtil.drawOutlined(paramGraphics, "购买成功", panelWidth / 2, 15, 15913507, 11348265, 17);
      
      break;

    case 5: 
      if (this.textPanel != null) {
        this.textPanel.clear();
      } else {
        this.textPanel = new TextPanel();
      }
      
      this.textPanel.addText(failMessage, panelWidth - 45, null, 16711680);
      
      this.textPanel.setLayout(18, 42, panelWidth - 40, panelHeight - 85, (panelHeight - 85) / TextUtil.lineHeight);

      this.textPanel.draw(paramGraphics, this.textPanel, this.textScroll, false, false);

      TextUtil.drawOutlined(paramGraphics, "失败提示", panelWidth / 2, 15, 15913507, 11348265, 17);
      
      break;

    case 6: 
      paramGraphics.setColor(0);
      paramGraphics.drawString("游戏数据保存中...", panelWidth / 2, panelHeight / 2, 33);
      break;
    
    case 7: 
      paramGraphics.setColor(0);
      
      // All hero labels are drawn in black, then the selected one is redrawn outlined on top. Rows
      // are 20 pixels apart, starting a third of the way down.
      for (i = 0; i < heroes.length; i++) {
        paramGraphics.drawString(heroes[i].label, panelWidth / 2, panelHeight / 3 + i * 20, 33);
      }

      TextUtil.drawOutlined(paramGraphics, heroes[this.slot].label, panelWidth / 2, panelHeight / 3 + this.slot * 20, 16777215, 16711680, 33);

      paramGraphics.setColor(0);
      paramGraphics.drawString("选择人物", panelWidth / 2, 7, 17);
      break;
    
    case 8: 
      // The repeat-purchase panel is created here if onKey has not already made it.
      if (this.consecutivePanel == null) {
        this.consecutivePanel = new BuyMoneyPanel(8888, 0);
      }

      this.consecutivePanel.paint(paramGraphics);
      
      break;
    
    case 10: 
      TextUtil.drawOutlined(paramGraphics, "商店列表", panelWidth / 2, 15, 15913507, 11348265, 17);

      // When all categories fit, the block is centred using their count and no arrows are drawn.
      // Otherwise it is centred using visibleRows, and an arrow shows on each side that has more
      // rows. For example, 8 categories with 13-pixel lines on a 208-pixel panel start at 45 +
      // (117 - 104) / 2 = 51.
      if (visibleRows >= this.shopCategories.length) {
        j = 45 + (panelHeight - 91 - this.shopCategories.length * TextUtil.lineHeight) / 2;
      } else {
        j = 45 + (panelHeight - 91 - visibleRows * TextUtil.lineHeight) / 2;
        if (this.listIndex < this.shopCategories.length - 1) {
          TextUtil.drawFrame(paramGraphics, this.arrowImage, 10, 7, 1, panelWidth / 2, panelHeight - 36 - this.arrowBob, 17, 0);
        }
        if (this.listIndex > 0) {
          TextUtil.drawFrame(paramGraphics, this.arrowImage, 10, 7, 0, panelWidth / 2, 33 - this.arrowBob, 17, 0);
        }
      }

      // Window rows past the end of the list are skipped.
      for (i = 0; i < visibleRows; i++)
        if (i + this.listTop < this.shopCategories.length)
        {
          if (this.listIndex == i + this.listTop)
          {
            TextUtil.drawOutlined(paramGraphics, this.shopCategories[(i + this.listTop)], panelWidth / 2, j + i * TextUtil.lineHeight, 16777215, 16711680, 17);
          }
          else
          {
            paramGraphics.setColor(0);
            
            paramGraphics.drawString(this.shopCategories[(i + this.listTop)], panelWidth / 2, j + i * TextUtil.lineHeight, 17);
          }
        }
      break;
    
    case 11: 
      TextUtil.drawOutlined(paramGraphics, "宠物选择", panelWidth / 2, 15, 15913507, 11348265, 17);

      // Same layout as the category list, applied to the twelve pets.
      if (visibleRows >= this.petNames.length) {
        j = 45 + (panelHeight - 91 - this.petNames.length * TextUtil.lineHeight) / 2;
      } else {
        j = 45 + (panelHeight - 91 - visibleRows * TextUtil.lineHeight) / 2;
        if (this.listIndex < this.petNames.length - 1) {
          TextUtil.drawFrame(paramGraphics, this.arrowImage, 10, 7, 1, panelWidth / 2, panelHeight - 36 - this.arrowBob, 17, 0);
        }
        if (this.listIndex > 0) {
          TextUtil.drawFrame(paramGraphics, this.arrowImage, 10, 7, 0, panelWidth / 2, 33 - this.arrowBob, 17, 0);
        }
      }

      for (i = 0; i < visibleRows; i++)
        if (i + this.listTop < this.petNames.length)
        {
          if (this.listIndex == i + this.listTop)
          {
            // Each pet row shows its price in parentheses.
            TextUtil.drawOutlined(paramGraphics, this.petNames[(i + this.listTop)] + " (" + this.petPrices[(i + this.listTop)] + ")", panelWidth / 2, j + i * TextUtil.lineHeight, 16777215, 16711680, 17);
          }
          else
          {
            paramGraphics.setColor(0);
            
            paramGraphics.drawString(this.petNames[(i + this.listTop)] + " (" + this.petPrices[(i + this.listTop)] + ")", panelWidth / 2, j + i * TextUtil.lineHeight, 17);
          }
        }
      break;
    
    case 12: 
      TextUtil.drawOutlined(paramGraphics, "奖励列表", panelWidth / 2, 15, 15913507, 11348265, 17);
      
      paramGraphics.setColor(8949138);
      
      for (i = 0; i < this.awardNames.length; i++) {
        if (i == this.menuIndex)
        {
          // Award rows begin two font heights above the middle, while main menu rows begin one and
          // a half heights above it.
          TextUtil.drawOutlined(paramGraphics, this.awardNames[this.menuIndex], panelWidth / 2, panelHeight / 2 - 4 * TextUtil.font.getHeight() / 2 + TextUtil.font.getHeight() * i, 16777215, 16711680, 33);
        }
        else
        {
          paramGraphics.setColor(0);
          
          paramGraphics.drawString(this.awardNames[i], panelWidth / 2, panelHeight / 2 - 4 * TextUtil.font.getHeight() / 2 + TextUtil.font.getHeight() * i, 33);
        }
      }
      
      // Draws the note of the highlighted award as the bottom ticker.
      drawItemLabel(paramGraphics, this.menuIndex, awardNotes);

      break;
    
    case 13: 
      if (this.textPanel != null) {
        this.textPanel.clear();
      } else {
        this.textPanel = new TextPanel();
      }
      
      // The tier threshold is menuIndex*10+10. For example, menuIndex 3 reads 40, and with
      // totalSpent 25 the shortfall line reads 15.
      this.textPanel.addText("为了感谢您对本游戏的支持,特对您推出大赠送,消费达" + (this.menuIndex * 10 + 10) + "元,奖励:", panelWidth - 45, null, 0);

      this.textPanel.addText(awardNotes[this.menuIndex], panelWidth - 45, null, 15861566);
      
      if (totalSpent >= this.menuIndex * 10 + 10) {
        if (!this.awardClaimed[this.menuIndex]) {
          this.textPanel.addText("(请领取)", panelWidth - 45, null, 15861566);
        }
        else
        {
          this.textPanel.addText("(已领取)", panelWidth - 45, null, 15861566);
        }
        
      } else {
        this.textPanel.addText("(消费未达到，还差" + (this.menuIndex * 10 + 10 - totalSpent) + "元)", panelWidth - 45, null, 15861566);
      }

      this.textPanel.setLayout(18, 42, panelWidth - 40, panelHeight - 85, (panelHeight - 85) / TextUtil.lineHeight);

      this.textPanel.draw(paramGraphics, this.textPanel, this.textScroll, false, false);

      TextUtil.drawOutlined(paramGraphics, "奖励", panelWidth / 2, 15, 15913507, 11348265, 17);
      break;
    
    case 14: 
      if (this.textPanel != null) {
        this.textPanel.clear();
      } else {
        this.textPanel = new TextPanel();
      }
      
      // State 14 repeats the eligibility test against the awardClaimed snapshot. The snapshot is
      // refreshed only when state 14 is left, so a claim just made still reads as unclaimed here
      // and its rewards are listed.
      if ((totalSpent >= this.menuIndex * 10 + 10) && (!this.awardClaimed[this.menuIndex])) {
        this.textPanel.addText("感谢您对本游戏的支持,您已领取如下奖励:", panelWidth - 45, null, 0);
        
        this.textPanel.addText(awardNotes[this.menuIndex], panelWidth - 45, null, 15861566);
      }
      else {
        this.textPanel.addText("您已经领取或您当前的消费没有达到", panelWidth - 45, null, 0);
      }

      this.textPanel.setLayout(18, 42, panelWidth - 40, panelHeight - 85, (panelHeight - 85) / TextUtil.lineHeight);

      this.textPanel.draw(paramGraphics, this.textPanel, this.textScroll, false, false);

      TextUtil.drawOutlined(paramGraphics, "领取完毕", panelWidth / 2, 15, 15913507, 11348265, 17);
      break;
    
    case 15: 
      TextUtil.drawOutlined(paramGraphics, "是否购买", panelWidth / 2, 15, 15913507, 11348265, 17);
      paramGraphics.setColor(0);
      paramGraphics.drawString("是否购买宠物:", 18, 42, 20);
      // listIndex still indexes petNames and petPrices from the pet list.
      TextUtil.drawOutlined(paramGraphics, this.petNames[this.listIndex], 18, 42 + TextUtil.lineHeight, 16777215, 16711680, 20);

      paramGraphics.setColor(0);
      paramGraphics.drawString("需花费金钱" + this.petPrices[this.listIndex], 18, 42 + 2 * TextUtil.lineHeight, 20);
      break;
    
    case 16: 
      TextUtil.drawOutlined(paramGraphics, "成功提示", panelWidth / 2, 15, 15913507, 11348265, 17);
      paramGraphics.setColor(0);
      paramGraphics.drawString("购买成功！！", 18, 42, 20);
      paramGraphics.drawString("获得宠物:", 18, 42 + TextUtil.lineHeight, 20);
      TextUtil.drawOutlined(paramGraphics, this.petNames[this.listIndex], 18, 42 + 2 * TextUtil.lineHeight, 16711680, 16773728, 20);

      break;

    default: 
      break;
    }

    // The toast is drawn while toastTicks is positive and counts down by one per paint, so 10
    // ticks last ten frames.
    if ((this.toastVisible) && (this.toastTicks > 0)) {
      if ((this.toastText != null) && (!this.toastText.equals(""))) {
        // The wrap width leaves 16 pixels on each side. The outer box grows by lineHeight per
        // wrapped line, plus 10 pixels of frame.
        String[] arrayOfString = TextUtil.wrap(this.toastText, panelWidth - 32);

        paramGraphics.setColor(11983606);
        paramGraphics.fillRoundRect(12, panelWidth / 2 - arrayOfString.length * TextUtil.lineHeight / 2 - 5, panelWidth - 24, arrayOfString.length * TextUtil.lineHeight + 10, 6, 6);

        paramGraphics.setColor(551338);
        paramGraphics.drawRoundRect(12, panelWidth / 2 - arrayOfString.length * TextUtil.lineHeight / 2 - 5, panelWidth - 24, arrayOfString.length * TextUtil.lineHeight + 10, 6, 6);

        paramGraphics.setColor(2207479);
        paramGraphics.fillRoundRect(14, panelWidth / 2 - arrayOfString.length * TextUtil.lineHeight / 2 - 3, panelWidth - 28, arrayOfString.length * TextUtil.lineHeight + 6, 4, 4);

        paramGraphics.drawRoundRect(14, panelWidth / 2 - arrayOfString.length * TextUtil.lineHeight / 2 - 3, panelWidth - 28, arrayOfString.length * TextUtil.lineHeight + 6, 4, 4);

        for (i = 0; i < arrayOfString.length; i++) {
          TextUtil.drawOutlined(paramGraphics, arrayOfString[i], panelWidth >> 1, panelWidth / 2 - arrayOfString.length * TextUtil.lineHeight / 2 + i * TextUtil.lineHeight, 16711680, 16777215, 17);
        }
      }

      this.toastTicks = ((short)(this.toastTicks - 1));
    }

    // Undoes the translation so the overlay is drawn in screen coordinates.
    paramGraphics.translate(-this.offsetX, -this.offsetY);

    HintOverlay.draw(paramGraphics);
  }
  
  /**
   * Handles one key in the current state. Keys.confirm and key 8 both act as select, and Keys.back
   * backs out. Key 1 moves up and key 6 moves down; in state 8, keys 2 and 5 change the repeat
   * count. Each branch either returns after making its change or breaks, and nothing runs after
   * the switch.
   */
  protected final void onKey(int key)
  {
    byte select = Keys.confirm;
    byte back = Keys.back;
    switch (state) {
    case 0:
      if (key == back) {
        if (this.textPanel != null) {
          this.textPanel.clear();
        }
        this.menuIndex = 0;
        close();
        return;
      }
      // The main menu wraps around: up from the first entry goes to the last, and down from the
      // last goes to the first.
      if (key != select && key != 8) {
        if (key == 1) {
          this.menuIndex--;
          if (this.menuIndex < 0) {
            this.menuIndex = (byte) (this.mainMenuItems.length - 1);
            return;
          }
          break;
        }
        if (key == 6) {
          this.menuIndex++;
          if (this.menuIndex > this.mainMenuItems.length - 1) {
            this.menuIndex = 0;
            return;
          }
        }
        break;
      }
      // Entering the SMS list restarts the description ticker.
      if (this.menuIndex == 0) {
        state = 1;
        resetTicker();
        return;
      }
      if (this.menuIndex == 1) {
        // visibleRows is computed from the current panel height whenever a list opens.
        visibleRows = (byte) ((panelHeight - 91) / TextUtil.lineHeight);
        this.listIndex = 0;
        this.listTop = 0;
        state = 10;
        return;
      }
      if (this.menuIndex == 2) {
        // The pet shop opens only once event 323 is done; otherwise a toast is shown.
        if (TextUtil.containsInt(GameData2.eventsDone, 323)) {
          visibleRows = (byte) ((panelHeight - 91) / TextUtil.lineHeight);
          this.listIndex = 0;
          this.listTop = 0;
          state = 11;
          return;
        }
        showToast("请先完成奇岩村剧情任务", (short) 10);
        return;
      }
      if (this.menuIndex == 3) {
        this.menuIndex = 0;
        state = 12;
        resetTicker();
        return;
      }
      break;
    case 1:
      {
        if (key == back) {
          this.listFirst = 0;
          this.menuIndex = 0;
          this.smsIndex = 0;
          state = 0;
          return;
        }
        if (key != select && key != 8) {
          if (key == 1) {
            if (this.smsIndex > 0) {
              this.smsIndex--;
              // Moving above the first visible row moves listFirst back by a full page of listRows
              // + 1. For example, with listRows 5 and listFirst 6, going from row 6 to row 5 gives
              // 5 - 6 < 0, so listFirst becomes 0.
              if (this.smsIndex - this.listFirst < 0) {
                this.listFirst -= this.listRows + 1;
              }
            }
            resetTicker();
            return;
          }
          if (key == 6) {
            if (this.smsIndex < smsCount - 1) {
              this.smsIndex++;
              // Moving past the last row of the page advances listFirst by a full page. For
              // example, with listRows 5 and listFirst 0, going to row 6 gives 6 > 5, so listFirst
              // becomes 6.
              if (this.smsIndex - this.listFirst > this.listRows) {
                this.listFirst += this.listRows + 1;
              }
            }
            resetTicker();
            return;
          }
          break;
        }
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        // Code 9 rolls its gift before the confirm screen so the success screen can show it, then
        // continues to the common confirm below.
        if (smsCodes[this.smsIndex] == 9) {
          giftItem = GameUtils.randomRange(176, 181);
          giftMoney = GameUtils.randomRange(1000, 2000);
          giftEquip = GameUtils.randomRange(1, 94);
        } else {
          // Once code 2 is owned, selecting it does nothing; otherwise it shows its confirm
          // screen.
          if (smsCodes[this.smsIndex] == 2) {
            if (code2Owned) {
              return;
            }
            confirmText = confirmNotes[smsCodes[this.smsIndex] - 1];
            state = 2;
            break;
          }
          // Code 3 opens the repeat-purchase panel instead of the confirm screen.
          if (smsCodes[this.smsIndex] == 3) {
            this.consecutivePanel = new BuyMoneyPanel(8888, 0);
            state = 8;
            break;
          }
          // one-time purchases that are already owned cannot be bought again
          switch (smsCodes[this.smsIndex]) {
            // Code 1 is accepted only while the multiplier is below 4. Code 10 is always accepted,
            // and code 11 sets its confirm itself.
            case 1:
              if (expMultiplier < 4) {
                break;
              }
              return;
            case 7:
              if (!code7Owned) {
                break;
              }
              return;
            case 10:
              break;
            case 11:
              confirmText = confirmNotes[smsCodes[this.smsIndex] - 1];
              state = 2;
              return;
            case 13:
              if (!code13Owned) {
                break;
              }
              return;
            case 14:
              if (!code14Owned) {
                break;
              }
              return;
            case 15:
              if (!code15Owned) {
                break;
              }
              return;
            case 16:
              if (!code16Owned) {
                break;
              }
              return;
            // Codes without a case here, 4 among them, are ignored on select.
            default:
              return;
          }
        }
        // confirmNotes is indexed by code minus one; for example, code 7 uses entry 6. The array
        // therefore needs as many entries as the largest code offered.
        confirmText = confirmNotes[smsCodes[this.smsIndex] - 1];
        state = 2;
        return;
      }
    case 2:
      // Backing out of an external confirm returns to the pet shop when it came from there, and
      // otherwise closes. For pendingCode 17 and up, 11 or 5, a scene with a petPanel is then
      // switched to scene type 4.
      if (key == back) {
        this.textScroll = 0;
        if (externalPurchase) {
          if (this.fromPetShop) {
            this.fromPetShop = false;
            state = 11;
            return;
          }
          if (pendingCode < 17 && pendingCode != 11 && pendingCode != 5) {
            close();
            return;
          }
          close();
          if (Game.instance.scene.petPanel != null) {
            Game.instance.scene.sceneType = 4;
            return;
          }
          break;
        }
        state = 1;
        return;
      }
      if (key != select && key != 8) {
        // Up and down scroll only once a paint has filled textPanel.
        if (key != 1 && key != 6 || this.textPanel == null || this.textPanel.plainLines == null) {
          break;
        }
        if (key == 1) {
          if (this.textScroll > 0) {
            this.textScroll--;
            return;
          }
          break;
        }
        short s;
        // Scrolls down only while more than visibleLines - 1 lines remain from the line after the
        // top. For example, 10 lines with 6 visible let textScroll reach 4 (at 4, 10 - 5 = 5 is
        // not above 5), so the last line stays at the bottom.
        if ((s = (short) this.textPanel.plainLines.length) - (this.textScroll + 1) > this.textPanel.visibleLines - 1 && this.textScroll + 1 < s) {
          this.textScroll++;
        }
        return;
      }
      // External code 24 checks GameData2.itemCount(251) against equipCapacity before sending.
      // When the count is not below the capacity, a 30-tick message is shown and nothing is sent.
      if (externalPurchase && pendingCode == 24) {
        if (GameData2.itemCount(251) < GameData2.equipCapacity) {
          this.textScroll = 0;
          startSend();
          break;
        }
        Game.instance.scene.showMessage("背包已满！", (short) 30);
        return;
      }
      this.textScroll = 0;
      startSend();
      return;
    // Keys are ignored in states 3 and 6.
    case 3:
      return;
    case 4:
      // Back, select or key 8 leaves the success screen; up and down scroll it.
      if (key != back && key != 8 && key != select) {
        if (key != 1 && key != 6 || this.textPanel == null || this.textPanel.plainLines == null) {
          break;
        }
        if (key == 1) {
          if (this.textScroll > 0) {
            this.textScroll--;
            return;
          }
          break;
        }
        short s;
        if ((s = (short) this.textPanel.plainLines.length) - (this.textScroll + 1) > this.textPanel.visibleLines - 1 && this.textScroll + 1 < s) {
          this.textScroll++;
        }
        return;
      }
      if (externalPurchase) {
        if (this.fromPetShop) {
          this.fromPetShop = false;
          state = 11;
          return;
        }
        close();
        return;
      }
      state = 1;
      return;
    case 5:
      // Back, select or key 8 leaves the failure screen; other keys are ignored.
      if (key != back && key != 8 && key != select) {
        break;
      }
      // A failed outside purchase leaves the shop as its success does.
      if (externalPurchase) {
        if (this.fromPetShop) {
          this.fromPetShop = false;
          state = 11;
          return;
        }
        close();
        return;
      }
      state = 1;
      return;
    case 6:
      return;
    case 7:
      // Back returns to the SMS list and select goes to the confirm screen. Up and down move
      // within the hero list without wrapping.
      if (key == back) {
        this.slot = 0;
        state = 1;
        return;
      }
      if (key != select && key != 8) {
        if (key == 1) {
          if (this.slot > 0) {
            this.slot--;
            if (this.slot < 0) {
              this.slot = 0;
              return;
            }
          }
          break;
        }
        if (key == 6) {
          if (this.slot < heroes.length - 1) {
            this.slot++;
            return;
          }
          this.slot = heroes.length - 1;
          return;
        }
        break;
      }
      state = 2;
      return;
    case 8:
      {
        // Keys reach the repeat-purchase panel only while its flag is clear. In mode 1 the panel
        // takes navigation and confirm. Any key in mode 2 switches it to mode 1. Confirm moves it
        // to mode 3 and sends code 3 through a SendTask.
        BuyMoneyPanel panel = this.consecutivePanel;
        if (!panel.flag) {
          if (panel.mode == 1) {
            if (key == Keys.back) {
              if (externalPurchase) {
                close();
                return;
              }
              // Back returns to the SMS list only while the shop is still the active scene. It
              // drops the panel so that the next code 3 selection builds a new one.
              if (Game.instance.scene.sceneType == 8) {
                state = 1;
                Game.instance.scene.skillPanel.consecutivePanel = null;
              }
              return;
            }
            if (key != 8 && key != Keys.confirm) {
              if (key != 1 && key != 6) {
                // left and right change how many purchases are bought in a row
                if (key == 2) {
                  // Left lowers the repeat count and wraps from 0 to count-1. The scroll position
                  // and menu text are reset for streak + 1 purchases.
                  panel.index = 0;
                  if (panel.streak > 0) {
                    panel.streak--;
                  } else {
                    panel.streak = (byte) (panel.count - 1);
                  }
                  if (panel.menu != null) {
                    panel.menu.clear();
                  } else {
                    panel.menu = new TextPanel();
                  }
                  panel.hint = "< 连续购买 " + (panel.streak + 1) + " 次 >";
                  panel.menu.addText("每次可获得银两 " + panel.moneyReward, panelWidth - 45, null, 255);
                  if (panel.bonusReward > 0) {
                    panel.menu.addText("另外每次额外奖励银两" + panel.bonusReward, panelWidth - 45, null, 16711680);
                  }
                  String[] ss;
                  // Extra rewards for the chosen count come from buyRules[streak]; nothing is
                  // added when describeRewards returns null.
                  if ((ss = BuyMoneyPanel.describeRewards(panel.buyRules[panel.streak])) != null) {
                    panel.menu.addText("连续购买 " + (panel.streak + 1) + " 次成功再次获得以下奖励：", panelWidth - 45, null, 16711680);
                    panel.menu.addTextArray(ss, panelWidth - 45, null, 16711680);
                  }
                  // The message count is (streak + 1) times 2 divided by the per-message price in
                  // GameStrings.footer. For example, a footer of "1" with 3 purchases gives 3 * 2
                  // = 6 messages.
                  panel.menu.addText("需发送" + (panel.streak + 1) * (2 / TextUtil.parseInt(GameStrings.footer)) + "条短信，" + GameStrings.footer + "元/条（不含通讯费）", panelWidth - 45, null, 0);
                  panel.selection = 0;
                  return;
                }
                // Right raises the repeat count and wraps from count-1 to 0, rebuilding the same
                // text as left does.
                if (key == 5) {
                  panel.index = 0;
                  if (panel.streak < panel.count - 1) {
                    panel.streak++;
                  } else {
                    panel.streak = 0;
                  }
                  if (panel.menu != null) {
                    panel.menu.clear();
                  } else {
                    panel.menu = new TextPanel();
                  }
                  panel.hint = "< 连续购买 " + (panel.streak + 1) + " 次 >";
                  panel.menu.addText("每次可获得银两 " + panel.moneyReward, panelWidth - 45, null, 255);
                  if (panel.bonusReward > 0) {
                    panel.menu.addText("另外每次额外奖励银两" + panel.bonusReward, panelWidth - 45, null, 16711680);
                  }
                  String[] ss;
                  if ((ss = BuyMoneyPanel.describeRewards(panel.buyRules[panel.streak])) != null) {
                    panel.menu.addText("连续购买 " + (panel.streak + 1) + " 次成功再次获得以下奖励：", panelWidth - 45, null, 16711680);
                    panel.menu.addTextArray(ss, panelWidth - 45, null, 16711680);
                  }
                  panel.menu.addText("需发送" + (panel.streak + 1) * (2 / TextUtil.parseInt(GameStrings.footer)) + "条短信，" + GameStrings.footer + "元/条（不含通讯费）", panelWidth - 45, null, 0);
                  panel.selection = 0;
                  return;
                }
                break;
              }
              // Up and down scroll the reward text, using selection as its scroll position and the
              // same bound as textScroll.
              if (panel.menu != null && panel.menu.plainLines != null) {
                if (key == 1) {
                  if (panel.selection > 0) {
                    panel.selection--;
                    return;
                  }
                  break;
                }
                short s;
                if ((s = (short) panel.menu.plainLines.length) - (panel.selection + 1) > panel.menu.visibleLines - 1 && panel.selection + 1 < s) {
                  panel.selection++;
                }
                return;
              }
              break;
            }
            if (!panel.flag) {
              panel.mode = 3;
              SendTask task = new SendTask();
              SendTask.actionCode = 3;
              task.sendMessage(3);
              return;
            }
            break;
          }
          if (panel.mode == 2) {
            panel.mode = 1;
          }
        }
        break;
      }
    case 10:
      // Back clears Session.fromShopMenu and returns to the main menu. Select sets the flag,
      // closes the shop and opens the chosen shop by its id.
      if (key == back) {
        Session.fromShopMenu = false;
        this.listIndex = 0;
        this.listTop = 0;
        state = 0;
        return;
      }
      if (key != select && key != 8) {
        // Down moves the window by one row when listIndex reaches the row just past it. For
        // example, with visibleRows 5 and listTop 0, moving to row 5 sets listTop to 1.
        if (key == 6) {
          if (this.listIndex < this.shopCategories.length - 1) {
            this.listIndex++;
            if (this.listIndex == visibleRows + this.listTop) {
              this.listTop++;
              return;
            }
          }
          break;
        }
        // Up moves the window back when listIndex reaches the row just above it.
        if (key == 1) {
          if (this.listIndex > 0) {
            this.listIndex--;
          }
          if (this.listIndex == this.listTop - 1) {
            this.listTop--;
            return;
          }
        }
        break;
      }
      // The shop is closed before openShop runs, so scene type 1 is already restored when the item
      // shop takes over.
      Session.fromShopMenu = true;
      close();
      Game.instance.scene.openShop("买道具", this.shopIds[this.listIndex]);
      return;
    case 11:
      if (key != select && key != 8) {
        if (key == 6) {
          if (this.listIndex < this.petNames.length - 1) {
            this.listIndex++;
            if (this.listIndex == visibleRows + this.listTop) {
              this.listTop++;
              return;
            }
          }
          break;
        }
        if (key == 1) {
          if (this.listIndex > 0) {
            this.listIndex--;
          }
          if (this.listIndex == this.listTop - 1) {
            this.listTop--;
            return;
          }
          break;
        }
        if (key == back) {
          state = 0;
          return;
        }
        break;
      }
      // not enough money: offer the repeated money purchase instead
      if (GameData2.money < this.petPrices[this.listIndex]) {
        this.consecutivePanel = new BuyMoneyPanel(8888, 0);
        state = 8;
        return;
      }
      // With three pet slots, a full party is sent to the code 19 confirm as an external purchase
      // from the pet shop, with the limit text prepended. With any other slot count, a full party
      // only gets a toast.
      if (GameData2.petSlots == 3) {
        if (GameData2.pets != null && GameData2.pets.length >= 3) {
          confirmText = "携带宠物数量已达上限！" + confirmNotes[18];
          state = 2;
          externalPurchase = true;
          pendingCode = 19;
          this.fromPetShop = true;
          return;
        }
        state = 15;
        return;
      }
      if (GameData2.pets != null && GameData2.pets.length >= GameData2.petSlots) {
        showToast("携带数量已达上限！", (short) 10);
        return;
      }
      state = 15;
      return;
    case 12:
      // Award list navigation stops at 0 and at 4 instead of wrapping.
      if (key == back) {
        this.menuIndex = 0;
        state = 0;
        return;
      }
      if (key != select && key != 8) {
        if (key == 1) {
          if (this.menuIndex > 0) {
            this.menuIndex--;
          } else {
            this.menuIndex = 0;
          }
          resetTicker();
          return;
        }
        if (key == 6) {
          if (this.menuIndex <= 3) {
            this.menuIndex++;
          } else {
            this.menuIndex = 4;
          }
          resetTicker();
          return;
        }
        break;
      }
      state = 13;
      return;
    case 13:
      if (key == back) {
        this.textScroll = 0;
        state = 12;
        return;
      }
      if (key != select && key != 8) {
        if (key != 1 && key != 6 || this.textPanel == null || this.textPanel.plainLines == null) {
          break;
        }
        if (key == 1) {
          if (this.textScroll > 0) {
            this.textScroll--;
            return;
          }
          break;
        }
        short s;
        if ((s = (short) this.textPanel.plainLines.length) - (this.textScroll + 1) > this.textPanel.visibleLines - 1 && this.textScroll + 1 < s) {
          this.textScroll++;
        }
        return;
      }
      this.textScroll = 0;
      // A claim needs the tier reached and unclaimed in the snapshot; the matching branch then
      // checks its own static flag, grants the reward and marks the tier claimed. Tier 0 adds
      // 20000 money, tier 1 adds 50 to stats[15] of the first hero, and tier 2 gives four pieces
      // of equipment.
      if (totalSpent >= this.menuIndex * 10 + 10 && !this.awardClaimed[this.menuIndex]) {
        if (totalSpent >= 10 && this.menuIndex == 0 && !award10Claimed) {
          GameData2.money += 20000;
          award10Claimed = true;
          state = 14;
          return;
        }
        if (totalSpent >= 20 && this.menuIndex == 1 && !award20Claimed) {
          heroes[0].stats[15] += 50;
          award20Claimed = true;
          state = 14;
          return;
        }
        if (totalSpent >= 30 && this.menuIndex == 2 && !award30Claimed) {
          // Counts the equipment carried across all bags, and the four pieces must fit. For
          // example, 57 carried with a capacity of 60 gives 61 > 60, so a toast is shown and
          // nothing is granted.
          short s = 0;
          if (GameData2.equipBags != null) {
            for (int i = 0; i < GameData2.equipBags.length; i++) {
              if (GameData2.equipBags[i] != null) {
                s += GameData2.equipBags[i].length;
              }
            }
          }
          if (s + 4 > GameData2.equipCapacity) {
            showToast("装备背包已满！", (short) 10);
            break;
          }
          GameData2.addEquipment(10, 1);
          GameData2.addEquipment(66, 1);
          GameData2.addEquipment(72, 1);
          GameData2.addEquipment(78, 1);
          award30Claimed = true;
          state = 14;
          return;
        }
        if (totalSpent >= 40 && this.menuIndex == 3 && !award40Claimed) {
          // With three pet slots, a full party is sent to the code 19 confirm as an external
          // purchase. fromPetShop stays false here, so leaving that screen closes the shop.
          if (GameData2.petSlots == 3) {
            if (GameData2.pets != null && GameData2.pets.length >= 3) {
              confirmText = "领取失败！宠物数量已达上限。" + confirmNotes[18];
              state = 2;
              externalPurchase = true;
              pendingCode = 19;
              return;
            }
            // petGrade is set before addPet runs. Tier 3 uses grade 2 with three slots and grade 4
            // otherwise.
            GameData2.petGrade = 2;
            GameData2.addPet(385, -1);
            award40Claimed = true;
            state = 14;
            return;
          }
          if (GameData2.pets != null && GameData2.pets.length >= GameData2.petSlots) {
            Game.instance.scene.showMessage("宠物数量已达上限！", (short) 10);
            return;
          }
          GameData2.petGrade = 4;
          GameData2.addPet(385, -1);
          award40Claimed = true;
          state = 14;
          return;
        }
        if (totalSpent >= 50 && this.menuIndex == 4 && !award50Claimed) {
          if (GameData2.petSlots == 3) {
            if (GameData2.pets != null && GameData2.pets.length >= 3) {
              confirmText = "领取失败！宠物数量已达上限。" + confirmNotes[18];
              state = 2;
              externalPurchase = true;
              pendingCode = 19;
              return;
            }
            // Tier 4 sets grade 4 with three slots, and otherwise raises the current grade by 2.
            GameData2.petGrade = 4;
            GameData2.addPet(337, -1);
            award50Claimed = true;
            state = 14;
            return;
          }
          if (GameData2.pets != null && GameData2.pets.length >= GameData2.petSlots) {
            showToast("宠物数量已达上限！", (short) 10);
            return;
          }
          GameData2.petGrade += 2;
          GameData2.addPet(337, -1);
          award50Claimed = true;
          state = 14;
          return;
        }
      }
      break;
    case 14:
      if (key == back) {
        state = 12;
        // Leaving the claimed screen refreshes the snapshot, so the list and any later claim
        // attempt see the new flags.
        this.awardClaimed = new boolean[] { award10Claimed, award20Claimed, award30Claimed, award40Claimed, award50Claimed };
        return;
      }
      if (key != select && key != 8) {
        if (key != 1 && key != 6 || this.textPanel == null || this.textPanel.plainLines == null) {
          break;
        }
        if (key == 1) {
          if (this.textScroll > 0) {
            this.textScroll--;
            return;
          }
          break;
        }
        short s;
        if ((s = (short) this.textPanel.plainLines.length) - (this.textScroll + 1) > this.textPanel.visibleLines - 1 && this.textScroll + 1 < s) {
          this.textScroll++;
        }
        return;
      }
      state = 12;
      this.awardClaimed = new boolean[] { award10Claimed, award20Claimed, award30Claimed, award40Claimed, award50Claimed };
      return;
    case 15:
      if (key != select && key != 8) {
        if (key == back) {
          state = 11;
          return;
        }
        break;
      }
      // Money was compared with this price when the pet was selected in state 11.
      GameData2.addPet(this.petIds[this.listIndex], -1);
      GameData2.money -= this.petPrices[this.listIndex];
      state = 16;
      return;
    case 16:
      // Any key returns to the pet list.
      state = 11;
      return;
    default:
      break;
    }
  }
  
  /**
   * Switches to the sending screen before dispatching. The code is the selected SMS row's, unless
   * externalPurchase selects pendingCode.
   */
  private void startSend()
  {
    state = 3;
    
    if (!externalPurchase) {
      openDialog(smsCodes[this.smsIndex]);
    }
    else
    {
      openDialog(pendingCode);
    }
  }
  
  /**
   * Draws one page of the SMS list starting at paramInt1 with paramInt2 highlighted, then the
   * arrows and the ticker for the highlighted row. listRows is the usable height divided by
   * rowHeight + 5. For example, with a 16-pixel font, 208 - 22 - 24 - 5 - 20 = 137, and 137 / 21 =
   * 6.
   */
  private void drawList(Graphics paramGraphics, int paramInt1, int paramInt2, String paramString, String[] paramArrayOfString1, String[] paramArrayOfString2, int paramInt3)
  {
    TextUtil.drawOutlined(paramGraphics, paramString, panelWidth / 2, 15, 15913507, 11348265, 17);
    
    this.listRows = ((panelHeight - this.listMarginTop - this.listFooter - this.listPadTop - this.listPadBottom) / (this.rowHeight + 5));
    
    int rows = this.listRows;
    
    // listY centres the page. In that example it is 22 + 5 + 137 / 2 - 6 / 2 * 16 = 27 + 68 - 48 =
    // 47.
    this.listY = (this.listMarginTop + this.listPadTop + (panelHeight - this.listMarginTop - this.listFooter - this.listPadTop - this.listPadBottom) / 2 - rows / 2 * this.rowHeight);
    
    int i = this.listY;
    
    int j = this.rowHeight;
    
    int k = paramInt3;
    
    // Draws until rows + 1 entries are done or smsCount is reached, so a page holds listRows + 1
    // rows, matching the paging step in onKey.
    for (int m = paramInt1; m < k; m++)
    {
      int i1;
      if (m != paramInt2) {
        // already owned one-time purchases are drawn dimmed
        if ((smsCodes[m] == 1 && expMultiplier >= 4) || (smsCodes[m] == 14 && code14Owned) || (smsCodes[m] == 7 && code7Owned) || (smsCodes[m] == 15 && code15Owned) || (smsCodes[m] == 13 && code13Owned) || (smsCodes[m] == 16 && code16Owned))
        {
          i1 = 8620430;
        }
        else
        {
          i1 = 0;
        }
        paramGraphics.setColor(i1);

        paramGraphics.drawString(paramArrayOfString1[m], panelWidth / 2, i - 2, 17);
      }
      else {
        // The highlighted row is drawn outlined, one pixel lower than a plain row.
        TextUtil.drawOutlined(paramGraphics, paramArrayOfString1[m], panelWidth / 2, i + 1 - 2, 16777215, 16711680, 17);
      }

      i += j;
      
      if (m - paramInt1 >= rows) {
        break;
      }
    }
    
    // The up arrow shows on every page after the first.
    if (paramInt1 != 0)
    {
      TextUtil.drawFrame(paramGraphics, this.arrowImage, 10, 7, 0, panelWidth / 2, 30 - this.arrowBob, 17, 0);
    }
    
    // The down arrow shows unless this is the last page; a page number is index / (rows + 1). For
    // example, with rows 6 and 10 entries, the first page is 0 and the last is 9 / 7 = 1, so the
    // arrow shows only on page 0.
    if (paramInt1 / (rows + 1) != (k - 1) / (rows + 1))
    {
      TextUtil.drawFrame(paramGraphics, this.arrowImage, 10, 7, 1, panelWidth / 2, panelHeight - 38 - this.arrowBob, 17, 0);
    }
    
    drawItemLabel(paramGraphics, paramInt2, paramArrayOfString2);
  }
  
  /**
   * Draws the bottom ticker for the highlighted item, one font height plus 4 above the panel
   * bottom. In the SMS list it shows the description with a suffix chosen by code: money,
   * multiplier, remaining uses or bought. In the award list it shows the note with an unclaimed
   * suffix, or a fixed claimed text. Codes without a branch draw nothing.
   */
  private void drawItemLabel(Graphics paramGraphics, int paramInt, String[] paramArrayOfString)
  {
    if (state == 1) {
      if (smsCodes[paramInt] == 3) {
        drawTicker(paramGraphics, paramArrayOfString[paramInt] + "(当前金钱为:" + GameData2.money + ")", panelHeight - TextUtil.font.getHeight() - 4);
      }
      else if (smsCodes[paramInt] == 4) {
        if (code4Owned) {
          drawTicker(paramGraphics, paramArrayOfString[paramInt] + "(此功能已购买)", panelHeight - TextUtil.font.getHeight() - 4);
        }
        else
        {
          drawTicker(paramGraphics, paramArrayOfString[paramInt], panelHeight - TextUtil.font.getHeight() - 4);
        }
      }
      else if (smsCodes[paramInt] == 2) {
        if (code2Owned) {
          drawTicker(paramGraphics, paramArrayOfString[paramInt] + "(此功能已购买)", panelHeight - TextUtil.font.getHeight() - 4);
        }
        else
        {
          drawTicker(paramGraphics, paramArrayOfString[paramInt], panelHeight - TextUtil.font.getHeight() - 4);
        }
      }
      else if (smsCodes[paramInt] == 1) {
        // A multiplier of 0 or less shows the no-doubling text.
        if (expMultiplier <= 0) {
          drawTicker(paramGraphics, paramArrayOfString[paramInt] + "(当前经验不翻倍)", panelHeight - TextUtil.font.getHeight() - 4);
        }
        else
        {
          drawTicker(paramGraphics, paramArrayOfString[paramInt] + "(当前经验为" + expMultiplier + "倍)", panelHeight - TextUtil.font.getHeight() - 4);
        }
      }
      else if (smsCodes[paramInt] == 7) {
        if (code7Owned) {
          drawTicker(paramGraphics, paramArrayOfString[paramInt] + "(此功能已购买)", panelHeight - TextUtil.font.getHeight() - 4);
        }
        else
        {
          drawTicker(paramGraphics, paramArrayOfString[paramInt], panelHeight - TextUtil.font.getHeight() - 4);
        }
      }
      else if (smsCodes[paramInt] == 10) {
        drawTicker(paramGraphics, paramArrayOfString[paramInt], panelHeight - TextUtil.font.getHeight() - 4);
      }
      else if (smsCodes[paramInt] == 9) {
        drawTicker(paramGraphics, paramArrayOfString[paramInt], panelHeight - TextUtil.font.getHeight() - 4);
      }
      else if (smsCodes[paramInt] == 11) {
        drawTicker(paramGraphics, paramArrayOfString[paramInt] + "(还有" + remainingUses + "次有效)", panelHeight - TextUtil.font.getHeight() - 4);
      }
      else if (smsCodes[paramInt] == 14) {
        if (code14Owned) {
          drawTicker(paramGraphics, paramArrayOfString[paramInt] + "(此功能已购买)", panelHeight - TextUtil.font.getHeight() - 4);
        }
        else
        {
          drawTicker(paramGraphics, paramArrayOfString[paramInt], panelHeight - TextUtil.font.getHeight() - 4);
        }
      }
      else if (smsCodes[paramInt] == 15) {
        if (code15Owned) {
          drawTicker(paramGraphics, paramArrayOfString[paramInt] + "(此功能已购买)", panelHeight - TextUtil.font.getHeight() - 4);
        }
        else
        {
          drawTicker(paramGraphics, paramArrayOfString[paramInt], panelHeight - TextUtil.font.getHeight() - 4);
        }
      }
      else if (smsCodes[paramInt] == 13) {
        if (code13Owned) {
          drawTicker(paramGraphics, paramArrayOfString[paramInt] + "(此功能已购买)", panelHeight - TextUtil.font.getHeight() - 4);
        }
        else
        {
          drawTicker(paramGraphics, paramArrayOfString[paramInt], panelHeight - TextUtil.font.getHeight() - 4);
        }
      }
      else if (smsCodes[paramInt] == 16) {
        if (code16Owned) {
          drawTicker(paramGraphics, paramArrayOfString[paramInt] + "(此功能已购买)", panelHeight - TextUtil.font.getHeight() - 4);
        }
        else
        {
          drawTicker(paramGraphics, paramArrayOfString[paramInt], panelHeight - TextUtil.font.getHeight() - 4);
        }
      }
    }
    else if (state == 12) {
      // A claimed tier shows fixed, non-scrolling text in the current colour.
      if (paramInt == 0) {
        if (award10Claimed) {
          paramGraphics.drawString("奖品已领取", panelWidth / 2, panelHeight - TextUtil.font.getHeight() - 4, 17);
        }
        else
        {
          drawTicker(paramGraphics, paramArrayOfString[paramInt] + "(未领取)", panelHeight - TextUtil.font.getHeight() - 4);
        }
      }
      else if (paramInt == 1) {
        if (award20Claimed) {
          paramGraphics.drawString("奖品已领取", panelWidth / 2, panelHeight - TextUtil.font.getHeight() - 4, 17);
        }
        else
        {
          drawTicker(paramGraphics, paramArrayOfString[paramInt] + "(未领取)", panelHeight - TextUtil.font.getHeight() - 4);
        }
      }
      else if (paramInt == 2) {
        if (award30Claimed) {
          paramGraphics.drawString("奖品已领取", panelWidth / 2, panelHeight - TextUtil.font.getHeight() - 4, 17);
        }
        else
        {
          drawTicker(paramGraphics, paramArrayOfString[paramInt] + "(未领取)", panelHeight - TextUtil.font.getHeight() - 4);
        }
      }
      else if (paramInt == 3) {
        if (award40Claimed) {
          paramGraphics.drawString("奖品已领取", panelWidth / 2, panelHeight - TextUtil.font.getHeight() - 4, 17);
        }
        else
        {
          drawTicker(paramGraphics, paramArrayOfString[paramInt] + "(未领取)", panelHeight - TextUtil.font.getHeight() - 4);
        }
      }
      else if (paramInt == 4) {
        if (award50Claimed) {
          paramGraphics.drawString("奖品已领取", panelWidth / 2, panelHeight - TextUtil.font.getHeight() - 4, 17);
        }
        else
        {
          drawTicker(paramGraphics, paramArrayOfString[paramInt] + "(未领取)", panelHeight - TextUtil.font.getHeight() - 4);
        }
      }
    }
  }
  
  /**
   * Puts the description back at the right edge. It is called whenever the highlighted entry
   * changes, so each new text scrolls in from the start.
   */
  private static void resetTicker()
  {
    tickerX = panelWidth;
    
    tickerStep = 2;
  }

  // draws the text scrolling leftwards and restarts it from the right edge once it has left the panel
  private static void drawTicker(Graphics g, String theText, int y)
  {
    // The font is used only to estimate the text width; the string is drawn in the font already
    // set on the Graphics.
    g.setColor(0);
    
    Font font = Font.getFont(0, 0, 8);
    
    g.setClip(0, 0, panelWidth, panelHeight);

    g.drawString(theText, tickerX, y, 20);
    
    tickerX -= tickerStep;
    
    // The text restarts once x passes minus the font height times the character count. For
    // example, 20 characters with a 13-pixel height restart after x drops below -260.
    if (tickerX < -font.getHeight() * theText.length()) {
      tickerX = panelWidth;
    }
  }
  
  /**
   * Stores the code in the static SendTask.actionCode and asks a new SendTask to send it.
   */
  public static void openDialog(int code) {
    SendTask sendmessage = new SendTask();
    SendTask.actionCode = code;
    sendmessage.sendMessage(code);
  }
  
  /**
   * Maps a touch on the hint overlay to a key, but only while the shop is the active scene. Kind 2
   * acts as back and kind 1 as confirm; other touches are ignored.
   */
  public final void onPointer(int paramInt1, int paramInt2) {
    DataBlock localArea;
    if (Game.instance.scene.sceneType == 8 && (localArea = HintOverlay.hitTest(paramInt1, paramInt2)) != null) {
      if (localArea.kind == 2) {
        onKey(Keys.back);
        return;
      }
      if (localArea.kind == 1) {
        onKey(Keys.confirm);
      }
    }
  }
  
  /**
   * Shows the toast for 10 paints whatever paramShort holds.
   */
  private void showToast(String paramString, short paramShort) {
    this.toastText = paramString;
    this.toastTicks = 10;
    
    this.toastVisible = true;
  }
}
