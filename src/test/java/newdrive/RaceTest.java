/*
 * Drives whole races through the running MIDlet by reflection, using one emulator started for the
 * class. Tests choose tracks, check that the opponent moves, and force race ends by writing lap
 * counts and positions into the race's fields. They also check that the track data files are read,
 * drive the player with key presses and count the race threads left running. The emulator and the
 * MIDlet's state are shared, so each test first returns to the menu.
 */
package newdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The race jobs, through the running MIDlet. */
public class RaceTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /**
     * A test may leave a race or form on screen, so the menu is shown from MIDlet1's static field
     * and the test waits until it is drawn.
     */
    private static void backToMenu() throws Exception {
        Phone.display().setCurrent((Displayable) Phone.midlet("menu"));
        Phone.waitFor("MenuCanvas", 5000);
    }

    /** Ends the race on screen at once, lost: the opponent has gone past the lap target. */
    private static void opponentFinishes(Object race) throws Exception {
        // The lap target is read from targetCounts at index level-1. With a target of 5 the
        // opponent is set to 6 laps, so the next frame ends the race as lost.
        byte[] targets = (byte[]) Phone.get(race, "targetCounts");
        Phone.set(Phone.get(race, "world"), "opponentLapCount",
                  new Byte((byte) (targets[Phone.getInt(race, "level") - 1] + 1)));
        assertEquals(0, Phone.waitForEnd(race, 5000));
    }

    @Test
    public void chosenTrackIsRacedToTheEnd() throws Exception {
        backToMenu();
        Object race = Phone.chooseTrack(2);
        assertEquals(2, Phone.getInt(race, "level"));
        Object opponent = Phone.opponent(race);
        int startY = Phone.getInt(opponent, "posY");
        Thread.sleep(500);
        assertTrue(Phone.getInt(opponent, "posY") < startY);
        // The player stands at the start, in the finish area: lap 1; the opponent drives its laps.
        assertEquals(0, Phone.waitForEnd(race, 120000));
        Object world = Phone.get(race, "world");
        assertEquals(1, Phone.getInt(world, "lapCount"));
        assertEquals(8, Phone.getInt(world, "opponentLapCount"));
        // After a race chosen from the track menu, key 5 leads back to the menu.
        Phone.key("5");
        Phone.waitFor("MenuCanvas", 5000);
    }

    @Test
    public void startGoesOnThroughTheThreeTracks() throws Exception {
        backToMenu();
        // The start command begins at track 1 and goes on through the tracks.
        Phone.command("startCommand");
        Phone.waitFor("LoadingForm", 5000);
        Object race = Phone.waitForStart();
        for (int level = 1; level <= 3; level++) {
            assertEquals(level, Phone.getInt(race, "level"));
            Object opponent = Phone.opponent(race);
            // The tracks start the opponent in different directions, so a change on either axis
            // counts as movement.
            int startX = Phone.getInt(opponent, "posX"), startY = Phone.getInt(opponent, "posY");
            Thread.sleep(300);
            assertTrue(startX != Phone.getInt(opponent, "posX") || startY != Phone.getInt(opponent, "posY"));
            opponentFinishes(race);
            Phone.key("5");
            // After tracks 1 and 2, key 5 loads the next track into the same RaceCanvas. After
            // track 3 it returns to the menu.
            if (level < 3) {
                Phone.waitFor("LoadingForm", 5000);
                assertEquals(race, Phone.waitForStart());
            }
        }
        Phone.waitFor("MenuCanvas", 5000);
    }

    @Test
    public void leavingARaceAndStartingAgainBuildsANewRace() throws Exception {
        backToMenu();
        Displayable first = Phone.chooseTrack(1);
        // The race screen's first command leaves the race for the menu.
        Phone.display().commandAction((Command) Phone.commands(first).elementAt(0), first);
        Phone.waitFor("MenuCanvas", 5000);
        Phone.command("startCommand");
        Object second = Phone.waitForStart();
        // Starting again builds a new canvas, held in MIDlet1.gameCanvas, and the first race is
        // marked stopped.
        assertNotSame(first, second);
        assertSame(second, Phone.midlet("gameCanvas"));
        assertTrue((Boolean) Phone.get(first, "stopped"));
    }

    /** Sets both cars' laps and positions with the opponent held still, and lets one frame judge. */
    private static int endWith(Object race, int laps, int rivalLaps, int[] player, int[] rival)
            throws Exception {
        Object world = Phone.get(race, "world");
        // The countdown is cleared and started set to false so that the opponent stays still while
        // it is placed.
        Phone.set(race, "countdown", new Integer(0));
        Phone.set(race, "started", Boolean.FALSE);
        Phone.set(world, "lapCount", new Byte((byte) laps));
        Phone.set(world, "opponentLapCount", new Byte((byte) rivalLaps));
        Object[] cars = {Phone.get(race, "player"), Phone.opponent(race)};
        int[][] places = {player, rival};
        for (int i = 0; i < 2; i++) {
            Phone.set(cars[i], "posX", new Integer(places[i][0]));
            Phone.set(cars[i], "posY", new Integer(places[i][1]));
        }
        // gameOver is cleared last, after the laps and positions, so the frame that judges the end
        // sees only the new values.
        Phone.set(race, "gameOver", Boolean.FALSE);
        return Phone.waitForEnd(race, 5000);
    }

    @Test
    public void theEndPicksTheWinnerByLapsThenByRoadZone() throws Exception {
        backToMenu();
        Object race = Phone.chooseTrack(1); // lap target 5
        // In track 1's roadZones, {300,300} and {400,300} lie in zone 1 (x 160..540, y 260..360,
        // direction 1), and {300,60} lies in zone 3 (x 160..540, y 20..100).
        int[] zone1 = {300, 300}, zone1Ahead = {400, 300}, zone3 = {300, 60};
        // More laps wins whatever the zones are: 7 against 6 wins, and 2 against 6 loses.
        assertEquals(1, endWith(race, 7, 6, zone1, zone3));
        assertEquals(0, endWith(race, 2, 6, zone3, zone1));
        // Equal laps past the target: a later road zone is further along...
        assertEquals(0, endWith(race, 6, 6, zone1, zone3));
        // ...and in one zone its direction (1, right) picks the car further along.
        assertEquals(1, endWith(race, 6, 6, zone1Ahead, zone1));
        assertEquals(0, endWith(race, 6, 6, zone1, zone1Ahead));
        // Two of the forced ends were won, those judged at 314 and 319.
        assertEquals(2, Phone.getInt(race, "wins"));
    }

    @Test
    public void theTracksDataFilesAreRead() throws Exception {
        backToMenu();
        Object race = Phone.chooseTrack(1);
        // Per track: rows, columns, and the sum of all tile values, which the test takes as the
        // road count.
        int[][] sizes = {{20, 32, 358}, {29, 32, 447}, {25, 28, 374}};
        int[][][] waypoints = {
            {{50, 310, 2}, {580, 310, 4}, {580, 60, 6}, {50, 60, 0}},
            {{530, 60, 6}, {250, 60, 0}, {250, 480, 2}, {530, 480, 4}},
            {{100, 270, 2}, {210, 270, 4}, {210, 450, 2}, {490, 450, 4}, {490, 60, 6}, {100, 60, 0}}};
        int[][][] zones = {
            {{20, 190, 140, 170, 0}, {160, 260, 380, 100, 1}, {540, 20, 80, 340, 2},
             {160, 20, 380, 80, 3}, {20, 20, 140, 170, 0}},
            {{460, 20, 160, 145, 2}, {300, 20, 160, 80, 3}, {200, 20, 100, 540, 0},
             {300, 400, 160, 160, 1}, {460, 165, 160, 395, 2}},
            {{20, 190, 140, 110, 0}, {160, 240, 120, 180, 0}, {140, 420, 300, 60, 1},
             {440, 100, 100, 380, 2}, {20, 20, 520, 80, 3}, {20, 100, 140, 90, 0}}};
        for (int level = 1; level <= 3; level++) {
            Phone.set(race, "level", new Integer(level));
            // Loads each level's files into the live race after setting its level. The files are
            // found under /newdrive/lev1 to lev3.
            race.getClass().getMethod("loadLevelFiles", String.class).invoke(race, "/newdrive/lev" + level);
            byte[][] map = (byte[][]) Phone.get(race, "map");
            assertEquals(sizes[level - 1][0], map.length);
            assertEquals(sizes[level - 1][1], map[0].length);
            int road = 0;
            for (int r = 0; r < map.length; r++) {
                for (int c = 0; c < map[r].length; c++) {
                    road += map[r][c];
                }
            }
            assertEquals(sizes[level - 1][2], road);
            // Both cars start on road: world y grows upward from the bottom row.
            int[][] starts = {((int[][]) Phone.get(race, "playerStarts"))[level - 1],
                              ((int[][]) Phone.get(race, "opponentStarts"))[level - 1]};
            for (int i = 0; i < 2; i++) {
                // Tiles are 20 px and row 0 is the top. For track 1's player start at 30,185, the
                // column is 30/20 = 1 and the row is 20-1-185/20 = 10.
                assertEquals(1, map[map.length - 1 - starts[i][1] / 20][starts[i][0] / 20]);
            }
            assertArrayEquals(waypoints[level - 1], (int[][]) Phone.get(race, "waypoints"));
            assertArrayEquals(zones[level - 1], (int[][]) Phone.get(race, "roadZones"));
        }
    }

    private static void press(String button, int times) {
        for (int i = 0; i < times; i++) {
            Phone.key(button);
        }
    }

    /** Key presses reach the canvas through the emulator's event queue: waits for their effect. */
    private static void becomes(Object car, String getter, int value) throws Exception {
        // The getter is polled until it matches, then read again 200 ms later, so a value the car
        // only passes through fails.
        Phone.until(() -> Phone.call(car, getter) == value, 2000, getter + " " + value);
        Thread.sleep(200);
        assertEquals(value, Phone.call(car, getter));
    }

    @Test
    public void thePlayerDrivesWithThePhonesNumberKeys() throws Exception {
        backToMenu();
        Object race = Phone.chooseTrack(1);
        Object car = Phone.get(race, "player"); // at 30,185 heading up, on a wide road
        int x = Phone.getInt(car, "posX"), camY = Phone.getInt(race, "camY");
        // Five presses of 2 raise the speed to at most 8. Five presses of 8 then bring it down to
        // -2.
        press("2", 5);
        press("8", 5);
        becomes(car, "getSpeed", -2); // 8 at the most, then down to -2...
        press("8", 1);
        becomes(car, "getSpeed", -2); // ...and no lower
        int y = Phone.getInt(car, "posY");
        // A negative speed moves the car backward, here down: its y falls by more than 10.
        Phone.until(() -> Phone.getInt(car, "posY") < y - 10, 3000, "the car reversing");
        press("2", 2);
        // The camera's camY follows the car up.
        Phone.until(() -> Phone.getInt(car, "posY") > y + 20 && Phone.getInt(race, "camY") > camY + 20,
                    3000, "the car and the camera going up");
        assertEquals(x, Phone.getInt(car, "posX"));
        press("NUM3", 1); // the plain number keys 3 and 1 nudge the car right and back
        Phone.until(() -> Phone.getInt(car, "posX") == x + 10, 2000, "the nudge right");
        press("NUM1", 1);
        Phone.until(() -> Phone.getInt(car, "posX") == x, 2000, "the nudge left");
        press("8", 1);
        // Direction 2 is up, and each 4 turns one step lower: 1, 0, then 7. Each 6 turns one step
        // higher and wraps from 7 to 0, so five presses from 7 reach 4.
        press("4", 3); // from up to left-up, left, and round to left-down
        becomes(car, "getDirection", 7);
        press("6", 5);
        becomes(car, "getDirection", 4);
        press("2", 1);
        Phone.until(() -> Phone.getInt(car, "posX") > x + 20, 3000, "the car going right");
        // The keyboard's digit keys send the digit itself: the phone gives those codes the same actions.
        int[] actions = {Canvas.UP, Canvas.LEFT, Canvas.FIRE, Canvas.RIGHT, Canvas.DOWN};
        for (int i = 0; i < actions.length; i++) {
            // getGameAction is given the character codes of '2', '4', '5', '6' and '8'.
            assertEquals(actions[i], ((Canvas) race).getGameAction("24568".charAt(i)));
        }
        opponentFinishes(race);
        press("5", 1); // after the race 5 goes on, here to the menu
        Phone.waitFor("MenuCanvas", 5000);
    }

    private static int raceThreads() {
        int count = 0;
        // Every frame of newdrive.RaceCanvas.run on any live thread's stack adds one to the count.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().equals("newdrive.RaceCanvas") && stack[i].getMethodName().equals("run")) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void racingAgainAfterAFinishedRaceLeavesOneRaceThread() throws Exception {
        backToMenu();
        Object race = Phone.chooseTrack(1);
        opponentFinishes(race);
        Phone.key("5");
        Phone.waitFor("MenuCanvas", 5000);
        Phone.command("startCommand");
        Phone.waitForStart();
        // The finished race's thread may take a moment to return, so the test waits until only the
        // new race's run remains.
        Phone.until(() -> raceThreads() == 1, 3000, "the old race's thread to end");
    }
}
