/*
 * Models one piece of equipment and the static tables it reads. The tables come from the
 * tab-separated rows of /bin/equip.bin between the "equip" and "equipend" markers, cached in
 * GameData2.equipTable. The constructor finds a row by its code column, keeps the row's 1-based
 * position in equipIndex, and rolls base stats from that row's special-field string; the per-row
 * arrays equipNames and requirements are read at equipIndex - 1. Three static methods then change
 * an item: rollAttributes adds attribute points and a colour once, applyBonus fills sockets with
 * extra stats, and reset empties them. canUse tests an actor against the row's requirement,
 * describe turns the item into display lines with a parallel colour list in textColors, and every
 * table loads lazily when its guard array is still null.
 */
import javax.microedition.lcdui.Image;

public final class Equip
{
  /**
   * 1-based position of this item's row in equip.bin; the constructor leaves it 0 when no row's
   * code matches.
   */
  public short equipIndex;
  public byte stage;
  public byte mark;
  /**
   * Sockets filled by applyBonus; capacity is slots + extraSlots, and reset sets the count back to
   * 0.
   */
  public byte usedCount;
  /**
   * Set by rollAttributes on each path that decides an outcome, so a second call returns -1;
   * applySpecialFields clears it.
   */
  public boolean hasUsed;
  /**
   * Strength, agility, constitution and intensity start at 0 and grow only through rollAttributes,
   * by 5, 3, 5 and 5 points per pick.
   */
  public short strength;
  public short agility;
  public short constitution;
  public short intensity;
  /**
   * The extra* fields hold socket bonuses added by applyBonus, one per type code 1-14, with
   * extraSkills for type 9; reset zeroes them all and nulls extraSkills.
   */
  short extraLife;
  public short extraAttack;
  public short extraDefense;
  public short extraDodge;
  public short extraSlots;
  public short extraHitPenalty;
  public short extraHitRate;
  public short extraAttackTimes;
  public short[] extraSkills;
  public short extraPoisonResist;
  public short extraConfusionResist;
  public short extraPetrifyResist;
  public short extraSleepResist;
  public short extraCrit;
  public short reserved;
  /**
   * Base stats rolled by applySpecialFields from the row's special-field string; describe adds the
   * matching extra* value on top.
   */
  public short life;
  public short attack;
  public short defense;
  public short dodge;
  public short slots;
  public short hitPenalty;
  public short hitRate;
  public short attackTimes;
  /**
   * Skill ids from special-field type 9; describe reads skill names at id - 1, so the ids are
   * 1-based.
   */
  public short[] skills;
  public short poisonResist;
  public short confusionResist;
  public short petrifyResist;
  public short sleepResist;
  public short critRate;
  public short miscStat;
  /**
   * Speed and luck bonuses; no column of equip.bin feeds them, so they stay 0.
   */
  public short speed;
  public short luck;
  /**
   * Column 3 of each row, the '|'-separated special-field string that applySpecialFields parses,
   * filled by loadEquipData.
   */
  public static String[] equipNames;
  /**
   * 1 to 4; picks the colour in applySpecialFields, and the code constructor always sets 1.
   */
  public byte quality;
  /**
   * Colour of the item's name line in describe; rollAttributes overwrites it with the tier colour
   * it lands on.
   */
  public int color;
  private static String[] iconNames;
  public static Image[] icons;
  /**
   * One [type, value] row per equip row from column 9, built by canUse or loadEquipData; type 0
   * means no requirement.
   */
  private static short[][] requirements;
  /**
   * Per-row arrays filled by loadTables: names from column 1, kinds 2, prices 5, descriptions 6,
   * iconIds 7, dropRates 8 and codes 0; names being null is what triggers loading.
   */
  public static String[] names = null;
  public static short[] kinds = null;
  public static short[] prices = null;
  public static String[] descriptions = null;
  public static short[] codes = null;
  public static short[] iconIds = null;
  public static short[] dropRates = null;
  public static String[][] skillTexts = null;
  

  /**
   * Colours for the lines of the last describe call, one per line plus a trailing 0; it is static,
   * so each describe call replaces it.
   */
  public static int[] textColors = null;
  
