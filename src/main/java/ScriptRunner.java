/**
 * Runs level scripts stored as tables of opcode rows that drive the camera, actors, placed objects
 * and screen brightness. loadScript parses a resource into scriptTable, and reset rewinds the
 * shared cursor and flags. run calls step once per tick and then advances the world simulation,
 * until a row waits, stops or runs off the end. A wait set by 'r' clears running, and checkWait
 * sets it again once its condition holds. All state is static, so only one script runs at a time.
 */
public final class ScriptRunner {

	/**
	 * While set, step replays the rows after scriptPos up to jumpTarget instead of advancing.
	 */
	static boolean jumpPending;
	static byte stateByte;
	static boolean running;
	static short jumpTarget;
	/**
	 * Replays still owed by a pending jump; step leaves the jump once it drops below zero.
	 */
	static short loopCount;
	/**
	 * Operand of the current wait condition; for wait type 2 it is a tick countdown.
	 */
	static short waitArg;
	/**
	 * -1 means no wait; 0 to 8 choose the condition that checkWait polls.
	 */
	static byte waitType;
	static byte spareByte1;
	static byte spareByte2;
	static byte spareByte3;
	static short spareShort1;
	static short spareShort2;
	static byte spareByte4;
	/**
	 * One row per script line: [0] is the opcode character and the numeric arguments follow.
	 */
	static short scriptTable[][];
	/**
	 * Index of the row step executes next.
	 */
	static short scriptPos;

	static {
		jumpPending = false;
		running = false;
		loopCount = 0;
		waitType = -1;
		spareByte1 = 0;
		spareByte2 = 0;
		spareByte3 = 0;
		spareShort1 = 0;
		spareShort2 = 0;
		spareByte4 = 0;
		scriptPos = 0;
	}

	/**
	 * Starts at index 1, so slot 0 is never changed. It also skips entries whose dead is set.
	 */
	private static final void setActorsPausedSolid(boolean iFlag, boolean pFlag)
	{
		Actor objects[] = Game.actors;
		for(int i = 1; i < Game.actors.length; i++)
		{
			if(!objects[i].dead)
			{
				objects[i].paused = iFlag;
				objects[i].solid = pFlag;
			}
		}

	}

	private static final void setActorPausedSolid(int i, boolean iFlag, boolean pFlag)
	{
		Game.actors[i].paused = iFlag;
		Game.actors[i].solid = pFlag;
	}

