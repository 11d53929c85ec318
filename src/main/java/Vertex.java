/**
 * Clipper copies and interpolates only x, y, z, u and v.
 */
public final class Vertex
{
	int x;
	int y;
	int z;
	short shortD;
	short shortE;
	short u;
	int intG;
	short v;
	int intI;
	int intJ;
	int intK;
	int intL;
	int intM;
}
