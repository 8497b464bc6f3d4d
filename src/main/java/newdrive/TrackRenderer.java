/*
 * Draws one frame of a scrolling tile track with the player car and the first computer car, and
 * keeps checkpoint and lap counts for both. render() turns a scroll position into a tile offset
 * plus a pixel remainder, pins the view at the right and top map edges and paints the tiles. It
 * then handles player–opponent contact through resolveContact() and mirrored checks, may advance
 * the opponent, and updates the checkpoint and lap state. Map rows are stored top row first while
 * map y grows upward, so a tile row is map.length - tileY - 1 and a screen y is the frame height
 * minus the map y. isOnRoad() uses the same map to decide, pixel by pixel, where a car may drive.
 */
package newdrive;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TrackRenderer {
    /**
     * Indexed [row][column], with row 0 the topmost. Each value is an index into tileImages and is
     * checked against roadTileIds and the special ids in isOnRoad().
     */
    private byte[][] map;

    private int viewWidth;
    private int viewHeight;

    private int tileWidth;
    private int tileHeight;

    private Image frame;

    private Image[] tileImages;

    private PlayerCar car;

    private Vector computerCars;

    private int[] roadTileIds;

    /**
     * Scroll values used while the view is pinned at an edge. Each is computed on the first frame
     * at that edge and reused while the matching flag stays true; the flag is cleared once the
     * view moves off the edge.
     */
    private int pinnedScrollY;
    private int pinnedScrollX;
    private boolean atTopEdge = false;
    private boolean atRightEdge = false;

    /**
     * Each entry is {x, y, width, height} in map pixels with inclusive bounds, and the entries
     * must be reached in array order.
     */
    private int[][] checkpoints;
    private int[] finishLineRect;
    /**
     * Next checkpoint the player must reach; it equals checkpoints.length once all have been
     * passed in the current lap.
     */
    private int checkpointIndex = 0;
    private int opponentCheckpointIndex = 0;
    /**
     * Lap counters kept by render(). The first finish-line crossing already counts as lap 1.
     */
    private byte lapCount = 0;
    private byte opponentLapCount = 0;


    public TrackRenderer(byte[][] map, Image[] tileImages, int width, int height,
                         int tileWidth, int tileHeight, int[] roadTileIds,
                         PlayerCar car, Vector opponents, int[][] checkpointRects,
                         int[] finishLineRect) {

        this.map = map;
        viewWidth = width;
        viewHeight = height;
        this.tileHeight = tileHeight;
        this.tileWidth = tileWidth;
        this.tileImages = tileImages;
        this.roadTileIds = roadTileIds;
        computerCars = opponents;
        this.car = car;
        this.checkpoints = checkpointRects;
        this.finishLineRect = finishLineRect;

    }

    /**
     * Builds a new frame image on every call. When update is true, the first computer car also
     * moves one step along its path during this call.
     */
    public Image render(int scrollX, int scrollY, boolean update) {
        int pixelOffsetX = 0,pixelOffsetY = 0;
        int tileOffsetXPos = 0;
        int tileOffsetYPos = 0;

        // Negative scroll is clamped to 0, so the view never shows anything left of or below the
        // map origin.
        if (scrollX < 0) scrollX = 0;
        if (scrollY < 0) scrollY = 0;

        // Splits the scroll into whole tiles and a pixel remainder. For example, scrollX 70 with
        // tileWidth 32 gives tileOffsetXPos 2 and pixelOffsetX 6.
        tileOffsetXPos = scrollX / tileWidth;
        tileOffsetYPos = scrollY / tileHeight;

        if (scrollY > tileOffsetYPos * tileHeight)
            pixelOffsetY = scrollY - (tileOffsetYPos * tileHeight);

        if (scrollX > tileOffsetXPos * tileWidth)
            pixelOffsetX = scrollX - (tileOffsetXPos * tileWidth);

        frame = Image.createImage(viewWidth,viewHeight);
        Graphics g = frame.getGraphics();

        g.setColor(0,0,0);

        // Stop scrolling once the view reaches the right edge of the map
        if ((map[0].length - tileOffsetXPos - viewWidth / tileWidth) <= 0) {
            // Example: 20 columns and a 128-pixel view of 32-pixel tiles show 4 columns. Once
            // tileOffsetXPos reaches 16, the view pins there with pinnedScrollX = 16*32 = 512.
            if (atRightEdge == false) {
                atRightEdge = true;
                pinnedScrollX = (map[0].length - viewWidth / tileWidth) * tileWidth;
            }
            scrollX = pinnedScrollX;
            // Pins the leftmost column so the last viewWidth/tileWidth columns fill the view
            // exactly. The pixel remainder is dropped to match, and the cars are drawn with the
            // same pinned scroll.
            tileOffsetXPos = map[0].length - viewWidth / tileWidth;
            pixelOffsetX = 0;
        } else {
            atRightEdge = false;
        }

        // Stop scrolling once the view reaches the top edge of the map
        if ((map.length - tileOffsetYPos - viewHeight / tileHeight) <= 0) {
            // The same pinning applies to rows. Rows count up from the bottom, so this is the
            // highest view the map can fill.
            if (atTopEdge == false) {
                atTopEdge = true;
                pinnedScrollY = (map.length - viewHeight / tileHeight) * tileHeight;
            }
            tileOffsetYPos = map.length - viewHeight / tileHeight;
            pixelOffsetY = 0;
            scrollY = pinnedScrollY;
        } else {
            atTopEdge = false;
        }

        // Draws two rows and two columns more than fit exactly, so partial tiles still cover the
        // view when the pixel offsets are non-zero; tiles beyond the map are skipped. Row yCount
        // is drawn up from the bottom. For example, with a 160-pixel view and 32-pixel tiles, row
        // 0's top is at 128 + pixelOffsetY.
        for (int yCount = 0; ((yCount < ((viewHeight / tileHeight) + 2)));yCount++)
        {
            for (int xCount = 0;(xCount < ((viewWidth / tileWidth) + 2));xCount++)
            {
                if (((tileOffsetXPos + xCount) < map[0].length) && ((tileOffsetYPos + yCount) < map.length))
                g.drawImage(tileImages[map[map.length-(tileOffsetYPos + yCount)-1][(tileOffsetXPos + xCount)]], (xCount * tileWidth) - pixelOffsetX, frame.getHeight() - ((yCount + 1) * tileHeight) + pixelOffsetY,
                        Graphics.LEFT | Graphics.TOP);
            }
        }

       
        // The player's contact check runs only while the player car is moving; on contact the
        // player car bounces back.
        if (car.getSpeed() != 0) resolveContact(false);

       // Flips map y into screen y. For example, with a 160-pixel frame, car y 100 and scrollY 40,
       // the car centre is drawn at screen y 160 - 60 = 100.
       g.drawImage(car.getImage(), car.getX() - scrollX,
                frame.getHeight() - (car.getY() - scrollY), Graphics.HCENTER | Graphics.VCENTER);

        // Mirror of resolveContact() for the opponent: the corners of the opponent's leading edge,
        // chosen by its direction code, are tested against the player's contains(). The diagonal
        // pairs mix half the opponent's image size with the player's getEdgeOffset(). Only the
        // first element of computerCars takes part, and a direction outside 0–7 skips the check.
        if (((ComputerCar) computerCars.elementAt(0)).getDirection() == 2 || ((ComputerCar) computerCars.elementAt(0)).getDirection() == 6) {
                if (((ComputerCar) computerCars.elementAt(0)).getDirection() == 2) {
                    if (car.contains(((ComputerCar) computerCars.elementAt(0)).getX() + (((ComputerCar) computerCars.elementAt(0)).getImage().getWidth() / 2), ((ComputerCar) computerCars.elementAt(0)).getY() + (((ComputerCar) computerCars.elementAt(0)).getImage().getHeight() / 2))
                            || car.contains(((ComputerCar) computerCars.elementAt(0)).getX() - (((ComputerCar) computerCars.elementAt(0)).getImage().getWidth() / 2), ((ComputerCar) computerCars.elementAt(0)).getY() + (((ComputerCar) computerCars.elementAt(0)).getImage().getHeight() / 2))) {
                        ((ComputerCar) computerCars.elementAt(0)).bounceBack();
                    }
                } else {
                    if (car.contains(((ComputerCar) computerCars.elementAt(0)).getX() + (((ComputerCar) computerCars.elementAt(0)).getImage().getWidth() / 2), ((ComputerCar) computerCars.elementAt(0)).getY() - (((ComputerCar) computerCars.elementAt(0)).getImage().getHeight() / 2))
                            || car.contains(((ComputerCar) computerCars.elementAt(0)).getX() - (((ComputerCar) computerCars.elementAt(0)).getImage().getWidth() / 2), ((ComputerCar) computerCars.elementAt(0)).getY() - (((ComputerCar) computerCars.elementAt(0)).getImage().getHeight() / 2))) {
                        ((ComputerCar) computerCars.elementAt(0)).bounceBack();
                    }
                }

            } else if (((ComputerCar) computerCars.elementAt(0)).getDirection() == 0 || ((ComputerCar) computerCars.elementAt(0)).getDirection() == 4) {
                if (((ComputerCar) computerCars.elementAt(0)).getDirection() == 4) {
                    if (car.contains(((ComputerCar) computerCars.elementAt(0)).getX() + (((ComputerCar) computerCars.elementAt(0)).getImage().getWidth() / 2), ((ComputerCar) computerCars.elementAt(0)).getY() - (((ComputerCar) computerCars.elementAt(0)).getImage().getHeight() / 2))
                            || car.contains(((ComputerCar) computerCars.elementAt(0)).getX() + (((ComputerCar) computerCars.elementAt(0)).getImage().getWidth() / 2), ((ComputerCar) computerCars.elementAt(0)).getY() + (((ComputerCar) computerCars.elementAt(0)).getImage().getHeight() / 2))) {
                        ((ComputerCar) computerCars.elementAt(0)).bounceBack();
                    }
                } else {
                    if (car.contains(((ComputerCar) computerCars.elementAt(0)).getX() - (((ComputerCar) computerCars.elementAt(0)).getImage().getWidth() / 2), ((ComputerCar) computerCars.elementAt(0)).getY() - (((ComputerCar) computerCars.elementAt(0)).getImage().getHeight() / 2))
                            || car.contains(((ComputerCar) computerCars.elementAt(0)).getX() - (((ComputerCar) computerCars.elementAt(0)).getImage().getWidth() / 2), ((ComputerCar) computerCars.elementAt(0)).getY() + (((ComputerCar) computerCars.elementAt(0)).getImage().getHeight() / 2))) {
                        ((ComputerCar) computerCars.elementAt(0)).bounceBack();
                    }
                }

            } else if (((ComputerCar) computerCars.elementAt(0)).getDirection() == 3 || ((ComputerCar) computerCars.elementAt(0)).getDirection() == 7) {
                if (((ComputerCar) computerCars.elementAt(0)).getDirection() == 3) {
                    if (car.contains(((ComputerCar) computerCars.elementAt(0)).getX() + car.getEdgeOffset(), ((ComputerCar) computerCars.elementAt(0)).getY() + (((ComputerCar) computerCars.elementAt(0)).getImage().getHeight() / 2))
                            || car.contains(((ComputerCar) computerCars.elementAt(0)).getX() + (((ComputerCar) computerCars.elementAt(0)).getImage().getWidth() / 2), ((ComputerCar) computerCars.elementAt(0)).getY() + car.getEdgeOffset())) {
                        ((ComputerCar) computerCars.elementAt(0)).bounceBack();
                    }
                } else {
                    if (car.contains(((ComputerCar) computerCars.elementAt(0)).getX() - (((ComputerCar) computerCars.elementAt(0)).getImage().getWidth() / 2), ((ComputerCar) computerCars.elementAt(0)).getY() - car.getEdgeOffset())
                            || car.contains(((ComputerCar) computerCars.elementAt(0)).getX() - car.getEdgeOffset(), ((ComputerCar) computerCars.elementAt(0)).getY() - (((ComputerCar) computerCars.elementAt(0)).getImage().getHeight() / 2))) {
                        ((ComputerCar) computerCars.elementAt(0)).bounceBack();
                    }
                }

            } else if (((ComputerCar) computerCars.elementAt(0)).getDirection() == 1 || ((ComputerCar) computerCars.elementAt(0)).getDirection() == 5) {
                if (((ComputerCar) computerCars.elementAt(0)).getDirection() == 1) {
                    if (car.contains(((ComputerCar) computerCars.elementAt(0)).getX() - (((ComputerCar) computerCars.elementAt(0)).getImage().getWidth() / 2), ((ComputerCar) computerCars.elementAt(0)).getY() + car.getEdgeOffset())
                            || car.contains(((ComputerCar) computerCars.elementAt(0)).getX() - car.getEdgeOffset(), ((ComputerCar) computerCars.elementAt(0)).getY() + (((ComputerCar) computerCars.elementAt(0)).getImage().getHeight() / 2))) {
                        ((ComputerCar) computerCars.elementAt(0)).bounceBack();
                    }
                } else {
                    if (car.contains(((ComputerCar) computerCars.elementAt(0)).getX() + (((ComputerCar) computerCars.elementAt(0)).getImage().getWidth() / 2), ((ComputerCar) computerCars.elementAt(0)).getY() - car.getEdgeOffset())
                            || car.contains(((ComputerCar) computerCars.elementAt(0)).getX() + car.getEdgeOffset(), ((ComputerCar) computerCars.elementAt(0)).getY() - (((ComputerCar) computerCars.elementAt(0)).getImage().getHeight() / 2))) {
                        ((ComputerCar) computerCars.elementAt(0)).bounceBack();
                    }
                }

            }

        // Contact is handled before the move, so the opponent is drawn at its position after any
        // bounce and path step.
        if (update == true) ((ComputerCar) computerCars.elementAt(0)).moveAlongPath();
        // A drawing failure is only printed; the frame is still returned and the lap bookkeeping
        // below still runs.
        try {
            g.drawImage(((ComputerCar) computerCars.elementAt(0)).getImage(), ((ComputerCar) computerCars.elementAt(0)).getX() - scrollX,
                    frame.getHeight() - (((ComputerCar) computerCars.elementAt(0)).getY() - scrollY), Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the next checkpoint in order is tested, so the index moves forward by at most one
        // per frame and skipped checkpoints block progress.
        if ((checkpointIndex < checkpoints.length) && (car.getX() >= checkpoints[checkpointIndex][0])
                && (car.getX() <= checkpoints[checkpointIndex][0] + checkpoints[checkpointIndex][2])
                && (car.getY() >= checkpoints[checkpointIndex][1])
                && (car.getY() <= checkpoints[checkpointIndex][1] + checkpoints[checkpointIndex][3])) {
            checkpointIndex++;
        }

        // Crossing the finish line completes a lap only after every checkpoint has been passed;
        // the index is then reset. Example with 3 checkpoints: the first crossing takes lapCount
        // from 0 to 1, checkpoints 0, 1 and 2 take the index to 3, and the next crossing sets
        // lapCount to 2 and the index to 0. Staying on the line for more frames adds nothing,
        // because the index is then below 3 and lapCount is not 0.
        if ((car.getX() >= finishLineRect[0])
        && (car.getX() <= finishLineRect[0] + finishLineRect[2])
        && (car.getY() >= finishLineRect[1])
        && (car.getY() <= finishLineRect[1] + finishLineRect[3])) {
            if (checkpointIndex >= checkpoints.length) {
                this.checkpointIndex = 0;
                this.lapCount++;
            } else if (lapCount == 0) {
                lapCount++;
            }
        }

        // Same checkpoint and lap rules for the first computer car, with counters of its own.
        if ((opponentCheckpointIndex < checkpoints.length)
        && (((ComputerCar) computerCars.elementAt(0)).getX() >= checkpoints[opponentCheckpointIndex][0])
        && (((ComputerCar) computerCars.elementAt(0)).getX() <= checkpoints[opponentCheckpointIndex][0]
                                          + checkpoints[opponentCheckpointIndex][2])
        && (((ComputerCar) computerCars.elementAt(0)).getY() >= checkpoints[opponentCheckpointIndex][1])
        && (((ComputerCar) computerCars.elementAt(0)).getY() <= checkpoints[opponentCheckpointIndex][1]
                                         + checkpoints[opponentCheckpointIndex][3])) {
            this.opponentCheckpointIndex++;
        }

        if ((((ComputerCar) computerCars.elementAt(0)).getX() >= finishLineRect[0])
        && (((ComputerCar) computerCars.elementAt(0)).getX() <= finishLineRect[0] + finishLineRect[2])
        && (((ComputerCar) computerCars.elementAt(0)).getY() >= finishLineRect[1])
        && (((ComputerCar) computerCars.elementAt(0)).getY() <= finishLineRect[1] + finishLineRect[3])) {
            if (opponentCheckpointIndex >= checkpoints.length) {
                this.opponentCheckpointIndex = 0;
                this.opponentLapCount++;
            } else if (opponentLapCount == 0) {
                opponentLapCount++;
            }
        }

        return frame;
    }

    /**
     * Tests whether the edge of the player car that it is moving toward touches the first computer
     * car. On contact the player car bounces back, unless pretest is true, in which case contact
     * is only reported. Returns whether contact was found; a direction outside 0–7 gives false.
     */
    public boolean resolveContact(boolean pretest) {
        boolean contactFound = false;

        if (car.getDirection() == 2 || car.getDirection() == 6) {
            // condition 1 tests the positive side of the axis and 0 the negative side; the sign of
            // the speed flips it. For example, direction 2 at speed 3 tests the two corners at y +
            // height/2, while speed -3 tests those at y - height/2. Direction 6 works the opposite
            // way.
            int condition = 1;
            if (car.getDirection() == 2) {
                if (car.getSpeed() < 0)
                    condition = 0;
            } else if (car.getDirection() == 6) {
                condition = 0;
                if (car.getSpeed() < 0)
                    condition = 1;
            }

            if (condition != 0) {
                if (((ComputerCar) computerCars.elementAt(0)).contains(car.getX() + (car.getImage().getWidth() / 2),
                 car.getY() + (car.getImage().getHeight() / 2))
                        || ((ComputerCar) computerCars.elementAt(0)).contains(car.getX() - (car.getImage().getWidth() / 2),
                                 car.getY() + (car.getImage().getHeight() / 2))) {
                    if (pretest == false) {
                        car.bounceBack();
                    }
                    contactFound = true;
                }
            } else {
                if (((ComputerCar) computerCars.elementAt(0)).contains(car.getX() + (car.getImage().getWidth() / 2),
                        car.getY() - (car.getImage().getHeight() / 2))
                        || ((ComputerCar) computerCars.elementAt(0)).contains(car.getX() - (car.getImage().getWidth() / 2),
                                car.getY() - (car.getImage().getHeight() / 2))) {
                    if (pretest == false) {
                        car.bounceBack();
                    }
                    contactFound = true;
                }
            }
        } else if (car.getDirection() == 0 || car.getDirection() == 4) {
            // Directions 4 and 0 work the same way on the x axis, testing the corners at x ±
            // width/2.
            int condition = 1;
            if (car.getDirection() == 4) {
                if (car.getSpeed() < 0)
                    condition = 0;
            } else if (car.getDirection() == 0) {
                condition = 0;
                if (car.getSpeed() < 0)
                    condition = 1;
            }

            if (condition != 0) {
                if (((ComputerCar) computerCars.elementAt(0)).contains((car.getX() + ((car.getImage().getWidth()) / 2)),
                        (car.getY() - ((car.getImage().getHeight()) / 2)))
                        || ((ComputerCar) computerCars.elementAt(0)).contains((car.getX() + ((car.getImage().getWidth()) / 2)),
                                (car.getY() + ((car.getImage().getHeight()) / 2)))) {
                    if (pretest == false) {
                        car.bounceBack();
                    }
                    contactFound = true;
                }
            } else {
                if (((ComputerCar) computerCars.elementAt(0)).contains((car.getX() - ((car.getImage().getWidth()) / 2)),
                        (car.getY() - ((car.getImage().getHeight()) / 2)))
                        || ((ComputerCar) computerCars.elementAt(0)).contains((car.getX() - ((car.getImage().getWidth()) / 2)),
                                (car.getY() + ((car.getImage().getHeight()) / 2)))) {
                    if (pretest == false) {
                        car.bounceBack();
                    }
                    contactFound = true;
                }
            }
        } else if (car.getDirection() == 3 || car.getDirection() == 7) {
            // The diagonal pairs test one point offset by getEdgeOffset() on one axis and by half
            // the image size on the other, and a second point with the axes swapped.
            int condition = 1;
            if (car.getDirection() == 3) {
                if (car.getSpeed() < 0)
                    condition = 0;
            } else if (car.getDirection() == 7) {
                condition = 0;
                if (car.getSpeed() < 0)
                    condition = 1;
            }

            if (condition != 0) {
                if (((ComputerCar) computerCars.elementAt(0)).contains((car.getX() + (car.getEdgeOffset())),
                        (car.getY() + ((car.getImage().getHeight()) / 2)))
                        || ((ComputerCar) computerCars.elementAt(0)).contains(car.getX() + (car.getImage().getWidth() / 2),
                                car.getY() + (car.getEdgeOffset()))) {
                    if (pretest == false) {
                        car.bounceBack();
                    }
                    contactFound = true;
                }
            } else {
                if (((ComputerCar) computerCars.elementAt(0)).contains((car.getX() - (car.getImage().getWidth() / 2)),
                        (car.getY() - (car.getEdgeOffset())))
                        || ((ComputerCar) computerCars.elementAt(0)).contains(car.getX() - (car.getEdgeOffset()),
                                car.getY() - ((car.getImage().getHeight()) / 2))) {
                    if (pretest == false) {
                        car.bounceBack();
                    }
                    contactFound = true;
                }
            }
        } else if (car.getDirection() == 1 || car.getDirection() == 5) {
            int condition = 1;
            if (car.getDirection() == 1) {
                if (car.getSpeed() < 0)
                    condition = 0;
            } else if (car.getDirection() == 5) {
                condition = 0;
                if (car.getSpeed() < 0)
                    condition = 1;
            }

            if (condition != 0) {
                if (((ComputerCar) computerCars.elementAt(0)).contains(car.getX() - (car.getImage().getWidth() / 2),
                        car.getY() + (car.getEdgeOffset()))
                        || ((ComputerCar) computerCars.elementAt(0)).contains((car.getX() - (car.getEdgeOffset())),
                                (car.getY() + ((car.getImage().getHeight()) / 2)))) {
                    if (pretest == false) {
                        car.bounceBack();
                    }
                    contactFound = true;
                }
            } else {
                if (((ComputerCar) computerCars.elementAt(0)).contains((car.getX() + (car.getImage().getWidth() / 2)),
                        (car.getY() - (car.getEdgeOffset())))
                        || ((ComputerCar) computerCars.elementAt(0)).contains((car.getX() + car.getEdgeOffset()),
                                (car.getY() - ((car.getImage().getHeight()) / 2)))) {
                    if (pretest == false) {
                        car.bounceBack();
                    }
                    contactFound = true;
                }
            }
        }
        return contactFound;
    }

    // Tests whether a map pixel lies on the road part of its tile, where a car may drive
    public boolean isOnRoad(int pixelX, int pixelY) {
        boolean result = false;
        // pixelY counts up from the bottom, so the tile row is flipped. For example, with 32-pixel
        // tiles and 10 rows, pixelY 40 gives tileY 1, which is map row 8.
        int tileX = pixelX / tileWidth;
        int tileY = pixelY / tileHeight;

        byte tileType = map[map.length - tileY - 1][tileX];

        // Listed tile ids are road all over. The special ids below are road only in part of the
        // tile.
        for (int i = 0; i < roadTileIds.length; i++) {
            // A fully road tile ends the search at once; the special ids below are checked only
            // when no listed id matches.
            if (roadTileIds[i] == tileType) {
                result = true;
                return result;
            }
        }

        // Half-tile blocks: for example, with a 32-pixel tile, pixels 0..15 in from the left edge
        // are road.
        if (tileType == 10) {
            if (pixelX < (tileX * tileWidth) + (tileWidth / 2)) {
                return true;
            } else {
                return false;
            }
        } else if (tileType == 36) {
            // Id 36 is road above its mid-height, in map y, which is farther up the screen. Id 2
            // is road right of the midpoint. Both 10 and 2 use strict comparisons, so a pixel
            // exactly at the midpoint (offset 16 in a 32-pixel tile) is road in neither.
            if (pixelY > (tileY * tileHeight) + (tileHeight / 2)) {
                return true;
            } else {
                return false;
            }
        } else if (tileType == 2) {
            if (pixelX > (tileX * tileWidth) + (tileWidth / 2)) {
                return true;
            } else {
                return false;
            }

        } else if (tileType == 28) {
            // Triangle at the lower-left corner: inside the lower-left quarter, where x offset + y
            // offset ≤ half the height. Example with 32-pixel tiles: offset (4,10) gives 4 ≤ 16 -
            // 10 = 6, so it is road.
            if (pixelY <= (tileY * tileHeight) + (tileHeight / 2)
                    && pixelX <= (tileX * tileWidth) + (tileWidth / 2)) {
                if ((pixelX - (tileX * tileWidth)) <= ((tileY * tileHeight)
                        + (tileHeight / 2) - pixelY)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else if (tileType == 8) {
            // 2*tileWidth/3 uses integer division, so with 32-pixel tiles the left part is x
            // offsets 0..21; in this tile the lowest third is road at any x.
            if (pixelX <= ((tileX * tileWidth) + (2 * tileWidth / 3))) {
                return true;
            } else if (pixelY < (tileY * tileHeight
                    + (tileHeight / 3))) {
                return true;
            } else {
                return false;
            }

        } else if (tileType == 25) {
            // Ids 25, 17 and 23 all use the same rule: the left two-thirds, or anything above the
            // lowest third.
            if (pixelX <= ((tileX * tileWidth) + (2 * tileWidth / 3))) {
                return true;
            } else if (pixelY > (tileY * tileHeight + (tileHeight
                    / 3))) {
                return true;
            } else {
                return false;
            }
        } else if (tileType == 17) {
            if (pixelX <= ((tileX * tileWidth) + (2 * tileWidth / 3))) {
                return true;
            } else if (pixelY > (tileY * tileHeight + (tileHeight
                    / 3))) {
                return true;
            } else {
                return false;
            }
        } else if (tileType == 33) {
            // Triangle at the upper-right corner, inside the upper-right quarter. Example with
            // 32-pixel tiles: (30,30) gives 14 ≥ 2, which is road, while (17,17) gives 1 ≥ 15,
            // which is not.
            if (pixelX >= (tileX * tileWidth) + tileWidth / 2 && pixelY >= (tileY * tileHeight)
                    + (tileHeight / 2)) {
                if ((pixelY - (tileY * tileHeight + tileHeight / 2)) >= tileX * tileWidth + tileWidth - pixelX) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } else if (tileType == 29) {
            // Ids 29 and 20 are road in the right third or anywhere above the lowest third.
            if (pixelX >= (tileX * tileWidth) + (2 * tileWidth / 3)) {
                return true;
            } else if (pixelY > tileY * tileHeight + (tileHeight
                    / 3)) {
                return true;
            } else {
                return false;
            }
        } else if (tileType == 23) {
            if ((pixelX <= ((tileX * tileWidth) + (2 * tileWidth / 3)))) {
                return true;
            } else if (pixelY > (tileY * tileHeight + (tileHeight
                    / 3))) {
                return true;
            } else {
                return false;
            }
        } else if (tileType == 20) {
            if ((pixelX >= (tileX * tileWidth) + (2 * tileWidth / 3))) {
                return true;
            } else if (pixelY > (tileY * tileHeight) + (tileHeight / 3)) {
                return true;
            } else {
                return false;
            }
        } else if (tileType == 12) {
            // Id 12 is road in the right third or in the lowest third.
            if (pixelX >= ((tileX * tileWidth) + (2 * tileWidth / 3))) {
                return true;
            } else if (pixelY < (tileY * tileHeight + (tileHeight
                    / 3))) {
                return true;
            } else {
                return false;
            }
        } else if (tileType == 34) {
            // Triangle at the lower-right corner: inside the lower-right quarter, where the x
            // offset from the midpoint is at least the y offset from the tile's bottom.
            if (pixelX >= (tileX * tileWidth) + (tileWidth / 2) && pixelY <= (tileY * tileHeight)
                    + (tileHeight / 2)) {
                if ((pixelX - (tileX * tileWidth + tileWidth / 2)) >= pixelY
                        - (tileY * tileHeight)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } else if (tileType == 39) {
            // Triangle at the upper-left corner: inside the upper-left quarter, where the y offset
            // above the midpoint is at least the x offset from the tile's left edge.
            if (pixelX <= (tileX * tileWidth) + (tileWidth / 2) && pixelY >= (tileY * tileHeight) + (tileHeight / 2)) {
                if ((pixelY - (tileY * tileHeight + tileHeight / 2)) >= pixelX - (tileX * tileWidth)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        // Any other id is not road.
        return result;
    }
    /**
     * Player laps as counted by render(), including the first finish-line crossing.
     */
    public byte getLapCount() {

        return this.lapCount;
    }
    public byte getRivalLapCount() {
        return this.opponentLapCount;
    }

}
