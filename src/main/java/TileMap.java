/**
 * Plain field holder for map grids, sizes, origin and level.
 */
public final class TileMap {
	 byte[][] byteGrid;
	 short[][] shortGrid;
	 short[] shortList;
	 int widthCells;
	 int heightCells;
	 int tileWidth;
	 int tileHeight;
	 int tileCount;
	 int originX;
	 int originY;
	 int mapLevel;
}
