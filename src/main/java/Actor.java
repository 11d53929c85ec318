/**
 * Plain field holder with no behaviour here. counters, timers and extras hold three entries each,
 * and minAngle and maxAngle start at 0 and 270.
 */
public class Actor {
	 short[][] frames;
	 int[] counters = new int[3];
	 int[] timers = new int[3];
	 int[] extras = new int[3];
	 byte[][] tiles;
	 short[] offsets;
	 int left;
	 int top;
	 int right;
	 int bottom;
	 int width;
	 int height;
	 int depth;
	 int startX;
	 int startY;
	 int startZ;
	 byte state = 0;
	 byte mode = 0;
	 byte kind;
	 byte level;
	 byte rank;
	 byte mirror;
	 byte index;
	 boolean active = false;
	 boolean visible = true;
	 boolean paused = false;
	 boolean dirty = false;
	 boolean solid = true;
	 boolean hit = false;
	 boolean locked = false;
	 byte dirX = -1;
	 byte dirY = -1;
	 byte speed = 20;
	 byte step = 1;
	 byte scale = 1;
	 byte phase = 0;
	 byte subPhase = 0;
	 short angle = 0;
	 short minAngle = 0;
	 short maxAngle = 270;
	 short targetAngle;
	 short health = 100;
	 short score = 0;
	 byte group = 0;
}
