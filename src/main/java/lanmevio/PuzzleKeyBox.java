/*
 * Holds a piece's cells as Util.getKey values, rebuilt from the x, y and z fields of a PuzzleKey.
 */
package lanmevio;

import java.util.Arrays;

public class PuzzleKeyBox {

    public int[] seq = null;   //  values encoded in x,y,z as int, sorted

    public PuzzleKeyBox(PuzzleKey pk) {
        int n = pk.key.length;
        seq = new int[n];
        for (int i = 0; i < n; i++) {
            int x = pk.getX(i);
            int y = pk.getY(i);
            int z = pk.getZ(i);
            seq[i] = Util.getKey(x, y, z);
        }
        // Sorting makes the sequence independent of the original cell order.
        Arrays.sort(seq);
    }
    
    void compareTo(PuzzleKeyBox b) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
