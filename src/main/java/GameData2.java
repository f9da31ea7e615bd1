/*
 * Game-wide state lives here in static fields: the party, inventory, equipment bags, materials,
 * pets, quests, events, the current scene's row, and the save slots. Tables are read from resource
 * files the first time they are needed (loadMapData, loadTasks, loadItemNames, loadMaterials) and
 * kept afterwards. The static initializer looks at the record stores once, noting whether any save
 * slot exists and restoring the purchase record. saveGame writes everything into one byte array in
 * a fixed order that loadScene reads back field by field, so the two must always change together.
 * Lists are grown and shrunk by copying into a new array one longer or shorter, and an empty list
 * is usually null.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;

/**
 * Game-wide data: the party, inventory, equipment, materials, pets, quests, events, the current
 * scene's row of the scene table, and the saves.
 *
 * Resources read here (UTF-8 text, tables are tab separated, "-1" = none, lists split by "|"):
 * - /bin/sn.bin: "data:".."dataEnd" rows: 0 scene id, 1 title, 2 map path, 3 music name
 *   (/music/<name>.mid), 4 sprite set id (/building/s<n>sp.dat), 5 background colour (hex),
 *   6 ride mode (0 none, 1 ride, 2 fly, 3 both), 7 spawn points "x,y,dir|..", 8 exits "x,y|..",
 *   9 exit target scene ids "n|..", 10 chest spots "x,y|..", 11 gather spots "x,y,w,h|..",
 *   12 gather phases "p|..", 13 gather types (1..3) "t|..", 14 gather levels "l|..", 15 gather
 *   drops "id,rate$id,rate|..", 16 shop pictures "x,y|x,y", 17 building files "path|..",
 *   18 building keys "t,r|..", 19 table keys "key|.." (map table blocks "<key>:".."End" in this
 *   same file), 20 random encounter monster ids "id,id,.." (-1 = no random battles).
 *   Also "tips:".."tipsEnd", one loading tip per line.
 * - /bin/about.bin: "about:".."aboutEnd" = the about text (GameStrings.title).
 * - /bin/role.bin (CharacterData), /bin/skill.bin (SkillTable).
 * - /bin/item.bin: "item".."itemend" rows: 0 id (= row number from 1), 1 name.
 * - /bin/equip.bin: "equip".."equipend" (Equip); column 2 kind 0..7 = equipment slot = bag.
 * - /bin/material.bin: "material".."materialend" rows: 0 k (from 0), 1 name; material ids
 *   k*10..k*10+9 share row k's name.
 * - /bin/task.bin: "task".."taskend" rows: 0 id, 1 giver role id, 2 receiver role id,
 *   3 requirement ("-1" or "已发生事件,N"), 4 conditions per step ("|" between steps, "$" within,
 *   "-1" = none), 5 rewards per step ("|"; "-1" or "type,a,b$.."), 6 name.
 * - /bin/upgrade.bin: "role<id>:" "base:" hp= mp= attack= def= speed= "baseEnd" (level 1 stats
 *   of a new member) and "status:" .. "statusEnd" (gains per level, GameScene) "role<id>End".
 */
public final class GameData2 {
    // ---- party ----
    // roles[0] is the leader
    public static GameActor[] roles;
    /**
     * Role id written to each save; loadScene also uses it as the role whose saved position
     * findSavedPosition hands back.
     */
    public static short heroId = 1;
    /**
     * Role ids of the party. joinParty and leaveParty keep it in step with roles, and the list
     * never holds the same id twice.
     */
    public static short[] partyMembers;
    // role ids kept off the map
    public static short[] teamIds;
    // by role id - 1 (CharacterData)
    public static String[] roleNames;
    /**
     * Sprite file per role, indexed by role id - 1. createMember calls CharacterData.load first
     * when this is still null.
     */
    public static String[] actorSprites;
    public static String[] portraitFiles;
    /**
     * Grown one actor at a time by registerActor; resetGame, resetSession and loadScene set it
     * back to null.
     */
    public static GameActor[] markedActors;
    // trail entries between followers
    public static int spacing = 4;

    // ---- inventory ----
    public static int money;
    // rows {id, count}
    public static short[][] inventory;
    /**
     * Rows of item.bin, parsed once by loadItemNames.
     */
    public static String[][] itemTable;
    /**
     * Column 1 of each itemTable row in row order. Because ids count rows from 1, item id n has
     * the name itemNames[n - 1].
     */
    public static String[] itemNames;
    public static String[][] equipTable;
    // one bag per equipment kind (slot 0..7)
    public static Equip[][] equipBags;
    public static int equipCapacity = 40;
    // rows {id, count}
    public static short[][] materials;
    /**
     * One name per material.bin row. Ids k*10..k*10+9 share row k, so material 37 takes
     * materialNames[3].
     */
    public static String[] materialNames;
    public static String[][] materialTable;
    /**
     * Owned pets. After syncPet each one's actor shares the pet's stats array, so a change made
     * through the actor is also a change to the pet.
     */
    public static DataBlock[] pets;
    public static int petSlots = 3;
    /**
     * Multiplies the level in every stat formula of addPet.
     */
    public static int petGrade = 1;
    /**
     * Number of pets with fighting set. addPet raises it and removePet lowers it, and saves keep
     * it.
     */
    public static int battlePets;
    // {level, exp, next} for the three gathering skills
    public static short[][] gatherSkills;
    /**
     * resetGame makes this 11 rows holding one short each; it is stored with the save as rows.
     */
    public static short[][] gearData;
    public static int refineCount;

    // ---- quests and events ----
    public static short[] questIds;
    /**
     * Runs in parallel with questIds and questProgress: the same index means the same quest in all
     * three.
     */
    public static DataBlock[] quests;
    public static short[] questProgress;
    /**
     * Quest ids handed to removeTask, each recorded once.
     */
    public static short[] finishedQuests;
    /**
     * Rows of task.bin, parsed once by loadTasks.
     */
    private static String[][] taskTable;
    /**
     * Ids of events marked by removeEvent. isEventRemoved tests this list and restoreEvent takes
     * ids back out of it.
     */
    public static int[] eventsDone;
    public static int coverId;
    public static boolean coverShown;
    public static boolean coverPending;

    // ---- scene ----
    public static short sceneId;
    public static byte phase = 1;
    public static byte savedStage = 1;
    public static int cycle = 1;
    public static int startSceneId = 1;
    public static int introSceneId = 91;
    public static String sceneName;
    /**
     * Rows of the "data:" block of sn.bin, with columns as listed above. selectScene and
     * isSceneValid search column 0 for the scene id.
     */
    public static String[][] sceneNameTable;
    /**
     * Column 1 of each sceneNameTable row in the same order. loadMapData rebuilds it from null, so
     * it never holds the titles twice.
     */
    public static String[] sceneTitles;
    public static String sceneData;
    public static String colorTableText;
    /**
     * The whole text of sn.bin, kept after loading because the map table blocks "<key>:".."End"
     * live in that same text.
     */
    public static String mapTableText;
    /**
     * Everything from here to encounters is filled by selectScene from one table row. Columns that
     * hold "-1" or nothing become null.
     */
    public static int spriteSetId;
    public static String[] spawnPoints;
    public static String[] exitStrings;
    public static String[] exitNames;
    public static String[] chestSpots;
    public static String[] shopPictures;
    public static String[] buildingFiles;
    public static String[] buildingKeys;
    public static String[] tableKeys;
    public static String[] loadingTips;
    public static byte tipIndex;
    public static String[] gatherSpots;
    public static String[] gatherDrops;
    public static byte[] gatherPhases;
    public static byte[] gatherTypes;
    public static byte[] gatherLevels;
    public static String musicName;
    public static int backgroundColor;
    public static short[] encounters;
    /**
     * Column 6 of the row: 0 none, 1 ride, 2 fly, 3 both.
     */
    public static byte rideMode;
    public static String rideAnim = "/av/ride.av";
    public static String hideAnimation = "/av/fly.av";
    public static String flyTargetA = "/av/flyUp.av";
    public static String dropTarget = "/av/flyDown.av";
    /**
     * loadScene sets this so that entering the scene uses the saved leader position. resetGame and
     * resetSession clear it.
     */
    public static boolean restorePosition;
    public static boolean useDefaultSpawn;
    public static boolean skipEnabled;
    public static boolean skipped;
    public static boolean endingActive;
    public static boolean skipTitle;
    // respawn scene and its entry point
    public static short respawnScene;
    public static byte respawnEntry;
    /**
     * Cleared by startNewRound, so chests can be opened again in the next round.
     */
    public static short[] openedBoxes;

