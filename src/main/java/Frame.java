public final class Frame
{
	short [] shortsA;
	short [] shortsB;
	int intC;
	int intD;
	short shortE=0;
	int intF;
	int intG;
	int intH;
	int intI;
	int intJ;
	int intK;
	int [] intsL;
	int intM;
	int intN;
	byte [] bytesO;
	int intP=0;
	short shortQ=0;

	public Frame()
	{
		intP=0;
		intN=0;
		bytesO=new byte[9];
		int i=0;
		// Only slots 0 to 6 become -1; slots 7 and 8 stay 0.
		while(i<7)
		{
			bytesO[i]=(byte)-1;
			i++;
		}
	}
}
