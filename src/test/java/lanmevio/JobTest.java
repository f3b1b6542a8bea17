/*
 * Runs each job as a user would, through JobRunner in a JVM of its own inside a fresh temporary
 * folder, then checks the exit status, the captured console text or the XML written there, mostly
 * defaultName.xml. Piece sets are kept as argument strings, and job splits a line on single
 * spaces, so a value with spaces, such as a title, reaches the program as several arguments.
 * pentominoes writes the twelve flat pieces to a file and adds them with -pinc, so several tests
 * share one piece set.
 */
package lanmevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * Each job run as a user runs it, from the command line, and checked in the XML it writes. The
 * expected counts were worked out apart from this program.
 */
class JobTest {

    /**
     * Seven pieces, one of three cells and six of four, 3 + 24 = 27 cells, so they fill a 3x3x3
     * box with nothing over.
     */
    static final String SOMA = "-pdef [0,0,0][1,0,0][0,1,0] -pdef [0,0,0][1,0,0][2,0,0][0,1,0] -pdef [0,0,0][1,0,0][2,0,0][1,1,0]"
            + " -pdef [0,0,0][1,0,0][1,1,0][2,1,0] -pdef [0,0,0][1,0,0][0,1,0][0,0,1] -pdef [0,0,0][1,0,0][0,1,0][1,0,1]"
            + " -pdef [0,0,0][1,0,0][0,1,0][0,1,1]";
    /**
     * Written one piece per line, as in a file, and used only through pentominoes; twelve pieces
     * of five cells make 60 cells, which fill 20x3 or 10x6 exactly.
     */
    static final String PENTOMINOES = "-pdef [1,0][2,0][0,1][1,1][1,2]\n-pdef [0,0][0,1][0,2][0,3][0,4]\n-pdef [0,0][0,1][0,2][0,3][1,0]\n"
            + "-pdef [0,0][0,1][1,1][1,2][1,3]\n-pdef [0,0][0,1][0,2][1,1][1,2]\n-pdef [0,2][1,2][2,2][1,1][1,0]\n"
            + "-pdef [0,0][0,1][1,0][2,0][2,1]\n-pdef [0,0][0,1][0,2][1,0][2,0]\n-pdef [0,0][1,0][1,1][2,1][2,2]\n"
            + "-pdef [1,0][0,1][1,1][2,1][1,2]\n-pdef [0,0][0,1][0,2][0,3][1,1]\n-pdef [0,0][1,0][1,1][1,2][2,2]\n";
    /** Four dominoes around a hole: 2 ways times 24 orders. */
    static final String RING = "-box 3 3 1 -bdef ....A.... -pdef [0,0][1,0] -pdef [0,0][1,0] -pdef [0,0][1,0] -pdef [0,0][1,0]";

    /**
     * JUnit gives each test method a new empty folder, so no file from one run is seen by another.
     */
    @TempDir
    Path dir;

    JobRunner job(String line) throws Exception {
        // "".split(" ") gives one empty string, so an empty line is turned into no arguments at
        // all, which is what the usage test needs.
        return new JobRunner(dir).run(line.isEmpty() ? new String[0] : line.split(" "));
    }

    JobRunner pentominoes(String line) throws Exception {
        // The file name here must match the one given to -pinc below.
        Files.writeString(dir.resolve("2D_pento.txt"), PENTOMINOES);
        return job(line + " -pinc 2D_pento.txt");
    }

    @Test
    void solvesTheSomaCubeGivenOnTheCommandLine() throws Exception {
        // The expected 11520 is the well-known 240 Soma solutions times the 48 symmetries of the
        // cube.
        JobRunner r = job("-box 3 3 3 " + SOMA);
        assertEquals("11520", r.xml("totalSolutions"));
        assertEquals("11520", r.xml("uniqueSolutions")); // no -stop: no cap
        assertEquals("DONE", r.xml("exit"));
        assertTrue(Files.exists(dir.resolve("jPuzzle.log")));
    }

    @Test
    void readsTheRunFromAConfFileAndTheIdFromItsName() throws Exception {
        // a value may go on over the next line: "[0,0,0][1,0,0]" and "[0,1,0]" make one piece
        Files.writeString(dir.resolve("soma00042.ini"), "# the Soma cube\n-box 3 3 3\n-pdef [0,0,0][1,0,0]\n[0,1,0]\n"
                + SOMA.substring(SOMA.indexOf(" -pdef", 1) + 1).replace(" -", "\n-") + "\n");
        // The id comes from the digits in the file name, soma00042, with the leading zeros
        // dropped.
        JobRunner r = job("-conf soma00042.ini");
        assertEquals("11520", r.xml("totalSolutions"));
        assertEquals("42", r.xml("id"));
        // The first piece, written over two lines, comes back as one value.
        assertEquals("[0,0,0][1,0,0][0,1,0]", r.xml("pdef"));

        // The same content under a name with no digits gives no id and only a message.
        Files.copy(dir.resolve("soma00042.ini"), dir.resolve("mysoma.ini"));
        assertTrue(job("-conf mysoma.ini").out.contains("...ini fileName wrong, missing numbers"));
    }