    // ---- saves ----
    public static String slotStore1 = "save1";
    public static String slotStore2 = "save2";
    public static String slotStore3 = "save3";
    public static String summaryStore = "saveinfo";
    public static String purchaseRecord = "buyrec";
    /**
     * Set at start-up when any of the three slot stores exists, and again after each saveGame that
     * succeeds.
     */
    public static boolean hasSaveData;
    public static boolean summaryLoaded;
    /**
     * The first byte of each slot's summary (saveProgress writes 1). loadSummary writes 0 when a
     * slot has no summary.
     */
    public static byte[] slotValid = new byte[3];
    public static String[] slotNames = new String[3];
    public static short[] slotLevels = new short[3];
    public static short[] slotYears = new short[3];
    public static byte[] slotMonths = new byte[3];
    public static byte[] slotDays = new byte[3];
    public static byte[] slotHours = new byte[3];
    public static byte[] slotMinutes = new byte[3];
    public static byte[] slotSeconds = new byte[3];
    /**
     * Thumbnails of the first two slots that have a summary, counted in slot order and not by slot
     * number.
     */
    public static int[] thumbPixels1;
    public static int[] thumbPixels2;
    /**
     * Thumbnail size passed to captureRadarTiles in saveProgress: 48 * 48 = 2304 ints, well within
     * the short length prefix.
     */
    public static int thumbWidth = 48;
    public static int thumbHeight = 48;
    // leader position read from a save (findSavedPosition)
    private static AnimationData savedPosition;
    private static short savedRoleId;

