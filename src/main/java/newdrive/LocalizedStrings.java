/*
 * Holds every UI string as a public static field, filled once by initLocale before any screen is
 * built. initLocale reads the platform locale into locale and then assigns fixed transliterated
 * strings. initStrings does not consult locale, so the same texts appear on every device. Any
 * field read before initLocale runs is null.
 */
package newdrive;

class LocalizedStrings {
    public static String startLabel, exitLabel, helpLabel, okLabel, cancelLabel,
        rulesText, resultsLabel, newResultLabel, defaultName, nameLabel, locale,
        againLabel, winMessage, loseMessage, endLabel, levelLabel,
        pressFiveHint, highScoreLabel, speedLabel, lapLabel,
        finishedMessage, startRaceLabel;

        public static void initLocale(){
         // Standard MIDP system property; on devices that do not supply it the value is null.
         locale=System.getProperty("microedition.locale");
         initStrings();
        }
  private static void initStrings(){
    finishedMessage="Gonka zavershena";
    speedLabel="skorost':";
    lapLabel="krug:";
    highScoreLabel="HighScore";
    startRaceLabel="Nachat' zaezd/gonku";
    pressFiveHint="nazhmite 5";
    levelLabel="Uroven'";
    endLabel="Konec";
    loseMessage="Vy proigrali";
    winMessage="Vy pobedili";
    againLabel="Zanovo";
    startLabel="Nachat'";
    exitLabel="Vykhod";
    helpLabel="Spravka";
    okLabel="Ok";
    cancelLabel="Otmenit'";
    // Shown as the help screen text; the three pieces are joined into a single string.
    rulesText="Cel' igry - proehat' trassu bystree protivnika. Upravlenie avto: klavishami <vverh>, 2 - vpered, gaz; <vniz>,8 "+
              "- nazad, tormoz; <vpravo>, 6  "+"- povorot vpravo;<vlevo>, 4 - povorot vlevo. Nabrat' skorost  "+
              "- neskol'ko raz nazhmite <2> ili <vverh>. Vyhod dlya obgona - 1, 3.";
    resultsLabel="Rezul'taty";
    newResultLabel="Novyi rezul'tat";
    defaultName="noname";
    nameLabel="Name";



  }
}
