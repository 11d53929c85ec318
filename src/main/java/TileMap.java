/**
 * Plain field holder for an animated unit mesh: per-frame vertices and face normals, the face
 * records, six header values and the vertex and face counts.
 */
public final class TileMap {
	 byte[][] normals;
	 short[][] frames;
	 short[] faces;
	 int header0;
	 int header1;
	 int header2;
	 int header3;
	 int header4;
	 int header5;
	 int vertexCount;
	 int faceCount;
}
