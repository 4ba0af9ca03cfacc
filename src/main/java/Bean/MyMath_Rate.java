package Bean;

/**
 * A level worked out from EXP by Util.MyMath.getRate: the level and the percentage reached of the
 * EXP that level ends at.
 */
public class MyMath_Rate {
    private int rate;
    private int percent;

    public MyMath_Rate(int rate, int percent) {
        this.rate = rate;
        this.percent = percent;
    }

    public int getRate() {
        return rate;
    }
}
