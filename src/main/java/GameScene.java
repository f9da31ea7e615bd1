/*
 * Runs one map scene of the game: loading, the per-frame update and drawing, and key and touch
 * input. changeStage or enterPlace selects a scene in GameData2, and resetState puts mode to 1 and
 * starts an UpdateThread. enterScene builds the tile map, the sprite layer with chests, item boxes
 * and actors, the script runner and the camera, raising loadProgress as it goes. paint is the
 * frame loop: in mode 1 it draws the loading screen until sceneReady is set and the bar reaches
 * 100; in mode 2 it updates the camera, proximity checks, level-ups, quests, effects and battle
 * start, then draws the layers and the overlay chosen by sceneType; in mode 3 it draws the defeat
 * text. handleKey and onPointerPressed route input by the same mode and sceneType, and most game
 * state lives in GameData2 statics shared with other classes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
	/**
	 * Mode 0 is also used: handleKey, the skip path and endBattle set it. In mode 0 paint neither
	 * updates nor draws anything, and handleAutoMove ignores input because it needs mode 2.
	 */
	public byte mode; // 1=加载 2=运行 3=战败
	/**
	 * sceneType 0 is set before the map is released for a battle on low-memory devices, so no map
	 * branch of paint draws while the battle is built. paint and handleKey pick their branch from
	 * this value.
	 */
	byte sceneType; // 1=主场景 2=对话 3=提示框 4=宠物/商店 5=自定义 6=战斗 7=特效 8=菜单 9=结局 10=采集
	/**
	 * paint raises fadeTicks by one per frame until it meets this value, so the loading bar never
	 * runs ahead of the steps enterScene has finished (10, 20, 50, 90, 100).
	 */
	private byte loadProgress; // 目标加载进度
	// 地图宽高
	public static short mapWidth;
	/**
	 * Map size in pixels, taken from the TileMap. The camera clamps, the centering offsets and
	 * auto scroll all read these statics.
	 */
	public static short mapHeight;
	// 摄像机位置
	public short cameraX;
	/**
	 * Top-left corner of the visible window, in map pixels. enterScene and paint keep it between 0
	 * and the map size minus the screen size. A map position becomes a screen position as map +
	 * offset - camera.
	 */
	public short cameraY;
	// 地图居中偏移
	public static int offsetX;
	/**
	 * Set in paint on each drawn frame. On an axis where the map is smaller than the screen it is
	 * half the gap, otherwise 0, so small maps are drawn centered.
	 */
	public static int offsetY;
	TileMap mapView;
	SpriteLayer mapLayer;
	/**
	 * Painted and given keys and taps only in sceneType 5.
	 */
	CustomName shopPanel;
	ScrollText textScroll;
	BattleScene battleScene;
	/**
	 * Nearest fixed item box found by paint's proximity scan; handleKey reads it when hasItemBox
	 * is set.
	 */
	ObjectSprite lastBox;
	/**
	 * Nearest random chest from the same scan; hasObject tells handleKey to open it.
	 */
	MenuArrow pendingBox;
	/**
	 * One CraftScreen serves both openPetMenu and openShop. paint draws it in sceneType 4, and
	 * over the battle in sceneType 6.
	 */
	CraftScreen petPanel;
	/**
	 * Painted and fed keys in sceneType 8; endBattle drops it.
	 */
	ShopMenu skillPanel;
	/**
	 * Created once in the constructor and restarted with a random style at each scene entry. While
	 * it runs, paint holds back the overlays and keeps canAct off.
	 */
	ScreenTransition introSprites;
	/**
	 * Actor over whom the emotion icon is drawn in dialog scenes; closeDialog clears it.
	 */
	GameActor focusActor;
	private GameActor radarActor;
	/**
	 * Actor that blinks and is then removed after addToTeam; paint's focus step clears it when
	 * done.
	 */
	private GameActor tapActor;
	/**
	 * Nearest actor from the proximity scan. Its name is drawn top-right, and handleKey talks to
	 * it.
	 */
	GameActor pickedRole;
	private GameState gameState;
	StoryPanel storyPanel;
	/**
	 * Holds the scene's events, triggers and running script. It is replaced only on a fresh entry,
	 * so a revisit keeps its state.
	 */
	ScriptRunner scriptRunner;
	/**
	 * Text box reused by the prompt (sceneType 3) and by the gathering result; it is cleared and
	 * refilled on each drawn frame.
	 */
	TextPanel textView;
	/**
	 * Rain lines created by startSparks and drawn while sparksActive is set.
	 */
	Spawn[] sparks;
	/**
	 * Name of the selected scene, copied from GameData2.sceneName in changeStage and compared with
	 * lastSceneName to detect a revisit.
	 */
	private String currentPlace;
	/**
	 * paint leaves the loading screen only once this is true; resetState sets it back to false.
	 */
	boolean sceneReady = false;
	/**
	 * Loading progress as shown, from 0 to 100. It places the loading animation along the bottom
	 * of the screen and is reset to 0 when the scene starts.
	 */
	private byte fadeTicks;
	/**
	 * 1-based index into the scene's entry points for the next load. enterScene sets it to -1
	 * after use; a negative value together with an unchanged scene name marks a revisit.
	 */
	public static short entryDirection;
	private boolean isRevisit; // 是否返回同一场景
	/**
	 * Set on each update by paint's proximity scan. handleKey's interact key checks the gather
	 * spot first, then hasObject, then hasItemBox, then hasHero.
	 */
	boolean hasItemBox = false;
	boolean hasObject = false;
	boolean hasHero = false;
	private boolean pendingHit = false;
	/**
	 * Lines of the centered prompt (sceneType 3). dialogIndex is the first line shown and moves by
	 * one with the up and down keys.
	 */
	public String[] dialogLines;
	public byte dialogIndex;
	/**
	 * Current scene music. stopMusic releases and drops it, and playSceneMusic makes a new one
	 * when needed.
	 */
	public MusicPlayer music;
	/**
	 * Selects the ending story block end<N>Story in loadStory.
	 */
	byte endingIndex;
	/**
	 * While true, paint sets shakeOffset to 4 on every fourth frame and to 0 otherwise; the map
	 * layers are drawn that many pixels lower.
	 */
	boolean shaking;
	byte shakeOffset; // 震屏偏移
	/**
	 * Ending story text, its wrapped lines, and the scroll positions of the story and of the
	 * credits, all used by paintCredits.
	 */
	private String storyText;
	private String[] storyLines;
	private int storyY;
	private int creditsY;
	/**
	 * While resting, paint blacks out the screen and counts restTicks down once per drawn frame,
	 * then resumes the script.
	 */
	boolean resting;
	public byte restTicks;
	public boolean sceneLoading;
	/**
	 * Enemy ids, levels and counts as parallel arrays, kept from startEncounter until the battle
	 * is built after the flash.
	 */
	private short[] encounterIds;
	private short[] encounterLevels;
	private short[] encounterCounts;
	/**
	 * Countdown shared by two flashes. The encounter flash takes one off every second frame and
	 * the script flash every third frame; each flash ends at 0 or below.
	 */
	public byte battleDelay;
	/**
	 * Set by startEncounter; paint builds the BattleScene when battleDelay runs out.
	 */
	private boolean battleStarting;
	/**
	 * Together with focusTimer, drives the blinking of tapActor. The timer starts at 10 and drops
	 * by one every second frame.
	 */
	private boolean focusActive;
	private byte focusTimer;
	/**
	 * Scene name of the last load, compared in enterScene to detect a revisit.
	 */
	public String lastSceneName;
	public static boolean menuOpen;
	/**
	 * Set once the defeat text has been shown or the credits have scrolled in; only then does a
	 * key return to the cover screen.
	 */
	private static boolean gameOverShown;
	/**
	 * canMove lets handleAutoMove walk the hero; canAct lets keys and taps take effect and lets
	 * the overlays draw.
	 */
	public boolean canMove;
	public boolean canAct;
	/**
	 * Counts drawn frames after the entry transition; canAct becomes true only after 10 of them.
	 */
	private int introTicks;
	/**
	 * Set when the ending story has scrolled off; paintCredits then switches to the credits list.
	 */
	private boolean creditsDone;
	/**
	 * Title shown top-left, looked up from sceneTitles on a fresh entry.
	 */
	private String sceneTitle;
	private Image backgroundImage;
	private Image redNumberImage;
	private Image expIconImage;
	private Image jzImage;
	/**
	 * Static, so the emotion animations are loaded once for all scenes. ScrollText.tabIndex picks
	 * the entry, in the order of effectPaths.
	 */
	static AnimatedSprite[] effectIcons;
	private String[] effectPaths = {
		"/av/em.av", "/av/fanu.av", "/av/han.av",
		"/av/jiong.av", "/av/kaixin.av", "/av/love.av", "/av/yiwen.av"
	};
	/**
	 * Rows of the prompt box. paintFrame sets it to 3, and the prompt's scroll checks compare
	 * dialogIndex + dialogRows with the line count.
	 */
	short dialogRows;
	/**
	 * Script effects: flashing blinks the screen white, while rising and falling grow or shrink
	 * the letterbox bars. Each one clears itself and calls scriptRunner.advance(5) when done.
	 */
	boolean flashing;
	boolean rising;
	boolean falling;
	/**
	 * Redraw divisor taken from Settings.itemType. itemType 0 draws the scene every frame, and
	 * itemType 1 or 2 every other frame. Battle drawing is not bound to it.
	 */
	private int frameStep = 0;
	int cycleSpeed = 0;
	/**
	 * Scroll value of the story panel. The interact key adds one in panel mode 1; otherwise it
	 * steps back by 2, and resets to 2 once the value is below 4.
	 */
	int dialogScroll = 2;
	boolean storyOpen;
	/**
	 * Idle animation timer for the hero: counts down from 50 frames, then plays the idle animation
	 * until it reaches -20, and restarts at 50.
	 */
	private int idleTimer;
	/**
	 * Toggles between 0 and 1 every third update frame and lifts the quest markers by that many
	 * pixels.
	 */
	private byte blinkPhase;
	boolean sparksActive;
	/**
	 * Set by a trapped random chest. The next confirm in the prompt starts a random battle, and
	 * the battle setup clears the flag.
	 */
	boolean bonusWin;
	/**
	 * Series flags for the arena (winPending) and the tower (noRunFlag). While one is set, the
	 * prompt's continue key starts the next battle.
	 */
	boolean winPending;
	/**
	 * Makes the next encounter use the party built from ids 1, 2 and 3 and marks that battle as
	 * scripted; it is cleared when used.
	 */
	boolean useFixedTeam;
	boolean noRunFlag;
	/**
	 * True while the hero stands in gather spot questIndex; the interact key then starts
	 * gathering.
	 */
	boolean hasQuestItem;
	byte questIndex;
	/**
	 * barProgress is the width in pixels of the gathering bar, growing by 4 per drawn frame;
	 * barDone marks a finished gather.
	 */
	boolean barDone = false;
	int barProgress = 0;
	/**
	 * Indexed by gather type minus one, so gatherTypes entries run from 1 to 3.
	 */
	String[] labelNames = {"采集", "伐木", "采金"};
	/**
	 * The level-up label is shown for levelUpTimer drawn frames.
	 */
	private boolean levelUpShown;
	boolean expShown;
	private short levelUpTimer = 0;
	/**
	 * expDisplayY starts at 40 and drops by one per drawn frame, lifting the exp float from the
	 * hero's position to 40 pixels above it. expAmount is the number drawn.
	 */
	short expDisplayY = 0;
	short expAmount = 0;
	private Image expImage;
	private Image frameTile;
	/**
	 * Item id rolled by rollGatherResult and added once by paintWarning, which then resets it to
	 * 0.
	 */
	private int gatheredItem;
	private AnimatedSprite smsSprite;
	private AnimatedSprite hongzhenSprite;
	private AnimatedSprite lanzhenSprite;
	/**
	 * Loading animation; loaded in enterScene and dropped once the scene starts.
	 */
	AnimatedSprite loadingAnim;
	boolean extraFlag;
	boolean auxFlag;
	/**
	 * True when the target scene id is lower than the current one; loadRoles then uses the second
	 * random spawn point.
	 */
	private boolean backward;
	/**
	 * Per-building rows of entry coordinates, filled by loadEntryCoords and passed to the sprite
	 * layer.
	 */
	private int[][] entryXs;
	private int[][] entryYs;
	/**
	 * showNotice makes the prompt's continue key open the purchase menu at confirmNotes[noticeId -
	 * 1]. Id 23 is used for a gather level that is too low, and 24 for a missing key item.
	 */
	public static boolean showNotice;
	static short noticeId;
	public String selectedChoice;
	/**
	 * Pixels the camera has scrolled in the current auto move; reset to 0 when the move ends.
	 */
	private static int moveBudget = 0;
	private boolean idleAnimating;
	/**
	 * Touch positions in map coordinates, used for the debug selection box.
	 */
	private int dragStartX;
	private int dragStartY;
	private int dragEndX;
	private int dragEndY;
	/**
	 * A wrapped message, drawn centered near the top for messageTicks drawn frames.
	 */
	private boolean messageShown;
	private String messageText;
	private short messageTicks;
	/**
	 * Scrolling banner. subtitleX starts at the screen width and drops by 2 per drawn frame until
	 * the text has fully left the left edge.
	 */
	private boolean subtitleShown;
	private String subtitleText;
	private int subtitleX;
	private int subtitleY;
	/**
	 * Height of the letterbox bars in units of 4 pixels. moveProgress moves by one every third
	 * frame toward moveLimit or toward 0.
	 */
	short moveLimit;
	private short moveProgress;
	/**
	 * Camera auto scroll set by startAutoMove. moveDirection is 0 down, 1 up, 2 left, 3 right, and
	 * moveDistance is counted in scroll steps.
	 */
	private boolean autoMoving;
	private short moveDistance;
	private byte moveDirection;
	/**
	 * While true, a white full-screen fill is drawn over the scene; the flashes toggle it.
	 */
	private boolean blinkOn;
	/**
	 * Gathering result lines, shown for 30 drawn frames after the bar fills. choiceDone stops a
	 * second roll for the same bar.
	 */
	public String[] choiceLines;
	boolean choiceDone;
	int choiceTicks;
	// Flags kept for other classes. GameActor reads escapeAllowed before flying (nothing else
	// sets it, so flying stays possible); the other four are only written.
	boolean needRefresh;
	boolean escapeAllowed = true;
	boolean menuEnabled;
	boolean hudEnabled;
	boolean saveEnabled;

	/**
	 * Creates the transition once. moveProgress 0 means no letterbox bars are drawn.
	 */
	public GameScene() {
		Runtime.getRuntime();
		moveProgress = 0;
		introSprites = new ScreenTransition();
	}

	/**
	 * New game: resets GameData2 and loads the start scene.
	 */
	public final void restart() {
		GameData2.resetGame();
		changeStage(GameData2.startSceneId);
	}

	/**
	 * Prologue: skip is turned on before the reset, and changeStage keeps it on only because the
	 * target is the intro scene.
	 */
	public final void continueGame() {
		GameData2.skipEnabled = true;
		GameData2.resetGame();
		changeStage(GameData2.introSceneId);
	}

	/**
	 * Clears any popup, loads the named scene's data into GameData2 and enters that scene by its
	 * id.
	 */
	public final void enterPlace(String name) {
		Game.instance.popup = null;
		GameData2.loadScene(name);
		changeStage(GameData2.sceneId);
	}

	/**
	 * Selects the target's data and, if the scene is valid, records the direction and name and
	 * restarts loading. backward compares the current GameData2.sceneId with the target before
	 * assigning it: going from 12 to 7 sets it, so loadRoles picks the second random spawn point.
	 * An invalid id leaves the current scene running.
	 */
	public final void changeStage(int targetScene) {
		// The prologue hands over to the game by a change of scene: its skip ends there.
		if (targetScene != GameData2.introSceneId) {
			GameData2.skipEnabled = false;
		}
		GameData2.selectScene(targetScene);
		if (GameData2.isSceneValid(targetScene)) {
			backward = false;
			if (GameData2.sceneId > targetScene) {
				backward = true;
			}
			GameData2.sceneId = (short) targetScene;
			currentPlace = GameData2.sceneName;
			resetState();
		}
	}

	/**
	 * Puts the scene back into loading. An UpdateThread is created only when mode was not already
	 * 1, so calling this again while loading starts no second one. sceneReady false keeps paint on
	 * the loading screen.
	 */
	public final void resetState() {
		sceneReady = false;
		if (mode != 1) {
			mode = 1;
			new UpdateThread(this);
		}
		shakeOffset = 0;
	}

	// 加载场景资源
	public final void enterScene() {
		// Loads every resource of GameData2's selected scene in order: map, buildings, sprite
		// layer, chests, boxes, actors, script and camera, raising loadProgress between steps.
		// Input is blocked first and the old scene released, so nothing acts on a half-built
		// scene.
		canMove = false;
		canAct = false;
		introTicks = 0;
		releaseScene();
		idleTimer = 50;
		if (loadingAnim == null) {
			loadingAnim = new AnimatedSprite();
			loadingAnim.load("/av/long1.av");
		}
		isRevisit = false;
		// A revisit means the same scene name with no entry point (entryDirection below 0). It
		// keeps the hero's position and the existing script runner.
		if (lastSceneName != null && lastSceneName.equals(currentPlace) && entryDirection < 0) {
			isRevisit = true;
		}
		// itemType 0 draws every frame; itemType 1 and 2 draw every other frame, with cycleSpeed 1
		// or 2.
		if (Settings.itemType == 0) {
			frameStep = 1;
			cycleSpeed = 1;
		} else if (Settings.itemType == 1) {
			frameStep = 2;
			cycleSpeed = 1;
		} else if (Settings.itemType == 2) {
			frameStep = 2;
			cycleSpeed = 2;
		}
		loadProgress = 10;
		if (effectIcons == null) {
			effectIcons = new AnimatedSprite[effectPaths.length];
			for (byte c = 0; c < effectPaths.length; c++) {
				effectIcons[c] = new AnimatedSprite();
				effectIcons[c].load(effectPaths[c]);
			}
		}
		if (smsSprite == null) {
			smsSprite = new AnimatedSprite();
			smsSprite.load("/av/sms.av");
		}
		// The two flag animations load only for scenes with exactly two shop pictures, and only
		// once. paint places them using the same strings.
		if (GameData2.shopPictures != null && GameData2.shopPictures.length == 2 && hongzhenSprite == null) {
			hongzhenSprite = new AnimatedSprite();
			lanzhenSprite = new AnimatedSprite();
			hongzhenSprite.load("/map/pictures/hongzhen.av");
			lanzhenSprite.load("/map/pictures/lanzhen.av");
		}
		// Recorded after the revisit test, so the next load compares against this scene.
		lastSceneName = currentPlace;
		if (expIconImage == null) {
			expIconImage = ImageLoader.load("/icon/jz2.gf", 0);
			jzImage = ImageLoader.load("/icon/jz.gf", 0);
		}
		loadProgress = 20;
		if (mapView == null) {
			mapView = new TileMap();
		} else {
			mapView.reset();
			System.gc();
			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mapView.loadFile(GameData2.sceneName);
		// Two device models named here get image mode 1, and they are also left out of the cache
		// clears elsewhere in this class.
		if (!DeviceInfo.model.equals("N7610") && !DeviceInfo.model.equals("N73")) {
			mapView.loadImageData(null, null, "/map/pictures/", 0);
		} else {
			mapView.loadImageData(null, null, "/map/pictures/", 1);
		}
		// Each building key is "table,row", both 1-based. The table named tableKeys[table - 1]
		// followed by ":" is parsed up to "End"; row 0 gives the x values and row "row" - 1 the y
		// values. For key "2,3", x comes from the first row of tableKeys[1] and y from its third.
		// Without a table the building gets null coordinates.
		if (GameData2.buildingFiles != null) {
			for (int a = 0; a < GameData2.buildingFiles.length; a++) {
				int[] coordX = null;
				int[] coordY = null;
				String[] entryInfo = TextUtil.split(GameData2.buildingKeys[a], ",");
				String[][] array;
				if ((array = TextUtil.parseTable(GameData2.mapTableText, new StringBuffer().append(GameData2.tableKeys[TextUtil.parseInt(entryInfo[0]) - 1]).append(":").toString(), "End", null, ",")) != null) {
					coordX = new int[array[0].length];
					coordY = new int[array[0].length];
					for (int b = 0; array != null && b < array[0].length; b++) {
						coordX[b] = TextUtil.parseInt(array[0][b]);
						coordY[b] = TextUtil.parseInt(array[TextUtil.parseInt(entryInfo[1]) - 1][b]);
					}
				}
				mapView.addBuilding(new StringBuffer().append(GameData2.buildingFiles[a]).append(".gf").toString(), coordX, coordY);
			}
		}
		// Images are built only after every building has been added. The map size is read after
		// that, because the static sizes feed the camera clamps below and the actor bounds in
		// loadRoles.
		mapView.buildImages();
		mapWidth = mapView.getMapWidth();
		mapHeight = mapView.getMapHeight();
		loadProgress = 50;
		mapLayer = null;
		mapLayer = new SpriteLayer();
		// Scenes with buildings pass the .gf names and the entry rows from loadEntryCoords to the
		// layer; other scenes use the plain loader. Both read /building/s<spriteSetId>sp.dat.
		if (GameData2.buildingFiles != null) {
			String[] array2 = null;
			for (int n = 0; n < GameData2.buildingFiles.length; n++) {
				array2 = TextUtil.append(array2, new StringBuffer().append(GameData2.buildingFiles[n]).append(".gf").toString());
			}
			loadEntryCoords();
			mapLayer.load(new StringBuffer().append("/building/s").append(GameData2.spriteSetId).append("sp.dat").toString(), "/map/pictures/", "/map/pictures/", null, null, array2, entryXs, entryYs, -1, -1);
		} else {
			mapLayer.loadDefault(new StringBuffer().append("/building/s").append(GameData2.spriteSetId).append("sp.dat").toString(), "/map/pictures/", "/map/pictures/", null, null, null, null, -1, 0);
		}
		// Chests are added first, then item boxes, then actors. Each loader returns null when it
		// has nothing, and the loop conditions skip that case.
		MenuArrow[] chests = loadBoxes();
		for (int i = 0; chests != null && i < chests.length; i++) {
			mapLayer.add(chests[i]);
		}
		ObjectSprite[] boxes = loadItemBoxes();
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			mapLayer.add(boxes[i]);
		}
		GameActor[] roles = loadRoles();
		for (int i = 0; roles != null && i < roles.length; i++) {
			mapLayer.add(roles[i]);
		}
		loadProgress = 90;
		// On a revisit the previous ScriptRunner, with its events and state, and the previous
		// title are kept.
		if (!isRevisit) {
			scriptRunner = new ScriptRunner();
			scriptRunner.loadEvents(new StringBuffer().append("/bin/s").append(GameData2.sceneId).append("e.txt").toString(), GameData2.phase);
			if (GameData2.sceneNameTable == null) {
				GameData2.sceneNameTable = TextUtil.parseTable(TextUtil.readFile("/bin/sn.bin"), "data:", "dataEnd", null, "\t");
			}
			// Row b of the scene name table lines up with sceneTitles[b]; the first row whose
			// first column equals the scene id gives the title.
			for (int b2 = 0; b2 < GameData2.sceneNameTable.length; b2++) {
				if (TextUtil.parseInt(GameData2.sceneNameTable[b2][0]) == GameData2.sceneId) {
					sceneTitle = GameData2.sceneTitles[b2];
					break;
				}
			}
		}
		activateWanderers();
		// The camera starts centered on the hero and is then clamped. On a 240-pixel screen with a
		// 200-pixel-wide map, a hero at x 100 gives -20, which clamps to 0. When the map is
		// narrower than the screen, the upper clamp is negative and also ends at 0.
		if (GameData2.roles[0] != null) {
			cameraX = (short) (GameData2.roles[0].x - Game.instance.getWidth() / 2);
			cameraY = (short) (GameData2.roles[0].y - Game.instance.getHeight() / 2);
		}
		if (cameraX < 0) {
			cameraX = 0;
		} else if (cameraX > mapWidth - Game.instance.getWidth()) {
			cameraX = (short) (mapWidth - Game.instance.getWidth());
			if (cameraX < 0) {
				cameraX = 0;
			}
		}
		if (cameraY < 0) {
			cameraY = 0;
		} else if (cameraY > mapHeight - Game.instance.getHeight()) {
			cameraY = (short) (mapHeight - Game.instance.getHeight());
			if (cameraY < 0) {
				cameraY = 0;
			}
		}
		// The entry point is now used up, so a later reload of this scene without a new entry
		// point counts as a revisit.
		entryDirection = -1;
		// 随机选择入场过渡效果
		int bucket = Integer.MAX_VALUE / ScreenTransition.styleCount;
		// The range 0 to MAX_VALUE is cut into styleCount equal buckets. With styleCount 4 the
		// bucket is 536870911, and a draw of 1200000000 gives style 2.
		int style = Math.abs(Game.random.nextInt()) / bucket;
		introSprites.setMode(style);
		introSprites.start();
		if (DeviceInfo.debug) {
			System.out.println("载入完毕");
		}
		loadProgress = 100;
		// The hero enters each scene on foot and grounded.
		if (GameData2.roles[0] != null) {
			GameData2.roles[0].mounted = false;
			GameData2.roles[0].flying = false;
			GameData2.roles[0].escaping = false;
		}
		playSceneMusic();
		// advance(0) lets the scene's script start once everything is in place.
		scriptRunner.advance(0);
		if (!DeviceInfo.model.equals("N7610") && !DeviceInfo.model.equals("N73")) {
			ImageLoader.clearCache();
		}
	}

	/**
	 * Builds the scene's actor list: first the party members from GameData2.roles, with the leader
	 * placed, then the scene's own actors from /bin/s<id>r.bin that are neither party nor team
	 * members. Returns null, and prints a note, when the list is empty.
	 */
	private GameActor[] loadRoles() {
		GameData2.markedActors = null;
		GameActor[] array = null;
		short sceneIndex = GameData2.sceneId;
		byte phaseIndex = GameData2.phase;
		Vector vector = new Vector();
		if (GameData2.sceneData == null) {
			GameData2.sceneData = TextUtil.readFile("/bin/sceneChange.bin");
		}
		// When the leader slot holds a member other than heroId, it is rebuilt from heroId with
		// that hero's sprite. A mounted or flying leader has its animation reloaded from
		// actorSprites.
		if (GameData2.roles[0].id != GameData2.heroId) {
			GameData2.roles[0] = null;
			GameData2.roles[0] = GameData2.createMember(GameData2.heroId);
			GameData2.roles[0].renderMode = 1;
			GameData2.roles[0].anim = new AnimatedSprite();
			GameData2.roles[0].anim.load(GameData2.actorSprites[GameData2.heroId - 1]);
			if (GameData2.roles[0].hasMount) {
				GameData2.applyStats(GameData2.roles[0]);
			}
		} else if (GameData2.roles[0].mounted || GameData2.roles[0].flying) {
			GameData2.roles[0].renderMode = 1;
			GameData2.roles[0].anim = new AnimatedSprite();
			GameData2.roles[0].anim.load(GameData2.actorSprites[GameData2.roles[0].id - 1]);
		}
		// Placement order on a fresh entry: a saved position when restorePosition is set, then the
		// random spawn points, then the scene's point table. A revisit keeps the current position.
		if (!isRevisit) {
			GameData2.roles[0].boundsWidth = mapWidth;
			GameData2.roles[0].boundsHeight = mapHeight;
			AnimationData saved;
			if ((saved = GameData2.findSavedPosition(GameData2.roles[0].id)) != null && GameData2.restorePosition) {
				// For scene ids 104 and up, a restore uses the first random spawn point instead of
				// the saved spot.
				if (GameData2.sceneId >= 104) {
					if (GameData2.spawnPoints != null) {
						int[] spawn = TextUtil.parseIntArray(GameData2.spawnPoints[0], ",");
						GameData2.roles[0].setPosition(spawn[0], spawn[1]);
						GameData2.roles[0].setDirection(spawn[2]);
					}
				} else {
					GameData2.roles[0].setPosition(saved.x, saved.y);
					GameData2.roles[0].setDirection(saved.direction);
				}
				GameData2.restorePosition = false;
			} else if (GameData2.spawnPoints != null) {
				// Spawn point strings are "x,y,direction". Index 1 is used when entering backward,
				// index 0 otherwise.
				if (GameData2.spawnPoints.length < 2) {
					System.out.println("随机地图坐标点不全,只有一个传送点");
				}
				int[] spawn;
				if (backward) {
					spawn = TextUtil.parseIntArray(GameData2.spawnPoints[1], ",");
				} else {
					spawn = TextUtil.parseIntArray(GameData2.spawnPoints[0], ",");
				}
				GameData2.roles[0].setPosition(spawn[0], spawn[1]);
				GameData2.roles[0].setDirection(spawn[2]);
			} else {
				// Fallback points come from sceneChange.bin between S<id>P: and S<id>PEnd, as rows
				// of x, y and direction, with a 1-based default point in S<id>DP. With three
				// points, entryDirection 2 picks row 1, while 5 or a negative value picks the
				// default row. A table with a single point is used whatever entryDirection is.
				short[][] points = TextUtil.getShortTable(GameData2.sceneData, new StringBuffer().append("S").append(sceneIndex).append("P:").toString(), new StringBuffer().append("S").append(sceneIndex).append("PEnd").toString(), "=");
				byte defaultPoint = TextUtil.readByte(GameData2.sceneData, new StringBuffer().append("S").append(sceneIndex).append("DP").toString());
				if (points != null) {
					if (GameData2.useDefaultSpawn) {
						GameData2.roles[0].setPosition(points[defaultPoint - 1][0], points[defaultPoint - 1][1]);
						GameData2.roles[0].setDirection(points[defaultPoint - 1][2]);
						GameData2.useDefaultSpawn = false;
					} else if (points.length > 1) {
						if (entryDirection > 0) {
							if (entryDirection <= points.length) {
								GameData2.roles[0].setPosition(points[entryDirection - 1][0], points[entryDirection - 1][1]);
								GameData2.roles[0].setDirection(points[entryDirection - 1][2]);
							} else {
								GameData2.roles[0].setPosition(points[defaultPoint - 1][0], points[defaultPoint - 1][1]);
								GameData2.roles[0].setDirection(points[defaultPoint - 1][2]);
							}
						} else {
							GameData2.roles[0].setPosition(points[defaultPoint - 1][0], points[defaultPoint - 1][1]);
							GameData2.roles[0].setDirection(points[defaultPoint - 1][2]);
						}
					} else {
						GameData2.roles[0].setPosition(points[0][0], points[0][1]);
						GameData2.roles[0].setDirection(points[0][2]);
					}
				} else {
					System.out.println("取不到人物的场景坐标点");
				}
			}
			// Every party member is put into the list, whether shown or not.
			for (int i = 0; i < GameData2.roles.length; i++) {
				vector.addElement(GameData2.roles[i]);
			}
			// Scene 1 shows only the leader; elsewhere all party members are shown. The leader's
			// step is 3 in both cases.
			if (GameData2.sceneId == 1) {
				GameData2.roles[0].step = 3;
				for (int i = 0; i < GameData2.roles.length; i++) {
					GameData2.roles[0].shown = true;
					if (i != 0) {
						GameData2.roles[i].shown = false;
					}
				}
			} else {
				GameData2.roles[0].step = 3;
				for (int i = 0; i < GameData2.roles.length; i++) {
					GameData2.roles[i].shown = true;
				}
			}
			// buildPath and syncParty run after placement, so they work from the leader's final
			// position.
			GameData2.roles[0].buildPath();
			GameData2.syncParty();
		} else {
			// On a revisit, positions stay as they were and the leader faces GameActor.lastDir.
			// Scene 1 hides the followers again and uses step 4.
			for (int i = 0; i < GameData2.roles.length; i++) {
				vector.addElement(GameData2.roles[i]);
			}
			GameData2.roles[0].setDirection(GameActor.lastDir);
			if (GameData2.sceneId == 1) {
				GameData2.roles[0].step = 4;
				for (int i = 0; i < GameData2.roles.length; i++) {
					if (i != 0) {
						GameData2.roles[i].shown = false;
					}
				}
			}
		}
		// For each role the file has a block from role<id>: to role<id>End holding "amount"
		// groups; each group has a phase list, pos "x,y,dir" and walk. The first group whose phase
		// list holds the current phase, or that has no phase list, decides the actor. The group
		// loop stops there whether or not the actor was added.
		String roleText = TextUtil.readFile(new StringBuffer().append("/bin/s").append(sceneIndex).append("r.bin").toString());
		if (roleText != null) {
			short[] roleIds = TextUtil.readShortArray(roleText, "roles");
			for (int j = 0; j < roleIds.length; j++) {
				String roleBlock;
				if ((roleBlock = TextUtil.extractBlock(roleText, new StringBuffer().append("role").append(roleIds[j]).append(":").toString(), new StringBuffer().append("role").append(roleIds[j]).append("End").toString())) != null) {
					byte groups = TextUtil.readByte(roleBlock, "amount");
					short roleId = roleIds[j];
					for (int k = 0; k < groups; k++) {
						String group = TextUtil.extractBlock(roleBlock, new StringBuffer().append("group").append(k + 1).append(":").toString(), new StringBuffer().append("group").append(k + 1).append("End").toString());
						byte[] phases = TextUtil.readByteArray(group, "phase");
						short[] pos = TextUtil.readShortArray(group, "pos");
						byte walk = TextUtil.readByte(group, "walk");
						if (phases != null && TextUtil.containsValue(phases, phaseIndex) || phases == null) {
							if (!TextUtil.containsShort(GameData2.partyMembers, roleId) && !TextUtil.containsShort(GameData2.teamIds, roleId)) {
								GameActor actor;
								// Sprite names ending in .gf or .png load as a still image;
								// anything else loads as an animation file.
								if (!GameData2.actorSprites[roleId - 1].toLowerCase().endsWith(".gf") && !GameData2.actorSprites[roleId - 1].toLowerCase().endsWith(".png")) {
									AnimatedSprite avatar = new AnimatedSprite();
									avatar.load(GameData2.actorSprites[roleId - 1]);
									actor = new GameActor(avatar);
								} else {
									actor = new GameActor(ImageLoader.load(GameData2.actorSprites[roleId - 1], 0));
									actor.getTrailBounds(1);
								}
								actor.id = roleId;
								actor.type = 1;
								actor.kind = 2;
								actor.name = GameData2.roleNames[roleId - 1];
								// 与主角重叠时错开
								if (Math.abs(GameData2.roles[0].x - pos[0]) < 10 && Math.abs(GameData2.roles[0].y - pos[1]) < 10) {
									// An actor within 10 pixels of the leader on both axes is
									// moved 10 pixels sideways, away from the leader. With the
									// leader at x 100, an actor at x 95 becomes 85, and one at x
									// 104 becomes 114.
									if (pos[0] <= GameData2.roles[0].x) {
										pos[0] -= 10;
									} else {
										pos[0] += 10;
									}
								}
								actor.setPosition(pos[0], pos[1]);
								actor.boundsWidth = mapWidth;
								actor.boundsHeight = mapHeight;
								actor.setDirection(pos[2]);
								actor.step = 1;
								// walk 1 marks the actor as engaged; any other value does not.
								if (walk == 1) {
									actor.engaged = true;
								} else {
									actor.engaged = false;
								}
								actor.shown = true;
								vector.addElement(actor);
								GameData2.registerActor(actor);
								break;
							}
							if (DeviceInfo.debug) {
								System.out.println(new StringBuffer().append("精灵").append(roleId).append("在队伍里不加入场景").toString());
							}
							break;
						}
					}
				}
			}
		}
		// Vector.copyInto keeps the list order, so party members come first.
		if (vector.size() > 0) {
			array = new GameActor[vector.size()];
			vector.copyInto(array);
		}
		if (array == null) {
			System.out.println("returnRoles即队列组为空");
		}
		return array;
	}

	/**
	 * Places random chests on the scene's chest spots. Each spot rolls GameUtils.randomInt(1,
	 * 100). Below 30 gives a locked chest (lockType 1, box1.av) that needs the key item; 30 to 39
	 * gives an open chest (lockType 0, box.av); anything higher gives nothing, so chests differ on
	 * each load. Ids are the sceneId plus the spot index, and the type is 13.
	 */
	private static MenuArrow[] loadBoxes() {
		MenuArrow[] array = null;
		if (GameData2.chestSpots != null && !GameData2.chestSpots.equals("-1")) {
			Vector vector = new Vector();
			for (int n = 0; n < GameData2.chestSpots.length; n++) {
				int roll = GameUtils.randomInt(1, 100);
				int lockType = 0;
				MenuArrow chest = null;
				boolean spawn = false;
				if (roll < 30) {
					lockType = 1;
					AnimatedSprite avatar = new AnimatedSprite();
					avatar.load("/av/box1.av");
					chest = new MenuArrow(avatar);
					spawn = true;
				} else if (roll < 40) {
					lockType = 0;
					AnimatedSprite avatar = new AnimatedSprite();
					avatar.load("/av/box.av");
					chest = new MenuArrow(avatar);
					spawn = true;
				}
				if (spawn) {
					chest.shown = true;
					chest.lockType = (byte) lockType;
					chest.id = (short) (GameData2.sceneId + n);
					short[] pos = TextUtil.parseShortArray(GameData2.chestSpots[n], ",");
					chest.setPosition(pos[0], pos[1]);
					chest.type = 13;
					vector.addElement(chest);
				}
			}
			if (vector.size() > 0) {
				array = new MenuArrow[vector.size()];
				vector.copyInto(array);
			}
			return array;
		}
		return null;
	}

	/**
	 * Builds the fixed boxes for this scene and phase from /bin/box.bin. The columns are: scene,
	 * box id, phase, type, "x,y", animated flag, frame, gold, items and equipment. The last two
	 * are "id,...|id,..." rows, or "0" for none.
	 */
	private static ObjectSprite[] loadItemBoxes() {
		ObjectSprite[] array = null;
		short sceneIndex = GameData2.sceneId;
		byte phaseIndex = GameData2.phase;
		String[][] table = TextUtil.parseTable(TextUtil.readFile("/bin/box.bin"), "box:", "boxEnd", null, "\t");
		String[][] rows = null;
		for (int n = 0; n < table.length; n++) {
			if (TextUtil.parseShort(table[n][0]) == sceneIndex && TextUtil.parseByte(table[n][2]) == phaseIndex) {
				rows = GameUtils.appendRow(rows, table[n]);
			}
		}
		if (rows == null) {
			return null;
		}
		Vector vector = new Vector();
		for (int k = 0; k < rows.length; k++) {
			short boxId = TextUtil.parseShort(rows[k][1]);
			byte boxType = TextUtil.parseByte(rows[k][3]);
			short[] pos = TextUtil.parseShortArray(rows[k][4], ",");
			boolean animated = TextUtil.parseByte(rows[k][5]) == 1;
			byte frame = TextUtil.parseByte(rows[k][6]);
			short gold = TextUtil.parseShort(rows[k][7]);
			String[] itemParts = null;
			if (!rows[k][8].equals("0")) {
				itemParts = TextUtil.split(rows[k][8], "|");
			}
			short[][] items = null;
			for (int i = 0; itemParts != null && i < itemParts.length; i++) {
				items = TextUtil.appendShortRow(items, TextUtil.parseShortArray(itemParts[i], ","));
			}
			String[] equipParts = null;
			if (!rows[k][9].equals("0")) {
				equipParts = TextUtil.split(rows[k][9], "|");
			}
			short[][] equips = null;
			for (int j = 0; equipParts != null && j < equipParts.length; j++) {
				equips = TextUtil.appendShortRow(equips, TextUtil.parseShortArray(equipParts[j], ","));
			}
			ObjectSprite box = null;
			// A box that is not animated is a bare ObjectSprite with shown false; it is still
			// added with type 12.
			if (animated) {
				if (boxType == 0) {
					AnimatedSprite avatar = new AnimatedSprite();
					avatar.load("/av/box.av");
					box = new ObjectSprite(avatar);
				} else if (boxType == 1) {
					AnimatedSprite avatar = new AnimatedSprite();
					avatar.load("/av/box1.av");
					box = new ObjectSprite(avatar);
				}
			} else {
				box = new ObjectSprite();
			}
			box.boxType = boxType;
			box.shown = animated;
			box.boxId = boxId;
			box.setState(frame);
			// Boxes already listed in openedBoxes load as opened and get no rewards, so reloading
			// a scene cannot refill them.
			if (TextUtil.containsShort(GameData2.openedBoxes, boxId)) {
				box.opened = 1;
			} else {
				box.opened = 0;
				box.gold = gold;
				box.itemRewards = items;
				box.equipRewards = equips;
			}
			box.setPosition(pos[0], pos[1]);
			box.type = 12;
			vector.addElement(box);
		}
		if (vector.size() > 0) {
			array = new ObjectSprite[vector.size()];
			vector.copyInto(array);
		}
		return array;
	}

	// 渲染帧
	public final void paint(Graphics g) {
		// Update pass: runs before drawing, and only in mode 2.
		if (this.mode == 2) {
			cameraUpdate: {
				// 摄像机跟随
				if (!DeviceInfo.cameraLocked) {
					if (GameData2.roles[0] == null) {
						break cameraUpdate;
					}
					short targetX = (short) (GameData2.roles[0].x - Game.instance.getWidth() / 2);
					short targetY = (short) (GameData2.roles[0].y - Game.instance.getHeight() / 2);
					if (targetX < 0) {
						targetX = 0;
					} else if (targetX > mapWidth - Game.instance.getWidth() && (targetX = (short) (mapWidth - Game.instance.getWidth())) < 0) {
						targetX = 0;
					}
					if (targetY < 0) {
						targetY = 0;
					} else if (targetY > mapHeight - Game.instance.getHeight() && (targetY = (short) (mapHeight - Game.instance.getHeight())) < 0) {
						targetY = 0;
					}
					if (cameraX < targetX && cameraX < mapWidth - Game.instance.getWidth()) {
						cameraX += 6;
						if (cameraX > targetX) {
							cameraX = targetX;
						}
					} else if (cameraX > targetX && cameraX > 0) {
						cameraX -= 6;
						if (cameraX < targetX) {
							cameraX = targetX;
						}
					}
					if (cameraY < targetY && cameraY < mapHeight - Game.instance.getHeight()) {
						cameraY += 6;
						if (cameraY > targetY) {
							cameraY = targetY;
						}
					} else if (cameraY > targetY && cameraY > 0) {
						cameraY -= 6;
						if (cameraY < targetY) {
							cameraY = targetY;
						}
					}
				}
				// The viewport is the screen size, or the map size on any axis where the map is
				// smaller.
				int viewWidth = Game.instance.getWidth() <= mapWidth ? Game.instance.getWidth() : (int) mapWidth;
				int viewHeight = Game.instance.getHeight() <= mapHeight ? Game.instance.getHeight() : (int) mapHeight;
				if (mapLayer != null) {
					mapLayer.setViewport(cameraX, cameraY, viewWidth, viewHeight);
				}
				if (mapView != null) {
					mapView.setBounds(cameraX, cameraY, viewWidth, viewHeight);
				}
			}
			if (sceneType == 1) {
				// Proximity scans, triggers and gather spots run only while the script runner is
				// not busy. A mounted leader skips the box, chest and gather checks.
				if (!scriptRunner.busy) {
					// 附近角色
					if (!scriptRunner.running && sceneType == 1 && GameData2.roles[0] != null) {
						pickedRole = null;
						GameActor nearRole;
						if (GameData2.roles[0] != null && mapLayer != null) {
							if (radarActor == null) {
								radarActor = new GameActor();
							}
							nearRole = GameActor.findNearest(GameData2.roles[0]);
						} else {
							nearRole = null;
						}
						pickedRole = nearRole;
						if (pickedRole != null) {
							hasHero = true;
							for (int k = 0; k < GameData2.roles.length; k++) {
								if (pickedRole == GameData2.roles[k]) {
									pendingHit = false;
								}
							}
						} else {
							hasHero = false;
						}
					}
					// 附近宝箱
					if (!scriptRunner.running && sceneType == 1 && GameData2.roles[0] != null && !GameData2.roles[0].mounted) {
						ObjectSprite nearBox;
						if (GameData2.roles[0] != null && mapLayer != null) {
							if (radarActor == null) {
								radarActor = new GameActor();
							}
							nearBox = GameActor.findNearbyBox(GameData2.roles[0]);
						} else {
							nearBox = null;
						}
						lastBox = nearBox;
						if (lastBox != null) {
							hasItemBox = true;
						} else {
							hasItemBox = false;
						}
					}
					// 附近随机箱子
					if (!scriptRunner.running && sceneType == 1 && GameData2.roles[0] != null && !GameData2.roles[0].mounted) {
						MenuArrow nearChest;
						if (GameData2.roles[0] != null && mapLayer != null) {
							if (radarActor == null) {
								radarActor = new GameActor();
							}
							nearChest = GameActor.findNearbyChest(GameData2.roles[0]);
						} else {
							nearChest = null;
						}
						pendingBox = nearChest;
						if (pendingBox != null) {
							hasObject = true;
						} else {
							hasObject = false;
						}
					}
					// After checkTrigger the pending event is worked out again: the first event
					// whose rectangle meets the leader's bounds and which is neither enabled nor
					// removed. The interact key then starts it through hasPending.
					scriptRunner.checkTrigger(GameData2.roles[0].getTrailBounds(1));
					ScriptRunner runner = scriptRunner;
					short[] rect = GameData2.roles[0].getTrailBounds(1);
					if (!runner.running && rect != null) {
						boolean found = false;
						for (int n = 0; runner.events != null && n < runner.events.length; n++) {
							if (TextUtil.rectsIntersect(runner.events[n].levels[0], runner.events[n].levels[1], runner.events[n].levels[2], runner.events[n].levels[3], rect[0], rect[1], rect[2], rect[3]) && !runner.events[n].enabled && !GameData2.isEventRemoved(runner.events[n].level)) {
								runner.hasPending = true;
								runner.pendingEvent = runner.events[n];
								found = true;
								break;
							}
						}
						if (!found) {
							runner.hasPending = false;
							runner.pendingEvent = null;
						}
					}
					// 采集点
					if (!scriptRunner.running && !GameData2.roles[0].mounted) {
						// Gather spots are "x,y,w,h" rectangles, and gatherPhases 0 means any
						// phase. The first matching spot sets questIndex.
						boolean inSpot = false;
						if (GameData2.gatherSpots != null) {
							short[] heroRect = GameData2.roles[0].getTrailBounds(1);
							for (int n = 0; n < GameData2.gatherSpots.length; n++) {
								if (GameData2.gatherPhases[n] == GameData2.phase || GameData2.gatherPhases[n] == 0) {
									short[] spot = TextUtil.parseShortArray(GameData2.gatherSpots[n], ",");
									if (TextUtil.rectsIntersect(heroRect[0], heroRect[1], heroRect[2], heroRect[3], spot[0], spot[1], spot[2], spot[3])) {
										hasQuestItem = true;
										questIndex = (byte) n;
										inSpot = true;
										break;
									}
								}
							}
						}
						if (!inSpot) {
							hasQuestItem = false;
						}
					}
				}
				// Every third frame the layer updates and the leader is checked for a level-up, at
				// most one level per check.
				if (Game.instance.frameCounter % 3 == 0) {
					mapLayer.update();
					// 升级检测
					GameActor hero = GameData2.roles[0];
					// Going by this code, stats[0] is the level, stats[1] the exp and stats[2] the
					// exp needed; stats[25] keeps the old need. The new need uses L = new level +
					// 1. Up to 80 it is 3 × (L⁴ + 5) / 20, so reaching level 2 gives 3 × 86 / 20 =
					// 12. Past 80 the exp is reset and the need is L³. Below 80 the exp is not
					// reduced, so any extra exp is tested again at the next check.
					if (hero.stats != null && hero.stats[1] >= hero.stats[2]) {
						String status = TextUtil.extractBlock(TextUtil.extractBlock(TextUtil.readFile("/bin/upgrade.bin"), "role1:", "role1End"), "status:", "statusEnd");
						hero.stats[0]++;
						hero.stats[15] += 3;
						hero.stats[25] = hero.stats[2];
						int level;
						if ((level = hero.stats[0] + 1) <= 80) {
							hero.stats[2] = 3 * (level * level * level * level + 5) / 20;
						} else {
							hero.stats[1] = 0;
							hero.stats[25] = 0;
							hero.stats[2] = level * level * level;
						}
						// Stat gains per level come from role1's status block in upgrade.bin,
						// which is read again at each level-up.
						hero.stats[4] += TextUtil.readInt(status, "hp");
						hero.stats[6] += TextUtil.readInt(status, "mp");
						hero.stats[7] += TextUtil.readInt(status, "attack");
						hero.stats[8] += TextUtil.readInt(status, "def");
						hero.stats[9] += TextUtil.readInt(status, "speed");
						// Max HP/MP (stats[16]/[17]) follow the raised base values.
						GameData2.applyStats(hero);
						levelUpShown = true;
						levelUpTimer = 10;
					}
				}
				// Once per frame, actors with a turn target walk toward it and looping actors play
				// their loop.
				for (int i = 0; mapLayer != null && mapLayer.actors != null && i < mapLayer.actors.length; i++) {
					if (mapLayer.actors[i].type == 1 && ((GameActor) mapLayer.actors[i]).turning) {
						((GameActor) mapLayer.actors[i]).walkToTarget();
					}
				}
				for (int i = 0; mapLayer != null && mapLayer.actors != null && i < mapLayer.actors.length; i++) {
					if (mapLayer.actors[i].type == 1 && ((GameActor) mapLayer.actors[i]).looping) {
						((GameActor) mapLayer.actors[i]).playLoop();
					}
				}
				// 镜头自动移动
				if (autoMoving) {
					// Auto scroll moves the camera by DeviceInfo.scrollStep per frame until
					// moveDistance × scrollStep pixels are used up or the map edge is reached; it
					// needs the map to fill the screen on that axis. Either way the move ends, is
					// cleared, and calls advance(5). With distance 10 and step 4 it covers 40
					// pixels in 10 frames.
					boolean canScroll = false;
					if (moveDirection == 0) {
						if (offsetY <= 0) {
							canScroll = true;
						}
						if (cameraY + DeviceInfo.screenSize[1] >= mapHeight) {
							canScroll = false;
						}
					} else if (moveDirection == 1) {
						if (offsetY <= 0) {
							canScroll = true;
						}
						if (cameraY <= 0) {
							canScroll = false;
						}
					} else if (moveDirection == 2) {
						if (offsetX <= 0) {
							canScroll = true;
						}
						if (cameraX <= 0) {
							canScroll = false;
						}
					} else if (moveDirection == 3) {
						if (offsetX <= 0) {
							canScroll = true;
						}
						if (cameraX + DeviceInfo.screenSize[0] >= mapWidth) {
							canScroll = false;
						}
					}
					if (canScroll) {
						// Locks the camera so the hero-following code does not pull it back.
						DeviceInfo.cameraLocked = true;
						if (moveDistance * DeviceInfo.scrollStep > moveBudget) {
							byte step = DeviceInfo.scrollStep;
							switch (moveDirection) {
								case 0:
									cameraY += step;
									moveBudget += step;
									break;
								case 1:
									cameraY -= step;
									moveBudget += step;
									break;
								case 2:
									cameraX -= step;
									moveBudget += step;
									break;
								case 3:
									cameraX += step;
									moveBudget += step;
									break;
								default:
									break;
							}
							if (cameraY < 0) {
								cameraY = 0;
							} else if (mapHeight > DeviceInfo.screenSize[1] && cameraY + DeviceInfo.screenSize[1] > mapHeight) {
								cameraY = (short) (mapHeight - DeviceInfo.screenSize[1]);
							}
							if (cameraX < 0) {
								cameraX = 0;
							} else if (mapWidth > DeviceInfo.screenSize[0] && cameraX + DeviceInfo.screenSize[0] > mapWidth) {
								cameraX = (short) (mapWidth - DeviceInfo.screenSize[0]);
							}
						} else {
							autoMoving = false;
							moveBudget = 0;
							scriptRunner.advance(5);
						}
					} else {
						autoMoving = false;
						moveBudget = 0;
						scriptRunner.advance(5);
					}
				}
				// 怪物刷新与游走
				for (int i = 0; mapLayer != null && mapLayer.actors != null && i < mapLayer.actors.length; i++) {
					// Actors of kind 2 and 3 are wanderers. A hidden kind-3 actor counts frames
					// while the leader is not mounted over it, and reappears at 800 with a new
					// animation. Rolls of 90 to 99 load guihuo2.av and set flag; otherwise ids
					// below 52 load guihuo1.av and the rest load bing.av.
					if (mapLayer.actors[i] != null && mapLayer.actors[i].type == 1 && (((GameActor) mapLayer.actors[i]).kind == 2 || ((GameActor) mapLayer.actors[i]).kind == 3)) {
						GameActor monster = (GameActor) mapLayer.actors[i];
						if (!monster.shown && monster.kind == 3) {
							if (!GameData2.roles[0].mounted || !TextUtil.rectsIntersect(GameData2.roles[0].getTrailBounds(1), monster.getTrailBounds(1))) {
								monster.idleCounter += 1L;
							}
							if (monster.idleCounter >= 800L) {
								int roll;
								if ((roll = GameUtils.randomInt(1, 100)) >= 90 && roll < 100) {
									monster.flag = true;
									monster.anim.loadAnimationAt("/av/guihuo2.av", 1);
								} else if (monster.id < 52) {
									monster.anim.loadAnimationAt("/av/guihuo1.av", 1);
								} else {
									monster.anim.loadAnimationAt("/av/bing.av", 1);
								}
								monster.idleCounter = 0L;
								monster.step = 1;
								monster.shown = true;
							}
						}
						// Shown wanderers that are not turning take a roam step.
						if (monster.roaming && !monster.turning && monster.shown) {
							monster.roam();
						}
					}
				}
			} else if ((sceneType == 2 || sceneType == 3 || sceneType == 10) && Game.instance.frameCounter % 3 == 0) {
				// Dialog, prompt and gathering scenes still update the layer every third frame, so
				// the map keeps animating.
				mapLayer.update();
			}
			// 任务进度检测
			if (Game.instance.frameCounter % 4 == 0) {
				if (battleScene == null && !scriptRunner.running && GameData2.questIds != null) {
					questLoop: for (int k = 0; k < GameData2.questIds.length; k++) {
						if (GameData2.quests[k].step < GameData2.quests[k].stepCount) {
							DataBlock quest = GameData2.quests[k];
							int stepIdx = GameData2.quests[k].step - 1;
							int met = 0;
							int passed;
							conditionCheck: {
								if (quest.conditions != null && stepIdx <= quest.conditions.length - 1) {
									String[] conditions = TextUtil.split(quest.conditions[stepIdx], "$");
									for (int n21 = 0; n21 < conditions.length; n21++) {
										String[] parts;
										if ((parts = TextUtil.split(conditions[n21], ",")) != null) {
											if (parts[0].equals("有装备")) {
												TextUtil.parseInt(parts[1]);
												if (!GameData2.hasEquip(TextUtil.parseInt(parts[2]))) {
													passed = 0;
													break conditionCheck;
												}
												met = 1;
											} else if (parts[0].equals("道具数量")) {
												if (GameData2.itemCount(TextUtil.parseInt(parts[1])) < TextUtil.parseInt(parts[2])) {
													passed = 0;
													break conditionCheck;
												}
												met = 1;
											} else if (parts[0].equals("有宠物")) {
												if (!GameData2.hasPet(TextUtil.parseInt(parts[1]))) {
													passed = 0;
													break conditionCheck;
												}
												met = 1;
											} else if (parts[0].equals("有技能")) {
												if (!GameData2.hasSkill(GameData2.roles[0], TextUtil.parseInt(parts[1]))) {
													passed = 0;
													break conditionCheck;
												}
												met = 1;
											} else if (parts[0].equals("已发生事件")) {
												if (!TextUtil.containsInt(GameData2.eventsDone, TextUtil.parseInt(parts[1]))) {
													passed = 0;
													break conditionCheck;
												}
												met = 1;
											}
										}
									}
								}
								passed = met;
							}
							// A passed step raises the quest's step and its questProgress slot,
							// then pays that step's rewards. Rewards are "$"-separated "kind,a,b"
							// entries: 1 gives b of item a, 2 equipment a, 3 money a, 4 pet a, and
							// 5 exp a with the float. A reward string of -1 pays nothing and shows
							// no banner.
							if (passed != 0) {
								quest.step++;
								short questSlot = -1;
								for (int n23 = 0; GameData2.questIds != null && n23 < GameData2.questIds.length; n23++) {
									if (GameData2.questIds[n23] == quest.questId) {
										questSlot = (short) n23;
									}
								}
								GameData2.questProgress[questSlot]++;
								String[] rewards;
								if (!quest.rewards[stepIdx].equals("-1") && (rewards = TextUtil.split(quest.rewards[stepIdx], "$")) != null) {
									for (int n25 = 0; n25 < rewards.length; n25++) {
										int[] reward;
										if ((reward = TextUtil.parseIntArray(rewards[n25], ",")) == null) {
											continue questLoop;
										}
										if (reward[0] == 1) {
											GameData2.addItem(reward[1], reward[2]);
										} else if (reward[0] == 2) {
											GameData2.addEquipment(reward[1], 1);
										} else if (reward[0] == 3) {
											GameData2.money += reward[1];
										} else if (reward[0] == 4) {
											GameData2.addPet(reward[1], -1);
										} else if (reward[0] == 5) {
											GameData2.roles[0].stats[1] += reward[1];
											Game.instance.scene.expShown = true;
											Game.instance.scene.expDisplayY = 40;
											Game.instance.scene.expAmount = (short) reward[1];
										}
									}
									GameScene scene = Game.instance.scene;
									scene.subtitleText = "当前任务完成，任务已更新，请及时到任务列表中查看!";
									scene.subtitleShown = true;
									scene.subtitleX = DeviceInfo.screenSize[0];
									scene.subtitleY = 1;
								}
							}
						}
					}
				}
				// The script runner advances on the same four-frame tick.
				scriptRunner.updateScript();
			}
			if (Game.instance.frameCounter % 3 == 0) {
				// 电影黑边
				if (rising) {
					// The bars grow or shrink by one unit every third frame; moveLimit 5 gives
					// 20-pixel bars after 15 frames.
					if (moveProgress < moveLimit) {
						moveProgress++;
					} else {
						rising = false;
						scriptRunner.advance(5);
					}
				}
				if (falling) {
					if (moveProgress > 0) {
						moveProgress--;
					} else {
						falling = false;
						scriptRunner.advance(5);
					}
				}
				// The script flash toggles white every third frame until battleDelay is used up.
				if (flashing) {
					blinkOn = !blinkOn;
					battleDelay--;
					if (battleDelay <= 0) {
						flashing = false;
						blinkOn = false;
						scriptRunner.advance(5);
					}
				}
				if (blinkPhase == 0) {
					blinkPhase = 1;
				} else {
					blinkPhase = 0;
				}
			}
			// 遇敌闪屏后进入战斗
			if (Game.instance.frameCounter % 2 == 0) {
				// The encounter flash toggles every second frame. startEncounter sets battleDelay
				// to 5, so the battle is built after about ten frames.
				if (battleStarting) {
					canMove = false;
					blinkOn = !blinkOn;
					battleDelay--;
					if (battleDelay <= 0) {
						battleStarting = false;
						blinkOn = false;
						battleScene = null;
						if (scriptRunner.busy) {
							canMove = false;
						} else {
							canMove = true;
						}
						// On low-memory devices, apart from the two excluded models, the map is
						// released and sceneType set to 0 before the battle is allocated;
						// endBattle later reloads the scene.
						if (!DeviceInfo.model.equals("N7610") && !DeviceInfo.model.equals("N73") && DeviceInfo.lowMemory) {
							sceneType = 0;
							mapView.releaseImages();
							mapLayer.release();
							ImageLoader.clearCache();
							releaseScene();
						}
						if (GameData2.roles[0].mounted) {
							GameData2.roles[0].dismount();
						}
						System.gc();
						try {
							Thread.sleep(200L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						battleScene = new BattleScene();
						battleScene.enemyIds = encounterIds;
						battleScene.enemyLevels = encounterLevels;
						battleScene.enemyCounts = encounterCounts;
						// Fixed-team encounters use party ids 1 to 3 and become scripted battles.
						// A chest trap's encounter only clears bonusWin, and all others are random
						// encounters. When prepare fails, the battle is dropped and sceneType is
						// left unchanged.
						if (useFixedTeam) {
							short[] team = {1, 2, 3};
							battleScene.party = GameData2.partyOf(team);
						} else {
							battleScene.party = GameData2.battleParty();
						}
						battleScene.pets = null;
						battleScene.pets = GameData2.petTeam();
						if (encounterIds != null) {
							if (bonusWin) {
								bonusWin = false;
							} else if (useFixedTeam) {
								useFixedTeam = false;
								battleScene.scripted = true;
								battleScene.scriptStep = 0;
							} else {
								battleScene.randomEncounter = true;
							}
						}
						Game.instance.scene.battleScene.turn = 0;
						if (battleScene.prepare()) {
							sceneType = 6;
							battleScene.start();
						} else {
							battleScene = null;
							System.gc();
							try {
								Thread.sleep(200L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						sceneLoading = false;
					}
				}
			}
			// While shaking, the map is drawn 4 pixels lower on every fourth frame.
			if (shaking) {
				if (Game.instance.frameCounter % 4 == 0) {
					shakeOffset = 4;
				} else {
					shakeOffset = 0;
				}
			} else {
				shakeOffset = 0;
			}
			// 入队角色闪烁后移出场景
			if (focusActive && Game.instance.frameCounter % 2 == 0) {
				focusTimer--;
				if (focusTimer > 0) {
					tapActor.shown = !tapActor.shown;
				} else {
					tapActor.shown = false;
					if (mapLayer != null) {
						mapLayer.remove(tapActor);
					}
					Game.instance.scene.mapLayer.sort();
					Game.instance.scene.mapLayer.refresh();
					tapActor = null;
					focusActive = false;
					scriptRunner.advance(0);
				}
			}
		}
		// Loading screen: a black background, a wrapped tip, and the loading animation moving
		// along the bottom with fadeTicks.
		if (this.mode == 1) {
			HintOverlay.setState(0);
			g.setColor(0);
			g.setClip(0, 0, Game.instance.getWidth(), Game.instance.getHeight());
			g.fillRect(0, 0, Game.instance.getWidth(), Game.instance.getHeight());
			g.setClip(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
			g.setColor(16777113);
			if (GameData2.loadingTips != null) {
				String[] wrap = TextUtil.wrap(GameData2.loadingTips[GameData2.tipIndex], DeviceInfo.screenSize[0] - 50);
				for (int n = 0; n < wrap.length; n++) {
					g.drawString(wrap[n], DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 3 + n * TextUtil.lineHeight, 17);
				}
			}
			if (loadingAnim != null) {
				// x runs from 15 to width - 15. With a 240-pixel screen and fadeTicks 50 it is 15
				// + 210 × 50 / 100 = 120.
				loadingAnim.x = (short) (15 + (DeviceInfo.screenSize[0] - 30) * fadeTicks / 100);
				loadingAnim.y = (short) (DeviceInfo.screenSize[1] - 15);
				loadingAnim.setAnimIndex(3);
				loadingAnim.draw(g);
				if (Game.instance.frameCounter % 2 == 0) {
					loadingAnim.advanceFrame(true);
				}
			}
			if (fadeTicks < loadProgress) {
				fadeTicks++;
				if (fadeTicks > loadProgress) {
					fadeTicks = loadProgress;
				}
			}
			// The scene starts only when it is ready and the bar has reached 100. A new tip is
			// picked for the next load, and movement is allowed unless the script is busy.
			if (sceneReady && fadeTicks >= 100) {
				if (GameData2.loadingTips != null) {
					GameData2.tipIndex = (byte) GameUtils.randomInt(0, GameData2.loadingTips.length);
				}
				loadingAnim = null;
				if (!DeviceInfo.model.equals("N73") && !DeviceInfo.model.equals("N7610")) {
					ImageLoader.clearCache();
				}
				loadProgress = 0;
				fadeTicks = 0;
				mode = 2;
				sceneType = 1;
				canMove = !scriptRunner.busy;
			}
		} else if (this.mode == 2) {
			// Drawing pass for mode 2, skipped on frames not divisible by frameStep; the battle
			// below draws on every frame.
			if (Game.instance.frameCounter % frameStep == 0) {
				g.setColor(GameData2.backgroundColor);
				g.setClip(0, 0, Game.instance.getWidth(), Game.instance.getHeight());
				g.fillRect(0, 0, Game.instance.getWidth(), Game.instance.getHeight());
				if (sceneType != 7 && sceneType != 6) {
					HintOverlay.setState(3);
				}
				// 触屏机型的虚拟按键
				if ((DeviceInfo.model.equals("E6") || DeviceInfo.model.equals("E680") || DeviceInfo.model.equals("W958C") || DeviceInfo.model.equals("S1")
						|| DeviceInfo.model.equals("N95") || DeviceInfo.model.equals("N5800")) && sceneType == 1) {
					// On the six touch models listed, two 26-pixel hint buttons (kinds 4 and 5)
					// are added beside the bottom center, each only while not already active.
					// onPointerPressed maps them to the actions of the 7 and 9 keys.
					if (!HintOverlay.isActive((byte) 4)) {
						DataBlock leftKey = new DataBlock();
						leftKey.kind = 4;
						leftKey.values = new short[]{(short) (DeviceInfo.screenSize[0] / 2 - 52), (short) (Game.instance.getHeight() - 26), 26, 26};
						HintOverlay.addHint(leftKey);
					}
					if (!HintOverlay.isActive((byte) 5)) {
						DataBlock rightKey = new DataBlock();
						rightKey.kind = 5;
						rightKey.values = new short[]{(short) (DeviceInfo.screenSize[0] / 2 + 26), (short) (Game.instance.getHeight() - 26), 26, 26};
						HintOverlay.addHint(rightKey);
					}
				}
				// Map scene types draw their layers back to front: lower tiles, shop flags,
				// sprites, upper tiles, upper sprites, quest markers, then top sprites, all
				// clipped to the map area.
				if (sceneType == 1 || sceneType == 2 || sceneType == 3 || sceneType == 4 || sceneType == 7 || sceneType == 10
						|| sceneType == 8) {
					// 地图居中
					if (mapWidth < DeviceInfo.screenSize[0]) {
						offsetX = (DeviceInfo.screenSize[0] - mapWidth) / 2;
					} else {
						offsetX = 0;
					}
					if (mapHeight < DeviceInfo.screenSize[1]) {
						offsetY = (DeviceInfo.screenSize[1] - mapHeight) / 2;
					} else {
						offsetY = 0;
					}
					g.setClip(offsetX, offsetY, mapWidth, mapHeight);
					if (mapView != null) {
						mapView.paintLayers(g, offsetX, shakeOffset + offsetY);
					}
					if (GameData2.shopPictures != null && GameData2.shopPictures.length == 2) {
						for (int shopIdx = 0; shopIdx < GameData2.shopPictures.length; shopIdx++) {
							short[] shopPos = TextUtil.parseShortArray(GameData2.shopPictures[shopIdx], ",");
							if (shopIdx == 0) {
								if (lanzhenSprite != null) {
									// Shop picture strings are "x,y". Each flag is drawn 10 pixels
									// lower and shifted with the map; index 0 gets lanzhen and
									// index 1 hongzhen.
									lanzhenSprite.x = (short) (shopPos[0] + offsetX - cameraX);
									lanzhenSprite.y = (short) (shopPos[1] + 10 + shakeOffset + offsetY - cameraY);
									lanzhenSprite.draw(g);
									lanzhenSprite.advanceFrame(true);
								}
							} else if (shopIdx == 1 && hongzhenSprite != null) {
								hongzhenSprite.x = (short) (shopPos[0] + offsetX - cameraX);
								hongzhenSprite.y = (short) (shopPos[1] + 10 + shakeOffset + offsetY - cameraY);
								hongzhenSprite.draw(g);
								hongzhenSprite.advanceFrame(true);
							}
						}
					}
					if (mapLayer != null) {
						mapLayer.paint(g, offsetX, shakeOffset + offsetY);
					}
					if (mapView != null) {
						mapView.paintUpperLayers(g, offsetX, shakeOffset + offsetY);
					}
					if (mapLayer != null) {
						mapLayer.paintUpper(g, offsetX, shakeOffset + offsetY);
						drawQuestMarkers(g);
						mapLayer.paintTop(g, offsetX, offsetY);
					}
					g.setClip(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
				}
				if (introSprites != null) {
					introSprites.draw(g);
				}
				// Overlays wait for the entry transition to finish; canAct then turns on after 10
				// more drawn frames.
				if (!introSprites.isRunning()) {
					if (introTicks < 10) {
						introTicks++;
						canAct = false;
					} else {
						canAct = true;
					}
					// 经验值飘字
					if (expShown) {
						if (expDisplayY > 0) {
							if (expImage == null) {
								expImage = ImageLoader.load("/tp/pet/exp.gf", 0);
							}
							g.drawImage(expImage, GameData2.roles[0].x + offsetX - cameraX, GameData2.roles[0].y + offsetY - cameraY - 40 + expDisplayY, 33);
							if (redNumberImage == null) {
								redNumberImage = ImageLoader.load("/tp/red_number_s.gf", 0);
							}
							TextUtil.drawNumber(g, expAmount, GameData2.roles[0].x + offsetX - cameraX + expImage.getWidth() / 2 + 3,
									GameData2.roles[0].y + offsetY - cameraY - 40 + expDisplayY, redNumberImage, 6, 7, 36);
							expDisplayY--;
						} else {
							expShown = false;
							expAmount = 0;
						}
					}
					// The level-up label rises over 10 drawn frames.
					if (levelUpShown) {
						if (levelUpTimer > 0) {
							g.setColor(0xFF0000);
							g.drawString("升级", GameData2.roles[0].x + offsetX - cameraX,
									GameData2.roles[0].y + offsetY - cameraY - 20 + levelUpTimer, 33);
							levelUpTimer--;
						} else {
							levelUpShown = false;
						}
					}
					// 雨丝
					if (sparksActive) {
						for (int sparkIdx = 0; sparkIdx < sparks.length; sparkIdx++) {
							Spawn spark = sparks[sparkIdx];
							g.setColor(0xFFFFFF);
							g.drawLine(spark.x, spark.y, spark.x + spark.dx, spark.y + spark.dy);
							if (spark.x < -10 || spark.y > DeviceInfo.screenSize[1]) {
								spark.x = (short) GameUtils.randomInt(0, DeviceInfo.screenSize[0] + 150);
								spark.y = 0;
							}
							spark.x += spark.vx;
							spark.y += spark.vy;
						}
					}
					// 地名
					if (sceneType != 5 && !introSprites.isRunning() && sceneType != 4 && sceneType != 6) {
						TextUtil.drawOutlined(g, sceneTitle, 2, 2, 0xFF5A, 0, 20);
					}
					// The menu icon shows only while the player can act on the map. On the six
					// listed models, this icon and the skip label sit in the left corner instead
					// of the right.
					if (canAct && !scriptRunner.running && sceneType != 10 && sceneType != 7 && !storyOpen && sceneType != 3 && sceneType != 4
							&& sceneType != 6 && sceneType != 8 && smsSprite != null) {
						if (!DeviceInfo.model.equals("E2") && !DeviceInfo.model.equals("E398") && !DeviceInfo.model.equals("L6")
								&& !DeviceInfo.model.equals("L7") && !DeviceInfo.model.equals("K1") && !DeviceInfo.model.equals("V8")) {
							smsSprite.x = (short) (DeviceInfo.screenSize[0] - 15);
							smsSprite.y = (short) (DeviceInfo.screenSize[1] - 2);
						} else {
							smsSprite.x = 15;
							smsSprite.y = (short) (DeviceInfo.screenSize[1] - 2);
						}
						smsSprite.draw(g);
						if (Game.instance.frameCounter % 2 == 0) {
							smsSprite.advanceFrame(true);
						}
					}
					// 电影黑边
					if (moveProgress > 0) {
						g.setColor(0);
						g.fillRect(0, 0, DeviceInfo.screenSize[0], moveProgress << 2);
						g.fillRect(0, DeviceInfo.screenSize[1] - (moveProgress << 2), DeviceInfo.screenSize[0], DeviceInfo.screenSize[1] - (moveProgress << 2));
					}
					// 跳过按钮
					if (GameData2.skipEnabled) {
						g.setColor(0xFF0000);
						if (!DeviceInfo.model.equals("E2") && !DeviceInfo.model.equals("E398") && !DeviceInfo.model.equals("L6")
								&& !DeviceInfo.model.equals("L7") && !DeviceInfo.model.equals("K1") && !DeviceInfo.model.equals("V8")) {
							g.drawString("跳过", DeviceInfo.screenSize[0] - 2, DeviceInfo.screenSize[1] - 2, 40);
						} else {
							g.drawString("跳过", 2, DeviceInfo.screenSize[1] - 2, 36);
						}
					}
					if (canAct && sceneType != 7 && sceneType != 6 && sceneType != 3 && !Game.instance.scene.scriptRunner.running) {
						HintOverlay.draw(g);
					}
					if (sceneType == 2 && !introSprites.isRunning()) {
						// 对话表情
						if (effectIcons != null && focusActor != null && focusActor.id != 91 && focusActor.id != 101) {
							effectIcons[ScrollText.tabIndex].x = (short) (focusActor.x + offsetX - cameraX + 3);
							effectIcons[ScrollText.tabIndex].y = (short) (focusActor.y + offsetY - 35 - cameraY - 3);
							effectIcons[ScrollText.tabIndex].draw(g);
							if (ScrollText.tabIndex == 0) {
								if (Game.instance.frameCounter % 3 == 0) {
									effectIcons[ScrollText.tabIndex].advanceFrame(true);
								}
							} else {
								if (Game.instance.frameCounter % 3 == 0) {
									effectIcons[ScrollText.tabIndex].advanceFrame(false);
								}
								if (effectIcons[ScrollText.tabIndex].getFrameIndex() >= effectIcons[ScrollText.tabIndex].getFrameCount(0) - 1) {
									effectIcons[ScrollText.tabIndex].shown = false;
								}
							}
						}
						if (textScroll != null && textScroll.active) {
							g.translate(0, 0);
							textScroll.paint(g);
						}
					} else if (sceneType == 4) {
						if (petPanel != null) {
							petPanel.paint(g);
						}
					} else if (sceneType == 7) {
						// Effect scene. holdMode 1 blacks the screen and, at the last frame, waits
						// for a key, and handleKey then ends it. Other modes end at the last frame
						// on their own, resume the script with advance(5) and go back to the map.
						if (GameState.playing) {
							if (GameState.animation != null) {
								if (GameState.holdMode == 1) {
									g.setColor(0);
									g.fillRect(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
								}
								GameState.animation.x = GameState.x;
								GameState.animation.y = GameState.y;
								GameState.animation.draw(g);
								if (GameState.animation.getFrameIndex() < GameState.animation.getFrameCount(0) - 1) {
									GameState.animation.advanceFrame(false);
								} else if (GameState.holdMode == 1) {
									g.setColor(0xFFFFFF);
									g.drawString("任意键返回", DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] - 4, 33);
								} else {
									GameState.playing = false;
									Game.instance.scene.scriptRunner.advance(5);
									GameState.animation = null;
									Game.instance.scene.sceneType = 1;
								}
							} else {
								GameState.playing = false;
								Game.instance.scene.scriptRunner.advance(5);
								GameState.animation = null;
								Game.instance.scene.sceneType = 1;
							}
						}
					} else if (sceneType == 5) {
						if (shopPanel != null) {
							shopPanel.paint(g);
						}
					} else if (sceneType == 10) {
						paintWarning(g);
						g.setColor(0xFF0000);
						TextUtil.drawOutlined(g, "任意键中断", DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] - TextUtil.lineHeight + 1, 0xFF0000,
								0xFFFFFF, 17);
					} else if (sceneType == 3 && !introSprites.isRunning()) {
						if (dialogLines != null) {
							paintFrame(g);
							if (textView != null) {
								textView.clear();
							} else {
								textView = new TextPanel();
							}
							// The text area is centered on the three-row box drawn by paintFrame,
							// 35 pixels in from each side.
							textView.setLayout(35, DeviceInfo.screenSize[1] / 2 - (TextUtil.lineHeight + 4) * dialogRows / 2 + 3, DeviceInfo.screenSize[0] - 70,
									(TextUtil.lineHeight + 4) * 3 - 6, dialogRows);
							for (int txtIdx = 0; txtIdx < dialogLines.length; txtIdx++) {
								textView.addText(dialogLines[txtIdx], DeviceInfo.screenSize[0] - 70, null, 0);
							}
							textView.addText("确定键继续", DeviceInfo.screenSize[0] - 70, null, 0xFF0000);
							textView.draw(g, textView, dialogIndex, false, true);
						}
					} else if (sceneType == 8 && skillPanel != null) {
						skillPanel.paint(g);
					} else if (sceneType == 9) {
						// The ending's choice: OK starts the second round (二周目), Return shows the
						// ending story and the credits. The corners follow 跳过's.
						g.setColor(0xFF0000);
						if (!DeviceInfo.model.equals("E2") && !DeviceInfo.model.equals("E398") && !DeviceInfo.model.equals("L6")
								&& !DeviceInfo.model.equals("L7") && !DeviceInfo.model.equals("K1") && !DeviceInfo.model.equals("V8")) {
							g.drawString("二周目", 2, DeviceInfo.screenSize[1] - 2, Graphics.BOTTOM | Graphics.LEFT);
							g.drawString("结局", DeviceInfo.screenSize[0] - 2, DeviceInfo.screenSize[1] - 2, Graphics.BOTTOM | Graphics.RIGHT);
						} else {
							g.drawString("二周目", DeviceInfo.screenSize[0] - 2, DeviceInfo.screenSize[1] - 2, Graphics.BOTTOM | Graphics.RIGHT);
							g.drawString("结局", 2, DeviceInfo.screenSize[1] - 2, Graphics.BOTTOM | Graphics.LEFT);
						}
					}
					// The story panel is drawn over the scene while storyOpen is set.
					if (storyOpen) {
						storyPanel.paint(g);
					}
					// Rest screen: restTicks counts down once per drawn frame, and advance(0) then
					// resumes the script.
					if (resting) {
						g.setColor(0);
						g.setClip(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
						g.fillRect(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
						g.setColor(0xFFFFFF);
						g.drawString("休息 休息一下", DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2, 17);
						restTicks--;
						if (restTicks <= 0) {
							resting = false;
							scriptRunner.advance(0);
						}
					}
					// 片尾
					if (GameData2.endingActive) {
						paintCredits(g);
					}
					// The white flash covers everything drawn so far.
					if (blinkOn) {
						g.setColor(0xFFFFFF);
						g.setClip(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
						g.fillRect(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
					}
					// 调试信息
					if (DeviceInfo.debug) {
						g.drawString("phase:", 0, 25, 20);
						if (redNumberImage == null) {
							redNumberImage = ImageLoader.load("/tp/red_number_s.gf", 0);
						}
						if (redNumberImage != null) {
							TextUtil.drawNumber(g, GameData2.phase, TextUtil.font.stringWidth("phase:") + 2, 30, redNumberImage, 6, 7, 20);
						}
					}
					// 附近角色名
					if (hasHero && textScroll == null && petPanel == null && skillPanel == null) {
						g.setColor(0xFF0000);
						TextUtil.drawOutlined(g, pickedRole.name, DeviceInfo.screenSize[0] - 4, 2, 0xFF0000, 0xFFF260, 24);
					}
					// 提示文字
					if (messageShown) {
						if (messageTicks > 0) {
							if (messageText != null && !messageText.equals("")) {
								String[] msgLines = TextUtil.wrap(messageText, DeviceInfo.screenSize[0] - 16);
								for (int msgIdx = 0; msgIdx < msgLines.length; msgIdx++) {
									TextUtil.drawOutlined(g, msgLines[msgIdx], DeviceInfo.screenSize[0] >> 1, 40 + msgIdx * TextUtil.lineHeight, 0xFF0000, 0xFFFFFF, 33);
								}
							}
							messageTicks--;
						} else {
							messageShown = false;
						}
					}
					// 滚动字幕
					if (subtitleShown) {
						if (subtitleX > -TextUtil.font.stringWidth(subtitleText)) {
							g.setColor(8830439);
							g.fillRect(0, 0, DeviceInfo.screenSize[0], 2 + TextUtil.lineHeight);
							g.setColor(0);
							g.drawString(subtitleText, subtitleX, subtitleY, 20);
							subtitleX -= 2;
						} else {
							subtitleShown = false;
							subtitleText = null;
						}
					}
					paintMapDebug(g);
				}
			}
			// The battle, and any pet panel, are drawn on every frame, not tied to frameStep.
			if (sceneType == 6) {
				if (battleScene != null) {
					battleScene.paint(g);
				}
				if (petPanel != null) {
					petPanel.paint(g);
				}
			}
		} else if (this.mode == 3) {
			// Defeat screen: once it is drawn, gameOverShown lets the next key return to the
			// cover.
			HintOverlay.setState(0);
			g.setColor(0);
			g.setClip(0, 0, Game.instance.getWidth(), Game.instance.getHeight());
			g.fillRect(0, 0, Game.instance.getWidth(), Game.instance.getHeight());
			g.setClip(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
			g.setColor(0xFFFFFF);
			g.drawString("我，被打败了吗？", DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2 - 40, 17);
			g.drawString("啊？身体不能动弹了。", DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2 - 20, 17);
			g.drawString("就这样结束了？", DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2, 17);
			gameOverShown = true;
		}
		// Leader movement runs after each frame's drawing; it checks mode and sceneType itself.
		handleAutoMove();
	}

	/**
	 * Removes the id from teamIds and resumes the script.
	 */
	public final void addHpItem(int id) {
		GameData2.teamIds = TextUtil.removeShort(GameData2.teamIds, id);
		scriptRunner.advance(0);
	}

	public final void triggerEncounter(boolean z) {
		// A random battle: enemies drawn from the scene's encounter list (sn.bin).
		short[][] picked = BattleScene.pickEnemies(GameData2.encounters);
		// pickEnemies returns three rows: ids, levels and counts.
		startEncounter(picked[0], picked[1], picked[2]);
	}

	/**
	 * Returns null until the leader and the layer exist; otherwise the lookup is done by
	 * GameActor.findByGroup.
	 */
	public final GameActor findRoleSprite(int id) {
		if (GameData2.roles[0] != null && mapLayer != null) {
			if (radarActor == null) {
				radarActor = new GameActor();
			}
			return GameActor.findByGroup(id);
		}
		return null;
	}

	/**
	 * Debug overlay in map coordinates: collision rectangles, event areas (red once done),
	 * fixed-box bounds, gather spots, and the touch selection box. The box's "x,y,w,h" label gives
	 * the map coordinates of a dragged rectangle. Each part shifts the origin by minus the camera
	 * and back again.
	 */
	private void paintMapDebug(Graphics g) {
		if (DeviceInfo.debug) {
			g.translate(offsetX, offsetY);
			g.translate(-cameraX, -cameraY);
			mapView.drawCollisionRects(g);
			g.translate(cameraX, cameraY);
			// 事件触发区
			g.translate(-cameraX, -cameraY);
			ScriptRunner runner = scriptRunner;
			for (int n = 0; runner.events != null && n < runner.events.length; n++) {
				if (TextUtil.containsInt(GameData2.eventsDone, runner.events[n].level)) {
					g.setColor(0xEE0000);
				} else {
					g.setColor(0xFFFFFF);
				}
				g.drawRect(runner.events[n].levels[0], runner.events[n].levels[1], runner.events[n].levels[2], runner.events[n].levels[3]);
				g.drawString(String.valueOf(runner.events[n].title), runner.events[n].levels[0], runner.events[n].levels[1], 20);
			}
			g.translate(cameraX, cameraY);
			g.translate(-cameraX, -cameraY);
			if (mapLayer != null) {
				mapLayer.paintDebug(g);
			}
			g.translate(cameraX, cameraY);
			g.translate(-cameraX, -cameraY);
			for (int i = 0; mapLayer != null && mapLayer.actors != null && i < mapLayer.actors.length; i++) {
				if (mapLayer.actors[i].type == 12) {
					short[] rect = mapLayer.actors[i].getTrailBounds(1);
					g.setColor(0xFF00);
					g.drawRect(rect[0], rect[1], rect[2], rect[3]);
				}
			}
			for (int n3 = 0; GameData2.gatherSpots != null && n3 < GameData2.gatherSpots.length; n3++) {
				short[] spot = TextUtil.parseShortArray(GameData2.gatherSpots[n3], ",");
				g.setColor(0xFFFFFF);
				g.drawRect(spot[0], spot[1], spot[2], spot[3]);
			}
			// 拖拽选框
			g.setColor(0xFFFFFF);
			// The box is normalized from the drag's two corners, so dragging up or to the left
			// gives the same result.
			int left = dragStartX < dragEndX ? dragStartX : dragEndX;
			int top = dragStartY < dragEndY ? dragStartY : dragEndY;
			int right = dragEndX > dragStartX ? dragEndX : dragStartX;
			int bottom = dragEndY > dragStartY ? dragEndY : dragStartY;
			g.drawRect(left, top, right - left, bottom - top);
			g.setColor(0);
			g.drawString(new StringBuffer().append("(").append(left).append(",").append(top).append(",").append(right - left).append(",").append(bottom - top).append(")").toString(), left + 1, bottom + 1, 20);
			g.setColor(0xFFFFFF);
			g.drawString(new StringBuffer().append("(").append(left).append(",").append(top).append(",").append(right - left).append(",").append(bottom - top).append(")").toString(), left, bottom, 20);
			g.translate(cameraX, cameraY);
			g.translate(0, 0);
		}
	}

	// 主角按键移动与待机动画
	private void handleAutoMove() {
		// Runs only on the map while canMove is set. Keys 2, 5, 1 and 6 turn the leader left,
		// right, up and down and move one step; the first held key in that order wins and ends
		// this frame's handling. With no key held and no script running, the idle and mounted
		// animations run and the followers are synced.
		if (mode == 2 && sceneType == 1 && canMove) {
			if (TextUtil.containsInt(Game.instance.keysDown, 2)) {
				GameData2.roles[0].setDirection(2);
				GameData2.roles[0].move();
				return;
			}
			if (TextUtil.containsInt(Game.instance.keysDown, 5)) {
				GameData2.roles[0].setDirection(3);
				GameData2.roles[0].move();
				return;
			}
			if (TextUtil.containsInt(Game.instance.keysDown, 1)) {
				GameData2.roles[0].setDirection(1);
				GameData2.roles[0].move();
				return;
			}
			if (TextUtil.containsInt(Game.instance.keysDown, 6)) {
				GameData2.roles[0].setDirection(0);
				GameData2.roles[0].move();
				return;
			}
			if (!scriptRunner.running) {
				if (!GameData2.roles[0].mounted && !GameData2.roles[0].flying) {
					// Only hero id 1 has the idle animation: after 50 still frames it plays idle
					// animations 4 to 7 by direction for 20 frames, then starts over.
					if (GameData2.roles[0].id == 1) {
						if (idleTimer > 0) {
							idleTimer--;
							idleAnimating = false;
						} else {
							idleTimer--;
							if (idleTimer > -20) {
								idleAnimating = true;
							} else {
								idleTimer = 50;
							}
						}
						if (!idleAnimating) {
							GameData2.roles[0].setFrameOffset(0);
						} else if (GameData2.roles[0].direction == 0) {
							GameData2.roles[0].anim.setAnimIndex(4);
							GameData2.roles[0].anim.advanceFrame(true);
						} else if (GameData2.roles[0].direction == 1) {
							GameData2.roles[0].anim.setAnimIndex(5);
							GameData2.roles[0].anim.advanceFrame(true);
						} else if (GameData2.roles[0].direction == 2) {
							GameData2.roles[0].anim.setAnimIndex(6);
							GameData2.roles[0].anim.advanceFrame(true);
						} else if (GameData2.roles[0].direction == 3) {
							GameData2.roles[0].anim.setAnimIndex(7);
							GameData2.roles[0].anim.advanceFrame(true);
						}
					}
				} else {
					// While mounted or flying, idle animations 4 to 7 are mapped back to 0 to 3. A
					// flying leader keeps a fixed frame; a mounted one animates every second
					// frame.
					if (GameData2.roles[0].anim.getAnimIndex() == 4) {
						GameData2.roles[0].anim.setAnimIndex(0);
					} else if (GameData2.roles[0].anim.getAnimIndex() == 5) {
						GameData2.roles[0].anim.setAnimIndex(1);
					} else if (GameData2.roles[0].anim.getAnimIndex() == 6) {
						GameData2.roles[0].anim.setAnimIndex(2);
					} else if (GameData2.roles[0].anim.getAnimIndex() == 7) {
						GameData2.roles[0].anim.setAnimIndex(3);
					}
					if (Game.instance.frameCounter % 2 == 0) {
						if (GameData2.roles[0].flying) {
							GameData2.roles[0].setFrameOffset(0);
						} else {
							GameData2.roles[0].anim.advanceFrame(true);
						}
					}
				}
				GameData2.syncParty();
			}
		}
	}

	/**
	 * Routes a key by state. During the ending, keys are ignored until gameOverShown is set, and a
	 * key then returns to the cover. In mode 2 the open panel for sceneType 4, 5, 6 or 8 takes the
	 * key, and sceneType 9 is the ending choice. All other keys go through the map, prompt, dialog
	 * and gathering branches.
	 */
	protected final void handleKey(int key) {
		if (GameData2.endingActive) {
			if (!gameOverShown) {
				return;
			}
			GameData2.endingActive = false;
			gameOverShown = false;
			Game.state = 0;
			Game.instance.scene.mode = 0;
			GameData2.resetSession();
			Main.self.showCover();
		}
		if (this.mode == 2) {
			if (sceneType == 5) {
				if (shopPanel != null) {
					shopPanel.handleKey(key);
					return;
				}
			} else {
				if (sceneType == 8) {
					skillPanel.onKey(key);
					return;
				}
				if (sceneType == 4) {
					petPanel.handleKey(key);
					return;
				}
				if (sceneType == 7) {
					// An effect closes on a key only after its last frame.
					if (GameState.animation.getFrameIndex() >= GameState.animation.getFrameCount(0) - 1) {
						GameState.playing = false;
						Game.instance.scene.scriptRunner.advance(5);
						GameState.animation = null;
						Game.instance.scene.sceneType = 1;
					}
					return;
				}
				if (sceneType == 6) {
					battleScene.handleKey(key);
					return;
				}
				if (sceneType != 9) {
					int n = key;
					// Map, prompt, dialog and gathering input is taken only once canAct is on.
					if (Game.instance.scene.mode == 2 && Game.instance.scene.canAct) {
						if (Game.instance.scene.sceneType == 1) {
							// 剧情中只响应跳过
							if (Game.instance.scene.scriptRunner.running && !Game.instance.scene.storyOpen) {
								// While a script runs, only the back key works, and only with skip
								// enabled. It restores savedStage, resets the session and returns
								// to the cover with the menu music.
								if (GameData2.skipEnabled && n == Keys.back) {
									Game.instance.scene.scriptRunner.advance(0);
									GameData2.skipEnabled = false;
									GameData2.skipped = true;
									GameData2.setStage(GameData2.savedStage);
									Game.instance.scene.mode = 0;
									if (Game.instance.scene != null) {
										Game.instance.scene.stopMusic();
									}
									DeviceInfo.cameraLocked = false;
									Main.self.showCover();
									GameData2.resetSession();
									if (DeviceInfo.musicOn) {
										Main.self.playMusic(Settings.menuMusic, -1, DeviceInfo.volume);
										return;
									}
								}
								return;
							}
							// Key 8 interacts, trying in this order: scroll the story panel, start
							// a pending event, gather, open a random chest, open a fixed box, talk
							// to the nearby actor, and on one model toggle the mount.
							if (n == 8) {
								if (Game.instance.scene.storyOpen) {
									if (Game.instance.scene.storyPanel.mode == 1) {
										Game.instance.scene.dialogScroll++;
										return;
									}
									if (Game.instance.scene.dialogScroll >= 4) {
										Game.instance.scene.dialogScroll -= 2;
										return;
									}
									Game.instance.scene.dialogScroll = 2;
									return;
								}
								if (Game.instance.scene.scriptRunner.hasPending) {
									Game.instance.scene.scriptRunner.startScript(Game.instance.scene.scriptRunner.pendingEvent);
									return;
								}
								if (Game.instance.scene.hasQuestItem) {
									// 采集
									if (GameData2.roles[0].stats[5] <= 0) {
										// Gathering needs the leader's stats[5] to be above 0;
										// paintWarning takes one off per gather.
										Vector vector = new Vector();
										vector.addElement("气力值不足！");
										Game.instance.scene.dialogLines = new String[vector.size()];
										vector.copyInto(Game.instance.scene.dialogLines);
										Game.instance.scene.dialogIndex = 0;
										Game.instance.scene.sceneType = 3;
										return;
									}
									if (Game.instance.scene.sceneType == 1) {
										if (GameData2.gatherSkills == null) {
											// 0=等级 1=经验值 2=升级经验值
											GameData2.gatherSkills = new short[3][3];
											// Gather skills are created on first use: three
											// skills, each at level 1 with 0 exp and 100 exp
											// needed.
											for (int n2 = 0; n2 < GameData2.gatherSkills.length; n2++) {
												GameData2.gatherSkills[n2][0] = 1;
												GameData2.gatherSkills[n2][1] = 0;
												GameData2.gatherSkills[n2][2] = 100;
											}
										}
										boolean levelOk = false;
										// The skill for this spot's gather type must reach the
										// spot's level. Otherwise the prompt shows the level
										// needed and notice 23 is queued.
										if (GameData2.gatherSkills[GameData2.gatherTypes[Game.instance.scene.questIndex] - 1][0] >= GameData2.gatherLevels[Game.instance.scene.questIndex]) {
											levelOk = true;
										}
										if (!levelOk) {
											noticeId = 23;
											showNotice = true;
											Vector vector = new Vector();
											vector.addElement(new StringBuffer().append("等级不够！需").append(Game.instance.scene.labelNames[GameData2.gatherTypes[Game.instance.scene.questIndex] - 1]).append(GameData2.gatherLevels[Game.instance.scene.questIndex]).append("级。").toString());
											Game.instance.scene.dialogLines = new String[vector.size()];
											vector.copyInto(Game.instance.scene.dialogLines);
											Game.instance.scene.dialogIndex = 0;
											Game.instance.scene.sceneType = 3;
											return;
										}
										// A fresh bar and sceneType 10 start the gathering;
										// paintWarning does the rest.
										Game.instance.scene.barProgress = 0;
										Game.instance.scene.barDone = false;
										Game.instance.scene.sceneType = 10;
									}
								} else {
									if (Game.instance.scene.hasObject) {
										// 随机箱子
										MenuArrow chest;
										// A hidden chest does nothing. A locked chest (lockType 1)
										// needs item 251 and room in the equipment bags. It gives
										// a common equipment, or a rare one when the roll is 90 or
										// more, plus 300 money, and uses up one item 251. An open
										// chest gives 20 money on a roll below 50, or else sets
										// the trap that starts a battle after the prompt. Either
										// chest is hidden once opened.
										if ((chest = Game.instance.scene.pendingBox).shown) {
											Vector vector = new Vector();
											int roll = GameUtils.randomInt(0, 100);
											if (chest.lockType != 0) {
												if (chest.lockType != 1) {
													return;
												}
												boolean hasKey = false;
												for (int n3 = 0; GameData2.inventory != null && n3 < GameData2.inventory.length; n3++) {
													if (GameData2.inventory[n3][0] == 251) {
														hasKey = true;
														break;
													}
												}
												if (hasKey) {
													short equipCount = 0;
													// The bag load is the total length of all equipBags
													// rows, compared with equipCapacity.
													if (GameData2.equipBags != null) {
														for (int n5 = 0; n5 < GameData2.equipBags.length; n5++) {
															if (GameData2.equipBags[n5] != null) {
																equipCount += GameData2.equipBags[n5].length;
															}
														}
													}
													if (equipCount < GameData2.equipCapacity) {
														short[] commonEquips = {3, 4, 13, 14, 23, 24, 33, 34, 43, 44, 53, 54, 62, 63, 68, 69, 74, 75, 80, 90};
														short[] rareEquips = {5, 6, 15, 16, 25, 26, 35, 36, 45, 46, 55, 56, 64, 70, 76, 81, 91};
														if (Equip.names == null) {
															Equip.loadTables();
														}
														if (roll < 90) {
															int pick = GameUtils.randomRange(0, commonEquips.length - 1);
															GameData2.addEquipment(commonEquips[pick], 1);
															vector.addElement(new StringBuffer().append("获得装备: ").append(Equip.names[commonEquips[pick] - 1]).toString());
														} else {
															int pick = GameUtils.randomRange(0, rareEquips.length - 1);
															GameData2.addEquipment(rareEquips[pick], 1);
															vector.addElement(new StringBuffer().append("获得装备: ").append(Equip.names[rareEquips[pick] - 1]).toString());
														}
														vector.addElement("获得金钱 300");
														GameData2.money += 300;
														GameData2.deductItem(251, 1);
														chest.shown = false;
													} else {
														vector.addElement("装备背包已满，打开失败");
													}
												} else {
													noticeId = 24;
													showNotice = true;
													vector.addElement("没有道具:万能钥匙");
													vector.addElement("开启失败！");
												}
											} else {
												if (roll >= 50) {
													Game.instance.scene.bonusWin = true;
													vector.addElement("啊哦，嘿嘿，你中招了");
												} else {
													vector.addElement("获得金币20");
													GameData2.money += 20;
												}
												chest.shown = false;
											}
											Game.instance.scene.dialogLines = new String[vector.size()];
											vector.copyInto(Game.instance.scene.dialogLines);
											Game.instance.scene.dialogIndex = 0;
											Game.instance.scene.sceneType = 3;
										}
										return;
									}
									if (Game.instance.scene.hasItemBox) {
										// 宝箱
										ObjectSprite box = Game.instance.scene.lastBox;
										// Fixed boxes of type 0 open freely; type 1 boxes need
										// item 251, which is not used up. An id already in
										// openedBoxes shows the already-opened line. Otherwise
										// gold, items and equipment are paid once and then cleared
										// from the box.
										boolean canOpen = false;
										if (box.boxType == 0) {
											canOpen = true;
										} else if (box.boxType == 1) {
											for (int n6 = 0; GameData2.inventory != null && n6 < GameData2.inventory.length; n6++) {
												if (GameData2.inventory[n6][0] == 251) {
													canOpen = true;
													break;
												}
											}
										}
										Vector vector = new Vector();
										if (canOpen) {
											box.opened = 1;
											if (!TextUtil.containsShort(GameData2.openedBoxes, box.boxId)) {
												GameData2.openedBoxes = TextUtil.append(GameData2.openedBoxes, box.boxId);
											} else {
												box.alreadyOpened = 1;
											}
											String[] itemNames = null;
											String[] equipNames = null;
											if (box.alreadyOpened == 1) {
												vector.addElement("宝箱己打开");
											} else {
												if (box.gold > 0) {
													vector.addElement(new StringBuffer().append("获得金币").append(box.gold).toString());
													GameData2.money += box.gold;
													box.gold = 0;
												}
												if (box.itemRewards != null) {
													// Names come from column 1 of item.bin and
													// equip.bin, indexed by id - 1. Equipment reward
													// rows give the count in their third value.
													if (GameData2.itemTable == null) {
														GameData2.itemTable = TextUtil.parseTable(TextUtil.readFile("/bin/item.bin"), "item", "itemend", null, "\t");
													}
													for (int n7 = 0; n7 < GameData2.itemTable.length; n7++) {
														itemNames = TextUtil.append(itemNames, GameData2.itemTable[n7][1]);
													}
												}
												if (box.equipRewards != null) {
													if (GameData2.equipTable == null) {
														GameData2.equipTable = TextUtil.parseTable(TextUtil.readFile("/bin/equip.bin"), "equip", "equipend", null, "\t");
													}
													for (int n8 = 0; n8 < GameData2.equipTable.length; n8++) {
														equipNames = TextUtil.append(equipNames, GameData2.equipTable[n8][1]);
													}
												}
												for (int n9 = 0; box.itemRewards != null && n9 < box.itemRewards.length; n9++) {
													vector.addElement(new StringBuffer().append("获得").append(itemNames[box.itemRewards[n9][0] - 1]).toString());
													GameData2.addItem(box.itemRewards[n9][0], box.itemRewards[n9][1]);
												}
												box.itemRewards = null;
												for (int n10 = 0; box.equipRewards != null && n10 < box.equipRewards.length; n10++) {
													vector.addElement(new StringBuffer().append("获得").append(equipNames[box.equipRewards[n10][0] - 1]).toString());
													GameData2.addEquipment(box.equipRewards[n10][0], box.equipRewards[n10][2]);
												}
												box.equipRewards = null;
											}
											if (vector.size() <= 0) {
												vector.addElement("宝箱是空的");
											}
										} else {
											noticeId = 24;
											showNotice = true;
											vector.addElement("没有道具:万能钥匙");
											vector.addElement("开启失败！");
										}
										Game.instance.scene.dialogLines = new String[vector.size()];
										vector.copyInto(Game.instance.scene.dialogLines);
										Game.instance.scene.dialogIndex = 0;
										Game.instance.scene.sceneType = 3;
										return;
									}
									if (Game.instance.scene.hasHero) {
										// 与角色对话
										RideActions.state = Game.instance.scene.pickedRole;
										// Party members, and actors with an id of 0 or less, give
										// no talk. Otherwise /bin/s<scene>c.bin is read. In the
										// actor's role block, the first group whose phase is 0 or
										// the current phase supplies the script table, which is
										// run with the actor as speaker.
										boolean inParty = false;
										for (int n11 = 0; GameData2.roles != null && n11 < GameData2.roles.length; n11++) {
											if (RideActions.state == GameData2.roles[n11]) {
												inParty = true;
											}
										}
										if (!inParty) {
											if (RideActions.state.id <= 0) {
												return;
											}
											String chatText;
											String roleBlock;
											if ((chatText = TextUtil.readFile(new StringBuffer().append("/bin/s").append(GameData2.sceneId).append("c.bin").toString())) != null && (roleBlock = TextUtil.extractBlock(chatText,
													new StringBuffer().append("role").append(RideActions.state.id).append(":").toString(),
													new StringBuffer().append("role").append(RideActions.state.id).append("End").toString())) != null) {
												byte groups = TextUtil.readByte(roleBlock, "amount");
												String[][] script = null;
												int groupIdx = 0;
												while (groupIdx < groups) {
													String group = TextUtil.extractBlock(roleBlock,
															new StringBuffer().append("group").append(groupIdx + 1).append(":").toString(),
															new StringBuffer().append("group").append(groupIdx + 1).append("End").toString());
													byte groupPhase = TextUtil.readByte(group, "phase");
													if (group == null) {
														groupIdx++;
														continue;
													}
													if (groupPhase == 0 || groupPhase == GameData2.phase) {
														script = TextUtil.getStringTable(group, "script:", "scriptEnd", null);
														break;
													}
													groupIdx++;
												}
												if (script != null) {
													PageData page = new PageData();
													page.rewards = script;
													page.stats = RideActions.state;
													Game.instance.scene.scriptRunner.startScript(page);
													RideActions.state = null;
													return;
												}
												return;
											}
										}
									} else if (DeviceInfo.model.equals("E6") && ShopMenu.code4Owned) {
										// With ShopMenu.code4Owned set on that model, interacting
										// with nothing toggles the mount.
										if (GameData2.roles[0].mounted) {
											GameData2.roles[0].dismount();
											return;
										}
										GameData2.roles[0].mount();
										return;
									}
								}
							} else {
								// Keys.confirm opens the menu through RideActions.init, or scrolls
								// the story panel when it is open, as key 8 does.
								if (n == Keys.confirm) {
									if (!Game.instance.scene.storyOpen) {
										RideActions.init();
										CraftScreen.menuIndex = 1;
										return;
									}
									if (Game.instance.scene.storyPanel.mode == 1) {
										Game.instance.scene.dialogScroll++;
										return;
									}
									if (Game.instance.scene.dialogScroll >= 4) {
										Game.instance.scene.dialogScroll -= 2;
										return;
									}
									Game.instance.scene.dialogScroll = 2;
									return;
								}
								// Back closes the story panel and resumes the script. With no
								// panel open it opens the menu from smsmenu.bin, releasing the
								// scene first on low-memory devices.
								if (n == Keys.back) {
									if (Game.instance.scene.storyOpen) {
										Game.instance.scene.storyOpen = false;
										Game.instance.scene.scriptRunner.advance(5);
										Game.instance.scene.storyPanel.lines = null;
										return;
									}
									ShopMenu.open("/bin/smsmenu.bin");
									if (DeviceInfo.lowMemory) {
										Game.instance.scene.releaseScene();
										return;
									}
								} else {
									// 57 and 55 are the MIDP codes of the 9 and 7 keys. 35, the
									// pound key, toggles the mount in debug builds.
									if (n == 57) {
										RideActions.onKeyNine();
										return;
									}
									if (n == 35) {
										if (DeviceInfo.debug) {
											if (GameData2.roles[0].mounted) {
												GameData2.roles[0].dismount();
												return;
											}
											GameData2.roles[0].flying = false;
											GameData2.roles[0].mount();
											return;
										}
									} else if (n == 55) {
										RideActions.onKeySeven();
										return;
									}
								}
							}
						} else if (Game.instance.scene.sceneType == 3) {
							// Prompt: back skips the prologue as above; keys 1 and 6 scroll by one
							// line, and key 8 either scrolls or closes.
							if (GameData2.skipEnabled && n == Keys.back) {
								Game.instance.scene.scriptRunner.advance(0);
								GameData2.skipEnabled = false;
								GameData2.skipped = true;
								GameData2.setStage(GameData2.savedStage);
								Game.instance.scene.mode = 0;
								if (Game.instance.scene != null) {
									Game.instance.scene.stopMusic();
								}
								DeviceInfo.cameraLocked = false;
								Main.self.showCover();
								GameData2.resetSession();
								if (DeviceInfo.musicOn) {
									Main.self.playMusic(Settings.menuMusic, -1, DeviceInfo.volume);
								}
								return;
							}
							switch (n) {
								case 1:
									if (Game.instance.scene.dialogIndex > 0) {
										Game.instance.scene.dialogIndex--;
									}
									return;
								case 6:
									// plainLines holds the wrapped text including the continue
									// line, so scrolling stops once the last row is in view.
									if (Game.instance.scene.dialogIndex + Game.instance.scene.dialogRows < Game.instance.scene.textView.plainLines.length) {
										Game.instance.scene.dialogIndex++;
									}
									return;
								// After the last line, the close follows the first flag that is
								// set. A queued notice opens the purchase screen at
								// confirmNotes[noticeId - 1]; a chest trap starts a random battle;
								// the arena or tower flag starts the next series battle. With none
								// set, the map resumes with advance(0).
								case 8:
									if (Game.instance.scene.dialogIndex + Game.instance.scene.dialogRows < Game.instance.scene.textView.plainLines.length) {
										Game.instance.scene.dialogIndex++;
										return;
									}
									if (showNotice) {
										showNotice = false;
										Game.instance.scene.dialogLines = null;
										Game.instance.scene.dialogIndex = 0;
										ShopMenu.open("/bin/smsmenu.bin");
										ShopMenu.state = 2;
										ShopMenu.confirmText = ShopMenu.confirmNotes[noticeId - 1];
										ShopMenu.pendingCode = noticeId;
										ShopMenu.externalPurchase = true;
										return;
									}
									if (Game.instance.scene.bonusWin) {
										Game.instance.scene.dialogLines = null;
										Game.instance.scene.dialogIndex = 0;
										Game.instance.scene.startRandomEncounter();
										return;
									}
									if (Game.instance.scene.winPending) {
										Game.instance.scene.dialogLines = null;
										Game.instance.scene.dialogIndex = 0;
										Game.instance.scene.startArenaBattle(0);
										return;
									}
									if (Game.instance.scene.noRunFlag) {
										Game.instance.scene.dialogLines = null;
										Game.instance.scene.dialogIndex = 0;
										Game.instance.scene.startArenaBattle(1);
										return;
									}
									Game.instance.scene.sceneType = 1;
									Game.instance.scene.dialogLines = null;
									Game.instance.scene.dialogIndex = 0;
									Game.instance.scene.scriptRunner.advance(0);
									return;
								default:
									return;
							}
						} else if (Game.instance.scene.sceneType == 2) {
							if (GameData2.skipEnabled && n == Keys.back) {
								Game.instance.scene.scriptRunner.advance(0);
								GameData2.skipEnabled = false;
								GameData2.skipped = true;
								GameData2.setStage(GameData2.savedStage);
								Game.instance.scene.mode = 0;
								if (Game.instance.scene != null) {
									Game.instance.scene.stopMusic();
								}
								DeviceInfo.cameraLocked = false;
								Main.self.showCover();
								GameData2.resetSession();
								if (DeviceInfo.musicOn) {
									Main.self.playMusic(Settings.menuMusic, -1, DeviceInfo.volume);
								}
								return;
							}
							// Dialog: mode 0 scrolls text, while MODE_CHOICE moves a selection
							// through a window of visibleOptions entries and wraps at both ends.
							ScrollText scroll = Game.instance.scene.textScroll;
							switch (n) {
								case 1:
									if (scroll.mode == 0) {
										if (scroll != null) {
											scroll.scrollUp();
										}
										return;
									}
									if (scroll.mode == ScrollText.MODE_CHOICE) {
										if (scroll.selected > 0 && scroll.options.length > ScrollText.visibleOptions && scroll.selected == scroll.firstOption) {
											scroll.firstOption--;
										}
										if (scroll.selected > 0) {
											scroll.selected--;
											return;
										}
										scroll.selected = (byte) (scroll.options.length - 1);
										scroll.firstOption = (byte) (scroll.options.length - ScrollText.visibleOptions);
									}
									return;
								case 6:
									if (scroll.mode == 0) {
										if (scroll != null) {
											scroll.scrollDown();
										}
										return;
									}
									// With 5 options and 3 visible, down from selected 2 with
									// first 0 moves the window to first 1 and selects 3. Down from
									// 4 wraps to selected 0 and first 0. Up from 0 selects 4 and
									// sets first to 2.
									if (scroll.mode == ScrollText.MODE_CHOICE) {
										if (scroll.selected < scroll.options.length - 1 && scroll.options.length > ScrollText.visibleOptions
												&& scroll.selected - scroll.firstOption == ScrollText.visibleOptions - 1) {
											scroll.firstOption++;
										}
										if (scroll.selected < scroll.options.length - 1) {
											scroll.selected++;
											return;
										}
										scroll.selected = 0;
										scroll.firstOption = 0;
									}
									return;
								case 8:
									// The confirm key turns a page. On the last page it restores
									// the speaker's previous direction and roaming, closes the
									// dialog and returns to the map.
									if (scroll.mode == 0) {
										if (scroll != null) {
											if (scroll.isAtEnd()) {
												if (scroll.pageIndex >= scroll.pageIds.length - 1) {
													// 对话结束，说话者恢复原朝向
													if (scroll.speaker != null) {
														scroll.speaker.setDirection(scroll.speaker.previousDirection);
														scroll.speaker.startRoaming();
													}
													Game.instance.scene.closeDialog();
													Game.instance.scene.sceneType = 1;
													return;
												}
												scroll.nextPage();
												return;
											}
											scroll.scrollDown();
										}
										return;
									}
									// A choice stores the selected string in selectedChoice for
									// the script and closes the dialog.
									if (scroll.mode == ScrollText.MODE_CHOICE) {
										Game.instance.scene.selectedChoice = scroll.options[scroll.selected];
										scroll.selected = 0;
										scroll.firstOption = 0;
										Game.instance.scene.closeDialog();
										Game.instance.scene.sceneType = 1;
									}
									return;
								default:
									return;
							}
						} else if (Game.instance.scene.sceneType == 10) {
							// Any key stops gathering and returns to the map; a gather that has
							// finished has already been paid.
							Game.instance.scene.barProgress = 0;
							Game.instance.scene.barDone = false;
							Game.instance.scene.choiceTicks = 0;
							Game.instance.scene.choiceLines = null;
							Game.instance.scene.choiceDone = false;
							Game.instance.scene.sceneType = 1;
						}
					}
					return;
				}
				// Ending choice: back returns to the map with the ending running, which shows the
				// story and the credits. Confirm starts the next round from scene 52 with stage 3.
				if (key == Keys.back) {
					sceneType = 1;
					GameData2.endingActive = true;
					return;
				}
				if (key == Keys.confirm) {
					GameData2.endingActive = false;
					gameOverShown = false;
					GameData2.cycle++;
					GameData2.startNewRound();
					GameData2.setStage((byte) 3);
					changeStage(52);
					return;
				}
			}
		} else if (this.mode == 3 && gameOverShown) {
			// Any key after the defeat text resets the session and shows the cover.
			Game.state = 0;
			backgroundImage = null;
			this.mode = 0;
			GameData2.resetSession();
			Main.self.showCover();
		}
	}

	/**
	 * Touch input: hint regions 1 and 2 act as confirm and back, and regions 4 and 5 as the 7 and
	 * 9 keys. While a script runs, only region 2 works, closing the story panel or skipping. In
	 * pet panels, and in battle phase 1, the regions become keys. Every press, handled or not,
	 * starts the debug selection in map coordinates: a tap at (50, 60) with the camera at (100,
	 * 40) and no offset gives (150, 100).
	 */
	public final void onPointerPressed(int x, int y) {
		if (mode == 2 && Game.instance.scene.canAct) {
			if (sceneType == 1) {
				DataBlock region;
				if ((region = HintOverlay.hitTest(x, y)) != null) {
					if (Game.instance.scene.scriptRunner.running) {
						if (region.kind == 2) {
							if (Game.instance.scene.storyOpen) {
								Game.instance.scene.storyOpen = false;
								Game.instance.scene.scriptRunner.advance(5);
								Game.instance.scene.storyPanel.lines = null;
							} else if (GameData2.skipEnabled) {
								Game.instance.scene.scriptRunner.advance(0);
								GameData2.skipEnabled = false;
								GameData2.skipped = true;
								GameData2.setStage(GameData2.savedStage);
								Game.instance.scene.mode = 0;
								if (Game.instance.scene != null) {
									Game.instance.scene.stopMusic();
								}
								DeviceInfo.cameraLocked = false;
								Main.self.showCover();
								GameData2.resetSession();
								if (DeviceInfo.musicOn) {
									Main.self.playMusic(Settings.menuMusic, -1, DeviceInfo.volume);
								}
							}
						}
					} else if (region.kind == 1) {
						RideActions.init();
						CraftScreen.menuIndex = 1;
					} else if (region.kind == 2) {
						if (Game.instance.scene.storyOpen) {
							Game.instance.scene.storyOpen = false;
							Game.instance.scene.scriptRunner.advance(5);
							Game.instance.scene.storyPanel.lines = null;
						} else {
							ShopMenu.open("/bin/smsmenu.bin");
							if (DeviceInfo.lowMemory) {
								Game.instance.scene.releaseScene();
							}
						}
					} else if (region.kind == 4) {
						RideActions.onKeySeven();
					} else if (region.kind == 5) {
						RideActions.onKeyNine();
					}
				}
			} else if (sceneType == 4) {
				DataBlock region;
				if (Game.instance.scene.mode == 2 && Game.instance.scene.sceneType == 4 && (region = HintOverlay.hitTest(x, y)) != null) {
					if (region.kind == 2) {
						petPanel.handleKey(Keys.back);
					} else if (region.kind == 1) {
						petPanel.handleKey(Keys.confirm);
					}
				}
			} else if (sceneType == 6) {
				DataBlock region;
				if (Game.instance.scene.sceneType == 6 && Game.instance.scene.battleScene.phase == 1 && (region = HintOverlay.hitTest(x, y)) != null) {
					if (region.kind == 2) {
						battleScene.handleKey(Keys.back);
					} else if (region.kind == 1) {
						battleScene.handleKey(Keys.confirm);
					}
				}
			} else if (sceneType == 8) {
				skillPanel.onPointer(x, y);
			} else if (sceneType == 5) {
				shopPanel.onPointer(x, y);
			}
		}
		dragStartX = x + cameraX - offsetX;
		dragStartY = y + cameraY - offsetY;
		dragEndX = dragStartX;
		dragEndY = dragStartY;
	}

	/**
	 * Moves the selection's end point; in debug builds it prints the normalized "x,y,w,h".
	 */
	public final void onPointerDragged(int x, int y) {
		dragEndX = x + cameraX - offsetX;
		dragEndY = y + cameraY - offsetY;
		int left = dragStartX < dragEndX ? dragStartX : dragEndX;
		int top = dragStartY < dragEndY ? dragStartY : dragEndY;
		int right = dragEndX > dragStartX ? dragEndX : dragStartX;
		int bottom = dragEndY > dragStartY ? dragEndY : dragStartY;
		if (DeviceInfo.debug) {
			System.out.println(new StringBuffer().append("(").append(left).append(",").append(top).append(",").append(right - left).append(",").append(bottom - top).append(")").toString());
		}
	}

	/**
	 * Sets the selection's end point without printing anything.
	 */
	public final void onPointerAnchor(int x, int y) {
		dragEndX = x + cameraX - offsetX;
		dragEndY = y + cameraY - offsetY;
	}

	/**
	 * Low-memory devices have released the map, so they reload the whole scene; other devices only
	 * restart the scene music.
	 */
	public final void reloadScene() {
		if (DeviceInfo.lowMemory) {
			resetState();
			return;
		}
		playSceneMusic();
	}

	/**
	 * The message is shown for messageTicks drawn frames.
	 */
	public final void showMessage(String messageText, short messageTicks) {
		this.messageText = messageText;
		this.messageTicks = messageTicks;
		messageShown = true;
	}

	/**
	 * Keeps a single StoryPanel and reloads it with the five values.
	 */
	public final void openStory(int a, int b, int c, int d, int e) {
		if (storyPanel == null) {
			storyPanel = new StoryPanel();
		}
		storyPanel.load(a, b, c, d, e);
		storyOpen = true;
	}

	/**
	 * Drops the map, layer, battle and dialog so the heap can be collected, then sleeps 500 ms on
	 * the calling thread. The leader's turn target is cleared first, so paint's walkToTarget pass
	 * does not move the leader after the map changes.
	 */
	public final void releaseScene() {
		if (DeviceInfo.debug) {
			System.out.println("清除资源clearResource()");
		}
		if (GameData2.roles != null && GameData2.roles[0] != null) {
			GameData2.roles[0].targetDirection = -1;
			GameData2.roles[0].turning = false;
		}
		mapLayer = null;
		mapView = null;
		battleScene = null;
		textScroll = null;
		System.gc();
		if (!DeviceInfo.model.equals("N7610") && !DeviceInfo.model.equals("N73")) {
			ImageLoader.clearCache();
		}
		try {
			Thread.sleep(500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (DeviceInfo.debug) {
			System.out.println("清除资源结束");
		}
	}

	/**
	 * Shows texts from index start onward as dialog pages in sceneType 2. Each "&" is replaced by
	 * the first role name, written back into the caller's array. The speaker is the running
	 * script's actor; a speaker of kind 2 or lower stops roaming and turns to face the leader.
	 */
	public final void showDialog(String[] texts, int start) {
		if (textScroll == null) {
			textScroll = new ScrollText();
		}
		Vector vector = new Vector();
		String[] lines = null;
		for (int i = start; i < texts.length; i++) {
			// & 替换为主角名
			if (texts[i].indexOf("&") != -1) {
				texts[i] = GameUtils.replaceAll(texts[i], "&", GameData2.roleNames[0]);
			}
			vector.addElement(texts[i]);
		}
		if (vector.size() > 0) {
			lines = new String[vector.size()];
			vector.copyInto(lines);
		}
		textScroll.speaker = scriptRunner.currentScript.stats;
		textScroll.pageIds = lines;
		textScroll.pageIndex = 0;
		if (scriptRunner.currentScript != null && scriptRunner.currentScript.stats != null) {
			scriptRunner.currentScript.stats.stopRoaming();
			if (scriptRunner.currentScript.stats.kind <= 2) {
				if (DeviceInfo.debug) {
					System.out.println("让NPC转向");
				}
				// NPC 面向主角
				scriptRunner.currentScript.stats.previousDirection = scriptRunner.currentScript.stats.direction;
				// The larger of the two distances picks the axis. With the leader 30 pixels above
				// and 10 to the right, dy is -30, so the speaker faces up (1). The old direction
				// is saved for the end of the dialog.
				int dy = GameData2.roles[0].y - scriptRunner.currentScript.stats.y;
				int dx = GameData2.roles[0].x - scriptRunner.currentScript.stats.x;
				if (Math.abs(dy) > Math.abs(dx)) {
					if (dy < 0) {
						scriptRunner.currentScript.stats.setDirection(1);
					} else {
						scriptRunner.currentScript.stats.setDirection(0);
					}
				} else if (dx < 0) {
					scriptRunner.currentScript.stats.setDirection(2);
				} else {
					scriptRunner.currentScript.stats.setDirection(3);
				}
			}
		} else if (DeviceInfo.debug) {
			System.out.println("eventObj.chatSprite=null");
		}
		textScroll.loadCurrentPage();
		textScroll.active = true;
		sceneType = 2;
	}

	/**
	 * Returns the first type-1 actor on the layer with that id, or null if there is none.
	 */
	public final GameActor findSceneActor(int id) {
		GameActor actor = null;
		for (int i = 0; mapLayer.actors != null && i < mapLayer.actors.length; i++) {
			if (mapLayer.actors[i].type == 1 && ((GameActor) mapLayer.actors[i]).id == id) {
				actor = (GameActor) mapLayer.actors[i];
				break;
			}
		}
		return actor;
	}

	/**
	 * Directions 0 to 3 move by distance down, up, left or right: direction 2 with distance 32
	 * from x 100 targets x 68. Any other direction treats distance and targetY as an absolute
	 * target, ending facing finalDirection. A speed of 0 or less keeps the actor's current step.
	 */
	public static void moveActor(GameActor actor, int direction, int speed, int distance, int targetY, int finalDirection) {
		if (actor != null) {
			if (speed > 0) {
				actor.step = (byte) speed;
			}
			switch (direction) {
				case 0:
					actor.moveTo(actor.x, actor.y + distance, direction);
					return;
				case 1:
					actor.moveTo(actor.x, actor.y - distance, direction);
					return;
				case 2:
					actor.moveTo(actor.x - distance, actor.y, direction);
					return;
				case 3:
					actor.moveTo(actor.x + distance, actor.y, direction);
					return;
				default:
					actor.moveTo(distance, targetY, finalDirection);
					break;
			}
		}
	}

	/**
	 * Starts a one-off animation in sceneType 7. Map coordinates are turned into screen
	 * coordinates using the camera and offset at the moment of the call, so the effect keeps its
	 * screen position if the camera moves. GameState holds everything in statics; the instance is
	 * created only once.
	 */
	public final void playEffect(String path, int x, int y, int holdMode) {
		if (this.gameState == null) {
			this.gameState = new GameState();
		}
		GameState.path = path;
		GameState.x = (short) (x + offsetX - cameraX);
		GameState.y = (short) (y + offsetY - cameraY);
		GameState.holdMode = holdMode;
		GameState.playing = true;
		(GameState.animation = new AnimatedSprite()).load(GameState.path);
		GameState.animation.setPosition(DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] / 2);
		sceneType = 7;
	}

	/**
	 * paint's auto-scroll step uses these values until the move is done.
	 */
	public final void startAutoMove(int direction, int distance) {
		autoMoving = true;
		moveDirection = (byte) direction;
		moveDistance = (short) distance;
	}

	/**
	 * True when the leader's learnedSkills holds the id.
	 */
	public static boolean leaderHas(int skillId) {
		if (TextUtil.containsShort(GameData2.roles[0].learnedSkills, skillId)) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the block end<endingIndex>Story from story.bin and wraps it at line breaks and to
	 * width - 10. It then sets the story to start 5 pixels below the screen and the credits at the
	 * screen's bottom edge, for paintCredits.
	 */
	public final void loadStory() {
		storyText = TextUtil.extractBlock(TextUtil.readFile("/bin/story.bin"), new StringBuffer().append("end").append(endingIndex).append("Story:").toString(),
				new StringBuffer().append("end").append(endingIndex).append("StoryEnd").toString());
		// Each & becomes the first hero name, as StoryPanel.load does.
		if (storyText != null) {
			storyText = GameUtils.replaceAll(storyText, "&", GameData2.roleNames[0]);
		}
		storyLines = TextUtil.wrap(storyText, "\r\n", DeviceInfo.screenSize[0] - 10);
		storyText = null;
		storyY = DeviceInfo.screenSize[1] + 5;
		creditsY = DeviceInfo.screenSize[1];
	}

	/**
	 * Starts roaming for each wanderer (kind 2 or 3) that is not in the party, sleeping 50 ms
	 * after each one, so eight wanderers hold up the caller for 400 ms.
	 */
	public final void activateWanderers() {
		for (int i = 0; mapLayer != null && mapLayer.actors != null && i < mapLayer.actors.length; i++) {
			if (mapLayer.actors[i].type == 1 && (((GameActor) mapLayer.actors[i]).kind == 2 || ((GameActor) mapLayer.actors[i]).kind == 3)
					&& !TextUtil.containsShort(GameData2.partyMembers, ((GameActor) mapLayer.actors[i]).id)) {
				((GameActor) mapLayer.actors[i]).startRoaming();
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens the pet panel: deposit and view go to page 17 (view also sets viewOnly), and withdraw
	 * goes to page 18. On low-memory devices the map is released first, except during battle.
	 * sceneType 4 is set only when no battle or skill panel is open.
	 */
	public final void openPetMenu(String action) {
		if (DeviceInfo.lowMemory && sceneType != 6) {
			releaseScene();
		}
		System.gc();
		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		petPanel = new CraftScreen();
		petPanel.returnToMap = false;
		if (action.equals("寄宠物")) {
			petPanel.page = 17;
		} else if (action.equals("取宠物")) {
			petPanel.page = 18;
		} else if (action.equals("宠物查看")) {
			petPanel.page = 17;
			CraftScreen.viewOnly = 1;
		}
		petPanel.open();
		if (battleScene == null && skillPanel == null) {
			sceneType = 4;
		}
	}

	/**
	 * Opens a shop in the shared panel, with a copy of the inventory. Buying materials, items or
	 * equipment goes to page 7 with category 3, 1 or 2 after loading that table; the three sell
	 * actions go to page 4. Weapon, armor and jewelry upgrades go to pages 10 to 12 with slots 1
	 * to 3; inlay goes to page 14 and removal to 15, with slots 4 and 5; pet skills go to page 19
	 * with category 5.
	 */
	public final void openShop(String action, int shopId) {
		menuOpen = true;
		if (DeviceInfo.lowMemory && sceneType != 6) {
			releaseScene();
		}
		System.gc();
		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		petPanel = new CraftScreen();
		CraftScreen.inventory = GameData2.copyInventory();
		petPanel.returnToMap = false;
		petPanel.shopId = (byte) shopId;
		if (action.equals("买材料")) {
			petPanel.page = 7;
			petPanel.category = 3;
			GameData2.loadMaterials();
			petPanel.loadGoods();
		} else if (action.equals("买道具")) {
			petPanel.page = 7;
			petPanel.category = 1;
			GameData2.loadItemNames();
			petPanel.loadGoods();
		} else if (!action.equals("卖道具") && !action.equals("卖装备") && !action.equals("卖材料")) {
			if (action.equals("买装备")) {
				petPanel.page = 7;
				petPanel.category = 2;
				Equip.loadTables();
				petPanel.loadGoods();
			} else if (action.equals("升级武器")) {
				petPanel.page = 10;
				CraftScreen.upgradeSlot = 1;
			} else if (action.equals("升级防具")) {
				petPanel.page = 11;
				CraftScreen.upgradeSlot = 2;
			} else if (action.equals("升级首饰")) {
				petPanel.page = 12;
				CraftScreen.upgradeSlot = 3;
			} else if (action.equals("镶嵌")) {
				petPanel.page = 14;
				CraftScreen.upgradeSlot = 4;
			} else if (action.equals("拆卸")) {
				petPanel.page = 15;
				CraftScreen.upgradeSlot = 5;
			} else if (action.equals("宠物技能")) {
				petPanel.page = 19;
				petPanel.category = 5;
				SkillTable.loadSkills();
				petPanel.loadGoods();
			}
		} else {
			petPanel.page = 4;
			CraftScreen.menuIndex = 0;
			Game.instance.scene.petPanel.cursor = 0;
		}
		petPanel.open();
		if (battleScene == null && skillPanel == null) {
			sceneType = 4;
		}
	}

	// 脚本指定的敌人: id|等级|数量
	public final void startEncounterFromScript(String[] args, int start) {
		// Each argument from start onward is "id|level|count". With start 1 and the argument
		// "12|5|2", one group of two level-5 enemies of id 12 is set.
		short[] ids = new short[args.length - start];
		short[] levels = new short[args.length - start];
		short[] counts = new short[args.length - start];
		for (int i = 0; i < ids.length; i++) {
			short[] parts = TextUtil.parseShortArray(args[i + start], "|");
			ids[i] = parts[0];
			levels[i] = parts[1];
			counts[i] = parts[2];
		}
		startEncounter(ids, levels, counts);
	}

	/**
	 * Picks GameUtils.randomInt(1, 6) enemies with ids from 61 to 66. For levels, a roll of 98 or
	 * more gives 1. Otherwise, once the leader's level is over 4, it is that level ± 3, so level
	 * 10 gives 7 to 13; below that it is 2 to level + 3. Each enemy appears once.
	 */
	public final void startRandomEncounter() {
		short[] ids = new short[GameUtils.randomInt(1, 6)];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = (short) GameUtils.randomRange(61, 66);
		}
		short[] levels = new short[ids.length];
		for (int i = 0; i < levels.length; i++) {
			if (GameUtils.randomInt(0, 100) >= 98) {
				levels[i] = 1;
			} else if (GameData2.roles[0].stats[0] > 4) {
				levels[i] = (short) GameUtils.randomRange(GameData2.roles[0].stats[0] - 3, GameData2.roles[0].stats[0] + 3);
			} else {
				levels[i] = (short) GameUtils.randomRange(2, GameData2.roles[0].stats[0] + 3);
			}
		}
		short[] counts = new short[ids.length];
		for (int i = 0; i < counts.length; i++) {
			counts[i] = 1;
		}
		startEncounter(ids, levels, counts);
	}

	/**
	 * Freezes the wanderers, stops the music and stores the enemies. paint then flashes the screen
	 * and builds the battle when battleDelay runs out, and sceneLoading stays true until then.
	 */
	private void startEncounter(short[] encounterIds, short[] encounterLevels, short[] encounterCounts) {
		if (mapLayer != null) {
			for (int i = 0; mapLayer.actors != null && i < mapLayer.actors.length; i++) {
				if (mapLayer.actors[i].type == 1 && (((GameActor) mapLayer.actors[i]).kind == 2 || ((GameActor) mapLayer.actors[i]).kind == 3)) {
					((GameActor) mapLayer.actors[i]).stopRoaming();
				}
			}
		}
		sceneLoading = true;
		stopMusic();
		this.encounterIds = encounterIds;
		this.encounterLevels = encounterLevels;
		this.encounterCounts = encounterCounts;
		battleDelay = 5;
		battleStarting = true;
	}

	/**
	 * Releases the player and drops it, so playSceneMusic will create a new one.
	 */
	public final void stopMusic() {
		if (music != null) {
			music.stop();
			music.release();
			music = null;
		}
	}

	/**
	 * Adds the id to teamIds. If an actor with that id is on the layer (the last match wins), it
	 * blinks out, and paint resumes the script after removing it. Otherwise the script resumes at
	 * once.
	 */
	public final void addToTeam(int id) {
		GameData2.teamIds = TextUtil.append(GameData2.teamIds, id);
		GameActor actor = null;
		for (int i = 0; mapLayer != null && mapLayer.actors != null && i < mapLayer.actors.length; i++) {
			if (mapLayer.actors[i].id == id) {
				actor = (GameActor) mapLayer.actors[i];
			}
		}
		if (actor != null) {
			tapActor = actor;
			focusTimer = 10;
			focusActive = true;
			canMove = false;
			return;
		}
		scriptRunner.advance(0);
	}

	/**
	 * Ends a dialog: resets and drops the scroll text, clears the speaker references and the
	 * proximity flag, then collects garbage and sleeps 20 ms.
	 */
	public final void closeDialog() {
		if (textScroll != null) {
			textScroll.reset();
			textScroll = null;
		}
		pickedRole = null;
		RideActions.state = null;
		hasHero = false;
		focusActor = null;
		System.gc();
		try {
			Thread.sleep(20L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts an arena battle (kind 0) or a tower battle (kind 1) at once, with the party and pets
	 * but no enemy arrays and no prepare call. The flag set here makes each win's prompt lead to
	 * the next battle.
	 */
	public final void startArenaBattle(int kind) {
		if (scriptRunner.busy) {
			canMove = false;
		} else {
			canMove = true;
		}
		if (!DeviceInfo.model.equals("N7610") && !DeviceInfo.model.equals("N73") && DeviceInfo.lowMemory) {
			sceneType = 0;
			mapView.releaseImages();
			mapLayer.release();
			ImageLoader.clearCache();
			releaseScene();
		}
		if (GameData2.roles[0].mounted) {
			GameData2.roles[0].dismount();
		}
		System.gc();
		try {
			Thread.sleep(200L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		battleScene = new BattleScene();
		battleScene.party = GameData2.battleParty();
		battleScene.pets = null;
		battleScene.pets = GameData2.petTeam();
		if (kind == 0) {
			winPending = true;
			battleScene.arenaMode = true;
		} else if (kind == 1) {
			noRunFlag = true;
			battleScene.towerMode = true;
		}
		Game.instance.scene.battleScene.turn = 0;
		sceneType = 6;
		battleScene.start();
		sceneLoading = false;
	}

	public final void endBattle() {
		boolean won = true;
		// Result 5 counts as a loss; any other result counts as a win.
		if (Game.instance.scene.battleScene.result == 5) {
			won = false;
		}
		if (scriptRunner.mustWin) {
			scriptRunner.mustWin = false;
		}
		// Outside scripted battles, fallen members are revived with stats[16] and stats[17], and
		// stats[10] drops by 5 but not below 1. Fallen pets get stats[1] = 1 and lose 5 from
		// stats[17], not below 10.
		if (!battleScene.scripted) {
			// 阵亡角色复活并扣减
			for (int i = 0; i < GameData2.roles.length; i++) {
				// stats[3] at 0 or less marks a fallen member. A member with stats[10] at 4 ends
				// at 1; one with 12 ends at 7.
				if (GameData2.roles[i].stats[3] <= 0) {
					GameData2.roles[i].stats[10] -= 5;
					if (GameData2.roles[i].stats[10] < 1) {
						GameData2.roles[i].stats[10] = 1;
					}
					GameData2.roles[i].stats[3] = GameData2.roles[i].stats[16];
					GameData2.roles[i].stats[5] = GameData2.roles[i].stats[17];
				}
			}
			// Every pet's c flag is cleared. A fallen pet still marked as fighting leaves the
			// fight, and battlePets drops by one.
			for (int i = 0; GameData2.pets != null && i < GameData2.pets.length; i++) {
				GameData2.pets[i].c = false;
				if (GameData2.pets[i].stats[1] <= 0) {
					GameData2.pets[i].stats[17] -= 5;
					if (GameData2.pets[i].stats[17] < 10) {
						GameData2.pets[i].stats[17] = 10;
					}
					GameData2.pets[i].stats[1] = 1;
					if (GameData2.pets[i].fighting) {
						GameData2.pets[i].fighting = false;
						GameData2.battlePets--;
					}
				}
			}
		}
		// Every path disposes of the battle and drops the skill panel. Low-memory devices, other
		// than the two excluded models, then reload the scene through reloadScene. All other
		// devices go back to mode 2 on the map and restart the music and the wanderers.
		if (!DeviceInfo.model.equals("N7610") && !DeviceInfo.model.equals("N73")) {
			if (DeviceInfo.lowMemory) {
				mode = 0;
				stopMusic();
				battleScene.dispose();
				battleScene = null;
				skillPanel = null;
				System.gc();
				try {
					Thread.sleep(400L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				reloadScene();
			} else {
				mode = 0;
				stopMusic();
				battleScene.dispose();
				battleScene = null;
				skillPanel = null;
				System.gc();
				try {
					Thread.sleep(400L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mode = 2;
				Game.instance.scene.playSceneMusic();
				sceneType = 1;
				Game.instance.scene.activateWanderers();
			}
		} else {
			mode = 0;
			stopMusic();
			battleScene.dispose();
			battleScene = null;
			skillPanel = null;
			System.gc();
			try {
				Thread.sleep(400L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mode = 2;
			Game.instance.scene.playSceneMusic();
			sceneType = 1;
			Game.instance.scene.activateWanderers();
		}
		if (winPending || noRunFlag) {
			// In an arena or tower series, a win with a streak below 10 shows the streak and
			// leaves the flag set for the prompt's next battle. A loss, or a streak of 10, ends
			// the series. With winStreak 3 the prompt shows 3 wins, and the next confirm fights
			// again.
			if (Game.instance.scene.scriptRunner.winStreak < 10 && won) {
				Game.instance.scene.dialogLines = new String[]{new StringBuffer().append("连胜达").append(Game.instance.scene.scriptRunner.winStreak)
						.append("场，继续努力哦！！").toString()};
				Game.instance.scene.dialogIndex = 0;
				Game.instance.scene.sceneType = 3;
				return;
			}
			winPending = false;
			noRunFlag = false;
		}
	}

	/**
	 * Plays /music/<musicName>.mid when music is on. The same song keeps playing, a different song
	 * replaces it, and an empty name does nothing.
	 */
	public final void playSceneMusic() {
		if (DeviceInfo.musicOn && GameData2.musicName != null && !GameData2.musicName.equals("")) {
			if (music != null) {
				if (!music.songName.equals(new StringBuffer().append("/music/").append(GameData2.musicName).append(".mid").toString())) {
					music.stop();
					music.release();
					music.play(new StringBuffer().append("/music/").append(GameData2.musicName).append(".mid").toString());
					music.setVolume(DeviceInfo.volume);
					music.start();
					return;
				}
			} else {
				music = new MusicPlayer();
				music.play(new StringBuffer().append("/music/").append(GameData2.musicName).append(".mid").toString());
				music.setVolume(DeviceInfo.volume);
				music.start();
			}
		}
	}

	// 片尾剧情与制作名单
	private void paintCredits(Graphics g) {
		// Runs in two phases. First the ending story scrolls up 3 pixels every second frame (9 on
		// one model) until its last line is above -10. Then the credits list scrolls until its
		// last line reaches mid-screen, and gameOverShown lets a key return to the cover. With a
		// 320-pixel screen and 16-pixel lines, the list starts at 320 and stops after 160 steps,
		// at -160.
		if (!creditsDone && storyLines != null) {
			for (int i = 0; storyLines != null && i < storyLines.length; i++) {
				TextUtil.drawOutlined(g, storyLines[i], DeviceInfo.screenSize[0] / 2, storyY + TextUtil.lineHeight * i, 0, 0xFFFFFF, 33);
			}
			if (Game.instance.frameCounter % 2 == 0) {
				if (storyY + TextUtil.lineHeight * storyLines.length <= -10) {
					creditsDone = true;
					return;
				}
				storyY -= 3;
				if (DeviceInfo.model.equals("N73")) {
					storyY -= 6;
					return;
				}
			}
		} else {
			// The credits are drawn on black as fixed headings and names, placed at line-height
			// steps from creditsY.
			g.setColor(0);
			g.fillRect(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
			int centerX = DeviceInfo.screenSize[0] / 2;
			int top = creditsY;
			g.setColor(16753731);
			g.drawString("开发人员", centerX, top, 33);
			g.setColor(16776960);
			g.drawString("策划", centerX, top + (TextUtil.lineHeight << 1), 33);
			g.setColor(0xFFFFFF);
			g.drawString("nimbus", centerX, top + TextUtil.lineHeight * 3, 33);
			g.setColor(16776960);
			g.drawString("美术", centerX, top + TextUtil.lineHeight * 5, 33);
			g.setColor(0xFFFFFF);
			g.drawString("quill", centerX, top + TextUtil.lineHeight * 6, 33);
			g.setColor(16776960);
			g.drawString("程序", centerX, top + (TextUtil.lineHeight << 3), 33);
			g.setColor(0xFFFFFF);
			g.drawString("garnet", centerX, top + TextUtil.lineHeight * 9, 33);
			g.setColor(16776960);
			g.drawString("测试", centerX, top + TextUtil.lineHeight * 11, 33);
			g.setColor(0xFFFFFF);
			g.drawString("nimbus", centerX, top + TextUtil.lineHeight * 12, 33);
			g.setColor(16776960);
			g.drawString("示例游戏工作室", centerX, top + TextUtil.lineHeight * 19, 33);
			g.drawString("2009.6", centerX, top + TextUtil.lineHeight * 20, 33);
			if (Game.instance.frameCounter % 2 == 0) {
				if (creditsY + TextUtil.lineHeight * 20 > DeviceInfo.screenSize[1] / 2) {
					creditsY -= 3;
					if (DeviceInfo.model.equals("D608")) {
						creditsY -= 5;
						return;
					}
				} else {
					gameOverShown = true;
				}
			}
		}
	}

	/**
	 * Builds the same per-building coordinates as enterScene's building pass, as rows appended to
	 * entryXs and entryYs. A building without a table adds no row.
	 */
	private void loadEntryCoords() {
		entryXs = null;
		entryYs = null;
		for (int a = 0; GameData2.buildingFiles != null && a < GameData2.buildingFiles.length; a++) {
			String[] entryInfo = TextUtil.split(GameData2.buildingKeys[a], ",");
			String[][] array;
			if ((array = TextUtil.parseTable(GameData2.mapTableText, new StringBuffer().append(GameData2.tableKeys[TextUtil.parseInt(entryInfo[0]) - 1]).append(":").toString(), "End",
					null, ",")) != null) {
				int[] coordX = null;
				int[] coordY = null;
				for (int b = 0; array != null && b < array[0].length; b++) {
					coordX = TextUtil.append(coordX, TextUtil.parseInt(array[0][b]));
					coordY = TextUtil.append(coordY, TextUtil.parseInt(array[TextUtil.parseInt(entryInfo[1]) - 1][b]));
				}
				entryXs = TextUtil.appendIntRow(entryXs, coordX);
				entryYs = TextUtil.appendIntRow(entryYs, coordY);
			}
		}
	}

	/**
	 * Makes 100 rain lines, turns them on and resumes the script.
	 */
	public final void startSparks() {
		sparks = new Spawn[100];
		for (int i = 0; i < 100; i++) {
			sparks[i] = new Spawn();
		}
		sparksActive = true;
		scriptRunner.advance(0);
	}

	// 采集进度条与结果
	private void paintWarning(Graphics g) {
		// Gathering: the bar grows 4 pixels per drawn frame up to width - 100, which is 140
		// pixels, or 35 frames, on a 240-pixel screen. When full, it rolls once, pays the item,
		// takes one point of stats[5], and shows the result for 30 frames. It then resets and
		// starts again, so gathering repeats until a key stops it or stats[5] runs out.
		if (GameData2.roles[0].stats[5] > 0) {
			if (!barDone) {
				g.setColor(0);
				TextUtil.drawOutlined(g,
						new StringBuffer().append(labelNames[GameData2.gatherTypes[questIndex] - 1]).append("中,请稍等...").toString(),
						DeviceInfo.screenSize[0] / 2, DeviceInfo.screenSize[1] - 2 * TextUtil.lineHeight - 2 - 10, 0xFF0000, 0xFFFFFF, 33);
				if (barProgress >= DeviceInfo.screenSize[0] - 100) {
					if (!choiceDone) {
						rollGatherResult();
					}
					if (gatheredItem > 0) {
						GameData2.addItem(gatheredItem, 1);
						gatheredItem = 0;
					}
					GameData2.roles[0].stats[5]--;
					barDone = true;
				} else {
					g.setColor(15262945);
					g.fillRoundRect(50, DeviceInfo.screenSize[1] - 2 * TextUtil.lineHeight - 10, DeviceInfo.screenSize[0] - 100, 6, 6, 6);
					g.setColor(16542217);
					g.drawRoundRect(50, DeviceInfo.screenSize[1] - 2 * TextUtil.lineHeight - 10, DeviceInfo.screenSize[0] - 100, 6, 6, 6);
					g.setColor(16542217);
					g.fillRoundRect(50, DeviceInfo.screenSize[1] - 2 * TextUtil.lineHeight - 10, barProgress, 6, 4, 4);
					g.drawRoundRect(50, DeviceInfo.screenSize[1] - 2 * TextUtil.lineHeight - 10, barProgress, 6, 4, 4);
					barProgress += 4;
				}
			}
			if (choiceTicks < 30 && barDone) {
				if (choiceLines != null) {
					paintFrame(g);
					if (textView != null) {
						textView.clear();
					} else {
						textView = new TextPanel();
					}
					textView.setLayout(24, DeviceInfo.screenSize[1] / 2 - (TextUtil.lineHeight + 4) * dialogRows / 2 + 3, DeviceInfo.screenSize[0] - 48, (TextUtil.lineHeight + 4) * 3 - 6, dialogRows);
					for (int i = 0; i < choiceLines.length; i++) {
						textView.addText(choiceLines[i], DeviceInfo.screenSize[0] - 50, null, 0);
					}
					textView.draw(g, textView, dialogIndex, false, true);
					choiceTicks++;
				} else {
					System.out.println("有问题啦!!!!");
				}
			}
			if (choiceTicks >= 30 && barDone) {
				barProgress = 0;
				barDone = false;
				choiceTicks = 0;
				choiceLines = null;
				choiceDone = false;
				return;
			}
		} else {
			// With stats[5] at 0, the prompt says so and replaces the gathering.
			dialogIndex = 0;
			dialogLines = new String[]{"气力不足"};
			sceneType = 3;
		}
	}

	// 提示框背景
	private void paintFrame(Graphics g) {
		// Draws the prompt box: three rows centered vertically, nested borders 24 to 26 pixels in
		// from the edge, and the /tp/diwen.gf pattern tiled in 14-pixel steps under a clip.
		dialogRows = 3;
		g.setColor(5588543);
		g.fillRoundRect(24, DeviceInfo.screenSize[1] / 2 - (TextUtil.lineHeight + 4) * dialogRows / 2, DeviceInfo.screenSize[0] - 48 - 1, (TextUtil.lineHeight + 4) * dialogRows - 1, 6, 6);
		g.drawRoundRect(24, DeviceInfo.screenSize[1] / 2 - (TextUtil.lineHeight + 4) * dialogRows / 2, DeviceInfo.screenSize[0] - 48 - 1, (TextUtil.lineHeight + 4) * dialogRows - 1, 6, 6);
		g.setColor(16374026);
		g.fillRoundRect(25, DeviceInfo.screenSize[1] / 2 - (TextUtil.lineHeight + 4) * dialogRows / 2 + 1, DeviceInfo.screenSize[0] - 48 - 3, (TextUtil.lineHeight + 4) * dialogRows - 3, 5, 5);
		g.drawRoundRect(25, DeviceInfo.screenSize[1] / 2 - (TextUtil.lineHeight + 4) * dialogRows / 2 + 1, DeviceInfo.screenSize[0] - 48 - 3, (TextUtil.lineHeight + 4) * dialogRows - 3, 5, 5);
		g.setColor(16234072);
		g.fillRect(26, DeviceInfo.screenSize[1] / 2 - (TextUtil.lineHeight + 4) * dialogRows / 2 + 2, DeviceInfo.screenSize[0] - 48 - 4, (TextUtil.lineHeight + 4) * dialogRows - 4);
		g.setClip(27, DeviceInfo.screenSize[1] / 2 - (TextUtil.lineHeight + 4) * dialogRows / 2 + 3, DeviceInfo.screenSize[0] - 48 - 6, (TextUtil.lineHeight + 4) * dialogRows - 6);
		if (frameTile == null) {
			frameTile = ImageLoader.load("/tp/diwen.gf", 0);
		}
		if (frameTile != null) {
			// 底纹平铺
			int cols = (DeviceInfo.screenSize[0] - 54) / 14;
			// Tile counts round up. A 240-pixel screen leaves 186 pixels, which is 13 full tiles
			// with 4 pixels over, so 14 columns; 16-pixel lines give 54 pixels and 4 rows.
			if ((DeviceInfo.screenSize[0] - 54) % 14 > 0) {
				cols = (DeviceInfo.screenSize[0] - 54) / 14 + 1;
			}
			int rows = ((TextUtil.lineHeight + 4) * dialogRows - 6) / 14;
			if (((TextUtil.lineHeight + 4) * dialogRows - 6) % 14 > 0) {
				rows = ((TextUtil.lineHeight + 4) * dialogRows - 6) / 14 + 1;
			}
			for (int i = 0; i < cols; i++) {
				for (int j = 0; j < rows; j++) {
					g.drawImage(frameTile, 27 + i * 14, DeviceInfo.screenSize[1] / 2 - (TextUtil.lineHeight + 4) * dialogRows / 2 + 3 + j * 14, 20);
				}
			}
		}
		g.setClip(0, 0, DeviceInfo.screenSize[0], DeviceInfo.screenSize[1]);
	}

	/**
	 * Rolls one gather result for spot questIndex. Drops are "$"-separated "id,rate" entries. The
	 * roll from GameUtils.randomRange(0, 100) takes the first entry whose rate is at least the
	 * roll, so order matters: with "101,30$102,80", a roll of 20 gives 101, 50 gives 102, and 90
	 * gives nothing.
	 */
	private void rollGatherResult() {
		String[] drops = null;
		short[] dropIds = null;
		short[] dropRates = null;
		int picked = -1;
		int skillIdx = GameData2.gatherTypes[Game.instance.scene.questIndex] - 1;
		Vector vector = new Vector();
		if (GameData2.gatherDrops != null && GameData2.gatherDrops[Game.instance.scene.questIndex] != null) {
			drops = TextUtil.split(GameData2.gatherDrops[Game.instance.scene.questIndex], "$");
		}
		for (int i = 0; drops != null && i < drops.length; i++) {
			short[] pair = TextUtil.parseShortArray(drops[i], ",");
			dropIds = TextUtil.append(dropIds, pair[0]);
			dropRates = TextUtil.append(dropRates, pair[1]);
		}
		int roll = GameUtils.randomRange(0, 100);
		for (int i = 0; dropRates != null && i < dropRates.length; i++) {
			if (roll <= dropRates[i]) {
				picked = i;
				break;
			}
		}
		if (picked >= 0) {
			if (GameData2.itemNames == null) {
				GameData2.loadItemNames();
			}
			Game.instance.scene.gatheredItem = dropIds[picked];
			vector.addElement(new StringBuffer().append("获得").append(GameData2.itemNames[dropIds[picked] - 1])
					.append("，气力 -1").toString());
			// Skill exp grows by the spot level only while the skill is below level 5. When the
			// exp reaches the need, the level rises, the surplus is kept, and the need becomes
			// (15(L + 1) - 5)(L + 1)² for the new level L, so reaching level 2 gives 40 × 9 = 360.
			if (GameData2.gatherSkills[skillIdx][0] < 5) {
				GameData2.gatherSkills[skillIdx][1] += GameData2.gatherLevels[Game.instance.scene.questIndex];
				vector.addElement(new StringBuffer().append(Game.instance.scene.labelNames[skillIdx]).append("经验 +")
						.append(GameData2.gatherLevels[Game.instance.scene.questIndex]).toString());
				if (GameData2.gatherSkills[skillIdx][1] >= GameData2.gatherSkills[skillIdx][2]) {
					GameData2.gatherSkills[skillIdx][0]++;
					GameData2.gatherSkills[skillIdx][1] -= GameData2.gatherSkills[skillIdx][2];
					GameData2.gatherSkills[skillIdx][2] = (short) ((15 * (GameData2.gatherSkills[skillIdx][0] + 1) - 5) * (GameData2.gatherSkills[skillIdx][0] + 1) * (GameData2.gatherSkills[skillIdx][0] + 1));
					vector.addElement(new StringBuffer().append(Game.instance.scene.labelNames[skillIdx]).append("等级提升").toString());
				}
			}
		} else {
			vector.addElement("气力 -1");
			vector.addElement("没有收获，继续努力哦!");
		}
		choiceLines = new String[vector.size()];
		vector.copyInto(choiceLines);
		// choiceDone keeps paintWarning from rolling again for the same bar.
		choiceDone = true;
	}

	// 任务角色头顶标记
	private static void drawQuestMarkers(Graphics g) {
		// Draws quest marks over the marked actors. Column 0 of markers is the quest id, column 1
		// the actor marked before the quest is taken, and column 2 the actor marked on completion.
		// A taken quest at its last step puts the jz2 icon on the column 2 actor. A quest not yet
		// taken and not finished puts the jz icon on the column 1 actor when its requirement is
		// "-1" or an event already done. An actor already marked for completion gets no second
		// mark.
		int[] marked = null;
		for (int i = 0; GameData2.markedActors != null && i < GameData2.markedActors.length; i++) {
			for (int j = 0; DataBlock.markers != null && j < DataBlock.markers.length; j++) {
				if (TextUtil.containsShort(GameData2.questIds, DataBlock.markers[j][0])) {
					int slot = 0;
					for (int k = 0; GameData2.quests != null && k < GameData2.quests.length; k++) {
						if (GameData2.quests[k].questId == DataBlock.markers[j][0]) {
							slot = k;
							break;
						}
					}
					if (GameData2.quests[slot].step >= GameData2.quests[slot].stepCount && GameData2.markedActors[i].id == DataBlock.markers[j][2]) {
						g.drawImage(Game.instance.scene.expIconImage, GameData2.markedActors[i].x + offsetX - Game.instance.scene.cameraX,
								GameData2.markedActors[i].y + offsetY - 30 - Game.instance.scene.cameraY - 3 - Game.instance.scene.blinkPhase, 33);
						marked = TextUtil.append(marked, i);
					}
				} else if (DataBlock.requirements != null && DataBlock.requirements[j] != null) {
					if (DataBlock.requirements[j].equals("-1")) {
						if (GameData2.markedActors[i].id == DataBlock.markers[j][1] && !TextUtil.containsShort(GameData2.finishedQuests, DataBlock.markers[j][0]) && !TextUtil.containsInt(marked, i)) {
							g.drawImage(Game.instance.scene.jzImage, GameData2.markedActors[i].x + offsetX - Game.instance.scene.cameraX,
									GameData2.markedActors[i].y + offsetY - 30 - Game.instance.scene.cameraY - 3 - Game.instance.scene.blinkPhase, 33);
						}
					} else {
						String[] parts;
						if ((parts = TextUtil.split(DataBlock.requirements[j], ","))[0].equals("已发生事件")
								&& TextUtil.containsInt(GameData2.eventsDone, TextUtil.parseInt(parts[1])) && GameData2.markedActors[i].id == DataBlock.markers[j][1]
								&& !TextUtil.containsShort(GameData2.finishedQuests, DataBlock.markers[j][0]) && !TextUtil.containsInt(marked, i)) {
							g.drawImage(Game.instance.scene.jzImage, GameData2.markedActors[i].x + offsetX - Game.instance.scene.cameraX,
									GameData2.markedActors[i].y + offsetY - 30 - Game.instance.scene.cameraY - 3 - Game.instance.scene.blinkPhase, 33);
						}
					}
				}
			}
		}
	}
}
