import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas with its own thread, which loads resources and drives input, the world step and link
 * play at one frame per 77 ms.
 */
public class GameScreen extends GameCanvas implements Runnable {

	final int frameTime;

	long frameDuration;

	Thread gameThread;

	public GameScreen() {
		super();
		// runFrame paces with the literal 77, not with this field.
		this.frameTime = 77;
		this.gameThread = new Thread(this);
	}

	static final int[] encA = { 1953300480 };
	static int[] m_aar_I;
	static int centerX;
	static boolean freshStore;
	static boolean unusedFlagG;
	static boolean linkHandshakeDone;
	static BluetoothLink link;
	static int centerY;
	static boolean vibrationEnabled;
	static short points;
	private Random random = new Random();
	static int animFrame = 0;
	static String[] strings;
	static BitmapFont font;
	static byte currentLevel;
	static boolean readyToSend;
	static Image cornerImage;

	static {
		// 88, 110 is the middle of the 176 x 220 screen.
		GameScreen.centerX = 88;
		GameScreen.freshStore = false;
		GameScreen.unusedFlagG = false;
		GameScreen.linkHandshakeDone = false;
		GameScreen.centerY = 110;
		GameScreen.vibrationEnabled = true;
		GameScreen.points = 0;
		GameScreen.readyToSend = true;
	}

	static final int[] encB = { 778922340 };
	static boolean turnAcceleration = true;
	static int totalTime;
	static final int[] encC = { 1836069376 };
	static byte linkCommand;
	static boolean loading = true;
	static byte maxTurnSpeed = 4;
	static boolean autoAim = true;
	static boolean unusedFlagU;
	static final int[] encD = { 1836069632 };
	static final int[] encE = { 1296647276, 1702112586, 1634872659, 1769628928 };
	static String recordStoreName = "clone";
	static boolean consumeKey;
	static byte turnSpeed;
	static byte phase;
	static int unusedIntV = 400;
	int fallbackKey = 35;
	static int menuMusicIndex = 11;
	static byte keyRepeatCounter;
	static boolean startRequested;
	static byte flashTimer;
	static boolean levelMusicEnabled;
	boolean virtualKey = false;
	static boolean altFlag;
	static boolean running = true;
	/**
	 * Swaps the actions bound to keys 1/3 and 7/9.
	 */
	static byte keyLayout;
	static boolean unusedFlagAm = true;
	static boolean unusedFlagAr;
	static boolean menuActive = true;
	static boolean squadMenuOpen;
	static boolean touchEnabled;
	int unusedCounter = 2;
	static final int[] encF = { 1836069120 };
	static final int[] encG = { 1644167168 };
	static short[] levelScores;
	static final int[] encH = { 1852571648 };
	static boolean consoleGameActive;
	static Image logoImage;
	static Image splashImage;
	static int nameSlot = 1;
	static final int[] encI = { 1869742080 };
	static final int[] encJ = { 1869766502 };
	boolean unusedFlagV = false;
	static Image[] animImages;
	static final int[] encK = { 1819934720 };
	static int unusedIntAi;
	static int unusedIntAj;
	static final int[] encL = { 795700480 };
	boolean oneShotKey;
	boolean repeatKey;
	int lastKey;
	static String[] levelNames;
	static boolean unusedFlagAs = true;
	static int linkIdleFrames;
	static int syncCountdown = 5;
	static byte screenMode = -1;
	static int highestLevel;
	boolean pressHandled = true;
	static byte levelTrackCount = 6;
	static boolean soundEnabled = true;
	// Bit set of the currently held game keys.
	static short keyBits;

	/**
	 * One world step; nothing runs while Game.checkLevelExit() is true.
	 */
	public final void updateWorld() {
		if (!Game.checkLevelExit()) {
			ScriptRunner.checkWait();
			// With several entries, Game.separationPartner cycles over 1..Game.actorCount-1 and skips 0, so Game.actorCount = 4 runs 1,
			// 2, 3, 1. With a single entry it stays 0.
			if (++Game.separationPartner >= Game.actorCount) {
				if (Game.actorCount > 1)
					Game.separationPartner = 1;
				else
					Game.separationPartner = 0;
			}
			Game.findUseTarget();
			Game.updatePlayerLight();

			ScriptRunner.step();
			final Actor[] players = Game.actors;
			for (int i = 0; i < Game.actorCount; i++) {
				final Actor player = players[i];
				if (!ScriptRunner.running)
					ActorAI.step(player);
				else if (player.fireDelay > 0)
					player.fireDelay--;
				if (i != 0 && !player.dead && player.solid) {
					Engine.keepApart(player, 0);
					Engine.keepApart(players[i], Game.separationPartner);
				}
				Engine.physicsStep(player);
				if (!player.dead)
					Engine.standOnEntities(i);
				if (player.solid)
					Game.decayCorpse(player);
				Game.decayAimSpread(player);
			}
			// In link mode the rest of the step is skipped when handleLinkState returns true.
			if (!Game.linkGameActive || !this.handleLinkState()) {
				Game.updateLifts();
				for (int i = 0; i < Game.actorCount; i++)
					Sequencer.step(players[i]);
				// The Game.respawnCooldown countdown runs only outside link mode or on the BluetoothLink.isServer side.
				if (!Game.linkGameActive || BluetoothLink.isServer) {
					Game.advanceRespawnCheckpoint();
					if (Game.respawnCooldown <= 0) {
						if (Game.nextCheckpoint < Game.checkpointCells.length && Game.tryRespawnDeadActor()) {
							// Resets to 100 frames, about 7.7 s at 77 ms per frame.
							Game.respawnCooldown = 100;
						}
					} else
						Game.respawnCooldown--;
				}
				ActorAI.tick();
				Engine.clearMoveDirections();
				Game.updateShots();
				Game.tickFireDelay();
				Game.updateWeaponSwitch();
				Game.tickReloadTimer();
				Game.settleWeaponRecoil();
				Game.advanceWeaponSway();
				if (Game.levelSpecialState != 0) {
					Game.updateVortex();
				}
				Game.pickUpNearbyItems();
				Game.regenerateHealth();
				Game.updateDoors();
				Game.tickEffects();
			}
		}
	}

	/**
	 * One frame, padded to 77 ms. Outside link mode the world advances only while the menu is
	 * closed. In link mode it advances only after startRequested, which is set when the peer's
	 * byte 1 reads 1.
	 */
	final void runFrame() {
		final long startTime = System.currentTimeMillis();

        if (GameScreen.consoleGameActive) {
            ConsoleGame.tick();
        } else if (!Game.linkGameActive) {
            if (!GameScreen.menuActive) {
                this.updateWorld();
                Game.updateCamera();
                Game.collectVisibleCells(Game.fullScreenBounds, Game.cameraCell);
                Game.renderVisibleCells(Game.visibleCellList);
            }
        } else if (BluetoothLink.connected) {
            if (GameScreen.startRequested) {
                this.updateWorld();
                Game.updateCamera();
                Game.collectVisibleCells(Game.fullScreenBounds, Game.cameraCell);
                Game.renderVisibleCells(Game.visibleCellList);
            } else if (GameScreen.link.recvBuffer[1] == 1) {
                GameScreen.startRequested = true;
            } else {
                // Before the start, each packet is dropped so that the next one is awaited.
                BluetoothLink.ioDone = false;
            }
        } else if (GameScreen.startRequested) {
            // After a start, link mode with BluetoothLink.connected false is left.
            Menu.exitToMenu((byte) -1);
            Game.linkGameActive = false;
        }

		repaint();
		serviceRepaints();
		final long endTime = System.currentTimeMillis();
		final long elapsed = endTime - startTime;
		this.frameDuration = elapsed;
		GameScreen.totalTime += elapsed;
		// Short frames sleep out the rest of the 77 ms, and totalTime counts the padded length: 30
		// ms of work sleeps 47 ms and adds 77. Longer frames add their real time.
		if (elapsed < 77L) {
			GameScreen.totalTime += 77L - elapsed;
			try {
				Thread.sleep(77L - elapsed);
			} catch (Exception ex5) {
			}
		}
	}

