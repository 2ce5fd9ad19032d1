/*
 * Abstract base for actors managed by GameWorld. It keeps position, velocity and acceleration as
 * ints with 8 fractional bits, an animation cursor (actionId, sequenceIndex, frameTick) whose
 * current frame rebuilds boundingBox, and a stateFlags word whose top two bits are stripped by
 * hasFlag, setFlag and clearFlag. stepAnimation or advanceFrame move the cursor, while stepPhysics
 * sweeps the hit box through TileMap, snaps it to walls, floors and slopes, then calls
 * checkTileCollision and followParent, which publish results in static flags shared by all actors
 * and overwritten on each call. Persistent per-actor state lives in GameWorld.dataBytes at
 * dataOffsets[dataIndex], read by readData and written back by writeDataAt and kill. Hits flow
 * from setHitInfo, which fills both actors' hitInfo, through applyPendingHit to applyDamage and
 * knockbackX, which the next stepPhysics consumes.
 */
package game;

import game.graphics.GraphicsUtil;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class GameActor {
    /**
     * Actor this one is pushed against or stands on; followParent snaps to its box, and detach and
     * spawn-time reset clear the link.
     */
    public GameActor parent;
    /**
     * Contact bits read and consumed by followParent: 2 while falling lands on the parent's top, 1
     * while rising bounces off its bottom, 4 and 8 push the actor out sideways depending on
     * facing.
     */
    public int contactFlags;
    /**
     * Slot in GameWorld.actors while live, -1 when free; load refuses a live actor, and deactivate
     * and kill do nothing when it is negative.
     */
    public int actorSlot;
    /**
     * Start of this actor's record in GameWorld.dataBytes via dataOffsets; negative for runtime
     * spawns, which then read through dataSlot instead.
     */
    public int dataIndex;
    public int typeId;
    public int animSetId;
    /**
     * Fallback record used by readData when dataIndex is negative; spawn sets it to the template's
     * record so copies share its data.
     */
    private int dataSlot = -1;
    public int vocation;
    public int posX;
    public int posY;
    public int spawnX;
    public int spawnY;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    /**
     * Refilled from GameWorld.speedLimits[typeId] on each reset.
     */
    public int speedLimit;
    /**
     * Extra horizontal push added with velX and knockbackX when stepPhysics builds the requested
     * move; unlike knockbackX it is not zeroed there.
     */
    public int bumpX;
    public int moveTimer;
    public int actionState;
    public int animId;
    public int actionId;
    public int sequenceIndex;
    public int frameTick;
    /**
     * Layout set by updateBoxes: 0-3 first box (left, top, right, bottom), 4-7 second box, 8 the
     * front x edge and 9 the back x edge of the first box for the current facing, 10 and 11 its
     * centre x and y, all in pixels relative to the position.
     */
    public short[] boundingBox = new short[12];
    /**
     * Scratch boxes shared by all actors; each method fills and reads them within one call, so no
     * caller may hold results across another actor method.
     */
    public static short[] tmpBoxA = new short[4];
    public static short[] tmpBoxB = new short[4];
    /**
     * Cleared to zero on every reset.
     */
    public int[] counters = new int[23];
    /**
     * stats[0] is lowered by applyDamage and kept within 0..stats[1] by clampStats, stats[2] is
     * kept within 0..stats[3], stats[4] and the target's stats[5] set hit damage, and 28/29 mirror
     * the current and previous actionState.
     */
    public short[] stats = new short[30];
    /**
     * While positive, applyDamage and applyPendingHit ignore hits and intersects reports no
     * contact with this actor; tickStun counts it down and floors it at 0.
     */
    public int stunTimer;
    public int prevActionState;
    /**
     * Extra delay added to the current frame's delay in advanceFrame and stepAnimation, so a hit
     * can hold a frame longer; zeroed when the frame changes.
     */
    int hitCooldown;
    /**
     * Flag bits; always go through hasFlag, setFlag and clearFlag, which ignore bits 30 and 31 of
     * their argument.
     */
    public int stateFlags;
    /**
     * Index of this actor's track in GameWorld.keyFrames[activeSet] for playKeyframes, or -1 when
     * not driven by keyframes.
     */
    int trackPos;
    /**
     * Current 9-byte record in the keyframe track, moved forward or back by playKeyframes to
     * bracket the current track time.
     */
    int keyIndex = 0;
    /**
     * This tick's movement in fixed point, computed by stepPhysics, applied to the position and
     * then zeroed; beginAction also clears it.
     */
    int pendingMoveX;
    int pendingMoveY;
    /**
     * World-space hit box before the move; adjustedBox holds the same box with its leading edges
     * moved by the requested step.
     */
    private short[] sweepBox = new short[4];
    /**
     * Left, top, right and bottom limits for the leading edges when clampEnabled; clearPhysics
     * resets them to the full short range and disables them.
     */
    private short[] clampBounds = new short[4];
    private boolean clampEnabled;
    /**
     * Bits read by stepPhysics: 0x1000000 enables the tile sweep, 1 probes for ground when not
     * moving vertically, 8 cancels the move when that probe finds nothing, 0x10 scales both axes
     * together when blocked, 0x20 freezes integration.
     */
    public int moveFlags;
    /**
     * One-tick horizontal push in fixed point, set by applyKnockback and zeroed after the next
     * tile sweep uses it.
     */
    public int knockbackX;
    private int carryX;
    /**
     * Bits from the last stepPhysics: 1 and 2 ground probe, 4 wall, 8 floor or ground line, 0x40
     * or 0x80 slope direction, 0x100 half slope.
     */
    private int collisionResult;
    /**
     * Int copies of the boxes after and before the sweep; only their leading-edge differences are
     * used.
     */
    private int[] newBox = new int[4];
    private int[] oldBox = new int[4];
    private short[] adjustedBox = new short[4];

    /**
     * Snap offsets per box edge: an edge moving right or down stops on the last pixel before the
     * tile, one moving left or up on the first pixel after it.
     */
    private static final short[] BOX_OFFSET_POS = {1, 1, 0, 0};
    private static final short[] BOX_OFFSET_NEG = {0, 0, -1, -1};

    // tile kinds reported by tileFlags() as 8, 4 and 0x200
    private static int floorTileMask = 232576;
    /**
     * Not final: tileFlags adds bit 2 (tile id 1) for actors of type 11 and removes it for all
     * others on each call, so the mask always matches the caller.
     */
    private static int wallTileMask = 101376;
    private static int oneWayTileMask = 131072;

    /**
     * Set by the sweep when the box moves upward into, or shares a row with, a one-way tile; while
     * true, checkTileCollision reports no ground and stepPhysics keeps the full vertical velocity.
     */
    public boolean passingThrough = false;
    /**
     * Results of the latest checkTileCollision, shared by all actors and all reset at its start,
     * so read them right after moving the actor in question; followParent may also set onGround,
     * onParent and ceilingBlocked.
     */
    public static boolean blocked;
    public static boolean wallAhead;
    public static boolean wallBehind;
    public static boolean ceilingBlocked;
    public static boolean onGround;
    public static boolean groundCenter;
    public static boolean groundFront;
    public static boolean groundBack;
    public static boolean onParent;
    static boolean footBlocked;
    static boolean ledgeGrab;
    /**
     * Fixed-point anchor point found by checkTileCollision for a grab or step, written by several
     * probes, the last one reached winning.
     */
    static int groundX;
    static int groundY;
    static int scanX;
    static int scanY;
    public static boolean ledgeTouched;
    /**
     * Side of a type-11 tile under the box on which the neighbour is solid, as -dir or dir.
     */
    private static int edgeDir;
    static boolean headHit;
    /**
     * Fixed-point x of the front edge pixel when headHit is set.
     */
    static int headHitX;
    static boolean pendingTouch;
    public static boolean boundaryHit;
    /**
     * Each of these is 10 when followParent found contact on that side of the parent and -1
     * otherwise.
     */
    private byte leftHit;
    private byte topHit;
    private byte rightHit;
    private byte bottomHit;
    public byte[][] frameTable;
    public byte[][] keyFrameTable;
    public short sortKey;
    public short tickCounter = 0;
    public byte[] rawData;
    public boolean removed;
    public static final byte[] animKeys = {2, 3, 8, 9, 7};
    /**
     * Low byte sets vertical camera offset, second byte horizontal look-ahead, each falling back
     * to defaultCameraFlags when zero; bits 0x2000000-0x10000000 pin axes to the anchor or hold
     * the vertical target.
     */
    public int cameraFlags;
    public int defaultCameraFlags;
    /**
     * Shared camera anchor used by updateCamera when its pin bits are set.
     */
    public static int anchorX;
    public static int anchorY;
    private int cameraTargetY;
    /**
     * [0] damage, [1] reaction action, [2] horizontal knockback in pixels, [3] extra frame delay,
     * filled by setHitInfo and consumed by applyPendingHit.
     */
    private int[] hitInfo;
    /**
     * Entries are String[3] of text, age and style, drawn and aged by drawFloatingTexts.
     */
    private Vector floatingTexts;
    private int groupIndex;
    /**
     * Up to 20 effect slots; drawEffects clears a slot once its effect reports it has finished.
     */
    private Effect[] effects;

    public GameActor() {
        hitInfo = new int[4];
        floatingTexts = new Vector();
        groupIndex = -1;
        effects = new Effect[20];
    }

    /**
     * Only resets movement state via clearPhysics; reset does the full restart.
     */
    void init() {
        clearPhysics();
    }

    /**
     * Restarts the actor where it stands: motion zeroed, spawn point moved here for isInRange,
     * counters cleared, keyframe tracking and parent dropped, then the current action restarted
     * and the actor registered with GameWorld.
     */
    void reset() {
        velX = 0;
        velY = 0;
        accelX = 0;
        accelY = 0;
        stunTimer = 0;
        speedLimit = GameWorld.speedLimits[typeId];
        moveTimer = 0;
        // Set before beginAction so the restart loads the action's starting velocity and
        // acceleration from the animation data.
        setFlag(1090519040);
        spawnX = posX;
        spawnY = posY;
        bumpX = 0;
        for(int i = 0; i < counters.length; i++) {
            counters[i] = 0;
        }

        trackPos = -1;
        parent = null;
        floatingTexts.removeAllElements();
        beginAction(actionId);
        GameWorld.register(this);
        setFlag(1074266112);
    }

    /**
     * Binds the actor to slot and fills it from data record index; returns false when already
     * live, or when the record's 0x2 flag (the one kill persists) is set and hasVariant is false.
     */
    final boolean load(int slot, int index, boolean hasVariant) {
        if(actorSlot >= 0) {
            return false;
        }
        dataIndex = index;
        if(dataIndex >= 0) {
            stateFlags = readData(2);
            if(!hasVariant && hasFlag(-2147483646)) {
                return false;
            }
            typeId = readData(0);
            // Records store whole pixels; shifting by 8 converts them to the fixed-point position.
            posX = readData(8) << 8;
            posY = readData(9) << 8;
            animSetId = readData(5);
            vocation = readData(14);
            animId = GameWorld.animIds[typeId];
            actionId = readData(7);
            actionState = readData(3);
        } else {
            // With no record the actor gets a fixed flag set with bits 0x8 and 0x4.
            stateFlags = -2147483636;
        }
        actorSlot = slot;
        return true;
    }

    /**
     * Drops every link the player or this actor holds to it, so no later update follows a released
     * actor.
     */
    final void detach() {
        if(GameWorld.player.leftTarget == this) {
            GameWorld.player.leftTarget = null;
        }
        if(GameWorld.player.rightTarget == this) {
            GameWorld.player.rightTarget = null;
        }
        if(parent != null) {
            parent = null;
        }
        if(GameWorld.player.parent == this) {
            GameWorld.player.parent = null;
        }
    }

    /**
     * Flips the actor horizontally without moving its first box in the world: with box x -4..12
     * and posX 100 px (world 96..112), posX becomes 108 and the box -12..4, still 96..112.
     */
    public final void mirror() {
        short first = boundingBox[0];
        short second = boundingBox[2];
        posX += first + second << 8;
        setBoxValue(0, -second);
        setBoxValue(2, -first);
        second = boundingBox[8];
        first = boundingBox[9];
        setBoxValue(8, -second);
        setBoxValue(9, -first);
        second = boundingBox[4];
        first = boundingBox[6];
        setBoxValue(4, -second);
        setBoxValue(6, -first);
        // Facing, velocity and acceleration flip together so the motion mirrors as well.
        setFacing(-getFacing());
        velX = -velX;
        accelX = -accelX;
    }

    public final void tickStun() {
        stunTimer--;
        if(stunTimer <= 0) {
            stunTimer = 0;
        }
    }

    /**
     * Applies damage d only when not stunned and stats[0] is still positive, queuing a "-d"
     * floating text and setting the 0x100000 flag; returns whether it was applied.
     */
    public final boolean applyDamage(int d) {
        if(stunTimer <= 0 && stats[0] > 0) {
            addFloatingText(d, null, (byte)0);
            stats[0] -= d;
            setFlag(1074790400);
            return true;
        }
        return false;
    }

    /**
     * Tests this actor's second box against b's first box in world space; a stunned b never
     * intersects.
     */
    public final boolean intersects(GameActor b) {
        if(b.stunTimer > 0) {
            return false;
        }
        if(b != null) {
            getWorldBox(2, tmpBoxA);
            b.getWorldBox(1, tmpBoxB);
            return GraphicsUtil.intersects(tmpBoxA, tmpBoxB);
        } else {
            return false;
        }
    }

    /**
     * Writes the new state into record offset 3 so it persists, keeps the previous state, mirrors
     * both into stats[28]/[29] and restarts moveTimer; -1 is rejected.
     */
    public boolean setActionState(int desiredAnim) {
        if(desiredAnim == -1) {
            return false;
        }
        writeDataAt((short)3, desiredAnim);
        prevActionState = actionState;
        actionState = desiredAnim;
        stats[28] = (short)actionState;
        stats[29] = (short)prevActionState;
        moveTimer = 0;
        return true;
    }

    /**
     * Sets maskFlag before beginAction so the flag affects how the action starts; sequenceIndex -1
     * keeps the frame beginAction chose.
     */
    public final void startSequence(int actionId, int sequenceIndex, int maskFlag) {
        setFlag(maskFlag);
        beginAction(actionId);
        if(sequenceIndex != -1) {
            this.sequenceIndex = sequenceIndex;
        }
    }

    /**
     * Starts action for the current animation: chooses the first frame (the last one when
     * 0x08000000 plays backwards), sets frameTick to -1 under the 0x10000000 hold flag, clears the
     * 0x04000000 finished flag and rebuilds the boxes; fails when animId or action is negative.
     */
    public final boolean beginAction(int action) {
        if(animId >= 0 && action >= 0) {
            Animation animation = GameWorld.animations[animId];
            actionId = action;
            if(hasFlag(1207959552)) {
                sequenceIndex = animation.groupLimits[actionId] - 1;
            } else {
                sequenceIndex = 0;
            }
            if(hasFlag(1342177280)) {
                frameTick = -1;
            } else {
                frameTick = 0;
            }
            clearFlag(1140850688);
            updateBoxes();
            // When 0x01000000 is set, the action's starting motion is read from
            // animation.extraData: a 5-byte entry at groupFlags[actionId]*5 gives velX, velY,
            // accelX and accelY in whole pixels, negated on x when facing left.
            if(hasFlag(1090519040)) {
                pendingMoveY = 0;
                pendingMoveX = 0;
                byte[] keyData = animation.extraData;
                int keyOffset = animation.groupFlags[actionId] * 5;
                velX = keyData[keyOffset] << 8;
                velY = keyData[keyOffset + 1] << 8;
                accelX = keyData[keyOffset + 2] << 8;
                accelY = keyData[keyOffset + 3] << 8;
                if(hasFlag(-2147483647)) {
                    velX = -velX;
                    accelX = -accelX;
                }
            }
            // Always left set, so later beginAction calls also reload starting motion unless
            // something clears the bit in between.
            setFlag(1090519040);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Number of frames in the current action, 0 when the animation slot is empty.
     */
    final int getFrameCount() {
        Animation animation;
        if((animation = GameWorld.animations[animId]) != null) {
            return animation.groupLimits[actionId];
        } else {
            return 0;
        }
    }

    /**
     * Forward-only frame step; returns true only on the tick the sequence wraps back to frame 0.
     */
    final boolean advanceFrame() {
        if(animId < 0 || actionId < 0) {
            return false;
        }
        Animation animation = GameWorld.animations[animId];
        frameTick = frameTick + getSpeedScale();
        int start = animation.groupOffsets[actionId];
        try {
            // Frame delay is the 5 bits at bit 10 of the frame's pairTable entry; the frame lasts
            // (delay+hitCooldown)*3 units, so delay 2 lasts 2 ticks at speed scale 3 or 6 ticks at
            // scale 1.
            int delay = animation.pairTable[start + (sequenceIndex << 1)] >> 10 & 0x1f;
            if(frameTick < (delay + hitCooldown) * 3) {
                return false;
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        hitCooldown = 0;
        frameTick = 0;
        sequenceIndex++;
        if(sequenceIndex < animation.groupLimits[actionId]) {
            updateBoxes();
            return false;
        }
        sequenceIndex = 0;
        updateBoxes();
        return sequenceIndex != 0 || frameTick != 0 ? false : true;
    }

    /**
     * Advances the animation by one tick of getSpeedScale units, forward or, under 0x08000000,
     * backward; on reaching either end it sets the 0x04000000 finished flag and either holds the
     * last frame (0x02000000) or loops.
     */
    public final void stepAnimation() {
        if(animId < 0 || actionId < 0) {
            return;
        }
        Animation animation = GameWorld.animations[animId];
        if(hasFlag(1207959552)) {
            // played backwards
            if(!hasFlag(1342177280)) {
                frameTick = frameTick + getSpeedScale();
            } else {
                setFlag(1140850688);
            }
            int start = animation.groupOffsets[actionId];
            try {
                int delay = animation.pairTable[start + (sequenceIndex << 1)] >> 10 & 0x1f;
                if(frameTick < (delay + hitCooldown) * 3) {
                    return;
                }
                hitCooldown = 0;
            } catch(Exception exception) {
                exception.printStackTrace();
            }
            frameTick = 0;
            sequenceIndex--;
            if(sequenceIndex >= 0) {
                updateBoxes();
                return;
            }
            setFlag(1140850688);
            // With 0x02000000 the index is stepped back onto frame 0 and the boxes are left as
            // they were.
            if(hasFlag(1107296256)) {
                sequenceIndex++;
                return;
            }
            // Otherwise the backward loop restarts at the last frame.
            sequenceIndex = animation.groupLimits[actionId] - 1;
            updateBoxes();
            return;
        }
        if(!hasFlag(1342177280)) {
            frameTick = frameTick + getSpeedScale();
        } else {
            setFlag(1140850688);
        }
        int start = animation.groupOffsets[actionId];
        try {
            int delay = animation.pairTable[start + (sequenceIndex << 1)] >> 10 & 0x1f;
            if(frameTick < (delay + hitCooldown) * 3) {
                return;
            }
            hitCooldown = 0;
        } catch(Exception exception1) {
            exception1.printStackTrace();
        }
        frameTick = 0;
        sequenceIndex++;
        if(sequenceIndex < animation.groupLimits[actionId]) {
            updateBoxes();
            return;
        }
        setFlag(1140850688);
        if(hasFlag(1107296256)) {
            sequenceIndex--;
            return;
        }
        sequenceIndex = 0;
        updateBoxes();
    }

    /**
     * Frees the slot unless the actor is on a running keyframe track or carries the 0x100 flag;
     * returns whether it was freed.
     */
    final boolean deactivate() {
        if(actorSlot < 0) {
            return false;
        }
        if(GameWorld.activeSet >= 0 && trackPos >= 0) {
            return false;
        }
        if(hasFlag(-2147483392)) {
            return false;
        } else {
            actorSlot = -1;
            return true;
        }
    }

    /**
     * Facing left is the 0x1 flag; dir 0 leaves facing unchanged.
     */
    public final void setFacing(int dir) {
        if(dir < 0) {
            setFlag(-2147483647);
        } else
        if(dir > 0) {
            clearFlag(-2147483647);
        }
    }

    public final int getFacing() {
        return !hasFlag(-2147483647) ? 1 : -1;
    }

    /**
     * Maps 0 to 1 and any other value to -1.
     */
    static int toDirection(int i) {
        return i != 0 ? -1 : 1;
    }

    /**
     * Takes whole pixels and stores them with 8 fractional bits.
     */
    public final void setPosition(int px10, int py10) {
        posX = px10 << 8;
        posY = py10 << 8;
    }

    /**
     * True when the other actor lies on the side this one faces: the XOR is negative when the x
     * difference and facing have opposite signs, e.g. facing 1 with the other to the right gives a
     * negative difference.
     */
    public final boolean faces(GameActor gameactor) {
        return ((posX - gameactor.posX) ^ getFacing()) < 0;
    }

    /**
     * True only when every bit of flag is set; bits 30 and 31 are masked off first, so literals
     * such as -2147483647 test bit 0x1.
     */
    public final boolean hasFlag(int flag) {
        flag &= 0x3fffffff;
        return (stateFlags & flag) == flag;
    }

    public final void setFlag(int flag) {
        stateFlags |= flag & 0x3fffffff;
    }

    public final void clearFlag(int flag) {
        stateFlags &= ~(flag & 0x3fffffff);
    }

    /**
     * True when the type's entry in GameWorld.typeFlags shares any bit with mask.
     */
    public final boolean hasCategory(int mask) {
        return (GameWorld.typeFlags[typeId] & mask) != 0;
    }

    /**
     * Reads a record entry; offset is masked to 0..255, and an actor with neither dataIndex nor
     * dataSlot reads 0.
     */
    public final short readData(int offset) {
        if(dataIndex < 0) {
            if(dataSlot < 0) {
                return 0;
            }
            return GameWorld.dataBytes[(offset & 0xff) + GameWorld.dataOffsets[dataSlot]];
        }
        return GameWorld.dataBytes[(offset & 0xff) + GameWorld.dataOffsets[dataIndex]];
    }

    /**
     * Makes this actor the one driving keyframe playback: does nothing once the player's stats[0]
     * is zero, kills any other active actor, marks itself 0x2 and selects the keyframe set for its
     * record.
     */
    final void engage() {
        if(GameWorld.player.stats[0] <= 0) {
            return;
        }
        if(GameWorld.activeActor != null && GameWorld.activeActor != this) {
            GameWorld.activeActor.trackPos = -1;
            GameWorld.activeActor.kill(false);
        }
        setFlag(-2147483646);
        GameWorld.activeSet = GameWorld.findKeyFrameSet(dataIndex);
        GameWorld.activeData = dataIndex;
        GameWorld.activeActor = this;
        GameWorld.activeTrack = -1;
    }

    /**
     * Moves the actor along its keyframe track for the current GameWorld.activeTrack time: finds
     * the bracketing 9-byte record, applies it on ticks where activeKey is a multiple of 3, then
     * interpolates or integrates the position.
     */
    final void playKeyframes() {
        byte[] frames = GameWorld.keyFrames[GameWorld.activeSet][trackPos];
        // Record layout: time as a short at 0-1, action at 2, x at 4-5, y at 6-7, flag bits at 8.
        int count = frames.length / 9;
        int index;
        while(true) {
            index = keyIndex * 9;
            byte flags = frames[index + 8];
            // Exact time match: flag bit 2 clears and otherwise sets the 0x8 state flag, bit 1
            // sets facing, bit 8 ends tracking and bit 4 kills actors other than the active one.
            if(GameWorld.activeTrack == GameWorld.readShort(frames[index], frames[index + 1])) {
                if(GameWorld.activeKey % 3 == 0) {
                    if((flags & 2) == 2) {
                        clearFlag(-2147483640);
                    } else {
                        setFlag(-2147483640);
                    }
                    if((flags & 1) == 1) {
                        setFlag(-2147483647);
                    } else {
                        clearFlag(-2147483647);
                    }
                    if((flags & 8) == 8) {
                        trackPos = -1;
                        return;
                    }
                    if((flags & 4) == 4 && dataIndex != GameWorld.activeData) {
                        trackPos = -1;
                        kill(false);
                        return;
                    }
                    int action = frames[index + 2] & 0xff;
                    posX = GameWorld.readShort(frames[index + 4], frames[index + 4 + 1]) << 8;
                    posY = GameWorld.readShort(frames[index + 6], frames[index + 6 + 1]) << 8;
                    // actors of kind 10 also drive scene events from their keyframes
                    if(GameWorld.typeIds[typeId] == 10) {
                        if(action == 1) {
                            GameWorld.setSceneFlag(true);
                        } else if(action == 2) {
                            GameWorld.setSceneFlag(false);
                        } else if(action == 3) {
                            GameWorld.eventCounter = 0;
                        } else if(action != 6 && action == 7) {
                            GameWorld.eventTarget = null;
                        }
                        if(action == 9) {
                            GameWorld.setEventMode(1);
                        } else if(action == 10) {
                            GameWorld.setEventMode(2);
                        } else if(action == 11) {
                            GameWorld.setEventMode(0);
                        } else if(action == 12) {
                            GameWorld.eventLock = false;
                        } else if(action == 13) {
                            GameWorld.eventLock = true;
                        } else if(animId == 3) {
                            GameWorld.runEvent();
                        }
                    }
                    // The record's action restarts every matched key, including for scene-driving
                    // actors.
                    beginAction(action);
                }
                break;
            }
            // Stops scanning when the time is past the last key or strictly between the current
            // and next key; the last-key time is compared unsigned.
            if(GameWorld.activeTrack > (GameWorld.readShort(frames[frames.length - 9], frames[frames.length - 9 + 1]) & 0xffff)
                    || GameWorld.activeTrack > GameWorld.readShort(frames[index], frames[index + 1])
                    && GameWorld.activeTrack < GameWorld.readShort(frames[index + 9], frames[index + 1 + 9])) {
                break;
            }
            // Time before the current key steps back; running off the start clears 0x8 and ends
            // this call.
            if(GameWorld.activeTrack < GameWorld.readShort(frames[index], frames[index + 1])) {
                keyIndex--;
                if(keyIndex < 0) {
                    clearFlag(-2147483640);
                    keyIndex = 0;
                    return;
                }
                continue;
            }
            if(GameWorld.activeTrack >= GameWorld.readShort(frames[index + 9], frames[index + 1 + 9])) {
                keyIndex++;
            }
        }
        // Without own motion the position is interpolated between the bracketing keys; activeKey
        // runs 3 per time unit, so keys at 10 and 20 with x 100 and 160 give x 130 at activeKey
        // 45.
        if(velX == 0 && velY == 0 && accelX == 0 && accelY == 0) {
            if(keyIndex < count - 1) {
                short startX = GameWorld.readShort(frames[index + 4], frames[index + 4 + 1]);
                short startY = GameWorld.readShort(frames[index + 6], frames[index + 6 + 1]);
                short endX = GameWorld.readShort(frames[index + 4 + 9], frames[index + 4 + 9 + 1]);
                short endY = GameWorld.readShort(frames[index + 6 + 9], frames[index + 6 + 9 + 1]);
                int span = (GameWorld.readShort(frames[index + 9], frames[index + 1 + 9]) - GameWorld.readShort(frames[index], frames[index + 1])) * 3;
                int elapsed = GameWorld.activeKey - GameWorld.readShort(frames[index], frames[index + 1]) * 3;
                posX = (startX + (((endX - startX) * elapsed) / span)) << 8;
                posY = (startY + (((endY - startY) * elapsed) / span)) << 8;
            }
            return;
        }
        // With motion set the actor is integrated instead, scaled for slow motion.
        velX += scaleForMode(accelX);
        velY += scaleForMode(accelY);
        posX += scaleForMode(velX);
        posY += scaleForMode(velY);
    }

    /**
     * Overlap of both actors' first boxes in world space.
     */
    public final boolean hitsTarget(GameActor gameactor) {
        getWorldBox(1, tmpBoxA);
        gameactor.getWorldBox(1, tmpBoxB);
        return GraphicsUtil.intersects(tmpBoxA, tmpBoxB);
    }

    /**
     * Overlap of the other actor's first box with the box stored at offsets 10-13 of this actor's
     * record, which is compared as world pixels.
     */
    public final boolean isTriggeredBy(GameActor gameactor) {
        gameactor.getWorldBox(1, tmpBoxA);
        readBoxData(dataIndex, tmpBoxB);
        return GraphicsUtil.intersects(tmpBoxA, tmpBoxB);
    }

    /**
     * Rebuilds boundingBox from the current frame's two box tables, mirroring x extents when
     * facing left so that index 8 is always the front edge and 9 the back edge.
     */
    private void updateBoxes() {
        Animation animation;
        short s[] = (animation = GameWorld.animations[animId]).getFrameTable((byte)1, actionId, sequenceIndex);
        short s1[] = animation.getFrameTable((byte)2, actionId, sequenceIndex);
        setBoxValue(1, s[1]);
        setBoxValue(3, s[3]);
        setBoxValue(5, s1[1]);
        setBoxValue(7, s1[3]);
        // Centre y is the average of the first box's top and bottom.
        setBoxValue(11, s[1] + s[3] >> 1);
        if(getFacing() == -1) {
            setBoxValue(0, -s[2]);
            setBoxValue(2, -s[0]);
            setBoxValue(4, -s1[2]);
            setBoxValue(6, -s1[0]);
            setBoxValue(8, -s[2]);
            setBoxValue(9, -s[0]);
            setBoxValue(10, -(s[2] + s[0] >> 1));
            return;
        } else {
            setBoxValue(0, s[0]);
            setBoxValue(2, s[2]);
            setBoxValue(4, s1[0]);
            setBoxValue(6, s1[2]);
            setBoxValue(8, s[2]);
            setBoxValue(9, s[0]);
            setBoxValue(10, s[2] + s[0] >> 1);
            return;
        }
    }

    private void setBoxValue(int index, int value) {
        boundingBox[index] = (short)value;
    }

    /**
     * which 1 selects the first box, any other value the second; the copy is shifted by the pixel
     * position.
     */
    public final void getWorldBox(int which, short r[]) {
        System.arraycopy(boundingBox, which != 1 ? 4 : 0, r, 0, 4);
        GraphicsUtil.offsetRect(r, posX >> 8, posY >> 8);
    }

    /**
     * Always copies the first box, whatever which is, in coordinates relative to the actor.
     */
    public final void getLocalBox(int which, short r[]) {
        System.arraycopy(boundingBox, 0, r, 0, 4);
    }

    /**
     * Copies the 4 box values at offsets 10-13 of the given record into r and returns r.
     */
    public static short[] readBoxData(int dataIndex, short r[]) {
        System.arraycopy(GameWorld.dataBytes, GameWorld.dataOffsets[dataIndex] + 10, r, 0, 4);
        return r;
    }

    /**
     * Static write into any record by index; negative indices are ignored.
     */
    static void writeData(int dataIndex, short offset, int value) {
        if(dataIndex < 0) {
            return;
        } else {
            GameWorld.dataBytes[(offset & 0xff) + GameWorld.dataOffsets[dataIndex]] = (short)value;
            return;
        }
    }

    public final void writeDataAt(short position, int value) {
        if(dataIndex < 0) {
            return;
        }
        if(dataIndex >= 0) {
            GameWorld.dataBytes[(position & 0xff) + GameWorld.dataOffsets[dataIndex]] = (short)value;
        }
    }

    /**
     * Marks the actor dead (0x80, 0x2, and 0x40 when markDead), clears 0x100, persists the low
     * flag byte to record offset 2 and unlinks it from the live list; actors with both 0x14 bits
     * only swap 0x8 for 0x20 and stay linked.
     */
    public final void kill(boolean markDead) {
        if(actorSlot < 0) {
            return;
        }
        setFlag(-2147483520);
        clearFlag(-2147483392);
        setFlag(-2147483646);
        if(hasFlag(-2147483628)) {
            clearFlag(-2147483640);
            setFlag(-2147483616);
            return;
        }
        if(markDead) {
            setFlag(-2147483584);
        }
        velX = 0;
        if(dataIndex >= 0) {
            // Masking with 0x300000ff keeps the low byte, so load sees 0x2 next time and skips the
            // record unless hasVariant.
            writeDataAt((short)2, stateFlags & 0x300000ff);
        }
        // Next slot is read before unlinking so currentTarget can move on to it if it pointed
        // here.
        int i = actorSlot;
        int j = GameWorld.nextActor[i];
        if(GameWorld.unlinkActor(actorSlot) != null) {
            detach();
            if(GameWorld.currentTarget == i) {
                GameWorld.currentTarget = j;
            }
        }
        writeDataAt((short)2, stateFlags & 0x300000ff);
    }

    public abstract void update();

    public abstract void draw(Graphics graphics);

    /**
     * Must run before the sweep is used, since the clamp bounds start at the full short range only
     * here.
     */
    public final void clearPhysics() {
        moveFlags = 0;
        knockbackX = 0;
        carryX = 0;
        collisionResult = 0;
        clampBounds[0] = -32767;
        clampBounds[1] = -32767;
        clampBounds[2] = 32767;
        clampBounds[3] = 32767;
        clampEnabled = false;
    }

    /**
     * Moves the actor one tick. With moveFlags 0x1000000 it sweeps the first box through tiles,
     * clips the move, follows slopes and runs checkTileCollision on the moved box; otherwise it
     * just takes the scaled velocity. Then it optionally follows the parent and integrates
     * position before velocity.
     */
    public final void stepPhysics() {
        // Type 0 falls at most 5120, i.e. 20 pixels per tick.
        if(typeId == 0 && velY >= 5120) {
            velY = 5120;
        }

        if((moveFlags & 0x1000000) != 0) {
            getWorldBox(1, sweepBox);
            collisionResult = 0;
            // A zero-width or zero-height box skips the sweep and keeps the previous pendingMove
            // values.
            if(sweepBox[0] != sweepBox[2] && sweepBox[1] != sweepBox[3]) {
                int nextMoveX = velX + knockbackX + bumpX;
                int nextMoveY = velY;
                // Ground probe: standing still vertically, the sweep tests a 20-pixel drop and
                // marks result bit 1 so the outcome can be judged below.
                if(velY == 0 && (moveFlags & 1) != 0) {
                    if(typeId == 83) {
                        System.out.println("");
                    }
                    collisionResult |= 1;
                    nextMoveY = 5120;
                }
                // Only the leading edges move: right (2) when nextMoveX is 0 or more, else left
                // (0); bottom (3) when nextMoveY is 0 or more, else top (1).
                int xIndex = nextMoveX >= 0 ? 2 : 0;
                int yIndex = nextMoveY >= 0 ? 3 : 1;
                System.arraycopy(sweepBox, 0, adjustedBox, 0, 4);
                adjustedBox[xIndex] += nextMoveX >> 8;
                adjustedBox[yIndex] += nextMoveY >> 8;
                short[] from = sweepBox;
                short[] to = adjustedBox;
                int hits = 0;
                int bottomRow = from[3] >> 4;
                int tile;
                // stand on a hard tile under the current box
                if(((tile = tileFlags(from[0] + from[2] >> 5, bottomRow)) & 8) != 0 && (tile & 0x200) == 0) {
                    // Bottom snaps to the last pixel above the tile row, e.g. row 5 gives 79, and
                    // posY follows it.
                    from[3] = (short)((bottomRow << 4) - 1);
                    posY = from[3] << 8;
                }
                int result;
                if(to[xIndex] != from[xIndex] || to[yIndex] != from[yIndex]) {
                    // A leading edge outside the clamp is pinned to the bound with the same index
                    // and reported as a wall or floor hit.
                    if(clampEnabled) {
                        if(to[xIndex] < clampBounds[0] || to[xIndex] > clampBounds[2]) {
                            to[xIndex] = clampBounds[xIndex];
                            hits = 4;
                        }
                        if(to[yIndex] < clampBounds[1] || to[yIndex] > clampBounds[3]) {
                            to[yIndex] = clampBounds[yIndex];
                            hits |= 8;
                        }
                    }
                    short srcX = from[xIndex];
                    short srcY = from[yIndex];
                    short srcXOpp = from[2 - xIndex];
                    short srcYOpp = from[4 - yIndex];
                    short dstX = to[xIndex];
                    short dstY = to[yIndex];
                    int srcXTile = srcX >> 4;
                    int srcXOppTile = srcXOpp >> 4;
                    int dstXTile = dstX >> 4;
                    int srcYTile = srcY >> 4;
                    int srcYOppTile = srcYOpp >> 4;
                    int dstYTile = dstY >> 4;
                    // stepX is +1 moving right and -1 left; stepY is +1 moving down and -1 up.
                    int stepX = xIndex - 1;
                    int stepY = yIndex - 2;
                    boolean frontReached = srcYTile == dstYTile;
                    // When the move stays in one tile row, the scan starts at the first column
                    // ahead; otherwise it starts at the trailing column.
                    int startX = frontReached ? srcXTile + stepX : srcXOppTile;
                    int endX = dstXTile + stepX;
                    int endY = dstYTile + stepY;
                    // sweep the tiles between the old and new box, column by column
                    scan:
                    for(int tileX = startX; tileX != endX; tileX += stepX) {
                        if(!frontReached) {
                            frontReached = tileX == srcXTile + stepX;
                        }
                        boolean checkY = !frontReached;
                        int startY = frontReached ? srcYOppTile : srcYTile + stepY;
                        for(int tileY = startY; tileY != endY; tileY += stepY) {
                            if(!checkY) {
                                checkY = tileY == srcYTile + stepY;
                            }
                            int cell = tileFlags(tileX, tileY);
                            // Scans the trailing row across the swept columns for one-way tiles,
                            // marking passingThrough when one is found.
                            for(int offset = 0; offset < Math.abs(srcXOppTile - endX) + 1; offset++) {
                                int side;
                                if(stepY == -1) {
                                    if(stepX == 1) {
                                        side = tileFlags(srcXOppTile + offset, srcYOppTile);
                                    } else {
                                        side = tileFlags(srcXOppTile - offset, srcYOppTile);
                                    }
                                } else if(stepX == 1) {
                                    side = tileFlags(srcXOppTile + offset, srcYTile);
                                } else {
                                    side = tileFlags(srcXOppTile - offset, srcYTile);
                                }
                                if((side & 0x200) != 0) {
                                    passingThrough = true;
                                    break;
                                }
                            }
                            // Floor hit: moving up through a one-way tile lets the actor pass;
                            // otherwise the vertical edge snaps and later rows are skipped.
                            if(checkY && (cell & 8) != 0) {
                                hits |= 8;
                                if(stepY == -1 && (cell & 0x200) != 0) {
                                    passingThrough = true;
                                } else {
                                    passingThrough = false;
                                    // Moving down into tileY 5 gives edge 79; moving up into tileY
                                    // 5 gives 96.
                                    to[yIndex] = (short)((tileY + BOX_OFFSET_POS[yIndex] << 4) + BOX_OFFSET_NEG[yIndex]);
                                    endY = tileY + stepY;
                                }
                                break;
                            }
                            // Wall hit: the horizontal edge snaps, e.g. moving right into tileX 3
                            // gives 47, and the whole sweep stops.
                            if(frontReached && (cell & 4) != 0) {
                                hits |= 4;
                                to[xIndex] = (short)((tileX + BOX_OFFSET_POS[xIndex] << 4) + BOX_OFFSET_NEG[xIndex]);
                                break scan;
                            }
                        }
                    }
                    result = hits;
                } else {
                    result = 0;
                }

                collisionResult |= result;
                newBox[0] = adjustedBox[0];
                newBox[1] = adjustedBox[1];
                newBox[2] = adjustedBox[2];
                newBox[3] = adjustedBox[3];
                oldBox[0] = sweepBox[0];
                oldBox[1] = sweepBox[1];
                oldBox[2] = sweepBox[2];
                oldBox[3] = sweepBox[3];
                // Allowed movement in pixels is how far each leading edge actually moved.
                int moveX = newBox[xIndex] - oldBox[xIndex];
                int moveY = newBox[yIndex] - oldBox[yIndex];
                // Keeps the move's direction when blocked: a ratio of 256 means the full
                // fixed-point request was allowed. With request 8 px and 16 px but only 4 px and 4
                // px allowed, ratios 512 and 1024 cut x to 2 px; if either axis was unobstructed
                // both become 0.
                if((moveFlags & 0x10) != 0 && (collisionResult & 0xc) != 0) {
                    if(moveX == 0) {
                        moveY = 0;
                    } else
                    if(moveY == 0) {
                        moveX = 0;
                    } else {
                        int ratioX = nextMoveX / moveX;
                        int ratioY = nextMoveY / moveY;
                        if(ratioX > 256 && ratioY > 256) {
                            if(ratioX < ratioY) {
                                moveX = nextMoveX / ratioY;
                            } else
                            if(ratioX > ratioY) {
                                moveY = nextMoveY / ratioX;
                            }
                        } else {
                            moveX = 0;
                            moveY = 0;
                        }
                    }
                }
                // Probe result: the full 20-pixel drop without floor either cancels the move and
                // reports bit 2 (moveFlags 8) or keeps bit 1; a shortened drop clears bit 1.
                if((collisionResult & 1) != 0) {
                    if(moveY == nextMoveY >> 8) {
                        if((moveFlags & 8) != 0) {
                            moveX = 0;
                            moveY = 0;
                            collisionResult &= ~1;
                            collisionResult |= 2;
                        }
                    } else {
                        collisionResult &= ~1;
                    }
                }
                if(velY >= 0) {
                    // follow the ground line of slopes and ledges under the feet
                    int footX = (posX >> 8) + moveX;
                    int footY = (posY >> 8) + moveY;
                    int col = footX >> 4;
                    int row = footY >> 4;
                    int groundTile = TileMap.getTile(col, row);
                    int groundLine;
                    findGround: {
                        int tileBit;
                        // Mask 0x13f0 selects ground tile ids 4-9 and 12; when the foot tile is
                        // not one, the tile under the next pixel down is tried, and id 7 looks one
                        // tile up first.
                        if(((tileBit = 1 << groundTile) & 0x13f0) == 0) {
                            row = footY + 1 >> 4;
                            groundTile = TileMap.getTile(col, row);
                            if(((tileBit = 1 << groundTile) & 0x13f0) == 0) {
                                groundLine = -1;
                                break findGround;
                            }
                        } else if((tileBit & 0x80) != 0) {
                            row--;
                            groundTile = TileMap.getTile(col, row);
                            if(((tileBit = 1 << groundTile) & 0x13f0) == 0) {
                                row++;
                                groundTile = TileMap.getTile(col, row);
                                tileBit = 1 << groundTile;
                            }
                        }
                        if((tileBit & 0x1370) != 0) {
                            int offset = footX & 0xf;
                            // TileMap.flags bit 0x80 sets slope direction; when clear the offset
                            // counts from the right edge and bit 0x40 is reported, else 0x80.
                            if((TileMap.flags & 0x80) == 0) {
                                offset = 16 - offset;
                                collisionResult |= 0x40;
                            } else {
                                collisionResult |= 0x80;
                            }
                            if((tileBit & 0x70) != 0) {
                                // Ids 4-6 rise one pixel per three: id 4 with offset 8 gives
                                // (32+8)/3=13, so the line sits 13 px above the tile's bottom.
                                groundLine = (row + 1 << 4) - ((6 - groundTile << 4) + offset) / 3;
                            } else if((tileBit & 0x300) != 0) {
                                groundLine = (row + 1 << 4) - ((9 - groundTile << 4) + offset) / 2;
                                collisionResult |= 0x100;
                            } else {
                                groundLine = (row + 1 << 4) - offset;
                            }
                        } else {
                            // Id 7 is flat, with its line at the tile's top pixel row.
                            groundLine = row << 4;
                        }
                    }
                    if(groundLine >= 0) {
                        // Puts the feet one pixel above the ground line and reports a floor
                        // contact.
                        moveY += groundLine - footY - 1;
                        collisionResult |= 8;
                    }
                }
                // When the pixel move was not cut, the full fixed-point request is kept so
                // sub-pixel motion is not lost.
                if(nextMoveX >> 8 == moveX) {
                    pendingMoveX = nextMoveX;
                } else {
                    pendingMoveX = moveX << 8;
                }
                if(nextMoveY >> 8 == moveY) {
                    pendingMoveY = nextMoveY;
                } else {
                    pendingMoveY = moveY << 8;
                }
                knockbackX = 0;
                carryX = 0;
            }
            // Collision flags are computed for the box where the pending move will place it.
            getWorldBox(1, tmpBoxA);
            if(pendingMoveX != 0) {
                tmpBoxA[0] += scaleForMode(pendingMoveX) >> 8;
                tmpBoxA[2] += scaleForMode(pendingMoveX) >> 8;
            }
            if(pendingMoveY != 0) {
                tmpBoxA[1] += scaleForMode(pendingMoveY) >> 8;
                tmpBoxA[3] += scaleForMode(pendingMoveY) >> 8;
            }
            checkTileCollision(tmpBoxA, getFacing());
        } else {
            collisionResult = 0;
            pendingMoveX = scaleForMode(velX);
            pendingMoveY = scaleForMode(velY);
        }
        // Passing through a one-way tile restores the full vertical velocity.
        if(passingThrough) {
            pendingMoveY = scaleForMode(velY);
        }

        // Runs after checkTileCollision because that call resets the flags followParent sets.
        if(GameWorld.isModeActive((byte)1)) {
            followParent();
        }
        GameActor gameactor1 = this;
        // moveFlags 0x20 freezes position and velocity; pending moves are cleared either way.
        if((moveFlags & 0x20) == 0) {
            gameactor1.posX += scaleForMode(gameactor1.pendingMoveX);
            gameactor1.posY += scaleForMode(gameactor1.pendingMoveY);
            gameactor1.velX += scaleForMode(gameactor1.accelX);
            gameactor1.velY += scaleForMode(gameactor1.accelY);
        }
        gameactor1.pendingMoveY = 0;
        gameactor1.pendingMoveX = 0;
    }

    /**
     * Position before velocity, both scaled for slow motion.
     */
    public final void integrate() {
        posX += scaleForMode(velX);
        posY += scaleForMode(velY);
        velX += scaleForMode(accelX);
        velY += scaleForMode(accelY);
    }

    /**
     * Classifies a tile into 4 wall, 8 floor and 0x200 one-way bits by testing 1<<tile against the
     * three masks.
     */
    protected final int tileFlags(int tx, int ty) {
        int tileBit = 1 << TileMap.getTile(tx, ty);
        int result = 0;
        if(typeId == 11) {
            wallTileMask |= 2;
        } else {
            wallTileMask &= ~2;
        }
        if((tileBit & wallTileMask) != 0) {
            result = 4;
        }
        if((tileBit & floorTileMask) != 0) {
            result |= 8;
        }
        if((tileBit & oneWayTileMask) != 0) {
            result |= 0x200;
        }
        return result;
    }

    /**
     * Drops the actor with a 100-pixel downward velocity for one stepPhysics call, so a
     * sweep-enabled actor lands on the first floor within reach, then stops its vertical motion.
     */
    public final void fallDown() {
        velY = 0x6400;
        stepPhysics();
        velY = 0;
    }

    /**
     * Probes tiles around box r (world pixels) for facing dir, filling the static contact flags. A
     * bottom row outside 1..rows-2 sets only blocked; a type-14 tile under the bottom centre sets
     * blocked and returns early.
     */
    public final void checkTileCollision(short r[], int dir) {
        blocked = false;
        wallAhead = false;
        wallBehind = false;
        ceilingBlocked = false;
        onGround = false;
        groundCenter = false;
        groundFront = false;
        groundBack = false;
        footBlocked = false;
        ledgeGrab = false;
        headHit = false;
        pendingTouch = false;
        ledgeTouched = false;
        boundaryHit = false;
        onParent = false;
        // The top is clamped to 1 so the row above, read with a -rowStride offset, stays inside
        // the map.
        if(r[3] < TileMap.rows - 1 && r[3] >= 1) {
            if(r[1] < 1) {
                r[1] = 1;
            }
            // Map edges count as walls on the side they touch, relative to facing.
            if(r[0] <= 1) {
                if(dir > 0) {
                    wallBehind = true;
                } else {
                    wallAhead = true;
                }
            }
            if(r[2] >= TileMap.columns - 1) {
                if(dir < 0) {
                    wallBehind = true;
                } else {
                    wallAhead = true;
                }
            }
            // Tile coordinates of the box edges and centre, plus the tiles one pixel outside each
            // edge.
            int left = r[0] / 16;
            int right = r[2] / 16;
            int top = r[1] / 16;
            int bottom = r[3] / 16;
            int centerCol = (r[0] + r[2]) / 32;
            int centerRow = (r[1] + r[3]) / 32;
            int outLeft = (r[0] - 1) / 16;
            int outRight = (r[2] + 1) / 16;
            int outTop = (r[1] - 1) / 16;
            int outBottom = (r[3] + 1) / 16;
            int front;
            int back;
            int frontOut;
            int backOut;
            int edge;
            // front and back are the columns on the faced and trailing sides; edge is the front
            // pixel within a tile.
            if(dir > 0) {
                front = right;
                back = left;
                frontOut = outRight;
                backOut = outLeft;
                edge = 15;
            } else {
                front = left;
                back = right;
                frontOut = outLeft;
                backOut = outRight;
                edge = 0;
            }
            int topOffset = top * TileMap.rowStride;
            int bottomOffset = bottom * TileMap.rowStride;
            if((TileMap.tiles[bottomOffset + centerCol] & 0x3f) == 14) {
                blocked = true;
                return;
            }
            int frontFoot = bottomOffset + front;
            // Type-3 tile under the front foot followed by a solid tile ahead sets headHit.
            if((TileMap.tiles[frontFoot] & 0x3f) == 3 && (TileMap.tiles[frontFoot + dir] & 0x7f) >= 10) {
                headHit = true;
                headHitX = (front << 4) + edge << 8;
            }
            // column in front of the box
            int index = topOffset + frontOut;
            int row = top - 1;
            while(row != bottom) {
                row++;
                if((TileMap.tiles[index] & 0x7f) >= 10) {
                    wallAhead = true;
                    // A solid tile on the bottom row ahead also sets footBlocked.
                    if(row == bottom) {
                        footBlocked = true;
                    }
                }
                index += TileMap.rowStride;
            }
            // upper half of the front column: ledges to grab
            index = topOffset + frontOut;
            row = top - 1;
            while(row != centerRow) {
                row++;
                byte tile = TileMap.tiles[index];
                // Type-11 or type-16 tiles with open space above in the upper half of the front
                // column give a grab point at the top of that tile; only type 11 sets ledgeGrab.
                if((tile & 0x3f) == 11) {
                    if((TileMap.tiles[index - TileMap.rowStride] & 0x7f) < 10) {
                        ledgeGrab = true;
                        groundX = (front << 4) + edge << 8;
                        groundY = (row << 4) - 1 << 8;
                    }
                } else if((tile & 0x3f) == 16 && (TileMap.tiles[index - TileMap.rowStride] & 0x7f) < 10) {
                    groundX = (front << 4) + edge << 8;
                    groundY = (row << 4) - 1 << 8;
                }
                index += TileMap.rowStride;
            }
            // bottom row, from front to back
            index = bottomOffset + front;
            // The bottom-row scan reads the row below when the pixel under the box lies in the
            // next tile.
            if(outBottom > bottom) {
                index += TileMap.rowStride;
            }
            int col = front + dir;
            while(col != back) {
                col -= dir;
                byte tile = TileMap.tiles[index];
                if((tile & 0x3f) == 11) {
                    edgeDir = (TileMap.tiles[index + dir] & 0x3f) < 10 ? -dir : dir;
                }
                if((tile & 0x3f) == 2) {
                    groundX = (col << 4) + 8 << 8;
                    groundY = (bottom << 4) + 16 - 1 << 8;
                }
                // Solid tiles or types 4-9 under the box count as ground unless passing through a
                // one-way tile.
                if(((tile & 0x7f) >= 10 || (tile & 0x3f) >= 4 && (tile & 0x3f) <= 9) && !passingThrough) {
                    onGround = true;
                    if(col == front) {
                        groundFront = true;
                    }
                    if(col == back) {
                        groundBack = true;
                    }
                    if(col == centerCol) {
                        groundCenter = true;
                    }
                    if((tile & 0x3f) == 14) {
                        blocked = true;
                    }
                }
                index -= dir;
            }
            // column behind the box
            index = topOffset + backOut;
            row = top - 1;
            while(row != bottom) {
                row++;
                if((TileMap.tiles[index] & 0x7f) >= 10) {
                    wallBehind = true;
                }
                index += TileMap.rowStride;
            }
            // Leaves lastRow equal to bottom.
            int lastRow;
            for(lastRow = top - 1; lastRow != bottom; lastRow++) {
            }
            // top row and the row above it
            int aboveIndex = topOffset + front;
            int topIndex = topOffset + front;
            if(outTop < top) {
                aboveIndex -= TileMap.rowStride;
            }
            col = front + dir;
            while(col != back) {
                col -= dir;
                byte above = TileMap.tiles[aboveIndex];
                byte inside = TileMap.tiles[topIndex];
                // A type-11 tile above with a solid tile beyond it, on any column but the back
                // one, gives a grab point.
                if((above & 0x3f) == 11 && (TileMap.tiles[aboveIndex + dir] & 0x3f) >= 10 && col != back) {
                    ledgeGrab = true;
                    groundY = (outTop << 4) - 1 << 8;
                    groundX = (col << 4) + (dir > 0 ? -1 : 16) << 8;
                }
                if((inside & 0x3f) == 2) {
                    ledgeTouched = true;
                    groundX = (col << 4) + 8 << 8;
                    groundY = (lastRow + 1 << 4) - 1 << 8;
                }
                // Solid tiles above the box block the ceiling, except type 17.
                if((above & 0x7f) >= 10 && (above & 0x7f) != 17) {
                    ceilingBlocked = true;
                }
                aboveIndex -= dir;
                topIndex -= dir;
            }
            // After the loop aboveIndex+dir is the tile above the back column; a solid one cancels
            // the grab when the ceiling is also blocked.
            if(ceilingBlocked && ledgeGrab && (TileMap.tiles[aboveIndex + dir] & 0x7f) >= 10) {
                ledgeGrab = false;
            }
            return;
        }
        blocked = true;
    }

    /**
     * Fixed-point x that puts this actor's edge against the other's: each uses its front edge (8)
     * when facing the other and its back edge (9) otherwise.
     */
    public final int relativeX(GameActor gameactor) {
        int i = !faces(gameactor) ? 9 : 8;
        int j = !gameactor.faces(this) ? 9 : 8;
        return gameactor.posX + ((gameactor.boundingBox[j] - boundingBox[i]) << 8);
    }

    /**
     * First live actor in category 4 with the 0x8 flag, on the searchDir side, whose first box
     * meets this one's extended by searchDir pixels on that side.
     */
    final GameActor findTarget(int searchDir, int unused) {
        for(int j = GameWorld.firstActor; j >= 0; j = GameWorld.nextActor[j]) {
            GameActor candidate;
            if((candidate = GameWorld.actors[j]).hasCategory(4) && candidate != this && ((searchDir ^ (candidate.posX - posX)) >= 0) && candidate.hasFlag(-2147483640)) {
                getWorldBox(1, tmpBoxA);
                candidate.getWorldBox(1, tmpBoxB);
                if(searchDir > 0) {
                    tmpBoxA[2] += searchDir;
                } else {
                    tmpBoxA[0] += searchDir;
                }
                if(GraphicsUtil.intersects(tmpBoxA, tmpBoxB)) {
                    return candidate;
                }
            }
        }

        return null;
    }

    /**
     * Copies type and action from the live actor bound to record dataSlot into a newly allocated
     * actor at the given fixed-point position; returns null when allocation fails or no template
     * is live.
     */
    public static GameActor spawn(int dataSlot, int posX, int posY, boolean mirrored) {
        // spawnTypeId is published before allocActor and read from byte 0 of the record.
        GameWorld.spawnTypeId = dataSlot < 0 ? 0 : GameWorld.dataBytes[GameWorld.dataOffsets[dataSlot]];
        GameActor gameactor = GameWorld.allocActor(-1, true);
        if(gameactor != null && GameWorld.actorIndex[dataSlot] != -1) {
            GameActor gameactor1 = GameWorld.actors[GameWorld.actorIndex[dataSlot]];
            gameactor.posX = posX;
            gameactor.posY = posY;
            gameactor.typeId = gameactor1.typeId;
            gameactor.actionId = gameactor1.actionId;
            gameactor.animSetId = -1;
            gameactor.animId = gameactor.typeId >= 0 ? GameWorld.animIds[gameactor.typeId] : -1;
            gameactor.setFacing(!mirrored ? 1 : -1);
            gameactor.reset();
            gameactor.dataSlot = dataSlot;
            if(gameactor.actionId != -1) {
                gameactor.beginAction(gameactor.actionId);
            }
            gameactor.setFlag(-2147483640);
            gameactor.setFlag(-2147483644);
            return gameactor;
        } else {
            return null;
        }
    }

    /**
     * Allocates an actor of typeId, starts action at the fixed-point position and marks it 0x8;
     * returns null when no slot is free.
     */
    public static GameActor spawnAction(int typeId, int action, int posX, int posY, boolean mirrored) {
        GameWorld.spawnTypeId = typeId;
        GameActor gameactor;
        if((gameactor = GameWorld.allocActor(-1, true)) == null) {
            return null;
        }
        gameactor.posX = posX;
        gameactor.posY = posY;
        gameactor.typeId = typeId;
        gameactor.actionId = action;
        gameactor.animSetId = -1;
        gameactor.animId = typeId >= 0 ? GameWorld.animIds[gameactor.typeId] : -1;
        gameactor.setFacing(!mirrored ? 1 : -1);
        gameactor.reset();
        if(action != -1) {
            gameactor.beginAction(action);
        }
        gameactor.setFlag(-2147483640);
        return gameactor;
    }

    /**
     * Closest live actor within 20 pixels that is above this one (negative dy), counting only
     * untyped actors or types with flag bit 1.
     */
    public final GameActor findNearest(int horizRange, int topRange, int bottomRange, int visPadding, int reachOnly) {
        GameActor nearest = null;
        int bestDist = 20;
        int maxDx = 0x7fffffff;
        int minDx = 0x80000000;
        int minDy = 0x80000000;
        for(int slot = GameWorld.firstActor; slot >= 0; slot = GameWorld.nextActor[slot]) {
            GameActor candidate;
            if((candidate = GameWorld.actors[slot]).typeId == -1 || (1 & GameWorld.typeFlags[candidate.typeId]) != 0) {
                int dx = candidate.posX - posX;
                int dy = candidate.posY - posY;
                int dist;
                if(dx > minDx && dx < maxDx && dy > minDy && dy < 0 && (dist = GraphicsUtil.approxHypot(dx >> 8, dy >> 8)) < bestDist) {
                    nearest = candidate;
                    bestDist = dist;
                }
            }
        }

        return nearest;
    }

    /**
     * Returns the actor bound to slotIndex, allocating and resetting one first if none is bound;
     * null when allocation fails.
     */
    public static GameActor getOrCreate(int slotIndex, boolean forceReload) {
        if(GameWorld.actorIndex[slotIndex] < 0) {
            GameActor gameactor;
            if((gameactor = GameWorld.allocActor(slotIndex, false)) == null) {
                return null;
            }
            gameactor.reset();
        }
        return GameWorld.actors[GameWorld.actorIndex[slotIndex]];
    }

    /**
     * Units added to frameTick per tick: 1 in slow motion, when physicsMode is 1, or when mode 2
     * or 0 matches the type test below, else 3. Slow motion thus slows frames to match
     * scaleForMode's division by 3.
     */
    public final int getSpeedScale() {
        if(GameWorld.physicsMode == 1) {
            return 1;
        } else
        if(GameWorld.physicsMode == 2) {
            if(typeId != 0) {
                return 1;
            }
        } else
        if(GameWorld.physicsMode == 0) {
            if(typeId == 0) {
                return 1;
            }
        }
        if(GameWorld.slowMotion) {
            return 1;
        } else {
            return 3;
        }
    }

    /**
     * Resolves contact with the parent's first box using contactFlags and velocity, snapping
     * position and stopping motion, then reports top or bottom contact through ceilingBlocked,
     * onGround and onParent.
     */
    final void followParent() {
        if(parent != null) {
            GameActor gameactor = parent;
            GameActor gameactor1 = this;
            boolean flag = false;
            {
                gameactor1.leftHit = -1;
                gameactor1.rightHit = -1;
                gameactor1.topHit = -1;
                gameactor1.bottomHit = -1;
                // Vertical offset from the parent in pixels, used to detect resting exactly on its
                // top or bottom edge.
                int i1 = gameactor1.posY - gameactor.posY >> 8;
                gameactor.getLocalBox(1, tmpBoxA);
                short r[] = tmpBoxA;
                contact: {
                    if(gameactor1.velY > 0) {
                        if((gameactor1.contactFlags & 2) != 0) {
                            gameactor1.contactFlags &= ~2;
                            // Landing while falling: posY snaps to the parent's top and all motion
                            // stops.
                            gameactor1.posY = gameactor.posY + (r[1] << 8);
                            gameactor1.bottomHit = 10;
                            gameactor1.pendingMoveX = 0;
                            gameactor1.velX = 0;
                            gameactor1.pendingMoveY = 0;
                            gameactor1.velY = 0;
                            gameactor1.accelY = 0;
                            break contact;
                        }
                    } else
                    if(gameactor1.velY < 0) {
                        if((gameactor1.contactFlags & 1) != 0) {
                            gameactor1.posY = gameactor.posY + (r[3] << 8);
                            gameactor1.bottomHit = 10;
                            // Rising into the parent's bottom reverses vertical speed.
                            gameactor1.velY = gameactor1.pendingMoveY = -gameactor1.velY;
                            gameactor1.topHit = 10;
                            break contact;
                        }
                    } else {
                        if(i1 + gameactor1.boundingBox[3] == r[1]) {
                            gameactor1.bottomHit = 10;
                            break contact;
                        }
                        if(i1 + gameactor1.boundingBox[1] == r[3]) {
                            gameactor1.topHit = 10;
                            break contact;
                        }
                    }
                    // Side contact pushes the actor one pixel clear of the parent's near edge;
                    // bits 4 and 8 pick left or right from the opposite facing.
                    if((gameactor1.contactFlags & 4) != 0) {
                        gameactor1.contactFlags &= ~4;
                        if(gameactor1.hasFlag(-2147483647)) {
                            gameactor1.leftHit = 10;
                        } else {
                            gameactor1.rightHit = 10;
                        }
                        if(gameactor1.leftHit == 10) {
                            gameactor1.posX = gameactor.posX + (gameactor.boundingBox[2] - gameactor1.boundingBox[0] << 8);
                            gameactor1.posX += 256;
                            gameactor1.pendingMoveX = 0;
                            gameactor1.velX = 0;
                        } else
                        if(gameactor1.rightHit == 10) {
                            gameactor1.posX = gameactor.posX + (gameactor.boundingBox[0] - gameactor1.boundingBox[2] << 8);
                            gameactor1.posX -= 256;
                            gameactor1.pendingMoveX = 0;
                            gameactor1.velX = 0;
                        }
                    } else
                    if((gameactor1.contactFlags & 8) != 0) {
                        gameactor1.contactFlags &= ~8;
                        if(!gameactor1.hasFlag(-2147483647)) {
                            gameactor1.leftHit = 10;
                        } else {
                            gameactor1.rightHit = 10;
                        }
                        if(gameactor1.leftHit == 10) {
                            gameactor1.posX = gameactor.posX + (gameactor.boundingBox[2] - gameactor1.boundingBox[0] << 8);
                            gameactor1.posX += 256;
                            gameactor1.pendingMoveX = 0;
                            gameactor1.velX = 0;
                        } else
                        if(gameactor1.rightHit == 10) {
                            gameactor1.posX = gameactor.posX + (gameactor.boundingBox[0] - gameactor1.boundingBox[2] << 8);
                            gameactor1.posX -= 256;
                            gameactor1.pendingMoveX = 0;
                            gameactor1.velX = 0;
                        }
                    }
                }
                flag = true;
            }
            if(flag) {
                if(topHit == 10) {
                    ceilingBlocked = true;
                }
                if(bottomHit == 10) {
                    onGround = true;
                    onParent = true;
                }
            }
        }
    }

    /**
     * Slow motion divides by 3 with integer truncation, so values under 3 become 0.
     */
    public static int scaleForMode(int val) {
        if(GameWorld.slowMotion) {
            return val / 3;
        } else {
            return val;
        }
    }

    /**
     * Samples the segment every half tile, e.g. dx 64, dy 16 gives 8 steps of 8 pixels, and fails
     * at the first tile id 10 or more; the start point itself is not tested.
     */
    public static boolean hasLineOfSight(int startX, int startY, int endX, int endY) {
        int dx = endX - startX;
        int dy = endY - startY;
        int steps = Math.max(Math.abs(dx / 16), Math.abs(dy / 16)) << 1;
        if(steps < 1) {
            steps = 1;
        }
        int stepX = (dx << 8) / steps;
        int stepY = (dy << 8) / steps;
        int x = startX << 8;
        int y = startY << 8;
        for(int step = 0; step < steps; step++) {
            x += stepX;
            y += stepY;
            if(TileMap.getTile((x >> 8) / 16, (y >> 8) / 16) >= 10) {
                return false;
            }
        }
        return true;
    }

    /**
     * Changes action while keeping box edges p1 and p2 fixed in the world: right edge 10 before
     * and 6 after gives posX +4 px.
     */
    public final void moveBy(int action, int p1, int p2) {
        if(p1 != -1) {
            posX += boundingBox[p1] << 8;
        }
        if(p2 != -1) {
            posY += boundingBox[p2] << 8;
        }
        beginAction(action);
        if(p1 != -1) {
            posX -= boundingBox[p1] << 8;
        }
        if(p2 != -1) {
            posY -= boundingBox[p2] << 8;
        }
    }

    /**
     * True when the position is more than 20 pixels left or right or 10 above or below
     * GameWorld.screenBounds; the width and height arguments are not read.
     */
    public final boolean isOffscreen(int screenW, int screenH) {
        int i = posX >> 8;
        int j = posY >> 8;
        return i < GameWorld.screenBounds[0] - 20
            || i > GameWorld.screenBounds[2] + 20
            || j < GameWorld.screenBounds[1] - 10
            || j > GameWorld.screenBounds[3] + 10;
    }

    /**
     * Releases an actor that has an animation set and clears its state mirrors; returns whether
     * releaseActor marked it removed.
     */
    public final boolean removeIfDone() {
        if(animSetId > -1 && !removed) {
            GameWorld.releaseActor(this);
            GameActor gameactor = this;
            gameactor.stats[28] = -1;
            gameactor.stats[29] = -1;
            if(removed) {
                return true;
            }
        }
        return false;
    }

    public abstract byte[][] getFrames();

    /**
     * Aims GameWorld's camera at this actor using cameraFlags, falling back to defaultCameraFlags
     * per byte, and clears cameraFlags afterwards unless a pin or hold bit is set.
     */
    void updateCamera() {
        int base = cameraFlags & ~0xffffff;
        int low = base | ((cameraFlags & 0xff) != 0 ? cameraFlags : defaultCameraFlags) & 0xff;
        int flags = low | ((cameraFlags & 0xff00) != 0 ? cameraFlags : defaultCameraFlags) & 0xff00;

        if((flags & 0x10000000) == 0) {
            // Vertical target sits (low byte - 8) * 20 pixels above the actor: byte 10 gives 40.
            cameraTargetY = (posY >> 8) - (((flags & 0xff) - 8) * 20);
        }
        if(actionState == 5 || actionState == 6) {
            cameraTargetY = GameWorld.cameraY;
        }
        if((flags & 0x20000000) != 0) {
            cameraTargetY = GameWorld.cameraY;
        }
        // Look-ahead is (second byte - 8) * 15 pixels: byte 10 gives 30.
        int lookAhead = (flags & 0xff00) - 2048;
        lookAhead >>= 8;
        lookAhead *= 15;
        // Mirrored when facing left, but only when the byte comes from defaultCameraFlags.
        if(getFacing() == -1 && (cameraFlags & 0xff00) == 0) {
            lookAhead = -lookAhead;
        }

        int targetX = (posX >> 8) - lookAhead;
        if((flags & 0x2000000) != 0) {
            targetX = anchorX;
            clampToCamera();
        } else
        if((flags & 0x4000000) != 0) {
            cameraTargetY = anchorY;
            clampToCamera();
        } else
        if((flags & 0x8000000) != 0) {
            targetX = anchorX;
            cameraTargetY = anchorY;
            clampToCamera();
        }
        GameWorld.setCamera(targetX, cameraTargetY);
        if((flags & 0x2000000) == 0 && (flags & 0x4000000) == 0 && (flags & 0x8000000) == 0 && (flags & 0x10000000) == 0) {
            cameraFlags = 0;
        }
    }

    /**
     * Stops the actor at cameraX +-120 pixels, inset by half the absolute sum of its box x edges,
     * only when moving toward that limit; box -10..20 with cameraX 200 gives limits 85 and 315.
     */
    void clampToCamera() {
        int x = Math.abs(boundingBox[0] + boundingBox[2]) / 2;
        if(posX <= GameWorld.cameraX - 120 + x << 8 && velX <= 0) {
            posX = GameWorld.cameraX - 120 + x << 8;
            accelX = 0;
            velX = 0;
        } else
        if(posX >= GameWorld.cameraX + 120 - x << 8 && velX >= 0) {
            posX = GameWorld.cameraX + 120 - x << 8;
            accelX = 0;
            velX = 0;
        }
    }

    /**
     * Fills both actors' hitInfo from the current frame: damage is the frame's low nibble plus
     * stats[4] minus the target's stats[5], or 1 when that is not positive, doubled under 0x40000;
     * knockback follows facing.
     */
    public final void setHitInfo(GameActor gameactor) {
        Animation animation;
        animation = GameWorld.animations[animId];

        hitInfo[0] = gameactor.hitInfo[0] = animation.getLowNibble(actionId, sequenceIndex) + ((stats[4] - gameactor.stats[5]) > 0 ? stats[4] - gameactor.stats[5] : 1);
        if(hasFlag(1074003968)) {
            hitInfo[0] = hitInfo[0] << 1;
        }
        hitInfo[1] = gameactor.hitInfo[1] = animation.getNibble1(actionId, sequenceIndex);
        hitInfo[2] = gameactor.hitInfo[2] = animation.getNibble2(actionId, sequenceIndex) * getFacing();
        hitInfo[3] = gameactor.hitInfo[3] = animation.getHighNibble(actionId, sequenceIndex);
        // The target's current frame is held longer by the hit delay.
        gameactor.hitCooldown = hitInfo[3];

        if(this == GameWorld.player) {
            System.out.println("set KFInfo!!!!!!  hurtId = " + hitInfo[1] +
            " , ex   = " + hitInfo[2] + " , dur   = " + hitInfo[2] +
            " , hero actionId = " + actionId + " , hero sequenceId = " + sequenceIndex + " , hero m_animationID = " + animId);
        }
    }

    /**
     * True on the first tick of a frame that carries extra data.
     */
    public final boolean isSequenceReady() {
        Animation animation;
        animation = GameWorld.animations[animId];
        return animation.hasExtra(actionId, sequenceIndex) && frameTick == 0;
    }

    /**
     * Applies the queued hit once: needs no stun and the 0x800000 flag, which is cleared.
     * Reactions 10-14 map through Enemy.ACTION_PAIRS, 15 keeps the action, others become the
     * action; damage and knockback follow.
     */
    public final void applyPendingHit() {
        if(stunTimer > 0) {
            return;
        }
        if(!hasFlag(1082130432)) {
            return;
        }
        clearFlag(1082130432);
        if(hitInfo[1] >= 10 && hitInfo[1] < 15) {
            int i = hitInfo[1] - 10;
            triggerEvent();
            beginAction(Enemy.ACTION_PAIRS[i][0]);
        } else
        if(hitInfo[1] != 15) {
            actionId = hitInfo[1];
            beginAction(actionId);
            triggerEvent();
        }
        applyDamage(hitInfo[0]);
        applyKnockback();
    }

    /**
     * Type 0 only: sets Player2.inTrade and action state 10.
     */
    private void triggerEvent() {
        switch(typeId) {
        case 0:
            Player2.inTrade = true;
            setActionState(10);
            return;

        default:
            return;
        }
    }

    final void loadHitDelay() {
        hitCooldown = hitInfo[3];
    }

    /**
     * Recomputes knockback from the current frame when it has just started, optionally reversed.
     */
    public final void setKnockbackDir(boolean toggleFacing) {
        if(!isSequenceReady()) {
            return;
        }
        Animation animation;
        animation = GameWorld.animations[animId];
        hitInfo[2] = animation.getNibble2(actionId, sequenceIndex) * getFacing();
        if(toggleFacing) {
            hitInfo[2] = -hitInfo[2];
        }
        applyKnockback();
    }

    /**
     * Takes effect on the next stepPhysics sweep.
     */
    private void applyKnockback() {
        knockbackX = hitInfo[2] << 8;
    }

    /**
     * Tests gameactor's first box against this one's, per bit of i: 4 on the faced side, 8 on the
     * back, 1 with gameactor above, 2 with it below; the early exit looks at bits 1, 2 and 4 only.
     */
    public final int checkCollisions(GameActor gameactor, int i) {
        int result = 0;
        if((i & 7) == 0) {
            return 0;
        }
        gameactor.getWorldBox(1, tmpBoxA);
        getWorldBox(1, tmpBoxB);
        // Bit 0x10 tests every requested side even when the actors are not closing in.
        boolean always = (i & 0x10) != 0;
        if((i & 4) == 4) {
            boolean approaching;
            int sideA;
            int sideB;
            if(!hasFlag(-2147483647)) {
                approaching = !(gameactor.velX >= 0 && velX <= 0 || gameactor.posX < posX);
                sideA = 0;
                sideB = 2;
            } else {
                approaching = !(gameactor.velX <= 0 && velX >= 0 || gameactor.posX > posX);
                sideA = 2;
                sideB = 0;
            }
            if(always || approaching) {
                if(approaching) {
                    // While closing in, facing edges are stretched by each actor's velocity to
                    // catch contact this tick, then restored because the scratch boxes are reused
                    // for the next side.
                    tmpBoxA[sideA] += gameactor.velX >> 8;
                    tmpBoxB[sideB] += velX >> 8;
                }
                if(GraphicsUtil.intersects(tmpBoxA, tmpBoxB)) {
                    result = 4;
                }
                if(approaching) {
                    tmpBoxA[sideA] -= gameactor.velX >> 8;
                    tmpBoxB[sideB] -= velX >> 8;
                }
            }
        }
        if((i & 8) == 8) {
            boolean approaching;
            int sideA;
            int sideB;
            if(!hasFlag(-2147483647)) {
                approaching = !(gameactor.velX <= 0 && velX >= 0 || gameactor.posX > posX);
                sideA = 2;
                sideB = 0;
            } else {
                approaching = !(gameactor.velX >= 0 && velX <= 0 || gameactor.posX < posX);
                sideA = 0;
                sideB = 2;
            }
            if(always || approaching) {
                if(approaching) {
                    tmpBoxA[sideA] += gameactor.velX >> 8;
                    tmpBoxB[sideB] += velX >> 8;
                }
                if(GraphicsUtil.intersects(tmpBoxA, tmpBoxB)) {
                    result |= 8;
                }
                if(approaching) {
                    tmpBoxA[sideA] -= gameactor.velX >> 8;
                    tmpBoxB[sideB] -= velX >> 8;
                }
            }
        }
        if((i & 1) == 1) {
            // Closing from above: gameactor moving down or this moving up, with gameactor's bottom
            // at or above this actor's centre.
            boolean approaching = !(gameactor.velY <= 0 && velY >= 0 || (posY >> 8) + (boundingBox[1] + boundingBox[3]) / 2 < (gameactor.posY >> 8) + gameactor.boundingBox[3]);
            if(always || approaching) {
                if(approaching) {
                    tmpBoxA[3] += gameactor.velY >> 8;
                    tmpBoxB[1] += velY >> 8;
                }
                if(GraphicsUtil.intersects(tmpBoxA, tmpBoxB)) {
                    result |= 1;
                }
                if(approaching) {
                    tmpBoxA[3] -= gameactor.velY >> 8;
                    tmpBoxB[1] -= velY >> 8;
                }
            }
        }
        if((i & 2) == 2) {
            boolean approaching = !(gameactor.velY >= 0 && velY <= 0 || (posY >> 8) + (boundingBox[3] + boundingBox[1]) / 2 > (gameactor.posY >> 8) + gameactor.boundingBox[1]);
            if(always || approaching) {
                if(approaching) {
                    tmpBoxA[1] += gameactor.velY >> 8;
                    tmpBoxB[3] += velY >> 8;
                }
                if(GraphicsUtil.intersects(tmpBoxA, tmpBoxB)) {
                    result |= 2;
                }
                if(approaching) {
                    tmpBoxA[1] -= gameactor.velY >> 8;
                    tmpBoxB[3] -= velY >> 8;
                }
            }
        }
        return result;
    }

    /**
     * Patrol test from spawnX: with i 50, moving right is allowed while x is under spawnX + 50 px;
     * -1 means no limit and zero velocity is never in range.
     */
    public final boolean isInRange(int i) {
        if(i == -1) {
            return true;
        }
        return velX > 0 && posX < spawnX + (i << 8) || velX < 0 && posX > spawnX - (i << 8);
    }

    /**
     * A null text becomes the negated value, e.g. 12 gives "-12"; entries start at age 0 with
     * style 0.
     */
    public final void addFloatingText(int i, String s, byte style) {
        if(s == null) {
            s = String.valueOf(-i);
        }
        floatingTexts.addElement(new String[] {
            s, String.valueOf(0), String.valueOf(0)
        });
    }

    /**
     * Draws each text at screen point i, j and ages it by one per call, dropping it after age 10.
     */
    public final void drawFloatingTexts(Graphics g, int i, int j) {
        if(floatingTexts.size() == 0) {
            return;
        }
        for(int j1 = 0; j1 < floatingTexts.size(); j1++) {
            String entry[];
            int age = Integer.parseInt((entry = (String[])floatingTexts.elementAt(j1))[1]);
            int style = Integer.parseInt(entry[2]);
            // Texts starting with "-" use the digit fonts and rise 5 pixels per age step; others
            // rise 2.
            if(entry[0].startsWith("-")) {
                age++;
                if(style == 0) {
                    int half = entry[0].length() * 20 >> 1;
                    GraphicsUtil.drawDigits(g, GameWorld.largeFont, entry[0], new int[] {
                        0, i - half, j + boundingBox[1] - age * 5 - 26, half << 1, 26
                    });
                } else {
                    int half = entry[0].length() * 7 >> 1;
                    GraphicsUtil.drawDigits(g, GameWorld.smallFont, entry[0], new int[] {
                        0, i - half, j + boundingBox[1] - age * 5 - 10, half << 1, 10
                    });
                }
            } else
            if(++age > 0) {
                GameWorld.drawString(entry[0], i, j - 20 - (age << 1), 15979870, 0, 33);
            }
            // The entry is removed and reinserted with its new age; on expiry the index steps back
            // so the next entry is not skipped.
            floatingTexts.removeElementAt(j1);
            if(age < 10) {
                entry[1] = String.valueOf(age);
                entry[2] = String.valueOf(style);
                floatingTexts.insertElementAt(entry, j1);
            } else {
                j1--;
            }
        }
    }

    /**
     * Keeps stats[2] within 0..stats[3] and stats[0] within 0..stats[1].
     */
    public final void clampStats() {
        if(stats[2] < 0) {
            stats[2] = 0;
        } else
        if(stats[2] > stats[3]) {
            stats[2] = stats[3];
        }
        if(stats[0] < 0) {
            stats[0] = 0;
            return;
        }
        if(stats[0] > stats[1]) {
            stats[0] = stats[1];
        }
    }

    public final void setGroupIndex(int i) {
        if(groupIndex != i) {
            groupIndex = i;
        }
    }

    /**
     * Plays each effect at x, y and frees its slot once play returns true.
     */
    public final void drawEffects(Graphics g, int x, int y, boolean mirrored) {
        if(effects == null) {
            return;
        }
        for(int k = 0; k < effects.length; k++) {
            if(effects[k] != null && effects[k].play(g, x, y, mirrored)) {
                effects[k] = null;
            }
        }
    }
}
