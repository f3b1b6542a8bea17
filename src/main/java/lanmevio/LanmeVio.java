/*
 * Holds the solver's configuration and run state as static fields, and runs the search from main.
 * main reads the arguments, sets up the box and puzzle list, and lets PuzzleShift shift every
 * puzzle. It then builds one PuzzlePlay per configured first puzzle and each of 24 rotations.
 * While few threads have been started and single is off, each play also gets a second start puzzle
 * before it starts, which splits the work more finely. Each play gets the locSolutions buffer at
 * index threadNbr, and only startThread advances threadNbr, so allocation and starting must stay
 * in that order. The test methods read lines whose first nine characters are three 3-digit sizes,
 * rotate them with PuzzleRotate and then end the JVM.
 */
package lanmevio;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LanmeVio {

    /**
     * Atomic, so several solver threads can update it without locking.
     */
    public static AtomicInteger solNbr    = new AtomicInteger( 0 );
    public static int           MAXBOX    = 128; // MAX for boxX boxY boxZ
    public static int           boxX      = 0, boxY = 0, boxZ = 0;
    /**
     * Cells are addressed through Util.getKey(x, y, z); Puzzle.fitInBox treats any cell not equal
     * to isFree as taken.
     */
    public static int[] box      = null;
    public static String        rot       = ""; // verwendete Rotation
    public static Dimension     puzzleType;    // 1D 2D oder 3D puzzlen
    public static Dimension     puzzleRotType;
    public static enum          Dimension {
        is1D, is2D, is3D
    }
    public static Dimension     boxType   = null;
    public static String        bdef      = null;
    public static List<String>  pd        = new ArrayList<>();
    public static List<String>  pi        = new ArrayList<>();
    public static final int     isFree    = -1; // box ist frei
    public static final int     isWhole   = -2; // box ist als ganzes belegt
    public static final char    isWholeChr= '+';// zum anzeigen 
    public static final char    isFreeChr = '.'; // zum anzeigen
    public static int[]         boxSeq    = null;
    public static boolean       report    = false;
    public static boolean       verbose   = false;
    public static boolean       dotest    = false;
    public static boolean       test    = false;
    public static boolean       unique    = false;
    public static boolean       list      = false;
    public static boolean       doKill    = false;
    public static boolean       dispThread = false;
    public static boolean       wholeChk  = false;
    public static boolean       twinWholeChk = false;
    /**
     * Compared against Thread.activeCount(), which also counts the main thread.
     */
    public static int           threadMax = 1024; // start max threads
    public static boolean       disp      = false;
    public static boolean       quiet     = false;
    public static boolean       log       = true;
    public static int cntStop   = 0;
    public static boolean       STOP      = false;
    public static boolean       single    = false;
    public static boolean       optimizeLayout = false;
    public static int           ID        = 0;
    public static int           listMaxSol = 104_096;
    public static int           boxLen    = 0;
    public static int           killSec   = 0;
    public static String        grp       = "no";
    public static String        groupBy   = "Nicht gruppiert";
    public static String        desc      = ""; // description
    public static String        fnXML     = "defaultName.xml"; // name of xml import/export
    public static String        fnConf    = "";
    public static String        fnInc     = "";
    public static int           not       = 0;
    public static int           notAbs    = 0;
    public static int           pMax      = 0;
    public static String        title     = "";
    /**
     * Only startThread increments it, and allocThread uses it as the index into locSolutions.
     */
    static int                  threadNbr = 0;
    /**
     * One buffer is added per allocThread call, so the list can hold more entries than threads
     * were started.
     */
    static List<StringBuffer>   locSolutions  = new ArrayList<>();
    static String               firstSolution = "";
    static String               calcTimeFirst = "";
    public static boolean allThreadsStarted = false;
    /**
     * A concurrent set, so solver threads can add to it at the same time; main reports its size as
     * the unique count.
     */
    public static Set<String>   allSolutions = ConcurrentHashMap.newKeySet();

    /**
     * Rotates the global box by the rotation letters in rot and shows it before and after.
     */
    public static void test(String rot) {

        Util.dispBox3( LanmeVio.box, "test" );

        PuzzleRotate pr = new PuzzleRotate( LanmeVio.boxX, LanmeVio.boxY, LanmeVio.boxZ, LanmeVio.box );
        LanmeVio.box = pr.rotate( rot );
        // Rotation can swap axes, so the box sizes are taken back from the rotator instead of
        // being kept.
        LanmeVio.boxX = pr.getX();
        LanmeVio.boxY = pr.getY();
        LanmeVio.boxZ = pr.getZ();
        Util.dispBox3( LanmeVio.box, "nach rot=" + rot );

    }

    /**
     *
     * prüft large file, ob min. wert in zeile ist
     *
     * @throws IOException
     */
    public static void doTests() throws IOException  {
        List<String> tmpsol  = new ArrayList<>();
        String file = "report_big.txt";
        String line;
        int cnt_OK = 0;
        int cnt_fail = 0;

        try (BufferedReader br = new BufferedReader( new FileReader( file ) )) {
            do {
                line = br.readLine();
                if (line != null) {
                    // The line starts with three 3-digit sizes, e.g. "003002001..." gives boxX=3,
                    // boxY=2, boxZ=1; everything after character 9 is the solution.
                    LanmeVio.boxX = Integer.valueOf( line.substring( 0, 3 ) );
                    LanmeVio.boxY = Integer.valueOf( line.substring( 3, 6 ) );
                    LanmeVio.boxZ = Integer.valueOf( line.substring( 6, 9 ) );
                    tmpsol.add( line.substring( 9 ) ); // erste loesung
                    PuzzleRotate pr = new PuzzleRotate( line );

                    String rotate = "Z";

                    for (int i = 0; i < rotate.length(); i++) {
                        char ch = rotate.charAt( i );
                        pr.rot( ch );
                        // getSol() carries the same 9-character size prefix, which is cut off so
                        // only the solution parts are compared.
                        tmpsol.add( pr.getSol().substring( 9 ) ); // erste rotation
                    }
                    // After sorting, index 0 is the lexicographically smallest of the original and
                    // its rotated form; the line counts as ok when it contains that minimum.
                    Collections.sort( tmpsol );
                    String min = tmpsol.get( 0 );
                    if (line.contains( min )) {
                        cnt_OK++;
                        System.out.println("ok\t"+cnt_OK);
                    }
                    else {
                        cnt_fail++;
                        System.out.println("fail\t"+cnt_fail);
                    }
                    // Cleared so that each line is compared only with its own rotations.
                    tmpsol.clear();
                }
            } while (line != null);
            System.out.println("ok " + cnt_OK );
            System.out.println("fail " + cnt_fail );
        } catch (FileNotFoundException ex) {
            System.getLogger( LanmeVio.class.getName() ).log( System.Logger.Level.ERROR, (String) null, ex );
        }
        System.exit( 0 );
    }

    /**
     *
     * für LOOP suche alle lösungen
     *
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void isBestTest() throws FileNotFoundException, IOException  {
        String rotate = "yyy xyyy xyyy xyyy  m zyyy xyyy xyyy xyyy  Zyyy xyyy xyyy xyyy".replace( " ", "" );
        // Each letter is applied in turn to the same PuzzleRotate, so every step rotates from the
        // orientation the previous step left behind.
        rotate = "yyymyyym";
        rotate = rotate + "xyyymyyym";
        rotate = rotate + "xyyymyyym";
        rotate = rotate + "xyyymyyym";
        rotate = rotate + "z";
        rotate = rotate + "yyymyyym";
        rotate = rotate + "Z";
        rotate = rotate + "yyymyyym";

        // A set, so an orientation reached twice by the walk is stored once.
        Set<String> tmpsol = new HashSet<>();
        String file = "inp.txt";
        String line = "";
        int i = 0;
        try (BufferedReader br = new BufferedReader( new FileReader( file ) )) {
            do {
                if (i++ % 100000 == 0) {
                    System.out.println( i );
                }
                line = br.readLine();

                if (line != null) {
                    //xyz extrahieren
                    int boxX = Integer.valueOf( line.substring( 0, 3 ) );
                    int boxY = Integer.valueOf( line.substring( 3, 6 ) );
                    int boxZ = Integer.valueOf( line.substring( 6, 9 ) );
                    PuzzleRotate pr = new PuzzleRotate( line );
                    //loop ueber rotate, akquiriere alle möglichen hex position str
                    for (int r = 0; r < rotate.length(); r++) {
                        char c = rotate.charAt( r );
                        pr.rot( c );
                        // Only orientations with the input's box sizes are kept, since only those
                        // can match report lines for the same box.
                        if (pr.getX() == boxX && pr.getY() == boxY && pr.getZ() == boxZ) {
                            tmpsol.add( pr.getBoxStr() );
                        }
                    }
                }
            } while (line != null);
        }
        System.out.println( "real * 4 =" + tmpsol.size() );
        //suche jede pos in set und lösche
        file = "report.txt";
        i = 0;
        try (BufferedReader br = new BufferedReader( new FileReader( file ) )) {
            do {
                if (i++ % 1000000 == 0) {
                    System.out.println( i );
                }
                line = br.readLine();

                if (line != null) {
                    // The 9-character size prefix is removed before lookup; whatever stays in
                    // tmpsol afterwards came from an inp.txt rotation that matched no report line.
                    line = line.substring( 9 );
                    tmpsol.remove( line );
                }
            } while (line != null);
        }
        // i is raised once more for the final null read, so i - 1 is the number of lines: 3 lines
        // run the loop 4 times, leaving i = 4 and printing 3.
        System.out.println( "ideal * 4 =" + (i - 1) );
        System.out.println( "diff * 4 =" + tmpsol.size() );
        if (!tmpsol.isEmpty()) {
            System.out.println( tmpsol.toArray()[0] );
        }
        System.exit( 0 );

    }

    /**
     *
     * für LOOP suche alle lösungen
     *
     * @param line
     */
    public static void rotTest(String line)  {
        String rotate = "yyymyyym";
                 rotate = rotate + "xyyymyyym";
                 rotate = rotate + "xyyymyyym";
                 rotate = rotate + "xyyymyyym";
                 rotate = rotate + "z";
                 rotate = rotate + "yyymyyym";
                 rotate = rotate + "Z";
                 rotate = rotate + "yyymyyym";

        // Only this value of rotate is applied below.
        rotate = "MZM";
        Set<String> tmpsol = new HashSet<>();
        // Spaces are removed so the sizes sit at fixed offsets 0-3, 3-6 and 6-9.
        line = line.replace(" ", "");
        //xyz extrahieren
        int boxX = Integer.valueOf( line.substring( 0, 3 ) );
        int boxY = Integer.valueOf( line.substring( 3, 6 ) );
        int boxZ = Integer.valueOf( line.substring( 6, 9 ) );
        PuzzleRotate pr = new PuzzleRotate( line );
        line = pr.getBoxStr();
        // Replacing "0" with ";" and then deleting ";" strips both characters, e.g. "a0;b" becomes
        // "a;;b" and then "ab".
        tmpsol.add( line.replace("0", ";").replace(";", "") );
        //loop ueber rotate, akquiriere alle möglichen hex position str
        for (int r = 0; r < rotate.length(); r++) {
            char c = rotate.charAt( r );

            pr.rot( c );
            // As in isBestTest, only orientations that keep the input's box sizes are collected.
            if (pr.getX() == boxX && pr.getY() == boxY && pr.getZ() == boxZ) {
                tmpsol.add( pr.getBoxStr().replace("0", ";").replace(";", "") );
            }
        }
        System.out.println( "rotations");
        for (int i=0;i<tmpsol.size();i++) {
            System.out.println( tmpsol.toArray()[i] );
        }
        System.exit(0 );

    }

    /**
     * When null is returned, threadNbr does not advance, so the next call fetches the same buffer
     * again while the list still grows by one entry.
     */
    private static PuzzlePlay allocThread(int pNbr, int rot, PuzzleShift ps) {
        PuzzlePlay pp = new PuzzlePlay( ps, pNbr );
        
        // The buffer is fetched by index threadNbr, so the add must come first. threadNbr must
        // also advance exactly once per started thread to stay aligned with locSolutions. The
        // buffer is set before the start puzzle, which records a solution when it fills the box.
        LanmeVio.locSolutions.add( new StringBuffer() ); // setBuffer is based on threadNbr
        pp.setBuffer( LanmeVio.locSolutions.get( LanmeVio.threadNbr ) );
        // A start puzzle that cannot be placed in this rotation, or fills the box, yields null.
        if (! pp.setStartPuzzle( pNbr, rot ) ) {
            pp = null;
        }
        return pp;
    }

    /**
     * Starts a solver thread once fewer than threadMax of them run besides main.
     */
    private static void startThread(PuzzlePlay pp) {
        // Polls every 10 ms until the live thread count is at most threadMax; an interrupt only
        // logs and the wait goes on.
        while (Thread.activeCount() > threadMax) {
            try {
                Thread.sleep( 10 );
            } catch (java.lang.InterruptedException ex) {
                Util.outln("keep going");
            }
        }
        // Advanced before start so the next allocThread fetches a fresh buffer rather than the one
        // this thread now writes to.
        threadNbr++;
        pp.start();
    }
    
    /**
     *
     * @param args the command line arguments
     * @throws java.io.IOException
     */
    public static void main(String[] args) throws IOException  {
        Util.start();
        Util.log( "Welcome to my puzzle solver" );
        
        Util.readArgs( args );
        // Sized by the number of puzzle definitions in pd once the arguments have been read.
        PuzzleList pl      = new PuzzleList(pd.size());
        
        Util.setupBox(); // init puzzle and box

        if (verbose) {
            Util.dispBox3( box, "start to setup" );
        }
        
        Util.log("start to shift all puzzles in Object");
        PuzzleShift ps = new PuzzleShift();
        ps.shiftAll( pl );

        if (verbose) {
            StringBuffer sb = new StringBuffer();
            sb.append( pl.getDisp() +"\n");
            sb.append("pSeq\t\t");
            // Shows the puzzle order pSeq next to setPosPuzzle's first row, entry by entry.
            for (int i = 0; i < ps.pSeq.length; i++) sb.append( ps.pSeq[i] + ";" );
            sb.append("\nsetPosPuzzle\t");
            for (int i = 0; i < ps.pSeq.length; i++) sb.append( ps.setPosPuzzle[0][i] + ";" );
            sb.append("\n");
            Util.log( sb.toString() );
        }
        
        // The test mode ends the run before any solver thread is created.
        if (dotest) { 
            Util.testme();  
            System.exit( 0 );
        } 
                
        //init play engine
        threadNbr = 0;
        for (int p = 0; p < pMax; p++) { // alle puzzles
            // pSeq maps the position p to the configured puzzle number, so puzzles are tried in
            // that order.
            int pNbr = ps.pSeq[p];          // ps.pSeq[p] setzt auf konfiguriert puzzels
            // 24 rotation indices, the number of orientations a cube can take by rotation.
            for (int rot = 0; rot < 24; rot++) {
                PuzzlePlay pp = allocThread(pNbr,rot,ps);
                
                if (pp != null) {
                    // The check is made once per first puzzle and rotation, so the inner loops can
                    // push threadNbr well past 32 before the next check; after that, plays start
                    // with their first puzzle only.
                    if ( threadNbr <= 32 && !single) {
                        for (int p2 = 0; p2 < pMax; p2++) { // nicht gestartet, hier starten
                            int pNbr2 = ps.pSeq[p2]; // 2. puzzle to be started
                            // Second puzzles the play cannot use as a start are skipped.
                            if ( pp.isFreeStartPuzzle( pNbr2 ) ) {
                                for (int rot2 = 0; rot2 < 24; rot2++) {
                                    // True only when the second puzzle can be placed in this
                                    // rotation next to the first; each success becomes its own
                                    // thread.
                                    if (pp.setStartPuzzle( pNbr2, rot2 ) ) {
                                        // Once STOP is set, no more threads start; after a
                                        // one-second pause the run ends through PuzzleFinal.exit.
                                        if (! STOP) {
                                            startThread( pp );
                                            // The started play keeps its own state. A fresh play
                                            // with the same first puzzle and rotation, and a
                                            // buffer of its own, is set up to receive the next
                                            // second puzzle.
                                            pp = allocThread( pNbr, rot, ps );
                                        }
                                        else {
                                            try {
                                                Thread.sleep( 1000 );
                                            } catch (java.lang.InterruptedException ex) {
                                                System.getLogger( LanmeVio.class.getName() ).log( System.Logger.Level.ERROR, (String) null, ex );
                                            }
                                            System.out.println( "EXIT" );
                                            PuzzleFinal.exit( 0, "DONE" );
                                        }
                                    }
                                }                                
                            }
                        }
                    }
                    else {
                        if (verbose) {
                            Util.outln("start Thread "+threadNbr);
                        }  
                        startThread( pp );
                    }
                }
            }
            
            
        }

        // Set only after every first puzzle and rotation has been handled.
        allThreadsStarted = true;

        Util.outln("Threads started:\t"+Thread.activeCount());

        // wait for all threads to finish
        while( Thread.activeCount() > 1 ) {
            try {
                Thread.sleep( 100 );
            } catch (java.lang.InterruptedException ex) {
                Util.outln("keep going");
            }
        }
        Util.log("all threads are finished");
       
        Util.log("unique   " + allSolutions.size() );

        PuzzleFinal.exit( 0, "DONE" );
    }

}
