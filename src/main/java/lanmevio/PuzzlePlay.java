package lanmevio;

/**
 * Backtracking solver that fills the box one free cell at a time. Cells hold -1 when free,
 * otherwise the piece number, or the level in single mode.
 */
public class PuzzlePlay extends Thread {
	private PuzzleSolution psol;
	private PuzzleShift ps;
	public int [] box = null;
	public int setPos=0;
	private boolean [] pInUse  = null;
	private int bestLvl =0;
	public void setBuffer(StringBuffer locSolutions) {
		this.psol=new PuzzleSolution(locSolutions);					
	}
	public PuzzlePlay(PuzzleShift ps, int pNbr) {
		this.ps=ps;		
		// Verbose progress is only logged once a thread gets within three pieces of a full box.
		this.bestLvl = LanmeVio.pMax-3;
		this.box = new int[LanmeVio.boxLen];
		System.arraycopy(LanmeVio.box, 0, this.box, 0, LanmeVio.boxLen);		
		this.updSetPos(0);
		for (int i = 0; i < LanmeVio.pMax; i++)
			if ( !ps.puzzleSet[i].isEmpty()) {
				break;
        	}						
		// Pieces with no placements are marked in use from the start, so the search never tries
		// them.
		pInUse = new boolean [LanmeVio.pMax];
		for (int i = 0; i < LanmeVio.pMax; i++)
			pInUse[i] = ps.puzzleSet[i].isEmpty();
	}
	
	
	  /**
	   * Counts free cells reached from pos by stepping +x, +y and +z inside the box. It stops early
	   * once the count passes 3. An occupied start cell gives 0. The cells before setPos are all
	   * set, so from setPos only these steps can find a free neighbour.
	   */
	  private int whole( int cnt, int pos) {		  
	        if(cnt>3) 
	        	 return cnt;	        	   
	        if(this.box[pos]!=LanmeVio.isFree)		            
	            return 0;
	        cnt++;
	        int cntX=0;
	        int cntY=0;
	        int cntZ=0;
	        int layer=LanmeVio.boxX*LanmeVio.boxY;
	        if(cnt<3 && (pos+1) % LanmeVio.boxX != 0) 					  	cntX=whole(cnt,pos+1);	        
	        if(cnt<3 && pos % layer + LanmeVio.boxX < layer)					cntY=whole(cnt,pos+LanmeVio.boxX);
	        if(cnt<3 && pos+layer < this.box.length)					cntZ=whole(cnt,pos+layer);
            return cnt+cntX+cntY+cntZ+1        ;//+1 at end so pos will be marked as used
		  }
	  /**
	   * False when setPos is a single free cell closed in on every side and no piece still to be
	   * set is that small: the search need go no deeper.
	   */
	  public boolean checkWhole() {
	        if(whole(0,this.setPos)<3 && !pieceFits(1))
	        	{
	            return false;
	        	}
	        else
	            return true;
	        }	

	  /**
	   * False when setPos and its one free neighbour touch no other free cell and no piece still
	   * to be set has two cells or fewer. A free region of three or more cells is never cut.
	   */
	  public boolean checkTwinWhole() {
		  int twin=freeBeside(this.setPos,-1);
		  return twin<0 || freeBeside(twin,this.setPos)!=-1 || pieceFits(2);
	  }

	  /**
	   * The one free cell beside pos other than skip, in all six directions: -1 when there is
	   * none, -2 when there are more.
	   */
	  private int freeBeside(int pos, int skip) {
		  int layer=LanmeVio.boxX*LanmeVio.boxY;
		  int[] at  ={pos % LanmeVio.boxX, pos % layer / LanmeVio.boxX, pos / layer};
		  int[] len ={LanmeVio.boxX, LanmeVio.boxY, LanmeVio.boxZ};
		  int[] step={1, LanmeVio.boxX, layer};
		  int found=-1;
		  for(int a=0;a<3;a++) {
			  for(int d=-1;d<=1;d+=2) {
				  int n=pos+d*step[a];
				  if(at[a]+d>=0 && at[a]+d<len[a] && n!=skip && this.box[n]==LanmeVio.isFree) {
					  if(found!=-1)
						  return -2;
					  found=n;
				  }
			  }
		  }
		  return found;
	  }