	/**
	 * Runs one script row. cmd[0] is the opcode and the arguments start at cmd[1]. It returns
	 * false only for 'd' when GameScreen.currentLevel is not 16 and for 'z', and false makes step() return at
	 * once.
	 */
	public static final boolean executeCommand(byte opcode, short cmd[])
	{
		switch(opcode)
		{
		case 97: // 'a'
			// Script coordinates are whole units shifted into 16.16 fixed point, e.g. 3 becomes
			// 196608.
			Game.cameraPos[0] = cmd[1] << 16;
			Game.cameraPos[1] = cmd[2] << 16;
			Game.cameraPos[2] = cmd[3] << 16;
			Game.cameraPitch = cmd[4];
			Game.cameraYaw = cmd[5];
			Engine.findCameraCell();
			break;

		case 98: // 'b'
			Actor moved = Game.actors[cmd[1]];
			moved.x = cmd[2] << 16;
			moved.y = cmd[3] << 16;
			moved.z = cmd[4] << 16;
			// Zeroes spawnDirection and the velocity so the moved actor starts at rest.
			Game.spawnDirection[0] = 0;
			Game.spawnDirection[1] = 0;
			Game.spawnDirection[2] = 0;
			moved.velocity[0] = 0;
			moved.velocity[1] = 0;
			moved.velocity[2] = 0;
			Engine.findActorCell(moved);
			break;

		case 99: // 'c'
			// Shifts every placed object of type cmd[1] by cmd[3] units on axis cmd[2] (0 x, 1 y,
			// 2 z); any other axis value moves nothing.
			int j = Game.placedObjects.length;
			for(int objIndex = 0; objIndex < j; objIndex++)
				if(Game.placedObjects[objIndex].type == cmd[1])
				{
					if(cmd[2] == 0)
						Game.placedObjects[objIndex].x += cmd[3] << 16;
					if(cmd[2] == 1)
						Game.placedObjects[objIndex].y += cmd[3] << 16;
					if(cmd[2] == 2)
						Game.placedObjects[objIndex].z += cmd[3] << 16;
				}

			return true;

		case 100: // 'd'
			if(GameScreen.currentLevel != 16)
			{
				Game.checkLevelExit();
				// step returns before incrementing scriptPos, so this row stays current.
				return false;
			}
			Game.exitFinalLevel();
			break;

		case 101: // 'e'
			Actor revived = Game.actors[cmd[1]];
			revived.dead = false;
			revived.solid = true;
			revived.paused = false;
			// Health is reset from the per-kind start table.
			revived.health = Game.kindStartHealth[revived.kind];
			revived.state = 0;
			revived.visible = true;
			break;

		case 102: // 'f'
			if(GameScreen.currentLevel != 16)
			{
				Game.collectVisibleCells(Game.fullScreenBounds, Game.cameraCell);
				Game.renderVisibleCells(Game.visibleCellList);
				break;
			}
			// Angles index Engine.sin and Engine.cos, so they are wrapped into 0..359, e.g. 350 + 20
			// becomes 10.
			Game.cameraYaw += cmd[1];
			if(Game.cameraYaw < 0)
				Game.cameraYaw += 360;
			if(Game.cameraYaw > 359)
				Game.cameraYaw -= 360;
			// The camera is placed at placed object cmd[3] and pushed cmd[2] along the new yaw
			// direction.
			Game.cameraPos[0] = Game.placedObjects[cmd[3]].x;
			Game.cameraPos[1] = Game.placedObjects[cmd[3]].y;
			Game.cameraPos[2] = Game.placedObjects[cmd[3]].z;
			Game.cameraPos[0] += Engine.sin[Game.cameraYaw] * cmd[2];
			Game.cameraPos[1] += Engine.cos[Game.cameraYaw] * cmd[2];
			break;

		case 103: // 'g'
			Game.spawnEffect(cmd[1] << 16, cmd[2] << 16, cmd[3] << 16, (byte)cmd[4], (short)(byte)cmd[5]);
			break;

		case 104: // 'h'
			Frame cell = Game.levelCells[cmd[1]];
			// Only the object index range owned by cell cmd[1] is scanned.
			for(int k = cell.firstEntity; k < cell.endEntity; k++)
				if(Game.placedObjects[k].type == cmd[2])
					Game.placedObjects[k].enabled = false;

			return true;

		case 105: // 'i'
			int objectCount = Game.placedObjects.length;
			for(int objIndex = 0; objIndex < objectCount; objIndex++)
				if(Game.placedObjects[objIndex].type == cmd[1])
					Game.placedObjects[objIndex].enabled = false;

			return true;

		case 106: // 'j'
			// jumpTarget is relative to this row; e.g. cmd[1]=2 and cmd[2]=3 at row 10 make three
			// steps each replay rows 11 to 13, then a fourth step resumes at row 14.
			jumpPending = true;
			loopCount = cmd[1];
			jumpTarget = (short)(cmd[2] + scriptPos);
			break;

		case 107: // 'k'
			Actor player = Game.actors[0];
			if(cmd[1] == 0)
			{
				Game.cameraPitch += cmd[2];
				if(Game.cameraPitch >= 360)
					Game.cameraPitch -= 360;
				if(Game.cameraPitch < 0)
					Game.cameraPitch += 360;
			} else
			{
				Game.cameraYaw += cmd[2];
				if(Game.cameraYaw >= 360)
					Game.cameraYaw -= 360;
				if(Game.cameraYaw < 0)
					Game.cameraYaw += 360;
				// Only a yaw change turns the player's facing; a pitch change leaves it alone.
				player.facing[0] = -Engine.sin[Game.cameraYaw];
				player.facing[1] = -Engine.cos[Game.cameraYaw];
			}
			break;

		case 108: // 'l'
			switch(cmd[1])
			{
			case 3: // '\003'
				// Cases 3, 4 and 5 move along the world axes, and case 2 moves on z as 5 does.
				Game.cameraPos[0] += cmd[2] << 16;
				return true;

			case 4: // '\004'
				Game.cameraPos[1] += cmd[2] << 16;
				return true;

			case 5: // '\005'
				Game.cameraPos[2] += cmd[2] << 16;
				return true;

			case 2: // '\002'
				Game.cameraPos[2] += cmd[2] << 16;
				return true;

			case 1: // '\001'
				// Strafes sideways relative to yaw.
				Game.cameraPos[0] -= Engine.cos[Game.cameraYaw] * cmd[2];
				Game.cameraPos[1] += Engine.sin[Game.cameraYaw] * cmd[2];
				return true;

			case 0: // '\0'
				// Moves along the view direction; the product of two 16.16 sines is done in long
				// and shifted 16 so it stays fixed point without overflow. Unknown cmd[1] values
				// change nothing.
				Game.cameraPos[0] += (int)((long)-Engine.sin[Game.cameraYaw] * -Engine.sin[Game.cameraPitch] >> 16) * cmd[2];
				Game.cameraPos[1] += (int)((long)-Engine.cos[Game.cameraYaw] * -Engine.sin[Game.cameraPitch] >> 16) * cmd[2];
				Game.cameraPos[2] += -Engine.cos[Game.cameraPitch] * cmd[2];
				return true;
			}
			return true;

		case 109: // 'm'
			// Moves only actors in cell cmd[1] of kind cmd[2].
			for(int l = 0; l < Game.actorCount; l++)
				if(Game.actors[l].cell == cmd[1] && Game.actors[l].kind == cmd[2])
					Game.actors[l].x += cmd[3] << 16;

			return true;

		case 110: // 'n'
			// The result is clamped to 0..256.
			TriangleRenderer.auxState += cmd[1];
			if(TriangleRenderer.auxState > 256)
				TriangleRenderer.auxState = 256;
			if(TriangleRenderer.auxState < 0)
				TriangleRenderer.auxState = 0;
			break;

		case 111: // 'o'
			// Kind 4 actors are deactivated after the move.
			ActorAI.turnAndMove(Game.actors[cmd[1]], cmd[2] << 16, cmd[3] << 16, 45, 0);
			if(Game.actors[cmd[1]].kind == 4)
				Game.actors[cmd[1]].active = false;
			break;

		case 112: // 'p'
			Menu.showMessage = true;
			break;

		case 113: // 'q'
			// cmd[1] 0 sets the brightness outright and any other value adds to it; either way it
			// is clamped to 0..255.
			if(cmd[1] == 0)
				Game.screenBrightness = cmd[2];
			else
				Game.screenBrightness += cmd[2];
			if(Game.screenBrightness < 0)
				Game.screenBrightness = 0;
			if(Game.screenBrightness > 255)
				Game.screenBrightness = 255;
			break;

		case 114: // 'r'
			waitType = (byte)cmd[1];
			waitArg = cmd[2];
			// Clearing running ends the run loop and makes step do nothing until checkWait resumes
			// it.
			running = false;
			break;

		case 116: // 't'
			// A positive cmd[1] makes every other living actor unpaused and solid; otherwise they
			// become paused and not solid.
			if(cmd[1] > 0)
				setActorsPausedSolid(false, true);
			else
				setActorsPausedSolid(true, false);
			break;

		case 117: // 'u'
			// The same, for the single actor cmd[1], chosen by cmd[2].
			if(cmd[2] > 0)
				setActorPausedSolid(cmd[1], false, true);
			else
				setActorPausedSolid(cmd[1], true, false);
			break;

		case 118: // 'v'
			// Flips the enabled flag of every object in cell cmd[1].
			for(int objIndex = Game.levelCells[cmd[1]].firstEntity; objIndex < Game.levelCells[cmd[1]].endEntity; objIndex++)
				Game.placedObjects[objIndex].enabled = !Game.placedObjects[objIndex].enabled;

			return true;

		case 119: // 'w'
			// Records the door state, then moves type 3 objects and all others by cmd[2] units in
			// opposite directions along z.
			Game.cellDoorStates[cmd[1]] = (byte)cmd[3];
			for(int objIndex = Game.levelCells[cmd[1]].firstEntity; objIndex < Game.levelCells[cmd[1]].endEntity; objIndex++)
				if(Game.placedObjects[objIndex].type == 3)
					Game.placedObjects[objIndex].z += cmd[2] << 16;
				else
					Game.placedObjects[objIndex].z -= cmd[2] << 16;

			return true;

		case 115: // 's'
			Game.clearProjectilesAndEffects();
			break;

		case 120: // 'x'
			// a negative cmd[2] addresses every object whose team equals its absolute value
			if(cmd[1] == -40)
			{
				// -40 turns matching actors whose coordinate on axis cmd[3] (0 x, 1 y, 2 z)
				// exceeds cmd[4] units.
				int tag = Math.abs(cmd[2]);
				byte dir = 1;
				for(int actorIdx = 1; actorIdx < Game.actorCount; actorIdx++)
				{
					Actor actor = Game.actors[actorIdx];
					if(actor.dead || actor.team != tag)
						continue;
					boolean hit = false;
					if(cmd[3] == 0 && actor.x > cmd[4] << 16)
						hit = true;
					if(cmd[3] == 1 && actor.y > cmd[4] << 16)
						hit = true;
					if(cmd[3] == 2 && actor.z > cmd[4] << 16)
						hit = true;
					if(hit)
					{
						// dir flips at each hit, so successive hit actors turn 9 degrees one way
						// and then the other, the first by -9.
						dir = (byte)(-dir);
						actor.yaw += dir * 9;
						if(actor.yaw > 359)
							actor.yaw -= 360;
						if(actor.yaw < 0)
							actor.yaw += 360;
						actor.facing[0] = -Engine.sin[actor.yaw];
						actor.facing[1] = -Engine.cos[actor.yaw];
					}
				}

				return true;
			}
			if(cmd[1] == -30)
			{
				int tag = Math.abs(cmd[2]);
				for(int actorIdx = 1; actorIdx < Game.actorCount; actorIdx++)
				{
					Actor actor = Game.actors[actorIdx];
					if(actor.dead || actor.team != tag)
						continue;
					boolean hit = false;
					// cmd[3] values 0 to 3 test x above, x below, y above and y below cmd[4]
					// units.
					if(cmd[3] == 0 && actor.x > cmd[4] << 16)
						hit = true;
					if(cmd[3] == 1 && actor.x < cmd[4] << 16)
						hit = true;
					if(cmd[3] == 2 && actor.y > cmd[4] << 16)
						hit = true;
					if(cmd[3] == 3 && actor.y < cmd[4] << 16)
						hit = true;
					if(hit)
					{
						actor.moveDirection[0] = -Engine.sin[actor.yaw];
						actor.moveDirection[1] = -Engine.cos[actor.yaw];
					}
				}

				return true;
			}
			if(cmd[1] == -20)
			{
				if(cmd[2] < 0)
				{
					int tag = Math.abs(cmd[2]);
					for(int actorIdx = 1; actorIdx < Game.actorCount; actorIdx++)
					{
						Actor actor = Game.actors[actorIdx];
						if(actor.dead || actor.team != tag)
							continue;
						// A zero cmd[4] sets forward motion scaled by cmd[3]; otherwise motion is
						// sideways, scaled by cmd[4].
						if(cmd[4] == 0)
						{
							actor.moveDirection[0] = -Engine.sin[actor.yaw] * cmd[3];
							actor.moveDirection[1] = -Engine.cos[actor.yaw] * cmd[3];
						} else
						{
							actor.moveDirection[0] = -Engine.cos[actor.yaw] * cmd[4];
							actor.moveDirection[1] = Engine.sin[actor.yaw] * cmd[4];
						}
					}

					return true;
				}
				// A non-negative cmd[2] fires once for that single actor.
				Game.fireActorShot(Game.actors[cmd[2]]);
			} else
			if(cmd[1] == -10)
			{
				if(cmd[2] < 0)
				{
					int tag = Math.abs(cmd[2]);
					for(int actorIdx = 1; actorIdx < Game.actorCount; actorIdx++)
					{
						Actor actor = Game.actors[actorIdx];
						if(actor.dead || actor.team != tag)
							continue;
						// a negative cmd[4] restricts the command to objects with that cell
						if(cmd[4] < 0 && actor.cell != Math.abs(cmd[4]))
							continue;
						actor.weaponDrawn = true;
						// A team member fires only when its delay is zero, and the delay then
						// restarts from its weapon's entry.
						if(actor.fireDelay == 0)
						{
							Game.fireActorShot(actor);
							actor.fireDelay = Game.fireDelays[actor.weapon];
						}
					}

					return true;
				}
				Game.fireActorShot(Game.actors[cmd[2]]);
			} else
			if(cmd[1] < 0)
			{
				if(cmd[2] < 0)
				{
					int tag = Math.abs(cmd[2]);
					// Any other negative cmd[1] kills by team alone, passing cmd[3] and cmd[4] to
					// killActor.
					for(int actorIdx = 1; actorIdx < Game.actorCount; actorIdx++)
						if(Game.actors[actorIdx].team == tag)
							Game.killActor(Game.actors[actorIdx], (byte)cmd[3], (byte)cmd[4]);

					return true;
				}
				Game.killActor(Game.actors[cmd[2]], (byte)cmd[3], (byte)cmd[4]);
			} else
			{
				if(cmd[2] < 0)
				{
					int tag = Math.abs(cmd[2]);
					// A non-negative cmd[1] restricts the team kill to actors in that cell.
					for(int actorIdx = 1; actorIdx < Game.actorCount; actorIdx++)
						if(Game.actors[actorIdx].team == tag && Game.actors[actorIdx].cell == cmd[1])
							Game.killActor(Game.actors[actorIdx], (byte)cmd[3], (byte)cmd[4]);

					return true;
				}
				Game.killActor(Game.actors[cmd[2]], (byte)cmd[3], (byte)cmd[4]);
			}
			break;

		case 121: // 'y'
			// Renders and repaints at once so the frame shows while the script is still running.
			Game.collectVisibleCells(Game.fullScreenBounds, Game.cameraCell);
			Game.renderVisibleCells(Game.visibleCellList);
			NET_Lizard.gameScreen.repaint();
			NET_Lizard.gameScreen.serviceRepaints();
			break;

		case 122: // 'z'
			if(cmd[1] < 0)
			{
				Menu.panelOpen = true;
				// While Menu.state is 17, step() returns without doing anything.
				Menu.state = 17;
				GameScreen.menuActive = true;
				Menu.scrollTop = 0;
			}
			// The row is skipped and the script stops; a negative cmd[1] also opens the menu
			// panel.
			scriptPos++;
			running = false;
			return false;
		}
		return true;
	}

