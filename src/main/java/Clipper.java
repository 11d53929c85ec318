public final class Clipper
{
    byte axis;
    Vertex[] corners=new Vertex[4];
    short    firstCell;
    short    secondCell;
    boolean  visited =false;

    public Clipper()
    {
         visited=false;
    }

    // clips a polygon against five planes, swapping source and destination after each plane;
    // returns the resulting vertex count, 0 when nothing is left
    public static final int clipPlanes(Vertex[] argDst, Vertex[] argSrc, int[][] argPlanes)
	{
		int [] recip=Game.reciprocals18;
		// Plane 0 tests z-2097152; it is reset to 0 after that plane, so later planes use z as is.
		int count=-2097152;
		int outCount=0;

        // process 5 planes
		int plane=0;
		int[] plane_=null;
		// The first plane always reads a triangle, argSrc[0..2].
		int vertexCount=3;
		int[] nextVert=Game.nextVertexTable;

		int factor=0;
        while(plane<5)
		{
			plane_=argPlanes[plane];
			long planeX=(long)plane_[0];
			long planeY=(long)plane_[1];
			long planeZ=(long)plane_[2];
            outCount=0;
            // Rows of Game.nextVertexTable are 9 apart, so nextVert[vertexCount*9+i] is the vertex after i
            // for the current count.
            int edgeIndex=vertexCount*9;

			int vertex=0;
			Vertex vert1=null;
			Vertex vert2=null;
			Vertex outVert=null;

			int dist1=0;
			int dist2=0;

			long weight1=0;
			long weight2=0;

			while(vertex<vertexCount)
			{
				vert1=argSrc[vertex];
				vert2=argSrc[nextVert[edgeIndex++]];

				// Each source vertex can add up to two outputs, so argDst needs room for twice the
				// input count.
				outVert=argDst[outCount];

                // Signed plane distance. At zero or above, the vertex is kept.
                dist1=(int)((long)vert1.x*planeX+(long)vert1.y*planeY+(long)(vert1.z+count)*planeZ>>22);
                dist2=(int)((long)vert2.x*planeX+(long)vert2.y*planeY+(long)(vert2.z+count)*planeZ>>22);

				if(dist1>=0)
				{
					outVert.x=vert1.x;
                    outVert.y=vert1.y;
                    outVert.z=vert1.z;
                    outVert.u=vert1.u;
                    outVert.v=vert1.v;
					outCount++;
                    outVert=argDst[outCount];
				}
				if(dist2-dist1>0)
				{
					// recip is indexed by |dist2-dist1| for every edge, even one that does not
					// cross, so the table must cover every difference that can occur, including 0.
					factor=recip[dist2-dist1];
                    // Example: dist1=4, dist2=-4 takes the else branch and gives both ends the same
                    // weight, 4*recip[8].
                    weight1=dist2*factor;
                    weight2=-dist1*factor;
				}
				else
				{
					factor=recip[dist1-dist2];
                    weight1=-dist2*factor;
                    weight2=dist1*factor;
                }
				// edge crosses the plane: add the intersection point
                if(dist1>0&&dist2<0 || dist2>0&&dist1<0)
				{
					// Only strictly opposite signs add a point, so a vertex lying exactly on the
					// plane is not emitted twice.
					outVert.x=(int)((weight1*(long)vert1.x+weight2*(long)vert2.x)>>18);
					outVert.y=(int)((weight1*(long)vert1.y+weight2*(long)vert2.y)>>18);
					outVert.z=(int)((weight1*(long)vert1.z+weight2*(long)vert2.z)>>18);
					outVert.u=(short)(weight1*(long)vert1.u+weight2*(long)vert2.u>>18);
					outVert.v=(short)(weight1*(long)vert1.v+weight2*(long)vert2.v>>18);
					outCount++;
                }
				vertex++;
			}
			// An empty result after any plane ends clipping at once.
			if(outCount==0)
			{
				return 0;
			}
			if(plane==0)
			{
				count=0;
			}
			// Each plane's output is the next plane's input. After five planes the result is in
			// the caller's argDst, and the caller's argSrc has been used as scratch.
			Vertex[] swapBuffer=argDst;
            argDst=argSrc;
            argSrc=swapBuffer;
			vertexCount=outCount;
			plane++;
		}
        return outCount;
    }

	// clips a polygon against the plane -k*x + intK_*z >= 0; returns the output vertex count
    public static final int clipNegX(Vertex[] argDst, Vertex[] argSrc, int intK_, int argCount)
	{
		// This does one pass only; the caller chooses the buffers and passes the count. argDst
		// must not be argSrc, which is read while argDst is written.
		int[] recip=Game.reciprocals18;

		int outCount=0;

		// Same edge table as clipPlanes, so argCount must be a count that has a row there.
		int edgeBase=argCount*9;

		int[] nextVert=Game.nextVertexTable;
		int intK=Game.focalLength;

		long factor1=0;
		long factor2=0;

		for(int vert=0; vert<argCount; vert++)
		{
			Vertex vert1=argSrc[vert];
			Vertex vert2=argSrc[nextVert[edgeBase+vert]];

			// The four single-plane clippers differ only in this sign and in x versus y, so
			// changes must be kept in step.
			factor1=(long)-intK;
			factor2=(long)intK_;

			// This uses a shift of 24, where clipPlanes uses 22; keep this scale when editing.
			int dist1=(int)((long)vert1.x*factor1+(long)vert1.z*factor2>>24);
			int dist2=(int)((long)vert2.x*factor1+(long)vert2.z*factor2>>24);

			Vertex vgot=argDst[outCount];

			if(dist1>=0)
			{
				vgot.x=vert1.x;
				vgot.y=vert1.y;
				vgot.z=vert1.z;
				vgot.u=vert1.u;
				vgot.v=vert1.v;
                outCount++;
                vgot=argDst[outCount];
			}
			if(dist2-dist1>0)
			{
				factor1=dist2*recip[dist2-dist1];
				factor2=-dist1*recip[dist2-dist1];
			}
			else
			{
				factor1=-dist2*recip[dist1-dist2];
				factor2=dist1*recip[dist1-dist2];
			}

			if(dist1>0&&dist2<0 || dist2>0&&dist1<0)
			{
				vgot.x=(int)((factor1*(long)vert1.x+factor2*(long)vert2.x)>>18);
				vgot.y=(int)((factor1*(long)vert1.y+factor2*(long)vert2.y)>>18);
				vgot.z=(int)((factor1*(long)vert1.z+factor2*(long)vert2.z)>>18);
				// u and v are truncated to short after interpolation.
				vgot.u=(short)((factor1*(long)vert1.u+factor2*(long)vert2.u)>>18);
				vgot.v=(short)((factor1*(long)vert1.v+factor2*(long)vert2.v)>>18);
				outCount++;
			}
		}
        return outCount;
	}

	// clips a polygon against the plane -k*y + intK_*z >= 0; returns the output vertex count
	public static final int clipNegY(Vertex[] argDst, Vertex[] argSrc, int intK_, int argCount)
	{
		int[] recip=Game.reciprocals18;

		int outCount=0;

		int edgeBase=argCount*9;

		int[] nextVert=Game.nextVertexTable;
		int intK=Game.focalLength;

		long factor1=0;
		long factor2=0;

		for(int vert=0; vert<argCount; vert++)
		{
			Vertex vert1=argSrc[vert];
			Vertex vert2=argSrc[nextVert[edgeBase+vert]];

			factor1=(long)-intK;
			factor2=(long)intK_;

			int dist1=(int)((long)vert1.y*factor1+(long)vert1.z*factor2>>24);
			int dist2=(int)((long)vert2.y*factor1+(long)vert2.z*factor2>>24);

			Vertex vgot=argDst[outCount];

			if(dist1>=0)
			{
				vgot.x=vert1.x;
				vgot.y=vert1.y;
				vgot.z=vert1.z;
				vgot.u=vert1.u;
				vgot.v=vert1.v;
				outCount++;
                vgot=argDst[outCount];
			}
			if(dist2-dist1>0)
			{
				factor1=dist2*recip[dist2-dist1];
				factor2=-dist1*recip[dist2-dist1];
			}
			else
			{
				factor1=-dist2*recip[dist1-dist2];
				factor2=dist1*recip[dist1-dist2];
			}

			if(dist1>0&&dist2<0 || dist2>0&&dist1<0)
			{
				vgot.x=(int)((factor1*(long)vert1.x+factor2*(long)vert2.x)>>18);
				vgot.y=(int)((factor1*(long)vert1.y+factor2*(long)vert2.y)>>18);
				vgot.z=(int)((factor1*(long)vert1.z+factor2*(long)vert2.z)>>18);
				vgot.u=(short)((factor1*(long)vert1.u+factor2*(long)vert2.u)>>18);
				vgot.v=(short)((factor1*(long)vert1.v+factor2*(long)vert2.v)>>18);
				outCount++;
			}
		}
        return outCount;
	}

	// clips a polygon against the plane k*x + intK_*z >= 0; returns the output vertex count
	public static final int clipPosX(Vertex[] argDst, Vertex[] argSrc, int intK_, int argCount)
	{
		int[] recip=Game.reciprocals18;

		int outCount=0;

		int edgeBase=argCount*9;

		int[] nextVert=Game.nextVertexTable;
		int intK=Game.focalLength;

		long factor1=0;
		long factor2=0;

		for(int vert=0; vert<argCount; vert++)
		{
			Vertex vert1=argSrc[vert];
			Vertex vert2=argSrc[nextVert[edgeBase+vert]];

			factor1=(long)intK;
			factor2=(long)intK_;

			int dist1=(int)((long)vert1.x*factor1+(long)vert1.z*factor2>>24);
			int dist2=(int)((long)vert2.x*factor1+(long)vert2.z*factor2>>24);

			Vertex vgot=argDst[outCount];

			if(dist1>=0)
			{
				vgot.x=vert1.x;
				vgot.y=vert1.y;
				vgot.z=vert1.z;
				vgot.u=vert1.u;
				vgot.v=vert1.v;
                outCount++;
                vgot=argDst[outCount];
			}
			if(dist2-dist1>0)
			{
				factor1=dist2*recip[dist2-dist1];
				factor2=-dist1*recip[dist2-dist1];
			}
			else
			{
				factor1=-dist2*recip[dist1-dist2];
				factor2=dist1*recip[dist1-dist2];
			}

			if(dist1>0&&dist2<0 || dist2>0&&dist1<0)
			{
				vgot.x=(int)((factor1*(long)vert1.x+factor2*(long)vert2.x)>>18);
				vgot.y=(int)((factor1*(long)vert1.y+factor2*(long)vert2.y)>>18);
				vgot.z=(int)((factor1*(long)vert1.z+factor2*(long)vert2.z)>>18);
				vgot.u=(short)((factor1*(long)vert1.u+factor2*(long)vert2.u)>>18);
				vgot.v=(short)((factor1*(long)vert1.v+factor2*(long)vert2.v)>>18);
				outCount++;
			}
		}
        return outCount;
	}

	// clips a polygon against the plane k*y + intK_*z >= 0; returns the output vertex count
    public static final int clipPosY(Vertex[] argDst, Vertex[] argSrc, int intK_, int argCount)
	{
		int[] recip=Game.reciprocals18;

		int outCount=0;

		int edgeBase=argCount*9;

		int[] nextVert=Game.nextVertexTable;
		int intK=Game.focalLength;

		long factor1=0;
		long factor2=0;

		for(int vert=0; vert<argCount; vert++)
		{
			Vertex vert1=argSrc[vert];
			Vertex vert2=argSrc[nextVert[edgeBase+vert]];

			factor1=(long)intK;
			factor2=(long)intK_;

			int dist1=(int)((long)vert1.y*factor1+(long)vert1.z*factor2>>24);
			int dist2=(int)((long)vert2.y*factor1+(long)vert2.z*factor2>>24);

			Vertex vgot=argDst[outCount];

			if(dist1>=0)
			{
				vgot.x=vert1.x;
				vgot.y=vert1.y;
				vgot.z=vert1.z;
				vgot.u=vert1.u;
				vgot.v=vert1.v;
				outCount++;
                vgot=argDst[outCount];
			}
			if(dist2-dist1>0)
			{
				factor1=dist2*recip[dist2-dist1];
				factor2=-dist1*recip[dist2-dist1];
			}
			else
			{
				factor1=-dist2*recip[dist1-dist2];
				factor2=dist1*recip[dist1-dist2];
			}

			if(dist1>0&&dist2<0 || dist2>0&&dist1<0)
			{
				vgot.x=(int)((factor1*(long)vert1.x+factor2*(long)vert2.x)>>18);
				vgot.y=(int)((factor1*(long)vert1.y+factor2*(long)vert2.y)>>18);
				vgot.z=(int)((factor1*(long)vert1.z+factor2*(long)vert2.z)>>18);
				vgot.u=(short)((factor1*(long)vert1.u+factor2*(long)vert2.u)>>18);
				vgot.v=(short)((factor1*(long)vert1.v+factor2*(long)vert2.v)>>18);
				outCount++;
			}
		}
        return outCount;
	}
}
