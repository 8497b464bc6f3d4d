/*
 * Runs one race: it loads a level's tile map, opponent waypoints and road zones from resources,
 * builds the player car, one computer car and a TrackRenderer, then starts a thread that repaints
 * about every 40 ms. Each paint is a full game step: it advances the player, moves the camera,
 * draws the HUD, works out race position and winner, and runs the start countdown. keyPressed
 * steers and accelerates only after the countdown. After a finish, FIRE either loads the next
 * level through a LoadingForm that calls nextLevel, or returns to the menu. stopGame ends the
 * repaint thread.
 */
package newdrive;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class RaceCanvas extends Canvas implements CommandListener, Runnable{
    PlayerCar player;
    TrackRenderer world;
    /**
     * Slot i is filled from /newdrive/i.png in initLevel, so all 40 files must exist or initLevel
     * throws.
     */
    javax.microedition.lcdui.Image[] images=new javax.microedition.lcdui.Image[40];
    /**
     * The road tile ids for TrackRenderer; the same array instance is shared by every
     * level.
     */
    int[] roadTileIds={35,1};
    /**
     * camX and camY are the drawn viewport origin; each frame they move toward camTargetX and
     * camTargetY by the car's absolute speed plus one.
     */
    int camTargetX,camTargetY,camX,camY;
    /**
     * Index 0 to 3 for the last framing set by directions 0, 4, 2 and 6; directions 1, 3, 5 and 7
     * reuse it.
     */
    int facing;
    /**
     * Steps 40 per frame toward speed*40. For example, from 0 with speed 8 it shows 40, 80 and so
     * on, reaching 320 after 8 frames.
     */
    int speedDisplay=0;
    Vector opponents;
    /**
     * 1-based: every per-level array below has three entries and is indexed with level-1.
     */
    int level=1;
    boolean gameOver=false;
    int result=0;
    boolean playerAhead=false;
    boolean started=false;
    /**
     * Counts paint frames of the start sequence; see the countdown block at the end of paint.
     */
    int countdown=0;
    /**
     * Volatile because keyPressed, stopGame and the LoadingForm thread write these flags while run
     * reads them.
     */
    volatile boolean stopped=false;
    LoadingForm loadingForm;
    volatile boolean paused=false;
    int wins=0;
    /**
     * Filled by loadLevelFiles as [row][column] tile values.
     */
    byte map[][];
    int[][] waypoints;
    /**
     * Per level, two four-int entries passed to TrackRenderer as its checkpoints.
     */
    int[][][] checkpoints={{{440,260,20,100},{520,0,20,100}},{{200,220,100,20},{400,400,20,160}},
                        {{140,400,140,20},{440,200,100,20}}};
    int[][] finishAreas={{20,190,140,20},{460,155,160,10},{20,190,140,20}};
    /**
     * Each row is {x, y, width, height, order code}; paint uses the code when both cars share a
     * zone.
     */
    int[][] roadZones;
    /**
     * {x, y, starting direction} per level; opponentStarts uses only x and y, since the computer
     * car is given waypoints instead.
     */
    int[][] playerStarts={{30,185,2},{560,160,6},{30,185,2}};
    int[][] opponentStarts={{50,185,2},{530,160,6},{100,185,2}};
    /**
     * Lap target per level; the HUD shows it after the slash.
     */
    byte[] targetCounts={5,7,9};
    boolean championshipMode=false;
    /**
     * A negative level switches on championship mode, which starts at the default level 1.
     */
    public RaceCanvas(int level){
        // MenuCanvas.loadingForm must already exist, because initLevel bumps its gauge and a null
        // here throws.
        loadingForm=MenuCanvas.loadingForm;
    if (level<0) championshipMode=true;
    else this.level=level;
    // If initLevel throws, the exception is printed and this canvas is never made current.
    try{
    initLevel();
    MIDlet1.display.setCurrent(this);

    }catch(Exception e){e.printStackTrace();}
    }
    /**
     * Called only from the constructor. It starts the repaint thread last, so paint never sees a
     * null player, world or camera.
     */
    private void initLevel()throws Exception{
        setCommandListener(this);
        addCommand(new Command("Exit",Command.EXIT,1));
        loadingForm.progressGauge.setValue(loadingForm.progressGauge.getValue()+1);

        this.loadLevelFiles("/newdrive/lev"+level);

        for (int i=0; i<images.length; i++){
            images[i]=javax.microedition.lcdui.Image.createImage("/newdrive/"+i+".png");
        }
        loadingForm.progressGauge.setValue(loadingForm.progressGauge.getValue()+1);
        // The third start value becomes the player's direction, a value from 0 to 7.
        player=new PlayerCar(playerStarts[level-1][0],playerStarts[level-1][1],(byte)playerStarts[level-1][2]);
         ComputerCar car=new ComputerCar(opponentStarts[level-1][0],opponentStarts[level-1][1],waypoints);
         opponents=new Vector();
         opponents.addElement(car);
        world=new TrackRenderer(map,images,getWidth(),getHeight(),20,20,roadTileIds,player,opponents,
                                checkpoints[level-1],finishAreas[level-1]);
        // The track needs the player and the player needs the track, so this link can only be made
        // after both exist.
        player.setTrack(world);
        // Sets both current and target camera positions, so the first frame does not sweep in;
        // this is the same framing paint uses for direction 2.
        camY=camTargetY=player.getY()-getHeight()/3;
        camX=camTargetX=player.getX()-getWidth()/2;
        Thread t=new Thread(this);
        t.start();
    }
    /**
     * Reads three resources in separate try blocks, so a failure in one still lets the others
     * load. The map file holds a rows line and a columns line, each ended by CR LF, and then one
     * CR LF ended line per row of numbers. Each number is a run of digits; any single non-digit
     * ends it. For example, "3,0,12" fills a row with 3, 0 and 12. A doubled separator parses an
     * empty string and throws, leaving the rest of map zero.
     */
    public void loadLevelFiles(String name){
        InputStream is=null;
        try{
            // A missing resource gives a null stream; the read then throws and the handler's close
            // throws too, and both are printed.
            is=name.getClass().getResourceAsStream(name);
            int row=0,column=0;
            int tempInt;
            String tempStr="";
            int columns=0;
            int rows=0;
            while ((tempInt=is.read())!=13){
                tempStr+=(char)tempInt;
            }
            rows=Integer.parseInt(tempStr);
            tempStr="";
            // read \n
            is.read();
            while ((tempInt=is.read())!=13){
               tempStr+=(char)tempInt;
            }
            columns=Integer.parseInt(tempStr);
            map= new byte[rows][columns];

               tempStr="";
               // The outer read consumes the LF that follows each row's CR.
               while (((tempInt=is.read())!=-1)&&(is.available()>=0)){
                    while (((tempInt=is.read())!=13)&&(tempInt!=-1)&&(is.available()>=0)){
                        if ((tempInt-0x30)<0xA&&(tempInt-0x30)>=0x0){
                        tempStr+=(char)tempInt;
                        }
                        else{
                            map[row][column++]=(byte)Integer.parseInt(tempStr);
                            tempStr="";
                        }
                    }
                // The last number of a row has no separator after it, so it is stored here; the
                // guard skips rows and columns beyond the header size.
                if ((row<map.length)&&(column<map[0].length)&&(tempStr.length()>0)){
                    map[row][column]=(byte)Integer.parseInt(tempStr);
                }
                   row++;
                   column=0;
                   tempStr="";
              }//while

               is.close();

            }catch(Exception e){
            e.printStackTrace();
            try{
                is.close();
            }catch(Exception ignore){ignore.printStackTrace();}
            }

            // The waypoint file's first line is the count, ended by CR.
            try{
            is=null;
            is=name.getClass().getResourceAsStream("/newdrive/encour_"+level);

            String countText="";
            int d;

            while ((d=is.read())!=13){
               countText+=(char)d;
            }
            // Header gives the waypoint count; each following line holds three comma-separated
            // integers.
            waypoints=new int[Integer.parseInt(countText)][3];
            int row=0,column=0;
            // while reads line2 of integer
            String text="";
            int nextLn;
            // The outer read discards one character before every field, not only the LF after CR,
            // so each field needs one filler character before it. For example, "10, 20, 3" plus CR
            // LF gives 10, 20 and 3, while "10,20,3" would lose the leading digit of each field
            // after the first.
            while ((d=is.read())!=-1&&is.available()>=0){
                    // Stops a field at CR, comma or end of stream; an empty field makes parseInt
                    // throw, which the catch prints, so rows already stored stay in place.
                    while ((((nextLn=is.read())!=13)&&nextLn!=-1&&nextLn!=',')&&is.available()>=0){
                    text+=(char)nextLn;
                    }
                    waypoints[row][column]=Integer.parseInt(text);
                    column++;
                    text="";

                // Only a CR starts a new row; a comma just moves to the next column. Rows beyond
                // the header count throw index errors.
                if (nextLn==13){
                    column=0;
                    row++;
                }
            } // while d

            is.close();
            }catch(Exception e){
            e.printStackTrace();
            try{
                is.close();
            }catch(Exception ignore){ignore.printStackTrace();}
            }
        try{
            is=null;
            // Same format and filler-character rule as the waypoint file, with five fields per
            // row.
            is=name.getClass().getResourceAsStream("/newdrive/road_"+level);

            String countText="";
            int d;

            while ((d=is.read())!=13){
               countText+=(char)d;
            }
            roadZones=new int[Integer.parseInt(countText)][5];
            int row=0,column=0;
            // while reads line2 of integer
            String text="";
            int nextLn;
            while ((d=is.read())!=-1&&is.available()>=0){
                    while ((((nextLn=is.read())!=13)&&nextLn!=-1&&nextLn!=',')&&is.available()>=0){
                    text+=(char)nextLn;
                    }
                    // Unlike the waypoint loop, rows beyond the header count are parsed but
                    // dropped.
                    if (row<roadZones.length)roadZones[row][column]=Integer.parseInt(text);
                    column++;
                    text="";

                if (nextLn==13){
                    column=0;
                    row++;
                }
            } // while d

            is.close();
            }catch(Exception e){
            e.printStackTrace();
            try{
                is.close();
            }catch(Exception ignore){ignore.printStackTrace();}
            }

        }
          /**
           * Switches only the screen; stopped and paused stay unchanged, so the repaint thread
           * keeps running.
           */
          public void commandAction(Command c, Displayable s) {
        if (c.getCommandType()==Command.EXIT){
            System.gc();
            MIDlet1.display.setCurrent(MIDlet1.menu);

        }
    }
   protected void paint(final Graphics g) {
       // Once gameOver is set, this early return skips the player update, camera, HUD and winner
       // checks, which keeps wins from counting the same race twice.
       if (gameOver){
          Font big=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
          g.setColor(0xFFFFFF);
          g.setFont(big);
          g.drawString(LocalizedStrings.finishedMessage,
                       (getWidth()-big.stringWidth(LocalizedStrings.finishedMessage))/2,
                       0,Graphics.TOP|Graphics.LEFT);
                       // The result line sits one and a half font heights below the title; result
                       // is only ever 0 or 1.
                       if (result==1)
                       g.drawString(LocalizedStrings.winMessage,
                       (getWidth()-big.stringWidth(LocalizedStrings.winMessage))/2,
                       (big.getHeight()+big.getHeight()/2),
                       Graphics.TOP|Graphics.LEFT);
                       else if(result==0)
                       g.drawString(LocalizedStrings.loseMessage,
                       (getWidth()-big.stringWidth(LocalizedStrings.loseMessage))/2,
                       (big.getHeight()+big.getHeight()/2),
                       Graphics.TOP|Graphics.LEFT);

                       Font mono=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_ITALIC,Font.SIZE_MEDIUM);
                       g.setFont(mono);
                       g.drawString(LocalizedStrings.pressFiveHint,
                       (getWidth()-mono.stringWidth(LocalizedStrings.pressFiveHint))/2,
                       (getHeight()-mono.getHeight()),Graphics.TOP|Graphics.LEFT);

          return;
       }
       // display centered in screen or,
       // since car has length, by back side
       player.update(player.getDirection());
       // Direction 0 places the player two-thirds across the screen, 4 one third across, 2 one
       // third down and 6 two-thirds down; facing remembers the choice for the other directions.
       if(player.getDirection()==0){
           facing=0;
           camTargetX=player.getX()-2*getWidth()/3;
           camTargetY=player.getY()-getHeight()/2;
       }
       else if (player.getDirection()==4){
           facing=1;
           camTargetX=player.getX()-getWidth()/3;
           camTargetY=player.getY()-getHeight()/2;
       }
        else if (player.getDirection()==2){
           facing=2;
           camTargetY=player.getY()-getHeight()/3;
           camTargetX=player.getX()-getWidth()/2;
       }
       else if (player.getDirection()==6){
           facing=3;
           camTargetY=player.getY()-2*getHeight()/3;
           camTargetX=player.getX()-getWidth()/2;
       }
       else {
        if (facing==0){
              camTargetX=player.getX()-2*getWidth()/3;
           camTargetY=player.getY()-getHeight()/2;
         }
        else if (facing==1){
           camTargetX=player.getX()-getWidth()/3;
           camTargetY=player.getY()-getHeight()/2;
        }
        else if (facing==2){
           camTargetY=player.getY()-getHeight()/3;
           camTargetX=player.getX()-getWidth()/2;
       }
        else if (facing==3){
           camTargetY=player.getY()-2*getHeight()/3;
           camTargetX=player.getX()-getWidth()/2;
        }
       }
       // Approaches the target without overshooting. For example, with camX 100, target 90 and
       // speed 4, the step is 5, giving 95 and then 90.
       if(camX>camTargetX){
           camX-=Math.abs(player.getSpeed())+1;
           if (camX<camTargetX)
           camX=camTargetX;
       }
       else if (camX<camTargetX){
           camX+=Math.abs(player.getSpeed())+1;
           if (camX>camTargetX)
           camX=camTargetX;
       }

       if(camY>camTargetY){
           camY-=Math.abs(player.getSpeed())+1;
           if (camY<camTargetY)
           camY=camTargetY;
       }
       else if (camY<camTargetY){
           camY+=Math.abs(player.getSpeed())+1;
           if (camY>camTargetY)
           camY=camTargetY;
       }
        // render receives started, so the track can treat the countdown differently from the race.
        g.drawImage(world.render(camX,camY,started),0,0,Graphics.TOP|Graphics.LEFT);
        g.setColor(0x0);
        int speed=player.getSpeed();
         // speedDisplay moves in steps of 40 and speed is changed by keys in steps of 2; both are
         // multiples of 40 after scaling, so it settles exactly on speed*40.
         if (speed*40>speedDisplay) speedDisplay+=40;
         else if (speed*40<speedDisplay)speedDisplay-=40;
         g.drawString(LocalizedStrings.speedLabel+String.valueOf(speedDisplay),0,
                      getHeight()-Font.getDefaultFont().getHeight(),Graphics.TOP|Graphics.LEFT);
         byte laps=world.getLapCount();
         // A lap count of 0, before the first crossing, is shown as lap 1.
         if (laps!=0){
        g.drawString(LocalizedStrings.lapLabel+String.valueOf(laps)+"/"+targetCounts[level-1],
                      (getWidth()-Font.getDefaultFont().stringWidth(LocalizedStrings.lapLabel+String.valueOf(laps)))/2,
                       0,Graphics.TOP|Graphics.LEFT);
         }
         else g.drawString(LocalizedStrings.lapLabel+"1"+"/"+targetCounts[level-1],
                           (getWidth()-Font.getDefaultFont().stringWidth(LocalizedStrings.lapLabel+"1"))/2,
                           0,Graphics.TOP|Graphics.LEFT);
        byte rLaps=world.getRivalLapCount();
        // With equal lap counts, position comes from roadZones, whose row order is taken as race
        // order. The player's first containing zone i is compared with the opponent's first
        // containing zone j, and a higher index counts as ahead. If either car is in no zone,
        // nothing is drawn and playerAhead keeps its last value.
        if (laps==rLaps){
            // check cars' raceposition by x,y coordinates
            // and cars road zone direction
            for (int i=0; i<roadZones.length; i++){
                if ((player.getX()>=roadZones[i][0])&&(player.getX()<roadZones[i][0]+roadZones[i][2])&&
                   (player.getY()>=roadZones[i][1])&&(player.getY()<roadZones[i][1]+roadZones[i][3])){

                     for (int j=0; j<roadZones.length;j++){
                        if ((((ComputerCar)opponents.elementAt(0)).getX()>=roadZones[j][0])&&
                            (((ComputerCar)opponents.elementAt(0)).getX()<roadZones[j][0]+roadZones[j][2])&&
                            (((ComputerCar)opponents.elementAt(0)).getY()>=roadZones[j][1])&&
                            (((ComputerCar)opponents.elementAt(0)).getY()<roadZones[j][1]+roadZones[j][3])){

                            // Different zones decide by index; for example, player in zone 4 and
                            // opponent in zone 2 draws "1".
                            if (i!=j){
                                if (i>j){
                                g.drawString("1",getWidth()-Font.getDefaultFont().stringWidth("1"),
                                             getHeight()-Font.getDefaultFont().getHeight(),Graphics.TOP|Graphics.LEFT);
                                playerAhead=true;
                                }
                                else {
                                g.drawString("2",getWidth()-Font.getDefaultFont().stringWidth("2"),
                                             getHeight()-Font.getDefaultFont().getHeight(),Graphics.TOP|Graphics.LEFT);
                                playerAhead=false;
                                }
                                break;
                                }
                            else{
                                // In the same zone, code 0 ranks the larger y as ahead, 1 the
                                // larger x, 2 the smaller y and 3 the smaller x; ties go to the
                                // player.
                                if (roadZones[i][4]==0){
                                   if (player.getY()>=((ComputerCar)opponents.elementAt(0)).getY()){
                                       g.drawString("1",getWidth()-Font.getDefaultFont().stringWidth("1"),
                                                    getHeight()-Font.getDefaultFont().getHeight(),Graphics.TOP|Graphics.LEFT);
                                       playerAhead=true;
                                   }
                                   else {
                                    g.drawString("2",getWidth()-Font.getDefaultFont().stringWidth("2"),
                                                 getHeight()-Font.getDefaultFont().getHeight(),Graphics.TOP|Graphics.LEFT);
                                    playerAhead=false;

                                   }
                                   break;

                                   }
                                else if (roadZones[i][4]==1){
                                 if (player.getX()>=((ComputerCar)opponents.elementAt(0)).getX()){
                                       g.drawString("1",getWidth()-Font.getDefaultFont().stringWidth("1"),
                                                    getHeight()-Font.getDefaultFont().getHeight(),Graphics.TOP|Graphics.LEFT);
                                       playerAhead=true;
                                   }
                                   else{ g.drawString("2",getWidth()-Font.getDefaultFont().stringWidth("2"),
                                                 getHeight()-Font.getDefaultFont().getHeight(),Graphics.TOP|Graphics.LEFT);
                                   playerAhead=false;
                                   }
                                   break;
                                }
                                else if (roadZones[i][4]==2){
                                   if (player.getY()<=((ComputerCar)opponents.elementAt(0)).getY()){
                                       g.drawString("1",getWidth()-Font.getDefaultFont().stringWidth("1"),
                                                    getHeight()-Font.getDefaultFont().getHeight(),Graphics.TOP|Graphics.LEFT);
                                       playerAhead=true;
                                   }
                                   else {
                                       g.drawString("2",getWidth()-Font.getDefaultFont().stringWidth("2"),
                                                 getHeight()-Font.getDefaultFont().getHeight(),Graphics.TOP|Graphics.LEFT);
                                   playerAhead=false;
                                   }
                                   break;
                                }
                                else if (roadZones[i][4]==3){
                                   if (player.getX()<=((ComputerCar)opponents.elementAt(0)).getX()){
                                       g.drawString("1",getWidth()-Font.getDefaultFont().stringWidth("1"),
                                                    getHeight()-Font.getDefaultFont().getHeight(),Graphics.TOP|Graphics.LEFT);
                                       playerAhead=true;
                                       }
                                       else { g.drawString("2",getWidth()-Font.getDefaultFont().stringWidth("2"),
                                                 getHeight()-Font.getDefaultFont().getHeight(),Graphics.TOP|Graphics.LEFT);
                                       playerAhead=false;
                                       }
                                       break;
                                }

                               }

                        }// if xy
                     }// for j
                      // Stops at the player's first matching zone, so overlapping zones are
                      // resolved by row order.
                      break;
                   }// if x,y
                }
         }
        else if (laps>rLaps){
            //ahead==true
            g.drawString("1",getWidth()-Font.getDefaultFont().stringWidth("1"),
                         getHeight()-Font.getDefaultFont().getHeight(),Graphics.TOP|Graphics.LEFT);
            playerAhead=true;
        }

        else if (laps<rLaps){
            g.drawString("2",getWidth()-Font.getDefaultFont().stringWidth("2"),
                         getHeight()-Font.getDefaultFont().getHeight(),Graphics.TOP|Graphics.LEFT);
            playerAhead=false;
        }
          // With both cars past the target, the order from this frame decides the winner.
          // wins counts the races won.
          if ((laps>targetCounts[level-1])&&(rLaps<laps)) {gameOver=true;result=1;wins++;}
          else if ((laps<rLaps)&&(rLaps>targetCounts[level-1])) {gameOver=true;result=0;}
          else if ((laps>targetCounts[level-1])&&(rLaps>targetCounts[level-1])){

                   if (playerAhead){
                       gameOver=true;result=1;wins++;
                   }
                   else{gameOver=true;result=0;}
               }
         if (!started){
            // countdown is raised before drawing, so (40-countdown)/10 shows 3 for frames 1 to 10,
            // 2 for frames 11 to 20 and 1 for frames 21 to 30. "Start" shows for 5 frames, and
            // started is set on the next frame.
            if (countdown<30){
            countdown++;
            Font f=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE);
            g.setFont(f);
            g.setColor(0xFF0000);
            g.drawString(String.valueOf((40-countdown)/10),
                         (getWidth()-f.stringWidth(String.valueOf((40-countdown)/10)))/2,
                         (getHeight()-f.getHeight())/2,Graphics.TOP|Graphics.LEFT);

                         }
            else if(countdown<35){
              countdown++;
              Font f=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE);
              g.setFont(f);
              g.setColor(0x00FF00);
              g.drawString("Start",
                         (getWidth()-f.stringWidth("Start"))/2,
                         (getHeight()-f.getHeight())/2,Graphics.TOP|Graphics.LEFT);
            }
            else started=true;
         }
    }
    /**
     * Called from a LoadingForm thread while paused is true. It rebuilds the player, opponent,
     * world and camera as initLevel does, but skips the images, commands, gauge and thread, which
     * are reused. Only levels up to 3 have data, and keyPressed calls this only while level is
     * below 3.
     */
    public void nextLevel(){
         // next level
          level++;
         // reset and init to new map
          started=false;

          gameOver=false;
          result=0;
          playerAhead=false;
          started=false;
          countdown=0;
          opponents.removeAllElements();
          // Loads the new level's files before the cars are built, because the computer car takes
          // the freshly read waypoints.
          this.loadLevelFiles("/newdrive/lev"+level);
          try{
          player=new PlayerCar(playerStarts[level-1][0],playerStarts[level-1][1],(byte)playerStarts[level-1][2]);
          ComputerCar car=new ComputerCar(opponentStarts[level-1][0],opponentStarts[level-1][1],waypoints);
          opponents=new Vector();
          opponents.addElement(car);
          world=new TrackRenderer(map,images,getWidth(),getHeight(),20,20,roadTileIds,player,opponents,
                                  checkpoints[level-1],finishAreas[level-1]);
          player.setTrack(world);
          camY=camTargetY=player.getY()-getHeight()/3;
          camX=camTargetX=player.getX()-getWidth()/2;
          // Clearing paused lets the still-running repaint loop draw again after FIRE paused it.
          paused=false;


          }catch(Exception e){e.printStackTrace();}
          MIDlet1.display.setCurrent(this);

          }

    /**
     * The 500 ms pause is well over the 40 ms frame sleep, giving run time to leave its loop
     * before the game objects are dropped.
     */
    public void stopGame(){
        stopped=true;
        try{Thread.sleep(500);}catch(Exception e){e.printStackTrace();}
        world=null;
        player=null;
        opponents=null;

    }
    protected void keyPressed(int keyCode) {
        // Keys are ignored during the countdown and after stopGame.
        if (!started||stopped) return;
        // After a finish, only FIRE is handled. It pauses repainting so no frame runs while
        // nextLevel swaps the level objects.
        if (gameOver){
            int game=getGameAction(keyCode);
            switch (game){
                case RaceCanvas.FIRE:
                     paused=true;
                     // In championship mode FIRE goes through levels by a LoadingForm bound to this
                     // canvas; after level 3 it returns to the menu.
                     if(championshipMode&&level<3){
                     // Passing this canvas makes LoadingForm.run call nextLevel instead of
                     // building a new canvas.
                     LoadingForm loadingForm=new LoadingForm(this,-1);
                     MIDlet1.display.setCurrent(loadingForm);
                      new Thread(loadingForm).start();
                      }
                     else if (!championshipMode){
                     System.gc();
                     MIDlet1.display.setCurrent(MIDlet1.menu);
                     }
                     else{
                     System.gc();
                     MIDlet1.display.setCurrent(MIDlet1.menu);
                     }
                     break;

            }

            return;
        }
        else {
        int game=getGameAction(keyCode);
        switch(game){
            // keys without a game action: 1/7 and 3/9 shift the car
            case 0:
                switch (keyCode){
                    case Canvas.KEY_NUM1:
                    case Canvas.KEY_NUM7: player.nudgeLeft();break;
                    case Canvas.KEY_NUM3:
                    case Canvas.KEY_NUM9: player.nudgeRight(); break;
                    default:
                }
                break;
            // LEFT and RIGHT turn through eight directions, wrapping from 0 to 7 and from 7 to 0.
            case RaceCanvas.LEFT: if (player.getDirection()>0) player.setDirection((byte)(player.getDirection()-1));
                       else player.setDirection((byte)7);
                       break;
            case RaceCanvas.RIGHT: if (player.getDirection()<7) player.setDirection((byte)(player.getDirection()+1));
                       else player.setDirection((byte)0);
                       break;
            // Each press changes speed by 2, lowering it only while it is above -2 and raising it
            // only while it is below 8.
            case RaceCanvas.DOWN:  if (player.getSpeed()>-2) player.setSpeed(player.getSpeed()-2);
                       break;
            case RaceCanvas.UP: if (player.getSpeed()<8) player.setSpeed(player.getSpeed()+2);
                           break;
            default:
        }
        }
    }
    /**
     * Sets the frame rate of the whole game, because paint performs each game step; it exits only
     * when stopGame sets stopped.
     */
    public void run(){
      while (!stopped){
       if (!paused){
        try{Thread.sleep(40);
        repaint();
       }catch (Exception e){e.printStackTrace();}
      }
    }
  }
}
