package app.bonus.core;

public class SpinReward{
    public SpinReward(){}
    /**
     * There are no setters, so both Long fields stay null unless filled from outside. Check for
     * null before unboxing.
     */
    @a7.c_2("bonus")
    private Long bonus;
    @a7.c_2("time")
    private Long time;
    public Long getBonus(){
        return bonus;
    }
    public Long getTime(){
        return time;
    }
}