    static {
        // MIDP listRecordStores returns null when the suite owns no store, and the loop condition
        // allows for that.
        try {
            String[] names = RecordStore.listRecordStores();
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i].equals(slotStore1) || names[i].equals(slotStore2) || names[i].equals(slotStore3)) {
                    // Each of the three slot stores counts as a save. A store can exist even when
                    // its record is empty.
                    hasSaveData = true;
                } else if (names[i].equals(purchaseRecord)) {
                    // The purchase state is restored once, when the class loads.
                    loadRecord(purchaseRecord);
                }
            }
        } catch (Exception e) {
            // A failure here is only printed; hasSaveData keeps whatever value it had reached.
            e.printStackTrace();
        }
    }

    // ================= party =================

    public static GameActor createMember(int id) {
        // CharacterData.load fills actorSprites and roleNames. Role ids start at 1, which is why
        // both lists are read at id - 1.
        if (actorSprites == null) {
            CharacterData.load();
        }
        AnimatedSprite sprite = new AnimatedSprite();
        sprite.load(actorSprites[id - 1]);
        GameActor actor = new GameActor(sprite);
        actor.type = 1;
        actor.id = (short) id;
        actor.name = roleNames[id - 1];
        // One slot per equipment kind 0..7, the same kinds that choose a bag in bagOf.
        actor.equipment = new Equip[8];
        // Gives the new actor level 1 stats with HP and MP full, so a member is ready straight
        // after createMember.
        baseStats(actor);
        return actor;
    }

    /**
     * Gives a role without stats its level 1 stats and makes it a party member.
     */
    public static void initMember(GameActor actor) {
        // An actor that already has stats (one read from a save, for example) keeps them.
        if (actor.stats == null) {
            baseStats(actor);
        }
        actor.inBattle = true;
        joinParty(actor);
    }

    /**
     * Level 1 stats from upgrade.bin role<id> base block; HP and MP full.
     */
    private static void baseStats(GameActor actor) {
        // For role 3 this cuts "role3:".."role3End" out of upgrade.bin, then "base:".."baseEnd"
        // out of that block, and reads the key=value numbers from it.
        String role = new StringBuffer().append("role").append(actor.id).toString();
        String base = TextUtil.extractBlock(TextUtil.extractBlock(TextUtil.readFile("/bin/upgrade.bin"), new StringBuffer().append(role).append(":").toString(), new StringBuffer().append(role).append("End").toString()), "base:", "baseEnd");
        actor.stats = new int[GameActor.capacity];
        actor.stats[0] = 1;
        // the level-up threshold formula of GameScene for level 1: 3 * (2^4 + 5) / 20
        actor.stats[2] = 3;
        // stats[4], [6], [7], [8] and [9] take hp, mp, attack, def and speed. stats[3] and [5] are
        // the current HP and MP that applyStats caps and handleDefeat refills.
        actor.stats[4] = TextUtil.readInt(base, "hp");
        actor.stats[6] = TextUtil.readInt(base, "mp");
        actor.stats[7] = TextUtil.readInt(base, "attack");
        actor.stats[8] = TextUtil.readInt(base, "def");
        actor.stats[9] = TextUtil.readInt(base, "speed");
        actor.stats[10] = 100;
        if (actor.equipment == null) {
            actor.equipment = new Equip[8];
        }
        // Computes the maxima first, while stats[3] and stats[5] are still 0, so the caps inside
        // applyStats change nothing. The two lines after it then fill HP and MP to those maxima.
        applyStats(actor);
        actor.stats[3] = actor.stats[16];
        actor.stats[5] = actor.stats[17];
    }

    /**
     * An actor that is already present, either as the same object or with the same id, leaves
     * everything unchanged.
     */
    public static void joinParty(GameActor actor) {
        for (int i = 0; roles != null && i < roles.length; i++) {
            if (roles[i] == actor || roles[i].id == actor.id) {
                return;
            }
        }
        if (roles == null) {
            roles = new GameActor[] { actor };
        } else {
            // A newcomer goes to the end of the list, so the leader at index 0 never changes here.
            GameActor[] grown = new GameActor[roles.length + 1];
            System.arraycopy(roles, 0, grown, 0, roles.length);
            grown[roles.length] = actor;
            roles = grown;
        }
        actor.inBattle = true;
        if (!TextUtil.containsShort(partyMembers, actor.id)) {
            partyMembers = TextUtil.append(partyMembers, actor.id);
        }
        // The leader's path is rebuilt only when there are followers to place and the leader
        // already has a trail.
        if (roles.length > 1 && roles[0].trail != null) {
            roles[0].buildPath();
        }
    }

    /**
     * The search starts at index 1, so the leader is never taken out of roles.
     */
    public static void leaveParty(int id) {
        // the leader stays
        for (int i = 1; roles != null && i < roles.length; i++) {
            if (roles[i].id == id) {
                GameActor[] left = new GameActor[roles.length - 1];
                System.arraycopy(roles, 0, left, 0, i);
                System.arraycopy(roles, i + 1, left, i, roles.length - i - 1);
                roles = left;
                break;
            }
        }
        // Runs whether or not a follower matched, so partyMembers loses the id in every case.
        partyMembers = TextUtil.removeShort(partyMembers, id);
        if (roles != null && roles[0].trail != null) {
            roles[0].buildPath();
        }
    }

    /**
     * Recomputes max HP (stats[16]) and max MP (stats[17]) from the base stats and equipment.
     */
    public static void applyStats(GameActor actor) {
        // Does nothing for a null actor or an actor without stats.
        if (actor == null || actor.stats == null) {
            return;
        }
        if (actor.equipment == null) {
            actor.equipment = new Equip[8];
        }
        // stats[16] comes from getMaxHp and stats[17] from getLuck. These two are the caps used
        // for current HP and MP.
        actor.stats[16] = actor.getMaxHp();
        actor.stats[17] = actor.getLuck();
        // Lowers the current values only. With 120 HP and a new maximum of 100 after taking off
        // gear, HP becomes 100; a higher maximum does not raise current HP.
        if (actor.stats[3] > actor.stats[16]) {
            actor.stats[3] = actor.stats[16];
        }
        if (actor.stats[5] > actor.stats[17]) {
            actor.stats[5] = actor.stats[17];
        }
    }

    public static void refreshParty(GameActor[] members) {
        for (int i = 0; members != null && i < members.length; i++) {
            applyStats(members[i]);
        }
    }

    /**
     * Does the same as refreshParty.
     */
    public static void releaseHeroes(GameActor[] members) {
        refreshParty(members);
    }

    public static void clearHeroes(GameActor[] members) {
    }

    /**
     * A skill already learnt is not added a second time.
     */
    public static void learnSkill(GameActor actor, int skillId) {
        if (!TextUtil.containsShort(actor.learnedSkills, skillId)) {
            actor.learnedSkills = TextUtil.append(actor.learnedSkills, skillId);
        }
    }

    public static boolean hasSkill(GameActor actor, int skillId) {
        return actor != null && TextUtil.containsShort(actor.learnedSkills, skillId);
    }

    /**
     * Members that fight, or null when none does.
     */
    public static GameActor[] battleParty() {
        // The first pass counts and the second fills, so the result has exactly one entry per
        // fighting member, in party order.
        int n = 0;
        for (int i = 0; roles != null && i < roles.length; i++) {
            if (roles[i].inBattle) {
                n++;
            }
        }
        if (n == 0) {
            return null;
        }
        GameActor[] party = new GameActor[n];
        n = 0;
        for (int i = 0; i < roles.length; i++) {
            if (roles[i].inBattle) {
                party[n++] = roles[i];
            }
        }
        return party;
    }

    /**
     * Keeps the order of roles, not the order of ids. The result is an empty array, never null,
     * when nothing matches.
     */
    public static GameActor[] partyOf(short[] ids) {
        int n = 0;
        for (int i = 0; roles != null && i < roles.length; i++) {
            if (TextUtil.containsShort(ids, roles[i].id)) {
                n++;
            }
        }
        GameActor[] team = new GameActor[n];
        n = 0;
        for (int i = 0; roles != null && i < roles.length; i++) {
            if (TextUtil.containsShort(ids, roles[i].id)) {
                team[n++] = roles[i];
            }
        }
        return team;
    }

    /**
     * Places each follower on the leader's trail, spacing entries apart.
     */
    public static void syncParty() {
        if (roles == null) {
            return;
        }
        // Each trail entry is {x, y, direction}, as the indexing below reads it.
        short[][] trail = roles[0].trail;
        for (int i = 1; i < roles.length; i++) {
            // With no trail, every follower is put on the leader's spot.
            if (trail == null) {
                roles[i].setPosition(roles[0].x, roles[0].y);
                continue;
            }
            // Follower i stands i * spacing entries back. With spacing 4, follower 2 takes entry
            // 8; on a trail of only 6 entries it is clamped to entry 5.
            int k = i * spacing;
            if (k > trail.length - 1) {
                k = trail.length - 1;
            }
            roles[i].setPosition(trail[k][0], trail[k][1]);
            // The direction is set only when it changes.
            if (roles[i].direction != trail[k][2]) {
                roles[i].setDirection(trail[k][2]);
            }
        }
    }

    /**
     * Spreads followers over about 16 pixels of movement. A step of 4 gives 4 and a step of 3
     * gives 5 (integer division); a step of 0 or less gives 4. A step above 16 gives 0 and is
     * raised to 1.
     */
    public static void updateSpacing(byte step) {
        spacing = step > 0 ? 16 / step : 4;
        if (spacing < 1) {
            spacing = 1;
        }
    }

    /**
     * Returns the position from the last loadScene only when asked about that save's hero; for any
     * other role, or after resetGame, it returns null.
     */
    public static AnimationData findSavedPosition(int roleId) {
        if (savedPosition != null && savedRoleId == roleId) {
            return savedPosition;
        }
        return null;
    }

    public static void registerActor(GameActor actor) {
        if (markedActors == null) {
            markedActors = new GameActor[] { actor };
        } else {
            GameActor[] grown = new GameActor[markedActors.length + 1];
            System.arraycopy(markedActors, 0, grown, 0, markedActors.length);
            grown[markedActors.length] = actor;
            markedActors = grown;
        }
    }

    // ================= items, materials =================

    private static short[][] addRow(short[][] rows, int id, int n) {
        for (int i = 0; rows != null && i < rows.length; i++) {
            if (rows[i][0] == id) {
                rows[i][1] = (short) (rows[i][1] + n);
                return rows;
            }
        }
        return TextUtil.appendShortRow(rows, new short[] { (short) id, (short) n });
    }

    /**
     * A row whose count falls to 0 or below is cut out; asking for more than is held removes the
     * row as well. Removing the only row returns null, and an unknown id leaves the rows as they
     * are.
     */
    private static short[][] deductRow(short[][] rows, int id, int n) {
        for (int i = 0; rows != null && i < rows.length; i++) {
            if (rows[i][0] == id) {
                rows[i][1] = (short) (rows[i][1] - n);
                if (rows[i][1] > 0) {
                    return rows;
                }
                if (rows.length == 1) {
                    return null;
                }
                short[][] left = new short[rows.length - 1][];
                System.arraycopy(rows, 0, left, 0, i);
                System.arraycopy(rows, i + 1, left, i, rows.length - i - 1);
                return left;
            }
        }
        return rows;
    }

    /**
     * 0 when the id has no row or there are no rows at all.
     */
    private static int rowCount(short[][] rows, int id) {
        for (int i = 0; rows != null && i < rows.length; i++) {
            if (rows[i][0] == id) {
                return rows[i][1];
            }
        }
        return 0;
    }

    public static void addItem(int id, int n) {
        inventory = addRow(inventory, id, n);
    }

    public static void deductItem(int id, int n) {
        inventory = deductRow(inventory, id, n);
    }

    public static int itemCount(int id) {
        return rowCount(inventory, id);
    }

    /**
     * Fresh {id, count} arrays, so changing the copy leaves inventory untouched. null stays null.
     */
    public static short[][] copyInventory() {
        if (inventory == null) {
            return null;
        }
        short[][] copy = new short[inventory.length][];
        for (int i = 0; i < inventory.length; i++) {
            copy[i] = new short[] { inventory[i][0], inventory[i][1] };
        }
        return copy;
    }

    public static void loadItemNames() {
        if (itemTable == null) {
            // The table and the name list are each built once; later calls reuse them.
            itemTable = TextUtil.parseTable(TextUtil.readFile("/bin/item.bin"), "item", "itemend", null, "\t");
        }
        if (itemNames == null) {
            for (int i = 0; itemTable != null && i < itemTable.length; i++) {
                itemNames = TextUtil.append(itemNames, itemTable[i][1]);
            }
        }
    }

    public static void addMaterial(int id, int n) {
        materials = addRow(materials, id, n);
    }

    public static void deductMaterial(int id, int n) {
        materials = deductRow(materials, id, n);
    }

    public static int materialCount(int id) {
        return rowCount(materials, id);
    }

    public static void loadMaterials() {
        // Guarded by materialNames, so the table is parsed and the names are added only while that
        // list is still null.
        if (materialNames == null) {
            materialTable = TextUtil.parseTable(TextUtil.readFile("/bin/material.bin"), "material", "materialend", null, "\t");
            for (int i = 0; materialTable != null && i < materialTable.length; i++) {
                materialNames = TextUtil.append(materialNames, materialTable[i][1]);
            }
        }
    }

    // ================= equipment =================

    private static int bagOf(int id) {
        // Makes sure Equip.kinds is loaded. Ids start at 1, and a kind outside 0..7 puts the piece
        // in bag 0.
        Equip.loadTables();
        int kind = Equip.kinds[id - 1];
        return kind >= 0 && kind < 8 ? kind : 0;
    }

    /**
     * Adds n pieces (n <= 0 adds one) to the bag of their kind.
     */
    public static void addEquipment(int id, int n) {
        if (n <= 0) {
            n = 1;
        }
        if (equipBags == null) {
            equipBags = new Equip[8][];
        }
        int bag = bagOf(id);
        // Each piece is its own Equip object, even when n pieces share the same id.
        for (int k = 0; k < n; k++) {
            Equip equip = new Equip(id);
            if (equipBags[bag] == null) {
                equipBags[bag] = new Equip[] { equip };
            } else {
                Equip[] grown = new Equip[equipBags[bag].length + 1];
                System.arraycopy(equipBags[bag], 0, grown, 0, equipBags[bag].length);
                grown[equipBags[bag].length] = equip;
                equipBags[bag] = grown;
            }
        }
    }

    /**
     * Removes the first piece with this id, searching bag by bag; worn equipment is not searched.
     * A bag that loses its last piece becomes null.
     */
    public static void deductEquip(int id) {
        for (int b = 0; equipBags != null && b < equipBags.length; b++) {
            for (int i = 0; equipBags[b] != null && i < equipBags[b].length; i++) {
                if (equipBags[b][i].equipIndex == id) {
                    Equip[] left = null;
                    if (equipBags[b].length > 1) {
                        left = new Equip[equipBags[b].length - 1];
                        System.arraycopy(equipBags[b], 0, left, 0, i);
                        System.arraycopy(equipBags[b], i + 1, left, i, equipBags[b].length - i - 1);
                    }
                    equipBags[b] = left;
                    return;
                }
            }
        }
    }

    /**
     * True when a piece with this id is in a bag or worn by a party member.
     */
    public static boolean hasEquip(int id) {
        // Searches the bags first, then every slot of every party member.
        for (int b = 0; equipBags != null && b < equipBags.length; b++) {
            for (int i = 0; equipBags[b] != null && i < equipBags[b].length; i++) {
                if (equipBags[b][i].equipIndex == id) {
                    return true;
                }
            }
        }
        for (int r = 0; roles != null && r < roles.length; r++) {
            for (int i = 0; roles[r].equipment != null && i < roles[r].equipment.length; i++) {
                if (roles[r].equipment[i] != null && roles[r].equipment[i].equipIndex == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Equipment ids start at 1, so the name index is one less.
     */
    public static int getEquipNameIndex(int equipIndex) {
        return equipIndex - 1;
    }

    /**
     * Every piece in the bags, bag by bag.
     */
    public static Equip[] loadEquipList() {
        // Returns null, not an empty array, when every bag is empty.
        Equip[] list = null;
        for (int b = 0; equipBags != null && b < equipBags.length; b++) {
            for (int i = 0; equipBags[b] != null && i < equipBags[b].length; i++) {
                if (list == null) {
                    list = new Equip[] { equipBags[b][i] };
                } else {
                    Equip[] grown = new Equip[list.length + 1];
                    System.arraycopy(list, 0, grown, 0, list.length);
                    grown[list.length] = equipBags[b][i];
                    list = grown;
                }
            }
        }
        return list;
    }

    /**
     * The skill ids the leader has learnt.
     */
    public static short[] loadLawList() {
        // Hands back the leader's own array, so changes to it reach the leader.
        return roles == null ? null : roles[0].learnedSkills;
    }

    // ================= pets =================

    /**
     * A pet of the given monster kind at level lvl (below 1: level 1) and grade petGrade. No data
     * file gives pet stats; they grow plainly with level and grade. It fights when no other pet does.
     */
    public static void addPet(int kind, int lvl) {
        // Example at level 3 and grade 1: stats[2] and [1] are 50, [3] 14, [4] 8, [5] 6, [16] 1,
        // [17] 100, and [19] and [18] are 25.
        if (lvl < 1) {
            lvl = 1;
        }
        DataBlock pet = new DataBlock();
        pet.kind = (short) kind;
        pet.stats = new int[GameActor.capacity];
        pet.stats[0] = lvl;
        pet.stats[2] = 20 + 10 * lvl * petGrade;
        pet.stats[1] = pet.stats[2];
        pet.stats[3] = 5 + 3 * lvl * petGrade;
        pet.stats[4] = 2 + 2 * lvl * petGrade;
        pet.stats[5] = 3 + lvl * petGrade;
        pet.stats[16] = petGrade;
        pet.stats[17] = 100;
        pet.stats[19] = 10 + 5 * lvl * petGrade;
        pet.stats[18] = pet.stats[19];
        // Only a pet added while no pet fights is set to fight, and battlePets then counts it.
        if (battlePets == 0) {
            pet.fighting = true;
            battlePets++;
        }
        // Creates the pet's actor before the pet is listed, so every listed pet has one.
        syncPet(pet);
        if (pets == null) {
            pets = new DataBlock[] { pet };
        } else {
            DataBlock[] grown = new DataBlock[pets.length + 1];
            System.arraycopy(pets, 0, grown, 0, pets.length);
            grown[pets.length] = pet;
            pets = grown;
        }
    }

    /**
     * Finds the pet by actor identity. If it was fighting, battlePets drops by one; when the last
     * pet goes, pets becomes null.
     */
    public static void removePet(GameActor actor, int mode) {
        for (int i = 0; pets != null && i < pets.length; i++) {
            if (pets[i].actor == actor) {
                if (pets[i].fighting) {
                    battlePets--;
                }
                DataBlock[] left = null;
                if (pets.length > 1) {
                    left = new DataBlock[pets.length - 1];
                    System.arraycopy(pets, 0, left, 0, i);
                    System.arraycopy(pets, i + 1, left, i, pets.length - i - 1);
                }
                pets = left;
                return;
            }
        }
    }

    public static boolean hasPet(int kind) {
        for (int i = 0; pets != null && i < pets.length; i++) {
            if (pets[i].kind == kind) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the pet its actor (the monster sprite) sharing the pet's stats.
     */
    public static void syncPet(DataBlock pet) {
        // The actor is made once, from the monster sprite of the pet's kind. On later calls only
        // the id, the shared stats and the fighting flag are copied onto it again.
        if (pet.actor == null) {
            pet.actor = new GameActor(GameUtils.loadMonsterAnimation(pet.kind));
            pet.actor.type = 1;
        }
        pet.actor.id = pet.kind;
        // Shares the array rather than copying it, so writePets saves whatever the actor's battles
        // changed.
        pet.actor.stats = pet.stats;
        pet.actor.inBattle = pet.fighting;
    }

    public static void refreshPets(DataBlock[] list) {
        for (int i = 0; list != null && i < list.length; i++) {
            syncPet(list[i]);
        }
    }

    /**
     * The fighting pets, or null when none fights.
     */
    public static DataBlock[] petTeam() {
        // Built the same way as battleParty: count, then fill an array of exactly that size.
        int n = 0;
        for (int i = 0; pets != null && i < pets.length; i++) {
            if (pets[i].fighting) {
                n++;
            }
        }
        if (n == 0) {
            return null;
        }
        DataBlock[] team = new DataBlock[n];
        n = 0;
        for (int i = 0; i < pets.length; i++) {
            if (pets[i].fighting) {
                team[n++] = pets[i];
            }
        }
        return team;
    }

    // ================= quests and events =================

    private static void loadTasks() {
        // The table is parsed once; later calls return at once.
        if (taskTable != null) {
            return;
        }
        taskTable = TextUtil.parseTable(TextUtil.readFile("/bin/task.bin"), "task", "taskend", null, "\t");
        // Rebuilt from scratch so that row i of markers ({id, giver, receiver}) and of
        // requirements always matches row i of taskTable.
        DataBlock.markers = null;
        DataBlock.requirements = null;
        for (int i = 0; taskTable != null && i < taskTable.length; i++) {
            DataBlock.markers = TextUtil.appendShortRow(DataBlock.markers, new short[] { TextUtil.parseShort(taskTable[i][0]), TextUtil.parseShort(taskTable[i][1]), TextUtil.parseShort(taskTable[i][2]) });
            DataBlock.requirements = TextUtil.append(DataBlock.requirements, taskTable[i][3]);
        }
    }

    /**
     * Matches column 0 against the id. It returns null for an id the table does not have.
     */
    private static DataBlock createQuest(int id) {
        loadTasks();
        for (int i = 0; taskTable != null && i < taskTable.length; i++) {
            if (TextUtil.parseInt(taskTable[i][0]) == id) {
                DataBlock quest = new DataBlock();
                quest.questId = (short) id;
                // Column 4 "-1" means the quest has no conditions; otherwise there is one entry
                // per step.
                quest.conditions = taskTable[i][4].equals("-1") ? null : TextUtil.split(taskTable[i][4], "|");
                quest.rewards = TextUtil.split(taskTable[i][5], "|");
                quest.step = 1;
                // One more than the number of reward steps. Rewards "a|b" give 2 entries, so
                // stepCount is 3 and step starts at 1.
                quest.stepCount = (byte) (quest.rewards.length + 1);
                return quest;
            }
        }
        return null;
    }

    /**
     * A quest that is already active, or an id not in task.bin, changes nothing.
     */
    public static void addTask(int id) {
        if (TextUtil.containsShort(questIds, id)) {
            return;
        }
        DataBlock quest = createQuest(id);
        if (quest == null) {
            return;
        }
        // The three parallel lists grow together, with progress starting at 0.
        questIds = TextUtil.append(questIds, id);
        questProgress = TextUtil.append(questProgress, 0);
        DataBlock[] grown = new DataBlock[quests == null ? 1 : quests.length + 1];
        if (quests != null) {
            System.arraycopy(quests, 0, grown, 0, quests.length);
        }
        grown[grown.length - 1] = quest;
        quests = grown;
    }

    /**
     * Removes the quest at the same index from all three parallel lists; taking out the last quest
     * leaves all three null.
     */
    public static void removeTask(int id) {
        for (int i = 0; questIds != null && i < questIds.length; i++) {
            if (questIds[i] == id) {
                if (questIds.length == 1) {
                    questIds = null;
                    questProgress = null;
                    quests = null;
                } else {
                    short[] ids = new short[questIds.length - 1];
                    short[] progress = new short[questIds.length - 1];
                    DataBlock[] left = new DataBlock[questIds.length - 1];
                    for (int j = 0, k = 0; j < questIds.length; j++) {
                        if (j != i) {
                            ids[k] = questIds[j];
                            progress[k] = questProgress[j];
                            left[k++] = quests[j];
                        }
                    }
                    questIds = ids;
                    questProgress = progress;
                    quests = left;
                }
                break;
            }
        }
        // The id is recorded as finished even when it was not active, but never twice.
        if (!TextUtil.containsShort(finishedQuests, id)) {
            finishedQuests = TextUtil.append(finishedQuests, id);
        }
    }

    /**
     * Marks the event by adding its id to eventsDone once.
     */
    public static void removeEvent(int id) {
        if (!TextUtil.containsInt(eventsDone, id)) {
            eventsDone = TextUtil.append(eventsDone, id);
        }
    }

    /**
     * removeEvent never adds an id twice, so removing the first match takes the id out completely.
     */
    public static void restoreEvent(int id) {
        for (int i = 0; eventsDone != null && i < eventsDone.length; i++) {
            if (eventsDone[i] == id) {
                eventsDone = TextUtil.removeAt(eventsDone, i);
                return;
            }
        }
    }

    public static boolean isEventRemoved(int id) {
        return TextUtil.containsInt(eventsDone, id);
    }

    // ================= scenes =================

    public static void setStage(byte stage) {
        phase = stage;
    }

    /**
     * "-1", an empty cell or null gives null; anything else is split on "|".
     */
    private static String[] list(String cell) {
        if (cell == null || cell.equals("-1") || cell.equals("")) {
            return null;
        }
        return TextUtil.split(cell, "|");
    }

    private static byte[] bytes(String cell) {
        if (cell == null || cell.equals("-1") || cell.equals("")) {
            return null;
        }
        return TextUtil.splitToBytes(cell, "|");
    }

    /**
     * Loads the fields of scene id's row; nothing changes when there is no such row. sceneId is
     * left to the caller.
     */
    public static void selectScene(int id) {
        // The tables are loaded on demand, and the first row with a matching id is used.
        if (sceneNameTable == null || sceneTitles == null) {
            loadMapData();
        }
        for (int i = 0; sceneNameTable != null && i < sceneNameTable.length; i++) {
            String[] row = sceneNameTable[i];
            if (TextUtil.parseInt(row[0]) == id) {
                sceneName = row[2];
                // "-1" means the scene has no music.
                musicName = row[3].equals("-1") ? null : row[3];
                spriteSetId = TextUtil.parseInt(row[4]);
                backgroundColor = TextUtil.parseHexInt(row[5]);
                rideMode = TextUtil.parseByte(row[6]);
                spawnPoints = list(row[7]);
                exitStrings = list(row[8]);
                exitNames = list(row[9]);
                chestSpots = list(row[10]);
                gatherSpots = list(row[11]);
                gatherPhases = bytes(row[12]);
                gatherTypes = bytes(row[13]);
                gatherLevels = bytes(row[14]);
                gatherDrops = list(row[15]);
                shopPictures = list(row[16]);
                buildingFiles = list(row[17]);
                buildingKeys = list(row[18]);
                tableKeys = list(row[19]);
                // "-1" turns random battles off; otherwise the monster ids are separated by
                // commas.
                encounters = row[20].equals("-1") ? null : TextUtil.parseShortArray(row[20], ",");
                return;
            }
        }
    }

    /**
     * Unlike selectScene, this does not load the table, so it answers false until loadMapData has
     * run.
     */
    public static boolean isSceneValid(int id) {
        for (int i = 0; sceneNameTable != null && i < sceneNameTable.length; i++) {
            if (TextUtil.parseInt(sceneNameTable[i][0]) == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * sn.bin is read once and gives the scene rows, the titles and the loading tips. The raw text
     * is also kept for the map table blocks, and the about text and task table are loaded too.
     */
    public static void loadMapData() {
        String text = TextUtil.readFile("/bin/sn.bin");
        sceneNameTable = TextUtil.parseTable(text, "data:", "dataEnd", null, "\t");
        sceneTitles = null;
        for (int i = 0; sceneNameTable != null && i < sceneNameTable.length; i++) {
            sceneTitles = TextUtil.append(sceneTitles, sceneNameTable[i][1]);
        }
        // Loading tips come from the "tips:".."tipsEnd" block, one per line.
        loadingTips = TextUtil.parseList(text, "tips:", "tipsEnd", null);
        mapTableText = text;
        GameStrings.title = TextUtil.extractBlock(TextUtil.readFile("/bin/about.bin"), "about:", "aboutEnd");
        loadTasks();
    }

    /**
     * 失败处理: the party is healed and taken to the respawn scene and entry point.
     */
    public static void handleDefeat() {
        // Every role gets full HP and MP again from stats[16] and [17]; pets are left as they are.
        for (int i = 0; roles != null && i < roles.length; i++) {
            if (roles[i].stats != null) {
                roles[i].stats[3] = roles[i].stats[16];
                roles[i].stats[5] = roles[i].stats[17];
            }
        }
        if (respawnScene > 0) {
            // Set before changeStage so it is already in place when the new stage is entered.
            GameScene.entryDirection = respawnEntry;
            Game.instance.scene.changeStage(respawnScene);
        }
    }

    /**
     * New game: the hero (role 1) alone, nothing owned, stage 1 of the first round.
     */
    public static void resetGame() {
        // Role tables and scene tables have to be loaded before createMember and before any later
        // scene lookup.
        CharacterData.load();
        if (sceneNameTable == null || sceneTitles == null) {
            loadMapData();
        }
        // The party is emptied first, so joinParty inside initMember makes the hero the leader at
        // index 0.
        roles = null;
        partyMembers = null;
        teamIds = null;
        markedActors = null;
        heroId = 1;
        initMember(createMember(1));
        money = 0;
        inventory = null;
        materials = null;
        equipBags = null;
        pets = null;
        // Pets left with the keeper are cleared along with the party's own pets.
        CraftScreen.storedPets = null;
        petSlots = 3;
        petGrade = 1;
        battlePets = 0;
        // Each of the three skills starts as {level 1, exp 0, next 100}.
        gatherSkills = new short[3][3];
        for (int i = 0; i < 3; i++) {
            gatherSkills[i][0] = 1;
            gatherSkills[i][2] = 100;
        }
        gearData = new short[11][1];
        refineCount = 0;
        // Also clears quests, events, opened boxes and off-map roles, the same as a second round
        // does.
        startNewRound();
        sceneId = 0;
        phase = 1;
        savedStage = 1;
        cycle = 1;
        respawnScene = 0;
        respawnEntry = 0;
        restorePosition = false;
        useDefaultSpawn = false;
        endingActive = false;
        skipped = false;
        // With this null, findSavedPosition returns null and the hero does not go to a position
        // from an earlier load.
        savedPosition = null;
    }

    /**
     * Second round: party, items, money and pets stay; quests, events, opened boxes and the
     * off-map roles start over.
     */
    public static void startNewRound() {
        // Party, items, money and pets are left alone here; resetGame clears those itself.
        questIds = null;
        quests = null;
        questProgress = null;
        finishedQuests = null;
        eventsDone = null;
        openedBoxes = null;
        teamIds = null;
    }

    public static void resetSession() {
        skipEnabled = false;
        endingActive = false;
        coverPending = false;
        restorePosition = false;
        useDefaultSpawn = false;
        markedActors = null;
    }

    // ================= saves =================

    private static void writeShorts(DataOutputStream out, short[] a) throws Exception {
        // The length -1 stands for null, so null reads back as null and an empty array reads back
        // as an empty array.
        out.writeShort(a == null ? -1 : a.length);
        for (int i = 0; a != null && i < a.length; i++) {
            out.writeShort(a[i]);
        }
    }

    private static short[] readShorts(DataInputStream in) throws Exception {
        int n = in.readShort();
        if (n < 0) {
            return null;
        }
        short[] a = new short[n];
        for (int i = 0; i < n; i++) {
            a[i] = in.readShort();
        }
        return a;
    }

    /** Pets in the party or left with the keeper: kind, stats, fighting flag, skills. */
    private static void writePets(DataOutputStream out, DataBlock[] list) throws Exception {
        // Only a count is written, with 0 for null. readPets returns null for 0, so an empty list
        // comes back as null.
        out.writeShort(list == null ? 0 : list.length);
        for (int i = 0; list != null && i < list.length; i++) {
            out.writeShort(list[i].kind);
            writeInts(out, list[i].stats);
            out.writeBoolean(list[i].fighting);
            // A pet's skills are kept on its actor, not on the DataBlock.
            writeShorts(out, list[i].actor == null ? null : list[i].actor.learnedSkills);
        }
    }

    private static DataBlock[] readPets(DataInputStream in) throws Exception {
        int n = in.readShort();
        if (n <= 0) {
            return null;
        }
        DataBlock[] list = new DataBlock[n];
        for (int i = 0; i < n; i++) {
            list[i] = new DataBlock();
            list[i].kind = in.readShort();
            list[i].stats = readInts(in);
            list[i].fighting = in.readBoolean();
            // syncPet has to run first, because it creates the actor that receives the skills on
            // the next line.
            syncPet(list[i]);
            list[i].actor.learnedSkills = readShorts(in);
        }
        return list;
    }

    private static void writeInts(DataOutputStream out, int[] a) throws Exception {
        // The length is a short, so an array can have at most 32767 elements.
        out.writeShort(a == null ? -1 : a.length);
        for (int i = 0; a != null && i < a.length; i++) {
            out.writeInt(a[i]);
        }
    }

    private static int[] readInts(DataInputStream in) throws Exception {
        int n = in.readShort();
        if (n < 0) {
            return null;
        }
        int[] a = new int[n];
        for (int i = 0; i < n; i++) {
            a[i] = in.readInt();
        }
        return a;
    }

    /**
     * Each row is stored as its own short array with its own length, so rows of different lengths
     * come back as they were.
     */
    private static void writeRows(DataOutputStream out, short[][] rows) throws Exception {
        out.writeShort(rows == null ? -1 : rows.length);
        for (int i = 0; rows != null && i < rows.length; i++) {
            writeShorts(out, rows[i]);
        }
    }

    private static short[][] readRows(DataInputStream in) throws Exception {
        int n = in.readShort();
        if (n < 0) {
            return null;
        }
        short[][] rows = new short[n][];
        for (int i = 0; i < n; i++) {
            rows[i] = readShorts(in);
        }
        return rows;
    }

    /**
     * A flag comes first, then every field in a fixed order that readEquip must follow exactly;
     * adding a field means changing both methods.
     */
    private static void writeEquip(DataOutputStream out, Equip e) throws Exception {
        out.writeBoolean(e != null);
        if (e == null) {
            return;
        }
        out.writeShort(e.equipIndex);
        out.writeByte(e.stage);
        out.writeByte(e.mark);
        out.writeByte(e.usedCount);
        out.writeBoolean(e.hasUsed);
        out.writeShort(e.strength);
        out.writeShort(e.agility);
        out.writeShort(e.constitution);
        out.writeShort(e.intensity);
        out.writeShort(e.extraLife);
        out.writeShort(e.extraAttack);
        out.writeShort(e.extraDefense);
        out.writeShort(e.extraDodge);
        out.writeShort(e.extraSlots);
        out.writeShort(e.extraHitPenalty);
        out.writeShort(e.extraHitRate);
        out.writeShort(e.extraAttackTimes);
        writeShorts(out, e.extraSkills);
        out.writeShort(e.extraPoisonResist);
        out.writeShort(e.extraConfusionResist);
        out.writeShort(e.extraPetrifyResist);
        out.writeShort(e.extraSleepResist);
        out.writeShort(e.extraCrit);
        out.writeShort(e.reserved);
        out.writeShort(e.life);
        out.writeShort(e.attack);
        out.writeShort(e.defense);
        out.writeShort(e.dodge);
        out.writeShort(e.slots);
        out.writeShort(e.hitPenalty);
        out.writeShort(e.hitRate);
        out.writeShort(e.attackTimes);
        writeShorts(out, e.skills);
        out.writeShort(e.poisonResist);
        out.writeShort(e.confusionResist);
        out.writeShort(e.petrifyResist);
        out.writeShort(e.sleepResist);
        out.writeShort(e.critRate);
        out.writeShort(e.miscStat);
        out.writeByte(e.quality);
        out.writeInt(e.color);
    }

    /**
     * Creates an empty Equip and fills every field from the stream, in writeEquip's order.
     */
    private static Equip readEquip(DataInputStream in) throws Exception {
        if (!in.readBoolean()) {
            return null;
        }
        Equip e = new Equip();
        e.equipIndex = in.readShort();
        e.stage = in.readByte();
        e.mark = in.readByte();
        e.usedCount = in.readByte();
        e.hasUsed = in.readBoolean();
        e.strength = in.readShort();
        e.agility = in.readShort();
        e.constitution = in.readShort();
        e.intensity = in.readShort();
        e.extraLife = in.readShort();
        e.extraAttack = in.readShort();
        e.extraDefense = in.readShort();
        e.extraDodge = in.readShort();
        e.extraSlots = in.readShort();
        e.extraHitPenalty = in.readShort();
        e.extraHitRate = in.readShort();
        e.extraAttackTimes = in.readShort();
        e.extraSkills = readShorts(in);
        e.extraPoisonResist = in.readShort();
        e.extraConfusionResist = in.readShort();
        e.extraPetrifyResist = in.readShort();
        e.extraSleepResist = in.readShort();
        e.extraCrit = in.readShort();
        e.reserved = in.readShort();
        e.life = in.readShort();
        e.attack = in.readShort();
        e.defense = in.readShort();
        e.dodge = in.readShort();
        e.slots = in.readShort();
        e.hitPenalty = in.readShort();
        e.hitRate = in.readShort();
        e.attackTimes = in.readShort();
        e.skills = readShorts(in);
        e.poisonResist = in.readShort();
        e.confusionResist = in.readShort();
        e.petrifyResist = in.readShort();
        e.sleepResist = in.readShort();
        e.critRate = in.readShort();
        e.miscStat = in.readShort();
        e.quality = in.readByte();
        e.color = in.readInt();
        return e;
    }

    /**
     * RMS record ids start at 1. Missing lower records are padded as empty ones so that the next
     * addRecord receives recordId: summary slot 3 on a new store adds ids 1 and 2 empty, then
     * writes id 3. This holds only while the store's ids run 1..n with no record deleted.
     */
    private static void writeStore(String name, int recordId, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            while (store.getNumRecords() < recordId - 1) {
                store.addRecord(new byte[0], 0, 0);
            }
            if (store.getNumRecords() >= recordId) {
                store.setRecord(recordId, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } finally {
            // The store is closed even when a write throws.
            store.closeRecordStore();
        }
    }

    /**
     * With create set to false, opening a store that does not exist throws; the callers catch it.
     * A store with fewer records than recordId gives null.
     */
    private static byte[] readStore(String name, int recordId) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            if (store.getNumRecords() < recordId) {
                return null;
            }
            return store.getRecord(recordId);
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * 1 maps to save1 and 2 to save2; any other number maps to save3.
     */
    private static String slotStore(int slot) {
        return slot == 1 ? slotStore1 : slot == 2 ? slotStore2 : slotStore3;
    }

    /**
     * Writes the whole game to slot (0..2) as record 1 of store save<slot+1>; loadScene reads it
     * back in the same order. Arrays are a short length (-1 = null) and their elements.
     * byte version 1; short sceneId; byte phase; int cycle; short heroId; short x, y; byte
     * direction; short respawnScene; byte respawnEntry; int money; UTF hero name;
     * short role count, per role: short id, int[] stats, short[] skills, boolean inBattle,
     * 8 equipment slots;
     * short[] partyMembers, teamIds, questIds, questProgress, finishedQuests, openedBoxes;
     * int[] eventsDone; per quest: short id, byte step, byte stepCount;
     * rows (short[][]) inventory, materials; short bag count, per bag: short n, n equipment;
     * pets, then the pets left with the keeper: short count, per pet: short kind, int[] stats,
     * boolean fights, short[] skills; rows gatherSkills, gearData; int petSlots, equipCapacity, battlePets, refineCount,
     * petGrade.
     * Equipment: boolean present, then Equip's public fields in declaration order.
     */
    public static void saveGame(byte slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // A format version byte, which loadScene reads and skips.
            out.writeByte(1);
            out.writeShort(sceneId);
            out.writeByte(phase);
            out.writeInt(cycle);
            out.writeShort(heroId);
            // Needs a leader in roles[0]. The x, y and direction stored here come back as
            // savedPosition.
            out.writeShort(roles[0].x);
            out.writeShort(roles[0].y);
            out.writeByte(roles[0].direction);
            out.writeShort(respawnScene);
            out.writeByte(respawnEntry);
            out.writeInt(money);
            // The hero's name as it is now, which loadScene writes back into roleNames[0].
            out.writeUTF(roleNames[0]);
            out.writeShort(roles.length);
            for (int i = 0; i < roles.length; i++) {
                out.writeShort(roles[i].id);
                writeInts(out, roles[i].stats);
                writeShorts(out, roles[i].learnedSkills);
                out.writeBoolean(roles[i].inBattle);
                // Always eight entries per role, so the read loop of 8 matches even when equipment
                // is null.
                for (int k = 0; k < 8; k++) {
                    writeEquip(out, roles[i].equipment == null ? null : roles[i].equipment[k]);
                }
            }
            writeShorts(out, partyMembers);
            writeShorts(out, teamIds);
            writeShorts(out, questIds);
            writeShorts(out, questProgress);
            writeShorts(out, finishedQuests);
            writeShorts(out, openedBoxes);
            writeInts(out, eventsDone);
            // The quests are written without a count. loadScene takes the count from questIds, so
            // quests and questIds must have the same length.
            for (int i = 0; quests != null && i < quests.length; i++) {
                out.writeShort(quests[i].questId);
                out.writeByte(quests[i].step);
                out.writeByte(quests[i].stepCount);
            }
            writeRows(out, inventory);
            writeRows(out, materials);
            // -1 stands for no bags at all; each bag then gets a count, with 0 for a null bag,
            // followed by its pieces.
            out.writeShort(equipBags == null ? -1 : equipBags.length);
            for (int b = 0; equipBags != null && b < equipBags.length; b++) {
                out.writeShort(equipBags[b] == null ? 0 : equipBags[b].length);
                for (int i = 0; equipBags[b] != null && i < equipBags[b].length; i++) {
                    writeEquip(out, equipBags[b][i]);
                }
            }
            writePets(out, pets);
            // The keeper's pets come straight after the party's pets, in the same format.
            writePets(out, CraftScreen.storedPets);
            writeRows(out, gatherSkills);
            writeRows(out, gearData);
            out.writeInt(petSlots);
            out.writeInt(equipCapacity);
            out.writeInt(battlePets);
            out.writeInt(refineCount);
            out.writeInt(petGrade);
            out.flush();
            // Slot 0 goes to store save1, and so on. The record is written only after the whole
            // array is built, so a failure earlier leaves the old save as it was.
            writeStore(slotStore(slot + 1), 1, bytes.toByteArray());
            hasSaveData = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the menu summary of slot (0..2): record slot + 1 of summaryStore.
     */
    public static void saveProgress(byte slot) {
        // The version byte 1 written first is what loadSummary stores in slotValid.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            Calendar now = Calendar.getInstance();
            out.writeByte(1);
            out.writeUTF(roleNames[0]);
            // The leader's level, stats[0].
            out.writeShort(roles[0].stats[0]);
            out.writeShort(now.get(Calendar.YEAR));
            // Calendar.MONTH counts from 0, so 1 is added to store 1..12.
            out.writeByte(now.get(Calendar.MONTH) + 1);
            out.writeByte(now.get(Calendar.DAY_OF_MONTH));
            out.writeByte(now.get(Calendar.HOUR_OF_DAY));
            out.writeByte(now.get(Calendar.MINUTE));
            out.writeByte(now.get(Calendar.SECOND));
            // The thumbnail pixels, stored with the int array format of writeInts.
            writeInts(out, GameUtils.captureRadarTiles(thumbWidth, thumbHeight, 0));
            out.flush();
            // Slot 0 goes to record 1, so slot 2 may need writeStore to pad records 1 and 2 first.
            writeStore(summaryStore, slot + 1, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the summaries of slots 1..3; the first two saved slots give the thumbnails.
     */
    public static void loadSummary() {
        // Both thumbnails are reset, because a slot that has been emptied must not keep an old
        // picture.
        thumbPixels1 = null;
        thumbPixels2 = null;
        int thumbs = 0;
        for (int k = 1; k <= 3; k++) {
            // The slot counts as invalid unless its summary is read.
            slotValid[k - 1] = 0;
            try {
                byte[] data = readStore(summaryStore, k);
                // A missing or empty record, such as one of writeStore's padding records, leaves
                // the slot invalid.
                if (data == null || data.length == 0) {
                    continue;
                }
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                slotValid[k - 1] = in.readByte();
                slotNames[k - 1] = in.readUTF();
                slotLevels[k - 1] = in.readShort();
                slotYears[k - 1] = in.readShort();
                slotMonths[k - 1] = in.readByte();
                slotDays[k - 1] = in.readByte();
                slotHours[k - 1] = in.readByte();
                slotMinutes[k - 1] = in.readByte();
                slotSeconds[k - 1] = in.readByte();
                int[] thumb = readInts(in);
                // With slots 1 and 3 saved and slot 2 empty, thumbPixels1 comes from slot 1 and
                // thumbPixels2 from slot 3.
                if (thumbs == 0) {
                    thumbPixels1 = thumb;
                } else if (thumbs == 1) {
                    thumbPixels2 = thumb;
                }
                thumbs++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sorts the given array in place into ascending order, swapping whenever a later entry is
     * smaller, and returns that same array. null is returned unchanged.
     */
    public static byte[] sortSlots(byte[] slots) {
        for (int i = 0; slots != null && i < slots.length; i++) {
            for (int j = i + 1; j < slots.length; j++) {
                if (slots[j] < slots[i]) {
                    byte t = slots[i];
                    slots[i] = slots[j];
                    slots[j] = t;
                }
            }
        }
        return slots;
    }

    /**
     * Loads a save by its menu name ("进度一".."进度三") or store name; the leader's saved position
     * is used on entering.
     */
    public static void loadScene(String name) {
        // Any name other than the second or third slot's menu or store name loads slot 1.
        int slot = 1;
        if (name.equals("进度二") || name.equals(slotStore2)) {
            slot = 2;
        } else if (name.equals("进度三") || name.equals(slotStore3)) {
            slot = 3;
        }
        try {
            // If the record is missing, data is null, the stream constructor throws, and the catch
            // below prints it.
            byte[] data = readStore(slotStore(slot), 1);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Role tables and scene and task tables must be ready before createMember and
            // createQuest are used below.
            CharacterData.load();
            if (sceneNameTable == null || sceneTitles == null) {
                loadMapData();
            }
            in.readByte();
            sceneId = in.readShort();
            phase = in.readByte();
            cycle = in.readInt();
            heroId = in.readShort();
            // The position is held aside rather than applied, and handed out later through
            // findSavedPosition for heroId.
            savedPosition = new AnimationData();
            savedPosition.x = in.readShort();
            savedPosition.y = in.readShort();
            savedPosition.direction = in.readByte();
            savedRoleId = heroId;
            respawnScene = in.readShort();
            respawnEntry = in.readByte();
            money = in.readInt();
            // The saved hero name replaces the one loaded from the role table.
            roleNames[0] = in.readUTF();
            roles = new GameActor[in.readShort()];
            for (int i = 0; i < roles.length; i++) {
                // createMember gives the actor its sprite, its name and an 8-slot equipment array;
                // the next lines replace its base stats with the saved ones.
                roles[i] = createMember(in.readShort());
                roles[i].stats = readInts(in);
                roles[i].learnedSkills = readShorts(in);
                roles[i].inBattle = in.readBoolean();
                for (int k = 0; k < 8; k++) {
                    roles[i].equipment[k] = readEquip(in);
                }
            }
            partyMembers = readShorts(in);
            teamIds = readShorts(in);
            questIds = readShorts(in);
            questProgress = readShorts(in);
            finishedQuests = readShorts(in);
            openedBoxes = readShorts(in);
            eventsDone = readInts(in);
            quests = null;
            if (questIds != null) {
                // Each quest is rebuilt from task.bin and then given its saved step and step
                // count.
                quests = new DataBlock[questIds.length];
                for (int i = 0; i < quests.length; i++) {
                    quests[i] = createQuest(in.readShort());
                    quests[i].step = in.readByte();
                    quests[i].stepCount = in.readByte();
                }
            }
            inventory = readRows(in);
            materials = readRows(in);
            int bags = in.readShort();
            equipBags = bags < 0 ? null : new Equip[bags][];
            for (int b = 0; b < bags; b++) {
                int n = in.readShort();
                for (int i = 0; i < n; i++) {
                    // A bag's array is created only when it has pieces, so a bag saved as empty
                    // comes back null, as it was before saving.
                    if (equipBags[b] == null) {
                        equipBags[b] = new Equip[n];
                    }
                    equipBags[b][i] = readEquip(in);
                }
            }
            // readPets recreates each pet's actor through syncPet.
            pets = readPets(in);
            CraftScreen.storedPets = readPets(in);
            gatherSkills = readRows(in);
            gearData = readRows(in);
            petSlots = in.readInt();
            equipCapacity = in.readInt();
            battlePets = in.readInt();
            refineCount = in.readInt();
            petGrade = in.readInt();
            // restorePosition tells the scene to use the saved leader position on entering; fields
            // read before any failure keep their new values.
            markedActors = null;
            restorePosition = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the SMS purchase state of ShopMenu to the given store; read back at start-up.
     */
    public static void saveRecord(String store) {
        // The 19 fields go out in the same order loadRecord reads them: an int, a byte, an int,
        // then 16 booleans. Adding a field means changing both methods.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(ShopMenu.totalSpent);
            out.writeByte(ShopMenu.expMultiplier);
            out.writeInt(ShopMenu.remainingUses);
            out.writeBoolean(ShopMenu.featureFlagD);
            out.writeBoolean(ShopMenu.code2Owned);
            out.writeBoolean(ShopMenu.featureGate);
            out.writeBoolean(ShopMenu.code4Owned);
            out.writeBoolean(ShopMenu.code7Owned);
            out.writeBoolean(ShopMenu.code13Owned);
            out.writeBoolean(ShopMenu.code14Owned);
            out.writeBoolean(ShopMenu.code15Owned);
            out.writeBoolean(ShopMenu.code16Owned);
            out.writeBoolean(ShopMenu.featureFlagK);
            out.writeBoolean(ShopMenu.sankiSwitch);
            out.writeBoolean(ShopMenu.award10Claimed);
            out.writeBoolean(ShopMenu.award20Claimed);
            out.writeBoolean(ShopMenu.award30Claimed);
            out.writeBoolean(ShopMenu.award40Claimed);
            out.writeBoolean(ShopMenu.award50Claimed);
            out.flush();
            // The whole state is kept in record 1 of the given store.
            writeStore(store, 1, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the static initializer when the purchase store exists; a store with no record
     * leaves ShopMenu as it is.
     */
    private static void loadRecord(String store) throws Exception {
        byte[] data = readStore(store, 1);
        if (data == null) {
            return;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ShopMenu.totalSpent = in.readInt();
        ShopMenu.expMultiplier = in.readByte();
        ShopMenu.remainingUses = in.readInt();
        ShopMenu.featureFlagD = in.readBoolean();
        ShopMenu.code2Owned = in.readBoolean();
        ShopMenu.featureGate = in.readBoolean();
        ShopMenu.code4Owned = in.readBoolean();
        ShopMenu.code7Owned = in.readBoolean();
        ShopMenu.code13Owned = in.readBoolean();
        ShopMenu.code14Owned = in.readBoolean();
        ShopMenu.code15Owned = in.readBoolean();
        ShopMenu.code16Owned = in.readBoolean();
        ShopMenu.featureFlagK = in.readBoolean();
        ShopMenu.sankiSwitch = in.readBoolean();
        ShopMenu.award10Claimed = in.readBoolean();
        ShopMenu.award20Claimed = in.readBoolean();
        ShopMenu.award30Claimed = in.readBoolean();
        ShopMenu.award40Claimed = in.readBoolean();
        ShopMenu.award50Claimed = in.readBoolean();
    }
}
