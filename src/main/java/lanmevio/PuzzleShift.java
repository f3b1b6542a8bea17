package lanmevio;

import java.util.ArrayList;
import java.util.Iterator;

public class PuzzleShift {

	/**
	 * puzzleSet[p] holds every placement of piece p inside the box. setPosPuzzle[cell][p] holds
	 * indexes into puzzleSet[p] for placements whose first cell is that cell.
	 */
	ArrayList<PuzzleKeyBox> [  ] puzzleSet = null;	
    ArrayList<Integer>  [   ][ ] setPosPuzzle = null;
    /**
     * Defaults to 0 for pieces with no placement.
     */
    int    [] puzzleMaxSetPos = new int[LanmeVio.pMax]; //highest set position per puzzle
    Integer[] pSeq        	  = new Integer[LanmeVio.pMax]; 
    
    
    public PuzzleShift(){
    	// store shifted pieces of puzzle in matrix according to their set position    	
    	this.puzzleSet = new ArrayList[LanmeVio.pMax];
     	this.setPosPuzzle = new ArrayList[LanmeVio.boxLen][LanmeVio.pMax];

		for (int i = 0; i < LanmeVio.pMax; i++)  { 
			this.puzzleSet[i] = new ArrayList<PuzzleKeyBox>();  
		}
		for (int i = 0; i < LanmeVio.boxLen; i++)  {
			for (int j = 0; j < LanmeVio.pMax; j++)  { 
				this.setPosPuzzle[i][j] = new ArrayList<Integer>(); 
			}
		} 		 	
    } 
            
    @SuppressWarnings("unchecked")
	public void shiftAll(PuzzleList pl  ) {
       for (int p = 0; p < LanmeVio.pMax; p++) {
    	   if(pl.puzzleSet[p] ==null) {
    		   //no puzzle as not used in play area
    	   } else {
    		    Iterator<PuzzleKey> itr = pl.puzzleSet[p].iterator();
		  	  	while(itr.hasNext()) {
		  	  		PuzzleKey pk=itr.next();		  	  		
		  	  		Puzzle puzzle=pk.getPuzzle();
		  	  		this.shiftAllP(p,puzzle);
		  	  	}
    	   }
       }   
       this.sort();
    }
    
    private void shiftAllP(int p,Puzzle puzzle) {	
		/*shift puzzle over all positions in box
		*and store every position that fits into the puzzle set
		*indexed by its first set position
		*/    	  
		int maxX=puzzle.getMaxX();
		int maxY=puzzle.getMaxY();
		int maxZ=puzzle.getMaxZ();

		// Shifts run from 0 to box size minus piece extent, inclusive. fitInBox still filters out
		// each shifted copy.
		for(int x=0;x<=LanmeVio.boxX-maxX;x++) {
			for(int y=0;y<=LanmeVio.boxY-maxY;y++) {
				for(int z=0;z<=LanmeVio.boxZ-maxZ;z++) {
					int n = puzzle.x.length;
					Puzzle tmp = new Puzzle(n);
					tmp.clone(puzzle);			        			        									  										
					tmp.shift(x,y,z);		    				    					    					    	
					if(tmp.fitInBox()) {						
		    			PuzzleKey pk = new PuzzleKey(tmp);
		    			PuzzleKeyBox pkb = new PuzzleKeyBox(pk);
		    			this.puzzleSet[p].add(pkb);
		    			int idx = this.puzzleSet[p].indexOf(pkb);
		    			// seq[0] is taken as the placement's first cell. The solver only looks up
		    			// placements by this cell.
		    			int minSeq=pkb.seq[0];
		    			this.setPosPuzzle[minSeq][p].add(idx);
		    			if(minSeq > this.puzzleMaxSetPos[p]) {
		    				this.puzzleMaxSetPos[p]=minSeq;
		    			}
		    			
					}
				}
			}
		}
	}
    
    private void sort() {
	  	  // Play order is simply piece number order.
	  	  for(int p = 0; p < LanmeVio.pMax;p++) {
	  		  	pSeq[p]=p;
			}
    }
}
