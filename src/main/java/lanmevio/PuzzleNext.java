package lanmevio;

/** the entries for all possible next puzzle types for all viable places in a box 
*/
public class PuzzleNext {
    int puzzleNbr;
    int dx,dy,dz;

    public PuzzleNext( int p, int dx, int dy, int dz) {
        this.puzzleNbr = p;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }
}
