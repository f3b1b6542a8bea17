/*
 * Calls the puzzle classes directly after setting LanmeVio's shared static fields: cell codes and
 * their round trip, orientation counts, rotations and their inverse, and the checks for closed-in
 * cells. Since those fields outlive each test, each test or helper sets all the fields it reads,
 * and play sets the whole box again on every call.
 */
package lanmevio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/**
 * The rules that the jobs rest on. These set LanmeVio's static fields, as readArgs does.
 */
class RuleTest {

    @Test
    void cellCodesOfOneAndThreeCharactersAndTheFreeAndHoleCells() {
        // The numbers sit on both sides of each change in form the asserts below show, such as
        // upper to lower case, letters to digits and one to three characters; the code itself is
        // the failure message.
        for (int n : new int[] {0, 3, 24, 25, 49, 50, 59, 60, 61, 25 * 60 + 3, 59 * 60 + 59}) {
            assertEquals(n, PuzzleRotate.a2i(PuzzleRotate.i2a(n)), PuzzleRotate.i2a(n));
        }
        assertEquals("D", PuzzleRotate.i2a(3));
        assertEquals("a", PuzzleRotate.i2a(25));
        assertEquals("0", PuzzleRotate.i2a(50));
        assertEquals("_BB", PuzzleRotate.i2a(61));
        // The free and hole cells have fixed one-character codes, and the constants in
        // PuzzleRotate and LanmeVio must agree.
        assertEquals(PuzzleRotate.isFree, PuzzleRotate.a2i("."));
        assertEquals(PuzzleRotate.isWhole, PuzzleRotate.a2i("+"));
        assertEquals("+", PuzzleRotate.i2a(LanmeVio.isWhole));
        assertEquals(".", PuzzleRotate.i2a(LanmeVio.isFree));
        // a box with a free cell and a hole reads back from its solution string
        PuzzleRotate pr = new PuzzleRotate(new PuzzleRotate(3, 1, 1, new int[] {LanmeVio.isFree, 61, LanmeVio.isWhole}).getSol());
        assertArrayEquals(new int[] {LanmeVio.isFree, 61, LanmeVio.isWhole}, pr.getBox());
    }

    @Test
    void getBestParentCountsTheOrientationsOfTheSameSize() {
        HashSet<String> sols = new HashSet<>();
        // A 2x2 box of four different cells gives 8 different strings, one for each orientation of
        // the square.
        assertEquals(8, new PuzzleRotate(2, 2, 1, new int[] {0, 1, 2, 3}).getBestParent(sols));
        assertEquals(8, sols.size());
    }

    @Test
    void keysOfPiecesWithOtherCellCountsDiffer() {
        // The pieces share a start and differ only in cell count.
        PuzzleKey two = new PuzzleKey(new Puzzle("[0,0][1,0]"));
        PuzzleKey three = new PuzzleKey(new Puzzle("[0,0][1,0][2,0]"));
        assertFalse(two.equals(three));
        assertFalse(three.equals(two));
    }

    @Test
    void antiRotTurnsTheBoxBack() {
        // Every cell holds its own index, so any misplaced cell shows, and the unequal sizes 2, 3
        // and 4 show any swapped axis.
        int[] box = new int[2 * 3 * 4];
        Arrays.setAll(box, i -> i);
        for (String r : new String[] {"x", "y", "z", "yx", "yz", "zy", "xx", "xyz"}) {
            PuzzleRotate pr = new PuzzleRotate(2, 3, 4, box.clone());
            pr.rotate(r);
            pr.rotate(PuzzleSolution.antiRot(r));
            assertArrayEquals(box, pr.getBox(), r);
            assertEquals("002003004", String.format("%03d%03d%03d", pr.getX(), pr.getY(), pr.getZ()), r);
        }
    }

