/*
 * Ends a run by merging the solution strings gathered per thread into one list, optionally
 * printing and saving them, grouping every solution by the piece numbers it leaves unused, and
 * writing a summary XML file. The sequence starts at exit, which calls summarize, then getMissing,
 * then writeXML; writeXML in turn calls getBoxDefinition and addSolution. These steps share data
 * through static fields here and in LanmeVio. getMissing fills allSol and missing, and addSolution
 * reads both, so getMissing must run before writeXML. summarize fills LanmeVio.allSolutions, which
 * everything after it reads.
 */
package lanmevio;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PuzzleFinal {

    static int idx = 0;
    /**
     * Both counters are raised inside exit before summarize runs, so summarize's error path can
     * tell it was called from exit.
     */
    static volatile int exitNbr = 0;
    static volatile int exit2Nbr = 0;
    /**
     * Each entry is "missing piece numbers separated by spaces;solution string", rebuilt on every
     * getMissing call.
     */
    static ArrayList<String> allSol;
    /**
     * Distinct missing-number prefixes in string order, so "10" sorts before "2"; addSolution
     * writes one group per entry in this order.
     */
    static SortedSet<String> missing = new TreeSet<String>();
    /**
     * Set by exit and written both to finish/exit and to the final console line.
     */
    static String exitStr = "";
    static String last = "";
    static Element solutionElement;
    /**
     * Written to count/cntMissing.
     */
    static int cntMiss = 0;
    /**
     * Writes s to fn as UTF-8 and replaces any earlier content; errors are logged, not thrown, so
     * the caller gets no sign of a failed write.
     */
    public static void filePutContent( String fn, String s) {
        File out = new File(fn);
        // Closing the writer at the end of the try block flushes the buffered text to disk.
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(out), "UTF-8"))) {
            bw.write(s);
        } catch (UnsupportedEncodingException ex) {
            System.getLogger(PuzzleFinal.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        } catch (IOException ex) {
            System.getLogger(PuzzleFinal.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
    }
    /**
     * Callers come in one at a time. Only the first goes on to summarize, write and end the
     * process with code; any later caller waits until that caller's System.exit stops the JVM.
     */
    public static synchronized void exit(int code, String s) {
        try {
            
            if (exitNbr > 0) { // more than one thread was started
                while (true) {
                    Thread.sleep(1500); //          [ wait for summarize and write ]
                }
            }
            // Raised before summarize, so summarize's catch sees a non-zero value and does not
            // re-enter exit.
            exitNbr++;
            if (exit2Nbr > 0) {
                while (true) {
                    Thread.sleep(500);  //           [ wait for summarize and write ]
                }
            }
            exit2Nbr++;

            // Must be set before writeXML, which copies it into the document.
            exitStr = s;
            // Runs first because the report loop, getMissing and writeXML all read the list it
            // fills.
            summarize();
            if (LanmeVio.report) {
            // report all solutions, one a line, also into report.txt
            StringBuffer sb = new StringBuffer();
            for (String sol : LanmeVio.allSolutions) {
                System.out.println(sol);
                sb.append(sol + "\n");
            }
            // A relative name, so report.txt lands in the working directory and replaces any
            // earlier file.
            filePutContent("report.txt", sb.toString());
            }

            // Must come before writeXML: addSolution reads the missing set and allSol that this
            // builds.
            getMissing();
            writeXML();

            // Reached only when nothing above threw; after a caught exception exit returns without
            // ending the process.
            System.exit(code);
            
        } catch (ParserConfigurationException ex) {
        
            System.getLogger(PuzzleFinal.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        } catch (FileNotFoundException ex) {
            System.getLogger(PuzzleFinal.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        } catch (TransformerException ex) {
            System.getLogger(PuzzleFinal.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        } catch (InterruptedException ex) {
            System.getLogger(PuzzleFinal.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
  
    }
    /**
     * Appends an XML comment node as the last child of father.
     */
    private static void addC(Document doc,Element father, String value) {
        Comment comment = doc.createComment(value);
        father.appendChild( comment );
    }
    /**
     * Creates the element and attaches it to father. An empty value leaves it without text, so it
     * can serve as a container. Returning it lets callers nest children.
     */
    private static Element add( Document doc,Element father, String son, String value) {
        Element ele = doc.createElement(son);
        father.appendChild(ele);
        if ( value.length() > 0) {
          ele.setTextContent(value);
        }
        return ele;
    }
    /**
     * For each prefix, adds missingParts with the raw prefix, one missing element per number
     * holding that piece's pd definition, and a solution element listing the matching solution
     * strings. For example, prefix "2 5" yields missing entries pd.get(2) and pd.get(5).
     */
    private static void addSolution(Document doc,  Element father) {
        String missingPdef = "";
        for ( String m :  missing) {
            Element missingPartsElement = add(doc, father, "missingParts", "");
            // An empty prefix splits to one empty token, which the length check skips, so a
            // solution using every piece gets a group with no missing children.
            String[] arrS = m.split(" ");
            add(doc, missingPartsElement, "missingPdef", m);
            for (String s : arrS) {
                if ( s.length() > 0){
                    int n = Integer.valueOf( s);
                    add(doc, missingPartsElement, "missing", LanmeVio.pd.get(n));
                }
            }
            // we add all solutions matching the missing parts
            Element solutionElement = add(doc, missingPartsElement, "solution", "");
            String s1 = "";
            for (String s : allSol) {
                // Matching on the prefix plus ';' keeps "1" from claiming entries that start "1
                // 2;", so each solution lands in exactly one group.
                if ( s.startsWith(m + ";")) {
                    // Index 1 is the solution itself; the tokens came from splitting on ';' in
                    // summarize, so they contain no ';'.
                    s1 = s.split(";")[1];
                    add(doc, solutionElement, "sol", s1);
                } // found a solution that match the missingParts
            }  // for all solutions in allSol
        }
    }
    /**
     * Builds the summary document and writes it to LanmeVio.fnXML. Parser and transform errors are
     * printed and not passed on.
     */
    private static void writeXML() throws ParserConfigurationException, FileNotFoundException, TransformerConfigurationException, TransformerException {
        if (LanmeVio.verbose) {
            Util.outln("all puzzles for the box are prepared\n");
        }
        String home = System.getProperty("user.dir").toLowerCase();
        // Without a given title: lowercases the config name, drops ".ini" and the
        // working-directory prefix, then adds ".ini" again. For example, with home "/w",
        // "/w/Box1.INI" becomes "/box1.ini".
        if (LanmeVio.title.isEmpty()) {
            LanmeVio.title = LanmeVio.fnConf.toLowerCase().replace( ".ini","").replace( home.replace("//","/"), "") + ".ini";
        }

        // get current timestamp
        Date date = new Date();
        // The value stored under start is the moment writeXML runs, formatted in the default time
        // zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String stringDate = dateFormat.format(date);
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            docBuilder.setErrorHandler( null );
            // root elements
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("puzzle");
            doc.appendChild(rootElement);
            add(doc, rootElement, "id", "" + LanmeVio.ID);
            // ---------------------------------------------
            Element hwElement = add(doc, rootElement, "runningOn", "");
            add(doc, hwElement, "os", System.getProperty("os.name")); // current OS
            add(doc, hwElement, "cores", Runtime.getRuntime().availableProcessors() + " "); // number of cores
            // ---------------------------------------------
            Element metaElement = add(doc, rootElement, "meta", "");

            int tboxX = 0;
            int tboxY = 0;
            int tboxZ = 0;

            // A solution starts with three zero-padded 3-digit sizes, the same layout
            // getBoxDefinition produces. For example, "004003001..." gives 4, 3 and 1.
            if (LanmeVio.firstSolution.length() > 0) {
                tboxX = Integer.valueOf(LanmeVio.firstSolution.substring(0, 3));
                tboxY = Integer.valueOf(LanmeVio.firstSolution.substring(3, 6));
                tboxZ = Integer.valueOf(LanmeVio.firstSolution.substring(6, 9));
            } else {
                // These box sizes are read before getBoxDefinition, further down, replaces them
                // with the unrotated ones.
                tboxX = LanmeVio.boxX;
                tboxY = LanmeVio.boxY;
                tboxZ = LanmeVio.boxZ;
            }

            add(doc, metaElement, "start", stringDate);
            add(doc, metaElement, "boxX", (tboxX)+"");
            add(doc, metaElement, "boxY", (tboxY)+"");
            add(doc, metaElement, "boxZ", (tboxZ)+"");
            // Count of defined pieces minus LanmeVio.not.
            add(doc, metaElement, "parts", (LanmeVio.pMax - LanmeVio.not) + " in use");
            add(doc, metaElement, "title", LanmeVio.title);
            add(doc, metaElement, "description", LanmeVio.desc);
            add(doc, metaElement, "group", LanmeVio.grp);
            add(doc, metaElement, "groupBy", LanmeVio.groupBy);

            // group is simple description
            // groupBy is the arguments to group
            
            if (LanmeVio.boxZ == 1) {
                add(doc, metaElement, "boxType", "2D");
            } else {
                add(doc, metaElement, "boxType", "3D");
            }

            add(doc, metaElement, "puzzles", LanmeVio.fnInc);
            add(doc, metaElement, "not", LanmeVio.not + "");
            add(doc, metaElement, "notAbs", LanmeVio.notAbs + "");
            add(doc, metaElement, "verbose", LanmeVio.verbose + "");
            add(doc, metaElement, "unique", LanmeVio.unique + "");
            add(doc, metaElement, "list", LanmeVio.list + "");
            add(doc, metaElement, "kill", LanmeVio.killSec + "");
            add(doc, metaElement, "stop", LanmeVio.cntStop + "");
            add(doc, metaElement, "rot", LanmeVio.rot + "");

            Element finishElement = add(doc, rootElement, "finish", "");
            // The counter is read with get, so the value is taken once at this point.
            int cnt =  LanmeVio.solNbr.get();
            // The reported unique count is never higher than the stop limit; 0 means no limit.
            if ( LanmeVio.cntStop > 0 && LanmeVio.cntStop < cnt ) { cnt = LanmeVio.cntStop; }
            
            // The appended space keeps the text non-empty, so add always sets it.
            add(doc, finishElement, "uniqueSolutions", cnt + " ");
            // The list size after summarize may differ from the unique count above.
            add(doc, finishElement, "totalSolutions", LanmeVio.allSolutions.size() + " ");
            add(doc, finishElement, "firstSolution", LanmeVio.firstSolution);
            add(doc, finishElement, "firstSolTime", LanmeVio.calcTimeFirst);
	    add(doc, finishElement, "totalTime", Util.getElapsedTime());

            add(doc, finishElement, "exit", exitStr);
            // ---------------------------------------------
            // the pieces and box definitions
            // ---------------------------------------------
            // ---------------------------------------------
            Element puzzleDefinitionElement = add(doc, rootElement, "puzzleDefinition", "");
            addC(doc, puzzleDefinitionElement, " The puzzle definition pdef use a 2D or 3D Vector to describe a puzzle");
            // One pdef per definition, in index order, so the numbers in missingPdef point at
            // these entries.
            for (int i = 0; i < LanmeVio.pd.size(); i++) {
                add(doc, puzzleDefinitionElement, "pdef", LanmeVio.pd.get(i));
            }
            Element boxdefElement = add(doc, rootElement, "boxDefinition", "");
            addC(doc, boxdefElement, " The box definition bdef starts with 9 char for boxX,boxY,boxZ");
            addC(doc, boxdefElement, " followd by 'A' for a box or '.' for a whole");
            // Called after all meta values are written, because getBoxDefinition overwrites the
            // global box size and cells.
            add(doc, boxdefElement, "bdef", getBoxDefinition());
            // ---------------------------------------------
            // the solutions
            // --------------------------------------------
            // ---------------------------------------------
            Element solutionsElement = add(doc, rootElement, "solutions", "");
            addC(doc, solutionsElement, " The solution solStr starts with 9 char for boxX,boxY,boxZ");
            addC(doc, solutionsElement, " followed by a base 60 notation");
            addC(doc, solutionsElement, " Syntax 1 chars first A:0, B:1 ....: a:25, b:25 0:50,1:51 ...");
            addC(doc, solutionsElement, "        3 chars next  _AA _AB ....");
            // ---------------------------------------------
            if (LanmeVio.solNbr.get() > 0) {
                addSolution(doc, solutionsElement);
            }
            // ---------------------------------------------
            Element cntElement = add(doc, solutionsElement, "count", " ");
            addC(doc, cntElement, " stop reporting solutions @ 'maxListedSolution'");
            add(doc, cntElement, "maxListedSolution", LanmeVio.listMaxSol + " ");
            add(doc, cntElement, "cntMissing", cntMiss + " ");

            // write the content into xml file
            try (FileOutputStream output = new FileOutputStream(LanmeVio.fnXML)) {
        
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // INDENT puts elements on separate, indented lines in the written file.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(output);
            
            transformer.transform(source, result);
            }
            // Thread.activeCount is only an estimate of the live threads in the current thread
            // group.
            Util.outln( exitStr +"\t"+LanmeVio.fnXML+  " created\tactive Threads " + Thread.activeCount()); 
        } catch (ParserConfigurationException | IOException | TransformerException e) {
            // Only the message is printed, so exit still goes on to System.exit with its code.
            System.out.println(e.getMessage());
        }
    }
    //------------------------------------------------------------------
    public static void summarize() throws ParserConfigurationException, FileNotFoundException, TransformerException {
        String[] tmp = null;
        try {
        // Every buffer is read: the last one may hold solutions of start puzzles that filled the
        // box although no thread was started with it.
        for (int i = 0; i < LanmeVio.locSolutions.size(); i++) {
            // Object-ID=i, Uid=ID, points to an 'other' solution strings as single string
            tmp = LanmeVio.locSolutions.get(i).toString().split(";");
            if (tmp.length > 1) { // [0]=ID of other
                for (int j = 1; j < tmp.length; j++) {
                    // Token 0 is the buffer's id and is skipped. For example, "7;abc;def" adds abc
                    // and def.
                    LanmeVio.allSolutions.add(tmp[j]);
                }
            }
        }
        // With a stop limit of 1 and nothing gathered, firstSolution is used, so the report and
        // XML still list one solution.
        if (LanmeVio.cntStop == 1 && LanmeVio.allSolutions.size()==0 && LanmeVio.firstSolution.length() > 1){
        LanmeVio.allSolutions.add(LanmeVio.firstSolution);
        }
        
        } catch (Exception e) { 
          Util.outln(""+e); 
          if (exitNbr == 0) // not when exit called summarize: exit would wait for itself
              exit(2, e.getMessage() );
          // Reached when exit was skipped, or when it returned after a caught exception; the
          // process then ends with code 1.
          System.exit(1);
        }
    }
    /**
     * Returns the 9-digit size prefix followed by one character per cell, in the box's unrotated
     * orientation.
     */
    private static String getBoxDefinition() {
        StringBuffer sb = new StringBuffer();
        
        PuzzleRotate pr = new PuzzleRotate(LanmeVio.boxX, LanmeVio.boxY, LanmeVio.boxZ, LanmeVio.box);
        // Turns the box back by the inverse of LanmeVio.rot so the written definition matches the
        // unrotated box. The global box fields are replaced with the result.
        String antiRot = PuzzleSolution.antiRot(LanmeVio.rot);
        pr.rotate(antiRot);
        LanmeVio.boxX = pr.getX();
        LanmeVio.boxY = pr.getY();
        LanmeVio.boxZ = pr.getZ();
        LanmeVio.box = pr.getBox();
        // Cells go x fastest, then y, then z. With boxX 4 and boxY 3, cell (1,2,0) is index 1 +
        // 4*2 = 9.
        for (int z = 0; z < LanmeVio.boxZ; z++) {
            for (int y = 0; y < LanmeVio.boxY; y++) {
                for (int x = 0; x < LanmeVio.boxX; x++) {
                    int i = x + LanmeVio.boxX * y + LanmeVio.boxX * LanmeVio.boxY * z;
                    // Cells equal to isWhole are written as '.', and any other value as 'A'.
                    if (LanmeVio.box[i] == LanmeVio.isWhole) {
                        sb.append( '.');
                    } else {
                        sb.append('A');
                    }
                }
            }
        }
       // Zero-pads each size to three digits, so 4, 3, 1 becomes "004003001"; sizes above 999 take
       // more digits.
       String dim =  String.format("%03d%03d%03d", LanmeVio.boxX,LanmeVio.boxY,LanmeVio.boxZ);
        return dim+ sb.toString();
    }
//-----------------
    private static void getMissing() {
        try {
        
            // One flag per piece definition; every decoded piece number must be below this count.
            int maxPuzzle = LanmeVio.pd.size();
            int n = 0;

            // In single mode the cells hold the level, one a placed piece, so a level is below the
            // box length. The first piece may be any, holes take cells, and a solution uses every
            // level up to its last one: no piece is missing.
            if (LanmeVio.single) { //  only one piece type allowed 
                maxPuzzle = LanmeVio.boxLen;
            }

            Boolean[] inUse = new Boolean[maxPuzzle];

            String miss = "";
            // A new list on each call, so entries from earlier calls do not build up.
            allSol = new ArrayList<> ();
                  
            String sol = "";
            
            Iterator<String> it = LanmeVio.allSolutions.iterator();
            while ( it.hasNext()) {  
                sol = it.next();
                // Flags are cleared per solution, so usage never carries over between solutions.
                for (int i = 0; i < maxPuzzle; i++) {
                    inUse[i] = false;
                }
                // Skips the 9-character size prefix.
                int i = 9;
                while (i < sol.length()) {
                    char c = sol.charAt(i);
                    // A '_' starts a three-character code and any other character is a
                    // one-character code. i += 2 here plus i++ below advance past all three
                    // characters.
                    if (c == '_') {
                        n = PuzzleRotate.a2i("" + c + sol.charAt(i + 1) + sol.charAt(i + 2));
                        i += 2;
                    } else {
                        n = PuzzleRotate.a2i("" + c);
                    }
                    
                    if ( n >= 0 ) { // box '+' not included
                        inUse[n] = true;
                    }
                    i++;
                }  // for all pieces in solution string
                miss = "";
                for (n = 0; n < maxPuzzle; n++) {
                    // In single mode nothing is listed, so every prefix is empty.
                    if (!inUse[n] && !LanmeVio.single) {
                        // With 4 pieces where only 0 and 2 are used, this builds "1 3 ", which is
                        // trimmed to "1 3".
                        miss += n+" ";
                    }
                }
                allSol.add (miss.trim() + ";" +  sol);
            } // for all solutions
            Thread.sleep(200);
        
        // now we have an arrayList with the missing pieces at the beginning
        for ( String asol : allSol) {
           // The TreeSet drops repeated prefixes, leaving one group per distinct missing-piece
           // combination.
           missing.add( asol.split(";")[0]);           
        }
        
        Util.outln("sort");
            
        
        } catch (InterruptedException ex) {
            System.getLogger(PuzzleFinal.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
        }
    }
}
