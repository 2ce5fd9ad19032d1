/*
 * Runs the game on a full-screen 240x320 canvas. The constructor starts two threads: a
 * PreloadThread, and this canvas's own loop, which calls frame() and then paints about every 60
 * ms. The state number decides what each frame updates and draws. loadNext() reads the static
 * tables in numbered steps, and getLoadProgress() reports how far those steps have gone. A stage's
 * records live in dataBytes and become actors only when they come near the view. The actors sit in
 * a fixed 64-slot array, and nextActor links the live ones into a list. frame() and paint() both
 * lock GameWorld.class, so drawing never sees a frame that is only half updated.
 */
package game;

import game.ai.Attack;
import game.ai.Brute;
import game.ai.Chase;
import game.ai.HealingItem;
import game.ai.HitCheckState;
import game.ai.Idle;
import game.ai.JumpStateMachine;
import game.ai.Missile;
import game.ai.Patrol;
import game.ai.Pickup;
import game.ai.Scavenger;
import game.ai.Spawner;
import game.ai.ToggleHoldState;
import game.ai.Trap;
import game.ai.Vanish;
import game.input.KeyInput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The engine: loads the data, runs the frame loop and joins the menus, the actors and the stage.
 * States: 0 loading at start-up, 1 main menu, 2 loading a stage, 3 game over,
 * 4 play, 5 in-game menu, 6 shop, 13 cutscene.
 */
public final class GameWorld extends Canvas implements Runnable {

    // kinds of actor, as typeIds holds them
    static final int KIND_PLAYER = 0;
    /**
     * typeIds value of the shopkeeper. checkTriggers opens the shop when the hero touches one, and
     * create() makes it a plain Enemy.
     */
    static final int KIND_SHOP = 20;

    /**
     * frame() and paintFrame() both switch on this. setState() is needed wherever a state has side
     * effects (2 and 6); other places assign it directly.
     */
    public static int state;
    private static boolean paused;
    private static boolean gameInProgress;
    private static boolean leaving;
    /**
     * Picks the stage file, for example 0 gives "/bin/stage0.bin". A new game resets it to 0, and
     * setLeaving advances it modulo STAGE_COUNT, so with a count of 1 it stays 0.
     */
    private static int stageIndex;
    private static final int STAGE_COUNT = 1;
    /**
     * Remembers that the hero overlapped a shop on the last check, so the shop opens once on entry
     * and not again until he has stepped out of every shop box.
     */
    private static boolean shopTouched;
    /**
     * Frames left in state 3. It is set to 30, which is at least 1.8 s at the loop's 60 ms pace.
     */
    private static int gameOverTimer;

    // loading: the start-up steps, then the steps of a stage
    private static int loadStep;
    /**
     * Start-up uses steps 0 to 3 (loadFirst 0, loadLast 4). setState(2) switches to steps 4 and 5
     * (4 and 6), so progress counts only the current phase.
     */
    private static int loadFirst;
    private static int loadLast = 4;
    /**
     * Created by setState(2) but only started by the next frame().
     */
    private static Thread stageLoader;

    // the type table, one row per typeId
    public static byte[] typeIds;
    /**
     * Parallel to typeIds and indexed by typeId. All four arrays are filled in load step 0.
     */
    public static int[] typeFlags;
    public static short[] animIds;
    public static short[] speedLimits;
    public static Animation[] animations;

    // the stage's records and the actors made from them
    public static short[] dataBytes;
    /**
     * dataBytes holds every record's shorts end to end, and dataOffsets[r] is where record r
     * starts. As read here, short 0 is the typeId, bit 2 of short 2 keeps the record from being
     * activated by the view, and shorts 8 and 9 are its world x and y in pixels.
     */
    public static int[] dataOffsets;
    public static GameActor[] actors = new GameActor[64];
    /**
     * actorIndex[r] is the slot of record r's actor, or -1 if it has none.
     */
    public static int[] actorIndex;
    public static int firstActor = -1;
    /**
     * nextActor[i] is the slot after i in the live list; firstActor is its head and -1 ends it.
     */
    public static int[] nextActor = new int[64];
    /**
     * During the update walk this holds the slot to visit next, read before the current actor
     * updates.
     */
    public static int currentTarget = -1;
    public static int spawnTypeId;
    public static Player2 player;
    /**
     * The record of type 0. If several exist, startStage keeps the last one.
     */
    private static int playerRecord;