	private final boolean handleLinkState() {
		// Counts frames since the last handled packet and is reset when one arrives.
		++GameScreen.linkIdleFrames;
		if (GameScreen.linkHandshakeDone) {
			if (BluetoothLink.connected && !BluetoothLink.ioDone) {
				if (BluetoothLink.isServer) {
					byte dir = GameScreen.link.recvBuffer[10];
					final Actor remote = Game.actors[Game.actorCount - 1];
					if (dir != 0) {
						// Between packets the last direction code is replayed each frame against
						// the current facing. With facing = (a, b), code 1 gives (a, b), -1 gives
						// (-a, -b), 2 gives (b, -a) and any other code gives (-b, a).
						if (dir == -1 || dir == 1) {
							remote.moveDirection[0] = remote.facing[0] * dir;
							remote.moveDirection[1] = remote.facing[1] * dir;
						} else if (dir == 2) {
							remote.moveDirection[0] = remote.facing[1];
							remote.moveDirection[1] = -remote.facing[0];
						} else {
							remote.moveDirection[0] = -remote.facing[1];
							remote.moveDirection[1] = remote.facing[0];
						}
					}
				} else {
					int offset = 7;
					// Received full records start at byte 7 and are 19 bytes each, so the
					// direction of player i sits at 7 + 19 * i + 10. For player 2 that is byte 55.
					for (int i = 0; i < Game.actorCount; ++i, offset += 19) {
						final Actor player = Game.actors[i];
						byte dir = GameScreen.link.recvBuffer[offset + 10];
						if (dir != 0) {
							if (dir == -1 || dir == 1) {
								player.moveDirection[0] = player.facing[0] * dir;
								player.moveDirection[1] = player.facing[1] * dir;
							} else if (dir == 2) {
								player.moveDirection[0] = player.facing[1];
								player.moveDirection[1] = -player.facing[0];
							} else {
								player.moveDirection[0] = -player.facing[1];
								player.moveDirection[1] = player.facing[0];
							}
						}
					}
				}
			}
			if (BluetoothLink.connected && BluetoothLink.ioDone) {
				GameScreen.linkIdleFrames = 0;
				if (BluetoothLink.isServer) {
					syncAsServer();
				} else {
					syncAsClient();
				}
				// A true result means code 2 or 3 was handled. BluetoothLink.ioDone stays set and updateWorld
				// skips the rest of its step.
				if (handleCommands()) {
					return true;
				}
				BluetoothLink.ioDone = false;
				// The first five handled packets only exchange data. Received state is applied
				// only once this reaches 0.
				if (GameScreen.syncCountdown > 0) {
					GameScreen.syncCountdown--;
				}
			}
		} else if (BluetoothLink.connected && BluetoothLink.ioDone) {
			// Handshake: until the peer's byte 0 reads 1, each packet is answered with byte 0 = 1
			// and nothing else is applied.
			GameScreen.link.sendBuffer[0] = 1;
			if (GameScreen.link.recvBuffer[0] == 1) {
				GameScreen.linkHandshakeDone = true;
			}
			BluetoothLink.ioDone = false;
		}
		return false;
	}

	// Fills the outgoing link buffer with the local player and applies the received state of all players.
	static final void syncAsClient() {
		final Actor player = Game.actors[0];
		final int posX = player.x >> 16;
		final int posY = player.y >> 16;
		final int posZ = player.z >> 16;
		// Compact outgoing packet. Bytes 0-5 hold the whole parts of x, y and z as big-endian
		// 16-bit values. The fraction of the 16.16 coordinate is dropped and only the low 16 bits
		// of the whole part survive, so a x of 0x01238000 sends 0x01, 0x23.
		GameScreen.link.sendBuffer[0] = (byte) (posX >> 8 & 0xFF);
		GameScreen.link.sendBuffer[1] = (byte) (posX & 0xFF);
		GameScreen.link.sendBuffer[2] = (byte) (posY >> 8 & 0xFF);
		GameScreen.link.sendBuffer[3] = (byte) (posY & 0xFF);
		GameScreen.link.sendBuffer[4] = (byte) (posZ >> 8 & 0xFF);
		GameScreen.link.sendBuffer[5] = (byte) (posZ & 0xFF);
		GameScreen.link.sendBuffer[6] = (byte) (Game.cameraYaw >> 8 & 0xFF);
		GameScreen.link.sendBuffer[7] = (byte) (Game.cameraYaw & 0xFF);
		GameScreen.link.sendBuffer[8] = (byte) Game.cameraCell;
		GameScreen.link.sendBuffer[9] = player.state;
		// Byte 10 encodes the movement vector relative to the facing vector facing: 0 is still, 1
		// along it, -1 against it, and 2 and 3 are the two perpendicular turns. Anything matching
		// none of the first three tests is sent as 3. Every receiver rebuilds moveDirection from the
		// same codes, so all sides must change together.
		if (player.moveDirection[0] == 0 && player.moveDirection[1] == 0 && player.moveDirection[2] == 0) {
			GameScreen.link.sendBuffer[10] = 0;
		} else {
			GameScreen.link.sendBuffer[10] = 1;
			if (player.moveDirection[0] == player.facing[0]) {
				GameScreen.link.sendBuffer[10] = 1;
			} else if (player.moveDirection[0] == -player.facing[0]) {
				GameScreen.link.sendBuffer[10] = -1;
			} else if (player.moveDirection[0] == player.facing[1]) {
				GameScreen.link.sendBuffer[10] = 2;
			} else {
				GameScreen.link.sendBuffer[10] = 3;
			}
		}
		GameScreen.link.sendBuffer[11] = player.level;
		GameScreen.link.sendBuffer[12] = (byte) Game.currentWeapon;
		GameScreen.link.sendBuffer[13] = player.speed;
		final Actor[] players = Game.actors;
		GameScreen.link.sendBuffer[14] = 0;
		GameScreen.link.sendBuffer[14] |= (byte) (Game.firedThisFrame ? 1 : 0);
		GameScreen.link.sendBuffer[15] = Game.destroyedEntityLog[0];
		GameScreen.link.sendBuffer[16] = Game.destroyedEntityLog[1];
		GameScreen.link.sendBuffer[17] = Game.destroyedEntityLog[2];
		GameScreen.link.sendBuffer[18] = Game.destroyedEntityLog[3];
		int offset = 19;
		// From byte 19 there is one health byte per player, with slot 0 and the last slot swapped.
		// With one player both swaps pick players[0].
		for (int j = 0; j < Game.actorCount; ++j, ++offset) {
			Actor player2 = players[j];
			if (j == 0)
				player2 = players[Game.actorCount - 1];
			if (j == Game.actorCount - 1)
				player2 = players[0];
			int health = player2.health;
			// Health encoding shared with syncAsServer: a positive value is sent as is, a
			// negative one as -state, or as -125 when solid is false. The receiver turns -125 into
			// health = -31.
			if (health < 0) {
				health = -player2.state;
				if (!player2.solid) {
					health = -125;
				}
			}
			GameScreen.link.sendBuffer[offset] = (byte) health;
		}
		// Incoming records follow the layout built in syncAsServer: header bytes 0-6, then 19
		// bytes per player.
		if (GameScreen.syncCountdown == 0) {
			if (GameScreen.link.recvBuffer[0] == 1) {
				Game.spawnMuzzleFlash(players[Game.actorCount - 1]);
			}
			Game.peerDestroyedEntities[0] = GameScreen.link.recvBuffer[3];
			Game.peerDestroyedEntities[1] = GameScreen.link.recvBuffer[4];
			Game.peerDestroyedEntities[2] = GameScreen.link.recvBuffer[5];
			Game.peerDestroyedEntities[3] = GameScreen.link.recvBuffer[6];
			Game.applyPeerDestroyedEntities(Game.peerDestroyedEntities);
			int base = 7;
			for (int index = 0; index < Game.actorCount; ++index, base += 19) {
				final Actor player3 = players[index];
				// Peer health can only lower health, and only for a player still alive here.
				if (GameScreen.link.recvBuffer[base + 14] < player3.health && !players[index].dead) {
					player3.health = (short) GameScreen.link.recvBuffer[base + 14];
				}
				// Record 0 is never overwritten, and the last record is skipped once that player
				// is dead.
				if (index != 0 && (index != Game.actorCount - 1 || !players[index].dead)) {
					// A byte 14 of 101 is what syncAsServer sends for the player whose index
					// equals Game.respawnedActorIndex.
					if (player3.dead && GameScreen.link.recvBuffer[base + 14] == 101) {
						Game.reviveActor(player3);
						GameScreen.link.sendBuffer[base + player3.index] = (byte) player3.health;
					}
					// Rebuilds a 16.16 coordinate from a big-endian whole part. The high byte
					// keeps its sign and the low byte is masked to 0..255, so bytes -1 and 0x38
					// give -200, stored as -200 << 16.
					player3.x = (GameScreen.link.recvBuffer[base] << 8 | (GameScreen.link.recvBuffer[base + 1] & 0xFF)) << 16;
					player3.y = (GameScreen.link.recvBuffer[base + 2] << 8 | (GameScreen.link.recvBuffer[base + 3] & 0xFF)) << 16;
					player3.z = (GameScreen.link.recvBuffer[base + 4] << 8 | (GameScreen.link.recvBuffer[base + 5] & 0xFF)) << 16;
					player3.yaw = (short) (GameScreen.link.recvBuffer[base + 6] << 8 | (GameScreen.link.recvBuffer[base + 7] & 0xFF));
					// angle must be a valid index into both Engine.sin and Engine.cos. The facing
					// vector is the negated table pair.
					player3.facing[0] = -Engine.sin[player3.yaw];
					player3.facing[1] = -Engine.cos[player3.yaw];
					player3.cell = (short) GameScreen.link.recvBuffer[base + 8];
					if (!player3.dead) {
						player3.state = GameScreen.link.recvBuffer[base + 9];
					}
					final byte dir = GameScreen.link.recvBuffer[base + 10];
					if (dir != 0) {
						if (dir == -1 || dir == 1) {
							player3.moveDirection[0] = player3.facing[0] * dir;
							player3.moveDirection[1] = player3.facing[1] * dir;
						} else if (dir == 2) {
							player3.moveDirection[0] = player3.facing[1];
							player3.moveDirection[1] = -player3.facing[0];
						} else {
							player3.moveDirection[0] = -player3.facing[1];
							player3.moveDirection[1] = player3.facing[0];
						}
						player3.speed = GameScreen.link.recvBuffer[base + 17];
						player3.velocity[0] = player3.speed * player3.moveDirection[0];
						player3.velocity[1] = player3.speed * player3.moveDirection[1];
					} else {
						player3.moveDirection[0] = 0;
						player3.moveDirection[1] = 0;
					}
					player3.level = GameScreen.link.recvBuffer[base + 11];
					// Byte 12 packs mode in the low 7 bits and locked in the sign bit. A value of
					// -125 (0x83) gives mode = 3 and locked true.
					player3.weapon = (byte) (GameScreen.link.recvBuffer[base + 12] & Byte.MAX_VALUE);
					if (GameScreen.link.recvBuffer[base + 12] < 0) {
						player3.weaponDrawn = true;
					} else {
						player3.weaponDrawn = false;
					}
				}
				// A non-zero byte 13 marks a death, and it is applied once because dead is set
				// here. A value of zero or more becomes state; a negative one sets health to -31.
				if (GameScreen.link.recvBuffer[base + 13] != 0 && !player3.dead) {
					player3.dead = true;
					player3.state = 7;
					if (player3.kind == 2)
						player3.state = 6;
					player3.health = -1;
					if (GameScreen.link.recvBuffer[base + 13] >= 0) {
						player3.state = GameScreen.link.recvBuffer[base + 13];
					} else {
						player3.health = -31;
						Game.gibActor(player3, true);
					}
					player3.step = 0;
					// Above kind 2 there is no death animation (state 7 has no row in Sequencer's
					// tables); the peer hides such an actor when it dies.
					if (player3.kind > 2)
						player3.visible = false;
					Game.dropWeaponPickup(player3);
				}
				player3.order = GameScreen.link.recvBuffer[base + 15];
				player3.orderTimer = GameScreen.link.recvBuffer[base + 16];
			}
			// Byte 1 carries the peer's Game.activatedTargetId. A new non-zero value is adopted into Game.interactTargetId, and
			// if the two outer players sit in different cells, the local player is moved to the
			// middle of the last player's cell.
			if (GameScreen.link.recvBuffer[1] != 0 && Game.interactTargetId != GameScreen.link.recvBuffer[1]) {
				Game.interactTargetId = GameScreen.link.recvBuffer[1];
				Game.activateInteractTarget();
				if (Game.actors[0].cell != Game.actors[Game.actorCount - 1].cell) {
					final Frame cell = Game.levelCells[Game.actors[Game.actorCount - 1].cell];
					// + binds tighter than >>, so this is the midpoint: bounds of 100 and 300 give
					// 200.
					Game.actors[0].x = cell.maxX + cell.minX >> 1;
					Game.actors[0].y = cell.maxY + cell.minY >> 1;
					Game.actors[0].z = cell.maxZ + cell.minZ >> 1;
					Game.actors[0].cell = Game.actors[Game.actorCount - 1].cell;
				}
			}
		}
	}

