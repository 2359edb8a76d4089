/*
 * Holds a course's periods together with public play-state fields such as the playing index and
 * last play time. The periods list has two accessor names for one field. The other fields are
 * public and written directly by callers, and none of them is checked against the list size.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程 (a course of periods the player plays through; it remembers where the user is).
 */
public class Course implements Serializable {

    private static final long serialVersionUID = 2137257255249121774L;

    private ArrayList<Periods> periodsList;

    public String title;
    public String coverUrl;
    public int type;
    public int totalCount;
    public int updatedCount;
    /**
     * The period playing now.
     */
    public int playIndex;
    public int currentIndex;
    public long lastPlayTime;

    public ArrayList<Periods> getPeriodsList() {
        return periodsList;
    }

    public void setPeriodsList(ArrayList<Periods> periodsList) {
        this.periodsList = periodsList;
    }

    /** The same value as {@link #getPeriodsList()}, under the name the newer screens use. */
    public ArrayList<Periods> getPeriods() {
        return periodsList;
    }

    public void setPeriods(ArrayList<Periods> periodsList) {
        this.periodsList = periodsList;
    }
}
