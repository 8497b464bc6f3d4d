/*
 * Drives a computer car round a looping list of waypoints, one step per call to moveAlongPath.
 * Each step takes the heading and target from the current waypoint and picks a speed: 4 while
 * settling into a new heading, otherwise 6 or 8 from adjustSpeed. The change in speed is limited
 * to 2 per step. The car moves along its heading until the target is passed, then the index
 * advances and the step is retried in the same call. bounceBack undoes the last step, and contains
 * tests a point against the sprite drawn for the current heading.
 */
package newdrive;

import javax.microedition.lcdui.Image;

public class ComputerCar
{
    /**
     * posX/posY is the car's centre; savedX/savedY hold the position from before the last
     * moveAlongPath step so bounceBack() can undo it.
     */
    private int posX, posY;
    /**
     * Written at the start of every moveAlongPath call, including the nested call made when a
     * waypoint is passed; the car has not moved before that nested call, so both writes hold the
     * same point.
     */
    private int savedX, savedY;
    /**
     * Sprite used for drawing and by contains; every moveAlongPath call sets it to
     * images[heading].
     */
    private Image image;
    /**
     * Each waypoint row is {x, y, heading}; heading uses the 0..7 codes listed in contains and also
     * picks the sprite index.
     */
    private int[][] waypoints;
    /**
     * Index of the waypoint being driven towards; passing a waypoint can push it to
     * waypoints.length, and the next moveAlongPath call resets it to 0, so the path loops.
     */
    private int waypointIndex = 0;
    private int targetX, targetY;
    /**
     * Current heading code 0..7, copied from the waypoint row; it is 0 until the first step.
     */
    private int heading;
    /**
     * Pixels added per step to each axis that changes, so a diagonal step moves speed in both x
     * and y.
     */
    private int speed;
    private Image[] images;
    /**
     * Set by adjustSpeed when it starts braking; while set, adjustSpeed only counts brakeStep and
     * leaves speedSteps unchanged.
     */
    private boolean waiting = false;
    /**
     * Runs 0..3 while braking and indexes speedSteps, so it must stay below 4.
     */
    private byte brakeStep = 0;
    /**
     * Every write in adjustSpeed fills all four entries with the same value, so the chosen speed
     * does not depend on brakeStep.
     */
    private int[] speedSteps = new int[4];
    /**
     * 0 when adjustSpeed may choose the speed; nonzero while the car is settling into a new
     * heading.
     */
    private byte turnStep = 0;