  public Equip()
  {
    this.color = 0;
    this.mark = (this.stage = 0);
  }
  
  /**
   * Scans column 0 of each row for code, and the first match wins. Example: if the third row holds
   * the code, equipIndex becomes 3 and row 2 of each table is read.
   */
  public Equip(int code)
  {
    loadTables();
    // loadTables has normally parsed the table already; this repeats the null check each loader
    // uses.
    if (GameData2.equipTable == null) GameData2.equipTable = TextUtil.parseTable(TextUtil.readFile("/bin/equip.bin"), "equip", "equipend", null, "\t");
    for (int i = 0; (GameData2.equipTable != null) && (i < GameData2.equipTable.length); i++) {
      if (TextUtil.parseInt(GameData2.equipTable[i][0]) == code) {
        // Stored 1-based; it stays 0 if the loop ends without a match.
        this.equipIndex = ((short)(i + 1));
        break;
      }
    }
    // Quality 1 gives colour 0 in applySpecialFields.
    this.quality = 1;
    applySpecialFields();
  }
  
  /**
   * Rolls the base stats of a fresh item from its row's special-field string, then clears the use
   * flags. An unknown quality prints an error and returns before any stat or flag changes.
   */
  private void applySpecialFields()
  {
    // Ensures equipNames, read below at equipIndex - 1, is filled.
    loadEquipData();
    switch (this.quality)
    {
    case 1: 
      this.color = 0; break;
    case 2: 
      this.color = 255; break;
    case 3: 
      this.color = 65280; break;
    case 4: 
      this.color = 13502201; break;
    default: 
      System.out.println("createEquip err");
      return;
    }
    // Each '|'-separated entry becomes one row read as [type, min, max]; a row {2, 3, 6} adds
    // randomRange(3, 6) to attack.
    short[][] extra = GameUtils.parseShortTable(TextUtil.split(equipNames[(this.equipIndex - 1)], "|"), null);
    for (int i = 0; (extra != null) && (i < extra.length); i++) {
      int tmp = 0;
      switch (extra[i][0])
      {
      // Type 0 marks a row with no bonus and only logs when DeviceInfo.debug is set.
      case 0: 
        if (DeviceInfo.debug) System.out.println("没有任何负加属性");
        break;
      case 1: 
        // Values add to the field, so two rows of the same type stack; the sum is cast to short
        // and wraps if it leaves the short range.
        tmp = GameUtils.randomRange(extra[i][1], extra[i][2]);
        
        this.life = ((short)(this.life + tmp));
        
        break;
      case 2: 
        tmp = GameUtils.randomRange(extra[i][1], extra[i][2]);
        
        this.attack = ((short)(this.attack + tmp));
        

        break;
      case 3: 
        tmp = GameUtils.randomRange(extra[i][1], extra[i][2]);
        
        this.defense = ((short)(this.defense + tmp));
        
        break;
      case 4: 
        tmp = GameUtils.randomRange(extra[i][1], extra[i][2]);
        
        this.dodge = ((short)(this.dodge + tmp));
        
        break;
      case 5: 
        tmp = GameUtils.randomRange(extra[i][1], extra[i][2]);
        
        this.slots = ((short)(this.slots + tmp));
        // Slots is the only field clamped, so a negative range cannot leave a negative socket
        // count.
        if (this.slots < 0) this.slots = 0;
        
        break;
      case 6: 
        tmp = GameUtils.randomRange(extra[i][1], extra[i][2]);
        
        this.hitPenalty = ((short)(this.hitPenalty + tmp));
        
        break;
      case 7: 
        tmp = GameUtils.randomRange(extra[i][1], extra[i][2]);
        
        this.hitRate = ((short)(this.hitRate + tmp));
        
        break;
      case 8: 
        tmp = GameUtils.randomRange(extra[i][1], extra[i][2]);
        
        this.attackTimes = ((short)(this.attackTimes + tmp));
        
        break;
      case 9: 
        // Type 9 uses only the second column, a skill id, and appends it with no roll.
        this.skills = TextUtil.append(this.skills, extra[i][1]);
        
        break;
      case 10: 
        tmp = GameUtils.randomRange(extra[i][1], extra[i][2]);
        
        this.poisonResist = ((short)(this.poisonResist + tmp));
        
        break;
      case 11: 
        tmp = GameUtils.randomRange(extra[i][1], extra[i][2]);
        
        this.confusionResist = ((short)(this.confusionResist + tmp));
        
        break;
      case 12: 
        tmp = GameUtils.randomRange(extra[i][1], extra[i][2]);
        
        this.petrifyResist = ((short)(this.petrifyResist + tmp));
        
        break;
      case 13: 
        tmp = GameUtils.randomRange(extra[i][1], extra[i][2]);
        
        this.sleepResist = ((short)(this.sleepResist + tmp));
        
        break;
      case 14: 
        tmp = GameUtils.randomRange(extra[i][1], extra[i][2]);
        
        this.critRate = ((short)(this.critRate + tmp));
        
        break;
      case 15: 
        tmp = GameUtils.randomRange(extra[i][1], extra[i][2]);
        
        this.miscStat = ((short)(this.miscStat + tmp));
        
        break;
      // Any other type code logs and is skipped; the loop goes on with the next row.
      default: 
        System.out.println("createEquip specialField logic err");
      }
    }
    // Cleared after the rolls so the new item can be rolled once by rollAttributes and starts with
    // empty sockets.
    this.hasUsed = false;
    
    this.mark = (this.stage = 0);
    
    this.usedCount = 0;
  }
  
