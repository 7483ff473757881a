package app.claims3;

/** The driver at the time of the loss: name, gender (Male/Female) and relation with the insured. */
public class DriverInfo {
    private String driverName;
    private String gender;
    private String relation;

    /**
     * Accessors drop the get prefix, so bean-style tools looking for getDriverName will not find
     * these values.
     */
    public String driverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String gender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String relation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
