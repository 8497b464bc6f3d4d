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
        Image[] tiles = new Image[40];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = Image.createImage(20, 20);
        }
        Vector opponents = new Vector();
        opponents.addElement(opponent);
        TrackRenderer track = new TrackRenderer(map, tiles, 176, 176, 20, 20, new int[] {35, 1},
                player, opponents, new int[][] {{100, 20, 20, 20}, {140, 20, 20, 20}},
                new int[] {40, 20, 20, 20});
        if (player != null) {
            player.setTrack(track);
        }
        return track;
    }

    static void place(Object car, int x, int y) throws Exception {
        Phone.set(car, "posX", new Integer(x));
        Phone.set(car, "posY", new Integer(y));
    }

    @Test
    public void isBlockedIsTrueWhereACarMayDrive() {
        // Rows from the top: a part tile 10 over a road tile 1 and a plain tile 0.
        TrackRenderer track = track(new byte[][] {{0, 10}, {1, 0}}, null, null);
        assertTrue(track.isBlocked(5, 5));
        assertFalse(track.isBlocked(25, 5));
        // Tile 10 is drivable in its left half only.
        assertTrue(track.isBlocked(25, 25));
        assertFalse(track.isBlocked(35, 25));
    }

    @Test
    public void lapsCountOnlyAfterTheCheckpointsInOrder() throws Exception {
        PlayerCar player = new PlayerCar(50, 30, (byte) 2);
        TrackRenderer track = track(ROAD, player, new ComputerCar(160, 160, new int[][] {{160, 160, 0}}));
        track.render(0, 0, false);
        assertEquals(1, track.getLapCount()); // the first crossing of the finish is lap 1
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
        assertArrayEquals(new int[] {102, 4, 2}, new int[] {car.getX(), car.getY(), car.getDirection()});
    }
}
