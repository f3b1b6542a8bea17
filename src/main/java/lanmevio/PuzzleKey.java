package lanmevio;

import java.util.Arrays;

/*
key is uniq representation as a number, slow if done by string
*/
public class PuzzleKey {
    public int[] key = null;  
    private int hash; // for hashcode
    /**
     * Stays -1 until a rotation number is assigned.
     */
    public int rotNbr = -1;

    public PuzzleKey( Puzzle puzzle) {
        int n = puzzle.x.length;
        key= new int[n];
        updKey(puzzle);   
    }
    public int getX(int i) { 
        return key[i] % LanmeVio.MAXBOX;              
    }  // int   7 bits for coord x bit 0-6
    public int getY(int i) { 
        return (key[i] >> 7) % LanmeVio.MAXBOX; 
    } // int   7 bits for coord y bit 7-13
    public int getZ(int i) { 
        return key[i] >> 14; 
    } // int  7 bits for coord z bit 14-20
    /**
     * Rebuilds a Puzzle from the key. The cells come back in sorted key order, not in their
     * original order.
     */
    public Puzzle getPuzzle() {   // reverse 
      int n = key.length;
          Puzzle puzzle = new Puzzle(n);
          for ( int i=0; i<n; i++) {
              puzzle.x[i] = getX(i);
              puzzle.y[i] = getY(i);
              puzzle.z[i] = getZ(i);
          }
          return puzzle;
    }
    /**
     * Each coordinate takes 7 bits (0..127). For example, (3,2,1) gives 3 + 256 + 16384 = 16643.
     */
    public int key(int x,int y, int z) {
    return x +(y<<7) +(z<<14);
    }
    //----- this must be called on every change key
    private void updKey( Puzzle puzzle) {  
        // stored as three 7-bit fields, no strings
        int n = key.length;
        for ( int i=0; i<n; i++) {
            key[i] = key( puzzle.x[i], puzzle.y[i], puzzle.z[i]);      
        }
        // After sorting, two pieces with the same cells in a different order get equal keys.
        Arrays.sort( key);  
    }
    @Override
    public int hashCode() {
        return hash;
    } 
    @Override
    public boolean equals(Object o) {
        PuzzleKey pk = (PuzzleKey) o;
        if ( pk.key.length != key.length) {
            return false;
        }
        // all elements must be the same
        for ( int t = 0; t < key.length; t++){
                    if ( pk.key[ t] != key[ t]) { 
                        return false;
                    }
                }
        return true;
    }
}