	static final void clearCommands()
	{
		scriptTable = null;
	}

	// Parses a script resource: one command per CR/LF-terminated line,
	// the opcode character followed by comma-separated signed numbers.
	static final void loadScript(int i)
	{
		// The resource name is 's' followed by the decimal number, e.g. 3 gives "s3".
		String resourceName = new String();
		resourceName = resourceName + 's';
		resourceName += i;
		byte data[] = Resources.instance.readBytes(resourceName, -1);
		short lineCount = 0;
		// Lines are counted by CR bytes, so text after the last CR is not loaded.
		for(int j = 0; j < data.length; j++)
			if(data[j] == '\r')
				lineCount += 1;

		scriptTable = new short[lineCount][];
		int pos = 0;
		int line = 0;
		byte sign = 1;
lines:
		while(line < lineCount)
		{
			int index = 1;
			int lineStart = pos;
			// Fields are one more than the commas; the row gets one extra slot for the opcode.
			for(int j = lineStart; j < data.length && data[j] != 13; j++)
				if(data[j] == ',')
					index++;

			scriptTable[line] = new short[index + 1];
			scriptTable[line][0] = data[pos];
			// Skips the opcode and the one character after it.
			pos += 2;
			byte len = 0;
			int value = 0;
			index = 1;
			do
			{
				if(data[pos] == 44 || data[pos] == 13)
				{
					// value holds the count of non-digit characters in the field here
					int start = len - value;
					start = Math.abs(start);
					value = 0;
					// mult becomes 10 to the power of the digit count minus one, e.g. "-12" has
					// len 3 and one non-digit, so two digits and mult 10.
					int mult = 1;
					while(--start > 0)
						mult *= 10;
					start = pos - len;
					for(int d = 0; d < len; d++)
					{
						// A '-' sets the sign and is stepped over, so "-5" yields -5.
						if(data[start + d] == 45)
						{
							d++;
							sign = -1;
						}
						if(data[start + d] >= 48 && data[start + d] <= 57)
						{
							value += (data[start + d] - 48) * mult;
							mult /= 10;
						} else
						{
							start++;
							d--;
						}
					}

					scriptTable[line][index] = (short)(value * sign);
					sign = 1;
					index++;
					// The -1 values leave both counters at zero once the delimiter byte is counted
					// below, so the delimiter is left out of the next field.
					len = -1;
					value = -1;
					// A CR ends the row; pos += 2 also skips the LF that follows.
					if(data[pos] == '\r')
					{
						pos += 2;
						line++;
						continue lines;
					}
				}
				if(data[pos] < 48 || data[pos] > 57)
					value++;
				if(value == -1)
					value = 0;
				len++;
				pos++;
			} while(true);
		}

	}

