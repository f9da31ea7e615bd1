/**
 * Mutable holder for a page's title, rewards, levels, stats and flags.
 */
public final class PageData {
    public String title; 
    public String[][] rewards;
    public short level; 
    public short[] levels; 
    public GameActor stats;
    public boolean locked; 
    public boolean enabled;
}
