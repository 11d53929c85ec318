public final class Settings
{
	short []  vertices;
	short [] 	faces;
    boolean solid;
    boolean culled;
	short   light;
	int     maxX;
    int     maxY;
	int     maxZ;
	int     minX;
	int		minY;
	int 	minZ;
	boolean flagL;
    int 	x;
    int 	y;
	int 	z;
	int 	pitch;
    int 	yaw;
	short 	cell;
    boolean shaded;

	byte type;

	/**
	 * Only enabled starts true; every other field starts zero, false or null.
	 */
	boolean enabled=true;
}
