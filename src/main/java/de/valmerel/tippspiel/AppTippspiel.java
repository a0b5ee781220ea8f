/*
 * Holds app-wide state for the life of the process: login and season data, a menu number, the web
 * service address parts, and screen metrics from which layout sizes are derived. URL, Path and
 * MenuNr are static, so their static setters work without an instance while their getters need
 * one; all other fields belong to the instance. The screen setters compute dependent sizes at
 * once, so setScreenWidth and setScreenHeight must run before setScreenDensity, which divides the
 * stored pixel sizes by the density.
 */
package de.valmerel.tippspiel;

import android.app.Application;

public class AppTippspiel extends Application {
    private static String URL;
    private static String Path;
    private static String MenuNr;
    private String Account;
    private String Club;

    private int SpielerNr, Saison, Gelbphase, SpieltagAnfang, SpieltagEnde, FirstOpen, LastClose, AnzSpieltageErfasst;
    private Boolean Tore;
    private String AppVersion, Vorname, Spezis, SaisonTxt, Punkte, Rang, Beg1, Beg2, Beg3, Beg4, Beg5;
    private Float ScreenDensity, StrafSeitenAbstand, StrafHoehe, ScreenHeightDp, ScreenWidthDp, Linie, Rand;
    private int ScreenHeightT, ScreenHeight, ScreenWidth, StrafBreite, StrafButtonHoehe, iPad;
    private Boolean Refresh, Bezahlt, Help, Kritisch;
    private int iError, nextFragment;

