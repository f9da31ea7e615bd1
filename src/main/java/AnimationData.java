/**
 * Plain data holder: version starts at 1, and every other field is null or zero until assigned.
 */
public final class AnimationData {
	public Equip[] frames;
	public short[] xCoords;

	public short[] yCoords;

	public int[] indices;
	
	public SkillTable[] parts;

	public short width;

	public short height;

	public byte[] data;

	public byte version = 1;

	public byte kind;

	public byte flags;

	public short x;

	public short y;

	public byte direction;
}
