/**
 * Plain holder with no methods. Its fields start at zero or null.
 */
public final class ScriptBuffer {
	short vertices[];
	short faces[];
	int intC;
	int intD;
	int intE;
	int intF;
	int intG;
	int intH;
	int intI;
	int intJ;
	int vertexCount;
}
