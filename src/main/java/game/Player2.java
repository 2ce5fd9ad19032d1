/*
 * Drives the player character: each call to update() steps physics, turns a pending hit into a
 * reaction, reads a combo key, then runs one branch of a large state machine keyed by actionState,
 * where each branch watches the current actionId and KeyInput and moves on with setActionState and
 * beginAction. The same object owns the inventory: pack and bag are Hashtables keyed by the
 * decimal string of an item's keys[3], and equipping or using an item adds its attribute array
 * into stats by index. Combo progress, flight momentum, the double-jump cooldown and inTrade are
 * static, so every instance shares them. init() allocates skillItems, which resetToStart() reads
 * through unlockSkills(), so init() must run first whenever a skill qualifies. Positions and
 * velocities are fixed point with 8 fraction bits, so 256 is one pixel, as draw() shows by
 * shifting posX and posY right by 8.
 */
package game;

import game.action.Action;
import game.graphics.GraphicsUtil;
import game.input.KeyInput;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Player2 extends GameActor {
    /**
     * Only applyAttackHits reads these, and only when autoTargetMode is 0: the flag -2147483647
     * picks leftTarget and its absence picks rightTarget. update() sets both back to null at its
     * end unless GameWorld.state is 13 or 15 or removeIfDone() ends the frame, so whatever fills
     * them has to do so again every frame.
     */
    public Enemy leftTarget;
    public Enemy rightTarget;

    /**
     * Fixed-point y recorded whenever setActionState enters state 5, 6 or 14. On landing in state
     * 6 the drop posY - lastGroundY is compared with 49152, which is 192 pixels: a player recorded
     * at y 1000 pixels who lands at 1200 pixels has dropped 51200 units and gets Action.ids[7][1]
     * instead of Action.ids[7][0].
     */
    private int lastGroundY;
    /**
     * Set only by case 36. update() clears it at the start of every dispatched frame whose state
     * is not 36, and takeDamage() refuses all damage while it is set.
     */
    private boolean lyingDown = false;
    /**
     * Chooses how applyAttackHits finds victims: 0 tests only the stored leftTarget or
     * rightTarget, and any other value scans every actor in the world list. Being static, it
     * applies to all instances.
     */
    private static int autoTargetMode = 1;

    /**
     * Cleared together with hurt and jumping at the end of every frame that reaches the state
     * switch.
     */
    private boolean attacking;
    private boolean hurt;
    /**
     * Rope length in pixels. State 24 shifts it left by 8 into fixed point, both for the starting
     * posY and as the length passed to GraphicsUtil.cosScaled and sinScaled each frame.
     */
    private int ropeLength;
    /**
     * Signed change of swingAngle per frame in state 24. swingAccel changes it every frame,
     * presses of keys 4 and 8 boost it, and it is clamped to plus or minus swingLimit.
     */
    private int swingSpeed;

    /**
     * Added to swingSpeed every swinging frame. Its magnitude is swingStep, and its sign is
     * reversed each time the swing comes back to angle 64 while swingTurned is set.
     */
    private int swingAccel = 2;
    /**
     * Rope angle, clamped to 0 through 128. 64 is the value the state starts from and the point
     * where a swing is either stopped or sent back the other way.
     */
    private int swingAngle;

    private boolean jumping;
    /**
     * True while the rope is at rest. The first press of key 4 or 8 then sets a fixed starting
     * speed of 8 or -8 instead of scaling the current speed.
     */
    private boolean swingStart = true;
    /**
     * Each of these allows one push per half swing. A push clears its own flag, and both are set
     * again whenever the swing reverses or stops.
     */
    private boolean canSwingLeft;
    private boolean canSwingRight;

    /**
     * Direction of the current half swing. When swingSpeed reaches zero or takes the opposite
     * sign, the flag flips, the speed is zeroed and swingTurned is set.
     */
    private boolean swingLeft;

    /**
     * Set when the swing reverses. On a later frame when swingAngle is back at or past 64 on the
     * swing's side, the swing either stops, if the speed is 2 or less, or has swingAccel flipped
     * and this flag cleared.
     */
    private boolean swingTurned;
    /**
     * Largest magnitude swingSpeed may reach. Both the per-frame acceleration and key boosts are
     * clamped to it.
     */
    private int swingLimit = 15;
    private int swingStep = 2;

    /**
     * Set when a hit puts the player into state 10 and cleared when that state's action finishes.
     * It is public and static, so other code can read it.
     */
    public static boolean inTrade = false;

    /**
     * Frames left in which readComboKey accepts the next combo key. handleAttackKeys and
     * playComboStep set it to 12 and readComboKey counts it down. The value -1 marks that a key
     * has already been chosen for this step.
     */
    private int comboTimer;
    // key codes expected at each step of a combo
    private static int[][] comboKeys = new int[][]{
            {16384, 16384, 16384},
            {16384, 16384, 16384},
            {16384, 16384, 16384}
    };

    // action ids played at each step of a combo
    private static int[][] comboActions = new int[][]{
            {7, 8, 9},
            {10, 11, 12},
            {13, 14, 15}
    };

    /**
     * Number of combo rows, taken from comboKeys. Bit i of comboMask stands for row i, and
     * comboActions is indexed by the same row numbers.
     */
    private static int comboCount = comboKeys.length;

    /**
     * Bitmask of combo rows still allowed. handleAttackKeys starts it with the single bit 1 <<
     * stats[8], and readComboKey and playComboStep clear bits as rows lose out or run out of
     * steps.
     */
    private static int comboMask;

    /**
     * Column into comboKeys and comboActions for the next step. It is reset to 0 when an attack
     * starts and advanced once per played step.
     */
    private static byte comboStep;

    /**
     * Row picked by readComboKey for the next step, or -1 when none has been picked yet.
     * playComboStep consumes it and sets it back to -1.
     */
    private static int chosenCombo;

    /**
     * Flight momentum added to the base flight speed. Each frame it steps by 256 toward the held
     * direction and stays within plus or minus 2304. It is static and is not cleared when a key is
     * released, so it carries from one frame of flight to the next.
     */
    private static int moveOffsetX;
    private static int moveOffsetY;
    /**
     * Calls left before another double jump is allowed. tryDoubleJump sets it to 16 and counts it
     * down, and every accepted setActionState call sets it to 0.
     */
    private static int doubleJumpCooldown;
    /**
     * Items keyed by String.valueOf(item.keys[3]). equip() looks items up here, and the equipment
     * slots in stats hold those same ids.
     */
    public Hashtable pack = new Hashtable();
    /**
     * Second store with the same key scheme as pack. useItem and removeFromBag work on it, and
     * totalItemCount counts an entry only when its group is not 1.
     */
    public Hashtable bag = new Hashtable();
    /**
     * One skill item per row of GameData.skillTable. init() creates each from its row's first
     * column, and unlockSkills fills them in.
     */
    public ItemRef[] skillItems;

    /**
     * Rebuilds the character for the current vocation from the GameData tables. The order matters:
     * stats must be fresh before applyStats writes level values, items must be in pack before
     * equip looks them up, and unlockSkills needs the stats[16] that applyStats sets.
     */
    public final void resetToStart() {
        this.pack = new Hashtable();
        this.bag = new Hashtable();
        this.stats = new short[30];
        this.stats[6] = 0;
        this.stats[8] = 0;
        // Slots 10, 11, 25, 13 and 12 are the equipment slots equip() fills by item group. -1
        // marks an empty slot, and equip() only unequips an old item when its slot is not -1.
        this.stats[10] = -1;
        this.stats[11] = -1;
        this.stats[25] = -1;
        this.stats[13] = -1;
        this.stats[12] = -1;
        this.stats[28] = GameData.startStats[vocation][0];
        this.stats[26] = GameData.startStats[vocation][2];
        // stats was replaced by a new array above, so stats[27] is still 0 here. applyStats
        // therefore adds only curve[3] / 100 to each stat, sets stats[16] to 0, and fills stats[0]
        // and stats[2] to their maximums stats[1] and stats[3].
        this.applyStats(this.stats[27], true);
        // Written after applyStats, so it replaces whatever the curves gave index 4. The stomp in
        // checkHits and the shot in state 8 multiply stats[4] by 3, so 10 yields 30 damage.
        this.stats[4] = 10;
        // A -1 at index 17 blocks tryDoubleJump, and a -1 at index 18 blocks Action.ids[4][1] in
        // state 4. Starting both at 0 leaves those moves open.
        this.stats[17] = 0;
        this.stats[18] = 0;
        this.stats[19] = 0;
        this.stats[20] = 0;

        // Creates one group-0 item for each of the first five equipIds entries of the vocation. A
        // null result skips that slot.
        ItemRef item1 = ItemRef.create((short) 0, GameData.equipIds[vocation][0]);
        ItemRef item2 = ItemRef.create((short) 0, GameData.equipIds[vocation][1]);
        ItemRef item3 = ItemRef.create((short) 0, GameData.equipIds[vocation][2]);
        ItemRef item4 = ItemRef.create((short) 0, GameData.equipIds[vocation][3]);
        ItemRef item5 = ItemRef.create((short) 0, GameData.equipIds[vocation][4]);
        if (item1 != null) {
            // The item must be stored in pack before equipItem runs, because equip() fetches it
            // from pack by keys[3] and reads its fields without a null check.
            this.addToPack(item1);
            this.equipItem(item1);
        }

        if (item2 != null) {
            this.addToPack(item2);
            this.equipItem(item2);
        }

        if (item3 != null) {
            this.addToPack(item3);
            this.equipItem(item3);
        }

        if (item4 != null) {
            this.addToPack(item4);
            this.equipItem(item4);
        }

        if (item5 != null) {
            this.addToPack(item5);
            this.equipItem(item5);
        }

        // pairs of (item id, count)
        for (int i = 0; i < GameData.packIds[vocation].length; i += 2) {
            // Every copy of one entry uses the same ItemRef. The first addToBag call increments
            // its keys[2] and stores it. Later calls increment the stored entry instead whenever
            // ItemRef.isSameName matches, so a count of 3 gives three increments on one bag entry.
            ItemRef item = ItemRef.create((short) 1, GameData.packIds[vocation][i]);

            for (int j = 0; j < GameData.packIds[vocation][i + 1]; j++) {
                this.addToBag(item);
            }
        }

        // Relies on skillItems from init() and on the stats[16] that applyStats set above.
        this.unlockSkills();
        // Cleared last. While stats[21] is above 0, the attack key starts action 52 in
        // handleAttackKeys instead of a combo, and each shot spawned in state 8 subtracts one.
        this.stats[21] = 0;
    }

    /**
     * Prepares the actor for play: base init, idle state 0 with Action.ids[0][0], then fallDown()
     * and the skill item array.
     */
    final void init() {
        super.init();
        this.setActionState(0);
        this.beginAction(Action.ids[0][0]);
        // 16777217 is 16777216 plus 1, so this sets both of those bits. Entering state 24 clears
        // bit 16777216 and sets 32, and jumping off the rope reverses that.
        this.moveFlags |= 16777217;
        this.fallDown();
        this.skillItems = new ItemRef[GameData.skillTable.length];

        for (int i = 0; i < GameData.skillTable.length; i++) {
            // Each skill starts as a group-2 item built from the first column of its skillTable
            // row. unlockSkills raises its keys[2] from 0 once the level allows.
            this.skillItems[i] = ItemRef.create((short) 2, GameData.skillTable[i][0]);
        }
    }

    /**
     * Returns false without side effects when the base class refuses the change. Callers such as
     * case 0 and case 1 put this call inside a condition and fall through to other keys when it
     * fails.
     */
    public final boolean setActionState(int state) {
        if (!super.setActionState(state)) {
            return false;
        }

        // Every accepted state change clears the double-jump cooldown, so landing or any other
        // transition lets tryDoubleJump fire again.
        doubleJumpCooldown = 0;
        // Bit 1 of moveFlags is kept only for states 0, 1, 2, 3, 4, 7 and 48, and only while no
        // parent actor is attached. Any other state, or having a parent, clears it.
        if (state != 1 && state != 0 && state != 2 && state != 3 && state != 4 && state != 7 && state != 48 || this.parent != null) {
            this.moveFlags &= -2;
        } else {
            this.moveFlags |= 1;
        }

        // Flags and camera settings go back to the same defaults on every change, so the cases
        // below only set what differs for their state.
        this.clearFlag(1509949440);
        this.defaultCameraFlags = 1548;
        this.setFlag(1073745920);
        switch (state) {
            case 5:
            case 6:
            case 14:
                // Remembers the height at which state 5, 6 or 14 began, for the fall-distance test
                // in state 6.
                this.lastGroundY = this.posY;
                break;
            case 8:
                this.clearFlag(1073807360);
                break;
            case 13:
            case 26:
                this.clearFlag(1073745920);
                break;
            case 19:
                this.defaultCameraFlags = 1545;
                break;
            case 24:
                // In state 24 the position is not integrated from velocity: each frame posX and
                // posY are written from ropeLength and swingAngle, starting here at angle 64.
                // Facing -1 gives speed 8 with acceleration +swingStep; facing 1 gives -8 with
                // -swingStep. The first frame therefore already moves the angle.
                this.posX = 0;
                this.posY = this.ropeLength << 8;
                this.swingLeft = this.getFacing() == -1;
                this.swingAngle = 64;
                this.swingTurned = true;
                this.swingStart = false;
                this.canSwingLeft = true;
                this.canSwingRight = true;
                this.swingSpeed = this.getFacing() == -1 ? 8 : -8;
                this.swingAccel = this.getFacing() == -1 ? this.swingStep : -this.swingStep;
                // The jump-off branch in case 24 undoes both changes, setting 16777216 again and
                // clearing 32.
                this.moveFlags &= -16777217;
                this.moveFlags |= 32;
                break;
            case 28:
                this.defaultCameraFlags = 2056;
                this.clearFlag(1073745920);
                break;
            default:
                break;
        }

        return true;
    }

    public final void reset() {
        super.reset();
    }

    /**
     * Keeps the player within 120 pixels either side of GameWorld.cameraX, inset by half the
     * bounding box width. Shift binds more loosely than plus and minus, so the whole pixel sum is
     * converted to fixed point: with cameraX 200 and a box 20 wide, the left limit is (200 - 120 +
     * 10) << 8 = 23040. The player is stopped only while moving toward a limit, so motion back
     * inward is not blocked.
     */
    final void clampToZone() {
        int halfWidth = Math.abs(this.boundingBox[2] - this.boundingBox[0]) / 2;
        if (this.posX <= GameWorld.cameraX - 120 + halfWidth << 8 && this.velX <= 0) {
            this.posX = GameWorld.cameraX - 120 + halfWidth << 8;
            this.accelX = 0;
            this.velX = 0;
            return;
        }
        if (this.posX >= GameWorld.cameraX + 120 - halfWidth << 8 && this.velX >= 0) {
            this.posX = GameWorld.cameraX + 120 - halfWidth << 8;
            this.accelX = 0;
            this.velX = 0;
        }
    }

    public final void update() {
        // In world states 13 and 15 the player does nothing at all, not even clearing leftTarget
        // and rightTarget.
        if (GameWorld.state != 15 && GameWorld.state != 13) {
            if (GameWorld.state != 13 && GameWorld.state != 14 && this.removeIfDone()) {
                return;
            }
            // checkHits runs here for every state, and runs again inside cases 5 and 6.
            this.setKnockbackDir(false);
            this.checkHits();
            // The per-frame logic below runs only when GameWorld.runState is negative, or when the
            // event log holds entry 16399 some number of times other than 0 or 1. Otherwise only
            // the target fields are cleared.
            if (GameWorld.runState < 0 || GameWorld.eventLog.countOf(16399) != 0 && GameWorld.eventLog.countOf(16399) != 1) {
                if (this.actionState != 36) {
                    this.lyingDown = false;
                }

                // moveTimer grows by the speed scale every frame. Several states compare it with
                // thresholds such as 5, 20 and 30, and state 30 adds the scale a second time.
                this.moveTimer += this.getSpeedScale();
                if (GameWorld.player.parent == null) {
                    this.bumpX = 0;
                }

                // Runs before the state switch, which reads static GameActor results such as
                // onGround, wallAhead, ceilingBlocked and ledgeGrab on this same frame.
                this.stepPhysics();
                int direction;
                // velX >> 8 is an arithmetic shift, so any negative velocity gives at least -1,
                // and only velocities 0 to 255 give 0 and fall back to the facing direction. velX
                // -100 therefore looks left, while velX 100 uses facing.
                if ((direction = this.velX >> 8) == 0) {
                    direction = this.getFacing();
                }

                GameActor blocker;
                // A living actor in that direction pushes the player back unless a wall flag is
                // set or the player is in state 28, 12, 8 or 9. The extra 256 is one pixel in the
                // direction of motion. In the other cases the blocker's knockback is set instead.
                if ((blocker = this.findTarget(direction, -1)) != null && blocker.stats[0] > 0) {
                    if (!GameActor.wallBehind && !GameActor.wallAhead && this.actionState != 28 && this.actionState != 12 && this.actionState != 8 && this.actionState != 9) {
                        this.knockbackX = this.relativeX(blocker) - this.posX;
                        this.knockbackX += this.velX > 0 ? 256 : -256;
                    } else {
                        blocker.knockbackX = blocker.relativeX(this) - this.posX;
                    }
                }

                // takeDamage sets this flag, and it is consumed once here. A player with no HP
                // enters state 11; states 5 and 6 play Action.ids[5][11]; states 4 and 38 play
                // Action.ids[4][5]; any other state except 10 enters state 10 with inTrade set.
                // Clearing the flag at the end keeps one hit to one reaction.
                if (this.hasFlag(1074790400)) {
                    if (this.stats[0] <= 0) {
                        this.setActionState(11);
                        this.moveBy(Action.ids[11][0], -1, 3);
                        this.setFlag(1107296256);
                    } else if (this.actionState != 5 && this.actionState != 6) {
                        if (this.actionState != 4 && this.actionState != 38) {
                            if (this.actionState != 10) {
                                inTrade = true;
                                this.beginAction(0);
                                this.setActionState(10);
                            }
                        } else {
                            this.beginAction(Action.ids[4][5]);
                        }
                    } else {
                        this.beginAction(Action.ids[5][11]);
                    }

                    this.clearFlag(1074790400);
                }

                this.applyPendingHit();
                // Reading the combo key before the switch lets state 8 or 9 call playComboStep in
                // the same frame its attack action finishes.
                this.readComboKey();
                // A blocked player is sent to state 11 with Action.ids[11][1]. The actionState
                // test stops this from restarting on later frames, and case 11 kills the player
                // when that action finishes.
                if (GameActor.blocked && this.actionState != 11) {
                    this.setActionState(11);
                    this.setFlag(1107296256);
                    this.beginAction(Action.ids[11][1]);
                    KeyInput.reset();
                }

                switch (this.actionState) {
                    // Idle state. Keys are read only while Action.ids[0][0] runs, in this
                    // priority: key 2 enters state 4, the forward direction walks, key 1 jumps
                    // straight, the forward jump key jumps forward, and the backward jump key
                    // turns and then jumps.
                    case 0:
                        this.fallIfUnsupported();
                        this.handleAttackKeys();
                        this.checkGuard();
                        // Pressing the backward direction turns the player. Because directionKey
                        // depends on the facing flag, the same key counts as forward on later
                        // frames.
                        if (KeyInput.isJustPressed(this.directionKey(false)) || KeyInput.isHeld(this.directionKey(false))) {
                            this.mirror();
                        }

                        if (this.actionId == Action.ids[0][2] && this.hasFlag(1140850688)) {
                            this.beginAction(Action.ids[0][0]);
                        }

                        if (this.actionId == Action.ids[0][0]) {
                            // If state 4 refuses to start, the whole condition is true and the
                            // other keys are tried on this frame instead.
                            if (!KeyInput.isJustPressed(2) && !KeyInput.isHeld(2) || !this.setActionState(4)) {
                                if (!KeyInput.isHeld(this.directionKey(true)) && !KeyInput.isJustPressed(this.directionKey(true))) {
                                    if (!KeyInput.isJustPressed(1) && !KeyInput.isHeld(1)) {
                                        if (KeyInput.isJustPressed(this.jumpKey(true))) {
                                            this.setActionState(5);
                                            this.beginAction(Action.ids[5][0]);
                                            this.setFlag(1107296256);
                                            // 1073743872 marks a jump with forward motion. When
                                            // Action.ids[5][0] finishes, state 5 picks
                                            // Action.ids[5][1] if it is set and Action.ids[5][3]
                                            // if not.
                                            this.setFlag(1073743872);
                                            break;
                                        }
                                        if (KeyInput.isJustPressed(this.jumpKey(false))) {
                                            this.mirror();
                                            this.setActionState(5);
                                            this.beginAction(Action.ids[5][0]);
                                            this.setFlag(1073743872);
                                            this.setFlag(1107296256);
                                        }
                                        break;
                                    }
                                    this.setActionState(5);
                                    this.beginAction(Action.ids[5][0]);
                                    this.setFlag(1107296256);
                                    // The straight jump clears the forward-jump flag, so state 5
                                    // follows it with Action.ids[5][3].
                                    this.clearFlag(1073743872);
                                    break;
                                }
                                this.setActionState(1);
                                this.beginAction(Action.ids[1][0]);
                                this.clearFlag(1107296256);
                                break;
                            }
                            // State 4 was accepted in the condition above, so this starts its
                            // entry action Action.ids[4][4], which case 4 replaces with
                            // Action.ids[4][0] when it finishes.
                            this.beginAction(Action.ids[4][4]);
                            this.moveTimer = 5;
                        }
                        break;
                    // Walking. While Action.ids[1][0] runs, the forward jump key, or the forward
                    // direction together with key 1, jumps forward. Key 1 alone jumps straight and
                    // key 2 tries state 4. Releasing the direction once moveTimer is above 20
                    // plays Action.ids[1][1]; releasing it earlier returns straight to idle.
                    case 1:
                        this.fallIfUnsupported();
                        this.handleAttackKeys();
                        if (this.actionId == Action.ids[1][0]) {
                            if (!KeyInput.isJustPressed(this.jumpKey(true)) && (!KeyInput.isHeld(this.directionKey(true)) && !KeyInput.isJustPressed(this.directionKey(true))
                                    || !KeyInput.isJustPressed(1) && !KeyInput.isHeld(1))) {
                                if (KeyInput.isJustPressed(1)) {
                                    this.setActionState(5);
                                    this.beginAction(Action.ids[5][0]);
                                    this.clearFlag(1073743872);
                                    this.setFlag(1107296256);
                                    break;
                                }
                                if (KeyInput.isJustPressed(2) && this.setActionState(4)) {
                                    this.beginAction(Action.ids[4][0]);
                                    this.moveTimer = 5;
                                    break;
                                }
                                if (this.moveTimer > 20 && !KeyInput.isHeld(this.directionKey(true))) {
                                    this.beginAction(Action.ids[1][1]);
                                    break;
                                }
                                if (!KeyInput.isHeld(this.directionKey(true))) {
                                    this.setActionState(0);
                                    this.beginAction(Action.ids[0][0]);
                                }
                                break;
                            }
                            this.setActionState(5);
                            this.beginAction(Action.ids[5][0]);
                            this.setFlag(1073743872);
                            this.setFlag(1107296256);
                            break;
                        }
                        // During Action.ids[1][1], pressing back cancels it: the player returns to
                        // idle and turns in the same frame.
                        if (this.actionId == Action.ids[1][1]) {
                            if (!KeyInput.isJustPressed(this.directionKey(false)) && !KeyInput.isHeld(this.directionKey(false))) {
                                if (this.hasFlag(1140850688)) {
                                    this.setActionState(0);
                                    this.beginAction(Action.ids[0][0]);
                                }
                                break;
                            }
                            this.setActionState(0);
                            this.beginAction(Action.ids[0][0]);
                            this.mirror();
                        }
                        break;
                    case 2:
                        // State 2 falls into state 6 as soon as there is no ground contact.
                        if (!GameActor.onGround) {
                            this.setActionState(6);
                            this.beginAction(Action.ids[6][0]);
                            break;
                        }

                        this.handleAttackKeys();
                        this.checkGuard();
                        if (KeyInput.isJustPressed(2)) {
                            this.setActionState(4);
                            this.beginAction(Action.ids[4][1]);
                            break;
                        }

                        if (KeyInput.isJustPressed(1)) {
                            this.setActionState(5);
                            // Tries Action.ids[5][5] first. If beginAction refuses it, the plain
                            // jump start is used with the forward-jump flag, so state 5 continues
                            // with Action.ids[5][1].
                            if (!this.beginAction(Action.ids[5][5])) {
                                this.beginAction(Action.ids[5][0]);
                                this.setFlag(1073743872);
                            }
                            this.setFlag(1107296256);
                            break;
                        }

                        if (this.hasFlag(1140850688) && !KeyInput.isHeld(this.directionKey(true))) {
                            this.settleOnGround();
                        }

                        // With forward held and GameActor.headHit set, the player enters state 14
                        // and is placed at GameActor.headHitX minus boundingBox[8] pixels, shifted
                        // into fixed point.
                        if (GameActor.headHit && KeyInput.isHeld(this.directionKey(true))) {
                            this.setActionState(14);
                            this.posX = GameActor.headHitX - (this.boundingBox[8] << 8);
                            this.moveBy(Action.ids[14][0], 8, -1);
                        }
                        break;
                    case 3:
                        if (!GameActor.onGround) {
                            this.setActionState(6);
                            this.beginAction(Action.ids[6][0]);
                            break;
                        }
                        if (this.hasFlag(1140850688)) {
                            this.setActionState(0);
                            this.beginAction(Action.ids[0][0]);
                        }
                        break;
                    // The entry actions Action.ids[4][5] and Action.ids[4][4] both lead into
                    // Action.ids[4][0], which reads keys. Back turns; forward starts
                    // Action.ids[4][1] unless stats[18] is -1; the attack key starts an attack
                    // offset by stats[8]; key 1 goes through settleOnGround; key 2 on tile flag 17
                    // moves the player down one pixel into state 6.
                    case 4:
                        this.fallIfUnsupported();
                        if (this.actionId == Action.ids[4][5] && this.hasFlag(1140850688)) {
                            this.beginAction(Action.ids[4][0]);
                        }

                        if (this.actionId == Action.ids[4][4] && this.hasFlag(1140850688)) {
                            this.beginAction(Action.ids[4][0]);
                        }

                        if (this.actionId == Action.ids[4][0]) {
                            if (KeyInput.isJustPressed(this.directionKey(false))) {
                                this.mirror();
                                break;
                            }
                            if (KeyInput.isJustPressed(this.directionKey(true)) && this.stats[18] != -1) {
                                this.beginAction(Action.ids[4][1]);
                                break;
                            }
                            if (KeyInput.isJustPressed(this.directionKey(false))) {
                                this.mirror();
                            }
                            if (KeyInput.isJustPressed(16384)) {
                                // stats[8] offsets the id from Action.ids[4][3]. The test further
                                // down recognises exactly Action.ids[4][3] to Action.ids[4][3] +
                                // 3, and keeps applying hits until that action finishes.
                                this.beginAction(Action.ids[4][3] + this.stats[8]);
                                break;
                            }
                            if (KeyInput.isJustPressed(1)) {
                                this.settleOnGround();
                            }
                            // Tests the tile flag one pixel below the position. On flag 17 with
                            // key 2 the player also sets passingThrough.
                            if (TileMap.flagAt(this.posX, this.posY + 256) == 17 && KeyInput.isJustPressed(2)) {
                                this.posY += 256;
                                this.passingThrough = true;
                                this.setActionState(6);
                                this.setFlag(1107296256);
                                this.beginAction(Action.ids[6][0]);
                            }
                            break;
                        }
                        if (this.actionId == Action.ids[4][1]) {
                            // Action.ids[4][1] deals hits every frame. When it finishes it resets
                            // moveTimer and returns to Action.ids[4][0].
                            this.applyAttackHits();
                            if (this.hasFlag(1140850688)) {
                                this.moveTimer = 0;
                                this.beginAction(Action.ids[4][0]);
                            }
                            break;
                        }
                        if (this.actionId != Action.ids[4][3] && this.actionId != Action.ids[4][3] + 1 && this.actionId != Action.ids[4][3] + 2
                                && this.actionId != Action.ids[4][3] + 3) {
                            break;
                        }
                        this.applyAttackHits();
                        if (this.hasFlag(1140850688)) {
                            this.beginAction(Action.ids[4][0]);
                        }
                        break;
                    // Airborne state. The rising actions check, in order, for an air attack, a
                    // double jump, and then the top of the jump (velY no longer negative, or a
                    // ceiling hit). They switch to a falling action only when none of these
                    // happens.
                    case 5:
                        this.checkHits();
                        if (this.actionId == Action.ids[5][11] && this.hasFlag(1140850688)) {
                            this.setActionState(6);
                            this.setFlag(1107296256);
                            this.beginAction(Action.ids[6][0]);
                            break;
                        }
                        // The jump start picks its rising action from the forward-jump flag, then
                        // clears the finished flag by hand before ending the frame.
                        if (this.actionId == Action.ids[5][0] && this.hasFlag(1140850688)) {
                            if (this.hasFlag(1073743872)) {
                                this.beginAction(Action.ids[5][1]);
                            } else {
                                this.beginAction(Action.ids[5][3]);
                            }
                            this.clearFlag(1140850688);
                            break;
                        }
                        if (this.actionId == Action.ids[5][1]) {
                            if (!this.tryAirAttack() && !this.tryDoubleJump() && (this.velY >= 0 || GameActor.ceilingBlocked)) {
                                this.clearFlag(1090519040);
                                this.beginAction(Action.ids[5][2]);
                            }
                        } else if (this.actionId == Action.ids[5][14]) {
                            if (this.hasFlag(1140850688) || GameActor.ceilingBlocked) {
                                this.beginAction(Action.ids[5][4]);
                            }
                        } else if (this.actionId == Action.ids[5][15]) {
                            if (this.hasFlag(1140850688) || GameActor.ceilingBlocked) {
                                this.beginAction(Action.ids[5][2]);
                            }
                        } else if (this.actionId == Action.ids[5][3]) {
                            // From the straight rising action, the falling action depends on
                            // horizontal speed: any velX other than 0 gives Action.ids[5][2], and
                            // 0 gives Action.ids[5][4].
                            if (!this.tryAirAttack() && !this.tryDoubleJump() && (this.velY >= 0 || GameActor.ceilingBlocked)) {
                                this.clearFlag(1090519040);
                                if (this.velX != 0) {
                                    this.beginAction(Action.ids[5][2]);
                                } else {
                                    this.beginAction(Action.ids[5][4]);
                                }
                            }
                        } else if (this.actionId != Action.ids[5][12] && this.actionId != Action.ids[5][13]) {
                            if (this.actionId != Action.ids[5][4] && this.actionId != Action.ids[5][11] && this.actionId != Action.ids[5][2]) {
                                // These are the four air-attack ids from tryAirAttack,
                                // Action.ids[8][2] plus stats[8]. Landing during one zeroes all
                                // motion and the hit cooldown and enters state 7 with
                                // Action.ids[7][1]. Finishing in the air falls into state 6.
                                // Otherwise hits are applied this frame.
                                if (this.actionId == Action.ids[8][2] || this.actionId == Action.ids[8][2] + 1 || this.actionId == Action.ids[8][2] + 2
                                        || this.actionId == Action.ids[8][2] + 3) {
                                    if (GameActor.onGround) {
                                        this.knockbackX = 0;
                                        this.velX = 0;
                                        this.hitCooldown = 0;
                                        this.velY = 0;
                                        this.accelX = 0;
                                        this.accelY = 0;
                                        this.setActionState(7);
                                        this.beginAction(Action.ids[7][1]);
                                        break;
                                    }
                                    if (this.hasFlag(1140850688)) {
                                        this.setActionState(6);
                                        this.setFlag(1107296256);
                                        this.beginAction(Action.ids[6][0]);
                                        break;
                                    }
                                    this.applyAttackHits();
                                }
                            } else if (!this.tryAirAttack() && !this.tryDoubleJump() && GameActor.onGround) {
                                doubleJumpCooldown = 0;
                                this.setActionState(7);
                                this.beginAction(Action.ids[7][0]);
                                break;
                            }
                        } else if (!this.tryAirAttack() && (this.velY >= 0 || GameActor.ceilingBlocked)) {
                            if (this.velX != 0) {
                                this.beginAction(Action.ids[5][15]);
                            } else {
                                this.beginAction(Action.ids[5][14]);
                            }
                        }

                        // Horizontal steering happens only in the air. On the ground the landing
                        // logic above decides the motion.
                        if (!GameActor.onGround) {
                            this.updateWalk();
                        }

                        // On a ceiling hit the player is pushed down one pixel and stopped
                        // vertically. If the tile at the box's middle column and top row has bit
                        // 8, the box top is moved into the next row. A box from x 100 to 120 gives
                        // column 220 >> 5 = 6, and a top of 37 gives row 2 and a new top of (3 <<
                        // 4) + 1 = 49.
                        if (GameActor.ceilingBlocked) {
                            this.posY += 256;
                            this.velY = 0;
                            this.getWorldBox(1, GameActor.tmpBoxA);
                            int row = GameActor.tmpBoxA[1] >> 4;
                            if ((this.tileFlags(GameActor.tmpBoxA[0] + GameActor.tmpBoxA[2] >> 5, row) & 8) != 0) {
                                GameActor.tmpBoxA[1] = (short) ((row + 1 << 4) + 1);
                                this.posY = GameActor.tmpBoxA[1] + Math.abs(this.boundingBox[1]) << 8;
                            }
                        }
                        break;
                    // Falling. checkAirGrabs may take over for ledges, walls and ladders.
                    // Otherwise landing enters state 7, choosing Action.ids[7][1] after a drop of
                    // more than 192 pixels since lastGroundY. The rest of the branch, including
                    // updateWalk, still runs on the landing frame.
                    case 6:
                        this.checkHits();
                        if (this.checkAirGrabs()) {
                            break;
                        }
                        if (GameActor.onGround) {
                            if (this.posY - this.lastGroundY > 49152) {
                                this.beginAction(Action.ids[7][1]);
                            } else {
                                this.beginAction(Action.ids[7][0]);
                            }

                            this.setActionState(7);
                        }

                        if (this.actionId == Action.ids[5][11] && this.hasFlag(1140850688)) {
                            this.setFlag(1107296256);
                            this.beginAction(Action.ids[6][0]);
                            break;
                        }
                        this.updateWalk();
                        break;
                    case 7:
                        // A landing that loses ground again falls. When the landing action
                        // finishes, settleOnGround chooses between state 4, state 3 and idle.
                        if (!GameActor.onGround) {
                            this.setActionState(6);
                            this.beginAction(Action.ids[6][0]);
                            break;
                        }

                        if (this.hasFlag(1140850688)) {
                            this.settleOnGround();
                        }
                        break;
                    // Attack states. Action 43, started by playComboStep on a critical hit,
                    // returns straight to idle. Action 52 fires shots. Any other action is a combo
                    // step that, when finished, either continues through playComboStep or returns
                    // to idle.
                    case 8:
                    case 9: {
                        if (!GameActor.onGround && this.hasFlag(1140850688)) {
                            this.setActionState(6);
                            this.beginAction(Action.ids[6][0]);
                            break;
                        }
                        // Action 43 does not call playComboStep, so a critical hit always ends the
                        // combo.
                        if (this.actionId == 43 && this.hasFlag(1140850688)) {
                            this.setActionState(0);
                            this.beginAction(Action.ids[0][0]);
                            break;
                        }
                        // A shot actor 34 is spawned at the top-left of the attack box on each
                        // frame the box is non-empty and spawnAction returns an actor. Its
                        // stats[4] is three times the player's, so 10 gives 30, and stats[21]
                        // drops by one per spawn.
                        if (this.actionId == 52) {
                            this.getWorldBox(2, GameActor.tmpBoxA);
                            GameActor shot;
                            if (GameActor.tmpBoxA[0] != GameActor.tmpBoxA[2] && GameActor.tmpBoxA[1] != GameActor.tmpBoxA[3]
                                    && (shot = GameActor.spawnAction(34, 2, GameActor.tmpBoxA[0] << 8, GameActor.tmpBoxA[1] << 8, this.getFacing() == -1)) != null) {
                                shot.stats[4] = (short) (this.stats[4] * 3);
                                this.stats[21]--;
                            }

                            if (this.hasFlag(1140850688)) {
                                this.setActionState(0);
                                this.beginAction(Action.ids[0][0]);
                            }
                            break;
                        }
                        if (this.hasFlag(1140850688)) {
                            // playComboStep needs a row chosen by readComboKey and, after the
                            // first step, a landed hit. If either is missing, the combo ends and
                            // the player idles.
                            if (!this.playComboStep()) {
                                this.setActionState(0);
                                this.beginAction(Action.ids[0][0]);
                            }

                            // The landed-hit flag is cleared after each step, so each step has to
                            // connect on its own before the following one can play.
                            this.clearFlag(1073807360);
                        }

                        this.applyAttackHits();
                        break;
                    }
                    // Hit reaction. When its action finishes, inTrade is cleared and a player with
                    // no HP enters state 11. A player who was idle or in state 4 returns there
                    // with that state's base action. Any other earlier state goes through
                    // settleOnGround.
                    case 10:
                        if (this.hasFlag(1140850688)) {
                            inTrade = false;
                            if (this.stats[0] <= 0) {
                                this.setActionState(11);
                                this.moveBy(Action.ids[11][0], -1, 3);
                                this.setFlag(1107296256);
                                break;
                            }
                            this.clearFlag(1509949440);
                            if (this.prevActionState == 0) {
                                this.setActionState(this.prevActionState);
                                this.beginAction(Action.ids[0][0]);
                                break;
                            }
                            if (this.prevActionState == 4) {
                                this.setActionState(this.prevActionState);
                                this.beginAction(Action.ids[4][0]);
                                break;
                            }
                            this.settleOnGround();
                        }
                        break;
                    // Death. Once the action finishes, the player is flagged, kill(false) is
                    // called and sound 8 plays.
                    case 11:
                        if (this.hasFlag(1140850688)) {
                            this.setFlag(1075838976);
                            this.kill(false);
                            GameWorld.playSound(8);
                        }
                        break;
                    // Action 1 of row 12 leads into state 13 with Action.ids[13][0]. Action 0
                    // leads through settleOnGround, which for state 12 first moves the player with
                    // moveBy.
                    case 12:
                        if (this.actionId == Action.ids[12][1]) {
                            if (this.hasFlag(1140850688)) {
                                this.setActionState(13);
                                this.setFacing(this.getFacing());
                                this.beginAction(Action.ids[13][0]);
                            }
                            break;
                        }
                        if (this.actionId == Action.ids[12][0] && this.hasFlag(1140850688)) {
                            this.settleOnGround();
                        }
                        break;
                    // In state 13, key 1 starts state 12, and key 2 drops into state 6 with no
                    // horizontal speed. Action.ids[13][1] drops the same way once moveTimer
                    // reaches 30. Actions 2 and 3 of row 13 return to Action.ids[13][0] when
                    // finished.
                    case 13:
                        if (KeyInput.isJustPressed(1)) {
                            this.setActionState(12);
                            this.beginAction(Action.ids[12][0]);
                            this.setFlag(1107296256);
                            break;
                        }
                        if (KeyInput.isJustPressed(2)) {
                            this.setActionState(6);
                            this.moveBy(Action.ids[6][0], 8, 1);
                            this.velX = 0;
                            break;
                        }
                        if (this.actionId == Action.ids[13][3]) {
                            if (this.hasFlag(1140850688)) {
                                this.beginAction(Action.ids[13][0]);
                            }
                            break;
                        }
                        if (this.actionId == Action.ids[13][1]) {
                            if (this.moveTimer >= 30) {
                                this.setActionState(6);
                                this.moveBy(Action.ids[6][0], 8, 1);
                                this.velX = 0;
                            }
                            break;
                        }
                        if (this.actionId == Action.ids[13][2] && this.hasFlag(1140850688)) {
                            this.beginAction(Action.ids[13][0]);
                        }
                        break;
                    case 14:
                        // During Action.ids[14][0], key 1 leaves through state 16, and
                        // GameActor.ledgeGrab snaps the player to GameActor.groundX and groundY in
                        // state 13. Releasing forward or finishing the action changes to
                        // Action.ids[14][1].
                        if (this.actionId == Action.ids[14][0]) {
                            if (KeyInput.isJustPressed(1)) {
                                this.setActionState(16);
                                this.moveBy(Action.ids[16][0], 8, -1);
                                break;
                            }
                            if (GameActor.ledgeGrab) {
                                this.posX = GameActor.groundX;
                                this.posY = GameActor.groundY;
                                this.setActionState(13);
                                this.beginAction(Action.ids[13][0]);
                                break;
                            }
                            if (KeyInput.isHeld(this.directionKey(true)) && !this.hasFlag(1140850688)) {
                                break;
                            }
                            this.setFlag(1107296256);
                            this.beginAction(Action.ids[14][1]);
                            break;
                        }
                        // Action 1 of row 14 can still leave through state 16 with key 1, and
                        // lands into state 7 on ground contact.
                        if (this.actionId == Action.ids[14][1]) {
                            if (KeyInput.isJustPressed(1)) {
                                this.setActionState(16);
                                this.moveBy(Action.ids[16][0], 8, -1);
                                break;
                            }
                            if (GameActor.onGround) {
                                this.setActionState(7);
                                this.moveBy(Action.ids[7][0], 8, -1);
                            }
                            break;
                        }
                        if (this.actionId == Action.ids[14][2] && this.hasFlag(1140850688)) {
                            this.setActionState(5);
                            this.moveBy(Action.ids[5][1], 8, -1);
                            this.mirror();
                        }
                        break;
                    case 15:
                        this.setActionState(6);
                        this.beginAction(Action.ids[6][0]);
                        break;
                    case 16:
                        // When the state 16 action finishes, the player turns and jumps with velX
                        // 3072, 12 pixels per frame, in the new facing direction.
                        if (this.hasFlag(1140850688)) {
                            this.mirror();
                            this.setActionState(5);
                            this.moveBy(Action.ids[5][1], 8, -1);
                            if (this.getFacing() == 1) {
                                this.velX = 3072;
                                break;
                            }
                            this.velX = -3072;
                        }
                        break;
                    // Clamps x using the predicted next position. If the index-0 edge of the local
                    // box would pass below 0, the player is held with that edge at 0; if the
                    // index-2 edge would pass above 0, it is held there. y is pinned to 0. With
                    // box[0] = -8, posX 1000 and velX -3500, the sum 1000 - 3500 - 2048 is
                    // negative, so posX becomes 2048.
                    case 19:
                        this.getLocalBox(1, GameActor.tmpBoxA);
                        if (this.posX + this.velX + (GameActor.tmpBoxA[0] << 8) < 0) {
                            this.posX = 0 - (GameActor.tmpBoxA[0] << 8);
                            this.velX = 0;
                        } else if (this.posX + this.velX + (GameActor.tmpBoxA[2] << 8) > 0) {
                            this.posX = 0 - (GameActor.tmpBoxA[2] << 8);
                            this.velX = 0;
                        }

                        this.posY = 0;
                        if (this.actionId == Action.ids[19][0]) {
                            if (this.hasFlag(1140850688)) {
                                this.beginAction(Action.ids[19][2]);
                            }
                            break;
                        }
                        // Action 2 of row 19 is where keys are read. Forward starts
                        // Action.ids[19][1]; back turns and starts it; the attack key starts
                        // Action.ids[19][4]; with no key at all the player drops out into state 6.
                        if (this.actionId == Action.ids[19][2]) {
                            if (!KeyInput.isJustPressed(this.directionKey(true)) && !KeyInput.isHeld(this.directionKey(true))) {
                                if (!KeyInput.isJustPressed(this.directionKey(false)) && !KeyInput.isHeld(this.directionKey(false))) {
                                    if (KeyInput.isJustPressed(16384)) {
                                        this.beginAction(Action.ids[19][4]);
                                        break;
                                    }
                                    this.setActionState(6);
                                    this.moveBy(Action.ids[6][0], -1, 1);
                                    break;
                                }
                                this.mirror();
                                this.beginAction(Action.ids[19][1]);
                                break;
                            }
                            this.beginAction(Action.ids[19][1]);
                            break;
                        }
                        // Action.ids[19][1] goes back to Action.ids[19][2] as soon as neither
                        // direction is held, and the attack key can interrupt it.
                        if (this.actionId == Action.ids[19][1]) {
                            if (!KeyInput.isHeld(this.directionKey(true)) && !KeyInput.isHeld(this.directionKey(false))) {
                                this.beginAction(Action.ids[19][2]);
                                break;
                            }
                            if (KeyInput.isJustPressed(16384)) {
                                this.beginAction(Action.ids[19][4]);
                            }
                            break;
                        }
                        if (this.actionId == Action.ids[19][4]) {
                            this.applyAttackHits();
                            if (this.hasFlag(1140850688)) {
                                this.beginAction(Action.ids[19][2]);
                            }
                            break;
                        }
                        if (this.actionId == Action.ids[19][3] && this.hasFlag(1140850688)) {
                            this.beginAction(Action.ids[19][2]);
                        }
                        break;
                    // State 20 deals hits every frame. Key 1 jumps out with Action.ids[5][1], and
                    // a wall ahead drops the player into state 6.
                    case 20:
                        this.applyAttackHits();
                        if (KeyInput.isJustPressed(1)) {
                            this.setActionState(5);
                            this.moveBy(Action.ids[5][1], 0, 1);
                            this.setFlag(1107296256);
                            break;
                        }
                        if (GameActor.wallAhead) {
                            this.setActionState(6);
                            this.moveBy(Action.ids[6][0], 8, 3);
                        }
                        break;
                    case 23:
                        // A ledge grab with key 1 moves the player to GameActor.groundX and
                        // groundY and into state 12. This check does not end the frame, so the
                        // action branches below still run.
                        if (GameActor.ledgeGrab && (KeyInput.isJustPressed(1) || KeyInput.isHeld(1))) {
                            this.posX = GameActor.groundX;
                            this.posY = GameActor.groundY;
                            this.setActionState(12);
                            this.beginAction(Action.ids[12][0]);
                            this.setFlag(1107296256);
                        }

                        if (this.actionId == Action.ids[23][0] && this.hasFlag(1140850688)) {
                            this.beginAction(Action.ids[23][1]);
                        }
                        if (this.actionId == Action.ids[23][1]) {
                            if (KeyInput.isJustPressed(1)) {
                                this.beginAction(Action.ids[23][2]);
                            }

                            if (KeyInput.isJustPressed(2)) {
                                this.beginAction(Action.ids[23][3]);
                            }
                            break;
                        }
                        // While key 1 is held during Action.ids[23][2], vertical speed is stopped
                        // once index 3 of the world box is below 0. Releasing the key returns to
                        // Action.ids[23][1].
                        if (this.actionId == Action.ids[23][2]) {
                            if (!KeyInput.isHeld(1)) {
                                this.beginAction(Action.ids[23][1]);
                                break;
                            }
                            this.getWorldBox(1, GameActor.tmpBoxA);
                            if (GameActor.tmpBoxA[3] < 0) {
                                this.velY = 0;
                            }
                            break;
                        }
                        // During Action.ids[23][3] the player falls into state 6 once index 3 of
                        // the world box is above 0. Releasing key 2 only changes the action.
                        if (this.actionId == Action.ids[23][3]) {
                            if (!KeyInput.isHeld(2)) {
                                this.beginAction(Action.ids[23][1]);
                            }

                            this.getWorldBox(1, GameActor.tmpBoxA);
                            if (GameActor.tmpBoxA[3] > 0) {
                                this.setActionState(6);
                                this.moveBy(Action.ids[6][0], -1, 1);
                            }
                        }
                        break;
                    // Rope swing. Keys 4, 8, 2 and 1 each have their own action, which falls back
                    // to Action.ids[24][0] when finished and its key is released; the attack key
                    // jumps off. The swing itself runs in the labelled block, and the position is
                    // set from swingAngle afterwards.
                    case 24: {
                        if (this.hasFlag(1140850688)
                                && (this.actionId == Action.ids[24][1] && !KeyInput.isHeld(4)
                                || this.actionId == Action.ids[24][2] && !KeyInput.isHeld(8)
                                || this.actionId == Action.ids[24][4] && !KeyInput.isHeld(2)
                                || this.actionId == Action.ids[24][3] && !KeyInput.isHeld(1))) {
                            this.beginAction(Action.ids[24][0]);
                        }

                        if (KeyInput.isJustPressed(16384)) {
                            this.setActionState(5);
                            this.moveBy(Action.ids[5][1], 0, 1);
                            this.setFlag(1107296256);
                            // Leaving the rope restores moveFlags bit 16777216 and clears bit 32,
                            // reversing what entering state 24 did.
                            this.moveFlags |= 16777216;
                            this.moveFlags &= -33;
                            break;
                        }

                        if (KeyInput.isHeld(4) && this.canSwingLeft) {
                            if (this.actionId != Action.ids[24][1]) {
                                this.beginAction(Action.ids[24][1]);
                                this.setFlag(1107296256);
                            }

                            // From rest, key 4 starts at speed 8. Otherwise a speed of 0 or below
                            // grows in magnitude by half, -6 becoming -9, and a positive speed
                            // gains 4, 6 becoming 10.
                            if (this.swingStart) {
                                this.swingSpeed = 8;
                                this.swingStart = false;
                                this.swingLeft = true;
                                this.swingTurned = false;
                                this.swingAccel = -this.swingStep;
                            } else if (this.swingSpeed <= 0) {
                                this.swingSpeed -= Math.abs(this.swingSpeed / 2);
                            } else {
                                this.swingSpeed += 4;
                            }

                            this.canSwingLeft = false;
                        }

                        // From rest, key 8 starts at speed -8. Otherwise a speed of 0 or above
                        // grows by half, 6 becoming 9, and a negative speed loses 4, -6 becoming
                        // -10.
                        if (KeyInput.isHeld(8) && this.canSwingRight) {
                            if (this.actionId != Action.ids[24][2]) {
                                this.beginAction(Action.ids[24][2]);
                                this.setFlag(1107296256);
                            }

                            if (this.swingStart) {
                                this.swingSpeed = -8;
                                this.swingStart = false;
                                this.swingLeft = false;
                                this.swingTurned = false;
                                this.swingAccel = this.swingStep;
                            } else if (this.swingSpeed >= 0) {
                                this.swingSpeed += Math.abs(this.swingSpeed / 2);
                            } else {
                                this.swingSpeed -= 4;
                            }

                            this.canSwingRight = false;
                        }

                        swing:
                        {
                            // Example after entering facing -1 with speed 8 and acceleration 2.
                            // The first frame passes the middle test, flips the acceleration to -2
                            // and clears swingTurned, so speed runs 6, 4, 2, 0 while the angle
                            // goes 70, 74, 76, 76. The next frame sees speed 0 and reverses, and
                            // the speed then goes -2, -4, -6 as the angle falls to 74, 70, 64.
                            if (!this.swingStart) {
                                if (!this.swingLeft && this.swingSpeed >= 0 || this.swingLeft && this.swingSpeed <= 0) {
                                    this.swingLeft = !this.swingLeft;
                                    this.swingSpeed = 0;
                                    this.swingTurned = true;
                                    this.canSwingRight = true;
                                    this.canSwingLeft = true;
                                } else if ((this.swingLeft && this.swingAngle >= 64 || !this.swingLeft && this.swingAngle <= 64) && this.swingTurned) {
                                    if (Math.abs(this.swingSpeed) <= 2) {
                                        this.swingStart = true;
                                        this.swingSpeed = 0;
                                        // A stopped swing also resets posX to 0 before the
                                        // position is recomputed below.
                                        if (this.actionState == 24) {
                                            this.posX = 0;
                                        }
                                        this.canSwingRight = true;
                                        this.canSwingLeft = true;
                                        break swing;
                                    }

                                    this.swingAccel = -this.swingAccel;
                                    this.swingTurned = false;
                                    this.swingAngle = 64;
                                }

                                this.swingSpeed += this.swingAccel;
                                if (Math.abs(this.swingSpeed) >= this.swingLimit) {
                                    this.swingSpeed = this.swingSpeed > 0 ? this.swingLimit : -this.swingLimit;
                                }

                                this.swingAngle += this.swingSpeed;
                                if (this.swingAngle < 0) {
                                    this.swingAngle = 0;
                                } else if (this.swingAngle > 128) {
                                    this.swingAngle = 128;
                                }
                            }
                        }

                        // Both coordinates come from the fixed-point rope length and the current
                        // angle through GraphicsUtil, overwriting posX and posY on every frame of
                        // state 24.
                        this.posX = GraphicsUtil.cosScaled(this.ropeLength << 8, this.swingAngle);
                        this.posY = GraphicsUtil.sinScaled(this.ropeLength << 8, this.swingAngle);
                        break;
                    }
                    // Moving an attached parent actor; without ground contact the player falls. In
                    // actions 0 and 1 of row 26, holding key 4 while at greater x than the parent,
                    // or key 8 while at smaller x, starts Action.ids[26][2]. The other way starts
                    // Action.ids[26][3], but only if nothing is behind. Both then call followBox.
                    case 26: {
                        if (!GameActor.onGround) {
                            this.setActionState(6);
                            this.beginAction(Action.ids[6][0]);
                            break;
                        }

                        if (this.actionId == Action.ids[26][1]) {
                            if (!KeyInput.isHeld(4) && !KeyInput.isHeld(8)) {
                                if (!KeyInput.isJustPressed(16384) && !KeyInput.isJustPressed(2)) {
                                    // Key 1 together with canGrab moves the player onto the
                                    // parent. canGrab fills GameActor.scanX and scanY with the
                                    // target point used here.
                                    if (KeyInput.isHeld(1) && this.canGrab()) {
                                        this.posX = GameActor.scanX;
                                        this.posY = GameActor.scanY;
                                        this.setActionState(27);
                                        this.setFlag(1107296256);
                                        this.beginAction(Action.ids[27][0]);
                                    }
                                    break;
                                }

                                // In action 1, the attack key or key 2 lets go. The parent is
                                // stopped, and the player moves 4 pixels, toward negative x when
                                // the facing flag is set and positive x otherwise, before idling.
                                this.parent.velX = 0;
                                this.posX += this.hasFlag(-2147483647) ? -1024 : 1024;
                                this.setActionState(0);
                                this.beginAction(Action.ids[0][0]);
                                break;
                            }

                            boolean left;
                            if ((left = KeyInput.isHeld(4)) && this.posX > this.parent.posX || !left && this.posX < this.parent.posX) {
                                this.beginAction(Action.ids[26][2]);
                            } else {
                                if (!isBackClear()) {
                                    break;
                                }

                                this.beginAction(Action.ids[26][3]);
                            }

                            this.followBox();
                            break;
                        }

                        if (this.actionId == Action.ids[26][0]) {
                            if (!KeyInput.isHeld(4) && !KeyInput.isHeld(8)) {
                                if (KeyInput.isHeld(1) && this.canGrab()) {
                                    this.posX = GameActor.scanX;
                                    this.posY = GameActor.scanY;
                                    this.setActionState(27);
                                    this.setFlag(1107296256);
                                    this.beginAction(Action.ids[27][0]);
                                }
                                break;
                            }

                            boolean left;
                            if ((left = KeyInput.isHeld(4)) && this.posX > this.parent.posX || !left && this.posX < this.parent.posX) {
                                this.beginAction(Action.ids[26][2]);
                            } else {
                                if (!isBackClear()) {
                                    break;
                                }

                                this.beginAction(Action.ids[26][3]);
                            }

                            this.followBox();
                            break;
                        }

                        // Action 2 keeps the parent in step through followBox. It stops, together
                        // with the parent, when velX is 0 or the key matching the facing is
                        // released.
                        if (this.actionId == Action.ids[26][2]) {
                            this.followBox();
                            if (this.parent != null
                                    && (this.velX == 0
                                    || this.actionId == Action.ids[26][2]
                                    && (this.getFacing() == -1 && !KeyInput.isHeld(4) || this.getFacing() == 1 && !KeyInput.isHeld(8)))) {
                                this.beginAction(Action.ids[26][0]);
                                this.parent.velX = 0;
                            }
                            break;
                        }

                        // Action 3 goes back to Action.ids[26][1] and stops the parent when its
                        // key is released or something is behind the player.
                        if (this.actionId == Action.ids[26][3] && this.actionId == Action.ids[26][3]
                                && (this.getFacing() == 1 && !KeyInput.isHeld(4) || this.getFacing() == -1 && !KeyInput.isHeld(8) || !isBackClear())) {
                            this.beginAction(Action.ids[26][1]);
                            this.parent.velX = 0;
                        }
                        break;
                    }
                    case 27:
                        // When the action finishes, finishClimb sets contactFlags and the player
                        // becomes idle through moveBy.
                        if (this.actionId == Action.ids[27][0] && this.hasFlag(1140850688)) {
                            this.clearFlag(1107296256);
                            this.finishClimb();
                            this.setActionState(0);
                            this.moveBy(Action.ids[0][0], 8, 3);
                            this.clearFlag(1107296256);
                        }
                        break;
                    case 28:
                        this.updateLadder();
                        break;
                    case 29:
                        this.applyAttackHits();
                        if (this.hasFlag(1140850688)) {
                            this.setActionState(0);
                            this.beginAction(Action.ids[0][0]);
                            this.clearFlag(1073807360);
                        }
                        break;
                    // Because of the second addition here, moveTimer counts at twice the normal
                    // rate in state 30. Action 4 waits for a repeated key 1 or the end of the
                    // round, and action 7 is where keys are read. Actions 2, 5, 6 and 10 return to
                    // action 7 when finished, and actions 3 and 9 return to action 0.
                    case 30:
                        this.moveTimer += this.getSpeedScale();
                        if (this.actionId == Action.ids[30][4]) {
                            // A repeated key 1 with no ceiling starts action 5, begins a cutscene
                            // and sets posY to 0.
                            if (KeyInput.isRepeated(1) && !GameActor.ceilingBlocked) {
                                this.beginAction(Action.ids[30][5]);
                                GameWorld.beginCutscene();
                                this.posY = 0;
                                break;
                            }
                            if (GameWorld.isRoundOver()) {
                                this.setActionState(6);
                                this.moveBy(Action.ids[6][0], -1, 1);
                            }
                            break;
                        }
                        if (this.actionId == Action.ids[30][5]) {
                            if (this.hasFlag(1140850688)) {
                                this.beginAction(Action.ids[30][7]);
                            }
                            break;
                        }
                        // Action 0 moves on to action 1 on forward, turns on back, and drops into
                        // state 6 with no direction key. Action 1 always drops on the frame it is
                        // seen.
                        if (this.actionId == Action.ids[30][0]) {
                            if (!KeyInput.isJustPressed(this.directionKey(true)) && !KeyInput.isHeld(this.directionKey(true))) {
                                if (KeyInput.isJustPressed(this.directionKey(false))) {
                                    this.mirror();
                                    break;
                                }
                                this.setActionState(6);
                                this.moveBy(Action.ids[6][0], -1, 1);
                                break;
                            }
                            this.beginAction(Action.ids[30][1]);
                            break;
                        }
                        if (this.actionId == Action.ids[30][1]) {
                            this.setActionState(6);
                            this.moveBy(Action.ids[6][0], -1, 1);
                            break;
                        }
                        if (this.actionId == Action.ids[30][6]) {
                            if (this.hasFlag(1140850688)) {
                                this.beginAction(Action.ids[30][7]);
                            }
                            break;
                        }
                        // From action 7, forward goes to action 8 and back turns. Key 2 goes to
                        // action 9 with posY set to one pixel, and key 1 jumps into state 5.
                        if (this.actionId == Action.ids[30][7]) {
                            if (!KeyInput.isJustPressed(this.directionKey(true)) && !KeyInput.isHeld(this.directionKey(true))) {
                                if (KeyInput.isJustPressed(this.directionKey(false))) {
                                    this.mirror();
                                    break;
                                }
                                if (!KeyInput.isJustPressed(2) && !KeyInput.isHeld(2)) {
                                    if (KeyInput.isJustPressed(1)) {
                                        this.setActionState(5);
                                        this.beginAction(Action.ids[5][0]);
                                        this.setFlag(1107296256);
                                    }
                                    break;
                                }
                                this.beginAction(Action.ids[30][9]);
                                this.posY = 256;
                                break;
                            }
                            this.beginAction(Action.ids[30][8]);
                            break;
                        }
                        if (this.actionId == Action.ids[30][8]) {
                            // Action 8 ends in walking when GameActor.groundFront is set, and in
                            // falling otherwise.
                            if (GameActor.groundFront) {
                                this.setActionState(1);
                                this.beginAction(Action.ids[1][0]);
                                this.clearFlag(1107296256);
                                break;
                            }
                            this.setActionState(6);
                            this.moveBy(Action.ids[6][0], -1, 1);
                            break;
                        }
                        if (this.actionId == Action.ids[30][2]) {
                            if (this.hasFlag(1140850688)) {
                                this.beginAction(Action.ids[30][7]);
                            }
                            break;
                        }
                        if (this.actionId == Action.ids[30][9]) {
                            if (this.hasFlag(1140850688)) {
                                this.beginAction(Action.ids[30][0]);
                            }
                            break;
                        }
                        if (this.actionId == Action.ids[30][10]) {
                            if (this.hasFlag(1140850688)) {
                                this.beginAction(Action.ids[30][7]);
                            }
                            break;
                        }
                        if (this.actionId == Action.ids[30][3] && this.hasFlag(1140850688)) {
                            this.beginAction(Action.ids[30][0]);
                        }
                        break;
                    // State 34 runs Action.ids[34][0] into Action.ids[34][1]. It falls when off
                    // the ground, turns on back, idles on key 1, and walks on forward unless a
                    // wall is ahead.
                    case 34:
                        if (this.actionId == Action.ids[34][0] && this.hasFlag(1140850688)) {
                            this.beginAction(Action.ids[34][1]);
                        }

                        if (!GameActor.onGround) {
                            this.setActionState(6);
                            this.beginAction(Action.ids[6][0]);
                            break;
                        }
                        if (!KeyInput.isJustPressed(this.directionKey(false)) && !KeyInput.isHeld(this.directionKey(false))) {
                            if (KeyInput.isJustPressed(1)) {
                                this.setActionState(0);
                                this.beginAction(Action.ids[0][0]);
                                break;
                            }
                            if (!KeyInput.isHeld(this.directionKey(true)) && !KeyInput.isJustPressed(this.directionKey(true)) || GameActor.wallAhead) {
                                break;
                            }
                            this.setActionState(1);
                            this.beginAction(Action.ids[1][0]);
                            this.clearFlag(1107296256);
                            break;
                        }
                        this.mirror();
                        break;
                    // While in this state, lyingDown makes takeDamage ignore hits. Action 0 leads
                    // into action 1, key 2 during action 1 starts action 3, and action 3 returns
                    // to idle when finished.
                    case 36:
                        this.lyingDown = true;
                        if (this.actionId == Action.ids[36][0]) {
                            if (this.hasFlag(1140850688)) {
                                this.beginAction(Action.ids[36][1]);
                            }
                            break;
                        }
                        if (this.actionId == Action.ids[36][1]) {
                            if (!KeyInput.isJustPressed(2) && !KeyInput.isHeld(2)) {
                                if (KeyInput.isJustPressed(16384)) {
                                }
                                break;
                            }
                            this.beginAction(Action.ids[36][3]);
                            break;
                        }
                        if (this.actionId == Action.ids[36][2]) {
                            if (this.hasFlag(1140850688)) {
                                this.beginAction(Action.ids[36][1]);
                            }
                            break;
                        }
                        if (this.actionId == Action.ids[36][3] && this.hasFlag(1140850688)) {
                            this.setActionState(0);
                            this.beginAction(Action.ids[0][0]);
                        }
                        break;
                    // When GameWorld.stageCode is 18, the player is moved to 0, 0, fallDown() is
                    // called, GameActor.reset() runs through resetBase and the world is unpaused.
                    // Action 2 then returns to idle when finished.
                    case 45:
                        if (this.actionId == Action.ids[45][0] && this.hasFlag(1140850688)) {
                            this.beginAction(Action.ids[45][1]);
                        }

                        if (GameWorld.stageCode == 18) {
                            this.beginAction(Action.ids[45][2]);
                            this.posX = 0;
                            this.posY = 0;
                            this.fallDown();
                            this.resetBase();
                            GameWorld.setPaused(false);
                        }

                        if (this.actionId == Action.ids[45][2] && this.hasFlag(1140850688)) {
                            this.setActionState(0);
                            this.beginAction(Action.ids[0][0]);
                        }
                        break;
                    case 46:
                        if (this.actionId == Action.ids[46][0] && this.hasFlag(1140850688)) {
                            this.setActionState(0);
                            this.beginAction(Action.ids[0][0]);
                        }
                        break;
                    // Entered only through checkGuard. takeDamage ignores hits in this state. It
                    // ends in idle when its action finishes, or in state 6 when ground is lost.
                    case 48:
                        if (!GameActor.onGround) {
                            this.setActionState(6);
                            this.beginAction(Action.ids[6][0]);
                            break;
                        }
                        if (this.hasFlag(1140850688)) {
                            this.setActionState(0);
                            this.beginAction(Action.ids[0][0]);
                        }
                        break;
                    case 49:
                        this.updateFlight();
                        break;
                    default:
                        break;
                }

                // Reset at the end of every frame that reached the switch.
                this.hurt = false;
                this.jumping = false;
                this.attacking = false;
            }

            this.leftTarget = null;
            this.rightTarget = null;
        }
    }

    /**
     * Applies damage only while stunTimer is 0 or less, HP is above 0, and the player is neither
     * lying down nor in state 48. It shows the amount, subtracts it, sets the flag that update()
     * turns into a hit reaction, and starts a 10-frame stun. With 30 HP a hit of 12 leaves 18, and
     * further hits return false while the stun lasts.
     */
    public final boolean takeDamage(int damage) {
        if (this.stunTimer <= 0
                && this.stats[0] > 0
                && !this.lyingDown
                && this.actionState != 48) {
            this.addFloatingText(damage, null, (byte) 0);
            this.stats[0] -= damage;
            this.setFlag(1074790400);
            if (this.stunTimer <= 0) {
                this.stunTimer = 10;
            }

            return true;
        }
        return false;
    }

    /**
     * Deals the current attack's hits using the world box at index 2. A box with zero width or
     * height means this frame has no attack area, and nothing happens unless isSequenceReady()
     * also returns true.
     */
    private void applyAttackHits() {
        this.getWorldBox(2, GameActor.tmpBoxA);
        if (GameActor.tmpBoxA[0] != GameActor.tmpBoxA[2]
                && GameActor.tmpBoxA[1] != GameActor.tmpBoxA[3]) {
            if (!this.isSequenceReady()) {
                return;
            }

            if (autoTargetMode == 0) {
                // Mode 0 tests a single stored target, chosen by the facing flag.
                GameActor victim = this.hasFlag(-2147483647) ? this.leftTarget : this.rightTarget;
                if (this.intersects(victim)) {
                    this.setFlag(1073807360);
                    victim.setFlag(1082130432);
                    // A random draw below stats[7] sets the flag playComboStep reads to play the
                    // critical action 43 as the next step.
                    if (GraphicsUtil.randomInt(0, 100) < this.stats[7]) {
                        this.setFlag(1074003968);
                    }

                    this.setHitInfo(victim);
                    // A kill is counted in GameWorld.killCounts[3] when the victim's stats[0] is 0
                    // or less after setHitInfo.
                    if (victim.stats[0] <= 0) {
                        GameWorld.killCounts[3]++;
                    }

                    this.loadHitDelay();
                }
            } else {
                boolean hit = false;
                // Walks the world's linked actor list from firstActor through nextActor until -1.
                // An actor qualifies when its type has bit 1 in typeFlags and it is alive, or its
                // type id is 25 or 26. It must also have flag -2147483640 and overlap the attack
                // box.
                for (int index = GameWorld.firstActor; index != -1; index = GameWorld.nextActor[index]) {
                    GameActor actor = GameWorld.actors[index];
                    if (((GameWorld.typeFlags[actor.typeId] & 1) != 0 && actor.stats[0] > 0
                            || GameWorld.typeIds[actor.typeId] == 26
                            || GameWorld.typeIds[actor.typeId] == 25)
                            && actor.hasFlag(-2147483640)
                            && this.intersects(actor)) {
                        this.setFlag(1073807360);
                        // Category-1 actors get the hit flag and hit info. Any other qualifying
                        // actor gets 1074790400, the same flag takeDamage sets on the player.
                        if (actor.hasCategory(1)) {
                            actor.setFlag(1082130432);
                            this.setHitInfo(actor);
                            if (actor.stats[0] <= 0) {
                                GameWorld.killCounts[3]++;
                            }
                        } else {
                            actor.setFlag(1074790400);
                        }

                        this.loadHitDelay();
                        hit = true;
                    }
                }

                // Each frame with at least one hit adds 5 to stats[2], capped at stats[3]: 98 with
                // a cap of 100 becomes 100, not 103. stats[2] is what the key-16 attack spends and
                // what flight drains.
                if (hit) {
                    this.stats[2] += 5;
                    this.stats[2] = this.stats[2] >= this.stats[3]
                            ? this.stats[3]
                            : this.stats[2];
                }
            }
        }
    }

    /**
     * Returns true when it moved the player into another state, and case 6 then ends its branch.
     * The checks run in priority order: ledge grab, wall jump into state 16, ladder contact, and
     * finally a ceiling stop that does not change state.
     */
    private boolean checkAirGrabs() {
        // After leaving state 13, a grab is accepted only once moveTimer passes 5 times the speed
        // scale. This keeps a ledge that was just let go of from being taken again at once.
        if (GameActor.ledgeGrab && (this.prevActionState != 13 || this.moveTimer > 5 * this.getSpeedScale())) {
            this.posX = GameActor.groundX;
            this.posY = GameActor.groundY;
            if (this.prevActionState == 0) {
                this.setActionState(13);
                this.beginAction(Action.ids[13][3]);
            } else {
                this.setActionState(13);
                this.beginAction(Action.ids[13][0]);
            }

            return true;
        }
        // Against a wall, key 1 or the backward jump key together with GameActor.footBlocked
        // starts state 16. Otherwise horizontal speed is set to 0.
        if (GameActor.wallAhead) {
            if ((KeyInput.isJustPressed(1 | this.jumpKey(false))
                    || KeyInput.isHeld(1 | this.jumpKey(false)))
                    && GameActor.footBlocked) {
                this.setActionState(16);
                this.moveBy(Action.ids[16][0], 8, -1);
                return true;
            }

            this.velX = 0;
        }

        // Ladder contact snaps x to GameActor.groundX and places y so the box height sits above
        // GameActor.groundY. It then sets counters[0] so updateLadder reads keys on its first
        // frame.
        if (GameActor.ledgeTouched) {
            this.setActionState(28);
            this.setFlag(1342177280);
            this.counters[0] = 1;
            this.beginAction(Action.ids[28][0]);
            this.posX = GameActor.groundX;
            this.posY = GameActor.groundY - (this.boundingBox[3] - this.boundingBox[1] << 8);
            return true;
        }

        if (GameActor.ceilingBlocked && this.velY < 0) {
            this.velY = 0;
        }

        return false;
    }

    /**
     * Key 256 enters state 48 from the two states that call this, 0 and 2.
     */
    private void checkGuard() {
        if (KeyInput.isJustPressed(256)) {
            this.setActionState(48);
            this.beginAction(Action.ids[48][0]);
        }
    }

    /**
     * Runs state 28 by actionId. Action 0 reads keys and moves the player vertically. Actions 1
     * and 2 run at the lower and upper ends and either idle or resume action 0. Actions 3 and 4
     * deal hits. Action 5, started by a side key, is followed by Action.ids[5][4] while still in
     * state 28, and action 6 returns to action 0.
     */
    private void updateLadder() {
        if (this.actionId == Action.ids[28][0]) {
            boolean up = KeyInput.isHeld(1) | KeyInput.isJustPressed(1);
            boolean down = KeyInput.isHeld(2) | KeyInput.isJustPressed(2);
            boolean left = KeyInput.isHeld(4) | KeyInput.isJustPressed(4);
            boolean right = KeyInput.isHeld(8) | KeyInput.isJustPressed(8);
            // Moving up with neither ladder contact nor a ceiling sets posY to the last pixel row
            // of the tile holding the box top, then runs Action.ids[28][2]. A top at 37 gives (2
            // << 4) + 15 = 47 and posY 47 << 8 = 12032.
            if (this.velY < 0 && !GameActor.ledgeTouched && !GameActor.ceilingBlocked) {
                this.getWorldBox(1, GameActor.tmpBoxA);
                this.posY = (GameActor.tmpBoxA[1] / 16 << 4) + 16 - 1 << 8;
                this.clearFlag(1241513984);
                this.beginAction(Action.ids[28][2]);
                return;
            }

            // Moving down onto ground forces a down move and the finished flag, so the down branch
            // below can run on this frame. Moving down without ground or ladder contact falls into
            // state 6.
            if (this.velY > 0 && GameActor.onGround) {
                down = true;
                this.setFlag(1140850688);
            } else if (this.velY > 0 && !GameActor.ledgeTouched) {
                this.setActionState(6);
                this.moveBy(Action.ids[6][0], -1, 1);
            }

            this.clearFlag(1342177280);
            // A repeated key 2 starts Action.ids[28][4], whose branch below handles its own
            // falling and landing.
            if (KeyInput.isRepeated(2)) {
                this.clearFlag(1509949440);
                this.beginAction(Action.ids[28][4]);
                return;
            }

            if (KeyInput.isJustPressed(16384)) {
                this.getLocalBox(1, GameActor.tmpBoxA);
                GameActor nearby;
                // The attack key starts Action.ids[28][3] only when findNearest returns a living
                // actor. Otherwise it does nothing.
                if ((nearby = this.findNearest(-1, 1, 20, 0, -1)) != null && nearby.stats[0] > 0) {
                    this.beginAction(Action.ids[28][3]);
                }
            }

            // counters[0] is set to 1 wherever the player enters or resumes climbing. This forces
            // the finished flag once, so keys are read on the first frame instead of only after
            // the first action ends.
            if (this.counters[0] == 1) {
                this.setFlag(1140850688);
                this.counters[0] = 0;
            }

            // Keys are read only between climbing actions, when the finished flag is set.
            if (!this.hasFlag(1140850688)) {
                return;
            }

            // A vertical key counts only when it matches the current direction of motion or the
            // player is still. Restarting Action.ids[28][0] sets flag 1207959552 when
            // sequenceIndex is not 0 and clears it when it is 0; actions 1 and 2 later read this
            // flag to choose between climbing on and idling. velY becomes -1024 going up or 1024
            // going down, 4 pixels per frame.
            if (up && this.velY <= 0 || down && this.velY >= 0) {
                if (!up || !GameActor.ceilingBlocked) {
                    if (this.sequenceIndex == 0) {
                        this.setFlag(1107296256);
                        this.clearFlag(1207959552);
                        this.beginAction(Action.ids[28][0]);
                    } else {
                        this.setFlag(1107296256);
                        this.setFlag(1207959552);
                        this.beginAction(Action.ids[28][0]);
                    }

                    this.velY = up ? -1024 : 1024;
                }

                if (down) {
                    if (GameActor.onGround) {
                        this.getWorldBox(1, GameActor.tmpBoxA);
                        // Reaching ground while moving down snaps y to the last pixel row of the
                        // tile holding the box bottom and plays Action.ids[28][1].
                        this.posY = (GameActor.tmpBoxA[3] / 16 << 4) + 16 - 1 << 8;
                        this.clearFlag(1241513984);
                        this.setFlag(1107296256);
                        this.beginAction(Action.ids[28][1]);
                        return;
                    }
                } else if (up && !GameActor.ledgeTouched && !GameActor.ceilingBlocked) {
                    this.getWorldBox(1, GameActor.tmpBoxA);
                    this.posY = (GameActor.tmpBoxA[1] / 16 << 4) + 16 - 1 << 8;
                    this.clearFlag(1241513984);
                    this.beginAction(Action.ids[28][2]);
                    return;
                }
            } else {
                if (left || right) {
                    if (left) {
                        this.setFacing(-1);
                        this.clearFlag(1509949440);
                        this.beginAction(Action.ids[28][5]);
                        return;
                    }

                    this.clearFlag(1509949440);
                    this.setFacing(1);
                    this.beginAction(Action.ids[28][5]);
                    return;
                }

                // With no key, the climb holds still: velY is 0 and frameTick is -1.
                this.frameTick = -1;
                this.velY = 0;
            }
            return;
        }

        // At the lower end, the flag saved when climbing restarted decides what happens. Without
        // it the player idles. With it, climbing resumes after posY drops by boundingBox[3] plus
        // one pixel.
        if (this.actionId == Action.ids[28][1]) {
            if (this.hasFlag(1140850688)) {
                this.clearFlag(1107296256);
                if (!this.hasFlag(1207959552)) {
                    this.setActionState(0);
                    this.beginAction(Action.ids[0][0]);
                    return;
                }

                this.clearFlag(1207959552);
                this.setFlag(1342177280);
                this.beginAction(Action.ids[28][0]);
                this.posY -= this.boundingBox[3] + 1 << 8;
                this.counters[0] = 1;
                return;
            }
        } else if (this.actionId == Action.ids[28][2]) {
            // At the upper end, the same flag resumes climbing with counters[0] set. Without it
            // the player idles once the action finishes.
            if (this.hasFlag(1207959552)) {
                if (this.hasFlag(1140850688)) {
                    this.setFlag(1342177280);
                    this.counters[0] = 1;
                    this.beginAction(Action.ids[28][0]);
                    return;
                }
            } else if (this.hasFlag(1140850688)) {
                this.setActionState(0);
                this.beginAction(Action.ids[0][0]);
                return;
            }
        } else if (this.actionId == Action.ids[28][4]) {
            // Action 4 deals hits every frame and falls when moving down without ladder contact.
            // On ground it snaps to the bottom pixel row of the tile and idles.
            this.applyAttackHits();
            if (this.velY > 0 && !GameActor.ledgeTouched) {
                this.setActionState(6);
                this.moveBy(Action.ids[6][0], -1, 1);
            }

            if (GameActor.onGround) {
                this.getWorldBox(1, GameActor.tmpBoxA);
                this.posY = (GameActor.tmpBoxA[3] / 16 << 4) + 16 - 1 << 8;
                this.setActionState(0);
                this.beginAction(Action.ids[0][0]);
                return;
            }
        } else if (this.actionId == Action.ids[28][5]) {
            this.checkAirGrabs();
            if (this.hasFlag(1140850688)) {
                this.posY += this.boundingBox[3] << 8;
                this.setFlag(1107296256);
                this.beginAction(Action.ids[5][4]);
                return;
            }
        } else if (this.actionId == Action.ids[5][4]) {
            this.checkAirGrabs();
            if (this.hasFlag(1140850688)) {
                this.setActionState(6);
                this.clearFlag(1090519040);
                this.moveBy(Action.ids[6][0], -1, 1);
                return;
            }

            if (GameActor.onGround) {
                this.clearFlag(1107296256);
                this.setActionState(7);
                this.beginAction(Action.ids[7][0]);
            }

            if (GameActor.ledgeTouched) {
                this.setActionState(28);
                this.setFlag(1342177280);
                this.counters[0] = 1;
                this.beginAction(Action.ids[28][0]);
                this.posX = GameActor.groundX;
                this.posY = GameActor.groundY - (this.boundingBox[3] - this.boundingBox[1] << 8);
                return;
            }
        } else if (this.actionId == Action.ids[28][6]) {
            if (this.hasFlag(1140850688)) {
                this.beginAction(Action.ids[28][0]);
                return;
            }
        } else if (this.actionId == Action.ids[28][3]) {
            this.applyAttackHits();
            if (this.hasFlag(1140850688)) {
                this.beginAction(Action.ids[28][0]);
            }
        }
    }

    /**
     * Draws nothing while animId is negative. The fixed-point position is shifted to pixels and
     * offset by the camera. The flag -2147483647 is passed to the animation and effects; it is the
     * same flag directionKey and jumpKey use as the facing test.
     */
    public final void draw(Graphics graphics) {
        if (this.animId < 0) {
            return;
        }

        Animation animation = GameWorld.animations[this.animId];
        int screenX = (this.posX >> 8) - GameWorld.cameraX;
        int screenY = (this.posY >> 8) - GameWorld.cameraY;
        animation.drawWith(graphics, this.actionId, this.sequenceIndex, screenX, screenY,
                this.hasFlag(-2147483647), null);
        this.drawEffects(graphics, screenX, screenY, this.hasFlag(-2147483647));
        this.drawFloatingTexts(
                graphics, (this.posX >> 8) - GameWorld.cameraX,
                (this.posY >> 8) - GameWorld.cameraY);
    }

    /**
     * Maps forward or backward to a direction key through the facing flag. Without the flag,
     * forward is 8 and backward is 4; with it, forward is 4 and backward is 8.
     */
    private int directionKey(boolean forward) {
        if (forward ^ this.hasFlag(-2147483647)) {
            return 8;
        } else {
            return 4;
        }
    }

    /**
     * The opposite rule from directionKey: without the facing flag forward is 64 and backward is
     * 32, and with it forward is 32 and backward is 64.
     */
    private int jumpKey(boolean forward) {
        if (forward == this.hasFlag(-2147483647)) {
            return 32;
        } else {
            return 64;
        }
    }

    /**
     * Needs an attached parent; without one it calls Log.check with false and returns. It passes
     * the player's velX to the parent and places the player flush against the parent's box. With
     * the facing flag, the player's index-0 box edge meets the parent's index-2 edge; without it,
     * the player's index-2 edge meets the parent's index-0 edge.
     */
    private void followBox() {
        if (this.parent == null) {
            Log.check(false, "m_relativeMisc is null(in followBox())");
            return;
        }
        this.parent.velX = this.velX;
        this.parent.getLocalBox(1, GameActor.tmpBoxA);
        this.getLocalBox(1, GameActor.tmpBoxB);
        if (this.hasFlag(-2147483647)) {
            // With a wall ahead, the position is adjusted only during actions 0 and 1 of row 26;
            // the moving actions leave posX unchanged.
            if (!GameActor.wallAhead
                    || this.actionId == Action.ids[26][1]
                    || this.actionId == Action.ids[26][0]) {
                this.posX = this.parent.posX
                        + (GameActor.tmpBoxA[2] - GameActor.tmpBoxB[0] << 8);
                return;
            }
        } else if (!GameActor.wallAhead
                || this.actionId == Action.ids[26][1]
                || this.actionId == Action.ids[26][0]) {
            this.posX = this.parent.posX
                    + (GameActor.tmpBoxA[0] - GameActor.tmpBoxB[2] << 8);
            return;
        }
    }

    /**
     * True when GameActor.wallBehind is not set. Case 26 uses it to allow the action that moves
     * away from the parent.
     */
    private static boolean isBackClear() {
        if (!GameActor.wallBehind) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false if tile 10 is found in the checked column. Otherwise it succeeds only when the
     * parent has category 16 and the player is at exactly the parent's posY. With the facing flag
     * the player must be at greater x than the parent and scanX becomes the parent's index-2 edge;
     * without it, at smaller x, with the index-0 edge. scanY is the parent's index-1 edge minus
     * one pixel.
     */
    private boolean canGrab() {
        // Takes the box edge, pushes it 15 pixels further in the facing direction, then moves back
        // one column toward the player. Facing 1 with x 100 and box[2] 10 gives (100 + 10 + 15) /
        // 16 = 7, then 6.
        int column = ((this.posX >> 8)
                + (this.getFacing() == -1
                ? this.boundingBox[0] - 15
                : this.boundingBox[2] + 15)) / 16
                + (this.getFacing() == -1 ? 1 : -1);
        int bottomRow = ((this.posY >> 8) + this.boundingBox[3]) / 16;
        int topRow = ((this.posY >> 8) + this.boundingBox[1]) / 16;

        // Scans from as many rows above the top row as the box spans, down to the bottom row, so a
        // box spanning rows 4 to 6 checks rows 2 to 6.
        for (int row = topRow - (bottomRow - topRow); row <= bottomRow; row++) {
            if (TileMap.tileAt(column, row) == 10) {
                return false;
            }
        }

        if (this.parent != null && this.parent.hasCategory(16)) {
            this.parent.getLocalBox(1, GameActor.tmpBoxA);
            short[] box = GameActor.tmpBoxA;
            if (this.posY == this.parent.posY) {
                if (this.hasFlag(-2147483647) && this.posX > this.parent.posX) {
                    GameActor.scanX = this.parent.posX + (box[2] << 8);
                    GameActor.scanY = this.parent.posY
                            + (box[1] << 8)
                            - 256;
                    return true;
                }

                if (!this.hasFlag(-2147483647) && this.posX < this.parent.posX) {
                    GameActor.scanX = this.parent.posX + (box[0] << 8);
                    GameActor.scanY = this.parent.posY
                            + (box[1] << 8)
                            - 256;
                    return true;
                }
            }
        }

        return false;
    }

    // the climb ends standing on the block it started from: the player now rests on its top
    private void finishClimb() {
        // contactFlags holds the same kind of value onTouch stores from checkCollisions, and 2 is
        // the bit checkHits asks checkCollisions for.
        this.contactFlags = 2;
    }

    /**
     * Waits up to comboTimer frames for the key of the next step. The first row i still in
     * comboMask whose key at comboStep was just pressed becomes chosenCombo. Every other row is
     * removed unless its key was pressed too and it has a further step. With comboMask 0b010 only
     * row 1 is tested, and at comboStep 2 every other row is removed, since 2 is the last column.
     */
    private void readComboKey() {
        if (this.comboTimer <= 0) {
            return;
        }
        --this.comboTimer;

        for (int i = 0; i < comboCount; ++i) {
            if ((comboMask & 1 << i) != 0 && KeyInput.isJustPressed(comboKeys[i][comboStep])) {
                chosenCombo = i;
                for (int j = 0; j < comboCount; ++j) {
                    if (i != j
                            && (comboMask & 1 << j) != 0
                            && (!KeyInput.isJustPressed(comboKeys[j][comboStep])
                            || comboStep >= comboKeys[j].length - 1)) {
                        comboMask &= ~(1 << j);
                    }
                }

                // -1 stops further reading until playComboStep sets the timer to 12 again. If no
                // key arrives before the timer runs out, chosenCombo stays -1 and the attack ends.
                this.comboTimer = -1;
                return;
            }
        }
    }

    /**
     * Fails when no row is chosen, or, after the first step, when the previous step landed no hit.
     * A landed hit with the critical flag plays action 43 instead of the row's action; otherwise
     * the row's action at comboStep plays, so row 0 plays 7, 8 and 9 in turn. The step then
     * advances, the timer reopens for 12 frames, and the row's bit is removed once its last step
     * has played.
     */
    private boolean playComboStep() {
        if (chosenCombo < 0) {
            return false;
        } else if (!this.hasFlag(1073807360) && comboStep != 0) {
            return false;
        } else {
            if (this.hasFlag(1073807360) && this.hasFlag(1074003968)) {
                this.clearFlag(1074003968);
                this.beginAction(43);
            } else {
                this.beginAction(comboActions[chosenCombo][comboStep]);
            }

            this.comboTimer = 12;
            ++comboStep;
            // readComboKey only reads rows whose bit is set, so removing the exhausted row keeps
            // comboStep from indexing past that row's end.
            if (comboStep >= comboActions[chosenCombo].length) {
                comboMask &= ~(1 << chosenCombo);
            }

            chosenCombo = -1;
            return true;
        }
    }

    /**
     * The attack key 16384 starts state 8. With stats[21] above 0 it fires action 52. Otherwise it
     * starts a combo limited to row stats[8], reads the step-0 key, plays that step at once and
     * applies hits on the same frame. Key 16 spends 100 of stats[2] on action 46, so 130 leaves
     * 30, and does nothing below 100.
     */
    private void handleAttackKeys() {
        if (KeyInput.isJustPressed(16384)) {
            if (this.stats[21] > 0) {
                this.setActionState(8);
                this.beginAction(52);
            } else {
                this.setActionState(8);
                int slotMask = 1 << this.stats[8];
                this.comboTimer = 12;
                chosenCombo = -1;
                comboMask = 0;
                if (slotMask == -1) {
                    comboMask = -1;
                } else {
                    comboMask |= slotMask;
                }

                comboStep = 0;
                // When the starting key is also the row's step-0 key, readComboKey picks the row
                // straight away and playComboStep begins its first action in the same frame.
                this.readComboKey();
                this.playComboStep();
                this.applyAttackHits();
            }
        }

        if (KeyInput.isJustPressed(16)) {
            if (this.stats[2] >= 100) {
                this.setActionState(8);
                this.stats[2] -= 100;
                this.beginAction(46);
            }
        }
    }

    /**
     * Chooses the grounded state after landing or standing up. From state 12 the player is first
     * moved with moveBy. Action.ids[0][0] starts before the world box is read and tested against
     * tiles. A ceiling then forces state 4 with moveTimer 5, state 2 leads to state 3, and
     * anything else idles with Action.ids[0][2], which case 0 turns into Action.ids[0][0] when it
     * finishes.
     */
    final void settleOnGround() {
        if (this.actionState == 12) {
            this.moveBy(Action.ids[0][0], 8, -1);
        }

        this.beginAction(Action.ids[0][0]);
        this.getWorldBox(1, GameActor.tmpBoxA);
        this.checkTileCollision(GameActor.tmpBoxA, this.getFacing());
        if (GameActor.ceilingBlocked) {
            this.setActionState(4);
            this.beginAction(Action.ids[4][0]);
            this.moveTimer = 5;
            return;
        }

        if (this.actionState == 2) {
            this.setActionState(3);
            this.beginAction(Action.ids[3][0]);
            return;
        }

        this.setActionState(0);
        this.beginAction(Action.ids[0][2]);
    }

    public final byte[][] getFrames() {
        return null;
    }

    /**
     * Switches to falling when there is no ground contact and returns true in that case. The
     * callers still run the rest of their case on that frame.
     */
    private boolean fallIfUnsupported() {
        if (!GameActor.onGround) {
            this.setActionState(6);
            this.setFlag(1107296256);
            this.beginAction(Action.ids[6][0]);
            return true;
        }

        return false;
    }

    /**
     * Flight for state 49 costs one unit of stats[2] per frame. Starting from 100, the hundredth
     * frame reaches 0 and returns to idle.
     */
    private void updateFlight() {
        --this.stats[2];
        if (this.stats[2] <= 0) {
            this.setActionState(0);
            this.beginAction(Action.ids[0][0]);
            return;
        }

        if (this.actionId == Action.ids[49][0]) {
            if (this.hasFlag(1140850688)) {
                this.beginAction(Action.ids[49][1]);
            }
        } else if (this.actionId == Action.ids[49][1]) {
            if (KeyInput.isJustPressed(this.directionKey(false))) {
                this.mirror();
            }

            boolean leftHeld = KeyInput.isHeld(4);
            boolean rightHeld = KeyInput.isHeld(8);
            boolean upHeld = KeyInput.isHeld(1);
            boolean downHeld = KeyInput.isHeld(2);
            int speedX = 0;
            int speedY = 0;
            // Each held key sets a base speed of 1792, 7 pixels per frame, and moves the shared
            // momentum 256 toward that direction, up to 2304. Holding key 8 for three frames gives
            // an offset of 768 and velX 1792 + 768 = 2560, which the test below clamps to 2048.
            if (leftHeld) {
                speedX = -1792;
                if (moveOffsetX > -2304) {
                    moveOffsetX -= 256;
                }
            }

            if (rightHeld) {
                speedX = 1792;
                if (moveOffsetX < 2304) {
                    moveOffsetX += 256;
                }
            }

            if (upHeld) {
                speedY = -1792;
                if (moveOffsetY > -2304) {
                    moveOffsetY -= 256;
                }
            }

            if (downHeld) {
                speedY = 1792;
                if (moveOffsetY < 2304) {
                    moveOffsetY += 256;
                }
            }

            this.velX = speedX + moveOffsetX;
            this.velY = speedY + moveOffsetY;
            // Vertical speed is clamped to 8 pixels per frame either way; horizontal speed is
            // clamped only in the facing direction.
            if (this.velY >= 2048) {
                this.velY = 2048;
            } else if (this.velY <= -2048) {
                this.velY = -2048;
            }

            if (this.velX * this.getFacing() >= 2048) {
                this.velX = 2048 * this.getFacing();
            }

            // Without the forward key, horizontal speed is 0. A backward press turns the player
            // above, so that key counts as forward from then on. Without key 1 or 2, vertical
            // speed is 0.
            if (!KeyInput.isHeld(this.directionKey(true))
                    && !KeyInput.isJustPressed(this.directionKey(true))) {
                this.velX = 0;
            }

            if (!KeyInput.isHeld(1)
                    && !KeyInput.isJustPressed(1)
                    && !KeyInput.isHeld(2)
                    && !KeyInput.isJustPressed(2)) {
                this.velY = 0;
            }

            // Key 512 ends flight at once.
            if (KeyInput.isJustPressed(512)) {
                this.setActionState(0);
                this.beginAction(Action.ids[0][0]);
            }
        }
    }

    /**
     * Attaches to or detaches from actors of type 12, 13 or 14. Without a parent, any of bits 2, 4
     * or 8 in the checkCollisions result makes the actor the parent and stores those bits in
     * contactFlags. With a parent, the player detaches only when touched by that same parent while
     * their boxes no longer intersect.
     */
    public final void onTouch(Enemy other) {
        switch (other.typeId) {
            case 12:
            case 13:
            case 14:
                if (this.parent == null) {
                    int contact;
                    if (((contact = this.checkCollisions(other, 14)) & 14) != 0) {
                        this.contactFlags = contact;
                        this.parent = other;
                    }
                    return;
                }
                this.parent.getWorldBox(1, GameActor.tmpBoxA);
                this.getWorldBox(1, GameActor.tmpBoxB);
                if (this.parent == other
                        && !GraphicsUtil.intersects(
                        GameActor.tmpBoxA, GameActor.tmpBoxB)) {
                    this.contactFlags = 0;
                    this.parent = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Steering in the air. Back turns the player except during actions 19, 20 and 21. Forward sets
     * velX to facing << 11, which is 2048 or -2048, 8 pixels per frame. With no forward key velX
     * becomes 0, except during actions 1, 2, 4, 11 and 13 of row 5, which keep their speed.
     */
    private void updateWalk() {
        if (KeyInput.isJustPressed(this.directionKey(false))
                && this.actionId != 19
                && this.actionId != 20
                && this.actionId != 21) {
            this.mirror();
        }

        if (!KeyInput.isJustPressed(this.directionKey(true))
                && !KeyInput.isHeld(this.directionKey(true))) {
            if (this.actionId != Action.ids[5][2]
                    && this.actionId != Action.ids[5][1]
                    && this.actionId != Action.ids[5][13]
                    && this.actionId != Action.ids[5][4]
                    && this.actionId != Action.ids[5][11]) {
                this.velX = 0;
            }
            return;
        }

        this.velX = this.getFacing() << 11;
    }

    /**
     * Counts doubleJumpCooldown down on each call. After it is set to 16, the next 15 calls return
     * false straight away and the 16th may jump again. A jump also needs key 1 or either jump key,
     * and stats[17] not -1. Key 1 plays Action.ids[5][12], the forward jump key plays
     * Action.ids[5][13], and the backward jump key turns first and plays the same.
     */
    private boolean tryDoubleJump() {
        if (--doubleJumpCooldown > 0) {
            return false;
        }
        if (doubleJumpCooldown <= 0) {
            doubleJumpCooldown = 0;
        }

        if (!KeyInput.isJustPressed(1)
                && !KeyInput.isJustPressed(this.jumpKey(true))
                && !KeyInput.isJustPressed(this.jumpKey(false))
                || doubleJumpCooldown != 0
                || this.stats[17] == -1) {
            return false;
        }
        doubleJumpCooldown = 16;
        this.setFlag(1107296256);
        if (KeyInput.isJustPressed(1)) {
            this.beginAction(Action.ids[5][12]);
        } else if (KeyInput.isJustPressed(this.jumpKey(true))) {
            this.beginAction(Action.ids[5][13]);
        } else if (KeyInput.isJustPressed(this.jumpKey(false))) {
            this.mirror();
            this.beginAction(Action.ids[5][13]);
        }

        return true;
    }

    /**
     * The attack key in the air starts an attack offset by stats[8] without changing state. Case 5
     * recognises that range and handles landing and hits.
     */
    private boolean tryAirAttack() {
        if (KeyInput.isJustPressed(16384)) {
            this.clearFlag(1090519040);
            this.setFlag(1107296256);
            this.beginAction(Action.ids[8][2] + this.stats[8]);
            return true;
        }
        return false;
    }

    /**
     * Adds HP and caps it at stats[1]: 95 plus 20 with a maximum of 100 gives 100.
     */
    public final void addHp(int amount) {
        this.stats[0] += amount;
        this.stats[0] = this.stats[0] >= this.stats[1]
                ? this.stats[1]
                : this.stats[0];
    }

    /**
     * Gold in stats[6] is capped at 999, so 990 plus 20 gives 999.
     */
    public final void addGold(int amount) {
        if (this.stats[6] + amount >= 999) {
            this.stats[6] = 999;
            return;
        }
        this.stats[6] += amount;
    }

    /**
     * Sums the counts in keys[2] over pack entries, and over bag entries whose group is not 1,
     * skipping negative counts. addToPack and addToBag compare the result with 5000.
     */
    private int totalItemCount() {
        short packTotal = 0;
        Enumeration packKeys = this.pack.keys();
        while (packKeys.hasMoreElements()) {
            String key = (String) packKeys.nextElement();
            short count;
            if ((count = ((ItemRef) this.pack.get(key)).keys[2]) >= 0) {
                packTotal += count;
            }
        }

        short bagTotal = 0;
        Enumeration bagKeys = this.bag.keys();
        while (bagKeys.hasMoreElements()) {
            String key = (String) bagKeys.nextElement();
            ItemRef item;
            short count;
            if ((item = (ItemRef) this.bag.get(key)).getGroup() != 1 && (count = item.keys[2]) >= 0) {
                bagTotal += count;
            }
        }

        return packTotal + bagTotal;
    }

    /**
     * Refuses only when the current total is above 5000, so a total of exactly 5000 still accepts
     * one more. A matching entry by ItemRef.isSameName has its count raised. Otherwise the item's
     * own count is raised and it is stored under its keys[3] id, replacing any entry with the same
     * key.
     */
    public final boolean addToPack(ItemRef item) {
        if (this.totalItemCount() > 5000) {
            return false;
        }
        Enumeration keys = this.pack.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            ItemRef existing;
            if (ItemRef.isSameName(existing = (ItemRef) this.pack.get(key), item)) {
                existing.keys[2]++;
                return true;
            }
        }

        item.keys[2]++;
        this.pack.put(String.valueOf(item.keys[3]), item);
        return true;
    }

    /**
     * Finds a pack entry by parsing each key back to an int. Returns null when none matches.
     */
    public final ItemRef findItem(int id) {
        Enumeration keys = this.pack.keys();

        while (keys.hasMoreElements()) {
            String key;
            if (Integer.parseInt(key = (String) keys.nextElement()) == id) {
                return (ItemRef) this.pack.get(key);
            }
        }

        return null;
    }

    /**
     * Lowers the count by amount and removes the entry when nothing is left: 3 minus 2 leaves 1,
     * while 3 minus 3 or more removes it. Returns false for a negative id or a missing entry.
     */
    public final boolean removeFromPack(int id, int amount) {
        if (id < 0) {
            return false;
        }
        ItemRef item;
        if ((item = (ItemRef) this.pack.get(String.valueOf(id))) != null) {
            int remaining;
            if ((remaining = item.keys[2] - amount) > 0) {
                item.keys[2] = (short) remaining;
            } else {
                this.pack.remove(String.valueOf(id));
            }

            return true;
        }
        return false;
    }

    /**
     * Equips a pack item if stats[16] meets the level in column 2 of the stats table chosen by
     * keys[0]; an unknown table gives -1, which any level of -1 or more meets. The slot comes from
     * the item group: 0 to 10, 1 to 11, 2 to 25, 3 to 12 and 4 to 13, the same indices
     * resetToStart sets to -1.
     */
    public final boolean equip(int id) {
        ItemRef item = (ItemRef) this.pack.get(String.valueOf(id));
        short level = this.stats[16];
        short required;
        switch (item.keys[0]) {
            case 0:
                required = GameData.equipmentStats[item.keys[1]][2];
                break;
            case 1:
                required = GameData.itemStats[item.keys[1]][2];
                break;
            case 2:
                required = GameData.skillStats[item.keys[1]][2];
                break;
            default:
                required = -1;
                break;
        }

        if (level < required) {
            return false;
        }

        int slot = -1;
        switch (item.getGroup()) {
            case 0:
                slot = 10;
                break;
            case 1:
                slot = 11;
                break;
            case 2:
                slot = 25;
                break;
            case 3:
                slot = 12;
                break;
            case 4:
                slot = 13;
                break;
            default:
                break;
        }

        // If the slot is taken, the old item's slot is cleared and each nonzero attribute it added
        // is subtracted again before clamping, so swapping equipment does not stack bonuses.
        if (this.stats[slot] != -1) {
            ItemRef old = (ItemRef) this.pack.get(String.valueOf(this.stats[slot]));
            int oldSlot = -1;
            switch (old.getGroup()) {
                case 0:
                    oldSlot = 10;
                    break;
                case 1:
                    oldSlot = 11;
                    break;
                case 2:
                    oldSlot = 25;
                    break;
                case 3:
                    oldSlot = 12;
                    break;
                case 4:
                    oldSlot = 13;
                    break;
                default:
                    break;
            }

            this.stats[oldSlot] = -1;
            short[] oldBonus = old.getAttributes();
            for (int i = 0; i < oldBonus.length; i++) {
                if (oldBonus[i] != 0) {
                    this.stats[i] -= oldBonus[i];
                }
            }

            this.clampStats();
        }

        // The new item's id goes into the slot and its attributes are added by stat index, so a
        // bonus of 5 at index 4 raises stats[4] from 10 to 15.
        this.stats[slot] = (short) id;
        short[] bonus = item.getAttributes();
        for (int i = 0; i < bonus.length; i++) {
            if (bonus[i] != 0) {
                this.stats[i] += bonus[i];
                System.out.println(
                        "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! i = " +
                                i + " , data[i] = " +
                                bonus[i]);
            }
        }

        this.clampStats();
        return true;
    }

    /**
     * Equips by the item's keys[3], the id under which addToPack stores it.
     */
    private boolean equipItem(ItemRef item) {
        return this.equip(item.keys[3]);
    }

    /**
     * Same rules as addToPack, applied to the bag: above a 5000 total it refuses, a matching entry
     * counts up, and otherwise the item is stored under its keys[3] id.
     */
    public final boolean addToBag(ItemRef item) {
        if (this.totalItemCount() > 5000) {
            return false;
        }
        Enumeration keys = this.bag.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            ItemRef existing;
            if (ItemRef.isSameName(existing = (ItemRef) this.bag.get(key), item)) {
                existing.keys[2]++;
                return true;
            }
        }

        item.keys[2]++;
        this.bag.put(String.valueOf(item.keys[3]), item);
        return true;
    }

    /**
     * Consumes one of a bag item, adds its attributes to stats for good, then clamps. The entry is
     * removed when its count reaches 0. Returns false when the count is already 0 or less.
     */
    public final boolean useItem(int id) {
        ItemRef item;
        if ((item = (ItemRef) this.bag.get(String.valueOf(id))).keys[2] > 0) {
            item.keys[2]--;
            short[] bonus = item.getAttributes();

            for (int i = 0; i < bonus.length; ++i) {
                if (bonus[i] != 0) {
                    this.stats[i] += bonus[i];
                }
            }

            this.clampStats();
            if (item.keys[2] <= 0) {
                this.bag.remove(String.valueOf(id));
            }

            return true;
        }
        return false;
    }

    public final boolean removeFromBag(int id, int amount) {
        ItemRef item;
        int remaining;
        // Lowers the count by amount and removes the entry when nothing is left. Returns true in
        // both cases.
        if ((remaining = (item = (ItemRef) this.bag.get(String.valueOf(id))).keys[2] - amount) > 0) {
            item.keys[2] = (short) remaining;
        } else {
            this.bag.remove(String.valueOf(id));
        }

        return true;
    }

    // unlocks skills whose level requirement is met; pairs of (skill id, level)
    private void unlockSkills() {
        // stages holds pairs of skill id and required level for the vocation.
        short[] stages = GameData.stageTable[this.vocation];

        // With stages {5, 3, 7, 10} and stats[16] at 4, only skill 5 qualifies. Only skills whose
        // count is still 0 are touched, so each matching skill goes from 0 to 1 and takes
        // skillTable[j][0] as its keys[1]; later calls leave it alone.
        for (int i = 0; i < stages.length; i += 2) {
            if (this.stats[16] >= stages[i + 1]) {
                for (int j = 0; j < GameData.skillTable.length; ++j) {
                    if (GameData.skillTable[j][0] == stages[i]
                            && this.skillItems[j].keys[2] == 0) {
                        ItemRef skill = this.skillItems[j];
                        if (skill.keys[2] < GameData.skillTable[j].length) {
                            skill.keys[2]++;
                            if (skill.getGroup() == 2) {
                                // For group-2 skills, the attributes are read before and after
                                // keys[1] changes. The earlier set is subtracted from the new one
                                // only when the count is above 1.
                                short[] previous = skill.getAttributes();
                                skill.keys[1] = GameData.skillTable[j][skill.keys[2] - 1];
                                short[] current = skill.getAttributes();
                                if (skill.keys[2] > 1) {
                                    for (int k = 0; k < current.length; k++) {
                                        current[k] -= previous[k];
                                    }
                                }
                            } else {
                                skill.keys[1] = GameData.skillTable[j][skill.keys[2] - 1];
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a cubic level curve to each of stats 0 to 7: (c0 * L cubed + c1 * L squared + c2 * L +
     * c3) / 100. With the curve {0, 10, 200, 5000} at level 3 this is (90 + 600 + 5000) / 100 =
     * 56. Curves of four zeros are skipped. Afterwards stats[0] and stats[2] are filled to
     * stats[1] and stats[3].
     */
    private void applyStats(short level, boolean initial) {
        this.stats[16] = level;

        for (int i = 0; i < 8; ++i) {
            short[] curve = GameData.statCurves[this.vocation][i];
            if (curve[0] != 0
                    || curve[1] != 0
                    || curve[2] != 0
                    || curve[3] != 0) {
                this.stats[i] = (short) (this.stats[i]
                        + (curve[0] * level * level * level
                        + curve[1] * level * level
                        + curve[2] * level
                        + curve[3]) / 100);
            }
        }

        this.stats[0] = this.stats[1];
        this.stats[2] = this.stats[3];
    }

    // bounces off actors landed on from above
    private void checkHits() {
        // Walks the linked actor list. An actor counts when it has category 1 and HP, or has type
        // id 39 with counters[0] at 0 or less, and checkCollisions also reports bit 2. The player
        // is then placed at the actor's box top, keeps its horizontal speed, and bounces up at a
        // quarter more speed than it was falling: velY 2048 becomes -2560. Anything past -5120, 20
        // pixels per frame, is clamped.
        for (int index = GameWorld.firstActor; index != -1; index = GameWorld.nextActor[index]) {
            GameActor actor = GameWorld.actors[index];
            boolean bounced;
            if ((actor.hasCategory(1) && actor.stats[0] > 0
                    || GameWorld.typeIds[actor.typeId] == 39 && actor.counters[0] <= 0)
                    && (this.checkCollisions(actor, 2) & 2) != 0) {
                this.posY = actor.posY + (actor.boundingBox[1] << 8);
                int fallSpeed = this.velY;
                int speedX;
                if ((speedX = this.velX) != 0) {
                    // Moving sideways at the bounce gives the rising action Action.ids[5][1], and
                    // standing still gives Action.ids[5][3], the same pair a normal jump uses.
                    this.beginAction(Action.ids[5][1]);
                } else {
                    this.beginAction(Action.ids[5][3]);
                }

                this.setFlag(1107296256);
                this.velY = -(fallSpeed + fallSpeed / 4);
                if (this.velY <= -5120) {
                    this.velY = -5120;
                }

                this.velX = speedX;
                bounced = true;
            } else {
                bounced = false;
            }

            if (bounced) {
                // The actor takes three times stats[4], and if applyDamage returns true it
                // restarts action 0. An actor of type 39 also gets the flag 1074790400, and effect
                // actor 123 is spawned at the player.
                if (actor.applyDamage(this.stats[4] * 3)) {
                    actor.beginAction(0);
                }

                if (GameWorld.typeIds[actor.typeId] == 39) {
                    actor.setFlag(1074790400);
                }

                GameActor.spawnAction(123, 0, this.posX, this.posY, false);
            }
        }
    }

    /**
     * Calls GameActor.reset() directly. State 45 uses it when GameWorld.stageCode is 18.
     */
    private void resetBase() {
        super.reset();
    }
}
