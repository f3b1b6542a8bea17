/*
 * Builds, for each piece definition in LanmeVio.pd, the set of its orientations as PuzzleKey
 * values, indexed by piece number, and renders them as a text table. The constructor runs setup,
 * which sets LanmeVio.puzzleType and pMax and calls addRot for each non-empty definition. addRot
 * takes the rotations produced by PuzzleRot.rotAll and puts them in a HashSet, which relies on
 * PuzzleKey's equals and hashCode to decide duplicates. getDisp and dispPart only read puzzleSet
 * after that.
 */
package lanmevio;

import java.util.HashSet;
import java.util.Iterator;

/** simple class to store the puzzle.
* 
*/
public class PuzzleList {

    public Puzzle tmp = null;         
    /**
     * Counts every definition, empty ones included, so set index p matches pd index p.
     */
    public int pmax = 0;
    /**
     * A slot stays null for an empty definition; getDisp skips null slots.
     */
    HashSet<PuzzleKey>[] puzzleSet = null;

    //  ------------------------------------------------------------------
    public PuzzleList(int n) {
        tmp = new Puzzle(n); //  temp for creating 
        // n must be at least pd.size(), because setup writes one slot per definition.
        puzzleSet = new HashSet[n];
        setup();
        if (LanmeVio.verbose) {
            Util.putList(this);
        }
    }
    //------------------------------------------------------------------
    private void setup() {
        // set dimension for calc, if only 3D is allowed
        if (LanmeVio.boxType == LanmeVio.Dimension.is3D) {
            // A 3D box forces 3D pieces; otherwise the puzzle type is left as it was.
            LanmeVio.puzzleType = LanmeVio.Dimension.is3D;
        }

        LanmeVio.pMax = LanmeVio.pd.size();  //  absolute 
        // first generate all parts

        for (int i = 0; i < LanmeVio.pMax; i++) {
            String xyz = LanmeVio.pd.get(i); // 2 or 3 coordinates, separated by "][" for recognition  
            // Empty definitions are skipped, but pmax still advances, so pd ["a","","b"] fills
            // slots 0 and 2.
            if (xyz.length() > 0) {
                addRot(new Puzzle(xyz), pmax);
            }
            pmax++;
        } // for all puzzles from input
    }
    //  -----------------------------------------------------------
    private boolean useThisRot(int rot) {
        // Accepts rotation 0 for 3D boxes, rotations 0 and 1 for 2D boxes, and any rotation
        // otherwise.
        if (LanmeVio.boxType == LanmeVio.Dimension.is3D) {
            return rot == 0;       // only one kind for 3D rotation
        } else if (LanmeVio.boxType == LanmeVio.Dimension.is2D) {
            return rot < 2;       // two kinds for 2D rotation
        } else {
            return true;
        }
    }
    //  -----------------------------------------------------------
    private boolean addRot(Puzzle tmp, int p) {
        // add all possible rotations for this piece type using hashset
        boolean addAllRot = true;
        PuzzleRot pr = new PuzzleRot(tmp);
        // After rotAll, the rotations are read from pr.rotate.
        pr.rotAll();   // operates in rotate attribute

        // A fresh set replaces anything earlier in slot p.
        puzzleSet[p] = new HashSet<>();
        for (PuzzleKey pkUpd : pr.rotate) {
            int rot = pkUpd.rotNbr;
            if (!addAllRot) {
                if (useThisRot(rot)) {
                    puzzleSet[p].add(pkUpd);
                    if (LanmeVio.verbose) {
                        Util.outln("\tpuzzle " + p + " use limited rotations");
                    }
                }
            } else {
                puzzleSet[p].add(pkUpd);
            }
        }
        return addAllRot;
    }
    private String dispPart(int pNbr, PuzzleKey pk) {  // puzzle in key format
        StringBuffer sb = new StringBuffer();
        sb.append("  ");
        // Coordinates must be below LanmeVio.MAXBOX to fit this grid.
        boolean[][][] box = new boolean[LanmeVio.MAXBOX][LanmeVio.MAXBOX][LanmeVio.MAXBOX];
        int zmax = 0;
        int ymax = 0;
        int xmax = 0;
        int nn = pk.key.length;
        int rot = pk.rotNbr;

        for (int i = 0; i < nn; i++) {
            // fill in puzzle
            int x = pk.getX(i);
            int y = pk.getY(i);
            int z = pk.getZ(i);

            box[x][y][z] = true;
            if (x > xmax) {
                xmax = x;
            }
            if (y > ymax) {
                ymax = y;
            }
            if (z > zmax) {
                zmax = z;
            }

            // z coordinate is only displayed for 3D puzzles
            if (LanmeVio.puzzleType == LanmeVio.Dimension.is3D) {
                sb.append("[" + x + "," + y + "," + z + "]");
            } else {
                sb.append("[" + x + "," + y + "]");
            }
        }
        // Each largest coordinate plus one becomes the extent printed in the X, Y and Z columns.
        zmax++;
        ymax++;
        xmax++;

        String dim = "2D";   // this part min. 2 dim
        if (xmax > 1 && ymax > 1 && zmax > 1) {
            dim = "3D";
        } else if (xmax * ymax * zmax == xmax + ymax + zmax - 2) {
            dim = "1D";
        }

        String line = String.format("%3d %3s ", pNbr, dim);
        line += String.format("%3d %3d %3d ", rot, xmax, ymax);
        // The Z extent column is printed only for 3D pieces, matching the headers in getDisp.
        if (LanmeVio.puzzleType == LanmeVio.Dimension.is3D) {

            return line + String.format("%3d %s\n", zmax, sb);
        } else {
            return line + String.format("    %s\n", sb);
        }
    }
    //------------------------------------------------------------------
    public String getDisp() {
        StringBuffer sb = new StringBuffer();

        // The header matches puzzleType, so its columns line up with the rows that dispPart
        // writes.
        if (LanmeVio.puzzleType == LanmeVio.Dimension.is3D) {
            sb.append("\t" + pmax + " puzzle defined for 3D puzzles\n");
            sb.append("\tpNbr dim rot  X   Y   Z  vector\n");
        }
        if (LanmeVio.puzzleType == LanmeVio.Dimension.is1D) {
            sb.append("\t" + pmax + " puzzle defined for 1D puzzles\n");
            sb.append("\tpNbr dim rot  X   Y     vector\n");
        }
        if (LanmeVio.puzzleType == LanmeVio.Dimension.is2D) {
            sb.append("\t" + pmax + " puzzle defined for 2D puzzles\n");
            sb.append("\tpNbr dim rot  X   Y       vector\n");
        }

        for (int p = 0; p < pmax; p++) {
            if (puzzleSet[p] != null) {
                // HashSet order is unspecified, so the orientation lines of one piece may come out
                // in any order.
                Iterator<PuzzleKey> it = puzzleSet[p].iterator();
                while (it.hasNext()) {
                    PuzzleKey pk = it.next();
                    sb.append("\t" + dispPart(p, pk));
                }
            }
        }
        return sb.toString();
    }
}