	  /**
	   * True when a piece still to be set has at most cells cells. In single mode piece 0 is set
	   * again and again.
	   */
	  private boolean pieceFits(int cells) {
		  for(int p=0;p<LanmeVio.pMax;p++) {
			  if((LanmeVio.single ? p==0 : !this.pInUse[p]) && this.ps.puzzleSet[p].get(0).seq.length<=cells)
				  return true;
		  }
		  return false;
	  }
	
	private boolean checkAfterSet(boolean doEndChk){
		if(LanmeVio.verbose)
			Util.dispBox3(this.box,"SET");
	//check if whole box can be filled - if actual puzzle could be removed and remaining pieces could 
	//set box, check if any not already used puzzle fit into possible remaining holes
	    if( !doEndChk)
	    	return true;
	    // True as soon as one unused piece still has a placement whose first cell is at or after
	    // setPos.
	    return  	allRemainingPuzzleCanBeSet();
	}
	/**
	 * A placement fits only if every cell in seq is free. An empty seq never fits.
	 */
	private boolean check(PuzzleKeyBox pkb){
	    int n=pkb.seq.length;
	    if( n < 1) {
	    	return false;
	    }       	  	  	  
	    for(int e = 0; e < n; e++){
	    	int p=pkb.seq[e];
	        if(this.box[p]!=LanmeVio.isFree)
	        	return false;
	    	}
	    return true;
	 }
	  
	/**
	 * Returns false when no free cell is left after placing, meaning the box is full. Callers
	 * record a solution in that case instead of recursing.
	 */
	private boolean set(PuzzleKeyBox pkb, int pNbr) {			    		
	    int nn=pkb.seq.length;
	    for(int e=0;e<nn;e++) {	    	
	    	int i=pkb.seq[e];
			this.box[i] = pNbr;			// set next offset						
		}		
	    boolean ret = this.updSetPos(this.setPos);
	    if(LanmeVio.verbose && this.lvl > this.bestLvl) {
	    	this.bestLvl=this.lvl;
	    	Util.log("best lvl="+this.lvl+"\t" +Thread.currentThread().getName());
	    	System.out.println("lvl="+this.lvl+"/"+ LanmeVio.pMax +" "+Util.getElapsedTime()+" "+Thread.currentThread().getName());
	    	
	    }
	    return ret;        	   	    
	}
	
	private boolean allRemainingPuzzleCanBeSet() {
        for(int pNbr=0;pNbr<LanmeVio.pMax;pNbr++) {
        	if(this.pInUse[pNbr]==true) {
        		//puzzle already in use
    		} else if(this.ps.puzzleMaxSetPos [pNbr] < this.setPos) {
    			//puzzle cant be set at current setPos
       		} else {
       			return true;       			
       		}
        }	
		return false;
	}
	
	 
	/**
	 * Moves setPos to the first free cell at or after setPosStart. Returns false if none is left.
	 */
	private boolean updSetPos(int setPosStart){
	    this.setPos=setPosStart;
		for(;this.setPos<LanmeVio.boxLen;this.setPos++) {
			 if (this.box[this.setPos]==LanmeVio.isFree)
				 return true;
		 }
		 return false;
	 }
	       
	 /**
	  * Frees the cells and pulls setPos back to the lowest freed index, so the next search
	  * restarts at the earliest hole.
	  */
	 private void unset(PuzzleKeyBox pkb){		 
	    for(int e=0;e<pkb.seq.length;e++) {
	    	int i=pkb.seq[e];
	        this.box[i]=LanmeVio.isFree;	        	
	        if(i<this.setPos)
	        	this.setPos=i;
	    }		 		 	
	}	  
	  
	 public int lvl = 0;
	 public void run(){		
		if(LanmeVio.dispThread)
			Util.outln("thread started");
		this.solveIt();
		if(LanmeVio.dispThread)
			Util.outln("thread finished");
	 } 
	
