/*
 * Shows a "Loading please wait" form with a seven-step gauge and, on its own thread, prepares the
 * race screen. When no canvas was passed in, run stops and drops any existing MIDlet1.gameCanvas
 * and builds a new RaceCanvas for the stored level. When a canvas was passed in, run advances
 * MIDlet1.gameCanvas with nextLevel. The static gauge is read by RaceCanvas, so the most recently
 * built form's gauge is the one that advances.
 */
package newdrive;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class LoadingForm extends Form implements CommandListener, Runnable{
     /**
      * Static, so each new LoadingForm replaces it; RaceCanvas bumps this shared gauge through any
      * instance reference.
      */
     public static Gauge progressGauge;
     RaceCanvas raceCanvas;
     private int level;
    public LoadingForm(RaceCanvas raceCanvas, int level){
        super("Loading please wait");
        this.raceCanvas=raceCanvas;
        this.level=level;
        try{
        buildGauge();
        System.gc();
        }catch(Exception e){e.printStackTrace();}

    }
    private void buildGauge()throws Exception{
        // Non-interactive, maximum 7, starting at 0; RaceCanvas.initLevel adds two steps.
        progressGauge=new Gauge("",false,7,0);
        progressGauge.setLabel("Loading please wait");
        setCommandListener(this);
        append(progressGauge);
    }
    public void commandAction(Command c, Displayable s){
        if (c.getCommandType()==Command.EXIT){
            System.gc();
            MIDlet1.display.setCurrent(MIDlet1.menu);


        }
    }
    /**
     * The first pause gives the form time to appear before the heavy work starts; run is meant to
     * be started on a new Thread after the form is shown.
     */
    public void run(){
       try{
       Thread.sleep(500);
        // Null means a fresh game: the old canvas is stopped, and the later pauses let its repaint
        // loop see the stop flag before its reference is dropped and collected.
        if (raceCanvas==null){
            if (MIDlet1.gameCanvas!=null){
                MIDlet1.gameCanvas.stopGame();
                Thread.sleep(500);
                MIDlet1.gameCanvas=null;
                System.gc();
                Thread.sleep(500);
            }
            MIDlet1.gameCanvas= new RaceCanvas(level);
        }
        else {
            // Uses the global canvas, not the raceCanvas field, so the two are expected to be the
            // same object.
            MIDlet1.gameCanvas.nextLevel();
        }
       }catch(Exception e){e.printStackTrace();}
    }
}
