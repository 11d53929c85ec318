/**
 * Holds vertex and face arrays plus bounding extents and cull margins.
 */
public final class ScriptBuffer {
	short vertices[];
	short faces[];
	int cullMarginVertical;
	int cullMarginHorizontal;
	int maxX;
	int maxY;
	int maxZ;
	int minX;
	int minY;
	int minZ;
	int vertexCount;
}
