/*
 * Moves the player's car on each update call along the heading passed in, at the signed speed from
 * setSpeed, going backwards when speed is negative. Before each move it asks the TrackRenderer set
 * by setTrack whether the leading edge points are on the road. An off-road move is still made, but
 * the next update takes it back. Calls to setDirection at speed above 6 that come close together
 * start a skid. The skid turns the direction one code per update for three or four updates while
 * moving along a fixed heading, then stops the car. nudgeLeft, nudgeRight and bounceBack change
 * the position outside update, and contains tests a point against the sprite.
 */
package newdrive;

import javax.microedition.lcdui.Image;

public class PlayerCar
{
    /**
     * Centre of the car; edge tests add or subtract half the sprite size.
     */
    private int posX, posY;
    /**
     * Must be set with setTrack before update, nudgeLeft or nudgeRight run, since each calls
     * isOnRoad.
     */
    private TrackRenderer track;
    /**
     * Sprite for the heading of the last update; its size sets the edge points tested against the
     * road.
     */
    private Image image;
    /**
     * Set when a move entered a cell where track.isOnRoad returned false. The next update puts
     * the car back at prevX/prevY and stops it, so the bad position is shown for exactly one
     * frame.
     */
    private boolean rollbackPending = false;
    private int lastStep;
    /**
     * Signed pixels per update: negative means reverse, and a value above 6 lets setDirection
     * detect turns.
     */
    private int speed;
    /**
     * Steering direction code 0..7, in the order listed in contains.
     */
    private byte direction;
    private Image[] images;
    /**
     * Position before the current move; written on each normal update and in each off-road branch,
     * and read by the rollback and by bounceBack.
     */
    private int prevX, prevY;
    /**
     * Turn detection works in two stages. The first direction change at speed above 6 sets
     * turnPending and records startDirection. A second change before turnTimer runs out sets
     * turnReady and records endDirection. Together they start a skid.
     */
    private boolean turnPending, turnReady;
    /**
     * Counts updates since turnPending was set; the pending turn is dropped once the count passes
     * 4.
     */
    private byte turnTimer = 0;
    /**
     * Direction held before the first detected call.
     */
    private byte startDirection;
    /**
     * Direction passed by the second detected call.
     */
    private byte endDirection;
    /**
     * Direction held before the latest setDirection call.
     */
    private byte prevDirection;
    /**
     * Direction the car actually moves in; it can differ from direction, and during a skid it
     * stays the heading captured when the skid began.
     */
    private byte moveDirection;
    /**
     * True for the updates that make up a skid; update then does only the skid.
     */
    private boolean skidding = false;
    private byte skidStep = 0;
    /**
     * turnType 0..3 decides whether a skid lowers direction (0, 2) or raises it (1, 3) each
     * update, and whether it lasts four updates (0, 1) or three (2, 3); skidStep counts the
     * updates done.
     */
    private byte turnType;
    