  /**
   * Fills the per-row arrays in row order, so index i of names, kinds, prices, descriptions,
   * iconNames, iconIds, dropRates and codes all describe row i. The whole block runs only while
   * names is null.
   */
  public static void loadTables() {
    if (names == null) {
      if (GameData2.equipTable == null) {
        GameData2.equipTable = TextUtil.parseTable(TextUtil.readFile("/bin/equip.bin"), "equip", "equipend", null, "\t");
      }
      for (int i = 0; i < GameData2.equipTable.length; i++) {
        names = TextUtil.append(names, GameData2.equipTable[i][1]);
        kinds = TextUtil.append(kinds, TextUtil.parseInt(GameData2.equipTable[i][2]));
        prices = TextUtil.append(prices, TextUtil.parseInt(GameData2.equipTable[i][5]));
        descriptions = TextUtil.append(descriptions, GameData2.equipTable[i][6]);
        iconNames = TextUtil.append(iconNames, GameData2.equipTable[i][4]);
        
        String[] tempStrings = null;
        iconIds = TextUtil.append(iconIds, TextUtil.parseInt(GameData2.equipTable[i][7]));
        dropRates = TextUtil.append(dropRates, TextUtil.parseInt(GameData2.equipTable[i][8]));
        // skillTexts is built from column 10 of every row, one string per row, and parsed as a
        // string table.
        for (int j = 0; j < GameData2.equipTable.length; j++) {
          tempStrings = TextUtil.append(tempStrings, GameData2.equipTable[j][10]);
        }
        skillTexts = GameUtils.parseStringTable(tempStrings, null);
        codes = TextUtil.append(codes, TextUtil.parseInt(GameData2.equipTable[i][0]));
      }
    }
  }
  
  /**
   * Loads one image per icon name from /icon/<name>.gf the first time; later calls do nothing
   * because icons is non-null.
   */
  public static void loadIcons() {
    if (iconNames == null) loadTables();
    if (icons == null) {
      // The count is the table length, one icon for each of the icon
      // names.
      int n = iconNames.length;
      icons = new Image[n];
      for (int i = 0; i < n; i++) icons[i] = ImageLoader.load("/icon/" + iconNames[i] + ".gf", 0);
    }
  }
  
