/*
 * MIDlet entry point that picks the first screen from static flags. Game type 2 or 3 (2 when the
 * property is absent) runs the logo canvas. If showingMoreGames is set, the more-games canvas
 * runs. Otherwise the GameWorld canvas is shown. Logo state is shared through LogoCanvas static
 * fields.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
  private static GameWorld engine = null;
  public static CMIDlet instance  = null;
  private Display        display;
  public static int      gameType = 0;
  public static boolean  showingLogos;
  public static boolean  showingMoreGames;
  public static boolean  gameStarted;

  public CMIDlet() {
    instance = this;

    // 未设置时默认为 2
    String gameTypeProperty = getAppProperty("Glu_Game_Type");
    // A non-numeric property value makes parseInt throw NumberFormatException out of the
    // constructor.
    gameType = gameTypeProperty != null ? Integer.parseInt(gameTypeProperty.trim()) : 2;

    switch (gameType) {
    case 2:
    case 3:
      showingLogos = true;
      LogoCanvas.loadProperties(instance);
      break;
    }

    engine = new GameWorld();
  }

  protected void destroyApp(boolean unconditional) {

  }
  
  protected void startApp() {
    if (display == null)
      display = Display.getDisplay(this);

    if (showingLogos) {
      if (LogoCanvas.instance == null) {
        LogoCanvas.instance = new LogoCanvas(instance, LogoCanvas.MODE_GAME, 240, 320, false);
      } else {
        if (LogoCanvas.paused)
          LogoCanvas.paused = false;

        // Logos count as finished once frameIndex reaches the last entry of script on tall
        // screens, or of logos otherwise; resuming then exits instead of showing them again.
        if ((LogoCanvas.instance.tallScreen
            && LogoCanvas.instance.script != null
            && LogoCanvas.frameIndex >= (LogoCanvas.instance.script.length - 1))
            || (!LogoCanvas.instance.tallScreen
                && LogoCanvas.instance.logos != null
                && LogoCanvas.frameIndex >= (LogoCanvas.instance.logos.length - 1))) {

          // logo 已播放完毕
          LogoCanvas.instance.handleExit();
        } else {
          display.setCurrent(LogoCanvas.instance);
        }
      }
    } else if (showingMoreGames) {
      if (LogoCanvas.instance == null) {
        LogoCanvas.instance = new LogoCanvas(instance, LogoCanvas.MODE_MORE_GAME, 240, 320, false);
      } else {
        display.setCurrent(LogoCanvas.instance);
      }
    } else {
      if (LogoCanvas.instance != null) {
        LogoCanvas.instance = null;
      }

      // The engine built in the constructor is reused; a new one is made only when the static is
      // null.
      if (engine == null) {
        engine = new GameWorld();
      }

      Display.getDisplay(this).setCurrent(engine);
    }
  }

  protected void pauseApp() {
    // With noPause set, pausing leaves the logo canvas running.
    if (showingMoreGames || showingLogos) {
      if (LogoCanvas.noPause) {
        return;
      }

      LogoCanvas.paused = true;
    }
  }
}