	 public boolean isFreeStartPuzzle ( int pNbr ) { 		 	
		 if(this.pInUse[pNbr]==false) {			 
			 return true;
		 } else {
			 return false;
		 }
	 }
	 
	 /**
	  * setPosOld is required because set() has already moved setPos past the placement being
	  * removed.
	  */
	 public void unsetStartPuzzle ( int pNbr, int rot, int setPosOld) { 		 		 		 
		int idx = this.ps.setPosPuzzle [setPosOld][pNbr].get(rot);
		PuzzleKeyBox pkb = this.ps.puzzleSet[pNbr].get(idx);		
		this.unset(pkb);
     }
 
	 
	 /**
	  * Seeds a thread with placement number rot of piece pNbr at the current setPos. Returns false
	  * once rot passes the end of that list.
	  */
	 public boolean setStartPuzzle ( int pNbr, int rot) { 
		 if ( rot >= this.ps.setPosPuzzle [this.setPos][pNbr].size())
				return false; 
		 this.setName(pNbr+"_"+rot);
		 int idx = this.ps.setPosPuzzle [this.setPos][pNbr].get(rot);
		 PuzzleKeyBox pkb = this.ps.puzzleSet[pNbr].get(idx);
		 if (this.check(pkb)) {
			int setPNbr=pNbr; 
			// In single mode the same piece is reused, so the level number is written to keep
			// placements apart.
			if(LanmeVio.single) setPNbr=this.lvl;
			if(this.set(pkb,setPNbr)) {
				this.lvl++;	
				this.pInUse[pNbr]=true;
				return true;
			}else {
				// the start puzzles fill the box: record the solution and take the piece out again
				this.psol.addSolution(LanmeVio.boxX,LanmeVio.boxY,LanmeVio.boxZ,this.box);
				this.unset(pkb);
				return false;
			}
		}	
		return false;
	}	 	 
	 
	 /**
	  * The piece stays marked in use during the recursion so deeper levels skip it. Only
	  * placements whose first cell is setPos are tried, so the earliest hole is always filled
	  * first.
	  */
	 private void tryToSetPuzzle(int pNbr) {		 	 
			this.pInUse[pNbr]=true;
			for(int i=0;i<this.ps.setPosPuzzle [this.setPos][pNbr].size();i++) {			
				int idx = this.ps.setPosPuzzle [this.setPos][pNbr].get(i);
				PuzzleKeyBox pkb = this.ps.puzzleSet[pNbr].get(idx);
				if (this.check(pkb)) {					
					int setPNbr=pNbr;
					if(LanmeVio.single) setPNbr=this.lvl;
					if(this.set(pkb,setPNbr)) {
						// -wholeChk and -twinWholeChk cut a dead end at setPos
						if((!LanmeVio.wholeChk || this.checkWhole()) && (!LanmeVio.twinWholeChk || this.checkTwinWhole())) {
							this.lvl++;
							this.solveIt();
							this.lvl--;
						}
					} else {
						this.psol.addSolution(LanmeVio.boxX,LanmeVio.boxY,LanmeVio.boxZ,this.box);				
					}
					if(LanmeVio.doKill) {
						// Remaining seconds are killSec minus whole seconds since start. For
						// example, 60 - 61500/1000 = -1, so the run exits.
						int remaining=LanmeVio.killSec - (int)(System.currentTimeMillis()-Util.tStart) / 1000;
						if(remaining<=0) {
							PuzzleFinal.exit(3,"timer expired");
						}
					}
					// Undo after every attempt so the next placement starts from the same box.
					unset(pkb);
				}
			}
			this.pInUse[pNbr]=false;
	 	}     		
		 
	 public void solveIt(){
		if (!LanmeVio.STOP) { 	
			 if(LanmeVio.single){					 
				tryToSetPuzzle(0);	
			}else{				 
					for(int i=0;i<LanmeVio.pMax;i++) {
						int pNbr = this.ps.pSeq[i];					
						if(this.pInUse[pNbr]==false) {	
							tryToSetPuzzle(pNbr);				
						}else {	
							// puzzle already set	
						}					
					}	
			}
		}
	}
}
