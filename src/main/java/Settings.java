public final class Settings
{
	short []  vertices;
	short [] 	faces;
    boolean solid;
    boolean culled;
	short   light;
	int     intF;
    int     intG;
	int     intH;
	int     intI;
	int		intJ;
	int 	intK;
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
