/*
 * Shows the game's main menu: a canvas that draws a logo centred on the screen, or a blue fallback
 * screen if the logo image fails to load. Its commands go back to commandAction(), which can start
 * a race, quit, show a help alert or open a track-choice form. Choosing a track on that form also
 * goes to commandAction(). A race starts by storing a new LoadingForm in the static loadingForm
 * field, making it the current screen, and then running it on its own thread.
 */
package newdrive;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends Canvas implements CommandListener {

    Command exitCommand = new Command(LocalizedStrings.exitLabel, Command.EXIT, 1);
    Command startCommand = new Command(LocalizedStrings.startRaceLabel, Command.HELP, 1);
    Command aboutCommand = new Command(LocalizedStrings.helpLabel, Command.HELP, 1);
    Command selectCommand = new Command(LocalizedStrings.startLabel, Command.HELP, 1);
    Command trackCommand = new Command("Vybrat' trassu", Command.HELP, 1);
    ChoiceGroup trackChoice;
    Form trackForm;



    /**
     * One-based track number taken from the track-choice form; -1 means no choice. It is reset to
     * -1 at the start of every commandAction() call.
     */
    int selectedTrack = -1;

    Image logoImage;
    int logoX = 0;
    int logoY = 0;

    private Alert aboutAlert;
    /**
     * Static, so the LoadingForm for the race now loading can be reached without a MenuCanvas
     * instance; each race start replaces it.
     */
    static LoadingForm loadingForm;

    public MenuCanvas() {
        addCommand(startCommand);
        addCommand(exitCommand);
        addCommand(aboutCommand);
        addCommand(trackCommand);
        setCommandListener(this);
        aboutAlert = new Alert(LocalizedStrings.helpLabel);
        // Alert.FOREVER keeps the rules on screen until the user dismisses them.
        aboutAlert.setTimeout(Alert.FOREVER);
        aboutAlert.setString(LocalizedStrings.rulesText);


        try {
            logoImage = Image.createImage("/newdrive/logoimg.png");
            // Centres the logo, clamping negative offsets to 0. For example, a 200-pixel-wide logo
            // on a 176-pixel screen gives (176-200)/2 = -12, which becomes 0, so the logo's left
            // edge stays visible.
            logoX = (getWidth() - logoImage.getWidth()) / 2;
            logoY = (getHeight() - logoImage.getHeight()) / 2;
            if (logoY < 0) {
                logoY = 0;
            }
            if (logoX < 0) {
                logoX = 0;
            }
        } catch (Exception e) {
            // If loading fails, logoImage stays null and paint() draws the fallback screen
            // instead.
            e.printStackTrace();
        }

    }

    public void showGame() {
        MIDlet1.display.setCurrent(loadingForm);
    }

    public void showNotify() {
    }

    public void commandAction(Command command, Displayable displayable) {
        selectedTrack = -1;
        if (displayable == trackForm && command == selectCommand) {
            // The choice index is zero-based, so the third entry (index 2) becomes track 3.
            selectedTrack = trackChoice.getSelectedIndex() + 1;
            loadingForm = new LoadingForm(null, selectedTrack);
            showGame();
            // The form is made current before the loader thread starts, so it is on screen while
            // the thread works and commandAction() returns at once.
            new Thread(loadingForm).start();
        }
        if (command == startCommand) {
            loadingForm = new LoadingForm(null, selectedTrack);
            showGame();
            new Thread(loadingForm).start();
        } else if (command == exitCommand) {
            MIDlet1.quit();
        } else if (command == aboutCommand) {
            MIDlet1.display.setCurrent(aboutAlert);
        } else if (command == trackCommand) {
            // The form is rebuilt each time the command is chosen, so an earlier selection is not
            // kept.
            trackForm = new Form("Vybrat' trassu");
            trackChoice = new ChoiceGroup("Gran-Pri:", ChoiceGroup.EXCLUSIVE,
                                          new String[] {"San-Marino", "America", "Yaponiya"},
                                          null);
            trackForm.append(trackChoice);
            trackForm.addCommand(selectCommand);
            trackForm.setCommandListener(this);
            MIDlet1.display.setCurrent(trackForm);
        }
    }

    public void paint(Graphics g) {
        if (logoImage != null) {
            g.drawImage(logoImage, logoX, logoY, Graphics.LEFT | Graphics.TOP);
        } else {
            // Fallback screen: blue fill with black text centred horizontally, measured with the
            // default font.
            g.setColor(0, 0, 255);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0);
            g.drawString("Sorry logo not avaible",
                         (getWidth() - Font.getDefaultFont().stringWidth("Sorry logo not avaible")) / 2,
                         getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }
    }
}
