/*
 * Runs the game's stacked menu screens. A stack of screen ids drives both update, which reads
 * just-pressed keys and changes menu state, and paint, which draws every stacked screen from
 * bottom to top. Layout comes from two binary resources loaded once by the static initializer: a
 * sprite table and an id/state/frame table. The sub-image rectangles in the frame table are
 * precomputed into a cache keyed by packed frame keys, so drawing code can fetch boxes by index.
 * Byte arrays hold cursor and paging positions, while the rows for the sell, bag, skill and buy
 * pages are rebuilt from the player into string tables.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import game.graphics.GraphicsUtil;
import game.graphics.Layout;
import game.input.KeyInput;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuController {
	/**
	 * Sprite entries read from the frame resource; an entry whose first value is negative is a
	 * placeholder rectangle (width at [4], height at [5]) rather than an image region.
	 */
	private static short[][] spriteTable;
	/**
	 * Indexed [id][state][frame]; each frame is a flat run of (sprite index, x offset, y offset)
	 * triples relative to the screen centre.
	 */
	private static short[][][][] frameTable;
	
	/**
	 * Maps the decimal string of a packed key (id << 16 | state << 8 | frame) to that frame's
	 * placeholder rectangles, each {sprite value, left, top, width, height}.
	 */
	private static Hashtable frameCache;
	/**
	 * Same layout as the frame rectangles ([1] x, [2] y, [3] width, [4] height), covering the full
	 * 240x320 screen; drawFrame centres every frame on it.
	 */
	private static final int[] screenRect = new int[] {0, 0, 0, 240, 320};
	/**
	 * Filled by loadImages at the slot index stored in the resource; slots the resource does not
	 * name stay null.
	 */
	private static Image[] images = new Image[15];
	/**
	 * Id of the screen receiving input; -1 means no menu is open, which isClosed reports.
	 */
	private static int screenId = -1;
	/**
	 * Holds screen ids from index 0 up to stackTop; paint draws them in that order, so the top
	 * entry is drawn last and appears over the rest.
	 */
	private static int[] screenStack = new int[15];
	
	static {
		// Marks every stack slot empty before anything else runs in class initialisation.
		for ( int  i = screenStack.length - 1; i >= 0; --i )
			screenStack[i] = -1;

		// The frame tables must be loaded before buildFrameCache, which reads both of them; images
		// are drawn only later by drawFrame.
		loadFrameData();
		loadImages();
		buildFrameCache();
	}

	/**
	 * Declared after the first static block, but its initialiser still runs before any screen is
	 * shown, so the stack starts empty.
	 */
	private static int stackTop = -1;
	
	/**
	 * Player whose pack, bag, stats and item actions the sell, bag and buy pages work on; it must
	 * be set before those pages are shown.
	 */
	private static Player2 player;
	
	public static void setPlayer(Player2 p) {
		player = p;
	}
	
	private static final String[] tabNames = { "xx", "yy" };
	/**
	 * Horizontal cursor over the two entries of tabNames.
	 */
	private static byte[] tabState = new byte[3];
	private static final String[] mainMenuItems = new String[] {
		"新游戏", "继续", "帮助", "关于", "退出"
	};

	/**
	 * Horizontal cursor over the five main menu entries; after the menu closes, its [0] is the
	 * choice that chosenOption returns.
	 */
	private static byte[] mainMenuState = new byte[3];
	/**
	 * While set, the main menu waits for a yes/no answer to the quit prompt instead of moving its
	 * cursor.
	 */
	private static boolean quitConfirm;
	
	/**
	 * Text rectangle for the help and about screens: x 20, y 20, 200 wide, 280 high; its height is
	 * also where scrolling text restarts.
	 */
	private static int[] menuOffsets = new int[] {-1, 20, 20, 200, 280};
	/**
	 * Vertical offset of scrolling text; painting lowers it every frame, and it is reset when it
	 * passes the text height or when a list selection changes.
	 */
	private static int scrollY;
	/**
	 * Selected entry of the shop option screen, wrapping over GameWorld.shopOptions.
	 */
	private static int optionIndex;
	
	private static byte[] menuTabState = new byte[3];
	private static String[] tabTitles = new String[] { "装备道具",
			"人物属性", "技能菜单" };

	/**
	 * Selected tab on the pause menu screen; wraps over the three tabTitles.
	 */
	private static int tabIndex;
	
	/**
	 * Equipment ids copied from player stats 10 to 13 when the equipment screen opens; a negative
	 * id marks an empty slot.
	 */
	private static int[] equipIds = new int[4];
	private static String[] equipNames = new String[4];
	private static int[] equipIcons = new int[4];

	/**
	 * Selected slot of the 2x2 equipment grid: 0 and 1 on the top row, 2 and 3 below.
	 */
	private static int equipSelected;
	private static boolean detailOpen;
	private static boolean useOrSellOpen;
	private static boolean sellQuantityOpen;
	private static int confirmIndex;
	/**
	 * Number of items to sell; kept between 1 and the row's stock count, and reset to 1 after each
	 * sale or cancel.
	 */
	private static int quantity = 1;
	/**
	 * Sell page rows: [0] label "nameXcount", [1] sell price, [2] description, [3] icon, [4] item
	 * key, [5] the item's keys[0] value, [6] stock count.
	 */
	private static String[][] shopItems;
	private static int shopIndex;
	/**
	 * One seven-slot pager per item tab, three rows per page.
	 */
	private static byte[][] subMenuStates = new byte[2][7];

	private static byte[] listState = new byte[3];
	/**
	 * Use and discard confirmation dialogs on the bag screen; both use the same two-option cursor,
	 * dialogState.
	 */
	private static boolean useMode;
	private static boolean discardMode;
	/**
	 * Bag tab whose pager is being driven, copied from listState[0] each frame.
	 */
	private static byte activeTab;
	private static byte[] dialogState = new byte[3];
	private static final String[] itemTabs = new String[] {
		"普通物品", "任务道具"
	};
	
	/**
	 * Rows for each bag tab: [0] "key name", [1] " X count", [2] description.
	 */
	private static String[][][] listItems = new String[itemTabs.length][][];

	/**
	 * First of the three visible skill rows; skillIndex is the selected row and always falls
	 * inside that window while scrolling.
	 */
	private static int skillTop;
	private static int skillIndex;
	private static byte[] skillState = new byte[7];

	private static String[][] skillRows;
	private static byte[] statState = new byte[3];
	
	/**
	 * Selected goods index, count to buy and the frame counter that closes the success message.
	 */
	private static int buyIndex = 0;
	private static int buyCount = 1;
	private static int waitFrames = 0;
	private static byte[] buyState = new byte[7];

	private static boolean insufficientMoney;
	private static boolean purchaseDone;
	private static boolean buyConfirm;
	/**
	 * Goods built from GameWorld.shopGoods, in the same order as buyRows so buyIndex selects both.
	 */
	private static ItemRef[] items;
	
	/**
	 * Buy page rows: [0] name, [1] full price, [2] description, [3] icon, [4] item id from
	 * keys[3].
	 */
	private static String[][] buyRows;
	private static byte[] effectState = new byte[3];

	/**
	 * Starting scroll offset of the current page's description box, set from a frame rectangle's
	 * height when the page opens.
	 */
	private static int menuTopY = 0;
	private static int clipX = 0;
	private static int clipY = 0;
	/**
	 * Animated border state: clip origin of the current target, and the position reached by the
	 * moving highlight along each edge.
	 */
	private static int shineX = 0;
	private static int shineY = 0;
	private static int lastX = 0;
	private static int lastY = 0;

	static {
		// Cursors take (array, count, orientation) and pagers take (array, total, per page, stored
		// values); both must exist before the first update or paint.
		setPagingState(tabState, tabNames.length, 0);
		setPagingState(mainMenuState, mainMenuItems.length, 0);
		setPagingState(menuTabState, tabTitles.length, 1);

		for (int i = 0; i < itemTabs.length; ++i) {
			// Pagers start with zero items; refreshItemLists gives them real totals when the bag
			// screen opens.
			initPaging(subMenuStates[i], 0, 3, (byte) -1, (byte) 2);
		}

		setPagingState(listState, itemTabs.length, 0);
		setPagingState(dialogState, 2, 0);
		initPaging(skillState, 0, 6, (byte) -1, (byte) 2);
		setPagingState(statState, 2, 0);
		initPaging(buyState, 0, 4, (byte) -1, (byte) 2);
		setPagingState(effectState, 2, 0);
	}

	// paging layout: [0] cursor on page, [1] page, [2] page count,
	// [3] items per page, [4] items on last page, [5], [6] stored values
	private static final void initPaging(byte[] paging, int totalCount,
			int perPage, byte cursorX, byte cursorY) {
		// Worked example: 7 items at 3 per page give 7 / 3 = 2 plus 1 for the remainder, so 3
		// pages with 7 % 3 = 1 item on the last page; 6 items give 2 full pages; 0 items give 0
		// pages and 0 on the last page.
		byte totalColumns = 0;
		byte pages = 0;
		paging[0] = 0;
		paging[1] = 0;
		pages = (byte) (totalCount / perPage);

		if (totalCount % perPage != 0) {
			++pages;
		}

		paging[2] = pages;
		paging[3] = (byte) perPage;
		totalColumns = (byte) (totalCount % perPage);

		// An exact multiple leaves a remainder of 0, so the last page is full instead of empty.
		if (totalCount != 0 && totalCount % perPage == 0) {
			totalColumns = paging[3];
		}

		paging[4] = totalColumns;
		paging[5] = cursorX;
		paging[6] = cursorY;
	}

	/**
	 * Re-fits a pager to a new item count while keeping the cursor as close as possible to where
	 * it was; the per-page size and stored values [5] and [6] are kept.
	 */
	private static final void updatePaging(byte[] paging, int totalCount) {
		if (totalCount == 0) {
			paging[0] = 0;
			paging[1] = 0;
			paging[2] = 0;
			paging[4] = 0;
		} else {
			byte pages = 0;
			byte itemsPerPage = 0;
			byte prevPages = paging[2];

			// When the cursor is on the last item of the last page and the list shrank, it moves
			// back one and wraps to the last row of the previous page. Worked example: 7 items at
			// 3 per page, page 2, cursor 0; the count drops to 6, so the cursor becomes -1 and
			// wraps to 2.
			if (paging[1] == paging[2] - 1
					&& totalCount < (paging[2] - 1) * paging[3]
							+ paging[4] && paging[0] == paging[4] - 1) {
				--paging[0];
				paging[0] = paging[0] < 0 ? (byte) (paging[3] - 1)
						: paging[0];
			}

			pages = (byte) (totalCount / paging[3]);

			if (totalCount % paging[3] != 0) {
				++pages;
			}

			paging[2] = pages;

			// In the same example the page count falls from 3 to 2 and 6 < 2 * 3 + 1, so the page
			// steps back from 2 to 1, giving selected index 1 * 3 + 2 = 5, which is the new last
			// item.
			if (paging[2] < prevPages) {
				if (totalCount < (prevPages - 1) * paging[3]
						+ paging[4]) {
					--paging[1];
					paging[1] = paging[1] < 0 ? (byte) 0
							: paging[1];
				}
			}

			itemsPerPage = (byte) (totalCount % paging[3]);

			if (totalCount % paging[3] == 0) {
				itemsPerPage = paging[3];
			}

			paging[4] = itemsPerPage;

			// A cursor still past the total is given up on: the pager is rebuilt from scratch at
			// page 0, cursor 0.
			if (getSelectedIndex(paging) > (paging[2] - 1) * paging[3]
					+ paging[4]) {
				initPaging(paging, totalCount, paging[3], paging[5],
						paging[6]);
			}
		}
	}

	/**
	 * Absolute item index, page * per page + cursor; byte arithmetic, so it only holds for lists
	 * up to 127 items.
	 */
	private static final byte getSelectedIndex(byte[] paging) {
		return (byte) (paging[1] * paging[3] + paging[0]);
	}

	// cursor layout: [0] cursor, [1] item count, [2] 0 = horizontal, 1 = vertical
	private static final void setPagingState(byte[] paging, int x, int y) {
		paging[0] = 0;
		paging[1] = (byte) x;
		paging[2] = (byte) y;
	}

	/**
	 * Moves a wrapping cursor with keys 4 and 8 when horizontal, or 1 and 2 when vertical, then
	 * reports the confirm key 20480 as -1, the key 8192 as -2 and anything else as 0. Confirm is
	 * checked first, so it wins if both are pressed, and the move is applied even in a frame that
	 * also returns -1 or -2.
	 */
	private static final int handleCursor(byte[] paging) {
		int ret = 0;

		if (paging[2] == 0 && KeyInput.isJustPressed(4)
				|| paging[2] == 1 && KeyInput.isJustPressed(1)) {
			--paging[0];
			// Wraps from the first entry to the last; with a count of 3, cursor 0 becomes 2.
			paging[0] = paging[0] < 0 ? (byte) (paging[1] - 1)
					: paging[0];
		}

		if (paging[2] == 0 && KeyInput.isJustPressed(8)
				|| paging[2] == 1 && KeyInput.isJustPressed(2)) {
			++paging[0];
			paging[0] = paging[0] > paging[1] - 1 ? 0
					: paging[0];
		}

		if (KeyInput.isJustPressed(20480)) {
			ret = -1;
		} else if (KeyInput.isJustPressed(8192)) {
			ret = -2;
		}

		return ret;
	}

	/**
	 * Returns null for a key that has no placeholder rectangles, so callers indexing the result
	 * need a frame that has some.
	 */
	private static int[][] getFrameRects(int id) {
		return (int[][]) frameCache.get(String.valueOf(id));
	}

	private static void buildFrameCache() {
		frameCache = new Hashtable();
		Hashtable subImages = new Hashtable();

		for (int i = 0; i < spriteTable.length; ++i) {
			// Only placeholder entries, those with a negative first value, produce cache
			// rectangles; image sprites are drawn directly by drawFrame.
			if (spriteTable[i][0] < 0) {
				subImages.put(String.valueOf(i), spriteTable[i]);
			}
		}

		if (subImages.size() == 0) {
			return;
		}

		for (int id = 0; id < frameTable.length; ++id) {
			for (int state = 0; state < frameTable[id].length; ++state) {
				for (int frame = 0; frame < frameTable[id][state].length; ++frame) {
					Vector vector = new Vector();
					// Each triple is one sprite placement; a frame with fewer than three values is
					// still probed once at index 0.
					int count = frameTable[id][state][frame].length / 3;

					if (count == 0) {
						count = 1;
					}

					for (int i = 0; i < count; ++i) {
						String subImgID = String
								.valueOf(frameTable[id][state][frame][i * 3]);

						if (subImages.containsKey(subImgID)) {
							short[] sData = (short[]) subImages.get(subImgID);
							short subdraw = sData[0];
							short subDstWidth = sData[4];
							short subDstHeight = sData[5];
							short subDstSx = frameTable[id][state][frame][i * 3 + 1];
							short subDstSy = frameTable[id][state][frame][i * 3 + 2];
							// Offsets are relative to the screen centre (120, 160); subtracting
							// half the size turns a centred placement into a top-left corner.
							// Worked example: offset x -30 and width 40 give -30 - 20 + 120 = 70.
							int drawX = subDstSx - (subDstWidth >> 1)
									+ 120;
							int drawY = subDstSy - (subDstHeight >> 1)
									+ 160;
							vector.addElement(new int[] { subdraw, drawX,
									drawY, subDstWidth, subDstHeight });
						}
					}

					// Frames without any placeholder are not cached, so getFrameRects returns null
					// for them.
					if (vector.size() == 0) {
						continue;
					}

					int[][] rects = new int[vector.size()][5];
					for (int i = 0; i < rects.length; i++) {
						rects[i] = (int[]) vector.elementAt(i);
					}

					// Worked key: id 2, state 1, frame 0 gives 2 << 16 | 1 << 8 = 131328, stored
					// as the string "131328".
					frameCache.put(String.valueOf(id << 16 | state << 8
							| frame), rects);
				}
			}
		}
	}

	/**
	 * Unpacks the key into id, state and frame (8 bits each for state and frame) and draws every
	 * image sprite of that frame centred on screenRect.
	 */
	private static void drawFrame(Graphics g, int key) {
		int[] rect = screenRect;
		int id = key >> 16 & 255;
		int state = key >> 8 & 255;
		int frame = key & 255;
		int rotate = 0;
		int centerX = rect[1] + (rect[3] >> 1);
		int centerY = rect[2] + (rect[4] >> 1);
		short[] fData = frameTable[id][state][frame];
		int length = fData.length;

		for (int i = 0; i < length;) {
			short spriteId = fData[i++];
			short[] data = spriteTable[spriteId];

			// Placeholder sprites are not drawn; their x and y are skipped so the index stays
			// aligned on the next triple.
			if (data[0] < 0) {
				i++;
				i++;
				continue;
			}

			// An optional sixth sprite value is passed through as the transform for drawRegion;
			// shorter entries draw untransformed.
			if (data.length > 5) {
				rotate = data[5];
			} else {
				rotate = 0;
			}

			int dx = fData[i++];
			int dy = fData[i++];

			// A missing image is only logged; the draw call still goes ahead with the null image.
			if (images[data[0]] == null) {
				System.out.println("UI image=null! subImgID=" + spriteId);
				System.out.println("\tid=" + id + "  state=" + state
						+ "  frameID=" + frame);
			}

			GameWorld.drawRegion(g, images[data[0]], data[1], data[2], data[3],
					data[4], dx + centerX - (data[3] >> 1), dy
							+ centerY - (data[4] >> 1), 20,
					rotate);
		}
	}

	/**
	 * Returns the point of the rectangle ([1] x, [2] y, [3] width, [4] height) that matches an
	 * MIDP Graphics anchor, so drawString with the same anchor places text inside the box. Any
	 * anchor not listed gives (0, 0).
	 */
	private static int[] computeAnchor(int[] rect, int align) {
		int[] position = new int[2];

		switch (align) {
		// RIGHT|VCENTER: right edge, vertical middle.
		case 10:
			position[0] = rect[1] + rect[3];
			position[1] = rect[2] + (rect[4] >> 1);
			break;
		// TOP|LEFT: the top-left corner itself.
		case 20:
			position[0] = rect[1];
			position[1] = rect[2];
			break;
		case 24:
			position[0] = rect[1] + rect[3];
			position[1] = rect[2];
			break;
		// HCENTER|BOTTOM: middle of the bottom edge.
		case 33:
			position[0] = rect[1] + (rect[3] >> 1);
			position[1] = rect[2] + rect[4];
			break;
		case 36:
			position[0] = rect[1];
			position[1] = rect[2] + rect[4];
			break;
		case 40:
			position[0] = rect[1] + rect[3];
			position[1] = rect[2] + rect[4];
			break;
		case 3:
			position[0] = rect[1] + (rect[3] >> 1);
			position[1] = rect[2] + (rect[4] >> 1);
			break;
		case 6:
			position[0] = rect[1];
			position[1] = rect[2] + (rect[4] >> 1);
			break;
		case 17:
			position[0] = rect[1] + (rect[3] >> 1);
			position[1] = rect[2];
			break;
		// HCENTER|BASELINE: the centre shifted by the layout's baseline offset, so
		// baseline-anchored text sits visually centred.
		case 65:
			position[0] = rect[1] + (rect[3] >> 1);
			position[1] = rect[2] + (rect[4] >> 1) + Layout.baselineOffset;
			break;
		}

		return position;
	}

	// '&' forces a line break; lines wider than the rect are wrapped
	private static int drawWrappedText(Graphics g, String text, int scroll,
			int[] rect, int anchor) {
		String strToDraw = null;
		int lineWidth = 0;
		int dx = rect[1];
		int dy = rect[2];
		int anchorWidth = rect[3];
		int gesTotalHeight = 0;
		int anchorHeight = rect[4];
		boolean forceManual = false;
		int iStrStart = 0;

		// Estimates the text area as character width times length times line height; when it
		// exceeds the rectangle's area the text is treated as scrolling, so it gets the scroll
		// offset and taller line spacing.
		if ((Layout.charWidth * text.length())
				* Layout.lineHeight > anchorHeight * anchorWidth) {
			forceManual = true;
		}

		for (int i = 0; i < text.length(); ++i) {
			// The width is accumulated before the character is classified, so an overflowing
			// character is counted and then pushed to the next line.
			lineWidth += g.getFont().charWidth(text.charAt(i));

			if (text.charAt(i) == 38) {
				strToDraw = text.substring(iStrStart, i);
				iStrStart = i + 1;
				lineWidth = 0;
			} else if (lineWidth > anchorWidth) {
				// Steps back one character so the character that overflowed is revisited as the
				// first of the next line. Worked example: width 200 and a 12-pixel font break
				// after 16 characters, since 17 * 12 = 204 exceeds 200.
				--i;
				strToDraw = text.substring(iStrStart, i + 1);
				lineWidth = 0;
				iStrStart = i + 1;
			} else if (i == text.length() - 1) {
				strToDraw = text.substring(iStrStart, i + 1);
				lineWidth = 0;
			}

			// The clip keeps each line inside the rectangle while it scrolls, and is reset to the
			// full 240x320 screen after each line so later drawing is not clipped.
			if (strToDraw != null) {
				if (forceManual) {
					g.setClip(rect[1], rect[2], rect[3], rect[4]);
					int positions[] = computeAnchor(
							new int[] { -1, dx, dy, rect[3],
									Layout.lineHeight + 2 },
							anchor);
					g.drawString(strToDraw, positions[0],
							positions[1] + scroll, anchor);
					dy += Layout.lineHeight + 2;
					gesTotalHeight += Layout.lineHeight + 2;
					strToDraw = null;
					g.setClip(0, 0, 240, 320);
				} else {
					g.setClip(rect[1], rect[2], rect[3], rect[4]);
					int positions[] = computeAnchor(
							new int[] { -1, dx, dy, rect[3],
									Layout.lineHeight + 2 },
							anchor);
					g.drawString(strToDraw, positions[0], positions[1], anchor);
					dy += Layout.lineHeight;
					gesTotalHeight += Layout.lineHeight;
					strToDraw = null;
					g.setClip(0, 0, 240, 320);
				}
			}
		}

		return gesTotalHeight;
	}

	/**
	 * Handles one frame of input for the current screen only. Screens switch by popping themselves
	 * and then showing the next one, so the new screen replaces the old one on the stack.
	 */
	public static void update() {
		switch (screenId) {
		case 0:
			// The quit prompt takes all input until it is answered; confirming pops the menu
			// before the game exits.
			if (quitConfirm) {
				if (KeyInput.isJustPressed(20480)) {
					popScreen();
					GameWorld.exitGame();
				} else if (KeyInput.isJustPressed(8192)) {
					quitConfirm = false;
				}
			} else {
				switch (handleCursor(mainMenuState)) {
				case -1:
					// Entries 0 and 1 close the menu entirely and return, leaving the engine to
					// read the choice through isClosed and chosenOption.
					switch (mainMenuState[0]) {
					case 0:
					case 1:
						popScreen();
						return;
					case 2:
						popScreen();
						showScreen(1);
						break;
					case 3:
						popScreen();
						showScreen(3);
						break;
					case 4:
						quitConfirm = true;
						break;
					default:
						break;
					}
				default:
					break;
				}
			}
		default:
			break;
		case 1:
			if (KeyInput.isJustPressed(8192)) {
				popScreen();
				showScreen(0);
			}
			break;
		case 3:
			if (KeyInput.isJustPressed(8192)) {
				popScreen();
				showScreen(0);
			}
			break;
		// Pause menu: keys 2 and 1 cycle the tabs; confirm opens the sell page for tab 0, the
		// equipment page for tab 1 and the skill page for tab 2.
		case 101:
			if (KeyInput.isJustPressed(2)) {
				++tabIndex;

				if (tabIndex >= tabTitles.length) {
					tabIndex = 0;
				}
			}

			if (KeyInput.isJustPressed(1)) {
				--tabIndex;

				if (tabIndex < 0) {
					tabIndex = tabTitles.length - 1;
				}
			}

			if (KeyInput.isJustPressed(20480)) {
				switch (tabIndex) {
				case 0:
					popScreen();
					showScreen(104);
					break;
				case 1:
					popScreen();
					showScreen(102);
					break;
				case 2:
					popScreen();
					showScreen(105);
					break;
				case 3:
					popScreen();
					showScreen(131840);
				default:
					break;
				}
			}

			// Cancel closes the pause menu and hands control to GameWorld with state 4.
			if (KeyInput.isJustPressed(8192)) {
				popScreen();
				GameWorld.setState(4);
			}
			break;
		case 102:
			// The detail box takes all input until it is closed by either key.
			if (detailOpen) {
				if (KeyInput.isJustPressed(8192)
						|| KeyInput.isJustPressed(20480)) {
					detailOpen = false;
				}
			} else {
				if (KeyInput.isJustPressed(8192)) {
					popScreen();
					showScreen(101);
				}

				if (KeyInput.isJustPressed(20480)) {
					detailOpen = true;
				}

				// Left and right step one slot within 0 to 3, and up and down jump a row of two;
				// the guards keep the selection inside the grid. Worked example: slot 1, pressing
				// 2 gives 3, and pressing 1 from 3 gives 1.
				if (KeyInput.isJustPressed(4) && equipSelected > 0) {
					--equipSelected;
				}

				if (KeyInput.isJustPressed(8) && equipSelected < equipIds.length - 1) {
					++equipSelected;
				}

				if (KeyInput.isJustPressed(1) && equipSelected >= 2) {
					equipSelected -= 2;
				}

				if (KeyInput.isJustPressed(2) && equipSelected < 2) {
					equipSelected += 2;
				}
			}
			break;
		case 103:
			// Bag screen: the use dialog, the discard dialog and the list each take all input in
			// turn.
			if (useMode) {
				switch (handleCursor(dialogState)) {
				case -2:
					useMode = false;
					dialogState[0] = 0;
					break;
				case -1:
					switch (dialogState[0]) {
					case 0:
						// useMode is set only for tab 0, so the item comes from that tab's row at
						// the pager's selected index; the id is the number before the first space
						// of the row label.
						int id = parseLeadingInt(listItems[0][getSelectedIndex(subMenuStates[activeTab])][0]);
						player.useItem(id);
						refreshItemLists();
					// Option 0 falls through after using the item, so both options close the
					// dialog and reset its cursor.
					case 1:
						useMode = false;
						dialogState[0] = 0;
					default:
						break;
					}
				default:
					break;
				}
			} else if (discardMode) {
				switch (handleCursor(dialogState)) {
				case -2:
					dialogState[0] = 0;
					discardMode = false;
					break;
				case -1:
					switch (dialogState[0]) {
					// Both discard answers only close the dialog; the list is not changed.
					case 0:
						discardMode = false;
						dialogState[0] = 0;
						return;
					case 1:
						discardMode = false;
						dialogState[0] = 0;
					default:
						break;
					}
				default:
					break;
				}
			} else {
				// Left and right switch tabs through the horizontal cursor; its confirm or cancel
				// result is ignored here and read again below.
				handleCursor(listState);
				activeTab = listState[0];
				byte[] mb = subMenuStates[activeTab];

				int r;
				if (KeyInput.isJustPressed(2)) {
					// Empty lists have 0 pages and are skipped, so the cursor never moves into a
					// list with no rows.
					if (mb[2] > 0) {
						mb[0]++;

						// The last page holds only [4] rows. Worked example: 7 rows at 3 per page,
						// page 2, cursor 0; moving down gives cursor 1, which passes 1 - 1 = 0, so
						// the cursor goes to 0 and the page wraps from 3 to 0.
						if (mb[0] > (mb[1] == mb[2] - 1 ? mb[4] : mb[3]) - 1) {
							mb[0] = 0;
							mb[1]++;

							if (mb[1] > mb[2] - 1) {
								mb[1] = 0;
							}
						}
					}

					r = 0;
				} else if (KeyInput.isJustPressed(1)) {
					if (mb[2] > 0) {
						mb[0]--;

						if (mb[0] < 0) {
							mb[1]--;

							// Moving up from the first row of the first page wraps to the last row
							// of the last page.
							if (mb[1] < 0) {
								mb[1] = (byte) (mb[2] - 1);
								mb[0] = (byte) (mb[4] - 1);
							} else {
								mb[0] = (byte) (mb[3] - 1);
							}
						}
					}

					r = 0;
				} else {
					if (KeyInput.isJustPressed(20480)) {
						r = -1;
					} else if (KeyInput.isJustPressed(8192)) {
						r = -2;
					} else {
						r = 0;
					}
				}

				switch (r) {
				case -2:
					popScreen();
					GameWorld.onItemMenuClosed();
					showScreen(101);
					break;
				case -1:
					// Confirm opens a dialog only for a non-empty tab; tab 0 offers use, any other
					// tab offers discard.
					if (listItems[activeTab].length > 0) {
						if (activeTab == 0) {
							useMode = true;
						} else {
							discardMode = true;
						}
					}
				default:
					break;
				}
			}
			break;
		case 104:
			// Sell page: the quantity dialog, the sell/use choice and the list each take all input
			// in turn.
			if (sellQuantityOpen) {
				if (KeyInput.isJustPressed(4) && quantity > 1) {
					--quantity;
				}

				if (KeyInput.isJustPressed(8) && quantity < Integer.parseInt(shopItems[shopIndex][6])) {
					++quantity;
				}

				if (KeyInput.isJustPressed(20480)) {
					sellQuantityOpen = false;
					// Player stat 6 is the money balance shown on the sell and buy pages; a sale
					// adds the row's sell price times the quantity.
					player.stats[6] += Integer
							.parseInt(shopItems[shopIndex][1])
							* quantity;

					// Column [5] chooses where the item is removed from: 0 removes it from the
					// pack, 1 from the bag. The list is rebuilt afterwards so counts and rows stay
					// current.
					if (Integer.parseInt(shopItems[shopIndex][5]) == 0) {
						player
								.removeFromPack(Integer
										.parseInt(shopItems[shopIndex][4]),
										quantity);
						refreshShopList();
					} else if (Integer
							.parseInt(shopItems[shopIndex][5]) == 1) {
						player.removeFromBag(
								Integer
								.parseInt(shopItems[shopIndex][4]),
								quantity);
						refreshShopList();
					}

					quantity = 1;
				}

				if (KeyInput.isJustPressed(8192)) {
					sellQuantityOpen = false;
					quantity = 1;
				}
			} else if (useOrSellOpen) {
				if (KeyInput.isJustPressed(2) || KeyInput.isJustPressed(1)) {
					// Up and down both toggle between the two choices, 0 and 1.
					confirmIndex = confirmIndex == 1 ? 0 : 1;
				}

				if (KeyInput.isJustPressed(20480)) {
					useOrSellOpen = false;

					switch (confirmIndex) {
					case 0:
						// Choice 0 equips an item with column [5] equal to 0, or uses one equal to
						// 1; choice 1 opens the quantity dialog.
						if (Integer.parseInt(shopItems[shopIndex][5]) == 0) {
							player.equip(Integer
									.parseInt(shopItems[shopIndex][4]));
							refreshShopList();
							useOrSellOpen = false;
						} else if (Integer.parseInt(shopItems[shopIndex][5]) == 1) {
							player.useItem(Integer
									.parseInt(shopItems[shopIndex][4]));
							refreshShopList();
							useMode = false;
						}
						break;
					case 1:
						sellQuantityOpen = true;
					default:
						break;
					}
				}

				if (KeyInput.isJustPressed(8192)) {
					useOrSellOpen = false;
				}
			} else {
				// Rows are laid out in a grid eight wide: up and down move by 8 only when the
				// target exists, while left and right wrap across the ends. Each move resets the
				// description scroll.
				if (shopItems.length != 0) {
					if (KeyInput.isJustPressed(1)) {
						if (shopIndex - 8 >= 0) {
							shopIndex -= 8;
						}

						scrollY = menuTopY;
					}

					if (KeyInput.isJustPressed(2)) {
						if (shopIndex + 8 < shopItems.length) {
							shopIndex += 8;
						}

						scrollY = menuTopY;
					}

					if (KeyInput.isJustPressed(4)) {
						if (shopIndex == 0) {
							shopIndex = shopItems.length - 1;
						} else {
							--shopIndex;
						}

						scrollY = menuTopY;
					}

					if (KeyInput.isJustPressed(8)) {
						if (shopIndex == shopItems.length - 1) {
							shopIndex = 0;
						} else {
							++shopIndex;
						}

						scrollY = menuTopY;
					}

					if (KeyInput.isJustPressed(20480)) {
						useOrSellOpen = true;
						confirmIndex = 0;
					}
				}

				if (KeyInput.isJustPressed(8192)) {
					popScreen();
					showScreen(101);
				}
			}
			break;
		case 105:
			// Up and down move the selection and slide the three-row window; moving down past the
			// last row wraps to row 0 with the window at the top.
			if (skillRows.length != 0) {
				if (KeyInput.isJustPressed(2)) {
					// Worked example with 5 rows: from index 2 with the window at 0, moving down
					// gives 3 >= 0 + 3, so the window moves to 1.
					if (++skillIndex >= skillTop + 3) {
						skillTop++;
					}

					if (skillIndex == skillRows.length) {
						skillIndex = 0;
						skillTop = 0;
					}

					scrollY = menuTopY;
				}

				if (KeyInput.isJustPressed(1)) {
					--skillIndex;

					if (skillTop > 0 && skillIndex < skillRows.length - 3) {
						skillTop--;
					}

					// Moving up from row 0 jumps to the last row and shows the last three rows, or
					// starts at 0 when there are fewer than three rows.
					if (skillIndex < 0) {
						skillIndex = skillRows.length - 1;
						skillTop = skillRows.length - 3;

						if (skillTop < 0) {
							skillTop = 0;
						}
					}

					scrollY = menuTopY;
				}
			}

			if (KeyInput.isJustPressed(8192)) {
				popScreen();
				showScreen(101);
			}
			break;
		case 106:
			// Buy page: the insufficient-money message, the success message, the count dialog and
			// the list each take all input in turn.
			if (insufficientMoney) {
				if (KeyInput.isJustPressed(20480)) {
					insufficientMoney = false;
				}

				if (KeyInput.isJustPressed(8192)) {
					insufficientMoney = false;
				}
			} else {
				int remaining;

				if (purchaseDone) {
					// The success message closes after 51 frames or on either key, and the count
					// resets for the next purchase.
					if (++waitFrames > 50 || KeyInput.isJustPressed(20480) || KeyInput.isJustPressed(8192)) {
						purchaseDone = false;
						buyConfirm = false;
						buyCount = 1;
						waitFrames = 0;
					}
				} else if (buyConfirm) {
					if (KeyInput.isJustPressed(4) && buyCount > 1) {
						--buyCount;
					}

					// The count has no upper limit here; affordability is checked only when the
					// purchase is confirmed.
					if (KeyInput.isJustPressed(8)) {
						++buyCount;
					}

					if (KeyInput.isJustPressed(20480)) {
						buyConfirm = true;
						// Worked example: balance 500, price 120 and count 4 leave 500 - 480 = 20,
						// so the purchase goes ahead; count 5 gives -100 and shows the
						// insufficient-money message instead.
						remaining = player.stats[6]
								- Integer
								.parseInt(buyRows[buyIndex][1])
								* buyCount;

						if (remaining < 0) {
							insufficientMoney = true;
						} else {
							player.stats[6] = (short) remaining;
							int itemID = Integer
									.parseInt(buyRows[buyIndex][4]);
							// Bits 12 to 15 of the item id choose the container: 0 adds to the
							// pack and 1 adds to the bag, once per unit bought. Worked example: id
							// 4097 is 0x1001, type 1. Other types take the money but add nothing.
							int itemType = itemID >> 12 & 15;

							if (itemType == 0) {
								for (int i = 0; i < buyCount; ++i) {
									player
									.addToPack(items[buyIndex]);
								}
							} else if (itemType == 1) {
								for (int i = 0; i < buyCount; ++i) {
									player.addToBag(items[buyIndex]);
								}
							}

							purchaseDone = true;
							buyCount = 1;
							GameWorld.onItemsChanged();
						}
					}

					if (KeyInput.isJustPressed(8192)) {
						buyConfirm = false;
						buyCount = 1;
					}
				} else {
					if (KeyInput.isJustPressed(1)) {
						if (buyIndex - 8 >= 0) {
							buyIndex -= 8;
						}

						scrollY = menuTopY;
					}

					if (KeyInput.isJustPressed(2)) {
						if (buyIndex + 8 < buyRows.length) {
							buyIndex += 8;
						}

						scrollY = menuTopY;
					}

					if (KeyInput.isJustPressed(4)) {
						if (buyIndex == 0) {
							buyIndex = buyRows.length - 1;
						} else {
							--buyIndex;
						}

						scrollY = menuTopY;
					}

					if (KeyInput.isJustPressed(8)) {
						if (buyIndex == buyRows.length - 1) {
							buyIndex = 0;
						} else {
							++buyIndex;
						}

						scrollY = menuTopY;
					}

					if (KeyInput.isJustPressed(20480)) {
						buyConfirm = true;
						buyCount = 1;
					}

					// Cancel on the list closes the buy page and hands control to GameWorld with
					// state 6.
					if (KeyInput.isJustPressed(8192)) {
						popScreen();
						GameWorld.setState(6);
					}
				}
			}
			break;
		case 110:
			if (KeyInput.isJustPressed(2)) {
				++optionIndex;

				if (optionIndex >= GameWorld.shopOptions.length) {
					optionIndex = 0;
				}
			}

			if (KeyInput.isJustPressed(1)) {
				--optionIndex;

				if (optionIndex < 0) {
					optionIndex = GameWorld.shopOptions.length - 1;
				}
			}

			// Confirm opens the buy page for option 0, gives GameWorld state 4 for option 1, and
			// state 2 with the leaving flag set for option 2.
			if (KeyInput.isJustPressed(20480)) {
				switch (optionIndex) {
				case 0:
					popScreen();
					showScreen(106);
					break;
				case 1:
					popScreen();
					GameWorld.setState(4);
					break;
				case 2:
					popScreen();
					GameWorld.setState(2);
					GameWorld.setLeaving(true);
					break;
				default:
					break;
				}
			}

			if (KeyInput.isJustPressed(8192)) {
				popScreen();
				GameWorld.setState(4);
			}
			break;
		}
	}

	/**
	 * Draws every screen on the stack, bottom first. Text screens also move their scroll offset
	 * here, so scrolling speed follows the paint rate.
	 */
	public static void paint(Graphics g) {
		for (int i = 0; i <= stackTop; ++i) {
			switch (screenStack[i]) {
			case 0:
				g.drawImage(images[9], 120, 160, 3);
				int oddColor = 531671;
				g.setColor(531671);
				// Only the selected main menu entry is drawn, centred near the bottom of the
				// screen.
				g.drawString(mainMenuItems[mainMenuState[0]], 120, 307, 33);

				if (quitConfirm) {
					g.setColor(oddColor);
					g.drawString("退出游戏吗？", 120, 160, 65);
				}
				break;
			case 1:
				g.setColor(531671);
				// Here the local declared in the main menu branch holds the returned text height;
				// the offset drops by 3 per paint and restarts from the rectangle height once the
				// text has passed.
				oddColor = drawWrappedText(g, "　　　主菜单操作&方向键：移动选项&左软键：确定&右软键：返回&　　　"
						+ "战斗菜单操作&方向键：移动选项&左软键：确定&右软键：返回&0键查看怪物血和名称&"
						+ "#键关闭打开快捷面板与小地图&　　　游戏操作&2,4,6,8键及方向键：&四方向移动&5键及中间键：攻击和对话&1、3、7、9、*键快捷"
						+ "补药及施放技能&左软键：游戏菜单&右软键：游戏帮助&", scrollY -= 3, menuOffsets, 20);

				if (-scrollY > oddColor) {
					scrollY = menuOffsets[4];
				}
				break;
			case 3:
				g.setColor(531671);
				oddColor = drawWrappedText(g, "示例工作室&www.studio.example&010-12345678&help@studio.example"
						+ "&制作人员&策划：张三&程序：李四　王五　赵六&美术：钱七&测试：孙八", scrollY -= 3,
						menuOffsets, 65);

				if (-scrollY > oddColor) {
					scrollY = menuOffsets[4];
				}
				break;
			case 101: {
				// Key 132608 is id 2, state 6, frame 0; its first rectangle is the panel
				// background, and frames 0 to 2 of that state show each tab highlighted.
				int[] rects = getFrameRects(132608)[0];
				g.setColor(14012341);
				g.fillRect(rects[1], rects[2], rects[3], rects[4]);

				switch (tabIndex) {
				case 0:
					drawFrame(g, 132608);
					break;
				case 1:
					drawFrame(g, 132609);
					break;
				case 2:
					drawFrame(g, 132610);
					break;
				default:
					break;
				}
			}
				break;
			case 102: {
				// Key 131328 is id 2, state 1; rectangles 3 to 7 place the stat numbers, 8 to 11
				// the four equipment slots and 12 an extra icon. Each number is drawn at its
				// rectangle's right edge.
				int[] rects = getFrameRects(131328)[0];
				g.setColor(14012341);
				g.fillRect(rects[1], rects[2], rects[3], rects[4]);
				drawFrame(g, 131328);
				rects = getFrameRects(131328)[5];
				GameWorld.drawNumber(g, GameWorld.player.stats[6] + "",
						GameWorld.digitImage, rects[1] + rects[3], rects[2],
						5, 8);
				rects = getFrameRects(131328)[3];
				GameWorld.drawNumber(g, GameWorld.player.stats[0] + "/"
						+ GameWorld.player.stats[1], GameWorld.digitImage,
						rects[1] + rects[3], rects[2], 5, 8);
				rects = getFrameRects(131328)[4];
				GameWorld.drawNumber(g, GameWorld.player.stats[2] + "/"
						+ GameWorld.player.stats[3], GameWorld.digitImage,
						rects[1] + rects[3], rects[2], 5, 8);
				rects = getFrameRects(131328)[6];
				GameWorld.drawNumber(g, GameWorld.player.stats[4] + "",
						GameWorld.digitImage, rects[1] + rects[3], rects[2],
						5, 8);
				rects = getFrameRects(131328)[7];
				GameWorld.drawNumber(g, GameWorld.player.stats[5] + "",
						GameWorld.digitImage, rects[1] + rects[3], rects[2],
						5, 8);

				for (int j = 0; j < equipIds.length; ++j) {
					// Empty slots have a negative id and get no icon; the selection border is
					// drawn on the chosen slot either way.
					if (equipIds[j] >= 0) {
						rects = getFrameRects(131328)[8 + j];
						GameWorld.drawIcon(g, (byte) 2,
								equipIcons[j] - 1, rects[1]
										+ rects[3] / 2, rects[2]
												+ rects[4] / 2);
					}
				}

				rects = getFrameRects(131328)[8 + equipSelected];
				drawRotatingBorder(g, rects[1], rects[2], rects[3],
						GameWorld.cursorImage);
				rects = getFrameRects(131328)[12];
				GameWorld.drawIcon(g, (byte) 2, 0, rects[1] + rects[3]
						/ 2, rects[2] + rects[4] / 2);

				// Key 132864 (id 2, state 8) frames the detail box, which scrolls the equipped
				// item's name and description, or a placeholder text for an empty slot.
				if (detailOpen) {
					g.setClip(0, 0, 240, 320);
					rects = getFrameRects(132864)[0];
					g.setColor(14012341);
					g.fillRect(rects[1], rects[2], rects[3], rects[4]);
					drawFrame(g, 132864);
					g.setColor(531671);

					if (equipIds[equipSelected] < 0) {
						oddColor = drawWrappedText(g, "装备无", --scrollY, rects, 20);

						if (-scrollY > oddColor) {
							scrollY = rects[4];
						}
					} else {
						oddColor = drawWrappedText(g, equipNames[equipSelected],
								--scrollY, rects, 20);

						if (-scrollY > oddColor) {
							scrollY = rects[4];
						}
					}
				}
			}
				break;
			case 103:
				drawTabs(g, listState, itemTabs, GameWorld.itemTabIndex, true);
				break;
			case 104:
				drawItemPanel(g);
				break;
			case 105:
				drawSkillPage(g);
				break;
			case 106:
				drawBuyPage(g);
				break;
			default:
				break;
			case 110: {
				// Key 132352 is id 2, state 5; frames 0 to 3 show each option highlighted.
				int[] rects = getFrameRects(132352)[0];
				g.setColor(14012341);
				g.fillRect(rects[1], rects[2], rects[3], rects[4]);

				switch (optionIndex) {
				case 0:
					drawFrame(g, 132352);
					break;
				case 1:
					drawFrame(g, 132353);
					break;
				case 2:
					drawFrame(g, 132354);
					break;
				case 3:
					drawFrame(g, 132355);
					break;
				default:
					break;
				}
			}
			}
		}
	}

	/**
	 * When the id is already on the stack, every screen above it is dropped and it becomes
	 * current; otherwise it is pushed. Worked example: stack [0, 101, 104] with showScreen(101)
	 * leaves [0, 101]. Each screen then resets the state it paints from.
	 */
	public static void showScreen(int id) {
		boolean isFound = false;
		int i = 0;

		while (i <= stackTop) {
			if (screenStack[i] != id) {
				++i;
			} else {
				isFound = true;
				stackTop = i;
				screenId = screenStack[stackTop];
				break;
			}
		}


		if (!isFound) {
			screenId = id;
			++stackTop;
			screenStack[stackTop] = screenId;
		}

		switch (screenId) {
		case 0:
		default:
			break;
		case 1:
			scrollY = menuOffsets[4];
			break;
		case 3:
			scrollY = menuOffsets[4];
			break;
		case 101:
			tabIndex = 0;
			break;
		case 102:
			equipSelected = 0;
			// Player stats 10 to 13 hold the four equipped item ids; for each filled slot the icon
			// and the "name：description" text are looked up.
			equipIds[0] = GameWorld.player.stats[10];
			equipIds[1] = GameWorld.player.stats[11];
			equipIds[2] = GameWorld.player.stats[12];
			equipIds[3] = GameWorld.player.stats[13];

			for (int j = 0; j < equipIds.length; ++j) {
				if (equipIds[j] >= 0) {
					ItemRef item = GameWorld.player.findItem(equipIds[j]);
					equipIcons[j] = item.getIcon();
					equipNames[j] = item.getName() + "：" + item.getDescription();
				}
			}
			break;
		case 103:
			refreshItemLists();
			break;
		case 104: {
			shopIndex = 0;
			int[][] rects = getFrameRects(65536);
			// Rectangle 20 of the buy page frame (key 65536, id 1 state 0) sets where the
			// description starts scrolling; the sell page uses the same value.
			menuTopY = scrollY = rects[20][4];
			refreshShopList();
		}
			break;
		case 105: {
			// The goods list is rebuilt here as well, although the skill rows come from the
			// player's skill items.
			items = ItemRef.createAll(GameWorld.shopGoods);
			int[][] rects = getFrameRects(131584);
			menuTopY = scrollY = rects[5][4];
			refreshSkillRows();
		}
			break;
		case 106: {
			items = ItemRef.createAll(GameWorld.shopGoods);
			buyIndex = 0;
			buyCount = 1;
			refreshBuyRows();
			int[][] rects = getFrameRects(65536);
			menuTopY = scrollY = rects[20][4];
		}
			break;
		case 110:
			optionIndex = 0;
		}
	}

	/**
	 * When the last screen is popped, screenId becomes -1 so isClosed reports true; the stack
	 * index never goes below -1.
	 */
	private static void popScreen() {
		--stackTop;

		if (stackTop >= 0) {
			screenId = screenStack[stackTop];

			if (stackTop <= 0) {
				return;
			}
		} else {
			screenId = -1;

			if (stackTop < -1) {
				stackTop = -1;
			}
		}
	}

	/**
	 * Resource format: a short with the total slot count, a short with the number of entries, then
	 * for each entry a short slot index, an int byte length and the encoded image bytes. A failed
	 * image leaves its slot null and loading goes on; a failed read stops all loading and prints a
	 * message.
	 */
	private static void loadImages() {
		try {
			// An empty string literal only supplies a Class object for getResourceAsStream.
			DataInputStream dis = new DataInputStream("".getClass()
					.getResourceAsStream("/bin/uiresOld.bin"));
			byte[][] bData = new byte[dis.readShort()][];
			short count = dis.readShort();

			for (int i = 0; i < count; ++i) {
				short shIndex = dis.readShort();
				byte[] imageBytes = new byte[dis.readInt()];
				dis.read(imageBytes);
				bData[shIndex] = imageBytes;

				try {
					images[shIndex] = Image.createImage(bData[shIndex], 0,
							bData[shIndex].length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			dis.close();
		} catch (Exception e) {
			System.out.println("readPicInfo()");
		}
	}

	/**
	 * Resource format: a short sprite count, each sprite as a short length followed by that many
	 * shorts; then a short id count, with nested short counts for states and frames, and each
	 * frame as a short length followed by its shorts.
	 */
	private static void loadFrameData() {
		try {
			DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/bin/uidata_n73.bin"));
			spriteTable = new short[dis.readShort()][];

			for (int i = 0; i < spriteTable.length; ++i) {
				spriteTable[i] = new short[dis.readShort()];

				for (int j = 0; j < spriteTable[i].length; ++j) {
					spriteTable[i][j] = dis.readShort();
				}
			}

			frameTable = new short[dis.readShort()][][][];

			for (int id = 0; id < frameTable.length; ++id) {
				frameTable[id] = new short[dis.readShort()][][];

				for (int state = 0; state < frameTable[id].length; ++state) {
					frameTable[id][state] = new short[dis.readShort()][];

					for (int frame = 0; frame < frameTable[id][state].length; ++frame) {
						frameTable[id][state][frame] = new short[dis.readShort()];

						for (int i = 0; i < frameTable[id][state][frame].length; ++i) {
							frameTable[id][state][frame][i] = dis.readShort();
						}
					}
				}
			}

			dis.close();
		} catch (Exception exception) {
			System.out.println("readDataInfo()");
		}
	}

	/**
	 * Draws one label per tab inside the GameWorld rectangle at the given index, with the selected
	 * tab in a different colour; vertical pagers stack the labels centred, one per line.
	 */
	private static final void drawTabs(Graphics g, byte[] tabState, String[] tabNames, int iUiIndex,
			boolean b) {
		for (int i = 0; i < tabNames.length; ++i) {
			if (i == tabState[0]) {
				g.setColor(16711680);
			} else {
				g.setColor(8713868);
			}

			int dstX = GameWorld.uiRects[iUiIndex][1];
			int dstY = GameWorld.uiRects[iUiIndex][2];
			int dstWidth = GameWorld.uiRects[iUiIndex][3];
			int oddWidth = Layout.charWidth * tabNames[i].length();

			if (tabState[2] == 1) {
				g.drawString(tabNames[i], dstX + dstWidth / 2, dstY + i
						* Layout.lineHeight, 17);
			} else {
				// Horizontal labels advance by this label's own width times its position, so the
				// spacing only matches when labels have equal length.
				g.drawString(tabNames[i], dstX + oddWidth * i + 2, dstY, 20);
			}
		}
	}

	/**
	 * Fills the frame's first rectangle with a vertical gradient, then draws the frame's sprites
	 * over it.
	 */
	public static final void drawUiFrame(Graphics g, int frameKey) {
		int[] rect = getFrameRects(frameKey)[0];
		GraphicsUtil.fillGradient(g, rect, 2338, 1589858, true);
		drawFrame(g, frameKey);
	}

	// the engine's join: the menus are closed, and which main menu item was chosen
	public static boolean isClosed() {
		return screenId == -1;
	}

	public static int chosenOption() {
		return mainMenuState[0];
	}

	/**
	 * Public access to the packed-key frame rectangles, with the same null result for a key that
	 * has none.
	 */
	public static final int[][] getFrames(int i) {
		return getFrameRects(i);
	}

	/**
	 * Sell page on frame 131072 (id 2, state 0): rectangles 1 upward hold item icons in row order,
	 * 25 the name, 26 the scrolling description, 27 the total for the chosen quantity and 28 the
	 * balance.
	 */
	private static void drawItemPanel(Graphics g) {
		int[] rects = getFrameRects(131072)[0];
		g.setColor(14012341);
		g.fillRect(rects[1], rects[2], rects[3], rects[4]);
		drawFrame(g, 131072);
		g.setColor(531671);

		// The row-based parts are skipped for an empty list, where shopIndex can be -1.
		if (shopItems.length != 0) {
			rects = getFrameRects(131072)[25];
			g.drawString(shopItems[shopIndex][0], rects[1] + rects[3] / 2,
					rects[2] + rects[4], 33);
			rects = getFrameRects(131072)[26];
			g.setColor(531671);
			int totalHeight = drawWrappedText(g, shopItems[shopIndex][2],
					--scrollY, rects, 20);

			if (-scrollY > totalHeight) {
				scrollY = rects[4];
			}

			rects = getFrameRects(131072)[27];
			GameWorld.drawNumber(g, Integer.parseInt(shopItems[shopIndex][1]) * quantity + "",
					GameWorld.digitImage, rects[1] + rects[3], rects[2], 5,
					8);

			for (int i = 0; i < shopItems.length; ++i) {
				rects = getFrameRects(131072)[i + 1];
				GameWorld.drawIcon(g, (byte) 2,
						Integer.parseInt(shopItems[i][3]) - 1, rects[1] + rects[3] / 2,
						rects[2] + rects[4] / 2);
			}

			rects = getFrameRects(131072)[shopIndex + 1];
			drawRotatingBorder(g, rects[1], rects[2], rects[3],
					GameWorld.cursorImage);
		}

		rects = getFrameRects(131072)[28];
		GameWorld.drawNumber(g, GameWorld.player.stats[6] + "", GameWorld.digitImage, rects[1] + rects[3], rects[2], 5,
				8);

		if (useOrSellOpen) {
			g.setClip(0, 0, 240, 320);
			// Key 132096 (id 2, state 4) is the use-or-sell box, and its frame 0 or 1 highlights
			// the current choice; 66048 (id 1, state 2) is the quantity box that the buy page also
			// uses.
			rects = getFrameRects(132096)[0];
			g.setColor(14012341);
			g.fillRect(rects[1], rects[2], rects[3], rects[4]);

			switch (confirmIndex) {
			case 0:
				drawFrame(g, 132096);
				break;
			case 1:
				drawFrame(g, 132097);
			default:
				break;
			}
		}

		if (sellQuantityOpen) {
			g.setClip(0, 0, 240, 320);
			rects = getFrameRects(66048)[0];
			g.setColor(14012341);
			g.fillRect(rects[1], rects[2], rects[3], rects[4]);
			drawFrame(g, 66048);
			g.setColor(531671);
			int[] rect2 = getFrameRects(66048)[1];
			g.drawString("出售数量", rect2[1] + rect2[3] / 2, rect2[2] + rect2[4],
					33);
			rect2 = getFrameRects(66048)[2];
			GameWorld.drawNumber(g, quantity + "", GameWorld.digitImage, rect2[1] +
					rect2[3] / 2, rect2[2], 5, 8);
		}
	}

	/**
	 * Rebuilds the sell rows from the pack and then the bag, in Hashtable enumeration order, so
	 * row order is not sorted by id. The sell price is half the price with integer division, so 25
	 * gives 12.
	 */
	private static final void refreshShopList() {
		Vector vector = new Vector();
		Enumeration keys = player.pack.keys();

		while (keys.hasMoreElements()) {
			String matchKey = (String) keys.nextElement();
			ItemRef refItem = (ItemRef) player.pack.get(matchKey);
			int idx = refItem.keys[2];
			// worn equipment is listed without the piece in use
			if (Integer.parseInt(matchKey) == player.stats[10]
					|| Integer.parseInt(matchKey) == player.stats[11]
					|| Integer.parseInt(matchKey) == player.stats[25]
					|| Integer.parseInt(matchKey) == player.stats[13]
					|| Integer.parseInt(matchKey) == player.stats[12]) {
				--idx;

				// If the only piece of an item is the one being worn, that item gets no row.
				if (idx == 0) {
					continue;
				}
			}

			Vector line = new Vector();
			line.addElement(refItem.getName() + "X" + String.valueOf(idx));
			line.addElement(String.valueOf(refItem.getPrice() / 2));
			line.addElement(refItem.getDescription());
			line.addElement(String.valueOf(refItem.getIcon()));
			line.addElement(matchKey);
			line.addElement(String.valueOf(refItem.keys[0]));
			// Column [6] keeps the full stock count, while the label shows the count less the worn
			// piece.
			line.addElement(String.valueOf(refItem.keys[2]));
			vector.addElement(line);
		}

		keys = player.bag.keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			ItemRef item = (ItemRef) player.bag
					.get(key);
			Vector row = new Vector();
			row.addElement(item.getName() + "X"
					+ String.valueOf(item.keys[2]));
			row.addElement(String.valueOf(item.getPrice() / 2));
			row.addElement(item.getDescription());
			row.addElement(String.valueOf(item.getIcon()));
			row.addElement(key);
			row.addElement(String.valueOf(item.keys[0]));
			row.addElement(String.valueOf(item.keys[2]));
			vector.addElement(row);
		}

		shopItems = toStringRows(vector);

		// Keeps the selection on a valid row after items are sold or used; an empty list leaves it
		// at -1.
		if (shopIndex >= shopItems.length) {
			shopIndex = shopItems.length - 1;
		}

		GameWorld.onItemsChanged();
	}

	/**
	 * Splits bag items into the two bag tabs by group: group 0 goes to the first tab, group 1 to
	 * the second, and any other group is left out. The pagers are then re-fitted to the new row
	 * counts.
	 */
	private static final void refreshItemLists() {
		Vector vector = new Vector();
		Vector vector2 = new Vector();
		Enumeration enumeration = player.bag.keys();

		while (enumeration.hasMoreElements()) {
			String string = (String) enumeration.nextElement();
			ItemRef item = (ItemRef) player.bag
					.get(string);
			Vector vector3 = new Vector();
			// The key comes first and is followed by a space, which parseLeadingInt relies on to
			// get the item id back.
			vector3.addElement(string + " " + item.getName());
			vector3.addElement(" X " + String.valueOf(item.keys[2]));
			vector3.addElement(item.getDescription());

			switch (item.getGroup()) {
			case 0:
				vector.addElement(vector3);
				break;
			case 1:
				vector2.addElement(vector3);
			}
		}

		listItems[0] = toStringRows(vector);
		listItems[1] = toStringRows(vector2);
		updatePaging(subMenuStates[0], listItems[0].length);
		updatePaging(subMenuStates[1], listItems[1].length);
	}

	/**
	 * Only the first four skills are considered, and each is paired with a stat (20, 17, 18, 19 in
	 * that order); a negative stat leaves the skill out. A skill's keys[2] of 0 marks it as not
	 * learned.
	 */
	private static void refreshSkillRows() {
		Vector vector = new Vector();
		ItemRef[] skills = GameWorld.player.skillItems;

		short skillID = 0;

		for (int i = 0; i < skills.length; ++i) {
			switch (i) {
			case 0:
				skillID = GameWorld.player.stats[20];
				break;
			case 1:
				skillID = GameWorld.player.stats[17];
				break;
			case 2:
				skillID = GameWorld.player.stats[18];
				break;
			case 3:
				skillID = GameWorld.player.stats[19];
				break;
			default:
				skillID = -1;
			}

			if (skillID >= 0) {
				Vector row = new Vector();
				row.addElement(" " + skills[i].getName());

				if (skills[i].keys[2] == 0) {
					row.addElement("未学会");
				} else {
					row.addElement("已掌握");
				}

				row.addElement(skills[i].getDescription());
				vector.addElement(row);
			}
		}

		skillRows = toStringRows(vector);
	}

	/**
	 * Skill page on frame 131584 (id 2, state 2): rectangles 1 to 3 are the visible rows, and 4 is
	 * the description box.
	 */
	private static final void drawSkillPage(Graphics g) {
		int[] rect = getFrameRects(131584)[0];
		g.setColor(14012341);
		g.fillRect(rect[1], rect[2], rect[3], rect[4]);
		drawFrame(g, 131584);

		if (skillRows.length != 0) {
			// The highlight is drawn first so the row text lands on top of it.
			for (int i = 0; i < 3; ++i) {
				rect = getFrameRects(131584)[i + 1];

				if (skillIndex == i + skillTop) {
					g.setColor(148, 120, 120);
					g.fillRect(rect[1], rect[2], rect[3], rect[4]);
				}
			}

			for (int i = 0; i < 3; ++i) {
				if (i < skillRows.length) {
					rect = getFrameRects(131584)[i + 1];
					g.setColor(531671);
					g.drawString(skillRows[i + skillTop][0],
							rect[1] + rect[3] / 2, rect[2] + rect[4], 33);
				}
			}

			rect = getFrameRects(131584)[4];
			g.setColor(104, 44, 44);
			g.fillRect(rect[1], rect[2], rect[3], rect[4]);
			g.setColor(531671);
			int height = drawWrappedText(g, skillRows[skillIndex][2], --scrollY, rect, 20);

			if (-scrollY > height) {
				scrollY = rect[4];
			}

			g.setColor(104, 44, 44);
		} else {
			rect = getFrameRects(131584)[4];
			g.setColor(531671);
			int height = drawWrappedText(g, "没有学会任何技能!", --scrollY, rect, 20);

			if (-scrollY > height) {
				scrollY = rect[4];
			}
		}
	}

	/**
	 * Buy rows keep the full price and put the item id from keys[3] in column [4], which the
	 * purchase code decodes for the item type.
	 */
	private static void refreshBuyRows() {
		Vector vector = new Vector();

		for (int i = 0; i < items.length; ++i) {
			String string = String.valueOf(items[i].keys[3]);
			Vector row = new Vector();
			row.addElement(items[i].getName());
			row.addElement(String.valueOf(items[i].getPrice()));
			row.addElement(items[i].getDescription());
			row.addElement(String.valueOf(items[i].getIcon()));
			row.addElement(string);
			vector.addElement(row);
		}

		buyRows = toStringRows(vector);
	}

	/**
	 * Uses the same rectangle indices as the sell page on frame 65536; layers are drawn last to
	 * first: the count box, the insufficient-money message and the success box on frame 65792 (id
	 * 1, state 1).
	 */
	private static final void drawBuyPage(Graphics g) {
		int[] rect = getFrameRects(65536)[0];
		g.setColor(14012341);
		g.fillRect(rect[1], rect[2], rect[3], rect[4]);
		drawFrame(g, 65536);
		g.setColor(531671);
		rect = getFrameRects(65536)[25];
		g.drawString(buyRows[buyIndex][0], rect[1] + rect[3] / 2, rect[2] + rect[4], 33);
		rect = getFrameRects(65536)[26];
		g.setColor(531671);
		int height = drawWrappedText(g, buyRows[buyIndex][2], --scrollY, rect, 20);

		if (-scrollY > height) {
			scrollY = rect[4];
		}

		rect = getFrameRects(65536)[27];
		GameWorld.drawNumber(g, Integer.parseInt(buyRows[buyIndex][1]) * buyCount + "",
				GameWorld.digitImage, rect[1] + rect[3], rect[2], 5, 8);
		rect = getFrameRects(65536)[28];
		GameWorld.drawNumber(g, GameWorld.player.stats[6] + "", GameWorld.digitImage,
				rect[1] + rect[3], rect[2], 5, 8);

		for (int i = 0; i < buyRows.length; ++i) {
			rect = getFrameRects(65536)[i + 1];
			GameWorld.drawIcon(g, (byte) 2,
					Integer.parseInt(buyRows[i][3]) - 1, rect[1] + rect[3] / 2,
					rect[2] + rect[4] / 2);
		}

		rect = getFrameRects(65536)[buyIndex + 1];
		drawRotatingBorder(g, rect[1], rect[2], rect[3], GameWorld.cursorImage);

		if (buyConfirm) {
			g.setClip(0, 0, 240, 320);
			rect = getFrameRects(66048)[0];
			g.setColor(14012341);
			g.fillRect(rect[1], rect[2], rect[3], rect[4]);
			drawFrame(g, 66048);
			g.setColor(531671);
			int[] rect2 = getFrameRects(66048)[1];
			g.drawString("购买数量", rect2[1] + rect2[3] / 2, rect2[2] + rect2[4], 33);
			rect2 = getFrameRects(66048)[2];
			GameWorld.drawNumber(g, buyCount + "", GameWorld.digitImage, rect2[1]
					+ rect2[3] / 2, rect2[2], 5, 8);
		}

		if (insufficientMoney) {
			GameWorld.drawMask(g, 0);
			GameWorld.drawDialogFrame(g, 30);
			GameWorld.drawMessage(new String[] { "金币不足" }, 120, 160,
					8421504, 0, 33);
			GameWorld.drawSoftKeys("确定", "取消");
		}

		if (purchaseDone) {
			int[][] rApplicable = getFrameRects(65792);
			g.setClip(0, 0, 240, 320);
			rect = rApplicable[0];
			g.setColor(14012341);
			g.fillRect(rect[1], rect[2], rect[3], rect[4]);
			rect = rApplicable[1];
			drawFrame(g, 65792);
			g.setColor(531671);
			g.drawString("购买成功", rect[1] + rect[3] / 2, rect[2] + rect[4], 33);
		}
	}

	/**
	 * Converts a Vector of row Vectors, whose cells are Strings, into a String table; the input is
	 * emptied afterwards.
	 */
	private static String[][] toStringRows(Vector vector) {
		String[][] rows = new String[vector.size()][];

		for (int i = 0; i < rows.length; ++i) {
			Vector cells = (Vector) vector.elementAt(i);
			String[] right = new String[cells.size()];

			for (int j = 0; j < right.length; ++j) {
				right[j] = (String) cells.elementAt(j);
			}

			rows[i] = right;
		}

		vector.removeAllElements();
		return rows;
	}

	/**
	 * Parses the digits before the first space. Worked example: "1234 name" gives 1234; a prefix
	 * that is not a number is logged and gives 0.
	 */
	private static int parseLeadingInt(String str) {
		try {
			return Integer.parseInt(str.substring(0, str.indexOf(" ")), 10);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Draws a square border of side size by clipping the image to one-pixel strips along each
	 * edge, using Nokia DirectGraphics to rotate it 270, 90 and 180 degrees for the top, bottom
	 * and right edges. The shared shine position moves one pixel per call, so repeated paints
	 * animate the border.
	 */
	private static void drawRotatingBorder(Graphics g, int x, int y, int size, Image image) {

		clipX = x;
		clipY = y;

		// Moving to a new target restarts the animation at that target's top-left corner.
		if (lastX != clipX || lastY != clipY) {
			lastX = clipX;
			lastY = clipY;
			shineX = lastX;
			shineY = lastY;
		}
		// 좌
		g.setClip(clipX, shineY, 1, size);
		g.drawImage(image, clipX, clipY, 0);
		// 위
		DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
		g.setClip(clipX, clipY, clipX+size-shineX, 1);
		directGraphics.drawImage(image, clipX, clipY, 0, 270);
		// 아래
		g.setClip(shineX, clipY+size, size, 1);
		directGraphics.drawImage(image, clipX, clipY+size, 0, 90);
		// 우
		g.setClip(clipX+size, clipY, 1, clipY + size - shineY);
		directGraphics.drawImage(image, clipX+size, clipY, 0, 180);
		// Each shine coordinate wraps back to the corner after passing the far edge, so the cycle
		// lasts size + 1 calls.
		++shineX;
		if (shineX > clipX+size) {
			shineX = clipX;
		}
		++shineY;
		if (shineY > clipY+size) {
			shineY = clipY;
		}

	}

}