    // the camera is the world point at the screen's centre
    public static int cameraX;
    public static int cameraY;
    /**
     * Left, top, right and bottom of the 240x320 view in world pixels, written only by setCamera.
     */
    public static short[] screenBounds = new short[4];
    public static int physicsMode = -1;
    public static boolean slowMotion;
    /**
     * Bit mask read from the stage file and tested by isModeActive.
     */
    private static byte modes;

    // cutscenes: keyFrames[set][track], each track played by the actor of its record
    public static byte[][][] keyFrames;
    /**
     * keyOwners[s] is the record whose actor owns set s. keyTracks[s][t] is the record whose actor
     * plays track t.
     */
    private static short[] keyOwners;
    private static short[][] keyTracks;
    public static int activeSet = -1;
    /**
     * -1 means the active set has not started yet. updateCutscene then prepares its actors and
     * sets this to activeKey / 3.
     */
    public static int activeTrack = -1;
    public static int activeKey;
    public static int activeData = -1;
    public static GameActor activeActor;
    public static int eventCounter;
    public static GameActor eventTarget;
    public static boolean eventLock;
    public static final EventLog eventLog = new EventLog();
    /**
     * 0 while a stage loads, -1 once play starts.
     */
    public static int runState = -1;
    public static int stageCode;

    // scripted keys: key, mode, delay, repeat, four numbers a command (as KeyInput reads them)
    public static boolean scriptRunning;
    public static int scriptState;
    /**
     * Read in load step 0, one array per script, and handed to KeyInput by setScriptState.
     */
    private static int[][] scripts;

    // HUD and menus
    public static String[] messages = new String[3];
    /**
     * Frames each message has been shown. A message is cleared when its count passes 30.
     */
    private static int[] messageTimes = new int[3];
    /**
     * Offsets from the screen centre where the gold count is drawn, ending at x 230.
     */
    public static int targetX = 110;
    public static int targetY = 124;
    public static int[] killCounts = new int[4];
    public static Image digitImage;
    public static Image largeFont;
    public static Image smallFont;
    public static Image cursorImage;
    private static Image[] icons = new Image[3];
    public static int[][] uiRects;
    public static int itemTabIndex;
    public static String[] shopOptions = {"购买", "返回", "离开"};
    /**
     * Row of the chapter shop tables, as read from the stage file.
     */
    public static byte shopGoods;

    /**
     * The Graphics of the paint in progress. drawString, drawMessage and drawSoftKeys use it, so
     * they work only while painting.
     */
    private static Graphics graphics;
    // the last sound effect's player: closed when the next one plays
    private static Player sound;

    public GameWorld() {
        setFullScreenMode(true);
        state = 0;
        new PreloadThread().start();
        new Thread(this).start();
    }

