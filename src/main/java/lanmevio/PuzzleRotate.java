/*
 * Holds one filled box as cell codes, x fastest then y then z, and turns or mirrors it to compare
 * a solution with its symmetric copies. A box comes from a solution string or from the solver's
 * array. rot replaces box with a new array and updates the sizes, while setupRef and resetRef keep
 * and restore the start around a scan of the rotate string. addSolution uses isBest to keep only
 * one orientation of each solution.
 */
package lanmevio;

import java.util.HashSet;

public class PuzzleRotate {
//rotate box 	
	int boxX;
	int boxY;
	int boxZ;
	int rboxX;
	int rboxY;
	int rboxZ;
	int boxLen;
	String solStr;
	int [] box;
	int [] rbox;		
	/**
	 * Applied letter by letter through rot, each prefix being one orientation to compare. The
	 * field is static, so the int constructor's choice holds for every instance.
	 */
	static String rotate = "yyymyyymxyyymyyymxyyymyyymxyyymyyymzyyymyyymZyyymyyym";
	static String rot3D = rotate;
	public static final int isFree	= -1;
	public static final int isWhole = -2;
	public static final char isWholeChr = '+';
	public static final char isFreeChr = '.';
	
	/**
	 * Reads one cell code. '.' and '+' give the two negative markers and underscores are dropped.
	 * A single character is read as if prefixed by "A", worth 0, and two characters give
	 * first*60+second, with A–Y worth 0–24, lowercase from 25 and digits from 50. "D" gives "AD",
	 * so 3; "_BB" gives 1*60+1 = 61.
	 */
	public static Integer a2i( String s) {
		if ( s.charAt(0)=='.')
			return isFree;
		if ( s.charAt(0)=='+')
			return isWhole;
		s=s.replace("_","");
		int n0=0;
		int n1=0;
		if( s.length()==1)
			s="A"+s.trim();
		else
			s=s.trim().substring(0,2);
		if ( s.charAt(0)<'Z' && s.charAt(0)>='A') {
			n0=( s.charAt(0) - 'A');
		} else {
			if ( s.charAt(0)<='z' && s.charAt(0)>='a') {
				n0=( s.charAt(0) - 'z' +50);
			} else {
				if ( s.charAt(0)<='9')
					n0= ( s.charAt(0) - '0' +25) +25;
			}			
		}
		if ( s.charAt(1)<'Z' && s.charAt(1)>='A') {
			n1 = ( s.charAt(1) - 'A');
		} else {
			if ( s.charAt(1)<'z' && s.charAt(1)>='a') {
				n1=( s.charAt(1) - 'z' + 50);
			} else {
				if ( s.charAt(1)<='9' )
					n1= (s.charAt(1) - '0' +25) +25;
			}
			
		}
		return (n0)*60 + n1;
		
	}
	
	/**
	 * Inverse of a2i. 3 gives "D", 61 gives "_BB", isFree "." and isWhole "+". Values of 60 or
	 * more get a "_" plus a prefix character, which keeps the stored cell three characters long.
	 */
	public static String i2a( int n) {
		if ( n==isFree)
			return ""+isFreeChr;
		if ( n==isWhole)
			return ""+isWholeChr;
		int n2= n/60;
		int n1 = n % 60;
		String s="";		
		if(n2==0)
			s="";
		else {
			if(n2<25)
				s="_" + (char) (n2+65);
			else {
				if(n2<50)
					s="_" + (char) (n2-25+97);
				else {
					if(n2<60)
						s="_" + (char) (n2-50+48);
					else
						System.exit(-2);
				}
			}
		}
		if(n1<25)
			s=s+(char) (n1+65);
		else {
			if(n1<50)
				s=s+(char) (n1-25+97);
			else {
				s=s+(char) (n1-50+48);
			
			}
		}
		return s;
	}
	
	
	
