/*
 * Maps a camera count and an orientation mode to a grid of columns and rows, returned as an
 * immutable pair. Only counts 2, 4, 6 and 8 get a grid.
 */
package com.lorvilio.dguard_android.util;

public class CameraColumnRow {

    public static int LAND = 0;
    public static int PORT = 1;
    private int col;
    private int row;

    public CameraColumnRow(int col, int row) {
        this.col = col;
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public int getRow() {
        return row;
    }

    /**
     * Any other count, such as 3 or 0, returns null, so callers must check. Only LAND changes the
     * result: 6 cameras with LAND gives 3 columns by 2 rows, any other mode gives 2 by 3. Counts 4
     * and 8 ignore the mode.
     */
    public static CameraColumnRow getColumnRow(int numberOfCameras, int mode) {
        CameraColumnRow col = null;
        if (numberOfCameras == 2) {
            col = new CameraColumnRow(1, 2);
            if (mode == LAND) {
                col = new CameraColumnRow(2, 1);
            }
        } else if (numberOfCameras == 4) {
            col = new CameraColumnRow(2, 2);
        } else if (numberOfCameras == 6) {
            col = new CameraColumnRow(2, 3);
            if (mode == LAND) {
                col = new CameraColumnRow(3, 2);
            }
        } else if (numberOfCameras == 8) {
            col = new CameraColumnRow(2, 4);
        }
        return col;
    }

}
