/*
 * Shows a timed logo sequence at startup, with an optional star rating and sound question, and in
 * a second mode shows a screen offering to open a link before the application ends. The
 * constructor reads application properties, loads images, makes this canvas the current display
 * and starts a thread. That thread's run method steps through phases: loading, waiting for the
 * sound answer, playing the animation, waiting out a pause, then waiting on the link prompt. Key
 * and pointer handlers only flip the flags those phases poll, and paint picks what to draw from
 * the same flags and the shared frame counter. When run ends, handleExit either hands control to
 * CMIDlet or opens the link and ends the application.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * 启动Logo动画与“更多游戏”界面
 */
public final class LogoCanvas extends Canvas implements Runnable {

	/**
	 * Logical drawing width, fixed by the constructor rather than taken from getWidth; all layout
	 * uses it except the landscape check.
	 */
	private int screenWidth;

	private int screenHeight;

	/** 游戏主类 */
	private static javax.microedition.midlet.MIDlet midlet = null;

	/**
	 * Static, so the sound answer outlives this instance; only keyPressed sets it, while the sound
	 * question is showing, and run checks it before creating a player.
	 */
	private static boolean soundOn = false;

	/** 标志是否运行中 */
	private boolean running = false;

	/** 标志是否正在加载 */
	private boolean loading = true;

	/** 是否提问音效 */
	private boolean askingSound;

	/** 屏幕高度不小于208 */
	public boolean tallScreen;

	/** LogoCanvas单实例 */
	static LogoCanvas instance;

	/** 点星个数 */
	private int starCount;

	/** 音效类型 */
	private int soundType = 0;

	/** 点星音效播放器 */
	private Player player;

	/** Logo层背景层 */
	private Image backgroundImage;

	/** logoo图片 */
	private Image smallLogo;

	/** logo数组 */
	public Image logos[];
	/**
	 * Public and static; run advances it after each sleep and paint reads it, so paint checks it
	 * against the script length before indexing.
	 */
	public static int frameIndex = 0;

	/** gameLogo图片 */
	private Image gameLogo;

	/** 音效确认图片 */
	private Image soundAskImage;

	/**
	 * Holds two star faces side by side; drawLogoScreen clips to one half-width cell and shifts
	 * the image to pick a face.
	 */
	private Image starImage;

	/** logo51 */
	private Image logo51;

	/** logo52 */
	private Image logo52;

	/**
	 * Static and loaded on the first paint of the link prompt, so a later instance reuses it.
	 */
	private static Image moreGameImage;

	/** Logo x坐标 */
	private int logoX;

	/** Logo y坐标 */
  private int logoY;

  /**
   * Pixel gap between the logo and the first star and between stars; loadImages sets it to 2
   * before computing logoX.
   */
  private int logoGap;

  private int logoOffsetY;

	/**
	 * Offset for the top-anchored logo 5 images, while logoOffsetY applies to the centred logos;
	 * loadImages sets both per screen height.
	 */
	private int logo5OffsetY;

  /**
   * Shifts the background up; only the 268 height case sets it, to -26.
   */
  private int backgroundOffsetY = 0;

  /**
   * When true, the left soft key maps to back (1001) and the right to confirm (1000), and paint
   * swaps the button labels to match.
   */
  private static boolean softkeyReversed = false;

	/** 是否“更多游戏”资源等待界面 */
	private boolean moreGameScreen = false;

	/** 退出时是否打开链接 */
	private boolean openUrlOnExit = false;

	/** 是否暂停 */
	public static boolean paused = false;

 	/**
	 * 标志资源是否已释放
	 */
	private boolean released = false;

	/** 游戏启动构造函数mode */
	public static int MODE_GAME = 0;

	/** 更多游戏构造函数mode */
	public static int MODE_MORE_GAME = 1;

	/** 构造函数mode */
	private int mode;

  /** 不使用全屏 */
  private static boolean noFullScreen = false;

	/** 屏幕高度增加77 */
	private static boolean needPan = false;

  /** 屏蔽多次触发按键 */
	private static boolean ignoreKey = false;

	/** 屏蔽多次触发按键 */
	private static boolean keyLocked = false;

  /** 是否显示暂停界面 */
	private static boolean pauseScreen;

	/** 是否允许游戏暂停 */
	public static boolean noPause;

  /** 左软键码 */
  private static int leftKeyCode;

  /** 右软键码 */
  private static int rightKeyCode;

	/** 退出时跳转页面 */
	private static String exitUrl;

  /**
   * Fallback for the exit property when the application does not set one.
   */
  private static String defaultUrl = "http://games.example";