	public static final void checkWait()
	{
		// No wait is pending.
		if(waitType < 0)
			return;
		Settings[] items = Game.placedObjects;
		Actor[] objects = Game.actors;
		switch(waitType)
		{
		case 0: // '\0'
			// Each case that matches sets running again and clears the wait.
			if(Game.cameraCell == waitArg)
			{
				running = true;
				waitType = -1;
			}
			break;

		case 7: // '\007'
			if(Game.m_abB == waitArg)
			{
				running = true;
				waitType = -1;
			}
			break;

		case 1: // '\001'
			// Once object waitArg has dead set, its position and cell are copied into the first
			// item whose type is at least 120.
			if(objects[waitArg].dead)
			{
				running = true;
				waitType = -1;
				for(int i = 0; i < items.length; i++)
					if(items[i].type >= 120)
					{
						items[i].x = objects[waitArg].x;
						items[i].y = objects[waitArg].y;
						items[i].z = objects[waitArg].z;
						items[i].cell = objects[waitArg].cell;
						break;
					}

			}
			break;

		case 2: // '\002'
			// Counts down once per call, e.g. waitArg 30 resumes on the 30th call.
			waitArg--;
			if(waitArg <= 0)
			{
				running = true;
				waitType = -1;
			}
			break;

		case 3: // '\003'
			// Waits until placed object waitArg is disabled.
			if(!items[waitArg].enabled)
			{
				running = true;
				waitType = -1;
			}
			break;

		case 4: // '\004'
			// Cases 4, 5, 6 and 8 compare one coordinate of actor 0 with waitArg whole units.
			if(objects[0].y < waitArg << 16)
			{
				running = true;
				waitType = -1;
			}
			break;

		case 5: // '\005'
			if(objects[0].y > waitArg << 16)
			{
				running = true;
				waitType = -1;
			}
			break;

		case 6: // '\006'
			if(objects[0].z > waitArg << 16)
			{
				running = true;
				waitType = -1;
			}
			break;

		case 8: // '\b'
			if(objects[0].x > waitArg << 16)
			{
				running = true;
				waitType = -1;
			}
			break;
		}
	}

