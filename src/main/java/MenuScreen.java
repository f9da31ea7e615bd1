/*
 * Runs the game's front end: it loads shared assets behind an animated progress screen, then shows
 * a title, a main menu and the help, about, settings and load-save screens. One byte, screenState,
 * selects the screen. drawScreen paints that screen every frame, while handleKey and handlePointer
 * move between states. loadResources raises loadTarget in steps and drawScreen walks loadProgress
 * toward it one point per frame. The loading screen is left only once startPending is set and
 * progress has reached 100. Starting a game or loading a save hands control to Main or Game and
 * drops the menu's images through releaseResources.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public final class MenuScreen
{
    /**
     * Screen selector: 0 loading, 1 main menu, 2 help, 3 settings, 4 about, 5 load-save list, 6
     * background only, 7 press-any-key title; any other value draws only the black clear.
     */
    private byte screenState;
    /**
     * Index into currentItems; in the main menu it wraps at both ends, so up from 0 goes to the
     * last item.
     */
    private byte menuIndex = 0;
    private String[] mainMenuItems;
    private String[] settingsItems;
    /**
     * Milestone set by loadResources (0, 20, 40, 70, 90, 100); the progress shown never passes it.
     */
    private byte loadTarget;
    /**
     * Displayed progress, raised by at most one per drawn frame toward loadTarget, so the bar and
     * the stage text lag behind the real loading work.
     */
    private byte loadProgress;
    private AnimatedSprite shanSuoSprite;
    private AnimatedSprite loadingSprite;
    private Image menuBackImage;
    private Image frameImage;
    private Image scrollImage;
    private String helpText;
    private String[] helpLines;
    private String[] aboutLines;
    private boolean hasSaves;
    private boolean hasSpecialSave;
    /**
     * Slot numbers (1 to 3) of existing save stores, sorted; entry u pairs with archiveNames[u],
     * and slot n reads the GameData2 slot arrays at index n - 1.
     */
    private byte[] saveSlots;
    /**
     * Labels for the slots in saveSlots, in the same order; the chosen label is what enterPlace
     * receives when a save is loaded.
     */
    private String[] archiveNames;
    private String[] currentItems;
    private byte blinkPhase;
    /**
     * Once set by loading a save it is never cleared in this class, so afterwards both handleKey
     * and clampScroll ignore all input.
     */
    private boolean inputLocked;
    /**
     * drawScreen leaves the loading screen only when this is true and loadProgress has reached
     * 100; this class never sets it.
     */
    boolean startPending = false;
    private byte archiveIndex;
    private byte settingsIndex;
    private short helpScroll;
    private short aboutScroll;
    private Image tileImage;
    private Image petButtonImage;
    /**
     * Bit set read by clampScroll: bit 1 scrolls text up, bits 2 and 4 scroll it down.
     */
    private int pendingKeys;
    private int pendingKeyCount;
    public boolean newGameRequested = false;
    private String[] preloadPaths;
    /**
     * Rows that fit in the help window, worked out while drawing help; handleKey reads it to stop
     * scrolling down, so it is 0 until help has been drawn once.
     */
    private int visibleHelpLines = 0;

    public MenuScreen() {
        // Skill animation files that loadResources preloads, only on the N7610 and N73 models; the
        // list repeats one path.
        preloadPaths = new String[] {
            "/skill/fengren.av",
            "/skill/luoshi.av",
            "/skill/shuibo.av",
            "/skill/fengren.av",
            "/skill/lieyan.av",
            "/skill/du.av",
            "/skill/gongji1.av",
            "/skill/gongji2.av"
        };
        // The settings entry exists only when the device offers a music choice, so main-menu index
        // 6 is reachable only then, and settings then lists the music toggle plus a return entry.
        if (DeviceInfo.hasMusicChoice) {
            settingsItems = new String[] {"音乐开关", "返回"};
            mainMenuItems = new String[] {"开始旅程", "继续旅程", "游戏帮助", "关于我们", "欣赏序章", "退出游戏", "游戏设置"};
        } else {
            settingsItems = new String[] {"返回"};
            mainMenuItems = new String[] {"开始旅程", "继续旅程", "游戏帮助", "关于我们", "欣赏序章", "退出游戏"};
        }
    }

    /**
     * Shows the loading screen by setting state 0 before a MenuLoader is built with this menu.
     */
    public final void startLoading() {
        screenState = 0;
        new MenuLoader(this);
    }

    /**
     * Nulls the menu's images and sprites so they can be collected once play starts; drawScreen
     * checks each one for null, so drawing afterwards skips them instead of failing.
     */
    private void releaseResources() {
        loadingSprite = null;
        shanSuoSprite = null;
        menuBackImage = null;
        frameImage = null;
        scrollImage = null;
        tileImage = null;
    }

    /**
     * Loads every asset the menu and the game need, raising loadTarget after each stage so
     * drawScreen's text moves from map to art to character to interface loading.
     */
    public final void loadResources() {
        // The loading sprite is loaded first so it can animate while the rest loads; an existing
        // sprite is kept.
        if (loadingSprite == null) {
            loadingSprite = new AnimatedSprite();
            loadingSprite.load("/av/long1.av");
        }
        loadTarget = 0;
        GameData2.loadMapData();
        loadTarget = 20;
        if (shanSuoSprite == null) {
            shanSuoSprite = new AnimatedSprite();
            shanSuoSprite.load("/tp/shanSuo.av");
        }
        // Only these two models preload the skill animations, and only these two skip the cache
        // clears below, so the preloaded data stays in the loader's cache.
        if ((DeviceInfo.model.equals("N7610") || DeviceInfo.model.equals("N73"))) {
            if (preloadPaths != null) {
                for (int i = 0; i < preloadPaths.length; i++) {
                    String path = preloadPaths[i];
                    ImageLoader.loadPath(path, null, null, null, null, null, -1, false, false, 1);
                }
            }
        }
        // Screens wider than 176 pixels get the JPEG background; narrower ones get the .gf
        // version.
        if (DeviceInfo.screenSize[0] > 176) {
            menuBackImage = ImageLoader.load("/tp/menuBack.jpg", 0);
        } else {
            menuBackImage = ImageLoader.load("/tp/menuBack.gf", 0);
        }
        frameImage = ImageLoader.load("/tp/hk2.gf", 0);
        scrollImage = ImageLoader.load("/tp/juanzhou.gf", 0);
        if (tileImage == null) {
            tileImage = ImageLoader.load("/tp/diwen.gf", 0);
        }
        loadTarget = 40;
        CharacterData.load();
        loadTarget = 70;
        Equip.loadIcons();
        helpText = TextUtil.readFile("/bin/about.bin");
        helpText = TextUtil.extractBlock(helpText, "help:", "helpEnd");
        // Help text is wrapped 20 pixels narrower than the screen, leaving room for its x offset
        // of 10; about text uses 10, matching its x offset of 5.
        helpLines = TextUtil.wrap(helpText, "\r\n", DeviceInfo.screenSize[0] - 20);
        helpText = null;
        aboutLines = TextUtil.wrap(GameStrings.title, "\r\n", DeviceInfo.screenSize[0] - 10);
        loadTarget = 90;
        hasSaves = false;
        hasSpecialSave = false;
        // Finds saves by record-store name only: any of the three slot stores marks hasSaves and
        // appends that slot number, and the purchase store sets hasSpecialSave.
        String[] saveNames = RecordStore.listRecordStores();
        saveSlots = null;
        archiveNames = null;
        for (int i = 0; saveNames != null && i < saveNames.length; i++) {
            if (saveNames[i].equals(GameData2.slotStore1)) {
                hasSaves = true;
                saveSlots = TextUtil.append(saveSlots, 1);
            } else if (saveNames[i].equals(GameData2.slotStore2)) {
                hasSaves = true;
                saveSlots = TextUtil.append(saveSlots, 2);
            } else if (saveNames[i].equals(GameData2.slotStore3)) {
                hasSaves = true;
                saveSlots = TextUtil.append(saveSlots, 3);
            } else if (saveNames[i].equals(GameData2.purchaseRecord)) {
                hasSpecialSave = true;
            }
        }
        // Slots are sorted before labels are built, so archiveNames follows slot order and not the
        // order the store list came back in.
        if (saveSlots != null) {
            saveSlots = GameData2.sortSlots(saveSlots);
            for (int i = 0; i < saveSlots.length; i++) {
                switch (saveSlots[i]) {
                    case 1:
                        archiveNames = TextUtil.append(archiveNames, "进度一");
                        break;
                    case 2:
                        archiveNames = TextUtil.append(archiveNames, "进度二");
                        break;
                    case 3:
                        archiveNames = TextUtil.append(archiveNames, "进度三");
                        break;
                }
            }
        }
        boolean hasSpecialSave = this.hasSpecialSave;
        // currentItems starts as the main menu list; the main-menu key handling indexes it.
        currentItems = mainMenuItems;
        if (!DeviceInfo.model.equals("N7610") && !DeviceInfo.model.equals("N73")) {
            ImageLoader.clearCache();
        }
        // Final milestone; drawScreen needs loadProgress to reach this before it leaves the
        // loading screen.
        loadTarget = 100;
    }
    
    public final void drawScreen(Graphics graphics) {
        Graphics g = graphics;
        MenuScreen menu = this;
        // Text scrolling for help and about is driven from here, once per drawn frame, from the
        // pending key bits.
        clampScroll();
        // Every third frame the blink phase flips between 0 and 2.
        if (Game.instance.frameCounter % 3 == 0) {
            if (blinkPhase == 0) {
                blinkPhase = 2;
            } else {
                blinkPhase = 0;
            }
        }
        // The whole canvas is cleared to black first, then the clip shrinks to the logical screen
        // size, so any area beyond DeviceInfo.screenSize stays black.
        g.setColor(0);
        g.setClip(0, 0, Game.instance.getWidth(), Game.instance.getHeight());
        g.fillRect(0, 0, Game.instance.getWidth(), Game.instance.getHeight());
        g.setClip(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
        if (menu.screenState == 0) {
            // D608 and screens narrower than 176 pixels get a plain one-pixel bar (red track,
            // yellow fill); other devices move the loading sprite across the bottom instead.
            if (DeviceInfo.model.equals("D608") || DeviceInfo.screenSize[0] < 176) {
                g.setColor(16765232);
                // Stage text follows the displayed progress, e.g. 55 shows character loading
                // because it is at least 40 and below 70; at 100 no text is drawn.
                if (menu.loadProgress < 20) {
                    g.drawString("加载地图数据...", DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2, 33);
                } else if (menu.loadProgress < 40) {
                    g.drawString("加载素材数据...", DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2, 33);
                } else if (menu.loadProgress < 70) {
                    g.drawString("加载人物数据...", DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2, 33);
                } else if (menu.loadProgress < 100) {
                    g.drawString("加载界面数据...", DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2, 33);
                }
                g.setColor(0xFF0000);
                g.fillRect(20, DeviceInfo.screenSize[1] - 10, DeviceInfo.screenSize[0] - 40, 1);
                g.setColor(0xF7F41E);
                g.fillRect(20, DeviceInfo.screenSize[1] - 10, (DeviceInfo.screenSize[0] - 40) * menu.loadProgress / 100, 1);
            } else {
                if (menu.loadingSprite != null) {
                    // The sprite's x runs from 15 at 0% to screenWidth - 15 at 100%; for a
                    // 240-wide screen at 50% that is 15 + 210 * 50 / 100 = 120.
                    menu.loadingSprite.x = (short) (15 + (DeviceInfo.screenSize[0] - 30) * menu.loadProgress / 100);
                    menu.loadingSprite.y = (short) (DeviceInfo.screenSize[1] - 15);
                    menu.loadingSprite.setAnimIndex(3);
                    menu.loadingSprite.draw(g);
                    if (Game.instance.frameCounter % 2 == 0) {
                        menu.loadingSprite.advanceFrame(true);
                    }
                }
                g.setColor(16765232);
                if (menu.loadProgress < 20) {
                    g.drawString("加载地图数据...", DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2, 33);
                } else if (menu.loadProgress < 40) {
                    g.drawString("加载素材数据...", DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2, 33);
                } else if (menu.loadProgress < 70) {
                    g.drawString("加载人物数据...", DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2, 33);
                } else if (menu.loadProgress < 100) {
                    g.drawString("加载界面数据...", DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2, 33);
                }
            }
            // Steps one point per frame, e.g. with target 40 and progress 38 it shows 39, then 40,
            // and then stays there until loadResources raises the target.
            if (menu.loadProgress < menu.loadTarget) {
                menu.loadProgress++;
            } else {
                menu.loadProgress = menu.loadTarget;
            }
            // Leaving the loading screen resets both counters, drops the loading sprite and picks
            // a random loading tip when tips exist.
            if (menu.startPending && menu.loadProgress >= 100) {
                if (GameData2.loadingTips != null) {
                    GameData2.tipIndex = (byte) GameUtils.randomInt(0, GameData2.loadingTips.length);
                }
                menu.loadTarget = 0;
                menu.loadProgress = 0;
                menu.loadingSprite = null;
                if (!DeviceInfo.model.equals("N73") && !DeviceInfo.model.equals("N7610")) {
                    ImageLoader.clearCache();
                }
                // skipTitle, set by the prologue choice below, sends a later menu load straight to
                // the main menu instead of the title.
                if (!GameData2.skipTitle) {
                    menu.screenState = 7;
                } else {
                    menu.screenState = 1;
                }
                if (DeviceInfo.musicOn && Settings.menuMusic != null) {
                    Main.self.playMusic(Settings.menuMusic, -1, DeviceInfo.volume);
                }
            }
        } else {
            // Title screen: background, flashing sprite and an outlined prompt, returning before
            // the hint overlay so no soft-key hints appear.
            if (menu.screenState == 7) {
                if (menu.menuBackImage != null) {
                    g.drawImage(menu.menuBackImage, DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2, 3);
                }
                if (menu.shanSuoSprite != null) {
                    menu.shanSuoSprite.x = (short) (DeviceInfo.screenSize[0] / 2);
                    menu.shanSuoSprite.y = (short) (DeviceInfo.screenSize[1] / 2);
                    menu.shanSuoSprite.draw(g);
                    if (Game.instance.frameCounter % 3 == 0) {
                        menu.shanSuoSprite.advanceFrame(true);
                    }
                }
                g.setColor(0xFF0000);
                TextUtil.drawOutlined(g, "任意键进入", DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] - 4, 16777215, 16711680, 33);
                return;
            }
            if (menu.screenState == 6) {
                if (menu.menuBackImage != null) {
                    g.drawImage(menu.menuBackImage, DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2, 3);
                }
                if (menu.shanSuoSprite != null) {
                    menu.shanSuoSprite.x = (short) (DeviceInfo.screenSize[0] / 2);
                    menu.shanSuoSprite.y = (short) (DeviceInfo.screenSize[1] / 2);
                    menu.shanSuoSprite.draw(g);
                    if (Game.instance.frameCounter % 3 == 0) {
                        menu.shanSuoSprite.advanceFrame(true);
                    }
                }
            } else if (menu.screenState == 1) {
                if (menu.menuBackImage != null) {
                    g.drawImage(menu.menuBackImage, DeviceInfo.screenSize[0] >> 1, DeviceInfo.screenSize[1] >> 1, 3);
                }
                if (menu.shanSuoSprite != null) {
                    menu.shanSuoSprite.x = (short) (DeviceInfo.screenSize[0] / 2);
                    menu.shanSuoSprite.y = (short) (DeviceInfo.screenSize[1] / 2);
                    menu.shanSuoSprite.draw(g);
                    if (Game.instance.frameCounter % 3 == 0) {
                        menu.shanSuoSprite.advanceFrame(true);
                    }
                }
                if (menu.scrollImage != null) {
                    g.drawImage(menu.scrollImage, DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] - 66, 17);
                }
                g.setClip(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
                // Without the frame strip, the selected item is drawn as text in a two-layer
                // rounded box, lineHeight + 6 tall, whose top is 43 pixels above the screen
                // bottom.
                if (menu.frameImage == null) {
                    short top = (short) (DeviceInfo.screenSize[1] - 40);
                    g.setColor(15786172);
                    g.fillRoundRect(20, top - 3, DeviceInfo.screenSize[0] - 40, TextUtil.lineHeight + 6, 6, 6);
                    g.setColor(12607544);
                    g.drawRoundRect(20, top - 3, DeviceInfo.screenSize[0] - 40, TextUtil.lineHeight + 6, 6, 6);
                    g.setColor(14921529);
                    g.fillRoundRect(22, top - 1, DeviceInfo.screenSize[0] - 40 - 4, TextUtil.lineHeight + 6 - 4, 4, 4);
                    g.drawRoundRect(22, top - 1, DeviceInfo.screenSize[0] - 40 - 4, TextUtil.lineHeight + 6 - 4, 4, 4);
                    if (menu.petButtonImage == null) {
                        menu.petButtonImage = ImageLoader.load("/tp/pet/zdjmjt.gf", 0);
                    }
                    if (menu.petButtonImage != null) {
                        // Frames 0 and 1 of the pet button image act as left and right arrows,
                        // each placed 6 pixels beyond the width of the three-character sample text
                        // on either side of centre.
                        TextUtil.drawFrame(g, menu.petButtonImage, 5, 8, 0, DeviceInfo.screenSize[0] / 2 - TextUtil.font.stringWidth("开始吧") - 6, top - menu.petButtonImage.getHeight() / 2 + TextUtil.lineHeight / 2, 24, 0);
                        TextUtil.drawFrame(g, menu.petButtonImage, 5, 8, 1, DeviceInfo.screenSize[0] / 2 + TextUtil.font.stringWidth("开始吧") + 6, top - menu.petButtonImage.getHeight() / 2 + TextUtil.lineHeight / 2, 20, 0);
                    }
                    TextUtil.drawOutlined(g, menu.currentItems[menu.menuIndex], DeviceInfo.screenSize[0] / 2, top + TextUtil.lineHeight - 1, 16250611, 11814947, 33);
                } else {
                    // With the frame strip, each item is a 76 by 20 cell whose frame number equals
                    // the menu index, centred 54 pixels above the bottom.
                    short top = (short) (DeviceInfo.screenSize[1] - 54);
                    if (menu.menuIndex != 5) {
                        TextUtil.drawFrame(g, menu.frameImage, 76, 20, menu.menuIndex, DeviceInfo.screenSize[0] / 2, top, 17, 0);
                    } else {
                        TextUtil.drawFrame(g, menu.frameImage, 76, 20, 5, DeviceInfo.screenSize[0] / 2, top, 17, 0);
                    }
                }
            } else {
                if (menu.screenState == 2) {
                    menu.clampScroll();
                    if (menu.tileImage != null) {
                        // Tiles are 14 pixels and one extra column and row cover a partial edge,
                        // e.g. width 176 gives 176 / 14 + 1 = 13 columns, 182 pixels.
                        int tilesX = DeviceInfo.screenSize[0] / 14 + 1;
                        int tilesY = DeviceInfo.screenSize[1] / 14 + 1;
                        g.setColor(0xFF0000);
                        for (int j = 0; j < tilesX; j++) {
                            for (int k = 0; k < tilesY; k++) {
                                g.drawImage(menu.tileImage, 0 + j * 14, 0 + k * 14, 20);
                            }
                        }
                    }
                    // Sets the hint overlay's state for the text screens before it is drawn after
                    // the branch.
                    HintOverlay.setState(2);
                    if (menu.frameImage != null) {
                        TextUtil.drawFrame(g, menu.frameImage, 76, 20, 2, DeviceInfo.screenSize[0] / 2, 16, 17, 0);
                    } else {
                        g.setColor(0);
                        g.drawString("游戏帮助", DeviceInfo.screenSize[0] / 2, 5, 17);
                    }
                    // Text starts at 36 on screens at least 240 wide and at 30 otherwise, leaving
                    // room for the title.
                    int startY = DeviceInfo.screenSize[0] >= 240 ? 36 : 30;
                    // For a 208-high screen with 16-pixel lines: (208 - 30 - 15) / 16 = 10 whole
                    // rows fit, and the clip below hides anything outside them.
                    menu.visibleHelpLines = (DeviceInfo.screenSize[1] - startY - 15) / TextUtil.lineHeight;
                    g.setClip(0, startY, DeviceInfo.screenSize[0], menu.visibleHelpLines * TextUtil.lineHeight);
                    g.setColor(0);
                    int h2 = TextUtil.font.getHeight();
                    for (int l = 0; menu.helpLines != null && l < menu.helpLines.length; l++) {
                        // A negative helpScroll shifts every line up; the lines are spaced by font
                        // height while the clip uses lineHeight.
                        g.drawString(menu.helpLines[l], 10, startY + h2 * l + menu.helpScroll, 20);
                    }
                    g.setClip(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
                } else {
                    // About screen: same layout as help but with no clip, and it draws the hint
                    // overlay itself and returns.
                    if (menu.screenState == 4) {
                        menu.clampScroll();
                        if (menu.tileImage != null) {
                            int tilesX = DeviceInfo.screenSize[0] / 14 + 1;
                            int tilesY = DeviceInfo.screenSize[1] / 14 + 1;
                            g.setColor(0xFF0000);
                            for (int j = 0; j < tilesX; j++) {
                                for (int k = 0; k < tilesY; k++) {
                                    g.drawImage(menu.tileImage, 0 + j * 14, 0 + k * 14, 20);
                                }
                            }
                        }
                        HintOverlay.setState(2);
                        if (menu.frameImage != null) {
                            TextUtil.drawFrame(g, menu.frameImage, 76, 20, 3, DeviceInfo.screenSize[0] / 2, 16, 17, 0);
                        } else {
                            g.setColor(0);
                            g.drawString("关于我们", DeviceInfo.screenSize[0] / 2, 5, 17);
                        }
                        int startY = DeviceInfo.screenSize[0] >= 240 ? 36 : 30;
                        g.setColor(0);
                        int h2 = TextUtil.font.getHeight();
                        for (int l = 0; menu.aboutLines != null && l < menu.aboutLines.length; l++) {
                            g.drawString(menu.aboutLines[l], 5, startY + h2 * l + menu.aboutScroll, 20);
                        }
                        HintOverlay.draw(g);
                        return;
                    }
                    if (menu.screenState == 3) {
                        if (menu.menuBackImage != null) {
                            g.drawImage(menu.menuBackImage, DeviceInfo.screenSize[0] >> 1, DeviceInfo.screenSize[1] >> 1, 3);
                        }
                        HintOverlay.setState(2);
                        g.setColor(0xFFFF00);
                        g.drawString("游戏设置", DeviceInfo.screenSize[0] / 2, 3, 17);
                        // The selected entry is yellow and the rest white, stacked upward from two
                        // lines above the screen centre.
                        for (int m = 0; menu.settingsItems != null && m < menu.settingsItems.length; m++) {
                            if (menu.settingsIndex == m) {
                                g.setColor(0xFFFF00);
                            } else {
                                g.setColor(0xFFFFFF);
                            }
                            g.drawString(menu.settingsItems[m], DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2 - (TextUtil.lineHeight << 1) + TextUtil.lineHeight * m, 33);
                            // The on/off state is drawn at the first row's height, offset by the
                            // width of a four-character label, so it sits beside the music toggle.
                            if (DeviceInfo.hasMusicChoice) {
                                g.setColor(0xFFFFFF);
                                g.drawString(DeviceInfo.musicOn ? "开" : "关", DeviceInfo.screenSize[0] / 2 + TextUtil.font.stringWidth("声音开关"), DeviceInfo.screenSize[1] / 2 - (TextUtil.lineHeight << 1), 33);
                            }
                        }
                        HintOverlay.draw(g);
                        return;
                    }
                    // From here on only the load-save screen draws; any other state returns
                    // without the hint overlay.
                    if (menu.screenState != 5) {
                        return;
                    }
                    if (menu.tileImage != null) {
                        int tilesX = DeviceInfo.screenSize[0] / 14 + 1;
                        int tilesY = DeviceInfo.screenSize[1] / 14 + 1;
                        g.setColor(0xFF0000);
                        for (int j = 0; j < tilesX; j++) {
                            for (int k = 0; k < tilesY; k++) {
                                g.drawImage(menu.tileImage, 0 + j * 14, 0 + k * 14, 20);
                            }
                        }
                    }
                    if (menu.frameImage != null) {
                        TextUtil.drawFrame(g, menu.frameImage, 76, 20, 6, DeviceInfo.screenSize[0] / 2, 16, 17, 0);
                    } else {
                        g.setColor(0);
                        g.drawString("读取进度", DeviceInfo.screenSize[0] / 2, 10, 17);
                    }
                    HintOverlay.setState(3);
                    if (menu.archiveNames != null) {
                        // On screens at least 240 wide the three 85-pixel rows are centred
                        // vertically, e.g. height 320 gives (320 - 145) / 2 = 87; smaller screens
                        // start at 40.
                        int offsetY = DeviceInfo.screenSize[0] >= 240 ? (
                            (DeviceInfo.screenSize[1] - 145) / 2
                        ) : 40;
                        int fx = 0;
                        if (DeviceInfo.screenSize[0] >= 240) {
                            // With item level 0 on wide screens, the slot text and thumbnails
                            // shift 24 pixels right.
                            if (Settings.itemLevel == 0) {
                                fx = 24;
                            }
                        }
                        int boxWidth = DeviceInfo.screenSize[0] - 40;
                        // Draws one 60-pixel box per device slot, every 85 pixels; the box at
                        // archiveIndex gets a different inner colour and the cursor.
                        for (byte k = 0; k < DeviceInfo.slotCount; k++) {
                            if (k == menu.archiveIndex) {
                                g.setColor(16773845);
                                g.fillRoundRect(20, offsetY + k * 85, boxWidth, 60, 6, 6);
                                g.setColor(15699236);
                                g.drawRoundRect(20, offsetY + k * 85, boxWidth, 60, 6, 6);
                                g.setColor(16564805);
                                g.fillRoundRect(22, offsetY + 2 + k * 85, boxWidth - 4, 56, 4, 4);
                                g.drawRoundRect(22, offsetY + 2 + k * 85, boxWidth - 4, 56, 4, 4);
                                GameUtils.drawCursor(g, 17, offsetY + menu.archiveIndex * 85 - 3, boxWidth, 60, true);
                            } else {
                                g.setColor(16773845);
                                g.fillRoundRect(20, offsetY + k * 85, boxWidth, 60, 6, 6);
                                g.setColor(15699236);
                                g.drawRoundRect(20, offsetY + k * 85, boxWidth, 60, 6, 6);
                                g.setColor(16439406);
                                g.fillRoundRect(22, offsetY + 2 + k * 85, boxWidth - 4, 56, 4, 4);
                                g.drawRoundRect(22, offsetY + 2 + k * 85, boxWidth - 4, 56, 4, 4);
                            }
                        }
                        // Slot details are drawn only when the summary record was found on
                        // entering this screen; otherwise every row shows the no-save text.
                        for (int u = 0; menu.saveSlots != null && u < menu.saveSlots.length; u++) {
                            g.setColor(16755968);
                            if (GameData2.summaryLoaded) {
                                if (u == 0) {
                                    // Thumbnails exist only for the first two listed saves, drawn
                                    // at their own list row.
                                    if (GameData2.thumbPixels1 != null) {
                                        g.drawRGB(GameData2.thumbPixels1, 0, GameData2.thumbWidth, 0 + fx, offsetY + 5 + u * 85, GameData2.thumbWidth, GameData2.thumbHeight, true);
                                    }
                                } else if (u == 1) {
                                    if (GameData2.thumbPixels2 != null) {
                                        g.drawRGB(GameData2.thumbPixels2, 0, GameData2.thumbWidth, 0 + fx, offsetY + 5 + u * 85, GameData2.thumbWidth, GameData2.thumbHeight, true);
                                    }
                                }
                                g.setColor(0);
                                // The slot number chosen the game-data index, e.g. slot 3 reads
                                // entry 2, and name, level and save time are shown only when that
                                // entry is marked valid.
                                if (GameData2.slotValid[menu.saveSlots[u] - 1] == 1) {
                                    String nameLine = new StringBuffer().append(GameData2.slotNames[menu.saveSlots[u] - 1]).append(" 等级 ").append(GameData2.slotLevels[menu.saveSlots[u] - 1]).toString();
                                    String timeLine = new StringBuffer().append(GameData2.slotYears[menu.saveSlots[u] - 1]).append("/").append(GameData2.slotMonths[menu.saveSlots[u] - 1]).append("/").append(GameData2.slotDays[menu.saveSlots[u] - 1]).append(" ").append(GameData2.slotHours[menu.saveSlots[u] - 1]).append(":").append(GameData2.slotMinutes[menu.saveSlots[u] - 1]).append(":").append(GameData2.slotSeconds[menu.saveSlots[u] - 1]).toString();
                                    g.drawString(nameLine, DeviceInfo.screenSize[0] / 2 + fx, offsetY + 10 + u * 85, 17);
                                    g.drawString(timeLine, DeviceInfo.screenSize[0] / 2 + fx, offsetY + 10 + u * 85 + TextUtil.lineHeight, 17);
                                }
                                // Rows beyond the existing saves are marked empty by position, row
                                // 1 and/or row 2, not by which slot numbers are missing.
                                if (DeviceInfo.slotCount > menu.saveSlots.length) {
                                    if (DeviceInfo.slotCount - menu.saveSlots.length == 1) {
                                        if (DeviceInfo.slotCount == 2) {
                                            g.drawString("无存档", DeviceInfo.screenSize[0] / 2, offsetY + 10 + 85, 17);
                                        }
                                        if (DeviceInfo.slotCount == 3) {
                                            g.drawString("无存档", DeviceInfo.screenSize[0] / 2, offsetY + 10 + 2 * 85, 17);
                                        }
                                    } else if (DeviceInfo.slotCount - menu.saveSlots.length == 2) {
                                        g.drawString("无存档", DeviceInfo.screenSize[0] / 2, offsetY + 10 + 85, 17);
                                        g.drawString("无存档", DeviceInfo.screenSize[0] / 2, offsetY + 10 + 2 * 85, 17);
                                    }
                                }
                            } else {
                                g.setColor(16755968);
                                for (byte k = 0; k < DeviceInfo.slotCount; k++) {
                                    g.drawString("无存档", DeviceInfo.screenSize[0] / 2, offsetY + 10 + k * 85, 17);
                                }
                            }
                        }
                    } else {
                        g.setColor(16755968);
                        g.drawString("没有存档", DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2 - TextUtil.lineHeight / 2, 17);
                    }
                }
                HintOverlay.draw(g);
                return;
            }
            return;
        }
    }

    /**
     * Returns the pending key bits and zeroes the count; pendingKeys keeps its value, so two calls
     * in a row see the same bits.
     */
    private int takePendingKeys() {
        int k;
        k = pendingKeys;
        this.pendingKeys = k;
        pendingKeyCount = 0;
        return k;
    }

    /**
     * Scrolls about or help text by 4 pixels per frame from the pending key bits; up stops at 0,
     * and down stops once the text bottom no longer passes the screen bottom.
     */
    private void clampScroll() {
        if (inputLocked) return;
        if (screenState == 4) {
            if ((takePendingKeys() & 1) != 0) {
                if (aboutScroll < 0) aboutScroll += 4;
                return;
            }
            if ((takePendingKeys() & 6) != 0) {
                // Down continues while fontHeight + 5 + fontHeight * lines + scroll exceeds the
                // screen height, e.g. 16 + 5 + 16 * 20 + scroll > 208 stops at -136, the first
                // step where 341 + scroll is at most 208.
                if (TextUtil.font.getHeight() + 5
                        + TextUtil.font.getHeight() * aboutLines.length
                        + aboutScroll > DeviceInfo.screenSize[1]) {
                    aboutScroll -= 4;
                    return;
                }
            }
            return;
        }
        if (screenState == 2) {
            if ((takePendingKeys() & 1) != 0) {
                if (helpScroll < 0) helpScroll += 4;
                return;
            }
            if ((takePendingKeys() & 6) != 0) {
                if (TextUtil.font.getHeight() + 5
                        + TextUtil.font.getHeight() * helpLines.length
                        + helpScroll > DeviceInfo.screenSize[1]) {
                    helpScroll -= 4;
                    return;
                }
            }
            return;
        }
    }

    /**
     * Runs one key press against the current screen; any key leaves the title, and each other
     * screen reads only its own keys.
     */
    protected final void handleKey(int key) {
        if (inputLocked) return;
        if (screenState == 7) {
            screenState = 1;
            return;
        }
        if (screenState == 6) {
            switch (key) {
                case 8:
                    screenState = 1;
                    return;
                default:
                    return;
            }
        }
        if (screenState == 1) {
            // Keys 2 and 5 move the selection with wrap-around; key 8 or the confirm key activates
            // it.
            if (key != 8 && key != Keys.confirm) {
                if (key == 2) {
                    if (menuIndex > 0) {
                        menuIndex--;
                        return;
                    }
                    menuIndex = (byte) (currentItems.length - 1);
                    return;
                }
                if (key == 5) {
                    if (menuIndex < currentItems.length - 1) {
                        menuIndex++;
                        return;
                    }
                    menuIndex = 0;
                }
                return;
            }
            // Starting a new journey or continuing needs the device check to pass; if it fails,
            // the game switches to state 6 instead.
            if (menuIndex == 0) {
                if (DeviceCheck.isSupported()) {
                    Main.self.newGame();
                    // Input is unlocked and the menu art dropped after newGame has taken over.
                    inputLocked = false;
                    releaseResources();
                    return;
                }
                Game.state = 6;
                return;
            }
            if (menuIndex == 1) {
                if (DeviceCheck.isSupported()) {
                    // Enters the load screen and reads save summaries only when the summary record
                    // store exists, which sets the flag the slot rows depend on.
                    screenState = 5;
                    String[] saveNames = RecordStore.listRecordStores();
                    for (int i = 0; saveNames != null && i < saveNames.length; i++) {
                        if (saveNames[i].equals(GameData2.summaryStore)) {
                            GameData2.summaryLoaded = true;
                            GameData2.loadSummary();
                        }
                    }
                    return;
                }
                Game.state = 6;
                return;
            }
            if (menuIndex == 2) {
                screenState = 2;
                return;
            }
            if (menuIndex == 3) {
                screenState = 4;
                return;
            }
            if (menuIndex == 4) {
                // The prologue runs as a new game with a set intro scene; skipTitle makes the next
                // menu load skip the title screen.
                GameData2.introSceneId = 91;
                newGameRequested = true;
                Main.self.newGame();
                GameData2.skipTitle = true;
                return;
            }
            if (menuIndex == 5) {
                try {
                    // Asks the MIDlet to shut down unconditionally; a refusal is only printed.
                    Main.self.destroyApp(true);
                } catch (MIDletStateChangeException e2) {
                    e2.printStackTrace();
                }
                return;
            }
            if (menuIndex == 6) {
                screenState = 3;
                return;
            }
            return;
        }
        if (screenState == 2) {
            if (key == Keys.back) {
                screenState = 1;
                return;
            }
            // Keys 1 and 6 scroll help one line at a time: up until the offset is back to 0, down
            // while the text still runs past the visible rows.
            if (key == 1) {
                if (helpScroll < 0) {
                    helpScroll += TextUtil.lineHeight;
                    return;
                }
            } else if (key == 6) {
                // e.g. 20 lines, 10 visible rows and 16-pixel lines: down works while 320 +
                // helpScroll > 160, so it stops at -160, leaving the last 10 lines in view.
                if (TextUtil.lineHeight * helpLines.length + helpScroll > visibleHelpLines * TextUtil.lineHeight) {
                    helpScroll -= TextUtil.lineHeight;
                    return;
                }
            }
            return;
        }
        if (screenState == 4) {
            if (key == Keys.back) {
                screenState = 1;
                return;
            }
            return;
        }
        if (screenState == 3) {
            if (key == 8) {
                // Entries are matched by their text, so the same code works for both settings
                // lists from the constructor.
                if (settingsItems[settingsIndex].equals("音乐开关")) {
                    // The assignment flips musicOn, then tests the new value: on starts the menu
                    // music looping, off stops it.
                    if (DeviceInfo.musicOn = !DeviceInfo.musicOn) {
                        Main.self.playMusic(Settings.menuMusic, -1, DeviceInfo.volume);
                        return;
                    }
                    Main.self.stopMusic();
                    return;
                }
                if (settingsItems[settingsIndex].equals("返回")) {
                    screenState = 1;
                    return;
                }
            } else {
                if (key == Keys.back) {
                    screenState = 1;
                    return;
                }
                // Up and down move the settings selection without wrap-around.
                if (key == 1) {
                    if (settingsIndex > 0) {
                        settingsIndex--;
                        return;
                    }
                } else if (key == 6) {
                    if (settingsIndex < settingsItems.length - 1) {
                        settingsIndex++;
                        return;
                    }
                }
            }
            return;
        }
        if (screenState == 5) {
            if (key != 8 && key != Keys.confirm) {
                if (key == Keys.back) {
                    screenState = 1;
                    return;
                }
                if (key == 1) {
                    if (archiveIndex > 0) {
                        archiveIndex--;
                        return;
                    }
                } else if (key == 6) {
                    // Down is limited by the number of existing saves, so archiveIndex always
                    // names a listed save.
                    if (archiveNames != null && archiveIndex < archiveNames.length - 1) {
                        archiveIndex++;
                        return;
                    }
                }
            } else if (hasSaves) {
                Main.self.stopMusic();
                inputLocked = true;
                Game.state = 4;
                // The played scene is dropped so a fresh one is made below, as Main.newGame does: a
                // reused one takes the saved place for a revisit and leaves the hero unplaced.
                Game.instance.scene = null;
                if (Game.instance.scene == null) {
                    Runtime.getRuntime().freeMemory();
                    Game.instance.scene = new GameScene();
                    Runtime.getRuntime().freeMemory();
                }
                // The place is chosen by the archive label at the cursor, after the fresh scene
                // exists; menu art is dropped only after that.
                Game.instance.scene.enterPlace(archiveNames[archiveIndex]);
                releaseResources();
            }
            return;
        }
    }

    /**
     * A touch counts only when it lands on a hint-overlay block of kind 2, which sends help,
     * about, settings and load-save back to the main menu; other screens ignore it.
     */
    public final void handlePointer(int x, int y) {
        DataBlock hit = HintOverlay.hitTest(x, y);
        if (hit == null || hit.kind != 2) return;
        if (screenState == 2) {
            screenState = 1;
            return;
        }
        if (screenState == 4) {
            screenState = 1;
            return;
        }
        if (screenState == 3) {
            screenState = 1;
            return;
        }
        if (screenState == 5) {
            screenState = 1;
            return;
        }
    }
}
