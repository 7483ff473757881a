/*
 * A bean with two private fields and their accessors, and no checks on either.
 */
package model;

/** Whether a claim was surveyed through Instaspect, and when. */
public class InspectionRecord {
    /**
     * An int flag, 0 until it is set; any int is accepted.
     */
    private int instaspectSurvey;
    /**
     * Free text, null until set; no date format is enforced.
     */
    private String instaspectDateTime;

    public int getInstaspectSurvey() { return instaspectSurvey; }
    public void setInstaspectSurvey(int instaspectSurvey) { this.instaspectSurvey = instaspectSurvey; }
    public String getInstaspectDateTime() { return instaspectDateTime; }
    public void setInstaspectDateTime(String instaspectDateTime) { this.instaspectDateTime = instaspectDateTime; }
}
