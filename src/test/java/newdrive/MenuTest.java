/*
 * Checks the running MIDlet's menu in MicroEmulator: its soft-key commands and logo, the help
 * alert, and exit. The emulator is started once for the class. Tests run in name order, so the a_,
 * b_ and c_ prefixes fix the sequence and each test takes the screen the one before left.
 */
package newdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void a_startShowsTheMenuWithItsCommands() throws Exception {
        Displayable menu = Phone.current();
        Vector commands = Phone.commands(menu);
        // Each label is followed by ";", so the expected string also checks the order in which the
        // commands were added.
        String labels = "";
        for (int i = 0; i < commands.size(); i++) {
            labels += ((Command) commands.elementAt(i)).getLabel() + ";";
        }
        assertEquals("Nachat' zaezd/gonku;Vykhod;Spravka;Vybrat' trassu;", labels);
        assertTrue(Phone.get(menu, "logoImage") != null);
    }

    @Test
    public void b_helpShowsTheRules() throws Exception {
        Phone.command("aboutCommand");
        Alert help = (Alert) Phone.waitFor("Alert", 5000);
        assertEquals("Spravka", help.getTitle());
        assertTrue(help.getString().startsWith("Cel' igry"));
    }

    @Test
    public void c_exitEndsTheMidlet() throws Exception {
        // b_ leaves the help Alert on screen, so the menu is shown again before exit is fired on
        // it.
        Phone.display().setCurrent((Displayable) Phone.midlet("menu"));
        Phone.waitFor("MenuCanvas", 5000);
        assertEquals("MIDlet1", MIDletBridge.getCurrentMIDlet().getClass().getSimpleName());
        Phone.command("exitCommand");
        // Once the MIDlet has exited, the emulator's context is its launcher.
        assertTrue(MIDletBridge.getMIDletContext().isLauncher());
    }
}
