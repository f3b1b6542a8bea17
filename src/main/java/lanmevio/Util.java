/*
 * Parses command-line and option-file arguments into the static fields of LanmeVio, builds and
 * orients the box cell array, and writes time-stamped console and log output. readArgs is the
 * entry point. The -conf and -pinc options go through readIni back into readArgs, so options from
 * a file write the same static fields as command-line ones, in the order they are read. setupBox
 * needs the sizes, bdef and optimizeLayout that readArgs sets. It fills LanmeVio.box, rotates it
 * and rewrites boxX/Y/Z, which getKey, border and getBox(int[]) then read. start should run first
 * so elapsed times and a fresh log begin there.
 */
package lanmevio;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Util {

    /**
     * Start time in epoch milliseconds, set by start; getElapsedTime counts from it, so before
     * start runs, times are measured from the epoch.
     */
    public static long tStart;

    /**
     * Logs the current box through the int[] overload of dispBox3, which writes only when logging
     * is on. It then prints a table header, runs LanmeVio.test and ends the JVM with status 0, so
     * nothing after this call in the caller runs.
     */
    public static void testme() {
        dispBox3(LanmeVio.box, "Test");
        System.out.println("<table><tr><th>x y z</th><th>rot</th><th>x y z</th></tr>");
        LanmeVio.test("zzz");
        System.exit(0);
    }

    public static void start() {
        // The reference time is set first, then the old log is deleted so each run's log starts
        // empty; log recreates the file by appending.
        tStart = System.currentTimeMillis();
        String fn = "jPuzzle.log";
        File f = new File(fn);
        if (f.exists()) {
            f.delete();
        }
    }

    public static void log(String s) {
        // Logging stays off until -log sets LanmeVio.log, so calls made before that option is
        // parsed write nothing.
        if (!LanmeVio.log)
            return;
        String fn = "jPuzzle.log";
        File out = new File(fn);
        s = Util.getElapsedTime() + "\t" + s + "\n";

        try {
            // The file is opened in append mode and closed on every call, so each line is on disk
            // once the call returns, at the cost of one open per line.
            FileWriter fr = new FileWriter(out, true);
            BufferedWriter br = new BufferedWriter(fr);
            br.write(s);
            br.close();
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static String getElapsedTime() {
        // Elapsed milliseconds become tenths of a second, then are split by repeated modulo and
        // division. Example: 3,723,456 ms gives 37234 tenths, tenth 4; 3723 s, sec 3; 62 min, min
        // 2; hour 1; result "01:02:03.4". Hours are not wrapped and may pass two digits.
        int tsec = (int) (System.currentTimeMillis() - tStart) / 100;
        int tenthsec = tsec % 10;
        tsec /= 10;
        int sec = tsec % 60;
        tsec /= 60;
        int min = tsec % 60;
        tsec /= 60;
        int hour = tsec;
        return String.format("%02d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec) + "." + tenthsec;
    }

    /**
     * get formated curr Time to put as prefix at different log lines
     */
    public static String getTime() {
        // The prefix is elapsed time and the current thread name, each followed by a tab, so lines
        // from different threads can be told apart.
        String tid = Thread.currentThread().getName();
        return getElapsedTime() + "\t" + tid + "\t";
    }

    /**
     * Groups digits in threes with dots and right-aligns the result in 12 characters. The number
     * is left-padded with 20 spaces so the last nine characters always exist; only those nine are
     * used.
     */
    static String niceDotNbr(int i) {
// 31456 has to become "31.456", right aligned
        String ret = "                    " + i;
        int len = ret.length();
        // For 31456 the three groups read "   ", " 31" and "456", giving "    . 31.456"; the dot
        // beside the blank group is removed on the next line.
        String r = " " + ret.charAt(len - 9) + ret.charAt(len - 8) + ret.charAt(len - 7)
                + "." + ret.charAt(len - 6) + ret.charAt(len - 5) + ret.charAt(len - 4)
                + "." + ret.charAt(len - 3) + ret.charAt(len - 2) + ret.charAt(len - 1);
        // Deleting ". " and " ." drops dots next to blank groups, so "    . 31.456" becomes "
        // 31.456", 10 characters.
        r = r.replace(". ", "").replace(" .", "");
        // Pads to width 12, here 12 - 10 = 2 spaces, giving "  31.456"; r has at most 12
        // characters (nine digits, two dots, one space), so the substring end is never negative.
        return "               ".substring(0, 12 - r.length()) + r;
    }

    /**
     * output with time-prefix
     */
    public static void out(String s) {
        // With -quiet, out and outln print nothing, including the usage text.
        if (LanmeVio.quiet)
            return;

        // Each line gets its own prefix. String.split drops trailing empty pieces, so a trailing
        // newline adds no blank line, and "\n" alone splits into no pieces and prints nothing.
        String[] sline = s.split("\n");
        for (int i = 0; i < sline.length; i++) {
            // The solution count is read again for each line and shown dotted, e.g. 31456 as
            // "31.456".
            String solDotNbr = niceDotNbr(LanmeVio.solNbr.get());
            System.out.print(Util.getTime() + solDotNbr + "\t" + sline[i] + "\n");
        }
    }

    public static void outln(String s) {
        // The added "\n" produces no blank line because out drops trailing empty pieces; flushing
        // pushes the text out before any exit that follows.
        out(s + "\n");
        System.out.flush();
    }

    public static void usage() {
        outln("mandatory arguments, either by file or cmd line:");
        outln("\t\t-box X Y Z      \tput puzzles into a box with X,Y,Z size");
        outln("\t\t-pdef [0,0,0].. \tpuzzle definition as multipe vector[x][y][z] or vector[x][y]");
        outln("\t\t-id <n>         \ta unique integer identfier");

        outln("optional arguments:");
        outln("\t\t-conf filename  \tread args from filename");
        outln("\t\t-optimizeLayout \trotate all 2D Object boxX < boxY");

        outln("\t\t-title          \ta short title for this puzzle");
        outln("\t\t-desc more txt  \ta description for this puzzle");
        outln("\t\t-stop n         \tstop after n solutions ");
        outln("\t\t-kill n         \tstop after n seconds");
        outln("\t\t-list n         \tlist <n>solutions as XML");
        outln("\t\t-unique         \tcalc unique solutions");
        outln("\t\t-report         \tcreate a report.txt file with solutions");
        outln("\t\t-xml path       \toutput XML path");
        outln("\t\t-thread <num>   \tdefine max <num> running threads");
        outln("\t\t-pinc <fileName>\tinclude file with -pdef puzzle Definitions");
        outln("special optional arguments:");
        outln("\t\t-disp           \treport exeTime & thread");
        outln("\t\t-quiet          \treport minimal");
        outln("\t\t-verbose        \tmore output for debugging");
        outln("\t\t-dispThread     \tshow start/finish of running threads");
        outln("\t\t-single         \tuse only a single puzzle many times");
        outln("\t\t-log            \tuse more debug info in log file");
        outln("\t\t-not <num>      \tdo not use <num> puzzles");
        outln("\t\t-notAbs <num>   \tdo not use <num> boxes (e.g. Babylon");
        outln("\t\t-wholeChk       \tchk for isolated wholes");
        outln("\t\t-twinWholeChk   \tchk for isolated twin wholes");
        outln("\t\t-test           \tlog the box before and after a test rotation, no solving");

        outln("example:");
        outln("\t\tjava -jar JPuzzle.jar -box 3 2 1  -single -pdef [0,0][0,1][0,2][1,0] -pdef [0,0][0,1]");

        // After the help text the run ends through PuzzleFinal.exit with code 2; readArgs calls
        // usage when it gets no arguments.
        PuzzleFinal.exit(2, "...terminating");

    }

    /**
     * Reads an option file as UTF-8 and hands its tokens to readArgs. Lines are trimmed, and blank
     * lines and lines starting with '#' are skipped. A path that is not a regular file ends the
     * JVM with status 1. A read error prints the exception and returns false, and both callers
     * then exit through PuzzleFinal.exit.
     */
    public static boolean readIni(String fn) {
        StringBuffer sb = new StringBuffer();
        File f = new File(fn);
        if (f.isFile()) {
            Charset charset = Charset.forName("UTF-8");
            try {
                List<String> line = Files.readAllLines(f.toPath(), charset);
                for (String l : line) {
                    l = l.trim();
                    if (l.trim().length() <= 0)
                        continue;   // skip empty line
                    if (l.charAt(0) == '#')
                        continue;   //skip comment-lines
                    // Option lines start with a space so they stay apart from the value above. Other
                    // lines are appended with no separator, so a value spread over several lines
                    // becomes one token: "-pdef [0,0]" and "[0,1]" join to "-pdef [0,0][0,1]".
                    if (l.trim().charAt(0) == '-') {
                        l = l.trim().replace("  ", " ");
                        sb.append(" " + l);
                    } else {
                        sb.append(l);
                    }
                }
                // The joined text is split on single spaces, and every token must be a known
                // option or its value, since readArgs stops the program on any unknown token.
                String[] args = sb.toString().trim().split(" ");
                // The file's options take effect here, between the command-line options before and
                // after -conf or -pinc, so whichever comes later overwrites a field.
                Util.readArgs(args);
                return true;
            } catch (IOException e) {
                outln("" + e);
                return false;
            }
        } else {
            outln("failed to read " + fn);
            outln(f.getAbsolutePath());
            // System.exit does not return; this return only satisfies the compiler.
            System.exit(1);
            return false;
        }
    }

    /**
     * collect the args following position i up to the next option
     *
     * @param args array of args
     * @param i position of the current option
     * @return "lastIndex:collected text"
     */
    private static String readTillNext(String[] args, int i) {
        // Example: args "-title","My","Puzzle","-id","7" with i = 0 give "2:My Puzzle"; the caller
        // sets i to 2, so the loop's i++ lands on "-id". At the end of args j equals args.length,
        // e.g. "-title","A" gives "2:A", which also ends the caller's loop. A word starting with
        // '-' always ends the value.
        String s = "";
        int j;
        for (j = i + 1; j < args.length; j++) {
            if (args[j].startsWith("-"))
                return (j - 1) + ":" + s.trim();
            s += args[j] + " ";
        }
        return j + ":" + s.trim();
    }

    public static void readArgs(String[] args) throws IOException {
        if (args.length == 0) {
            Util.usage();
        }
        for (int i = 0; i < args.length; i++) {
            // All tokens are logged before any is parsed, so they reach the log only if logging
            // was already on, as when readIni reparses a file after an earlier -log.
            Util.log(args[i]);
        }
        for (int i = 0; i < args.length; i++) {
            // Options that take a value advance i themselves. A value missing at the end of args
            // throws ArrayIndexOutOfBoundsException, and a non-numeric one throws
            // NumberFormatException.
            switch (args[i]) {

                case "-box":
                    i++;
                    LanmeVio.boxX = Integer.parseInt(args[i]);
                    i++;
                    LanmeVio.boxY = Integer.parseInt(args[i]);
                    i++;
                    LanmeVio.boxZ = Integer.parseInt(args[i]);
                    // boxLen is the cell count that setupBox uses to size LanmeVio.box, e.g. 3 2 1
                    // gives 6.
                    LanmeVio.boxLen = LanmeVio.boxX * LanmeVio.boxY * LanmeVio.boxZ;
                    // The types become 3D only when all three sizes exceed 1; otherwise they keep
                    // their earlier values, which -pinc may later set to 1D or 2D from its file
                    // name.
                    if (LanmeVio.boxX > 1 && LanmeVio.boxY > 1 && LanmeVio.boxZ > 1) {
                        LanmeVio.boxType = LanmeVio.Dimension.is3D;
                        LanmeVio.puzzleType = LanmeVio.Dimension.is3D;
                        LanmeVio.puzzleRotType = LanmeVio.Dimension.is3D;
                    }
                    break;
                case "-verbose":
                    LanmeVio.verbose = true;
                    break;
                case "-report":
                    LanmeVio.report = true;
                    break;
                case "-list":
                    LanmeVio.list = true;
                    i++;
                    LanmeVio.listMaxSol = Integer.valueOf(args[i]);
                    break;
                case "-grp":
                    i++;
                    LanmeVio.grp = args[i];
                    break;
                case "-groupBy":
                    // Index 1 holds all the text after the first ':', so a value may contain ':'.
                    LanmeVio.groupBy = readTillNext(args, i).split(":", 2)[1];
                    // readTillNext is called again only to get the index of the last word taken,
                    // so i skips past the value.
                    i = Integer.parseInt(readTillNext(args, i).split(":")[0]);
                    break;
                case "-xml":
                    i++;
                    LanmeVio.fnXML = args[i];
                    break;
                case "-thread":
                    i++;
                    LanmeVio.threadMax = Integer.parseInt(args[i]);
                    break;
                case "-dispThread":
                    LanmeVio.dispThread = true;
                    break;
                case "-kill":
                    LanmeVio.doKill = true;
                    i++;
                    LanmeVio.killSec = Integer.parseInt(args[i]);
                    break;
                case "-unique":
                    LanmeVio.unique = true;
                    break;
                case "-noAbs":
                case "-notAbs":
                    i++;
                    LanmeVio.notAbs = Integer.parseInt(args[i]);
                    break;
                case "-optimizeLayout":
                    LanmeVio.optimizeLayout = true;
                    break;
                case "-not":
                    i++;
                    LanmeVio.not = Integer.parseInt(args[i]);
                    break;
                case "-conf":
                    i++;
                    // The name is lower-cased for the id and the title; the file is opened by the
                    // name as given.
                    LanmeVio.fnConf = args[i].toLowerCase();
                    // get ID from fn
                    int endPos = LanmeVio.fnConf.indexOf(".ini");
                    // The id is the five characters before ".ini". Example: "Puzzle00123.ini"
                    // becomes "puzzle00123.ini", endPos 11, startPos 6, substring "00123", ID 123.
                    // With no ".ini" (endPos -1) or fewer than six characters before it, the ID is
                    // 9999; non-digits there stop the run.
                    if (endPos > 5) {
                        int startPos = endPos - 5;
                        try {
                            LanmeVio.ID = Integer.valueOf(LanmeVio.fnConf.substring(startPos, endPos));
                        } catch (NumberFormatException e) {
                            PuzzleFinal.exit(2, "...ini fileName wrong, missing numbers");
                        }
                    } else {
                        LanmeVio.ID = 9999;
                    }

                    // The file is read after ID is set, so an -id inside it, or later on the
                    // command line, replaces the derived id.
                    if (!Util.readIni(args[i])) {
                        PuzzleFinal.exit(2, "...terminating readIni");
                    }
                    break;
                case "-disp":
                    LanmeVio.disp = true;
                    break;
                case "-quiet":
                    LanmeVio.quiet = true;
                    break;
                case "-test":
                    LanmeVio.dotest = true;
                    break;
                case "-wholeChk":
                    LanmeVio.wholeChk = true;
                    break;
                case "-twinWholeChk":
                    LanmeVio.twinWholeChk = true;
                    break;
                case "-log":
                    LanmeVio.log = true;
                    break;
                case "-single":
                    LanmeVio.single = true;
                    // Besides setting the flag, -single forces pMax to 1.
                    LanmeVio.pMax = 1;
                    break;
                case "-stop":
                    i++;
                    LanmeVio.cntStop = Integer.parseInt(args[i]);
                    break;
                case "-title":
                    LanmeVio.title = readTillNext(args, i).split(":", 2)[1];
                    i = Integer.parseInt(readTillNext(args, i).split(":")[0]);
                    break;
                case "-desc":
                    LanmeVio.desc = readTillNext(args, i).split(":", 2)[1];
                    i = Integer.parseInt(readTillNext(args, i).split(":")[0]);
                    break;
                case "-pdef": {
                    i++;
                    // Each -pdef adds one definition, so repeats accumulate in order instead of
                    // replacing each other.
                    LanmeVio.pd.add(args[i]);
                }
                break;
                case "-pinc":
                    i++;
                    LanmeVio.fnInc = args[i];
                    if (!Util.readIni(LanmeVio.fnInc)) {
                        PuzzleFinal.exit(2, "...terminating readIni");
                    }
                    // The dimension comes from the include file's name only if nothing, such as a
                    // 3D -box or an option inside that file, has set boxType yet. "1D_" is tested
                    // before "2D_", and a name with neither leaves it null.
                    if (LanmeVio.boxType == null) {
                        if (LanmeVio.fnInc.contains("1D_")) {
                            LanmeVio.boxType = LanmeVio.Dimension.is1D;
                            LanmeVio.puzzleType = LanmeVio.Dimension.is1D;
                            LanmeVio.puzzleRotType = LanmeVio.Dimension.is1D;
                        } else if (LanmeVio.fnInc.contains("2D_")) {
                            LanmeVio.boxType = LanmeVio.Dimension.is2D;
                            LanmeVio.puzzleType = LanmeVio.Dimension.is2D;
                            LanmeVio.puzzleRotType = LanmeVio.Dimension.is2D;
                        }
                    }
                    break;
                case "-bdef":
                    i++;
                    LanmeVio.bdef = args[i];
                    break;
                case "-ID":
                case "-id":
                    i++;
                    LanmeVio.ID = Integer.parseInt(args[i]);
                    break;
                default:
                    // Any unrecognised token, including an empty one, ends the run with status 2.
                    Util.outln("unknown argument:-->" + args[i] + "<--\n");
                    System.exit(2);
                    break;
            }
        }
    }

    public static void show(String sol, String fn) {
        // Only prints a command line for showing a solution; nothing is executed and fn is not
        // written here.
        String cmd = "java -jar ..\\JPuzzleShow\\dist\\JPuzzleShow.jar -string " + sol + " -2D >" + fn;
        System.out.println(cmd);
    }

    /**
     * encode x,y,z into a single key for a box of the given sizes
     *
     * @param boxX box size in x
     * @param boxY box size in y
     * @param x position
     * @param y position
     * @param z position
     *
     * @return key for box-array with dim box-Len
     */
    public static int getKey(int boxX, int boxY, int x, int y, int z) {
        // Keys are row-major with x fastest: with boxX 3 and boxY 2, (1,1,2) gives 1 + 3 + 12 =
        // 16. Coordinates inside the box map onto 0 to boxLen-1.
        return x + y * boxX + z * boxX * boxY;
    }

    /**
     * This overload uses the current LanmeVio sizes, which setupBox may swap by rotation. Keys
     * computed before a rotation do not match the box after it.
     */
    public static int getKey(int x, int y, int z) {
        return x + y * LanmeVio.boxX + z * LanmeVio.boxX * LanmeVio.boxY;
    }

    public static void setupBox() {
        // A new array of boxLen cells; the loops set every cell, so nothing from an earlier box
        // carries over.
        LanmeVio.box = new int[LanmeVio.boxLen];
        for (int z = 0; z < LanmeVio.boxZ; z++) {
            for (int y = 0; y < LanmeVio.boxY; y++) {
                for (int x = 0; x < LanmeVio.boxX; x++) {
                    int i = getKey(x, y, z);
                    // bdef lists rows from the top, so j mirrors y: with boxX 3 and boxY 2, cell
                    // (0,1,0) has key 3 but reads bdef character 0. bdef needs at least boxLen
                    // characters, or charAt throws.
                    int j = getKey(x, LanmeVio.boxY - 1 - y, z); // from top
                    if (LanmeVio.bdef == null) {
                        LanmeVio.box[i] = LanmeVio.isFree;
                    } else {
                        // Any character other than '.' makes the cell a hole (isWhole); '.' leaves
                        // it free.
                        if (LanmeVio.bdef.charAt(j) != '.') {
                            LanmeVio.box[i] = LanmeVio.isWhole;
                        } else {
                            LanmeVio.box[i] = LanmeVio.isFree;
                        }
                    }
                }
            }
        }

        // An optional first rotation: a flat box wider than tall is turned by "z", and a 3D box
        // with z < x < y by "yx". The sizes are copied back from pr because getKey and all later
        // code read the LanmeVio sizes.
        if (LanmeVio.optimizeLayout) {
            Util.log("--- ini Layout   " + LanmeVio.boxX + " " + LanmeVio.boxY + " " + LanmeVio.boxZ + " ---");
            if (LanmeVio.boxZ == 1) {
                if (LanmeVio.boxX > LanmeVio.boxY) {
                    PuzzleRotate pr = new PuzzleRotate(LanmeVio.boxX, LanmeVio.boxY, LanmeVio.boxZ, LanmeVio.box);
                    LanmeVio.rot = "z";
                    LanmeVio.box = pr.rotate(LanmeVio.rot);
                    LanmeVio.boxX = pr.getX();
                    LanmeVio.boxY = pr.getY();
                    LanmeVio.boxZ = pr.getZ();
                    Util.log("--- Optimize Layout done with rot =" + LanmeVio.rot + " boxX Y Z=" + LanmeVio.boxX + " " + LanmeVio.boxY + " " + LanmeVio.boxZ + " ---");
                }
            } else {
                PuzzleRotate pr = new PuzzleRotate(LanmeVio.boxX, LanmeVio.boxY, LanmeVio.boxZ, LanmeVio.box);
                if (LanmeVio.boxZ < LanmeVio.boxX && LanmeVio.boxX < LanmeVio.boxY) {
                    LanmeVio.rot = "yx";
                    LanmeVio.box = pr.rotate(LanmeVio.rot);
                    LanmeVio.boxX = pr.getX();
                    LanmeVio.boxY = pr.getY();
                    LanmeVio.boxZ = pr.getZ();
                    Util.log("--- Optimize 3D Layout done " + LanmeVio.boxX + " " + LanmeVio.boxY + " " + LanmeVio.boxZ + " ---");
                }
            }
        } else {
            Util.log("--- no Layout optimation ----");
        }
        // The rotation from getRotBox is applied in every case, after any optimisation, to the box
        // as it now stands, and the sizes are again taken from pr.
        LanmeVio.rot = getRotBox();
        PuzzleRotate pr = new PuzzleRotate(LanmeVio.boxX, LanmeVio.boxY, LanmeVio.boxZ, LanmeVio.box);
        LanmeVio.box = pr.rotate(LanmeVio.rot);
        LanmeVio.boxX = pr.getX();
        LanmeVio.boxY = pr.getY();
        LanmeVio.boxZ = pr.getZ();
    }

    /**
     * Picks a rotation string from the order of the sizes. In 2D it returns " " when x <= y, else
     * "z". In 3D, a strictly smallest x gives " " if y < z, else "x". Otherwise y < z gives "yz"
     * when z < x, else "z", and then z < x gives "y" when y <= x, else "zy". Example 4 3 2: x is
     * not smallest and y < z fails, but z < x and y <= x hold, so "y". Equal sizes such as 3 3 3
     * fall through to "".
     */
    public static String getRotBox() {
        if (LanmeVio.boxZ == 1) {
            // 2D space
            if (LanmeVio.boxX <= LanmeVio.boxY) {
                return " ";
            }
            return "z";
        } else if (LanmeVio.boxX < LanmeVio.boxY && LanmeVio.boxX < LanmeVio.boxZ) {
            // x<y, x<z
            if (LanmeVio.boxY < LanmeVio.boxZ) {
                // x<y<z
                return " ";
            }
            // x<z<y
            return "x";
        } else if (LanmeVio.boxY < LanmeVio.boxZ) {
            if (LanmeVio.boxZ < LanmeVio.boxX) {
                return "yz";
            }
            return "z";
        } else if (LanmeVio.boxZ < LanmeVio.boxX) {
            if (LanmeVio.boxY <= LanmeVio.boxX) {
                return "y";
            } else {
                return "zy";
            }
        }
        return "";
    }

    private static String getRotPuzzle() {
        // Box-Layout is already fixed
        // now check borders of puzzle an adjust 0,0,0
        LanmeVio.rot = getRotBox();
        // Like the end of setupBox, this first applies the getRotBox rotation to the current box
        // and takes the new sizes from pr.
        PuzzleRotate pr = new PuzzleRotate(LanmeVio.boxX, LanmeVio.boxY, LanmeVio.boxZ, LanmeVio.box);
        LanmeVio.box = pr.rotate(LanmeVio.rot);
        LanmeVio.boxX = pr.getX();
        LanmeVio.boxY = pr.getY();
        LanmeVio.boxZ = pr.getZ();

        // Free cells (-1) are counted on the y = 0 and y = boxY-1 rows. "xx" is appended only when
        // bdef is set and cntHigh is below cntLow. The returned string is also left in
        // LanmeVio.rot.
        if (LanmeVio.bdef != null) {
            int cntLow = 0;
            int cntHigh = 0;
            if (LanmeVio.boxZ == 1) {
                for (int x = 0; x < LanmeVio.boxX; x++) {
                    if (LanmeVio.box[Util.getKey(x, 0, 0)] == LanmeVio.isFree) {
                        cntHigh++;
                    }
                    if (LanmeVio.box[Util.getKey(x, LanmeVio.boxY - 1, 0)] == LanmeVio.isFree) {
                        cntLow++;
                    }
                }

            } else {
                for (int z = 0; z < LanmeVio.boxZ; z++) {
                    for (int x = 0; x < LanmeVio.boxX; x++) {
                        if (LanmeVio.box[Util.getKey(x, 0, z)] == LanmeVio.isFree) {
                            cntLow++;
                        }
                        if (LanmeVio.box[Util.getKey(x, LanmeVio.boxY - 1, z)] == LanmeVio.isFree) {
                            cntHigh++;
                        }
                    }
                }
            }
            // The combined string is passed to the same PuzzleRotate built before the first
            // rotation, and the sizes are copied back once more.
            if (cntHigh < cntLow) {
                LanmeVio.rot = LanmeVio.rot + "xx";
                LanmeVio.box = pr.rotate(LanmeVio.rot);
                LanmeVio.boxX = pr.getX();
                LanmeVio.boxY = pr.getY();
                LanmeVio.boxZ = pr.getZ();
            }
        }
        return LanmeVio.rot;
    }

    /**
     * Right-aligns in width 4 for 0 to 9999: 7 gives "   7" and 42 gives "  42". Any negative
     * value gets two spaces, so -5 gives "  -5" and -50 gives "  -50"; values from 10000 up get no
     * padding.
     */
    public static String nice(int n) {
        if (n < 0) {
            return "  " + n;
        }
        if (n < 10) {
            return "   " + n;
        }
        if (n < 100) {
            return "  " + n;
        }
        if (n < 1000) {
            return " " + n;
        }
        return "" + n;
    }

    public static void dispBox3(PuzzleRotate pr, String msg) {
        StringBuffer sb = new StringBuffer("---------------- " + msg + "----------------\n");
        // Prints pr.getSol() first, then builds the grid from pr's own box and sizes rather than
        // from LanmeVio.
        System.out.println(pr.getSol());
        int[] box = pr.getBox();
        int boxX = pr.getX();
        int boxY = pr.getY();
        int boxZ = pr.getZ();

        for (int z = 0; z < boxZ; z++) {
            sb.append("z = " + z + "\t" + Util.getElapsedTime() + "\n");
            // Rows go from y = boxY-1 down to 0 so the top row prints first, the same order bdef
            // uses in setupBox.
            for (int y = boxY - 1; y >= 0; y--) {
                sb.append(" y = " + y + " |");
                for (int x = 0; x < boxX; x++) {
                    int i = x + y * boxX + z * boxX * boxY;
                    String c = PuzzleRotate.i2a(box[i]);
                    sb.append(" " + c);
                }
                sb.append("\n");
            }
            sb.append("\n");
            // box[0..9] is read for every layer, or all of a smaller box.
            for (int i = 0; i < 10 && i < box.length; i++) {
                sb.append(box[i] + " ");
            }
        }
        System.out.println(sb.toString());
    }

    /**
     * The first nine characters hold three 3-digit sizes and the rest one character per cell.
     * Example "002002001abcd": boxX 2 and boxY 2 give "  ab cd", with one space before each row
     * and a second before each layer, since a layer start is also a row start. boxZ is parsed but
     * not used in the layout.
     */
    public static String getBox(String sol) {
        StringBuffer sb = new StringBuffer();
        int boxX = Integer.parseInt(sol.substring(0, 3));
        int boxY = Integer.parseInt(sol.substring(3, 6));
        int boxZ = Integer.parseInt(sol.substring(6, 9));
        sol = sol.substring(9);
        for (int i = 0; i < sol.length(); i++) {
            if (i % boxX == 0) {
                sb.append(" ");
            }
            if (i % (boxX * boxY) == 0) {
                sb.append(" ");
            }
            sb.append(sol.charAt(i));
        }
        return sb.toString();
    }

    /**
     * One newline goes before each row and another before each layer; rows appear in increasing y,
     * and each cell is converted by PuzzleRotate.i2a.
     */
    public static String getBox(int[] box) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < box.length; i++) {
            // The current LanmeVio sizes are used, so box must be laid out for them.
            if (i % LanmeVio.boxX == 0) {
                sb.append("\n");
            }
            if (i % (LanmeVio.boxX * LanmeVio.boxY) == 0) {
                sb.append("\n");
            }
            sb.append(PuzzleRotate.i2a(box[i]));
        }
        return sb.toString();
    }

    public static void dispBox3(int[] box, String msg) {
        // Both lines go through log, so they appear only when logging is on.
        Util.log(msg);
        Util.log(Util.getBox(box));

    }

    /**
     * For each cell this prints the coordinates and the computed key to stdout, then a grid where
     * every cell shows " /". Keys use the current LanmeVio sizes; the parameters set only the loop
     * ranges and the grid shape.
     */
    public static void dispBox2(int boxX, int boxY, int boxZ, int[] box) {
        StringBuffer sb = new StringBuffer("");

        for (int z = 0; z < boxZ; z++) {
            sb.append("z = " + z + "\t\n");
            for (int y = boxY - 1; y >= 0; y--) {
                sb.append(" y = " + y + " |");
                for (int x = 0; x < boxX; x++) {
                    int i = getKey(x, y, z);
                    System.out.println(x + "," + y + "," + z + " -->" + i);
                    String c = "/";
                    if (i < 0) {
                        sb.append(" .");
                    }
                    sb.append(" " + c);
                }
                sb.append("\n");
            }
            sb.append("\n");
        }
        System.out.println(sb.toString());
    }

    /**
     * Returns true for any coordinate outside the current box or for a hole cell, so callers can
     * treat both as walls. With boxX 3, border(3,0,0) and border(-1,0,0) return true before the
     * array is read, which keeps getKey's index within range.
     */
    public static boolean border(int x, int y, int z) {
        if (x < 0 || x >= LanmeVio.boxX) {
            return true;
        }
        if (y < 0 || y >= LanmeVio.boxY) {
            return true;
        }
        if (z < 0 || z >= LanmeVio.boxZ) {
            return true;
        }
        int i = getKey(x, y, z);
        return (LanmeVio.box[i] == LanmeVio.isWhole);
    }

    public static void putList(PuzzleList pl) {
        // The label reads "3D" only for a 3D box type; 1D, 2D and unset boxes are all labelled 2D.
        int dim = 2;
        if (LanmeVio.boxType == LanmeVio.Dimension.is3D) {
            dim = 3;
        }
        String comment = "Rotations in " + dim + "D world\n" + pl.getDisp();
        Util.outln(comment);

    }

}
