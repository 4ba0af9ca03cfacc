/*
 * Maps an experience total to a level i and the percentage of that level's threshold, i*9 +
 * (i-2)^5.
 */
package Util;

import Bean.MyMath_Rate;

public class MyMath {
    public static MyMath_Rate getRate(int EXP){
        for (int i = 1;i < 16;i++){
            // For EXP 20, i=1 gives 8 and i=2 gives 18, both not above it, so i=3 with 28 wins and
            // the rate is 2000/28 = 71; totals of 371428 or more return null.
            if (i*9+(i-2)*(i-2)*(i-2)*(i-2)*(i-2) > EXP){
                return new MyMath_Rate(i,EXP*100/(i*9+(i-2)*(i-2)*(i-2)*(i-2)*(i-2)));
            }
        }
        return null;
    }
}
