package lanmevio;

public class PuzzleSolution {
	public StringBuffer locSolutions;
	public PuzzleSolution(StringBuffer locSolutions) {
		this.locSolutions=locSolutions;
		
	}
	 
	 /**
	  * Undoes a rotation string. Characters are taken in reverse order, each written three times,
	  * and four equal x, y or z turns are removed. For example, "xy" gives "yyyxxx".
	  */
	 public static String antiRot(String rot) {
		 String r="";
		 for( int i=rot.length()-1;i>=0;i--) {
			 r=r+rot.charAt(i);
			 r=r+rot.charAt(i);
			 r=r+rot.charAt(i);
		 }
		 r=r.replace("xxxx", "");
		 r=r.replace("yyyy", "");
		 r=r.replace("zzzz", "");
		 return r;
	 }
	 
	
	
	public void addSolution( int boxX,int  boxY ,int  boxZ, int [] box) {
		// Once an exit has started, further solutions are ignored.
		if ( PuzzleFinal.exitNbr > 0 ) return;
		  PuzzleRotate pr = new PuzzleRotate( boxX, boxY, boxZ, box );
		String antiRot = antiRot ( LanmeVio.rot );
		// Rotates the box back by the inverse of LanmeVio.rot before it is stored or compared.
		box = pr.rotate(antiRot);		
		boxX = pr.getX();
		boxY = pr.getY();
		boxZ = pr.getZ();
		if(LanmeVio.firstSolution.length()==0 ) {	
		    if (LanmeVio.cntStop==1)
		    	LanmeVio.STOP =true; 
		    LanmeVio.firstSolution=pr.getSol();
		    LanmeVio.calcTimeFirst=Util.getElapsedTime();
		    if (LanmeVio.cntStop==1) {
		    	LanmeVio.solNbr.addAndGet(1);
		    	PuzzleFinal.exit( 4, "stop" );
		    }
		} 
		// In unique mode only the best rotation of a solution is counted.
		if(LanmeVio.unique && !pr.isBest()) {
			//not the best rotation of this solution
		} else {
			// Counted and listed under exit's lock: no two threads see the same count, and exit
			// finds every listed solution in the buffers.
			synchronized (PuzzleFinal.class) {
			// Both limits are read before the shared counter is raised. Listing stops after
			// listMaxSol entries, and a run ends once cntStop solutions have been counted.
			boolean dolist = LanmeVio.solNbr.get()< LanmeVio.listMaxSol;
			boolean dostop = LanmeVio.cntStop > 0 
					&& LanmeVio.solNbr.get() >= LanmeVio.cntStop ;
			if( LanmeVio.STOP || dostop ) {		
				Util.outln("stop =  "+LanmeVio.cntStop +" reached! kill thread next");
				PuzzleFinal.exit( 4, "stop" );
				System.exit(0);
			} 
			LanmeVio.solNbr.getAndIncrement();
			if(dolist) {    			
				this.locSolutions.append(";"+pr.getSol());
		    	if(LanmeVio.verbose && LanmeVio.solNbr.get()%10==0) {
		    		Util.outln(LanmeVio.solNbr.get() +"..so far " +"\tactive Threads "+Thread.activeCount() );
		    	}
			}
			}
		}		
	}
}
