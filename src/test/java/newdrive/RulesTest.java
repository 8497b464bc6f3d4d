package newdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the race rests on, on the test's own copies of the classes; the emulator is started
 * first, since the cars and the renderer need its images.
 */
public class RulesTest {
    /** Road, tile 1, everywhere but a border of tile 0: x and y 20..179 drive. */
    static final byte[][] ROAD = new byte[10][10];
    static {
        // Rows and columns 1..8 are road; with 20 px tiles, x and y 20..179 can be driven.
        for (int r = 1; r < 9; r++) {
            for (int c = 1; c < 9; c++) {
                ROAD[r][c] = 1;
            }
        }
    }

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    static TrackRenderer track(byte[][] map, PlayerCar player, ComputerCar opponent) {
        // Forty plain 20x20 images, so any tile number up to 39 can be drawn.
        Image[] tiles = new Image[40];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = Image.createImage(20, 20);
        }
        Vector opponents = new Vector();
        opponents.addElement(opponent);
        // A 176 px square view with 20 px tiles.
        TrackRenderer track = new TrackRenderer(map, tiles, 176, 176, 20, 20, new int[] {35, 1},
                player, opponents, new int[][] {{100, 20, 20, 20}, {140, 20, 20, 20}},
                new int[] {40, 20, 20, 20});
        if (player != null) {
            // The player needs the track to test the road under it; the first test passes no
            // player.
            player.setTrack(track);
        }
        return track;
    }

    static void place(Object car, int x, int y) {
        try {
            Phone.set(car, "posX", new Integer(x));
            Phone.set(car, "posY", new Integer(y));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void isOnRoadIsTrueWhereACarMayDrive() {
        // Rows from the top: a part tile 10 over a road tile 1 and a plain tile 0.
        TrackRenderer track = track(new byte[][] {{0, 10}, {1, 0}}, null, null);
        // y counts up from the bottom row, so (5, 5) is in the bottom row's tile 1 and (25, 5) in
        // its tile 0.
        assertTrue(track.isOnRoad(5, 5));
        assertFalse(track.isOnRoad(25, 5));
        // Tile 10 is drivable in its left half only.
        assertTrue(track.isOnRoad(25, 25));
        assertFalse(track.isOnRoad(35, 25));
    }

    @Test
    public void lapsCountOnlyAfterTheCheckpointsInOrder() throws Exception {
        PlayerCar player = new PlayerCar(50, 30, (byte) 2);
        TrackRenderer track = track(ROAD, player, new ComputerCar(160, 160, new int[][] {{160, 160, 0}}));
        // The player starts at 50,30, on the finish.
        track.render(0, 0, false);
        assertEquals(1, track.getLapCount()); // the first crossing of the finish is lap 1
        // A second lap counts only after 110,30 and then 150,30 are visited and the finish is
        // crossed. 150,30 alone, or 110,30 alone, does not count.
        int[][] visits = {{150, 30}, {50, 30}, {110, 30}, {50, 30}, {150, 30}, {50, 30}};
        int[] laps = {1, 1, 1, 1, 1, 2};
        for (int i = 0; i < visits.length; i++) {
            place(player, visits[i][0], visits[i][1]);
            track.render(0, 0, false);
            assertEquals("visit " + i, laps[i], track.getLapCount());
        }
    }

    @Test
    public void theOpponentFollowsItsWaypointsAndStepsItsSpeed() throws Exception {
        ComputerCar car = new ComputerCar(0, 0, new int[][] {{100, 0, 4}, {100, 300, 2}});
        // Speed 4 for the turn's first steps, then up by 2 at a time to 8; 6 once it is 16..23 px
        // before the waypoint; once past it, the car turns to the next.
        int[] xs = {4, 8, 12, 16, 22, 30, 38, 46, 54, 62, 70, 78, 84, 90, 96, 102};
        for (int i = 0; i < xs.length; i++) {
            car.moveAlongPath();
            assertEquals("step " + i, xs[i], car.getX());
            assertEquals(4, car.getDirection());
        }
        car.moveAlongPath();
        // The 2 px overshoot past x 100 is kept; the first step on the new heading moves y by 4.
        assertArrayEquals(new int[] {102, 4, 2}, new int[] {car.getX(), car.getY(), car.getDirection()});
    }

    @Test
    public void pastTheMapsTopAndRightEdgesTheCarIsDrawnOnThePinnedTiles() {
        PlayerCar car = new PlayerCar(100, 100, (byte) 2);
        TrackRenderer track = track(ROAD, car, new ComputerCar(160, 160, new int[][] {{160, 160, 0}}));
        // The 176 px view shows 8 of the 10 columns and rows, so past scroll 40 the tiles stay at
        // 40: the car's 10x16 sprite is drawn from x 100-40-5 and y 176-(100-40)-8.
        int[] pixels = new int[176 * 176];
        track.render(45, 45, false).getRGB(pixels, 0, 176, 0, 0, 176, 176);
        int first = 0;
        // The scan runs row by row from the top left, so the first match is the sprite's top-left
        // pixel: index 108 * 176 + 55.
        while ((pixels[first] & 0xFFFFFF) != 0xDC0000) {
            first++;
        }
        assertArrayEquals(new int[] {55, 108}, new int[] {first % 176, first / 176});
    }

    static PlayerCar player(int x, int y, int direction, int speed) {
        PlayerCar car = new PlayerCar(x, y, (byte) direction);
        car.setSpeed(speed);
        // The track is built only for setTrack, which ties it to the car.
        track(ROAD, car, new ComputerCar(160, 160, new int[][] {{160, 160, 0}}));
        return car;
    }

    @Test
    public void aMoveOffTheRoadIsUndoneOnTheNextUpdate() {
        // Heading 0 is left. One step at speed 8 takes x from 30 to 22, which puts part of the car
        // off the road.
        PlayerCar car = player(30, 100, 0, 8);
        car.update((byte) 0);
        assertEquals(22, car.getX());
        car.update((byte) 0);
        // The next update puts the car back at 30 and stops it.
        assertArrayEquals(new int[] {30, 100, 0}, new int[] {car.getX(), car.getY(), car.getSpeed()});
    }

    @Test
    public void reversingMovesAgainstTheHeading() {
        PlayerCar car = player(100, 100, 2, -2);
        car.update((byte) 2);
        car.update((byte) 2);
        // Heading up at speed -2, y drops by 2 an update: 100, 98, 96.
        assertArrayEquals(new int[] {100, 96, -2}, new int[] {car.getX(), car.getY(), car.getSpeed()});
    }

    @Test
    public void twoQuickTurnsAboveSpeedSixStartASkid() {
        // Turning on two updates in a row at speed 8 starts a skid.
        PlayerCar car = player(40, 100, 2, 8);
        car.setDirection((byte) 3);
        car.update((byte) 3);
        car.setDirection((byte) 4);
        car.update((byte) 4);
        // The skid turns the car a step each update while it slides on to the right, then stops.
        int[] headings = {5, 6, 7, 0};
        for (int i = 0; i < headings.length; i++) {
            car.update(car.getDirection());
            assertEquals(headings[i], car.getDirection());
        }
        assertArrayEquals(new int[] {72, 108, 0}, new int[] {car.getX(), car.getY(), car.getSpeed()});

        car = player(40, 100, 2, 6);
        car.setDirection((byte) 3);
        car.update((byte) 3);
        car.setDirection((byte) 4);
        car.update((byte) 4);
        car.update((byte) 4);
        // At speed 6 the same turns do not skid: the car keeps heading 4 and speed 6.
        assertArrayEquals(new int[] {4, 6}, new int[] {car.getDirection(), car.getSpeed()});

        // A skid into a wall ends where the car first ran into it, not in the wall.
        car = player(161, 100, 2, 8);
        car.setDirection((byte) 3);
        car.update((byte) 3);
        car.setDirection((byte) 4);
        for (int i = 0; i < 6; i++) {
            car.update(car.getDirection());
        }
        assertArrayEquals(new int[] {169, 108, 0}, new int[] {car.getX(), car.getY(), car.getSpeed()});
    }

    @Test
    public void nudgesMoveTenPixelsSidewaysOnlyOntoRoad() {
        PlayerCar car = player(40, 100, 2, 2);
        car.nudgeLeft();
        assertEquals(30, car.getX());
        car.nudgeLeft(); // x 20..24 of the car would be off the road
        assertEquals(30, car.getX());
        car.nudgeRight();
        assertEquals(40, car.getX());
        car.setSpeed(0);
        // At speed 0 a nudge does nothing.
        car.nudgeRight();
        assertEquals(40, car.getX());
    }

    @Test
    public void carsInContactBounceBack() {
        // The opponent stands 20 px ahead of the player, who heads up.
        ComputerCar opponent = new ComputerCar(100, 120, new int[][] {{100, 300, 2}});
        PlayerCar car = new PlayerCar(100, 100, (byte) 2);
        car.setSpeed(4);
        TrackRenderer track = track(ROAD, car, opponent);
        // Speed 4 takes the player from y 100 to 104, into contact.
        car.update((byte) 2);
        assertTrue(track.resolveContact(true));
        // With true, the contact is reported but the player stays at 104.
        assertEquals(104, car.getY());
        // The player's bounce takes 2 px off its last move and 2 off its speed.
        assertTrue(track.resolveContact(false));
        assertArrayEquals(new int[] {102, 2}, new int[] {car.getY(), car.getSpeed()});
        car.setSpeed(0);
        place(car, 100, 60);
        // 40 px apart, standing, there is no contact.
        assertFalse(track.resolveContact(true));

        // The opponent, driving into the standing player, is put back where its step began.
        place(opponent, 100, 44);
        opponent.moveAlongPath();
        // A step of 4, from 44 to 48.
        assertEquals(48, opponent.getY());
        track.render(0, 0, false);
        assertEquals(44, opponent.getY());
        opponent.moveAlongPath();
        assertEquals(46, opponent.getY()); // from speed 0, up by 2 at most
    }
}