	private int getKey(int boxX,int boxY,int x,int y,int z)
	{
		 return((x)+(y)*boxX+(z)*(boxX*boxY));
	}
	
	public void setupBox(){
		 this.boxLen=this.boxX*this.boxY*this.boxZ;
		 this.box = new int[this.boxLen];
		 int [] tbox = new int[this.boxLen];				 
		 int j=0;
		 // i counts cells and j counts characters: a "_" starts a three-character code, and any
		 // other character is a code on its own, so "._BBD" gives -1, 61, 3.
		 for(int i=0;i<this.boxX*this.boxY*this.boxZ;i++)
			{ char c= this.solStr.charAt(j);
				if(c=='_') {
					int num=a2i(solStr.substring(j,j+3));
					j=j+3;
					tbox[i]=num;
				} else {
					int num=a2i(""+c);
					j++;			
					tbox[i] = num;
				}			
			}		 
		this.box = tbox;
	}
		 
	
	/**
	 * x, y and z are quarter turns that swap two sizes; Y and Z are half turns, m mirrors in x,
	 * and M is that mirror with paired piece codes exchanged.
	 */
	public void rot(char r){
		if(r==' ')
			return;
		 int [] tbox = new int[this.box.length];
		 int tboxX=0,tboxY=0,tboxZ=0;
		 if(r=='x') {
			 tboxX=this.boxX;tboxY=this.boxZ;tboxZ=this.boxY;
		 } else if(r=='y') {
			 tboxX=this.boxZ;tboxY=this.boxY;tboxZ=this.boxX;
		 } else if(r=='Y') {
			 tboxX=this.boxX;tboxY=this.boxY;tboxZ=this.boxZ;
		 } else if(r=='z') {
			 tboxX=this.boxY;tboxY=this.boxX;tboxZ=this.boxZ;
		 } else if(r=='Z') {
			 tboxX=this.boxX;tboxY=this.boxY;tboxZ=this.boxZ;
		 } else if(r=='m') {
			 tboxX=this.boxX;tboxY=this.boxY;tboxZ=this.boxZ;
		 } else if(r=='M') {
			 tboxX=this.boxX;tboxY=this.boxY;tboxZ=this.boxZ;
		 } else if(r==' ') {
			 tboxX=this.boxX;tboxY=this.boxY;tboxZ=this.boxZ;
		 } 
		 
		 // The loops read the old sizes, so the new ones are stored only after the copy. For 'x'
		 // on a 2x3x4 box, (1,2,3) goes to (1,0,2) of the 2x4x3 result, index 1+0*2+2*8 = 17.
		 for (int z = 0; z < this.boxZ; ++z)
		 	for (int y = 0; y < this.boxY; ++y)
		 		for (int x = 0; x < this.boxX; ++x)
		 		{
		 			int src = getKey(this.boxX,this.boxY,x, y, z);
		 			int dst=0;
		 			if(r=='x') {
		 				dst= getKey(tboxX,tboxY,x, this.boxZ - 1 - z, y);
		 			} else if(r=='y') {
		 				dst= getKey(tboxX,tboxY,z, y, this.boxX - 1 - x);
		 			} else if(r=='Y') {
		 				dst= getKey(tboxX,tboxY,this.boxX - 1 - x, y, this.boxZ - 1 - z);
		 			}else if(r=='z') {
		 				dst= getKey(tboxX,tboxY,this.boxY - 1 - y, x, z);
		 			} else if(r=='Z') {
		 				dst= getKey(tboxX,tboxY,this.boxX - 1 - x, this.boxY - 1 - y, z);
		 			} else if(r=='m') {
		 				dst= getKey(tboxX,tboxY,this.boxX - 1 - x, y, z);
		 			} else if(r=='M') {
		 				dst= getKey(tboxX,tboxY,this.boxX - 1 - x, y, z);
		 			}
		 			tbox[dst] = this.box[src];
		 		}
		 this.box = tbox;		 
		 // mirror with piece swap: exchange each piece with its mirrored counterpart
		 if(r=='M') {
		      // Because the tests are chained with else-if, each cell changes at most once, so the
		      // two codes of a pair trade places instead of both ending the same.
		      for(int i=0;i<this.box.length;i++) {
		    	  if (i2a(this.box[i]).equals("K"))			
		    		  this.box[i]=a2i("M")  ;
		    	  else if (i2a(this.box[i]).equals("C"))
		    		  this.box[i]=a2i("E");
		    	  else if (i2a(this.box[i]).equals("P"))
		    		  this.box[i]=a2i("O");
		    	  else if (i2a(this.box[i]).equals("Q"))
		    		  this.box[i]=a2i("N");
		    	  else if (i2a(this.box[i]).equals("I"))
		    		  this.box[i]=a2i("B");
		    	  else if (i2a(this.box[i]).equals("G"))
		    		  this.box[i]=a2i("D");
		    	  else if (i2a(this.box[i]).equals("M"))			
		    		  this.box[i]=a2i("K")  ;
		    	  else if (i2a(this.box[i]).equals("E"))
		    		  this.box[i]=a2i("C");
		    	  else if (i2a(this.box[i]).equals("O"))
		    		  this.box[i]=a2i("P");
		    	  else if (i2a(this.box[i]).equals("N"))
		    		  this.box[i]=a2i("Q");
		    	  else if (i2a(this.box[i]).equals("B"))
		    		  this.box[i]=a2i("I");
		    	  else if (i2a(this.box[i]).equals("D"))
		    		  this.box[i]=a2i("G");
		      }
		 }		
		this.boxX=tboxX;
		this.boxY=tboxY;
		this.boxZ=tboxZ;	
	}	
	
