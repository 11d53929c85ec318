/**
 * Plain holder with no methods. Its fields start at zero or null.
 */
public final class ScriptBuffer {
	short shortsA[];
	short shortsB[];
	int intC;
	int intD;
	int intE;
	int intF;
	int intG;
	int intH;
	int intI;
	int intJ;
	int intK;
}