	/**
	 * Set by paint whenever the canvas is wider than tall; while set, keyPressed ignores keys and
	 * run idles in 100 ms steps.
	 */
	private boolean landscapeBlocked = false;

  /**
   * Volatile so other threads see the reference cleared by stopThread; the run loop ends on the
   * phase flags, not on this field.
   */
  private volatile Thread thread;

  /** 最近一帧的时间 */
  private long lastFrameTime = 0;

	/** 帧间隔，单位为毫秒 */
	private static int frameDelay = 40;

	/** LogoCanvas构造函数 */
	public LogoCanvas(MIDlet m, int mode, int width, int height, boolean palmOs) {
		// Reads the static flag set by loadProperties, so that method has to run before this
		// constructor or the default false makes the canvas full screen.
		this.setFullScreenMode(!noFullScreen);

		midlet = m;
		this.mode = mode;

		// Layout uses a fixed 240 by 320 area; with needPan the height becomes 397, which matches
		// no case in loadImages, so the default slot positions and zero offsets stay.
		screenWidth = 240;
		screenHeight = 320;
		if (needPan) {
			screenHeight += 77;
		}

	   // Only the exact lower-case text true enables reversal, unlike readBoolProperty, which
	   // trims and ignores case.
	   String softkeyReverse = midlet.getAppProperty("Glu-Softkey-Reverse");

		   if (null != softkeyReverse && !"".equals(softkeyReverse)) {
			   if (softkeyReverse.equals("true")) {
				   softkeyReversed = true;
			   }
		 }

		// 根据mode加载相应资源
		if (mode == MODE_GAME) {
			askingSound = false;
			String starString = midlet.getAppProperty("star");
			// A missing star property means zero stars, so drawLogoScreen centres the logo with no
			// stars; a non-numeric value throws out of the constructor.
			starCount = starString != null ? Integer.parseInt(starString
			.trim()) : 0;
			String soundTypeString = midlet.getAppProperty("sound");
			soundType = soundTypeString != null ? Integer
			.parseInt(soundTypeString.trim()) : soundType;

			// screenHeight is 320 or 397 here, so this is true and the scripted animation with the
			// background is used.
			tallScreen = screenHeight >= 208;
			// askingSound was cleared just above, so loadImages does not load the sound question
			// image.
			loadImages();
		} else if (mode == MODE_MORE_GAME) {
			// Link mode skips the loading and animation phases: run passes straight to the wait on
			// moreGameScreen.
			moreGameScreen = true;
			loading = false;
			askingSound = false;
			running = false;
		}

		Display.getDisplay(midlet).setCurrent(this);

		// Started only after setup, so run sees the loaded images and mode flags.
		thread = new Thread(this);
		 thread.setPriority(Thread.MAX_PRIORITY);
    	thread.start();
	}

	/** 加载配置 */
	public static void loadProperties(MIDlet midlet) {
		// Each flag stays false unless its property is present and reads true after trimming, in
		// any case.
		noFullScreen = readBoolProperty(midlet, "Glu-No-Full-Screen");
		needPan = readBoolProperty(midlet, "Glu-Need-Pan");
		ignoreKey = readBoolProperty(midlet, "Glu-Ignore-Key");
		pauseScreen = readBoolProperty(midlet, "Glu-Gplus-Pause-Screen");
		noPause = readBoolProperty(midlet, "Glu-Gplus-No-Pause");
		// The defaults -6 and -7 apply when the property is missing or not an integer.
		leftKeyCode = readIntProperty(midlet, "Glu-Left-Key-Code", -6);
		rightKeyCode = readIntProperty(midlet, "Glu-Right-Key-Code", -7);
		exitUrl = readStringProperty(midlet, "exit", defaultUrl);
	}

	private static boolean readBoolProperty(MIDlet midlet, String key) {
		String property;
		if ((property = midlet.getAppProperty(key)) != null
				&& "true".equals(property.trim().toLowerCase())) {
			return true;
		}
		return false;
	}

	private static int readIntProperty(MIDlet midlet, String key, int defaultValue) {
		int intProperty = defaultValue;
		try {
			// A missing key gives null, which parseInt rejects with NumberFormatException; the
			// catch then keeps the default, as it does for text with surrounding spaces, since
			// this value is not trimmed.
			intProperty = Integer.parseInt(midlet.getAppProperty(key));
		} catch (Exception e) {
		}
		return intProperty;
	}

	private static String readStringProperty(MIDlet midlet, String key, String defaultValue) {
		String property;
		if ((property = midlet.getAppProperty(key)) == null) {
			return defaultValue;
		}
		return property.trim();
	}

