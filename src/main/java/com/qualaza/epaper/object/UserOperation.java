/*
 * A cached, serializable record of the operations that earn points, with a map of points for each
 * operation type and a total.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.Map;

/**
 * 用户任务 (the operations that earn the user points, with their state).
 */
public class UserOperation extends CachedData implements Serializable {

    private static final long serialVersionUID = 4301581389098283060L;

    /**
     * points of each operation type
     */
    private Map<String,Integer> points;
    /**
     * Stored on its own and not summed from points, so the total and the map can disagree until
     * both are set.
     */
    private int totalPoints;

    /**
     * The key under which this record is stored.
     */
    public static final String OPERATION_KEY = "user_operation";

    public Map<String,Integer> getPoints() {
        return points;
    }

    public void setPoints(Map<String,Integer> points) {
        this.points = points;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }
}
