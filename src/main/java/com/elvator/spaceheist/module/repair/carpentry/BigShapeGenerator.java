package com.elvator.spaceheist.module.repair.carpentry;

/**
 * Combines two shapes into one 3x3 arrangement. All working grids are shared statics, so calls
 * must not overlap.
 */
public class BigShapeGenerator {


    static final int BIG_SHAPE_WIDTH = 3;
    static final int BIG_SHAPE_HEIGHT = 3;

    /**
     * Cells are indexed [x][y]: 0 is empty, 1 is the first shape, 2 is the second.
     */
    final static int[][] testBed = new int[BIG_SHAPE_WIDTH][BIG_SHAPE_HEIGHT];
    static int[][] potential = new int[BIG_SHAPE_WIDTH][BIG_SHAPE_HEIGHT];
    static int[][] bestShapeConfiguration = new int[BIG_SHAPE_WIDTH][BIG_SHAPE_HEIGHT];

    /**
     * WRites in to output.tiles an arrangements of one and two into a three by three.
     * Returns false if the shapes don't nestle.
     */
    static boolean generateShape(Shape out, Shape one, Shape two) {
        // The static grids still hold the previous attempt, so they are cleared first.
        reset();

        out.clearTiles();

        placeShapeRandomly(one);
        Shape end = nestleShape(two);

        //There are placements of one where the other shape can't nestle.
        if (end == null) {
            return false;
        } else {
            out.setTiles(end.tiles);
            return true;
        }

    }

    /**
     * Puts a shape in a random position on the testbed
     */
    static void placeShapeRandomly(Shape s) {
        // The start lies in 0..3 minus the shape size, keeping the shape inside the bed. For
        // example, width 2 gives 0 or 1.
        int startX = (int) (Math.random() * (4 - s.getShapeWidth()));
        int startY = (int) (Math.random() * (4 - s.getShapeHeight()));

        int width = s.getShapeWidth();
        int height = s.getShapeHeight();

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (s.get(x, y)) {
                    testBed[startX + x][startY + y] = 1;
                }
            }
        }
    }

    /**
     * returns null if the shape can't nestle. writes the best fit to bestShapeConfiguration
     */
    static Shape nestleShape(Shape s) {
        // Any legal fit scores at least 0 and beats -5. A best score of 0 means the shapes never
        // touch, which counts as failure below.
        int bestNestleFactor = -5;

        for (int originX = 0; originX < testBed.length; originX++) {
            for (int originY = 0; originY < testBed[0].length; originY++) {
                int[][] nestled = tryNestlingShape(s, originX, originY);

                if (nestled != null) {
                    int nestleFactor = getNestleFactor(nestled);
                    // Strictly greater keeps the first best fit in x-then-y scan order.
                    if (nestleFactor > bestNestleFactor) {
                        // Copied because the returned grid is the shared potential array, which
                        // the next try overwrites.
                        copyArray(nestled, bestShapeConfiguration);
                        bestNestleFactor = nestleFactor;
                    }
                }
            }
        }

        if (bestNestleFactor <= 0) {
            return null;
        } else {
            Shape result = new Shape(bestShapeConfiguration, Carpentry.self.smallMode);
            result.setTarget();
            result.resize(true);
            return result;
        }
    }

    /**
     * Attempts to nestle the given shape in the position specified. If it can't be fit there, null is returned.
     */
    static int[][] tryNestlingShape(Shape s, int originX, int originY) {
        // Each try starts over from the bed holding only the first shape.
        copyArray(testBed, potential);

        for (int shapeX = 0; shapeX < BIG_SHAPE_WIDTH; shapeX++) {
            for (int shapeY = 0; shapeY < BIG_SHAPE_HEIGHT; shapeY++) {
                if (s.get(shapeX, shapeY)) {

                    int newX = shapeX + originX;
                    int newY = shapeY + originY;

                    //if it goes off the border, thats not allowed
                    if (newX >= potential.length || newY >= potential[0].length) {
                        return null;
                    }

                    //if we iterset an existing shpape, that's not allowed either
                    if (potential[newX][newY] != 0) {
                        return null;
                    }

                    potential[newX][newY] = 2;
                }
            }
        }

        return potential;
    }

    /**
     * Returns the number of 2s that are touching a 1.
     */
    static int getNestleFactor(int[][] in) {
        int total = 0;

        for (int x = 0; x < in.length; x++) {
            for (int y = 0; y < in[0].length; y++) {
                if (in[x][y] == 1) {
                    total += countNestledTiles(in, x, y);
                }
            }
        }

        return total;
    }

    static int countNestledTiles(int[][] in, int checkX, int checkY) {
        int total = 0;

        for (int x = checkX - 1; x <= checkX + 1; x++) {
            for (int y = checkY - 1; y <= checkY + 1; y++) {

                if (x < 0 || x >= in.length || y < 0 || y >= in[0].length) continue;
                if (x == checkX && y == checkY) continue;

                if (in[x][y] == 2) total += 1;
            }
        }

        return total;
    }

    static void reset() {
        clearArray(testBed);
        clearArray(bestShapeConfiguration);
        clearArray(potential);
    }

    static int[][] copyArray(int[][] in) {
        int[][] out = new int[in.length][in[0].length];
        copyArray(in, out);
        return out;
    }

    /**
     * Assumes from is rectangular and to is at least as large.
     */
    static void copyArray(int[][] from, int[][] to) {
        for (int x = 0; x < from.length; x++) {
            for (int y = 0; y < from[0].length; y++) {
                to[x][y] = from[x][y];
            }
        }
    }

    static void clearArray(int[][] in) {
        for (int x = 0; x < in.length; x++) {
            for (int y = 0; y < in[0].length; y++) {
                in[x][y] = 0;
            }
        }
    }
}
