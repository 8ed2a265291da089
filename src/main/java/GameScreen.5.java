import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements
		PlayerListener {
	private static int status;
	private static String text;
	private static Hashtable table;
	private static GameScreen gameCanvas;
	private static Object[] objects;
	private static int counter;
	private static int[] values;
	private static int step;
	private static int[] buffer;
	private static Player currentPlayer;
	private static String lastMessage;
	private static boolean saveDisabled;
	public static boolean active;
	public static Scene scene;
	public static int activeDepth;
	private static FrameSprite bestLabel;
	private static Object[] savedState;
	private static int sideEventCount;
	private static int mainEventCount;
	private static FrameSprite digitFont;
	private static String[][] dialogText;
	private static int[][][] highScores;
	private static int[] gridSizes;
	private static int[] emptyInts = new int[0];

	/**
	 * Creates one sprite per entry of the level's layout, attaches to each the
	 * sprites of slot 2 that belong to it and places it near the bottom of the
	 * screen. Slot 0 receives a two-entry display list.
	 *
	 * @param levelIdx index of the level whose map layout is used
	 */
	private static void buildLevel(Object[] actorData, int levelIdx) {
		actorData[1] = new Sprite3[MapData.levelLayouts[levelIdx].length];
		actorData[8] = new int[((Sprite3[]) actorData[1]).length];
		((int[]) actorData[10])[5] = 0;

		for (int ctxId = 0; ctxId < ((Sprite3[]) actorData[1]).length; ctxId++) {
			((int[]) actorData[8])[ctxId] = ctxId;
			// the cell size comes from the layout map
			int tw = tileSizeFor(MapData.levelLayouts[levelIdx][ctxId]);

			// gather the tile's child parts: the sprites whose stats[0] equals this tile's index
			int count = 0;
			for (int i = 0; i < ((Sprite[]) actorData[2]).length; i++) {
				if (((Sprite[]) actorData[2])[i].stats[0] == ctxId) count++;
			}
			Sprite[] children = new Sprite[count];
			int ci = 0;
			for (int i = 0; i < ((Sprite[]) actorData[2]).length; i++) {
				if (((Sprite[]) actorData[2])[i].stats[0] == ctxId) {
					children[ci] = ((Sprite[]) actorData[2])[i];
					ci++;
				}
			}

			Sprite3 gs = new Sprite3(ctxId, tw, children);
			((Sprite3[]) actorData[1])[ctxId] = gs;

			Sprite ga2 = ((Sprite3[]) actorData[1])[ctxId];
			ga2.nextState = 2;
			ga2.state = ga2.nextState;
			ga2.targetX = ga2.width;
			// type 10 sits a third of the screen above the bottom, all others a fifth
			if (ga2.stats[1] == 10) {
				ga2.targetY = gameCanvas.getHeight()
						- gameCanvas.getHeight()
						/ 3;
			} else {
				ga2.targetY = gameCanvas.getHeight()
						- gameCanvas.getHeight()
						/ 5;
			}
			ga2.x = ga2.targetX;
			ga2.y = ga2.targetY;

			Sprite.speed = 15;
		}

		actorData[0] = new Sprite3[2];
		((Sprite3[]) actorData[0])[0] = new Sprite3(-1, 8, null);
		((Sprite3[]) actorData[0])[0].setDepth(0);
		((Sprite3[]) actorData[0])[1] = ((Sprite3[]) actorData[1])[0];
		((Sprite3[]) actorData[0])[1].setDepth(1);
		((int[]) actorData[10])[5]++;
	}

	/**
	 * Returns the cell size for a layout code; most codes use 8, a few take
	 * their size from the map data.
	 */
	private static int tileSizeFor(int tw2) {
		switch (tw2) {
		case 0:
			return 8;
		case 1:
			return 8;
		case 2:
			return 8;
		case 3:
			return 8;
		case 4:
			return 8;
		case 5:
			return MapData.tileSize5;
		case 6:
			return MapData.tileSize6;
		case 7:
			return MapData.tileSize7;
		case 100:
			return 8;
		case 101:
			return 8;
		case 102:
			return 8;
		case 103:
			return 8;
		case 104:
			return 8;
		case 105:
			return 8;
		case 106:
			return 8;
		case 107:
			return 8;
		case 108:
			return 8;
		case 109:
			return 8;
		case 110:
			return 8;
		case 111:
			return 8;
		case 112:
			return 8;
		case 113:
			return 8;
		case 114:
			return 8;
		case 115:
			return 8;
		case 116:
			return 8;
		case 117:
			return 8;
		case 118:
			return 8;
		case 119:
			return 8;
		case 120:
			return 8;
		case 121:
			return 8;
		case 122:
			return 8;
		case 123:
			return 8;
		case 124:
			return MapData.tileSize124;
		case 125:
			return MapData.tileSize125;
		case 126:
			return MapData.tileSize126;
		case 127:
			return MapData.tileSize127;
		case 128:
			return MapData.tileSize128;
		case 129:
			return MapData.tileSize129;
		case 130:
			return 8;
		case 131:
			return 8;
		case 132:
			return 8;
		case 133:
			return 8;
		case 134:
			return 8;
		default:
			return 8;
		}
	}

	/**
	 * Maps a tile id to its byte data. Unknown ids fall back to the data of id 100.
	 */
	private static byte[] spriteDataFor(int id) {
		switch (id) {
		case 0:
			return MapData.spriteData0;
		case 1:
			return MapData.spriteData1;
		case 2:
			return MapData.spriteData2;
		case 3:
			return MapData.spriteData3;
		case 4:
			return MapData.spriteData4;
		case 5:
			return MapData.spriteData5;
		case 6:
			return MapData.spriteData6;
		case 7:
			return MapData.spriteData7;
		case 100:
			return MapData.spriteData100;
		case 101:
			return MapData.spriteData101;
		case 102:
			return MapData.spriteData102;
		case 103:
			return MapData.spriteData103;
		case 104:
			return MapData.spriteData104;
		case 105:
			return MapData.spriteData105;
		case 106:
			return MapData.spriteData106;
		case 107:
			return MapData.spriteData107;
		case 108:
			return MapData.spriteData108;
		case 109:
			return MapData.spriteData109;
		case 110:
			return MapData.spriteData110;
		case 111:
			return MapData.spriteData111;
		case 112:
			return MapData.spriteData112;
		case 113:
			return MapData.spriteData113;
		case 114:
			return MapData.spriteData114;
		case 115:
			return MapData.spriteData115;
		case 116:
			return MapData.spriteData116;
		case 117:
			return MapData.spriteData117;
		case 118:
			return MapData.spriteData118;
		case 119:
			return MapData.spriteData119;
		case 120:
			return MapData.spriteData120;
		case 121:
			return MapData.spriteData121;
		case 122:
			return MapData.spriteData122;
		case 123:
			return MapData.spriteData123;
		case 124:
			return MapData.spriteData124;
		case 125:
			return MapData.spriteData125;
		case 126:
			return MapData.spriteData126;
		case 127:
			return MapData.spriteData127;
		case 128:
			return MapData.spriteData128;
		case 129:
			return MapData.spriteData129;
		case 130:
			return MapData.spriteData130;
		case 131:
			return MapData.spriteData131;
		case 132:
			return MapData.spriteData132;
		case 133:
			return MapData.spriteData133;
		case 134:
			return MapData.spriteData134;
		default:
			return MapData.spriteData100;
		}
	}

	/** True when activeDepth has dropped to zero or below. */
	public static boolean isDepthClear() {
		if (activeDepth <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * True when the two axis-aligned rectangles overlap. Edges that touch exactly
	 * count as overlapping.
	 */
	private static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		if (ax <= bx + bw && ax + aw >= bx) {
			if (ay <= by + bh && ay + ah >= by) {
				return true;
			}
			return false;
		}
		return false;
	}

	private static void resetTimerCounters(Object[] actorData) {
		((int[]) actorData[10])[1] = -1;
		((int[]) actorData[10])[0] = 0;
	}

	/** Leaves the running game: either resumes the saved state or switches to state 9. */
	private static void leaveGame(Object[] game) {
		cleanup();
		switch (((int[]) game[10])[2]) {
		case 0:
			setState(9, 0);
			break;
		case 1:
		case 2:
		case 3:
			if (((int[]) game[10])[12] == 300 && savedState != null) {
				FrameSprite.resume(savedState);
				break;
			}
			setState(9, 0);
			break;
		default:
			break;
		}
		((boolean[]) game[11])[0] = true;
	}

	/** Returns the larger of the two event counts. */
	private static int maxEventCount() {
		if (mainEventCount > sideEventCount) {
			return mainEventCount;
		}
		return sideEventCount;
	}

	public static void resetEventCounts() {
		mainEventCount = 0;
		sideEventCount = 0;
	}

	/** Adds an amount to the slot of slot 9 selected by activeDepth. */
	private static void addToActiveEntry(Object[] game, int amount) {
		((int[]) game[9])[3 - activeDepth] += amount;
	}

	/** Counts an event: types 3, 11 and 12 go to the main count, type 4 to the side count. */
	private static void countEvent(int type) {
		switch (type) {
		case 3:
		case 11:
		case 12:
			mainEventCount++;
			break;
		case 4:
			sideEventCount++;
			return;
		default:
			break;
		}
	}

	/** Draws the score from slot 10 digit by digit in the top left corner. */
	private static void drawScore(Object[] game, Graphics graphics) {
		((int[]) game[10])[17] = ((int[]) game[10])[10];
		game[4] = new StringBuffer().append("").append(((int[]) game[10])[17]).toString();
		((int[]) game[10])[18] = digitFont.getWidth();
		((int[]) game[10])[24] = ((String) game[4]).length();
		((int[]) game[10])[16] = 0;
		for (int digit = 0; digit != ((int[]) game[10])[24]; digit++) {
			if (digit == 0) {
				((int[]) game[10])[16] = 0;
			} else {
				((int[]) game[10])[16] = ((int[]) game[10])[16] + ((int[]) game[10])[18];
			}
			((int[]) game[10])[23] = ((int[]) game[10])[17];
			// shift the value right until the wanted digit is the last one
			for (int shift = 0; shift != ((int[]) game[10])[24] - digit - 1; shift++) {
				((int[]) game[10])[23] = ((int[]) game[10])[23] / 10;
			}
			digitFont.setFrame(((int[]) game[10])[23] % 10);
			digitFont.paint(graphics, ((int[]) game[10])[16] + 3, 3);
		}
	}

	/** Draws the highest event count next to its label, below the score. */
	private static void drawBest(Object[] game, Graphics graphics) {
		((int[]) game[10])[19] = maxEventCount();
		((int[]) game[10])[20] = maxEventCount();
		((int[]) game[10])[21] = ((int[]) game[10])[19] > ((int[]) game[10])[20] ? ((int[]) game[10])[19] : ((int[]) game[10])[20];
		game[4] = new StringBuffer().append("").append(((int[]) game[10])[21]).toString();
		((int[]) game[10])[22] = bestLabel.getWidth();
		bestLabel.setPosition(3, bestLabel.getHeight() + 3);
		((int[]) game[10])[24] = ((String) game[4]).length();
		((int[]) game[10])[16] = 0;
		for (int digit = 0; digit != ((int[]) game[10])[24]; digit++) {
			if (digit == 0) {
				((int[]) game[10])[16] = ((int[]) game[10])[22];
			} else {
				((int[]) game[10])[16] = ((int[]) game[10])[16] + ((int[]) game[10])[18];
			}
			((int[]) game[10])[23] = ((int[]) game[10])[21];
			for (int shift = 0; shift != ((int[]) game[10])[24] - digit - 1; shift++) {
				((int[]) game[10])[23] = ((int[]) game[10])[23] / 10;
			}
			digitFont.setFrame(((int[]) game[10])[23] % 10);
			digitFont.paint(graphics, ((int[]) game[10])[16] + 3, bestLabel.getHeight() + 3);
		}
	}

	/**
	 * Chooses the first menu page for the given mode. Returns false for modes 1 and 2.
	 */
	private static boolean prepareMenu(Object[] menu, int mode) {
		((boolean[]) menu[3])[0] = mode == 1;
		if (gridSizes[0] != 1 && !((boolean[]) menu[3])[0]) {
			gridSizes[3] = 0;
		} else {
			gridSizes[3] = 1;
		}
		if (mode != 2 && mode != 1) {
			return true;
		}
		return false;
	}

	/**
	 * Shows the current menu page or passes the key to it. Returns 1 once the
	 * menus are closed, else 0.
	 */
	private static int updateMenu(Object[] menu, int key) {
		Engine.busy = true;
		int result = 0;
		if (menu[0] == null) {
			createMenus(menu);
		}
		if (menu[2] != ((Actor[]) menu[0])[gridSizes[3]]) {
			menu[2] = ((Actor[]) menu[0])[gridSizes[3]];
			if (gridSizes[3] == 1) {
				if (!((boolean[]) menu[3])[0] && gridSizes[0] > 1) {
					((int[]) menu[1])[1] = 0;
				} else {
					((int[]) menu[1])[1] = -7;
				}
				((Actor) menu[2]).setTitle(dialogText[gridSizes[2]][0], (Image) null, 1);
				String lines = "";
				for (int line = 1; line <= 5; line++) {
					lines = new StringBuffer().append(lines).append(formatScoreLine(gridSizes[2], line)).toString();
					if (line < 5) {
						lines = new StringBuffer().append(lines).append("\\n").toString();
					}
				}
				((Actor) menu[2]).addEntry(0, 1, lines, -1);
				((Actor) menu[2]).setSize(gameCanvas.getWidth(), gameCanvas.getHeight());
			}
			((Actor) menu[2]).show();
		} else {
			int[] selection;
			if ((selection = ((Actor) menu[2]).handleKey(key)) != null) {
				if (selection[0] == 0) {
					if (selection[1] == 5) {
						// go to the page the current one leads back to; -7 closes the menus
						gridSizes[3] = ((int[]) menu[1])[gridSizes[3]];
						if (gridSizes[3] == -7) {
							result = 1;
							menu[2] = null;
							menu[0] = null;
						}
					}
				} else if (selection[0] == 1 && gridSizes[3] == 0) {
					gridSizes[2] = selection[1];
					gridSizes[3] = 1;
				}
			}
		}
		return result;
	}

	/** Builds the line "rank. entry " of the high score table of the selected category. */
	private static String formatScoreLine(int category, int rank) {
		String line = new StringBuffer().append(rank).append(". ").toString();
		for (int part = 0; part < 1; part++) {
			line = new StringBuffer().append(line).append(Engine.textTable.getString(highScores[gridSizes[2]][rank - 1][0])).toString();
			if (rank != 0) {
				line = new StringBuffer().append(line).append(" ").toString();
			}
		}
		return line;
	}

	/** Writes the high score table to the record store "hs", replacing the old one. */
	private static void saveHighScores() {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			for (int i = 0; i < gridSizes[0]; i++) {
				for (int j = 0; j < 5; j++) {
					for (int k = 0; k < gridSizes[1]; k++) {
						out.writeInt(highScores[i][j][k]);
					}
				}
			}
			byte[] bs = stream.toByteArray();
			String storeName = "hs";
			Engine.busy = true;
			if (!saveDisabled) {
				try {
					RecordStore.deleteRecordStore(storeName);
				} catch (Exception e) {}
				if (bs != null) {
					try {
						RecordStore store;
						(store = RecordStore.openRecordStore(storeName, true)).addRecord(bs, 0, bs.length);
						store.closeRecordStore();
					} catch (Exception e) {}
				}
			}
			out.close();
			stream.close();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/** Reads the high score table from the record store "hs", if present. */
	private static void loadHighScores() {
		try {
			byte[] bs;
			if ((bs = readRecord("hs")) != null) {
				ByteArrayInputStream stream = new ByteArrayInputStream(bs);
				DataInputStream in = new DataInputStream(stream);
				for (int i = 0; i < gridSizes[0]; i++) {
					for (int j = 0; j < 5; j++) {
						for (int k = 0; k < gridSizes[1]; k++) {
							highScores[i][j][k] = in.readInt();
						}
					}
				}
				in.close();
				stream.close();
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	/** Creates the category menu (only with more than one category) and the score page. */
	private static void createMenus(Object[] menu) {
		dialogText = Engine.textTable.getStringTable();
		menu[0] = new Actor[2];
		menu[1] = new int[2];
		if (gridSizes[0] != 1) {
			((Actor[]) menu[0])[0] = new Actor();
			((int[]) menu[1])[0] = -7;
			((Actor[]) menu[0])[0].init(0, gridSizes[0], 0);
			((Actor[]) menu[0])[0].setTitle(getText(50), (Image) null, 1);
			for (int i = 0; i < gridSizes[0]; i++) {
				((Actor[]) menu[0])[0].addEntry(i, 0, dialogText[i][0], i);
			}
			((Actor[]) menu[0])[0].addCommand(0, 0);
			((Actor[]) menu[0])[0].addCommand(5, 1);
			((Actor[]) menu[0])[0].setSize(gameCanvas.getWidth(), gameCanvas.getHeight());
		}
		((Actor[]) menu[0])[1] = new Actor();
		((Actor[]) menu[0])[1].init(1, 1, 0);
		((Actor[]) menu[0])[1].addCommand(5, 1);
	}

	/**
	 * Reads the script with the given id into the slots of the script array:
	 * header counts, byte codes, offsets, value lists and value pairs.
	 */
	public static void loadScript(Object[] script, int scriptId, Object[] context) {
		script[14] = new int[15];
		script[15] = new long[1];
		script[17] = new boolean[5];
		((int[]) script[14])[0] = -1;
		((int[]) script[14])[1] = -1;
		try {
			script[16] = context;
			script[2] = loadData(scriptId);
			ByteReader reader = ByteReader.wrap((byte[]) script[2], 0, ((byte[]) script[2]).length);
			int shortCount = reader.readInt();
			reader.readInt();
			script[7] = new short[shortCount];
			for (int n = 0; n < shortCount; n++) {
				((short[]) script[7])[n] = reader.readShort();
			}
			script[11] = new boolean[reader.readInt()];
			((int[]) script[14])[2] = reader.readInt();
			((int[]) script[14])[3] = ((int[]) script[14])[2];
			((int[]) script[14])[4] = reader.readInt();
			((int[]) script[14])[5] = ((int[]) script[14])[3] + ((int[]) script[14])[4];
			int pairCount = reader.readInt();
			int total = ((int[]) script[14])[2] + ((int[]) script[14])[4] + pairCount;
			script[3] = new byte[total];
			for (int n = 0; n < total; n++) {
				((byte[]) script[3])[n] = reader.readByte();
			}
			script[8] = new short[total];
			for (int n = 0; n < total; n++) {
				((short[]) script[8])[n] = reader.readShort();
			}
			((int[]) script[14])[1] = reader.readInt();
			script[5] = new Actor[((int[]) script[14])[2]];
			script[6] = new short[((int[]) script[14])[2]][];
			script[0] = new int[((int[]) script[14])[4]][];
			script[1] = new int[pairCount][];
			script[4] = new byte[((int[]) script[14])[2]];
			int entry = ((int[]) script[14])[2];
			// value lists follow the first block of entries
			for (int n = 0; n < ((int[]) script[14])[4]; n++) {
				int[] list = emptyInts;
				short offset = ((short[]) script[8])[((int[]) script[14])[2] + (entry - ((int[]) script[14])[3])];
				ByteReader sub;
				int valueCount;
				if ((valueCount = (sub = ByteReader.wrap((byte[]) script[2], offset, ((byte[]) script[2]).length - offset)).readInt()) > 0) {
					list = new int[valueCount];
					for (int k = 0; k < valueCount; k++) {
						list[k] = readValue(sub);
					}
				}
				((int[][]) script[0])[entry - ((int[]) script[14])[3]] = list;
				entry++;
			}
			// value pairs follow the value lists
			for (int n = 0; n < pairCount; n++) {
				short offset = ((short[]) script[8])[((int[]) script[14])[2] + ((int[]) script[14])[4] + (entry - ((int[]) script[14])[5])];
				ByteReader sub = ByteReader.wrap((byte[]) script[2], offset, ((byte[]) script[2]).length - offset);
				int[] pair;
				(pair = new int[2])[0] = readValue(sub);
				pair[1] = readValue(sub);
				((int[][]) script[1])[entry - ((int[]) script[14])[5]] = pair;
				entry++;
			}
			((int[]) script[14])[6] = pairCount;
			script[9] = new short[((int[]) script[14])[2] + pairCount + ((int[]) script[14])[4]];
			((int[]) script[14])[7] = 0;
			((boolean[]) script[17])[1] = false;
			return;
		} catch (EOFException e) {
			return;
		}
	}
}