    /**
     * waypoints needs at least one row of three values. A failing image load is only printed,
     * which can leave image or images null.
     */
    public ComputerCar(int posX, int posY, int[][] waypoints)
    {
        this.posX = posX;
        this.posY = posY;
        this.waypoints = waypoints;
        try
        {
            // Matches the first waypoint's heading so the car is drawn correctly before any step
            // has set image from images.
            image = Image.createImage("/newdrive/car_en"+waypoints[0][2]+".png");
            images = new Image[8];
            for (int i=0;i<images.length; i++)
            {
                images[i] = Image.createImage("/newdrive/car_en"+i+".png");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Starting speed; the first step's limit of 2 per change works from this value.
        speed = 3;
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
     * Picks the speed steps for the current heading: slower (6) when the car is
     * 16 to 23 pixels before the waypoint, otherwise full speed (8).
     */
    public void adjustSpeed()
    {
        // Each call after braking begins only advances brakeStep; the fourth such call finds 3,
        // clears waiting and returns, so the distance test is skipped for four calls.
        if (waiting)
        {
            if (brakeStep == 3)
            {
                waiting = false;
                brakeStep = 0;
            }
            else
                brakeStep++;
            return;
        }
        // Each heading measures the distance still to go to the waypoint along its direction of
        // travel; for heading 0 (x falling) that is posX minus the waypoint x. Example: posX 120
        // and waypoint x 100 give 20, inside 16..23, so speed 6 and braking begin; posX 130 gives
        // 30 and speed 8.
        if (heading == 0)
        {
            if (posX - waypoints[waypointIndex][0] >=16 && posX-waypoints[waypointIndex][0]<24)
            {
                speedSteps[2] = 6;
                speedSteps[1] = 6;
                speedSteps[0] = 6;
                speedSteps[3] = 6;
                waiting = true;
            }
            else
            {
                speedSteps[2] = 8;
                speedSteps[1] = 8;
                speedSteps[0] = 8;
                speedSteps[3] = 8;
            }
        }
        else if (heading == 2)
        {
            // Heading 2 moves toward larger y, so the distance is waypoint y minus posY.
            if (-posY + waypoints[waypointIndex][1] >=16 && -posY+waypoints[waypointIndex][1]<24)
            {
                speedSteps[2] = 6;
                speedSteps[1] = 6;
                speedSteps[0] = 6;
                speedSteps[3] = 6;
                waiting = true;
            }
            else
            {
                speedSteps[2] = 8;
                speedSteps[1] = 8;
                speedSteps[0] = 8;
                speedSteps[3] = 8;
            }
        }
        else if (heading == 4)
        {
            // Heading 4 moves toward larger x, so the distance is waypoint x minus posX.
            if (-posX + waypoints[waypointIndex][0] >=16 && -posX+waypoints[waypointIndex][0]<24)
            {
                speedSteps[2] = 6;
                speedSteps[1] = 6;
                speedSteps[0] = 6;
                speedSteps[3] = 6;
                waiting = true;
            }
            else
            {
                speedSteps[2] = 8;
                speedSteps[1] = 8;
                speedSteps[0] = 8;
                speedSteps[3] = 8;
            }
        }
        else if (heading == 6)
        {
            // Heading 6 moves toward smaller y, so the distance is posY minus waypoint y.
            if (posY - waypoints[waypointIndex][1] >=16 && posY-waypoints[waypointIndex][1]<24)
            {
                speedSteps[2] = 6;
                speedSteps[1] = 6;
                speedSteps[0] = 6;
                speedSteps[3] = 6;
                waiting = true;
            }
            else
            {
                speedSteps[2] = 8;
                speedSteps[1] = 8;
                speedSteps[0] = 8;
                speedSteps[3] = 8;
            }
        }
        else if (heading == 1)
        {
            // Diagonals slow only when both axis distances fall in 16..23 at once; heading 1 has y
            // rising and x falling.
            if (-posY+waypoints[waypointIndex][1] >=16 && -posY+waypoints[waypointIndex][1]<24
                && posX-waypoints[waypointIndex][0]>=16 && posX-waypoints[waypointIndex][0]<24)
            {
                speedSteps[2] = 6;
                speedSteps[1] = 6;
                speedSteps[0] = 6;
                speedSteps[3] = 6;
                waiting = true;
            }
            else
            {
                speedSteps[2] = 8;
                speedSteps[1] = 8;
                speedSteps[0] = 8;
                speedSteps[3] = 8;
            }
        }
        else if (heading == 3)
        {
            // Heading 3 has both x and y rising.
            if (-posY+waypoints[waypointIndex][1] >=16 && -posY+waypoints[waypointIndex][1]<24
                && -posX+waypoints[waypointIndex][0]>=16 && -posX+waypoints[waypointIndex][0]<24)
            {
                speedSteps[2] = 6;
                speedSteps[1] = 6;
                speedSteps[0] = 6;
                speedSteps[3] = 6;
                waiting = true;
            }
            else
            {
                speedSteps[2] = 8;
                speedSteps[1] = 8;
                speedSteps[0] = 8;
                speedSteps[3] = 8;
            }
        }
        else if (heading == 5)
        {
            // Heading 5 has x rising and y falling.
            if (posY-waypoints[waypointIndex][1] >=16 && posY-waypoints[waypointIndex][1]<24
                && -posX+waypoints[waypointIndex][0]>=16 && -posX+waypoints[waypointIndex][0]<24)
            {
                speedSteps[2] = 6;
                speedSteps[1] = 6;
                speedSteps[0] = 6;
                speedSteps[3] = 6;
                waiting = true;
            }
            else
            {
                speedSteps[2] = 8;
                speedSteps[1] = 8;
                speedSteps[0] = 8;
                speedSteps[3] = 8;
            }
        }
        else if (heading == 7)
        {
            // Heading 7 has both x and y falling.
            if (posY-waypoints[waypointIndex][1] >=16 && posY-waypoints[waypointIndex][1]<24
                && posX-waypoints[waypointIndex][0]>=16 && posX-waypoints[waypointIndex][0]<24)
            {
                speedSteps[2] = 6;
                speedSteps[1] = 6;
                speedSteps[0] = 6;
                speedSteps[3] = 6;
                waiting = true;
            }
            else
            {
                speedSteps[2] = 8;
                speedSteps[1] = 8;
                speedSteps[0] = 8;
                speedSteps[3] = 8;
            }
        }
    }

    /**
     * Call once per frame. It reads the current waypoint and sets heading, image and speed. It
     * then moves the car, or, when the waypoint is already passed, advances the index and calls
     * itself again within the same step.
     */
    public void moveAlongPath()
    {
        // Kept so the speed change can be limited below.
        int oldSpeed = speed;
        savedX = posX;
        savedY = posY;
        // Runs in the nested call as well, so passing the last waypoint leads straight on to the
        // first.
        if (waypointIndex >= waypoints.length)
            waypointIndex =0;
        boolean targetHeadingReached = true;
        // A change of heading forces turnStep to 1, which makes the car hold speed 4 for the
        // next few steps before adjustSpeed runs again. turnStep goes 1 to 5 and is then zeroed,
        // so that takes 4 calls after the turn step.
        if (heading != waypoints[waypointIndex][2])
        {
            turnStep=1;
            targetHeadingReached = false;
        }
        heading = waypoints[waypointIndex][2];
        targetX = waypoints[waypointIndex][0];
        targetY = waypoints[waypointIndex][1];
        image = images[heading];
        // speedSteps is read after adjustSpeed because that call may have just changed brakeStep.
        if (targetHeadingReached&&turnStep == 0)
        {
            adjustSpeed();
            speed = speedSteps[brakeStep];
        }
        else
        {
            speed = 4;
            // Trace: the turning call moves turnStep from 1 to 2, and the following calls move it
            // to 3, 4, then 5, which is reset to 0; four calls in all, the turning one included,
            // run at speed 4.
            turnStep++;
            if (turnStep > 4)
                turnStep = 0;
        }
        // speed changes by at most 2 per step
        if (Math.abs(speed - oldSpeed) > 2)
        {
            // Example: after bounceBack sets speed 0, a target of 8 gives 2, then 4, 6 and 8 on
            // later steps. In a nested call oldSpeed is the speed the outer call just set, so one
            // frame can change speed by more than 2.
            if (speed > oldSpeed)
                speed = oldSpeed + 2;
            else
                speed = oldSpeed - 2;
        }
        // Each heading tests whether its target is already passed, for heading 0 posX below the
        // target x. Passing does not move the car here; the nested call moves it under the next
        // waypoint's heading.
        if (heading == 0)
        {
            if (posX<targetX)
            {
                waypointIndex++;
                // The nesting goes on until it reaches a waypoint not yet passed; each level
                // repeats the speed choice and the turn counting.
                moveAlongPath();
             }
            else
                posX -=speed;
        }
        else if (heading == 2)
        {
            if (posY>targetY)
            {
                waypointIndex++;
                moveAlongPath();
            }
            else
                posY+=speed;
        }
        else if (heading == 4)
        {
            if (posX>targetX)
            {
                waypointIndex++;
                moveAlongPath();
            }
            else
                posX+=speed;
        }
        else if (heading == 6)
        {
            if (posY<targetY)
            {
                waypointIndex++;
                moveAlongPath();
            }
            else
                posY-=speed;
        }
        else if (heading == 1)
        {
            // A diagonal waypoint counts as passed only when both coordinates are past it; until
            // then the car moves by speed on both axes.
            if (posY>targetY&&posX<targetX)
            {
                waypointIndex++;
                moveAlongPath();
            }
            else
            {
                posY+=speed;
                posX-=speed;
            }
        }
        else if (heading == 3)
        {
            if (posY>targetY&&posX>targetX)
            {
                waypointIndex++;
                moveAlongPath();
            }
            else
            {
                posY+=speed;
                posX+=speed;
            }
        }
        else if (heading == 5)
        {
            if (posY<targetY&&posX>targetX)
            {
                waypointIndex++;
                moveAlongPath();
            }
            else
            {
                posY-=speed;
                posX+=speed;
            }
        }
        else if (heading == 7)
        {
            if (posY<targetY&&posX<targetX)
            {
                waypointIndex++;
                moveAlongPath();
            }
            else
            {
                posY-=speed;
                posX-=speed;
            }
        }
    }

    public int getDirection()
    {
        return heading;
    }

    public void bounceBack()
    {
        // Returns to the point saved at the start of the last moveAlongPath; from speed 0, later
        // steps ramp back up by 2 each.
        this.posX = savedX;
        this.posY = savedY;
        this.speed = 0;
    }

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
       if (heading == 0 || heading==2  || heading == 4 || heading == 6)
       {
           // Straight headings use the sprite's bounding box around the centre, edges included.
           if (playerX >= posX-image.getWidth()/2 && playerX <= posX+image.getWidth()/2
                   && playerY >= posY-image.getHeight()/2&& playerY <= posY+ image.getHeight()/2)

                 return true;
       }
       else if (heading ==3 || heading ==7)
       {
           // For diagonals, pX is the distance from the sprite's left edge and pY the distance
           // from its larger-y edge, counted toward smaller y.
           int pX=0;
           int pY =0;
           pX = playerX - (posX-image.getWidth()/2);
           pY = (posY + image.getHeight()/2)-playerY;
           // Headings 3 and 7 accept points within half of images[2]'s width of the line pY =
           // height - pX. Example: a 20 by 20 sprite with images[2] 10 wide accepts pX 10 with pY
           // from 5 to 15.
           if (pX >= 0 && pX <= image.getWidth()
                   && pY >= 0 && pY <= image.getHeight()
                   && pY >= image.getHeight()-pX-images[2].getWidth()/2
                   && pY <= image.getHeight()-pX+images[2].getWidth()/2)

                 return true;
       }
       else if (heading ==1 || heading ==5)
       {
           int pX=0;
           int pY =0;
           pX = playerX - (posX-image.getWidth()/2);
           pY = (posY + image.getHeight()/2)-playerY;
           // Headings 1 and 5 use the other diagonal, pY = pX, with the same half-width band; with
           // the same sizes, pX 4 accepts pY 0 to 9.
           if (pX >= 0 && pX <= image.getWidth()
                   && pY >= 0 && pY <= image.getHeight()
                   && pY <= pX+images[2].getWidth()/2
                   && pY >= pX-images[2].getWidth()/2)
                 return true;
       }
      // A heading outside 0..7 also reaches this false.
      return false;
   }

}