	static void reset()
	{
		// scriptTable is kept, so the loaded script replays from row 0.
		waitType = -1;
		stateByte = 0;
		running = true;
		scriptPos = 0;
		loopCount = 0;
		jumpTarget = 0;
		jumpPending = false;
	}

	public static final void step()
	{
		// Nothing runs while Menu.state is 10 or 17, or after running has been cleared.
		if(Menu.state == 10 || Menu.state == 17 || !running)
			return;
		// No script is loaded.
		if(scriptTable == null)
			return;
		int i = scriptTable.length;
		if(loopCount < 0)
		{
			loopCount = 0;
			// The jump is finished: skip past the block using the offset in the 'j' row's cmd[2].
			scriptPos += scriptTable[scriptPos][2] + 1;
			jumpPending = false;
		}
		if(!jumpPending)
		{
			do
			{
				if(scriptPos >= i)
					break;
				if(!executeCommand((byte)scriptTable[scriptPos][0], scriptTable[scriptPos]))
				{
					// A false return leaves scriptPos where the command put it, and step ends
					// without the final checks.
					Actor player = Game.actors[0];
					player.cell = player.cell;
					return;
				}
				// scriptPos stays on the 'j' row so the replay starts just after it.
				if(jumpPending)
					break;
				if(waitType >= 0)
				{
					// Moves past the 'r' row so execution resumes after it.
					scriptPos++;
					break;
				}
				scriptPos++;
			} while(true);
		} else
		{
			// replay the commands covered by the pending jump
			for(int j = scriptPos + 1; j <= jumpTarget; j++)
				executeCommand((byte)scriptTable[j][0], scriptTable[j]);

			loopCount--;
		}
		// running is cleared on reaching the last row, e.g. at scriptPos 9 for a 10-row table.
		if(scriptPos >= i - 1)
			running = false;
		// Commands may have moved the camera, so its cell is recomputed.
		Engine.findCameraCell();
	}

	public static final void run()
	{
		// Each pass is one script step followed by one simulation tick; the loop ends when a wait,
		// 'z' or the end of the script clears running.
		while(running) 
		{
			step();
			// Actors of kind 5 skip the physics step.
			for(int i = 0; i < Game.actorCount; i++)
				if(Game.actors[i].kind != 5)
					Engine.physicsStep(Game.actors[i]);

			for(int j = 0; j < Game.actorCount; j++)
				Sequencer.step(Game.actors[j]);

			Engine.clearMoveDirections();
			Game.updateShots();
			Game.tickFireDelay();
			Game.updateWeaponSwitch();
			Game.tickReloadTimer();
			Game.settleWeaponRecoil();
			Game.advanceWeaponSway();
			Game.updateVortex();
			Game.pickUpNearbyItems();
			Game.updateDoors();
			Game.tickEffects();
		}
	}
}