  /**
   * Reads the item's requirement row [type, value] and tests the actor's stat for it. Types 1-4
   * compare stats[18] to stats[21], type 5 compares stats[0], type 0 or an unknown positive type
   * allows the item, and a negative type refuses it. Example: {5, 10} allows an actor whose
   * stats[0] is 10 or more.
   */
  public static boolean canUse(GameActor role, Equip equip) {
    boolean canUse = false;
    // Builds requirements from column 9 if neither this method nor loadEquipData has done so yet.
    if (requirements == null) {
      if (GameData2.equipTable == null) {
        GameData2.equipTable = TextUtil.parseTable(TextUtil.readFile("/bin/equip.bin"), "equip", "equipend", null, "\t");
      }
      String[] restrictStrs = null;
      for (int i = 0; i < GameData2.equipTable.length; i++) {
        restrictStrs = TextUtil.append(restrictStrs, GameData2.equipTable[i][9]);
      }
      requirements = GameUtils.parseShortTable(restrictStrs, null);
    }
    short[][] restrict = requirements; Equip equip0 = equip; GameActor self = role;
    boolean canUse0 = false;
    // equipIndex must be at least 1, since the row is read at equipIndex - 1.
    short restrictType = restrict[(equip0.equipIndex - 1)][0];
    int restrictValue = restrict[(equip0.equipIndex - 1)][1];
    if (restrictType == 0)
    {
      canUse0 = true;
    }
    else if (restrictType > 0) {
      // 1-4: required attribute stat, 5: required level
      switch (restrictType)
      {
      case 1: 
        if (self.stats[18] >= restrictValue) canUse0 = true;
        break;
      case 2: 
        if (self.stats[19] >= restrictValue) canUse0 = true;
        break;
      case 3: 
        if (self.stats[20] >= restrictValue) canUse0 = true;
        break;
      case 4: 
        if (self.stats[21] >= restrictValue) canUse0 = true;
        break;
      case 5: 
        if (self.stats[0] >= restrictValue) canUse0 = true;
        break;
      // An unknown positive type lets the item be used and logs the error.
      default: 
        canUse0 = true;
        System.out.println("checkEquipUse 0 err");
      }
    }
    if (canUse0) canUse = true;
    return canUse;
  }
  
  /**
   * While equipNames is null, fills it from column 3 and rebuilds requirements from column 9.
   * applySpecialFields and describe both call it before reading those tables.
   */
  private static void loadEquipData() {
    if (equipNames == null) {
      if (GameData2.equipTable == null) {
        GameData2.equipTable = TextUtil.parseTable(TextUtil.readFile("/bin/equip.bin"), "equip", "equipend", null, "\t");
      }
      String[] restrictStrs = null;
      for (int i = 0; i < GameData2.equipTable.length; i++) {
        restrictStrs = TextUtil.append(restrictStrs, GameData2.equipTable[i][3]);
        equipNames = TextUtil.append(equipNames, GameData2.equipTable[i][3]);
      }
      String[] stringRestrictStrs = null;
      for (int i = 0; i < GameData2.equipTable.length; i++) {
        stringRestrictStrs = TextUtil.append(stringRestrictStrs, GameData2.equipTable[i][9]);
      }
      // This replaces any requirements table canUse built; both read column 9, so the content is
      // the same.
      requirements = GameUtils.parseShortTable(stringRestrictStrs, null);
    }
  }
  
  /**
   * These attribute getters and the resistance getters return the base field only, while describe
   * shows resistances as base plus extra.
   */
  public final int getStrength()
  {
    return this.strength;
  }
  
  public final int getAgility() {
    return this.agility;
  }
  
  public final int getConstitution() {
    return this.constitution;
  }
  
  public final int getIntensity() {
    return this.intensity;
  }
  
  public final int getPoisonResist() {
    return this.poisonResist;
  }
  
  public final int getConfusionResist() {
    return this.confusionResist;
  }
  
  public final int getPetrifyResist() {
    return this.petrifyResist;
  }
  
  public final int getSleepResist() {
    return this.sleepResist;
  }
  
  /**
   * Net hit bonus, the figure describe prints: hitRate + extraHitRate - hitPenalty -
   * extraHitPenalty.
   */
  public final int getHitRate() {
    return this.hitRate + this.extraHitRate - this.hitPenalty - this.extraHitPenalty;
  }
  
  public final int getDodgeRate() {
    return this.dodge + this.extraDodge;
  }
  
  public final int getCriticalRate() {
    return this.critRate + this.extraCrit;
  }
  
  /**
   * Special-field type 15, the one stat nothing else reads.
   */
  public final int getBlockRate() {
    return this.miscStat;
  }
  
