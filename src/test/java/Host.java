/*
 * Shared by every test: starts VoyageMidlet once in MicroEmulator's headless host and keeps the
 * MenuCanvas it first shows. Each scene is built from the one before: start menu, then voyage,
 * then battle. Tests reach private state by reflection through get, set and number, and wait on
 * the host's threads by polling with waitFor. Screen changes go through the host's event queue, so
 * any call that switches screens must be followed by shown before the test touches the new screen.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/*
 * Starts VoyageMidlet once per test JVM in MicroEmulator's Headless host, hands on the host's
 * commands and reads what the program keeps.
 */
final class Host {
	static MenuCanvas menu;

	static synchronized MenuCanvas start() throws Exception {
		if (menu == null) {
			org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "VoyageMidlet" });
			// The wait ends only once a MenuCanvas is current, so the menu field never holds
			// another kind of screen.
			waitFor(() -> current() instanceof MenuCanvas);
			menu = (MenuCanvas) current();
		}
		return menu;
	}

	/*
	 * Skips the splash with a key, waits for the cover to create the screens and shows the start
	 * screen.
	 */
	static MenuCanvas mainMenu() throws Exception {
		start();
		// State 0 is the splash, which key -5 skips; from any other state no key is sent.
		if (menu.state == 0)
			menu.keyPressed(-5);
		// gameScreen is created in the background, so the start screen is shown only after it
		// exists.
		waitFor(() -> get(VoyageMidlet.instance, "gameScreen") != null);
		VoyageMidlet.instance.showStartScreen();
		return menu;
	}

	/*
	 * Starts a game saved under the name and sets sail on the voyage screen.
	 */
	static GameCanvas voyage(String name, int shipType) throws Exception {
		mainMenu();
		VoyageMidlet.recordName = name;
		VoyageMidlet.instance.newGame(shipType);
		GameCanvas voyage = shown(GameCanvas.class);
		// Key -7 on the new voyage sets sail, so callers start at sea rather than in port.
		voyage.keyPressed(-7);
		return voyage;
	}

	/*
	 * Opens the battle that the voyage's yes answer opens, with the fleet of that level coming
	 * from that direction.
	 */
	static SeaBattleCanvas battle(int level, int direction) throws Exception {
		voyage("battle", 0);
		VoyageMidlet.instance.showGame(level, direction, false);
		return shown(SeaBattleCanvas.class);
	}

	/*
	 * The first ship of the battle's fleet that is still in play.
	 */
	static Ship firstShip(SeaBattleCanvas battle) {
		WolfPack fleet = (WolfPack) get(battle, "fleet");
		// The walk holds the battle's lock and runs to its end, so the fleet is left with no walk
		// half done for the next caller.
		synchronized (battle) {
			fleet.hasNextAlive();
			Ship ship = fleet.nextShip();
			while (fleet.hasNextAlive())
				fleet.nextShip();
			return ship;
		}
	}

	static int number(Object owner, String name) {
		return ((Integer) get(owner, name)).intValue();
	}

	/*
	 * A seeded Random whose first nextInt() % divisor is the remainder.
	 */
	static Random seeded(int divisor, int remainder) {
		// Seeds are tried from 0 upward, and the match is returned as a fresh Random with the same
		// seed so its first nextInt repeats. Java's % keeps the dividend's sign, so a remainder of
		// -1 needs a negative odd first int.
		for (long seed = 0;; seed++)
			if (new Random(seed).nextInt() % divisor == remainder)
				return new Random(seed);
	}

	static Displayable current() {
		return VoyageMidlet.display == null ? null : VoyageMidlet.display.getCurrent();
	}

	/*
	 * setCurrent takes effect later, in the host's event queue: this lets the queue run past what
	 * is in it now, then waits for a screen of that class.
	 */
	static <T> T shown(Class<T> type) throws InterruptedException {
		AtomicBoolean reached = new AtomicBoolean();
		// callSerially's task runs after the events already queued, so once reached is set, any
		// screen switch queued earlier has taken effect.
		VoyageMidlet.display.callSerially(() -> reached.set(true));
		waitFor(() -> reached.get() && type.isInstance(current()));
		return type.cast(current());
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 20 s, and fails with an AssertionError rather than hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	static int key(int gameAction) {
		// Key codes come from the menu canvas, so start must have run first.
		return menu.getKeyCode(gameAction);
	}

	/*
	 * Hands the screen's command of that type to its listener, as the host does.
	 */
	static void command(Displayable screen, int type) throws Exception {
		// getCommands and getCommandListener are called through reflection. Only the first command
		// of the given type is fired, and if there is none the test fails.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(screen)) {
			if (((Command) c).getCommandType() == type) {
				((CommandListener) listener.invoke(screen)).commandAction((Command) c, screen);
				return;
			}
		}
		throw new AssertionError("no command of type " + type);
	}

	static Object get(Object owner, String name) {
		try {
			return field(owner, name).get(owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object owner, String name, Object value) throws Exception {
		field(owner, name).set(owner, value);
	}

	private static Field field(Object owner, String name) throws NoSuchFieldException {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
