import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The turn-based battle of sceneType 6. GameScene creates it, fills the enemy arrays, the
 * party and the flags, then calls start(); loadBattle runs in a LoaderThread. paint is the only
 * per-frame hook (it updates and draws), handleKey takes the keys and touch soft keys.
 * phase: 0 loading, 1 waiting for the player's commands, 2 actions playing, 3 result box.
 * result: 0 running, 3 won, 4 fled, 5 lost.
 */
public final class BattleScene {
	/** Per-fighter counters: [1] rounds until the skill is ready ([0] is unused). */
	static final class Slot {
		int[] counters = new int[2];
	}

	short[] enemyIds;
	short[] enemyLevels;
	short[] enemyCounts;
	GameActor[] party;
	// The fighting pets (stats: [1] hp, [2] max hp, [3] attack, [4] defence, [5] speed) attack and
	// are attacked beside the party; endBattle revives and benches the fallen.
	DataBlock[] pets;
	boolean scripted;
	int scriptStep;
	boolean randomEncounter;
	boolean arenaMode;
	boolean towerMode;
	int turn;
	byte phase;
	byte result;
	boolean active;
	Slot[] slots;

	GameActor[] enemies;
	private boolean[] enemyGone;
	// Chosen per fighter: action 1 attack, 2 skill, 3 item, 4 flee; the enemy index or the
	// skill/item id go with it.
	private byte[] actions;
	private short[] targets;
	private short[] params;
	private short[][] order;
	private int orderIndex;
	private int current;
	// 0 command row, 1 target choice, 2 skill list, 3 item list
	private byte menu;
	private int cursor;
	private byte pending;
	private short pendingParam;
	private short[] listIds;
	private String message;
	private int timer;
	private byte[] savedDirection;
	private boolean[] savedShown;
	private int expGain;
	private int moneyGain;
	String[] drops;
	private int popX;
	private int popY;
	private int popTimer;
	private String popText;

	// Skills and items have no effect table in any data file (skill.bin has id, name, price;
	// item.bin id, name): a skill costs SKILL_MP of stats[5] and hits for 3/2 of an attack
	// without missing, then rests SKILL_REST rounds; an item restores a third of max HP.
	private static final int SKILL_MP = 5;
	private static final int SKILL_REST = 2;
	// 万能钥匙 opens locked chests and is no battle item.
	static final int KEY_ITEM = 251;
	private static final String[] COMMANDS = {"攻击", "技能", "道具", "逃跑"};

	/** False when no fighter has HP left, so no battle runs. */
	public final boolean prepare() {
		for (int i = 0; party != null && i < party.length; i++) {
			if (party[i] != null && party[i].stats[3] > 0) {
				return true;
			}
		}
		return false;
	}

	public final void start() {
		active = false;
		phase = 0;
		new LoaderThread(this);
	}

	/**
	 * 1-6 enemies, each once: ids from pool, or from 61..66 when pool is null; levels within 3 of
	 * the leader's, at least 2. Returns {ids, levels, counts}.
	 */
	static short[][] pickEnemies(short[] pool) {
		short[][] picked = new short[3][GameUtils.randomInt(1, 6)];
		int lead = GameData2.roles[0].stats[0];
		for (int i = 0; i < picked[0].length; i++) {
			picked[0][i] = pool == null ? (short) GameUtils.randomRange(61, 66) : pool[GameUtils.randomInt(0, pool.length)];
			picked[1][i] = (short) GameUtils.randomRange(lead > 4 ? lead - 3 : 2, lead + 3);
			picked[2][i] = 1;
		}
		return picked;
	}