    /**
     * The Boolean flags get explicit defaults because as objects they would otherwise be null;
     * only Help starts true. Int fields start at 0 and the other objects at null.
     */
    public AppTippspiel() {
        Tore = false;
        Refresh = false;
        Bezahlt = false;
        Help = true;
        Kritisch = false;
        iError = 0;
        nextFragment = 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every process starts on menu 0101 and account Account1; AdminGeraeteFragment later
        // overwrites the menu number with 0405.
        setMenuNr("0101");
        setAccount("Account1");
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getClub(){
        return Club;
    }

    public void setClub(String club){
        Club = club;
    }

    public String getURL() {
        return URL;
    }

    public static void setURL(String URL) {
        AppTippspiel.URL = URL;
    }

    public String getPath() {
        return Path;
    }

    public static void setPath(String path) {
        Path = path;
    }

    /**
     * Concatenates the static parts; if URL or Path was never set, Java inserts the text null into
     * the address.
     */
    public String getWebservice() {
        return "https://www." + URL + "/" + Path + "/appV52index.php";
    }

    public String getMenuNr() {
        return MenuNr;
    }

    public static void setMenuNr(String menuNr) {
        MenuNr = menuNr;
    }

    public Boolean getRefresh() {
        return Refresh;
    }

    public void setRefresh(Boolean refresh) {
        this.Refresh = refresh;
    }

    public Boolean getTore() {
        return Tore;
    }

    public void setTore(Boolean tore) {
        this.Tore = tore;
    }

    public String getVorname() {
        return Vorname;
    }

    public void setVorname(String vorname) {
        this.Vorname = vorname;
    }

    public String getSpezis() {
        return Spezis;
    }

    public void setSpezis(String spezis) {
        this.Spezis = spezis;
    }

    public Boolean getHelp() {
        return Help;
    }

    public void setHelp(Boolean help) {
        this.Help = help;
    }

    public Boolean getBezahlt() {
        return Bezahlt;
    }

    public void setBezahlt(Boolean bezahlt) {
        this.Bezahlt = bezahlt;
    }

    public String getSaisonTxt() {
        return SaisonTxt;
    }

    public void setSaisonTxt(String saisonTxt) {
        SaisonTxt = saisonTxt;
    }

    public String getPunkte() {
        return Punkte;
    }

    public void setPunkte(String punkte) {
        Punkte = punkte;
    }

    public String getRang() {
        return Rang;
    }

    public void setRang(String rang) {
        Rang = rang;
    }

    public Boolean getKritisch() {
        return Kritisch;
    }

    public void setKritisch(Boolean kritisch) {
        Kritisch = kritisch;
    }

    public String getBeg1() {
        return Beg1;
    }

    public void setBeg1(String beg1) {
        Beg1 = beg1;
    }

    public String getBeg2() {
        return Beg2;
    }

    public void setBeg2(String beg2) {
        Beg2 = beg2;
    }

    public String getBeg3() {
        return Beg3;
    }

    public void setBeg3(String beg3) {
        Beg3 = beg3;
    }

    public String getBeg4() {
        return Beg4;
    }

    public void setBeg4(String beg4) {
        Beg4 = beg4;
    }

    public String getBeg5() {
        return Beg5;
    }

    public void setBeg5(String beg5) {
        this.Beg5 = beg5;
    }

    public int getError() {
        return iError;
    }

    public void setError(int error) {
        this.iError = error;
    }

    public int getNextFragment() {
        return nextFragment;
    }

    public void setNextFragment(int nextFragment) {
        this.nextFragment = nextFragment;
    }

    public int getSpielerNr() {
        return SpielerNr;
    }

    public void setSpielerNr(int spielerNr) {
        SpielerNr = spielerNr;
    }

    public int getSaison() {
        return Saison;
    }

    public void setSaison(int saison) {
        Saison = saison;
    }

    public int getGelbphase() {
        return Gelbphase;
    }

    public void setGelbphase(int gelbphase) {
        Gelbphase = gelbphase;
    }

    public int getSpieltagAnfang() {
        return SpieltagAnfang;
    }

    public void setSpieltagAnfang(int spieltagAnfang) {
        SpieltagAnfang = spieltagAnfang;
    }

    public int getSpieltagEnde() {
        return SpieltagEnde;
    }

    public void setSpieltagEnde(int spieltagEnde) {
        SpieltagEnde = spieltagEnde;
    }

    public int getFirstOpen() {
        return FirstOpen;
    }

    public void setFirstOpen(int firstOpen) {
        FirstOpen = firstOpen;
    }

    public int getLastClose() {
        return LastClose;
    }

    public void setLastClose(int lastClose) {
        LastClose = lastClose;
    }

    public int getAnzSpieltageErfasst() {
        return AnzSpieltageErfasst;
    }

    public void setAnzSpieltageErfasst(int anzSpieltageErfasst) {
        AnzSpieltageErfasst = anzSpieltageErfasst;
    }

    /**
     * Unboxes a Float, so it throws NullPointerException until setScreenWidth has run;
     * getStrafHoehe depends on setScreenHeight in the same way.
     */
    public float getStrafSeitenAbstand() {
        return StrafSeitenAbstand;
    }

    public int getStrafBreite() {
        return StrafBreite;
    }

    public int getScreenWidth() {
        return ScreenWidth;
    }

    /**
     * Derives a side margin of width / 3.2 and the middle width left between two margins: 1080 px
     * gives 337.5 and 1080 - 675 = 405.
     */
    public void setScreenWidth(int screenWidth) {
        ScreenWidth = screenWidth;
        StrafSeitenAbstand = (float) (ScreenWidth / 3.2);
        StrafBreite = (int) (ScreenWidth - 2 * StrafSeitenAbstand);
    }

    public int getScreenHeight() {
        return ScreenHeight;
    }

    /**
     * Derives a height of height / 7.5 and a button height of two thirds of it, truncated: 1920 px
     * gives 256.0 and 170.
     */
    public void setScreenHeight(int screenHeight) {
        ScreenHeight = screenHeight;
        StrafHoehe = (float) (ScreenHeight / 7.5);
        StrafButtonHoehe = (int) (StrafHoehe / 3 * 2);
    }

    public int getScreenHeightT() {
        return ScreenHeightT;
    }

    public void setScreenHeightT(int screenHeightT) {
        ScreenHeightT = screenHeightT;
    }

    public float getStrafHoehe() {
        return StrafHoehe;
    }

    public int getStrafButtonHoehe() {
        return StrafButtonHoehe;
    }

    public Float getScreenDensity() {
        return ScreenDensity;
    }

    public Float getLinie() {
        return Linie;
    }

    public Float getRand() {
        return Rand;
    }

    public int getPad() {
        return iPad;
    }

    /**
     * Derives a line width of 2 × density, a margin of twice that, their truncated sum as padding,
     * and the dp sizes from the current pixel sizes. Density 2.625 with width 1080 gives 5.25,
     * 10.5, 15 and about 411.4 dp; if the pixel setters have not run yet, both dp sizes come out
     * 0.
     */
    public void setScreenDensity(Float screenDensity) {
        this.ScreenDensity = screenDensity;
        Linie = 2 * screenDensity;
        Rand = Linie * 2;
        iPad = (int) (Linie + Rand);
        ScreenWidthDp = ScreenWidth / ScreenDensity;
        ScreenHeightDp = ScreenHeight / ScreenDensity;
    }

    /**
     * Null until setScreenDensity has run.
     */
    public Float getScreenWidthDp() {
        return ScreenWidthDp;
    }

    public Float getScreenHeightDp() {
        return ScreenHeightDp;
    }
}
