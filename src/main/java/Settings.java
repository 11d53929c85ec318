public final class Settings
{
	short []  shortsA;
	short [] 	shortsB;
    boolean flagC;
    boolean flagD;
	short   shortE;
	int     intF;
    int     intG;
	int     intH;
	int     intI;
	int		intJ;
	int 	intK;
	boolean flagL;
    int 	intM;
    int 	intN;
	int 	intO;
	int 	intP;
    int 	intQ;
	short 	shortR;
    boolean flagS;

	byte byteT;

	/**
	 * Only flagU starts true; every other field starts zero, false or null.
	 */
	boolean flagU=true;
}