	/**
	 * Counterpart of syncAsClient, run where BluetoothLink.isServer is true. It reads the compact packet into
	 * the last player and sends full 19-byte records for every player.
	 */
	static final void syncAsServer() {
		final Actor[] players = Game.actors;
		final Actor remote = players[Game.actorCount - 1];
		if (GameScreen.syncCountdown == 0) {
			remote.x = (GameScreen.link.recvBuffer[0] << 8 | (GameScreen.link.recvBuffer[1] & 0xFF)) << 16;
			remote.y = (GameScreen.link.recvBuffer[2] << 8 | (GameScreen.link.recvBuffer[3] & 0xFF)) << 16;
			remote.z = (GameScreen.link.recvBuffer[4] << 8 | (GameScreen.link.recvBuffer[5] & 0xFF)) << 16;
			// While the remote player is dead, its facing, cell and state keep their local values.
			if (!remote.dead) {
				remote.yaw = (short) (GameScreen.link.recvBuffer[6] << 8 | (GameScreen.link.recvBuffer[7] & 0xFF));
				remote.facing[0] = -Engine.sin[remote.yaw];
				remote.facing[1] = -Engine.cos[remote.yaw];
				remote.cell = (short) GameScreen.link.recvBuffer[8];
				remote.state = GameScreen.link.recvBuffer[9];
			}
			final byte dir = GameScreen.link.recvBuffer[10];
			if (dir != 0) {
				if (dir == -1 || dir == 1) {
					remote.moveDirection[0] = remote.facing[0] * dir;
					remote.moveDirection[1] = remote.facing[1] * dir;
				} else if (dir == 2) {
					remote.moveDirection[0] = remote.facing[1];
					remote.moveDirection[1] = -remote.facing[0];
				} else {
					remote.moveDirection[0] = -remote.facing[1];
					remote.moveDirection[1] = remote.facing[0];
				}
				remote.speed = GameScreen.link.recvBuffer[13];
				remote.velocity[0] = remote.speed * remote.moveDirection[0];
				remote.velocity[1] = remote.speed * remote.moveDirection[1];
			}
			remote.level = GameScreen.link.recvBuffer[11];
			remote.weapon = GameScreen.link.recvBuffer[12];
			// Here byte 12 is taken whole, and any non-zero value sets locked.
			if (remote.weapon != 0) {
				remote.weaponDrawn = true;
			} else {
				remote.weaponDrawn = false;
			}
			if (GameScreen.link.recvBuffer[14] == 1) {
				Game.spawnMuzzleFlash(players[Game.actorCount - 1]);
			}
			Game.peerDestroyedEntities[0] = GameScreen.link.recvBuffer[15];
			Game.peerDestroyedEntities[1] = GameScreen.link.recvBuffer[16];
			Game.peerDestroyedEntities[2] = GameScreen.link.recvBuffer[17];
			Game.peerDestroyedEntities[3] = GameScreen.link.recvBuffer[18];
			Game.applyPeerDestroyedEntities(Game.peerDestroyedEntities);
			int offset = 19;
			for (int index = 0; index < Game.actorCount; ++index, ++offset) {
				final Actor player = players[index];
				// Dead players and the player whose index equals Game.respawnedActorIndex take no health from the
				// peer.
				if (player.dead || player.index == Game.respawnedActorIndex) {
					continue;
				}
				final byte health = GameScreen.link.recvBuffer[offset];
				// Zero counts as not positive. It sets health and state to 0, so the player is marked
				// dead below.
				if (health > 0) {
					if (health < player.health) {
						player.health = (short) health;
					}
				} else {
					player.health = 0;
					if (health == -125) {
						player.health = -31;
						Game.gibActor(player, true);
					} else {
						player.state = (byte) (-health);
					}
				}
				if (player.health <= 0) {
					player.dead = true;
					player.step = 0;
					Game.dropWeaponPickup(player);
				}
			}
		}
		// The reply is rebuilt on every handled packet, also while syncCountdown is still running.
		// Byte 2 is never written here.
		GameScreen.link.sendBuffer[0] = 0;
		GameScreen.link.sendBuffer[0] |= (byte) (Game.firedThisFrame ? 1 : 0);
		GameScreen.link.sendBuffer[1] = Game.activatedTargetId;
		GameScreen.link.sendBuffer[3] = Game.destroyedEntityLog[0];
		GameScreen.link.sendBuffer[4] = Game.destroyedEntityLog[1];
		GameScreen.link.sendBuffer[5] = Game.destroyedEntityLog[2];
		GameScreen.link.sendBuffer[6] = Game.destroyedEntityLog[3];
		int base = 7;
		// Record i starts at 7 + 19 * i, and slot 0 and the last slot are swapped as in
		// syncAsClient.
		for (int index = 0; index < Game.actorCount; ++index, base += 19) {
			Actor player2 = players[index];
			if (index == 0)
				player2 = players[Game.actorCount - 1];
			if (index == Game.actorCount - 1)
				player2 = players[0];
			final int posX = player2.x >> 16;
			final int posY = player2.y >> 16;
			final int posZ = player2.z >> 16;
			GameScreen.link.sendBuffer[base] = (byte) (posX >> 8 & 0xFF);
			GameScreen.link.sendBuffer[base + 1] = (byte) (posX & 0xFF);
			GameScreen.link.sendBuffer[base + 2] = (byte) (posY >> 8 & 0xFF);
			GameScreen.link.sendBuffer[base + 3] = (byte) (posY & 0xFF);
			GameScreen.link.sendBuffer[base + 4] = (byte) (posZ >> 8 & 0xFF);
			GameScreen.link.sendBuffer[base + 5] = (byte) (posZ & 0xFF);
			// The last record holds players[0]. Its bytes 6-7 carry Game.cameraYaw, and its byte 12
			// carries Game.currentWeapon with the sign bit set when non-zero.
			if (index == Game.actorCount - 1) {
				GameScreen.link.sendBuffer[base + 6] = (byte) (Game.cameraYaw >> 8 & 0xFF);
				GameScreen.link.sendBuffer[base + 7] = (byte) (Game.cameraYaw & 0xFF);
			} else {
				GameScreen.link.sendBuffer[base + 6] = (byte) (player2.yaw >> 8 & 0xFF);
				GameScreen.link.sendBuffer[base + 7] = (byte) player2.yaw;
			}
			GameScreen.link.sendBuffer[base + 8] = (byte) player2.cell;
			GameScreen.link.sendBuffer[base + 9] = player2.state;
			if (player2.moveDirection[0] == 0 && player2.moveDirection[1] == 0 && player2.moveDirection[2] == 0) {
				GameScreen.link.sendBuffer[base + 10] = 0;
			} else {
				GameScreen.link.sendBuffer[base + 10] = 1;
				if (player2.moveDirection[0] == player2.facing[0]) {
					GameScreen.link.sendBuffer[base + 10] = 1;
				} else if (player2.moveDirection[0] == -player2.facing[0]) {
					GameScreen.link.sendBuffer[base + 10] = -1;
				} else if (player2.moveDirection[0] == player2.facing[1]) {
					GameScreen.link.sendBuffer[base + 10] = 2;
				} else {
					GameScreen.link.sendBuffer[base + 10] = 3;
				}
				// Byte 17 is only refreshed while moving, so a still player keeps its last sent
				// value.
				GameScreen.link.sendBuffer[base + 17] = player2.speed;
			}
			GameScreen.link.sendBuffer[base + 11] = player2.level;
			GameScreen.link.sendBuffer[base + 12] = player2.weapon;
			if (index == Game.actorCount - 1) {
				GameScreen.link.sendBuffer[base + 12] = (byte) Game.currentWeapon;
				if (Game.currentWeapon != 0) {
					GameScreen.link.sendBuffer[base + 12] |= Byte.MIN_VALUE;
				}
			} else if (player2.weaponDrawn) {
				GameScreen.link.sendBuffer[base + 12] |= Byte.MIN_VALUE;
			}
			// Byte 13 is latched on the first frame of death and kept until the player is alive
			// again. Codes 9 and 10 are sent as 8 and 7, and -1 is sent when solid is false.
			if (player2.dead) {
				if (GameScreen.link.sendBuffer[base + 13] == 0) {
					GameScreen.link.sendBuffer[base + 13] = player2.state;
					if (GameScreen.link.sendBuffer[base + 13] == 9)
						GameScreen.link.sendBuffer[base + 13] = 8;
					if (GameScreen.link.sendBuffer[base + 13] == 10) {
						GameScreen.link.sendBuffer[base + 13] = 7;
					}
					if (!player2.solid) {
						GameScreen.link.sendBuffer[base + 13] = -1;
					}
				}
			} else {
				GameScreen.link.sendBuffer[base + 13] = 0;
			}
			// Values below -101 are clamped to -101, and 101 is reserved for the index == Game.respawnedActorIndex
			// player.
			if (player2.index != Game.respawnedActorIndex)
				GameScreen.link.sendBuffer[base + 14] = ((player2.health < -101) ? -101 : ((byte) player2.health));
			else
				GameScreen.link.sendBuffer[base + 14] = 101;
			GameScreen.link.sendBuffer[base + 15] = player2.order;
			GameScreen.link.sendBuffer[base + 16] = player2.orderTimer;
		}
	}

