import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements PlayerListener
{
	private static Engine app;
	
	static private boolean gameActive;
	private static int focusedItem;
	private static String focusedText;
	private static Image focusedImage;
	private static int tickCount;
	private static String statusText;
	private static Image frameImage;
	
	private static Hashtable cache;
	private static Font font;
	static private boolean paused;
	static private GameScreen gameCanvas;
	private static Object[] cachedData;
	private static int[] gameKeyBuffer;
	private static int frameCounter;
	private static int[] cursorSlots;
	private static int keyReleaseCount;
	
	private static final String[] mimeTypes;
	private static Player currentPlayer;
	private static byte[] gameData;
	private static int languageIndex;
	private static String[] itemNames;
	private static String[][] itemData;
	private static String[] stringTable;
	private static char[] charBuffer;
	private static boolean exitPending;
	private static TrialNag dialog;
	private static AudioPlayer audioSystem;
	private static Object[] emptyArgs;
	public static Object[] bufferA;
	public static Object[] bufferB;
	public static Object[] bufferC;
	private static boolean loadingFlag;
	private static int[][][] highScores;
	private static int[] gridSizes;

	/** Maps a key code to game key code. */
	public static int mapGameKey(final int keyCode)
	{
		if ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND)
		{
			return keyCode;
		}
		else
		{
			int mapped = 0;
			int action = 0;

			try
			{
				if (keyCode != -11111)
				{
					action = gameCanvas.getGameAction(keyCode);
				}
			}
			catch (final Exception e)
			{}

			if (action != 0)
			{
				switch(action)
				{
				case UP:
					mapped = '2';
					break;
				case DOWN:
					mapped = '8';
					break;
				case LEFT:
					mapped = '4';
					break;
				case RIGHT:
					mapped = '6';
					break;
				case FIRE:
					mapped = '5';
					break;
				}
			}

			return mapped;
		}
	}

	/** Creates a player for resource. */
	static private Player createSound(final int id)
	{
		try
		{
			final Player player = Manager.createPlayer(new ByteArrayInputStream(readResourceBytes(id)), mimeTypes[0]);
			player.addPlayerListener(gameCanvas);
			return player;
		}
		catch (final Exception ex)
		{
			return null;
		}
	}

	/** Redraws the screen. */
	public static void refreshScreen()
	{
		paused = true;
		gameCanvas.repaint();
		gameCanvas.serviceRepaints();
		paused = false;
	}

	public static void requestExit()
	{
		exitPending = true;
	}

	public static byte[] readRecord(final String name)
	{
		Engine.recordBusy = true;
		byte[] data = null;

		try
		{
			final RecordStore store = RecordStore.openRecordStore(name, false);
			data = store.getRecord(1);
			store.closeRecordStore();
		}
		catch (final Exception ex)
		{}

		return data;
	}


	public static void cacheResource(final int id, final int index, final Image image, final int flags)
	{
		cache.put(new Integer(0 | id), new Integer(index));
		cache.put(new Integer(0x1000000 | id), readString(index));

		if (image != null)
			cache.put(new Integer(0x2000000 | id), image);

		cache.put(new Integer(0x3000000 | id), new Integer(flags));
	}

	/** Extracts one item from data. */
	private static byte[] extractSegment(final int id)
	{
		final int totalLength = gameData.length;
		final int slotCount = readIntAt(4);
		final int position = readIntAt(8 + (id << 2));
		final int length = id == slotCount - 1 ? totalLength - position : readIntAt(8 + (id << 2) + 4) - position;
		final byte[] result = new byte[length];
		System.arraycopy(gameData, position, result, 0, length);
		return result;
	}

	public final void paint(final Graphics graphics)
	{
		if (!paused)
			return;

		app.paint(graphics);
		final Graphics g = graphics;
		g.setClip(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
		final int canvasWidth = gameCanvas.getWidth();
		final int bottomY = gameCanvas.getHeight() - 2;
		g.setFont(font);

		if (focusedItem != -1)
		{
			if (focusedImage != null)
			{
				g.drawImage(focusedImage, 2, bottomY - focusedImage.getHeight(), Graphics.LEFT | Graphics.TOP);
			}
			else if (cachedData == null)
			{
				final int x = 0;
				final int y = bottomY - 1;
				g.setColor(0);
				g.drawString(focusedText, x + 2, y, 36);
				g.drawString(focusedText, x + 3, y - 1, 36);
				g.drawString(focusedText, x + 4, y, 36);
				g.drawString(focusedText, x + 3, y + 1, 36);
				g.setColor(0xFFFFFF);
				g.drawString(focusedText, x + 3, y, 36);
			}
			else
			{
				Actor.drawText(cachedData, g, focusedText, 2, bottomY, Graphics.LEFT | Graphics.BOTTOM);
			}
		}

		if (tickCount != -1)
		{
			if (frameImage != null)
			{
				g.drawImage(frameImage, canvasWidth - 2 - frameImage.getWidth(), bottomY - frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);
			}
			else if (cachedData == null)
			{
				final int x = canvasWidth - 2;
				final int y = bottomY - 1;
				g.setColor(0);
				g.drawString(statusText, x - 1, y, 40);
				g.drawString(statusText, x, y - 1, 40);
				g.drawString(statusText, x + 1, y, 40);
				g.drawString(statusText, x, y + 1, 40);
				g.setColor(0xFFFFFF);
				g.drawString(statusText, x, y, 40);
			}
			else
			{
				Actor.drawText(cachedData, g, statusText, canvasWidth - 2 - Actor.textWidth(cachedData, statusText), bottomY, Graphics.LEFT | Graphics.BOTTOM);
			}
		}
	}

	public static Image loadImage(final int id)
	{
		Image image = null;

		if (id != -1)
		{
			final byte[] data = readResourceBytes(id);
			image = Image.createImage(data, 0, data.length);
		}

		return image;
	}

	private static DataReader openStream(String name)
	{
		byte[] data;

		if ((data = readRecord(name)) != null)
		{
			return DataReader.fromBytes(data, 0, data.length);
		}
		else
		{
			return null;
		}
	}

	public static void setSelectedIndex(final int value)
	{
		languageIndex = value;
		GameScreen.charBuffer = null;
	}

	/** Replaces the first occurrence of old string to new string. */
	private static String replaceFirst(final String source, final String from, final String to)
	{
		final int start;

		if ((start = source.indexOf(from)) >= 0)
		{
			return new StringBuffer().append(source.substring(0, start)).append(to).append(source.substring(start + from.length()))
					.toString();
		}
		else
		{
			return source;
		}
	}

	static private void closePlayer(final Player player)
	{

		if (player != null)
		{
			try
			{
				player.stop();
				player.deallocate();
				player.close();
			}
			catch (final Exception ex)
			{}
		}
	}

	protected final void showNotify()
	{
		if (gameActive)
			gameActive = false;
		else
			try
			{
				app.startApp();
			}
			catch (final Throwable ex)
			{}
	}

	public static TrialNag getSettings()
	{
		if (dialog == null)
		{
			dialog = new TrialNag();
		}

		return dialog;
	}

	public static AudioPlayer getOptions()
	{
		if (audioSystem == null)
		{
			audioSystem = new AudioPlayer();
		}

		return audioSystem;
	}

	public static void initState(final Object[] state, final DCDash dash, final Object[] bufA, final Object[] bufB, final Object[] bufC)
	{
		state[9] = new int[8];
		state[12] = new boolean[12];

		((int[]) state[9])[0] = 5000;
		((int[]) state[9])[2] = -1;
		((int[]) state[9])[4] = -1;
		((boolean[]) state[12])[6] = false;
		((int[]) state[9])[7] = -1;
		state[3] = dash;
		final Object[] e = {null, null, null, null, null, null, null, null, null, null, new int[25], new boolean[2]};
		final Object[] isr = e;
		((int[]) isr[10])[1] = -1;
		((int[]) isr[10])[6] = 0;
		((int[]) isr[10])[15] = 0;
		((int[]) isr[10])[16] = 0;
		((int[]) isr[10])[17] = 0;
		isr[4] = "";
		((int[]) isr[10])[18] = 0;
		((int[]) isr[10])[19] = 0;
		((int[]) isr[10])[20] = 0;
		((int[]) isr[10])[21] = 0;
		((int[]) isr[10])[22] = 0;
		((int[]) isr[10])[23] = 0;
		((int[]) isr[10])[24] = 0;
		state[5] = e;
		state[0] = new Menu();
		GameScreen.bufferC = bufC;
		GameScreen.bufferA = bufA;
		GameScreen.bufferB = bufB;
		((boolean[]) state[12])[5] = getString(5) != null;
		final Object[] bestTime = new Object[4];
		bestTime[3] = new boolean[1];
		gridSizes = new int[5];
		final String[][] levels = Engine.levelData.getGrid();
		gridSizes[0] = levels.length;
		gridSizes[1] = 1;
		highScores = new int[gridSizes[0]][6][gridSizes[1]];
		loadProgress();
		state[4] = bestTime;
		((boolean[]) state[12])[9] = setMenuSelection((Object[]) state[4], 2);
		state[1] = getSettings();
		((boolean[]) state[12])[6] = ((TrialNag) state[1]).getType() == 4;
		((boolean[]) state[12])[8] = ((TrialNag) state[1]).handleCommand(2);

		try
		{
			final Object[] closer = new Object[10];
			Actor.init(closer, null, null, Font.getFont(32, 0, 8), 0, -1);
			emptyArgs = closer;
		}
		catch (final IOException ex)
		{}

		openStream("gamedata");
		((int[]) state[9])[2] = -1;

		if (getString(7) != null)
		{
			((int[]) state[9])[4] = languageIndex;
		}
		else if (itemData.length == 1)
		{
			((int[]) state[9])[4] = 0;
		}

		DataReader reader;

		if ((reader = openStream("settings")) != null)
		{
			try
			{
				((int[]) state[9])[4] = reader.readInt();

				if (((int[]) state[9])[4] < 0 || ((int[]) state[9])[4] >= itemData.length)
				{
					((int[]) state[9])[4] = 0;
				}

				((DCDash) state[3]).start(((int[]) state[9])[4]);
				((boolean[]) state[12])[3] = reader.readBoolean();
			}
			catch (final EOFException ex)
			{}
		}

		loadingFlag = false;
	}
}