	public final void pointerPressed(int x, int y) {
		// Touch counts only on the two prompt screens, where taps on the drawn buttons become soft
		// key presses.
		if (askingSound || moreGameScreen) {
			if (ignoreKey) {
				// A tap never produces keyReleased, so the lock is cleared here or the previous
				// tap would block this one.
				keyLocked = false;
			}

			// The hit area is the bottom strip lineHeight+10 pixels tall, three character widths
			// in from each side, matching the buttons paint draws; taps between them do nothing.
			if (y > screenHeight - lineHeight - 10) {
				if (x < charWidth * 3) {
					this.keyPressed(leftKeyCode);
				} else if (x > screenWidth - charWidth * 3) {
					this.keyPressed(rightKeyCode);
				}
			}
		}
	}

	public final void keyReleased(int keyCode) {
		if (ignoreKey) {
			keyLocked = false;
		}
	}

	/** 处理软键与确认键，1000为确定，1001为返回 */
	public final void keyPressed(int keyCode) {
		// 屏蔽多次触发按键
		if (ignoreKey) {
			// With ignoreKey, only the first press after a release or tap gets through; a held or
			// repeated key is dropped.
			if (keyLocked) {
				return;
			}
			keyLocked = true;
		}

		// 只支持竖屏
		if (landscapeBlocked) {
			return;
		}

		// 忽略 -8、-10、-11 键码
		if (keyCode == -10 || keyCode == -11 || keyCode == -8) {
			return;
		}

		// 使用pauseScreen返回，5键或g键
		if (pauseScreen && paused && (keyCode == Canvas.KEY_NUM5 || keyCode == 103)) {
			// Key 103 is the character code of lower-case g; on the pause screen, 5 or g only
			// resumes and does nothing else.
			paused = false;
			return;
		}

		// Soft keys are turned into 1000 (confirm) or 1001 (back), matching the configured code
		// with either sign; e.g. key -6 with the default codes and no reversal becomes 1000.
		if (softkeyReversed) {
			if (keyCode == leftKeyCode || keyCode == -leftKeyCode) {
				keyCode = 1001;
			} else if (keyCode == rightKeyCode || keyCode == -rightKeyCode) {
				keyCode = 1000;
			}
		} else {
			if (keyCode == leftKeyCode || keyCode == -leftKeyCode) {
				keyCode = 1000;
			} else if (keyCode == rightKeyCode || keyCode == -rightKeyCode) {
				keyCode = 1001;
			}
		}

		// Clearing the phase flag is what lets run leave its wait: on the sound question, back
		// turns sound off and starts the animation; on the link prompt it ends without opening the
		// link.
		if (keyCode == 1001) { // 返回
			if (askingSound) {
				soundOn = false; // 关闭声音
				running = true;
				askingSound = false;
				return;
			} else if (moreGameScreen) {
				moreGameScreen = false;
				openUrlOnExit = false;
				return;
			}
		} else if (keyCode == 1000 || keyCode == Canvas.KEY_NUM5 || this.getGameAction(keyCode) == Canvas.FIRE) {
			if (askingSound) {
				soundOn = true; // 打开声音
				running = true;
				askingSound = false;
				return;
			} else if (moreGameScreen) { // 进入更多游戏界面
				moreGameScreen = false;
				openUrlOnExit = true;
				return;
			}
		}
	}

  // 字体宽度
  private static int charWidth = Font.getDefaultFont().charWidth('退');

  // 字体高度
  private static int lineHeight = Font.getDefaultFont().getHeight();