	public String getBoxStr() {	
		StringBuffer ret = new StringBuffer();
		 for(int i=0;i<this.box.length;i++) {
			 ret.append(i2a(this.box[i]));
		 }
		return ret.toString();
	}
	
	public int [] getBox() {		
		return this.box;
	}	
	
	public String getSol() {
		StringBuffer sb =new StringBuffer();
		// Writes the layout the String constructor parses: each size as three digits, then the
		// codes.
		sb.append(String.format("%03d%03d%03d",this.boxX,this.boxY,this.boxZ));
		for(int i=0;i<this.boxLen;i++) {
			sb.append(i2a(this.box[i]));
		}
		return sb.toString();
	}
	
	public int getX() {
		return this.boxX;
	}
	
	public int getY() {
		return this.boxY;
	}
	
	public int getZ() {
		return this.boxZ;
	}
	
	public int [] rotate(String rots) {
		for(int i=0;i<rots.length();i++) {
			this.rot(rots.charAt(i));
		}
		return this.box;
	}

	private void setupRef(){
		this.rboxX=this.boxX;
		this.rboxY=this.boxY;
		this.rboxZ=this.boxZ;
		// rot always stores a new array, so rbox keeps the starting contents while box moves on.
		this.rbox=this.box;
	}
	
	private void resetRef() {
		this.boxX=this.rboxX;
		this.boxY=this.rboxY;
		this.boxZ=this.rboxZ;
		this.box=this.rbox;
	}
	
	
	/**
	 * Adds the start and each orientation along rotate whose sizes match the start, and returns
	 * how many were new to solSet; box stays at the last orientation reached.
	 */
	public  int getBestParent(HashSet<String> solSet) {
		this.setupRef(); //keep _orig
		int  cnt=0;
		if (solSet.add(this.getSol()))
		{
			cnt++;
		}
		for(int i=0;i<this.rotate.length();i++) {
			this.rot(this.rotate.charAt(i));
			if(this.rboxX==this.boxX 
					&& this.rboxY==this.boxY
					&& this.rboxZ==this.boxZ ) {
				if( solSet.add(this.getSol()) )
				{
					cnt++;
				}
			}
		}
		return cnt;
	}
		
