package lanmevio;

/*
 * jede puzzle hat p bausteine die jede eine x,y,z nummer haben
 */

public class Puzzle {

    /**
     * The arrays are final, but their contents change in place through shift, clone and the
     * rotations.
     */
    public final int[]             z;
    public final int[]             y;
    public final int[]             x; // baustein x

    public Puzzle(int n) {
        x = new int[n];
        y = new int[n];
        z = new int[n];
    }

    /**
     * [0,0][0,1][1,1] => baustein 0 pos 0,0, baustein 1 pos 0,1 ..
     *
     * @param pd puzzle definition [0,0][0,1][1,1]
     */
    public Puzzle(String pd) {
        // "[0,0][0,1][1,1]" loses its "[" to become "0,0]0,1]1,1]". Splitting on "]" then gives
        // "0,0", "0,1" and "1,1"; the trailing empty part is dropped by split.
        String[] xyz = pd.replace( "[", "" ).
                          trim().
                          split("]");
        int n = xyz.length;
        x = new int[n]; // baustein x
        y = new int[n]; // baustein y
        z = new int[n]; // baustein z
        for ( int k=0; k<n; k++) {
            x[k]=Integer.valueOf(xyz[k].split(",")[0].trim());
            y[k]=Integer.valueOf(xyz[k].split(",")[1].trim());
            // z is read only for 3D rotation type with three values, so puzzleRotType must be set
            // before parsing. All other cases get z=0.
            if (LanmeVio.puzzleRotType == LanmeVio.Dimension.is3D && xyz[k].split(",").length == 3)
                 z[k]=Integer.valueOf(xyz[k].split(",")[2].trim());
            else z[k]=0;
        }
    }

    /**
     * shift puzzle points by dx dy dz
     *
     * @param dx
     * @param dy
     * @param dz
     */
    public void shift(int dx, int dy, int dz) {
        int n = x.length;
        for (int i = 0; i < n; i++) {
            x[i] +=  dx;
            y[i] += dy;
            // In a box that is not 3D, z is left unchanged.
            if (LanmeVio.boxType == LanmeVio.Dimension.is3D)
            z[i] += dz;
        }
    }

    /**
     * prüft ob alle bausteine auf freien plaetzen der box liegen
     *
     * @return true if it fits
     */
    public boolean fitInBox() {

        int n = x.length;
        for (int i = 0; i < n; i++) {
            if (LanmeVio.box[ Util.getKey( this.x[i], this.y[i], this.z[i] ) ] != LanmeVio.isFree) return false;
        }
        return true;
    }

    /**
     * copy Puzzle p into local
     *
     * @param p with x,y,z
     */
    public void clone(Puzzle p) {
        // Copies only as many points as this puzzle has, so p needs at least that many.
        int n = x.length;
        for (int i = 0; i < n; i++) {
            x[i] = p.x[i];
            y[i] = p.y[i];
            z[i] = p.z[i];
        }
    }

    /**
    * liefert max puzzle dim
    */
    public int getMaxX() {
        int n = x.length;
        // Returns the extent, not the largest index. For example, x values {0,2,1} give 3. Expects
        // at least one point.
        int maxX = x[0];
        for (int i = 1; i < n; i++) {
            if (x[i] > maxX) maxX = x[i];
        }
        return 1 + maxX;
    }

    public int getMaxY() {
        int n = x.length;
        int maxY = y[0];
        for (int i = 1; i < n; i++) {
            if (y[i] > maxY) maxY = y[i];
        }
        return 1 + maxY;
    }

    public int getMaxZ() {
        int n = x.length;
        int maxZ = z[0];
        for (int i = 1; i < n; i++) {
            if (z[i] > maxZ) maxZ = z[i];
        }
        return 1 + maxZ;
    }
    
    // verschiebt das puzzle so, dass die kleinsten koordinaten 0 sind
    private void norm() {
        // Rotations produce negative coordinates. For example, rotZ maps (0,1) to (-1,0), and norm
        // then adds 1 to every x.
        int minX = x[0];
        int minY = y[0];
        int minZ = z[0];
        int n = x.length;
        for (int i = 1; i < n; i++) {
            if (x[i] < minX) minX = x[i];
            if (y[i] < minY) minY = y[i];
            if (z[i] < minZ) minZ = z[i];
        }
        for (int i = 0; i < n; i++) {
            x[i] -= minX;
            y[i] -= minY;
            z[i] -= minZ;
        }
    }
    
    /**
     * disp string
     *
     * @return alle bausteine als [x,y,z]
     */
    public String getDisp() {
        String s = "";
        for (int i = 0; i < x.length; i++)
            s += "[" + x[i] + "," + y[i] + "," + z[i] + "]";
        return s;
    }

    public void rotZ() { //for 90 degree
        int n = x.length;
        int tmp;
        for (int i = 0; i < n; i++) {
            tmp = x[i];
            // (x,y) becomes (-y,x), a 90 degree turn about z. For example, (2,0,0) becomes (0,2,0)
            // before norm.
            x[i] = -y[i];
            y[i] = tmp;
        }
        norm();
    }
    
    public void rotX() { //for 90 degree
        int n = x.length;
        int tmp;
        for (int i = 0; i < n; i++) {
            tmp = y[i];
            // (y,z) becomes (-z,y), a 90 degree turn about x.
            y[i] = -z[i];
            z[i] = tmp;
        }
        norm();
    }

    public void rotY() { //for 90 degree
        int n = x.length;
        int tmp;
        for (int i = 0; i < n; i++) {
            tmp = x[i];
            // (x,z) becomes (z,-x), a 90 degree turn about y.
            x[i] = z[i];
            z[i] = -tmp;
        }
        norm();
    }
}
