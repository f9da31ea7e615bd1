/**
 * Blocks are matched by kind against fixed codes, such as 193 and 229 in RideActions.
 */
public final class DataBlock {
   public short kind;
   public short[] values;
   // quests: the quest id, the 1-based current step and the step count (steps + 1); conditions and
   // rewards hold one entry per step
   public short questId;
   public byte step;
   public byte stepCount;
   public String[] conditions;
   public String[] rewards;
   // pets: stats (1 hp, 2 max hp, 17 loyalty, 18 mp, 19 max mp), the map/battle actor, c (cleared
   // after a battle) and fighting (the pet fights)
   public int[] stats;
   public GameActor actor;
   public boolean c;
   public boolean fighting;
   // one row per quest of /bin/task.bin: {id, giver, receiver}, and its requirement column
   public static short[][] markers;
   public static String[] requirements;
}