  /**
   * Empties an item's sockets and returns a 5-entry status whose first entry reports the outcome:
   * -1 for a null item, -2 when no socket is used, 1 after clearing. On the two failure paths
   * entries 2-4 are -1 and entry 1 stays 0; on success the rest stay 0.
   */
  public static short[] reset(Equip equip)
  {
    short[] location = new short[5];
    if (equip == null)
    {
      location[0] = -1;
      location[2] = -1;
      location[3] = -1;
      location[4] = -1;
      return location;
    }
    if (equip.usedCount == 0)
    {
      location[0] = -2;
      location[2] = -1;
      location[3] = -1;
      location[4] = -1;
      return location;
    }
    // The counter and the extra values added by applyBonus are cleared.
    equip.usedCount = 0;
    // Clearing extraSlots drops capacity back to slots, so sockets added by a type 5 bonus go as
    // well.
    equip.extraLife = equip.extraAttack = equip.extraDefense = equip.extraDodge = equip.extraSlots = 0;
    equip.extraHitPenalty = equip.extraHitRate = equip.extraAttackTimes = equip.extraCrit = 0;
    equip.extraPoisonResist = equip.extraConfusionResist = equip.extraPetrifyResist = equip.extraSleepResist = 0;
    equip.extraSkills = null;
    
    // Only loads tables; the base stats and skills rolled at creation stay.
    loadEquipData();
    location[0] = 1;
    return location;
  }
  
  /**
   * Fills one socket with a bonus written as "type,value" and returns a 1-entry status: -1 for a
   * null string, -2 when usedCount has reached slots + extraSlots, 0 when a skill is refused, 1
   * otherwise.
   */
  public static short[] applyBonus(Equip equip, String str)
  {
    short[] location = new short[1];
    if (str == null)
    {
      location[0] = -1;
      return location;
    }
    // Example: slots 2, extraSlots 0 and usedCount 2 give 2 >= 2, so the result is -2 and nothing
    // changes.
    if (equip.usedCount >= equip.slots + equip.extraSlots)
    {
      location[0] = -2;
      return location;
    }
    // Types 1-14 add attr[1] to the matching extra field; a type 5 bonus raises capacity for later
    // calls.
    short[] attr = TextUtil.parseShortArray(str, ",");
    if (attr[0] == 1) { equip.extraLife = ((short)(equip.extraLife + attr[1]));
    } else if (attr[0] == 2) { equip.extraAttack = ((short)(equip.extraAttack + attr[1]));
    } else if (attr[0] == 3) { equip.extraDefense = ((short)(equip.extraDefense + attr[1]));
    } else if (attr[0] == 4) { equip.extraDodge = ((short)(equip.extraDodge + attr[1]));
    } else if (attr[0] == 5) { equip.extraSlots = ((short)(equip.extraSlots + attr[1]));
    } else if (attr[0] == 6) { equip.extraHitPenalty = ((short)(equip.extraHitPenalty + attr[1]));
    } else if (attr[0] == 7) { equip.extraHitRate = ((short)(equip.extraHitRate + attr[1]));
    } else if (attr[0] == 8) { equip.extraAttackTimes = ((short)(equip.extraAttackTimes + attr[1]));
    } else if (attr[0] == 9) {
      // A skill is refused, returning 0 without using a socket, when the item already has any base
      // or socket skill, so at most one skill is added this way.
      if ((equip.extraSkills != null) || (equip.skills != null))
      { location[0] = 0;
        return location; }
      equip.extraSkills = TextUtil.append(equip.extraSkills, attr[1]);
      } else if (attr[0] == 10) { equip.extraPoisonResist = ((short)(equip.extraPoisonResist + attr[1]));
      } else if (attr[0] == 11) { equip.extraConfusionResist = ((short)(equip.extraConfusionResist + attr[1]));
      } else if (attr[0] == 12) { equip.extraPetrifyResist = ((short)(equip.extraPetrifyResist + attr[1]));
      } else if (attr[0] == 13) { equip.extraSleepResist = ((short)(equip.extraSleepResist + attr[1]));
      } else if (attr[0] == 14) { equip.extraCrit = ((short)(equip.extraCrit + attr[1]));
      }
    // Any other type, such as 15, changes no stat but still uses a socket and returns 1.
    location[0] = 1;
    equip.usedCount = ((byte)(equip.usedCount + 1));
    
    return location;
  }
  
