import javax.microedition.midlet.MIDlet;

public final class NET_Lizard extends MIDlet
{
	static NET_Lizard instance;
	static r game;

	static public int startCount=0;

	public void destroyApp(boolean unconditional)
    {
      notifyDestroyed();
    }

    public void pauseApp()
    {
      notifyPaused();
    }

    public static void exitGame()
	{
      o._cV();
      instance.destroyApp(true);
      instance.notifyDestroyed();
      // instance is cleared only after both destroy calls, because they are made through it.
      instance = null;
    }

    public void startApp()
    {
      // startApp runs again after every pause; only the first call builds f, and later calls
      // resume the existing game instead.
      if (startCount==0)
      {
        new f( this )._e();

        startCount++;
      }
      else
      {
        resumeGame();
      }
    }

    public void setup()
	{
      instance = this;
      o._dV();
      game = new r();
    }

    public void resumeGame()
	{
       game._fV();
    }

    public void initialize() { setup(); }
    public void resume() { resumeGame(); }

}