	/**
	 * Runs only with soundEnabled and levelMusicEnabled. Names are built as prefix + index + suffix, and a
	 * negative levelTrackCount is first replaced by the count of consecutive existing indices from 0.
	 */
	private static final void loadLevelTrack(final int level) {
		if (GameScreen.soundEnabled && GameScreen.levelMusicEnabled) {
			try {
				if (MediaManager.instance == null)
					MediaManager.init(NET_Lizard.gameScreen);
				MediaManager.longLoopIndex = GameScreen.levelMusicEnabled ? 0 : -1;
				final String prefix = Resources.decodeString(GameScreen.encL);
				if (GameScreen.levelTrackCount < 0) {
					GameScreen.levelTrackCount = 0;
					while (Resources.instance.resourceSize(new StringBuffer().append(prefix).append(GameScreen.levelTrackCount)
							.append(Resources.decodeString(GameScreen.encB)).toString()) > 0) {
						GameScreen.levelTrackCount++;
					}
				}
				if (GameScreen.levelTrackCount > 0) {
					// (level - 1) % 6, with 16 forced to 5, is then reduced below levelTrackCount: level = 9
					// gives 2, which becomes 0 when levelTrackCount is 2. A level below 1 gives a negative
					// index.
					int index = (level - 1) % 6;
					if (level == 16) {
						index = 5;
					}
					for (; index >= GameScreen.levelTrackCount; index -= GameScreen.levelTrackCount) {
					}
					try {
						MediaManager.closePlayer(0);
					} catch (final Exception ex) {
					}
					MediaManager.loadPlayer(new StringBuffer().append(prefix).append(index).append(Resources.decodeString(GameScreen.encB)).toString(),
							0);
				}
			} catch (final Exception ex2) {
			}
			GameScreen.screenMode = -1;
		}
	}

	static final void resetPhase() {
		GameScreen.phase = 1;
		try {
			NameEntry.setRegion(0, 220);
		} catch (final Exception ex) {
		}
		if (GameScreen.altFlag) {
			NameEntry.showScoreTable(null);
		} else {
			NameEntry.showScoreTable(null);
		}
	}

	static final void resetPhaseAlt() {
		GameScreen.phase = 1;
		try {
			NameEntry.setRegion(0, 220);
		} catch (final Exception ex) {
		}
		if (GameScreen.altFlag) {
			NameEntry.showOnlineScreen(null);
		} else {
			NameEntry.showOnlineScreen(null);
		}
	}