	/** Everything that loads: enemies and their sprites, the party's battle state. */
	public final void loadBattle() {
		short[] ids = enemyIds;
		short[] levels = enemyLevels;
		short[] counts = enemyCounts;
		if (ids == null) {
			// An arena or tower fight names no enemies: they are picked as
			// GameScene.startRandomEncounter picks them.
			short[][] picked = pickEnemies(null);
			ids = picked[0];
			levels = picked[1];
			counts = picked[2];
		}
		enemies = new GameActor[0];
		for (int i = 0; i < ids.length; i++) {
			for (int k = 0; k < counts[i] && enemies.length < 6; k++) {
				GameActor enemy = new GameActor();
				enemy.renderMode = 1;
				enemy.anim = null;
				enemy.effectAnim = GameUtils.loadMonsterAnimation(ids[i]);
				enemy.id = ids[i];
				enemy.equipment = new Equip[8];
				// No data file defines monster stats: placeholder formula on the level L.
				int lv = levels[i];
				enemy.stats = new int[GameActor.capacity];
				enemy.stats[0] = lv;
				enemy.stats[3] = enemy.stats[16] = 15 + 10 * lv;
				enemy.stats[7] = 5 + 3 * lv;
				enemy.stats[8] = 2 + 2 * lv;
				enemy.stats[9] = 3 + lv;
				enemy.shownHp = enemy.stats[3];
				int n = enemies.length;
				enemy.x = (short) (30 + (n / 3) * 44);
				enemy.y = (short) (64 + (n % 3) * 40);
				enemy.shown = true;
				GameActor[] grown = new GameActor[n + 1];
				System.arraycopy(enemies, 0, grown, 0, n);
				grown[n] = enemy;
				enemies = grown;
			}
		}
		enemyGone = new boolean[enemies.length];
		int count = party == null ? 0 : party.length;
		slots = new Slot[count];
		actions = new byte[count];
		targets = new short[count];
		params = new short[count];
		savedDirection = new byte[count];
		savedShown = new boolean[count];
		for (int i = 0; i < count; i++) {
			slots[i] = new Slot();
			if (party[i] != null) {
				savedDirection[i] = party[i].direction;
				savedShown[i] = party[i].shown;
				initCombatState(party[i]);
				party[i].setDirection(2);
				if (party[i].stats[3] <= 0) {
					party[i].shown = false;
				}
			}
		}
		if (GameData2.roleNames == null) {
			CharacterData.load();
		}
		resetTurn();
		phase = 1;
	}

	/** Resets a fighter for battle: displayed HP, sprite shown, its counters cleared. */
	public static void initCombatState(GameActor fighter) {
		fighter.shownHp = fighter.stats[3];
		fighter.shown = true;
		BattleScene battle = Game.instance.scene.battleScene;
		for (int i = 0; battle != null && battle.slots != null && i < battle.party.length; i++) {
			if (battle.party[i] == fighter) {
				battle.slots[i].counters[1] = 0;
			}
		}
	}

	/** Clears the chosen actions for a new input round. */
	public final void resetTurn() {
		for (int i = 0; actions != null && i < actions.length; i++) {
			actions[i] = 0;
		}
		result = 0;
		menu = 0;
		cursor = 0;
		message = null;
		current = nextFighter(-1);
		HintOverlay.setState(3);
	}

	/** Re-reads what a purchase changed: HP shown and which party members stand. */
	public final void refresh() {
		for (int i = 0; party != null && i < party.length; i++) {
			if (party[i] != null) {
				party[i].shownHp = party[i].stats[3];
				party[i].shown = party[i].stats[3] > 0;
			}
		}
		if (phase == 1 && (current < 0 || !alive(party[current]))) {
			current = nextFighter(-1);
		}
		menu = 0;
		cursor = 0;
	}

	/** Frees the enemy sprites and gives the party back their facing and visibility. */
	public final void dispose() {
		for (int i = 0; party != null && savedDirection != null && i < party.length; i++) {
			if (party[i] != null) {
				party[i].setDirection(savedDirection[i]);
				party[i].shown = savedShown[i];
			}
		}
		for (int i = 0; enemies != null && i < enemies.length; i++) {
			enemies[i].effectAnim = null;
		}
		enemies = null;
		order = null;
		HintOverlay.setState(0);
	}

