import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The joining side applies a death its host reports (byte 13 of an actor's record): an actor of
 * kind 3, which the host hides at state 7, is hidden here too, so its animation step leaves it.
 */
public class LinkPeerDeathTest {

	@Test
	public void aDeadKindThreeActorFromTheHostIsHiddenAndNoLongerAnimated() {
		GameScreen.link = new BluetoothLink(385);
		GameScreen.syncCountdown = 0;
		f.m_bUS = 3;
		f.m_mar_cp = new Actor[] { new Actor(), new Actor(), new Actor() };
		Actor actor = f.m_mar_cp[1];
		actor.kind = 3;
		actor.health = 1024;
		actor.visible = true;
		f.m_Zar_B = new byte[] { -1, -1, -1, -1 };
		f.m_aaar_B = new byte[4];
		f.m_Rar_ce = new Vertex[1];
		byte[] received = GameScreen.link.recvBuffer;
		// Bytes 3 to 6 name pending effects; -1 is none.
		Arrays.fill(received, 3, 7, (byte) -1);
		// Record 1 starts at 7 + 19: death code 7 in byte 13, health 0 in byte 14.
		received[26 + 13] = 7;

		GameScreen.writeLocalState();
		Sequencer.step(actor);

		assertTrue(actor.hit);
		assertFalse(actor.visible);
	}
}