	/**
	 * Covers the top 34 and bottom 36 rows of the 176 x 220 screen, leaving rows 34..183 for the
	 * view. animFrame is capped at 8.
	 */
	static final void drawBars(final Graphics graphics, final boolean advanceAnim) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 34);
		graphics.fillRect(0, 184, 176, 36);
		if (advanceAnim && ++GameScreen.animFrame > 8)
			GameScreen.animFrame = 8;
	}

	/**
	 * Draws only when Game.currentWeapon is neither 0 nor 6 and both Menu sprite resources exist.
	 */
	private static void drawMuzzleFlash(final Graphics graphics) {
		final int spriteX = Game.overlaySpriteScreenX;
		final int spriteY = Game.overlaySpriteScreenY + 34;
		if (Game.currentWeapon != 0 && Game.currentWeapon != 6 && Menu.spriteImage != null && Menu.spriteFrames != null) {
			Menu.drawSprite(graphics, Game.currentWeapon, spriteX, spriteY);
		}
	}

	private static void drawArrows(final Graphics graphics) {
		graphics.setColor(16777215);
		if (Game.m_aiZ) {
			graphics.fillTriangle(88, 34, 93, 39, 83, 39);
			graphics.fillTriangle(88, 184, 93, 179, 83, 179);
			graphics.fillTriangle(0, 110, 5, 115, 5, 105);
			graphics.fillTriangle(176, 110, 171, 115, 171, 105);
		}
	}

	static final int getLevelScoreCount() {
		return 11;
	}

	static final int levelScore(final int levelIndex) {
		return GameScreen.levelScores[levelIndex];
	}

	static final String fallbackLevelName(final int n) {
		return "0";
	}

	/**
	 * Returns an empty string until loadResources fills the table.
	 */
	static final String levelName(final int levelIndex) {
		return (GameScreen.levelNames != null) ? GameScreen.levelNames[levelIndex] : "";
	}

	void setProgress(final int sb) {
		Menu.progressValue = (byte) sb;
		repaint();
		serviceRepaints();
	}

	/**
	 * Hiding the screen during play sets Menu.panelOpen and menuActive.
	 */
	public void hideNotify() {
		super.hideNotify();
		if (!Menu.panelOpen && !GameScreen.menuActive) {
			Menu.panelOpen = true;
			GameScreen.menuActive = true;
		}
	}

	/**
	 * A consumeKey flag set during handling clears lastKey, so the press is handled once.
	 */
	private final void processKeys() {
		this.handleKeys();
		if (GameScreen.consumeKey) {
			this.lastKey = 0;
			GameScreen.consumeKey = false;
		}
	}

    /**
     * With Menu.state == 15, non-virtual digits and '#' are appended to Menu.codeEntry, which is emptied
     * on reaching 8 characters. Key 55 appends "7".
     */
    private final void handleKeys() {
		this.pressHandled = true;
		boolean left = false;
		boolean right = false;
		boolean up = false;
		boolean down = false;
		boolean select = false;
        if (Menu.state == 15) {
            Menu.codeEnabled = false;
			if (this.lastKey == 35 && !this.virtualKey) {
                Menu.codeEntry = new StringBuffer().append(Menu.codeEntry).append("#").toString();
			} else if (!this.virtualKey) {
                Menu.codeEntry = new StringBuffer().append(Menu.codeEntry).append(this.lastKey - 48).toString();
				GameScreen.consumeKey = true;
			}
            if (Menu.codeEntry.length() >= 8)
                Menu.codeEntry = "";
		}
		switch (this.lastKey) {
			case 53: {
				select = true;
				Menu.codeEnabled = true;
				break;
			}
			case 50: {
				up = true;
				break;
			}
			case 56: {
				down = true;
				break;
			}
			case 54: {
				right = true;
				break;
			}
			case 52: {
				left = true;
				break;
			}
			default:
				break;
		}
		// '#' first leaves consoleGameActive and consumes the press.
		if (this.lastKey == 35) {
            if (GameScreen.consoleGameActive) {
                GameScreen.consoleGameActive = false;
				return;
			}
            if (Menu.state != 15) {
                Menu.goBack();
			} else {
				if (this.virtualKey) {
                    Menu.goBack();
				}
			}
		}
		if (this.lastKey == 42 && !Menu.panelOpen) {
			GameScreen.squadMenuOpen = !GameScreen.squadMenuOpen;
		}
		if (this.lastKey == 48 && !Menu.panelOpen) {
			if (Game.interactTargetId != 0) {
				Game.activateInteractTarget();
			} else {
				if (Game.actors[0].linkedIndex == -1) {
					Game.linkActor(0);
				} else {
					Game.unlinkActor(0);
				}
				Game.openNearbyCharacterMenu();
				Game.switchToNextWeapon();
			}
		}
		if (!Menu.panelOpen) {
			if (GameScreen.squadMenuOpen) {
				if (select) {
					GameScreen.squadMenuOpen = false;
					Game.issueSquadOrder();
				}
				// Menu.focusRow wraps over 0..2.
				if (down && ++Menu.focusRow >= 3) {
					Menu.focusRow = 0;
				}
				if (up && --Menu.focusRow < 0) {
					Menu.focusRow = 2;
				}
				GameScreen.consumeKey = true;
			}
		} else if (GameScreen.consoleGameActive) {
			if (select) {
                ConsoleGame.select();
			}
			if (left) {
                ConsoleGame.moveCursor(true);
			}
			if (right) {
                ConsoleGame.moveCursor(false);
			}
			GameScreen.consumeKey = true;
		} else {
			if (up) {
                Menu.moveUp();
			}
			if (down) {
                Menu.moveDown();
			}
			if (left) {
                Menu.decrementItem();
				GameScreen.consumeKey = true;
			}
			if (right) {
                Menu.incrementItem();
				GameScreen.consumeKey = true;
			}
			if (select) {
                Menu.select();
				GameScreen.consumeKey = true;
			}
		}
	}

	/**
	 * Key codes 48-57 are the digits 0-9, 35 is '#' and 42 is '*', as in MIDP. Negative codes are
	 * mapped onto 2, 8, 4, 6 and 5 and mostly flagged as virtual; -7 becomes fallbackKey, which is
	 * 35.
	 */
	protected final void keyPressed(final int keyCode) {
		int key = GameCanvas.identity(keyCode);
		if (!d._aIZ(key) && !NameEntry.onKeyPressed(key)) {
			this.virtualKey = false;
			if (key == -1) {
				key = 50;
				this.virtualKey = true;
			}
			if (key == -2) {
				key = 56;
				this.virtualKey = true;
			}
			if (key == -3) {
				key = 52;
				this.virtualKey = true;
			}
			if (key == -4) {
				key = 54;
				this.virtualKey = true;
			}
			if (key == -6) {
				this.virtualKey = true;
			}
			// -5 and -6 both act as 5, but only -6 is flagged as virtual.
			if (key == -6 || key == -5) {
				key = 53;
			}
			if (key == -7) {
				key = this.fallbackKey;
				this.virtualKey = true;
			}
			// One bit per held key after mapping: 2=1, 8=2, 4=4, 6=8, 1=0x10, 3=0x20, 5=0x40,
			// 7=0x80, 9=0x100. '#', '*' and 0 set no bit.
			if (key == 50) {
				GameScreen.keyBits |= 1;
			}
			if (key == 56) {
				GameScreen.keyBits |= 2;
			}
			if (key == 52) {
				GameScreen.keyBits |= 4;
			}
			if (key == 54) {
				GameScreen.keyBits |= 8;
			}
			if (key == 49) {
				GameScreen.keyBits |= 0x10;
			}
			if (key == 51) {
				GameScreen.keyBits |= 0x20;
			}
			if (key == 53) {
				GameScreen.keyBits |= 0x40;
			}
			if (key == 55) {
				GameScreen.keyBits |= 0x80;
			}
			if (key == 57) {
				GameScreen.keyBits |= 0x100;
			}
			// '*', fallbackKey and 0 count as direction presses, and every other key counts as an
			// action press.
			if (key == 42 || key == this.fallbackKey || key == 48) {
                this.oneShotKey = true;
                this.repeatKey = false;
			} else {
                this.repeatKey = true;
                this.oneShotKey = false;
			}
			this.pressHandled = false;
            this.lastKey = key;
		}
	}

	/**
	 * If handleKeys has run since the press, pressHandled is true and lastKey is cleared at once.
	 * Otherwise clearing waits for processKeys, so a quick tap is not lost.
	 */
	protected final void keyReleased(final int keyCode) {
		final int key = GameCanvas.identity(keyCode);
		if (!d._bIZ(key)) {
            if (this.pressHandled) {
                this.lastKey = 0;
			} else {
				GameScreen.consumeKey = true;
			}
            if (!NameEntry.onKeyReleased(key)) {
                // Each mask keeps the other 8 of the 9 bits; for example, 0x1bf clears 0x40 for
                // key 5. Raw negative codes clear the same bit as the digit they map to.
                switch (key) {
					case -6:
					case -5:
					case 53: {
						GameScreen.keyBits &= 0x1bf;
						return;
					}
					case -4:
					case 54: {
						GameScreen.keyBits &= 0x1f7;
						return;
					}
					case -3:
					case 52: {
						GameScreen.keyBits &= 0x1fb;
						return;
					}
					case -2:
					case 56: {
						GameScreen.keyBits &= 0x1fd;
						return;
					}
					case -1:
					case 50: {
						GameScreen.keyBits &= 0x1fe;
						return;
					}
					case 49: {
						GameScreen.keyBits &= 0x1ef;
						return;
					}
					case 51: {
						GameScreen.keyBits &= 0x1df;
						return;
					}
					case 55: {
						GameScreen.keyBits &= 0x17f;
						return;
					}
					case 57: {
						GameScreen.keyBits &= 0xff;
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}

	/**
	 * Runs on every loop pass while keys are held, so these actions repeat. Nothing happens while
	 * a menu is open, while the local player is dead or while Game.actors is unset.
	 */
	private final void applyKeys() {
		if (!GameScreen.squadMenuOpen && !Menu.panelOpen && !ScriptRunner.running && Game.actors != null && !Game.actors[0].dead) {
			if ((GameScreen.keyBits & 1) != 0) {
				if (!Game.m_aiZ && Game.focusedEntity == -1) {
					Game.moveForward();
				} else {
					Game.applyUpKeyPitch(GameScreen.turnSpeed);
				}
			}
			if ((GameScreen.keyBits & 2) != 0) {
				if (!Game.m_aiZ && Game.focusedEntity == -1) {
					Game.moveBackward();
				} else {
					Game.applyDownKeyPitch(GameScreen.turnSpeed);
				}
			}
			if ((GameScreen.keyBits & 4) != 0) {
				// Left and right pass turnSpeed + 2, while up and down pass turnSpeed.
				Game.turnLeft((byte) (GameScreen.turnSpeed + 2));
			}
			if ((GameScreen.keyBits & 8) != 0) {
				Game.turnRight((byte) (GameScreen.turnSpeed + 2));
			}
			if ((GameScreen.keyBits & 0x10) != 0) {
				if (GameScreen.keyLayout == 0) {
					Game.increaseTargetPitch();
				} else {
					Game.strafeLeft();
				}
			}
			if ((GameScreen.keyBits & 0x20) != 0) {
				if (GameScreen.keyLayout == 0) {
					Game.decreaseTargetPitch();
				} else {
					Game.strafeRight();
				}
			}
			if ((GameScreen.keyBits & 0x40) != 0) {
				if (Game.focusedEntity == -1) {
					Game.firePlayerWeapon();
				} else {
					Game.fireFromControlledEntity();
				}
			}
			if ((GameScreen.keyBits & 0x80) != 0) {
				if (GameScreen.keyLayout == 1) {
					Game.increaseTargetPitch();
				} else {
					Game.strafeLeft();
				}
			}
			if ((GameScreen.keyBits & 0x100) != 0) {
				if (GameScreen.keyLayout == 1) {
					Game.decreaseTargetPitch();
				} else {
					Game.strafeRight();
				}
			}
		}
	}

	/**
	 * Game thread. It loads resources, then loops until running is cleared. Each pass sleeps 7 ms,
	 * applies held keys, handles one pending press and runs one paced frame.
	 */
	public final void run() {
		this.loadResources();
		NameEntry.getInstance(this, GameScreen.font);
		d._acrcncd(this, GameScreen.font);
		GameScreen.touchEnabled = d._cZZ(GameScreen.touchEnabled);
		if (d._bZ()) {
			NET_Lizard.exitGame();
		} else {
			this.lastKey = 0;
			while (GameScreen.running) {
				// & binds tighter than |, so Menu.showingProgress alone is enough. Neither operator
				// short-circuits, so every operand is evaluated.
				if (GameScreen.touchEnabled && d._aZZ((Menu.state != 2 && Menu.state != 6 && Menu.state != 7) & GameScreen.readyToSend | Menu.showingProgress)) {
					if (GameScreen.currentLevel != 0) {
						Menu.exitToMenu((byte) (-1));
					}
					GameScreen.readyToSend = true;
				}
				// While d._nZ() is true, only repaints happen and keys and the world wait.
				if (d._nZ()) {
					this.repaint();
					this.serviceRepaints();
					try {
						Thread.sleep(7L);
					} catch (Exception ex2) {
					}
					continue;
				}
				try {
					Thread.sleep(7L);
				} catch (Exception ex3) {
				}
				if (GameScreen.keyBits != 0) {
					this.applyKeys();
				}
				if (this.lastKey != 0) {
					if (this.oneShotKey || this.repeatKey) {
						this.processKeys();
						this.oneShotKey = false;
					}
				} else {
					GameScreen.keyRepeatCounter = 0;
					// With no key pending and touch enabled, d._jZ() can skip the whole frame.
					if (GameScreen.touchEnabled && d._jZ()) {
						continue;
					}
				}
				Menu.updateState();
				runFrame();
				// Game.firedThisFrame lasts one frame, because it is cleared after every runFrame.
				Game.firedThisFrame = false;
			}
			stopSound();
			Game.saveGame(false, true);
			NET_Lizard.exitGame();
		}
	}

	/**
	 * Session codes. On the BluetoothLink.isServer side, linkCommand 1 sends byte 0 = 2 and linkCommand 2 sends byte 0 =
	 * 3; the other side answers in byte 14 with the same codes. Code 3 ends with Game.advanceToNextLevel(), and code
	 * 2 clears both buffers and calls Game.restartLevel(currentLevel).
	 */
	static boolean handleCommands() {
		if (BluetoothLink.isServer) {
			if (GameScreen.linkCommand == 1) {
				GameScreen.link.sendBuffer[0] = 2;
				GameScreen.linkCommand = 0;
			}
			if (GameScreen.linkCommand == 2) {
				GameScreen.linkCommand = 0;
				GameScreen.link.sendBuffer[0] = 3;
				BluetoothLink.ioDone = false;
				// Sleeps in 20 ms steps until BluetoothLink.ioDone is set or BluetoothLink.connected is cleared.
				do {
					try {
						Thread.sleep(20L);
					} catch (Exception ex) {
					}
				} while (!BluetoothLink.ioDone && BluetoothLink.connected);
				Game.advanceToNextLevel();
				return true;
			}
			if (GameScreen.link.recvBuffer[14] == 3) {
				Game.advanceToNextLevel();
				return true;
			}
			if (GameScreen.link.recvBuffer[14] == 2) {
				// Both buffers are zeroed so that no byte from before is read as a linkCommand or as
				// state afterwards.
				for (int i = 0; i < GameScreen.link.sendBuffer.length; ++i) {
					GameScreen.link.sendBuffer[i] = 0;
				}
				for (int j = 0; j < GameScreen.link.recvBuffer.length; ++j) {
					GameScreen.link.recvBuffer[j] = 0;
				}
				// Menu.showingProgress is held true only for the duration of the Game.restartLevel call.
				Menu.showingProgress = true;
				Menu.progressValue = 0;
				Menu.panelOpen = true;
				Game.restartLevel(GameScreen.currentLevel);
				Menu.showingProgress = false;
                GameScreen.menuActive = false;
				return true;
			}
		} else {
			if (GameScreen.link.recvBuffer[0] == 3) {
				Game.advanceToNextLevel();
				return true;
			}
			if (GameScreen.linkCommand == 2) {
				GameScreen.linkCommand = 0;
				GameScreen.link.sendBuffer[14] = 3;
				BluetoothLink.ioDone = false;
				do {
					try {
						Thread.sleep(20L);
					} catch (Exception ex2) {
					}
				} while (!BluetoothLink.ioDone && BluetoothLink.connected);
				Game.advanceToNextLevel();
				return true;
			}
			if (GameScreen.link.recvBuffer[0] == 2) {
				GameScreen.link.sendBuffer[14] = 2;
				BluetoothLink.ioDone = false;
				do {
					try {
						Thread.sleep(20L);
					} catch (Exception ex3) {
					}
				} while (!BluetoothLink.ioDone && BluetoothLink.connected);
				Menu.showingProgress = true;
				Menu.progressValue = 0;
				Menu.panelOpen = true;
				Game.restartLevel(GameScreen.currentLevel);
				Menu.showingProgress = false;
                GameScreen.menuActive = false;
				return true;
			}
		}
		return false;
	}

	public static void stopSound()
	{
		MediaManager.stopAll();
	}

	public static void pauseSound() {
		MediaManager.stopAllPlayers();
	}

	/**
	 * Strings and the font load first because every later screen draws text. A failed k(385)
	 * leaves link null.
	 */
	void loadResources() {
		try {
			Thread.sleep(100L);
		} catch (Exception ex) {
		}
		loadStrings();
		try {
			GameScreen.link = new BluetoothLink(385);
		} catch (Throwable t) {
			GameScreen.link = null;
		}
		showSplashProgress();
		Menu.computeLayout();
		// Entries 0-9 come from strings[31..40] with codes 10-19, and entry 10 from strings[60]
		// with code 20, so strings needs at least 61 entries.
		GameScreen.levelNames = new String[11];
		GameScreen.levelScores = new short[11];
		for (int i = 0; i < 10; ++i) {
			GameScreen.levelNames[i] = GameScreen.strings[i + 31];
			GameScreen.levelScores[i] = (short) (i + 10);
		}
		GameScreen.levelNames[10] = GameScreen.strings[60];
		GameScreen.levelScores[10] = 20;
		Game.loadSaveData(false, true);
		ConsoleGame.hide();
		loadIntro();
		GameScreen.cornerImage = Resources.createImage(Resources.decodeString(GameScreen.encG));
		try {
			GameScreen.logoImage = Resources.createImage(Resources.decodeString(GameScreen.encH));
		} catch (Exception ex2) {
			// Without this image the main loop never runs.
			GameScreen.running = false;
		}
        GameScreen.menuActive = true;
        Menu.panelOpen = true;
        GameScreen.loading = false;
	}

	/**
	 * Ten steps of 200 ms each add 10 to Menu.progressValue: about 2 s and +100 in all.
	 */
	final void showSplashProgress() {
		try {
			GameScreen.splashImage = Resources.createImage(Resources.decodeString(GameScreen.encK));
		} catch (Exception ex) {
			GameScreen.running = false;
		}
        repaint();
        serviceRepaints();
		int stepsLeft = 11;
		while (--stepsLeft > 0) {
            repaint();
            serviceRepaints();
            Menu.progressValue += 10;
			try {
				Thread.sleep(200L);
			} catch (Exception ex2) {
			}
		}
        GameScreen.splashImage = null;
		try {
			Thread.sleep(100L);
		} catch (Exception ex3) {
		}
	}

	final void loadIntro() {
		try {
			GameScreen.splashImage = Resources.createImage(Resources.decodeString(GameScreen.encI));
		} catch (Exception ex2) {
		}
		GameScreen.animImages = new Image[4];
		try {
			for (int i = 0; i < 4; ++i) {
				GameScreen.animImages[i] = Resources.createImage(new StringBuffer()
                                                             .append(Resources.decodeString(GameScreen.encJ))
                                                             .append(i)
                                                             .toString());
			}
		} catch (Exception ex3) {
			// One failed frame drops the whole animation.
			GameScreen.animImages = null;
		}
		try {
			GameScreen.logoImage = Resources.createImage(Resources.decodeString(GameScreen.encJ));
		} catch (Exception ex4) {
			GameScreen.logoImage = null;
		}
		// From 125 the value drops by one every 200 ms to 102, then settles at 101. Only a 5 press
		// leaves the loop, and the loop is skipped without splashImage.
		Menu.progressValue = 125;
		if (GameScreen.splashImage != null) {
			this.lastKey = 0;
			while (true) {
                repaint();
                serviceRepaints();
				if (this.lastKey == 53) {
					break;
				}
				try {
					Thread.sleep(200L);
				} catch (Exception ex5) {
				}
				if (Menu.progressValue > 102) {
					Menu.progressValue--;
				} else {
					if (Menu.progressValue == 102) {
						Menu.progressValue = 101;
					}
				}
			}
		}
		GameScreen.logoImage = null;
		GameScreen.animImages = null;
		GameScreen.splashImage = null;
	}

	final void loadStrings() {
		final String text = Resources.instance.readText(Resources.decodeString(GameScreen.encA));
		GameScreen.font = BitmapFont.create(0, 0, 8);
		GameScreen.font.charSpacing = -1;
		GameScreen.strings = Resources.instance.wrapText(text, GameScreen.font, 0, false);
		Menu.runner = this;
		Menu.fontHeight = (Menu.font = GameScreen.font).computeBaseOffset();
		if (Menu.font != null) {
			Menu.unusedFontHeight = Menu.font.computeBaseOffset();
		}
	}

	public static final void playMenuMusic() {
		playSound(menuMusicIndex, true);
	}

	/**
	 * The increment is (basePoints * (ActorAI.difficulty + 1)) >> 2, so basePoints = 10 with difficulty = 1 adds 5. No points are
	 * added in link mode, and the total is capped at 30000.
	 */
	static void addPoints(final int basePoints) {
		if (!Game.linkGameActive) {
			GameScreen.points += (short) (basePoints * (ActorAI.difficulty + 1) >> 2);
		}
		if (GameScreen.points > 30000) {
			GameScreen.points = 30000;
		}
	}

	static void playLevelTrack(final int level) {
		if (GameScreen.soundEnabled) {
			loadLevelTrack(level);
			if (GameScreen.levelMusicEnabled) {
				playSoundIfAllowed(0);
			}
		}
	}

	/**
	 * Overlays take priority in order: d, i, screenMode, loading, menu, then the game. Exceptions
	 * end the paint silently.
	 */
	public final void paint(final Graphics graphics) {
		try {
			if (d._acGraphicsZ(graphics)) {
				return;
			}
			if (NameEntry.paint(graphics)) {
				return;
			}
			if (GameScreen.screenMode > 0) {
				if (GameScreen.screenMode == 1) {
					drawInfoScreen(graphics);
				} else {
					drawMessage(graphics);
				}
				return;
			}
			if (GameScreen.loading) {
				drawSplash(graphics);
				return;
			}
			if (Menu.panelOpen) {
				if (GameScreen.consoleGameActive) {
					ConsoleGame.paint(graphics);
				} else {
					drawBars(graphics, false);
					clearPlayfield(graphics);
					Menu.paint(graphics);
				}
				return;
			}
			// Copies the 176 x 150 buffer Game.frameBuffer to row 34.
			graphics.drawRGB(Game.frameBuffer, 0, 176, 0, 34, 176, 150, false);
			if (GameScreen.animFrame != 0)
				drawWipe(graphics);
			if (ScriptRunner.running) {
				drawBars(graphics, true);
				Menu.paintMessage(graphics);
				return;
			}
			// drawAimHud indexes by linkedIndex only when Game.focusedEntity == -1, which here implies linkedIndex != -1.
			if (Game.actors[0].linkedIndex != -1 || Game.focusedEntity != -1) {
				drawAimHud(graphics);
			} else {
				drawHud(graphics);
			}
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Brings the screen back; the thread is started only once, since a Thread cannot be started
	 * twice.
	 */
	final void start() {
		Display.getDisplay(NET_Lizard.instance).setCurrent(this);
		if (!this.gameThread.isAlive()) {
			this.gameThread.start();
		}
	}

	static final void drawSplash(final Graphics graphics) {
		if (Menu.progressValue >= 100) {
			// Above 105, slideOffset = Menu.progressValue - 105 slides the logo: y = 215 - h + slideOffset * (h - 5) / 20, so slideOffset =
			// 20 puts its top at 210 and slideOffset = 0 at 215 - h.
			final int slideOffset = (Menu.progressValue > 105) ? (Menu.progressValue - 105) : 0;
			if (GameScreen.splashImage != null) {
				graphics.drawImage(GameScreen.splashImage, 0, 0, 20);
				if (Menu.progressValue == 100) {
					GameScreen.font.drawString(graphics, GameScreen.strings[49], 176 - GameScreen.font.measureString(GameScreen.strings[49]) >> 1,
							220 - GameScreen.font.computeBaseOffset() >> 1, 20);
				}
				graphics.setClip(0, 0, 176, 220);
				// At 100 and 101 the value toggles on each paint, so strings[49] blinks.
				if (Menu.progressValue == 100) {
					Menu.progressValue = 101;
				} else {
					if (Menu.progressValue == 101) {
						Menu.progressValue = 100;
					}
				}
				if (Menu.progressValue >= 102) {
					graphics.drawImage(GameScreen.logoImage, 176 - GameScreen.logoImage.getWidth() >> 1, 220 - (GameScreen.logoImage.getHeight() + 5) + slideOffset * (GameScreen.logoImage.getHeight() - 5) / 20, 20);
				}
				if (++GameScreen.animFrame >= 4) {
					GameScreen.animFrame = 0;
				}
				if (GameScreen.animImages != null) {
					graphics.drawImage(GameScreen.animImages[GameScreen.animFrame], 176 - GameScreen.animImages[GameScreen.animFrame].getWidth(), 220 - GameScreen.animImages[GameScreen.animFrame].getHeight(), 20);
				}
				if (Menu.progressValue < 102) {
					graphics.drawImage(GameScreen.logoImage, 176 - GameScreen.logoImage.getWidth() >> 1, 220 - (GameScreen.logoImage.getHeight() + 5) + slideOffset * (GameScreen.logoImage.getHeight() - 5) / 20, 20);
				}
			}
		} else if (GameScreen.splashImage != null) {
			// The image is drawn once and then released.
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 220);
			graphics.drawImage(GameScreen.splashImage, 176 - GameScreen.splashImage.getWidth() >> 1, 220 - GameScreen.splashImage.getHeight() >> 1, 20);
			GameScreen.splashImage = null;
		} else {
			graphics.setColor(48698);
			graphics.fillRect(22, 202, 132, 1);
			graphics.setColor(65280);
			// The bar is 132 px wide at 100, so a value of 50 gives 66 px.
			graphics.fillRect(22, 200, 132 * Menu.progressValue / 100, 5);
		}
	}

	static final void drawMessage(final Graphics graphics) {
		final String text = Resources.instance.readText("se");
		final String[] lines = Resources.instance.wrapText(text, GameScreen.font, 176, true);
		final int lineH = GameScreen.font.computeBaseOffset();
		final int startY = 220 - lines.length * lineH >> 1;
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 220);
		for (int i = 0; i < lines.length; ++i) {
			GameScreen.font.drawString(graphics, lines[i], 176 - GameScreen.font.measureString(lines[i]) >> 1, startY + lineH * i, 20);
		}
	}

	static final void drawInfoScreen(final Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 220);
		final String[] lines = Resources.instance.wrapText(GameScreen.strings[29], GameScreen.font, 176, true);
		final int lineH = GameScreen.font.computeBaseOffset();
		// - binds before >>, so 3 lines of 11 px start at 88 + (110 - 33) / 2 = 126.
		final int startY = GameScreen.centerX + (GameScreen.centerY - lines.length * lineH >> 1);
		for (int i = 0; i < lines.length; ++i) {
			GameScreen.font.drawString(graphics, lines[i], 176 - GameScreen.font.measureString(lines[i]) >> 1, startY + i * lineH, 20);
		}
		GameScreen.font.drawString(graphics, GameScreen.strings[13], 176 - GameScreen.font.measureString(GameScreen.strings[13]) >> 1, 220 - GameScreen.font.computeBaseOffset() >> 1, 20);
	}

	/**
	 * Bar height follows animFrame: 8 gives 12 px and 4 gives 6 px.
	 */
	static final void drawWipe(final Graphics graphics) {
		final int barHeight = 12 * GameScreen.animFrame >> 3;
		graphics.setColor(0);
		graphics.fillRect(0, 34, 176, barHeight);
		graphics.fillRect(0, 184 - barHeight, 176, barHeight);
	}

	static final void drawHud(final Graphics graphics) {
		final Actor player = Game.actors[0];
		if (GameScreen.animFrame > 0) {
			--GameScreen.animFrame;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 184, 176, 36);
		graphics.fillRect(0, 0, 176, 34);
		if (player.health > 0) {
			GameScreen.font.drawString(graphics, new StringBuffer().append("").append(player.health).toString(), 35, 220 - (34 + BitmapFont.baseOffset >> 1), 20);
		}
		if (Game.currentWeapon != 0) {
			final String ammo = new StringBuffer()
                                       .append(Game.clipAmmo[Game.currentWeapon])
                                       .append("/")
                                       .append(Game.reserveAmmo[Game.currentWeapon])
                                       .toString();
			GameScreen.font.drawString(graphics, ammo, 176 - GameScreen.font.measureString(ammo) - 2 - 27, 186 + (34 - GameScreen.font.computeBaseOffset() >> 1), 20);
		}
		if (Game.firedThisFrame) {
			drawMuzzleFlash(graphics);
		}
		graphics.setClip(0, 0, 176, 220);
		drawArrows(graphics);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 34);
		Menu.drawPlusButton(graphics, 1, 190, 27, 27);
		Menu.drawButton(graphics, 148, 190, 27, 27);
		if (GameScreen.squadMenuOpen) {
			Menu.paintMenuButtons(graphics);
		}
		if (Game.linkGameActive && BluetoothLink.isServer && !GameScreen.startRequested) {
			GameScreen.font.drawString(graphics, GameScreen.strings[62], 176 - GameScreen.font.measureString(GameScreen.strings[62]) >> 1, 220 - BitmapFont.baseOffset >> 1, 20);
		} else {
			if (Game.interactTargetId != 0 && (!Game.linkGameActive || BluetoothLink.isServer)) {
				GameScreen.font.drawString(graphics, GameScreen.strings[26], 176 - GameScreen.font.measureString(GameScreen.strings[26]) >> 1, 186 - BitmapFont.baseOffset, 20);
			}
			if (Game.linkGameActive) {
				graphics.drawImage(GameScreen.cornerImage, 176 - GameScreen.cornerImage.getWidth(), 0, 20);
			}
			graphics.setColor(16777215);
			// Four single-pixel marks at spread from the centre.
			graphics.fillRect(GameScreen.centerX, GameScreen.centerY + player.spread, 1, 1);
			graphics.fillRect(GameScreen.centerX, GameScreen.centerY - player.spread, 1, 1);
			graphics.fillRect(GameScreen.centerX + player.spread, GameScreen.centerY, 1, 1);
			graphics.fillRect(GameScreen.centerX - player.spread, GameScreen.centerY, 1, 1);
		}
	}

	static final void drawAimHud(final Graphics graphics) {
		final Actor player = Game.actors[0];
		// Corner brackets sit 6 + spread from the centre.
		final int bracketOffset = 6 + player.spread;
		int backColor;
		if (GameScreen.flashTimer != 0) {
			backColor = 16711680;
		} else {
			backColor = 0;
		}
		graphics.setColor(backColor);
		graphics.fillRect(0, 184, 176, 36);
		graphics.fillRect(0, 0, 176, 34);
		graphics.setColor(65280);
		graphics.fillRect(0, 184, 176, 1);
		graphics.fillRect(0, 34, 176, 1);
		graphics.setColor(16777215);
		graphics.fillRect(GameScreen.centerX - 5 - bracketOffset, GameScreen.centerY - bracketOffset, 5, 1);
		graphics.fillRect(GameScreen.centerX - bracketOffset, GameScreen.centerY - 5 - bracketOffset, 1, 5);
		graphics.fillRect(GameScreen.centerX + bracketOffset, GameScreen.centerY - bracketOffset, 5, 1);
		graphics.fillRect(GameScreen.centerX + bracketOffset, GameScreen.centerY - 5 - bracketOffset, 1, 5);
		graphics.fillRect(GameScreen.centerX - 5 - bracketOffset, GameScreen.centerY + bracketOffset, 5, 1);
		graphics.fillRect(GameScreen.centerX - bracketOffset, GameScreen.centerY + bracketOffset, 1, 5);
		graphics.fillRect(GameScreen.centerX + bracketOffset, GameScreen.centerY + bracketOffset, 5, 1);
		graphics.fillRect(GameScreen.centerX + bracketOffset, GameScreen.centerY + bracketOffset, 1, 5);
		if (Game.focusedEntity != -1) {
			final String text = new StringBuffer().append(GameScreen.strings[57]).append(" ").append(Game.focusedEntity).toString();
			GameScreen.font.drawString(graphics, text, 176 - GameScreen.font.measureString(text) >> 1, 34 - GameScreen.font.computeBaseOffset() >> 1, 20);
		} else {
			final Actor player2 = Game.actors[player.linkedIndex];
			// Colour moves from green to red as health falls over 1..1024: 1024 gives red 0 and
			// green 255, and 512 gives red 128 and green 127.
			final int red = 1024 - player2.health >> 2;
			final int green = player2.health - 1 >> 2;
			graphics.setColor(red << 16 | green << 8);
			int segmentCount = player2.health >> 6;
			if ((player2.health & 0x3FF) != 0) {
				++segmentCount;
			}
			for (int i = 0; i < segmentCount; ++i) {
				graphics.fillRect(GameScreen.centerX + i * 6, 195, 5, 17);
				graphics.fillRect(GameScreen.centerX - i * 6, 195, 5, 17);
			}
			// Bar extent is 96 * health / 1024, so 512 gives 48 px.
			final int fillWidth = 96 * player2.health >> 10;
			graphics.setColor(backColor);
			graphics.fillRect(GameScreen.centerX + fillWidth, 195, 96 - fillWidth, 17);
			graphics.fillRect(GameScreen.centerX - 96 + 5, 195, 96 - fillWidth, 17);
			// Below 120, flashTimer cycles 2, 1, 0, so the bars are red two frames in three.
			if (player2.health < 120) {
				--GameScreen.flashTimer;
			}
			if (GameScreen.flashTimer < 0) {
				GameScreen.flashTimer = 2;
			}
		}
	}

	/**
	 * Runs one frame immediately on showing, and exceptions are dropped.
	 */
	public void showNotify() {
		super.showNotify();
		try {
			runFrame();
		} catch (final Exception ex) {
		}
	}

	/**
	 * Clears rows 34..185 unless Menu.showingProgress is set while Menu.progressValue is not 10.
	 */
	static final void clearPlayfield(final Graphics graphics) {
		if (!Menu.showingProgress || Menu.progressValue == 10) {
			graphics.setColor(0);
			graphics.fillRect(0, 34, 176, 152);
		}
	}

	/**
	 * Passes when soundEnabled is set, currentLevel > 0 or sound >= menuMusicIndex, and force is set or
	 * sound < menuMusicIndex. With force the value passed on is menuMusicIndex.
	 */
	static final void playSound(final int sound, final boolean force) {
		if ((GameScreen.currentLevel > 0 || sound >= GameScreen.menuMusicIndex) && (force || sound < GameScreen.menuMusicIndex) && GameScreen.soundEnabled) {
			// On first use, the info screen (screenMode 1) stays up for 3 s after MediaManager.init.
			if (MediaManager.instance == null) {
				GameScreen.screenMode = 1;
				NET_Lizard.gameScreen.repaint();
				NET_Lizard.gameScreen.serviceRepaints();
				MediaManager.init(NET_Lizard.gameScreen);
				try {
					Thread.sleep(3000L);
				} catch (Exception ex) {
				}
			}
			MediaManager.longLoopIndex = GameScreen.levelMusicEnabled ? 0 : -1;
			MediaManager.requestPlay(force ? GameScreen.menuMusicIndex : sound);
			GameScreen.screenMode = -1;
		}
	}

	static final void playSoundUnlessZero(final int sound) {
		if (sound != 0) {
			playSoundIfAllowed(sound);
		}
	}

	static final void playSoundIfAllowed(final int sound) {
		// While levelMusicEnabled, only 0 and values from menuMusicIndex up pass.
		if (!GameScreen.levelMusicEnabled || sound == 0 || sound >= GameScreen.menuMusicIndex) {
			playSound(sound, false);
		}
	}

	static final void vibrate() {
		if (GameScreen.vibrationEnabled) {
			try {
				MediaManager.vibrateDefault();
			} catch (final Exception ex) {
			}
		}
	}

}
