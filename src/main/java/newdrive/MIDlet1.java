/*
 * Entry point: holds static references to the display, menu and race canvas, which the other
 * screens use to switch views. The constructor loads the strings before startApp builds the menu.
 */
package newdrive;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDlet1 extends MIDlet {

public static MenuCanvas menu;
public static RaceCanvas gameCanvas;
public static Display display;
private static MIDlet1 instance;
public MIDlet1(){
    // quit needs this reference, since notifyDestroyed is an instance method.
    instance=this;
    LocalizedStrings.initLocale();
}
    public void startApp() {
        display=Display.getDisplay(this);
        menu=new MenuCanvas();
        display.setCurrent(menu);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Clears instance afterwards, so a second call would throw a NullPointerException.
     */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
