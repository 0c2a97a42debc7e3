package bomba;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.EffectRenderer;
import unnamed.GameScreen;
import unnamed.Hud;
import unnamed.LevelData;
import unnamed.MenuCanvas;
import unnamed.RecordStorage;
import unnamed.SplashScreen;
import unnamed.Updatable;

/**
 * MIDlet entry point and game host; the static fields carry the player's progress and the current
 * screen between screens.
 */
public class Bomba extends MIDlet implements Updatable
{
	private static Hud sounds;
	public static int level = 1;
	public static int score = 0;
	public static int lives = 3;
	public static String playerCode = "AA";
	public static MenuCanvas menuScreen;
	public static GameScreen gameScreen;
	public static SplashScreen splashScreen;
	public static boolean browserOpened;

	public static LevelData levelData;
	public static RecordStorage recordStore;
	public static EffectRenderer effectRenderer;
	private static Bomba instance;
	

	public Bomba() throws IOException{
		instance = this;
		sounds = new Hud();
		levelData = new LevelData();
		
		
//		Record store
		recordStore = new RecordStorage("bo01");
		// The store keeps four records in a fixed order: code, level, score, lives. With ids
		// starting at 1, saveState relies on level being id 2, score id 3 and lives id 4.
		Vector records = recordStore.readAll();
		// On first run the current defaults are written, so later reads always find four records.
		if(records.size() == 0){
			recordStore.addRecord(playerCode);
			recordStore.addRecord(Integer.toString(level));
			recordStore.addRecord(Integer.toString(score));
			recordStore.addRecord(Integer.toString(lives));		
		}else{
			// Read back in the order they were written; a non-numeric value makes parseInt throw
			// out of the constructor.
			playerCode = (String)records.elementAt(0);
			level = Integer.parseInt((String)records.elementAt(1));
			score = Integer.parseInt((String)records.elementAt(2));
			lives = Integer.parseInt((String)records.elementAt(3));
		}
		
//		Show splash screen
		try{
			Image splashImage = Image.createImage("/net.png");
            splashScreen = new SplashScreen(splashImage, 50, instance);
            Display.getDisplay(instance).setCurrent(splashScreen);
            menuScreen = null;
	        gameScreen = null;
	        Hud.collectGarbage();
	        splashScreen.startThread();
		}catch(IOException e){
			update();
		}
	}
	/**
	 * Stores the next level number together with the given score and
	 * lives in the record store.
	 */
	public static void saveState(int score, int lives) {
		// Stores the level after the current one, so the next start resumes there.
		level = levelData.getLevel()+1;
		Bomba.score = score;
		Bomba.lives = lives;
		
		recordStore.updateRecord(2, Integer.toString(level));
		recordStore.updateRecord(3, Integer.toString(Bomba.score));
		recordStore.updateRecord(4, Integer.toString(Bomba.lives));
		
	} //--- saveState

	public void startApp() {}
	
	/**
	* Open website, then exit the application; platformRequest returns true when the application
	* must exit before the request can be served, and Exit closes it on either answer.
	*/
	public static void openWebsite(){
		try {
			browserOpened = instance.platformRequest("http://203.0.113.10:82/game.php");
			System.out.println("ok ok ok ok");
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
		// If platformRequest throws, browserOpened keeps its previous value.
		exitApp();
	}

	public void pauseApp() {}
	public void destroyApp( boolean unconditional ) {}

	public static void startGame(int level, int score, int lives){
		try{
			// If the screen cannot be built, nothing else changes and the current screen stays
			// shown.
			gameScreen = new GameScreen(level, score, lives);
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		Hud.playStartMusic();
		Display.getDisplay(instance).setCurrent(gameScreen);
        // Other screens are dropped before collecting garbage so their memory can be reclaimed.
        menuScreen = null;
        splashScreen = null;
        Hud.collectGarbage();
        gameScreen.startThread();
	}
	
	
	public static void exitApp(){
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
	public void update(){
		Hud.playTitleMusic();
		showMenu();
	}
	
	public static void showMenu(){
		menuScreen = new MenuCanvas();
		menuScreen.state = 1;
		Display.getDisplay(instance).setCurrent(menuScreen);
		gameScreen = null;
		splashScreen = null;
        Hud.collectGarbage();
	}
	
	public static boolean isWideLayout(){
		// False until a canvas exists; a wide layout needs more than 128 pixels of width.
		return (Hud.canvas != null && Hud.canvas.getWidth() > 128);
	}
} //--- Bomba