    @Test
    void opensAConfFileByTheNameAsGiven() throws Exception {
        // The file name has a capital R, yet the title is expected in lower case, so the file must
        // be opened by the name as typed.
        Files.writeString(dir.resolve("Ring00007.ini"), RING.replace(" -", "\n-"));
        JobRunner r = job("-conf Ring00007.ini");
        assertEquals("48", r.xml("totalSolutions"));
        assertEquals("7", r.xml("id"));
        assertEquals("ring00007.ini", r.xml("title"));
    }

    @Test
    void includesPiecesFromA2DFileWithTheirMirrorImages() throws Exception {
        // Two tilings of 20x3, each in the 4 orientations of the box, give 8; the mirrored pieces
        // come from the include.
        assertEquals("8", pentominoes("-box 20 3 1").xml("totalSolutions"));
    }

    @Test
    void leavesTheHolesOfTheBoxDefinitionFree() throws Exception {
        JobRunner r = job(RING);
        assertEquals("48", r.xml("totalSolutions"));
        // The nine digits give the sizes; the hole in the centre comes back as '.' and the other
        // cells as A.
        assertEquals("003003001AAAA.AAAA", r.xml("bdef"));
        // Nine size digits plus cell index 4, the centre of 3x3, give index 13.
        assertEquals('+', r.xml("firstSolution").charAt(13)); // the hole
    }

    @Test
    void countsEachSolutionOnceOverItsRotationsWithUnique() throws Exception {
        JobRunner r = pentominoes("-box 20 3 1 -unique");
        // With -unique, the 8 solutions fold into 2, one per class of the box's 4 orientations.
        assertEquals("2", r.xml("uniqueSolutions"));
        assertEquals("2", r.xml("totalSolutions"));
    }

    @Test
    void stopsAfterTheGivenNumberOfSolutions() throws Exception {
        // eight dominoes in a 4x4 box: many threads find solutions at once
        JobRunner r = job("-box 4 4 1 -stop 200 -quiet" + " -pdef [0,0][1,0]".repeat(8));
        // Eight dominoes cover 16 cells; the cap must hold exactly at 200 even when threads report
        // at the same time.
        assertEquals("stop", r.xml("exit"));
        assertEquals("200", r.xml("uniqueSolutions"));
        assertEquals(200, r.all("defaultName.xml", "sol").getLength()); // each counted one is listed
    }

    @Test
    void endsWhenTheTimerExpires() throws Exception {
        // The 10x6 job is expected to outlast -kill 1 and end by the timer.
        assertEquals("timer expired", pentominoes("-box 10 6 1 -kill 1").xml("exit"));
    }

    @Test
    void listsNoMoreSolutionsThanAsked() throws Exception {
        // Only 3 sol elements are written, although the job has 8 solutions.
        assertEquals(3, pentominoes("-box 20 3 1 -list 3").all("defaultName.xml", "sol").getLength());
    }

    @Test
    void writesTheXmlWhereAsked() throws Exception {
        job(RING + " -xml ring.xml");
        // A new JobRunner is used only to read the file, without running anything.
        assertEquals(48, new JobRunner(dir).all("ring.xml", "sol").getLength());
        assertFalse(Files.exists(dir.resolve("defaultName.xml")));
    }

    @Test
    void turnsA2DBoxUprightWithOptimizeLayout() throws Exception {
        // The sizes come back swapped, 20x3 as 3x20, with the count unchanged.
        JobRunner r = pentominoes("-box 20 3 1 -optimizeLayout");
        assertEquals("3", r.xml("boxX"));
        assertEquals("20", r.xml("boxY"));
        assertEquals("8", r.xml("totalSolutions"));
    }

    @Test
    void answersWrongStartsWithUsageOrMessageAndStatus() throws Exception {
        // No arguments print the usage text; an unknown one ends with status 2 and an unreadable
        // conf file with status 1.
        assertTrue(job("").out.contains("-box X Y Z"));
        JobRunner r = job("-foo");
        assertTrue(r.out.contains("unknown argument:-->-foo<--"));
        assertEquals(2, r.exit);
        r = job("-conf gone00001.ini");
        assertTrue(r.out.contains("failed to read"));
        assertEquals(1, r.exit);
    }