    /**
     * direction must be 0..7. A failing image load or an out-of-range direction throws inside the
     * try and is only printed, leaving image null. Speed starts at 0, so the car stays still until
     * setSpeed.
     */
    public PlayerCar(int posX, int posY, byte direction)
    {
        this.posX = posX;
        this.posY = posY;
        this.direction = direction;
        images = new Image[8];
        try
        {
            for (int i=0;i<images.length;i++)
            {
                images[i] = Image.createImage("/newdrive/car_n"+i+".png");
            }
            image = images[direction];
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * prevDirection is always recorded, even at low speed, because update uses it to choose the
     * skid rotation when startDirection equals endDirection.
     */
    public void setDirection(byte direction)
    {
        prevDirection = this.direction;
        // Detection counts every call at this speed, even one that passes the current direction
        // again.
        if (speed > 6)
        {
            // This test comes before the one that sets turnPending, so one call can only start a
            // pending turn, never complete it; a later call completes it.
            if (!turnReady && turnPending)
            {
                turnReady = true;
                endDirection = direction;
            }
            if (!turnPending)
            {
                turnPending = true;
                // startDirection is the direction held before this call, not the one the call
                // sets.
                startDirection = this.direction;
            }
        }
        this.direction = direction;
    }

    public byte getDirection()
    {
        return direction;
    }

    public void setSpeed(int speed)
    {
        this.speed = speed;
    }

    public int getSpeed()
    {
        return speed;
    }

    public void setTrack(TrackRenderer track)
    {
        this.track = track;
    }

    /**
     * heading is what to draw and to move along, and it must be 0..7. The steering direction
     * held in this.direction can differ from it during a turn.
     */
    public void update(byte heading)
    {
        // The drawn sprite follows the heading argument, not this.direction, which the skid
        // rotates.
        image = images[heading];

        // The rollback comes before the skid and before prevX/prevY are overwritten, so it returns
        // to the position from before the blocked move.
        if (rollbackPending)
        {
            posX = prevX;
            posY = prevY;
            // With speed now 0, the normal path returns at the speed test below, so a rollback
            // update makes no move; a skid in progress sets speed back to 6 and carries on.
            speed = 0;
            rollbackPending = false;
        }

        if (skidding)
        {
            // Holding speed at 6 also keeps the setDirection calls below from counting as new
            // turns, since detection needs speed above 6.
            speed = 6;
            if (turnType == 0)
            {
                
                // Type 0 lowers direction by one per update, wrapping from 0 to 7, and moves along
                // moveDirection each time; skidStep 0 to 3 makes four updates. Example: direction
                // 2 goes to 1, 0, 7, 6.
                if (skidStep == 0)
                {
                    if (getDirection()>0)
                        setDirection((byte)(getDirection()-1));
                    else
                        setDirection((byte)7);
                    moveInDirection(moveDirection);
                    skidStep++;
                }
                else if (skidStep == 1)
                {
                    if (getDirection()>0)
                        setDirection((byte)(getDirection()-1));
                    else
                        setDirection((byte)7);
                    moveInDirection(moveDirection);
                    skidStep++;
                }
                else if (skidStep == 2)
                {
                    if (getDirection()>0)
                        setDirection((byte)(getDirection()-1));
                    else
                        setDirection((byte)7);
                    moveInDirection(moveDirection);
                    skidStep++;
                }
                else
                {
                    if (getDirection()>0)
                        setDirection((byte)(getDirection()-1));
                    else
                        setDirection((byte)7);
                    
                    // The last skid update still moves at speed 6; speed 0 is written only after
                    // that move.
                    skidStep=0;
                    moveInDirection(moveDirection);
                    skidding = false;
                    speed = 0;
                }
            }
            else if (turnType == 1)
            {
                
                // Type 1 is the same four-update skid, raising direction and wrapping from 7 to 0.
                if (skidStep == 0)
                {
                    if (getDirection()<7)
                        setDirection((byte)(getDirection()+1));
                    else
                        setDirection((byte)0);
                    moveInDirection(moveDirection);
                    skidStep++;
                }
                else if (skidStep == 1)
                {
                    if (getDirection()<7)
                        setDirection((byte)(getDirection()+1));
                    else
                        setDirection((byte)0);
                    moveInDirection(moveDirection);
                    skidStep++;
                }
                else if (skidStep == 2)
                {
                    if (getDirection()<7)
                        setDirection((byte)(getDirection()+1));
                    else
                        setDirection((byte)0);
                    moveInDirection(moveDirection);
                    skidStep++;
                }
                else
                {
                    if (getDirection()<7)
                        setDirection((byte)(getDirection()+1));
                    else
                        setDirection((byte)0);
                    
                    skidStep=0;
                    moveInDirection(moveDirection);
                    skidding = false;
                    speed = 0;
                }
            }
            else if (turnType == 2)
            {
                // Types 2 and 3 last three updates (skidStep 0 to 2); type 2 lowers direction.
                if (skidStep == 0)
                {
                    if (getDirection()>0)
                        setDirection((byte)(getDirection()-1));
                    else
                        setDirection((byte)7);
                    moveInDirection(moveDirection);
                    skidStep++;
                }
                else if (skidStep == 1)
                {
                    if (getDirection()>0)
                        setDirection((byte)(getDirection()-1));
                    else
                        setDirection((byte)7);
                    moveInDirection(moveDirection);
                    skidStep++;
                }
                else
                {
                    if (getDirection()>0)
                        setDirection((byte)(getDirection()-1));
                    else
                        setDirection((byte)7);
                    
                    skidStep=0;
                    moveInDirection(moveDirection);
                    skidding = false;
                    speed = 0;
                }
            }
            else if (turnType == 3)
            {
                
                // Type 3 raises direction for three updates.
                if (skidStep == 0)
                {
                    if (getDirection()<7)
                        setDirection((byte)(getDirection()+1));
                    else
                        setDirection((byte)0);
                    moveInDirection(moveDirection);
                    skidStep++;
                }
                else if (skidStep == 1)
                {
                    if (getDirection()<7)
                        setDirection((byte)(getDirection()+1));
                    else
                        setDirection((byte)0);
                    moveInDirection(moveDirection);
                    skidStep++;
                }
                else
                {
                    if (getDirection()<7)
                        setDirection((byte)(getDirection()+1));
                    else
                        setDirection((byte)0);
                    
                    skidStep=0;
                    moveInDirection(moveDirection);
                    skidding = false;
                    speed = 0;
                }
            }
            
            
            
            // Skid updates skip the normal move, the saving of prevX/prevY and the turn timer.
            return;
        }
        else if (turnPending && turnReady)
        {
            // Both flags and the timer are cleared, so another skid needs a fresh pair of calls;
            // this update only sets up the skid and does not move.
            turnReady = false;
            turnPending = false;
            turnTimer = 0;
            // When the two turns went the same way, the rotation is chosen by comparing them round
            // the ring, where 0 is adjacent to 7.
            if (startDirection != endDirection)
            {
                // Example: startDirection 2 and endDirection 0 give (2 - 0 + 8) % 8 = 2, so type
                // 0; startDirection 0 and endDirection 2 give 6, so type 1. Any result other than
                // 2 picks type 1.
                if ((startDirection - endDirection + 8) % 8 == 2)
                {
                    turnType = 0;
                }
                else
                {
                    turnType = 1;
                }
                // The skid keeps moving along the heading of this update for all its steps.
                moveDirection = heading;
                skidding = true;
            }
            else
            {
                // prevDirection is the direction held before the second call. Example:
                // startDirection 3 and prevDirection 2 give 1, so type 3; prevDirection 4 gives 7,
                // so type 2.
                if ((startDirection - prevDirection + 8) % 8 == 1)
                {
                    turnType = 3;
                }
                else
                {
                    turnType = 2;
                }
                moveDirection = heading;
                skidding = true;
            }
            return;
        }
        else if (turnPending)
        {
            // The timer runs to 1..5 over five updates, and the sixth, finding 5, drops the
            // pending turn, so the second call must come before it. Unlike the two branches above,
            // this one goes on to the normal move.
            if (turnTimer > 4)
            {
                turnPending = false;
                turnTimer = 0;
              
            }
            else
            {
                turnTimer++;
            }
        }
        // Saved before any move so the rollback and bounceBack can return here.
        prevX = posX;
        prevY = posY;
        moveDirection = heading;
        boolean speedWasNegative = false;
        // A stopped car does nothing more; prevX/prevY already equal the position.
        if (speed == 0)
        {
            return;
        }
        else if (speed < 0)
        {
            // reversing: move in the opposite direction
            speedWasNegative = true;
            speed = -speed;
            // Adds 4 and maps 8..11 to 0..3 with (value % 7) - 1, the opposite code on the ring.
            // Example: heading 6 in reverse gives 10, and 10 % 7 - 1 = 2.
            moveDirection+=4;
            if (moveDirection>7)
                moveDirection = (byte)((moveDirection%7)-1);
        }
        // The car moves freely where isOnRoad returns true. Straight moves test
        // both leading corners; diagonals test only the single leading corner.
        if (moveDirection == 0)
        {
            // Moving toward smaller x tests the two corners of the left edge, shifted by speed, at
            // posY plus and minus half the height. Example: posX 100, width 20 and speed 8 test x
            // = 82.
            if (track.isOnRoad(posX-(image.getWidth()/2)-speed, posY + image.getHeight()/2)
                    && track.isOnRoad(posX-speed-(image.getWidth()/2), posY - image.getHeight()/2))
            {
                posX -= speed;
            }
            else
            {
                prevX = posX;
                prevY = posY;
                posX -= speed;
                rollbackPending = true;
                lastStep = speed;
            }
       }
        else if (moveDirection == 1)
        {
            // For code 1 the corner ahead is at smaller x and larger y, each shifted by speed.
            if (track.isOnRoad(posX-speed-image.getWidth()/2,
                    posY+speed+image.getHeight()/2))
            {
                posX -= speed;
                posY+=speed;
            }
            else
            {
                prevX = posX;
                prevY = posY;
                posX-=speed;
                posY+=speed;
                rollbackPending = true;
                lastStep = speed;
            }
        }
        else if (moveDirection == 2)
        {
            // Code 2 tests both corners of the larger-y edge, shifted by speed in y only.
            if (track.isOnRoad(posX-image.getWidth()/2,
                    posY+speed+image.getHeight()/2)
                    && track.isOnRoad(posX+image.getWidth()/2,
                    posY+speed+image.getHeight()/2))
            {
                posY+=speed;
            }
            else
            {
                prevX = posX;
                prevY = posY;
                posY+=speed;
                rollbackPending = true;
                lastStep = speed;
            }
        }
        else if (moveDirection == 3)
        {
            if (track.isOnRoad(posX+image.getWidth()/2+speed,
                    posY+speed+image.getHeight()/2))
            {
                posY += speed;
                posX+=speed;
            }
            else
            {
                prevX = posX;
                prevY = posY;
                posY+=speed;
                posX+=speed;
                rollbackPending = true;
                lastStep = speed;
            }
        }
        else if (moveDirection == 4)
        {
            // Code 4 tests both corners of the larger-x edge, shifted by speed in x.
            if (track.isOnRoad(posX+speed+image.getWidth()/2, posY+image.getHeight()/2)
                    && track.isOnRoad(posX+speed+image.getWidth()/2, posY-image.getHeight()/2))
            {
                posX += speed;
            }
            else
            {
                prevX = posX;
                prevY = posY;
                posX += speed;
                rollbackPending = true;
                lastStep = speed;
            }
        }
        else if (moveDirection == 5)
        {
            if (track.isOnRoad(posX+image.getWidth()/2+speed,
                    posY-image.getHeight()/2-speed))
            {
                posX += speed;
                posY -= speed;
            }
            else
            {
                prevX = posX;
                prevY = posY;
                posX += speed;
                posY-=speed;
                rollbackPending = true;
                lastStep = speed;
            }
        }
        else if (moveDirection == 6)
        {
            // Code 6 tests both corners of the smaller-y edge, shifted by speed in y.
            if (track.isOnRoad(posX-image.getWidth()/2, posY-image.getHeight()/2-speed)
                    && track.isOnRoad(posX+image.getWidth()/2, posY-image.getHeight()/2-speed))
            {
                posY -= speed;
            }
            else
            {
                prevX = posX;
                prevY = posY;
                posY -= speed;
                rollbackPending = true;
                lastStep = speed;
            }
        }
        else if (moveDirection == 7)
        {
            // Code 7 tests the corner at smaller x and smaller y, each shifted by speed.
            if (track.isOnRoad(posX-image.getWidth()/2-speed, posY-image.getHeight()/2-speed))
            {
               posY -= speed;
               posX -= speed;
            }
            else
            {
                prevX = posX;
                prevY = posY;
                posY -= speed;
                posX -= speed;
                rollbackPending = true;
                lastStep = speed;
            }
        }
        // The sign of speed is restored so the caller still sees reverse.
        if (speedWasNegative)
        {
            speed = -speed;
        }
    }

    /**
     * Applies the same edge test and move as update's normal step, for the given code and the
     * current speed, with no reverse handling. The skid calls it at speed 6, and its off-road
     * branch also sets rollbackPending, so the next update goes back to prevX/prevY.
     */
    private void moveInDirection(byte direction)
    {
        if (direction == 0)
        {
            if (track.isOnRoad(posX-(image.getWidth()/2)-speed, posY + image.getHeight()/2)
                    && track.isOnRoad(posX-speed-(image.getWidth()/2), posY - image.getHeight()/2))
            {
                posX -= speed;
            }
            else
            {
                prevX = posX;
                prevY = posY;
                posX -= speed;
                rollbackPending = true;
                lastStep = speed;
            }
       }
        else if (direction == 1)
        {
            if (track.isOnRoad(posX-speed-image.getWidth()/2,
                    posY+speed+image.getHeight()/2))
            {
                posX -= speed;
                posY+=speed;
            }
            else
            {
                prevX = posX;
                prevY = posY;
                posX-=speed;
                posY+=speed;
                rollbackPending = true;
                lastStep = speed;
            }
        }
        else if (direction == 2)
        {
            if (track.isOnRoad(posX-image.getWidth()/2,
                    posY+speed+image.getHeight()/2)
                    && track.isOnRoad(posX+image.getWidth()/2,
                    posY+speed+image.getHeight()/2))
            {
                posY+=speed;
            }
            else
            {
                prevX = posX;
                prevY = posY;
                posY+=speed;
                rollbackPending = true;
                lastStep = speed;
            }
        }
        else if (direction == 3)
        {
            if (track.isOnRoad(posX+image.getWidth()/2+speed,
                    posY+speed+image.getHeight()/2))
            {
                posY += speed;
                posX+=speed;
            }
            else
            {
                prevX = posX;
                prevY = posY;
                posY+=speed;
                posX+=speed;
                rollbackPending = true;
                lastStep = speed;
            }
        }
        else if (direction == 4)
        {
            if (track.isOnRoad(posX+speed+image.getWidth()/2, posY+image.getHeight()/2)
                    && track.isOnRoad(posX+speed+image.getWidth()/2, posY-image.getHeight()/2))
            {
                posX += speed;
            }
            else
            {
                prevX = posX;
                prevY = posY;
                posX += speed;
                rollbackPending = true;
                lastStep = speed;
            }
        }
        else if (direction == 5)
        {
            if (track.isOnRoad(posX+image.getWidth()/2+speed,
                    posY-image.getHeight()/2-speed))
            {
                posX += speed;
                posY -= speed;
            }
            else
            {
                prevX = posX;
                prevY = posY;
                posX += speed;
                posY-=speed;
                rollbackPending = true;
                lastStep = speed;
            }
        }
        else if (direction == 6)
        {
            if (track.isOnRoad(posX-image.getWidth()/2, posY-image.getHeight()/2-speed)
                    && track.isOnRoad(posX+image.getWidth()/2, posY-image.getHeight()/2-speed))
            {
                posY -= speed;
            }
            else
            {
                prevX = posX;
                prevY = posY;
                posY -= speed;
                rollbackPending = true;
                lastStep = speed;
            }
        }
        else if (direction == 7)
        {
            if (track.isOnRoad(posX-image.getWidth()/2-speed, posY-image.getHeight()/2-speed))
            {
               posY -= speed;
               posX -= speed;
            }
            else
            {
                prevX = posX;
                prevY = posY;
                posY -= speed;
                posX -= speed;
                rollbackPending = true;
                lastStep = speed;
            }
        }
    }
    
    /**
     * Nudges a car moving at positive speed 10 pixels sideways to its left, relative to its
     * straight heading, when the target edge point is on the road. Diagonal headings do nothing.
     */
    public void nudgeLeft()
    {
        // Heading 2 (y rising) shifts toward smaller x, after testing the larger-y corner moved 10
        // that way; only that one point is tested.
        if (direction == 2 && speed > 0)
        {
            if (track.isOnRoad(posX-10-(image.getWidth()/2), posY + image.getHeight()/2))
            {
                posX -= 10;
            }
        }
        else if (direction == 0 && speed > 0)
        {
            // Heading 0 (x falling) shifts toward smaller y, testing the left-edge corner moved 10
            // that way.
            if (track.isOnRoad(posX-(image.getWidth()/2), posY - 10 - image.getHeight()/2))
            {
               posY -= 10;
            }
        }
        else if (direction == 6 && speed > 0)
        {
            // Heading 6 shifts toward larger x.
            if (track.isOnRoad(posX+10+(image.getWidth()/2), posY - image.getHeight()/2))
            {
                posX += 10;
            }
        }
        else if (direction == 4 && speed > 0)
        {
            // Heading 4 shifts toward larger y.
            if (track.isOnRoad(posX+image.getWidth()/2, posY + 10+ image.getHeight()/2))
            {
               posY += 10;
            }
        }
    }
    
    /**
     * This is the mirror of nudgeLeft and shifts 10 pixels to the opposite side for the same
     * four headings.
     */
    public void nudgeRight()
    {
        if (direction == 2 && speed > 0)
        {
            // Heading 2 shifts toward larger x, 0 toward larger y, 6 toward smaller x and 4 toward
            // smaller y, each after testing one corner moved by 10.
            if (track.isOnRoad(posX+10+(image.getWidth()/2), posY + image.getHeight()/2))
            {
                posX += 10;
            }
        }
        else if (direction == 0 && speed > 0)
        {
            if (track.isOnRoad(posX-(image.getWidth()/2), posY + 10 + image.getHeight()/2))
            {
               posY += 10;
            }
        }
        else if (direction == 6 && speed > 0)
        {
            if (track.isOnRoad(posX-10-(image.getWidth()/2), posY - image.getHeight()/2))
            {
                posX -= 10;
            }
        }
        else if (direction == 4 && speed > 0)
        {
            if (track.isOnRoad(posX+image.getWidth()/2, posY - 10 - image.getHeight()/2))
            {
               posY -= 10;
            }
        }
    }

    public int getX()
    {
        return posX;
    }

    public int getY()
    {
        return posY;
    }

    public Image getImage()
    {
        return image;
    }

    /**
     * Half the width of the heading-2 sprite, the same half-band width that contains uses for
     * diagonal directions.
     */
    public int getEdgeOffset()
    {
        return images[2].getWidth()/2;
    }

    /**
     * Pulls the car back toward prevX/prevY from the last update and cuts speed by 2 toward 0.
     */
    public void bounceBack()
    {
        if (speed > 0)
        {
        // Going forward, each axis that changed ends speed - 2 from the previous position instead
        // of speed. Example: prevX 100, posX 108 and speed 8 give posX 106; speed 1 leaves the car
        // one pixel behind prevX.
        if (posX>prevX)
        {
            posX = prevX+speed-2;
        }
        else if (posX<prevX)
        {
            posX = prevX-(speed-2);
        }
        if (posY>prevY)
        {
            posY = prevY+speed-2;
        }
        else if (posY<prevY)
        {
            posY = prevY-(speed-2);
        }
        }
        else
        {
            // Stopped or in reverse, the car returns fully to the previous position.
            posX = prevX;
            posY = prevY;
        }
        // Examples: 8 becomes 6, -5 becomes -3, and any value from -2 to 2 becomes 0.
        speed = speed>2?speed-2:speed<-2?speed+2:0;
    }

    /**
     * This is the same point-in-sprite test as ComputerCar.contains, applied to this car's
     * direction. It returns true when the point is inside the car.
     */
    public boolean contains(int playerX, int playerY)
    {
        /*
        * 0=left
        * 1=left-up
        * 2=up
        * 3=right-up
        * 4=right
        * 5=right-down
        * 6=down
        * 7=left-down
        *
        */
       if (direction == 0 || direction==2  || direction == 4 || direction == 6)
       {
           // The shape is chosen from direction while the size comes from the sprite of the last
           // update's heading, and these two can differ during a skid.
           if (playerX >= posX-image.getWidth()/2 && playerX <= posX+image.getWidth()/2
                   && playerY >= posY-image.getHeight()/2&& playerY <= posY+ image.getHeight()/2)

                 return true;
       }
       else if (direction ==3 || direction ==7)
       {
           int pX=0;
           int pY =0;
           // pX is measured from the left edge and pY from the larger-y edge toward smaller y;
           // both diagonal bands have half-width getEdgeOffset().
           pX = playerX - (posX-image.getWidth()/2);
           pY = (posY + image.getHeight()/2)-playerY;
           if (pX >= 0 && pX <= image.getWidth()
                   && pY >= 0 && pY <= image.getHeight()
                   && pY >= image.getHeight()-pX-images[2].getWidth()/2
                   && pY <= image.getHeight()-pX+images[2].getWidth()/2)

                 return true;
       }
       else if (direction ==1 || direction ==5)
       {
           int pX=0;
           int pY =0;
           pX = playerX - (posX-image.getWidth()/2);
           pY = (posY + image.getHeight()/2)-playerY;
           if (pX >= 0 && pX <= image.getWidth()
                   && pY >= 0 && pY <= image.getHeight()
                   && pY <= pX+images[2].getWidth()/2
                   && pY >= pX-images[2].getWidth()/2)

                 return true;
       }
      // A direction outside 0..7 also reaches this false.
      return false;
   }
}
