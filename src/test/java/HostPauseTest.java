/*
 * Checks that pauseApp sets the battle's loop thread to null and lets it finish, and that startApp
 * shows the same battle again with a new live thread. The first wait is needed because the
 * battle's thread may not exist yet when the battle is first shown.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HostPauseTest {
	@Test
	public void pauseAppStopsTheBattleLoopAndStartAppRestartsIt() throws Exception {
		SeaBattleCanvas battle = Host.battle(0, 7);
		Host.waitFor(() -> Host.get(battle, "thread") != null);
		Thread loop = (Thread) Host.get(battle, "thread");
		VoyageMidlet.instance.pauseApp();
		assertNull(Host.get(battle, "thread"));
		Host.waitFor(() -> !loop.isAlive());

		VoyageMidlet.instance.startApp();
		assertSame(battle, Host.current());
		assertTrue(((Thread) Host.get(battle, "thread")).isAlive());
	}
}