  /**
   * Rolls the item's one-time attribute bonus and tier colour; location[0] is -1 if already
   * rolled, 0 for no bonus and 1 when attributes were added.
   */
  public static short[] rollAttributes(Equip equip)
  {
    short[] location = new short[4];
    if (equip.hasUsed)
    {
      location[0] = -1;
      
      equip.hasUsed = true;
      return location;
    }
    // With ShopMenu.code16Owned set, every roll takes the top tier without drawing a rate.
    if (ShopMenu.code16Owned) {
      equip.color = 13502201;
      // pickRandomIndices draws 3 or 4 values in 1..4; each 1 adds 3 agility, and each 2, 3 or 4
      // adds 5 constitution, strength or intensity.
      int[] aIndex = GameUtils.pickRandomIndices(1, 4, GameUtils.randomRange(3, 4));
      for (int i = 0; i < aIndex.length; i++) {
        if (aIndex[i] == 1) { equip.agility = ((short)(equip.agility + 3));
        } else if (aIndex[i] == 2) { equip.constitution = ((short)(equip.constitution + 5));
        } else if (aIndex[i] == 3) { equip.strength = ((short)(equip.strength + 5));
        } else if (aIndex[i] == 4) { equip.intensity = ((short)(equip.intensity + 5));
        }
      }
      location[0] = 1;
      
      equip.hasUsed = true;
      return location;
    }
    // Tiers by rate: below 50 gives nothing, 50-79 colour 255 with 1-2 picks, 80-94 colour 65280
    // with 2-3 picks, and 95-99 colour 13502201 with 3-4 picks. These are the colours
    // applySpecialFields gives qualities 2, 3 and 4, though quality itself is left unchanged.
    int rate = GameUtils.randomInt(1, 100);
    if (rate < 50)
    {
      // A miss still sets hasUsed, so the item gets no second roll.
      location[0] = 0;
      
      equip.hasUsed = true;
      return location;
    }
    if (rate < 80)
    {
      equip.color = 255;
      int[] aIndex = GameUtils.pickRandomIndices(1, 4, GameUtils.randomRange(1, 2));
      for (int i = 0; i < aIndex.length; i++) {
        if (aIndex[i] == 1) { equip.agility = ((short)(equip.agility + 3));
        } else if (aIndex[i] == 2) { equip.constitution = ((short)(equip.constitution + 5));
        } else if (aIndex[i] == 3) { equip.strength = ((short)(equip.strength + 5));
        } else if (aIndex[i] == 4) { equip.intensity = ((short)(equip.intensity + 5));
        }
      }
      location[0] = 1;
      
      equip.hasUsed = true;
      return location;
    }
    if (rate < 95)
    {
      equip.color = 65280;
      int[] aIndex = GameUtils.pickRandomIndices(1, 4, GameUtils.randomRange(2, 3));
      for (int i = 0; i < aIndex.length; i++) {
        if (aIndex[i] == 1) { equip.agility = ((short)(equip.agility + 3));
        } else if (aIndex[i] == 2) { equip.constitution = ((short)(equip.constitution + 5));
        } else if (aIndex[i] == 3) { equip.strength = ((short)(equip.strength + 5));
        } else if (aIndex[i] == 4) { equip.intensity = ((short)(equip.intensity + 5));
        }
      }
      location[0] = 1;
      
      equip.hasUsed = true;
      return location;
    }
    if (rate < 100)
    {
      equip.color = 13502201;
      int[] aIndex = GameUtils.pickRandomIndices(1, 4, GameUtils.randomRange(3, 4));
      for (int i = 0; i < aIndex.length; i++) {
        if (aIndex[i] == 1) { equip.agility = ((short)(equip.agility + 3));
        } else if (aIndex[i] == 2) { equip.constitution = ((short)(equip.constitution + 5));
        } else if (aIndex[i] == 3) { equip.strength = ((short)(equip.strength + 5));
        } else if (aIndex[i] == 4) { equip.intensity = ((short)(equip.intensity + 5));
        }
      }
      location[0] = 1;
      
      equip.hasUsed = true;
      return location;
    }
    
    // A rate of 100 or more, if randomInt yields one, ends here with status 0 and hasUsed still
    // false.
    return location;
  }
  
