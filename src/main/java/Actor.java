/**
 * Plain field holder with no behaviour here. moveDirection, velocity and facing hold three entries each,
 * and frame and pitch start at 0 and 270.
 */
public class Actor {
	 short[][] frames;
	 int[] moveDirection = new int[3];
	 int[] velocity = new int[3];
	 int[] facing = new int[3];
	 byte[][] normals;
	 short[] faces;
	 int goalX;
	 int goalY;
	 int right;
	 int bottom;
	 int aimX;
	 int aimY;
	 int aimZ;
	 int x;
	 int y;
	 int z;
	 byte state = 0;
	 byte weapon = 0;
	 byte kind;
	 byte level;
	 byte spread;
	 byte mirror;
	 byte index;
	 boolean active = false;
	 boolean visible = true;
	 boolean paused = false;
	 boolean dirty = false;
	 boolean solid = true;
	 boolean dead = false;
	 boolean weaponDrawn = false;
	 byte targetIndex = -1;
	 byte linkedIndex = -1;
	 byte speed = 20;
	 byte step = 1;
	 byte fireDelay = 1;
	 byte order = 0;
	 byte orderTimer = 0;
	 short yaw = 0;
	 short frame = 0;
	 short pitch = 270;
	 short light;
	 short health = 100;
	 short cell = 0;
	 byte team = 0;
}