	private static boolean alive(GameActor actor) {
		return actor != null && actor.stats[3] > 0;
	}

	private int nextFighter(int from) {
		for (int i = from + 1; party != null && i < party.length; i++) {
			if (alive(party[i])) {
				return i;
			}
		}
		return -1;
	}

	private int nextEnemy(int from, int step) {
		for (int n = 1; n <= enemies.length; n++) {
			int i = ((from + step * n) % enemies.length + enemies.length) % enemies.length;
			if (alive(enemies[i])) {
				return i;
			}
		}
		return -1;
	}

	private boolean isEnemy(GameActor actor) {
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] == actor) {
				return true;
			}
		}
		return false;
	}

	private String nameOf(GameActor actor) {
		if (isEnemy(actor)) {
			return "敌人";
		}
		if (GameData2.roleNames != null && actor.id > 0 && actor.id <= GameData2.roleNames.length) {
			return GameData2.roleNames[actor.id - 1];
		}
		return "";
	}

	public final void handleKey(int key) {
		if (!active) {
			return;
		}
		boolean ok = key == Keys.confirm || key == Canvas.FIRE;
		if (phase == 3) {
			if (ok) {
				finish();
			}
			return;
		}
		if (phase != 1 || current < 0) {
			return;
		}
		boolean back = key == Keys.back;
		int step = key == Canvas.UP || key == Canvas.LEFT ? -1 : key == Canvas.DOWN || key == Canvas.RIGHT ? 1 : 0;
		if (menu == 0) {
			if (step != 0) {
				cursor = (cursor + step + 4) % 4;
			} else if (ok) {
				message = null;
				if (cursor == 0) {
					pending = 1;
					pendingParam = 0;
					menu = 1;
					cursor = nextEnemy(-1, 1);
				} else if (cursor == 1) {
					listIds = party[current].learnedSkills;
					if (listIds == null || listIds.length == 0) {
						message = "没有技能";
					} else if (slots[current].counters[1] > 0) {
						message = "技能尚未恢复";
					} else if (party[current].stats[5] < SKILL_MP) {
						message = "体力不足";
					} else {
						if (SkillTable.skillNames == null) {
							SkillTable.loadSkills();
						}
						menu = 2;
						cursor = 0;
					}
				} else if (cursor == 2) {
					listIds = null;
					for (int i = 0; GameData2.inventory != null && i < GameData2.inventory.length; i++) {
						if (GameData2.inventory[i][0] != KEY_ITEM && GameData2.inventory[i][1] > 0) {
							listIds = TextUtil.append(listIds, GameData2.inventory[i][0]);
						}
					}
					if (listIds == null) {
						message = "没有道具";
					} else {
						if (GameData2.itemNames == null) {
							GameData2.loadItemNames();
						}
						menu = 3;
						cursor = 0;
					}
				} else if (scripted || towerMode) {
					message = "无法逃跑";
				} else {
					choose((byte) 4, 0, 0);
				}
			} else if (back) {
				// Steps back to the previous standing fighter and drops its choice.
				for (int i = current - 1; i >= 0; i--) {
					if (alive(party[i])) {
						current = i;
						actions[i] = 0;
						cursor = 0;
						message = null;
						break;
					}
				}
			}
		} else if (menu == 1) {
			if (step != 0) {
				cursor = nextEnemy(cursor, step);
			} else if (ok) {
				choose(pending, cursor, pendingParam);
			} else if (back) {
				menu = 0;
				cursor = pending == 1 ? 0 : 1;
			}
		} else {
			if (step != 0) {
				cursor = (cursor + step + listIds.length) % listIds.length;
			} else if (ok) {
				if (menu == 2) {
					pending = 2;
					pendingParam = listIds[cursor];
					menu = 1;
					cursor = nextEnemy(-1, 1);
				} else {
					choose((byte) 3, current, listIds[cursor]);
				}
			} else if (back) {
				cursor = menu == 2 ? 1 : 2;
				menu = 0;
			}
		}
	}

	private void choose(byte action, int target, int param) {
		actions[current] = action;
		targets[current] = (short) target;
		params[current] = (short) param;
		menu = 0;
		cursor = 0;
		current = nextFighter(current);
		if (current < 0) {
			beginRound();
		}
	}

	/** Turn order: everyone standing, fastest first. Enemies are numbered from 100, pets from 200. */
	private void beginRound() {
		order = new short[0][];
		for (int i = 0; i < party.length; i++) {
			if (alive(party[i])) {
				order = TextUtil.appendShortRow(order, new short[] {(short) i, (short) party[i].getSpeed()});
			}
		}
		for (int i = 0; i < enemies.length; i++) {
			if (alive(enemies[i])) {
				order = TextUtil.appendShortRow(order, new short[] {(short) (100 + i), (short) enemies[i].getSpeed()});
			}
		}
		for (int i = 0; pets != null && i < pets.length; i++) {
			if (pets[i].stats[1] > 0) {
				order = TextUtil.appendShortRow(order, new short[] {(short) (200 + i), (short) pets[i].stats[5]});
			}
		}
		GameUtils.sortRowsByColumn(order, 1, 0);
		orderIndex = 0;
		timer = 0;
		message = null;
		HintOverlay.setState(0);
		phase = 2;
	}

	/** One action per call; returns false when the actor is gone and nothing happened. */
	private boolean act(int index) {
		if (index >= 200) {
			int[] pet = pets[index - 200].stats;
			int t = nextEnemy(GameUtils.randomInt(0, enemies.length), 1);
			if (pet[1] <= 0 || t < 0) {
				return false;
			}
			int dmg = Math.max(1, pet[3] - enemies[t].getDefense() / 2 + GameUtils.randomInt(0, pet[3] / 10 + 1));
			enemies[t].stats[3] = Math.max(0, enemies[t].stats[3] - dmg);
			message = "宠物攻击";
			pop("-" + dmg, enemies[t].x, enemies[t].y);
			return true;
		}
		if (index >= 100) {
			GameActor enemy = enemies[index - 100];
			if (!alive(enemy)) {
				return false;
			}
			// Fighters and standing pets are the targets, one picked at random.
			int count = party.length + (pets == null ? 0 : pets.length);
			int n = GameUtils.randomInt(0, count);
			while (n < party.length ? !alive(party[n]) : pets[n - party.length].stats[1] <= 0) {
				n = (n + 1) % count;
			}
			if (n >= party.length) {
				int[] pet = pets[n - party.length].stats;
				int atk = enemy.getAttack();
				int dmg = Math.max(1, atk - pet[4] / 2 + GameUtils.randomInt(0, atk / 10 + 1));
				pet[1] = Math.max(0, pet[1] - dmg);
				message = "敌人攻击宠物";
				pop("-" + dmg, petX(), petY(n - party.length));
				return true;
			}
			strike(enemy, party[n], fighterX(), fighterY(n), false);
			return true;
		}
		GameActor fighter = party[index];
		if (!alive(fighter)) {
			return false;
		}
		String name = nameOf(fighter);
		switch (actions[index]) {
		case 1:
		case 2:
			int t = targets[index];
			if (!alive(enemies[t])) {
				t = nextEnemy(t, 1);
			}
			if (actions[index] == 2) {
				fighter.stats[5] -= SKILL_MP;
				slots[index].counters[1] = SKILL_REST;
			}
			strike(fighter, enemies[t], enemies[t].x, enemies[t].y, actions[index] == 2);
			if (actions[index] == 2) {
				message = name + "施展" + SkillTable.skillNames[params[index] - 1];
			}
			return true;
		case 3:
			if (GameData2.itemCount(params[index]) <= 0) {
				message = "道具不足";
				return true;
			}
			GameData2.deductItem(params[index], 1);
			int heal = Math.min(fighter.stats[16] / 3, fighter.stats[16] - fighter.stats[3]);
			fighter.stats[3] += heal;
			message = name + "使用" + GameData2.itemNames[params[index] - 1];
			pop("+" + heal, fighterX(), fighterY(index));
			return true;
		case 4:
			if (GameUtils.randomInt(0, 100) < 50) {
				message = "逃跑成功";
				result = 4;
			} else {
				message = "逃跑失败";
			}
			return true;
		default:
			return false;
		}
	}

	/** Hit, dodge, critical and block come from the actors' getters (stats plus equipment). */
	private void strike(GameActor attacker, GameActor target, int x, int y, boolean skill) {
		if (!skill && GameUtils.randomInt(0, 100) < target.getDodgeRate() - attacker.getHitRate()) {
			message = nameOf(target) + "闪开了";
			pop("MISS", x, y);
			return;
		}
		int atk = attacker.getAttack();
		int dmg = Math.max(1, atk - target.getDefense() / 2 + GameUtils.randomInt(0, atk / 10 + 1));
		if (skill) {
			dmg = dmg * 3 / 2;
		}
		message = nameOf(attacker) + "攻击";
		if (GameUtils.randomInt(0, 100) < attacker.getCriticalRate()) {
			dmg *= 2;
			message = nameOf(attacker) + "会心一击";
		}
		if (GameUtils.randomInt(0, 100) < target.getBlockRate()) {
			dmg = Math.max(1, dmg / 2);
			message = nameOf(target) + "格挡";
		}
		target.stats[3] = Math.max(0, target.stats[3] - dmg);
		pop("-" + dmg, x, y);
		if (target.stats[3] == 0 && !isEnemy(target)) {
			target.shown = false;
		}
	}

	private void pop(String text, int x, int y) {
		popText = text;
		popX = x;
		popY = y - 30;
		popTimer = 8;
	}

	/** After each action: all enemies down wins, the whole party down loses, a flight ends it. */
	private void checkEnd() {
		if (result == 4) {
			phase = 3;
		} else if (nextFighter(-1) < 0) {
			result = 5;
			phase = 3;
		} else if (nextEnemy(-1, 1) < 0) {
			win();
		}
		if (phase == 3) {
			HintOverlay.setState(1);
		}
	}

	/**
	 * Rewards, with placeholder formulas (no reward table exists): exp 2+L^3/3 per enemy
	 * times ShopMenu.expMultiplier to every standing fighter, money 3L per enemy. Only roles[0]
	 * levels up, on the map. No monster names its drop: each enemy rolls one equip row picked at
	 * random against that row's drop rate (Equip.dropRates, percent), kept while the bag has room.
	 */
	private void win() {
		expGain = 0;
		moneyGain = 0;
		for (int i = 0; i < enemies.length; i++) {
			int lv = enemies[i].stats[0];
			expGain += 2 + lv * lv * lv / 3;
			moneyGain += 3 * lv;
		}
		expGain *= ShopMenu.expMultiplier;
		for (int i = 0; i < party.length; i++) {
			if (alive(party[i])) {
				party[i].stats[1] += expGain;
			}
		}
		GameData2.money += moneyGain;
		drops = null;
		if (Equip.names == null) {
			Equip.loadTables();
		}
		for (int i = 0; i < enemies.length; i++) {
			int row = GameUtils.randomInt(0, Equip.dropRates.length);
			Equip[] bag = GameData2.loadEquipList();
			if (GameUtils.randomInt(0, 100) < Equip.dropRates[row] && (bag == null ? 0 : bag.length) < GameData2.equipCapacity) {
				GameData2.addEquipment(row + 1, 1);
				drops = TextUtil.append(drops, "获得装备: " + Equip.names[row]);
			}
		}
		GameScene scene = Game.instance.scene;
		scene.expShown = true;
		scene.expDisplayY = 40;
		scene.expAmount = (short) expGain;
		result = 3;
		phase = 3;
	}

	private void finish() {
		GameScene scene = Game.instance.scene;
		if (result == 3) {
			scene.scriptRunner.branchMode = 2;
			if (arenaMode || towerMode) {
				scene.scriptRunner.winStreak++;
			}
		} else if (result == 4) {
			scene.scriptRunner.branchMode = 1;
		} else {
			scene.scriptRunner.branchMode = 0;
		}
		scene.endBattle();
		// The script row that started the fight waits; back on the map it goes on.
		if (scene.mode == 2 && scene.sceneType == 1 && scene.scriptRunner.running) {
			scene.scriptRunner.advance(0);
		}
	}

	private static int fighterX() {
		return DeviceInfo.screenSize[0] - 36;
	}

	private static int petX() {
		return DeviceInfo.screenSize[0] - 72;
	}

	private static int petY(int i) {
		return 104 + i * 40;
	}

	private static int fighterY(int i) {
		return 56 + i * 32;
	}

	private static void ease(GameActor actor) {
		int d = actor.stats[3] - actor.shownHp;
		if (d != 0) {
			actor.shownHp += d / 4 != 0 ? d / 4 : (d > 0 ? 1 : -1);
		}
	}

	private static void drawBar(Graphics g, GameActor actor, int x, int y) {
		int max = actor.stats[16] > 0 ? actor.stats[16] : 1;
		GameUtils.drawPercentBar(g, x, y, 30, 0x400000, 0xFF3030, 0xFFFFFF, Math.min(100, actor.shownHp * 100 / max), 100, 100);
	}

	public final void paint(Graphics g) {
		int w = DeviceInfo.screenSize[0];
		int h = DeviceInfo.screenSize[1];
		g.setClip(0, 0, w, h);
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		g.setFont(TextUtil.font);
		if (!active) {
			g.setColor(0xFFFFFF);
			g.drawString("载入中...", w / 2, h / 2, Graphics.HCENTER | Graphics.TOP);
			return;
		}
		if (phase == 2 && ++timer >= 10) {
			timer = 0;
			if (orderIndex < order.length) {
				while (orderIndex < order.length && !act(order[orderIndex++][0])) {
				}
				checkEnd();
			} else {
				// End of the round, one beat after its last action.
				turn++;
				for (int i = 0; i < slots.length; i++) {
					if (slots[i].counters[1] > 0) {
						slots[i].counters[1]--;
					}
				}
				resetTurn();
				phase = 1;
			}
		}
		g.setColor(0x284818);
		g.fillRect(0, 24, w, h - 72);
		for (int i = 0; i < enemies.length; i++) {
			GameActor enemy = enemies[i];
			ease(enemy);
			if (!enemyGone[i]) {
				enemy.paint(g);
				if (enemy.stats[3] <= 0) {
					enemyGone[i] = enemy.drawDissolve(g, enemy, enemy.id);
				} else {
					if (Game.instance.frameCounter % 3 == 0) {
						enemy.effectAnim.advanceFrame(true);
					}
					drawBar(g, enemy, enemy.x + 18, enemy.y - 30);
				}
			}
		}
		for (int i = 0; i < party.length; i++) {
			GameActor f = party[i];
			if (f == null) {
				continue;
			}
			ease(f);
			// Drawn through a translation, so the fighter keeps its map position.
			int dx = fighterX() - f.x;
			int dy = fighterY(i) - f.y;
			g.translate(dx, dy);
			f.paint(g);
			g.translate(-dx, -dy);
			if (alive(f)) {
				drawBar(g, f, fighterX() + 18, fighterY(i) - 30);
			}
		}
		for (int i = 0; pets != null && i < pets.length; i++) {
			int[] pet = pets[i].stats;
			GameActor a = pets[i].actor;
			if (pet[1] > 0 && a != null) {
				int dx = petX() - a.x;
				int dy = petY(i) - a.y;
				g.translate(dx, dy);
				a.paint(g);
				g.translate(-dx, -dy);
				GameUtils.drawPercentBar(g, petX() + 18, petY(i) - 30, 30, 0x400000, 0xFF3030, 0xFFFFFF, pet[1] * 100 / Math.max(1, pet[2]), 100, 100);
			}
		}
		if (phase == 1 && current >= 0) {
			if (menu == 1 && cursor >= 0) {
				GameUtils.drawCursor(g, enemies[cursor].x - 16, enemies[cursor].y - 34, 28, 30, true);
			} else {
				GameUtils.drawCursor(g, fighterX() - 16, fighterY(current) - 34, 28, 30, false);
			}
		}
		if (popTimer > 0) {
			TextUtil.drawOutlined(g, popText, popX, popY - (8 - popTimer) * 2, 0xFFFFFF, 0xC00000, Graphics.HCENTER | Graphics.TOP);
			popTimer--;
		}
		// top line: round and message
		g.setColor(0x101030);
		g.fillRect(0, 0, w, 24);
		g.setColor(0xFFFFFF);
		g.drawString("第" + (turn + 1) + "回合", 4, 4, Graphics.LEFT | Graphics.TOP);
		if (message != null) {
			g.setColor(0xFFF260);
			g.drawString(message, w - 4, 4, Graphics.RIGHT | Graphics.TOP);
		}
		// bottom panel: the acting fighter and the command row or list
		int top = h - 48;
		g.setColor(0x101030);
		g.fillRect(0, top, w, 48);
		g.setColor(0x8080C0);
		g.drawRect(0, top, w - 1, 47);
		if (phase == 1 && current >= 0) {
			GameActor f = party[current];
			g.setColor(0xFFFFFF);
			g.drawString(nameOf(f) + " HP" + f.stats[3] + "/" + f.stats[16] + " MP" + f.stats[5], 4, top + 3, Graphics.LEFT | Graphics.TOP);
			int y = top + 4 + TextUtil.lineHeight;
			if (menu == 0) {
				for (int i = 0; i < 4; i++) {
					g.setColor(i == cursor ? 0xFFF260 : 0xA0A0A0);
					g.drawString(COMMANDS[i], 4 + i * (w - 8) / 4, y, Graphics.LEFT | Graphics.TOP);
				}
			} else if (menu == 1) {
				g.setColor(0xFFF260);
				g.drawString("选择目标", w / 2, y, Graphics.HCENTER | Graphics.TOP);
			} else {
				String name;
				if (menu == 2) {
					name = SkillTable.skillNames[listIds[cursor] - 1];
				} else {
					name = GameData2.itemNames[listIds[cursor] - 1] + " x" + GameData2.itemCount(listIds[cursor]);
				}
				g.setColor(0xFFF260);
				g.drawString("< " + name + " >", w / 2, y, Graphics.HCENTER | Graphics.TOP);
			}
		}
		if (phase == 3) {
			int bh = TextUtil.lineHeight * (4 + (result == 3 && drops != null ? drops.length : 0));
			int by = (h - bh) / 2;
			g.setColor(0x101030);
			g.fillRect(16, by, w - 32, bh);
			g.setColor(0xFFFFFF);
			g.drawRect(16, by, w - 33, bh - 1);
			String title = result == 3 ? "战斗胜利" : result == 4 ? "逃跑成功" : "战斗失败";
			g.drawString(title, w / 2, by + 4, Graphics.HCENTER | Graphics.TOP);
			if (result == 3) {
				g.drawString("经验 +" + expGain, w / 2, by + 4 + TextUtil.lineHeight, Graphics.HCENTER | Graphics.TOP);
				g.drawString("金钱 +" + moneyGain, w / 2, by + 4 + TextUtil.lineHeight * 2, Graphics.HCENTER | Graphics.TOP);
				for (int i = 0; drops != null && i < drops.length; i++) {
					g.drawString(drops[i], w / 2, by + 4 + TextUtil.lineHeight * (3 + i), Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
		if (phase == 1 || phase == 3) {
			HintOverlay.draw(g);
		}
	}
}