  /**
   * One screen is drawn, chosen from the flags in the order loading, sound question, link prompt,
   * then animation; the landscape check runs last and paints over it.
   */
  public final void paint(Graphics g) {
	  if (loading) {
	     drawLogoScreen(g);
	  } else if (askingSound) {
		  drawLogoScreen(g);
	      // The question image is aligned to the bottom edge over the loading screen.
	      g.drawImage(soundAskImage, 0, screenHeight - soundAskImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	  } else if (moreGameScreen) { // 更多游戏
		  g.setColor(0);
		  g.fillRect(0, 0, screenWidth, screenHeight);
		  
		  if (moreGameImage == null) {
			  try {
				moreGameImage = Image.createImage("/moreGame.png");
			} catch (Exception e) {
			}
		  }
		  
		  // Centred horizontally and lifted 16 pixels above centre by subtracting 32 before
		  // halving, leaving room for the buttons.
		  g.drawImage(moreGameImage, (screenWidth - moreGameImage.getWidth()) >> 1, (screenHeight - moreGameImage.getHeight() - 32) >> 1, Graphics.TOP | Graphics.LEFT);

		  g.setColor(0x5f9a20);
		  // Each button is three character widths wide, 4 pixels from its side edge and
		  // lineHeight+4 tall, the same widths pointerPressed tests.
		  g.fillRoundRect(4, screenHeight - lineHeight - 6 - 4, charWidth * 3, lineHeight + 4, 8, 8);
		  g.fillRoundRect(screenWidth - 4 - charWidth * 3, screenHeight - lineHeight - 4 - 6, charWidth * 3, lineHeight + 4, 8, 8);
		  
		  g.setColor(0xffffff);
		  if (softkeyReversed) {
			  g.drawString("退出", 4 + charWidth / 2, screenHeight - lineHeight - 8, Graphics.TOP | Graphics.LEFT);
			  g.drawString("确定", screenWidth - 4 - (charWidth * 2 + charWidth / 2), screenHeight - lineHeight - 8, Graphics.TOP | Graphics.LEFT);
		  } else {
			  g.drawString("确定", 4 + charWidth / 2, screenHeight - lineHeight - 8, Graphics.TOP | Graphics.LEFT);
			  g.drawString("退出", screenWidth - 4 - (charWidth * 2 + charWidth / 2), screenHeight - lineHeight - 8, Graphics.TOP | Graphics.LEFT);
		  }
		  
		  int boxBegin,boxEnd;
		  int startLevel=0x4;
		  // With width 240, incCount is 116 and inc is 255/116+1 = 3, so each column brightens by
		  // 3 from level 4.
		  int inc,incCount = screenWidth/2-4;
		  inc = 0xff/incCount+1;
		  int r,gr,b;
		  int colorInt = 0;
		  r=gr=b=startLevel;
		  
		  // Draws a 2-pixel line lineHeight+20 pixels above the bottom, one column from each side
		  // per step, grey levels rising toward the middle.
		  for(int x=4;x<=screenWidth/2-4;x++){
			  colorInt = (r<<16)+(gr<<8)+b;
			  g.setColor(colorInt);
			  //画两边上下两个框
			  boxBegin = x;
			  boxEnd = -1 + screenWidth - x;
			  g.fillRect(boxBegin, screenHeight- lineHeight - 4 -2 - 6-6, 1, 2);
			  g.fillRect(boxEnd, screenHeight- lineHeight - 4 -2 - 6 - 6, 1, 2);
			  
			  r+=inc;
			  // At width 240, r goes past 255 (to 256) just after column 87 is drawn at level 253;
			  // the shift binds after the subtraction, so (120-87)<<1 = 66 white pixels cover 87
			  // to 152, the mirror column of 87, and the loop stops.
			  if(r>0xff){
				  g.setColor(0xffffff);
				  g.fillRect(x, screenHeight- lineHeight - 4 -2  - 6-6, screenWidth/2-x<<1, 2);
				  break;
			  }
			  gr+=inc;
			  b+=inc;
		  }

		  // Drawing this screen also clears the static pause flag.
		  paused = false;
	  } else {
	      if (running) {
	          g.setColor(0x000000);
	          g.fillRect(0, 0, screenWidth, screenHeight);
	          if (tallScreen) {
	            g.drawImage(backgroundImage, 0, backgroundOffsetY, 0);
	            // run increments frameIndex after each paint, so a repaint can see an index past
	            // the end; this ends the animation instead of indexing out of range.
	            if (frameIndex >= script.length) {
		            running = false;
		        } else {
		            // Each row holds three pairs at 2i and 2i+1: a logo index, or -1 for an empty
		            // slot, then a parameter; indexes 3 and 4 draw at the first and third slot
		            // positions.
		            for (int i = 0; i < 3; ++i) {
		               if (script[frameIndex][i << 1] != -1) {
		            	   int px = logoXs[i];
		            	   if (script[frameIndex][i << 1] == 3) {
		            		   px = logoXs[0];
		            	   } else if (script[frameIndex][i << 1] == 4) {
		            		   px = logoXs[2];
		            	   }

		            	   // For logo 5 the parameter selects a frame: animTypes[0] draws logo51,
		            	   // [1] logos[5], [2] logo52, and [3] matches none, so that frame shows
		            	   // nothing; slots 1 and 2 move the top-anchored images 1 pixel left.
		            	   if (script[frameIndex][i << 1] == 5) {
		            		   int[] shiftX = {0, -1, -1};
		            		   if (script[frameIndex][(i << 1) + 1] == animTypes[0]) {
		            			   g.drawImage(logo51, px + shiftX[i], 73 + logo5OffsetY, Graphics.TOP | Graphics.HCENTER);
		            		   } else if (script[frameIndex][(i << 1) + 1] == animTypes[1]) {
		            			   g.drawImage(logos[script[frameIndex][i << 1]], px, 100 + logoOffsetY, Graphics.HCENTER | Graphics.VCENTER);
		            		   } else if (script[frameIndex][(i << 1) + 1] == animTypes[2]) {
		            			   g.drawImage(logo52, px + shiftX[i], 72 + logo5OffsetY, Graphics.TOP | Graphics.HCENTER);
		                       }
		                   } else {
		                       // For other logos the parameter is a vertical offset from
		                       // 100+logoOffsetY; the offsets values take a logo from 16 down to
		                       // -3 and back to 2 across rows.
		                       g.drawImage(logos[script[frameIndex][i << 1]], px, 100 + logoOffsetY + script[frameIndex][(i << 1) + 1], Graphics.HCENTER | Graphics.VCENTER);
		                   }
		               }
		           }
		        }
	        } else {
		          // Short layout: one whole logo per step, centred.
		          g.drawImage(logos[frameIndex], (screenWidth - logos[frameIndex].getWidth()) >> 1, (screenHeight - logos[frameIndex].getHeight()) >> 1, Graphics.TOP| Graphics.LEFT);
		    }
	      } else {
	    	  g.setColor(0x000000);
	    	  g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
	    	  // With noPause, a paint after the animation ends also calls releaseResources.
	    	  if (noPause) {
	    		  releaseResources();
	    	  }
	      }

	      if (pauseScreen && paused) {
	    	  g.setColor(0x000000);
	    	  g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
	    	  g.setColor(0xffffff);
	    	  g.drawString("按5键继续", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
	      }
	  }

	  // 禁止横屏
      if (getWidth() > getHeight()) {
          // Uses the real canvas size: draws a portrait-only message over everything, sets
          // landscapeBlocked and stops the sound.
          g.setColor(0x000000);
          g.setClip(0, 0, getWidth(), getHeight());
          g.fillRect(0, 0, getWidth(), getHeight());
          g.setColor(0xffffff);
	      g.drawString("本游戏只适用于竖屏", getWidth() >> 1, getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
          landscapeBlocked = true;
          stopSound();
      } else {
    	  landscapeBlocked = false;
      }
	}

	/**
	 * Draws the loading screen: game logo centred across the top half, then the logo at
	 * mid-height, followed by five star cells when starCount is positive.
	 */
	private void drawLogoScreen(Graphics g) {
	      g.setColor(0x000000);
	      g.fillRect(0, 0, screenWidth, screenHeight);
	      g.drawImage(gameLogo, (screenWidth - gameLogo.getWidth()) >> 1, ((screenHeight / 2) - gameLogo.getHeight()) >> 1, Graphics.TOP| Graphics.LEFT);
	      if (starCount > 0) {
	    	  g.drawImage(tallScreen ? logos[2] : smallLogo, logoX, logoY, Graphics.TOP | Graphics.LEFT);
	      } else {
		      g.drawImage(tallScreen ? logos[2] : smallLogo, screenWidth >> 1, logoY, Graphics.TOP | Graphics.HCENTER);
		  }

	      if (starCount > 0) {
	    	  // Centres the star vertically against the logo; the subtraction happens before the
	    	  // shift.
	    	  int starY = logoY + ((tallScreen ? logos[2].getHeight() : smallLogo.getHeight()) - starImage.getHeight() >> 1);
		      for (int i = 0; i < 5; ++i) {
		          // Cells start one gap after the logo and step by a gap plus half the star width,
		          // the same width loadImages reserves when centring logoX.
		          int starX = logoX + logoGap + (tallScreen ? logos[2].getWidth() : smallLogo.getWidth()) + (logoGap + (starImage.getWidth() >> 1)) * i;
		          // The first starCount cells show the left half of the star image and the rest
		          // the right half, by shifting it half its width inside a half-width clip; e.g.
		          // starCount 3 fills cells 0 to 2 from the left half.
		          int cX = i < starCount ? 0 : starImage.getWidth() >> 1;
		          g.setClip(starX, starY, starImage.getWidth() >> 1, starImage.getHeight());
		          g.drawImage(starImage, starX - cX, starY, Graphics.TOP | Graphics.LEFT);
		          // The clip is reset after each cell so later drawing is not cut to it.
		          g.setClip(0, 0, screenWidth, screenHeight);
		      }
	      }
	}

	/** 停止点星音效*/
	private void stopSound() {
		// Clearing player lets run create a new one, so after a pause the sound restarts from the
		// beginning.
		if (player != null) {
			try {
				player.stop();
				player.close();
			} catch (Exception e) {
			}
			player = null;
		}
	}

  /**
   * Only clears the reference; the thread itself is not interrupted.
   */
  private synchronized void stopThread() {
  	  if (thread != null) {
        thread = null;
      }
  }

  public final void run() {
    // logo开头停等时间
    int waited = 0;
	try {
		while (loading) {
			repaint();
			Thread.sleep(500);
			// waited goes 1, 2, 3, so loading lasts three 500 ms ticks; running starts then unless
			// the sound question is pending, in which case the answer starts it.
			loading = ++waited < 3;
			if (!loading && !askingSound) {
				// 运行
				running = true;
			}
		}

		while (askingSound) {
			repaint();
			Thread.sleep(200);
		}

		// 更新动画
		while (running) {
			// Landscape and pause both hold the current frame until cleared.
			if (landscapeBlocked) {
				Thread.sleep(100);
				continue;
			}

			if (paused) {
				stopSound();
				Thread.sleep(100);
				continue;
			}

			// 联动效果
			if (tallScreen) {
				// 播放点星音效
				if (player == null) {
					// A player is created only while none exists: soundType 0, 1 and 2 choose
					// MIDI, WAV or MP3, and any other value plays no sound.
					if (soundOn && tallScreen) {
						try {
							switch (soundType) {
							case 0:
								player = Manager.createPlayer(getClass().getResourceAsStream("/sound1.mid"), "audio/midi");
								break;
							case 1:
								player = Manager.createPlayer(getClass().getResourceAsStream("/sound1.wav"), "audio/x-wav");
								break;
							case 2:
								player = Manager.createPlayer(getClass().getResourceAsStream("/sound1.mp3"), "audio/mpeg");
								break;
							}
							player.realize();
							player.prefetch();
						} catch (Exception e2) {
						}
					}
					if (soundOn && tallScreen) {
						try {
							if (player != null) {
								VolumeControl vc = null;
								if ((vc = (VolumeControl) player.getControl("VolumeControl")) != null) {
									// VolumeControl levels run from 0 to 100.
									vc.setLevel(90);
								}
								player.start();
								Thread.yield();
							}
						} catch (Exception e) {
						}
					}
				}


				repaint();
				// The seventh value of each row is how long it stays up: 500 ms for the first,
				// 1000 ms for the last, frameDelay (40) for the rest.
				Thread.sleep(script[frameIndex][6]);
				frameIndex++;
				long dt;
				// Pads the time between frame stamps to at least frameDelay; the first frame skips
				// this because lastFrameTime starts at 0.
				if (lastFrameTime != 0 && (dt = System.currentTimeMillis() - lastFrameTime) < frameDelay) {
					Thread.sleep(frameDelay - dt);
				}
				lastFrameTime = System.currentTimeMillis();
				if (frameIndex >= script.length) {
					running = false;
				}
				continue;
			}

			// Short layout advances one logo per second and ends after logos.length steps.
			repaint();
			Thread.sleep(1000);
			frameIndex++;

			if (frameIndex >= logos.length) {
				running = false;
			}
		}

		// The animation can end while the sound still plays.
		stopSound();

		// Hidden at the end, the canvas stays on the pause screen until showNotify or key 5 or g
		// clears paused; releaseResources also refuses to run while paused.
		while (paused) {
			repaint();
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}

		// 等待用户回答的时间
		while (moreGameScreen) {
			repaint();
			Thread.sleep(500);
		}
	 } catch (Exception e) {
		e.printStackTrace();
	 } finally {
		 // Runs on every exit from run, including an interrupted sleep or a runtime error.
		 handleExit();
	 }
  }

  public final void handleExit() {
	  // Game mode hands over to CMIDlet; link mode either opens the link, which ends the
	  // application, or ends it directly.
	  if (mode == MODE_GAME) {
		  releaseResources();
		  stopThread();
		  return;
	  }

	if (mode == MODE_MORE_GAME) {
		if (openUrlOnExit) {
			openUrl(exitUrl, true);
			return;
		}

		midlet.notifyDestroyed();
	}
  }

  	/**
	 * 释放资源
	 */
	private void releaseResources() {
		try {
			if (!released && !paused) {
				repaint();
				// released blocks a second handover, except with noPause, where it is cleared
				// again so later calls repeat the handover.
				released = true;
				if (noPause) {
					released = false;
				}
				// Drops the image references and the static instance before calling CMIDlet's
				// startApp.
				CMIDlet.showingLogos = false;
				paused = false;
				gameLogo = null;
				soundAskImage = null;
				starImage = null;
				backgroundImage = null;
				if (logos != null) {
					for (int i = 0; i < logos.length; ++i) {
						logos[i] = null;
					}
					logos = null;
				}

				logo51 = null;
				logo52 = null;
				smallLogo = null;
				stopSound();
				LogoCanvas.instance = null;
				CMIDlet.instance.startApp();
			}
			} catch (Exception e) {
				// Any error is shown as a form holding only the message text.
				Form f = new Form("");
				f.append(e.getMessage());
				Display.getDisplay(midlet).setCurrent(f);
		    }
	}

	public static void exitGame(boolean b) {
		// Re-reads the exit property, falling back to the default, and opens it with exit set, so
		// the application is destroyed afterwards.
		String url = readStringProperty(midlet, "exit", defaultUrl);
		openUrl(url, true);
	}

  /** 加载图像资源 */
  private void loadImages() {
	  // A single catch covers all loads, so a failed image stops loading there and leaves later
	  // images null.
	  try {
		starImage = Image.createImage("/star.png");
		gameLogo = Image.createImage("/gameLogo.png");
		if (askingSound) {
			soundAskImage = Image.createImage("/soundAsk.png");
		}
		// Six logos, logo0 to logo5, in the tall layout, where script kind 5 uses logos[5]; three
		// in the short layout.
		logos = new Image[tallScreen ? 6 : 3];
		int i = 0;
		while (i < logos.length) {
			logos[i] = Image.createImage(new StringBuffer().append("/logo")
					.append(i).append(".png").toString());
			++i;
		}

		if (tallScreen) {
			backgroundImage = Image.createImage("/bg.png");
			logo51 = Image.createImage("/logo51.png");
			logo52 = Image.createImage("/logo52.png");

            // Per-height layout: logoXs are the three slot centres and the offsets move the logo
            // row down; height 397, and 208 or 220 with any width but 208, keep the field
            // defaults.
            switch (screenHeight) {
            case 640:
                logoXs[0] = 68;
                logoXs[1] = 178;
                logoXs[2] = 285;
                logoOffsetY = 200;
                logo5OffsetY = 180;
            	break;
            case 320:
            case 420:
                logoXs[0] = 49;
                logoXs[1] = 120;
                logoXs[2] = 190;
                logoOffsetY = 58;
                logo5OffsetY = 38;
            	break;
            case 208:
            case 220:
            	if (screenWidth == 208) {
                     logoXs[0] = 51;
                     logoXs[1] = 102;
                     logoXs[2] = 154;
            	}
            	break;
            case 268:
                logoXs[0] = 49;
                logoXs[1] = 120;
                logoXs[2] = 190;
                logoOffsetY = 32;
                logo5OffsetY = 12;
                backgroundOffsetY = -26;
            	break;
            case 360:
                logoXs[0] = 210;
                logoXs[1] = 318;
                logoXs[2] = 426;
                logoOffsetY = 70;
                logo5OffsetY = 50;
            	break;
            case 240:
                logoXs[0] = 89;
                logoXs[1] = 162;
                logoXs[2] = 232;
                logoOffsetY = 15;
                logo5OffsetY = 5;
            	break;
            }
		} else {
			smallLogo = Image.createImage("/logoo.png");
		}

		logoGap = 2;
		// Centres the logo plus five star cells with gaps; e.g. width 240, star image 20 wide and
		// logos[2] 60 wide give (240 - 12*5 - 60 - 2) >> 1 = 59.
		logoX = (screenWidth - (logoGap + (starImage.getWidth() >> 1)) * 5 - logos[2]
				.getWidth() - logoGap) >> 1;

		logoY = screenHeight >> 1;

		// Clamped so a wide logo and stars still start at the left edge.
		if (logoX < 0) {
			logoX = 0;
		}

      	} catch (Exception e) {
      }
	}

  private static void openUrl(String url, boolean exit) {
    // A null url returns without ending the application; otherwise, with exit set, destroyApp and
    // notifyDestroyed run in finally even when platformRequest throws.
    if (url == null) {
      return;
    }
    try {
      midlet.platformRequest(url);
    } catch (Exception e) {
    } finally {
      if (exit) {
    	  CMIDlet.instance.destroyApp(true);
      	  CMIDlet.instance.notifyDestroyed();
      }
    }
  }

  /**
   * Instance field initialisers run in order before the constructor body, so loadImages can
   * overwrite these, and offsets and animTypes stay above script, which reads them.
   */
  private int[] logoXs = {35, 88, 140};

  /**
   * Compared with the logo 5 parameter in paint; the 0 entry draws nothing.
   */
  private int animTypes[] = {18, 15, -2, 0};

  /**
   * Vertical pixel offsets for logos sliding in and settling.
   */
  private int[] offsets = {16, 14, 5, 1, -3, -2, 2};

  public final void hideNotify() {
	// Only the animation phase pauses; the loading and prompt phases keep running while hidden.
	if (noPause) {
		return;
	}

    if (loading || askingSound || moreGameScreen) {
    	return;
    }

  	paused = true;
  }

  public final void showNotify() {
	// Without the pause screen, once the game has started, or in link mode, showing the canvas
	// again unpauses; otherwise the pause screen waits for 5 or g.
	if (!pauseScreen || CMIDlet.gameStarted || mode == MODE_MORE_GAME) {
		paused = false;
	}

	if (!CMIDlet.gameStarted) {
	  	// && binds tighter than ||: tall layout at the last or next-to-last script row, or short
	  	// layout at the last or next-to-last logo, calls handleExit here too.
	  	if (tallScreen && script != null && frameIndex >= script.length - 1 || !tallScreen && logos != null && frameIndex >= logos.length - 1) {
	  		handleExit();
	  	}
	}
  }

  /**
   * Rows of three (logo, parameter) slot pairs plus a display time in ms; the initialiser reads
   * offsets, animTypes and the static frameDelay.
   */
  int[][] script = {
      {2, offsets[6], 0, offsets[6], 1, offsets[6], 500},
      {2, offsets[2], 0, offsets[2], 1, offsets[2], frameDelay},
      {2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay},
      {2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2},
      {-1, animTypes[0], -1, animTypes[0], -1, animTypes[0], frameDelay},
      {-1, animTypes[0], 5, animTypes[0], -1, animTypes[0], frameDelay},
      {-1, animTypes[0], 5, animTypes[1], -1, animTypes[0], frameDelay},
      {-1, animTypes[0], 5, animTypes[2], -1, animTypes[0], frameDelay},
      {-1, animTypes[0], 5, animTypes[3], -1, animTypes[0], frameDelay},
      {-1, animTypes[0], 5, animTypes[0], -1, animTypes[0], frameDelay},
      {-1, animTypes[0], 5, animTypes[1], 5, animTypes[0], frameDelay, 1},
      {-1, animTypes[0], 5, animTypes[2], 5, animTypes[1], frameDelay},
      {5, animTypes[0], 5, animTypes[3], 5, animTypes[2], frameDelay},
      {5, animTypes[1], 5, animTypes[0], 5, animTypes[3], frameDelay},
      {5, animTypes[2], 5, animTypes[1], 5, animTypes[0], frameDelay},
      {5, animTypes[3], 5, animTypes[2], 5, animTypes[1], frameDelay},
      {5, animTypes[0], 5, animTypes[3], 5, animTypes[2], frameDelay},
      {5, animTypes[1], 5, animTypes[0], 5, animTypes[3], frameDelay},
      {5, animTypes[2], 2, offsets[0], 5, animTypes[0], frameDelay},
      {5, animTypes[3], 2, offsets[1], 5, animTypes[1], frameDelay},
      {5, animTypes[0], 2, offsets[2], 5, animTypes[2], frameDelay},
      {5, animTypes[1], 2, offsets[3], 5, animTypes[3], frameDelay},
      {5, animTypes[2], 2, offsets[4], 5, animTypes[0], frameDelay},
      {5, animTypes[3], 2, offsets[5], 5, animTypes[1], frameDelay},
      {3, offsets[0], 2, offsets[6], 5, animTypes[2], frameDelay},
      {3, offsets[1], 2, offsets[6], 5, animTypes[3], frameDelay},
      {3, offsets[2], 2, offsets[6], 5, animTypes[0], frameDelay},
      {3, offsets[3], 2, offsets[6], 5, animTypes[1], frameDelay},
      {3, offsets[4], 2, offsets[6], 5, animTypes[2], frameDelay},
      {3, offsets[5], 2, offsets[6], 5, animTypes[3], frameDelay},
      {4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay},
      {4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay},
      {4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay},
      {4, offsets[6], 2, offsets[6], 3, offsets[6], 1000}};
}
