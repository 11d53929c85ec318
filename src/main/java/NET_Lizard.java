import javax.microedition.midlet.MIDlet;

public final class NET_Lizard extends MIDlet
{
	static NET_Lizard instance;
	static GameScreen gameScreen;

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
      Resources.clearInstance();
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
        new Game( this )._e();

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
      Resources.createInstance();
      gameScreen = new GameScreen();
    }

    public void resumeGame()
	{
       gameScreen.start();
    }

    public void initialize() { setup(); }
    public void resume() { resumeGame(); }

}