    @Test
    void getRotBoxTurnsEveryOrderOfSizesToXYZAscending() {
        // For a flat box, with Z = 1, only X and Y are sorted; for example {5,3,1} must become
        // {3,5,1}.
        int[][] orders = {{2, 3, 4}, {2, 4, 3}, {3, 2, 4}, {3, 4, 2}, {4, 2, 3}, {4, 3, 2}, {5, 3, 1}, {3, 5, 1}};
        for (int[] o : orders) {
            LanmeVio.boxX = o[0];
            LanmeVio.boxY = o[1];
            LanmeVio.boxZ = o[2];
            PuzzleRotate pr = new PuzzleRotate(o[0], o[1], o[2], new int[o[0] * o[1] * o[2]]);
            pr.rotate(Util.getRotBox());
            int[] sorted = o.clone();
            Arrays.sort(sorted, 0, o[2] == 1 ? 2 : 3);
            assertArrayEquals(sorted, new int[] {pr.getX(), pr.getY(), pr.getZ()}, Arrays.toString(o));
        }
    }

    @Test
    void countsTheDistinctOrientationsOfAPiece() {
        // With no dimension set the L of four gives 4, in 2D its mirror images make 8, and in 3D
        // it gives 24.
        assertEquals(4, orientations(null, "[0,0][0,1][0,2][1,0]"));
        assertEquals(8, orientations(LanmeVio.Dimension.is2D, "[0,0][0,1][0,2][1,0]"));
        assertEquals(24, orientations(LanmeVio.Dimension.is3D, "[0,0,0][0,1,0][0,2,0][1,0,0]"));
        // a symmetric piece has fewer
        assertEquals(2, orientations(LanmeVio.Dimension.is2D, "[0,0][1,0]"));
    }

    /**
     * The type set here stays in place for whatever test runs next.
     */
    private static int orientations(LanmeVio.Dimension type, String pdef) {
        LanmeVio.puzzleRotType = type;
        PuzzleRot pr = new PuzzleRot(new Puzzle(pdef));
        pr.rotAll();
        return pr.rotate.size();
    }

    /**
     * A 3x3x2 box with no pieces to set: the given cells are free, setPos the first of them.
     */
    private static PuzzlePlay play(int... free) {
        // Cells are numbered x + 3y + 9z, so 4 is (1,1,0), 13 is (1,1,1) and 10 is (1,0,1).
        LanmeVio.boxX = 3;
        LanmeVio.boxY = 3;
        LanmeVio.boxZ = 2;
        LanmeVio.boxLen = 18;
        // With no pieces, only the free cells decide the checks.
        LanmeVio.pMax = 0;
        LanmeVio.single = false;
        LanmeVio.box = new int[18];
        Arrays.fill(LanmeVio.box, 0);
        for (int f : free) {
            LanmeVio.box[f] = LanmeVio.isFree;
        }
        return new PuzzlePlay(new PuzzleShift(), 0);
    }

    @Test
    void checkWholeCutsOnlyASingleClosedInCell() {
        // checkWhole gives false when the first free cell has no free neighbour.
        assertFalse(play(4, 8).checkWhole());          // (1,1,0) alone; (2,2,0) does not touch it
        assertTrue(play(4, 13).checkWhole());          // free beside it in +z only
        assertTrue(play(3, 4).checkWhole());           // free beside it in +x, on the second row
        assertFalse(play(7, 10).checkWhole());         // (1,2,0): the next layer's first row is no neighbour
    }

    @Test
    void checkTwinWholeCutsOnlyAClosedInPair() {
        // Two free cells side by side with nothing else free form a closed-in pair, in x or in z.
        assertFalse(play(0, 1).checkTwinWhole());
        assertFalse(play(4, 13).checkTwinWhole());
        // Three joined free cells are more than a pair, so they are not cut.
        assertTrue(play(4, 7, 6).checkTwinWhole());    // an L of three: (1,1,0), (1,2,0) and (0,2,0)
        assertTrue(play(4).checkTwinWhole());          // a single cell is left to checkWhole
    }
}
