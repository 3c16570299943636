/*
 * Computes twelve points spaced 30 degrees apart on a circle of radius 106 centred at 236,156,
 * starting at 180 degrees, rounding each to whole coordinates.
 */
package com.nortaren.card.ronda;

public class CircularXY {

    public static void main(String args[]) {

        // positions on a circle centred at 236,156

        int add = 180;

        for (int i = 0 ; i< 12; ++i) {

            // Folds the angle back into range; 180 plus six steps reaches 360, which stays, and
            // the next step's 390 becomes 30.
            if(add > 360) add = add - 360;
            else if(add < 0) add = add + 360;

            double radius = 106;
            // At 180 degrees cosine is -1, so x is 236 - 106 = 130 and y stays 156.
            float x = Math.round((float) (236 + Math.cos(Math.toRadians(add)) * radius));
            float y = Math.round((float) (156 + radius * Math.sin(Math.toRadians(add))));

            add +=30;
        }


    }


    public static void mavin(String args[]) {

        double x = Math.cos(180);
        double y = Math.sin(180);
        x = Math.cos(90);
        y = Math.sin(90);
    }
}