    // one step of loading; getLoadProgress() tells how far it is
    public static void loadNext() {
        try {
            DataInputStream in;
            switch (loadStep) {
            case 0:
                in = open("/bin/types.bin");
                // types.bin holds a count, then per type a byte kind, an int of flags, a short
                // animation id and a short speed limit, then the scripts.
                int count = in.readShort();
                typeIds = new byte[count];
                typeFlags = new int[count];
                animIds = new short[count];
                speedLimits = new short[count];
                for (int i = 0; i < count; i++) {
                    typeIds[i] = in.readByte();
                    typeFlags[i] = in.readInt();
                    animIds[i] = in.readShort();
                    speedLimits[i] = in.readShort();
                }
                // Each script is length-prefixed, and its signed shorts are widened to ints.
                scripts = new int[in.readShort()][];
                for (int i = 0; i < scripts.length; i++) {
                    scripts[i] = new int[in.readShort()];
                    for (int j = 0; j < scripts[i].length; j++) {
                        scripts[i][j] = in.readShort();
                    }
                }
                in.close();
                break;
            case 1:
                in = open("/bin/sprites.bin");
                SpriteSheet[] sheets = new SpriteSheet[in.readShort()];
                for (int i = 0; i < sheets.length; i++) {
                    sheets[i] = SpriteSheet.load(in);
                }
                in.close();
                // The sheets go to Animation before step 2 reads the animations.
                Animation.setSprites(sheets);
                break;
            case 2:
                in = open("/bin/anims.bin");
                Animation[] anims = new Animation[in.readShort()];
                for (int i = 0; i < anims.length; i++) {
                    anims[i] = Animation.load(in);
                }
                in.close();
                animations = anims;
                break;
            case 3:
                uiRects = MenuController.getFrames(0);
                itemTabIndex = 1;
                digitImage = image("/bin/digits.png");
                largeFont = image("/bin/largefont.png");
                smallFont = image("/bin/smallfont.png");
                cursorImage = image("/bin/cursor.png");
                icons[2] = image("/bin/icons2.png");
                break;
            case 4:
                in = open("/bin/stage" + stageIndex + ".bin");
                loadStage(in);
                in.close();
                break;
            case 5:
                startStage();
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Advanced after every step, failed or not.
        loadStep++;
    }

    public static int getLoadProgress() {
        // For example, during a stage load with loadFirst 4 and loadLast 6, loadStep 5 gives (5 -
        // 4) * 100 / 2 = 50.
        return (loadStep - loadFirst) * 100 / (loadLast - loadFirst);
    }

    // images are read through the MIDlet's own resources: the host may not know the MIDlet yet while it loads
    static Image image(String name) throws IOException {
        return Image.createImage("".getClass().getResourceAsStream(name));
    }

    // reads the whole resource first, so that read(byte[]) fills its array
    private static DataInputStream open(String name) throws IOException {
        // Copies the resource in 1024-byte chunks until read() returns -1 or 0, then serves it
        // from memory, which makes the later readFully calls cheap.
        InputStream in = "".getClass().getResourceAsStream(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    // the stage file: tiles, modes, shop goods, records, keyframe sets
    private static void loadStage(DataInputStream in) throws IOException {
        // TileMap reads its own part first. After it come the mode byte, the shop byte, the record
        // count, the total number of shorts and the length-prefixed records.
        TileMap.load(in);
        modes = in.readByte();
        shopGoods = in.readByte();
        int records = in.readShort();
        dataOffsets = new int[records];
        actorIndex = new int[records];
        // Sized from the file's total, which must equal the sum of the record lengths.
        dataBytes = new short[in.readShort()];
        int offset = 0;
        for (int r = 0; r < records; r++) {
            dataOffsets[r] = offset;
            actorIndex[r] = -1;
            int length = in.readShort();
            for (int i = 0; i < length; i++) {
                dataBytes[offset++] = in.readShort();
            }
        }
        // Each set has an owner record and a track count. Each track has an actor record and a key
        // count, followed by 9 bytes per key.
        int sets = in.readShort();
        keyFrames = new byte[sets][][];
        keyOwners = new short[sets];
        keyTracks = new short[sets][];
        for (int s = 0; s < sets; s++) {
            keyOwners[s] = in.readShort();
            keyFrames[s] = new byte[in.readShort()][];
            keyTracks[s] = new short[keyFrames[s].length];
            for (int t = 0; t < keyFrames[s].length; t++) {
                keyTracks[s][t] = in.readShort();
                // For example, 4 keys give a 36-byte array.
                keyFrames[s][t] = new byte[in.readShort() * 9];
                in.readFully(keyFrames[s][t]);
            }
        }
    }

    // makes the hero from the stage's type-0 record and the actors in view
    private static void startStage() {
        // Emptying the slots and setting firstActor to -1 empties the list; nextActor keeps stale
        // values until register overwrites them.
        for (int i = 0; i < actors.length; i++) {
            actors[i] = null;
        }
        firstActor = -1;
        currentTarget = -1;
        activeSet = -1;
        activeActor = null;
        activeTrack = -1;
        scriptRunning = false;
        physicsMode = -1;
        slowMotion = false;
        for (int i = 0; i < messages.length; i++) {
            messages[i] = null;
        }
        Player2 old = player;
        for (int r = 0; r < dataOffsets.length; r++) {
            if (dataBytes[dataOffsets[r]] == 0) {
                playerRecord = r;
            }
        }
        // Makes the hero's actor from its record.
        player = (Player2) GameActor.getOrCreate(playerRecord, false);
        player.init();
        // A new game, or the first load, gets fresh start stats. Only a load that follows
        // setLeaving(true) carries the old hero's things over.
        if (old == null || !leaving) {
            player.resetToStart();
        } else {
            // the hero keeps what he had when he leaves for the next stage
            player.stats = old.stats;
            player.pack = old.pack;
            player.bag = old.bag;
            player.skillItems = old.skillItems;
        }
        // Cleared so the next load from the menu starts fresh.
        leaving = false;
        MenuController.setPlayer(player);
        // Positions carry 8 fraction bits, so posX 25600 is pixel 100.
        setCamera(player.posX >> 8, player.posY >> 8);
        // Must follow setCamera, because activateRecords tests records against the screenBounds
        // that setCamera just wrote.
        activateRecords();
    }

    /**
     * Entering state 2 sets the progress range to steps 4 and 5 and makes the loader thread
     * without starting it. Entering 4 clears runState, and entering 6 opens menu screen 110.
     */
    public static void setState(int s) {
        state = s;
        if (s == 2) {
            loadFirst = 4;
            loadStep = 4;
            loadLast = 6;
            runState = 0;
            stageLoader = new PreloadThread();
        } else if (s == 4) {
            runState = -1;
        } else if (s == 6) {
            MenuController.showScreen(110);
        }
    }

    /**
     * With STAGE_COUNT 1, (0 + 1) % 1 keeps the index at 0.
     */
    public static void setLeaving(boolean b) {
        leaving = b;
        if (b) {
            stageIndex = (stageIndex + 1) % STAGE_COUNT;
        }
    }

    public static void setPaused(boolean b) {
        paused = b;
    }

    // the "more games" screen, which ends the MIDlet
    public static void exitGame() {
        CMIDlet.showingMoreGames = true;
        CMIDlet.instance.startApp();
    }

    protected void hideNotify() {
        // While paused, run() skips frames but keeps sleeping.
        setPaused(true);
    }

    protected void showNotify() {
        CMIDlet.gameStarted = true;
        setPaused(false);
    }

    protected void keyPressed(int keyCode) {
        // Adds the key's bit to the held state and passes the whole new state to KeyInput.
        KeyInput.pushKey(KeyInput.keyState |= KeyInput.toKeyBit(keyCode));
    }

    protected void keyReleased(int keyCode) {
        KeyInput.keyState &= ~KeyInput.toKeyBit(keyCode);
    }

    /**
     * Aims at 60 ms per frame: a frame that took 45 ms sleeps 15, one that took 80 ms still sleeps
     * 10. An interrupt ends the loop.
     */
    public void run() {
        while (true) {
            long start = System.currentTimeMillis();
            if (!paused) {
                frame();
                repaint();
                // Waits for paint(), so every frame is drawn before the next one updates.
                serviceRepaints();
            }
            long left = 60 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 10 ? left : 10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // one frame of the game
    static synchronized void frame() {
        KeyInput.update();
        switch (state) {
        case 0:
            if (getLoadProgress() >= 100) {
                state = 1;
                MenuController.showScreen(0);
            }
            break;
        case 1:
            MenuController.update();
            if (MenuController.isClosed()) {
                // Option 1 continues a running game. Without one, options 0 and 1 both start a new
                // game at stage 0, and other options are left to MenuController.
                if (MenuController.chosenOption() == 1 && gameInProgress) {
                    setState(4);
                } else if (MenuController.chosenOption() <= 1) {
                    stageIndex = 0;
                    gameInProgress = true;
                    setState(2);
                }
            }
            break;
        case 2:
            // started a frame later, once the caller has said whether the hero leaves a stage
            if (stageLoader != null) {
                stageLoader.start();
                stageLoader = null;
            } else if (getLoadProgress() >= 100) {
                setState(4);
            }
            break;
        case 3:
            // Counts down once per frame, then returns to the main menu with no game in progress.
            if (--gameOverTimer <= 0) {
                gameInProgress = false;
                state = 1;
                MenuController.showScreen(0);
            }
            break;
        case 4:
            // Each of these three key bits leaves play before the update. The third goes to main
            // menu screen 1 with the game still in progress, so option 1 can continue it.
            if (KeyInput.isJustPressed(4096)) {
                state = 5;
                MenuController.showScreen(101);
                break;
            }
            if (KeyInput.isJustPressed(1024)) {
                state = 5;
                MenuController.showScreen(103);
                break;
            }
            if (KeyInput.isJustPressed(8192)) {
                state = 1;
                MenuController.showScreen(1);
                break;
            }
            updatePlay();
            break;
        case 5:
        case 6:
            MenuController.update();
            break;
        // Cutscenes update the stage too, but updatePlay checks no triggers outside state 4.
        case 13:
            updatePlay();
            break;
        }
    }

    private static void updatePlay() {
        // A new cutscene or the shop can start only during play and while no set is running.
        if (state == 4 && activeSet < 0) {
            checkTriggers();
        }
        updateCutscene();
        // The next slot is taken before update(), so the walk goes on even if the actor unlinks
        // itself. Actors registered during the walk go to the head of the list, so they first
        // update next frame.
        for (int i = firstActor; i >= 0; i = currentTarget) {
            currentTarget = nextActor[i];
            GameActor a = actors[i];
            a.tickStun();
            a.update();
            // Skips the animation step if update() removed or replaced this actor.
            if (actors[i] == a) {
                a.stepAnimation();
            }
        }
        currentTarget = -1;
        // Contact is checked only after every actor has moved this frame.
        for (int i = firstActor; i >= 0; i = nextActor[i]) {
            if (actors[i] instanceof Enemy) {
                player.onTouch((Enemy) actors[i]);
            }
        }
        player.updateCamera();
        activateRecords();
        for (int i = 0; i < messages.length; i++) {
            // A message disappears on its 31st frame, and its counter restarts at 0.
            if (messages[i] != null && ++messageTimes[i] > 30) {
                messages[i] = null;
                messageTimes[i] = 0;
            }
        }
        // Only in state 4, so the hero's end state during a cutscene does not end the game.
        if (player.actionState == 11 && player.hasFlag(1075838976) && state == 4) {
            state = 3;
            gameOverTimer = 30;
        }
    }

    // cutscene directors and the shop start when the hero enters their box
    private static void checkTriggers() {
        // Goes through the live actors and acts on the first trigger found.
        boolean inShop = false;
        for (int i = firstActor; i >= 0; i = nextActor[i]) {
            GameActor a = actors[i];
            // Actors without a record, such as spawned ones, never trigger.
            if (a.dataIndex < 0) {
                continue;
            }
            // A director (kind 10) starts only if it owns a keyframe set and the hero triggers it.
            // The flag test on it is checked first.
            if (typeIds[a.typeId] == 10 && !a.hasFlag(-2147483646) && findKeyFrameSet(a.dataIndex) >= 0 && a.isTriggeredBy(player)) {
                a.engage();
                return;
            }
            if (typeIds[a.typeId] == KIND_SHOP && a.hitsTarget(player)) {
                inShop = true;
                if (!shopTouched) {
                    shopTouched = true;
                    // Returning here leaves shopTouched set, so the shop stays shut until the hero
                    // leaves its box.
                    setState(6);
                    return;
                }
            }
        }
        // Reached only when nothing started, so it tracks whether the hero is still inside any
        // shop box.
        shopTouched = inShop;
    }

    // moves the active keyframe set on by one frame
    private static void updateCutscene() {
        if (activeSet < 0) {
            return;
        }
        // The first frame of a set: each track's actor gets its track and key 0, and is created if
        // it is not live yet.
        if (activeTrack < 0) {
            for (int t = 0; t < keyTracks[activeSet].length; t++) {
                GameActor a = GameActor.getOrCreate(keyTracks[activeSet][t], true);
                if (a != null) {
                    a.trackPos = t;
                    a.keyIndex = 0;
                }
            }
            activeKey = 0;
            state = 13;
        }
        // The timeline moves one step every three frames.
        activeTrack = activeKey / 3;
        boolean playing = false;
        for (int i = firstActor; i >= 0; i = nextActor[i]) {
            GameActor a = actors[i];
            if (a.trackPos >= 0) {
                byte[] keys = keyFrames[activeSet][a.trackPos];
                // The last key begins 9 bytes from the end, and its first two bytes give its step.
                // For example, a last step of 10 keeps the actor playing for activeKey 0 through
                // 32.
                if (activeTrack <= readShort(keys[keys.length - 9], keys[keys.length - 8])) {
                    a.playKeyframes();
                    playing = true;
                } else {
                    // Its track is over, so the actor leaves the cutscene.
                    a.trackPos = -1;
                }
            }
        }
        activeKey++;
        // When no track is still playing, the set ends and play resumes.
        if (!playing) {
            activeSet = -1;
            activeTrack = -1;
            activeActor = null;
            state = 4;
        }
    }

    /**
     * Returns the first set owned by the record, or -1.
     */
    public static int findKeyFrameSet(int record) {
        for (int s = 0; s < keyOwners.length; s++) {
            if (keyOwners[s] == record) {
                return s;
            }
        }
        return -1;
    }

    public static short readShort(byte hi, byte lo) {
        // Builds a big-endian short. Masking stops sign extension: hi 0x01 and lo 0xF4 (which is
        // -12 as a byte) give 256 + 244 = 500.
        return (short) ((hi & 0xff) << 8 | lo & 0xff);
    }

    // the scene flag slows the whole scene down
    public static void setSceneFlag(boolean b) {
        slowMotion = b;
    }

    public static void setEventMode(int mode) {
        physicsMode = mode;
    }

    // the director's event: counted in the log
    public static void runEvent() {
        // Logs the incremented counter as the event number.
        eventCounter++;
        eventLog.add(eventCounter);
    }

    public static void beginCutscene() {
        // The hero takes part only if his own record owns a set.
        int set = findKeyFrameSet(player.dataIndex);
        if (set >= 0) {
            player.engage();
        }
    }

    public static boolean isRoundOver() {
        return activeSet < 0;
    }

    public static boolean isModeActive(byte mode) {
        // For example, modes 5 with mode 4 is true, and with mode 2 it is false.
        return (modes & mode) != 0;
    }

    public static void setScriptState(int n) {
        scriptState = n;
        // n must index a script read in load step 0.
        KeyInput.loadCommands(scripts[n]);
    }

    public static void playSound(int id) {
        try {
            // Closing the last player first keeps at most one sound open. Any exception, such as a
            // missing file, is ignored and the sound does not play.
            if (sound != null) {
                sound.close();
            }
            sound = Manager.createPlayer("".getClass().getResourceAsStream("/bin/sound" + id + ".wav"), "audio/x-wav");
            sound.start();
        } catch (Exception e) {
        }
    }

    // the item list closes back into the game menu
    public static void onItemMenuClosed() {
        state = 5;
    }

    public static void onItemsChanged() {
        player.clampStats();
    }

    // ---- the actor pool

    public static GameActor allocActor(int record, boolean temp) {
        // Takes the first free slot and returns null when all 64 are in use.
        int slot = -1;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] == null) {
                slot = i;
                break;
            }
        }
        if (slot < 0) {
            return null;
        }
        // A record actor takes its type from the record's first short. Record -1 makes a spawned
        // actor of type spawnTypeId.
        int type = record >= 0 ? dataBytes[dataOffsets[record]] : spawnTypeId;
        GameActor a = create(typeIds[type]);
        a.actorSlot = -1;
        // The slot stays empty if load() refuses it.
        if (!a.load(slot, record, temp)) {
            return null;
        }
        if (record < 0) {
            // Only spawned actors need their type set here, after load().
            a.typeId = type;
        }
        actors[slot] = a;
        if (record >= 0) {
            actorIndex[record] = slot;
        }
        return a;
    }

    // the class of each kind of actor
    private static GameActor create(int kind) {
        // kind is the typeIds value, not the typeId. Kinds without a case fall through to Enemy.
        switch (kind) {
        case KIND_PLAYER:
            return new Player2();
        case 1:
            return new Brute();
        case 2:
            return new Chase();
        case 3:
            return new Patrol();
        case 4:
            return new Missile();
        case 5:
            return new HealingItem();
        case 6:
            return new Scavenger();
        case 7:
            return new Trap();
        case 11:
            return new Attack();
        case 12:
            return new HitCheckState();
        case 13:
            return new JumpStateMachine();
        case 14:
            return new ToggleHoldState();
        case 15:
            return new Idle();
        case 16:
            return new Vanish();
        case 25:
        case 39:
            return new Pickup();
        case 26:
        case 35:
            return new Spawner();
        }
        // 8 does nothing, 9 a camera zone, 10 a cutscene director, 20 the shopkeeper
        return new Enemy();
    }

    public static void register(GameActor a) {
        // Does nothing if the slot is already in the list; otherwise it puts the slot at the head.
        int slot = a.actorSlot;
        for (int i = firstActor; i >= 0; i = nextActor[i]) {
            if (i == slot) {
                return;
            }
        }
        nextActor[slot] = firstActor;
        firstActor = slot;
    }

    public static GameActor unlinkActor(int slot) {
        int prev = -1;
        // Walks the list keeping the previous slot, so the slot can be spliced out.
        for (int i = firstActor; i >= 0; i = nextActor[i]) {
            if (i == slot) {
                if (prev < 0) {
                    firstActor = nextActor[i];
                } else {
                    nextActor[prev] = nextActor[i];
                }
                GameActor a = actors[slot];
                actors[slot] = null;
                if (a.dataIndex >= 0) {
                    // Clearing the record's slot lets activateRecords make the actor again once
                    // the record comes near the view.
                    actorIndex[a.dataIndex] = -1;
                }
                a.actorSlot = -1;
                return a;
            }
            prev = i;
        }
        return null;
    }

    // drops a stage actor that is far from the view
    public static void releaseActor(GameActor a) {
        // Only record actors other than the hero are released. Spawned ones have no record to come
        // back from.
        if (a.dataIndex < 0 || a == player) {
            return;
        }
        // Actors are made within 32 px of the view but kept until they are more than 64 px away,
        // so an actor at the edge is not made and dropped over and over.
        if (nearView(a.posX >> 8, a.posY >> 8, 64)) {
            return;
        }
        int slot = a.actorSlot;
        // The actor's deactivate() decides whether it may go.
        if (a.deactivate()) {
            unlinkActor(slot);
            a.removed = true;
        }
    }

    // records near the view become actors
    private static void activateRecords() {
        for (int r = 0; r < dataOffsets.length; r++) {
            // Skips records that already have an actor and those with bit 2 set in their third
            // short.
            if (actorIndex[r] >= 0 || (dataBytes[dataOffsets[r] + 2] & 2) != 0) {
                continue;
            }
            if (nearView(dataBytes[dataOffsets[r] + 8], dataBytes[dataOffsets[r] + 9], 32)) {
                GameActor.getOrCreate(r, false);
            }
        }
    }

    // the world point lies within margin pixels of the view
    private static boolean nearView(int x, int y, int margin) {
        // The bounds are strict. With left 0 and margin 32, x must be greater than -32.
        return x > screenBounds[0] - margin && x < screenBounds[2] + margin && y > screenBounds[1] - margin && y < screenBounds[3] + margin;
    }

    // the camera stays inside the map
    public static void setCamera(int x, int y) {
        // TileMap.columns is compared here as the map's right edge in pixels. The upper limit is
        // applied before the lower one, so on a map narrower than 240 the centre ends at 120. For
        // example, with columns 1000, x 950 becomes 880 and the view spans 760 to 1000.
        if (x > TileMap.columns - 120) {
            x = TileMap.columns - 120;
        }
        if (x < 120) {
            x = 120;
        }
        if (y > TileMap.rows - 160) {
            y = TileMap.rows - 160;
        }
        if (y < 160) {
            y = 160;
        }
        cameraX = x;
        cameraY = y;
        screenBounds[0] = (short) (x - 120);
        screenBounds[1] = (short) (y - 160);
        screenBounds[2] = (short) (x + 120);
        screenBounds[3] = (short) (y + 160);
    }

    // ---- drawing

    protected void paint(Graphics g) {
        // The same lock as frame(), so a paint never sees a frame midway through its update.
        synchronized (GameWorld.class) {
            paintFrame(g);
        }
    }

    private static void paintFrame(Graphics g) {
        graphics = g;
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        switch (state) {
        case 0:
        case 2:
            drawProgress(g);
            break;
        case 1:
        case 5:
        case 6:
            // States 5 and 6 draw their menu over the stage; the main menu is drawn alone.
            if (state != 1) {
                drawStage(g);
            }
            MenuController.paint(g);
            break;
        case 3:
            drawStage(g);
            drawMask(g, 0);
            // Anchor 33 is HCENTER | BOTTOM.
            drawMessage(new String[] {"游戏结束"}, 120, 160, 0xffffff, 0, 33);
            break;
        default:
            drawStage(g);
            break;
        }
    }

    private static void drawProgress(Graphics g) {
        int p = getLoadProgress();
        g.setColor(0xffffff);
        g.drawRect(20, 200, 200, 8);
        // The inner bar is 196 px at 100%; 50% gives 98 px.
        g.fillRect(22, 202, p * 196 / 100, 5);
    }

    private static void drawStage(Graphics g) {
        // Tiles are 16 px. Sixteen columns and 21 rows cover a view of 15 by 20 tiles plus the
        // partial ones at its edges.
        int left = screenBounds[0] >> 4;
        int top = screenBounds[1] >> 4;
        for (int row = top; row <= top + 20; row++) {
            for (int col = left; col <= left + 15; col++) {
                int tile = TileMap.getTile(col, row);
                if (tile != 0) {
                    g.setColor(tileColor(tile));
                    // Tile 17 is drawn only 4 px high.
                    g.fillRect((col << 4) - screenBounds[0], (row << 4) - screenBounds[1], 16, tile == 17 ? 4 : 16);
                }
            }
        }
        // Moves the origin to the screen centre, which is the camera point, while actors draw. It
        // is undone before the HUD.
        g.translate(120, 160);
        for (int i = firstActor; i >= 0; i = nextActor[i]) {
            GameActor a = actors[i];
            // Actors are drawn only if they have these flag bits.
            if (a.hasFlag(-2147483640)) {
                a.draw(g);
            }
        }
        g.translate(-120, -160);
        drawHud(g);
    }

    // plain colours stand for the tile kinds
    private static int tileColor(int tile) {
        if (tile == 14) {
            return 0xc02020;
        }
        if (tile == 11 || tile == 16 || tile == 2) {
            return 0x808040;
        }
        if (tile >= 4 && tile <= 9 || tile == 12) {
            return 0x608060;
        }
        return 0x606080;
    }

    private static void drawHud(Graphics g) {
        // stats[0]/stats[1] and stats[2]/stats[3] are right-aligned at x 96 on rows 4 and 14;
        // stats[6] goes at the target point.
        drawNumber(g, player.stats[0] + "/" + player.stats[1], digitImage, 96, 4, 5, 8);
        drawNumber(g, player.stats[2] + "/" + player.stats[3], digitImage, 96, 14, 5, 8);
        drawNumber(g, player.stats[6] + "", digitImage, 120 + targetX, 160 + targetY - 4, 5, 8);
        for (int i = 0; i < messages.length; i++) {
            if (messages[i] != null) {
                // Message rows sit at y 60, 80 and 100, anchor HCENTER | TOP.
                drawString(messages[i], 120, 60 + i * 20, 0xffffff, 0, 17);
            }
        }
        if (state == 4) {
            drawSoftKeys("菜单", "帮助");
        }
    }

    // digits and '/' from an image of 11 glyphs, right-aligned at rightX
    public static void drawNumber(Graphics g, String text, Image image, int rightX, int y, int w, int h) {
        // Glyph n sits at x n*w in the strip, with '/' at 10. For "12" with w 5 and rightX 96, the
        // text starts at 86, and '1' is clipped to 86..91 while the strip is drawn at 81. Other
        // characters take a cell but draw nothing.
        int x = rightX - text.length() * w;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int glyph = c == '/' ? 10 : c - '0';
            if (glyph >= 0 && glyph <= 10) {
                g.setClip(x + i * w, y, w, h);
                g.drawImage(image, x + i * w - glyph * w, y, 20);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    // one square icon of a set, centred
    public static void drawIcon(Graphics g, byte set, int index, int centreX, int centreY) {
        Image image = icons[set];
        // Icons are squares as tall as their strip. Only set 2 is loaded, in load step 3.
        int size = image.getHeight();
        g.setClip(0, 0, 240, 320);
        drawRegion(g, image, index * size, 0, size, size, centreX, centreY, 3, 0);
    }

    public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int x, int y, int anchor, int rotate) {
        // Reorders the arguments into MIDP's (image, sx, sy, w, h, transform, x, y, anchor).
        g.drawRegion(image, sx, sy, w, h, rotate, x, y, anchor);
    }

    // darkens the whole screen
    public static void drawMask(Graphics g, int color) {
        int[] row = new int[240];
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < row.length; i++) {
            // Alpha 0x80 gives about half opacity. Drawn one 240-pixel row at a time, it needs
            // only a one-row buffer.
            row[i] = 0x80000000 | color;
        }
        for (int y = 0; y < 320; y++) {
            g.drawRGB(row, 0, 240, 0, y, 240, 1, true);
        }
    }

    // a box around the screen's centre, halfHeight above and below
    public static void drawDialogFrame(Graphics g, int halfHeight) {
        g.setColor(0x203050);
        g.fillRect(20, 160 - halfHeight, 200, halfHeight << 1);
        g.setColor(0xffffff);
        // drawRect covers width + 1 pixels, so 199 keeps the outline inside the filled 200.
        g.drawRect(20, 160 - halfHeight, 199, (halfHeight << 1) - 1);
    }

    public static void drawMessage(String[] lines, int x, int y, int color, int outline, int anchor) {
        int lineHeight = graphics.getFont().getHeight();
        // Centres the block of lines on y. With 3 lines of height 16 at y 160, they go at 144, 160
        // and 176.
        int top = y - lines.length * lineHeight / 2 + lineHeight / 2;
        for (int i = 0; i < lines.length; i++) {
            drawString(lines[i], x, top + i * lineHeight, color, outline, anchor);
        }
    }

    // text with a one-pixel outline, on this frame's Graphics
    public static void drawString(String text, int x, int y, int color, int outline, int anchor) {
        Graphics g = graphics;
        // Draws the text four times, shifted one pixel each way in the outline colour, then once
        // on top in the main colour.
        g.setColor(outline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static void drawSoftKeys(String left, String right) {
        graphics.setClip(0, 0, 240, 320);
        // Labels go in the bottom corners, 2 px in from each side.
        drawString(left, 2, 318, 0xffffff, 0, Graphics.LEFT | Graphics.BOTTOM);
        drawString(right, 238, 318, 0xffffff, 0, Graphics.RIGHT | Graphics.BOTTOM);
    }

    // how many times each event has happened
    public static final class EventLog {
        private final Hashtable counts = new Hashtable();

        void add(int id) {
            // An id not seen before counts from 0, so its first add stores 1.
            counts.put(new Integer(id), new Integer(countOf(id) + 1));
        }

        public int countOf(int id) {
            Integer n = (Integer) counts.get(new Integer(id));
            return n == null ? 0 : n.intValue();
        }
    }
}