    @Test
    void recordsSolutionsThatTheStartPiecesFillAlone() throws Exception {
        // a domino and two single cells in a box of two: the domino alone, or both single cells
        JobRunner r = job("-box 2 1 1 -pdef [0,0][1,0] -pdef [0,0] -pdef [0,0]");
        // The domino fits one way, and the two single cells fit in 2 orders, giving 1 + 2 = 3.
        assertEquals("3", r.xml("totalSolutions"));
        assertEquals("DONE", r.xml("exit"));
        // The groups are keyed by the pieces left out, numbered from 0: first the group without
        // the domino, then the one without pieces 1 and 2.
        assertEquals("0", r.all("defaultName.xml", "missingPdef").item(0).getTextContent());
        assertEquals("1 2", r.all("defaultName.xml", "missingPdef").item(1).getTextContent());
        // The first group lists its two solutions, the two orders of the single cells.
        assertEquals(2, ((Element) r.all("defaultName.xml", "solution").item(0)).getElementsByTagName("sol").getLength());
    }

    @Test
    void solvesTheUsageExampleWithSingle() throws Exception {
        // Six cells, an L of four and a domino of two, with one solution listed.
        JobRunner r = job("-box 3 2 1 -single -pdef [0,0][0,1][0,2][1,0] -pdef [0,0][0,1]");
        assertEquals("1", r.xml("totalSolutions"));
        assertEquals("003002001BBBAAB", r.xml("sol"));
    }

    @Test
    void writesTheMetadataOptionsIntoTheXml() throws Exception {
        // Although job splits on spaces, each multiword value is expected back whole, so the
        // program joins words up to the next option.
        JobRunner r = job(RING + " -title Domino ring -desc four dominoes round a hole -grp rings -groupBy size and form -not 3 -id 7 -notAbs 2");
        assertEquals("Domino ring", r.xml("title"));
        assertEquals("four dominoes round a hole", r.xml("description"));
        assertEquals("rings", r.xml("group"));
        assertEquals("size and form", r.xml("groupBy"));
        assertEquals("3", r.xml("not"));
        assertEquals("7", r.xml("id"));
        assertEquals("2", r.xml("notAbs"));
    }

    @Test
    void printsNothingWithQuiet() throws Exception {
        JobRunner r = job(RING + " -quiet");
        // Errors are merged into the same log, so this also means nothing was written to the error
        // stream.
        assertEquals("", r.out);
        assertEquals("48", r.xml("totalSolutions"));
    }

    @Test
    void listsTheRotationsAndSolvesWithVerbose() throws Exception {
        // more pieces than cells in the box
        JobRunner r = job("-box 2 1 1 -pdef [0,0][1,0] -pdef [0,0] -pdef [0,0] -verbose");
        assertTrue(r.out.contains("Rotations in 2D world"), r.out);
        // Three pieces compete for two cells, and the job still ends as DONE.
        assertEquals("3", r.xml("totalSolutions"));
        assertEquals("DONE", r.xml("exit"));
    }

    @Test
    void writesTheSolutionsIntoReportTxt() throws Exception {
        job(RING + " -report");
        // One line per solution: 48 for the ring.
        assertEquals(48, Files.readAllLines(dir.resolve("report.txt")).size());
    }

    @Test
    void runsNoMoreSolverThreadsAtOnceThanAsked() throws Exception {
        JobRunner r = job("-box 3 3 3 -thread 2 " + SOMA);
        // The count is read from the line after "Threads started:", and up to three is accepted.
        Matcher m = Pattern.compile("Threads started:\t(\\d+)").matcher(r.out);
        assertTrue(m.find());
        assertTrue(Integer.parseInt(m.group(1)) <= 3, r.out);
        assertEquals("11520", r.xml("totalSolutions"));
    }

    @Test
    void showsTheStartAndFinishOfEachThread() throws Exception {
        String out = pentominoes("-box 20 3 1 -dispThread").out;
        // The limit -1 keeps trailing empty parts, so the number of parts minus one counts every
        // occurrence, even at the end of the text.
        int started = out.split("thread started", -1).length - 1;
        assertTrue(started > 1);
        assertEquals(started, out.split("thread finished", -1).length - 1);
    }

    @Test
    void logsATestRotationAndSolvesNothingWithTest() throws Exception {
        job("-box 3 2 1 -test -pdef [0,0]");
        // With -test, the log must hold the rotation line and no XML may be written.
        assertTrue(Files.readString(dir.resolve("jPuzzle.log")).contains("nach rot=zzz"));
        assertFalse(Files.exists(dir.resolve("defaultName.xml")));
    }

    @Test
    void cutsOnlyDeadEndsWithTheWholeChecks() throws Exception {
        // The dead-end checks may only prune the search; the count must stay 11520.
        assertEquals("11520", job("-box 3 3 3 -wholeChk " + SOMA).xml("totalSolutions"));
        assertEquals("11520", job("-box 3 3 3 -twinWholeChk " + SOMA).xml("totalSolutions"));
        // a closed-in pair is no dead end while a domino is left
        assertEquals("48", job(RING + " -wholeChk -twinWholeChk").xml("totalSolutions"));
    }
}
