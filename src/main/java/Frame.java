public final class Frame
{
	short [] vertices;
	short [] triangles;
	int centreX;
	int centreY;
	short endEntity=0;
	int maxX;
	int maxY;
	int maxZ;
	int minX;
	int minY;
	int minZ;
	int [] planes;
	int vertexCount;
	int triangleCount;
	byte [] portals;
	int portalCount=0;
	short firstEntity=0;

	public Frame()
	{
		portalCount=0;
		triangleCount=0;
		portals=new byte[9];
		int i=0;
		// Only slots 0 to 6 become -1; slots 7 and 8 stay 0.
		while(i<7)
		{
			portals[i]=(byte)-1;
			i++;
		}
	}
}