  /**
   * Builds the text lines for an item, a name line first and then one line per non-empty group,
   * and fills the static textColors with one colour per line. Each group sums base and extra
   * values and is skipped unless the sum is positive.
   */
  public static String[] describe(Equip equip)
  {
    // Reset first, because lines are appended to it below.
    textColors = null;
    // loadEquipData fills requirements, which the requirement line reads at the end.
    loadEquipData();
    SkillTable.loadSkills();
    if (SkillTable.skillNames != null) SkillTable.loadSkills();
    String[] extraDescription = null;
    String[] objDescribes = new String[2];
    // The name index comes from GameData2.getEquipNameIndex, not from equipIndex - 1.
    objDescribes[0] = names[GameData2.getEquipNameIndex(equip.equipIndex)];
    String[] display = TextUtil.append((String[]) null, objDescribes[0]);
    


    textColors = TextUtil.append(textColors, equip.color);
    StringBuffer temp = new StringBuffer();
    // Each group builds temp, adds it as a line with its colour only if non-empty, then starts a
    // new buffer so groups never merge.
    if (equip.attackTimes + equip.extraAttackTimes > 0) temp.append(" 可进行" + (equip.attackTimes + equip.extraAttackTimes) + "次攻击");
    if (!temp.toString().equals(""))
    {
      display = TextUtil.append(display, temp.toString());
      textColors = TextUtil.append(textColors, 0);
      temp = new StringBuffer(); }
    if (equip.skills != null) {
      for (int j = 0; j < equip.skills.length; j++) {
        // Skill ids are 1-based, hence the - 1; all base skills go onto one line with no separator
        // between them.
        temp.append("附加技能 " + SkillTable.skillNames[(equip.skills[j] - 1)]);
      }
    }
    if (!temp.toString().equals(""))
    {
      display = TextUtil.append(display, temp.toString());
      textColors = TextUtil.append(textColors, 3563575);
      
      temp = new StringBuffer();
    }
    if (equip.extraSkills != null) {
      for (int j = 0; j < equip.extraSkills.length; j++) {
        temp.append("附加技能 " + SkillTable.skillNames[(equip.extraSkills[j] - 1)]);
      }
    }
    if (!temp.toString().equals(""))
    {
      display = TextUtil.append(display, temp.toString());
      textColors = TextUtil.append(textColors, 3563575);
      
      temp = new StringBuffer();
    }
    if (equip.life + equip.extraLife > 0) temp.append("生命 +" + (equip.life + equip.extraLife) + "  ");
    if (equip.attack + equip.extraAttack > 0) { temp.append("攻击 +" + (equip.attack + equip.extraAttack));
    }
    if (!temp.toString().equals(""))
    {
      display = TextUtil.append(display, temp.toString());
      textColors = TextUtil.append(textColors, 0);
      
      temp = new StringBuffer();
    }
    if (equip.defense + equip.extraDefense > 0) temp.append("防御 +" + (equip.defense + equip.extraDefense) + "  ");
    if (equip.dodge + equip.extraDodge > 0) { temp.append("闪避 +" + (equip.dodge + equip.extraDodge) + "%");
    }
    if (!temp.toString().equals(""))
    {
      display = TextUtil.append(display, temp.toString());
      textColors = TextUtil.append(textColors, 0);
      
      temp = new StringBuffer();
    }
    // Shows used sockets over capacity; usedCount 1 with slots 2 and extraSlots 1 prints 1/3.
    if (equip.slots + equip.extraSlots > 0) temp.append("孔数 " + equip.usedCount + "/" + (equip.slots + equip.extraSlots));
    if (!temp.toString().equals(""))
    {
      display = TextUtil.append(display, temp.toString());
      textColors = TextUtil.append(textColors, 16711680);
      
      temp = new StringBuffer();
    }
    if (equip.poisonResist + equip.extraPoisonResist > 0) temp.append("抗毒性 +" + (equip.poisonResist + equip.extraPoisonResist) + "% ");
    if (equip.confusionResist + equip.extraConfusionResist > 0) { temp.append("抗混乱 +" + (equip.confusionResist + equip.extraConfusionResist) + "%");
    }
    if (!temp.toString().equals(""))
    {
      display = TextUtil.append(display, temp.toString());
      textColors = TextUtil.append(textColors, 14418940);
      
      temp = new StringBuffer();
    }
    if (equip.petrifyResist + equip.extraPetrifyResist > 0) temp.append("抗石化 +" + (equip.petrifyResist + equip.extraPetrifyResist) + "% ");
    if (equip.sleepResist + equip.extraSleepResist > 0) { temp.append("抗睡眠 +" + (equip.sleepResist + equip.extraSleepResist) + "%");
    }
    if (!temp.toString().equals(""))
    {
      display = TextUtil.append(display, temp.toString());
      textColors = TextUtil.append(textColors, 14418940);
      
      temp = new StringBuffer();
    }
    // Net hit uses the same sum as getHitRate; a positive value gets a '+', a negative one keeps
    // its own minus sign, and 0 adds no line.
    if (equip.hitRate - equip.hitPenalty - equip.extraHitPenalty + equip.extraHitRate > 0) {
      temp.append("命中 +" + (equip.hitRate - equip.hitPenalty - equip.extraHitPenalty + equip.extraHitRate) + "%");
    } else if (equip.hitRate - equip.hitPenalty - equip.extraHitPenalty + equip.extraHitRate < 0) {
      temp.append("命中 " + (equip.hitRate - equip.hitPenalty - equip.extraHitPenalty + equip.extraHitRate) + "%");
    }
    if (!temp.toString().equals(""))
    {
      display = TextUtil.append(display, temp.toString());
      textColors = TextUtil.append(textColors, 15989761);
      
      temp = new StringBuffer();
    }
    if (equip.critRate + equip.extraCrit > 0) temp.append("暴击率 +" + (equip.critRate + equip.extraCrit) + "%");
    if (!temp.toString().equals(""))
    {
      display = TextUtil.append(display, temp.toString());
      textColors = TextUtil.append(textColors, 15989761);
      
      temp = new StringBuffer();
    }
    // These four come only from rollAttributes and have no extra part.
    if (equip.strength > 0) temp.append("力量+" + equip.strength + " ");
    if (equip.agility > 0) temp.append("敏捷+" + equip.agility);
    if (!temp.toString().equals(""))
    {
      display = TextUtil.append(display, temp.toString());
      textColors = TextUtil.append(textColors, 15989761);
      
      temp = new StringBuffer();
    }
    if (equip.constitution > 0) temp.append("体力+" + equip.constitution + " ");
    if (equip.intensity > 0) temp.append("强度+" + equip.intensity);
    if (!temp.toString().equals(""))
    {
      display = TextUtil.append(display, temp.toString());
      textColors = TextUtil.append(textColors, 15989761);
      
      temp = new StringBuffer();
    }
    // Requirement types 1-5 pick the same stats canUse checks; type 0 or a negative type adds no
    // line.
    short myCondition = requirements[(equip.equipIndex - 1)][0];
    int conditionValue = requirements[(equip.equipIndex - 1)][1];
    if (myCondition > 0) {
      temp.append("装备需 ");
      switch (myCondition)
      {
      case 1: 
        temp.append("力量" + conditionValue); break;
      case 2: 
        temp.append("敏捷" + conditionValue); break;
      case 3: 
        temp.append("体力" + conditionValue); break;
      case 4: 
        temp.append("强度" + conditionValue); break;
      case 5: 
        temp.append("等级" + conditionValue);
      }
    }
    if (!temp.toString().equals(""))
    {
      display = TextUtil.append(display, temp.toString());
      textColors = TextUtil.append(textColors, 0);
    }
    // This extra 0 leaves textColors one entry longer than the returned array.
    textColors = TextUtil.append(textColors, 0);
    
    objDescribes[1] = temp.toString();
    return display;
  }
}
