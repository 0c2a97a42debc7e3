/*
 * Runs the title screen as a state machine: 1 main menu, 2 settings, 3 level selection, 4 start
 * menu, 5 loading, 6 help, 7 about. keyPressed sends keys to the current state's carousel, which
 * reports the chosen button back to onButtonPressed, and that switches state. A game starts when
 * state 5 is set and the thread started. run then waits one second, stops the title music,
 * releases title resources, resets the effect renderer and passes startLevel, startScore and
 * startLives to Bomba.startGame. Help and about paint the loading screen synchronously, then show
 * a HelpMenu in state 6 or 7 with the thread repainting. paint draws whatever the current state
 * calls for.
 */
package unnamed;

import bomba.Bomba;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends ThreadedCanvas implements ButtonListener {
    /**
     * Toggled by the settings items; soundOn also starts or stops the title music at once.
     */
    public static boolean soundOn = true;
    public static boolean effectsOn = true;
    public static Image titleImage;
    /**
     * Starts at 1, the main menu.
     */
    public int state = 1;
    /**
     * These three are set together just before state 5 and consumed by run when the game launches.
     */
    private int startLevel;
    private int startScore;
    private int startLives;
    private Carousel startMenu;
    private Carousel settingsMenu;
    private Carousel mainMenu;
    private Button startGameItem = new Button("开始游戏", 0xffff00, 0x555555, Font.SIZE_LARGE);
    private Button settingsItem = new Button("设置", 0xffff00, 0x555555, Font.SIZE_LARGE);
    private Button helpItem = new Button("帮助", 0xffff00, 0x555555, Font.SIZE_LARGE);
    private Button aboutItem = new Button("关于", 0xffff00, 0x555555, Font.SIZE_LARGE);
    private Button exitItem = new Button("退出", 0xffff00, 0x555555, Font.SIZE_LARGE);
    private Button musicItem = new Button("音乐 [开]", 0xffff00, 0x555555, Font.SIZE_LARGE);
    private Button effectsItem = new Button("效果 [开]", 0xffff00, 0x555555, Font.SIZE_LARGE);
    /**
     * Shared by the settings and start menus; in both it leads back to the main menu.
     */
    private Button backItem = new Button("返回", 0xffff00, 0x555555, Font.SIZE_LARGE);
    private Button newGameItem = new Button("新的游戏", 0xffff00, 0x555555, Font.SIZE_LARGE);
    private Button backToGameItem = new Button("返回游戏", 0xffff00, 0x555555, Font.SIZE_LARGE);
    private Button selectLevelItem = new Button("选择关卡", 0xffff00, 0x555555, Font.SIZE_LARGE);

    private Counter levelSelector;

    /**
     * Rebuilt each time help or about opens; only states 6 and 7 use it.
     */
    private HelpMenu subScreen;

    public MenuCanvas() {
        try {
            buildMenus();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    public void run() {
        final Thread thisThread = Thread.currentThread();
        // Repaints roughly every 40 ms for as long as super.thread still refers to this thread.
        while( super.thread == thisThread ) {
            repaint();
            if( state == 5 ) {
                // The one-second pause keeps the loading screen visible before resources are
                // released and the game launches.
                GameScreen.sleep( 1000L );
                Hud.stopTitleMusic();
                // These are no longer needed once the game starts.
                titleImage = null;
                levelSelector = null;
                helpItem = null;
                // Reset the shared effect renderer before the game starts with the chosen level,
                // score and lives.
                Bomba.effectRenderer.reset();
                stopThread();
                Hud.playStartMusic();
                Bomba.startGame( startLevel, startScore, startLives );
            } else
                GameScreen.sleep( 40L );
        }
    }

    /**
     * All three carousels get the same argument and report to this canvas. The main menu opens on
     * the start item.
     */
    private void buildMenus() throws Exception {
        // 建主菜单
        mainMenu = new Carousel( 20 );
        mainMenu.addItem( startGameItem );
        mainMenu.addItem( settingsItem );
        mainMenu.addItem( helpItem );
        mainMenu.addItem( aboutItem );
        mainMenu.addItem( exitItem );
        mainMenu.setSelectionListener( this );

        // 建设置菜单
        settingsMenu = new Carousel( 20 );
        settingsMenu.addItem( musicItem );
        settingsMenu.addItem( effectsItem );
        settingsMenu.addItem( backItem );
        settingsMenu.setSelectionListener( this );

        // 建开始游戏菜单
        startMenu = new Carousel( 20 );
        startMenu.addItem( newGameItem );
        startMenu.addItem( backToGameItem );
        startMenu.addItem( selectLevelItem );
        startMenu.addItem( backItem );
        startMenu.setSelectionListener( this );

        // A static width that applies to every Button.
        Button.maxLabelWidth = 114;

        // Besides the image, this also builds the level counter and a new effect renderer.
        loadTitle();
        mainMenu.setCurrent( startGameItem );
    }

    /**
     * Also rebuilds the level selector and replaces Bomba.effectRenderer. If the image fails to load,
     * those later steps are skipped.
     */
    public void loadTitle() {
        try {
            // 加载图片并设置状态
            titleImage = Image.createImage( "/titel.png" );
            state = 1;
            // 建等级选择框
            levelSelector = new Counter( Bomba.level, 1,
                                         LevelData.scores.length,
                                         Carousel.rightArrow, Carousel.leftArrow );
            // 建模块控制
            Bomba.effectRenderer = new EffectRenderer();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Keys fall into three groups: -22/-20/20/22/5 select, -2/2/4 and -5/5/6 move. Level selection
     * maps the 4 group to increment and the 6 group to decrement, while menus use the 4 group for
     * previous.
     */
    public void keyPressed( int key ) {
        if( state == 5 ) {
            // 不允许在加载游戏阶段的时候再次控制
            return;
        }

        Carousel menu = null;
        // menu stays null for states 3, 6 and 7, which return before the default branch uses it.
        switch( state ) {
            case 1: 	menu = mainMenu; break;
            case 2: 	menu = settingsMenu; break;
            case 4:     menu = startMenu; break;
        }

        switch( state ) {
            case 3:
                // Selecting starts loading with the counter value as the level, score 0 and 3
                // lives.
                switch( key ) {
                    case -22:
                    case -20:
                    case 20:
                    case 22:
                    case KEY_NUM5: {
                        startLevel = levelSelector.getValue();
                        startScore = 0;
                        startLives = 3;
                        state = 5;
                        startThread();
                        return;
                    }
                    case -2:
                    case 2:
                    case KEY_NUM4: {
                        levelSelector.increment();
                        repaint();
                        return;
                    }
                    case -5:
                    case 5:
                    case KEY_NUM6: {
                        levelSelector.decrement();
                        repaint();
                        return;
                    }
                }
                return;

            case 6:
                // Help also accepts -21 and 21 to leave. The two move groups page the HelpMenu by
                // -1 and +1.
                switch( key ) {
                    case -22:
                    case -21:
                    case -20:
                    case 20:
                    case 21:
                    case 22:
                    case KEY_NUM5: {
                        state = 1;
                        stopThread();
                        repaint();
                        return;
                    }
                    case -2:
                    case 2:
                    case KEY_NUM4: {
                        subScreen.changeMode( -1 );
                        return;
                    }
                    case -5:
                    case 5:
                    case KEY_NUM6: {
                        subScreen.changeMode( +1 );
                        return;
                    }
                }
                return;

            case 7:
                // Any key closes the about screen and returns to the main menu.
                stopThread();
                state = 1;
                repaint();
                return;

            default:
                switch( key ) {
                    case -22:
                    case -20:
                    case 20:
                    case 22:
                    case KEY_NUM5: {
                        // Reports the current item to the listener set in buildMenus, which is
                        // this canvas's onButtonPressed.
                        menu.notifyListener();
                        break;
                    }
                    case -5:
                    case 5:
                    case KEY_NUM6: {
                        menu.selectNext();
                        repaint();
                        break;
                    }
                    case -2:
                    case 2:
                    case KEY_NUM4: {
                        menu.selectPrevious();
                        repaint();
                        break;
                    }
                }
        }
    }

    public void paint( Graphics gr ) {
        // The layout assumes a 176 by 220 screen; 88 is its horizontal centre.
        final Graphics g = clipToScreen( gr );
        if( state == 5 ) {
            g.setColor( 0 );
            g.fillRect( 0, 0, 176, 220 );
            // 画提示读取中...
            final Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE );
            int y = 220 - font.getHeight();
            g.setColor( 0xff0000 );
            g.setFont( font );
            try {
                // The teaser is loaded again on every paint of the loading screen.
                final Image teaser = Image.createImage( "/teaser.png" );
                y = y - teaser.getHeight();
                // Wide layout puts the loading text above the teaser, raised by the teaser's
                // height. Otherwise the teaser sits one font height above the text.
                if( Bomba.isWideLayout() ) {
                    g.drawImage( teaser, 88, 204,
                                 Graphics.BOTTOM | Graphics.HCENTER );

                    g.drawString( "读取中...", 88, 204 - teaser.getHeight(),
                                  Graphics.BOTTOM | Graphics.HCENTER );
                } else {
                    g.drawImage( teaser, 88, 204 - g.getFont().getHeight(),
                                 Graphics.BOTTOM | Graphics.HCENTER );
                    g.drawString( "读取中...", 88, 204,
                                  Graphics.BOTTOM | Graphics.HCENTER );
                }
                // Only a game launch runs this screen on the canvas thread; help and about paint
                // it before they start theirs.
                if( super.thread != null )
                    Hud.playStartMusic();
            } catch( Exception e ) {
                e.printStackTrace();
            }
        } else if( state == 6 || state == 7 ) {
            // Help and about both draw through the same subScreen.
            subScreen.paint( g );
        } else {
            // The title image is the background for states 1 to 4.
            g.drawImage( titleImage, 0, 0, Graphics.TOP | Graphics.LEFT );
            if( state == 1 ) {
                mainMenu.paint( g, 88 );
            } else if( state == 2 ) {
                g.setColor( 0xffffff );
                g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
                // The heading uses TOP anchoring at y = 20 minus the font height, so its bottom
                // edge sits at 20.
                g.drawString( "设置", 88,
                              20 - g.getFont().getHeight(),
                              Graphics.TOP | Graphics.HCENTER );
                settingsMenu.paint( g, 88 );
            } else if( state == 4 ) {
                g.setColor( 0xffffff );
                g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
                g.drawString( "开始游戏", 88,
                              20 - g.getFont().getHeight(),
                              Graphics.TOP | Graphics.HCENTER );
                startMenu.paint( g, 88 );
            } else if( state == 3 ) {
                g.setColor( 0xffffff );
                g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
                g.drawString( "选择关卡", 88,
                              20 - g.getFont().getHeight(),
                              Graphics.TOP | Graphics.HCENTER );
                g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE ) );
                g.setColor( 0xffff00 );
                levelSelector.draw( g, 88, 20 );
            }
        }
    }

    /**
     * 按钮按下触发该函数
     */
    public void onButtonPressed( Button button ) {
        // 开始游戏
        if( button == startGameItem ) {
            state = 4;
            startMenu.setCurrent( newGameItem );
            repaint();
        }

        // 返回游戏
        else if( button == backToGameItem ) {
            // Resume with the saved level, score and lives.
            startLevel = Bomba.level;
            startScore = Bomba.score;
            startLives = Bomba.lives;
            state = 5;
            startThread();
        }

        // 新游戏
        else if( button == newGameItem ) {
            // A new game always starts at level 1 with score 0 and 3 lives.
            startLevel = 1;
            startScore = 0;
            startLives = 3;
            state = 5;
            startThread();
        }

        // 帮助显示界面
        else if( button == helpItem ) {
            // serviceRepaints paints the loading screen now. The thread is not running yet, so
            // that paint skips the start music. The screen stays up through the 500 ms sleep and
            // the HelpMenu build.
            state = 5;
            repaint();
            serviceRepaints();

            GameScreen.sleep( 500 );

            subScreen = new HelpMenu( 1 );
            state = 6;

            // The thread then repaints state 6; run's launch branch only fires in state 5.
            startThread();
        }

        // 关于显示界面
        else if( button == aboutItem ) {
            state = 5;
            repaint();
            serviceRepaints();

            GameScreen.sleep( 500 );

            // About uses HelpMenu(9) and state 7; otherwise it follows the same steps as help.
            subScreen = new HelpMenu( 9 );
            state = 7;

            startThread();
        }

        // 退出
        else if( button == exitItem ) {
            // Exit stops the music and calls openWebsite without changing state.
            Hud.stopTitleMusic();
            Bomba.openWebsite();
        }

        // 声音效果设置
        else if( button == settingsItem ) {
            state = 2;

            settingsMenu.setCurrent( musicItem );
            repaint();
        }

        // 选择关卡
        else if( button == selectLevelItem ) {
            // Rebuilt here so the counter starts from the current Bomba.level each time.
            levelSelector = new Counter( Bomba.level, 1,
                                         LevelData.scores.length,
                                         Carousel.rightArrow, Carousel.leftArrow );
            state = 3;
            repaint();
        }

        // 切换音乐
        else if( button == musicItem ) {
            // The label is updated to match the new flag.
            soundOn = !soundOn;
            if( soundOn ) {
                musicItem.label = "音乐 [开]";
                Hud.playTitleMusic();
            } else {
                musicItem.label = "音乐 [关]";
                Hud.stopTitleMusic();
            }

            repaint();
        }

        // 切换效果音
        else if( button == effectsItem ) {
            // This only flips the flag and its label; nothing else is started or stopped here.
            effectsOn = !effectsOn;

            if( effectsOn )
                effectsItem.label = "效果 [开]";
            else
                effectsItem.label = "效果 [关]";

            repaint();
        }

        // 返回主菜单
        else if( button == backItem ) {
            state = 1;
            repaint();
        }
    }
}
