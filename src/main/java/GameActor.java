/*
 * Represents one on-screen figure, drawn from either a static image or an animated sprite, and
 * holds both its movement state and its character statistics. walkToTarget, roam and playLoop each
 * do one frame of work; the first two turn the actor and call move. move shifts the actor's
 * collision rectangles one step ahead and asks collides whether that spot is free. For the party
 * leader, move also records the old position in trail and counts down to a random encounter.
 * moveTo must come before walkToTarget does anything, buildPath must create trail before
 * updatePath, and the leader records its moves only while trail exists. The stat getters add
 * bonuses from eight equipment slots to values in stats, while startEscape/endEscape and
 * mount/dismount switch the leader's sprite, step and flags in pairs.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameActor extends Actor {
	// 0 = drawn from a static image, 1 = drawn from an animated sprite
	public byte renderMode;
	public Image image;
	public AnimatedSprite anim;
	/**
	 * Shared by all actors: the direction of the latest sprite step taken by any actor in move.
	 */
	public static byte lastDir;
	/**
	 * Pixels per move. A finished walk, an escape or a dismount resets it to 4, mounting or
	 * chasing sets 5, and a monster that turned after a block uses 1.
	 */
	public byte step = 3;
	public String label;
	public String msg;
	// 0 = down, 1 = up, 2 = left, 3 = right
	public byte direction;
	static byte capacity = 26;
	public int[] stats;
	public boolean visitDone = false;
	public byte[] pathPoints;
	public byte[] pathCodes;
	public int dist;
	public int lastIndex;
	public int progress;
	public boolean frozen;
	short carrySpeed = 5;
	Image shadow;
	static byte threshold = 15;
	public int[] extraStats;
	public boolean stopped;
	public byte[] skillLevels;
	public byte[] skillIds;
	public byte level;
	public byte rank;
	public byte[] bags;
	public byte job;
	public byte stage;
	public byte mood;
	public byte[] taskFlags;
	public byte[] eventFlags;
	public byte[] itemFlags;
	public byte[] areaFlags;
	public byte phase;
	public byte tier;
	public byte grade;
	public byte variant;
	public byte style;
	public byte mode;
	public byte[] baseValues;
	public byte[] growthValues;
	public byte[] maxValues;
	public byte[] bonusValues;
	public byte element;
	public int experience;
	public int gold;
	short homeX;
	short homeY;
	public byte kind;
	protected short startX;
	protected short startY;
	// positions of the party leader, newest first, followed by the other members
	public short[][] trail;
	/**
	 * roam does nothing without this, and startRoaming only resumes roaming while it is set.
	 */
	protected boolean engaged;
	public boolean flying;
	public boolean mounted;
	public boolean inBattle;
	public SkillTable[] items;
	public short[] learnedSkills;
	public short[] itemPrices;
	public Equip[] equipment;
	short hp = 0;
	short mp = 0;
	short sp = 0;
	short exp = 0;
	short money = 0;
	short fame = 0;
	short karma = 0;
	short score;
	/**
	 * -1 means no countdown is armed; the leader's next step in move rolls a fresh count.
	 */
	int encounterSteps = -1;
	/**
	 * While set, roam moves the actor, and collides adds the monster area test and the actor-aware
	 * layer checks.
	 */
	protected boolean roaming;
	public byte faction;
	public String title;
	public short[] skillSlots;
	public SkillTable[] skills;
	public short[] skillCosts;
	AnimatedSprite mountAnim;
	public byte mountType;
	public short mountId;
	public byte[] mountFlags;
	public short mountOffsetX;
	public short mountOffsetY;
	public short mountX;
	public short mountY;
	AnimatedSprite effectAnim;
	AnimatedSprite auraAnim;
	/**
	 * While set, a blocked move still goes ahead unless it would leave the map.
	 */
	public boolean escaping;
	/**
	 * Built only for image actors: a strip 8 pixels high at the feet, relative to x and y, drawn
	 * by paintBounds.
	 */
	private short[] hitBoxes;
	public long lastActionTime = 0L;
	/**
	 * Passed to triggerEncounter as the surprise argument when this monster reaches the leader.
	 */
	public boolean flag = false;
	/**
	 * Set when a monster's move is blocked; roam then draws a new direction.
	 */
	private boolean pendingTurn;
	/**
	 * Drawing rectangle {x, y, w, h} relative to the actor position, returned as-is by getBounds.
	 */
	private short[] plantRect;
	public short offsetX;
	/**
	 * Added to mountY when the mount sprite is drawn.
	 */
	short offsetY;
	/**
	 * For party members, lets paint advance the sprite every third frame.
	 */
	public boolean visible = false;
	AnimatedSprite hitAnim;
	AnimatedSprite castAnim;
	AnimatedSprite hurtAnim;
	AnimatedSprite deathAnim;
	AnimatedSprite emoteAnim;
	boolean emoting;
	/**
	 * Destination of a scripted walk, set by moveTo and read by walkToTarget.
	 */
	private short targetX;
	private short targetY;
	/**
	 * Facing applied on arrival; values outside 0..3 keep the last walking direction.
	 */
	byte targetDirection;
	/**
	 * True during a scripted walk; move then skips all collision checks.
	 */
	boolean turning;
	/**
	 * Set while playLoop is repeating the frames of loopAction.
	 */
	boolean looping;
	public int loopCount;
	public int loopAction;
	/**
	 * Rectangles of the step move is trying, kept between calls.
	 */
	private short[] moveBounds;
	/**
	 * Start of the current wander interval; 0 until roam first runs.
	 */
	private long lastTurnTime;
	private long turnInterval = 5000L;
	/**
	 * Counts shakes or blinks in drawDissolve; the effect ends at 5.
	 */
	private int shakeCount = 0;
	private short[] plantX;
	private short[] plantY;
	private Image plantImage = null;
	/**
	 * Two-pixel strips of the dissolving picture, with per-strip positions in plantX and plantY.
	 */
	private Image[] plantSlices;
	/**
	 * Number of strips: the image height divided by 2, rounded up.
	 */
	private int generation = 0;
	/**
	 * True once the strips for the current dissolve have been built.
	 */
	private boolean plantReady = false;
	/**
	 * Once true, drawDissolve does nothing and returns false.
	 */
	boolean plantDone = false;
	// HP shown in battle, easing toward stats[3]
	public int shownHp;
	// roaming rectangle {x, y, w, h} of a kind-3 monster, in map coordinates
	public short[] area;
	public String name;
	// size of the map the actor stands on
	public short boundsWidth;
	public short boundsHeight;
	// frames a hidden monster has waited to reappear
	public long idleCounter;
	public boolean hasMount;
	// set on followers gathered onto the leader when he dismounts
	public boolean following;
	// facing before a talk turned the actor round
	public byte previousDirection;

	/**
	 * Static-image actor. paint draws the image bottom-centred on the position, so the bounds
	 * start half a width to the left and a full height up: a 16x24 image gives plantRect {-8, -24,
	 * 16, 24}.
	 */
	public GameActor(final Image image) {
		this.renderMode = 0;
		this.image = image;
		this.plantRect = new short[] {
				(short)(-this.image.getWidth() / 2),
				(short)(-this.image.getHeight()),
				(short)this.image.getWidth(),
				(short)this.image.getHeight()
		};
		this.width = this.plantRect[2];
		this.height = this.plantRect[3];
		// Foot rectangle: the full width, covering the bottom 8 pixels above the position.
		this.hitBoxes = new short[] {
				(short)(-this.image.getWidth() / 2),
				-8,
				(short)this.image.getWidth(),
				8
		};
	}

	/**
	 * Sprite actor: the bounds, width and height are taken from the sprite's getBounds.
	 */
	public GameActor(AnimatedSprite animatedSprite) {
		this.renderMode = 1;
		this.anim = animatedSprite;
		if (this.anim != null) {
			this.plantRect = this.anim.getBounds();
		}
		this.width = this.plantRect[2];
		this.height = this.plantRect[3];
	}

	/**
	 * Draws nothing while the actor is hidden. A sprite actor with a mount shows only the mount
	 * sprite, at mountX and mountY shifted by offsetY; otherwise it shows its own sprite, or
	 * effectAnim when it has none.
	 */
	public final void paint(final Graphics graphics) {
		if (!this.shown) {
			return;
		}
		switch (this.renderMode) {
		case 0:
			if (this.image != null) {
				// Anchor 33 is HCENTER | BOTTOM, so x, y is the bottom centre of the image.
				graphics.drawImage(this.image, this.x, this.y, 33);
				return;
			}
			break;
		case 1:
			if (this.mountAnim != null) {
				this.mountAnim.x = (short)this.mountX;
				this.mountAnim.y = (short)(this.mountY + this.offsetY);
				this.mountAnim.draw(graphics);
				return;
			}
			if (this.anim != null) {
				this.anim.x = (short)this.x;
				this.anim.y = (short)this.y;
				this.anim.draw(graphics);
				// Visible party members keep animating on their own, one frame every third game
				// frame.
				if (TextUtil.containsShort(GameData2.partyMembers, this.id) && this.visible && Game.instance.frameCounter % 3 == 0) {
					this.anim.advanceFrame(true);
					return;
				}
				break;
			}
			if (this.effectAnim != null) {
				this.effectAnim.x = (short)this.x;
				this.effectAnim.y = (short)this.y;
				this.effectAnim.draw(graphics);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Blank actor facing left, with no image or sprite; paint draws nothing for it.
	 */
	public GameActor() {
		this.direction = 2;
	}

	/**
	 * Forwards the flag to the sprite's advanceFrame; image actors ignore it.
	 */
	public final void setAnimating(final boolean animating) {
		if (this.renderMode == 1 && this.anim != null) {
			this.anim.advanceFrame(animating);
		}
	}

	/**
	 * The argument is not used: a sprite actor always goes back to frame 0.
	 */
	public final void setFrameOffset(final int n) {
		if (this.renderMode != 1) return;
		if (this.anim == null) return;
		this.anim.setFrame(0);
	}

	/**
	 * Returns collision rectangles in map coordinates, four shorts each, or null when there is no
	 * image or sprite. For an image this is the lower half of the picture, and the call also
	 * refreshes height: a 16x24 image at (100, 200) gives {92, 188, 16, 12}. For a sprite, the
	 * boxes come from getAttackBoxes after the sprite is moved onto the actor.
	 */
	public final short[] getTrailBounds(final int n) {
		switch (this.renderMode) {
			case 0: {
				if (this.image != null) {
					final short[] array = new short[4];
					array[0] = (short)(this.x - this.image.getWidth() / 2);
					array[1] = (short)(this.y - this.image.getHeight() / 2);
					array[2] = (short)this.image.getWidth();
					array[3] = (short)(this.image.getHeight() / 2);
					this.height = (short)this.image.getHeight();
					return array;
				}
				return null;
			}
			case 1: {
				if (this.anim != null) {
					this.anim.x = this.x;
					this.anim.y = this.y;
					return this.anim.getAttackBoxes(0, n);
				}
				return null;
			}
			default: {
				return null;
			}
		}
	}

	/**
	 * Stores the facing. A sprite actor also uses the direction number directly as its animation
	 * index.
	 */
	public final void setDirection(final int dir) {
		if (this.renderMode == 1) {
			this.direction = (byte)dir;
			if (this.anim != null) {
				this.anim.setAnimIndex(dir);
				return;
			}
		}
		else if (this.renderMode == 0) {
			this.direction = (byte)dir;
		}
	}

	/**
	 * Steps towards the target set by startTurning and faces the requested direction on arrival.
	 */
	public final void walkToTarget() {
		// X is closed first, then Y. An axis counts as reached once it is within step pixels: with
		// step 3, targetX - x = -10 walks left, while -2 passes and Y is checked next.
		if (this.turning) {
			if (this.targetX - this.x < -this.step) {
				this.setDirection(2);
				this.move();
				return;
			}
			if (this.targetX - this.x > this.step) {
				this.setDirection(3);
				this.move();
				return;
			}
			if (this.targetY - this.y < -this.step) {
				this.setDirection(1);
				this.move();
				return;
			}
			if (this.targetY - this.y > this.step) {
				this.setDirection(0);
				this.move();
				return;
			}
			// On arrival: reset the frame, end the walk and restore the walking step 4 before
			// turning to targetDirection.
			this.setFrameOffset(0);
			this.turning = false;
			this.step = 4;
			if (this.targetDirection >= 0 && this.targetDirection <= 3) {
				this.setDirection(this.targetDirection);
				if (DeviceInfo.debug) {
					System.out.println(String.valueOf(this.id) + "\u4eba\u7269\u8f6c\u5411" + this.targetDirection);
				}
			}
			// Hands control back to the script runner with code 5 once the walk has ended.
			Game.instance.scene.scriptRunner.advance(5);
		}
	}

	/**
	 * Rectangle of the same size directly ahead of the first collision box, in the facing
	 * direction; null for a facing outside 0..3. For example, {92, 188, 16, 12} facing right gives
	 * {108, 188, 16, 12}.
	 */
	private short[] getNextBounds() {
		short[] array = null;
		final short[] trailBounds = this.getTrailBounds(1);
		switch (this.direction) {
			case 0: {
				array = new short[] { trailBounds[0], (short) (trailBounds[1] + trailBounds[3]), trailBounds[2], (short) trailBounds[3] };
				break;
			}
			case 1: {
				array = new short[] { trailBounds[0], (short) (trailBounds[1] - trailBounds[3]), trailBounds[2], (short) trailBounds[3] };
				break;
			}
			case 2: {
				array = new short[] { (short) (trailBounds[0] - trailBounds[2]), trailBounds[1], (short) trailBounds[2], trailBounds[3] };
				break;
			}
			case 3: {
				array = new short[] { (short) (trailBounds[0] + trailBounds[2]), trailBounds[1], (short) trailBounds[2], trailBounds[3] };
				break;
			}
			default:
				break;
		}
		return array;
	}

	/**
	 * Tries one step of step pixels in the current direction. Sprite actors test the shifted boxes
	 * and move only when the spot is free; image actors move with no test at all.
	 */
	public final void move() {
		if (this.renderMode == 1) {
			if (this.anim != null) {
				this.anim.x = this.x;
				this.anim.y = this.y;
				this.moveBounds = this.getTrailBounds(1);
				if (this.moveBounds != null) {
					// Every rectangle is shifted, since a sprite can have several boxes.
					for (int i = 0; i < this.moveBounds.length; i += 4) {
						switch (this.direction) {
							case 0:
								this.moveBounds[i + 1] += this.step;
								break;
							case 1:
								this.moveBounds[i + 1] -= this.step;
								break;
							case 2:
								this.moveBounds[i] -= this.step;
								break;
							case 3:
								this.moveBounds[i] += this.step;
								break;
							default:
								break;
						}
					}
				}
				boolean canMove;
				// A scripted walk (turning) passes through anything.
				if (!this.turning) {
					if (this.collides(this.moveBounds)) {
						if (this.escaping) {
							// while escaping only the screen edges block the way
							final short[] bounds = this.moveBounds;
							boolean outside = false;
							for (int i = 0; i < bounds.length; i += 4) {
								if (bounds[i] < 0 || bounds[i] + bounds[i + 2] > GameScene.mapWidth || bounds[i + 1] < 0
										|| bounds[i + 1] + bounds[i + 3] > GameScene.mapHeight) {
									outside = true;
									break;
								}
							}
							canMove = !outside;
						}
						else {
							canMove = false;
							// A blocked monster keeps animating in place and asks roam for a new
							// direction.
							if (this.kind == 3) {
								if (Game.instance.frameCounter % 3 == 0) {
									this.setAnimating(true);
								}
								this.pendingTurn = true;
							}
							else {
								this.setFrameOffset(0);
								this.setAnimating(false);
							}
						}
					}
					else {
						canMove = true;
					}
				}
				else {
					canMove = true;
				}
				if (canMove) {
					// Only the leader records its path: entries slide back one place, the oldest
					// is dropped, and the position before the step goes to the front for the
					// followers to replay.
					if (this == GameData2.roles[0]) {
						if (this.trail != null) {
							for (int i = this.trail.length - 1; i > 0; i--) {
								this.trail[i][0] = this.trail[i - 1][0];
								this.trail[i][1] = this.trail[i - 1][1];
								this.trail[i][2] = this.trail[i - 1][2];
							}
							this.trail[0][0] = this.x;
							this.trail[0][1] = this.y;
							this.trail[0][2] = (short)this.direction;
							GameData2.syncParty();
						}
					}
					switch (this.direction) {
						case 0:
							this.y += this.step;
							break;
						case 1:
							this.y -= this.step;
							break;
						case 2:
							this.x -= this.step;
							break;
						case 3:
							this.x += this.step;
							break;
						default:
							break;
					}
					GameActor.lastDir = this.direction;
					// Walking frames advance every other game frame.
					if (Game.instance.frameCounter % 2 == 0) {
						this.setAnimating(true);
					}
					// The countdown needs a non-null encounter table and runs only for the leader,
					// on foot and outside scripts.
					if (this == GameData2.roles[0] && GameData2.encounters != null && !Game.instance.scene.scriptRunner.running
							&& !this.flying && !this.mounted) {
						// count down the steps until the next random encounter
						if (this.encounterSteps == -1) {
							final Random random;
							(random = new Random()).setSeed(System.currentTimeMillis());
							// For the usual range 0..2147483647 of Math.abs, dividing by 42949672
							// gives 0..50, so the count lands between 100 and 150 steps. The step
							// that arms the countdown does not itself count.
							this.encounterSteps = Math.abs(random.nextInt()) / 42949672 + 100;
							return;
						}
						if (this.encounterSteps > 0) {
							--this.encounterSteps;
							return;
						}
						// The countdown is disarmed before the mode check. A step that reaches
						// zero outside mode 2 or during a walk just starts a new countdown on the
						// next step.
						this.encounterSteps = -1;
						if (Game.instance.scene.mode == 2 && !Game.instance.scene.scriptRunner.running && !this.turning) {
							boolean surprise = false;
							final int roll;
							// Rolls of 10 to 99 make a surprise encounter: 50 sets it, 5 does not.
							if ((roll = GameUtils.randomInt(1, 100)) >= 10 && roll < 100) {
								surprise = true;
							}
							Game.instance.scene.triggerEncounter(surprise);
							return;
						}
					}
				}
				else {
					// Blocked: monsters animate on the spot, other actors stand on frame 0.
					if (this.kind == 3) {
						this.setAnimating(true);
						return;
					}
					this.setFrameOffset(0);
					this.setAnimating(false);
				}
				return;
			}
		}
		else if (this.image != null) {
			// Image actors have no collision test and no trail or encounter handling.
			switch (this.direction) {
				case 0:
					this.y += this.step;
					return;
				case 1:
					this.y -= this.step;
					return;
				case 2:
					this.x -= this.step;
					return;
				case 3:
					this.x += this.step;
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Only records the goal and starts the walk; walkToTarget does the stepping on later frames.
	 */
	public final void moveTo(final int toX, final int toY, final int toDirection) {
		this.targetX = (short)toX;
		this.targetY = (short)toY;
		this.targetDirection = (byte)toDirection;
		this.turning = true;
	}

	/**
	 * Creates the leader's trail as a straight line behind the actor, opposite to its facing, one
	 * step apart. With 3 roles and spacing 4 it holds 9 entries; facing right (3) from x = 100
	 * with step 4 gives x = 100, 96, 92 and so on, all on the same y.
	 */
	public final void buildPath() {
		this.trail = null;
		// Spacing is refreshed from the current step before it sizes the array.
		GameData2.updateSpacing(this.step);
		this.trail = new short[(GameData2.roles.length - 1) * GameData2.spacing + 1][3];
		this.trail[0][0] = this.x;
		this.trail[0][1] = this.y;
		this.trail[0][2] = (short)this.direction;
		for (int i = 1; i < this.trail.length; ++i) {
			this.trail[i][0] = this.trail[i - 1][0];
			this.trail[i][1] = this.trail[i - 1][1];
			this.trail[i][2] = this.trail[i - 1][2];
			switch (this.direction) {
			case 0:
				this.trail[i][1] = (short)(this.trail[i - 1][1] - this.step);
				break;
			case 1:
				this.trail[i][1] = (short)(this.trail[i - 1][1] + this.step);
				break;
			case 2:
				this.trail[i][0] = (short)(this.trail[i - 1][0] + this.step);
				break;
			case 3:
				this.trail[i][0] = (short)(this.trail[i - 1][0] - this.step);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Rebuilds the follower path behind the current position, keeping the first entry.
	 */
	public final void updatePath() {
		GameData2.updateSpacing(this.step);
		// Needs an existing trail. Entry 0 keeps the old head; each later entry takes the current
		// position on the axis across the facing and steps back from the previous entry along it.
		// Facing left (2) at y = 50 with the head at x = 80 and step 4 gives x = 84, 88 and so on,
		// all at y = 50.
		final short[][] fullPath;
		(fullPath = new short[(GameData2.roles.length - 1) * GameData2.spacing + 1][3])[0][0] = this.trail[0][0];
		fullPath[0][1] = this.trail[0][1];
		fullPath[0][2] = this.trail[0][2];
		for (int i = 1; i < fullPath.length; ++i) {
			fullPath[i][0] = this.x;
			fullPath[i][1] = this.y;
			fullPath[i][2] = (short)this.direction;
			switch (this.direction) {
			case 0:
				fullPath[i][1] = (short)(fullPath[i - 1][1] - this.step);
				break;
			case 1:
				fullPath[i][1] = (short)(fullPath[i - 1][1] + this.step);
				break;
			case 2:
				fullPath[i][0] = (short)(fullPath[i - 1][0] + this.step);
				break;
			case 3:
				fullPath[i][0] = (short)(fullPath[i - 1][0] - this.step);
				break;
			default:
				break;
			}
		}
		this.trail = null;
		this.trail = fullPath;
	}

	/**
	 * Sums one attribute over the eight equipment slots, skipping empty ones; with no equipment
	 * array the sum is 0. The next three sums follow the same pattern.
	 */
	public final int getEquipPower() {
		int total = 0;
		for (int i = 0; this.equipment != null && i < 8; i++) {
			if (this.equipment[i] != null) {
				total += this.equipment[i].getStrength();
			}
		}
		return total;
	}

	public final int getEquipGuard() {
		int total = 0;
		for (int i = 0; this.equipment != null && i < 8; i++) {
			if (this.equipment[i] != null) {
				total += this.equipment[i].getIntensity();
			}
		}
		return total;
	}

	public final int getEquipSkill() {
		int total = 0;
		for (int i = 0; this.equipment != null && i < 8; i++) {
			if (this.equipment[i] != null) {
				total += this.equipment[i].getAgility();
			}
		}
		return total;
	}

	public final int getEquipMagic() {
		int total = 0;
		for (int i = 0; this.equipment != null && i < 8; i++) {
			if (this.equipment[i] != null) {
				total += this.equipment[i].getConstitution();
			}
		}
		return total;
	}

	/**
	 * Base value from stats plus each filled slot's bonus. Unlike the sums above, this and the
	 * getters below need a non-null equipment array with at least eight slots.
	 */
	public final int getHitRate() {
		final int base = this.stats[11];
		int bonus = 0;
		for (int i = 0; i < 8; i++) {
			if (this.equipment[i] != null) {
				bonus += this.equipment[i].getHitRate();
			}
		}
		return base + bonus;
	}

	public final int getDodgeRate() {
		final int base = this.stats[12];
		int bonus = 0;
		for (int i = 0; i < 8; i++) {
			if (this.equipment[i] != null) {
				bonus += this.equipment[i].getDodgeRate();
			}
		}
		return base + bonus;
	}

	public final int getCriticalRate() {
		final int base = this.stats[13];
		int bonus = 0;
		for (int i = 0; i < 8; i++) {
			if (this.equipment[i] != null) {
				bonus += this.equipment[i].getCriticalRate();
			}
		}
		return base + bonus;
	}

	public final int getBlockRate() {
		final int base = this.stats[14];
		int bonus = 0;
		for (int i = 0; i < 8; i++) {
			if (this.equipment[i] != null) {
				bonus += this.equipment[i].getBlockRate();
			}
		}
		return base + bonus;
	}

	/**
	 * The equipment tables are loaded on first use, before any slot fields are read.
	 */
	public final int getAttack() {
		if (Equip.names == null) {
			Equip.loadTables();
		}
		// The base is stats[7] plus the points in stats[18]; each slot adds its attack and extra
		// attack.
		final int base = this.stats[7] + this.stats[18];
		int bonus = 0;
		for (int i = 0; i < 8; i++) {
			if (this.equipment[i] != null) {
				bonus += this.equipment[i].attack + this.equipment[i].extraAttack;
			}
		}
		// The smith's rolled attributes count as the points of stats 18..21 do in these base lines:
		// strength here, intensity in defense, agility in speed, all four in max HP.
		bonus += this.getEquipPower();
		return base + bonus;
	}

	public final int getDefense() {
		if (Equip.names == null) {
			Equip.loadTables();
		}
		// The base is stats[8] plus stats[21]; slots add defense, extra defense and the rolled
		// intensity.
		final int base = this.stats[8] + this.stats[21];
		int bonus = 0;
		for (int i = 0; i < 8; i++) {
			if (this.equipment[i] != null) {
				bonus += this.equipment[i].defense + this.equipment[i].extraDefense;
			}
		}
		bonus += this.getEquipGuard();
		return base + bonus;
	}

	public final int getSpeed() {
		// stats[9] plus stats[19], then slot speed and rolled agility.
		final int base = this.stats[9] + this.stats[19];
		int bonus = 0;
		for (int i = 0; i < 8; i++) {
			if (this.equipment[i] != null) {
				bonus += this.equipment[i].speed;
			}
		}
		bonus += this.getEquipSkill();
		return base + bonus;
	}

	public final int getMaxHp() {
		// stats[20] counts four times and the other three attribute points once. With stats[4] =
		// 100, stats[20] = 5 and stats[18], stats[19], stats[21] = 3 each, the base is 100 + 20 +
		// 9 = 129; rolled constitution below is weighted the same way.
		final int base = this.stats[4] + (this.stats[20] << 2) + this.stats[18] + this.stats[21] + this.stats[19];
		int bonus = 0;
		for (int i = 0; i < 8; i++) {
			if (this.equipment[i] != null) {
				bonus += this.equipment[i].life;
			}
		}
		bonus += (this.getEquipMagic() << 2) + this.getEquipPower() + this.getEquipGuard() + this.getEquipSkill();
		return base + bonus;
	}

	public final int getLuck() {
		// stats[6] plus each slot's luck.
		final int base = this.stats[6];
		int bonus = 0;
		for (int i = 0; i < 8; i++) {
			if (this.equipment[i] != null) {
				bonus += this.equipment[i].luck;
			}
		}
		return base + bonus;
	}

	/**
	 * True when any rectangle in array, four shorts each, is blocked. The checks run in this
	 * order: the tile collision layer, the map edges, then other objects and actors when the scene
	 * has a sprite layer.
	 */
	private boolean collides(final short[] array) {
		final TileMap tileMap = Game.instance.scene.mapView;
		if (tileMap.intersectsCollision(array, 1)) {
			return true;
		}
		for (int i = 0; i < array.length; i += 4) {
			if (array[i] < 0 || array[i] + array[i + 2] > GameScene.mapWidth || array[i + 1] < 0 || array[i + 1] + array[i + 3] > GameScene.mapHeight) {
				return true;
			}
		}
		if (Game.instance.scene.mapLayer != null) {
			// Roaming actors also keep kind-3 monsters inside area, tested with the first
			// rectangle only. Non-roaming actors test the layer with GameData2.roles passed in,
			// and skip that test while the leader flies.
			if (this.roaming) {
				// roaming monsters stay inside their area
				if (this.kind == 3 && (array[0] < this.area[0] || array[1] < this.area[1] || array[0] + array[2] > this.area[0] + this.area[2] || array[1] + array[3] > this.area[1] + this.area[3])) {
					return true;
				}
				// With the leader on the ground, the layer's own test runs; with the leader
				// flying, the search below is done inline instead, with only this actor in the
				// ignore list.
				if (!GameData2.roles[0].flying) {
					if (Game.instance.scene.mapLayer.collides(array, this, 1)) {
						return true;
					}
				}
				else {
					final Actor[] ignored = { this };
					boolean hit;
					// Leaving the labelled block with break sets hit to true; running off its end
					// sets it to false.
					check: {
						if (array != null) {
							// First pass: a placed object counts when its bounds, moved by the
							// placement offset, overlap the first rectangle and one of its
							// collision boxes overlaps one of ours.
							for (int j = 0; Game.instance.scene.mapLayer.placements != null && j < Game.instance.scene.mapLayer.placements.length; ++j) {
								short[] bounds;
								short[] collision;
								if (Game.instance.scene.mapLayer.placements[j] != null
										&& (bounds = Game.instance.scene.mapLayer.objects[Game.instance.scene.mapLayer.placements[j][0]] != null
												? Game.instance.scene.mapLayer.objects[Game.instance.scene.mapLayer.placements[j][0]].bounds : null) != null
										&& TextUtil.rectsIntersect(array[0], array[1], array[2], array[3], bounds[0] + Game.instance.scene.mapLayer.placements[j][1],
												bounds[1] + Game.instance.scene.mapLayer.placements[j][2], bounds[2], bounds[3])
										&& (collision = Game.instance.scene.mapLayer.objects[Game.instance.scene.mapLayer.placements[j][0]]
												.getCollision(Game.instance.scene.mapLayer.placements[j][1], Game.instance.scene.mapLayer.placements[j][2], 1)) != null) {
									for (int k = 0; k < array.length; k += 4) {
										for (int l = 0; l < collision.length; l += 4) {
											if (rectsIntersect(array, k, collision, l)) {
												hit = true;
												break check;
											}
										}
									}
								}
							}
							// Second pass over shown actors, skipping this one. The overlap with
							// getBounds is only a quick filter; the exact test uses
							// getTrailBounds.
							for (int n = 0; Game.instance.scene.mapLayer.actors != null && n < Game.instance.scene.mapLayer.actors.length; ++n) {
								if (Game.instance.scene.mapLayer.actors[n] != null && Game.instance.scene.mapLayer.actors[n].shown) {
									boolean notIgnored = true;
									boolean checkNormally = true;
									int m = 0;
									while (m < ignored.length) {
										if (ignored[m] != Game.instance.scene.mapLayer.actors[n]) {
											m++;
											continue;
										}
										if (((GameActor)ignored[m]).kind == 3) {
											checkNormally = false;
										}
										notIgnored = false;
										break;
									}
									final short[] bounds;
									if (notIgnored && (bounds = Game.instance.scene.mapLayer.actors[n].getBounds()) != null && TextUtil.rectsIntersect(array[0], array[1],
											array[2], array[3], bounds[0] + Game.instance.scene.mapLayer.actors[n].x,
											bounds[1] + Game.instance.scene.mapLayer.actors[n].y, bounds[2], bounds[3])) {
										if (checkNormally) {
											// Only kind-2 actors and types 3, 4, 5 and 12 get the
											// exact test. Any other overlapping actor is passed
											// over, and one of kind 3 ends the search with no hit.
											if (((GameActor)Game.instance.scene.mapLayer.actors[n]).kind != 2 && Game.instance.scene.mapLayer.actors[n].type != 5
													&& Game.instance.scene.mapLayer.actors[n].type != 12 && Game.instance.scene.mapLayer.actors[n].type != 4
													&& Game.instance.scene.mapLayer.actors[n].type != 3) {
												if (((GameActor)Game.instance.scene.mapLayer.actors[n]).kind == 3) {
													break;
												}
												continue;
											}
											final short[] other;
											if ((other = Game.instance.scene.mapLayer.actors[n].getTrailBounds(1)) != null) {
												for (int k = 0; k < array.length; k += 4) {
													for (int l = 0; l < other.length; l += 4) {
														if (rectsIntersect(array, k, other, l)) {
															hit = true;
															break check;
														}
													}
												}
											}
											continue;
										}
										if (Game.instance.scene.mapLayer.actors[n] != GameData2.roles[0]) {
											final short[] other;
											if ((other = Game.instance.scene.mapLayer.actors[n].getTrailBounds(1)) != null) {
												for (int k = 0; k < array.length; k += 4) {
													for (int l = 0; l < other.length; l += 4) {
														if (rectsIntersect(array, k, other, l)) {
															hit = true;
															break check;
														}
													}
												}
											}
											continue;
										}
										break;
									}
								}
							}
						}
						hit = false;
					}
					if (hit) {
						return true;
					}
				}
			}
			else if (!GameData2.roles[0].flying && Game.instance.scene.mapLayer.collides(array, GameData2.roles, 1)) {
				return true;
			}
		}
		return false;
	}

	// compares the rectangle at offset k of first with the one at offset l of second
	private static boolean rectsIntersect(final short[] first, final int k, final short[] second, final int l) {
		return TextUtil.rectsIntersect(first[k], first[k + 1], first[k + 2], first[k + 3], second[l], second[l + 1], second[l + 2], second[l + 3]);
	}

	public final void stopRoaming() {
		this.roaming = false;
	}

	/**
	 * Roaming resumes only for an engaged actor that is not already roaming.
	 */
	public final void startRoaming() {
		if (this.engaged && !this.roaming) {
			this.roaming = true;
		}
	}

	/**
	 * Monsters (kind 3) chase the party leader when close and wander otherwise;
	 * other actors turn in a random direction every few seconds.
	 */
	public final void roam() {
		if (this.kind == 3) {
			if (this.engaged && this.roaming) {
				if (this.lastTurnTime == 0L) {
					this.lastTurnTime = System.currentTimeMillis();
				}
				final int dx = this.x - GameData2.roles[0].x;
				final int dy = this.y - GameData2.roles[0].y;
				// Within 40 pixels on both axes and visible, the monster hunts; further away it
				// wanders.
				if (Math.abs(dx) < 40 && Math.abs(dy) < 40 && this.shown) {
					if (Game.instance.scene.mode == 2 && !Game.instance.scene.scriptRunner.running && !this.turning) {
						// At 15 pixels or more on either axis it closes in diagonally, 5 on each
						// axis, with no collision test. dx = 30, dy = -10 moves it 5 left and 5
						// down.
						if (Math.abs(dx) >= 15 || Math.abs(dy) >= 15 || !this.shown) {
							this.step = 5;
							if (dx > 0) {
								this.x -= this.step;
							}
							else {
								this.x += this.step;
							}
							if (dy > 0) {
								this.y -= this.step;
								return;
							}
							this.y += this.step;
							return;
						}
						// Closer than 15 on both axes, a type-1 monster starts the battle, with
						// flag deciding surprise.
						if (this.type == 1) {
							Game.instance.scene.triggerEncounter(this.flag);
							return;
						}
					}
				}
				else {
					final byte currentDirection = this.direction;
					// After a blocked move a random facing is drawn. An equal draw keeps
					// pendingTurn for the next frame, while a new facing slows the monster to step
					// 1.
					if (this.pendingTurn) {
						final int newDirection;
						// A draw of 1,200,000,000 gives 1,200,000,000 / 536870911 = 2, which is
						// left.
						if ((newDirection = Math.abs(Game.random.nextInt()) / 536870911) != currentDirection) {
							this.setDirection(newDirection);
							this.step = 1;
							this.pendingTurn = false;
						}
					}
					this.move();
				}
				return;
			}
		}
		else if (this.engaged && this.roaming) {
			if (this.lastTurnTime == 0L) {
				this.lastTurnTime = System.currentTimeMillis();
			}
			// Other actors turn to a fresh random facing every turnInterval and keep walking. The
			// timer starts on the first call, so the first turn comes 5 seconds later.
			if (System.currentTimeMillis() - this.lastTurnTime > this.turnInterval) {
				this.lastTurnTime = System.currentTimeMillis();
				this.setDirection(Math.abs(Game.random.nextInt()) / 536870911);
			}
			this.move();
		}
	}

	/**
	 * Runs only when the scene allows escape and no story is open. The leader takes the hide
	 * animation, the followers vanish, and the leader is appended to the layer's overlays, which
	 * grows by one. Menu, HUD and saving stay off until the escape ends.
	 */
	public final void startEscape() {
		if (!Game.instance.scene.storyOpen && Game.instance.scene.escapeAllowed) {
			this.escaping = true;
			GameData2.roles[0].step = 4;
			// Two device models load the animation with argument 1 instead of -1.
			if (!DeviceInfo.model.equals("N73") && !DeviceInfo.model.equals("N7610")) {
				GameData2.roles[0].anim.loadAnimationAt(GameData2.hideAnimation, -1);
			}
			else {
				GameData2.roles[0].anim.loadAnimationAt(GameData2.hideAnimation, 1);
			}
			// Facing down restarts the hide animation at index 0, frame 0.
			if (GameData2.roles[0].direction == 0) {
				GameData2.roles[0].anim.setAnimIndex(0);
				GameData2.roles[0].anim.setFrame(0);
			}
			for (int i = 0; i < GameData2.roles.length; ++i) {
				if (i != 0) {
					GameData2.roles[i].shown = false;
				}
			}
			if (Game.instance.scene.mapLayer != null) {
				final SpriteLayer layer = Game.instance.scene.mapLayer;
				final GameActor gameActor = GameData2.roles[0];
				if (layer.overlays == null) {
					layer.overlays = new Actor[1];
				}
				else {
					final Actor[] overlays = new Actor[layer.overlays.length + 1];
					System.arraycopy(layer.overlays, 0, overlays, 0, layer.overlays.length);
					layer.overlays = overlays;
				}
				layer.overlays[layer.overlays.length - 1] = gameActor;
			}
			this.flying = true;
			Game.instance.scene.menuEnabled = false;
			Game.instance.scene.hudEnabled = false;
			Game.instance.scene.saveEnabled = false;
			// After a garbage-collection request, the calling thread sleeps 300 ms.
			System.gc();
			try {
				Thread.sleep(300L);
			}
			catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	public final void endEscape() {
		if (!Game.instance.scene.storyOpen && Game.instance.scene.escapeAllowed) {
			// Escape ends only when the leader's current bounds are free; otherwise the actor
			// stays flying and the call does nothing.
			if (!this.collides(this.getTrailBounds(1)) && !Game.instance.scene.mapLayer.collides(this.getTrailBounds(1), this, 1)) {
				this.escaping = false;
				this.flying = false;
				GameData2.roles[0].step = 4;
				if (!DeviceInfo.model.equals("N73") && !DeviceInfo.model.equals("N7610")) {
					// actorSprites is indexed by id - 1, so ids start at 1; the followers then
					// reappear on the leader's spot.
					GameData2.roles[0].anim.loadAnimationAt(GameData2.actorSprites[this.id - 1], -1);
				}
				else {
					GameData2.roles[0].anim.loadAnimationAt(GameData2.actorSprites[this.id - 1], 1);
				}
				for (int i = 0; i < GameData2.roles.length; ++i) {
					if (i != 0) {
						GameData2.roles[i].setPosition(GameData2.roles[0].x, GameData2.roles[0].y);
						GameData2.roles[i].shown = true;
					}
				}
				Game.instance.scene.mapLayer.remove(GameData2.roles[0]);
			}
		}
	}

	/**
	 * Mounts the riding pet: faster steps and the ride animation. A flying leader lands first.
	 */
	public final void mount() {
		this.step = 5;
		this.anim.loadAnimationAt(GameData2.rideAnim, 1);
		// Facing down also restarts the ride animation at its first frame.
		if (this.direction == 0) {
			this.anim.setFrame(0);
			this.anim.setAnimIndex(0);
		}
		this.mounted = true;
		if (this.flying) {
			// Landing takes the leader off the layer, as endEscape does.
			Game.instance.scene.mapLayer.remove(this);
			this.flying = false;
			this.escaping = false;
		}
	}

	/**
	 * Leaves the riding pet: walking step and sprite again, followers gathered on the leader.
	 */
	public final void dismount() {
		// The followers are moved onto the leader's spot; the trail itself is not rebuilt here.
		this.step = 4;
		this.anim.loadAnimationAt(GameData2.actorSprites[this.id - 1], 1);
		for (int i = 0; i < GameData2.roles.length; ++i) {
			if (i != 0) {
				GameData2.roles[i].setPosition(GameData2.roles[0].x, GameData2.roles[0].y);
				GameData2.roles[i].following = true;
			}
		}
		this.mounted = false;
	}

	/**
	 * Ends what the actor was doing on its own (roaming, walking to a target, playing an action
	 * loop), e.g. when it joins the party.
	 */
	public final void clearBlocked() {
		// With turning cleared, move checks collisions again.
		this.roaming = false;
		this.turning = false;
		this.looping = false;
	}

	/**
	 * Returns the field itself, so a caller that changes the array changes this actor's bounds.
	 */
	public final short[] getBounds() {
		return this.plantRect;
	}

	/**
	 * Debug view in red (0xFF0000): the sprite boxes, plus the roaming area for monsters, or the
	 * foot boxes of an image actor.
	 */
	public final void paintBounds(final Graphics graphics) {
		graphics.setColor(16711680);
		if (this.renderMode == 1) {
			if (this.anim != null) {
				this.anim.setPosition(this.x, this.y);
				this.anim.drawDebugBoxes(graphics);
			}
			if (this.kind == 3) {
				graphics.drawRect(this.area[0], this.area[1], this.area[2], this.area[3]);
			}
		}
		else if (this.renderMode == 0) {
			for (int i = 0; this.hitBoxes != null && i < this.hitBoxes.length; i += 4) {
				graphics.drawRect(this.x + this.hitBoxes[i], this.y + this.hitBoxes[i + 1], this.hitBoxes[i + 2], this.hitBoxes[i + 3]);
			}
		}
	}

	/**
	 * Plays the current action to its last frame, repeating it loopCount times.
	 */
	public final void playLoop() {
		// Called once per frame. It advances until the last frame of loopAction, then either
		// finishes, handing back to the script runner with code 2, or restarts from frame 0.
		// loopCount 3 plays the action three times; 0 or 1 plays it once.
		if (this.anim.getFrameIndex() < this.anim.getFrameCount(this.loopAction) - 1) {
			this.anim.advanceFrame(true);
			return;
		}
		if (this.loopCount <= 1) {
			this.looping = false;
			Game.instance.scene.scriptRunner.advance(2);
			return;
		}
		this.loopCount--;
		this.anim.setFrame(0);
	}

	/**
	 * Finds the first type-1 actor that is neither a monster nor in the player party and whose
	 * box, grown 5 pixels on every side, overlaps the given actor's first box; a box {100, 100,
	 * 16, 16} is tested as {95, 95, 26, 26}. Array entries are read without null checks.
	 */
	public static GameActor findNearest(final GameActor gameActor) {
		for (int n = 0; Game.instance.scene.mapLayer.actors != null && n < Game.instance.scene.mapLayer.actors.length; ++n) {
			if (Game.instance.scene.mapLayer.actors[n].type == 1 && ((GameActor)Game.instance.scene.mapLayer.actors[n]).kind != 3 && !GameUtils.containsPlayer((GameActor)Game.instance.scene.mapLayer.actors[n])) {
				final short[] trailBounds = gameActor.getTrailBounds(1);
				final short[] other = Game.instance.scene.mapLayer.actors[n].getTrailBounds(1);
				if (TextUtil.rectsIntersect(trailBounds[0], trailBounds[1], trailBounds[2], trailBounds[3], other[0] - 5, other[1] - 5, other[2] + 10, other[3] + 10)) {
					return (GameActor)Game.instance.scene.mapLayer.actors[n];
				}
			}
		}
		return null;
	}

	/**
	 * Finds the first type-12 actor, other than the given one, that overlaps the rectangle just
	 * ahead of it (getNextBounds).
	 */
	public static ObjectSprite findNearbyBox(final GameActor gameActor) {
		for (int n = 0; Game.instance.scene.mapLayer.actors != null && n < Game.instance.scene.mapLayer.actors.length; ++n) {
			if (gameActor != Game.instance.scene.mapLayer.actors[n] && Game.instance.scene.mapLayer.actors[n].type == 12) {
				final short[] nextBounds = gameActor.getNextBounds();
				if (TextUtil.rectsIntersect(nextBounds, Game.instance.scene.mapLayer.actors[n].getTrailBounds(1))) {
					return (ObjectSprite)Game.instance.scene.mapLayer.actors[n];
				}
			}
		}
		return null;
	}

	/**
	 * Same search as findNearbyBox, for type-13 actors.
	 */
	public static MenuArrow findNearbyChest(final GameActor gameActor) {
		for (int n = 0; Game.instance.scene.mapLayer.actors != null && n < Game.instance.scene.mapLayer.actors.length; ++n) {
			if (gameActor != Game.instance.scene.mapLayer.actors[n] && Game.instance.scene.mapLayer.actors[n].type == 13 && TextUtil.rectsIntersect(gameActor.getNextBounds(), Game.instance.scene.mapLayer.actors[n].getTrailBounds(1))) {
				return (MenuArrow)Game.instance.scene.mapLayer.actors[n];
			}
		}
		return null;
	}

	/**
	 * Finds the first type-1 actor whose id equals n.
	 */
	public static GameActor findByGroup(final int n) {
		for (int i = 0; Game.instance.scene.mapLayer.actors != null && i < Game.instance.scene.mapLayer.actors.length; ++i) {
			if (Game.instance.scene.mapLayer.actors[i].id == n && Game.instance.scene.mapLayer.actors[i].type == 1) {
				return (GameActor)Game.instance.scene.mapLayer.actors[i];
			}
		}
		return null;
	}

	/**
	 * Dissolves the given actor's sprite; returns true once the effect has finished.
	 */
	public final boolean drawDissolve(final Graphics graphics, final GameActor gameActor, final int n) {
		// Called every frame. Once plantDone is set, false comes back until something clears it;
		// true is returned only on the frame the effect ends.
		boolean finished = false;
		if (!this.plantDone) {
			int monsterId;
			// monsterId is n / 6 rounded up: n = 13 gives 3, n = 12 gives 2.
			if (n % 6 == 0) {
				monsterId = n / 6;
			} else {
				monsterId = n / 6 + 1;
			}
			// In effect mode 0 with monsterId up to 52, the picture shatters into strips;
			// otherwise effectAnim blinks five times.
			if (DeviceInfo.effectMode == 0) {
				if (monsterId <= 52) {
					gameActor.effectAnim.shown = false;
					if (!this.plantReady) {
						// The first index of each group of six (n % 6 == 1) loads the picture as
						// is. The others recolor its bytes with that index's colours, falling back
						// to the raw bytes.
						if (n % 6 != 1) {
							String gfPath;
							if (monsterId < 10) {
								// The number is zero-padded to two digits, so 3 becomes L03.
								gfPath = "/ft/monster/L0" + monsterId + ".gf";
							} else {
								gfPath = "/ft/monster/L" + monsterId + ".gf";
							}
							final byte[] gfData = ImageLoader.loadBytes(gfPath, 4);
							int[][] colors;
							if ((colors = GameUtils.loadMonsterColors((short)n)) != null) {
								byte[] recolored;
								if ((recolored = Palette.recolor(gfData, colors[0], colors[1])) == null) {
									this.plantImage = TextUtil.createImage(gfData);
								} else {
									this.plantImage = TextUtil.createImage(recolored);
								}
							} else {
								this.plantImage = TextUtil.createImage(gfData);
							}
						} else {
							String gfPath;
							if (monsterId < 10) {
								gfPath = "/ft/monster/L0" + monsterId + ".gf";
							} else {
								gfPath = "/ft/monster/L" + monsterId + ".gf";
							}
							this.plantImage = ImageLoader.load(gfPath, 0);
						}
						if (this.plantImage.getHeight() % 2 == 0) {
							this.generation = this.plantImage.getHeight() / 2;
						} else {
							this.generation = this.plantImage.getHeight() / 2 + 1;
						}
						// cut the image into strips two pixels high
						this.plantSlices = new Image[this.generation];
						for (int i = 0; i < this.generation; ++i) {
							// When the height is not a multiple of 4, the last strip takes the
							// rows left over. Height 31 gives 16 strips, the last one row high at
							// y = 30; height 30 gives 15, the last two rows high at y = 28.
							if (this.plantImage.getHeight() % 4 != 0 && i == this.generation - 1) {
								this.plantSlices[i] = Image.createImage(this.plantImage, 0, i * 2, this.plantImage.getWidth(), this.plantImage.getHeight() - i * 2, 0);
							} else {
								this.plantSlices[i] = Image.createImage(this.plantImage, 0, i * 2, this.plantImage.getWidth(), 2, 0);
							}
						}
						this.plantX = new short[this.generation];
						this.plantY = new short[this.generation];
						for (int i = 0; i < this.generation; ++i) {
							// The strips start stacked so the picture sits bottom-centred on the
							// target, as paint places it.
							this.plantX[i] = (short)(gameActor.x - this.plantImage.getWidth() / 2);
							this.plantY[i] = (short)(gameActor.y - this.plantImage.getHeight() + i * 2);
						}
						this.plantReady = true;
					}
					for (int i = 0; this.plantSlices != null && i < this.generation; ++i) {
						// Anchor 20 is TOP | LEFT.
						graphics.drawImage(this.plantSlices[i], this.plantX[i], this.plantY[i], 20);
					}
					if (this.shakeCount < 5) {
						// Every third frame, even strips move 1 to 3 pixels left and odd ones
						// right. The offsets add up, so the picture tears further apart with each
						// of the five shakes.
						if (Game.instance.frameCounter % 3 == 0) {
							for (int i = 0; i < this.generation; ++i) {
								final int offset = GameUtils.randomInt(1, 3);
								if (i % 2 == 0) {
									this.plantX[i] -= offset;
								} else {
									this.plantX[i] += offset;
								}
							}
							++this.shakeCount;
						}
					} else {
						this.shakeCount = 0;
						this.plantSlices = null;
						this.plantX = null;
						this.plantY = null;
						this.plantImage = null;
						this.generation = 0;
						this.plantDone = true;
						this.plantReady = false;
						// In a battle with an enemy list the effect sprite is only hidden;
						// otherwise it is released too.
						if (Game.instance.scene.battleScene.enemyIds != null) {
							gameActor.effectAnim.shown = false;
							gameActor.shown = false;
						} else {
							gameActor.effectAnim.shown = false;
							gameActor.shown = false;
							gameActor.effectAnim = null;
						}
						finished = true;
					}
				} else if (this.shakeCount < 5) {
					// Blinking toggles the sprite every other frame; five toggles end the effect.
					if (Game.instance.frameCounter % 2 == 0) {
						gameActor.effectAnim.shown = !gameActor.effectAnim.shown;
						++this.shakeCount;
					}
				} else {
					this.plantDone = true;
					this.plantReady = false;
					gameActor.effectAnim.shown = false;
					gameActor.shown = false;
					gameActor.effectAnim = null;
					finished = true;
				}
			} else if (this.shakeCount < 5) {
				if (Game.instance.frameCounter % 2 == 0) {
					gameActor.effectAnim.shown = !gameActor.effectAnim.shown;
					++this.shakeCount;
				}
			} else {
				this.plantDone = true;
				this.plantReady = false;
				gameActor.effectAnim.shown = false;
				gameActor.shown = false;
				gameActor.effectAnim = null;
				finished = true;
			}
		}
		return finished;
	}
}
