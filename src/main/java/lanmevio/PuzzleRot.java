/*
 * Collects the distinct orientations of one piece: rotAll turns the shared Puzzle tmp in place,
 * and after each turn addPuzzle puts a PuzzleKey of its current state into the set rotate.
 */
package lanmevio;

import java.util.HashSet;
import java.util.Set;

public class PuzzleRot {
	private Puzzle tmp=null;	
	private int refCode=-1;
	public int pnbr=-1;
	public Set<PuzzleKey> rotate = new HashSet<PuzzleKey>();
	public PuzzleRot(Puzzle tmp) {		
		this.tmp=tmp;
		
	}
	private void addPuzzle(int r) {
		PuzzleKey pk = new PuzzleKey(this.tmp);		
		// A repeated orientation is not added again, so the stored key keeps the number it was
		// first given.
		boolean notPresent=this.rotate.add(pk);	
		if(notPresent)
			pk.rotNbr=r;
	}
	
	private void rot4Y(int r){				
		addPuzzle(r+0) ;
		this.tmp.rotY();		
		addPuzzle(r+1);
		this.tmp.rotY();		
		addPuzzle(r+2);
		this.tmp.rotY();		
		addPuzzle(r+3);
		this.tmp.rotY();			
	}
	
	private void rot4Z(int r){				
		addPuzzle(r+0) ;
		this.tmp.rotZ();		
		addPuzzle(r+1);
		this.tmp.rotZ();		
		addPuzzle(r+2);
		this.tmp.rotZ();		
		addPuzzle(r+3);
		this.tmp.rotZ();			
	}
	
	
	
	/**
	 * 3D gives six groups of four Y turns, numbered 0 to 23; otherwise four Z turns, plus four
	 * more after a half turn about Y in 2D.
	 */
	public void rotAll(){	
		if(LanmeVio.puzzleRotType==LanmeVio.Dimension.is3D) {
			rot4Y(0) ;			
			this.tmp.rotX();
			rot4Y(4);
			this.tmp.rotZ();
			rot4Y(8);
			this.tmp.rotX();
			rot4Y(12);
			this.tmp.rotZ();
			rot4Y(16);
			this.tmp.rotX();
			rot4Y(20);
		} else {
			rot4Z(0);
			if(LanmeVio.puzzleRotType==LanmeVio.Dimension.is2D) {
				//2 D needs Y and Z rotation 
				this.tmp.rotY();	
				this.tmp.rotY();	
				rot4Z(4);
			}
		}	
	}	
}