	//if model has whole but rbox not...
	private boolean wholesAreSamePos(int [] box, int [] rbox) {	
		for(int i=0;i<this.boxLen;i++) {
			if (rbox[i]<0 && box[i]>=0)
					return false;
			}
		return true;
	}
	
	/**
	 * Returns the starting solution string, since resetRef runs first, as soon as a same-shaped
	 * orientation with matching holes has a lower code at any cell where both codes share a sign;
	 * returns null when none does.
	 */
	public  String getBestRot() {
		this.setupRef(); //keep _orig
		for(int i=0;i<this.rotate.length();i++) {
			this.rot(this.rotate.charAt(i));
			//returns rot if rot is more to the left after rotation -> not yet reaches end
			if(this.rboxX==this.boxX 
					&& this.rboxY==this.boxY
					&& this.rboxZ==this.boxZ && this.wholesAreSamePos(this.box, this.rbox)) {
				for ( int j = 0; j < this.boxLen; j++ ) {					
					if ( (this.box[j]<0 && this.rbox[j]<0)
					|| (this.box[j]>=0 && this.rbox[j]>=0)) {
						if ( this.box[ j ] < this.rbox[ j ]) {
							// rot is more to left
							this.resetRef();
							return this.getSol();
						}		
						
					} 
				}		
			}
		}
		return null;
	}
	
	/**
	 * Compares each same-shaped orientation with the start, cell by cell: a lower code first means
	 * false, and a higher one ends that orientation. With start [3,5] and orientation [3,4], j=1
	 * gives 4<5, so false.
	 */
	public  boolean isBest() {
		this.setupRef(); //keep _orig
		for(int i=0;i<this.rotate.length();i++) {
			this.rot(this.rotate.charAt(i));
			// a rotation that is more to the left means this is not the best one
			if(this.rboxX==this.boxX 
					&& this.rboxY==this.boxY
					&& this.rboxZ==this.boxZ && this.wholesAreSamePos(this.box, this.rbox)) {
				for ( int j = 0; j < this.boxLen; j++ ) {					
					// Exactly one code is negative. After wholesAreSamePos this means a hole in
					// the orientation facing a piece in the start, and the result is true at once.
					if ( (this.box[j]<0 || this.rbox[j]<0)
					&& (this.box[j]>=0 || this.rbox[j]>=0)) {
						this.resetRef();
						return true;
					} 
					if ( this.box[ j ] < this.rbox[ j ]) {						
						this.resetRef();
						return false;
					}
					if ( this.box[ j ] > this.rbox[ j ]) {
						j=this.boxLen;						
					}					
				}		
			}
		}
		this.resetRef();
		return true;
	}
	
	public PuzzleRotate(String sol){
	    this.boxX=Integer.parseInt(sol.substring(0, 3));
	    this.boxY=Integer.parseInt(sol.substring(3, 6));
	    this.boxZ=Integer.parseInt(sol.substring(6,9));
	    this.solStr=sol.substring(9);
	    this.setupBox();	    
	}   
	  
	/**
	 * A square flat box keeps its sizes under quarter turns z, so its string uses them; other flat
	 * boxes use half turns Z with mirrors.
	 */
	public PuzzleRotate(int x,int y,int z,int [] b){
		this.boxX=x;
		this.boxY=y;
		this.boxZ=z;
		this.box=b;
		this.boxLen=this.boxX*this.boxY*this.boxZ;
		if(z>1)	
			this.rotate=rot3D;		
		else if(LanmeVio.boxType==LanmeVio.Dimension.is1D) {
			if(x==y) { // X same as Y
				System.out.println("--- not implemented");
				System.exit(2);
			} else {
				this.rotate="MZM";
			}
				
		} else { //2D
			
			if(x==y)
				this.rotate="zzzmzzz";	
			else
				this.rotate="mZm";			
		}
	}
}
