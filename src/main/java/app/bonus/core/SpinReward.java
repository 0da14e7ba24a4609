/*
 * Gson model for a spin result's bonus and time fields. Both are boxed Long, so absent fields stay
 * null.
 */
package app.bonus.core;

import com.google.gson.annotations.SerializedName;

public class SpinReward{
    public SpinReward(){}
    @SerializedName("bonus")
    private Long bonus;
    @SerializedName("time")
    private Long time;
    public Long getBonus(){
        return bonus;
    }
    public Long getTime(){
        return time;
    }
}
