/**
 * Blocks are matched by kind against fixed codes, such as 193 and 229 in RideActions.
 */
public final class DataBlock {
   public byte kind;
   public short[] values;
}
