/**
 * Clipper copies and interpolates only x, y, z, u and v.
 */
public final class Vertex
{
	int x;
	int y;
	int z;
	short screenX;
	short screenY;
	short u;
	int uOverZ;
	short v;
	int vOverZ;
	int worldX;
	int worldY;
	int worldZ;
	int inverseZ;
}
