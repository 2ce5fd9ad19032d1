/*
 * Loads a multi-part sprite animation from a binary stream and draws its frames with MIDP
 * Graphics. Each action owns a run of two-short frame entries in pairTable starting at
 * groupOffsets[action]. The first short picks a cell and its tick duration, and the second holds
 * four 4-bit values. A cell lists refs, each giving an offset, a transform code and a packedRefs
 * index that names a sprite in the shared static sprites array and a frame within it. drawWith
 * picks each part's sprite from a remap table and then drawParts renders; advance steps a
 * two-short state of frame index and tick count.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Animation {
    /**
     * Shared buffers returned by getFrameTable: tmpB receives tableA rows and tmpA tableB rows, so
     * each call overwrites the previous result of the same type for every instance.
     */
    private static short [] tmpA = new short[4];
    private static short [] tmpB = new short[4];

    /**
     * Sprite index drawWith chose for each part; it starts as partIds, and drawParts reads it, so
     * calling drawParts alone reuses the last choice.
     */
    private short [] currentFrames;   //当前的状态
    private short [] defaultFrames;

    private static SpriteSheet[]  sprites;  //这个就是Sprite 
    private short partCount;
    private short []   partIds;
    private short [][] partSubIds;
    private short [][] partAltIds;
    private short packedRefCount;
    private int [] packedRefs;
    private short cellCount;
    private byte []   cellData;
    private byte []   cellSizes; 
    private short []   cellStart;
    private short refCount;
    private int [] refs;
    public  short groupCount; //动作组的个数
    public  byte [] groupFlags;
    public  byte [] groupLimits;
    public  short []    groupOffsets;
    private short pairCount;
    public  short [] pairTable;
    private short tableACount;
    private short tableBCount;
    private short []    tableA;
    private short []    tableB;
    private short dataCount;
    public  byte [] extraData;  //每5个byte一组.
    private static boolean initialized = false;

    public static void setSprites(SpriteSheet [] spriteInput) {
        sprites = spriteInput;
    }

    public static SpriteSheet[]    getSprites() {
        return sprites;
    }

    // 以固定位置绘制当前帧，然后推进状态
    public final boolean drawAnim(Graphics g, int action, short[] state, int lx, int ly, boolean mirrored) {
        // The frame index comes from state[0] and the part choice from defaultFrames; advance's
        // result reports when the action has wrapped back to frame 0.
        drawWith(g, action, state[0], 120, 160, false, defaultFrames);

        return advance((short)action, state);
    }

    /**
     * Each remap entry packs a source in its high byte and a frame parameter in its low byte, e.g.
     * 0x0203 selects partAltIds[i][1] and passes 3 to deriveFrom on the base part sprite, while
     * 0x0005 keeps partIds[i].
     */
    public final void drawWith(Graphics g, int action, int cellFrame, int lx, int ly, boolean mirrored, short[] remap) {
        // remap 为 null 时使用默认帧
        short [] frames = remap == null ? this.defaultFrames : remap;

        for (int i = 0; i < this.partCount; i++) {

            // 高字节选择替换图，低字节为参数
            int src   = (frames[i] >> 8) & 0Xff;
            int frame = frames[i] & 0Xff;

            currentFrames[i] = src == 0 ? this.partIds[i] : this.partAltIds[i][src-1];

            this.sprites[currentFrames[i]].deriveFrom(this.sprites[this.partIds[i]], frame);
        }

        drawParts(g, action, cellFrame, lx, ly, mirrored);
    }

    public final void draw(Graphics g, int action, int cellFrame, int lx, int ly, boolean mirrored)
    {
        drawWith(g, action, cellFrame, lx, ly, mirrored, this.defaultFrames );
    }

    public final void drawParts(Graphics g, int action, int cellFrame, int lx, int ly, boolean mirrored)
    {
        //先找包含有几个对应的frame，然后进行描述
        int packedCell = this.pairTable[this.groupOffsets[action] + (cellFrame << 1)] & 0X3FF;

        for (int iPacked = 0; iPacked < this.cellSizes[packedCell]; iPacked++)
        {
            int packedRefIdx = this.cellStart[packedCell] + iPacked;
            // A ref packs a packedRefs index in bits 18-27, 9-bit X and Y offsets in bits 9-17 and
            // 0-8, and a transform code in bits 28-30.
            int packedIdx  = (this.refs[packedRefIdx] >> 18) & 0X3FF;
            int offsetX    = (this.refs[packedRefIdx] >> 9) & 0X1FF;
            int offsetY    = this.refs[packedRefIdx] & 0X1FF;
            int transform  = (this.refs[packedRefIdx] >> 28) & 7;

            // 9位有符号数的符号扩展
            if ((offsetX & 0X100) != 0)
                offsetX = offsetX | 0XFFFFFE00;

            if ((offsetY & 0X100) != 0)
                offsetY = offsetY | 0XFFFFFE00;

            // **** 图片的Index
            int sprIndex = (this.packedRefs[packedIdx] >> 16) & 0XFFFF;
            // *** 图片ID
            int frameIdx = this.packedRefs[packedIdx] & 0XFFFF;

            int refIdx;
            // If no part matches, refIdx ends at partCount and currentFrames[refIdx] throws
            // ArrayIndexOutOfBoundsException.
            for (refIdx = 0; refIdx < this.partCount; refIdx++)
                if (this.partIds[refIdx] == sprIndex)
                    break;

            SpriteSheet spr;

            if ((spr = sprites[currentFrames[refIdx]]) != null)
            {
                // Mirroring swaps transform codes in pairs and reflects the offset: offsetX 10
                // with a 16-pixel-wide frame becomes -26, so the right edge lands at -10. Codes 6
                // and 7 are left as they are.
                if (mirrored)
                {
                    // 换成镜像后的变换
                    switch (transform)
                    {
                        case 0:
                            transform = 4;
                            break;
                        case 4:
                            transform = 0;
                            break;
                        case 2:
                            transform = 5;
                            break;
                        case 5:
                            transform = 2;
                            break;
                        case 1:
                            transform = 6;
                            break;
                        case 3:
                            transform = 7;
                            break;
                    }

                    // **** 水平镜像
                    if (transform == 6 || transform == 7)
                        offsetX = -offsetX - spr.getFrameHeight(frameIdx);
                    else
                        offsetX = -offsetX - spr.getFrameWidth(frameIdx);
                }

                // 20 is Graphics.TOP | Graphics.LEFT, so the offset places the frame's top-left
                // corner.
                spr.drawFrame(g, frameIdx, lx + offsetX, ly + offsetY, 20, transform);
            }
        }
    }

    /**
     * t 1 uses the cell's first cellData byte as a row of four shorts in tableA, and t 2 uses the
     * second byte in tableB, e.g. byte 3 copies entries 12 to 15. Any other t returns null.
     */
    public final short[] getFrameTable(byte t, int action, int cellFrame) {
        int packedCell = pairTable[groupOffsets[action] + (cellFrame << 1)] & 0X3FF;
        int i = 0;

        switch (t) {
        case 1:
            i = (cellData[packedCell << 1] & 0XFF) << 2;
            System.arraycopy(tableA, i, tmpB, 0, 4);
            return tmpB;
        case 2:
            i = (cellData[(packedCell << 1) + 1] & 0XFF) << 2;
            System.arraycopy(tableB, i, tmpA, 0, 4);
            return tmpA;
        }

        return null;
    }

    /**
     * For a second short of 0x1234, getLowNibble gives 4, getNibble1 gives 3, getNibble2 gives 2
     * and getHighNibble gives 1; hasExtra is true whenever any nibble is non-zero.
     */
    public final boolean hasExtra(int action, int cellFrame) {
        short extra = pairTable[groupOffsets[action] + ((cellFrame << 1) + 1)];
        return extra != 0;
    }

    public final int getLowNibble(int action, int cellFrame) {
        return pairTable[groupOffsets[action] + ((cellFrame << 1) + 1)] & 0XF;
    }

    public final int getNibble1(int action, int cellFrame) {
        return (pairTable[groupOffsets[action] + ((cellFrame << 1) + 1)] & 0XF0) >> 4;
    }

    public final int getNibble2(int action, int cellFrame) {
        return (pairTable[groupOffsets[action] + ((cellFrame << 1) + 1)] & 0XF00) >> 8;
    }

    public final int getHighNibble(int action, int cellFrame) {
        // The mask is applied after widening to int, so a negative short still yields 0 to 15.
        return (pairTable[groupOffsets[action] + ((cellFrame << 1) + 1)] & 0XF000) >> 12;
    }

    /**
     * state[0] is the frame index and state[1] the tick count. With duration 3, two calls only
     * count ticks and the third moves to the next frame. Passing groupLimits[action] wraps to
     * frame 0 and returns true. Duration 0 or 1 moves on every call.
     */
    public final boolean advance(short action, short [] state) {
        if (++state[1] < (pairTable[groupOffsets[action] + (state[0] << 1)] >> 10 & 0X1F))
            return false;

        state[1] = 0;

        if (++state[0] < groupLimits[action])
            return false;

        state[0] = 0;
        return true;
    }

    /**
     * Reads sections in fixed order: parts with sub and alternative id lists, packedRefs, cells,
     * refs, action groups, frame pairs, tables A and B, then 5-byte extra records. Each section
     * starts with its count, and the start tables hold count + 1 entries.
     */
    public static Animation load(DataInputStream in)  throws IOException {
        Animation n = new Animation();
        int i, j;

        n.partCount = in.readShort();
        n.partIds = new short[n.partCount];
        n.currentFrames  = new short[n.partCount];
        n.partSubIds  = new short[n.partCount][];
        n.partAltIds = new short[n.partCount][];

        for (i = 0; i < n.partCount; i++) {
            n.partIds[i] = in.readShort();
            n.currentFrames[i] = n.partIds[i];
        }

        for (i = 0; i < n.partCount; i++) {
            j = in.readShort();
            n.partSubIds[i] = new short[j];

            for (int k = 0; k < j; k++)
                n.partSubIds[i][k] = in.readShort();
        }

        for (i = 0; i < n.partCount; i++) {
            j = in.readByte();
            n.partAltIds[i] = new short[j];

            for (int k = 0; k < j; k++)
                n.partAltIds[i][k] = in.readShort();
        }

        n.packedRefCount = in.readShort();
        n.packedRefs  = new int[n.packedRefCount];

        for (i = 0; i < n.packedRefCount; i++)
            n.packedRefs[i] = in.readInt();

        n.cellCount = in.readShort();
        // Two bytes per cell, used by getFrameTable as row indexes into tableA and tableB.
        n.cellData  = new byte[n.cellCount << 1];
        in.read(n.cellData);
        n.cellSizes  = new byte[n.cellCount];
        in.read(n.cellSizes);
        n.cellStart  = new short[n.cellCount + 1];

        for (i = 0; i < n.cellStart.length; i++)
            n.cellStart[i] = in.readShort();

        n.refCount = in.readShort();
        n.refs = new int[n.refCount];

        for (i = 0; i < n.refCount; i++)
            n.refs[i] = in.readInt();

        n.groupCount = in.readShort();
        n.groupFlags = new byte[n.groupCount];
        in.read(n.groupFlags);
        n.groupLimits = new byte[n.groupCount];
        in.read(n.groupLimits);
        n.groupOffsets = new short[n.groupCount + 1];

        for (i = 0; i < n.groupOffsets.length; i++)
            n.groupOffsets[i] = in.readShort();

        n.pairCount = in.readShort();
        n.pairTable = new short[n.pairCount << 1];

        for (i = 0; i < n.pairTable.length; i++)
            n.pairTable[i] = in.readShort();

        n.tableACount = in.readShort();
        n.tableBCount = in.readShort();
        n.tableA = new short[n.tableACount << 2];
        n.tableB = new short[n.tableBCount << 2];

        for (i = 0; i < n.tableA.length; i++)
            n.tableA[i] = in.readShort();

        for (i = 0; i < n.tableB.length; i++)
            n.tableB[i] = in.readShort();

        n.dataCount = in.readShort();
        n.extraData = new byte[n.dataCount * 5];
        in.read(n.extraData);

        // A new instance has no defaultFrames, so this zero-filled array is always allocated; high
        // byte 0 makes drawWith use each part's base sprite.
        if (n.defaultFrames == null)
            n.defaultFrames = new short[n.partCount];

        return n;
    }

    /**
     * Sets one bit for each part id and alternative id in a long bitset, e.g. id 70 sets bit 6 of
     * a[1]. The array needs room for the largest id divided by 64.
     */
    public final void markBits(long [] a) {
        for (int i = 0; i < partIds.length; i++) {
            a[partIds[i] / 64] |= 1l << (partIds[i] % 64);

            for (int j = 0; j < partAltIds[i].length; j++)
                a[partAltIds[i][j] / 64] |= 1l << (partAltIds[i][j] % 64);
        }
    }

    /**
     * After this, drawParts, advance, getFrameTable and the nibble getters throw
     * NullPointerException. markBits still works because partIds and partAltIds are kept.
     */
    public final void release() {
        packedRefs = null;
        cellData  = null;
        cellSizes  = null;
        refs = null;
        groupFlags = null;
        groupLimits = null;
        pairTable = null;
        tableA = null;
        tableB = null;
        extraData = null;
    }
}
