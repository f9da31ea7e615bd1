/**
 * Plain data holder with public and package fields and no behaviour of its own.
 */
public final class EntryRecord {
    public int id;
    public String name;
    public int[] values;
    public boolean visible;
    byte[] data;
    short[] shortValues;
    public Element[] children;
    boolean enabled;
    public int count;
    short[] shortTable;
    boolean dirty;

}
