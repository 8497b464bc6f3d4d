package newdrive;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;

/**
 * Test helper: starts newdrive.MIDlet1 in MicroEmulator, headless, on the game's phone (phone/ is on
 * the test class path), and drives it as a user would.
 * The emulator loads the MIDlet's classes itself, so its objects are read by reflection.
 */
final class Phone {
    private Phone() {
    }

    static void start() throws Exception {
        // The device file is found on the class path; the MIDlet's classes come from
        // target/classes.
        Headless.main(new String[] {"--device", "org/microemu/device/default/newdrive.xml",
                                    "--appclasspath", "target/classes", "newdrive.MIDlet1"});
        // Returns only once the menu canvas is current; 20 s allows for the emulator's own
        // start-up.
        waitFor("MenuCanvas", 20000);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static boolean shows(String simpleName) {
        Displayable d = current();
        // Null before any screen has been set, which counts as not showing.
        return d != null && d.getClass().getSimpleName().equals(simpleName);
    }

    static Displayable waitFor(String simpleName, long millis) throws Exception {
        until(() -> shows(simpleName), millis, "screen " + simpleName);
        // The screen that matched, unless it changed between the check and this call.
        return current();
    }

    static void until(Callable<Boolean> condition, long millis, String what) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition runs before the deadline is checked, so one that already holds never times
        // out, even with 0 ms. An exception from it is not retried.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    static Object get(Object o, String name) throws Exception {
        return field(o.getClass(), name).get(o);
    }

    static int getInt(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    static void set(Object o, String name, Object value) throws Exception {
        field(o.getClass(), name).set(o, value);
    }

    /**
     * getDeclaredField sees only the class's own fields, so the search walks up to Object. Where a
     * name is shadowed, the subclass's field wins.
     */
    private static Field field(Class c, String name) throws Exception {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // No class up the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    static int call(Object o, String method) throws Exception {
        // getMethod finds public no-argument methods, inherited ones too; the result must be a
        // Number.
        return ((Number) o.getClass().getMethod(method).invoke(o)).intValue();
    }

    /** A static field of the MIDlet's own MIDlet1 class, such as menu or gameCanvas. */
    static Object midlet(String name) throws Exception {
        // get(null) reads a static field; an instance field of that name would throw
        // NullPointerException.
        return field(MIDletBridge.getCurrentMIDlet().getClass(), name).get(null);
    }

    /** Fires, on the current screen, the menu's command held in the given field. */
    static void command(String menuField) throws Exception {
        // Fired on whatever screen is current, not necessarily on the menu.
        display().commandAction((Command) get(midlet("menu"), menuField), current());
    }

    /** Chooses track 1, 2 or 3 through the menu and waits until its race has started. */
    static Displayable chooseTrack(int track) throws Exception {
        command("trackCommand");
        waitFor("Form", 5000);
        ((ChoiceGroup) get(midlet("menu"), "trackChoice")).setSelectedIndex(track - 1, true);
        command("selectCommand");
        waitFor("LoadingForm", 5000);
        return waitForStart();
    }

    /** Waits until the race on screen has run its countdown. */
    static Displayable waitForStart() throws Exception {
        Displayable race = waitFor("RaceCanvas", 20000);
        until(() -> (Boolean) get(race, "started"), 10000, "the countdown");
        return race;
    }

    /** Waits until the race is over and returns its result, 1 won and 0 lost. */
    static int waitForEnd(Object race, long millis) throws Exception {
        until(() -> (Boolean) get(race, "gameOver"), millis, "the race's end");
        return getInt(race, "result");
    }

    /** The opponent of the race on screen. */
    static Object opponent(Object race) throws Exception {
        // Only the first opponent is returned.
        return ((Vector) get(race, "opponents")).elementAt(0);
    }

    /** The soft-key commands of a screen, in the order they were added. */
    static Vector commands(Displayable screen) throws Exception {
        // getCommands is not public; it is declared on Displayable, so this lookup works for every
        // screen subclass.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        return (Vector) getCommands.invoke(screen);
    }

    /** Presses the phone's button of that name: the code that the button sends goes to keyPressed. */
    static void key(String name) {
        // The first button whose name matches exactly wins; "5" and "NUM3" are distinct names.
        for (Object o : DeviceFactory.getDevice().getButtons()) {
            J2SEButton button = (J2SEButton) o;
            if (button.getName().equals(name)) {
                display().keyPressed(button.getKeyCode());
                return;
            }
        }
        throw new AssertionError("no button " + name);
    }
}
